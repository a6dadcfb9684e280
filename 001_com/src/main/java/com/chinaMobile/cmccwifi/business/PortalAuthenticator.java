/*
 * Signs a device in and out of a WLAN captive portal. authenticate probes a start page, follows
 * the access controller's redirect to the portal page and scrapes its login form into
 * perLoginParams. mainLogin or mainLoginForService then posts the credentials, as a form string
 * or, when the form action ends in "login", as an XML document. A successful login turns
 * perLoginParams into loginParams, which the logout methods and URL builders read. The cookie,
 * both maps and the service URL are mirrored into the state object held by sessionHolder, and
 * every error lands in lastResponse, which takeLastResponse hands out once.
 */
package com.chinamobile.cmccwifi.business;

import android.content.Context;
import android.os.ConditionVariable;
import android.util.Log;

import com.chinamobile.cmccwifi.manager.CMCCApplication;
import com.chinamobile.cmccwifi.callback.PortalResponseListener;
import com.chinamobile.cmccwifi.datamodule.CMCCEntity;
import com.chinamobile.cmccwifi.datamodule.CMCCKeyValueList;
import com.chinamobile.cmccwifi.datamodule.ErrorMessagesModule;
import com.chinamobile.cmccwifi.datamodule.PortalResponseObj;
import com.chinamobile.cmccwifi.datamodule.PortalUrl;
import com.chinamobile.cmccwifi.datamodule.RequestHeaderNewModule;
import com.chinamobile.cmccwifi.define.Constant;
import com.chinamobile.cmccwifi.define.ConstantDefine;
import com.chinamobile.cmccwifi.http.CMCCWifiAuthException;
import com.chinamobile.cmccwifi.d.ConnManagerFactory;
import com.chinamobile.cmccwifi.d.CustomHttpClient;
import com.chinamobile.cmccwifi.manager.CMCCService;
import com.chinamobile.cmccwifi.manager.PerferceConfiger;
import com.chinamobile.cmccwifi.network.LoginRequest;
import com.chinamobile.cmccwifi.request.RequestXmlBuilder;
import com.chinamobile.cmccwifi.response.ApplyPwdXmlHandler;
import com.chinamobile.cmccwifi.response.LoginXmlHandler;
import com.chinamobile.cmccwifi.response.LogoutXmlHandler;
import com.chinamobile.cmccwifi.response.PortalUrlXmlHandler;
import com.chinamobile.cmccwifi.provider.CMCCProviderHelper;
import com.chinamobile.cmccwifi.utils.CmccWifiUtils;
import com.chinamobile.cmccwifi.utils.LogUtil2;
import com.chinamobile.cmccwifi.utils.PropertiesUtil;
import com.chinamobile.cmccwifi.utils.RoamingTools;
import com.chinamobile.cmccwifi.utils.SharedPrefs;
import com.chinamobile.cmccwifi.utils.WifiUtils;
import com.chinamobile.cmccwifi.utils.WlanStateChangeTool;
import com.chinamobile.cmccwifi.utils.XmlUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.Socket;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;
import org.htmlparser.Node;
import org.htmlparser.Parser;
import org.htmlparser.filters.NodeClassFilter;
import org.htmlparser.tags.FormTag;
import org.htmlparser.tags.InputTag;
import org.htmlparser.tags.MetaTag;
import org.htmlparser.util.NodeList;
import org.htmlparser.util.ParserException;
import org.w3c.dom.Document;
import org.xml.sax.SAXException;

/**
 * Holds one portal session at a time; getInstance hands out a single shared object, and the static
 * getters read through it.
 */
public class PortalAuthenticator {

	/**
	 * Created lazily by getInstance; the static getters and getActionHost read through it, so they
	 * see whatever session the last caller left behind.
	 */
	private static PortalAuthenticator instance;
	/**
	 * eclientUrl is the default login target and eclientUrlAlt the default logout target; both are
	 * built from the same portal property and path, so they hold equal strings. fillLogoutParams
	 * puts eclientUrlAlt into loginParams as the logout action for forms whose action does not end
	 * in .jsp.
	 */
	private final String eclientUrl = PropertiesUtil.getWlanProperty("CMCC_PORTAL_URL") + "/wlan/eclient.do";
	private final String eclientUrlAlt = PropertiesUtil.getWlanProperty("CMCC_PORTAL_URL") + "/wlan/eclient.do";
	/**
	 * Logout actions chosen by fillLogoutParams and requestLogout: gdLogoutUrl when the pre-login
	 * action ends in .jsp, and freeLogoutUrl whenever the connected SSID equals Constant.freeSsid.
	 */
	private final String gdLogoutUrl = PropertiesUtil.getWlanProperty("GD_LOGOUT_URL") + "/bpss/jsp/do_logout.jsp";
	private final String freeLogoutUrl = PropertiesUtil.getWlanProperty("FREE_LOGOUT_URL") + "/bpss/jsp/do_logout.jsp";
	/**
	 * Fallback targets for the dynamic password request in requestPassword, used only when the
	 * portal page gives no DynamicPasswordApplicaitonURL; gdDynPwdUrl is picked when the page text
	 * contains "gd".
	 */
	private final String gdDynPwdUrl = "https://dynpwd.portal.example:8443/WlanDynamicPwdEnable";
	private final String dynPwdApplicationUrl = PropertiesUtil.getWlanProperty("CMCC_DYNPWD_URL") + "/wlan/dynPwdApplication";
	/**
	 * Markers that extractMetaRefreshUrl, extractVarUrl and extractPortalUrl search for in
	 * redirect pages; urlPrefix is matched case-sensitively inside the meta content attribute.
	 */
	private final String httpEquivAttr = "http-equiv";
	private final String contentAttr = "content";
	private final String refreshAttr = "refresh";
	private final String urlPrefix = "URL=";
	private final String varUrlAttr = "var url";
	private final String portalUrlAttr = "portalurl";
	/**
	 * Form field names shared by the login, logout and password requests and by the static
	 * getters, which look them up first in perLoginParams and then in loginParams.
	 */
	private String acNameKey = "wlanacname";
	private String userIpKey = "wlanuserip";
	private String acIpKey = "wlanacip";
	private String userKey = "USER";
	private String pwdKey = "PWD";
	private String clientTypeKey = "clienttype";
	private String actionTypeKey = "actiontype";
	/**
	 * Tags joined with fieldSeparator into markers such as cmcccs|login_req; the old portal
	 * protocol writes its results as pipe-separated text after these markers, which
	 * parseResponseCode splits.
	 */
	private final String loginFormName = "loginform";
	private final String cmcccsTag = "cmcccs";
	private final String loginReqTag = "login_req";
	private final String loginResTag = "login_res";
	private final String offlineResTag = "offline_res";
	private final String fieldSeparator = "|";
	private final String applyPwdResTag = "applypwd_res";
	private final String httpsScheme = "https";
	/**
	 * Cookie from the guide page that produced perLoginParams; requestAuth sends it with the login
	 * POST and the logout methods load it into their LoginRequest.
	 */
	private String preCookie;
	private String serviceUrl;
	/**
	 * perLoginParams holds the inputs scraped from the portal's login form before login, plus
	 * action and is_newinterface; loginParams holds what a successful login left for logout.
	 * Either map can be replaced wholesale through setPerLoginParams or setLoginParams.
	 */
	private Map<String, String> perLoginParams = new HashMap<String, String>();
	private Map<String, String> loginParams = new HashMap<String, String>();
	/**
	 * Number of POST attempts requestPassword makes for the old-protocol password request; with
	 * the default 2, a failed send is tried once more.
	 */
	private int retryCount = 2;
	/**
	 * Passed unchanged into every XML login document that requestAuth and requestAuthWithConfig
	 * build.
	 */
	public static String requestKey;
	public static String requestSecret;
	/** Id of the verify code the portal last sent; the status page keeps it for the next login. */
	public static String verifyCodeId;
	/**
	 * Set by markCancelled; checked before each network step of a login or redirect chain, and
	 * again after a login succeeds, where it triggers an immediate logout.
	 */
	private Boolean cancelled = false;
	private String lastPageBody;
	/**
	 * Login POST target; requestAuth and requestPassword overwrite it with the form action, so it
	 * keeps the last portal's action across calls. Its "login" suffix is what selects the XML
	 * protocol.
	 */
	private String currentLoginUrl = eclientUrl;
	/**
	 * Logout POST target; getLogoffUrl, requestLogout and getLogoutUrlAndParams overwrite it and
	 * keep its earlier value when they find no better URL.
	 */
	private String currentLogoutUrl = eclientUrlAlt;
	/**
	 * Sentinel with code -1 that takeLastResponse puts back after handing out a result, and that
	 * parseResponseCode returns when no code follows the marker.
	 */
	private PortalResponseObj emptyResponse = new PortalResponseObj(-1, null, null);
	private PortalResponseObj lastResponse = emptyResponse;
	private PortalUrl portalUrlInfo = new PortalUrl();
	public String statusNote = null;
	/**
	 * Set when an XML login reply carries code 114.
	 */
	private boolean needsRelogin = false;

	private WlanStateChangeTool sessionHolder;

	public PortalAuthenticator(WlanStateChangeTool tool) {
		sessionHolder = tool;
	}

	/**
	 * Later calls return the first object and ignore their tool argument, so every caller shares
	 * the sessionHolder given on the first call.
	 */
	public static PortalAuthenticator getInstance(WlanStateChangeTool tool) {
		if (instance == null) {
			instance = new PortalAuthenticator(tool);
		}
		return instance;
	}

	public void setRetryCount(int count) {
		retryCount = count;
	}

	/**
	 * Prefers the pre-login value because perLoginParams is refreshed by every guide page while
	 * loginParams only changes after a login; returns an empty string when no instance exists or
	 * neither map has the key.
	 */
	public static String getAcName() {
		if (null != instance && null != instance.perLoginParams
				&& instance.perLoginParams.containsKey(instance.acNameKey)) {
			return instance.perLoginParams.get(instance.acNameKey);
		} else if (null != instance && null != instance.loginParams
				&& instance.loginParams.containsKey(instance.acNameKey)) {
			return instance.loginParams.get(instance.acNameKey);
		}
		return "";
	}

	/**
	 * Splits the AC name on dots and returns the third part only when there are exactly four
	 * parts: "w.x.y.z" gives "y", while "w.x.y" or an empty name gives an empty string.
	 */
	public static String getAcRegionCode() {
		String acName = getAcName();
		String regionCode = "";
		if (acName != null && !"".equals(acName)) {
			String[] strs = acName.split("\\.");
			if (strs.length == 4) {
				regionCode = strs[2];
			}
		}
		return regionCode;
	}

	public static String getUserIp() {
		if (null != instance && null != instance.perLoginParams
				&& instance.perLoginParams.containsKey(instance.userIpKey)) {
			return instance.perLoginParams.get(instance.userIpKey);
		} else if (null != instance && null != instance.loginParams
				&& instance.loginParams.containsKey(instance.userIpKey)) {
			return instance.loginParams.get(instance.userIpKey);
		}
		return "";
	}

	public static String getAcIp() {
		if (null != instance && null != instance.perLoginParams
				&& instance.perLoginParams.containsKey(instance.acIpKey)) {
			return instance.perLoginParams.get(instance.acIpKey);
		} else if (null != instance && null != instance.loginParams
				&& instance.loginParams.containsKey(instance.acIpKey)) {
			return instance.loginParams.get(instance.acIpKey);
		}
		return "";
	}

	/**
	 * Drops the cookie and the pre-login parameters both here and in the shared state, so the next
	 * login must scrape a fresh guide page; loginParams is left alone so a logout can still be
	 * built.
	 */
	public void clearSession() {
		lastPageBody = null;
		preCookie = null;
		sessionHolder.getCmccState().setPreCookie(null);
		perLoginParams.clear();
		sessionHolder.getCmccState().getPortalConnParams_perLogin().clear();
	}

	/**
	 * Written by waitForPreLogin and its listener; releaseLoginWait opens the same condition
	 * variable from outside.
	 */
	private ConditionVariable loginWaiter;
	private int preLoginResult;

	/**
	 * Opens the condition variable waitForPreLogin blocks on, so the waiting login returns
	 * whatever preLoginResult holds at that moment, which is -1 unless the listener already ran.
	 */
	public void releaseLoginWait() {
		if (loginWaiter != null) {
			try {
				loginWaiter.open();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Pre-login probe. Return codes, as traced below: 0 already online, 1 guide page parsed, 2
	 * guide page parsed and it mentions ".jsp" or "gd", 3 a judgeRoaming marker matched, 4 no
	 * usable portal page, -1 a CMCCWifiAuthException from a request. Only 1 and 2 mean
	 * processGuideResponse succeeded and filled perLoginParams.
	 */
	public int authenticate(LoginRequest req, String judgeRoaming) {
		try {
			// 1-1 发起百度请求
			CmccWifiUtils.logWarning("1-1发起百度请求");
			long start_time = System.currentTimeMillis();
			String startPage = "http://www.baidu.com";

			// When getRedirectLocation returns null the method records UNKNOWN_ALL against the
			// start page and returns 4 without fetching anything else.
			String location = req.getRedirectLocation(startPage);

			if (location != null) {
				location = location.trim();

				// 判断漫游：检查 location 以及 302 响应
				if (judgeRoaming != null) {
					String result = req.getRedirectResponse();
					LogUtil2.logInfo("AuthenPortal", "judgeRoaming: " + judgeRoaming);
					LogUtil2.logInfo("AuthenPortal", "location: " + location);
					// judgeRoaming is a semicolon-separated list of markers; "a;b" is checked as
					// "a" then "b", and the first one found in the redirect location or in the raw
					// redirect response ends the probe with 3 before any portal page is fetched.
					String[] judgeRoamings = judgeRoaming.split(";");
					for (int i = 0; i < judgeRoamings.length; i++) {
						if (location.indexOf(judgeRoamings[i]) != -1) {
							CmccWifiUtils.appendRoamingLog(judgeRoamings[i], location);
							LogUtil2.logInfo("AuthenPortal", "漫游了location: " + location
									+ ",judgeRoamings[i]:" + judgeRoamings[i]);
							return 3;
						} else if (result != null
								&& result.indexOf(judgeRoamings[i]) != -1) {
							CmccWifiUtils.appendRoamingLog(judgeRoamings[i], result);
							LogUtil2.logInfo("AuthenPortal", "漫游了response302: "
									+ result + ",judgeRoamings[i]:"
									+ judgeRoamings[i]);
							return 3;
						}
					}
				}

				// 无重定向时 location 即百度地址，检查百度返回的页面是否为引导页
				if (location.equals("http://www.baidu.com")) {
					String guideHtml = req.getResponseBody();

					if (guideHtml != null) {
						LogUtil2.logInfo("AuthenPortal", "guideHtml不为空。。。。" + guideHtml);
						return handleGuidePage(req, guideHtml, judgeRoaming);
					} else {
						lastResponse = new PortalResponseObj(ErrorMessagesModule.UNKNOWN_ALL, null, startPage);
						location = startPage;
					}
				}
				else {
					CmccWifiUtils.logWarning("1-2获得认证平台地址（AC 302跳转）location="
							+ location);
					CmccWifiUtils.logWarning("1发起百度请求到获得认证平台地址  Time="
							+ (System.currentTimeMillis() - start_time) + "ms");
				}

				// 2-1 访问认证平台
				CmccWifiUtils.logWarning("2-1访问认证平台");
				long portal_time = System.currentTimeMillis();
				LoginRequest login_req = new LoginRequest();
				// A fresh LoginRequest fetches the portal page, so the cookie that handleGuidePage
				// stores as preCookie comes from the portal. When sendGet returns false nothing is
				// recorded and the method returns 4.
				if (login_req.sendGet(false, location)) {
					String guideHtml = login_req.getResponseBody();
					if (guideHtml != null) {
						CmccWifiUtils.logWarning("2-2得到认证平台页面（login_req）");
						CmccWifiUtils.logWarning("2访问认证平台，得到认证平台页面  Time="
								+ (System.currentTimeMillis() - portal_time) + "ms");
						CmccWifiUtils.logMessage("guideHtml" + "   guideHtml:"
								+ guideHtml);
						LogUtil2.logInfo("AuthenPortal",
								"2-2得到认证平台页面（login_req）。。。。" + guideHtml);
						return handleGuidePage(login_req, guideHtml, judgeRoaming);
					} else {
						lastResponse = new PortalResponseObj(ErrorMessagesModule.UNKNOWN_ALL, null, location);
					}
				}
			} else {
				lastResponse = new PortalResponseObj(ErrorMessagesModule.UNKNOWN_ALL, null, "http://www.baidu.com");
			}

			return 4;
		} catch (CMCCWifiAuthException e) {
			lastResponse = new PortalResponseObj(e);
			return -1;
		}
	}

	/**
	 * Classifies a fetched page. A page with the login_req marker or "AppUA" is parsed directly;
	 * otherwise the already-online check comes first, then the roaming markers, and only then
	 * processGuideResponse, which may follow redirects. Example: a login_req page that parses and
	 * contains ".jsp" gives 2; the same page without ".jsp" or "gd" gives 1; a failed parse gives
	 * 4.
	 */
	private int handleGuidePage(LoginRequest req, final String guideHtml,
			final String judgeRoaming) {
		int ret = 4;
		if ((guideHtml.indexOf(cmcccsTag + fieldSeparator + loginReqTag) != -1)
				|| (guideHtml.indexOf("AppUA") != -1)) {
			if (!processGuideResponse(guideHtml, req.getCookie()))
				ret = 4;
			else if (guideHtml.indexOf(".jsp") >= 0 || guideHtml.indexOf("gd") >= 0)
				ret = 2;
			else
				ret = 1; // 未登录，需要进行认证
		} else if (isAlreadyLoggedIn(req.getResponseCookie(), guideHtml)) {
			ret = 0;
		} else if (judgeRoaming != null) {
			boolean isRoaming = false;

			LogUtil2.logInfo("AuthenPortal", "judgeRoaming: " + judgeRoaming);
			CmccWifiUtils.logMessage("AuthenPortal judgeRoaming: " + judgeRoaming);
			String[] judgeRoamings = judgeRoaming.split(";");
			for (int i = 0; i < judgeRoamings.length; i++) {
				if (guideHtml.indexOf(judgeRoamings[i]) != -1) {
					isRoaming = true;
					break;
				}
			}
			if (isRoaming)
				ret = 3;
			else if (processGuideResponse(guideHtml, req.getCookie()))
				ret = 1;
			else {
				LogUtil2.logInfo("AuthenPortal", "unknown page:\r\n" + guideHtml);
				// 未知错误页面，不清除session，以防Already loginned!~被拦截
				lastPageBody = null;
				preCookie = req.getCookie(); // keep last cookie
				sessionHolder.getCmccState().setPreCookie(preCookie);
				// ret stays 4, so the caller sees no usable portal page while lastResponse carries
				// UNKNOWN_PORTAL and the cookie of this response is kept.
				lastResponse = new PortalResponseObj(ErrorMessagesModule.UNKNOWN_PORTAL,
						null, null);
			}
		} else if (processGuideResponse(guideHtml, req.getCookie())) {
			ret = 1;
		} else {
			LogUtil2.logInfo("AuthenPortal", "unknown page:\r\n" + guideHtml);
			// 未知错误页面，不清除session，以防Already loginned!~被拦截
			lastPageBody = null;
			preCookie = req.getCookie(); // keep last cookie
			sessionHolder.getCmccState().setPreCookie(preCookie);
			lastResponse = new PortalResponseObj(ErrorMessagesModule.UNKNOWN_PORTAL,
					null, null);
		}
		return ret;
	};

	/**
	 * Entry point for a login started from the app. Org SSIDs (keys of getOrgSsidCache) always
	 * re-run the pre-login. Other SSIDs go straight to mainLogin when perLoginParams is filled,
	 * and otherwise pick a path from the stored pre-login result: 5 waits for the running
	 * pre-login; -1, 4, 1, 2 and 3 re-run it; any other value returns 0 without contacting the
	 * portal.
	 */
	public int loginWithApplication(final String userName,
			final String password, final String clientType, final int pwdType,
			final String pwdColumn, CMCCApplication application,
			WlanStateChangeTool stateTool, final String judgeRoaming, String ssid) {
		boolean isOrg = application.getCmccManager().getOrgSsidCache().containsKey(ssid);
		if (isOrg) {
			CmccWifiUtils.logMessage("政企走全流程登陆");
			return preLoginThenLogin(userName, password, clientType, pwdType,
					pwdColumn, application, stateTool, judgeRoaming, ssid);
		}
		if (perLoginParams != null && perLoginParams.size() > 0) {
			LogUtil2.logInfo("AuthenPortal", "已经预登陆，直接登陆1");
			CmccWifiUtils.logMessage("AuthenPortal 已经预登陆，直接登陆");
			return mainLogin(application, userName, password, clientType,
					pwdType, pwdColumn, ssid);
		} else {
			LogUtil2.logInfo("AuthenPortal", "已经预登陆，直接登陆2");
			int ret;
			int preLoginState = stateTool.getCmccState().getPerLoginResult();
			if (preLoginState == 5) { // 等待预登陆
				LogUtil2.logInfo("AuthenPortal", "已经预登陆，直接登陆3");
				CmccWifiUtils.logMessage("无预登陆参数  等待预登陆并进行登陆");
				preLoginResult = waitForPreLogin(userName, password, clientType, pwdType,
						application);
				// waitForPreLogin remaps results, so 3 here means the background pre-login found a
				// guide page and the login can go ahead; 0, 2 and -1 are returned as they are.
				if (preLoginResult == 3) {
					preLoginResult = mainLogin(application, userName, password, clientType,
							pwdType, pwdColumn, ssid);
				}
				ret = preLoginResult;
			} else {
				LogUtil2.logInfo("AuthenPortal", "已经预登陆，直接登陆4");
				if (preLoginState == -1 || preLoginState == 4) {
					CmccWifiUtils.logMessage("无预登陆参数  /预登陆失败，重新走预登陆和登陆");
					ret = preLoginThenLogin(userName, password, clientType, pwdType,
							pwdColumn, application, stateTool, judgeRoaming, ssid);
				} else if (preLoginState == 2
						|| preLoginState == 1
						|| preLoginState == 3) {
					LogUtil2.logInfo("AuthenPortal", "已经预登陆，直接登陆6");
					CmccWifiUtils.logMessage("无预登陆参数  预登陆成功，但是去无预登陆参数，数据有误，清除预登陆参数，重新走预登陆登陆");
					ret = preLoginThenLogin(userName, password, clientType, pwdType,
							pwdColumn, application, stateTool, judgeRoaming, ssid);
				} else {
					LogUtil2.logInfo("AuthenPortal", "已经预登陆，直接登陆7");
					CmccWifiUtils.logMessage("无预登陆参数  已登录，可能是客户端外登录");
					ret = 0;
				}
			}
			return ret;
		}
	}

	/**
	 * Login path for the keep-online service; it returns -1 for any SSID other than the two it
	 * checks. Unlike loginWithApplication it never waits for a running pre-login: for states 5,
	 * -1, 4, 1, 2 and 3 it runs authenticate itself, reports the result through
	 * perLoginFinishStateUpdate, and logs in only when the result is 1, 2 or 3 and perLoginParams
	 * is filled; 0 passes through and anything else becomes -1.
	 */
	public int loginForKeepOnline(final String userName,
			final String password, final String clientType, final int pwdType,
			final String pwdColumn, CMCCService service,
			WlanStateChangeTool stateTool, final String judgeRoaming,
			String ssid, PerferceConfiger config) {
		LogUtil2.logDebug("keeptrace", "keeptrace:keepONline");
		if (!"CMCC".equals(ssid) && !"CMCC-WEB".equals(ssid)) {
			return -1;
		}
		if (perLoginParams != null && perLoginParams.size() > 0) {
			LogUtil2.logInfo("AuthenPortal", "loginForKeepOnline 已经预登陆，直接登陆");
			CmccWifiUtils.logMessage("AuthenPortal loginForKeepOnline 已经预登陆，直接登陆");
			return mainLoginForService(service, userName, password, clientType,
					pwdType, pwdColumn, ssid, config);
		} else {
			int ret;
			int preLoginState = stateTool.getCmccState().getPerLoginResult();
			if (preLoginState == 5) { // 正在预登陆
				LogUtil2.logInfo("AuthenPortal", "loginForKeepOnline 正在预登陆，，， ");
				CmccWifiUtils.logMessage("loginForKeepOnline 正在预登陆，，， ");
				ret = authenticate(new LoginRequest(), judgeRoaming);
				service.perLoginFinishStateUpdate(ret, ssid);
				if (perLoginParams != null && perLoginParams.size() > 0
						&& (ret == 2 || ret == 1 || ret == 3)) {
					LogUtil2.logInfo("AuthenPortal",
							"loginForKeepOnline 已经预登陆1，直接登陆1");
					CmccWifiUtils.logMessage("AuthenPortal loginForKeepOnline 已经预登陆1，直接登陆1");
					ret = mainLoginForService(service, userName, password,
							clientType, pwdType, pwdColumn, ssid, config);
				} else if (ret == 0) {
					CmccWifiUtils.logMessage(" loginForKeepOnline 已登录1，可能是客户端外登录1");
					ret = 0;
				} else {
					CmccWifiUtils.logMessage("loginForKeepOnline 登录失败1");
					ret = -1;
				}
			} else if (preLoginState == -1 || preLoginState == 4) {
				LogUtil2.logInfo("AuthenPortal", "loginForKeepOnline 无预登陆参数  /预登陆失败，重新走预登陆和登陆");
				CmccWifiUtils.logMessage("loginForKeepOnline 无预登陆参数  /预登陆失败，重新走预登陆和登陆");
				ret = authenticate(new LoginRequest(), judgeRoaming);
				service.perLoginFinishStateUpdate(ret, ssid);
				if (perLoginParams != null && perLoginParams.size() > 0
						&& (ret == 2 || ret == 1 || ret == 3)) {
					LogUtil2.logInfo("AuthenPortal", "loginForKeepOnline 已经预登陆2，直接登陆2");
					CmccWifiUtils.logMessage("AuthenPortal loginForKeepOnline 已经预登陆2，直接登陆2");
					ret = mainLoginForService(service, userName, password,
							clientType, pwdType, pwdColumn, ssid, config);
				} else if (ret == 0) {
					CmccWifiUtils.logMessage(" 已登录2，loginForKeepOnline 可能是客户端外登录2");
					ret = 0;
				} else {
					CmccWifiUtils.logMessage("loginForKeepOnline 登录失败2");
					ret = -1;
				}
			} else if (preLoginState == 2
					|| preLoginState == 1
					|| preLoginState == 3) {
				CmccWifiUtils.logMessage("loginForKeepOnline 无预登陆参数  预登陆成功，但是去无预登陆参数，数据有误，清除预登陆参数，重新走预登陆登陆");
				ret = authenticate(new LoginRequest(), judgeRoaming);
				service.perLoginFinishStateUpdate(ret, ssid);
				if (perLoginParams != null && perLoginParams.size() > 0
						&& (ret == 2 || ret == 1 || ret == 3)) {
					LogUtil2.logInfo("AuthenPortal", "loginForKeepOnline 已经预登陆3，直接登陆3");
					CmccWifiUtils.logMessage("AuthenPortal loginForKeepOnline 已经预登陆3，直接登陆3");
					ret = mainLoginForService(service, userName, password,
							clientType, pwdType, pwdColumn, ssid, config);
				} else if (ret == 0) {
					CmccWifiUtils.logMessage(" loginForKeepOnline 已登录3，可能是客户端外登录3");
					ret = 0;
				} else {
					CmccWifiUtils.logMessage(" loginForKeepOnline 登录失败3");
					ret = -1;
				}
			} else {
				CmccWifiUtils.logMessage("loginForKeepOnline 无预登陆参数  已登录，可能是客户端外登录===" + preLoginState);
				service.perLoginFinishStateUpdate(preLoginState, ssid);
				ret = 0;
			}
			return ret;
		}
	}

	/**
	 * Blocks the calling thread until the background pre-login reports through the listener
	 * installed on the application, or until releaseLoginWait opens the condition variable. The
	 * listener copies the reported parameters, cookie and service URL into this object and the
	 * shared state, then remaps the result: 1 or 2 becomes 3, 3 becomes 2, 0 stays 0, anything
	 * else -1. The listener is removed before returning.
	 */
	private int waitForPreLogin(final String userName, final String password,
			final String clientType, final int pwdType, CMCCApplication application) {
		LogUtil2.logInfo("AuthenPortal", "等待预登陆");
		CmccWifiUtils.logMessage("AuthenPortal 等待预登陆");
		// A new condition variable per wait; it starts closed, so block() below waits until open()
		// is called.
		loginWaiter = new ConditionVariable();
		// Preset so that a wait released through releaseLoginWait before the listener runs returns
		// -1.
		preLoginResult = -1;
		application.setAuthenPortalListener(new PortalResponseListener() {

			@Override
			public void onPortalResponse(CMCCApplication wifiApplication, int result,
					String strServiceUrl, Map<String, String> connParams,
					String szPreCookie, PortalResponseObj portalResponseObj) {
				LogUtil2.logDebug("AuthenPortal", "预登陆完成 结果为 " + result);
				CmccWifiUtils.logMessage("AuthenPortal 预登陆完成 结果为 " + result);
				LogUtil2.logInfo("AuthenPortal", "PortalResponseObj code="
						+ portalResponseObj.getCode());
				LogUtil2.logInfo("AuthenPortal", "PortalResponseObj msg="
						+ portalResponseObj.getMsg());
				LogUtil2.logInfo("AuthenPortal",
						"PortalResponseObj ExceptionDetail Message="
								+ portalResponseObj.getExceptionDetail());
				sessionHolder.getCmccState().setPortalConnParams_perLogin(connParams);
				sessionHolder.getCmccState().setPreCookie(szPreCookie);
				sessionHolder.getCmccState().setWlanServiceUrl(strServiceUrl);
				perLoginParams = connParams;
				preCookie = szPreCookie;
				serviceUrl = strServiceUrl;
				lastResponse = portalResponseObj;
				if (result == 2 || result == 1) {
					preLoginResult = 3;
				} else if (result == 3) {
					preLoginResult = 2;
				} else if (result == 0) {
					preLoginResult = 0;
				} else {
					preLoginResult = -1;
				}
				synchronized (loginWaiter) {
					LogUtil2.logDebug("AuthenPortal", "等待结束");
					CmccWifiUtils.logMessage("AuthenPortal 等待结束 ");
					loginWaiter.open();
				}
			}
		});

		synchronized (loginWaiter) {
			try {
				LogUtil2.logDebug("AuthenPortal", "等待预登陆");
				CmccWifiUtils.logMessage("AuthenPortal 等待预登陆 ");
				loginWaiter.block();
			} catch (Exception e) {
			}
		}
		LogUtil2.logDebug("AuthenPortal", "返回登录结果");
		CmccWifiUtils.logMessage("AuthenPortal 返回登录结果 ");
		application.clearAuthenPortalListener();
		return preLoginResult;
	}

	/**
	 * Runs authenticate, stores its result in the shared state and continues by it: 0 returns 0; 1
	 * or 2 logs in, through mainLogin for org SSIDs and through loginWithApplication for others,
	 * which now finds perLoginParams filled and goes to mainLogin; 3 returns -1 on the edu and
	 * free SSIDs and 2 elsewhere; anything else returns -1.
	 */
	private int preLoginThenLogin(final String userName, final String password,
			final String clientType, final int pwdType, final String pwdColumn,
			CMCCApplication application, WlanStateChangeTool stateTool,
			final String judgeRoaming, String ssid) {
		int ret;
		LogUtil2.logInfo("AuthenPortal", "未进行预登陆，先进行预登陆");
		ret = authenticate(new LoginRequest(), judgeRoaming);
		stateTool.getCmccState().setPerLoginResult(ret);
		if (ret == 0)
			return 0;
		else if (ret == 1 || ret == 2) {
			boolean isOrg = application.getCmccManager().getOrgSsidCache()
					.containsKey(ssid);
			if (isOrg) {
				LogUtil2.logInfo("AuthenPortal", "政企登陆");
				CmccWifiUtils.logMessage("AuthenPortal 政企登陆");
				return mainLogin(application, userName, password, clientType,
						pwdType, pwdColumn, ssid);
			} else
				return loginWithApplication(userName, password, clientType,
						pwdType, pwdColumn, application, stateTool,
						judgeRoaming, ssid);
		} else if (ret == 3) {
			if (ssid.equals("CMCC-EDU")
					|| ssid.equals(Constant.freeSsid)) {
				return -1;
			}
			return 2;
		} else {
			return -1;
		}
	}

	/**
	 * Needs perLoginParams from a pre-login; without them it records UNKNOWN_PORTAL, clears the
	 * session and returns -1. With them it sends the login through requestAuth, validates the
	 * reply with parseLoginResponse, clears the session when the reply is rejected, and returns 1
	 * on success.
	 */
	private int mainLogin(CMCCApplication application, final String userName,
			final String password, final String clientType, int pwdType,
			final String pwdColumn, String ssid) {
		Log.d("authtrace:", "mainLogin");
		LoginRequest loginRequest = new LoginRequest();
		if (preCookie != null) {
			loginRequest.setCookie(preCookie);
		}
		LoginResult loginResult;
		if (perLoginParams != null && perLoginParams.size() != 0) {
			if (isCancelled()) {
				LogUtil2.logInfo("AuthenPortal", "cancelled before requestAuth.");
				CmccWifiUtils.logMessage("cancelled before requestAuth.");
				return -1;
			} else {
				loginResult = requestAuth(application, preCookie, userName,
						password, clientType, pwdType, pwdColumn, ssid);
				CmccWifiUtils.logMessage("loginResult" + loginResult);
				if (!loginResult.isSuccess()) {
					LogUtil2.logInfo("AuthenPortal", "Fail to request Portal authentication!");
					CmccWifiUtils.logMessage("Fail to request Portal authentication!");
					return -1;
				} else if (!parseLoginResponse(application, loginResult)) {
					LogUtil2.logInfo("AuthenPortal", "Invalid Login Response!");
					CmccWifiUtils.logMessage("Invalid Login Response!");
					clearSession();
					return -1;
				} else {
					// A cancel that arrived while the request was in flight undoes the login: the
					// method logs out and returns -1 if that logout succeeds; if the logout fails,
					// the login stands and 1 is returned.
					if (isCancelled()) {
						LogUtil2.logInfo("AuthenPortal",
								"cancelled after login success, ignore!");
						CmccWifiUtils.logMessage("cancelled after login success, ignore!");
						if (logoutFromApplication(application)) {
							return -1;
						}
					}

					// Except on the free SSID, the user name and the AC name are added to
					// loginParams, which parseLoginResponse has just filled for logout, so
					// getAcName keeps answering after perLoginParams is cleared.
					if (loginParams != null) {
						String currentNetName = WifiUtils.getConnectedSsid(application);
						if (!Constant.freeSsid.equals(currentNetName)) {
							loginParams.put(userKey, userName);
							loginParams.put(acNameKey,
									perLoginParams.get(acNameKey));
						}
					}
					return 1;
				}
			}
		} else {
			Log.d("authtrace:", "connParams_perLogin");
			LogUtil2.logInfo("AnthenPortal",
					"Fail to get Guide Parameters from Guide page!~");
			CmccWifiUtils.logMessage("Fail to get Guide Parameters from Guide page!~");
			lastResponse = new PortalResponseObj(ErrorMessagesModule.UNKNOWN_PORTAL,
					null, null);
			clearSession();
			return -1;
		}
	}

	/**
	 * Service-side twin of mainLogin: the request is built with the given preference config
	 * through requestAuthWithConfig, the reply is judged by parseLoginResponseForService, and a
	 * late cancel logs out through the service; the user name and AC name are not added to
	 * loginParams.
	 */
	private int mainLoginForService(CMCCService service,
			final String userName, final String password,
			final String clientType, int pwdType, final String pwdColumn,
			String ssid, PerferceConfiger config) {
		LoginRequest loginRequest = new LoginRequest();
		if (preCookie != null) {
			loginRequest.setCookie(preCookie);
		}
		LoginResult loginResult;
		if (perLoginParams != null && perLoginParams.size() != 0) {
			if (isCancelled()) {
				LogUtil2.logInfo("AuthenPortal", "cancelled before requestAuth.");
				CmccWifiUtils.logMessage("cancelled before requestAuth.");
				return -1;
			} else {
				loginResult = requestAuthWithConfig(CMCCApplication.sharedApp,
						preCookie, userName, password, clientType, pwdType,
						pwdColumn, ssid, config);
				if (!loginResult.isSuccess()) {
					LogUtil2.logInfo("AuthenPortal",
							"Fail to request Portal authentication!");
					CmccWifiUtils.logMessage("Fail to request Portal authentication!");
					return -1;
				} else if (!parseLoginResponseForService(service, loginResult)) {
					LogUtil2.logInfo("AuthenPortal", "Invalid Login Response!");
					CmccWifiUtils.logMessage("Invalid Login Response!");
					clearSession();
					return -1;
				} else {
					if (isCancelled()) {
						LogUtil2.logInfo("AuthenPortal",
								"cancelled after login success, ignore!");
						CmccWifiUtils.logMessage("cancelled after login success, ignore!");
						if (logoutFromService(service)) {
							return -1;
						}
					}
					return 1;
				}
			}
		} else {
			LogUtil2.logInfo("AnthenPortal",
					"Fail to get Guide Parameters from Guide page!~");
			CmccWifiUtils.logMessage("Fail to get Guide Parameters from Guide page!~");
			lastResponse = new PortalResponseObj(ErrorMessagesModule.UNKNOWN_PORTAL,
					null, null);
			clearSession();
			return -1;
		}
	}

	/**
	 * Sends the logout with the pre-login cookie for the SSID the application is connected to.
	 * requestLogout gives 0 when sent, 1 when the send failed with the I/O error text in the body,
	 * 2 on other failures; 2 returns false at once, while 0 and 1 go to checkLogoutResponse, which
	 * for 1 accepts the logout when the device is offline.
	 */
	public boolean logoutFromApplication(CMCCApplication application) {
		LoginRequest loginRequest = new LoginRequest();
		if (preCookie != null) {
			loginRequest.setCookie(preCookie);
		}
		String currentSsid = null;
		if (application != null) {
			currentSsid = WifiUtils.getConnectedSsid(application);
		}
		int responseCode = requestLogout(loginRequest, currentSsid);
		if (responseCode == 2) {
			LogUtil2.logInfo("AuthenPortal", "Fail to logout request!");
			CmccWifiUtils.logMessage("Fail to logout request!");
			return false;
		}
		String responseBody = loginRequest.getResponseBody();
		return checkLogoutResponse(responseBody, responseCode);
	}

	/**
	 * Same as logoutFromApplication, reading the connected SSID from the service instead.
	 */
	public boolean logoutFromService(CMCCService service) {
		LoginRequest loginRequest = new LoginRequest();
		if (preCookie != null) {
			loginRequest.setCookie(preCookie);
		}
		String currentSsid = null;
		if (service != null) {
			currentSsid = WifiUtils.getConnectedSsid(service);
		}
		int responseCode = requestLogout(loginRequest, currentSsid);
		if (responseCode == 2) {
			LogUtil2.logInfo("AuthenPortal", "Fail to logout request!");
			CmccWifiUtils.logMessage("Fail to logout request!");
			return false;
		}
		String responseBody = loginRequest.getResponseBody();
		return checkLogoutResponse(responseBody, responseCode);
	}

	/**
	 * Cancellation stays set until resetCancelled, so a caller must reset it before the next login
	 * or mainLogin returns -1 before sending anything.
	 */
	public void markCancelled() {
		synchronized (cancelled) {
			cancelled = true;
		}
	}

	public void resetCancelled() {
		synchronized (cancelled) {
			cancelled = false;
		}
	}

	private boolean isCancelled() {
		synchronized (cancelled) {
			return cancelled;
		}
	}

	/**
	 * Returns the logout URL without sending anything. It first writes is_newinterface=false into
	 * perLoginParams when the key is missing, which the builders below rely on. New-interface
	 * sessions use LogoffURL from perLoginParams, old ones the action kept in loginParams; a blank
	 * value leaves currentLogoutUrl as it was.
	 */
	public String getLogoffUrl() {

		if (perLoginParams.get("is_newinterface") == null) {
			perLoginParams.put("is_newinterface", "false");
		}
		if (perLoginParams.get("is_newinterface").equals("true")) {
			String loginfoUrl = perLoginParams.get("LogoffURL");

			if (loginfoUrl != null && loginfoUrl.trim().length() > 0) {
				currentLogoutUrl = loginfoUrl.trim();
			}
		} else {
			String action = loginParams.get("action");
			if (action != null && action.trim().length() > 0)
				currentLogoutUrl = action.trim();
		}
		return currentLogoutUrl;
	}

	/**
	 * Builds the body of an account request. perLoginParams must hold is_newinterface, as set by
	 * parseLoginForm or getLogoffUrl, and on the new-interface path also wlanacssid. When that
	 * SSID is the lowercase web or edu name it returns an XML account check document with client
	 * type 02 or 09 and USER from loginParams; otherwise it joins loginParams as key=value pairs
	 * with "&" in HashMap order, URL-encoding a WLANDIG value that is not the first pair.
	 */
	public String buildAuthParams(Context context) {
		StringBuffer params = new StringBuffer();
		String paramsss = "";
		String ssid = perLoginParams.get("wlanacssid");
		String userName = perLoginParams.get("USER");
		boolean isT = RoamingTools.isRoamingSsid(ssid);
		if (perLoginParams.get("is_newinterface").equals("true")) {
			// 携带的ssid是cmcc-web或cmcc-edu
			if (ssid.equals("cmcc-web") || ssid.equals("cmcc-edu")) {
				String clientType = null;
				if ("cmcc-web".equals(ssid))
					clientType = "02";
				else if ("cmcc-edu".equals(ssid))
					clientType = "09";

				Document doc = RequestXmlBuilder.createAccountCheckDocument(
						RequestHeaderNewModule.initRequestHeader(CMCCApplication.sharedApp, isT,
								CMCCApplication.sharedApp.getCmccManager()
										.getMperferce(), ssid, false, null),
						loginParams.get(userKey), clientType);
				paramsss = doc != null ? XmlUtils.toXmlString(doc) : null;
				return paramsss;

			}
		}
		// Example: loginParams {a=1, WLANDIG=x y} gives "a=1&WLANDIG=x+y" when a is iterated
		// first, because URLEncoder turns the space into "+".
		Iterator<String> iter = loginParams.keySet().iterator();

		if (iter.hasNext()) {
			String keyString = iter.next();
			params.append(keyString + "=" + loginParams.get(keyString));
			while (iter.hasNext()) {
				keyString = iter.next();
				String value = loginParams.get(keyString);
				if ("WLANDIG".equals(keyString)) {
					value = URLEncoder.encode(value);
				}
				params.append("&" + keyString + "=" + value);
			}
		}
		return params.toString();
	}

	/**
	 * Joins loginParams into a form string the same way as the last part of buildAuthParams, with
	 * no new-interface branch.
	 */
	public String buildFormParams() {
		StringBuffer params = new StringBuffer();
		String ssid = perLoginParams.get("wlanacssid");
		String userName = perLoginParams.get("USER");
		boolean isT = RoamingTools.isRoamingSsid(ssid);
		Iterator<String> iter = loginParams.keySet().iterator();

		if (iter.hasNext()) {
			String keyString = iter.next();
			params.append(keyString + "=" + loginParams.get(keyString));
			while (iter.hasNext()) {
				keyString = iter.next();
				String value = loginParams.get(keyString);
				if ("WLANDIG".equals(keyString)) {
					value = URLEncoder.encode(value);
				}
				params.append("&" + keyString + "=" + value);
			}
		}
		return params.toString();
	}

	/**
	 * Like buildAuthParams, but every new-interface portal gets an XML account check document,
	 * built with the header overload that takes this authenticator and with USER from
	 * perLoginParams; client type is 02 or 09 for the lowercase web and edu SSIDs and null for
	 * others. perLoginParams must hold is_newinterface.
	 */
	public String buildRequestPayload() {
		StringBuffer params = new StringBuffer();
		Document doc;
		if (perLoginParams.get("is_newinterface").equals("true")) {
			String ssid = perLoginParams.get("wlanacssid");
			String userName = perLoginParams.get("USER");
			String clientType = null;
			if ("cmcc-web".equals(ssid))
				clientType = "02";
			else if ("cmcc-edu".equals(ssid))
				clientType = "09";
			boolean isT = RoamingTools.isRoamingSsid(ssid);
			doc = RequestXmlBuilder.createAccountCheckDocument(
					RequestHeaderNewModule.initRequestHeader(CMCCApplication.sharedApp, this,
							ssid, userName), userName, clientType);
			return doc != null ? XmlUtils.toXmlString(doc) : null;

		}
		Iterator<String> iter = loginParams.keySet().iterator();

		if (iter.hasNext()) {
			String keyString = iter.next();
			params.append(keyString + "=" + loginParams.get(keyString));
			while (iter.hasNext()) {
				keyString = iter.next();
				String value = loginParams.get(keyString);
				if ("WLANDIG".equals(keyString)) {
					value = URLEncoder.encode(value);
				}
				params.append("&" + keyString + "=" + value);
			}
		}
		return params.toString();
	}

	/**
	 * Joins perLoginParams as key=value pairs with "&" and no encoding; requestAuth saves the
	 * result as the portal_url preference. Example: {wlanuserip=u, action=A} may give
	 * "wlanuserip=u&action=A", the order following the HashMap.
	 */
	public String buildConnParams() {
		StringBuffer params = new StringBuffer();

		Iterator<String> iter = perLoginParams.keySet().iterator();

		if (iter.hasNext()) {
			String keyString = iter.next();
			params.append(keyString + "="
					+ perLoginParams.get(keyString));
			while (iter.hasNext()) {
				keyString = iter.next();
				params.append("&" + keyString + "="
						+ perLoginParams.get(keyString));
			}
		}
		return params.toString();
	}

	public String getPreCookie() {
		return preCookie;
	}

	/**
	 * Ignores null, so a page without a cookie cannot wipe a known one; setPreCookieOnly assigns
	 * even null.
	 */
	public void setPreCookie(String preCookie) {
		if (preCookie != null)
			this.preCookie = preCookie;
	}

	/**
	 * Turns a portal reply into perLoginParams. An "AppUA" page is cut to its html element,
	 * stripped of comment markers so content inside comments is parsed too, and scanned for the
	 * login form. A login_req page is scanned as it is and also yields the service URL. Any other
	 * page is treated as a redirect: its next URL is extracted and fetched, and the method
	 * recurses on that reply until a form page, a missing URL, a failed fetch or a cancel stops
	 * it.
	 */
	private boolean processGuideResponse(String guideHtml, String szCookie) {
		// 页面分为三种：跳转页面、多次跳转页面、guide页面(即login_req页面)
		boolean ret = false;
		String subGuideHtml;
		CmccWifiUtils.logMessage("guide response:\r\n" + guideHtml);
		String mark_cmcccs_loginreq = cmcccsTag + fieldSeparator + loginReqTag; // cmcccs|login_req

		if (guideHtml == null) {
			lastResponse = new PortalResponseObj(ErrorMessagesModule.UNKNOWN_ALL, null,
					null);
			return false;
		}

		if ((guideHtml != null && guideHtml
				.indexOf(mark_cmcccs_loginreq) != -1)
				|| (guideHtml != null && guideHtml.indexOf("AppUA") != -1)) {
			if (guideHtml.indexOf("AppUA") != -1) {

				subGuideHtml = guideHtml.substring(
						guideHtml.toLowerCase().indexOf("<html>"),
						guideHtml.toLowerCase().indexOf("</html>"));
				subGuideHtml = subGuideHtml.replaceAll("<!--", "");
				subGuideHtml = subGuideHtml.replaceAll("-->", "");
				ret = parseLoginForm(subGuideHtml, loginFormName,
						perLoginParams);

				// In this branch the service URL, page body and cookie are stored only after the
				// form parsed; the login_req branch below stores them before parsing, so they are
				// updated even when no form is found.
				if (ret) {
					serviceUrl = perLoginParams.get("RecordsInfoURL");
					sessionHolder.getCmccState().setWlanServiceUrl(serviceUrl);
					lastPageBody = guideHtml;
					preCookie = szCookie; // update preCookie
					sessionHolder.getCmccState().setPreCookie(preCookie);
					CmccWifiUtils.logMessage("subguideHtml: " + subGuideHtml);
					CmccWifiUtils.logMessage("connParams_perLogin: " + perLoginParams);
					LogUtil2.logInfo("connParams_perLogin", "connParams_perLogin:"
							+ perLoginParams);
				} else {
					lastResponse = new PortalResponseObj(
							ErrorMessagesModule.UNKNOWN_PORTAL, null, null);
					ret = false;
				}
			} else {
				subGuideHtml = guideHtml;
				serviceUrl = CmccWifiUtils.parseWlanServiceUrl(subGuideHtml);
				sessionHolder.getCmccState().setWlanServiceUrl(serviceUrl);
				lastPageBody = guideHtml;
				preCookie = szCookie; // update preCookie
				sessionHolder.getCmccState().setPreCookie(preCookie);

				ret = parseLoginForm(subGuideHtml, loginFormName,
						perLoginParams);

				if (ret) {
					CmccWifiUtils.logMessage("connParams_perLogin: " + perLoginParams);
				} else {
					lastResponse = new PortalResponseObj(
							ErrorMessagesModule.UNKNOWN_PORTAL, null, null);
					ret = false;
				}
			}
		} else { // 跳转页面，不能作为登录页
			try {
				// 解析跳转页面的URL，多次请求后才是login_req页面
				String redirectInfo = extractRedirectLocation(guideHtml);
				if (redirectInfo != null && redirectInfo.trim().length() > 0) {
					if (isCancelled()) {
						CmccWifiUtils.logMessage("cancelled before send redirect request in processRedirectData.");
						return false;
					}
					LogUtil2.logInfo("AuthenPortal", "redirect url is:" + redirectInfo);
					LoginRequest login_req = new LoginRequest();
					// When sendGet returns false the method ends with ret still false and
					// lastResponse untouched.
					if (login_req.sendGet(false, redirectInfo)) {
						subGuideHtml = login_req.getResponseBody();
						return processGuideResponse(subGuideHtml,
								login_req.getCookie());
					}
				} else {
					lastResponse = new PortalResponseObj(
							ErrorMessagesModule.UNKNOWN_PORTAL, null, null);
					ret = false;
				}
			} catch (CMCCWifiAuthException e) {
				lastResponse = new PortalResponseObj(e);
				ret = false;
			}
		}
		return ret;
	}

	/**
	 * Tries the redirect styles in a fixed order and returns the first hit: portalurl hidden
	 * input, parameters inside the first HTML comment, window.location.href, a nexturl tag, and
	 * last a meta refresh whose target page holds a var url. Only the last one makes a network
	 * request, so the text checks run before it.
	 */
	private String extractRedirectLocation(String guideHtml)
			throws CMCCWifiAuthException {
		CmccWifiUtils.logMessage("start extractRedirectLocation...");

		// 尝试提取 portalurl 隐藏字段作为认证平台地址
		String location = extractPortalUrl(guideHtml);
		if (location != null) {
			CmccWifiUtils.logMessage("portalurl is match!");
			return location;
		}
		CmccWifiUtils.logMessage("no portalurl!");

		location = extractAirportUrl(guideHtml);
		if (location != null) {
			CmccWifiUtils.logMessage("Beijing airport is match!");
			return location;
		}
		CmccWifiUtils.logMessage("not Beijing airport!");

		location = extractWindowLocationHref(guideHtml);
		if (location != null) {
			CmccWifiUtils.logMessage("window.location.href is match!");
			return location;
		}
		CmccWifiUtils.logMessage("no window.location.href!");

		location = extractNextUrl(guideHtml);
		if (location != null) {
			CmccWifiUtils.logMessage("NextUrl is match!");
			return location;
		}
		CmccWifiUtils.logMessage("no NextUrl!");

		location = extractVarUrl(guideHtml);
		if (location != null) {
			CmccWifiUtils.logMessage("extractVarUrl is match!");
			return location;
		}
		CmccWifiUtils.logMessage("no extractVarUrl!");

		return null;
	}

	/**
	 * Follows the page's meta refresh URL with a GET, over HTTPS when the URL starts with https,
	 * and takes the first quoted string after "var url" in the reply. Example: a reply containing
	 * var url = "p"; yields p. No refresh URL, a failed GET, a null body or a missing marker gives
	 * null.
	 */
	private String extractVarUrl(String guideHtml) throws CMCCWifiAuthException {

		CmccWifiUtils.logMessage("AnhuiAuthenProcessor.parseRedirectData:"
				+ guideHtml);

		String LoginURL = extractMetaRefreshUrl(guideHtml);

		String tmp = null;
		if (LoginURL == null)
			return LoginURL;
		else {
			boolean isHttps = LoginURL.startsWith(httpsScheme);

			LoginRequest request = new LoginRequest();
			if (request.sendGet(isHttps, LoginURL)) {
				String resultBody = request.getResponseBody();

				if (resultBody != null) {
					int begin = -1;
					int end = -1;

					begin = resultBody.indexOf(varUrlAttr);

					if (begin != -1) {
						begin = resultBody.indexOf("\"", begin);

						if (begin != -1) {
							end = resultBody.indexOf("\"", begin + 1);
							if (end != -1) {
								tmp = resultBody.substring(begin + 1, end);
							}
						}
					}
				}
				return tmp;
			}
		}
		return null;
	}

	/**
	 * Parses the page as gb2312 and returns the text after "URL=" in the content of the first
	 * refresh meta tag that has it. Example: content "0; URL=p" gives "p"; a lowercase url= is not
	 * matched and the scan moves to the next refresh tag.
	 */
	private String extractMetaRefreshUrl(String guideHtml) {
		Parser parser = Parser.createParser(guideHtml, "gb2312");

		String refreshURL = null;
		try {
			NodeList nodeList = parser
					.extractAllNodesThatMatch(new NodeClassFilter(MetaTag.class));

			for (int i = 0; i < nodeList.size(); i++) {
				MetaTag metaTag = (MetaTag) nodeList.elementAt(i);
				if (refreshAttr.equalsIgnoreCase(metaTag
						.getAttribute(httpEquivAttr))) {
					String content = metaTag.getAttribute(contentAttr);

					int index = content.indexOf(urlPrefix);
					if (index != -1) {
						refreshURL = content.substring(index
								+ urlPrefix.length());
						return refreshURL;
					}
				}
			}
		} catch (ParserException e) {
			e.printStackTrace();
		}
		return refreshURL;
	}

	/**
	 * Keeps only the query part of the comment-derived URL and puts the authenportal_var_base
	 * property in front of it: "u?wlanacname=a&wlanacip=b&wlanuserip=c" becomes that base followed
	 * by "?wlanacname=a&wlanacip=b&wlanuserip=c".
	 */
	private String extractAirportUrl(String guideHtml) {
		String paramsUrl = extractAirportParams(guideHtml);
		if (paramsUrl != null) {
			int begIndex = paramsUrl.indexOf("?");
			paramsUrl = PropertiesUtil.getWlanProperty("authenportal_var_base") + paramsUrl.substring(begIndex);

			CmccWifiUtils.logMessage("Beijing Airport url is:"+paramsUrl);
		}
		return paramsUrl;
	}

	/**
	 * Reads the first HTML comment of the page as name=value items separated by ";" and needs all
	 * four of pweb, acid, ss6 and ss5. Example: the comment pweb="u"; acid=a; ss6=b; ss5=c gives
	 * "u?wlanacname=a&wlanacip=b&wlanuserip=c". A missing item, an empty comment or no comment
	 * gives null.
	 */
	private String extractAirportParams(final String airPortHtml) {
		String pwebUrl = null;
		String acIdParam = null;
		String ss6Param = null;
		String ss5Param = null;
		String commentBody = null;

		// The do/while(false) runs once; it only lets break skip the rest of the scan.
		do {
			int begIndex = -1;
			int endIndex = -1;
			if (airPortHtml != null) {
				begIndex = airPortHtml.indexOf("<!--");
				endIndex = airPortHtml.indexOf("-->");
			}
			// Only the first "<!--" and the first "-->" are used, so items in later comments are
			// never seen.
			if (begIndex != -1 && (begIndex + 4) < airPortHtml.length()
					&& endIndex != -1) {
				commentBody = airPortHtml.substring(begIndex + 4, endIndex);
				if (commentBody == null || commentBody.length() <= 0) {
					break;
				}
				String[] commentlist = commentBody.split(";");
				if (commentlist == null || commentlist.length <= 0) {
					break;
				}
				for (String listItem : commentlist) {
					if (listItem == null || listItem.trim().length() <= 0) {
						continue;
					}
					listItem = listItem.trim();
					if (listItem.startsWith("pweb=")) {
						if (listItem.length() > 5) {
							String tmp = listItem.substring(5);
							pwebUrl = stripQuotes(tmp);
							CmccWifiUtils.logMessage("pweb="+pwebUrl);
						}
					} else if (listItem.startsWith("acid=")) {
						if (listItem.length() > 5) {
							String tmp = listItem.substring(5);
							acIdParam = stripQuotes(tmp);
							CmccWifiUtils.logMessage("acid="+acIdParam);
						}
					} else if (listItem.startsWith("ss6=")) {
						if (listItem.length() > 4) {
							String tmp = listItem.substring(4);
							ss6Param = stripQuotes(tmp);
							CmccWifiUtils.logMessage("ss6="+ss6Param);
						}
					} else if (listItem.startsWith("ss5=")) {
						if (listItem.length() > 4) {
							String tmp = listItem.substring(4);
							ss5Param = stripQuotes(tmp);
							CmccWifiUtils.logMessage("ss5="+ss5Param);
						}
					}
				}
			}
		} while (false);

		if (pwebUrl == null || acIdParam == null || ss6Param == null
				|| ss5Param == null) {
			return null;
		} else {
			StringBuffer buff = new StringBuffer();
			buff.append(pwebUrl);
			buff.append("?");
			buff.append(acNameKey);
			buff.append("=");
			buff.append(acIdParam);
			buff.append("&");
			buff.append(acIpKey);
			buff.append("=");
			buff.append(ss6Param);
			buff.append("&");
			buff.append(userIpKey);
			buff.append("=");
			buff.append(ss5Param);
			return buff.toString();
		}
	}

	/**
	 * Drops one leading and one trailing double quote and returns null for null or empty input. A
	 * value wrapped in quotes loses them; a lone quote, or two quotes, come back as a single
	 * quote, because each strip needs more than one character left.
	 */
	private String stripQuotes(String inputStr) {
		String stripedStr = null;
		if (inputStr != null && inputStr.length() > 0) {
			stripedStr = inputStr;
			if (stripedStr.startsWith("\"") && stripedStr.length() > 1) {
				stripedStr = stripedStr.substring(1);
			}
			if (stripedStr.endsWith("\"") && stripedStr.length() > 1) {
				stripedStr = stripedStr.substring(0, stripedStr.length() - 1);
			}
			if (stripedStr.length() <= 0)
				stripedStr = null;
		}
		return stripedStr;
	}

	/**
	 * Looks for hidden inputs named portalurl, wlanacname and wlanuserip and, when all are
	 * non-empty, returns portalurl?wlanacname=a&wlanuserip=b. extractInputParams lowercases the
	 * whole page first, so the values come back lowercased too; any missing or empty value gives
	 * null.
	 */
	private String extractPortalUrl(String guideHtml) {
		String portalUrl = null;
		Map<String, String> params = extractInputParams(guideHtml);
		if (params.size() > 0) {
			portalUrl = params.get(portalUrlAttr);
			// 拼接portal地址
			String acName = params.get(acNameKey);
			String userIp = params.get(userIpKey);
			if (portalUrl != null && portalUrl.length() > 0 && acName != null
					&& acName.length() > 0 && userIp != null
					&& userIp.length() > 0) {
				portalUrl = new StringBuffer(portalUrl).append("?")
						.append(acNameKey).append("=").append(acName)
						.append("&").append(userIpKey).append("=")
						.append(userIp).toString();
			} else {
				portalUrl = null;
			}
		}
		return portalUrl;
	}

	/**
	 * Takes the value assigned after the first window.location.href. A quoted value ends at the
	 * next quote and an unquoted one at the next ";". Example: window.location.href = "p"; gives
	 * p, window.location.href=p; also gives p, and an unquoted value with no ";" after it gives
	 * null.
	 */
	private String extractWindowLocationHref(String guideHtml) {

		final String keyWord = "window.location.href";
		int keyOccPos = guideHtml.indexOf(keyWord);
		if (keyOccPos != -1) {
			String tmp = guideHtml.substring(keyOccPos + keyWord.length());
			int equPos = tmp.indexOf("=");
			if (equPos != -1 && equPos < tmp.length() - 1) {
				String value = tmp.substring(equPos + 1).trim();
				if (value.length() > 0) {
					int startPos = 0;
					int endPos = 0;
					if (value.startsWith("\"")) {
						startPos = 1;
						endPos = value.indexOf("\"", 1);
					} else {
						endPos = value.indexOf(";", 0);
					}
					if (endPos > startPos) {
						value = value.substring(startPos, endPos);
						return value;
					}
				}
			}
		}

		return null;
	}

	/**
	 * Returns the raw text between the first <nexturl> and </nexturl>, matched case-insensitively
	 * and not trimmed; null when either tag is missing.
	 */
	private String extractNextUrl(String guideHtml) {
		String location = null;
		int tagBeg = -1;
		int tagEnd = -1;

		if (guideHtml != null) {
			tagBeg = guideHtml.toLowerCase().indexOf("<nexturl>");
			tagEnd = guideHtml.toLowerCase().indexOf("</nexturl>");
		}
		if (tagBeg != -1 && tagEnd != -1) {
			location = guideHtml.substring(tagBeg + "<nexturl>".length(),
					tagEnd);
		}
		return location;
	}

	/**
	 * Decides "already online" from the body alone, by a substring match on a fixed news-page
	 * address; a null body gives false.
	 */
	private boolean isAlreadyLoggedIn(String szCookie, String result) {
		// 已登录时请求会被重定向到新闻首页
		boolean alreadyLoggined = false;

		if (result != null && result.indexOf("http://news.baidu.com") >= 0) {
			LogUtil2.logInfo("AnthenPortal", "Already loginned!~");
			CmccWifiUtils.logMessage("Already loginned!~");
			alreadyLoggined = true;
		}
		return alreadyLoggined;
	}

	/**
	 * Removes comment blocks by splitting on "<!--" and keeping what follows "-->" in each piece.
	 * Example: "a<!--b-->c" splits into "a" and "b-->c" and comes back as "ac".
	 */
	private String stripHtmlComments(String html) {
		String[] results = null;
		String searchStr = "<!--";
		results = html.split(searchStr);
		StringBuffer buff = new StringBuffer();
		for (String resutlItem : results) {
			int endIndex = resutlItem.indexOf("-->");
			if (endIndex >= 0
					&& ((endIndex + 3) < resutlItem.length())) {
				buff.append(resutlItem.substring(endIndex + 3));
			} else
				buff.append(resutlItem);
		}
		return buff.toString();
	}

	/**
	 * Finds the first form whose name equals formName exactly, then clears conParam and refills it
	 * with the form's action and every named input that has a value, except clienttype. Returns
	 * true once the form is found, even with no inputs, and false when the page has no such form
	 * or cannot be parsed.
	 */
	private boolean parseLoginForm(String htmlStr, String formName,
			Map<String, String> conParam) {
		String tmp = stripHtmlComments(htmlStr);

		Parser parser = Parser.createParser(tmp, "gb2312");
		FormNameFilter filter = new FormNameFilter(formName);

		try {
			NodeList formList = parser.parse(filter);
			LogUtil2.logDebug("formList", "formList:" + formList);

			if (formList != null && formList.size() > 0) {
				FormTag loginForm = (FormTag) formList.elementAt(0);
				conParam.clear();
				// The clear above runs before is_newinterface and the Redirect XML values are
				// written, so they survive when conParam is perLoginParams. They go to
				// perLoginParams even when conParam is loginParams, so parsing a login reply also
				// resets is_newinterface for the session.
				if(htmlStr.indexOf("AppUA")!=-1){
					perLoginParams.put("is_newinterface", "true");
					parseRedirectXml(htmlStr);
					
				}
				else{
					perLoginParams.put("is_newinterface", "false");
				}

				// 表单提交的URL
				String action = loginForm.getFormLocation();
				if (action != null & action.trim().length() > 0)
					conParam.put("action", action.trim());

				// 表单输入框
				NodeList inputList = loginForm.getFormInputs();
				for (int i = 0; i < inputList.size(); i++) {
					InputTag inputTag = (InputTag) inputList.elementAt(i);
					String key = inputTag.getAttribute("name");
					String value = inputTag.getAttribute("value");

					// 预登陆参数中排除 clienttype
					if (key != null && value != null) {
						// clienttype is left out because requestAuth always appends its own
						// clienttype pair; copying the page's value would send the field twice.
						if (!key.trim().equals(clientTypeKey)) {
							conParam.put(key.trim(), value.trim());
						}

					}

				}
				return true;
			}
		} catch (ParserException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Takes the text starting at <Redirect> and ending before </Redirect> and feeds it to a SAX
	 * parser whose PortalUrlXmlHandler writes into perLoginParams. Any exception, including one
	 * from a missing tag, is printed and swallowed.
	 */
	public void parseRedirectXml(String strResult) {
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();

			int begIndex = strResult.indexOf("<Redirect>");
			int endIndex = strResult.indexOf("</Redirect>");
			String strKvs = strResult.substring(begIndex, endIndex);
			ByteArrayInputStream is = new ByteArrayInputStream(strKvs.getBytes());

			SAXParser parser = factory.newSAXParser();
			PortalUrlXmlHandler handler = new PortalUrlXmlHandler(perLoginParams);

			parser.parse(is, handler);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}



	/**
	 * Collects every input's name and value from a lowercased copy of the page; a later input with
	 * the same name overwrites an earlier one, and inputs missing either attribute are skipped.
	 */
	private Map<String, String> extractInputParams(String html) {

		Map<String, String> ret = new HashMap<String, String>();
		NodeClassFilter filter = new NodeClassFilter(InputTag.class);
		Parser parser = Parser.createParser(html.toLowerCase(), "gb2312");

		try {
			NodeList nl = parser.extractAllNodesThatMatch(filter);

			for (int i = 0; i < nl.size(); i++) {
				InputTag input = (InputTag) nl.elementAt(i);
				String key = input.getAttribute("name");
				String value = input.getAttribute("value");
				if (key != null && value != null) {
					ret.put(key.trim(), value.trim());
				}
			}
		} catch (ParserException e) {
			e.printStackTrace();
		}

		return ret;

	}

	/**
	 * Sends the login POST and wraps the outcome in a LoginResult. The form action from
	 * perLoginParams becomes currentLoginUrl, and its suffix picks the protocol: an action ending
	 * in "login" gets an XML login document, anything else a form string of the credentials and
	 * scraped inputs. Status 200 gives success with the reply body. After an exception
	 * LoginStateDetector is asked, and state 1 counts as success with the detector's response.
	 */
	private LoginResult requestAuth(CMCCApplication application,
			String preCookie, final String userName, final String password,
			final String clientType, int pwdType, final String pwdColumn,
			String ssid) {
		StringBuffer params = new StringBuffer();
		StringBuffer paramsForLog = new StringBuffer();
		Document doc = null;
		Log.d("authtrace:", "requestAuth");
		String action = perLoginParams.get("action");

		if (action != null && action.trim().length() > 0)
			currentLoginUrl = action.trim();

		Log.d("authtrace:", "strLoginUrl=" + currentLoginUrl);

		String currentSsid = WifiUtils.getConnectedSsid(application);
		String clientTypeNew = null;
		// XML path: client type 02 for the plain and web SSIDs, 92 for the edu SSID, null
		// otherwise. It first saves is_new_interface=true and portal_url from buildConnParams to
		// the preferences, and the document is built only when the manager and its preference
		// object exist.
		if (currentLoginUrl.endsWith("login")) {

			if ("CMCC".equals(currentSsid)
					|| "CMCC-WEB".equals(currentSsid)) {
				clientTypeNew = "02";
			} else if ("CMCC-EDU".equals(currentSsid)) {
				clientTypeNew = "92";
			}
			CMCCKeyValueList keyValueList = new CMCCKeyValueList();
			CMCCEntity entity = new CMCCEntity();
			CMCCEntity entityPortalUrl = new CMCCEntity();
			entity.setKey("is_new_interface");
			entity.setValue(true);
			entityPortalUrl.setKey("portal_url");
			entityPortalUrl.setValue(buildConnParams());
			keyValueList.getUpdateList().add(entity);

			keyValueList.getUpdateList().add(entityPortalUrl);
			CMCCApplication.sharedApp.syncPerferce(keyValueList);

			boolean isT = RoamingTools.isRoamingSsid(currentSsid);
			if (application.getCmccManager() != null
					&& application.getCmccManager().getMperferce() != null) {

				doc = RequestXmlBuilder.createLoginDocument(
						RequestHeaderNewModule.initRequestHeader(application, isT,
								application.getCmccManager().getMperferce(),
								currentSsid, false, null), userName, password,
						clientTypeNew, String.valueOf(pwdType), requestKey,
						requestSecret);

			}

		} else {
			// 拼接用户名密码
			params.append(userKey + "=" + userName);
			// paramsForLog mirrors params but shows the password as six asterisks, and only it is
			// written to the logs.
			paramsForLog.append(userKey + "=" + userName);
			if (password != null && password.length() > 0) {
				params.append("&" + pwdKey + "=" + password);
				paramsForLog.append("&" + pwdKey + "=" + "******");
			}

			// 拼接其它页面参数
			boolean forceflag = false;
			boolean actiontype = false;
			boolean addedSsid = false;
			// Copies the scraped inputs, skipping action, USER, PWD and pwdtype, which are set
			// elsewhere. An empty or missing actiontype value becomes LOGIN, any forceflag is sent
			// as 1, and wlanacssid is kept only when non-empty. Example: {action=A, wlanuserip=u,
			// actiontype=""} with user n, password p and client type c gives
			// USER=n&PWD=p&wlanuserip=u&actiontype=LOGIN, then the pwdtype pair,
			// clienttype=UE,Android,c and forceflag=1.
			for (String keyvau : perLoginParams.keySet()) {
				String value = perLoginParams.get(keyvau);
				if (keyvau != null && keyvau.equalsIgnoreCase("action"))
					continue;
				if (keyvau != null && keyvau.equalsIgnoreCase(userKey))
					continue;
				if (keyvau != null && keyvau.equalsIgnoreCase(pwdKey))
					continue;
				if (keyvau != null && keyvau.equalsIgnoreCase("pwdtype"))
					continue;
				if (keyvau != null && keyvau.equalsIgnoreCase(actionTypeKey)
						&& value != null)
					actiontype = true;
				if (keyvau != null && keyvau.equalsIgnoreCase(actionTypeKey)
						&& (value == null || value.equals(""))) {
					params.append("&" + actionTypeKey + "=LOGIN");
					paramsForLog.append("&" + actionTypeKey + "=LOGIN");
					actiontype = true;
				} else if (keyvau != null && keyvau.equalsIgnoreCase("forceflag")) {
					params.append("&" + keyvau + "=" + "1");
					paramsForLog.append("&" + keyvau + "=" + "1");
					forceflag = true;
				} else if (keyvau != null && keyvau.equalsIgnoreCase("wlanacssid")) {
					if (value != null && value.length() > 0) {
						addedSsid = true;
						params.append("&" + keyvau + "=" + value);
						paramsForLog.append("&" + keyvau + "=" + value);
					}
				} else {
					params.append("&" + keyvau + "=" + value);
					paramsForLog.append("&" + keyvau + "=" + value);
				}
			}

			// 拼接pwdtype
			params.append("&pwdtype=" + pwdType);
			paramsForLog.append("&pwdtype=" + pwdType);

			// For ConstantDefine.typeThree the request also carries tryflag from pwdColumn, and
			// the SSID argument as wlanacssid when the page gave none.
			if (pwdType == ConstantDefine.typeThree) {
				if (pwdColumn != null && pwdColumn.length() > 0) {
					params.append("&tryflag=" + pwdColumn);
					paramsForLog.append("&tryflag=" + pwdColumn);
				}
				if (!addedSsid) {
					params.append("&wlanacssid=" + ssid);
					paramsForLog.append("&wlanacssid=" + ssid);
				}
			}

			// Fields the page did not supply are appended last, so every form login carries
			// actiontype, clienttype and forceflag.
			if(!actiontype){
				params.append("&"+ actionTypeKey +"=LOGIN");
				paramsForLog.append("&" + actionTypeKey + "=LOGIN");
			}
			
			params.append("&" + clientTypeKey + "=UE,Android,"  + clientType);
			paramsForLog.append("&" + clientTypeKey + "=UE,Android," + clientType);
			
			if(!forceflag){
				params.append("&forceflag=1");
				paramsForLog.append("&forceflag=1");
			}
		}

		LogUtil2.logInfo("AuthenPortal", "login request: " + currentLoginUrl + "?" + paramsForLog);
		CmccWifiUtils.logMessage("login request: " + currentLoginUrl + "?" + paramsForLog);

		String payload;
		if (doc != null) {
			payload = XmlUtils.toXmlString(doc);
			LogUtil2.logDebug("keeptrace", "doc:" + payload);
		} else {
			payload = null;
		}
		Log.d("authtrace:", "data=" + payload);
		// The cancel check comes after the body is built but before any connection is opened, so a
		// cancelled login never reaches the portal.
		if (isCancelled()) {
			CmccWifiUtils
					.logMessage("cancelled before send login request in requestAuth.");
			return new LoginResult(false, null, null);
		}
		try {
			Log.d("authtrace:", "3-1发起认证请求");
			CmccWifiUtils.logWarning("3-1发起认证请求");
			long auth_start_time = System.currentTimeMillis();
			CustomHttpClient httpClient = new CustomHttpClient();

			HttpParams param = httpClient.getParams();

			// Expect-continue on, at most 10 connections in total and 5 per route, 60-second
			// connect and read timeouts, and the connection manager factory object passed in as a
			// parameter.
			HttpProtocolParams.setUseExpectContinue(param, true);
			ConnManagerParams.setMaxTotalConnections(param, 10);
			ConnPerRouteBean connPerRoute = new ConnPerRouteBean(5);
			ConnManagerParams.setMaxConnectionsPerRoute(param, connPerRoute);
			HttpConnectionParams.setConnectionTimeout(param, 60000);
			HttpConnectionParams.setSoTimeout(param, 60000);

			param.setParameter("http.connection-manager.factory-object",
					new ConnManagerFactory());

			// For HTTPS targets the default SSLSocketFactory is registered on port 443 and plain
			// sockets on port 80, with HTTP/1.1 and a UTF-8 content charset.
			if (currentLoginUrl.startsWith("https")) {
				SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();

				HttpProtocolParams.setVersion(param, HttpVersion.HTTP_1_1);
				HttpProtocolParams.setContentCharset(param, "UTF-8");

				httpClient.getConnectionManager().getSchemeRegistry()
						.register(
								new Scheme("http", PlainSocketFactory
										.getSocketFactory(), 80));
				httpClient.getConnectionManager().getSchemeRegistry()
						.register(new Scheme("https", sf, 443));
			}

			HttpPost httpPost = new HttpPost(currentLoginUrl);

			httpPost.addHeader("Accept-Charset", "gb2312");
			httpPost.addHeader("Content-Type",
					"application/x-www-form-urlencoded");
			httpPost.addHeader("Accept", "text/html,application/xhtml+xml,"
					+ "application/xml;*/*;");
			httpPost.addHeader("Set-Cookie", preCookie);

			LogUtil2.logInfo("AuthenPortal", "strLoginUrl: " + currentLoginUrl);
			Log.d("authtrace:", "strLoginUrl=" + currentLoginUrl);
			if (currentLoginUrl.endsWith("login")) {
				LogUtil2.logInfo("AuthenPortal", "login request: " + payload);
				CmccWifiUtils.logMessage("login request: " + payload);

			} else {
				LogUtil2.logInfo("AuthenPortal", "login request: "
						+ paramsForLog.toString());
				CmccWifiUtils.logMessage("login request: " + paramsForLog.toString());

			}
			// Each protocol sends its own User-Agent value along with its own body: the XML
			// payload or the form string.
			if (currentLoginUrl.endsWith("login")) {
				httpPost.addHeader("User-Agent", "CMCCWIFI");
				httpPost.setEntity(new StringEntity(payload));

			} else {
				httpPost.addHeader("User-Agent", "G3WLAN");
				httpPost.setEntity(new StringEntity(params.toString()));

			}

			HttpResponse resultMap = httpClient.execute(httpPost);
			String result = EntityUtils.toString(resultMap.getEntity(), "utf-8");
			Log.d("authtrace:", "请求登录  result=" + result);

			// Only the status decides success here; parseLoginResponse judges the body later. A
			// non-200 status falls through to the failure result without setting lastResponse.
			if (resultMap.getStatusLine().getStatusCode() == 200) {
				CmccWifiUtils.logWarning("3-2认证成功页面（login_res） responseCode=200");
				CmccWifiUtils.logWarning("3发起认证请求，到认证成功页面  Time="
						+ (System.currentTimeMillis() - auth_start_time) + "ms");
				LogUtil2.logInfo("AuthenPortal", "请求登录   200 成功 ");

				return new LoginResult(true, result, currentLoginUrl);
			} else {
				LogUtil2.logInfo("AuthenPortal",
						"请求登录   登录失败 " + resultMap.getStatusLine().getStatusCode());
				Log.d("authtrace:",
						"请求登录 登录失败 result=" + resultMap.getStatusLine().getStatusCode());

			}
		} catch (IOException e) {
			// A network error does not prove the login failed, so the state detector is asked;
			// state 1 turns the failure into success with the detector's reply, otherwise the
			// error and the masked request go into lastResponse.
			Log.d("authtrace:", "请求登录 IOException =" + e.toString());
			LogUtil2.logInfo("AnthenPortal", "requestAuth IOException :  " + e.toString());
			CmccWifiUtils.logMessage("requestAuth IOException :  " + e.toString());
			// 请求异常后检查是否已能访问外网
			LoginStateDetector detector = new LoginStateDetector();
			int state = detector.getLoginState();

			LogUtil2.logInfo("AnthenPortal", "登录异常发生后检查是否已联网 state=" + state);
			CmccWifiUtils.logMessage("登录异常发生后检查是否已联网 state=" + state);
			if (state == 1) {
				LogUtil2.logInfo("AnthenPortal", "已经百度，当做登录成功处理");
				CmccWifiUtils.logMessage("已经百度，当做登录成功处理");
				return new LoginResult(true, detector.getResponse(),
						"www.baidu.com");

			} else {
				lastResponse = new PortalResponseObj(new CMCCWifiAuthException(e,
						currentLoginUrl + "?" + paramsForLog));
			}
		} catch (Exception e) {
			// Same recovery for any other exception raised inside the request block.
			Log.d("authtrace:", "请求登录 Exception =" + e.toString());
			LogUtil2.logInfo("AnthenPortal", "requestAuth Exception :  " + e.toString());
			CmccWifiUtils.logMessage("requestAuth Exception :  " + e.toString());
			LoginStateDetector detector = new LoginStateDetector();
			int state = detector.getLoginState();

			LogUtil2.logInfo("AnthenPortal", "登录异常发生后检查是否已联网 state=" + state);
			CmccWifiUtils.logMessage("登录异常发生后检查是否已联网 state=" + state);
			if (state == 1) {
				LogUtil2.logInfo("AnthenPortal", "已经百度，当做登录成功处理");
				CmccWifiUtils.logMessage("已经百度，当做登录成功处理");
				return new LoginResult(true, detector.getResponse(),
						"www.baidu.com");

			} else {
				lastResponse = new PortalResponseObj(new CMCCWifiAuthException(e,
						currentLoginUrl + "?" + paramsForLog));
			}
		}

		return new LoginResult(false, null, null);
	}

	/**
	 * Keep-online variant of requestAuth with the same request building and recovery, except that
	 * the XML header comes from the given PerferceConfiger and the document is built without
	 * checking the manager.
	 */
	private LoginResult requestAuthWithConfig(CMCCApplication application,
			String preCookie, final String userName, final String password,
			final String clientType, int pwdType, final String pwdColumn,
			String ssid, PerferceConfiger config) {
		StringBuffer params = new StringBuffer();
		StringBuffer paramsForLog = new StringBuffer();
		String action = perLoginParams.get("action");

		if (action != null && action.trim().length() > 0)
			currentLoginUrl = action.trim();
		Document doc = null;
		String currentSsid = WifiUtils.getConnectedSsid(application);
		String clientTypeNew = null;
		if (currentLoginUrl.endsWith("login")) {

			if ("CMCC".equals(currentSsid)
					|| "CMCC-WEB".equals(currentSsid)) {
				clientTypeNew = "02";
			} else if ("CMCC-EDU".equals(currentSsid)) {
				clientTypeNew = "92";
			}
			CMCCKeyValueList keyValueList = new CMCCKeyValueList();
			CMCCEntity entity = new CMCCEntity();
			CMCCEntity entityPortalUrl = new CMCCEntity();
			entity.setKey("is_new_interface");
			entity.setValue(true);
			entityPortalUrl.setKey("portal_url");
			entityPortalUrl.setValue(buildConnParams());
			keyValueList.getUpdateList().add(entity);
			keyValueList.getUpdateList().add(entityPortalUrl);
			CMCCApplication.sharedApp.syncPerferce(keyValueList);
			boolean isT = RoamingTools.isRoamingSsid(currentSsid);
			doc = RequestXmlBuilder.createLoginDocument(
					RequestHeaderNewModule.initRequestHeader(application, isT,
							config, currentSsid, false, null), userName, password,
					clientTypeNew, String.valueOf(pwdType), requestKey,
					requestSecret);
		} else {
			// 拼接用户名密码
			params.append(userKey + "=" + userName);
			paramsForLog.append(userKey + "=" + userName);
			if (password != null && password.length() > 0) {
				params.append("&" + pwdKey + "=" + password);
				paramsForLog.append("&" + pwdKey + "=" + "******");
			}

			// 拼接其它页面参数
			boolean forceflag = false;
			boolean actiontype = false;
			boolean addedSsid = false;
			for (String keyvau : perLoginParams.keySet()) {
				String value = perLoginParams.get(keyvau);
				if (keyvau != null && keyvau.equalsIgnoreCase("action"))
					continue;
				if (keyvau != null && keyvau.equalsIgnoreCase(userKey))
					continue;
				if (keyvau != null && keyvau.equalsIgnoreCase(pwdKey))
					continue;
				if (keyvau != null && keyvau.equalsIgnoreCase("pwdtype"))
					continue;
				if (keyvau != null && keyvau.equalsIgnoreCase(actionTypeKey)
						&& value != null)
					actiontype = true;
				if (keyvau != null && keyvau.equalsIgnoreCase(actionTypeKey)
						&& (value == null || value.equals(""))) {
					params.append("&" + actionTypeKey + "=LOGIN");
					paramsForLog.append("&" + actionTypeKey + "=LOGIN");
					actiontype = true;
				} else if (keyvau != null && keyvau.equalsIgnoreCase("forceflag")) {
					params.append("&" + keyvau + "=" + "1");
					paramsForLog.append("&" + keyvau + "=" + "1");
					forceflag = true;
				} else if (keyvau != null && keyvau.equalsIgnoreCase("wlanacssid")) {
					if (value != null && value.length() > 0) {
						addedSsid = true;
						params.append("&" + keyvau + "=" + value);
						paramsForLog.append("&" + keyvau + "=" + value);
					}
				} else {
					params.append("&" + keyvau + "=" + value);
					paramsForLog.append("&" + keyvau + "=" + value);
				}
			}

			// 拼接pwdtype
			params.append("&pwdtype=" + pwdType);
			paramsForLog.append("&pwdtype=" + pwdType);

			if (pwdType == ConstantDefine.typeThree) {
				if (pwdColumn != null && pwdColumn.length() > 0) {
					params.append("&tryflag=" + pwdColumn);
					paramsForLog.append("&tryflag=" + pwdColumn);
				}
				if (!addedSsid) {
					params.append("&wlanacssid=" + ssid);
					paramsForLog.append("&wlanacssid=" + ssid);
				}
			}

			if(!actiontype){
				params.append("&"+ actionTypeKey +"=LOGIN");
				paramsForLog.append("&" + actionTypeKey + "=LOGIN");
			}
			
			params.append("&" + clientTypeKey + "=UE,Android,"  + clientType);
			paramsForLog.append("&" + clientTypeKey + "=UE,Android," + clientType);
			
			if(!forceflag){
				params.append("&forceflag=1");
				paramsForLog.append("&forceflag=1");
			}
		}

		LogUtil2.logInfo("AuthenPortal", "login request: " + currentLoginUrl + "?"
				+ paramsForLog);
		CmccWifiUtils.logMessage("login request: " + currentLoginUrl + "?" + paramsForLog);

		String payload;
		if (doc != null) {
			payload = XmlUtils.toXmlString(doc);
			LogUtil2.logDebug("keeptrace", "doc:" + payload);
		} else {
			payload = null;
		}
		if (isCancelled()) {
			CmccWifiUtils
					.logMessage("cancelled before send login request in requestAuth.");
			return new LoginResult(false, null, null);
		}
		try {
			CmccWifiUtils.logWarning("3-1发起认证请求");
			long auth_start_time = System.currentTimeMillis();
			CustomHttpClient httpClient = new CustomHttpClient();

			HttpParams param = httpClient.getParams();

			HttpProtocolParams.setUseExpectContinue(param, true);
			ConnManagerParams.setMaxTotalConnections(param, 10);
			ConnPerRouteBean connPerRoute = new ConnPerRouteBean(5);
			ConnManagerParams.setMaxConnectionsPerRoute(param, connPerRoute);
			HttpConnectionParams.setConnectionTimeout(param, 60000);
			HttpConnectionParams.setSoTimeout(param, 60000);

			param.setParameter("http.connection-manager.factory-object",
					new ConnManagerFactory());

			if (currentLoginUrl.startsWith("https")) {
				SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();

				HttpProtocolParams.setVersion(param, HttpVersion.HTTP_1_1);
				HttpProtocolParams.setContentCharset(param, "UTF-8");

				httpClient.getConnectionManager().getSchemeRegistry()
						.register(
								new Scheme("http", PlainSocketFactory
										.getSocketFactory(), 80));
				httpClient.getConnectionManager().getSchemeRegistry()
						.register(new Scheme("https", sf, 443));
			}

			HttpPost httpPost = new HttpPost(currentLoginUrl);

			httpPost.addHeader("Accept-Charset", "gb2312");
			httpPost.addHeader("Content-Type",
					"application/x-www-form-urlencoded");
			httpPost.addHeader("Accept", "text/html,application/xhtml+xml,"
					+ "application/xml;*/*;");
			httpPost.addHeader("Set-Cookie", preCookie);

			if (currentLoginUrl.endsWith("login")) {
				LogUtil2.logInfo("AuthenPortal", "login request: " + payload);
				CmccWifiUtils.logMessage("login request: " + payload);
			} else {
				LogUtil2.logInfo("AuthenPortal", "login request: "
						+ paramsForLog.toString());
				CmccWifiUtils.logMessage("login request: " + paramsForLog.toString());

			}
			if (currentLoginUrl.endsWith("login")) {
				httpPost.addHeader("User-Agent", "CMCCWIFI");
				httpPost.setEntity(new StringEntity(payload));

			} else {
				httpPost.addHeader("User-Agent", "G3WLAN");
				httpPost.setEntity(new StringEntity(params.toString()));

			}

			HttpResponse resultMap = httpClient.execute(httpPost);
			String result = EntityUtils.toString(resultMap.getEntity(), "utf-8");

			if (resultMap.getStatusLine().getStatusCode() == 200) {
				CmccWifiUtils.logWarning("3-2认证成功页面（login_res） responseCode=200");
				CmccWifiUtils.logWarning("3发起认证请求，到认证成功页面  Time="
						+ (System.currentTimeMillis() - auth_start_time) + "ms");
				LogUtil2.logInfo("AuthenPortal", "请求登录   200 成功 ");

				return new LoginResult(true, result, currentLoginUrl);
			} else {
				LogUtil2.logInfo("AuthenPortal",
						"请求登录   登录失败 " + resultMap.getStatusLine().getStatusCode());

			}
		} catch (IOException e) {
			LogUtil2.logInfo("AnthenPortal", "requestAuth IOException :  " + e.toString());
			CmccWifiUtils.logMessage("requestAuth IOException :  " + e.toString());
			// 请求异常后检查是否已能访问外网
			LoginStateDetector detector = new LoginStateDetector();
			int state = detector.getLoginState();

			LogUtil2.logInfo("AnthenPortal", "登录异常发生后检查是否已联网 state=" + state);
			CmccWifiUtils.logMessage("登录异常发生后检查是否已联网 state=" + state);
			if (state == 1) {
				LogUtil2.logInfo("AnthenPortal", "已经百度，当做登录成功处理");
				CmccWifiUtils.logMessage("已经百度，当做登录成功处理");

				return new LoginResult(true, detector.getResponse(),
						"www.baidu.com");
			} else {
				lastResponse = new PortalResponseObj(new CMCCWifiAuthException(e,
						currentLoginUrl + "?" + paramsForLog));
			}
		} catch (Exception e) {
			LogUtil2.logInfo("AnthenPortal", "requestAuth Exception :  " + e.toString());
			CmccWifiUtils.logMessage("requestAuth Exception :  " + e.toString());
			LoginStateDetector detector = new LoginStateDetector();
			int state = detector.getLoginState();

			LogUtil2.logInfo("AnthenPortal", "登录异常发生后检查是否已联网 state=" + state);
			CmccWifiUtils.logMessage("登录异常发生后检查是否已联网 state=" + state);
			if (state == 1) {
				LogUtil2.logInfo("AnthenPortal", "已经百度，当做登录成功处理");
				CmccWifiUtils.logMessage("已经百度，当做登录成功处理");

				return new LoginResult(true, detector.getResponse(),
						"www.baidu.com");
			} else {
				lastResponse = new PortalResponseObj(new CMCCWifiAuthException(e,
						currentLoginUrl + "?" + paramsForLog));
			}
		}

		return new LoginResult(false, null, null);
	}

	/**
	 * Returns the host part of the pre-login action when it starts with http, or an empty string
	 * for a missing, non-http or unparsable action. getInstance must have run first, because
	 * instance is read without a null check.
	 */
	public static String getActionHost() {
		String host = "";
		String action = instance.perLoginParams.get("action");
		if (action != null && !"".equals(action)
				&& (action.startsWith("http") || action.startsWith("https"))) {
			try {
				host = (new URI(action)).getHost();
			} catch (URISyntaxException e) {
				e.printStackTrace();
			}
		}
		return host;
	}

	/**
	 * Outcome of a login POST: the success flag, the reply body that the parse methods inspect,
	 * and the URL the reply came from.
	 */
	class LoginResult {
		private boolean ret;
		private String data;
		private String loginUrl;

		LoginResult(boolean ret, String data, String loginUrl) {
			this.ret = ret;
			this.data = data;
			this.loginUrl = loginUrl;
		}

		public boolean isSuccess() {
			return ret;
		}

		public String getData() {
			return data;
		}

		public String getLoginUrl() {
			return loginUrl;
		}
	}

	/**
	 * Judges a login reply and, on success, leaves logout data in loginParams. Null data fails
	 * with UNKNOWN_ALL. For the XML protocol the reply code decides: 0 succeeds, 114 sets
	 * needsRelogin and fails with the portal's message, other codes succeed only when the detector
	 * reports state 1. Old-protocol replies follow the rules further down, and XML parse errors
	 * end in UNKNOWN_ALL.
	 */
	private boolean parseLoginResponse(CMCCApplication application,
			LoginResult loginResult) {
		String mark_cmcccs_loginres = cmcccsTag + fieldSeparator + loginResTag; // cmcccs|login_res
		int codeInt;
		SAXParserFactory factory;
		String data = loginResult.getData();
		CmccWifiUtils.logMessage("login response:\r\n" + data);
		if (null == data) {
			lastResponse = new PortalResponseObj(ErrorMessagesModule.UNKNOWN_ALL, null,
					null);
			return false;
		}

		LoginStateDetector detector;
		int state;
		boolean ret;
		PortalResponseObj responseObj;
		String currentSsid = null;

		if (currentLoginUrl.endsWith("login")) {

			// On the XML path an already-online reply resets the stored login data and fills
			// logout data but does not return; the XML code still decides the result.
			if (isAlreadyLoggedIn(loginResult.getLoginUrl(), loginResult.getData())) {

				resetAfterLogin(application);
				if (null != application) {
					currentSsid = WifiUtils.getConnectedSsid(application);
				}
				fillLogoutParams(loginParams, currentSsid);
			}
			factory = SAXParserFactory.newInstance();
			try {
				ByteArrayInputStream is = new ByteArrayInputStream(data.getBytes());
				SAXParser parser = factory.newSAXParser();
				LoginXmlHandler handle = new LoginXmlHandler();
				parser.parse(is, handle);
				codeInt = Integer.parseInt(handle.getCode());
				responseObj = new PortalResponseObj(codeInt, handle.getMessage(), null);
				if (codeInt == 0x00) {
					return true;
				} else if (codeInt == 114) {
					needsRelogin = true;
					lastResponse = responseObj;
					return false;
				} else {
					detector = new LoginStateDetector();
					state = detector.getLoginState();
					LogUtil2.logInfo("AnthenPortal", "登录返回码为非0，检查是否已联网 state=" + state);
					CmccWifiUtils.logMessage("登录返回码为非0，检查是否已联网 state=" + state);
					if (state == 1) {
						LogUtil2.logInfo("AnthenPortal", "已经百度，当做登录成功处理");
						CmccWifiUtils.logMessage("已经百度，当做登录成功处理");
						if (null != application) {
							currentSsid = WifiUtils
									.getConnectedSsid(application);
						}
						fillLogoutParams(loginParams, currentSsid);
						return true;

					} else {
						lastResponse = responseObj;
						return false;

					}
				}
			} catch (ParserConfigurationException e1) {
				// 解析失败按未知错误处理
			} catch (SAXException e2) {
				e2.printStackTrace();
			} catch (IOException e1) {
				// 解析失败按未知错误处理
			}
		} else {

			// Old protocol: an already-online reply succeeds at once. A reply without the
			// login_res marker succeeds only when the detector reports state 1, else it ends in
			// UNKNOWN_ALL; a non-zero code also falls back to the detector.
			if (isAlreadyLoggedIn(loginResult.getLoginUrl(), loginResult.getData())) {
				resetAfterLogin(application);
				if (null != application) {
					currentSsid = WifiUtils.getConnectedSsid(application);
				}
				fillLogoutParams(loginParams, currentSsid);
				return true;
			} else if (data == null
					|| data.indexOf(mark_cmcccs_loginres) == -1) {
				LogUtil2.logInfo("AuthenPortal", "Invalid Login response.");
				CmccWifiUtils.logMessage("Invalid Login response.");
				detector = new LoginStateDetector();
				state = detector.getLoginState();
				LogUtil2.logInfo("AnthenPortal", "Invalid Login response.检查是否已联网 state="
						+ state);
				CmccWifiUtils.logMessage("Invalid Login response.检查是否已联网 state="
						+ state);
				if (state == 1) {
					LogUtil2.logInfo("AnthenPortal", "已经百度，当做登录成功处理");
					CmccWifiUtils.logMessage("已经百度，当做登录成功处理");
					if (null != application) {
						currentSsid = WifiUtils.getConnectedSsid(application);
					}
					fillLogoutParams(loginParams, currentSsid);
					return true;
				}
			} else {

				responseObj = parseResponseCode(mark_cmcccs_loginres, data);
				codeInt = responseObj.getCode();
				if (codeInt != 0) {
					CmccWifiUtils.logMessage("Login failed! error code: " + codeInt);
					detector = new LoginStateDetector();
					state = detector.getLoginState();
					LogUtil2.logInfo("AnthenPortal", "登录返回码为非0，检查是否已联网 state="
							+ state);
					CmccWifiUtils.logMessage("登录返回码为非0，检查是否已联网 state=" + state);
					if (state == 1) {
						LogUtil2.logInfo("AnthenPortal", "已经百度，当做登录成功处理");
						CmccWifiUtils.logMessage("已经百度，当做登录成功处理");
						if (null != application) {
							currentSsid = WifiUtils
									.getConnectedSsid(application);
						}
						fillLogoutParams(loginParams, currentSsid);
						return true;
					} else {
						lastResponse = responseObj;
						return false;
					}
				} else {
					// Code 0 replaces loginParams with the reply's loginform fields when that form
					// is present; a reply without the form still counts as success and leaves
					// loginParams unchanged.
					ret = parseLoginForm(data, "loginform", loginParams);
					if (!ret) {
						LogUtil2.logInfo("AuthenPortal", "extract logout params failed.");
						CmccWifiUtils.logMessage("extract logout params failed.");
					}
					return true;
				}
			}
		}

		lastResponse = new PortalResponseObj(ErrorMessagesModule.UNKNOWN_ALL, null, null);
		return false;

	}

	/**
	 * Service-side judge that applies the old-protocol rules to every reply, XML logins included:
	 * already online succeeds, a reply without the login_res marker or with a non-zero code
	 * succeeds only when the detector reports state 1, and code 0 refills loginParams from the
	 * reply's form. A null reply goes straight to the detector check.
	 */
	private boolean parseLoginResponseForService(CMCCService service,
			LoginResult loginResult) {
		String mark_cmcccs_loginres = cmcccsTag + fieldSeparator + loginResTag; // cmcccs|login_res
		int codeInt;
		String data = loginResult.getData();
		CmccWifiUtils.logMessage("login response:\r\n" + data);
		LoginStateDetector detector;
		int state;
		boolean ret;
		PortalResponseObj responseObj;
		String currentSsid = null;
		if (isAlreadyLoggedIn(loginResult.getLoginUrl(), loginResult.getData())) {
			resetAfterLoginForService(service);
			if (null != service) {
				currentSsid = WifiUtils.getConnectedSsid(service);
			}
			CmccWifiUtils.logMessage("parseLoginResponseForService");
			fillLogoutParams(loginParams, currentSsid);
			return true;
		} else if (data == null || data.indexOf(mark_cmcccs_loginres) == -1) {
			LogUtil2.logInfo("AuthenPortal", "Invalid Login response.");
			CmccWifiUtils.logMessage("Invalid Login response.");
			detector = new LoginStateDetector();
			state = detector.getLoginState();
			LogUtil2.logInfo("AnthenPortal", "Invalid Login response.检查是否已联网 state="
					+ state);
			CmccWifiUtils.logMessage("Invalid Login response.检查是否已联网 state=" + state);
			if (state == 1) {
				LogUtil2.logInfo("AnthenPortal", "已经百度，当做登录成功处理");
				CmccWifiUtils.logMessage("已经百度，当做登录成功处理");
				if (null != service) {
					currentSsid = WifiUtils.getConnectedSsid(service);
				}
				fillLogoutParams(loginParams, currentSsid);
				return true;
			}
		} else {

			responseObj = parseResponseCode(mark_cmcccs_loginres, data);
			codeInt = responseObj.getCode();
			if (codeInt != 0) {
				CmccWifiUtils.logMessage("Login failed! error code: " + codeInt);
				detector = new LoginStateDetector();
				state = detector.getLoginState();
				LogUtil2.logInfo("AnthenPortal", "登录返回码为非0，检查是否已联网 state=" + state);
				CmccWifiUtils.logMessage("登录返回码为非0，检查是否已联网 state=" + state);
				if (state == 1) {
					LogUtil2.logInfo("AnthenPortal", "已经百度，当做登录成功处理");
					CmccWifiUtils.logMessage("已经百度，当做登录成功处理");
					if (null != service) {
						currentSsid = WifiUtils.getConnectedSsid(service);
					}
					fillLogoutParams(loginParams, currentSsid);
					return true;
				} else {
					lastResponse = responseObj;
					return false;
				}
			} else {
				ret = parseLoginForm(data, "loginform", loginParams);
				if (!ret) {
					LogUtil2.logInfo("AuthenPortal", "extract logout params failed.");
					CmccWifiUtils.logMessage("extract logout params failed.");
				}
				return true;
			}
		}

		lastResponse = new PortalResponseObj(ErrorMessagesModule.UNKNOWN_ALL, null, null);
		return false;

	}

	/**
	 * Builds logout data from the pre-login form: copies perLoginParams into loginParams and
	 * replaces a present action with gdLogoutUrl when it ended in .jsp and eclientUrlAlt
	 * otherwise; the free SSID always gets freeLogoutUrl. With empty perLoginParams, loginParams
	 * is left as it was.
	 */
	private void fillLogoutParams(Map<String, String> loginParams,
			String ssid) {
		if (null != perLoginParams && perLoginParams.size() > 0) {
			loginParams.clear();
			loginParams.putAll(perLoginParams);
			String urlString = loginParams.remove("action");

			if (urlString != null && urlString.length() > 0) {
				if (urlString.endsWith(".jsp"))
					loginParams.put("action", gdLogoutUrl);
				else
					loginParams.put("action", eclientUrlAlt);
			}
			if (Constant.freeSsid.equals(ssid)) {
				loginParams.put("action", freeLogoutUrl);
			}
		}
	}

	/**
	 * Sends the logout POST and returns 0 when sent, 1 when the send failed and the response body
	 * holds the "I/O error during system call" text, and 2 on any other send failure, with
	 * lastResponse set. The body is the logoutReq string kept in SharedPrefs, empty when none was
	 * saved.
	 */
	private int requestLogout(LoginRequest req, String ssid) {
		StringBuffer logoutInput = new StringBuffer();
		boolean isHttps = currentLogoutUrl.startsWith(httpsScheme);

		String loginfoUrl = loginParams.get("LogoffURL");

		// A LogoffURL in loginParams is used, but when the pre-login action ends in "login" the
		// LogoffURL from perLoginParams wins, and the free SSID always gets freeLogoutUrl. Without
		// a LogoffURL in loginParams, currentLogoutUrl keeps its earlier value unless one of those
		// two cases applies.
		if (loginfoUrl != null && loginfoUrl.trim().length() > 0) {
			if(perLoginParams.get("action")!=null && perLoginParams.get("action").endsWith("login")){
				currentLogoutUrl = perLoginParams.get("LogoffURL").trim();
			} else {
				currentLogoutUrl = loginfoUrl.trim();
			}
			if (Constant.freeSsid.equals(ssid)) {
				currentLogoutUrl = this.freeLogoutUrl;
			}
		} else {
			if(perLoginParams.get("action")!=null && perLoginParams.get("action").endsWith("login")){
				currentLogoutUrl = perLoginParams.get("LogoffURL").trim();
			}
			if (Constant.freeSsid.equals(ssid)){
				currentLogoutUrl = this.freeLogoutUrl;
				}
		}
		// A stored is_new_interface preference sends this branch unless the free logout URL was
		// chosen; it posts the saved logoutReq string with 15-second timeouts and returns the same
		// 0, 1 or 2 codes as the rest of the method.
		if (CMCCApplication.sharedApp.getCmccManager().getMperferce().is_new_interface && 
														!currentLogoutUrl.equals(freeLogoutUrl)) {
				// 携带的ssid是cmcc-web或cmcc-edu
				if ("CMCC-WEB".equals(ssid)
						|| "CMCC-EDU".equals(ssid)) {
					
				}

				boolean isT = RoamingTools.isRoamingSsid(ssid);
				try {

					String info = SharedPrefs.getString(
							CMCCApplication.sharedApp, "logoutReq", "");
					if (Constant.freeSsid.equals(ssid)) {
						LogUtil2.logInfo("AuthenPortal", "logout request: "
								+ currentLoginUrl + "?" + info);
						CmccWifiUtils.logMessage("AuthenPortal:logout request: "
								+ currentLoginUrl + "?" + info);
						req.sendFreeSsidPost(isHttps, currentLogoutUrl, info, 15000, 15000);
					} else {
						LogUtil2.logInfo("AuthenPortal", "logout request: "
								+ currentLoginUrl + "?" + info);
						CmccWifiUtils.logMessage("AuthenPortal:logout request: "
								+ currentLoginUrl + "?" + info);
						req.sendPost(isHttps, currentLogoutUrl, info, 15000, 15000);
					}

				} catch (CMCCWifiAuthException netError) {
					String reString = req.getResponseBody();
					if (reString != null && (reString.contains("I/O error during system call"))) {
						return 1;
					}
					LogUtil2.logInfo("AuthenPortal",
							"CMCCWifiAuthException in requestLogout:  "
									+ netError.toString());
					CmccWifiUtils.logMessage("CMCCWifiAuthException in requestLogout:  "
							+ netError.toString());

					lastResponse = new PortalResponseObj(netError);
					return 2;

				}

				return 0;
		}

		boolean logoutParamsInited = false;

		Iterator<String> iter = loginParams.keySet().iterator();
		String value = null;

		if (iter.hasNext()) {
			String keyString = iter.next();
			value = loginParams.get(keyString);
			if (keyString != null
					&& keyString.equalsIgnoreCase(actionTypeKey)) {
				logoutInput.append(keyString + "=LOGOUT");
				logoutParamsInited = true;
			} else if (keyString != null && !keyString.equalsIgnoreCase("action"))
				logoutInput.append(keyString + "=" + value);
			while (iter.hasNext()) {
				keyString = iter.next();
				value = loginParams.get(keyString);
				if (keyString != null && keyString.equalsIgnoreCase("action")) {
					continue;
				} else if (keyString != null
						&& keyString.equalsIgnoreCase(actionTypeKey)) {
					logoutInput.append("&" + keyString + "=LOGOUT");
					logoutParamsInited = true;
				} else {
					if ("WLANDIG".equals(keyString)) {
						value = URLEncoder.encode(value);
					}
					logoutInput.append("&" + keyString + "=" + value);
				}
			}
		}
		if (!logoutParamsInited) {
			logoutInput.append("&" + actionTypeKey + "=LOGOUT");
		}
		// The old path sends the same stored logoutReq string, with 60-second timeouts, except on
		// the free SSID, which goes through sendFreeSsidPost with 15 seconds.
		String info = SharedPrefs.getString(CMCCApplication.sharedApp,
				"logoutReq", "");
		LogUtil2.logInfo("AuthenPortal", "logout request: " + currentLogoutUrl
				+ "?" + info);
		CmccWifiUtils.logMessage("logout request: "
						+ currentLogoutUrl + "?" + info);

		try {
			if (Constant.freeSsid.equals(ssid)) {
				req.sendFreeSsidPost(isHttps, currentLogoutUrl, info.toString(),
						15000, 15000);
			} else {
				req.sendPost(isHttps, currentLogoutUrl, info.toString(),
						60000, 60000);
			}
		} catch (CMCCWifiAuthException netError) {
			String reString = req.getResponseBody();
			if (reString != null && (reString.contains("I/O error during system call"))) {
				return 1;
			}
			LogUtil2.logInfo("AnthenPortal",
					"CMCCWifiAuthException in requestLogout:  "
							+ netError.toString());
			CmccWifiUtils.logMessage("CMCCWifiAuthException in requestLogout:  "
					+ netError.toString());
			lastResponse = new PortalResponseObj(netError);
			return 2;
		}

		return 0;
	}

	/**
	 * Builds a logout URL with query string for a caller to send: the action kept in loginParams,
	 * or freeLogoutUrl on the free SSID when there is none, then every loginParams pair except
	 * action, with actiontype forced to LOGOUT. Example: {action=A, actiontype=LOGIN} gives
	 * A?actiontype=LOGOUT when actiontype is iterated first, and A?&actiontype=LOGOUT when action
	 * comes first.
	 */
	public String getLogoutUrlAndParams(String ssid) {
		StringBuffer logoutInput = new StringBuffer();
		String action = loginParams.get("action");
		if (action != null && action.trim().length() > 0)
			currentLogoutUrl = action.trim();
		else if (Constant.freeSsid.equals(ssid))
			currentLogoutUrl = this.freeLogoutUrl;
		boolean isHttps = currentLogoutUrl.startsWith(httpsScheme);

		boolean logoutParamsInited = false;

		Iterator<String> iter = loginParams.keySet().iterator();
		String value = null;

		if (iter.hasNext()) {
			String keyString = iter.next();
			value = loginParams.get(keyString);
			if (keyString != null
					&& keyString.equalsIgnoreCase(actionTypeKey)) {
				logoutInput.append(keyString + "=LOGOUT");
				logoutParamsInited = true;
			} else if (keyString != null && !keyString.equalsIgnoreCase("action"))
				logoutInput.append(keyString + "=" + value);
			while (iter.hasNext()) {
				keyString = iter.next();
				value = loginParams.get(keyString);
				if (keyString != null && keyString.equalsIgnoreCase("action")) {
					continue;
				} else if (keyString != null
						&& keyString.equalsIgnoreCase(actionTypeKey)) {
					logoutInput.append("&" + keyString + "=LOGOUT");
					logoutParamsInited = true;
				} else {
					if ("WLANDIG".equals(keyString)) {
						value = URLEncoder.encode(value);
					}
					logoutInput.append("&" + keyString + "=" + value);
				}
			}
		}

		// With no actiontype key the pair is appended with a leading "&", so an empty loginParams
		// yields the URL followed by ?&actiontype=LOGOUT.
		if (!logoutParamsInited) {
			logoutInput.append("&" + actionTypeKey + "=LOGOUT");
		}

		LogUtil2.logInfo("AuthenPortal", "getLogoutUrlAndParamters "
				+ currentLogoutUrl + "?" + logoutInput);
		CmccWifiUtils.logMessage("getLogoutUrlAndParamters" + currentLogoutUrl
				+ "?" + logoutInput);
		return currentLogoutUrl + "?" + logoutInput.toString();
	}

	/**
	 * Asks the portal to send a password for userNameValue. It fetches the start page, needs
	 * processGuideResponse to fill perLoginParams, then examines that first response body: already
	 * online returns 0, a login_req page posts an APPLYPWD form to the form action, and an AppUA
	 * page posts an XML account document to the dynamic password URL. Returns 1 when the reply
	 * reports code 0 and -1 otherwise.
	 */
	public int requestPassword(String userNameValue) {
		int ret = -1;
		LogUtil2.logInfo("AuthenPortal", "requestPassword");

		LoginRequest loginRequest = new LoginRequest();
		try {
			loginRequest.sendGet(false, "http://www.baidu.com");
			if (!processGuideResponse(loginRequest.getResponseBody(),
					loginRequest.getCookie())) {
				LogUtil2.logInfo("AnthenPortal", "Fail to get Guide Parameters from Guide page!~");
				CmccWifiUtils.logMessage("Fail to get Guide Parameters from Guide page!~");
				return -1;
			} else {

				String resultBody = loginRequest.getResponseBody();
				String cookie = loginRequest.getResponseCookie();
				if (resultBody != null) {
					// 获取密码前再次检测是否已登录，若已登录则直接返回
					if (resultBody != null && cookie != null
							&& isAlreadyLoggedIn(cookie, resultBody)) {
						ret = 0;
					} else if ((resultBody.indexOf(cmcccsTag + fieldSeparator
							+ loginReqTag) != -1)) {
						// The form is parsed again from this body into perLoginParams and action
						// is removed from the shared state's parameter map; the form string then
						// carries USER, actiontype=APPLYPWD and every other input except action,
						// USER, PWD and actiontype.
						String loginFormName = "loginform";
						parseLoginForm(resultBody, loginFormName, perLoginParams);
						if (loginRequest.getCookie() != null) {
							String action = perLoginParams.get("action");
							sessionHolder.getCmccState()
									.getPortalConnParams_perLogin()
									.remove("action");
							if (action != null && action.trim().length() > 0)
								currentLoginUrl = action.trim();
							boolean isHttps = currentLoginUrl
									.startsWith(httpsScheme);
							// 拼接申请密码参数
							StringBuffer params = new StringBuffer();
							params.append(userKey + "=" + userNameValue);
							params.append("&" + actionTypeKey + "="
									+ "APPLYPWD");
							// 拼接其它页面参数
							for (String keyvau : perLoginParams.keySet()) {
								String value = perLoginParams.get(keyvau);
								if (keyvau != null && keyvau.equalsIgnoreCase("action"))
									continue;
								if (keyvau != null && keyvau.equalsIgnoreCase(userKey))
									continue;
								if (keyvau != null && keyvau.equalsIgnoreCase(pwdKey))
									continue;
								if (keyvau != null
										&& keyvau.equalsIgnoreCase(actionTypeKey))
									continue;
								params.append("&" + keyvau + "=" + value);
							}

							CmccWifiUtils.logMessage("requestPassword request: "
											+ currentLoginUrl + "?"
											+ params.toString());
							LogUtil2.logInfo("requestPassword request: ",
								 currentLoginUrl + "?" + params.toString());

							// Tries the POST up to retryCount times and stops at the first send
							// that reports success; the body left by the last attempt is parsed
							// either way.
							for (int i = 0; i < retryCount; i++) {
								boolean isSuccessful = loginRequest
										.sendPost(isHttps, currentLoginUrl, params
												.toString(), 60000, 60000);
								if (isSuccessful)
									break;
							}

							resultBody = loginRequest.getResponseBody();

							if (resultBody != null)
								ret = parseApplyPwdResponse(userNameValue,
										resultBody);
						}
					} else if ((resultBody.indexOf("AppUA")) != -1) {
						CMCCKeyValueList keyValueList = new CMCCKeyValueList();
						CMCCEntity entity = new CMCCEntity();
						entity.setKey("is_new_interface");
						entity.setValue(true);
						keyValueList.getUpdateList().add(entity);
						CMCCApplication.sharedApp.syncPerferce(keyValueList);
						// The page's DynamicPasswordApplicaitonURL wins; without it a page
						// containing "gd" uses gdDynPwdUrl and any other page
						// dynPwdApplicationUrl. Client type is 02 for the web SSID and 09 for the
						// edu SSID.
						String action = perLoginParams.get("DynamicPasswordApplicaitonURL");
						if (action == null) {
							if (resultBody.indexOf("gd") != -1)
								action = this.gdDynPwdUrl;
							else
								action = this.dynPwdApplicationUrl;
						}
						boolean isHttps = action.startsWith(httpsScheme);
						String ssid = WifiUtils
								.getConnectedSsid(CMCCApplication.sharedApp);
						String clientType = null;
						if ("CMCC-WEB".equals(ssid))
							clientType = "02";
						else if ("CMCC-EDU".equals(ssid))
							clientType = "09";

						boolean isT = RoamingTools.isRoamingSsid(ssid);
						Document doc = RequestXmlBuilder.createAccountWlanDocument(
								RequestHeaderNewModule.initRequestHeader(CMCCApplication.sharedApp,
										isT, CMCCApplication.sharedApp
												.getCmccManager().getMperferce(),
										ssid, false, null), userNameValue,
								clientType);
						// Without a document no request is sent and ret stays -1.
						if (doc != null) {

							String data = XmlUtils.toXmlString(doc);
							try {
								loginRequest.sendPost(isHttps, action, data, 60000,
										60000);
								String result = loginRequest.getResponseBody();
								loginRequest.getResponseCookie();
								if (result != null) {
									ret = parseApplyPwdResponse(
											userNameValue, result);
								}
							} catch (CMCCWifiAuthException netError) {
								lastResponse = new PortalResponseObj(netError);

							}

						}

					}
				}

			}
		} catch (CMCCWifiAuthException netError) {
			LogUtil2.logInfo("AnthenPortal",
					"CMCCWifiAuthException in requestPassword:  "
							+ netError.toString());
			CmccWifiUtils.logMessage("CMCCWifiAuthException in requestPassword:  "
							+ netError.toString());
			lastResponse = new PortalResponseObj(netError);
		}

		return ret;
	}

	/**
	 * Old-protocol replies carry the applypwd_res marker and are split by parseResponseCode; other
	 * replies are parsed as XML with ApplyPwdXmlHandler. Code 0 gives 1; any other code stores the
	 * reply in lastResponse and gives -1; a parse failure gives -1 with lastResponse untouched.
	 */
	private int parseApplyPwdResponse(String userNameValue, String loginResult) {
		String mark_cmcccs_applypwdres = cmcccsTag + fieldSeparator
				+ applyPwdResTag; // cmcccs|applypwd_res
		int ret = -1;
		int codeInt;
		PortalResponseObj responseObj;
		SAXParserFactory factory;

		if (loginResult == null) {
			LogUtil2.logInfo("AuthenPortal", "Invalid getPwd response.");
			CmccWifiUtils.logMessage("Invalid getPwd response.");
			return -1;
		} else if (loginResult.indexOf(mark_cmcccs_applypwdres) != -1) {
			responseObj = parseResponseCode(mark_cmcccs_applypwdres, loginResult);
			codeInt = responseObj.getCode();
			if (codeInt != 0) {
				CmccWifiUtils.logMessage("getPwd failed! error code: " + codeInt);
				lastResponse = responseObj;
				return -1;
			} else {
				return 1;
			}
		} else {
			factory = SAXParserFactory.newInstance();
			try {
				ByteArrayInputStream is = new ByteArrayInputStream(loginResult.getBytes());

				SAXParser parser;

				parser = factory.newSAXParser();

				ApplyPwdXmlHandler handle = new ApplyPwdXmlHandler();

				parser.parse(is, handle);
				codeInt = Integer.parseInt(handle.getCode());

				responseObj = new PortalResponseObj(codeInt, handle.getMessage(), null);
				CmccWifiUtils.logMessage("getPwd failed! error code: " + responseObj);
				if (codeInt == 0x00) {
					ret = 1;
				} else {
					lastResponse = responseObj;
					return -1;
				}
			} catch (ParserConfigurationException e1) {
				// 解析失败返回 -1
			} catch (SAXException e2) {
				e2.printStackTrace();
			} catch (IOException e1) {
				// 解析失败返回 -1
			}
		}

		return ret;
	}

	/**
	 * Hands out the last recorded result once: the next call returns emptyResponse, code -1, until
	 * another result is recorded.
	 */
	public PortalResponseObj takeLastResponse() {
		PortalResponseObj resp = lastResponse;
		lastResponse = emptyResponse;
		return resp;
	}

	/**
	 * Reads code and message from pipe-separated text after prefix, adding the trailing separator
	 * when missing. Example: prefix cmcccs|login_res with data "..cmcccs|login_res|0|ok|" gives
	 * code 0 and message ok; without the last "|" the message is null; a non-numeric code becomes
	 * -1; no separator after the code returns emptyResponse. Callers check that the prefix is
	 * present before calling.
	 */
	private PortalResponseObj parseResponseCode(String prefix, String data) {
		if (!prefix.endsWith(fieldSeparator))
			prefix = prefix + fieldSeparator;
		String substr = data.substring(data.indexOf(prefix) + prefix.length());

		int endIndex = substr.indexOf(fieldSeparator);
		if (endIndex != -1) {
			int tailIndex;
			String codeStr = substr.substring(0, endIndex);
			int codeInt;
			String msgStr;

			try {
				codeInt = Integer.valueOf(codeStr);
			} catch (NumberFormatException e) {
				LogUtil2.logInfo("AuthenPortal", "Invalid response code: "
						+ substr);
				CmccWifiUtils.logMessage("Invalid response code: " + substr);
				codeInt = -1;
			}

			if (endIndex < (substr.length() - 1)) {
				String msgTmp = substr.substring(endIndex + 1);
				tailIndex = msgTmp.indexOf(fieldSeparator);
				if (tailIndex != -1) {
					msgStr = msgTmp.substring(0, tailIndex);
				} else
					msgStr = null;

			} else
				msgStr = null;

			return new PortalResponseObj(codeInt, msgStr, null);
		}

		return emptyResponse;
	}

	/**
	 * Fetches the start page and reports true only when both body and cookie exist and the body
	 * passes isAlreadyLoggedIn; request errors are logged and give false.
	 */
	public boolean isConnectedToInternet() {
		boolean connected = false;
		LoginRequest request = new LoginRequest();
		try {
			if (request.sendGet(false, "http://www.baidu.com")) {
				String body = request.getResponseBody();
				String cookie = request.getResponseCookie();
				if (body != null && cookie != null) {
					connected = isAlreadyLoggedIn(cookie, body);
				}
			}
		} catch (CMCCWifiAuthException e) {
			e.printStackTrace();
			LogUtil2.logInfo("AnthenPortal",
					"CMCCWifiAuthException in isConnectedToInternet:  "
							+ e.toString());
			CmccWifiUtils.logMessage("CMCCWifiAuthException in isConnectedToInternet:  "
							+ e.toString());
		}
		return connected;
	}

	/**
	 * Judges the logout reply. A send that failed with the I/O error text (responseCode 1) counts
	 * as logged out when the device is offline. Otherwise the body needs the offline_res marker,
	 * split by parseResponseCode, or a timeZone field, parsed as XML with LogoutXmlHandler; code 0
	 * gives true. A null body or one with neither marker gives false, and an XML parse failure
	 * gives true.
	 */
	private boolean checkLogoutResponse(String resultBody, int responseCode) {
		LogUtil2.logInfo("AuthenPortal", "logout response:\r\n" + resultBody);
		CmccWifiUtils.logMessage("logout response:\r\n" + resultBody);
		boolean ret = true;
		int codeInt;
		PortalResponseObj responseObj;
		SAXParserFactory factory;

		// 发起请求连接错误时，需要根据是否已联网判断是否退出登录成功
		if (responseCode == 1) {
			if (!isConnectedToInternet()) {
				return true;
			}
		}

		String mark_cmcccs_offlineres = cmcccsTag + fieldSeparator
				+ offlineResTag; // cmcccs|offline_res

		if ((resultBody == null)
				|| ((resultBody.indexOf(mark_cmcccs_offlineres)) == -1 && (resultBody
						.indexOf("timeZone") == -1))) {
			LogUtil2.logInfo("AuthenPortal", "Invalid Logout response.");
			CmccWifiUtils.logMessage("Invalid Logout response.");
			return false;
		} else if ((resultBody.indexOf(mark_cmcccs_offlineres)) != -1) {
			responseObj = parseResponseCode(mark_cmcccs_offlineres, resultBody);
			codeInt = responseObj.getCode();
			if ((codeInt == 0x00)) {
				return ret;
			} else {
				CmccWifiUtils.logMessage("Logout failed! error code: " + codeInt);
				lastResponse = responseObj;
				ret = false;
			}
		} else {

			factory = SAXParserFactory.newInstance();
			try {
				ByteArrayInputStream is = new ByteArrayInputStream(resultBody.getBytes());

				SAXParser parser;

				parser = factory.newSAXParser();

				LogoutXmlHandler handle = new LogoutXmlHandler();

				parser.parse(is, handle);
				codeInt = Integer.parseInt(handle.getCode());

				responseObj = new PortalResponseObj(codeInt, handle.getMessage(), null);
				if ((codeInt == 0x00)) {
					ret = true;
					lastResponse = responseObj;
				} else {
					lastResponse = responseObj;
					ret = false;
				}
			} catch (Exception e) {
				return ret;
			}
		}

		return ret;
	}

	/**
	 * Clears loginParams, then the stored login data for the connected SSID: non-org SSIDs get
	 * CmccWifiUtils.clearLoginParams synced to the preferences, and org SSIDs with a cached state
	 * get that state reset, written to the provider and pushed.
	 */
	private void resetAfterLogin(CMCCApplication application) {
		LogUtil2.logInfo("AnthenPortal", "清除ip  下线参数 ，流量， 时常, 设置状态为非客户端登陆");
		CmccWifiUtils.logMessage("AnthenPortal  清除ip  下线参数 ，流量， 时常, 设置状态为非客户端登陆");
		loginParams.clear();
		if (application != null && application.getCmccManager() != null) {
			String currentSsid = WifiUtils.getConnectedSsid(application);
			CMCCKeyValueList keyValueList = new CMCCKeyValueList();

			boolean isOrg = application.getCmccManager().getOrgSsidCache()
					.containsKey(currentSsid);
			if (!isOrg)
				application.syncPerferce(CmccWifiUtils.clearLoginParams(sessionHolder, keyValueList, currentSsid));
			else {
				if (null != application.getCmccManager().getOrgStateCache()
						.get(currentSsid)) {
					CmccWifiUtils.resetGovBusinessStatus(application
							.getCmccManager().getOrgStateCache().get(currentSsid));
					CMCCProviderHelper.updateGovBusinessStatusBySsid(
							application.getContentResolver(), application
									.getCmccManager().getOrgStateCache()
									.get(currentSsid));
					application.pushOrgStatus(application.getCmccManager()
							.getOrgStateCache().get(currentSsid));
				}
			}

		}
	}

	/**
	 * Service variant: always clears loginParams, but clears the stored login data through the
	 * service's preferences only on the plain SSID.
	 */
	private void resetAfterLoginForService(CMCCService service) {
		LogUtil2.logInfo("AnthenPortal", "清除ip  下线参数 ，流量， 时常, 设置状态为非客户端登陆");
		CmccWifiUtils.logMessage("AnthenPortal  清除ip  下线参数 ，流量， 时常, 设置状态为非客户端登陆");
		loginParams.clear();
		if (service != null) {
			String currentSsid = WifiUtils.getConnectedSsid(service);
			if (!"CMCC".equals(currentSsid))
				return;
			CMCCKeyValueList keyValueList = new CMCCKeyValueList();
			keyValueList = CmccWifiUtils.clearLoginParams(sessionHolder,
					keyValueList, currentSsid);
			service.updatePerferce(keyValueList);
		}
	}

	/**
	 * Replaces perLoginParams with the given map and hands the same map to the shared state.
	 */
	public void setPerLoginParams(Map<String, String> connParamsPerLogin) {
		this.perLoginParams = connParamsPerLogin;
		sessionHolder.getCmccState().setPortalConnParams_perLogin(
				connParamsPerLogin);
	}

	public void setServiceUrl(String serviceUrl) {
		this.serviceUrl = serviceUrl;
	}

	public String getServiceUrl() {
		return this.serviceUrl;
	}

	public void setPreCookieOnly(String szPreCookie) {
		this.preCookie = szPreCookie;
	}

	public String getPreCookieValue() {
		return preCookie;
	}

	public Map<String, String> getPerLoginParams() {
		return perLoginParams;
	}

	public Map<String, String> getLoginParams() {
		return loginParams;
	}

	public void setLoginParams(Map<String, String> loginParams) {
		this.loginParams = loginParams;
	}

	public void setLastResponse(PortalResponseObj resp) {
		this.lastResponse = resp;
	}

	public void clearLoginParams() {
		if (loginParams != null) {
			loginParams.clear();
		}
	}

	/**
	 * Accepts only form tags whose name equals formName exactly, case included; parseLoginForm
	 * takes the first match.
	 */
	private class FormNameFilter extends NodeClassFilter {
		private String formName = null;

		public FormNameFilter(String formName) {
			super(FormTag.class);
			this.formName = formName;
		}

		@Override
		public boolean accept(Node node) {
			boolean matched = super.accept(node);
			if (!matched)
				return false;

			if (node instanceof FormTag) {
				boolean isFilterTargetFound = (formName != null);
				return (formName.equals(((FormTag) node).getFormName()) & isFilterTargetFound);
			}

			return false;
		}
	}
}
