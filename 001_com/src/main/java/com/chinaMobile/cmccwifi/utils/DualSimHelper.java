/*
 * Works out how the device exposes its SIM slots, then reads an IMSI for each slot. detectDualSim
 * probes hidden telephony service names and TelephonyManager methods by reflection, and caches the
 * outcome and the chosen mode in static fields. getSubscriberId picks its lookup path from that
 * mode, and getDualSimIndex uses it to find the slot whose IMSI passes isChinaMobileImsi. Until
 * detection has set a mode, getSubscriberId only tries the plain "iphonesubinfo" service. The
 * reflection helpers log failures and return null or a default instead of throwing.
 */
package com.chinamobile.cmccwifi.utils;

import android.os.Build;
import android.os.IBinder;
import android.telephony.TelephonyManager;

import java.lang.reflect.Method;

public class DualSimHelper {
	/**
	 * Values stored in dualModeType: DEFAULT and MTK pick the subinfo service names in
	 * getSubscriberId, while HTC and 6752 hand off to their own methods.
	 */
	public static final int DUAL_MODE_DEFAULT = 1;
	public static final int DUAL_MODE_MTK = 2;
	public static final int DUAL_MODE_HTC = 3;
	public static final int DUAL_MODE_6752 = 4;
	/**
	 * -1 means no mode has been detected yet; getSubscriberId then matches none of its mode
	 * branches.
	 */
	private static int dualModeType = -1;

	/**
	 * Cache for detectDualSim: once detectionDone is true, later calls return dualSimSupported
	 * without probing, so the TelephonyManager passed on later calls is ignored.
	 */
	private static boolean detectionDone = false;
	private static boolean dualSimSupported = false;

	public static boolean detectDualSim(TelephonyManager tm) {
		if (detectionDone == true) {
			return dualSimSupported;
		}

		// ServiceManager.getService is reached by reflection and any failure yields null, so a
		// missing service and a failed call look the same.
		Object phone1 = DualSimHelper.callStaticMethodByName("android.os.ServiceManager", "getService",
				new Class[] { String.class }, new Object[] { "phone" });
		Object phone2 = DualSimHelper.callStaticMethodByName("android.os.ServiceManager", "getService",
				new Class[] { String.class }, new Object[] { "phone2" });
		Object phone3 = DualSimHelper.callStaticMethodByName("android.os.ServiceManager", "getService",
				new Class[] { String.class }, new Object[] { "phone0" });
		Object phone4 = DualSimHelper.callStaticMethodByName("android.os.ServiceManager", "getService",
				new Class[] { String.class }, new Object[] { "phone1" });
		// The "phone"/"phone2" pair is checked first, then "phone0"/"phone1", then the HTC
		// methods; the first match decides the mode.
		if (phone1 != null && phone2 != null) {
			dualSimSupported = true;
			// Within the first pair, a TelephonyManager that reports multi-SIM switches lookups to
			// the subscription-id path.
			if (isMultiSimEnabled(tm)) {
				sMultiSimEnabled = true;
				dualModeType = DUAL_MODE_6752;
			} else {
				dualModeType = DUAL_MODE_DEFAULT;
			}
		} else if (phone3 != null && phone4 != null) {
			dualSimSupported = true;
			dualModeType = DUAL_MODE_MTK;
		} else if (detectHtcDualPhone(tm)) {
			dualSimSupported = true;
			dualModeType = DUAL_MODE_HTC;
		}
		// Last resort is the subinfo service names, which can set the DEFAULT or MTK mode but
		// never HTC or 6752.
		if (dualSimSupported == false) {
			detectSubInfoSlots();
		}
		// Set even when nothing matched, so a device found to have one SIM is not probed again in
		// this process.
		detectionDone = true;
		return dualSimSupported;
	}

	private static boolean detectSubInfoSlots() {
		if (detectionDone == true) {
			return dualSimSupported;
		}
		Object phone1 = DualSimHelper.callStaticMethodByName("android.os.ServiceManager", "getService",
				new Class[] { String.class }, new Object[] { "iphonesubinfo" });
		Object phone2 = DualSimHelper.callStaticMethodByName("android.os.ServiceManager", "getService",
				new Class[] { String.class }, new Object[] { "iphonesubinfo2" });
		Object phone3 = DualSimHelper.callStaticMethodByName("android.os.ServiceManager", "getService",
				new Class[] { String.class }, new Object[] { "iphonesubinfo0" });
		Object phone4 = DualSimHelper.callStaticMethodByName("android.os.ServiceManager", "getService",
				new Class[] { String.class }, new Object[] { "iphonesubinfo1" });
		// Same pairing rule as detectDualSim: "iphonesubinfo"/"iphonesubinfo2" gives the default
		// mode, and "iphonesubinfo0"/"iphonesubinfo1" gives MTK.
		if (phone1 != null && phone2 != null) {
			dualSimSupported = true;
			dualModeType = DUAL_MODE_DEFAULT;
		} else if (phone3 != null && phone4 != null) {
			dualSimSupported = true;
			dualModeType = DUAL_MODE_MTK;
		}
		detectionDone = true;
		return dualSimSupported;
	}

	/**
	 * Returns "" when no subinfo service or proxy can be reached; the IMSI itself can still be
	 * null when the reflective getters fail.
	 */
	public static String getSubscriberId(boolean isSlot2, TelephonyManager tm) {
		LogUtil2.logDebug("NetworkManager", "dualModeType=" + dualModeType);
		Object iPhoneSub = null;
		// MTK maps slot 1/2 to "iphonesubinfo0"/"iphonesubinfo1", and the default mode maps them
		// to "iphonesubinfo"/"iphonesubinfo2".
		if (dualModeType == DUAL_MODE_MTK) {
			iPhoneSub = DualSimHelper.callStaticMethodByName("android.os.ServiceManager", "getService",
					new Class[] { String.class }, new Object[] { isSlot2 ? "iphonesubinfo1" : "iphonesubinfo0" });
		} else if (dualModeType == DUAL_MODE_DEFAULT) {
			iPhoneSub = DualSimHelper.callStaticMethodByName("android.os.ServiceManager", "getService",
					new Class[] { String.class }, new Object[] { isSlot2 ? "iphonesubinfo2" : "iphonesubinfo" });
		} else if (dualModeType == DUAL_MODE_HTC) {
			return getHtc802tSubscriberId(isSlot2, tm);
		} else if (dualModeType == DUAL_MODE_6752) {
			return getSubscriberIdBySubId(isSlot2, tm);
		}
		// Slot 1 falls back to the plain service, which also covers the case where no mode was
		// detected.
		if (isSlot2 == false && iPhoneSub == null) {
			iPhoneSub = DualSimHelper.callStaticMethodByName("android.os.ServiceManager", "getService",
					new Class[] { String.class }, new Object[] { "iphonesubinfo" });
		}
		// A slot-2 request with no service returns the slot-1 IMSI instead. The recursion stops
		// after one step because the slot-1 call never recurses.
		if (iPhoneSub == null && isSlot2 == true) {
			// try slot 1
			return getSubscriberId(false, tm);
		}
		if (iPhoneSub == null) {
			return "";
		}
		Object subInfo = DualSimHelper.callStaticMethodByName(
				"com.android.internal.telephony.IPhoneSubInfo$Stub", "asInterface",
				new Class[] { IBinder.class }, new Object[] { iPhoneSub });
		if (subInfo == null) {
			return "";
		}
		String imsi = (String) DualSimHelper.callMethod(subInfo, "getSubscriberId", null, null);
		// A null or empty result retries with getSubscriberIdExt(5); if that method is absent,
		// callMethod yields null.
		if (imsi == null || imsi.equals("")) {
			imsi = (String) DualSimHelper.callMethod(subInfo, "getSubscriberIdExt",
					new Class[] { int.class }, new Object[] { Integer.valueOf(5) });
		}
		LogUtil2.logWarn("NetworkManager", "getSubscriberId=" + imsi);
		return imsi;
	}

	/**
	 * Slot 1 is checked first, so 0 wins when both slots hold a matching IMSI.
	 */
	public static int getDualSimIndex(TelephonyManager tm) {
		if (isChinaMobileImsi(getSubscriberId(false, tm))) {
			return 0;
		}
		if (isChinaMobileImsi(getSubscriberId(true, tm))) {
			return 1;
		}
		return -1;
	}

	public static boolean isChinaMobileImsi(String imsi) {
		String mcc = "";
		String mnc = "";
		// At least 5 characters are needed: the first 3 are the MCC and the next 2 the MNC. For
		// "46002…", mcc="460" and mnc="02", so the result is true; null or "4600" leave both
		// empty, so it is false.
		if (imsi != null && imsi.length() > 4) {
			mcc = imsi.substring(0, 3);
			mnc = imsi.substring(3, 5);
		}
		if (mcc.equals("460") && (mnc.equals("00") || mnc.equals("02") || mnc.equals("07"))) {
			return true;
		}
		return false;
	}

	private static boolean dualPhoneChecked = false;
	private static boolean dualPhoneEnabled = false;

	public static boolean detectHtcDualPhone(TelephonyManager tm) {
		if (dualPhoneChecked) {
			return dualPhoneEnabled;
		}
		// dualPhoneEnable is tried before dualGSMPhoneEnable. Each must be declared on tm's
		// runtime class and return Boolean.TRUE; a hit also marks detection as done and sets the
		// HTC mode.
		if (hasDeclaredMethod(tm, "dualPhoneEnable", null)) {
			// A failed invoke returns null, which counts as not enabled.
			if (Boolean.TRUE.equals(callMethod(tm, "dualPhoneEnable", null, null))) {
				dualPhoneEnabled = true;
				detectionDone = true;
				dualModeType = DUAL_MODE_HTC;
				dualPhoneChecked = true;
				return true;
			}
		}
		if (hasDeclaredMethod(tm, "dualGSMPhoneEnable", null)) {
			if (Boolean.TRUE.equals(callMethod(tm, "dualGSMPhoneEnable", null, null))) {
				dualPhoneEnabled = true;
				detectionDone = true;
				dualModeType = DUAL_MODE_HTC;
				dualPhoneChecked = true;
				return true;
			}
		}
		// The negative result is cached, and detectionDone and dualModeType are left unchanged.
		dualPhoneEnabled = false;
		dualPhoneChecked = true;
		return false;
	}

	/**
	 * Reads both slots through the single "iphonesubinfo" service, and returns "" when no dual
	 * phone is reported or any lookup fails.
	 */
	public static String getHtc802tSubscriberId(boolean isSlot2, TelephonyManager tm) {
		if (!detectHtcDualPhone(tm)) {
			return "";
		}
		LogUtil2.logDebug("NetworkManager", "getHtc802tSubscriberId");
		Object iPhoneSub = null;
		iPhoneSub = DualSimHelper.callStaticMethodByName("android.os.ServiceManager", "getService",
				new Class[] { String.class }, new Object[] { "iphonesubinfo" });
		if (iPhoneSub == null) {
			return "";
		}
		Object subInfo = DualSimHelper.callStaticMethodByName(
				"com.android.internal.telephony.IPhoneSubInfo$Stub", "asInterface",
				new Class[] { IBinder.class }, new Object[] { iPhoneSub });
		if (subInfo == null) {
			return "";
		}
		// Slot selector for getSubscriberIdExt: 1 for slot 1 and 5 for slot 2.
		int sub = 1;
		if (isSlot2) {
			sub = 5;
		} else {
			sub = 1;
		}
		Object imsi = DualSimHelper.callMethod(subInfo, "getSubscriberIdExt",
				new Class[] { int.class }, new Object[] { Integer.valueOf(sub) });
		LogUtil2.logDebug("NetworkManager", "getHtc802tSubscriberId=" + imsi);
		if (imsi == null) {
			return "";
		}
		return (String) imsi;
	}

	/**
	 * getDeclaredMethod sees only methods declared by that exact class, not inherited ones. A
	 * missing class, a missing method or a SecurityException all give false.
	 */
	public static boolean hasDeclaredMethodByName(String className, String methodName,
			Class<?>[] parameterTypes) {
		boolean result = true;
		try {
			Class<?> cls = Class.forName(className);
			try {
				cls.getDeclaredMethod(methodName, parameterTypes);
			} catch (SecurityException e) {
				result = false;
			} catch (NoSuchMethodException e) {
				result = false;
			}
			return result;
		} catch (ClassNotFoundException e) {
			return false;
		}
	}

	public static boolean hasDeclaredMethod(Object object, String methodName,
			Class<?>[] parameterTypes) {
		String className = object.getClass().getName();
		return hasDeclaredMethodByName(className, methodName, parameterTypes);
	}

	/**
	 * Reaches non-public static methods through setAccessible. Any exception is logged and yields
	 * null, as a void method does, so null does not separate failure from success.
	 */
	public static Object callStaticMethod(Class<?> clazz, String methodName,
			Class<?>[] parameterTypes, Object[] args) {
		Object result = null;
		try {
			Method m = clazz.getDeclaredMethod(methodName, parameterTypes);
			m.setAccessible(true);
			result = m.invoke(null, args);
		} catch (Exception e) {
			LogUtil2.logDebug("NetworkManager", "callStaticMethod " + methodName + "," + e + " " + e.getMessage());
		}
		return result;
	}

	public static Object callStaticMethodByName(String className, String methodName,
			Class<?>[] parameterTypes, Object[] args) {
		try {
			Class<?> clazz = Class.forName(className);
			return callStaticMethod(clazz, methodName, parameterTypes, args);
		} catch (ClassNotFoundException e) {
			LogUtil2.logDebug("NetworkManager", "callStaticMethod2 " + e + " " + e.getMessage());
		}
		return null;
	}

	/**
	 * Uses getMethod, so only public methods are found, including inherited ones.
	 */
	public static Object callMethod(Object object, String methodName,
			Class<?>[] parameterTypes, Object[] args) {
		Method m;
		Class<?> cls = object.getClass();
		Object result = null;
		try {
			m = cls.getMethod(methodName, parameterTypes);
			result = m.invoke(object, args);
		} catch (Exception e) {
			LogUtil2.logDebug("NetworkManager", "callMethod " + e + " " + e.getMessage());
		}
		return result;
	}

	/**
	 * Returns the first subscription id for slot index 0 or 1. It returns Long.MAX_VALUE when
	 * reflection fails, when the result is not a long array, or when the array is null or empty.
	 */
	public static long getSubId(boolean isSlot2) {
		long subId = Long.MAX_VALUE;
		try {
			Class<?> cls = Class.forName("android.telephony.SubscriptionManager");
			Method m = cls.getDeclaredMethod("getSubId", new Class[] { int.class });
			long[] subIds = (long[]) m.invoke(null, new Object[] {isSlot2 ? Integer.valueOf(1) : Integer.valueOf(0)});
			if (subIds != null && subIds.length > 0) {
				subId = subIds[0];
			}
		} catch (Exception e) {
			CmccWifiUtils.logMessage(e.getMessage());
		}
		return subId;
	}

	private static boolean sMultiSimEnabled = false;

	/**
	 * Returns false below API 21, when the method is not declared on tm's runtime class, or when
	 * the call fails.
	 */
	public static boolean isMultiSimEnabled(TelephonyManager tm) {
		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				if (hasDeclaredMethod(tm, "isMultiSimEnabled", null)) {
					Class<?> cls = Class.forName("android.telephony.TelephonyManager");
					Method m = cls.getDeclaredMethod("isMultiSimEnabled", new Class[] {});
					Object ret = m.invoke(tm, new Object[] {});
					if (ret != null) {
						return (Boolean) ret;
					}
				}
			}
		} catch (Exception e1) {
			CmccWifiUtils.logMessage(e1.getMessage());
		}
		return false;
	}

	/**
	 * On failure imsi stays null and is returned as null, not "".
	 */
	public static String getSubscriberIdBySubId(boolean isSlot2, TelephonyManager tm) {
		String imsi = null;
		try {
			Class<?> cls = tm.getClass();
			Method m = cls.getDeclaredMethod("getSubscriberId", new Class[] { long.class });
			imsi = (String) m.invoke(tm, new Object[] { Long.valueOf(getSubId(isSlot2)) });
		} catch (Exception e) {
			CmccWifiUtils.logMessage(e.getMessage());
		}
		CmccWifiUtils.logMessage("HTC D826t的imsi码为：" + imsi);
		return imsi;
	}

	/**
	 * Queries slot 0, and slot 1 only if slot 0 is not READY, so a ready slot 1 reports READY even
	 * when slot 0 is absent. If the first call fails the result is ABSENT; if only the second
	 * fails, slot 0's state is kept.
	 */
	public static int getSimStateReflect(TelephonyManager tm) {
		int simState = TelephonyManager.SIM_STATE_ABSENT;
		try {
			Method method = tm.getClass().getDeclaredMethod("getSimState", int.class);
			simState = (Integer) method.invoke(tm, 0);
			if (simState != TelephonyManager.SIM_STATE_READY) {
				simState = (Integer) method.invoke(tm, 1);
			}
		} catch (Exception e) {
			CmccWifiUtils.logMessage(e.getMessage());
		}
		return simState;
	}

	/**
	 * get simState safely
	 */
	public static int getSimStateSafe(TelephonyManager tm) {
		// Takes the per-slot reflective path only on multi-SIM devices; otherwise, or if anything
		// throws, the plain getSimState() is used.
		try {
			if (DualSimHelper.isMultiSimEnabled(tm)) {
				return DualSimHelper.getSimStateReflect(tm);
			}
		} catch (Exception e) {
		}
		return tm.getSimState();
	}
}
