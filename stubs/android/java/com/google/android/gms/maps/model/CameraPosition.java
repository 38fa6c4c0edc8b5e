/* Stand-in for the Google Maps Android API's CameraPosition: where the map's camera points (target) and its zoom. */
package com.google.android.gms.maps.model;

public class CameraPosition {

    public final LatLng target;
    public final float zoom;

    public CameraPosition(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
