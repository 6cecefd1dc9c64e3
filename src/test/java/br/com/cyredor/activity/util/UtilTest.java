/*
 * Robolectric tests of Util's static helpers. They cover connectivity over wifi and mobile, the
 * manifest's version name, and whole minutes elapsed since a time of day given either as numbers
 * or as "h:m:s" text.
 */
package br.com.cyredor.activity.util;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.Calendar;

import static android.net.ConnectivityManager.TYPE_MOBILE;
import static android.net.ConnectivityManager.TYPE_WIFI;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {

    /**
     * The activity is built but never created; it only serves as a Context for system services and
     * package info.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).get();

    /**
     * Registers a NetworkInfo for the given type: CONNECTED with isConnected true, or DISCONNECTED
     * with false, always with subtype 0 and available set to true.
     */
    private void connect(ShadowConnectivityManager connectivity, int type, boolean connected) {
        connectivity.setNetworkInfo(type, ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED
                : NetworkInfo.DetailedState.DISCONNECTED, type, 0, true, connected));
    }

    @Test
    public void checkConnectionNeedsWifiOrMobile() {
        ShadowConnectivityManager connectivity = shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE));
        connect(connectivity, TYPE_WIFI, false);
        connect(connectivity, TYPE_MOBILE, false);
        // With both types down the result is false; either type alone being connected is enough
        // for true.
        assertFalse(Util.checkConnection(activity));
        connect(connectivity, TYPE_MOBILE, true);
        assertTrue(Util.checkConnection(activity));
        connect(connectivity, TYPE_MOBILE, false);
        connect(connectivity, TYPE_WIFI, true);
        assertTrue(Util.checkConnection(activity));
    }

    @Test
    public void getVersionAppReadsTheManifest() throws Exception {
        assertEquals("1.0", Util.getVersionApp(activity).versionName);
    }

    @Test
    public void calculateTimeInMinutesCountsWholeMinutesSinceEarlierToday() throws Exception {
        Calendar now = Calendar.getInstance();
        // Seconds since midnight, for the wait below; for example at 00:01:00 this is 60, so the
        // test sleeps 91 s.
        int secondsToday = now.get(Calendar.HOUR_OF_DAY) * 3600 + now.get(Calendar.MINUTE) * 60 + now.get(Calendar.SECOND);
        // 150 s back must still be today.
        Thread.sleep(Math.max(0, 151 - secondsToday) * 1000L);
        Calendar start = Calendar.getInstance();
        // 150 s is 2.5 minutes, and both forms are expected to give the 2 whole minutes.
        start.add(Calendar.SECOND, -150);
        int hour = start.get(Calendar.HOUR_OF_DAY), minute = start.get(Calendar.MINUTE), second = start.get(Calendar.SECOND);

        assertEquals(2, Util.calculateTimeInMinutes(hour, minute, second), 0);
        // The text has no zero padding, for example "9:5:30".
        assertEquals(2, Util.calculateTimeInMinutes(hour + ":" + minute + ":" + second), 0);
        // With only hour and minute, the text is expected to throw ArrayIndexOutOfBoundsException,
        // so the seconds field is required.
        assertThrows(ArrayIndexOutOfBoundsException.class, () -> Util.calculateTimeInMinutes(hour + ":" + minute));
    }
}
