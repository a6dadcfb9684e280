/*
 * Builds XML requests for a WLAN account service, posts them through G3Http, and parses the XML
 * replies into response data modules. The older requests (package query, password) are assembled
 * here with dom4j under capitalised element names, while the newer ones come ready-built from
 * RequestBuilderNew and are answered with lowerCamel element names, so each reply format has its
 * own parser chain. Every parser reads the reply with a reader from createSaxReader, walks the
 * root's direct children, and maps them onto the module. Package replies then descend into
 * per-package children through parseWLANPackageNew or parseWLANPackageNewInterface, which call
 * getPackageInfo or getPackageInfoNew. A parse failure returns a module flagged as an error with
 * code "-1", while an empty reply or a failed request returns null.
 */
package com.chinamobile.cmccwifi.business;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.chinamobile.cmccwifi.datamodule.BaseResponseDataModule;
import com.chinamobile.cmccwifi.datamodule.GetWLANPackageRespDataModule;
import com.chinamobile.cmccwifi.datamodule.PackageInfoModule;
import com.chinamobile.cmccwifi.datamodule.RequestHeaderNewModule;
import com.chinamobile.cmccwifi.http.G3Http;
import com.chinamobile.cmccwifi.http.request.RequestBuilderNew;
import com.chinamobile.cmccwifi.manager.CMCCApplication;
import com.chinamobile.cmccwifi.utils.RunLogCat;
import com.chinamobile.cmccwifi.utils.Utils;
import com.chinamobile.cmccwifi.utils.WLANUtils;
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
 * 
 * <ul>
 * 业务请求服务
 * <li>获取验证码 returnBitMap(verify_url)</li>
 * <li>获取密码 getPassword(account,bizType)</li>
 * <li>获取套餐 getWLANPackage(accout,bizType,passwd,verifycode)</li>
 * </ul>
 */
public class WLANBusinessHelper {

	/**
	 * Element names of the older message format, used both to build the dom4j requests and to
	 * match the children of replies in parseGetPasswordResp, parseGetWLANPackageRespNew,
	 * parseWLANPackageNew and getPackageInfo.
	 */
	private static final String MESSAGE_HEADER = "MessageHeader";
	private static final String VERSION = "Version";
	private static final String LANGUAGE = "Language";
	private static final String CLIENTTYPE = "ClientType";
	private static final String ACCOUNT = "Account";
	private static final String BIZ_TYPE = "BizType";
	private static final String PASSWORD = "Password";
	private static final String VERIFY_CODE = "VerifyCode";

	private static final String GET_WLANPACKAGE_REQ = "WlanGetAllPackageReq";

	private static final String RESULT_CODE = "ResultCode";
	private static final String RESULT_DESC = "ResultDesc";

	private static final String PACKAGE_INFO = "PackageInfo";
	private static final String PKG_TYPE = "PkgType";
	private static final String PKG_CODE = "PkgCode";
	private static final String PKG_NAME = "PkgName";
	private static final String PKG_DESC = "PkgDesc";
	private static final String PKG_PRICE = "PkgPrice";
	private static final String PKG_FLOW = "PkgFlow";
	private static final String PKG_TIMELONG = "PkgTimelong";
	private static final String PKG_UNIT = "PkgUnit";
	private static final String PKG_SMS_ORDER = "PkgSMSOrder";
	private static final String PKG_FREE_RES = "PkgFreeRes";
	private static final String EFF_DATE = "EffDate";
	private static final String EXP_DATE = "ExpDate";

	private static final String CUR_TIMEPKG = "CurTimePkg";
	private static final String CUR_FLOWPKG = "CurFlowPkg";
	private static final String CUR_ADD_FLOWPKG = "CurAddFlowPkg";
	private static final String NEXT_TIMEPKG = "NextTimePkg";
	private static final String NEXT_FLOWPKG = "NextFlowPkg";

	private static final String GET_PASSWORD_REQ = "WlanGetPasswordReq";

	/**
	 * Root-level children that carry the code and description when a reply is treated as an error;
	 * all four parsers share them, so error replies use these names in both formats.
	 */
	private static final String ERRORCODE = "ErrorCode";
	private static final String ERRORDESC = "ErrorDesc";
	private static final String ADD_PACKAGE_INFO = "AddPackageInfo";


	/**
	 * Element names of the newer reply format, matched by parseGetPassWordRespNew,
	 * parseGetWLANPackageRespNewInterface, parseWLANPackageNewInterface and getPackageInfoNew.
	 */
	private static final String N_RESULT_CODE = "resultCode";
	private static final String N_RESULT_DESC = "resultDesc";
	private static final String N_PACKAGE_INFO = "packageInfo";
	private static final String N_PKG_TYPE = "pkgType";
	private static final String N_PKG_CODE = "pkgCode";
	private static final String N_PKG_NAME = "pkgName";
	private static final String N_PKG_DESC = "pkgDesc";
	private static final String N_PKG_PRICE = "pkgPrice";
	private static final String N_PKG_FLOW = "pkgFlow";
	private static final String N_PKG_TIMELONG = "pkgTimelong";
	private static final String N_TOTAL_FLOW = "totalFlow";
	private static final String N_PKG_SMS_ORDER = "pkgSMSOrder";
	private static final String N_PKG_FREE_RES = "pkgFreeRes";
	private static final String N_FREE_FLOW = "freeFlow";
	private static final String N_EFF_DATE = "effDate";
	private static final String N_EXP_DATE = "expDate";

	private static final String N_CUR_TIMEPKG = "curTimePkg";
	private static final String N_CUR_FLOWPKG = "curFlowPkg";
	private static final String N_CUR_ADD_FLOWPKG = "curAddFlowPkg";
	private static final String N_NEXT_TIMEPKG = "nextTimePkg";
	private static final String N_NEXT_FLOWPKG = "nextFlowPkg";
	/**
	 * Matched at two levels: as a root child of a new-format package reply, where it is parsed as
	 * inner type 3, and as an accepted package child inside any new-format package group.
	 */
	private static final String CURFREEPKG = "curFreePkg";
	private static final String N_ADD_PACKAGE_INFO = "addPackageInfo";
	/**
	 * Both constants hold the same text; only the N_ one is read, in parseGetPassWordRespNew.
	 */
	private static final String N_PRESTATUE="preStatue";
	private static final String PRESTATUE="preStatue";

	private String TAG = WLANBusinessHelper.class.getSimpleName();

	/**
	 * Used only to read the app version for the ClientType header and to query the connected
	 * access point in getWLANPackage.
	 */
	private Context mContext;
	private final String LANGUAGE_ZH = "zh";
	private final String version = "1.0";

	private final String encode = "UTF-8";

	/**
	 * Not read by any method here.
	 */
	private int retryTime = 3;
	/**
	 * Base endpoint for the older requests. It is fixed at construction, and getPackageNew also
	 * tests it for the substring "gd" to choose its own endpoint.
	 */
	private String businessRequestUrl;
	/**
	 * One G3Http instance is shared by all requests this helper makes.
	 */
	G3Http httpConn;

	/**
	 * @param context
	 * @param wlanservice_url
	 *            服务基础URL
	 */
	public WLANBusinessHelper(Context context, String wlanservice_url) {
		// A null or empty service URL falls back to the built-in default endpoint, so
		// businessRequestUrl is never null after construction.
		mContext = context;
		httpConn = new G3Http();
		this.businessRequestUrl = wlanservice_url;
		if (businessRequestUrl == null || businessRequestUrl.length() == 0) {
			businessRequestUrl = "http://203.0.113.142:8002/wlan/WlanService";
		}
	}

	/**
	 * 创建不解析外部实体的XML读取器
	 */
	private static SAXReader createSaxReader() {
		// Every external entity or DTD reference is answered from an in-memory reader rather than
		// fetched, so parsing a reply never opens the system ID it names.
		SAXReader reader = new SAXReader();
		reader.setEntityResolver(new EntityResolver() {
			@Override
			public InputSource resolveEntity(String publicId, String systemId) {
				return new InputSource(new StringReader(""));
			}
		});
		return reader;
	}

	/**
	 * 获取套餐信息
	 *
	 * @param account
	 *            手机号码
	 * @param bizType
	 *            业务分类
	 * @param password
	 *            密码
	 * @param verifyCode
	 *            验证码
	 * @return 套餐信息
	 */
	public GetWLANPackageRespDataModule getWLANPackage(String account,
			String bizType, String password, String verifyCode) {

		// The request has a MessageHeader with version, language and client type, then the
		// account, biz type and password, in that order. VerifyCode is added only when the caller
		// passes a non-null code.
		Document document = DocumentHelper.createDocument();
		Element root = document.addElement(GET_WLANPACKAGE_REQ);
		Element headerElement = root.addElement(MESSAGE_HEADER);
		headerElement.addElement(VERSION).addText(version);
		headerElement.addElement(LANGUAGE).addText(LANGUAGE_ZH);
		headerElement.addElement(CLIENTTYPE).addText(
				"UE,Android," + Utils.getVersion(mContext));
		root.addElement(ACCOUNT).addText(account);
		root.addElement(BIZ_TYPE).addText(bizType);
		root.addElement(PASSWORD).addText(password);
		if (verifyCode != null) {
			root.addElement(VERIFY_CODE).addText(verifyCode);
		}

		Utils.writeLog(TAG + " verifyCode: "
				+ (verifyCode == null ? "null" : verifyCode));

		RunLogCat.i(TAG, "getWLANPackage url: " + businessRequestUrl);

		Utils.writeLog(TAG + " getWLANPackage url: " + businessRequestUrl);

		String strXml = "";
		// The loop runs once and is used only for its break. When the connected access point is
		// one of the two network names checked, the request goes to businessRequestUrl. Otherwise
		// it goes to the fixed default endpoint, whatever URL was passed to the constructor.
		do {
			String connectedAP = WLANUtils.getConnectedAP(mContext);
			if (!TextUtils.isEmpty(connectedAP)
					&& ("CMCC-WEB".equals(connectedAP) || "CMCC-EDU"
							.equals(connectedAP))) {
				strXml = httpConn.Packagepost(businessRequestUrl, document
						.asXML(), true, encode, false);
				break;
			}
			strXml = httpConn.Packagepost(
					"http://203.0.113.142:8002/wlan/WlanService", document
							.asXML(), true, encode, false);
		} while (false);

		RunLogCat.i(TAG, "getWLANPackage  response: " + strXml);
		Utils.writeLog(TAG + " getWLANPackage response: " + strXml);
		// A null or blank reply returns null rather than an error module, so callers must handle
		// both null and isError.
		if (strXml != null && strXml.trim().length() > 0) {
			return parseGetWLANPackageRespNew(strXml);
		} else {
			return null;
		}
	}

	/**
	 * Held as a field, so a URL set by an earlier getPackageNew call is kept for the next call
	 * when the portal URL is empty.
	 */
	private String userPackageUrl = "https://portal.example:8443/WlanGetAllPackage";

	/**
	 * getPackageInfo 新的获取用户套餐信息
	 * 
	 * @param requsetHeader
	 * @param account
	 * @param bizType
	 * @param password
	 * @param verifyCode
	 * @param verifyCodeId
	 * @return
	 */
	public GetWLANPackageRespDataModule getPackageNew(
			RequestHeaderNewModule requsetHeader, String account,
			String bizType, String password, String verifyCode, String verifyCodeId) {
		org.w3c.dom.Document doc = RequestBuilderNew.getWLANPackageNew(
				requsetHeader, account, bizType, password, verifyCode, verifyCodeId);
		// The request document is produced by RequestBuilderNew and only serialised here, so its
		// element names come from that builder and not from this class's constants.
		String data = XmlUtils.toXmlString(doc);

		// 获取用户套餐信息url
		String AllUrl = CMCCApplication.capp.getCMCCManager().getMperferce().portal_url;

		// The portal URL is a parameter string, and its PackageInfoURL entry becomes the endpoint.
		// The check runs before the "gd" test, so that test can still overwrite the result.
		if (!AllUrl.equals("")) {
			userPackageUrl = Utils.restoreParams(AllUrl).get("PackageInfoURL").toString();

		}

		// For example, if businessRequestUrl has no "gd" in it, the fixed packageInfo endpoint is
		// always used and any portal-supplied URL is discarded.
		if (businessRequestUrl.indexOf("gd") == -1) {
			userPackageUrl = "https://203.0.113.140:443/wlan/packageInfo";
		}

		Utils.writeLog("getPackageNew url=" + userPackageUrl);

		// The new-format reply goes to parseGetWLANPackageRespNewInterface, not
		// parseGetWLANPackageRespNew, because the two formats use different element names.
		String walnPackageResp = httpConn.Packagepost(userPackageUrl, data,
				true, "UTF-8",true);
		Utils.writeLog("getPackageNew response=" + walnPackageResp);

		if (walnPackageResp != null && walnPackageResp.trim().length() > 0) {
			return parseGetWLANPackageRespNewInterface(walnPackageResp);
		} else {
			return null;
		}
	}

	/**
	 * 获取密码
	 *
	 * @param account
	 *            手机号码
	 * @param bizType
	 * @return 注册信息
	 */
	public BaseResponseDataModule getPassword(String account, String bizType) {

		// Any exception while building, posting or parsing is logged and turned into a null
		// return, so a caller cannot tell a network failure from an empty reply.
		try {
			Document document = DocumentHelper.createDocument();
			Element root = document.addElement(GET_PASSWORD_REQ);
			Element headerElement = root.addElement(MESSAGE_HEADER);
			headerElement.addElement(VERSION).addText(version);
			headerElement.addElement(LANGUAGE).addText(LANGUAGE_ZH);
			headerElement.addElement(CLIENTTYPE).addText(
					"UE,Android," + Utils.getVersion(mContext));
			root.addElement(ACCOUNT).addText(account);
			root.addElement(BIZ_TYPE).addText(bizType);

			RunLogCat.i(TAG, "getPassword  request: " + document.asXML());

			RunLogCat.i(TAG, "getPassword url: " + businessRequestUrl);

			Utils.writeLog(TAG + " getPassword url: " + businessRequestUrl);
			Utils.writeLog(TAG + " getPassword request: " + document.asXML());

			// This uses post rather than Packagepost, and the reply is parsed with the capitalised
			// Result element names.
			String strXml = httpConn.post(businessRequestUrl, document.asXML(),
					true, encode);
			RunLogCat.i(TAG, "getPassword  response: " + strXml);
			Utils.writeLog(TAG + " getPassword response: " + strXml);
			if (strXml != null && strXml.trim().length() > 0) {
				return parseGetPasswordResp(strXml);
			} else {
				return null;
			}
		} catch (Exception ex) {
			Utils.writeLog(ex.getMessage());
			return null;
		}
	}

	private String retrievePasswordUrl;

	/**
	 * 获取密码新接口路径
	 * 
	 * @param userthirdpasswordurl
	 *            密码的url路径
	 * @param requestheader
	 *            请求头
	 * @param account
	 *            账号
	 * @param bizType
	 *            业务分类
	 * @return
	 */
	public BaseResponseDataModule getPassWordNew(String userthirdpasswordurl,
			RequestHeaderNewModule requestheader, String account, String bizType) {
		// Unlike getPassword, nothing here is caught, so an exception from the builder,
		// serialisation or the post reaches the caller.
		org.w3c.dom.Document doc = RequestBuilderNew.retrievePassword(
				requestheader, account, bizType);

		String data = null;

		// The target URL is supplied by the caller on every call and stored in retrievePasswordUrl
		// before the post.
		retrievePasswordUrl = userthirdpasswordurl;

		// When the builder returns null, data stays null and is passed to post as it is.
		if (doc != null)
			data = XmlUtils.toXmlString(doc);

		String pwdResponse = httpConn.post(retrievePasswordUrl, data, true,
				encode);

		if (pwdResponse != null && pwdResponse.trim().length() > 0) {
			return parseGetPassWordRespNew(pwdResponse);
		} else {
			return null;
		}

	}

	/**
	 * 获取验证码
	 *
	 * @param verify_url
	 * @return 验证码图片
	 */
	public Bitmap returnBitMap(String verify_url) {
		// Returns null when no stream is returned, when BitmapFactory cannot decode the bytes, or
		// when any exception occurs. The finally block closes the stream on every path that
		// obtained one.
		Bitmap myBitmap = null;
		InputStream is = null;
		try {
			is = httpConn.getVerifyCode(verify_url, encode);
			if (is != null) {
				myBitmap = BitmapFactory.decodeStream(is);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return myBitmap;
	}

	private BaseResponseDataModule parseGetPasswordResp(String strXml) {
		BaseResponseDataModule response = new BaseResponseDataModule();
		try {

			SAXReader builder = createSaxReader();
			// The reply is trimmed before parsing, so leading whitespace before the XML
			// declaration does not make the read fail.
			Document document = builder.read(new ByteArrayInputStream(strXml
					.trim().getBytes()));
			Element root = document.getRootElement();
			// The branch is chosen by a plain substring search on the raw text, not by the root's
			// name. Any reply containing "Error" anywhere, even inside a description, is parsed
			// for ErrorCode and ErrorDesc and flagged as an error.
			if (strXml.indexOf("Error") != -1) {
				response.setError(true);
				for (Iterator iterator = root.elementIterator(); iterator
						.hasNext();) {
					Element element = (Element) iterator.next();
					if (ERRORCODE.equals(element.getName())) {
						response.setResultCode(element.getText().trim());
					} else if (ERRORDESC.equals(element.getName())) {
						response.setResultDesc(element.getText().trim());
					}
				}
			} else {
				// Only direct children of the root are examined, and a repeated ResultCode or
				// ResultDesc overwrites the earlier value.
				for (Iterator iterator = root.elementIterator(); iterator
						.hasNext();) {
					Element element = (Element) iterator.next();
					if (RESULT_CODE.equals(element.getName())) {
						response.setResultCode(element.getText().trim());
					} else if (RESULT_DESC.equals(element.getName())) {
						response.setResultDesc(element.getText().trim());
					}
				}
			}
			return response;

		} catch (Exception e) {
			e.printStackTrace();
			// Any parse failure still returns a non-null module, with isError set and code "-1",
			// so callers separate this case from a null return.
			response.setError(true);
			response.setResultCode("-1");
			StackTraceElement[] messages = e.getStackTrace();
			int length = messages.length;
			// The log text is the localized message plus one line per stack frame. For example,
			// message "m" with two frames gives "m", then each frame, each ending in a newline.
			StringBuffer sb = new StringBuffer(e.getLocalizedMessage() + "\n");
			for (int i = 0; i < length; i++) {
				sb.append(messages[i].toString() + "\n");
			}
			Utils.writeLog("parseGetPasswordResp exception: " + sb.toString());
			e.printStackTrace();
			return response;
		}
	}

	/**
	 * 获取密码新接口服务数据解析
	 * 
	 * @param strXml
	 * @return
	 */
	private BaseResponseDataModule parseGetPassWordRespNew(String strXml) {
		BaseResponseDataModule response = new BaseResponseDataModule();
		try {

			SAXReader builder = createSaxReader();
			Document document = builder.read(new ByteArrayInputStream(strXml
					.trim().getBytes()));
			Element root = document.getRootElement();
			// Same substring rule as the older parser: an error reply is read with the capitalised
			// ErrorCode and ErrorDesc names, and only success replies use the lowerCamel names.
			if (strXml.indexOf("Error") != -1) {
				response.setError(true);
				for (Iterator iterator = root.elementIterator(); iterator
						.hasNext();) {
					Element element = (Element) iterator.next();
					if (ERRORCODE.equals(element.getName())) {
						response.setResultCode(element.getText().trim());
					} else if (ERRORDESC.equals(element.getName())) {
						response.setResultDesc(element.getText().trim());
					}
				}
			} else {
				for (Iterator iterator = root.elementIterator(); iterator
						.hasNext();) {
					Element element = (Element) iterator.next();
					if (N_RESULT_CODE.equals(element.getName())) {
						response.setResultCode(element.getText().trim());
					} else if (N_RESULT_DESC.equals(element.getName())) {
						response.setResultDesc(element.getText().trim());
					} else if(N_PRESTATUE.equals(element.getName())) {
						response.setPreStatue(element.getText().trim());
					}
				}
			}
			return response;

		} catch (Exception e) {
			e.printStackTrace();
			response.setError(true);
			response.setResultCode("-1");
			StackTraceElement[] messages = e.getStackTrace();
			int lenght = messages.length;
			// Unlike the other handlers, no newline follows the message, so the first stack frame
			// is appended on the same line.
			StringBuffer sb = new StringBuffer(e.getLocalizedMessage());
			for (int i = 0; i < lenght; i++) {
				sb.append(messages[i].toString() + "\n");
			}
			Utils.writeLog("parseGetPasswordResp exception" + sb.toString());
			e.printStackTrace();
			return response;
		}
	}

	private GetWLANPackageRespDataModule parseGetWLANPackageRespNew(
			String strXml) {
		GetWLANPackageRespDataModule response = new GetWLANPackageRespDataModule();
		try {
			SAXReader builder = createSaxReader();
			Document document = builder.read(new ByteArrayInputStream(strXml
					.trim().getBytes()));
			Element root = document.getRootElement();
			// A reply with "Error" anywhere is read only for error fields, so package groups in
			// that reply are ignored.
			if (strXml.indexOf("Error") != -1) {
				response.setError(true);
				for (Iterator iterator = root.elementIterator(); iterator
						.hasNext();) {
					Element element = (Element) iterator.next();
					if (ERRORCODE.equals(element.getName())) {
						response.setResultCode(element.getText().trim());
					} else if (ERRORDESC.equals(element.getName())) {
						response.setResultDesc(element.getText().trim());
					}
				}
			} else {
				for (Iterator iterator = root.elementIterator(); iterator
						.hasNext();) {
					Element element = (Element) iterator.next();

					if (RESULT_CODE.equals(element.getName())) {
						response.setResultCode(element.getText().trim());
					} else if (RESULT_DESC.equals(element.getName())) {
						response.setResultDesc(element.getText().trim());
					} else if (VERIFY_CODE.equals(element.getName())) {
						response.setVerifyCode(element.getText().trim());
					} else if (CUR_TIMEPKG.equals(element.getName())) {
						List<PackageInfoModule> curTimePkg = parseWLANPackageNew(
								element, 1);
						if (curTimePkg != null && curTimePkg.size() > 0)
							response.setCurTimePackage(curTimePkg);
					} else if (CUR_FLOWPKG.equals(element.getName())) {
						List<PackageInfoModule> curFlowPkg = parseWLANPackageNew(
								element, 2);
						if (curFlowPkg != null && curFlowPkg.size() > 0)
							response.setCurFlowPackage(curFlowPkg);
					} else if (CUR_ADD_FLOWPKG.equals(element.getName())) {
						List<PackageInfoModule> curAddPkg = parseWLANPackageNew(
								element, 3);
						if (curAddPkg != null && curAddPkg.size() > 0)
							response.setAddPackage(curAddPkg);
					} else if (NEXT_TIMEPKG.equals(element.getName())) {
						// nextTimePkg
						List<PackageInfoModule> nextTimePkg = parseWLANPackageNew(
								element, 1);
						if (nextTimePkg != null && nextTimePkg.size() > 0)
							response.setNextTimePackage(nextTimePkg);
					} else if (NEXT_FLOWPKG.equals(element.getName())) {
						List<PackageInfoModule> nextFlowPkg = parseWLANPackageNew(
								element, 2);
						if (nextFlowPkg != null && nextFlowPkg.size() > 0)
							response.setNextFlowPackage(nextFlowPkg);
					}

				}
			}
			return response;
		} catch (Exception e) {
			e.printStackTrace();
			response.setError(true);
			response.setResultCode("-1");
			StackTraceElement[] messages = e.getStackTrace();
			int length = messages.length;
			StringBuffer sb = new StringBuffer(e.getLocalizedMessage() + "\n");
			for (int i = 0; i < length; i++) {
				sb.append(messages[i].toString() + "\n");
			}
			Utils.writeLog("parseGetWLANPackageResp exception: " + sb.toString());
			e.printStackTrace();
			return response;
		}
	}

	/**
	 * 解析新数据格式的套餐信息
	 * 
	 * @param strXml
	 *            套餐数据
	 * @return
	 */
	private GetWLANPackageRespDataModule parseGetWLANPackageRespNewInterface(
			String strXml) {
		GetWLANPackageRespDataModule response = new GetWLANPackageRespDataModule();
		try {
			SAXReader builder = createSaxReader();
			Document document = builder.read(new ByteArrayInputStream(strXml
					.trim().getBytes()));
			Element root = document.getRootElement();
			if (strXml.indexOf("Error") != -1) {
				response.setError(true);
				for (Iterator iterator = root.elementIterator(); iterator
						.hasNext();) {
					Element element = (Element) iterator.next();
					if (ERRORCODE.equals(element.getName())) {
						response.setResultCode(element.getText().trim());
					} else if (ERRORDESC.equals(element.getName())) {
						response.setResultDesc(element.getText().trim());
					}
				}
			} else {
				for (Iterator iterator = root.elementIterator(); iterator
						.hasNext();) {
					Element element = (Element) iterator.next();

					if (N_RESULT_CODE.equals(element.getName())) {
						response.setResultCode(element.getText().trim());
					} else if (N_RESULT_DESC.equals(element.getName())) {
						// The description is re-decoded from the platform's default bytes as
						// UTF-8. Its text is unchanged when the default charset is UTF-8.
						response.setResultDesc(new String(element.getText()
								.trim().getBytes(), "utf-8"));
					} else if (VERIFY_CODE.equals(element.getName())) {
						response.setVerifyCode(element.getText().trim());
					} else if (N_CUR_TIMEPKG.equals(element.getName())) {

						// 解析新的数据格式
						List<PackageInfoModule> curTimePkg = parseWLANPackageNewInterface(
								element, 1);
						if (curTimePkg != null && curTimePkg.size() > 0)
							response.setCurTimePackage(curTimePkg);
					} else if (N_CUR_FLOWPKG.equals(element.getName())) {

						List<PackageInfoModule> curFlowPkg = parseWLANPackageNewInterface(
								element, 2);
						if (curFlowPkg != null && curFlowPkg.size() > 0)
							response.setCurFlowPackage(curFlowPkg);
					}
					else if (CURFREEPKG.equals(element.getName())) {
						List<PackageInfoModule> curAddPkg = parseWLANPackageNewInterface(
								element, 3);
						if (curAddPkg != null && curAddPkg.size() > 0)
							response.setAddPackage(curAddPkg);
					} else if (N_NEXT_TIMEPKG.equals(element.getName())) {

						// nextTimePkg
						List<PackageInfoModule> nextTimePkg = parseWLANPackageNewInterface(
								element, 1);
						if (nextTimePkg != null && nextTimePkg.size() > 0)
							response.setNextTimePackage(nextTimePkg);
					} else if (N_NEXT_FLOWPKG.equals(element.getName())) {

						List<PackageInfoModule> nextFlowPkg = parseWLANPackageNewInterface(
								element, 2);
						if (nextFlowPkg != null && nextFlowPkg.size() > 0)
							response.setNextFlowPackage(nextFlowPkg);
					}

				}
			}
			return response;
		} catch (Exception e) {
			e.printStackTrace();
			response.setError(true);
			response.setResultCode("-1");
			StackTraceElement[] messages = e.getStackTrace();
			int length = messages.length;
			StringBuffer sb = new StringBuffer(e.getLocalizedMessage() + "\n");
			for (int i = 0; i < length; i++) {
				sb.append(messages[i].toString() + "\n");
			}
			Utils.writeLog("parseGetWLANPackageResp exception: " + sb.toString());
			e.printStackTrace();
			return response;
		}
	}

	/**
	 * 兼容老的数据结构
	 * 
	 * @param element
	 * @param packageInnerType
	 * @return
	 */
	private List<PackageInfoModule> parseWLANPackageNew(Element element,
			int packageInnerType) {
		// Returns null when the group element has no children at all. It returns an empty list
		// when children exist but none match, and callers treat both the same.
		Iterator childIterator = element.elementIterator();
		List<PackageInfoModule> packageInfoList = null;
		if (childIterator.hasNext()) {
			packageInfoList = new ArrayList<PackageInfoModule>();
			do {
				Element child = (Element) childIterator.next();
				// PackageInfo children are accepted for every inner type, while AddPackageInfo
				// children are accepted only for type 3. For example, an AddPackageInfo inside
				// CurTimePkg, which is type 1, is skipped.
				if ((PACKAGE_INFO.equals(child.getName()))
						|| ((ADD_PACKAGE_INFO.equals(child.getName()) && packageInnerType == 3))) {
					PackageInfoModule pInfo = getPackageInfo(child);
					if (pInfo != null) {
						// The inner type is stamped on each package after getPackageInfo builds
						// it, so the module records which group the package came from.
						pInfo.setPkgInnerType(packageInnerType);
						packageInfoList.add(pInfo);
					}
				}
			} while (childIterator.hasNext());
		}
		return packageInfoList;
	}

	/**
	 * 解析新的数据格式
	 * 
	 * @param element
	 * @param packageInnerType
	 * @return
	 */
	private List<PackageInfoModule> parseWLANPackageNewInterface(
			Element element, int packageInnerType) {
		Iterator childIterator = element.elementIterator();
		List<PackageInfoModule> packageInfoList = null;
		if (childIterator.hasNext()) {
			packageInfoList = new ArrayList<PackageInfoModule>();
			do {

				Element child = (Element) childIterator.next();
				// Accepts packageInfo and curFreePkg children for any inner type, but
				// addPackageInfo children only when the group is type 3.
				if ((N_PACKAGE_INFO.equals(child.getName()))
						|| (CURFREEPKG.equals(child.getName()))
						|| ((N_ADD_PACKAGE_INFO.equals(child.getName()) && packageInnerType == 3))) {
					PackageInfoModule pInfo = getPackageInfoNew(child);
					if (pInfo != null) {
						pInfo.setPkgInnerType(packageInnerType);
						packageInfoList.add(pInfo);
					}
				}
			} while (childIterator.hasNext());
		}
		return packageInfoList;
	}

	/**
	 * 老的数据解析模型
	 * 
	 * @param element
	 *            元素
	 * @return
	 */
	private PackageInfoModule getPackageInfo(Element element) {
		PackageInfoModule pack = new PackageInfoModule();
		// Unknown child names are ignored. A repeated name overwrites the earlier value, so the
		// last occurrence in document order wins.
		for (Iterator ite = element.elementIterator(); ite.hasNext();) {
			Element child = (Element) ite.next();
			if (EFF_DATE.equals(child.getName()))
				pack.setEffDate(child.getText().trim());
			else if (EXP_DATE.equals(child.getName()))
				pack.setExpDate(child.getText().trim());
			else if (PKG_TYPE.equals(child.getName()))
				pack.setPkgType(child.getText().trim());
			else if (PKG_CODE.equals(child.getName()))
				pack.setPkgCode(child.getText().trim());
			else if (PKG_NAME.equals(child.getName()))
				pack.setPkgName(child.getText().trim());
			else if (PKG_DESC.equals(child.getName()))
				pack.setPkgDesc(child.getText().trim());
			else if (PKG_PRICE.equals(child.getName()))
				pack.setPkgPrice(child.getText().trim());
			else if (PKG_FLOW.equals(child.getName()))
				pack.setPkgFlow(child.getText().trim());
			else if (PKG_TIMELONG.equals(child.getName()))
				pack.setPkgTimelong(child.getText().trim());
			else if (PKG_UNIT.equals(child.getName()))
				pack.setPkgUnit(child.getText().trim());
			else if (PKG_SMS_ORDER.equals(child.getName()))
				pack.setPkgSMSOrder(child.getText().trim());
			else if (PKG_FREE_RES.equals(child.getName())) {
				pack.setPkgFreeRes(child.getText().trim());
			}
		}

		return pack;
	}

	/**
	 * 新的服务端数据解析服务
	 * 
	 * @param element
	 * @return
	 */
	private PackageInfoModule getPackageInfoNew(Element element) {
		PackageInfoModule pack = new PackageInfoModule();
		// The result is always a new module. Fields whose elements are absent keep whatever
		// defaults PackageInfoModule gives them.
		for (Iterator ite = element.elementIterator(); ite.hasNext();) {
			Element child = (Element) ite.next();
			if (N_EFF_DATE.equals(child.getName())) {
				pack.setEffDate(child.getText().trim());
			} else if (N_EXP_DATE.equals(child.getName())) {
				pack.setExpDate(child.getText().trim());
			} else if (N_PKG_TYPE.equals(child.getName())) {
				pack.setPkgType(child.getText().trim());
			} else if (N_PKG_CODE.equals(child.getName())) {
				pack.setPkgCode(child.getText().trim());
			} else if (N_PKG_NAME.equals(child.getName())) {
				pack.setPkgName(child.getText().trim());
			} else if (N_PKG_DESC.equals(child.getName())) {
				// If UTF-8 decoding threw, the description would be set to the empty string rather
				// than left unset.
				String str = "";
				try {
					str = new String(child.getText().trim().getBytes(),
							"utf-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				pack.setPkgDesc(str);
			} else if (N_PKG_PRICE.equals(child.getName())) {
				pack.setPkgPrice(child.getText().trim());
			} else if (N_PKG_FLOW.equals(child.getName())) {
				pack.setPkgFlow(child.getText().trim());
			} else if (N_PKG_TIMELONG.equals(child.getName())) {
				pack.setPkgTimelong(child.getText().trim());
			} else if (PKG_UNIT.equals(child.getName())) {
				pack.setPkgUnit(child.getText().trim());
			} else if (N_PKG_SMS_ORDER.equals(child.getName())) {
				pack.setPkgSMSOrder(child.getText().trim());
			} else if (N_PKG_FREE_RES.equals(child.getName())) {
				pack.setPkgFreeRes(child.getText().trim());
			} else if (N_FREE_FLOW.equals(child.getName())) { // freeFlow
				pack.setPkgFreeRes(child.getText().trim());
			} else if (N_TOTAL_FLOW.equals(child.getName())) {// totalFlow
				pack.setPkgFlow(child.getText().trim());
			} else if ("flowUnit".equals(child.getName())) {// flowUnit
				pack.setFlowUnit(child.getText().trim());
			} else if ("timeUnit".equals(child.getName())) {// timeUnit
				pack.setTimeUnit(child.getText().trim());
			}
		}

		return pack;

	}

}
