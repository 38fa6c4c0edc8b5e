/*
 * Base class for map-screen tests. Before each test it signs the driver in, enables GPS and sets a
 * last known location. It supplies helpers that start the map and wait for a given fragment in the
 * content frame, and helpers that read views of that fragment and of its nested request list.
 * Further helpers give access to the preferences, the id-and-token query string and the main
 * looper.
 */
package com.talriza.swiftback.driver;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.talriza.swiftback.driver.fragment.LeftMenu;
import com.talriza.swiftback.driver.utills.PreferenceHelper;

import org.junit.Before;

/** Signed-in driver with GPS on; map screen helpers. */
public abstract class MapTestCase extends AppTestCase {

    /**
     * The location manager is kept so subclasses can switch GPS off or on after setup.
     */
    protected LocationManager lm;

    @Before
    public void driverOnMap() throws Exception {
        signIn();
        lm = context.getSystemService(LocationManager.class);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // A last known GPS location is set, so a position is available as soon as the map asks for
        // one.
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, at(1.30, 103.85));
    }

    protected static Location at(double lat, double lng) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        return l;
    }

    protected PreferenceHelper prefs() {
        return new PreferenceHelper(context);
    }

    protected String auth() {
        // Builds the id and token query pair from the stored session at call time. A string taken
        // before logout therefore keeps the old session.
        return "id=" + prefs().getUserId() + "&token=" + prefs().getSessionToken();
    }

    protected void idle() {
        // Runs the main looper's queued tasks that are due now.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper for a while (answers that nothing on screen waits for). */
    protected void settleFor(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            idle();
            // The sleep lets real time pass for network threads and delayed tasks. For example,
            // 1000 ms gives about 20 rounds of idle and sleep.
            Thread.sleep(50);
        }
    }

    protected String started(Activity a) {
        return nextStarted(a).getComponent().getClassName();
    }

    protected MapActivity map(Class<? extends Fragment> shown) {
        MapActivity a = start(MapActivity.class);
        // The map decides its fragment after it starts, so this waits until the content frame
        // holds an instance of the requested class.
        waitFor(() -> shown.isInstance(current(a)));
        return a;
    }

    protected Fragment current(MapActivity a) {
        return a.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    protected View view(MapActivity a, int id) {
        return current(a).getView().findViewById(id);
    }

    protected String label(MapActivity a, int id) {
        return ((TextView) view(a, id)).getText().toString();
    }

    protected ListAdapter requests(MapActivity a) {
        // The request list is a LeftMenu child of the current fragment. Only one that already has
        // a view counts, and null means no list is shown yet.
        for (Fragment f : current(a).getChildFragmentManager().getFragments()) {
            if (f instanceof LeftMenu && f.getView() != null) return ((LeftMenu) f).getListAdapter();
        }
        return null;
    }

    protected int rows(MapActivity a) {
        // -1 means no list yet, which keeps it apart from an empty list's count of 0.
        return requests(a) == null ? -1 : requests(a).getCount();
    }

    protected View requestRow(MapActivity a, int i) {
        // A fresh row is built without a convert view or parent, so its content can be read
        // without a layout pass.
        return requests(a).getView(i, null, null);
    }
}
