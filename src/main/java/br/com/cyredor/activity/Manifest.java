/*
 * Declares one custom permission name as a constant under Manifest.permission.
 */
package br.com.cyredor.activity;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="br.com.cyredor.activity.permission.C2D_MESSAGE";
    }
}
