package kr.co.draviria.iotpass.lte.user;

/**
 * Holds the app-specific C2D messaging permission name.
 */
public final class Manifest {
    public static final class permission {
        /**
         * Package name followed by ".permission.C2D_MESSAGE".
         */
        public static final String C2D_MESSAGE = "kr.co.draviria.iotpass.lte.user.permission.C2D_MESSAGE";
    }
}
