package com.chinamobile.cmccwifi;

public final class Manifest {

    public static final class permission {
        public static final String DATABASE_SERVICE = "com.chinamobile.cmccwifi.permission.DATABASE_SERVICE";
        public static final String WifiSecureReceivePermission = "com.chinamobile.cmccwifi.WifiSecureReceivePermission";
    }
}
