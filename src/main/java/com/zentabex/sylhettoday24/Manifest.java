/*
 * Holds the app's custom C2D message permission name as a string constant.
 */
package com.zentabex.sylhettoday24;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE=
                "com.zentabex.sylhettoday24.permission.C2D_MESSAGE";
    }
}
