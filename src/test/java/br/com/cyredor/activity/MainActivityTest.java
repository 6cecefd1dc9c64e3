package br.com.cyredor.activity;

import android.app.ActionBar;

import br.gov.rj.rio.dadosabertos.PosicoesServer;

import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.api.GoogleApiClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private File positions;
    private PosicoesServer server;

    @Before
    public void serve() throws Exception {
        positions = File.createTempFile("posicoes", ".json");
        server = new PosicoesServer(positions);
        server.useAsProxy();
    }

    @After
    public void stop() {
        server.stop();
        positions.delete();
    }

    private ActivityController<MainActivity> start(String buses) throws Exception {
        Files.write(positions.toPath(), buses.getBytes("UTF-8"));
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        Start.waitForLoad();
        return controller;
    }

    @Test
    public void startShowsViewsAndActionBarAndIndexesWhileVisible() throws Exception {
        ActivityController<MainActivity> controller = start("[]");
        MainActivity activity = controller.get();
        for (int id : new int[] {R.id.busca_onibus, R.id.btSearch, R.id.fab, R.id.fab_refresh}) {
            assertTrue(activity.findViewById(id).isShown());
        }
        assertNotNull(activity.getFragmentManager().findFragmentById(R.id.map).getView());
        ActionBar bar = activity.getSupportActionBar();
        assertTrue(bar.isShowing());
        assertEquals(activity.getString(R.string.app_name), bar.getTitle());
        assertTrue((bar.getDisplayOptions() & ActionBar.DISPLAY_SHOW_HOME) != 0);

        GoogleApiClient client = ReflectionHelpers.getField(activity, "client");
        assertTrue(client.isConnected());
        assertEquals("Main Page", AppIndex.AppIndexApi.started.name);
        controller.pause().stop();
        assertFalse(client.isConnected());
        assertNull(AppIndex.AppIndexApi.started);
    }
}
