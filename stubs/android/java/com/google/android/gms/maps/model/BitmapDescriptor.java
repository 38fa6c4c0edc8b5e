/* Stand-in for the Google Maps Android API's BitmapDescriptor: names the image a marker is drawn with (a drawable id). */
package com.google.android.gms.maps.model;

public class BitmapDescriptor {

    private final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
