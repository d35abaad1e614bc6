/*
 * Exposes a single permission name as a compile-time string constant for other code.
 */
package com.tordeza.merchantapp.IPSstandard;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.tordeza.merchantapp.IPSstandard.permission.C2D_MESSAGE";
    }
}
