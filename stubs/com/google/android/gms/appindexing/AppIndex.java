package com.google.android.gms.appindexing;

import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Stand-in for Play services' App Indexing (a Google service, not rebuilt): it keeps the action
 * that is started and not yet ended.
 */
public class AppIndex {

    public static final Object API = new Object();
    public static final AppIndex AppIndexApi = new AppIndex();

    public Action started;

    /**
     * Returns nothing, unlike the library, which returns a PendingResult.
     */
    public void start(GoogleApiClient client, Action action) {
        started = action;
    }

    public void end(GoogleApiClient client, Action action) {
        started = null;
    }
}
