/*
 * Detects whether the phone has two SIM slots and reads each card's IMSI, operator code and
 * service state, mostly by reflection into hidden Android telephony classes. isDualMode probes
 * ServiceManager for paired phone and iphonesubinfo service names, plus HTC-specific
 * TelephonyManager methods, and records the layout in the static dualModeType. The IMSI and
 * service-state readers branch on that field, so isDualMode must run first or they fall back to
 * the default single-card services. Operator checks split the first five characters of an IMSI or
 * operator string into a country code and a network code and compare them against 460 and fixed
 * network codes. The static reflection helpers at the end log failures and return null, which
 * callers treat as "not present".
 */
package com.chinamobile.cmccwifi.utils;

import android.content.Context;
import android.os.Build;
import android.os.IBinder;
import android.telephony.TelephonyManager;

import java.lang.reflect.Method;

public class NetworkManager {

	public static final String TAG ="NetworkManager";
	/**
	 * Set once detection has run and never reset, so the dual-SIM layout is probed once per
	 * process and later calls return the cached gIsDualMode.
	 */
	private static boolean gQueryedDualMode = false;
	private static boolean gIsDualMode = false;
	/**
	 * -1 means no layout was detected or detection has not run; getSubscriberId and
	 * getCardServiceState then use only the default single-card services.
	 */
	private static int dualModeType = -1;//1==phone/phone2, 2==phone0/phone1，3==HTC802T,4 == HTCD826T
	
	
	
	/**
     * 判断当前手机是否支持双卡
     * @return
     */
    public static boolean isDualMode(TelephonyManager telMgr)
    { 
    	if (gQueryedDualMode)
    		return gIsDualMode;
    	
		// Each lookup returns null when the service name is not registered or the reflective call
		// fails; only a complete pair counts as two cards.
		Object phone = callStaticMethod("android.os.ServiceManager", "getService", new Class[]{String.class}, new Object[]{"phone"});
		Object phone2 = callStaticMethod("android.os.ServiceManager", "getService", new Class[]{String.class}, new Object[]{"phone2"});
		Object phone0 = callStaticMethod("android.os.ServiceManager", "getService", new Class[]{String.class}, new Object[]{"phone0"});
		Object phone1 = callStaticMethod("android.os.ServiceManager", "getService", new Class[]{String.class}, new Object[]{"phone1"});
		
		// If a device registers both pairs, phone/phone2 wins over phone0/phone1; among
		// phone/phone2 devices, a true isMultiSimEnabled selects type 4 instead of type 1.
		if(phone!=null && phone2!=null ){
		    gIsDualMode = true;
		    if(isDualHtcD826t(telMgr)){
		    	isDualHtcD826t = true;
		    	dualModeType = 4;
		    }else{
		    	dualModeType = 1;
		    }
		}else if(phone0!=null && phone1!=null){
		    gIsDualMode = true;
		    dualModeType = 2;
		}else if (isDualHtc(telMgr)) {
		    gIsDualMode = true;
		    dualModeType = 3;
		}
    	
        if(!gIsDualMode){
        	// Its return value is discarded; any layout it finds reaches the caller through
        	// gIsDualMode, which is returned below.
        	isDualMode2();
        }
        gQueryedDualMode = true;
        return gIsDualMode;
 }
    
    
    /**
     * Second probe over the subscriber-info service names instead of the phone services, mapping
     * iphonesubinfo/iphonesubinfo2 to type 1 and iphonesubinfo0/iphonesubinfo1 to type 2. It also
     * marks detection done, so a later isDualMode call returns its result without probing again.
     */
    private static boolean isDualMode2() {
		if (gQueryedDualMode)
			return gIsDualMode;

		Object subinfo = callStaticMethod("android.os.ServiceManager",
				"getService", new Class[] { String.class },
				new Object[] { "iphonesubinfo" });
		Object subinfo2 = callStaticMethod("android.os.ServiceManager",
				"getService", new Class[] { String.class },
				new Object[] { "iphonesubinfo2" });
		Object subinfo0 = callStaticMethod("android.os.ServiceManager",
				"getService", new Class[] { String.class },
				new Object[] { "iphonesubinfo0" });
		Object subinfo1 = callStaticMethod("android.os.ServiceManager",
				"getService", new Class[] { String.class },
				new Object[] { "iphonesubinfo1" });

		if (subinfo != null && subinfo2 != null) {
			gIsDualMode = true;
			dualModeType = 1;
		} else if (subinfo0 != null && subinfo1 != null) {
			gIsDualMode = true;
			dualModeType = 2;
		}
		gQueryedDualMode = true;
		return gIsDualMode;
	}
    

	/**
     * 根据卡号获得手机的IMSI
     * 
     * @return
     */
    public static String getSubscriberId(boolean secondSIMCard,TelephonyManager telMgr) {
    	String val = "";
    	RunLogCat.e(TAG, "dualModeType="+dualModeType);
    	
    	Object phone = null;
    	// The service holding each card depends on the cached dualModeType; types 3 and 4 skip the
    	// service lookup and go straight to the HTC readers.
    	if(dualModeType == 2){
    		phone = callStaticMethod("android.os.ServiceManager", "getService", new Class[]{String.class}, new Object[]{secondSIMCard?"iphonesubinfo1":"iphonesubinfo0"});
    	}else if(dualModeType == 1){
    		phone = callStaticMethod("android.os.ServiceManager", "getService", new Class[]{String.class}, new Object[]{secondSIMCard?"iphonesubinfo2":"iphonesubinfo"});
    	}else if (dualModeType ==3) {  //HTC 802T 双卡
		    return getHtc802tSubscriberId(secondSIMCard,telMgr);
		}else if (dualModeType ==4) {  //HTCD826T双卡
		    return getHtcD826tImsi(secondSIMCard, telMgr);
		}
    	
    	// For the first card, a missing service or an unmatched layout falls back to the default
    	// iphonesubinfo service.
    	if (!secondSIMCard && phone==null)
    		phone = callStaticMethod("android.os.ServiceManager", "getService", new Class[]{String.class}, new Object[]{"iphonesubinfo"});
    	
    	// A missing second-card service yields the first card's IMSI instead; e.g. with
    	// dualModeType -1, getSubscriberId(true) recurses once into getSubscriberId(false).
    	if (phone==null && secondSIMCard)
    		return getSubscriberId(false, telMgr);
    	
    	if (phone==null)
    		return "";
    	
    	// The raw binder must be wrapped into the hidden IPhoneSubInfo interface before its
    	// getSubscriberId can be called reflectively.
    	Object subinfo = callStaticMethod("com.android.internal.telephony.IPhoneSubInfo$Stub", "asInterface", new Class[]{IBinder.class}, new Object[]{phone});
		if (subinfo==null)
			return "";
		
		val = (String)callMethod(subinfo, "getSubscriberId", null, null);
		// A null or empty IMSI triggers a second attempt through getSubscriberIdExt with argument
		// 5; where that method does not exist, callMethod logs and yields null, which is returned.
		if (null==val || val.equals("")){
			val = (String)callMethod(subinfo, "getSubscriberIdExt", new Class[]{int.class}, new Object[]{5});
		}
		RunLogCat.w(TAG, "getSubscriberId="+val);

    	return val;
    }
    
    /**
     * 获得中国移动用户的IMSI
     * 
     * @return
     */
    public static String getChinaMobileSubscriberId(TelephonyManager telMgr){
    	String imsi = "";
    	
    	// The second card is checked first, so when both cards carry a China Mobile IMSI the
    	// second card's is returned; a result that is not China Mobile becomes an empty string.
    	imsi = getSubscriberId(true,telMgr);
    	if (!isChinaMobileNet(imsi))
    		imsi = getSubscriberId(false,telMgr);
    	
    	if (!isChinaMobileNet(imsi))
    		imsi = "";

        RunLogCat.v(TAG, "getChinaMobileSubscriberId imsi="+imsi);
    	return imsi;
    }

	/**
     * 根据国内中国移动的IMSI判断读卡器的序号
     * 
     * @return -1:ERROR 0:first SIM card 1:second SIM card
     */
    public static int getChinaMobileCardIndex(TelephonyManager telMgr){
    	String imsi = "";
    	
    	// The first card is checked first here, the reverse order of getChinaMobileSubscriberId,
    	// so a single China Mobile card gives 0 before the second-card fallback to the first card
    	// can matter.
    	imsi = getSubscriberId(false,telMgr);
    	if (isChinaMobileNet(imsi))
    		return 0;
    	
    	imsi = getSubscriberId(true,telMgr);
    	if (isChinaMobileNet(imsi))
    		return 1;
    	
    	return -1;
    }
    
    /**
     * Get the service state of the given SIM card
     *
     * @param secondICC : true : second SIM card , false : first SIM card
     * @return the service state as string, otherwize null
     */
    public static String getCardServiceState(boolean secondICC)
    {
		Object phone = null;
    	// Service names are chosen as in getSubscriberId but over the phone services; unlike it, a
    	// missing second-card service returns null instead of falling back to the first card.
    	if(dualModeType == 2){
    		phone = callStaticMethod("android.os.ServiceManager", "getService", new Class[]{String.class}, new Object[]{secondICC?"phone1":"phone0"});
    	}else if(dualModeType == 1){
    		phone = callStaticMethod("android.os.ServiceManager", "getService", new Class[]{String.class}, new Object[]{secondICC?"phone2":"phone"});
    	}
		
		if (!secondICC && phone==null)
			phone = callStaticMethod("android.os.ServiceManager", "getService", new Class[]{String.class}, new Object[]{"phone"});
		
		if (phone==null)
			return null;
		
		Object teleph = callStaticMethod("com.android.internal.telephony.ITelephony$Stub", "asInterface", new Class[]{IBinder.class}, new Object[]{phone});
		if (teleph==null)
			return null;
		
		// Whatever object the hidden ITelephony returns is passed back only in its toString form.
		Object val = callMethod(teleph, "getServiceState", null, null);
		RunLogCat.w(TAG, "getServiceState="+val);
		
		return (val==null ? null : val.toString());
    }
    
    
    
	/**
     * 获取指定SIM卡的运营商号码,从IMSI的前5位分析
     * 
     * @param secondICC
     * @param telmanager
     * @return
     */
    public static String getICCOperator(boolean secondICC, TelephonyManager telmanager)
    {
    	//1. check imsi - 460xy
   		String val = getSubscriberId(secondICC, telmanager);
   		// The HTC D826t reader can yield null, which becomes an empty string here.
   		if (val==null)
   			val = "";
   		else{
   			// Keeps at most the first five characters; an IMSI starting 46002 gives "46002", and a
   			// three-character value is returned whole.
   			int end = 5;
   			if (end>val.length())
   				end = val.length();
	        val = val.substring(0,end);
	        
	        RunLogCat.v(TAG, "getICCOperator ICC="+val);
   		}
   		
   		return val;
    }
    
    /**
     * 获取网络运营商号码
     * @param context
     * @return
     */
    public static String getNetworkOperator(Context context)
    {
		TelephonyManager telmanager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		String netopr = telmanager.getNetworkOperator();

        RunLogCat.v(TAG, "getNetworkOperator: "+netopr);
		return netopr;
    }
    
    /**
     * 获取SIM卡的运营商号码,双卡时优先取中国移动的SIM卡
     * @param context
     * @return
     */
    public static String getICCOperator(Context context)
    {
		TelephonyManager telmanager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		String iccopr = null;

		// With two cards the second card is tried first, and the first card's code replaces it
		// only when the second is not China Mobile; the first card's code is then returned even if
		// it is not China Mobile either.
		if (isDualMode(telmanager)){
			//1. check 中国移动所用的第二个SIM卡
	    	iccopr = getICCOperator(true, telmanager);
	    	if (!isChinaMobileNet(iccopr)){
	    		//2.check 中国移动所用的第一个SIM卡(仅双卡时有效)
	    		iccopr = getICCOperator(false, telmanager);
	    	}
		}else {
			//for single SIM card only
			iccopr = telmanager.getSimOperator();
		}
		
        RunLogCat.v(TAG, "getICCOperator: "+iccopr);
		return iccopr;
    }
    
    
    /**
     * 判断是否为国内
     * 
     * @param context
     * @param operator
     * @return
     */
    public static boolean isChinaOperators(Context context, String operator)
    {
    	String mcc = "";
    	String mnc = "";

    	// Needs at least five characters; null or shorter input leaves mcc empty and returns
    	// false. Only the three-digit country code decides, so any network under 460 counts.
    	if (null!=operator && operator.length()>4){
    		mcc = operator.substring(0,3);
    		mnc = operator.substring(3,5);
    	}

    	if (mcc.equals("460"))
    		return true;
    	
    	return false;
    }
    
    /**
     * 判断当前网络是否为中国联通
     * @param context
     * @return
     */
    public static boolean isUnicomNet(Context context)
    { 
		return isUnicomNet(context, getICCOperator(context));
    }
    
    /**
     * 判断当前网络是否为中国联通
     * @param iccopr SIM卡的ICC运营商
     * @param context
     * @return
     */
    public static boolean isUnicomNet(Context context, String iccopr)
    { 
    	String mcc = "";
    	String mnc = "";

    	// "46001..." matches; "46000..." or a four-character string does not.
    	if (iccopr!=null && iccopr.length()>4){
    		mcc = iccopr.substring(0,3);
    		mnc = iccopr.substring(3,5);
    	}

    	if (mcc.equals("460") && mnc.equals("01"))
    		return true;
    	
    	return false;
    }

    /**
     * 判断当前网络是否为中国移动
     * @param context
     * @return
     */
    public static boolean isChinaMobileNet(Context context)
    { 
		TelephonyManager telmanager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);

		String iccopr = "";
		// In dual mode the test uses a China Mobile IMSI found on either card, which is empty and
		// therefore false when neither qualifies; single-card devices test the SIM operator code.
		if (isDualMode(telmanager)){
			//1.for dualSIM card only
			iccopr = getChinaMobileSubscriberId(telmanager);
			return isChinaMobileNet(iccopr);
		}else {
			//for single SIM card only
			iccopr = getICCOperator(context);
			return isChinaMobileNet(iccopr);
		}

    }
    
    /**
     * 判断当前网络是否为中国移动
     * @param iccopr SIM卡的运营商
     * @return
     */
    public static boolean isChinaMobileNet(String iccopr)
    {
    	String mcc = "";
    	String mnc = "";

    	// Accepts network codes 00, 02 and 07 under 460; e.g. "46007..." is true and "46001..." is
    	// false. Only the first five characters are read, so a full IMSI and a five-digit operator
    	// code both work.
    	if (iccopr!=null && iccopr.length()>4){
    		mcc = iccopr.substring(0,3);
    		mnc = iccopr.substring(3,5);
    	}

    	if (mcc.equals("460") && (mnc.equals("00") || mnc.equals("02") || mnc.equals("07")))
    		return true;
    	
    	return false;
    }
    
    /**
     * Cache for isDualHtc, kept apart from the general detection cache.
     */
    private static boolean isDualHtc802T = false;
    private static boolean gQueryedHtc802TDualMode = false;
    
    public static boolean isDualHtc(TelephonyManager telMgr) {
		if (gQueryedHtc802TDualMode)
			return isDualHtc802T;
		
		// dualPhoneEnable is tried before dualGSMPhoneEnable; either returning true selects type
		// 3.
		if (methodSupported(telMgr, "dualPhoneEnable", null)) {
			Boolean val = (Boolean) callMethod(telMgr, "dualPhoneEnable", null, null);
			// A failed reflective call returns null, which counts as not enabled.
			if (Boolean.TRUE.equals(val)){
				isDualHtc802T = true;
				gQueryedDualMode = true;
				dualModeType = 3;
				gQueryedHtc802TDualMode = true;
				return isDualHtc802T;
			}
		}
		if (methodSupported(telMgr, "dualGSMPhoneEnable", null)) {
			Boolean val = (Boolean) callMethod(telMgr, "dualGSMPhoneEnable", null, null);
			if (Boolean.TRUE.equals(val)){
				isDualHtc802T = true;
				gQueryedDualMode = true;
				dualModeType = 3;
				gQueryedHtc802TDualMode = true;
				return isDualHtc802T;
			}
		}
		// A negative answer is cached too, so these methods are probed only once per process.
		isDualHtc802T = false;
		gQueryedHtc802TDualMode = true;
		return isDualHtc802T;
	}
    
    public static String getHtc802tSubscriberId(boolean secondSIMCard,TelephonyManager telMgr) {
		if (!isDualHtc(telMgr))
			return "";

		RunLogCat.e(TAG, "getHtc802tSubscriberId");

		Object phone = callStaticMethod("android.os.ServiceManager",
				"getService", new Class[] { String.class },
				new Object[] { "iphonesubinfo" });

		if (phone == null)
			return "";

		Object subinfo = callStaticMethod(
				"com.android.internal.telephony.IPhoneSubInfo$Stub",
				"asInterface", new Class[] { IBinder.class },
				new Object[] { phone });
		if (subinfo == null)
			return "";

		// This layout exposes both cards through the single iphonesubinfo service, and the card is
		// chosen by the getSubscriberIdExt argument: 5 for the second card, 1 for the first.
		int cardPara = secondSIMCard ? 5 : 1;
		Object val = callMethod(subinfo, "getSubscriberIdExt",
				new Class[] { int.class }, new Object[] { cardPara });
		RunLogCat.e(TAG, "getHtc802tSubscriberId=" + val);

		return (val == null ? "" : (String) val);
	}
    
    
    public static boolean methodSupported(Object obj, String methodName,
			Class<?>[] argClass) {
		// Only methods declared by the object's runtime class itself are found, not inherited
		// ones; a null argClass means a no-argument method, and obj must be non-null.
		String className = obj.getClass().getName();
		return methodSupported(className, methodName, argClass);
	}


	public static boolean methodSupported(String className, String methodName,
			Class<?>[] argClass) {
		try {
			Class<?> classz = Class.forName(className);
			try {
				classz.getDeclaredMethod(methodName, argClass);
				return true;
			} catch (SecurityException ex) {
				return false;
			} catch (NoSuchMethodException ex) {
				return false;
			}
		} catch (ClassNotFoundException ex) {
			return false;
		}

	}
	// 指定类是否存在
	public static boolean classSupported(String className) {
		boolean flag = false;
		try {
			Class<?> classz = Class.forName(className);
			flag = true;
		} catch (ClassNotFoundException ex) {
			flag = false;
		}
		return flag;
	}
	
	
	// 按类名调用static方法
	public static Object callStaticMethod(String className, String methodname,
			Class<?>[] types, Object[] values) {
		// A missing class, a missing method and an exception thrown inside the target all end as a
		// logged null, so null also covers a method that legitimately returns null.
		try {
			Class<?> classz = Class.forName(className);
			return callStaticMethod(classz, methodname, types, values);
		} catch (ClassNotFoundException ex) {
			RunLogCat.e(TAG, "callStaticMethod2 "+ex+" "+ex.getMessage());
			return null;
		}

	}

	// 调用声明的静态方法(包括非公共方法)
	public static Object callStaticMethod(Class<?> classz, String methodname,
			Class<?>[] types, Object[] values) {
		Object retValue = null;
		try {
			Method method = classz.getDeclaredMethod(methodname, types);
			// setAccessible allows hidden or non-public static methods to be invoked; invoking
			// with a null receiver works only for static methods.
			method.setAccessible(true);
			retValue = method.invoke(null, values);
		} catch (NoSuchMethodException ex) {
			RunLogCat.e(TAG, "callStaticMethod "+methodname+","+ex+" "+ex.getMessage());
		} catch (Exception ex) {
			RunLogCat.e(TAG, "callStaticMethod "+methodname+","+ex+" "+ex.getMessage());
		}
		return retValue;
	}
	
	// 调用声明的成员方法(包括非公共方法)
		public static Object callDeclaredMethod(Object obj, String methodname, Class<?>[] types, Object[] values) {
			
			Class<?> classz = obj.getClass();
			Object retValue = null;
			try {
				Method method = classz.getDeclaredMethod(methodname, types);
				method.setAccessible(true);
				retValue = method.invoke(obj, values);
			} catch (NoSuchMethodException ex) {
				RunLogCat.e(TAG, ex.getMessage());
			} catch (Exception ex) {
				RunLogCat.e(TAG, ex.getMessage());
			}
			return retValue;
		}

	// 调用public成员方法
	public static Object callMethod(Object obj, String methodname,
			Class<?>[] types, Object[] values) {
		// getMethod finds public methods, inherited ones included, but no non-public ones;
		// obj.getClass() runs outside the try, so a null obj throws to the caller.
		Class<?> classz = obj.getClass();
		Object retValue = null;

		try {
			Method method = classz.getMethod(methodname, types);
			retValue = method.invoke(obj, values);
		} catch (NoSuchMethodException ex) {
			RunLogCat.e(TAG, "callMethod "+ex+" "+ex.getMessage());
		} catch (Exception ex) {
			RunLogCat.e(TAG, "callMethod "+ex+" "+ex.getMessage());
		}
		return retValue;
	}
	
	public static long getHtcD826tSubId(boolean isSecondSIM) {
		// Long.MAX_VALUE is returned when SubscriptionManager.getSubId is missing, fails or
		// returns no ids; otherwise the first id for slot 0 (first SIM) or slot 1 (second SIM).
		long subId = Long.MAX_VALUE;
		try {
			Class<?> _cls = Class.forName("android.telephony.SubscriptionManager");
			Method getSubId = _cls.getDeclaredMethod("getSubId", int.class);
			long[] subIds = (long[]) getSubId.invoke(null,
					(isSecondSIM ? 1 : 0));
			if (subIds != null && subIds.length > 0) {
				subId = subIds[0];
			}
		} catch (Exception e) {
			Utils.writeLog(e.getMessage());
		}
		return subId;
	}
	private static boolean isDualHtcD826t = false;

	public static boolean isDualHtcD826t(TelephonyManager teleManager) {
		
		try {
			// True only on API 21 or later when the runtime TelephonyManager class declares
			// isMultiSimEnabled and it returns true; any exception is logged and treated as false.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && methodSupported(teleManager, "isMultiSimEnabled", null)){
				Class<?> clas = Class.forName("android.telephony.TelephonyManager");
				Method ismultiSimEnable = clas.getDeclaredMethod("isMultiSimEnabled");
				Object val = ismultiSimEnable.invoke(teleManager);
				if(val != null){
					return (Boolean)val;					
				}					
			}
		} catch (Exception e) {
			Utils.writeLog(e.getMessage());
		}
		return false;
	}
	
	public static String getHtcD826tImsi(boolean isSecondSIM,
			TelephonyManager tm) {
		String imsi = null;
		try {
			Class _cls = tm.getClass();
			Method getSubscriberId = _cls.getDeclaredMethod("getSubscriberId",
					long.class);
			// Calls the hidden getSubscriberId(long) overload; a Long.MAX_VALUE fallback id is
			// passed unchanged, and any failure leaves imsi null.
			imsi = (String) getSubscriberId.invoke(tm,getHtcD826tSubId(isSecondSIM));

		} catch (Exception e) {
			Utils.writeLog(e.getMessage());
		}
		Utils.writeLog("HTC D826t的imsi码为：" +imsi);
		return imsi;
	}

	public static int getDualHtcD826tSimState(TelephonyManager tm) {
		// Returns slot 0's state when it is READY, otherwise slot 1's; ABSENT remains only if
		// reflection fails before the first read, and if only the second read fails slot 0's state
		// is kept.
		int simState = TelephonyManager.SIM_STATE_ABSENT;
		try {
			Class _cls = tm.getClass();
			Method getSimState = _cls.getDeclaredMethod("getSimState",
					int.class);
			simState = (Integer) getSimState.invoke(tm, 0);
			if (simState != TelephonyManager.SIM_STATE_READY) {
				simState = (Integer) getSimState.invoke(tm, 1);
			}
		} catch (Exception e) {
			Utils.writeLog(e.getMessage());
		}

		return simState;
	}

	public static int getSimState(TelephonyManager tm) {
		try {
			// isDualHtcD826t catches its own exceptions, so devices without that layout get the
			// framework's single-card SIM state.
			if (isDualHtcD826t(tm))
				return getDualHtcD826tSimState(tm);
		} catch (Exception e) {
			return tm.getSimState();
		}
		return tm.getSimState();
	}
}
