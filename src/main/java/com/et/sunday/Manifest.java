/*
 * Holds this app package's C2D_MESSAGE permission name as a constant.
 */
package com.et.sunday;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.et.sunday.permission.C2D_MESSAGE";
    }
}
