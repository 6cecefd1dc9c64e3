package com.google.android.gms.appindexing;

import android.net.Uri;

/**
 * Stand-in for Play services' App Indexing Action: a user action on a page of the app, kept
 * by its type and name.
 */
public class Action {

    public static final String TYPE_VIEW = "http://schema.org/ViewAction";

    public final String type;
    public final String name;

    private Action(String type, String name) {
        this.type = type;
        this.name = name;
    }

    public static Action newAction(String type, String name, Uri webUrl, Uri appUri) {
        // Drops both URIs, which the library's action keeps.
        return new Action(type, name);
    }
}
