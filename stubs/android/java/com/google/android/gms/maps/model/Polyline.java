/* Stand-in for the Google Maps Android API's Polyline: a line kept by the GoogleMap stand-in until removed. */
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public class Polyline {

    private final List<LatLng> points;
    private final List<Polyline> owner;

    public Polyline(PolylineOptions options, List<Polyline> owner) {
        this.points = new ArrayList<LatLng>(options.points);
        this.owner = owner;
    }

    public List<LatLng> getPoints() {
        return points;
    }

    public void remove() {
        owner.remove(this);
    }
}
