package android.support.v4.app;

import android.content.Context;
import android.os.Process;

/**
 * Stand-in for the support library's ActivityCompat (not served by any registry here with this
 * member): checkSelfPermission asks the context.
 */
public class ActivityCompat {

    public static int checkSelfPermission(Context context, String permission) {
        // No null check here, unlike the library, which throws on null.
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }
}
