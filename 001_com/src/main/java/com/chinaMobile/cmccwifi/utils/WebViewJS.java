/*
 * Holds one static CheckResultInfo that page JavaScript fills in through the nested
 * JavaScriptObject bridge. The page calls saveDatas with thirteen text values. That method hands
 * them to setCheckResultInfo, which trims each one, pulls out a number and a unit with StrUtil
 * helpers, and writes them into the shared object. getCheckResultInfo returns that same object.
 * When the page then calls setIsSetCheckResultInfo, the registered MyWebViewListener is told, so
 * native code can read the results after saveDatas has run.
 */
package com.chinamobile.cmccwifi.utils;

import android.content.Context;
import android.webkit.JavascriptInterface;

import com.chinamobile.cmccwifi.bean.lingxi.CheckResultInfo;

public class WebViewJS {
	public static final String TAG = WebViewJS.class.getSimpleName();
	/**
	 * Shared result object. setCheckResultInfo changes it in place and returns the same reference,
	 * so every reader sees the latest values rather than a copy.
	 */
	private static CheckResultInfo checkResultInfo = new CheckResultInfo();
	private static WebViewJS mWebViewJS;

	/**
	 * Creates the instance lazily on first call. It carries no per-instance state, because all
	 * data lives in static fields.
	 */
	public static WebViewJS getInstance() {
		if (mWebViewJS == null) {
			mWebViewJS = new WebViewJS();
		}
		return mWebViewJS;
	}

    public static class JavaScriptObject {
            Context mContxt;

            public JavaScriptObject(Context contxt) {
                    mContxt = contxt;
            }

            /**
             * Reassigning checkResultInfo here stores the reference that setCheckResultInfo
             * already filled and returned, so the stored object does not change. All arguments
             * must be non-null, because each one is trimmed before it is parsed.
             */
            @JavascriptInterface
            public void saveDatas(String caller, String call_left,
            		String call_used, String flow_total, String flow_left, String flow_used, 
            		String wlanFlow_total,  String wlanFlow_left, String wlanFlow_used, 
            		String wlanTime_total, String wlanTime_left,  String wlanTime_used, 
            		String credit) {
                    RunLogCat.i("XZZ_TEST", "WebViewJS"+"------"+"调用saveDatas");
                    checkResultInfo = setCheckResultInfo( caller,  call_left,
                    		 call_used,  flow_total,  flow_left,  flow_used, 
                             wlanFlow_total,  wlanFlow_left,  wlanFlow_used, 
                             wlanTime_total,  wlanTime_left,  wlanTime_used, 
                             credit);
                    
                    StringBuilder sb = new StringBuilder();
                    sb.append("用户账号:"+caller);
                    sb.append("话费余额:"+call_left);
                    sb.append("话费已用:"+call_used);
                    sb.append("总流量:"+flow_total);
                    sb.append("流量剩余:"+flow_left);
                    sb.append("流量已用:"+flow_used);
                    sb.append("wlan流量总量:"+wlanFlow_total);
                    sb.append("wlan流量剩余:"+wlanFlow_left);
                    sb.append("wlan流量已用:"+wlanFlow_used);
                    sb.append("wlan流量时长总量:"+wlanTime_total);
                    sb.append("wlan流量时长剩余:"+wlanTime_left);
                    sb.append("wlan流量时长已用:"+wlanTime_used);
                    sb.append("当前积分:"+credit);
                    // Logs the parsed object through its toString, after the update is done.
                    RunLogCat.i("XZZ_TEST", "WebViewJS"+"------"+"调用saveDatas,checkResultInfo.toString():"+checkResultInfo.toString());

            }

            /**
             * The page calls this after saveDatas to say the data is ready. If no listener has
             * been registered, nothing happens.
             */
            @JavascriptInterface
            public void setIsSetCheckResultInfo() {
            	if (myWebViewListener != null) {
            		myWebViewListener.MyCallBack();
            	}
            }
    }

	/**
	 * Writes into the shared object and returns it. Fields whose text ends in a two-character
	 * suffix use trimmed.length()-2 as the end index for the number. The others use length()-1.
	 * For example, a flow_left value of length 6 passes end index 5 to getWlanFloatFromStr and the
	 * range 5..6, its last character, to getWlanUnit.
	 */
	@JavascriptInterface
	public static CheckResultInfo setCheckResultInfo(String caller, String call_left,
					String call_used, String flow_total, String flow_left, String flow_used, 
            		String wlanFlow_total,  String wlanFlow_left, String wlanFlow_used, 
            		String wlanTime_total, String wlanTime_left,  String wlanTime_used, 
            		String credit) {
		 float flowTotal,flowLeft,flowUsed,wlanFlowTotal,wlanFlowLeft,wlanFlowUsed,wlanTimeTotal,wlanTimeLeft,wlanTimeUsed;
		 String flowTotalUnit,flowLeftUnit,flowUsedUnit,wlanFlowTotalUnit,wlanFlowLeftUnit,wlanFlowUsedUnit;
		 int  int_credit;
		 String trimmed ,creditUnit;
			 
		 // The caller goes through StrUtil.getCaller. The call balance and call usage are stored
		 // as given, without parsing.
		 checkResultInfo.setCaller(StrUtil.getCaller(caller));
		 checkResultInfo.setCall_left(call_left);
		 checkResultInfo.setCall_used(call_used);

			 //flow_total
	         trimmed = flow_total.trim();
	         flowTotal =StrUtil.getWlanFloatFromStr(trimmed,5,3,trimmed.length()-2);
	         RunLogCat.i("XZZ_TEST", "WebViewJS"+"------flowTotal = "+flowTotal);      
	         checkResultInfo.setFlow_total(flowTotal);        
	         // The unit is taken from the range length-2..length-1, which is the second-to-last
	         // character. For a string of length 8 that is index 6 up to 7.
	         flowTotalUnit = StrUtil.getWlanUnit(trimmed,1,trimmed.length()-2,trimmed.length()-1);
	         checkResultInfo.setFlowTotalUnit(flowTotalUnit);
	          //flow_left
	         trimmed = flow_left.trim();
	         flowLeft=StrUtil.getWlanFloatFromStr(trimmed,1,0,trimmed.length()-1);
	         RunLogCat.i("XZZ_TEST", "WebViewJS"+"------flowLeft = "+flowLeft);
	         checkResultInfo.setFlow_left(flowLeft);
	         // The unit here is the last character, range length-1..length.
	         flowLeftUnit =StrUtil.getWlanUnit(trimmed,1,trimmed.length()-1,trimmed.length());

	         checkResultInfo.setFlowLeftUnit( flowLeftUnit); 
	         
	         //flow_used
	         trimmed = flow_used.trim();
	         flowUsed = StrUtil.getWlanFloatFromStr(trimmed,1,0,trimmed.length()-1);
	         RunLogCat.i("XZZ_TEST", "WebViewJS"+"------flowUsed = "+flowUsed);
	         checkResultInfo.setFlow_used(flowUsed);
	         flowUsedUnit=StrUtil.getWlanUnit(trimmed,1,trimmed.length()-1,trimmed.length());
	         checkResultInfo.setFlowUsedUnit(flowUsedUnit);
	         
	         //wlanFlow_total
	         trimmed = wlanFlow_total.trim();
	         wlanFlowTotal =StrUtil.getWlanFloatFromStr(trimmed,5,3,trimmed.length()-2);
	         checkResultInfo.setWlanFlow_total(wlanFlowTotal);
	         // wlanFlow_total uses the same index layout as flow_total: the number ends at
	         // length-2 and the unit is the second-to-last character.
	         wlanFlowTotalUnit = StrUtil.getWlanUnit(trimmed,1,trimmed.length()-2,trimmed.length()-1);
	         
	         checkResultInfo.setWlanFlowTotalUnit(wlanFlowTotalUnit);
	         
	         //wlanFlow_left
	         trimmed = wlanFlow_left.trim();
	         wlanFlowLeft =StrUtil.getWlanFloatFromStr(trimmed,1,0,trimmed.length()-1);
	         checkResultInfo.setWlanFlow_left(wlanFlowLeft);
	         wlanFlowLeftUnit = StrUtil.getWlanUnit(trimmed,1,trimmed.length()-1,trimmed.length());

	         checkResultInfo.setWlanFlowLeftUnit(wlanFlowLeftUnit);
	         
	         //wlanFlow_used
	         trimmed = wlanFlow_used.trim();
	         wlanFlowUsed =StrUtil.getWlanFloatFromStr(trimmed,1,0,trimmed.length()-1);
	         checkResultInfo.setWlanFlow_used(wlanFlowUsed);
	         wlanFlowUsedUnit = StrUtil.getWlanUnit(trimmed,1,trimmed.length()-1,trimmed.length());
	   
	         checkResultInfo.setWlanFlowUsedUnit(wlanFlowUsedUnit);
	         
	         //wlanTime_total
	         trimmed = wlanTime_total.trim();
	         // The total time passes end index length-3. Its unit is a fixed string rather than
	         // text parsed from the input.
	         wlanTimeTotal =StrUtil.getWlanFloatFromStr(trimmed,7,4,trimmed.length()-3);
	         RunLogCat.i("XZZ_TEST", "WebViewJS"+"------wlanTimeTotal = "+wlanTimeTotal);
	         checkResultInfo.setWlanTime_total(wlanTimeTotal);
	         checkResultInfo.setWlanTimeTotalUnit("小时/月");
	         
	         //wlanTime_used
	         trimmed = wlanTime_used.trim();
	         // Used and left time both drop the last two characters before parsing, and their
	         // units are set to fixed text.
	         wlanTimeUsed=StrUtil.getWlanFloatFromStr(trimmed,2,0,trimmed.length()-2);
	         checkResultInfo.setWlanTime_used(wlanTimeUsed);
	         checkResultInfo.setWlanTimeUsedUnit("小时");

	         //wlanTime_left
	         trimmed = wlanTime_left.trim();
	         wlanTimeLeft =StrUtil.getWlanFloatFromStr(trimmed,2,0,trimmed.length()-2);
	         checkResultInfo.setWlanTime_left(wlanTimeLeft);
	         checkResultInfo.setWlanTimeLeftUnit("小时");
	         
	         //credit
	         trimmed = credit.trim();
	         // Credit is parsed as an int from the text before its last character.
	         int_credit =StrUtil.getCreditIntFromStr(trimmed,2,0,trimmed.length()-1);
	         checkResultInfo.setCredit(int_credit);	         
	         
	         // The unit is only set when the trimmed credit has more than one character. Otherwise
	         // the creditUnit from an earlier call stays in the shared object.
	         if((trimmed!=null)&&(trimmed.length()>1)){
	            creditUnit = trimmed.substring(trimmed.length()-1,trimmed.length());
	            checkResultInfo.setCreditUnit(creditUnit);
	         }

			
			return checkResultInfo;
		}

	/**
	 * Before any setCheckResultInfo call, this returns the object created by the field
	 * initializer.
	 */
	@JavascriptInterface
	public static CheckResultInfo getCheckResultInfo() {
		return checkResultInfo;
	}
	
	public interface MyWebViewListener{
		void MyCallBack();
	}
	/**
	 * A single static slot, so registering a new listener replaces the one before it.
	 */
	public static MyWebViewListener myWebViewListener = null;
	
	@JavascriptInterface
	public static void setMyWebViewListener(MyWebViewListener mWVL){
		myWebViewListener = mWVL;
	}



}
