/*
 * Exposes the package's C2D_MESSAGE permission name as one string constant.
 */
package com.calmeto.medoclock.light;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.calmeto.medoclock.light.permission.C2D_MESSAGE";
    }
}
