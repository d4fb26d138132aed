/*
 * Holds the name of the package's custom C2D_MESSAGE permission as a constant.
 */
package com.syvitia.android.clashofmafias;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.syvitia.android.clashofmafias.permission.C2D_MESSAGE";
    }
}
