/*
 * Holds a custom permission name, nested like the platform's Manifest.permission.
 */
package com.selrorex.app;

public final class Manifest {

    public static final class permission {

        public static final String C2D_MESSAGE = "net.telegramvpn.android.permission.C2D_MESSAGE";
    }
}
