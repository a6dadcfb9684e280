/*
 * Provides the roaming hotspot database file roamingdb.dat as a shared ACNBuiltinDb instance. Its
 * version is read from and written to ACNModules rather than held by this object.
 */
package com.ixtetor.wifi.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase.CursorFactory;

import com.ixtetor.wifi.config.ACNModules;
import com.ixtetor.wifi.config.Version;
import com.ixtetor.wifi.roaming.IxtetorWifiRoaming;

public class ACNRoamingDb extends ACNBuiltinDb {
    private static final String TAG = ACNRoamingDb.class.getSimpleName();
    private static final String DEFAULT_TABLE = "HotspotDBList";
    
    private static ACNRoamingDb instance;
	
    /**
     * Lazy singleton with no synchronization; it needs IxtetorWifiRoaming to hold a context before
     * the first call.
     */
    public static ACNRoamingDb getInstance(){
        if(instance == null){
            instance = new ACNRoamingDb(IxtetorWifiRoaming.sharedInstance().getContext(), "roamingdb.dat", null);
        }
        
        return instance;
    }

    /**
     * Public, so instances other than the shared one can be built with any file name; all
     * arguments go straight to ACNBuiltinDb.
     */
    public ACNRoamingDb(Context context, String name, CursorFactory factory) {
        super(context, name, factory);
    }
    
    /**
     * getVersion and setVersion both delegate to ACNModules, so every instance of this class sees
     * the same stored version.
     */
    @Override
    public Version getVersion(){
        return ACNModules.getInstance().getRoamingDbVersion();
    }

    @Override
    public void setVersion(Version version){
    	ACNModules.getInstance().setRoamingDbVersion(version);
    }

}
