/*
 * Loads build settings once, on first use of the class: the static initializer calls readProperty,
 * which reads config.properties from the classpath and overwrites ENVIRONMENT and TAG. If the file
 * is missing or fails to load, both keep their defaults.
 */
package com.cmcc.sso.sdk.common;

import com.cmcc.sso.sdk.util.IoUtils;
import com.cmcc.sso.sdk.util.LogUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class Property {
	public static final String VERSION_NUM = "3.2.1.0";
	/**
	 * Stays RELEASE unless config.properties loads and names another environment.
	 */
	public static Config.ENV ENVIRONMENT = Config.ENV.RELEASE;
	public static String TAG = null;

    static {
        readProperty();
    }
    public static void readProperty() {
    	InputStream inputStream = Property.class.getClassLoader().getResourceAsStream("config.properties");
    	if(inputStream == null){
    		LogUtil.error("config not found...");
    		return ;
    	}
    	Properties properties = new Properties();
    	try {
			properties.load(inputStream);
		} catch (IOException e) {
			e.printStackTrace();
			return;
		} finally {
			IoUtils.closeQuietly(inputStream);
		}
    	// A missing ENVIRONMENT key gives null here, which stringToEnv turns into RELEASE; a
    	// missing TAG key sets TAG to null.
    	ENVIRONMENT = stringToEnv(properties.getProperty("ENVIRONMENT"));
    	TAG = properties.getProperty("TAG");
    }
    
    /**
     * Compares case-sensitively with the toString value of DEBUG, DEVELOP and TEST; any other
     * string, including null, gives RELEASE.
     */
    public static Config.ENV stringToEnv(String envString) {
    	if(Config.ENV.DEBUG.toString().equals(envString)) {
    		return Config.ENV.DEBUG;
    	}
    	else if(Config.ENV.DEVELOP.toString().equals(envString)) {
    		return Config.ENV.DEVELOP;
    	}
    	else if(Config.ENV.TEST.toString().equals(envString)) {
    		return Config.ENV.TEST;
    	}
    	return Config.ENV.RELEASE;
    }
}
