/*
 * Builds in-memory DOM request documents for the app's XML interfaces, with one static factory per
 * request type, each returning a fresh Document whose single top element is named root. Every
 * factory first writes a requestHeader block through one of three header writers:
 * appendRequestHeader, appendTokenRequestHeader (which adds a token and a fixed appId), or
 * appendNewRequestHeader for RequestHeaderNewModule. Body elements follow it, sometimes after a
 * requestPage or areaAttr block. All elements are made by createElementWithText, which turns any
 * non-null value into text with String.valueOf. The class keeps no state between calls, though
 * createEventInfoDocument and createTokenHeaderDocument write into the header object passed to
 * them.
 */
package com.chinamobile.cmccwifi.request;

import android.content.Context;

import com.chinamobile.cmccwifi.business.PortalAuthenticator;
import com.chinamobile.cmccwifi.datamodule.ErrorLogModule;
import com.chinamobile.cmccwifi.datamodule.EventInfoModule;
import com.chinamobile.cmccwifi.datamodule.ReqPushBizMsgModule;
import com.chinamobile.cmccwifi.datamodule.RequestHeaderModule;
import com.chinamobile.cmccwifi.datamodule.RequestHeaderNewModule;
import com.chinamobile.cmccwifi.datamodule.ScoreDetail;
import com.chinamobile.cmccwifi.datamodule.ScorePackageInfoMoudle;
import com.chinamobile.cmccwifi.datamodule.TerminalInfoModule;
import com.chinamobile.cmccwifi.manager.CMCCState;
import com.chinamobile.cmccwifi.manager.PerferceConfiger;

import java.util.Iterator;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.Text;

/**
 * 请求的xml的构建类
 * 
 */
public class RequestXmlBuilder {
	/**
	 * 创建只有消息头的xml文档
	 * @param header
	 * @return
	 */
	public static Document createHeaderDocument(RequestHeaderModule header) {
		// A new DocumentBuilderFactory and DocumentBuilder are created on every call and nothing
		// is cached. Every factory in this class follows this pattern, so each call returns an
		// independent Document that the caller owns.
		try {
			Document document = DocumentBuilderFactory.newInstance()
					.newDocumentBuilder().newDocument();

			// Every builder in this class names its top element root and appends it before
			// anything else, so the header and body always hang under one document element.
			Element root = document.createElement("root");
			document.appendChild(root);

			// The plain header is the only child here, so the result is just root wrapping a
			// filled requestHeader with no body fields.
			appendRequestHeader(document, root, header);
			return document;
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}

		// This point is reached only when the parser configuration throws after the stack trace is
		// printed. A caller must therefore check for null before serializing or sending the
		// result, and the same holds for every factory below.
		return null;
	}

	/**
	 * 创建归属地查询时xml文档对象
	 * @param header
	 * @param packageBelongTo
	 * @param cityCode
	 * @param provinceCode
	 * @return
	 */
	public static Document createBelongToDocument(RequestHeaderModule header,String packageBelongTo,String cityCode,String provinceCode) {
		// Builds the belong-to query: a plain header, then up to four optional body fields, each
		// written only when the value is non-null and has at least one character.
		try {
			Document document = DocumentBuilderFactory.newInstance()
					.newDocumentBuilder().newDocument();

			Element root = document.createElement("root");
			document.appendChild(root);

			appendRequestHeader(document, root, header);
			// A null or zero-length packageBelongTo leaves the element out entirely rather than
			// writing an empty tag.
			if(packageBelongTo!=null&&packageBelongTo.length()>0){
			 root.appendChild(createElementWithText(document,
						"packageBelongTo", packageBelongTo));
			}
			// The cityCode argument is written under the tag provinceId, so a cityCode of "100"
			// produces a provinceId element with text 100 in the body.
			if(cityCode!=null&&cityCode.length()>0){
				root.appendChild(createElementWithText(document,
						"provinceId", cityCode));
			}
			
			if(provinceCode!=null&&provinceCode.length()>0){
				
			}
			
			// mobileNo comes from the header object, not from a parameter. When it is non-empty it
			// therefore appears twice: once inside requestHeader and once directly under root.
			if(header.getMobileNo()!=null&&header.getMobileNo().length()>0){
				 root.appendChild(createElementWithText(document,
							"mobileNo", header.getMobileNo()));
			}
			
			// wlanAcName is repeated from the header into the body under the same rule: written
			// only when non-null and non-empty, so both copies are present or both are absent.
			if(header.getWlanAcName()!=null&&header.getWlanAcName().length()>0){
				 root.appendChild(createElementWithText(document,
							"wlanAcName", header.getWlanAcName()));
			}
			return document;
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}

		return null;
	}
	
	/**
	 * 创建token的xml文档 只有消息头
	 * @param header
	 * @return
	 */
	public static Document createTokenDocument(RequestHeaderModule header) {
		// Same shape as createHeaderDocument, but the header goes through
		// appendTokenRequestHeader. The block can therefore carry a token element and always ends
		// with the fixed appId element.
		try {
			Document document = DocumentBuilderFactory.newInstance()
					.newDocumentBuilder().newDocument();

			Element root = document.createElement("root");
			document.appendChild(root);
			appendTokenRequestHeader(document, root, header);
			return document;
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * 创建积分套餐包消息对象
	 * @param packages
	 * @param header
	 * @return
	 */
	public static Document createScorePackageDocument(
			List<ScorePackageInfoMoudle> packages,
			RequestHeaderModule header
			) {
		try {
			Document document = DocumentBuilderFactory.newInstance()
					.newDocumentBuilder().newDocument();
			Element root = document.createElement("root");
			document.appendChild(root);
			appendTokenRequestHeader(document, root, header);
			Element packageList = document.createElement("packageList");
			// A null list and an empty list are treated alike. The packageList element is created
			// either way, but it is only attached to root when there is at least one package, so
			// an empty request holds just the header.
			boolean flag = (packages != null) && (packages.size() > 0);
			if (flag) {
				root.appendChild(packageList);

				// Each package in the list gets its own packageInfo element holding its packageId
				// and amount, in list order.
				for (Iterator<ScorePackageInfoMoudle> i = packages.iterator(); i
						.hasNext();) {
					ScorePackageInfoMoudle scorePack = i.next();
					Element packageInfo = document.createElement("packageInfo");
					packageList.appendChild(packageInfo);
					// A missing or empty packageId drops only that child element; the packageInfo
					// element for the package is still written, along with its amount.
					if (scorePack.getPackageId() != null
							&& scorePack.getPackageId().length() > 0) {
						packageInfo.appendChild(createElementWithText(document,
								"packageId", scorePack.getPackageId()));
					}

					// The int amount is boxed and then rendered by String.valueOf inside
					// createElementWithText. Because an int is never null, amount is always
					// present: an amount of 0 is written as the text 0.
					packageInfo.appendChild(createElementWithText(document,
							"amount", Integer.valueOf(scorePack.getAmount())));
				}
			}

			return document;
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * 创建获取积分的portalAdd请求
	 * @param header
	 * @return
	 */
	public static Document createPortalAddrDocument(RequestHeaderModule header) {
		try {
			Document document = DocumentBuilderFactory.newInstance()
					.newDocumentBuilder().newDocument();

			Element root = document.createElement("root");
			document.appendChild(root);
			appendTokenRequestHeader(document, root, header);
			// The portal address is not a parameter; it is read from
			// PortalAuthenticator.getActionHost at build time. Calls made before that value is
			// set, or while it is empty, yield a document with only the token header.
			String portalAddr = PortalAuthenticator.getActionHost();
			if (portalAddr != null && portalAddr.length() > 0) {
				root.appendChild(createElementWithText(document, "portalAddr",
						portalAddr));
			}

			return document;
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * 同步免费资源
	 * @param offlineUrl
	 * @param accountInfo
	 * @param header
	 * @return
	 */
	public static Document createOfflineUrlDocument(String offlineUrl,
			String accountInfo, 
			RequestHeaderModule header) {
		// Writes accountInfo before offlineUrl in the body, the reverse of the parameter order.
		// Each field is skipped independently when null or empty, so either, both or neither may
		// appear.
		try {
			Document document = DocumentBuilderFactory.newInstance()
					.newDocumentBuilder().newDocument();

			Element root = document.createElement("root");
			document.appendChild(root);

			appendTokenRequestHeader(document, root, header);
			
			if (accountInfo != null && accountInfo.length() > 0) {
				root.appendChild(createElementWithText(document, "accountInfo",
						accountInfo));
			}
			
			if (offlineUrl != null && offlineUrl.length() > 0) {
				root.appendChild(createElementWithText(document, "offlineUrl",
						offlineUrl));
			}
			return document;
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * 自助申请报文 （申请WLAN免密码接入账户）
	 * @param accountInfo
	 * @param header
	 * @return
	 */
	public static Document createAccountInfoDocument(String accountInfo,
			RequestHeaderModule header) {
		// Token header plus at most one body field; a null or empty accountInfo gives a
		// header-only document.
		try {
			Document document = DocumentBuilderFactory.newInstance()
					.newDocumentBuilder().newDocument();

			Element root = document.createElement("root");
			document.appendChild(root);
			appendTokenRequestHeader(document, root, header);
			
			if (accountInfo != null && accountInfo.length() > 0) {
				root.appendChild(createElementWithText(document, "accountInfo",
						accountInfo));
			}			
			return document;
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * 上传接入出错信息
	 * @param accountInfo
	 * @param reApplyAccount
	 * @param errorCode
	 * @param errorDesc
	 * @param header
	 * @return
	 */
	public static Document createApplyFailureDocument(String accountInfo,
			String reApplyAccount, 
			String errorCode, 
			String errorDesc,
			RequestHeaderModule header) {
		// Body fields are written in a fixed order: accountInfo, portalAddr, reApplyAccount,
		// errorCode, errorDesc. Every field is optional, so a receiver must not rely on element
		// positions.
		try {
			Document document = DocumentBuilderFactory.newInstance()
					.newDocumentBuilder().newDocument();

			Element root = document.createElement("root");
			document.appendChild(root);
			appendTokenRequestHeader(document, root, header);
			
			if (accountInfo != null && accountInfo.length() > 0) {
				root.appendChild(createElementWithText(document,
						"accountInfo", accountInfo));
			}
			
			// portalAddr is taken from PortalAuthenticator.getActionHost at build time, the same
			// source createPortalAddrDocument uses, rather than from the caller.
			String portalAddr = PortalAuthenticator.getActionHost();
			if (portalAddr != null && portalAddr.length() > 0) {
				root.appendChild(createElementWithText(document, "portalAddr",
						portalAddr));
			}
			
			if (reApplyAccount != null && reApplyAccount.length() > 0) {
				root.appendChild(createElementWithText(document, "reApplyAccount",
						reApplyAccount));
			}
			
			if (errorCode != null && errorCode.length() > 0) {
				root.appendChild(createElementWithText(document, "errorCode",
						errorCode));
			}
			
			if (errorDesc != null && errorDesc.length() > 0) {
				root.appendChild(createElementWithText(document, "errorDesc",
						errorDesc));
			}
			return document;
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * 上报积分时长
	 * @param timelong
	 * @param accountInfo
	 * @param header
	 * @return
	 */
	public static Document createTimelongDocument(String timelong, String accountInfo,
			RequestHeaderModule header) {
		// timelong arrives as a string and is copied verbatim, without parsing or range checks. It
		// follows accountInfo in the body, and either one may be absent.
		try {
			Document document = DocumentBuilderFactory.newInstance()
					.newDocumentBuilder().newDocument();

			Element root = document.createElement("root");
			document.appendChild(root);

			appendTokenRequestHeader(document, root, header);

			if (accountInfo != null && accountInfo.length() > 0) {
				root.appendChild(createElementWithText(document, "accountInfo",
						accountInfo));
			}

			if (timelong != null && timelong.length() > 0) {
				root.appendChild(createElementWithText(document, "timelong",
						timelong));
			}

			return document;
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}

		return null;
	}
	
	/**
	 * 创建带lastTime的xml文档对象
	 * @param header
	 * @param lastTime
	 * @return
	 */
	public static Document createLastTimeDocument(RequestHeaderModule header,
			String lastTime) {
		try {
			Document document = DocumentBuilderFactory.newInstance()
					.newDocumentBuilder().newDocument();

			Element root = document.createElement("root");
			document.appendChild(root);

			// Uses the plain header writer, so no token element is written. lastTime follows only
			// when it is non-null and non-empty.
			appendRequestHeader(document, root, header);

			if (lastTime != null && lastTime.length() > 0) {
				root.appendChild(createElementWithText(document, "lastTime",
						lastTime));
			}

			return document;
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * 上传事件信息的xml 对象
	 * @param requestHeader
	 * @param eventList
	 * @param wlanAcName
	 * @param wlanAcIp
	 * @param wlanUserIp
	 * @return
	 */
	public static Document createEventInfoDocument(
			RequestHeaderModule requestHeader, 
			List<EventInfoModule> eventList,
			String wlanAcName,
			String wlanAcIp, 
			String wlanUserIp
			) {
		try {
			Document document = DocumentBuilderFactory.newInstance()
					.newDocumentBuilder().newDocument();

			Element root = document.createElement("root");
			document.appendChild(root);
			// The three WLAN arguments are written into the caller's header object before it is
			// serialized, and the change stays on that object after this method returns. A null or
			// empty argument leaves the header's existing value in place; it does not clear it.
			if (wlanAcName != null && wlanAcName.length() > 0) {
				requestHeader.setWlanAcName(wlanAcName);
			}
			if (wlanAcIp != null && wlanAcIp.length() > 0) {
				requestHeader.setWlanAcIp(wlanAcIp);
			}
			if (wlanUserIp != null && wlanUserIp.length() > 0) {
				requestHeader.setWlanUserIp(wlanUserIp);
			}
			
			// The header must be appended only after the setters above run, because
			// appendRequestHeader reads the header's current values at this moment; reversing the
			// order would drop the overrides.
			appendRequestHeader(document, root, requestHeader);

			// The eventInfoList element is attached even when eventList is null or empty, so the
			// receiver always finds the list node, possibly with no children.
			Element eventInfoList = document.createElement("eventInfoList");
			root.appendChild(eventInfoList);

			if (eventList != null && eventList.size() > 0) {
				for (Iterator<EventInfoModule> i = eventList.iterator(); i.hasNext();) {
					EventInfoModule eventInfo = i.next();
					Element event = document.createElement("eventInfo");

					if (eventInfo.getInfId() != null
							&& eventInfo.getInfId().length() > 0) {
						event.appendChild(createElementWithText(document,
								"infId", eventInfo.getInfId()));
					}

					// mobileNo is copied from the header into every eventInfo element, not taken
					// from the event itself, so all events in one document carry the same number.
					if (requestHeader.getMobileNo() != null
							&& requestHeader.getMobileNo().length() > 0) {
						event.appendChild(createElementWithText(document,
								"mobileNo", requestHeader.getMobileNo()));
					}

					if (eventInfo.getEventId() != null
							&& eventInfo.getEventId().length() > 0) {
						event.appendChild(createElementWithText(document,
								"eventId", eventInfo.getEventId()));
					}

					// eventTime is the build-time clock in milliseconds, boxed as a Long and
					// written as a decimal string. It is read once per event inside the loop, so
					// events in one document can differ by a few milliseconds; nothing from the
					// module is used.
					event.appendChild(createElementWithText(document,
							"eventTime",
							Long.valueOf(System.currentTimeMillis())));

					// clientId is the fixed text 2 on every event, whatever the header or event
					// holds.
					event.appendChild(createElementWithText(document,
							"clientId", "2"));

					// appVersion, like mobileNo, comes from the shared header, so every event
					// repeats the same value when it is set.
					if (requestHeader.getAppVersion() != null
							&& requestHeader.getAppVersion().length() > 0) {
						event.appendChild(createElementWithText(document,
								"appVersion", requestHeader.getAppVersion()));
					}

					if (eventInfo.getEventMessage() != null
							&& eventInfo.getEventMessage().length() > 0) {
						event.appendChild(createElementWithText(document,
								"eventMessage", eventInfo.getEventMessage()));
					}

					// Each event element is attached only after its children are filled, and list
					// order is kept. An event whose optional fields are all empty still yields
					// eventTime and clientId.
					eventInfoList.appendChild(event);
				}
			}

			return document;
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * 创建终端信息的xml文件
	 * @param requestHeader
	 * @param terminalInfo
	 * @return
	 */
	public static Document createTerminalInfoDocument(
			RequestHeaderModule requestHeader,
			TerminalInfoModule terminalInfo) {
		try {
			Document document = DocumentBuilderFactory.newInstance()
					.newDocumentBuilder().newDocument();

			Element root = document.createElement("root");
			document.appendChild(root);

			// terminalInfo is dereferenced without a null check, so a non-null TerminalInfoModule
			// is required. The plain header comes first, followed by five section elements.
			appendRequestHeader(document, root, requestHeader);

			// All section elements (terminalInfo, wlanInfo, loginInfo, locationInfo, tagInfo) are
			// attached even when every field inside them is empty. A module with only empty
			// getters still produces five empty section tags after the header.
			Element terminal = document.createElement("terminalInfo");
			root.appendChild(terminal);

			if (terminalInfo.getTerminalType() != null
					&& terminalInfo.getTerminalType().length() > 0) {
				terminal.appendChild(createElementWithText(document,
						"terminalType", terminalInfo.getTerminalType()));
			}

			if (terminalInfo.getImei() != null
					&& terminalInfo.getImei().length() > 0) {
				terminal.appendChild(createElementWithText(document,
						"imei", terminalInfo.getImei()));
			}

			if (terminalInfo.getUa() != null
					&& terminalInfo.getUa().length() > 0) {
				terminal.appendChild(createElementWithText(document,
						"ua", terminalInfo.getUa()));
			}

			if (terminalInfo.getScreen() != null
					&& terminalInfo.getScreen().length() > 0) {
				terminal.appendChild(createElementWithText(document,
						"screen", terminalInfo.getScreen()));
			}

			if (terminalInfo.getOsPlatform() != null
					&& terminalInfo.getOsPlatform().length() > 0) {
				terminal.appendChild(createElementWithText(document,
						"osPlatform", terminalInfo.getOsPlatform()));
			}

			if (terminalInfo.getOsVersion() != null
					&& terminalInfo.getOsVersion().length() > 0) {
				terminal.appendChild(createElementWithText(document,
						"osVersion", terminalInfo.getOsVersion()));
			}

			if (terminalInfo.getAppVersion() != null
					&& terminalInfo.getAppVersion().length() > 0) {
				terminal.appendChild(createElementWithText(document,
						"appVersion", terminalInfo.getAppVersion()));
			}

			if (terminalInfo.getAppName() != null
					&& terminalInfo.getAppName().length() > 0) {
				terminal.appendChild(createElementWithText(document,
						"appName", terminalInfo.getAppName()));
			}

			if (terminalInfo.getProvinceId() != null
					&& terminalInfo.getProvinceId().length() > 0) {
				terminal.appendChild(createElementWithText(document,
						"provinceId", terminalInfo.getProvinceId()));
			}

			if (terminalInfo.getChannelCode() != null
					&& terminalInfo.getChannelCode().length() > 0) {
				terminal.appendChild(createElementWithText(document,
						"channelCode", terminalInfo.getChannelCode()));
			}

			// The wlanInfo section takes its values from the TerminalInfoModule, not from the
			// request header, so the two blocks can hold different WLAN values.
			Element wlan = document.createElement("wlanInfo");
			root.appendChild(wlan);

			if (terminalInfo.getWlanSsid() != null
					&& terminalInfo.getWlanSsid().length() > 0) {
				wlan.appendChild(createElementWithText(document,
						"wlanSsid", "<![CDATA["+terminalInfo.getWlanSsid()+"]]>"));
			}
			
			if (terminalInfo.getWlanRssi() != null
					&& terminalInfo.getWlanRssi().length() > 0) {
				wlan.appendChild(createElementWithText(document,
						"wlanRssi", terminalInfo.getWlanRssi()));
			}
			
			if (terminalInfo.getWlanAcName() != null
					&& terminalInfo.getWlanAcName().length() > 0) {
				wlan.appendChild(createElementWithText(document,
						"wlanAcName", terminalInfo.getWlanAcName()));
			}
			
			if (terminalInfo.getWlanUserIp() != null
					&& terminalInfo.getWlanUserIp().length() > 0) {
				wlan.appendChild(createElementWithText(document,
						"wlanUserIp", terminalInfo.getWlanUserIp()));
			}
			
			if (terminalInfo.getWlanAcIp() != null
					&& terminalInfo.getWlanAcIp().length() > 0) {
				wlan.appendChild(createElementWithText(document,
						"wlanAcIp", terminalInfo.getWlanAcIp()));
			}

			if (terminalInfo.getWlanNasid() != null
					&& terminalInfo.getWlanNasid().length() > 0) {
				wlan.appendChild(createElementWithText(document,
						"wlanNasid", terminalInfo.getWlanNasid()));
			}

			// The loginInfo section gathers the SIM-related identifiers, the login and logout
			// times, and the usage figures, each written only when non-empty.
			Element login = document.createElement("loginInfo");
			root.appendChild(login);

			if (terminalInfo.getMobileNo() != null
					&& terminalInfo.getMobileNo().length() > 0) {
				login.appendChild(createElementWithText(document,
						"mobileNo", terminalInfo.getMobileNo()));
			}

			if (terminalInfo.getImsi() != null
					&& terminalInfo.getImsi().length() > 0) {
				login.appendChild(createElementWithText(document,
						"imsi", terminalInfo.getImsi()));
			}

			if (terminalInfo.getIccid() != null
					&& terminalInfo.getIccid().length() > 0) {
				login.appendChild(createElementWithText(document,
						"iccid", terminalInfo.getIccid()));
			}

			if (terminalInfo.getLoginTime() != null
					&& terminalInfo.getLoginTime().length() > 0) {
				login.appendChild(createElementWithText(document,
						"loginTime", terminalInfo.getLoginTime()));
			}

			if (terminalInfo.getLogoutTime() != null
					&& terminalInfo.getLogoutTime().length() > 0) {
				login.appendChild(createElementWithText(document,
						"logoutTime", terminalInfo.getLogoutTime()));
			}

			if (terminalInfo.getResUsage() != null
					&& terminalInfo.getResUsage().length() > 0) {
				login.appendChild(createElementWithText(document,
						"resUsage", terminalInfo.getResUsage()));
			}

			if (terminalInfo.getTotalFlow() != null
					&& terminalInfo.getTotalFlow().length() > 0) {
				login.appendChild(createElementWithText(document,
						"totalFlow", terminalInfo.getTotalFlow()));
			}

			// The locationInfo section copies the coordinate and cell fields as strings,
			// unchanged; no numeric checks are done.
			Element location = document.createElement("locationInfo");
			root.appendChild(location);

			if (terminalInfo.getLongitude() != null
					&& terminalInfo.getLongitude().length() > 0) {
				location.appendChild(createElementWithText(document,
						"longitude", terminalInfo.getLongitude()));
			}

			if (terminalInfo.getLatitude() != null
					&& terminalInfo.getLatitude().length() > 0) {
				location.appendChild(createElementWithText(document,
						"latitude", terminalInfo.getLatitude()));
			}

			if (terminalInfo.getCid() != null
					&& terminalInfo.getCid().length() > 0) {
				location.appendChild(createElementWithText(document,
						"cid", terminalInfo.getCid()));
			}

			if (terminalInfo.getLac() != null
					&& terminalInfo.getLac().length() > 0) {
				location.appendChild(createElementWithText(document,
						"lac", terminalInfo.getLac()));
			}

			if (terminalInfo.getLfc() != null
					&& terminalInfo.getLfc().length() > 0) {
				location.appendChild(createElementWithText(document,
						"lfc", terminalInfo.getLfc()));
			}

			// tagInfo holds at most one tag child, written only when getTag returns a non-empty
			// string.
			Element tag = document.createElement("tagInfo");
			root.appendChild(tag);

			if (terminalInfo.getTag() != null
					&& terminalInfo.getTag().length() > 0) {
				tag.appendChild(createElementWithText(document,
						"tag", terminalInfo.getTag()));
			}

			return document;
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * 创建查询地图的xml文档对象
	 * @param provinceId
	 * @param cityId
	 * @param key
	 * @param longitude
	 * @param latitude
	 * @param radius
	 * @param requestHeader
	 * @param pageSize
	 * @param pageNumber
	 * @return
	 */
	public static Document createMapQueryDocument(int provinceId, int cityId,
			String key, String longitude, String latitude, int radius,
			RequestHeaderModule requestHeader, int pageSize, int pageNumber) {
		try {
			Document document = DocumentBuilderFactory.newInstance()
					.newDocumentBuilder().newDocument();

			Element root = document.createElement("root");
			document.appendChild(root);

			// The header comes before the page block, and the page block comes before all filters.
			// The null sort argument means appendRequestPage writes no sortColumns element.
			appendRequestHeader(document, root, requestHeader);
			appendRequestPage(document, root, pageSize, pageNumber, null);

			// For provinceId, cityId and radius, zero means not set, and the element is left out.
			// Any other value, including a negative one, is written. For example, provinceId 0
			// with cityId 5 writes only a city element with text 5.
			if (provinceId != 0) {
				root.appendChild(createElementWithText(document, "provinceId",
						Integer.valueOf(provinceId)));
			}

			// cityId is written under the tag city, not cityId.
			if (cityId != 0) {
				root.appendChild(createElementWithText(document, "city",
						Integer.valueOf(cityId)));
			}

			if (key != null && key.length() > 0) {
				root.appendChild(createElementWithText(document, "key", key));
			}

			if (longitude != null && longitude.length() > 0) {
				root.appendChild(createElementWithText(document, "longitude",
						longitude));
			}

			if (latitude != null && latitude.length() > 0) {
				root.appendChild(createElementWithText(document, "latitude",
						latitude));
			}

			if (radius != 0) {
				root.appendChild(createElementWithText(document, "radius",
						Integer.valueOf(radius)));
			}
			
			// mapType is always written, with the fixed value 0, as the last body element.
			root.appendChild(createElementWithText(document, "mapType",
					Integer.valueOf(0)));

			return document;
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * 创建城市对照码的xml对象
	 * @param header
	 * @param provinceCode
	 * @param cityId
	 * @param focusId
	 * @return
	 */
	public static Document createCityCodeDocument(
			RequestHeaderModule header, String provinceCode, String cityId,
			String focusId) {
		try {
			Document document = DocumentBuilderFactory.newInstance()
					.newDocumentBuilder().newDocument();
			Element root = document.createElement("root");
			document.appendChild(root);

			appendRequestHeader(document, root, header);

			// provinceCode is written under the tag provinceId, and cityId below under the tag
			// cityCode; both are skipped when null or empty.
			if (provinceCode != null && provinceCode.length() > 0) {
				root.appendChild(createElementWithText(document, "provinceId",
						provinceCode));
			}

			if (cityId != null && cityId.length() > 0) {
				root.appendChild(createElementWithText(document, "cityCode",
						cityId));
			}

			if (focusId != null && focusId.length() > 0) {
				
			}

			return document;
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}

		return null;
	}
	
	/**
	 * 问题建议提交接口 xml
	 * @param qId
	 * @param qType
	 * @param qDesc
	 * @param contact
	 * @param header
	 * @return
	 */
	public static Document createQuestionDocument(String qId, String qType,
			String qDesc, String contact, RequestHeaderModule header) {
		try {
			Document document = DocumentBuilderFactory.newInstance()
					.newDocumentBuilder().newDocument();

			Element root = document.createElement("root");
			document.appendChild(root);

			// Plain header. In the body, only questionType and fromCity are written on every call.
			appendRequestHeader(document, root, header);

			if (qId != null && qId.length() > 0) {
				root.appendChild(createElementWithText(document, "questionId",
						qId));
			}

			// questionType has no emptiness check. A null qType still yields an empty questionType
			// element, because createElementWithText leaves out the text node for null.
			root.appendChild(createElementWithText(document, "questionType",
					qType));

			if (qDesc != null && qDesc.length() > 0) {
				root.appendChild(createElementWithText(document,
						"questionDesc", qDesc));
			}

			if (contact != null && contact.length() > 0) {
				root.appendChild(createElementWithText(document,
						"contactInfo", contact));
			}

			// fromCity is the fixed text 000 for every question, and it is always the last body
			// element.
			root.appendChild(createElementWithText(document,
					"fromCity", "000"));

			return document;
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}

		return null;
	}
	
	/**
	 * 错误日志上报 xml
	 * @param header
	 * @param errorLog
	 * @return
	 */
	public static Document createErrorLogDocument(RequestHeaderModule header, ErrorLogModule errorLog) {
		try {
			Document document = DocumentBuilderFactory.newInstance()
					.newDocumentBuilder().newDocument();

			Element root = document.createElement("root");
			document.appendChild(root);

			appendRequestHeader(document, root, header);

			// The errorLogList wrapper always holds exactly one errorLog element per call, even
			// when every field of errorLog is empty. errorLog itself must be non-null, since its
			// getters are called directly.
			Element errorLogList = document.createElement("errorLogList");
			root.appendChild(errorLogList);
			Element errorLogInfo = document.createElement("errorLog");
			errorLogList.appendChild(errorLogInfo);

			// Each error-log field is written only when non-null and non-empty, in the order
			// errorCode, errorMessage, summary, requestUrl, actionType, logTime.
			if (errorLog.getErrorCode() != null && errorLog.getErrorCode().length() > 0) {
				errorLogInfo.appendChild(createElementWithText(document, "errorCode",
						errorLog.getErrorCode()));
			}

			if (errorLog.getErrorMessage() != null && errorLog.getErrorMessage().length() > 0) {
				errorLogInfo.appendChild(createElementWithText(document,
						"errorMessage", "<![CDATA[" + errorLog.getErrorMessage() + "]]>"));
			}

			if (errorLog.getSummary() != null && errorLog.getSummary().length() > 0) {
				errorLogInfo.appendChild(createElementWithText(document,
						"summary", errorLog.getSummary()));
			}
			
			if (errorLog.getRequestUrl() != null && errorLog.getRequestUrl().length() > 0) {
				errorLogInfo.appendChild(createElementWithText(document,
						"requestUrl", "<![CDATA[" + errorLog.getRequestUrl() + "]]>"));
			}
			
			if (errorLog.getActionType() != null && errorLog.getActionType().length() > 0) {
				errorLogInfo.appendChild(createElementWithText(document,
						"actionType", errorLog.getActionType()));
			}

			if (errorLog.getLogTime() != null && errorLog.getLogTime().length() > 0) {
				errorLogInfo.appendChild(createElementWithText(document,
						"logTime", errorLog.getLogTime()));
			}

			return document;
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * 增加信息头节点
	 * @param document
	 * @param root
	 * @param reqHeader
	 * @return
	 */
	public static Node appendRequestHeader(Document document, Element root,
			RequestHeaderModule reqHeader) {

		// A null text argument creates an empty requestHeader element. appendChild returns the
		// node just added, which becomes the parent for every header field below.
		Node requestHeader = root.appendChild(createElementWithText(document,
				"requestHeader", null));

		// sequence, version, timestamp and terminalType are written unconditionally. A null value
		// still produces the tag without text, so the receiver always sees these four elements
		// first, in this order.
		requestHeader.appendChild(createElementWithText(document, "sequence",
				reqHeader.getSequence()));

		requestHeader.appendChild(createElementWithText(document, "version",
				reqHeader.getVersion()));

		requestHeader.appendChild(createElementWithText(document, "timestamp",
				reqHeader.getTimestamp()));

		requestHeader.appendChild(createElementWithText(document,
				"terminalType", reqHeader.getTerminalType()));

		// The next six identity fields are optional: each one appears only when its getter returns
		// a non-null, non-empty string. Absent fields leave no empty tag behind.
		if (reqHeader.getMobileNo() != null
				&& reqHeader.getMobileNo().length() > 0) {
			requestHeader.appendChild(createElementWithText(document,
					"mobileNo", reqHeader.getMobileNo()));
		}

		if (reqHeader.getIccid() != null && reqHeader.getIccid().length() > 0) {
			requestHeader.appendChild(createElementWithText(document, "iccid",
					reqHeader.getIccid()));
		}

		if (reqHeader.getImsi() != null && reqHeader.getImsi().length() > 0) {
			requestHeader.appendChild(createElementWithText(document, "imsi",
					reqHeader.getImsi()));
		}

		if (reqHeader.getImei() != null && reqHeader.getImei().length() > 0) {
			requestHeader.appendChild(createElementWithText(document, "imei",
					reqHeader.getImei()));
		}

		if (reqHeader.getUa() != null && reqHeader.getUa().length() > 0) {
			requestHeader.appendChild(createElementWithText(document, "ua",
					reqHeader.getUa()));
		}

		if (reqHeader.getScreen() != null
				&& reqHeader.getScreen().length() > 0) {
			requestHeader.appendChild(createElementWithText(document, "screen",
					reqHeader.getScreen()));
		}

		// osPlatform, osVersion, appVersion and appName are always written, in this order, null or
		// not.
		requestHeader.appendChild(createElementWithText(document, "osPlatform",
				reqHeader.getOsPlatform()));

		requestHeader.appendChild(createElementWithText(document, "osVersion",
				reqHeader.getOsVersion()));

		requestHeader.appendChild(createElementWithText(document, "appVersion",
				reqHeader.getAppVersion()));

		requestHeader.appendChild(createElementWithText(document, "appName",
				reqHeader.getAppName()));
		
		if (reqHeader.getWlanSsid() != null
				&& reqHeader.getWlanSsid().length() > 0) {
			requestHeader.appendChild(createElementWithText(document, "wlanSsid",
					reqHeader.getWlanSsid()));
		}
		
		if (reqHeader.getWlanMacAddress() != null
				&& reqHeader.getWlanMacAddress().length() > 0) {
			// getWlanMacAddress is written under the tag apMac, separate from the mac element that
			// follows, so both can appear in one header.
			requestHeader.appendChild(createElementWithText(document, "apMac",
					reqHeader.getWlanMacAddress()));
		}
		
		if (reqHeader.getMac() != null
				&& reqHeader.getMac().length() > 0) {
			requestHeader.appendChild(createElementWithText(document, "mac",
					reqHeader.getMac()));
		}

		// provinceId is always written, between the optional mac and wlanRssi fields.
		requestHeader.appendChild(createElementWithText(document, "provinceId",
				reqHeader.getProvinceId()));

		if (reqHeader.getWlanRssi() != null
				&& reqHeader.getWlanRssi().length() > 0) {
			requestHeader.appendChild(createElementWithText(document, "wlanRssi",
					reqHeader.getWlanRssi()));
		}

		if (reqHeader.getWlanAcName() != null
				&& reqHeader.getWlanAcName().length() > 0) {
			requestHeader.appendChild(createElementWithText(document,
					"wlanAcName", reqHeader.getWlanAcName()));
		}

		if (reqHeader.getWlanUserIp() != null
				&& reqHeader.getWlanUserIp().length() > 0) {
			requestHeader.appendChild(createElementWithText(document,
					"wlanUserIp", reqHeader.getWlanUserIp()));
		}

		if (reqHeader.getWlanAcIp() != null
				&& reqHeader.getWlanAcIp().length() > 0) {
			requestHeader.appendChild(createElementWithText(document,
					"wlanAcIp", reqHeader.getWlanAcIp()));
		}

		if (reqHeader.getWlanNasid() != null
				&& reqHeader.getWlanNasid().length() > 0) {
			requestHeader.appendChild(createElementWithText(document,
					"wlanNasid", reqHeader.getWlanNasid()));
		}

		if (reqHeader.getLac() != null && reqHeader.getLac().length() > 0) {
			requestHeader.appendChild(createElementWithText(document, "lac",
					reqHeader.getLac()));
		}

		// channelCode and ak always close the plain header, with nothing after them.
		requestHeader.appendChild(createElementWithText(document,
				"channelCode", reqHeader.getChannelCode()));

		requestHeader.appendChild(createElementWithText(document, "ak",
				reqHeader.getAk()));
		// Returns the header node so that a caller could append more fields to it; the builders in
		// this class ignore the return value.
		return requestHeader;
	}

	/**
	 * 增加带token和appId的信息头节点
	 * @param document
	 * @param root
	 * @param reqHeader
	 * @return
	 */
	public static Node appendTokenRequestHeader(Document document, Element root,
			RequestHeaderModule reqHeader) {

		// Writes the same fields in the same order as appendRequestHeader, up to and including
		// lac, then adds token and appId. The resulting header is a superset of the plain one.
		Node requestHeader = root.appendChild(createElementWithText(document,
				"requestHeader", null));

		requestHeader.appendChild(createElementWithText(document, "sequence",
				reqHeader.getSequence()));

		requestHeader.appendChild(createElementWithText(document, "version",
				reqHeader.getVersion()));

		requestHeader.appendChild(createElementWithText(document, "timestamp",
				reqHeader.getTimestamp()));

		requestHeader.appendChild(createElementWithText(document,
				"terminalType", reqHeader.getTerminalType()));

		if (reqHeader.getMobileNo() != null
				&& reqHeader.getMobileNo().length() > 0) {
			requestHeader.appendChild(createElementWithText(document,
					"mobileNo", reqHeader.getMobileNo()));
		}

		if (reqHeader.getIccid() != null && reqHeader.getIccid().length() > 0) {
			requestHeader.appendChild(createElementWithText(document, "iccid",
					reqHeader.getIccid()));
		}

		if (reqHeader.getImsi() != null && reqHeader.getImsi().length() > 0) {
			requestHeader.appendChild(createElementWithText(document, "imsi",
					reqHeader.getImsi()));
		}

		if (reqHeader.getImei() != null && reqHeader.getImei().length() > 0) {
			requestHeader.appendChild(createElementWithText(document, "imei",
					reqHeader.getImei()));
		}

		if (reqHeader.getUa() != null && reqHeader.getUa().length() > 0) {
			requestHeader.appendChild(createElementWithText(document, "ua",
					reqHeader.getUa()));
		}

		if (reqHeader.getScreen() != null
				&& reqHeader.getScreen().length() > 0) {
			requestHeader.appendChild(createElementWithText(document, "screen",
					reqHeader.getScreen()));
		}

		requestHeader.appendChild(createElementWithText(document, "osPlatform",
				reqHeader.getOsPlatform()));

		requestHeader.appendChild(createElementWithText(document, "osVersion",
				reqHeader.getOsVersion()));

		requestHeader.appendChild(createElementWithText(document, "appVersion",
				reqHeader.getAppVersion()));

		requestHeader.appendChild(createElementWithText(document, "appName",
				reqHeader.getAppName()));
		
		if (reqHeader.getWlanSsid() != null
				&& reqHeader.getWlanSsid().length() > 0) {
			requestHeader.appendChild(createElementWithText(document, "wlanSsid",
					reqHeader.getWlanSsid()));
		}
		
		if (reqHeader.getWlanMacAddress() != null
				&& reqHeader.getWlanMacAddress().length() > 0) {
			requestHeader.appendChild(createElementWithText(document, "apMac",
					reqHeader.getWlanMacAddress()));
		}
		
		if (reqHeader.getMac() != null
				&& reqHeader.getMac().length() > 0) {
			requestHeader.appendChild(createElementWithText(document, "mac",
					reqHeader.getMac()));
		}

		requestHeader.appendChild(createElementWithText(document, "provinceId",
				reqHeader.getProvinceId()));

		if (reqHeader.getWlanRssi() != null
				&& reqHeader.getWlanRssi().length() > 0) {
			requestHeader.appendChild(createElementWithText(document, "wlanRssi",
					reqHeader.getWlanRssi()));
		}

		if (reqHeader.getWlanAcName() != null
				&& reqHeader.getWlanAcName().length() > 0) {
			requestHeader.appendChild(createElementWithText(document,
					"wlanAcName", reqHeader.getWlanAcName()));
		}

		if (reqHeader.getWlanUserIp() != null
				&& reqHeader.getWlanUserIp().length() > 0) {
			requestHeader.appendChild(createElementWithText(document,
					"wlanUserIp", reqHeader.getWlanUserIp()));
		}

		if (reqHeader.getWlanAcIp() != null
				&& reqHeader.getWlanAcIp().length() > 0) {
			requestHeader.appendChild(createElementWithText(document,
					"wlanAcIp", reqHeader.getWlanAcIp()));
		}

		if (reqHeader.getWlanNasid() != null
				&& reqHeader.getWlanNasid().length() > 0) {
			requestHeader.appendChild(createElementWithText(document,
					"wlanNasid", reqHeader.getWlanNasid()));
		}

		if (reqHeader.getLac() != null && reqHeader.getLac().length() > 0) {
			requestHeader.appendChild(createElementWithText(document, "lac",
					reqHeader.getLac()));
		}

		// token is optional and is placed after lac and before channelCode. A null or empty token
		// leaves the header without that element, but appId is still written.
		if (reqHeader.getToken() != null && reqHeader.getToken().length() > 0) {
			requestHeader.appendChild(createElementWithText(document, "token",
					reqHeader.getToken()));
		}

		requestHeader.appendChild(createElementWithText(document,
				"channelCode", reqHeader.getChannelCode()));

		requestHeader.appendChild(createElementWithText(document, "ak",
				reqHeader.getAk()));
		
		// appId is a fixed package-name string appended last on every token header, regardless of
		// the header object's contents.
		requestHeader.appendChild(createElementWithText(document, "appId",
				"com.chinamobile.cmccwifi"));
		return requestHeader;
	}
	
	/**
	 * 创建资源占用同步接口xml文档对象
	 * @param context 
	 * @param param
	 * @param list
	 * @param mInstance
	 * @param sharePreferences
	 * @param tokenStr
	 * @param tokenSuccess
	 * @param mobileNo
	 * @return
	 */
	public static Document createOccupiedResourceDocument(
			Context context,
			String param,
			List<ReqPushBizMsgModule> list,
			CMCCState mInstance, 
			PerferceConfiger sharePreferences,
			String tokenStr,
			boolean tokenSuccess,
			String mobileNo
			){
		try {
			Document document = DocumentBuilderFactory.newInstance()
					.newDocumentBuilder().newDocument();

			Element root = document.createElement("root");
			document.appendChild(root);
			// Unlike the other builders, this one does not take a header object; it builds one
			// from the given context, roaming flag, preferences, token and mobile number.
			// mInstance must be non-null, because isRoaming is called on it directly.
			RequestHeaderModule reqHeader = RequestHeaderModule.initRequestHeader(
					context, mInstance.isRoaming(), sharePreferences, tokenStr, tokenSuccess, mobileNo);
			// The plain header writer is used, so no token or appId element is written, whatever
			// the built header object holds.
			appendRequestHeader(document, root, reqHeader);
			
			// The param argument is written under the tag status, and only when it is non-null and
			// non-empty.
			if(param!=null&&param.length()>0){
				root.appendChild(createElementWithText(document, "status",
						param));
			}
			// occupiedResourceList is attached only when the list has entries, so a null or empty
			// list gives a document with the header and at most a status element.
			if(list!=null&&list.size()>0){
				Element occupiedResourceList = document.createElement("occupiedResourceList");
				root.appendChild(occupiedResourceList);//添加资源的节点
				for(Iterator<ReqPushBizMsgModule> i =list.iterator();i.hasNext();){
					ReqPushBizMsgModule packModel = i.next();
					Element occupiedResource = document.createElement("occupiedResource");
					occupiedResourceList.appendChild(occupiedResource);
					// resourceCode is read straight from the field and always written; a null code
					// gives an empty resourceCode element.
					occupiedResource.appendChild(createElementWithText(document, "resourceCode",
							packModel.resourceCode));
					// lastTime is written only when non-null and not the zero-length string, so it
					// is optional for each resource.
					if(packModel.lastTime!=null&&(!"".equals(packModel.lastTime))){
						occupiedResource.appendChild(createElementWithText(document, "lastTime",
								packModel.lastTime));
					}
				}
			}
			return document;
		}catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 增加分页节点
	 * @param document
	 * @param root
	 * @param page_size
	 * @param page_num
	 * @param sort_columns
	 * @return
	 */
	public static Node appendRequestPage(Document document, Element root,
			int page_size, int page_num, String sort_columns) {
		// pageSize and pageNumber are always written as decimal text. For example, page_size 20
		// and page_num 3 give pageSize 20 followed by pageNumber 3 inside requestPage.
		Node requestPage = root.appendChild(createElementWithText(document,
				"requestPage", null));

		requestPage.appendChild(createElementWithText(document, "pageSize",
				Integer.valueOf(page_size)));
		requestPage.appendChild(createElementWithText(document, "pageNumber",
				Integer.valueOf(page_num)));

		// Only null leaves sortColumns out; any other string is written as given. Every builder in
		// this class passes null here.
		if (sort_columns != null) {
			requestPage.appendChild(createElementWithText(document,
					"sortColumns", sort_columns));
		}

		return requestPage;
	}

	/**
	 * 增加区域属性节点
	 * @param document
	 * @param root
	 * @param countryCode
	 * @param cityName
	 * @return
	 */
	public static Node appendAreaAttr(Document document, Element root,
			String countryCode, String cityName) {
		// Both countryCode and cityName are always appended, in this order; a null value yields an
		// empty tag rather than a missing one.
		Node areaAttr = root.appendChild(createElementWithText(document,
				"areaAttr", null));

		areaAttr.appendChild(createElementWithText(document, "countryCode",
				countryCode));

		areaAttr.appendChild(createElementWithText(document, "cityName", cityName));

		return areaAttr;
	}
	

	/**
	 * Central element factory. A non-null value of any type is turned into text with
	 * String.valueOf, so Integer 3 becomes 3 and Long values become plain decimal digits. A null
	 * value gives an element with no child at all.
	 */
	private static Element createElementWithText(Document doc, String name,
			Object text) {
		Element element = doc.createElement(name);
		if (text != null) {
			Text textNode = doc.createTextNode(String.valueOf(text));
			element.appendChild(textNode);
		}

		return element;
	}

	/**
	 * 地图搜索构造XML文档对象
	 * @param header
	 * @param pageNumber
	 * @param pageSize
	 * @param searchType
	 * @param key
	 * @param countryCode
	 * @param cityName
	 * @return
	 */
	public static Document createMapSearchDocument(RequestHeaderModule header, int pageNumber,
			int pageSize, int searchType, String key, 
			String countryCode, String cityName) {
		try {
			Document document = DocumentBuilderFactory.newInstance()
					.newDocumentBuilder().newDocument();

			Element root = document.createElement("root");
			document.appendChild(root);

			// The order is fixed: header, then requestPage, then areaAttr, then the optional
			// searchType and key, with mapType last.
			appendRequestHeader(document, root, header);
			appendRequestPage(document, root, pageSize, pageNumber, null);
			appendAreaAttr(document, root, countryCode, cityName);
			
			// A searchType of 0 means not set and leaves the element out; any other int is
			// written.
			if (searchType!=0) {
				root.appendChild(createElementWithText(document, "searchType", Integer.valueOf(searchType)));
			}

			if (key != null && key.length() > 0) {
				root.appendChild(createElementWithText(document, "key", key));
			}
			
			// mapType is always 0 here as well, matching createMapQueryDocument.
			root.appendChild(createElementWithText(document, "mapType", Integer.valueOf(0)));

			return document;
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * 构造一个分页xml文档对象
	 * @param mRequestHeader 消息头对象
	 * @param page_num 页数
	 * @param page_size 页面大小
	 * @return
	 */
	public static Document createPageDocument(RequestHeaderModule mRequestHeader,
			int page_num, int page_size) {
		try {
			Document document = DocumentBuilderFactory.newInstance()
					.newDocumentBuilder().newDocument();

			Element root = document.createElement("root");
			document.appendChild(root);

			appendTokenRequestHeader(document, root, mRequestHeader);
			// appendRequestPage takes size before number, the reverse of this method's parameters.
			// For example, createPageDocument(h, 2, 20) writes pageSize 20 and pageNumber 2.
			appendRequestPage(document, root, page_size, page_num, null);

			return document;
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * 创建一个带消息类型和分页的xml文档对象
	 * @param mRequestHeader 消息头对象
	 * @param page_num 页数
	 * @param page_size 页面大小
	 * @param search_type 搜索类型
	 * @return
	 */
	public static Document createTypeDocument(RequestHeaderModule mRequestHeader,
			int page_num, int page_size, int search_type) {
		try {
			Document document = DocumentBuilderFactory.newInstance()
					.newDocumentBuilder().newDocument();

			Element root = document.createElement("root");
			document.appendChild(root);

			appendTokenRequestHeader(document, root, mRequestHeader);
			appendRequestPage(document, root, page_size, page_num, null);
			// type is always written, even when search_type is 0, unlike searchType in
			// createMapSearchDocument.
			root.appendChild(createElementWithText(document, "type", Integer.valueOf(search_type)));
			return document;
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * 创建一个上传分享码的xml文档对象
	 * @param requestHeader 消息头对象
	 * @param shareCode 分享码
	 * @param shareType 分享类型
	 * @return
	 */
	public static Document uploadShareCode(RequestHeaderModule requestHeader,
			String shareCode, int shareType) {
		try {
			Document document = DocumentBuilderFactory.newInstance()
					.newDocumentBuilder().newDocument();
			Element root = document.createElement("root");
			document.appendChild(root);

			appendTokenRequestHeader(document, root, requestHeader);
			if (shareCode != null && shareCode.length() > 0) {
				root.appendChild(createElementWithText(document, "shareCode",
						shareCode));
			}
			// shareCodeType is always written, since an int is never null; shareCode above is
			// optional.
			root.appendChild(createElementWithText(document, "shareCodeType",
					Integer.valueOf(shareType)));
			return document;
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * 创建提交错误报告的文档
	 * @param name 帐号名
	 * @param nasid
	 * @param errorDesc 错误描述
	 * @param errorType 错误类型
	 * @param header
	 * @return
	 */
	public static Document createErrorReportDocument(String name, String nasid,
			String errorDesc, String errorType,
			RequestHeaderModule header) {
		try {
			Document document = DocumentBuilderFactory.newInstance()
					.newDocumentBuilder().newDocument();

			Element root = document.createElement("root");
			document.appendChild(root);

			// Plain header, then up to four optional body fields in the order name, nasid,
			// errorDesc, errorType.
			appendRequestHeader(document, root, header);

			if (name != null && name.length() > 0) {
				root.appendChild(createElementWithText(document, "name",
						name));
			}
			if (nasid != null && nasid.length() > 0) {
				root.appendChild(createElementWithText(document, "nasid",
						nasid));
			}
			if (errorDesc != null && errorDesc.length() > 0) {
				root.appendChild(createElementWithText(document, "errorDesc",
						errorDesc));
			}
			if (errorType != null && errorType.length() > 0) {
				root.appendChild(createElementWithText(document, "errorType",
						errorType));
			}

			return document;
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 上报积分明细方法
	 * @param requestHeader
	 * @param list
	 * @return
	 */
	public static Document createScoreDetailDocument(
			RequestHeaderModule requestHeader, List<ScoreDetail> list) {
		try {
			Document document = DocumentBuilderFactory.newInstance()
					.newDocumentBuilder().newDocument();

			Element root = document.createElement("root");
			document.appendChild(root);

			appendTokenRequestHeader(document, root, requestHeader);
			// detailList is always attached. The list is iterated with no null check, so a
			// non-null list is required; an empty list leaves detailList with no children.
			Node detailListNode = root.appendChild(createElementWithText(document,
					"detailList", null));

			for (Iterator<ScoreDetail> i = list.iterator(); i.hasNext();) {
				ScoreDetail scoreDetail = i.next();
				Node detailNode = detailListNode.appendChild(createElementWithText(document,
						"detail", null));
				// Each detail always holds four children. The three int values are written as
				// decimal text, and a null desc gives an empty desc element.
				detailNode.appendChild(createElementWithText(document, "activityKey",
						Integer.valueOf(scoreDetail.getActivityKey())));
				detailNode.appendChild(createElementWithText(document, "type",
						Integer.valueOf(scoreDetail.getType())));
				detailNode.appendChild(createElementWithText(document, "scoreCount",
						Integer.valueOf(scoreDetail.getScoreCount())));
				detailNode.appendChild(createElementWithText(document, "desc",
						scoreDetail.getDesc()));
			}

			return document;
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * 生成登录xml文档
	 * @param requestHeader
	 * @param accountNo
	 * @param password
	 * @param bizType
	 * @param loginType
	 * @param verifyCode
	 * @param verifyCodeId
	 * @return
	 */
	public static Document createLoginDocument(RequestHeaderNewModule requestHeader,
			String accountNo, String password,
			String bizType, String loginType, String verifyCode, String verifyCodeId) {
		try {
			Document document = DocumentBuilderFactory.newInstance()
					.newDocumentBuilder().newDocument();

			Element root = document.createElement("root");
			document.appendChild(root);

			// The login request uses the newer header writer for RequestHeaderNewModule, which
			// differs from the other two in its time-related fields.
			appendNewRequestHeader(document, root, requestHeader);

			if (accountNo != null && accountNo.length() > 0) {
				root.appendChild(createElementWithText(document, "accountNo",
						accountNo));
			}
			// The password is copied as given, under the tag passWord, and only when it is
			// non-empty.
			if (password != null && password.length() > 0) {
				root.appendChild(createElementWithText(document, "passWord",
						password));
			}
			if (bizType != null && bizType.length() > 0) {
				root.appendChild(createElementWithText(document, "bizType",
						bizType));
			}
			// mac, wlanAcName, wlanUserIp and wlanSsid are read from the header object and
			// repeated in the body, so when they are set they appear both inside requestHeader and
			// directly under root.
			if (requestHeader.getMac() != null && requestHeader.getMac().length() > 0) {
				root.appendChild(createElementWithText(document, "mac",
						requestHeader.getMac()));
			}
			if (requestHeader.getWlanAcName() != null && requestHeader.getWlanAcName().length() > 0) {
				root.appendChild(createElementWithText(document, "wlanAcName",
						requestHeader.getWlanAcName()));
			}
			if (requestHeader.getWlanUserIp() != null && requestHeader.getWlanUserIp().length() > 0) {
				root.appendChild(createElementWithText(document, "wlanUserIp",
						requestHeader.getWlanUserIp()));
			}
			if (loginType != null && loginType.length() > 0) {
				root.appendChild(createElementWithText(document, "loginType",
						loginType));
			}
			if (requestHeader.getWlanSsid() != null && requestHeader.getWlanSsid().length() > 0) {
				root.appendChild(createElementWithText(document, "wlanSsid",
						requestHeader.getWlanSsid()));
			}
			// verifyCode and verifyCodeId are tested only for null, not for length, so a
			// zero-length string still produces an empty element, unlike the other login fields.
			if (verifyCode != null) {
				root.appendChild(createElementWithText(document, "verifyCode",
						verifyCode));
			}
			if (verifyCodeId != null) {
				root.appendChild(createElementWithText(document, "verifyCodeId",
						verifyCodeId));
			}
			return document;
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * 构造消息头方法
	 * @param document
	 * @param root
	 * @param reqHeader
	 * @return
	 */
	public static Node appendNewRequestHeader(Document document, Element root,
			RequestHeaderNewModule reqHeader) {
		// Shares most fields with the other header writers but differs in several ways: it adds
		// optional timeZone, dst and appType elements, names the time field timeStamp, has no
		// apMac, and writes no token or appId.
		Node requestHeader = root.appendChild(createElementWithText(document,
				"requestHeader", null));

		requestHeader.appendChild(createElementWithText(document, "sequence",
				reqHeader.getSequence()));

		requestHeader.appendChild(createElementWithText(document, "version",
				reqHeader.getVersion()));
		
		if (reqHeader.getTimeZone() != null&& reqHeader.getTimeZone().length() > 0) {
			requestHeader.appendChild(createElementWithText(document, "timeZone",
					reqHeader.getTimeZone()));
		}
		
		if (reqHeader.getDst() != null&& reqHeader.getDst().length() > 0) {
			requestHeader.appendChild(createElementWithText(document, "dst",
					reqHeader.getDst()));
		}

		// The tag here is timeStamp, with a capital S, whereas the two other header writers use
		// timestamp; receivers of new-header requests must expect this spelling.
		requestHeader.appendChild(createElementWithText(document, "timeStamp",
				reqHeader.getTimestamp()));

		requestHeader.appendChild(createElementWithText(document,
				"terminalType", reqHeader.getTerminalType()));

		if (reqHeader.getMobileNo() != null
				&& reqHeader.getMobileNo().length() > 0) {
			requestHeader.appendChild(createElementWithText(document,
					"mobileNo", reqHeader.getMobileNo()));
		}

		if (reqHeader.getIccid() != null && reqHeader.getIccid().length() > 0) {
			requestHeader.appendChild(createElementWithText(document, "iccid",
					reqHeader.getIccid()));
		}

		if (reqHeader.getImsi() != null && reqHeader.getImsi().length() > 0) {
			requestHeader.appendChild(createElementWithText(document, "imsi",
					reqHeader.getImsi()));
		}

		if (reqHeader.getImei() != null && reqHeader.getImei().length() > 0) {
			requestHeader.appendChild(createElementWithText(document, "imei",
					reqHeader.getImei()));
		}

		if (reqHeader.getUa() != null && reqHeader.getUa().length() > 0) {
			requestHeader.appendChild(createElementWithText(document, "ua",
					reqHeader.getUa()));
		}

		if (reqHeader.getScreen() != null
				&& reqHeader.getScreen().length() > 0) {
			requestHeader.appendChild(createElementWithText(document, "screen",
					reqHeader.getScreen()));
		}

		requestHeader.appendChild(createElementWithText(document, "osPlatform",
				reqHeader.getOsPlatform()));

		requestHeader.appendChild(createElementWithText(document, "osVersion",
				reqHeader.getOsVersion()));

		requestHeader.appendChild(createElementWithText(document, "appVersion",
				reqHeader.getAppVersion()));
		
		// appType is optional and sits between appVersion and appName.
		if (reqHeader.getAppType() != null
				&& reqHeader.getAppType().length() > 0) {
			requestHeader.appendChild(createElementWithText(document, "appType",
					reqHeader.getAppType()));
		}
		
		requestHeader.appendChild(createElementWithText(document, "appName",
				reqHeader.getAppName()));
		
		if (reqHeader.getWlanSsid() != null
				&& reqHeader.getWlanSsid().length() > 0) {
			requestHeader.appendChild(createElementWithText(document, "wlanSsid",
					reqHeader.getWlanSsid()));
		}
		
		if (reqHeader.getMac() != null
				&& reqHeader.getMac().length() > 0) {
			requestHeader.appendChild(createElementWithText(document, "mac",
					reqHeader.getMac()));
		}

		requestHeader.appendChild(createElementWithText(document, "provinceId",
				reqHeader.getProvinceId()));

		if (reqHeader.getWlanRssi() != null
				&& reqHeader.getWlanRssi().length() > 0) {
			requestHeader.appendChild(createElementWithText(document, "wlanRssi",
					reqHeader.getWlanRssi()));
		}

		if (reqHeader.getWlanAcName() != null
				&& reqHeader.getWlanAcName().length() > 0) {
			requestHeader.appendChild(createElementWithText(document,
					"wlanAcName", reqHeader.getWlanAcName()));
		}

		if (reqHeader.getWlanUserIp() != null
				&& reqHeader.getWlanUserIp().length() > 0) {
			requestHeader.appendChild(createElementWithText(document,
					"wlanUserIp", reqHeader.getWlanUserIp()));
		}

		if (reqHeader.getWlanAcIp() != null
				&& reqHeader.getWlanAcIp().length() > 0) {
			requestHeader.appendChild(createElementWithText(document,
					"wlanAcIp", reqHeader.getWlanAcIp()));
		}

		if (reqHeader.getWlanNasid() != null
				&& reqHeader.getWlanNasid().length() > 0) {
			requestHeader.appendChild(createElementWithText(document,
					"wlanNasid", reqHeader.getWlanNasid()));
		}

		if (reqHeader.getLac() != null && reqHeader.getLac().length() > 0) {
			requestHeader.appendChild(createElementWithText(document, "lac",
					reqHeader.getLac()));
		}

		// As in the plain header, channelCode and ak are always written last.
		requestHeader.appendChild(createElementWithText(document,
				"channelCode", reqHeader.getChannelCode()));

		requestHeader.appendChild(createElementWithText(document, "ak",
				reqHeader.getAk()));
		
		return requestHeader;
	}

	/**
	 * 创建验证码的xml文档对象
	 * @param requestHeader
	 * @param account
	 * @param bizType
	 * @param serviceInterface
	 * @param verifyCodeType
	 * @return
	 */
	public static Document createVerifyCodeDocument(RequestHeaderNewModule requestHeader,
			String account, String bizType, String serviceInterface, String verifyCodeType) {
		try {
			Document document = DocumentBuilderFactory.newInstance()
					.newDocumentBuilder().newDocument();

			Element root = document.createElement("root");
			document.appendChild(root);

			// New header, then up to four optional body fields in the order account, bizType,
			// serviceInterface, verifyCodeType.
			appendNewRequestHeader(document, root, requestHeader);

			if (account != null && account.length() > 0) {
				root.appendChild(createElementWithText(document, "account",
						account));
			}
			if (bizType != null && bizType.length() > 0) {
				root.appendChild(createElementWithText(document, "bizType",
						bizType));
			}
			if (serviceInterface != null && serviceInterface.length() > 0) {
				root.appendChild(createElementWithText(document, "serviceInterface",
						serviceInterface));
			}
			if (verifyCodeType != null && verifyCodeType.length() > 0) {
				root.appendChild(createElementWithText(document, "verifyCodeType",
						verifyCodeType));
			}

			return document;
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * 创建查寻密码的xml文档
	 * @param requestHeader
	 * @param account
	 * @param service
	 * @return
	 */
	public static Document createAccountCheckDocument(
			RequestHeaderNewModule requestHeader, String account, String service) {
		try {
			Document document = DocumentBuilderFactory.newInstance()
					.newDocumentBuilder().newDocument();

			Element root = document.createElement("root");
			document.appendChild(root);

			appendNewRequestHeader(document, root, requestHeader);

			// The account argument is written under the tag accountNo here, while
			// createAccountWlanDocument writes it as account.
			if (account != null && account.length() > 0) {
				root.appendChild(createElementWithText(document, "accountNo",
						account));
			}
			if (service != null && service.length() > 0) {
				root.appendChild(createElementWithText(document, "bizType",
						service));
			}
			// As in createLoginDocument, the header's mac, wlanAcName, wlanUserIp and wlanSsid are
			// repeated in the body when they are non-empty.
			if (requestHeader.getMac() != null && requestHeader.getMac().length() > 0) {
				root.appendChild(createElementWithText(document, "mac",
						requestHeader.getMac()));
			}
			if (requestHeader.getWlanAcName() != null && requestHeader.getWlanAcName().length() > 0) {
				root.appendChild(createElementWithText(document, "wlanAcName",
						requestHeader.getWlanAcName()));
			}
			if (requestHeader.getWlanUserIp() != null && requestHeader.getWlanUserIp().length() > 0) {
				root.appendChild(createElementWithText(document, "wlanUserIp",
						requestHeader.getWlanUserIp()));
			}
			if (requestHeader.getWlanSsid() != null
					&& requestHeader.getWlanSsid().length() > 0) {
				root.appendChild(createElementWithText(document, "wlanSsid",
						requestHeader.getWlanSsid()));
			}

			return document;
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * 创建申请账号的xml文档
	 * @param requestHeader
	 * @param account
	 * @param service
	 * @return
	 */
	public static Document createAccountWlanDocument(
			RequestHeaderNewModule requestHeader, String account, String service) {
		try {
			Document document = DocumentBuilderFactory.newInstance()
					.newDocumentBuilder().newDocument();

			Element root = document.createElement("root");
			document.appendChild(root);

			// Only wlanSsid is copied from the header into the body here; the mac and
			// access-controller fields are not repeated.
			appendNewRequestHeader(document, root, requestHeader);

			if (account != null && account.length() > 0) {
				root.appendChild(createElementWithText(document, "account",
						account));
			}
			if (service != null && service.length() > 0) {
				root.appendChild(createElementWithText(document, "bizType",
						service));
			}
			if (requestHeader.getWlanSsid() != null
					&& requestHeader.getWlanSsid().length() > 0) {
				root.appendChild(createElementWithText(document, "wlanSsid",
						requestHeader.getWlanSsid()));
			}

			return document;
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * 创建token 的requestHeader 对象
	 * @param header
	 * @param token 请求头的token
	 * @return
	 */
	public static Document createTokenHeaderDocument(RequestHeaderModule header,String token) {
		try {
			Document document = DocumentBuilderFactory.newInstance()
					.newDocumentBuilder().newDocument();

			Element root = document.createElement("root");
			document.appendChild(root);
			// The token is stored on the caller's header object before serialization, and it stays
			// there after this method returns. appendTokenRequestHeader then writes it only when
			// it is non-null and non-empty.
			header.setToken(token);
			appendTokenRequestHeader(document, root, header);
			return document;
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}

		return null;
	}
	
	/**
	 * 创建带visitFlagSequence的xml文档
	 * @param header
	 * @param visitFlagSequence
	 * @return
	 */
	public static Document createVisitFlagDocument(RequestHeaderModule header,String  visitFlagSequence) {
		try {
			Document document = DocumentBuilderFactory.newInstance()
					.newDocumentBuilder().newDocument();

			Element root = document.createElement("root");
			document.appendChild(root);

			appendRequestHeader(document, root, header);
			// visitFlagSequence has no emptiness check, so a null value still yields an empty
			// visitFlagSequence element after the plain header.
			root.appendChild(createElementWithText(document,
					"visitFlagSequence", visitFlagSequence));
			return document;
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}

		return null;
	}
	
}
