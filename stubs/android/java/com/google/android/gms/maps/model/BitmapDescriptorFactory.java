/* Stand-in for the Google Maps Android API's BitmapDescriptorFactory: marker images from drawable resources. */
package com.google.android.gms.maps.model;

public class BitmapDescriptorFactory {

    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(resourceId);
    }
}
