/* Stand-in for the Google Maps Android API's UiSettings: keeps the switches the app sets on the map's controls. */
package com.google.android.gms.maps;

public class UiSettings {

    private boolean myLocationButtonEnabled = true;

    UiSettings() {
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButtonEnabled = enabled;
    }
}
