/* Stand-in for the Google Maps Android API's Marker: a marker kept by the GoogleMap stand-in. */
package com.google.android.gms.maps.model;

public class Marker {

    private final LatLng position;

    public Marker(MarkerOptions options) {
        this.position = options.position;
    }

    public LatLng getPosition() {
        return position;
    }
}
