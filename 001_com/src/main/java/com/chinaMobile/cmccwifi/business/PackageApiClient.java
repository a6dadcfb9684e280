/*
 * Builds XML requests for WLAN package and password queries, posts them over HTTP, and parses the
 * XML replies into response modules. Two request styles exist. fetchAllPackages and getPassword
 * build dom4j documents inline and post them to baseUrl or the default service address.
 * fetchPackageInfo and fetchPasswordWithHeader take w3c documents from RequestXmlBuilder2 and post
 * them to an address chosen per call. Every reply goes through a dom4j parser that first checks
 * the raw text for Error to choose between error fields and result fields; one parser family reads
 * capitalized tag names and another reads lowercase ones. packageUrl and targetUrl are instance
 * fields rewritten by calls, so all callers of one instance share them.
 */
package com.chinamobile.cmccwifi.business;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.chinamobile.cmccwifi.manager.CMCCApplication;
import com.chinamobile.cmccwifi.datamodule.BaseResponseDataModule;
import com.chinamobile.cmccwifi.datamodule.GetWLANPackageRespDataModule;
import com.chinamobile.cmccwifi.datamodule.PackageInfoModule;
import com.chinamobile.cmccwifi.datamodule.RequestHeaderNewModule;
import com.chinamobile.cmccwifi.define.Constant;
import com.chinamobile.cmccwifi.request.RequestXmlBuilder2;
import com.chinamobile.cmccwifi.utils.CmccWifiUtils;
import com.chinamobile.cmccwifi.utils.LogUtil2;
import com.chinamobile.cmccwifi.utils.PropertiesUtil;
import com.chinamobile.cmccwifi.utils.WifiUtils;
import com.chinamobile.cmccwifi.utils.XmlUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

/**
 * Each request method waits for the post result and returns null when the reply is null or blank.
 * Otherwise it returns the parsed module, which the parsers always create even when parsing fails.
 */
public class PackageApiClient {
	// 输出日志
	private String tag = PackageApiClient.class.getSimpleName();
	/**
	 * http
	 */
	com.chinamobile.cmccwifi.network.HttpDataTransfer httpClient;

	/**
	 * Used as the target by getPassword, and by fetchAllPackages on the two named SSIDs.
	 * fetchPackageInfo also tests it to decide which package address to use.
	 */
	private String baseUrl;
	/**
	 * language and version fill the Language and Version header elements of the dom4j requests.
	 * charset is passed to the posts in fetchAllPackages and getPassword.
	 */
	private final String language = "zh";
	private final String version = "1.0";
	private final String charset = "UTF-8";
	private int retryCount = 3;
	private Context context = null;
	/**
	 * Starting package address. fetchPackageInfo may overwrite it, and the new value stays for
	 * later calls on the same instance.
	 */
	private String packageUrl = "https://gd2.wlanportal.example:8443/WlanGetAllPackage";

	public PackageApiClient(Context context, String baseUrl) {
		this.context = context;
		httpClient = new com.chinamobile.cmccwifi.network.HttpDataTransfer();
		this.baseUrl = baseUrl;
		// A null or empty argument falls back to Constant.wlanServiceUrl, so baseUrl is non-empty
		// afterwards unless that constant is empty.
		if (this.baseUrl == null || this.baseUrl.length() == 0) {
			this.baseUrl = Constant.wlanServiceUrl;
		}
	}

	/**
	 * 获取WLAN套餐信息
	 */
	public GetWLANPackageRespDataModule fetchAllPackages(String account,
			String bizType, String password, String verifyCode) {
		GetWLANPackageRespDataModule ret = null;
		String response = null;
		Document requestDoc = null;
		// Element order in the request is MessageHeader (Version, Language, ClientType), then
		// Account, BizType, Password and, when given, VerifyCode.
		requestDoc = DocumentHelper.createDocument();
		org.dom4j.Element rootElement = requestDoc
				.addElement("WlanGetAllPackageReq");
		org.dom4j.Element headerElement = rootElement
				.addElement("MessageHeader");
		headerElement.addElement("Version").addText(
				version);
		headerElement.addElement("Language").addText(language);

		/*
		 * 客户端类型
		 */
		headerElement.addElement("ClientType").addText(
				"UE,Android,"
						+ CmccWifiUtils.getVersionName(context));

		org.dom4j.Element account_element = rootElement
				.addElement("Account");
		account_element.addText(account);
		org.dom4j.Element biztype_element = rootElement
				.addElement("BizType");
		biztype_element.addText(bizType);
		org.dom4j.Element password_element = rootElement
				.addElement("Password");
		password_element.addText(password);
		// Only null omits the element; an empty string still adds an empty VerifyCode element.
		if (verifyCode != null) {
			org.dom4j.Element verifyCode_element = rootElement
					.addElement("VerifyCode");
			verifyCode_element.addText(verifyCode);
		}
		CmccWifiUtils.logMessage(tag + " verifyCode: "
				+ (verifyCode == null ? "null" : verifyCode));
		// The body is serialized here, before any masking, so the sent request keeps the real
		// password.
		String request = requestDoc.asXML();
		// 日志中隐藏密码
		Document logDoc = (Document) requestDoc.clone();
		logDoc.getRootElement().element("Password").setText("******");
		String loggedRequest = logDoc.asXML();
		LogUtil2.logInfo(tag, "getWLANPackage  request: " + loggedRequest);
		LogUtil2.logInfo(tag, "getWLANPackage url: " + baseUrl);
		CmccWifiUtils.logMessage(tag + " getWLANPackage url: " + baseUrl);
		CmccWifiUtils.logMessage(tag + " getWLANPackage request: " + loggedRequest);
		// On exactly CMCC-WEB or CMCC-EDU the request goes to baseUrl; on any other or empty SSID
		// it goes to Constant.wlanServiceUrl. If the constructor received an empty baseUrl, both
		// branches reach the same address.
		String SSID =  WifiUtils.getConnectedSsid(context);
		if (!TextUtils.isEmpty(SSID)
				&& ("CMCC-WEB".equals(SSID) || "CMCC-EDU".equals(SSID))) {
			response = httpClient.postWithAgent(baseUrl, request, true,
					charset, false);
		} else {
			response = httpClient.postWithAgent(Constant.wlanServiceUrl,
					request, true, charset, false);
		}
		LogUtil2.logInfo(tag, "getWLANPackage  response: " + response);
		CmccWifiUtils.logMessage(tag + " getWLANPackage response: " + response);
		// A blank reply, for example only whitespace, skips parsing and yields null rather than an
		// error module.
		if (response != null && response.trim().length() > 0) {
			ret = parseWlanPackageResp(response);
			return ret;
		}
		return null;
	}

	public GetWLANPackageRespDataModule fetchPackageInfo(
			RequestHeaderNewModule reqHeader, String user, String pwd,
			String dynam, String mac, String loginURL) {
		org.w3c.dom.Document xmlDoc = RequestXmlBuilder2
				.buildLoginDocument(reqHeader, user, pwd, dynam, mac, loginURL);
		String requestBodyStr = XmlUtils.toXmlString(xmlDoc);
		// The address is chosen in three steps, and a later step overrides an earlier one. The
		// field default stays unless portal_url is non-empty, in which case the PackageInfoURL
		// query parameter from it is used. If baseUrl lacks gd, the WlanBusiness_userPackageUrl
		// property plus /wlan/packageInfo replaces both.
		String str = CMCCApplication.sharedApp.getCmccManager().getMperferce().portal_url;
		if (!str.equals("")) {
			packageUrl = CmccWifiUtils.parseQueryParams(str).get("PackageInfoURL");
		}
		if (!baseUrl.contains("gd")){
			packageUrl = PropertiesUtil
					.getWlanProperty("WlanBusiness_userPackageUrl")
					+ "/wlan/packageInfo";
		}
		CmccWifiUtils.logMessage("getPackageNew url=" + packageUrl);
		LogUtil2.logError("DEV_TEST", "getPackageNew url= " + packageUrl);
		// Only the body length goes to the log; for example, a 512-character body logs as <512
		// chars>, which keeps the user and password fields built into the body out of the log.
		String loggedBody = requestBodyStr == null ? "null"
				: "<" + requestBodyStr.length() + " chars>";
		CmccWifiUtils.logMessage("getPackageNew data=" + loggedBody);
		LogUtil2.logError("DEV_TEST", "getPackageNew data= " + loggedBody);
		// The reply is logged in full, then read with the lowercase parser, because this endpoint
		// uses lowercase tag names.
		String response = httpClient.postWithAgent(packageUrl, requestBodyStr,
				true, "UTF-8", true);
		CmccWifiUtils.logMessage("getPackageNew response=" + response);
		if (response != null && response.trim().length() > 0) {
			return parseWlanPackageRespLower(response);
		}
		return null;
	}
	// 获取密码
	public BaseResponseDataModule getPassword(String account, String bizType) {
		BaseResponseDataModule ret = null;
		String response = null;
		Document requestDoc = null;
		// Any exception from building, posting or parsing is caught and its message logged, and
		// the method then returns null, the same result as a blank reply.
		try {
			requestDoc = DocumentHelper.createDocument();
			org.dom4j.Element rootElement = requestDoc
					.addElement("WlanGetPasswordReq");
			org.dom4j.Element headerElement = rootElement
					.addElement("MessageHeader");
			headerElement.addElement("Version").addText(
					version);
			headerElement.addElement("Language").addText(
					language);
			/*
			 * 客户端类型
			 */
			headerElement.addElement("ClientType").addText(
					"UE,Android,"
							+ CmccWifiUtils.getVersionName(context));
			org.dom4j.Element account_element = rootElement
					.addElement("Account");
			account_element.addText(account);

			org.dom4j.Element biztype_element = rootElement
					.addElement("BizType");
			biztype_element.addText(bizType);
			// Unlike fetchAllPackages, the request carries no password, so it is logged unmasked.
			String request = requestDoc.asXML();
			LogUtil2.logInfo(tag, "getPassword  request: " + request);
			LogUtil2.logInfo(tag, "getPassword url: " + baseUrl);
			CmccWifiUtils.logMessage(tag + " getPassword url: " + baseUrl);
			CmccWifiUtils.logMessage(tag + " getPassword request: " + request);
			// Always posts to baseUrl with plain post; the SSID-based address switch used for
			// package queries does not apply here.
			response = httpClient.post(baseUrl, request,true, charset);
			LogUtil2.logInfo(tag, "getPassword  response: " + response);
			CmccWifiUtils.logMessage(tag + " getPassword response: " + response);
			if (response != null && response.trim().length() > 0) {
				ret = parseBaseResponse(response);
				return ret;
			}
		} catch (Exception e) {
			CmccWifiUtils.logMessage(e.getMessage());
		}
		return null;
	}

	/**
	 * 带请求头信息向指定地址提交账号请求
	 * 
	 * @param tag 请求地址
	 */
	public BaseResponseDataModule fetchPasswordWithHeader(String tag, RequestHeaderNewModule reqHeader, String user, String bizType) {
		org.w3c.dom.Document xmlDoc = RequestXmlBuilder2.buildAccountDocument(reqHeader, user, bizType);
		// The parameter tag is the destination address, not the log tag field. It is stored in
		// targetUrl, which keeps that value after the call.
		this.targetUrl = tag;
		String requestBodyStr = null;
		// If the builder returns null, the body passed to post is null.
		if (xmlDoc != null) {
			requestBodyStr = XmlUtils.toXmlString(xmlDoc);
		}
		String response = httpClient.post(this.targetUrl, requestBodyStr, true, "UTF-8");
		if (response != null && response.trim().length() > 0) {
			// This reply uses lowercase resultCode and resultDesc plus preStatue, so it goes
			// through parseResultResponse rather than parseBaseResponse.
			return parseResultResponse(response);
		}
		return null;
	}
	/**
	 * Written only by fetchPasswordWithHeader just before its post, and read only there.
	 */
	private String targetUrl;

	// 构造不加载外部实体的SAXReader
	private static SAXReader createSaxReader() {
		// A new reader is built for each parse. The resolver answers every external entity or DTD
		// reference with empty text, so nothing outside the reply string is read.
		SAXReader saxReader = new SAXReader();
		saxReader.setEntityResolver(new EntityResolver() {
			@Override
			public InputSource resolveEntity(String publicId, String systemId) {
				return new InputSource(new StringReader(""));
			}
		});
		return saxReader;
	}

	/**
	 * Reads capitalized ResultCode and ResultDesc, or ErrorCode and ErrorDesc. It never returns
	 * null: a parse failure gives a module with error true and code -1.
	 */
	private BaseResponseDataModule parseBaseResponse(String response) {
		BaseResponseDataModule ret = new BaseResponseDataModule();
		// 构造DOM4J解析类SAXReader
		SAXReader saxReader = createSaxReader();
		try {
			// 将返回结果字符串处理成流数据，用于DOM4J解析
			ByteArrayInputStream is = new ByteArrayInputStream(response.trim()
					.getBytes());
			// 获取DOM4J Document
			Document document = saxReader.read(is);
			// 获取根节点并遍历
			Element root = document.getRootElement();
			// This is a substring test on the whole raw text, so a reply containing Error
			// anywhere, even inside a description, takes the error branch and reads only ErrorCode
			// and ErrorDesc.
			if (response.contains("Error")) {
				ret.setError(true);
				// Only direct children of the root are scanned; tags nested deeper are ignored,
				// and a repeated tag overwrites the earlier value.
				for (Iterator iterator = root.elementIterator(); iterator
						.hasNext();) {
					Element itemresponse = (Element) iterator.next();
					String elementName = "";
					elementName = itemresponse.getName();
					if ("ErrorCode".equals(elementName)) {
						ret.setResultCode(itemresponse.getText().trim());
					} else if ("ErrorDesc"
							.equals(elementName)) {
						ret.setResultDesc(itemresponse.getText().trim());
					}
				}
			} else {
				for (Iterator iterator = root.elementIterator(); iterator
						.hasNext();) {
					Element itemresponse = (Element) iterator.next();
					String elementName = "";
					elementName = itemresponse.getName();
					if ("ResultCode"
							.equals(elementName)) {
						ret.setResultCode(itemresponse.getText().trim());
					} else if ("ResultDesc"
							.equals(elementName)) {
						ret.setResultDesc(itemresponse.getText().trim());
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			ret.setError(true);
			ret.setResultCode("-1");
			// The message and every stack frame are joined into one string, so the whole trace
			// reaches logMessage in a single call.
			StackTraceElement[] stackElements = e.getStackTrace();
			StringBuilder builder = new StringBuilder(e.getLocalizedMessage()
					+ "\n");
			for (int i = 0; i < stackElements.length; i++) {
				builder.append(stackElements[i].toString());
				builder.append("\n");
			}
			CmccWifiUtils.logMessage("parseGetPasswordResp exception: "
					+ builder.toString());
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * Same structure as parseBaseResponse, but success tags are lowercase and preStatue is also
	 * captured. The error branch still uses capitalized ErrorCode and ErrorDesc.
	 */
	private BaseResponseDataModule parseResultResponse(String response) {
		BaseResponseDataModule ret = new BaseResponseDataModule();
		// 构造DOM4J解析类SAXReader
		SAXReader saxReader = createSaxReader();
		try {
			// 将返回结果字符串处理成流数据，用于DOM4J解析

			ByteArrayInputStream is = new ByteArrayInputStream(response.trim()
					.getBytes());

			// 获取DOM4J Document
			Document document = saxReader.read(is);
			// 获取根节点并遍历
			Element root = document.getRootElement();
			if (response.contains("Error")) {
				ret.setError(true);
				for (Iterator iterator = root.elementIterator(); iterator
						.hasNext();) {
					Element itemresponse = (Element) iterator.next();
					String elementName = "";
					elementName = itemresponse.getName();
					if ("ErrorCode".equals(elementName)) {
						ret.setResultCode(itemresponse.getText().trim());
					} else if ("ErrorDesc"
							.equals(elementName)) {
						ret.setResultDesc(itemresponse.getText().trim());
					}
				}
			} else {
				for (Iterator iterator = root.elementIterator(); iterator
						.hasNext();) {
					Element itemresponse = (Element) iterator.next();
					String elementName = "";
					elementName = itemresponse.getName();
					if ("resultCode"
							.equals(elementName)) {
						ret.setResultCode(itemresponse.getText().trim());
					} else if ("resultDesc"
							.equals(elementName)) {
						ret.setResultDesc(itemresponse.getText().trim());
					} else if ("preStatue"
							.equals(elementName)) {
						ret.setPreStatue(itemresponse.getText().trim());
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			ret.setError(true);
			// Failure gives the same error-true and -1 result as the other parsers.
			ret.setResultCode("-1");
			StackTraceElement[] stackElements = e.getStackTrace();
			StringBuilder builder = new StringBuilder(e.getLocalizedMessage());
			for (int i = 0; i < stackElements.length; i++) {
				builder.append(stackElements[i].toString());
				builder.append("\n");
			}
			CmccWifiUtils.logMessage("parseGetPasswordResp exception"
					+ builder.toString());
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * Parser for the capitalized package reply. Besides the result fields and VerifyCode, it turns
	 * five package containers into lists tagged with an inner type.
	 */
	private GetWLANPackageRespDataModule parseWlanPackageResp(String response) {
		GetWLANPackageRespDataModule ret = new GetWLANPackageRespDataModule();
		// 构造DOM4J解析类SAXReader
		SAXReader saxReader = createSaxReader();
		try {
			// 将返回结果字符串处理成流数据，用于DOM4J解析
			ByteArrayInputStream is = new ByteArrayInputStream(response.trim()
					.getBytes());
			// 获取DOM4J Document
			Document document = saxReader.read(is);
			// 获取根节点并遍历
			Element root = document.getRootElement();
			if (response.contains("Error")) {
				ret.setError(true);
				for (Iterator iterator = root.elementIterator(); iterator
						.hasNext();) {
					Element itemresponse = (Element) iterator.next();
					String elementName = "";
					elementName = itemresponse.getName();
					if ("ErrorCode".equals(elementName)) {
						ret.setResultCode(itemresponse.getText().trim());
					} else if ("ErrorDesc"
							.equals(elementName)) {
						ret.setResultDesc(itemresponse.getText().trim());
					}
				}
			} else {
				for (Iterator iterator = root.elementIterator(); iterator
						.hasNext();) {
					Element itemresponse = (Element) iterator.next();
					String elementName = "";
					elementName = itemresponse.getName();
					if ("ResultCode"
							.equals(elementName)) {
						ret.setResultCode(itemresponse.getText().trim());
					} else if ("ResultDesc"
							.equals(elementName)) {
						ret.setResultDesc(itemresponse.getText().trim());
					} else if ("VerifyCode".equals(elementName)) {
						ret.setVerifyCode(itemresponse.getText().trim());
					} else if ("CurTimePkg"
							.equals(elementName)) {
						// The inner type comes from the container. CurTimePkg and NextTimePkg give
						// 1, CurFlowPkg and NextFlowPkg give 2, and CurAddFlowPkg gives 3, which
						// is the only type that also admits AddPackageInfo children.
						List<PackageInfoModule> listPackageInfo = parsePackageList(
								itemresponse,
								1);
						// A list is stored only when it is non-null and non-empty, so a container
						// with no matching children leaves that module field untouched.
						if (listPackageInfo != null
								&& listPackageInfo.size() > 0) {
							ret.setCurTimePackage(listPackageInfo);
						}
					} else if ("CurFlowPkg"
							.equals(elementName)) {
						List<PackageInfoModule> listPackageInfo = parsePackageList(
								itemresponse,
								2);
						if (listPackageInfo != null
								&& listPackageInfo.size() > 0) {
							ret.setCurFlowPackage(listPackageInfo);
						}
					} else if ("CurAddFlowPkg"
							.equals(elementName)) {
						List<PackageInfoModule> listPackageInfo = parsePackageList(
								itemresponse,
								3);
						if (listPackageInfo != null
								&& listPackageInfo.size() > 0) {
							ret.setAddPackage(listPackageInfo);
						}
					} else if ("NextTimePkg"
							.equals(elementName)) {
						List<PackageInfoModule> listPackageInfo = parsePackageList(
								itemresponse,
								1);
						if (listPackageInfo != null
								&& listPackageInfo.size() > 0) {
							ret.setNextTimePackage(listPackageInfo);
						}
					} else if ("NextFlowPkg"
							.equals(elementName)) {
						List<PackageInfoModule> listPackageInfo = parsePackageList(
								itemresponse,
								2);
						if (listPackageInfo != null
								&& listPackageInfo.size() > 0) {
							ret.setNextFlowPackage(listPackageInfo);
						}
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			ret.setError(true);
			ret.setResultCode("-1");
			StackTraceElement[] stackElements = e.getStackTrace();
			StringBuilder builder = new StringBuilder(e.getLocalizedMessage()
					+ "\n");
			for (int i = 0; i < stackElements.length; i++) {
				builder.append(stackElements[i].toString());
				builder.append("\n");
			}
			CmccWifiUtils.logMessage("parseGetWLANPackageResp exception: "
					+ builder.toString());
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * Lowercase counterpart of parseWlanPackageResp. It matches resultCode, resultDesc and
	 * curTimePkg-style names, and uses curFreePkg in place of CurAddFlowPkg.
	 */
	private GetWLANPackageRespDataModule parseWlanPackageRespLower(
			String response) {
		GetWLANPackageRespDataModule ret = new GetWLANPackageRespDataModule();
		// 构造DOM4J解析类SAXReader
		SAXReader saxReader = createSaxReader();
		try {
			// 将返回结果字符串处理成流数据，用于DOM4J解析
			ByteArrayInputStream is = new ByteArrayInputStream(response.trim()
					.getBytes());
			// 获取DOM4J Document
			Document document = saxReader.read(is);
			// 获取根节点并遍历
			Element root = document.getRootElement();
			if (response.contains("Error")) {
				ret.setError(true);
				for (Iterator iterator = root.elementIterator(); iterator
						.hasNext();) {
					Element itemresponse = (Element) iterator.next();
					String elementName = "";
					elementName = itemresponse.getName();
					if ("ErrorCode".equals(elementName)) {
						ret.setResultCode(itemresponse.getText().trim());
					} else if ("ErrorDesc"
							.equals(elementName)) {
						ret.setResultDesc(itemresponse.getText().trim());
					}
				}
			} else {
				for (Iterator iterator = root.elementIterator(); iterator
						.hasNext();) {
					Element itemresponse = (Element) iterator.next();
					String elementName = "";
					elementName = itemresponse.getName();
					if ("resultCode"
							.equals(elementName)) {
						ret.setResultCode(itemresponse.getText().trim());
					} else if ("resultDesc"
							.equals(elementName)) {
						// resultDesc is re-encoded through the string's bytes and decoded as utf-8
						// before it is stored; the other fields are stored as trimmed text.
						ret.setResultDesc(new String(itemresponse.getText().trim()
								.getBytes(), "utf-8"));
					} else if ("VerifyCode".equals(itemresponse.getName())) {
						ret.setVerifyCode(itemresponse.getText().trim());
					} else if ("curTimePkg"
							.equals(elementName)) {
						List<PackageInfoModule> listPackageInfo = parsePackageListLower(
								itemresponse,
								1);
						if (listPackageInfo != null
								&& listPackageInfo.size() > 0) {
							ret.setCurTimePackage(listPackageInfo);
						}
					} else if ("curFlowPkg"
							.equals(elementName)) {
						List<PackageInfoModule> listPackageInfo = parsePackageListLower(
								itemresponse,
								2);
						if (listPackageInfo != null
								&& listPackageInfo.size() > 0) {
							ret.setCurFlowPackage(listPackageInfo);
						}
					} else if ("curFreePkg"
							.equals(elementName)) {
						// curFreePkg children are stored in the add-package slot with inner type
						// 3, the same slot CurAddFlowPkg fills in the capitalized parser.
						List<PackageInfoModule> listPackageInfo = parsePackageListLower(
								itemresponse,
								3);
						if (listPackageInfo != null
								&& listPackageInfo.size() > 0) {
							ret.setAddPackage(listPackageInfo);
						}
					} else if ("nextTimePkg"
							.equals(elementName)) {
						List<PackageInfoModule> listPackageInfo = parsePackageListLower(
								itemresponse,
								1);
						if (listPackageInfo != null
								&& listPackageInfo.size() > 0) {
							ret.setNextTimePackage(listPackageInfo);
						}
					} else if ("nextFlowPkg"
							.equals(elementName)) {
						List<PackageInfoModule> listPackageInfo = parsePackageListLower(
								itemresponse,
								2);
						if (listPackageInfo != null
								&& listPackageInfo.size() > 0) {
							ret.setNextFlowPackage(listPackageInfo);
						}
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			ret.setError(true);
			ret.setResultCode("-1");
			StackTraceElement[] stackElements = e.getStackTrace();
			StringBuilder builder = new StringBuilder(e.getLocalizedMessage()
					+ "\n");
			for (int i = 0; i < stackElements.length; i++) {
				builder.append(stackElements[i].toString());
				builder.append("\n");
			}
			CmccWifiUtils.logMessage("parseGetWLANPackageResp exception: "
					+ builder.toString());
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * Returns null only when the container has no child elements. If children exist but none
	 * match, the result is an empty list; for example, a CurTimePkg holding only an AddPackageInfo
	 * child returns an empty list because its type is 1.
	 */
	private List<PackageInfoModule> parsePackageList(Element element,
			int packageType) {
		Iterator iterator = element.elementIterator();
		if (iterator.hasNext()) {
			List<PackageInfoModule> listPackageInfo = new ArrayList<>();
			do {
				Element item = (Element) iterator.next();
				// PackageInfo is accepted for every type. AddPackageInfo is accepted only when
				// packageType is 3.
				if ("PackageInfo".equals(item.getName())
						|| ("AddPackageInfo".equals(item
								.getName()) && packageType == 3)) {
					PackageInfoModule packageInfo = parsePackageInfo(item);
					// parsePackageInfo always returns a new module, so every matching child is
					// added and stamped with packageType.
					if (packageInfo != null) {
						packageInfo.setPkgInnerType(packageType);
						listPackageInfo.add(packageInfo);
					}
				}
			} while (iterator.hasNext());
			return listPackageInfo;
		} else {
			return null;
		}
	}

	/**
	 * Same contract as parsePackageList: null for no children, and possibly an empty list. Here,
	 * children named packageInfo or curFreePkg are accepted for any type, and addPackageInfo only
	 * for type 3.
	 */
	private List<PackageInfoModule> parsePackageListLower(Element element,
			int packageType) {
		Iterator iterator = element.elementIterator();
		if (iterator.hasNext()) {
			List<PackageInfoModule> listPackageInfo = new ArrayList<>();
			do {
				Element item = (Element) iterator.next();
				if ("packageInfo".equals(item.getName())
						|| "curFreePkg"
								.equals(item.getName())
						|| ("addPackageInfo"
								.equals(item.getName()) && packageType == 3)) {
					PackageInfoModule packageInfo = parsePackageInfoLower(item);
					if (packageInfo != null) {
						packageInfo.setPkgInnerType(packageType);
						listPackageInfo.add(packageInfo);
					}
				}
			} while (iterator.hasNext());
			return listPackageInfo;
		} else {
			return null;
		}
	}

	/**
	 * Copies trimmed text from known capitalized child tags into a new module. Unknown tags are
	 * skipped, and a repeated tag leaves the last value.
	 */
	private PackageInfoModule parsePackageInfo(Element element) {
		PackageInfoModule ret = new PackageInfoModule();
		for (Iterator it = element.elementIterator(); it.hasNext();) {
			Element itemResponse = (Element) it.next();
			String elementName = "";
			elementName = itemResponse.getName();
			if ("EffDate".equals(elementName)) {
				ret.setEffDate(itemResponse.getText().trim());
			} else if ("ExpDate"
					.equals(elementName)) {
				ret.setExpDate(itemResponse.getText().trim());
			} else if ("PkgType"
					.equals(elementName)) {
				ret.setPkgType(itemResponse.getText().trim());
			} else if ("PkgCode"
					.equals(elementName)) {
				ret.setPkgCode(itemResponse.getText().trim());
			} else if ("PkgName"
					.equals(elementName)) {
				ret.setPkgName(itemResponse.getText().trim());
			} else if ("PkgDesc"
					.equals(elementName)) {
				ret.setPkgDesc(itemResponse.getText().trim());
			} else if ("PkgPrice"
					.equals(elementName)) {
				ret.setPkgPrice(itemResponse.getText().trim());
			} else if ("PkgFlow"
					.equals(elementName)) {
				ret.setPkgFlow(itemResponse.getText().trim());
			} else if ("PkgTimelong"
					.equals(elementName)) {
				ret.setPkgTimelong(itemResponse.getText().trim());
			} else if ("PkgUnit"
					.equals(elementName)) {
				ret.setPkgUnit(itemResponse.getText().trim());
			} else if ("PkgSMSOrder"
					.equals(elementName)) {
				ret.setPkgSMSOrder(itemResponse.getText().trim());
			} else if ("PkgFreeRes"
					.equals(elementName)) {
				ret.setPkgFreeRes(itemResponse.getText().trim());
			}
		}
		return ret;
	}

	/**
	 * Lowercase counterpart of parsePackageInfo. It also reads freeFlow, totalFlow, flowUnit and
	 * timeUnit.
	 */
	private PackageInfoModule parsePackageInfoLower(Element element) {
		PackageInfoModule ret = new PackageInfoModule();
		for (Iterator it = element.elementIterator(); it.hasNext();) {
			Element itemResponse = (Element) it.next();
			String elementName = "";
			elementName = itemResponse.getName();
			if ("effDate".equals(elementName)) {
				ret.setEffDate(itemResponse.getText().trim());
			} else if ("expDate"
					.equals(elementName)) {
				ret.setExpDate(itemResponse.getText().trim());
			} else if ("pkgType"
					.equals(elementName)) {
				ret.setPkgType(itemResponse.getText().trim());
			} else if ("pkgCode"
					.equals(elementName)) {
				ret.setPkgCode(itemResponse.getText().trim());
			} else if ("pkgName"
					.equals(elementName)) {
				ret.setPkgName(itemResponse.getText().trim());
			} else if ("pkgDesc"
					.equals(elementName)) {
				// If the utf-8 conversion throws, pkgDesc stays an empty string rather than the
				// raw text.
				String pkgDesc = "";
				try {
					pkgDesc = new String(itemResponse.getText().trim()
							.getBytes(), "utf-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				ret.setPkgDesc(pkgDesc);
			} else if ("pkgPrice"
					.equals(elementName)) {
				ret.setPkgPrice(itemResponse.getText().trim());
			} else if ("pkgFlow"
					.equals(elementName)) {
				ret.setPkgFlow(itemResponse.getText().trim());
			} else if ("pkgTimelong"
					.equals(elementName)) {
				ret.setPkgTimelong(itemResponse.getText().trim());
			} else if ("PkgUnit"
					.equals(elementName)) {
				ret.setPkgUnit(itemResponse.getText().trim());
			} else if ("pkgSMSOrder"
					.equals(elementName)) {
				ret.setPkgSMSOrder(itemResponse.getText().trim());
			} else if ("pkgFreeRes"
					.equals(elementName)) {
				ret.setPkgFreeRes(itemResponse.getText().trim());
			} else if ("freeFlow".equals(elementName)) {
				ret.setPkgFreeRes(itemResponse.getText().trim());
			} else if ("totalFlow".equals(elementName)) {
				ret.setPkgFlow(itemResponse.getText().trim());
			} else if ("flowUnit".equals(elementName)) {
				ret.setFlowUnit(itemResponse.getText().trim());
			} else if ("timeUnit".equals(elementName)) {
				ret.setTimeUnit(itemResponse.getText().trim());
			}

		}
		return ret;
	}

	/**
	 * Fetches an image through getVerifyCode and decodes it. It returns null for a null stream,
	 * for any exception, or when BitmapFactory cannot decode the bytes.
	 */
	public Bitmap loadBitmap(String url) {
		InputStream inputStream = null;
		try {
			inputStream = this.httpClient.getVerifyCode(url,
					"UTF-8");
			return inputStream != null ? BitmapFactory
					.decodeStream(inputStream) : null;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The stream is closed in finally, so it is released whether decoding succeeds or
			// throws; a failure to close is only printed.
			if (null != inputStream) {
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return null;
	}

}
