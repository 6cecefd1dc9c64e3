package android.support.v7.app;

import android.app.ActionBar;
import android.app.Activity;

/**
 * Stand-in for the support library's ActionBarActivity (not served by any registry here): a
 * framework Activity whose support action bar is the window's own action bar.
 */
public class ActionBarActivity extends Activity {

    /**
     * Returns the framework ActionBar; the library returns its own support ActionBar.
     */
    public ActionBar getSupportActionBar() {
        return getActionBar();
    }
}
