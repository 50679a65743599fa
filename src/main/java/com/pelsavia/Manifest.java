/*
 * Holds permission-name string constants, grouped in a nested permission class so they can be
 * looked up by name.
 */
package com.pelsavia;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.example.gcm.permission.C2D_MESSAGE";
        public static final String FLASHLIGHT = "android.permission.FLASHLIGHT";
    }
}
