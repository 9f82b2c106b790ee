package com.evbelia.vdma;

/**
 * Holds the app-specific C2D_MESSAGE permission name as a constant.
 */
public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.evbelia.vdma.permission.C2D_MESSAGE";
    }
}
