package com.pelrerix.aps;

/**
 * C2D_MESSAGE is the permission name prefixed with the package com.pelrerix.aps.
 */
public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.pelrerix.aps.permission.C2D_MESSAGE";
    }
}
