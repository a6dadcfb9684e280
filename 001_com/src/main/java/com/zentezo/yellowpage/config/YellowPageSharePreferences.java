/*
 * Keeps a set of app settings in one private SharedPreferences file behind a lazily created
 * singleton, with a save and a get method for each key. Every save uses commit(), which writes to
 * disk before returning. Every getter supplies its own default when the key is absent. The
 * SharedPreferences handle is static and is set only by the first construction, so the context
 * passed to later getInstance calls is ignored.
 */
package com.zentezo.yellowpage.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.zentezo.yellowpage.main.App;

public class YellowPageSharePreferences {
	private static final String spName = "aspire_yellowpage";
	/**
	 * Shared by every caller and assigned once; all save and get methods go through it.
	 */
	private static SharedPreferences sp;
	private static YellowPageSharePreferences yPageSharePreferences;
	/**
	 * A null context falls back to the application context, so getInstance(null) still opens the
	 * file.
	 */
	private YellowPageSharePreferences(Context context){
		if(context ==null){
			
		    context = App.getAppContext();
		}
		if(sp==null){
			sp = context.getSharedPreferences(spName, Context.MODE_PRIVATE);
		}
	}
	/**
	 * The first call fixes the instance; later calls return it whatever context they pass.
	 */
	public static YellowPageSharePreferences getInstance(Context context){
		if(yPageSharePreferences ==null){
			yPageSharePreferences = new  YellowPageSharePreferences(context);
		}
		return yPageSharePreferences;
	}
	public void historySave2SPs(String value){
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("history", value);
		editor.commit();
	}
	
	/**
	 * Returns an empty string until historySave2SPs has stored a value.
	 */
	public String historyGetfromSPs(){
		return sp.getString("history","");
	}
	
	public void channelSave2SPs(String value){
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("channel", value);
		editor.commit();
	}
	
	public String channelGetfromSPs(){
		return sp.getString("channel","");
	}
	
	public void citySave2SPs(String value){
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("city", value);
		editor.commit();
	}
	
	/**
	 * The default is a fixed non-empty city name rather than an empty string, so callers always
	 * get a city.
	 */
	public String cityGetfromSPs(){
		return sp.getString("city","广州");
	}
	
	public void loccitySave2SPs(String value){
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("loc_city", value);
		editor.commit();
	}
	
	/**
	 * Stored under its own key apart from "city", with the same default, so the two values can
	 * differ.
	 */
	public String loccityGetfromSPs(){
		return sp.getString("loc_city","广州");
	}
	
	public void provinceSave2SPs(String value){
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("province", value);
		editor.commit();
	}

	public String provinceGetfromSPs(){
		// Like the city keys, "province" and "loc_province" are separate values that share one
		// fixed default.
		return sp.getString("province","广东省");
	}
	
	public void locprovinceSave2SPs(String value){
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("loc_province", value);
		editor.commit();
	}
	
	public String locprovinceGetfromSPs(){
		return sp.getString("loc_province","广东省");
	}
	
	
	public void isFirstOpenYPSave2SPs(boolean value){
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean("isFirstOpenYP", value);
		editor.commit();
	}
	
	/**
	 * Defaults to true, so it reads true until false has been saved.
	 */
	public boolean isFirstOpenYPGetfromSPs(){
		return sp.getBoolean("isFirstOpenYP",true);
	}
	
	/**
	 * Stored as text through string concatenation; for example, 113.25 is stored as "113.25".
	 */
	public void lonSave2SPs(double value){
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("longitude",value+"");;
		editor.commit();
	}
	
	public double lonGetFromSPs(){
		// Parses the stored text back to a double; an absent key gives "0", which parses to 0.0.
		// Text that is not numeric makes parseDouble throw NumberFormatException.
		return Double.parseDouble(sp.getString("longitude","0"));
	}
	
	
	public void latSave2SPs(double value){
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("latitude",value+"");;
		editor.commit();
	}
	
	public double latGetFromSPs(){
		return Double.parseDouble(sp.getString("latitude","0"));
	}
	
	public void widthSave2SPs(int value){
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt("width",value);
		editor.commit();
	}
	
	public int widthGetFromSPs(){
		// Width and height both default to 720 when never saved.
		return sp.getInt("width", 720);
	}
	
	public void heightSave2SPs(int value){
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt("height",value);
		editor.commit();
	}
	
	public int heightGetFromSPs(){
		return sp.getInt("height", 720);
	}
	
	public void usingLogsDaysSave2SPs(long l){
		SharedPreferences.Editor editor = sp.edit();
		editor.putLong("usinglogsdays", l);
		editor.commit();
	}
	
	public long usingLogsDaysFromSPs(){
		return sp.getLong("usinglogsdays", 0);
	}

	public void hasRegisterDeviceSave2SPs(boolean value){
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean("hasRegisterDevice",value);
		editor.commit();
	}
	
	public boolean hasRegisterDeviceFromSPs(){
		return sp.getBoolean("hasRegisterDevice", false);
	}

	public void hasRegisterDevice2YPSave2SPs(boolean value){
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean("hasRegisterDevice2YP",value);
		editor.commit();
	}
	
	public boolean hasRegisterDevice2YPFromSPs(){
		return sp.getBoolean("hasRegisterDevice2YP", false);
	}

	public void lastUpdateDataTimeSave2SP(long value){
		SharedPreferences.Editor editor = sp.edit();
		editor.putLong("lastUpdateDataTime",value);
		editor.commit();
	}
	
	public long lastUpdateDataTimeFromSPs(){
		// Gives 0 when no update time has been saved.
		return sp.getLong("lastUpdateDataTime", 0);
	}

}
