/*
 * Holds shared constants: a debug flag, two endpoint URLs, integer codes that tag refresh messages
 * and request results, and version and channel strings.
 */
package com.zentezo.yellowpage.utils;

public class CommonConstants {
	
	
	
	/**
	 * Being a compile-time constant false, any branch guarded only by this flag can be dropped by
	 * the compiler.
	 */
	public static final boolean DEBUG = false;

	public static final String URL_Post = "http://api.example/pim/jsonrpc_api.php";
	/**
	 * The URL ends at pageId= with no value, so a page id must be appended before it is used.
	 */
	public static final String URL_CHANGYONG = "http://wap.example/wap/plugs/yellow.php?type=changyong&pageId=";
	
	
	/**
	 * Every code below has a different value, so two codes that share a handler or result can't be
	 * confused.
	 */
	public static final int GET_CITY_NAME_REQUEST = 1000;           //获取城市的请求
	public static final int GET_CITY_NAME_REQUEST2 = 10001;
	public static final int GET_CITY_NAME_RESPONSE = 1002;			//获取城市的相应
	public static final int PLUGIN_IN_VIEW_REFRESH = 1003;			//导入插件的刷新
	public static final int SEARCH_HISTORY_CONTENT_ADD_VIEW_REFRESH = 1004;      //搜索历史内容的增加刷新
	public static final int SEARCH_HISTORY_DELETE_VIEW_REFRESH = 1005;			//搜索历史的删除刷新
	public static final int SEARCH_RESULT_VIEW_REFRESH = 1006;			//搜索结果刷新
	public static final int CHOOSE_PROVINCE_VIEW_REFRESH = 1007;                 //选择省份刷新
	public static final int CHOOSE_CITY_VIEW_REFRESH = 1008;                 //选择城市刷新
	public static final int MAIN_CATALOG_VIEW_REFRESH = 1009;               //主界面刷新
	public static final int SEARCH_RESULT_VIEW_FIRST = 1010;				//第一次进入显示数据 
	public static final int REQUEST_CODE_CHOOSE_CONTACT = 1011; 			//H5方法调起的联系人选择返回的值
	public static final int REQUEST_CODE_CHOOSE_CITY = 1012; 				//H5方法调起的城市选择返回的值
	public static final int MAIN_ADS_VIEW_REFRESH = 1013;             //主界面广告栏刷新
	public static final int MAIN_INIT_LOCAL_NUMBERS_DONE = 1014; //初始化本地黄页数据成功
	public static final int MAIN_INIT_DATA_DONE = 1015; //初始化本地黄页数据成功
	public static final int UPDATE_LOCAL_NUMBERS_DONE = 1016; //黄页数据更新成功
	
		
	
	/**
	 * These strings are compile-time constants inlined into the classes that use them, so those
	 * classes must be recompiled after any change.
	 */
	public static final String HY_SDK_VERSION = "1.0.4";
	public static final String HY_SDK_CHANNEL = "mcontact_hy_sex_sdk_andriod";
}
