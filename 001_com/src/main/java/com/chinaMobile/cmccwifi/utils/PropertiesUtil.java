/*
 * Reads single values from properties files bundled in the app's assets. Each lookup opens and
 * parses the whole file again, so nothing is cached.
 */
package com.chinamobile.cmccwifi.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.util.Log;

import com.chinamobile.cmccwifi.manager.CMCCApplication;

import java.io.InputStream;
import java.util.Properties;

public class PropertiesUtil {

	public PropertiesUtil(){}
	
	/**
	 * Returns null when the key is missing or when opening or parsing fails. The failure is logged
	 * with the key, and the stream is closed in finally, with close errors ignored.
	 */
	private static String getPropertiesValue(Context context,String assetName,String key) {
		String value = null;
		InputStream inputStream = null;
		try {
			Properties properties = new Properties();
			Resources resources = context.getResources();
			AssetManager am = resources.getAssets();
			inputStream = am.open(assetName);
			properties.load(inputStream);
			value = properties.getProperty(key);
		} catch (Exception e) {
			Log.e("propertiesUtil", "read properties error:"+key);
		}finally{
			try {
				if(inputStream!=null)
				inputStream.close();
			} catch (Exception e2) {
			}
		}
		return value;
	}
	
	public static String getWlanProperty(String key){
		// Always reads "wlan.properties" through the application-wide context from
		// CMCCApplication.
		Context context = CMCCApplication.getAppContext();
		return getPropertiesValue(context,"wlan.properties",key);
		
	}

}
