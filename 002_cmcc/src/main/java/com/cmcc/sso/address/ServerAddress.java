/*
 * Resolves server endpoint URLs and SMS destination numbers for the environment in
 * EnvironmentHolder.environment. Every getter first calls initAddresses. That method recomputes
 * the static baseUrl and SMS fields from the environment and preferences, then applies any
 * override from setBaseUrl. In RELEASE, a stored last-network timestamp decides whether an IP
 * address chosen by preference is kept; on a new day the host name is used, and the timestamp is
 * rewritten on every call. The same timestamp resets the USE_CAIXUN flag when it is not today.
 */
package com.cmcc.sso.address;

import android.content.Context;

import com.cmcc.proxy.GbaSession;
import com.cmcc.sso.util.Logger;
import com.cmcc.sso.util.Prefs;

/**
 * 服务器地址类，记录服务器地址。
 * 
 * */
public final class ServerAddress {

	/** 运营商: 1 = CMCC, 2 = CUCC, 3 = CTCC */
	public static String getSmsDst(Context context, int carrier)
	{
		// Outside RELEASE only cmccSmsDst is assigned, so carriers 2 and 3 get whatever their
		// fields already hold, which is null initially.
		initAddresses(context);

		String dst = null;
		if(carrier == 2)
		{
			Logger.info("use CUCC datasms dst");
			dst = cuccSmsDst;
		}
		else if(carrier == 3)
		{
			Logger.info("use CTCC datasms dst");
			dst = ctccSmsDst;
		}
		else if(carrier == 1)
		{
			Logger.info("use CMCC datasms dst");
			dst = cmccSmsDst;
		}

		// Carrier values other than 1, 2 or 3 return null.
		return dst;
	}
	
	public static String toSecureUrl(String urlValue)
	{
		// urlValue must not be null, or startsWith throws a NullPointerException.
		if (urlValue.startsWith("http://")) {
			urlValue = urlValue.replace("http://", "https://");
		}

		return EnvironmentHolder.environment == Environment2.RELEASE ? urlValue.replace(
				":8080", ":8443") : (EnvironmentHolder.environment == Environment2.DEBUG ? urlValue
				.replace(":8080", ":8443")
				: (EnvironmentHolder.environment == Environment2.DEVELOP ? urlValue.replace(":10090",
						":18443")
						: (EnvironmentHolder.environment == Environment2.TEST ? urlValue.replace(":8080",
								":8443") : null)));
	}

	public static boolean isCaixunEnabled(Context context)
	{
		boolean useCaixun = false;
		// This reads the key that initAddresses writes in RELEASE. Calling any getter first
		// therefore makes this see today and skip its reset.
		String lastTime = Prefs.get(context, "SP_LAST_USE_NETWORK_TIME", null);
		if (!GbaSession.isToday(lastTime))
		{
			// On a day that is not today, the flag is forced back to true, so disableCaixun only
			// lasts until then.
			Prefs.put(context, "USE_CAIXUN", true);
			useCaixun = true;
		}
		else
		{
			useCaixun = Prefs.get(context, "USE_CAIXUN", true);
		}
		
		return useCaixun;
	}

	public static void disableCaixun(Context context)
	{
		Prefs.put(context, "USE_CAIXUN", false);
	}

	/**服务器基础地址*/
	private static String baseUrl = null;

	/** Setting: a base address that replaces the environment's one (e.g. a local test server). */
	private static String overrideBaseUrl = null;

	public static void setBaseUrl(String url)
	{
		// The override takes effect at the next getter call, because initAddresses applies it
		// last. Passing null restores the environment's address.
		overrideBaseUrl = url;
	}
	
	public static String getAuthRequestUrl(Context context)
	{
		initAddresses(context);
			
		return baseUrl + "/client/authRequest";
	}
	
	public static String getCkRequestUrl(Context context)
	{
		initAddresses(context);

		return baseUrl + "/client/ckRequest";
	}

	public static String getUserManageUrl(Context context)
	{
		initAddresses(context);

		return baseUrl + "/client/userManage";
	}

	public static String getQueryAppPsdUrl(Context context)
	{
		initAddresses(context);

		return baseUrl + "/client/queryAppPsd";
	}

	public static String getSynLifeTimeUrl(Context context)
	{
		initAddresses(context);

		return baseUrl + "/client/synLifeTime";
	}
	
	public static String getQueryUpgradeUrl(Context context)
	{
		initAddresses(context);

		return baseUrl + "/client/queryUpgrade";
	}
	
	public static String getLogUploadUrl(Context context)
	{
		initAddresses(context);

		return baseUrl + "/client/logUpload";
	}

	public static String getUpdateKsUrl(Context context)
	{
		initAddresses(context);

		return baseUrl + "/client/updateKs";
	}

	/**短信类参数*/
	private static String cmccSmsDst = null;
	private static String cuccSmsDst = null;
	private static String ctccSmsDst = null;
	
	/**
	 * 更新服务器地址
	 * */
	private static void initAddresses(Context context)
	{

		if (EnvironmentHolder.environment == Environment2.RELEASE)
		{
			String lastTime = Prefs.get(context, "SP_LAST_USE_NETWORK_TIME", null);
			if (GbaSession.isToday(lastTime))
			{
				Logger.info("last network time is today, skip this...");
				// The IP address is used only when the flag is set and the stored time is today. A
				// missing flag defaults to false, which selects the host name.
				if (!Prefs.get(context, "SP_USE_IP", false))
					baseUrl = "http://sso.example:8080";
				else
					baseUrl = "http://203.0.113.10:8080";
			}
			else {
				// Clearing the flag makes each new day start on the host name.
				Prefs.put(context, "SP_USE_IP", false); // reset
				baseUrl = "http://sso.example:8080";
			}
			
			cmccSmsDst = "5550101";
			cuccSmsDst = "5550102";
			ctccSmsDst = "5550103";
			// The timestamp is written after the check, so later calls that same day take the
			// isToday branch.
			Prefs.put(context, "SP_LAST_USE_NETWORK_TIME", "" + System.currentTimeMillis());
		}
		else if (EnvironmentHolder.environment == Environment2.DEBUG)
		{
			baseUrl = "http://203.0.113.20:10085";
			cmccSmsDst = "5550104";
		}
		else if (EnvironmentHolder.environment == Environment2.DEVELOP)
		{
			baseUrl = "http://portal.example/tyrz/sso.example:8080";
			cmccSmsDst = "5550101";
		}
		else if (EnvironmentHolder.environment == Environment2.TEST)
		{
			baseUrl = "http://203.0.113.30:30000";
			cmccSmsDst = "5550105";

		}
		// The override is applied after the environment choice, so it replaces baseUrl in every
		// environment. The SMS numbers are left untouched.
		if (overrideBaseUrl != null)
		{
			baseUrl = overrideBaseUrl;
		}

		return;
	}

}
