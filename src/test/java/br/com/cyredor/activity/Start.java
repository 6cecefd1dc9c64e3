package br.com.cyredor.activity;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import br.gov.rj.rio.dadosabertos.PosicoesServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start, as its host starts it (not part of the test run): serves stubs/posicoes.json
 * from the stand-in server, opens MainActivity, waits for the load, prints what the screen shows
 * and writes target/tela.png. Run it with: mvn -B test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        // The path is relative to the working directory, so run this from the project root.
        PosicoesServer server = new PosicoesServer(new File("stubs/posicoes.json"));
        server.useAsProxy();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitForLoad();
        View screen = activity.getWindow().getDecorView();
        System.out.println("== Tela:");
        print(screen);
        System.out.println("== Último toast: " + ShadowToast.getTextOfLatestToast());
        // Drawing real pixels needs the class's NATIVE graphics mode. A window with no size makes
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The target directory must already exist, or opening the file throws.
        try (FileOutputStream png = new FileOutputStream("target/tela.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
        System.out.println("== Captura: target/tela.png");
        server.stop();
    }

    /** Runs the main looper until the "searching" dialog is closed, for at most ten seconds. */
    public static void waitForLoad() throws InterruptedException {
        // Only the dialog shown last is watched. With none, or one already closed, this returns at
        // once. After about ten seconds it gives up without failing, leaving callers' asserts to
        // catch it.
        Dialog dialog = ShadowDialog.getLatestDialog();
        for (int i = 0; i < 1000 && dialog != null && dialog.isShowing(); i++) {
            // Runs the tasks queued on the main looper, which Robolectric holds until idled.
            shadowOf(getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    private static void print(View view) {
        // Buttons and edit fields are TextViews too, so their text is printed. Hidden views are
        // skipped.
        if (view instanceof TextView && view.isShown()) {
            System.out.println(((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
