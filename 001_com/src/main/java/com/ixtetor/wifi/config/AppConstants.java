/*
 * Default IDs and file names for the phone book, config database, roaming database and roaming SDK
 * files. Each ID matches its file name without the extension, and the .dat names end in
 * DEFAULT_DB_FILE_EXT.
 */
package com.ixtetor.wifi.config;

public class AppConstants {
    public static final String DEFAULT_PHONEBOOK_FILE_ID = "roamingpb";
    public static final String DEFAULT_PHONEBOOK_FILE_NAME = "roamingpb.dat";
    public static final String DEFAULT_CONFIG_FILE_ID = "roamingcfg";
    public static final String DEFAULT_CONFIG_FILE_NAME = "roamingcfg.dat";
    public static final String DEFAULT_ROAMINGDB_FILE_ID = "roamingdb";
    public static final String DEFAULT_ROAMINGDB_FILE_NAME = "roamingdb.dat";
    public static final String DEFAULT_ROAMING_SDK_ID = "roamingimpl";
    public static final String DEFAULT_ROAMING_SDK_NAME = "roamingimpl.jar";
    public static final String DEFAULT_DB_FILE_EXT = ".dat";
}
