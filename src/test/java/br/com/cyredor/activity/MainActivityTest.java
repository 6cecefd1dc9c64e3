/*
 * Robolectric tests that drive MainActivity against a loopback HTTP server whose response body is
 * a temporary JSON file. Before each test the server starts and becomes the JVM's HTTP proxy;
 * after each test it stops and the file is deleted. Each test writes its bus list, builds and sets
 * up the activity, and waits through Start.waitForLoad until the loading dialog closes. It then
 * checks the markers, circles and camera that the map recorded, along with toasts and dialogs. The
 * server reads the file again on every request, so rewriting the file before a refresh or search
 * changes what the next load returns.
 */
package br.com.cyredor.activity;

import android.Manifest.permission;
import android.app.ActionBar;
import android.location.Location;
import android.location.LocationManager;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import br.gov.rj.rio.dadosabertos.PosicoesServer;

import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.Marker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.Locale;

import static android.content.Context.LOCATION_SERVICE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The whole response body; while this file is missing, the server answers 500.
     */
    private File positions;
    private PosicoesServer server;

    /**
     * The proxy properties are set before any activity is built, so the first load in setup()
     * already goes to the loopback server.
     */
    @Before
    public void serve() throws Exception {
        positions = File.createTempFile("posicoes", ".json");
        server = new PosicoesServer(positions);
        server.useAsProxy();
    }

    /**
     * Stops with no grace delay; in the failed-load test the file is already gone, so the delete
     * just returns false.
     */
    @After
    public void stop() {
        server.stop();
        positions.delete();
    }

    /**
     * Overwrites the file with a JSON array; with no buses it writes "[]".
     */
    private void serve(String... buses) throws Exception {
        Files.write(positions.toPath(), ("[" + String.join(",", buses) + "]").getBytes("UTF-8"));
    }

    /**
     * Velocity is fixed at 20.5, which is why every expected title ends "Velocidade: 20.5".
     * Locale.US keeps a dot as the decimal separator, and %f writes six decimals, so -22.9035
     * becomes -22.903500.
     */
    private static String bus(String line, String car, double latitude, double longitude) {
        return String.format(Locale.US, "{\"numberLine\":\"%s\",\"numberCar\":\"%s\",\"velocity\":20.5,"
                + "\"position\":{\"latitude\":%f,\"longitude\":%f}}", line, car, latitude, longitude);
    }

    /**
     * The data is written before setup(), because setup() creates and resumes the activity and
     * that triggers the first load.
     */
    private ActivityController<MainActivity> start(String... buses) throws Exception {
        serve(buses);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        Start.waitForLoad();
        return controller;
    }

    /**
     * Casts the R.id.map fragment to MapFragment so the test can read its map's public marker,
     * circle and camera fields.
     */
    private static GoogleMap map(MainActivity activity) {
        return ((MapFragment) activity.getFragmentManager().findFragmentById(R.id.map)).getMap();
    }

    /**
     * Checks the target to within 1e-6 degrees and the zoom at exactly 15. It also needs a dialog
     * to have been shown, because getLatestDialog() is dereferenced without a null check.
     */
    private static void assertCamera(GoogleMap map, double latitude, double longitude) {
        assertEquals(latitude, map.camera.target.latitude, 1e-6);
        assertEquals(longitude, map.camera.target.longitude, 1e-6);
        assertEquals(15, map.camera.zoom, 0);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void startShowsViewsAndActionBarAndIndexesWhileVisible() throws Exception {
        ActivityController<MainActivity> controller = start();
        MainActivity activity = controller.get();
        for (int id : new int[] {R.id.busca_onibus, R.id.btSearch, R.id.fab, R.id.fab_refresh}) {
            assertTrue(activity.findViewById(id).isShown());
        }
        assertNotNull(activity.getFragmentManager().findFragmentById(R.id.map).getView());
        ActionBar bar = activity.getSupportActionBar();
        assertTrue(bar.isShowing());
        assertEquals(activity.getString(R.string.app_name), bar.getTitle());
        assertTrue((bar.getDisplayOptions() & ActionBar.DISPLAY_SHOW_HOME) != 0);

        // Reads the private field "client" by reflection, so renaming that field breaks this test.
        GoogleApiClient client = ReflectionHelpers.getField(activity, "client");
        assertTrue(client.isConnected());
        assertEquals("Main Page", AppIndex.AppIndexApi.started.name);
        // The test expects that pausing and stopping disconnects the client and ends the "Main
        // Page" action, which clears started.
        controller.pause().stop();
        assertFalse(client.isConnected());
        assertNull(AppIndex.AppIndexApi.started);
    }

    @Test
    public void loadPutsEachBusOnTheMapWithItsWholeTitle() throws Exception {
        GoogleMap map = map(start(bus("232", "A1", -22.9035, -43.178), bus("232", "A2", -22.9068, -43.1729),
                bus("474", "B1", -22.911, -43.1856)).get());

        assertEquals(3, map.markers.size());
        Marker first = map.markers.get(0);
        assertEquals("Linha: 232\nCarro: A1\nVelocidade: 20.5", first.getTitle());
        assertEquals("Linha: 474\nCarro: B1\nVelocidade: 20.5", map.markers.get(2).getTitle());
        // The camera goes to the first bus, not the centre of all three.
        assertCamera(map, -22.9035, -43.178);
        TextView info = (TextView) map.infoWindowAdapter.getInfoContents(first);
        assertEquals(first.getTitle(), info.getText().toString());
    }

    @Test
    public void failedLoadShowsFallbackAndNoResult() throws Exception {
        positions.delete();
        // The activity is built directly rather than through start(), because start() would write
        // the file again and undo the deletion.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Start.waitForLoad();

        assertEquals(activity.getString(R.string.no_result), ShadowToast.getTextOfLatestToast());
        assertTrue(map(activity).markers.isEmpty());
        // With nothing loaded, the camera falls back to -22.9036366, -43.1797322.
        assertCamera(map(activity), -22.9036366, -43.1797322);

        ((EditText) activity.findViewById(R.id.busca_onibus)).setText("232");
        activity.findViewById(R.id.btSearch).performClick();
        // These two clicks run on an empty result; the test only requires that they don't throw.
        activity.findViewById(R.id.fab).performClick();
    }

    @Test
    public void refreshReloadsAndSettingsIsConsumed() throws Exception {
        MainActivity activity = start(bus("232", "A1", -22.9035, -43.178)).get();

        // The new data must be written before the refresh, since the server reads the file again
        // on each request.
        serve(bus("474", "B1", -22.911, -43.1856), bus("474", "B2", -22.912, -43.1857));
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_refresh));
        Start.waitForLoad();
        // The one marker from the first load is replaced, not kept, so the count is 2 and not 3.
        assertEquals(2, map(activity).markers.size());
        assertEquals("Linha: 474\nCarro: B1\nVelocidade: 20.5", map(activity).markers.get(0).getTitle());

        serve(bus("232", "A9", -22.9035, -43.178));
        activity.findViewById(R.id.fab_refresh).performClick();
        Start.waitForLoad();
        assertEquals(1, map(activity).markers.size());
        assertEquals("Linha: 232\nCarro: A9\nVelocidade: 20.5", map(activity).markers.get(0).getTitle());
        // The settings item is expected to count as handled (true), even though nothing else is
        // checked.
        assertTrue(activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_settings)));
    }

    @Test
    public void searchShowsOnlyTheTypedLine() throws Exception {
        MainActivity activity = start(bus("232", "A1", -22.9035, -43.178), bus("474", "B1", -22.911, -43.1856),
                bus("474", "B2", -22.912, -43.1857)).get();
        EditText numero = activity.findViewById(R.id.busca_onibus);

        numero.setText("474");
        activity.findViewById(R.id.btSearch).performClick();
        Start.waitForLoad();
        GoogleMap map = map(activity);
        assertEquals(2, map.markers.size());
        assertEquals("Linha: 474\nCarro: B2\nVelocidade: 20.5", map.markers.get(1).getTitle());
        // The camera centres on the first match, B1.
        assertCamera(map, -22.911, -43.1856);
        // Masking with SOFT_INPUT_MASK_STATE keeps only the state bits, so adjust flags don't
        // affect the comparison.
        assertEquals(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN,
                activity.getWindow().getAttributes().softInputMode & WindowManager.LayoutParams.SOFT_INPUT_MASK_STATE);
        locate(activity, true);
        activity.findViewById(R.id.fab).performClick();
        // Only one marker is expected after near-me. B1 is 0.0074° south and 0.0059° west of the
        // position locate sets, about 1020 m away and so outside the 1000 m radius; B2 is farther
        // still.
        assertEquals(1, map.markers.size());

        // No bus has line "999", so the expected outcome is the no_result toast with the dialog
        // closed.
        numero.setText("999");
        activity.findViewById(R.id.btSearch).performClick();
        Start.waitForLoad();
        assertEquals(activity.getString(R.string.no_result), ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void searchWithEmptyFieldWarnsAndMarksTheField() throws Exception {
        MainActivity activity = start(bus("232", "A1", -22.9035, -43.178)).get();
        EditText numero = activity.findViewById(R.id.busca_onibus);

        // No waitForLoad is called here; an empty field is expected to warn straight away.
        activity.findViewById(R.id.btSearch).performClick();
        assertEquals(activity.getString(R.string.alert_number_empty), ShadowToast.getTextOfLatestToast());
        // getCreatedFromResId shows which drawable resource the field's background was built from.
        assertEquals(R.drawable.style_edit_text_empty, shadowOf(numero.getBackground()).getCreatedFromResId());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /** Grants the location permissions, as the installed app has them, and sets a network position near Rio's centre. */
    private static void locate(MainActivity activity, boolean gps) {
        shadowOf(activity.getApplication()).grantPermissions(permission.ACCESS_FINE_LOCATION, permission.ACCESS_COARSE_LOCATION);
        LocationManager manager = (LocationManager) activity.getSystemService(LOCATION_SERVICE);
        // The gps flag only switches whether GPS is reported as enabled. The position itself is
        // always the network provider's last known location.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, gps);
        Location user = new Location(LocationManager.NETWORK_PROVIDER);
        user.setLatitude(-22.9036);
        user.setLongitude(-43.1797);
        shadowOf(manager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, user);
    }

    @Test
    public void nearMeKeepsBusesWithin1000MetresAndLetsGoOfLocationAtDestroy() throws Exception {
        // A1 lies 0.0027° of latitude north of the user, about 299 m away, so it falls inside the
        // radius. B1 lies 0.045° south, about 5 km away, so it falls outside.
        ActivityController<MainActivity> controller = start(bus("232", "A1", -22.9009, -43.1797), bus("474", "B1", -22.9486, -43.1797));
        MainActivity activity = controller.get();
        locate(activity, true);

        activity.findViewById(R.id.fab).performClick();
        GoogleMap map = map(activity);
        assertEquals(2, map.markers.size());
        // Bus markers come first, with the distance added to the title; the "you are here" marker
        // follows at index 1.
        assertEquals("Linha: 232\nCarro: A1\nVelocidade: 20.5\nDistância: 299m", map.markers.get(0).getTitle());
        assertEquals(activity.getString(R.string.you_are_here), map.markers.get(1).getTitle());
        CircleOptions circle = map.circles.get(0);
        assertEquals(1000, circle.getRadius(), 0);
        assertEquals(-22.9036, circle.getCenter().latitude, 0);
        assertEquals(activity.getResources().getColor(R.color.green), circle.getFillColor());
        assertCamera(map, -22.9036, -43.1797);
        // Destroying the activity is expected to leave no location update listeners registered.
        controller.pause().stop().destroy();
        assertTrue(shadowOf((LocationManager) activity.getSystemService(LOCATION_SERVICE)).getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void nearMeWithGpsOffOrNoPositionOnlyWarns() throws Exception {
        MainActivity activity = start(bus("232", "A1", -22.9009, -43.1797)).get();
        // With GPS reported off, the test clicks the first child of the map fragment's view, which
        // is the my-location button GoogleMap.createView adds.
        locate(activity, false);

        ((ViewGroup) activity.getFragmentManager().findFragmentById(R.id.map).getView()).getChildAt(0).performClick();
        assertEquals(activity.getString(R.string.error_no_gps), ShadowToast.getTextOfLatestToast());
        // The failed attempt leaves the one bus marker in place and adds no circle.
        assertEquals(1, map(activity).markers.size());
        assertTrue(map(activity).circles.isEmpty());

        locate(activity, true);
        // Clearing the last known location leaves GPS on but no position to use.
        shadowOf((LocationManager) activity.getSystemService(LOCATION_SERVICE)).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, null);
        activity.findViewById(R.id.fab).performClick();
        assertEquals(activity.getString(R.string.no_result), ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
