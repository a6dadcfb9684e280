/*
 * Static helpers that read and write the app's content provider tables, from cities and search
 * histories to ads, recommended apps, ssid lists, login status, roaming data and DNS servers. Most
 * text values go through encodeContent before they are stored or used as a query argument, and
 * through decodeConttent when read, so equality matches rely on encryption giving the same output
 * for the same input. Reads map cursor columns by position, so they depend on the provider
 * returning columns in a fixed order, which for most tables mirrors the order the matching add
 * method puts values. Exceptions are swallowed and become empty lists, null or defaults;
 * insertInitData reseeds several tables from app assets.
 */
package com.chinamobile.cmccwifi.provider;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import com.chinamobile.cmccwifi.utils.TextCrypto;
import com.chinamobile.cmccwifi.business.SsidInfoDownloadHelper;
import com.chinamobile.cmccwifi.datamodule.BusinessModule;
import com.chinamobile.cmccwifi.datamodule.CityModule;
import com.chinamobile.cmccwifi.datamodule.CountryModule;
import com.chinamobile.cmccwifi.datamodule.DNSInfoModel;
import com.chinamobile.cmccwifi.datamodule.DNSInfoModelHelper;
import com.chinamobile.cmccwifi.datamodule.GovBusinessStatusModule;
import com.chinamobile.cmccwifi.datamodule.RecommendAppInfoModule;
import com.chinamobile.cmccwifi.datamodule.RoamCityModule;
import com.chinamobile.cmccwifi.datamodule.SSIDConfigInfo;
import com.chinamobile.cmccwifi.datamodule.SSIDInfoModule;
import com.chinamobile.cmccwifi.define.Constant;
import com.chinamobile.cmccwifi.define.ConstantDefine;
import com.chinamobile.cmccwifi.manager.FreeBizModule;
import com.chinamobile.cmccwifi.utils.AssetDataReader;
import com.chinamobile.cmccwifi.utils.CmccWifiUtils;
import com.chinamobile.cmccwifi.utils.LogUtil2;
import com.chinamobile.cmccwifi.utils.PortalUtil;
import com.chinamobile.cmccwifi.utils.PropertiesUtil;
import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class CMCCProviderHelper {
	/**
	 * Sends only the city id, with null values and a null selection, so what the update changes is
	 * decided by the content provider for the table_city path. Any exception is dropped, so the
	 * caller gets no signal of failure.
	 */
	public static void updateCity(ContentResolver contentResolver, int cid){
		try {
			// The id is passed as plain decimal text, not encrypted, because insertInitData stores
			// cid as a plain integer.
			String[] selectionArgs={String.valueOf(cid)};
			Uri uri = Uri.parse("content://com.chinamobile.cmccwifi/table_city");
			contentResolver.update(uri, null, null,selectionArgs);
		} catch (Exception e) {
		}
	}
	
	/**
	 * Queries the item path by city id and decrypts column 0 of each row; if several rows come
	 * back, the loop keeps the last name. Returns "" when nothing matches, the cursor is null, or
	 * any step throws.
	 */
	public static String getByCidCityName(ContentResolver contentResolver, int cid){
		String cityName="";
		Cursor cursor=null;
		try {
			Uri uri = Uri.parse("content://com.chinamobile.cmccwifi/table_city/item");
			String selection=null;
			String[] selectionArgs={String.valueOf(cid)};
			cursor=contentResolver.query(uri, null, selection,selectionArgs, null);
			
			if (cursor!=null) {
				while (cursor.moveToNext()) {
					cityName=decodeConttent(cursor.getString(0));
				}
			}
		} 
			catch (Exception e) {
		}finally{
			if (cursor!=null) {
				cursor.close();
			}
		}
		return cityName;
	}

	/**
	 * Stores one encrypted entry per call; this method does not look for an existing equal entry
	 * first.
	 */
	public static void addSearchHistory(ContentResolver contentResolver,String value){
		try {
			Uri uri = Uri.parse("content://com.chinamobile.cmccwifi/table_hot_search_history");
			ContentValues values=new ContentValues();
			values.put("search_history", encodeContent(value));
			contentResolver.insert(uri, values);
		} catch (Exception e) {
		}
	}
	
	/**
	 * Removes every hot-search history row, as no selection or arguments are given.
	 */
	public static void deleteSearchHistory(ContentResolver contentResolver){
		try {
			Uri uri = Uri.parse("content://com.chinamobile.cmccwifi/table_hot_search_history");
			contentResolver.delete(uri, null, null);
		} catch (Exception e) {
		}
	}
	
	/**
	 * Returns the decrypted entries in the order the provider returns them; any failure yields the
	 * entries read so far, or an empty list.
	 */
	public static List<String> getAllSearchHistory(ContentResolver contentResolver){
		List<String> lsit=new ArrayList<String>();
		Cursor cursor=null;
		
		try {
			Uri uri = Uri.parse("content://com.chinamobile.cmccwifi/table_hot_search_history");
			cursor=contentResolver.query(uri, null, null, null, null);
			if (cursor!=null) {
				while (cursor.moveToNext()) {
					// Column 1 holds the encrypted search text that addSearchHistory stored.
					lsit.add(decodeConttent(cursor.getString(1)));
				}
			}
		} catch (Exception e) {
		}finally{
			if (cursor!=null) {
				cursor.close();
			}
		}
		return lsit;
	}
	
	/**
	 * The flag becomes the plain argument "1" or "0", matching the is_default value that
	 * insertInitData writes unencrypted. Every seeded city starts with "0", so only the false form
	 * lists the seeded cities until some row holds "1".
	 */
	public static List<CityModule> getAllCity(ContentResolver contentResolver,boolean isDefault){
		List<CityModule> lsit=new ArrayList<CityModule>();
		Cursor cursor=null;
		
		try {
			Uri uri = Uri.parse("content://com.chinamobile.cmccwifi/table_city");
			String selection=null;
			String[] selectionArgs;
			if (isDefault) {
				selectionArgs=new String[]{"1"};
				cursor=contentResolver.query(uri, null, selection,selectionArgs, null);
			}else {
				selectionArgs=new String[]{"0"};
				cursor=contentResolver.query(uri, null, selection,selectionArgs, null);
			}
			
			if (cursor!=null) {
				while (cursor.moveToNext()) {
					// Columns map as 0 name, 1 pinyin, 2 cid, 3 pid, 4 is_default; only the first
					// two are encrypted.
					String cityName=decodeConttent(cursor.getString(0));
					String pinyin=decodeConttent(cursor.getString(1));
					int cid=cursor.getInt(2);
					int pid = cursor.getInt(3);
					
					CityModule cm=new CityModule(cid, pid, cityName, pinyin);
					// Read raw, without decoding, because is_default is written as plain text.
					cm.setIsDefault(cursor.getString(4));
					lsit.add(cm);
				}
			}
		} catch (Exception e) {
		}finally{
			if (cursor!=null) {
				cursor.close();
			}
		}
		return lsit;
	}
	
	/**
	 * Every field except the order number is encrypted before insert. If encryption of a field
	 * throws, encodeContent returns "" and that empty string is stored for the field.
	 */
	public static void addSetMeal(ContentResolver contentResolver,BusinessModule bm){
		try {
			Uri uri = Uri.parse("content://com.chinamobile.cmccwifi/table_package_info");
			ContentValues values=new ContentValues();
			values.put("pkgCode", encodeContent(bm.getPkgCode()));
			values.put("pkgName", encodeContent(bm.getPkgName()));
			values.put("pkgDesc", encodeContent(bm.getPkgDesc()));
			// Concatenating with "" turns the price into its text form, for example 5 becomes "5",
			// which queryBusiness later hands back as a string to setPkgPrice.
			values.put("pkgPrice", encodeContent(""+bm.getPkgPrice()));
			values.put("pkgFlow", encodeContent(bm.getPkgFlow()));
			values.put("pkgTimelong", encodeContent(bm.getPkgTimelong()));
			values.put("pkgUnit", encodeContent(bm.getPkgUnit()));
			values.put("pkgSMSOrder", encodeContent(bm.getPkgSMSOrder()));
			values.put("ktCommend", encodeContent(bm.getKtCommend()));
			values.put("ktPort", encodeContent(bm.getKtPort()));
			values.put("qxCommend", encodeContent(bm.getQxCommend()));
			values.put("qxPort", encodeContent(bm.getQxPort()));
			values.put("effTime", encodeContent(bm.getEffTime()));
			values.put("endTime", encodeContent(bm.getEndTime()));
			values.put("belongPro", encodeContent(bm.getBelongPro()));
			values.put("provinceName", encodeContent(bm.getProvinceName()));
			// The order is stored as a plain number so queryBusiness can read it with getInt.
			values.put("packageInfoOrder", bm.getOrder());
			values.put("pkgType", encodeContent(bm.getPkgType()));
			values.put("typeDesc", encodeContent(bm.getTypeDesc()));
			contentResolver.insert(uri, values);
		} catch (Exception e) {
		}
	}
	
	/**
	 * Removes all package rows; insertInitData calls this first so reseeding does not leave
	 * duplicates.
	 */
	public static void deleteSetMeal(ContentResolver contentResolver){
		try {
			Uri uri = Uri.parse("content://com.chinamobile.cmccwifi/table_package_info");
			contentResolver.delete(uri, null, null);
		} catch (Exception e) {
		}
	}
	
	/**
	 * The selection parameter is not a SQL clause: it becomes the single encrypted selection
	 * argument, and how it filters rows is decided by the provider for this path. Columns 0 to 18
	 * follow the order addSetMeal puts them.
	 */
	public static List<BusinessModule> queryBusiness(ContentResolver contentResolver,String selection){
		List<BusinessModule> lsit=new ArrayList<BusinessModule>();
		Cursor cursor=null;
		
		try {
			Uri uri = Uri.parse("content://com.chinamobile.cmccwifi/table_package_info");
			// String.valueOf turns a null selection into the text "null", which is then encrypted,
			// so encodeContent never receives null here.
			String[] selectionArgs=new String[]{encodeContent(String.valueOf(selection))};
			cursor=contentResolver.query(uri, null, null,selectionArgs, null);
			if (cursor!=null) {
				while (cursor.moveToNext()) {
					BusinessModule bm=new BusinessModule();
					bm.setPkgCode(decodeConttent(cursor.getString(0)));
					bm.setPkgName(decodeConttent(cursor.getString(1)));
					bm.setPkgDesc(decodeConttent(cursor.getString(2)));
					bm.setPkgPrice(decodeConttent(cursor.getString(3)));
					bm.setPkgFlow(decodeConttent(cursor.getString(4)));
					bm.setPkgTimelong(decodeConttent(cursor.getString(5)));
					bm.setPkgUnit(decodeConttent(cursor.getString(6)));
					bm.setPkgSMSOrder(decodeConttent(cursor.getString(7)));
					bm.setKtCommend(decodeConttent(cursor.getString(8)));
					bm.setKtPort(decodeConttent(cursor.getString(9)));
					bm.setQxCommend(decodeConttent(cursor.getString(10)));
					bm.setQxPort(decodeConttent(cursor.getString(11)));
					bm.setEffTime(decodeConttent(cursor.getString(12)));
					bm.setEndTime(decodeConttent(cursor.getString(13)));
					bm.setBelongPro(decodeConttent(cursor.getString(14)));
					bm.setProvinceName(decodeConttent(cursor.getString(15)));
					// Column 16 is packageInfoOrder, the one column in this table stored
					// unencrypted.
					bm.setOrder(cursor.getInt(16));
					bm.setPkgType(decodeConttent(cursor.getString(17)));
					bm.setTypeDesc(decodeConttent(cursor.getString(18)));
					lsit.add(bm);
				}
			}
		} catch (Exception e) {
		}finally{
			if (cursor!=null) {
				cursor.close();
			}
		}
		return lsit;
	}
	
	/**
	 * Matches ads by one encrypted key, with the matching column chosen by the provider. The 21
	 * columns are decrypted in the same order addVideoAd writes them, from resouceid to
	 * wlanuserip.
	 */
	public static List<FreeBizModule> queryVideoAd(ContentResolver contentResolver,String key){
		List<FreeBizModule> lsit=new ArrayList<FreeBizModule>();
		Cursor cursor=null;
		try {
			
			Uri uri = Uri.parse("content://com.chinamobile.cmccwifi/table_video_ad");
			String selection=null;
			String[] selectionArgs={encodeContent(key)};
			cursor = contentResolver.query(uri, null, selection, selectionArgs, null);
			if (null != cursor) {
				while (cursor.moveToNext()) {
					FreeBizModule row = new FreeBizModule();
					row.setResouceid(decodeConttent(cursor.getString(0)));
					row.setResourceCode(decodeConttent(cursor.getString(1)));
					row.setActivityCode(decodeConttent(cursor.getString(2)));
					row.setAdType(decodeConttent(cursor.getString(3)));
					row.setImgLink(decodeConttent(cursor.getString(4)));
					row.setImgLinkDesp(decodeConttent(cursor.getString(5)));
					row.setVidoPopTitle(decodeConttent(cursor.getString(6)));
					row.setVidoURL(decodeConttent(cursor.getString(7)));
					row.setVideoFileType(decodeConttent(cursor.getString(8)));
					row.setVideoFileMD5(decodeConttent(cursor.getString(9)));
					row.setVideoFilePath(decodeConttent(cursor.getString(10)));
					row.setVidoMark(decodeConttent(cursor.getString(11)));
					row.setVidoTitle(decodeConttent(cursor.getString(12)));
					row.setVidoPlayTime(decodeConttent(cursor.getString(13)));
					row.setImgFilePath(decodeConttent(cursor.getString(14)));
					row.setImgFileMD5(decodeConttent(cursor.getString(15)));
					row.setStartTime(decodeConttent(cursor.getString(16)));
					row.setEndTime(decodeConttent(cursor.getString(17)));
					row.setWlanacname(decodeConttent(cursor.getString(18)));
					row.setWlanacip(decodeConttent(cursor.getString(19)));
					row.setWlanuserip(decodeConttent(cursor.getString(20)));
					lsit.add(row);
				}
			}
		} catch (Exception e) {
		}finally{
			if (cursor!=null) {
				cursor.close();
			}
		}
		return lsit;
	}
	
	/**
	 * Like queryVideoAd, the arguments are encrypted with encodeContent and the columns are read
	 * back through decodeConttent.
	 */
	public static List<FreeBizModule> queryAdForResouceid(ContentResolver contentResolver,String resouceId,String adType){
		// Two arguments are passed, the resource id and the ad type; String.valueOf turns a null
		// type into "null" before it is encrypted.
		List<FreeBizModule> lsit=new ArrayList<FreeBizModule>();
		Cursor cursor=null;
		try {
			
			Uri uri = Uri.parse("content://com.chinamobile.cmccwifi/table_video_ad");
			String selection=null;
			String[] selectionArgs={encodeContent(resouceId),encodeContent(String.valueOf(adType))};
			cursor = contentResolver.query(uri, null, selection, selectionArgs, null);
			if (null != cursor) {
				while (cursor.moveToNext()) {
					FreeBizModule row = new FreeBizModule();
					row.setResouceid(decodeConttent(cursor.getString(0)));
					row.setResourceCode(decodeConttent(cursor.getString(1)));
					row.setActivityCode(decodeConttent(cursor.getString(2)));
					row.setAdType(decodeConttent(cursor.getString(3)));
					row.setImgLink(decodeConttent(cursor.getString(4)));
					row.setImgLinkDesp(decodeConttent(cursor.getString(5)));
					row.setVidoPopTitle(decodeConttent(cursor.getString(6)));
					row.setVidoURL(decodeConttent(cursor.getString(7)));
					row.setVideoFileType(decodeConttent(cursor.getString(8)));
					row.setVideoFileMD5(decodeConttent(cursor.getString(9)));
					row.setVideoFilePath(decodeConttent(cursor.getString(10)));
					row.setVidoMark(decodeConttent(cursor.getString(11)));
					row.setVidoTitle(decodeConttent(cursor.getString(12)));
					row.setVidoPlayTime(decodeConttent(cursor.getString(13)));
					row.setImgFilePath(decodeConttent(cursor.getString(14)));
					row.setImgFileMD5(decodeConttent(cursor.getString(15)));
					row.setStartTime(decodeConttent(cursor.getString(16)));
					row.setEndTime(decodeConttent(cursor.getString(17)));
					row.setWlanacname(decodeConttent(cursor.getString(18)));
					row.setWlanacip(decodeConttent(cursor.getString(19)));
					row.setWlanuserip(decodeConttent(cursor.getString(20)));
					lsit.add(row);
				}
			}
		} catch (Exception e) {
		}finally{
			if (cursor!=null) {
				cursor.close();
			}
		}
		return lsit;
	}

	/**
	 * Encrypts the 21 ad fields in the order the query methods read them back, then adds two
	 * columns those queries do not read: state and standby1, which receives the ssid.
	 */
	public static void addVideoAd(ContentResolver contentResolver,FreeBizModule vam){
		try {
			ContentValues values=new ContentValues();
			values.put("resouceid", encodeContent(vam.getResouceid()));
			values.put("resourceCode", encodeContent(vam.getResourceCode()));
			values.put("activityCode", encodeContent(vam.getActivityCode()));
			values.put("adType", encodeContent(vam.getAdType()));
			values.put("imgLink", encodeContent(vam.getImgLink()));
			values.put("imgLinkDesp", encodeContent(vam.getImgLinkDesp()));
			values.put("videoPopTitle", encodeContent(vam.getVidoPopTitle()));
			values.put("videoURL", encodeContent(vam.getVidoURL()));
			values.put("videoFileType", encodeContent(vam.getVideoFileType()));
			values.put("videoFileMD5", encodeContent(vam.getVideoFileMD5()));
			values.put("videoFilePath", encodeContent(vam.getVideoFilePath()));
			values.put("videoMark", encodeContent(vam.getVidoMark()));
			values.put("videoTitle", encodeContent(vam.getVidoTitle()));
			values.put("videoPlayTime", encodeContent(vam.getVidoPlayTime()));
			values.put("imgFilePath", encodeContent(vam.getImgFilePath()));
			values.put("imgFileMD5", encodeContent(vam.getImgFileMD5()));
			values.put("startTime", encodeContent(vam.getStartTime()));
			values.put("endTime", encodeContent(vam.getEndTime()));
			values.put("wlanacname", encodeContent(vam.getWlanacname()));
			values.put("wlanacip", encodeContent(vam.getWlanacip()));
			values.put("wlanuserip", encodeContent(vam.getWlanuserip()));
			// State is plain text: "1" on every insert, and clearAdState resets all matched rows
			// to "0".
			values.put("state", "1");
			values.put("standby1", encodeContent(vam.getSsid()));
			contentResolver.insert(Uri.parse("content://com.chinamobile.cmccwifi/table_video_ad"), values);
		} catch (Exception e) {
		}
	}
	
	public static void deleteVideoAd(){
		
	}

	/** Deletes the stored ad rows of one resource id. */
	public static void deleteVideoAd(ContentResolver contentResolver, String resouceId){
		// The id is encrypted first because addVideoAd stores resouceid encrypted, so a plain id
		// would match no row.
		try {
			Uri uri = Uri.parse("content://com.chinamobile.cmccwifi/table_video_ad");
			contentResolver.delete(uri, "resouceid=?", new String[]{encodeContent(resouceId)});
		} catch (Exception e) {
		}
	}
	
	
	/**
	 * Only the state column is written, as plain "0"; with no selection or arguments, the provider
	 * decides which rows are reset.
	 */
	public static void clearAdState(ContentResolver contentResolver){
		try {
			Uri uri = Uri.parse("content://com.chinamobile.cmccwifi/table_video_ad");
			ContentValues values=new ContentValues();
			values.put("state", "0");
			contentResolver.update(uri, values, null, null);
		} catch (Exception e) {
		}
	}
	
	/**
	 * The ssid is reduced to one of three fixed labels before it is encrypted into the argument:
	 * isOrgSsid wins, then an exact match with Constant.FREE_WIFI_SSID, and any other value, null
	 * included, gets the default label. Reads 17 columns per row.
	 */
	public static List<RecommendAppInfoModule> queryRecommendAppInfo(ContentResolver contentResolver, Context context, String ssid, boolean isOrgSsid){
		List<RecommendAppInfoModule> list=new ArrayList<RecommendAppInfoModule>();
		Cursor cursor=null;
		
		try {
			String newSsid;
			
			// This label choice is repeated in every recommended-app method and must stay
			// identical to addRecommendAppInfo, or stored rows will not be found.
			if (isOrgSsid) {
				newSsid = "ORGSSID";
			}else if(ssid != null && ssid.equals(Constant.FREE_WIFI_SSID)){
				newSsid = "FreeWiFi-CMCC";
			}else {
				newSsid = "CMCC";
			}
			
			Uri uri = Uri.parse("content://com.chinamobile.cmccwifi/table_recommend_app");
			String[] selectionArgs={encodeContent(newSsid)};
			cursor=contentResolver.query(uri, null, null, selectionArgs, null);
			if (cursor!=null) {
				while (cursor.moveToNext()) {
					RecommendAppInfoModule rai=new RecommendAppInfoModule();
					rai.setAppName(decodeConttent(cursor.getString(0)));
					rai.setAppSummary(decodeConttent(cursor.getString(1)));
					rai.setAppDetailDesp(decodeConttent(cursor.getString(2)));
					String packageName = decodeConttent(cursor.getString(3));
					// The installed flag is computed on each query from the package manager and is
					// not stored; an empty or null package name gives false without a lookup.
					rai.setApkInstalled((packageName!=null&&packageName.length()>0)?CmccWifiUtils.hasLauncherActivity(context.getPackageManager(), packageName):false);
					rai.setPackageName(packageName);
					rai.setAppIconUrl(decodeConttent(cursor.getString(4)));
					rai.setImageFileSuffix(decodeConttent(cursor.getString(5)));
					rai.setAppDownloadUrl(decodeConttent(cursor.getString(6)));
					rai.setAppFileSize(decodeConttent(cursor.getString(7)));
					rai.setVersionName(decodeConttent(cursor.getString(8)));
					// versionCode is read raw because addRecommendAppInfo stores it as a plain
					// integer. An empty or unparsable text gives 0, for example "12a" becomes 0
					// and "12" becomes 12.
					String versionCodeStr=cursor.getString(9);
					int versionCode=0;
					if (versionCodeStr!=null&&versionCodeStr.length()>0) {
						try {
							versionCode=Integer.valueOf(versionCodeStr);
						} catch (Exception e) {
							versionCode=0;
						}
					}
					rai.setVersionCode(versionCode);
					rai.setResouceid(decodeConttent(cursor.getString(10)));
					rai.setStartTime(decodeConttent(cursor.getString(11)));
					rai.setEndTime(decodeConttent(cursor.getString(12)));
					rai.setResourceCode(decodeConttent(cursor.getString(13)));
					rai.setActivityCode(decodeConttent(cursor.getString(14)));
					rai.setSsid(decodeConttent(cursor.getString(15)));
					rai.setLocalIconUrl(decodeConttent(cursor.getString(16)));
					list.add(rai);
				}
			}
		} catch (Exception e) {
		}finally{
			if (cursor!=null) {
				cursor.close();
			}
		}
		return list;
	}
	
	/**
	 * Deletes the rows stored under the label chosen from ssid and isOrgSsid, with the label's
	 * encrypted form as the only argument.
	 */
	public static void deleteRecommendAppInfo (ContentResolver contentResolver,String ssid, boolean isOrgSsid){
		try {
			String newSsid;
			
			if (isOrgSsid) {
				newSsid = "ORGSSID";
			}else if(ssid != null && ssid.equals(Constant.FREE_WIFI_SSID)){
				newSsid = "FreeWiFi-CMCC";
			}else {
				newSsid = "CMCC";
			}
			
			String[] selectionArgs={encodeContent(newSsid)};
			Uri uri = Uri.parse("content://com.chinamobile.cmccwifi/table_recommend_app");
			contentResolver.delete(uri, null, selectionArgs);
		} catch (Exception e) {
		}
	}
	
	/**
	 * Same label choice as the overload above, plus the encrypted package name as a second
	 * argument, to narrow the delete to one app.
	 */
	public static void deleteRecommendAppInfo (ContentResolver contentResolver,String ssid, String packageName,  boolean isOrgSsid){
		try {
			String newSsid;
			
			if (isOrgSsid) {
				newSsid = "ORGSSID";
			}else if(ssid != null && ssid.equals(Constant.FREE_WIFI_SSID)){
				newSsid = "FreeWiFi-CMCC";
			}else {
				newSsid = "CMCC";
			}
			
			String[] selectionArgs={encodeContent(newSsid),encodeContent(packageName)};
			Uri uri = Uri.parse("content://com.chinamobile.cmccwifi/table_recommend_app");
			contentResolver.delete(uri, null, selectionArgs);
		} catch (Exception e) {
		}
	}
	
	/**
	 * The label is chosen before the try, so it is fixed even if the query fails. Unlike
	 * queryRecommendAppInfo, this does not compute the installed flag, and it loops only when the
	 * cursor reports at least one row.
	 */
	public static List<RecommendAppInfoModule> queryRecommendAppInfoByPackageName (ContentResolver contentResolver,String ssid, String packageName,  boolean isOrgSsid){
		
		String newSsid;
		
		if (isOrgSsid) {
			newSsid = "ORGSSID";
		}else if(ssid != null && ssid.equals(Constant.FREE_WIFI_SSID)){
			newSsid = "FreeWiFi-CMCC";
		}else {
			newSsid = "CMCC";
		}
		List<RecommendAppInfoModule> list=new ArrayList<RecommendAppInfoModule>();
		Cursor cursor=null;
		
		try {
			Uri uri = Uri.parse("content://com.chinamobile.cmccwifi/table_recommend_app");
			String[] selectionArgs={encodeContent(newSsid),encodeContent(packageName)};
			cursor=contentResolver.query(uri, null, null, selectionArgs, null);
			if (cursor!=null&&cursor.getCount()>0) {
				while (cursor.moveToNext()) {
					RecommendAppInfoModule rai=new RecommendAppInfoModule();
					rai.setAppName(decodeConttent(cursor.getString(0)));
					rai.setAppSummary(decodeConttent(cursor.getString(1)));
					rai.setAppDetailDesp(decodeConttent(cursor.getString(2)));
					rai.setPackageName(decodeConttent(cursor.getString(3)));
					rai.setAppIconUrl(decodeConttent(cursor.getString(4)));
					rai.setImageFileSuffix(decodeConttent(cursor.getString(5)));
					rai.setAppDownloadUrl(decodeConttent(cursor.getString(6)));
					rai.setAppFileSize(decodeConttent(cursor.getString(7)));
					rai.setVersionName(decodeConttent(cursor.getString(8)));
					String versionCodeStr=cursor.getString(9);
					int versionCode=0;
					if (versionCodeStr!=null&&versionCodeStr.length()>0) {
						try {
							versionCode= Integer.valueOf(versionCodeStr);
						} catch (Exception e) {
							versionCode=0;
						}
					}
					rai.setVersionCode(versionCode);
					rai.setResouceid(decodeConttent(cursor.getString(10)));
					rai.setStartTime(decodeConttent(cursor.getString(11)));
					rai.setEndTime(decodeConttent(cursor.getString(12)));
					rai.setResourceCode(decodeConttent(cursor.getString(13)));
					rai.setActivityCode(decodeConttent(cursor.getString(14)));
					rai.setSsid(decodeConttent(cursor.getString(15)));
					rai.setLocalIconUrl(decodeConttent(cursor.getString(16)));
					list.add(rai);
				}
			}
		} catch (Exception e) {
		}finally{
			if (cursor!=null) {
				cursor.close();
			}
		}
		return list;
	}
	
	/**
	 * The stored ssid column gets a label, not the module's own ssid: with isOrgSsid true the org
	 * label is used regardless, an exact free-WiFi ssid gets the free label, and anything else the
	 * default label.
	 */
	public static void addRecommendAppInfo(ContentResolver contentResolver,RecommendAppInfoModule rai,boolean isOrgSsid){
		try {
			ContentValues values=new ContentValues();
			CmccWifiUtils.logMessage("应用推荐入库"+rai.getAppName()+" 描述"+rai.getAppSummary());
			values.put("appName", encodeContent(rai.getAppName()));
			values.put("appSummary", encodeContent(rai.getAppSummary()));
			values.put("appDetailDesp", encodeContent(rai.getAppDetailDesp()));
			values.put("packageName", encodeContent(rai.getPackageName()));
			values.put("appIconUrl", encodeContent(rai.getAppIconUrl()));
			values.put("imageFileSuffix", encodeContent(rai.getImageFileSuffix()));
			values.put("appDownloadUrl", encodeContent(rai.getAppDownloadUrl()));
			values.put("appFileSize", encodeContent(rai.getAppFileSize()));
			values.put("versionName", encodeContent(rai.getVersionName()));
			values.put("versionCode", rai.getVersionCode());
			values.put("resouceId", encodeContent(rai.getResouceid()));
			values.put("startTime", encodeContent(rai.getStartTime()));
			values.put("endTime", encodeContent(rai.getEndTime()));
			values.put("resourceCode", encodeContent(rai.getResourceCode()));
			values.put("activityCode", encodeContent(rai.getActivityCode()));
			// The module's ssid only selects the label, so a later query hands back the label
			// through setSsid, not the original network name.
			String ssid = rai.getSsid();
			if (isOrgSsid) {
				ssid="ORGSSID";
			}else if(ssid != null && ssid.equals(Constant.FREE_WIFI_SSID)){
				ssid="FreeWiFi-CMCC";
			}else {
				ssid="CMCC";
			}
			values.put("ssid", encodeContent(ssid));
			values.put("localIconUrl", encodeContent(rai.getLocalIconUrl()));
			contentResolver.insert(Uri.parse("content://com.chinamobile.cmccwifi/table_recommend_app"), values);
		} catch (Exception e) {
		}
	}
	
	/**
	 * Rows are matched by label and the packageName argument, while the written values, including
	 * packageName, come from bm. If the two package names differ, the matched row is stored under
	 * bm's name afterwards. The label written into ssid equals the label matched on, so the row
	 * keeps its label.
	 */
	public static void updateRecommendAppInfo(ContentResolver contentResolver,RecommendAppInfoModule bm, String ssid, String packageName, boolean isOrgSsid){
		try {
			ContentValues values=new ContentValues();
			values.put("appName", encodeContent(bm.getAppName()));
			values.put("appSummary", encodeContent(bm.getAppSummary()));
			values.put("appDetailDesp", encodeContent(bm.getAppDetailDesp()));
			values.put("packageName", encodeContent(bm.getPackageName()));
			values.put("appIconUrl", encodeContent(bm.getAppIconUrl()));
			values.put("imageFileSuffix", encodeContent(bm.getImageFileSuffix()));
			values.put("appDownloadUrl", encodeContent(bm.getAppDownloadUrl()));
			values.put("appFileSize", encodeContent(bm.getAppFileSize()));
			values.put("versionName", encodeContent(bm.getVersionName()));
			values.put("versionCode", bm.getVersionCode());
			values.put("resouceId", encodeContent(bm.getResouceid()));
			values.put("startTime", encodeContent(bm.getStartTime()));
			values.put("endTime", encodeContent(bm.getEndTime()));
			values.put("resourceCode", encodeContent(bm.getResourceCode()));
			values.put("activityCode", encodeContent(bm.getActivityCode()));
			
			String newSsid;
			
			if (isOrgSsid) {
				newSsid = "ORGSSID";
			}else if(ssid != null && ssid.equals(Constant.FREE_WIFI_SSID)){
				newSsid = "FreeWiFi-CMCC";
			}else {
				newSsid = "CMCC";
			}
			values.put("ssid", encodeContent(newSsid));
			values.put("localIconUrl", encodeContent(bm.getLocalIconUrl()));
			String[] selectionArgs={encodeContent(newSsid),encodeContent(packageName)};
			Uri uri = Uri.parse("content://com.chinamobile.cmccwifi/table_recommend_app");
			contentResolver.update(uri, values, null, selectionArgs);

		} catch (Exception e) {
		}
	}
	
	
	/**
	 * Returns the first config whose type matches the plain argument "3". This works because
	 * addSsidConfig stores ssid_type unencrypted. Returns null when no row matches or any step
	 * throws.
	 */
	public static SSIDConfigInfo getFreeSSIDConfig(ContentResolver contentResolver){
		Cursor cursor=null;
		try {
			Uri uri = Uri.parse("content://com.chinamobile.cmccwifi/table_ssid_config");
			String[] selectionArgs={"3"};
			cursor=contentResolver.query(uri, null, null, selectionArgs, null);
			if (cursor!=null) {
				while (cursor.moveToNext()) {
					SSIDConfigInfo c=new SSIDConfigInfo();
					c.setSsid(decodeConttent(cursor.getString(0)));
					c.setSsidName(decodeConttent(cursor.getString(1)));
					// ssid_type is read raw, as addSsidConfig writes it without encryption.
					c.setSsidType(cursor.getString(2));
					c.setSsidDescription(decodeConttent(cursor.getString(3)));
					c.setUrl(decodeConttent(cursor.getString(4)));
					c.setUrlDescription(decodeConttent(cursor.getString(5)));
					// Returning inside the loop stops after the first row; the finally block still
					// closes the cursor.
					return c;
				}
			}
		} catch (Exception e) {
		}finally{
			if (cursor!=null) {
				cursor.close();
			}
		}
		
		return null;
	}
	
	/**
	 * Inserts one row per entry, with no batching. If an insert throws midway, the rows already
	 * inserted stay, and the rest of the list is skipped.
	 */
	public static void addSsidConfig(ContentResolver contentResolver,List<SSIDConfigInfo> list){
		try {
			if (list!=null&&list.size()>0) {
				for (int i = 0; i < list.size(); i++) {
					SSIDConfigInfo config=list.get(i);
					ContentValues values=new ContentValues();
					values.put("ssid", encodeContent(config.getSsid()));
					values.put("ssid_name", encodeContent(config.getSsidName()));
					// ssid_type is stored plain, so getFreeSSIDConfig can match it with a raw type
					// string.
					values.put("ssid_type", config.getSsidType());
					values.put("ssid_description", encodeContent(config.getSsidDescription()));
					values.put("url", encodeContent(config.getUrl()));
					values.put("url_description", encodeContent(config.getUrlDescription()));
					contentResolver.insert(Uri.parse("content://com.chinamobile.cmccwifi/table_ssid_config"), values);
				}
			}
		} catch (Exception e) {
		}
	}
	
	/**
	 * Removes every ssid config row; insertInitData deletes the same path inline before reseeding.
	 */
	public static void deleteAllSsidConfig(ContentResolver contentResolver){
		try {
			contentResolver.delete(Uri.parse("content://com.chinamobile.cmccwifi/table_ssid_config"), null, null);
		} catch (Exception e) {
		}
	}
	
	/**
	 * The login state, the two counters, the last login time and ssidType are stored as plain
	 * numbers. Every other field, the password value included, passes through encodeContent.
	 */
	public static void addGovBusinessStatus (ContentResolver contentResolver,GovBusinessStatusModule gbsm){
		try {
			ContentValues values=new ContentValues();
			values.put("login_state", gbsm.getLogin_state());
			values.put("last_logined_time_count", gbsm.getLast_logined_time_count());
			values.put("last_logined_netmeter_count", gbsm.getLast_logined_netmeter_count());
			values.put("last_logined_time", gbsm.getLast_logined_time());
			values.put("encrypted_phone_num", encodeContent(gbsm.getPhone_num()));
			values.put("encrypted_password", encodeContent(gbsm.getEncrypted_password()));
			values.put("resouceinfo", encodeContent(gbsm.getResouceinfo()));
			values.put("logout_param", encodeContent(gbsm.getLogout_param()));
			values.put("logout_cookie", encodeContent(gbsm.getLogout_cookie()));
			values.put("bizinfo", encodeContent(gbsm.getBizinfo()));
			values.put("logined_ip", encodeContent(gbsm.getLogined_ip()));
			values.put("update_recommend_time", encodeContent(gbsm.getUpdate_recommend_time()));
			values.put("ssid", encodeContent(gbsm.getSsid()));
			values.put("ssidType", gbsm.getSsidType());
			values.put("province", encodeContent(gbsm.getProvince()));
			contentResolver.insert(Uri.parse("content://com.chinamobile.cmccwifi/table_gov_business_status"), values);
		} catch (Exception e) {
		}
	}
	
	/**
	 * Builds a literal where clause from the encrypted values instead of using arguments. For
	 * ssids [a, b] and province p, it gives "(ssid='E(a)' or ssid='E(b)') and province='E(p)'",
	 * where E is encodeContent.
	 */
	public static List<GovBusinessStatusModule> queryGovBusinessStatusBySsid (ContentResolver contentResolver,List<String> ssids, String province){
		List<GovBusinessStatusModule> list=new ArrayList<GovBusinessStatusModule>();
		Cursor cursor=null;
		
		try {
			StringBuilder selection=new StringBuilder();
			
			Iterator<String> it = ssids.iterator();
			while (it.hasNext()) {
				String ssid = it.next();
				// Only the last element is written without a trailing " or ", so the chain never
				// ends in a dangling operator.
				if (!(it.hasNext())) {
					selection.append("ssid='" + encodeContent(ssid) + "'");
				} else {
					selection.append("ssid='"
							+ encodeContent(ssid) + "'"
							+ " or ");
				}
			}
			
			// An empty ssid list returns null, while a failed query returns a list, so callers
			// must handle both. A null list throws inside the try and yields the empty list.
			if (selection.length() ==0) {
				return null;
			}
			// Without these parentheses, "and" would bind tighter than "or", and the province test
			// would apply only to the last ssid.
			selection.insert(0, "(").append(")");
			
			// The province clause is appended after the chain of ssid alternatives built above,
			// which is grouped in parentheses.
			selection.append(" and province='"+encodeContent(province) + "'");
			Uri uri = Uri.parse("content://com.chinamobile.cmccwifi/table_gov_business_status");
			cursor=contentResolver.query(uri, null, selection.toString(), null, null);
			
			if (cursor!=null) {
				while (cursor.moveToNext()) {
					GovBusinessStatusModule gbsm=new GovBusinessStatusModule();
					// Columns 0 to 3 and 13 are numeric and read with getInt or getLong; the rest
					// are decrypted text in the order addGovBusinessStatus puts them.
					gbsm.setLogin_state(cursor.getInt(0));
					gbsm.setLast_logined_time_count(cursor.getLong(1));
					gbsm.setLast_logined_netmeter_count(cursor.getLong(2));
					gbsm.setLast_logined_time(cursor.getLong(3));
					gbsm.setPhone_num(decodeConttent(cursor.getString(4)));
					gbsm.setEncrypted_password(decodeConttent(cursor.getString(5)));
					gbsm.setResouceinfo(decodeConttent(cursor.getString(6)));
					gbsm.setLogout_param(decodeConttent(cursor.getString(7)));
					gbsm.setLogout_cookie(decodeConttent(cursor.getString(8)));
					gbsm.setBizinfo(decodeConttent(cursor.getString(9)));
					gbsm.setLogined_ip(decodeConttent(cursor.getString(10)));
					gbsm.setUpdate_recommend_time(decodeConttent(cursor.getString(11)));
					gbsm.setSsid(decodeConttent(cursor.getString(12)));
					gbsm.setSsidType(cursor.getInt(13));
					gbsm.setProvince(decodeConttent(cursor.getString(14)));
					list.add(gbsm);
				}
			}
		} catch (Exception e) {
		}finally{
			if (cursor!=null) {
				cursor.close();
			}
		}
		return list;
	}
	
	/**
	 * The ssid and province arguments are encrypted with encodeContent here, as the update below
	 * also does before matching.
	 */
	public static GovBusinessStatusModule queryGovBusinessStatusBySsid (ContentResolver contentResolver,String ssid, String province){
		// Reads only the first row from the item path and returns null when there is no row or any
		// step throws.
		Cursor cursor=null;
		GovBusinessStatusModule gbsm=null;
		try {
			Uri uri = Uri.parse("content://com.chinamobile.cmccwifi/table_gov_business_status/item");
			String[] selectionArgs={encodeContent(ssid),encodeContent(province)};
			cursor=contentResolver.query(uri, null, null, selectionArgs, null);
			
			if (cursor!=null&&cursor.moveToNext()) {
				gbsm=new GovBusinessStatusModule();
				gbsm.setLogin_state(cursor.getInt(0));
				gbsm.setLast_logined_time_count(cursor.getLong(1));
				gbsm.setLast_logined_netmeter_count(cursor.getLong(2));
				gbsm.setLast_logined_time(cursor.getLong(3));
				gbsm.setPhone_num(decodeConttent(cursor.getString(4)));
				gbsm.setEncrypted_password(decodeConttent(cursor.getString(5)));
				gbsm.setResouceinfo(decodeConttent(cursor.getString(6)));
				gbsm.setLogout_param(decodeConttent(cursor.getString(7)));
				gbsm.setLogout_cookie(decodeConttent(cursor.getString(8)));
				gbsm.setBizinfo(decodeConttent(cursor.getString(9)));
				gbsm.setLogined_ip(decodeConttent(cursor.getString(10)));
				gbsm.setUpdate_recommend_time(decodeConttent(cursor.getString(11)));
				gbsm.setSsid(decodeConttent(cursor.getString(12)));
				gbsm.setSsidType(cursor.getInt(13));
				gbsm.setProvince(decodeConttent(cursor.getString(14)));
			}
		} catch (Exception e) {
		}finally{
			if (cursor!=null) {
				cursor.close();
			}
		}
		return gbsm;
	}
	
	/**
	 * Rows are matched by the module's own ssid and province. Since the same values are written
	 * back, this cannot move a row to another ssid or province, and every row sharing that pair
	 * receives the same values.
	 */
	public static void updateGovBusinessStatusBySsid(ContentResolver contentResolver,GovBusinessStatusModule gbsm){
		try {
			
			ContentValues values=new ContentValues();
			values.put("login_state", gbsm.getLogin_state());
			values.put("last_logined_time_count", gbsm.getLast_logined_time_count());
			values.put("last_logined_netmeter_count", gbsm.getLast_logined_netmeter_count());
			values.put("last_logined_time", gbsm.getLast_logined_time());
			values.put("encrypted_phone_num", encodeContent(gbsm.getPhone_num()));
			values.put("encrypted_password", encodeContent(gbsm.getEncrypted_password()));
			values.put("resouceinfo", encodeContent(gbsm.getResouceinfo()));
			values.put("logout_param", encodeContent(gbsm.getLogout_param()));
			values.put("logout_cookie", encodeContent(gbsm.getLogout_cookie()));
			values.put("bizinfo", encodeContent(gbsm.getBizinfo()));
			values.put("logined_ip", encodeContent(gbsm.getLogined_ip()));
			values.put("update_recommend_time", encodeContent(gbsm.getUpdate_recommend_time()));
			values.put("ssid", encodeContent(gbsm.getSsid()));
			values.put("ssidType", gbsm.getSsidType());
			values.put("province", encodeContent(gbsm.getProvince()));
			
			String[] selectionArgs={encodeContent(gbsm.getSsid()),encodeContent(gbsm.getProvince())};
			Uri uri = Uri.parse("content://com.chinamobile.cmccwifi/table_gov_business_status");
			contentResolver.update(uri, values, null, selectionArgs);
		} catch (Exception e) {
		}
	}
	
	/**
	 * Deleting before inserting keeps one time row per province id. If the delete succeeds and the
	 * insert throws, the province has no row, and querySsidInfoUpdateTime then returns null for
	 * it.
	 */
	public static void addSsidInfoUpdateTime (ContentResolver contentResolver,String pid, String lastTime){
		try {
			Uri uri = Uri.parse("content://com.chinamobile.cmccwifi/table_ssid_info_update_time");
			String selection = null;
			String[] selectionArgs={encodeContent(pid)};
			
			ContentValues values = new ContentValues();
			values.put("provinceId", encodeContent(pid));
			values.put("lastTime", encodeContent(lastTime));
			
			contentResolver.delete(uri, selection, selectionArgs);
			contentResolver.insert(uri, values);
		} catch (Exception e) {
		}
	}

	/**
	 * 
	 * @param pid
	 * @return 返回null说明当前的省份从来没有更新过，第一次更新
	 */
	public static String querySsidInfoUpdateTime (ContentResolver contentResolver,String pid){
		// Decrypts column 2, lastTime, of the first matching row.
		Cursor cursor=null;
		try {
			Uri uri = Uri.parse("content://com.chinamobile.cmccwifi/table_ssid_info_update_time");
			String[] selectionArgs={encodeContent(pid)};
			cursor=contentResolver.query(uri, null, null, selectionArgs, null);
			
			if (cursor!=null) {
				while (cursor.moveToNext()) {
					String lastTime = decodeConttent(cursor.getString(2));
					return lastTime;
				}
			}
		} catch (Exception e) {
		}finally{
			if (cursor!=null) {
				cursor.close();
			}
		}
		return null;
	}
	
	/**
	 * The query runs before the try, so an exception it throws reaches the caller, unlike in most
	 * methods here. Rows are decoded in the column order addSsidInfo writes them.
	 */
	public static List<SSIDInfoModule> querySsidInfoByProvinceId (ContentResolver contentResolver,String pid){
		List<SSIDInfoModule> list=new ArrayList<SSIDInfoModule>();
		Uri uri = Uri.parse("content://com.chinamobile.cmccwifi/table_ssid_info/item");
		String[] selectionArgs={encodeContent(pid)};
		Cursor cursor=contentResolver.query(uri, null, null, selectionArgs, null);
		try {
			if (cursor!=null) {
				while (cursor.moveToNext()) {
					SSIDInfoModule infoModule=new SSIDInfoModule();
					infoModule.setProvinceId(decodeConttent(cursor.getString(0)));
					infoModule.setCityCode(decodeConttent(cursor.getString(1)));
					infoModule.setGroupName(decodeConttent(cursor.getString(2)));
					infoModule.setSsid(decodeConttent(cursor.getString(3)));
					infoModule.setSsidType(decodeConttent(cursor.getString(4)));
					infoModule.setAuthType(decodeConttent(cursor.getString(5)));
					list.add(infoModule);
				}
			}
		} catch (Exception e) {
		}finally{
			if (cursor!=null) {
				cursor.close();
			}
		}
		return list;
	}
	
	
	/**
	 * Removes the ssid list rows of one province, matched through its encrypted id.
	 */
	public static void deleteSsidInfo(ContentResolver contentResolver,String pid){
		try {
			Uri uri = Uri.parse("content://com.chinamobile.cmccwifi/table_ssid_info");
			String[] selectionArgs={encodeContent(pid)};
			contentResolver.delete(uri, null, selectionArgs);
		} catch (Exception e) {
		}
	}
	
	/**
	 * Inserts each module separately. Unlike table_ssid_config, ssid_type is encrypted here, so
	 * matches on it need the encrypted form.
	 */
	public static void addSsidInfo(ContentResolver contentResolver,List<SSIDInfoModule> list){
		try {
			if (list!=null&&list.size()>0) {
				for (int i = 0; i < list.size(); i++) {
					SSIDInfoModule infoModule=list.get(i);
					ContentValues values=new ContentValues();
					values.put("provinceId", encodeContent(infoModule.getProvinceId()));
					values.put("cityCode", encodeContent(infoModule.getCityCode()));
					values.put("groupName", encodeContent(infoModule.getGroupName()));
					values.put("ssid", encodeContent(infoModule.getSsid()));
					values.put("ssid_type", encodeContent(infoModule.getSsidType()));
					values.put("authType", encodeContent(infoModule.getAuthType()));
					Uri uri = Uri.parse("content://com.chinamobile.cmccwifi/table_ssid_info");
					contentResolver.insert(uri, values);
				}
			}
		} catch (Exception e) {
		}
	}
	
	/**
	 * Joins the encrypted names with " or " as in queryGovBusinessStatusBySsid, but there is no
	 * province clause, so it needs no parentheses. For names [x] the clause is just "ssid='E(x)'".
	 * An empty list is passed as an empty selection string.
	 */
	public static List<SSIDInfoModule> searchSsidsByNames (ContentResolver contentResolver,List<String> names){
		List<SSIDInfoModule> list=new ArrayList<SSIDInfoModule>();
		Cursor cursor=null;
		
		try {
			StringBuilder selection=new StringBuilder();
			
			Iterator<String> it = names.iterator();
			while (it.hasNext()) {
				String ssid = it.next();
				if (!(it.hasNext())) {
					selection.append("ssid='" + encodeContent(ssid) + "'");
				} else {
					selection.append("ssid='"
							+ encodeContent(ssid) + "'"
							+ " or ");
				}
			}
			
			Uri uri = Uri.parse("content://com.chinamobile.cmccwifi/table_ssid_info");
			cursor=contentResolver.query(uri, null, selection.toString(), null, null);
			
			if (cursor!=null) {
				while (cursor.moveToNext()) {
					SSIDInfoModule infoModule=new SSIDInfoModule();
					infoModule.setProvinceId(decodeConttent(cursor.getString(0)));
					infoModule.setCityCode(decodeConttent(cursor.getString(1)));
					infoModule.setGroupName(decodeConttent(cursor.getString(2)));
					infoModule.setSsid(decodeConttent(cursor.getString(3)));
					infoModule.setSsidType(decodeConttent(cursor.getString(4)));
					infoModule.setAuthType(decodeConttent(cursor.getString(5)));
					list.add(infoModule);
				}
			}
			
		} catch (Exception e) {
		}finally{
			if (cursor!=null) {
				cursor.close();
			}
		}
		
		return list;
	}
	
	/**
	 * Delete then insert keeps one tip row per ssid; a failure in either step is printed by the
	 * inner catch and not passed to the caller.
	 */
	public static void addRoamingLastTipDate(ContentResolver contentResolver,String ssid,String date){
		try {
			Uri uri = Uri.parse("content://com.chinamobile.cmccwifi/table_roaming_tips");
			String selection = null;
			String[] selectionArgs={encodeContent(ssid)};
			
			ContentValues values = new ContentValues();
			values.put("ssid", encodeContent(ssid));
			values.put("lastTipDate", encodeContent(date));
			
			try {
				contentResolver.delete(uri, selection, selectionArgs);
				contentResolver.insert(uri, values);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (Exception e2) {
		}
	}
	
	/**
	 * True only when a row holds this ssid and exactly this date text. Both are compared in
	 * encrypted form, so the date must be formatted exactly as when addRoamingLastTipDate stored
	 * it; any other spelling of the same day gives false.
	 */
	public static boolean queryRoamingLastTipDate(ContentResolver contentResolver, String ssid, String tipDate) {
		Cursor cursor = null;

		try {
			Uri uri = Uri
					.parse("content://com.chinamobile.cmccwifi/table_roaming_tips");
			String selection = null;
			String[] selectionArgs = { encodeContent(ssid),
					encodeContent(tipDate) };
			cursor = contentResolver.query(uri, null, selection, selectionArgs,
					null);

			if (cursor != null && cursor.moveToNext()) {
				return true;
			}
		} catch (Exception e) {
			// The finally block still runs after this return and closes the cursor.
			return false;
		}finally{
			if (cursor != null) {
				cursor.close();
			}
		}

		return false;
	}
	
	/**
	 * Reseeds tables from assets in order: packages, ssid config, DNS, cities, then the bundled
	 * ssid list. Each step's writes stay even if a later step throws. Returns true on every path,
	 * whether or not a step threw.
	 */
	public static boolean insertInitData(ContentResolver resolver, Context context) {
		try {
			deleteSetMeal(resolver);
			
			AssetDataReader assetDataReader = new AssetDataReader(context);
			
			List<BusinessModule> bmList = assetDataReader.loadBusinessModules("business.txt");
			
			for (BusinessModule bm : bmList) {
				addSetMeal(resolver, bm);
			}
			
			// Clears ssid config inline, as deleteAllSsidConfig does, before the asset list is
			// added.
			resolver.delete(Uri.parse("content://com.chinamobile.cmccwifi/table_ssid_config"), null, null);
			
			addSsidConfig(resolver, assetDataReader.loadSsidConfigInfos());
			
			// initDNSConfig clears and refills the DNS table on its own.
			initDNSConfig(context);
			
			System.out.println("init city");
			
			// Cities are wholly replaced; each is stored with a plain cid, a plain pid and
			// is_default "0", matching how getAllCity and updateCity pass these values.
			resolver.delete(Uri.parse("content://com.chinamobile.cmccwifi/table_city"), null, null);
			List<CityModule> cityModules = assetDataReader.loadCityModules();
			for (CityModule cm : cityModules) {
				ContentValues values = new ContentValues();
				values.put("cid", cm.getCid());
				values.put("pid", cm.getPid());
				values.put("city_name", encodeContent(cm.getCityName()));
				values.put("city_pinyin", encodeContent(cm.getPinyin()));
				values.put("is_default", "0");
				resolver.insert(Uri.parse("content://com.chinamobile.cmccwifi/table_city"), values);
			}
			
			System.out.println("init city time");
			
			// The nested try keeps a failure in the file step from reaching the outer catch; the
			// tables written above are already changed either way.
			try {
				String path;
				
				// Uses a hidden .cmccwifi folder on external storage when it is mounted, and the
				// app cache directory otherwise; mkdirs makes sure the folder exists before the
				// copy.
				if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					path = Environment
							.getExternalStorageDirectory().getPath()
							+ File.separator
							+ ".cmccwifi";
				} else {
					path = context.getCacheDir().getPath();
				}
				File cd = new File(path);
				if (!cd.exists()) {
					cd.mkdirs();
				}
				
				// The asset is copied out to a real file because
				// SsidInfoDownloadHelper.readZipFile reads from a path.
				String name = "gov_ssid_200.zip";
				String govPath = path + File.separator + name;
				CmccWifiUtils.copyAssetToFile(context, govPath, name);
				
			    List<SSIDInfoModule> list = SsidInfoDownloadHelper.readZipFile(govPath);
				// Only rows under province id "200" are cleared before the list is inserted; the
				// list's rows keep whatever province ids they carry.
				deleteSsidInfo(resolver, "200");
				addSsidInfo(resolver, list);
				
				// Broadcast after the insert, so receivers of ACTION_SSID_INFO_UPDATED read the
				// new rows.
				context.sendBroadcast(new Intent(ConstantDefine.ACTION_SSID_INFO_UPDATED));
				
				System.out.println("init ssidInfo time");
			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
		}
		return true;
	}
	
	/**
	 * Deletes every roaming country row and logs the deleted count through logError.
	 */
	public static void deleteIRSsidInfo(ContentResolver contentResolver){
		try {
			Uri uri = Uri.parse("content://com.chinamobile.cmccwifi/table_roam_country");
			int delete = contentResolver.delete(uri, null, null);
			LogUtil2.logError("deleteIRssidInfo", delete+"");
		} catch (Exception e) {
		}
	}
	
	/** Deletes the stored roaming countries of one country code. */
	public static void deleteIRSsidInfo(ContentResolver contentResolver, String countryCode){
		try {
			Uri uri = Uri.parse("content://com.chinamobile.cmccwifi/table_roam_country");
			contentResolver.delete(uri, "countryCode=?", new String[]{encodeContent(countryCode)});
		} catch (Exception e) {
		}
	}

	/** Deletes the stored roaming cities of one country code. */
	public static void deleteIRSsidCity(ContentResolver contentResolver, String countryCode){
		try {
			Uri uri = Uri.parse("content://com.chinamobile.cmccwifi/table_roam_city");
			contentResolver.delete(uri, "countryCode=?", new String[]{encodeContent(countryCode)});
		} catch (Exception e) {
		}
	}

	public static void deleteIRSsidCity (ContentResolver contentResolver){
		try {
			Uri uri = Uri.parse("content://com.chinamobile.cmccwifi/table_roam_city");
			int delete = contentResolver.delete(uri, null, null);
			LogUtil2.logError("deleteIRssidInfo", delete+"");
		} catch (Exception e) {
		}
	}
	
	/**
	 * Collects all rows into one array sized to the list and writes them with a single bulkInsert;
	 * an empty or null list writes nothing. All seven fields are encrypted.
	 */
	public static void addIRSsidInfo(ContentResolver contentResolver,List<CountryModule> ssidInfoList){
		try {
			if (ssidInfoList!=null&&ssidInfoList.size()>0) {
				Uri uri = Uri.parse("content://com.chinamobile.cmccwifi/table_roam_country");
				ContentValues[] valueArr = new ContentValues[ssidInfoList.size()];
				CountryModule module=null;
				for (int i = 0; i < ssidInfoList.size(); i++) {
					module=ssidInfoList.get(i);
					 ContentValues values=new ContentValues();
					 values.put("countryCode", encodeContent(module.getCountryCode()));
					 values.put("countryName", encodeContent(module.getCountryName()));
					 values.put("countryName_CN", encodeContent(module.getCountryName_CN()));
					 values.put("ssid", encodeContent(module.getSsid()));
					 values.put("operatorName", encodeContent(module.getOperatorName()));
					 values.put("authType", encodeContent(module.getAuthType()));
					 values.put("rate", encodeContent(module.getRate()));
					 valueArr[i] = values;
				}
				contentResolver.bulkInsert(uri, valueArr);
			}
		} catch (Exception e) {
		}
	}
	
	/**
	 * Same bulk pattern as addIRSsidInfo for city rows, with three encrypted fields; the list size
	 * is logged after the insert.
	 */
	public static void addIRSsidCity(ContentResolver contentResolver,List<RoamCityModule> ssidInfoList){
		try {
			if (ssidInfoList!=null&&ssidInfoList.size()>0) {
				Uri uri = Uri.parse("content://com.chinamobile.cmccwifi/table_roam_city");
				ContentValues[] valueArr = new ContentValues[ssidInfoList.size()];
				RoamCityModule module=null;
				for (int i = 0; i < ssidInfoList.size(); i++) {
					module=ssidInfoList.get(i);
					 ContentValues values=new ContentValues();
					 values.put("countryCode", encodeContent(module.getCountryCode()));
					 values.put("cityName", encodeContent(module.getCityName()));
					 values.put("provinceCode", encodeContent(module.getProvinceCode()));
					 valueArr[i] = values;
				}
				contentResolver.bulkInsert(uri, valueArr);
				LogUtil2.logDebug("====uri======", "ssidInfoList.size()==="+ssidInfoList.size());
			}
		} catch (Exception e) {
		}
	}
	
	/**
	 * With searchOrLoad true, every country row is queried with "group" as the sort argument. With
	 * false, only rows whose queryTime is set are read, and updateCountry is the method here that
	 * sets it. Columns 0 to 6 are decrypted in the order addIRSsidInfo writes them.
	 */
	public static List<CountryModule> getAllCountry(ContentResolver contentResolver,boolean searchOrLoad){
		List<CountryModule> list=new ArrayList<CountryModule>();
		Cursor cursor=null;
		try {
			cursor = searchOrLoad?contentResolver.query(Uri.parse("content://com.chinamobile.cmccwifi/table_roam_country"), null,null, null, "group"):contentResolver.query(Uri.parse("content://com.chinamobile.cmccwifi/table_roam_country"), null,"queryTime is not null ", null, null);
			if (null!=cursor) {
				while (cursor.moveToNext()) {
					String countryCode = decodeConttent(cursor.getString(0));
					String countryName=decodeConttent(cursor.getString(1));
					String countryName_CN=decodeConttent(cursor.getString(2));
					String ssid=decodeConttent(cursor.getString(3));
					String operatorName = decodeConttent(cursor.getString(4));
					String authType = decodeConttent(cursor.getString(5));
					String rate = decodeConttent(cursor.getString(6));
					CountryModule module=new CountryModule(countryCode, countryName, countryName_CN, ssid, operatorName, authType, rate);
					list.add(module);
				}
			}
		} catch (Exception e) {
		}finally{
			if (null!=cursor) {
				cursor.close();
			}
		}
		return list;
	}
	
	/**
	 * With a provinceCode, the projection "0,1" is passed, in the same start,count form
	 * getRoamRates builds for its city page. Either way, column 2 is read as the city name and
	 * column 1 as the province code, while the country code comes from the argument.
	 */
	public static List<RoamCityModule> getCityByCode(ContentResolver contentResolver,String countryCode, String provinceCode){
		List<RoamCityModule> list=new ArrayList<RoamCityModule>();
		Cursor cursor=null;
		try {
			if (provinceCode!=null) {
				cursor=contentResolver.query(Uri.parse("content://com.chinamobile.cmccwifi/table_roam_city"), new String[]{"0,1"}, "countryCode=?", new String[]{encodeContent(countryCode)},"LOWER(cityName) ASC");
			}else {
				cursor=contentResolver.query(Uri.parse("content://com.chinamobile.cmccwifi/table_roam_city"), null, "countryCode=?", new String[]{encodeContent(countryCode)},"LOWER(cityName) ASC");
			}
			if (cursor!=null) {
				while (cursor.moveToNext()) {
					String cityName = decodeConttent(cursor.getString(2));
					String rowProvinceCode = decodeConttent(cursor.getString(1));
					RoamCityModule module=new RoamCityModule(countryCode, cityName, rowProvinceCode);
					list.add(module);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if (null!=cursor) {
				cursor.close();
			}
		}
		return list;
	}
	
	/**
	 * Stamps the current time as plain "yyyy-MM-dd HH:mm:ss" text into queryTime for rows of this
	 * encrypted code, which makes them appear in getAllCountry(false). The updated row count is
	 * logged.
	 */
	public static void updateCountry(ContentResolver contentResolver,String countryCode){
		try {
			Uri uri = Uri.parse("content://com.chinamobile.cmccwifi/table_roam_country");
			ContentValues values=new ContentValues();
			Date date = new Date();
			values.put("queryTime", CmccWifiUtils.formatDate(date.getTime(), "yyyy-MM-dd HH:mm:ss"));
			int update = contentResolver.update(uri, values, "countryCode=?", new String[]{encodeContent(String.valueOf(countryCode))});
			LogUtil2.logError("updatecountry", update+"");
		} catch (Exception e) {
		}
		
	}
	
	/**
	 * Same pattern as addSearchHistory, but writing to the roaming search history table.
	 */
	public static void addSearchRoamHistory(ContentResolver contentResolver,String value){
		try {
			Uri uri = Uri.parse("content://com.chinamobile.cmccwifi/table_roam_search_history");
			ContentValues values=new ContentValues();
			values.put("search_history", encodeContent(value));
			contentResolver.insert(uri, values);
		} catch (Exception e) {
		}
	}
	
	public static void deleteSearchIRHistory(ContentResolver contentResolver){
		try {
			Uri uri = Uri.parse("content://com.chinamobile.cmccwifi/table_roam_search_history");
			contentResolver.delete(uri, null, null);
		} catch (Exception e) {
		}
	}
	
	
	/**
	 * Decrypts column 1 of each roaming history row; failures are printed and the entries read so
	 * far are returned.
	 */
	public static  List<String> getAllIRSearchHistory(ContentResolver contentResolver){
		List<String> lsit=new ArrayList<String>();
		Cursor cursor=null;
		
		try {
			Uri uri = Uri.parse("content://com.chinamobile.cmccwifi/table_roam_search_history");
			cursor=contentResolver.query(uri, null, null, null, null);
			if (cursor!=null) {
				while (cursor.moveToNext()) {
					lsit.add(decodeConttent(cursor.getString(1)));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if (cursor!=null) {
				cursor.close();
			}
		}
		return lsit;
	}
	
	/**
	 * Counts the matching city rows; a non-empty provinceCode is compared against the cityName
	 * column. The count starts at 1 and stays 1 when no row matches or the query fails, for
	 * example 3 cities give 3 and none gives 1, which fits the single country-wide entry
	 * getRoamRates returns then.
	 */
	public static int getRatesCount(ContentResolver resolver,String countryCode,String provinceCode){
		int count=1;
		Cursor cursor=null;
		try {
			if (provinceCode!=null&&!"".equals(provinceCode)) {
				cursor=resolver.query(Uri.parse("content://com.chinamobile.cmccwifi/table_roam_city"), new String[]{"count"}, "countryCode=? and cityName=?", new String[]{encodeContent(countryCode),encodeContent(provinceCode)}, "cityName ASC");
			}else {
				cursor=resolver.query(Uri.parse("content://com.chinamobile.cmccwifi/table_roam_city"), new String[]{"count"}, "countryCode=?", new String[]{encodeContent(countryCode)}, "cityName ASC");
			}
			if (null!=cursor&&cursor.getCount()>0) {
				count = cursor.getCount();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if (null!=cursor) {
				cursor.close();
			}
		}
		
		return count;
	}
	
	/**
	 * Builds rate entries for one country. Country fields come from the first row, and every row's
	 * ssid is appended with a newline, so ssids A and B give "A\nB\n". start and count are used
	 * only in the branch without a provinceCode.
	 */
	public static List<CountryModule> getRoamRates(ContentResolver resolver,String countryCode,String provinceCode, int start, int count){
		List<CountryModule> list=new ArrayList<CountryModule>();
		Cursor cursor=null;
		try {
			String countryName = null;
			String rate=null;
			String operatorName=null;
			String authType=null;
			String ssid=null;
			String countryName_CN=null;
			if (provinceCode!=null&&!"".equals(provinceCode)) {
				cursor=resolver.query(Uri.parse("content://com.chinamobile.cmccwifi/table_roam_country"), null, "countryCode=?", new String[]{encodeContent(countryCode)},"order");
				if (null!=cursor) {
					StringBuffer buffer=new StringBuffer();
					if (cursor.moveToFirst()) {
						// With a provinceCode, a single entry is built whose name is the country
						// name, then " / ", then provinceCode.
						countryName = decodeConttent(cursor.getString(1))+" / "+provinceCode;
						countryName_CN=decodeConttent(cursor.getString(2));
						ssid=decodeConttent(cursor.getString(3));
						buffer.append(ssid+"\n");
						operatorName=decodeConttent(cursor.getString(4));
						authType=decodeConttent(cursor.getString(5));
						rate = decodeConttent(cursor.getString(6));
					}
					// Rows after the first add only their ssid; the name, operator, auth type and
					// rate of later rows are ignored.
					while (cursor.moveToNext()) {
						ssid=decodeConttent(cursor.getString(3));
						buffer.append(ssid+"\n");
					}
					CountryModule module=new CountryModule(countryCode, countryName, countryName_CN, buffer.toString(), operatorName, authType, rate);
					list.add(module);
				}
			}else {
				cursor=resolver.query(Uri.parse("content://com.chinamobile.cmccwifi/table_roam_country"), null, "countryCode=?", new String[]{encodeContent(countryCode)},"order");
				if (null!=cursor) {
					StringBuffer buffer=new StringBuffer();
					if (cursor.moveToFirst()) {
						countryName = decodeConttent(cursor.getString(1));
						countryName_CN=decodeConttent(cursor.getString(2));
						operatorName=decodeConttent(cursor.getString(4));
						ssid=decodeConttent(cursor.getString(3));
						buffer.append(ssid+"\n");
						authType=decodeConttent(cursor.getString(5));
						rate = decodeConttent(cursor.getString(6));
					}
					while (cursor.moveToNext()) {
						ssid=decodeConttent(cursor.getString(3));
						buffer.append(ssid+"\n");
					}
					
					// one entry per city of the requested page, or a single country-wide entry
					Cursor cityCursor = resolver.query(Uri.parse("content://com.chinamobile.cmccwifi/table_roam_city"), new String[]{start+","+count}, "countryCode=?", new String[]{encodeContent(countryCode)}, "cityName ASC");
					if (cityCursor!=null&&cityCursor.getCount()>0) {
						while (cityCursor.moveToNext()) {
							String cityName = decodeConttent(cityCursor.getString(2));
							// Each city entry gets the name in the form country " / " city and
							// shares the same joined ssid text and rate fields.
							CountryModule module=new CountryModule(countryCode, countryName+" / "+cityName, countryName_CN, buffer.toString(), operatorName, authType, rate);
							list.add(module);
						}
					}else {
						// When the city page is empty or null, one country-wide entry with the
						// plain country name is returned instead.
						CountryModule module=new CountryModule(countryCode, countryName, countryName_CN, buffer.toString(), operatorName, authType, rate);
						list.add(module);
					}
					if (cityCursor!=null) {
						cityCursor.close();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if (null!=cursor) {
				cursor.close();
			}
		}
		return list;
	}
	
	/**
	 * Delegates to TextCrypto.encrypt. On any exception it prints the error and returns "", so a
	 * failed encryption is stored or matched as an empty string.
	 */
	public static String encodeContent(String content){
		try {
			String encodeContent = TextCrypto.encrypt(content);
			return encodeContent;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return "";
	}
	
	/**
	 * Delegates to TextCrypto.decrypt; any exception turns into "", so an undecodable column
	 * reaches the module as an empty string.
	 */
	private static String decodeConttent(String content){
		try {
			return TextCrypto.decrypt(content);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}
	
	/**
	 * Clears the DNS table, then rebuilds it from the preDefineDns property. Entries are separated
	 * by "!" and each has the form name,addr-addr; for example "a,x-y!b,z" yields name a with two
	 * addresses and name b with one. The delete runs first, so a malformed entry that throws
	 * leaves the table empty.
	 */
	public static void initDNSConfig(Context context) {
		try {
			ContentResolver cr = context.getContentResolver();
			cr.delete(Uri.parse("content://com.chinamobile.cmccwifi/table_dns_config"), null,
					null);
			String preDefineDns = PropertiesUtil.getWlanProperty("preDefineDns");
			String[] arrDns = preDefineDns.split("!");
			DNSInfoModel module = null;
			ContentValues[] valueArr = new ContentValues[arrDns.length];
			for (int i = 0; i < arrDns.length; i++) {
				// Empty entries are skipped but keep their index, so that position in valueArr is
				// left unset.
				if (!TextUtils.isEmpty(arrDns[i])) {
					 module = new DNSInfoModel();
					 String[] arr = arrDns[i].split(",");
					 module.setName(arr[0]);
					 String[] dnsArr = arr[1].split("-");
					 try {
						 for (String d : dnsArr) {
								if (!TextUtils.isEmpty(d)) {
									// Each address is decrypted on its own; if one decryption
									// throws, the addresses already decrypted are kept and the
									// rest of that entry's addresses are skipped.
									String decrypt = PortalUtil.decrypt(d, "YOUR_DNS_DECRYPT_KEY");
									
									module.getDnsAddr().add(decrypt);
								}
							}
					} catch (Exception e) {
					}
					 
					 // Index i keeps each entry at its position in the property, and
					 // DNSInfoModelHelper turns the model into the row values.
					 valueArr[i] = DNSInfoModelHelper.getInstance(context).fromModel(module);
				}
			}
			context.getContentResolver().bulkInsert(Uri.parse("content://com.chinamobile.cmccwifi/table_dns_config"), valueArr);
		} catch (Exception e) {
		}
	}
	
	/**
	 * Parses each row's dns_addr column with Gson as a JSON list and concatenates all rows into
	 * one list. A null cursor returns null instead of an empty list, and any exception returns the
	 * addresses gathered so far.
	 */
	public static List<String> getDNSConfig(Context context) {
		List<String> list=new ArrayList<String>();
		try {
			Gson gson=new Gson();
			Cursor query = context.getContentResolver()
					.query(Uri.parse("content://com.chinamobile.cmccwifi/table_dns_config"),
							null, null, null, null);
			if (query==null) {
				return null;
			}
			while(query.moveToNext()) {
				list.addAll(gson.fromJson(query.getString(query.getColumnIndex("dns_addr")), List.class));
			}
			query.close();
		} catch (Exception e) {
		}
		
		return list;
	}
}
