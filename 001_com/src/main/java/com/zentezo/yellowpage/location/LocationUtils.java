/*
 * Wraps a Baidu LocationClient that requests a position fix every 3000 ms once start() is called.
 * onReceiveLocation stops the client after the first non-null callback, so each start produces one
 * broadcast with action "android.aspire.location.GET_LOCATION". That broadcast carries isSuccess
 * and, on success, the raw BDLocation plus a Location holding microdegree coordinates.
 * Coordinates, and for network fixes the city and province, are also saved to shared preferences.
 * The single instance keeps the Context it was first created with.
 */
package com.zentezo.yellowpage.location;

import android.content.Context;
import android.content.Intent;

import com.zentezo.yellowpage.config.YellowPageSharePreferences;
import com.zentezo.yellowpage.main.App;
import com.zentezo.yellowpage.utils.ApplicationUtils;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

public class LocationUtils implements BDLocationListener {
	private Context mContext;
    public LocationClient mLocationClient = null;
    private BDLocation mBDLoc;
    private Location mLocation;
    private static String key = "xxxx";
    private static LocationUtils locationUtils = null;
    
    public LocationUtils( Context context) {
    	this.mContext = context;
    	initBaiduConfig();
    }
    
    public static void setMapKey(String inKey) {
    	key = inKey;
    }
    
    /**
     * Later calls ignore their context and return the first instance.
     */
    public static LocationUtils getInstance(Context context) {
    	if (locationUtils == null) {
    		locationUtils = new LocationUtils(context);
    	}
    	return locationUtils;
    }
    
    public void start() {
    	mLocationClient.start();
    }
    
    public void initBaiduConfig(){
    	mLocationClient = new LocationClient(App.getAppContext());
        mLocationClient.registerLocationListener(this);
        
        mLocation = new Location();
        
        LocationClientOption mLocationOption = new LocationClientOption();
        mLocationOption.setOpenGps(true);
        mLocationOption.setCoorType("bd09ll");
        mLocationOption.setAddrType("all");
        // Scan span is in milliseconds. The client keeps polling until onReceiveLocation stops it.
        mLocationOption.setScanSpan(3000);
        
        mLocationClient.setLocOption(mLocationOption);
    }
    
	@Override
	public void onReceiveLocation(BDLocation location) {
		// A null result neither broadcasts nor stops the client, so polling continues.
		if (location == null){
            return ;
        }
		
		Intent intent = new Intent("android.aspire.location.GET_LOCATION");
		double mLat = location.getLatitude();
		double mLon = location.getLongitude();
		
		// Both coordinates equal to Double.MIN_VALUE is treated as no fix. A failure broadcast is
		// sent and polling stops.
		if (mLat == java.lang.Double.MIN_VALUE && mLon == java.lang.Double.MIN_VALUE) {
			intent.putExtra("isSuccess", false);
			mContext.sendBroadcast(intent);
			mLocationClient.stop();
			return;
		}
		
		YellowPageSharePreferences.getInstance(App.getAppContext()).latSave2SPs(mLat);
		YellowPageSharePreferences.getInstance(App.getAppContext()).lonSave2SPs(mLon);
		
		mBDLoc = location;
		//定位获取经纬度结果
		mLocation.setLatitude((long)(mLat*1E6));
		mLocation.setLongitude((long)(mLon*1E6));

		// Address fields are read only for network fixes. Other fix types broadcast coordinates
		// with the Location's address fields left as they were.
		if (mBDLoc.getLocType() == BDLocation.TypeNetWorkLocation) {
			String province = mBDLoc.getProvince();
			String city = mBDLoc.getCity();
			String cityCode = mBDLoc.getCityCode();
			String district = mBDLoc.getAddrStr();
			mLocation.setAddress(district);
			mLocation.setCity(city);
			mLocation.setCityCode(cityCode);
			mLocation.setProvince(province);
			// The city is stored after CityNameFormat, while the province is stored as received.
			YellowPageSharePreferences.getInstance(App.getAppContext()).loccitySave2SPs(ApplicationUtils.CityNameFormat(city));
			YellowPageSharePreferences.getInstance(App.getAppContext()).locprovinceSave2SPs(province);
		}
		intent.putExtra("isSuccess", true);
		intent.putExtra("location", mBDLoc);
		intent.putExtra("address", mLocation);
		mContext.sendBroadcast(intent);
		
		mLocationClient.stop();
	}

	@Override
	public void onReceivePoi(BDLocation location) {
		
	}
}
