/*
 * Builds XML request bodies as org.w3c.dom.Document objects, with one static factory per server
 * call and a fresh DocumentBuilder for each call. Four factories (queryBizInfo, both
 * uploadCellLocation overloads and queryCellLocations) use a "g3quay" root and write flat fields
 * with no header. The rest use a "root" element and first fill a requestHeader block through
 * requestHeader, requestScoreHeader or requestHeaderNew, then add call-specific children. Every
 * leaf goes through createElement, which stores String.valueOf(value) as text and leaves the
 * element empty for null. Element order is the order of the append calls, so moving a call changes
 * the wire layout.
 */
package com.chinamobile.cmccwifi.http.request;

import android.content.Context;

import com.chinamobile.cmccwifi.business.PortalAuthenticator;
import com.chinamobile.cmccwifi.datamodule.ErrorLogModule;
import com.chinamobile.cmccwifi.datamodule.EventInfoModule;
import com.chinamobile.cmccwifi.datamodule.LocationModule;
import com.chinamobile.cmccwifi.datamodule.ReqPushBizMsgModule;
import com.chinamobile.cmccwifi.datamodule.ReqQueryBizInfoModule;
import com.chinamobile.cmccwifi.datamodule.RequestHeaderModule;
import com.chinamobile.cmccwifi.datamodule.RequestHeaderNewModule;
import com.chinamobile.cmccwifi.datamodule.ScoreDetail;
import com.chinamobile.cmccwifi.datamodule.ScorePackageInfoMoudle;
import com.chinamobile.cmccwifi.datamodule.TerminalInfoModule;
import com.chinamobile.cmccwifi.manager.CMCCState;
import com.chinamobile.cmccwifi.manager.PerferceConfiger;

import java.util.Iterator;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.Text;

/**
 * Has no fields and no instance members; the only state that outlives a call is in the header
 * module objects callers pass in, and uploadEventInfo writes to them. The three header writers are
 * near copies of one another, so a field added to the shared header must be added to each copy
 * that should carry it.
 */
public class RequestBuilder
{
    
    /**
     * 查询业务信息
     * 
     * @param reqQueryBizInfo
     * @return
     */
    public static Document queryBizInfo(ReqQueryBizInfoModule reqQueryBizInfo)
    {
        // Writes ten fields under a "g3quay" root in a fixed order, with no null or empty checks:
        // a getter returning null yields an empty element rather than a missing one.
        // reqQueryBizInfo must be non-null, because only ParserConfigurationException is caught
        // and a NullPointerException would reach the caller.
        DocumentBuilderFactory dbf;
        DocumentBuilder db;
        Document document = null;
        try
        {
            // document is assigned only after newDocumentBuilder succeeds, so when the builder
            // throws ParserConfigurationException the catch prints it and the method returns null
            // rather than a half-built document.
            dbf = DocumentBuilderFactory.newInstance();
            db = dbf.newDocumentBuilder();
            document = db.newDocument();
            Element request = document.createElement("g3quay");
            document.appendChild(request);
            
            // These ten appends set the element order the server reads: app_name, osPlatform,
            // appVersion, ua, wlanSsid, regionStrategy, mobileNo, wlanAcName, lac, bizStrategy.
            request.appendChild(createElement(document, "app_name", reqQueryBizInfo.getAppName()));
            request.appendChild(createElement(document, "osPlatform", reqQueryBizInfo.getOsPlatform()));
            request.appendChild(createElement(document, "appVersion", reqQueryBizInfo.getAppVersion()));
            request.appendChild(createElement(document, "ua", reqQueryBizInfo.getUa()));
            // The CDATA markers are joined to the SSID by string concatenation before
            // createElement, so they end up inside the text content. Because the concatenation
            // runs even for a null SSID, a null value becomes the text "null" between the markers,
            // not an empty element.
            request.appendChild(createElement(document, "wlanSsid", "<![CDATA[" + reqQueryBizInfo.getWlanSsid() + "]]>"));
            request.appendChild(createElement(document, "regionStrategy", reqQueryBizInfo.getRegionStrategy()));
            request.appendChild(createElement(document, "mobileNo", reqQueryBizInfo.getMobileNo()));
            request.appendChild(createElement(document, "wlanAcName", reqQueryBizInfo.getWlanAcName()));
            request.appendChild(createElement(document, "lac", reqQueryBizInfo.getLac()));
            request.appendChild(createElement(document, "bizStrategy", reqQueryBizInfo.getBizStrategy()));
        } catch (ParserConfigurationException e)
        {
            e.printStackTrace();
        }
        return document;
    }
    
    /**
     * 上传定位信息集合
     * 
     * @param locations
     *            定位信息列表
     * @return
     */
    public static Document uploadCellLocation(List<LocationModule> locations)
    {
        // Batch form. Every non-null call yields app_name "g3quay" followed by a locationList
        // holding one location element per LocationModule, in list order, each with cid then lac.
        // A null list makes the method return null, not a document that holds only app_name. An
        // empty list yields an empty locationList.
        DocumentBuilderFactory dbf;
        DocumentBuilder db;
        Document document = null;
        try
        {
            dbf = DocumentBuilderFactory.newInstance();
            db = dbf.newDocumentBuilder();
            document = db.newDocument();
            Element request = document.createElement("g3quay");
            document.appendChild(request);
            request.appendChild(createElement(document, "app_name", "g3quay"));
            // The null check sits inside the try, and the only return of the document is inside
            // it, so both a null list and a parser failure fall through to the final return null.
            if (locations != null)
            {
                Element locationList = document.createElement("locationList");
                request.appendChild(locationList);
                for (LocationModule loc : locations)
                {
                    Element location = document.createElement("location");
                    locationList.appendChild(location);
                    // cid and lac are read as fields, not through getters, and are written without
                    // checks: a null field becomes an empty element, and a null entry in the list
                    // throws NullPointerException.
                    location.appendChild(createElement(document, "cid", loc.cid));
                    location.appendChild(createElement(document, "lac", loc.lac));
                }
                return document;
            }
        } catch (ParserConfigurationException e)
        {
            e.printStackTrace();
        }
        return null;
    }
    
    /**
     * 上传定位信息
     * 
     * @param location
     * @return
     */
    public static Document uploadCellLocation(LocationModule location)
    {
        // Single-location form. cid and lac go directly under the root with no locationList
        // wrapper, and a null location returns null, matching the list overload's null handling.
        DocumentBuilderFactory dbf;
        DocumentBuilder db;
        Document document = null;
        try
        {
            dbf = DocumentBuilderFactory.newInstance();
            db = dbf.newDocumentBuilder();
            document = db.newDocument();
            Element request = document.createElement("g3quay");
            document.appendChild(request);
            request.appendChild(createElement(document, "app_name", "g3quay"));
            if (location != null)
            {
                request.appendChild(createElement(document, "cid", location.cid));
                request.appendChild(createElement(document, "lac", location.lac));
                return document;
            }
        } catch (ParserConfigurationException e)
        {
            e.printStackTrace();
        }
        return null;
    }
    
    /**
     * 下发查询定位信息
     * 
     * @param lastUpTime
     * @param provinceId
     *            省份id
     * @param type
     * @return
     */
    public static Document queryCellLocations(String lastUpTime, String provinceId, int type, int startIndex,
            int endIndex)
    {
        // Writes app_name, last_down_time, province, type, startIndex and endIndex with no checks.
        // The int arguments pass through String.valueOf, so 0 is sent as "0" and never omitted;
        // for example startIndex 0 and endIndex 49 give
        // <startIndex>0</startIndex><endIndex>49</endIndex>.
        DocumentBuilderFactory dbf;
        DocumentBuilder db;
        Document document = null;
        try
        {
            dbf = DocumentBuilderFactory.newInstance();
            db = dbf.newDocumentBuilder();
            document = db.newDocument();
            Element request = document.createElement("g3quay");
            document.appendChild(request);
            request.appendChild(createElement(document, "app_name", "g3quay"));
            // The lastUpTime argument is written under the element name last_down_time. A null
            // value gives an empty element.
            request.appendChild(createElement(document, "last_down_time", lastUpTime));
            request.appendChild(createElement(document, "province", provinceId));
            request.appendChild(createElement(document, "type", type));
            request.appendChild(createElement(document, "startIndex", startIndex));
            request.appendChild(createElement(document, "endIndex", endIndex));
        } catch (ParserConfigurationException e)
        {
            e.printStackTrace();
        }
        return document;
    }
    
    /**
     * 
     * 检测版本更新的请求头封装
     * 
     * @param requestHeaderModule
     * @return Document
     */
    public static Document updateRequest(RequestHeaderModule requestHeaderModule)
    {
        // Header-only request: a "root" element holding just the requestHeader block filled from
        // requestHeaderModule, which must be non-null.
        DocumentBuilderFactory dbf;
        DocumentBuilder db;
        Document document = null;
        try
        {
            dbf = DocumentBuilderFactory.newInstance();
            db = dbf.newDocumentBuilder();
            document = db.newDocument();
            Element request = document.createElement("root");
            document.appendChild(request);
            
            requestHeader(document, request, requestHeaderModule);
        } catch (ParserConfigurationException e)
        {
            e.printStackTrace();
        }
        return document;
    }
    
    /**
     * 
     * 查询运营商热点和无线专线信息的请求头封装
     * 
     * @param requestHeaderModule
     * @return Document
     */
    public static Document queryBusinessInfo(RequestHeaderModule requestHeaderModule, String packageBelongTo,
            String provinceId, String lastTime)
    {
        // After the standard header, appends packageBelongTo, provinceId, updateTime, mobileNo and
        // wlanAcName, each only when non-null and non-empty. The lastTime argument travels as
        // updateTime.
        DocumentBuilderFactory dbf;
        DocumentBuilder db;
        Document document = null;
        try
        {
            dbf = DocumentBuilderFactory.newInstance();
            db = dbf.newDocumentBuilder();
            document = db.newDocument();
            Element request = document.createElement("root");
            document.appendChild(request);
            
            requestHeader(document, request, requestHeaderModule);
            
            if (packageBelongTo != null && packageBelongTo.length() > 0)
            {
                request.appendChild(createElement(document, "packageBelongTo", packageBelongTo));
            }
            if (provinceId != null && provinceId.length() > 0)
            {
                request.appendChild(createElement(document, "provinceId", provinceId));
            }
            if (lastTime != null && lastTime.length() > 0)
            {
                request.appendChild(createElement(document, "updateTime", lastTime));
            }
            // mobileNo and wlanAcName are taken from the header module again here, so when set
            // they appear twice: once inside requestHeader and once as direct children of root.
            if (requestHeaderModule.getMobileNo() != null && requestHeaderModule.getMobileNo().length() > 0)
            {
                request.appendChild(createElement(document, "mobileNo", requestHeaderModule.getMobileNo()));
            }
            if (requestHeaderModule.getWlanAcName() != null && requestHeaderModule.getWlanAcName().length() > 0)
            {
                request.appendChild(createElement(document, "wlanAcName", requestHeaderModule.getWlanAcName()));
            }
        } catch (ParserConfigurationException e)
        {
            e.printStackTrace();
        }
        return document;
    }
    
    /**
     * 
     * 通用的请求头封装
     */
    public static Document commonRequestHead(RequestHeaderModule requestHeaderModule)
    {
        // Header-only request that uses the score header variant, which adds a token (when set)
        // and a fixed appId to the standard header fields.
        DocumentBuilderFactory dbf;
        DocumentBuilder db;
        Document document = null;
        try
        {
            dbf = DocumentBuilderFactory.newInstance();
            db = dbf.newDocumentBuilder();
            document = db.newDocument();
            Element request = document.createElement("root");
            document.appendChild(request);
            
            requestScoreHeader(document, request, requestHeaderModule);
        } catch (ParserConfigurationException e)
        {
            e.printStackTrace();
        }
        return document;
    }
    
    /**
     * 
     * 兑换商品
     * 
     * @param packageInfoMoudleList
     * @return Document
     */
    public static Document exchangeScoreRequestHead(List<ScorePackageInfoMoudle> packageInfoMoudleList,
            RequestHeaderModule requestHeaderModule)
    {
        // Uses the score header, then adds a packageList with one packageInfo per list item in
        // list order. requestHeaderModule must be non-null; the item list may be null.
        DocumentBuilderFactory dbf;
        DocumentBuilder db;
        Document document = null;
        try
        {
            dbf = DocumentBuilderFactory.newInstance();
            db = dbf.newDocumentBuilder();
            document = db.newDocument();
            Element request = document.createElement("root");
            document.appendChild(request);
            requestScoreHeader(document, request, requestHeaderModule);
            // packageList is created unconditionally but attached only inside the non-empty
            // branch, so a null or empty list leaves no packageList element in the output at all.
            Element packageList = document.createElement("packageList");
            if (packageInfoMoudleList != null && packageInfoMoudleList.size() > 0)
            {
                request.appendChild(packageList);
                for (ScorePackageInfoMoudle scorePackageInfoMoudle : packageInfoMoudleList)
                {
                    Element packageInfoElement = document.createElement("packageInfo");
                    packageList.appendChild(packageInfoElement);
                    // An item with an empty packageId still contributes its amount, alone in its
                    // own packageInfo.
                    if (scorePackageInfoMoudle.getPackageId() != null && scorePackageInfoMoudle.getPackageId().length() > 0)
                    {
                        packageInfoElement.appendChild(createElement(document, "packageId",
                                scorePackageInfoMoudle.getPackageId()));
                    }
                    // amount is written through String.valueOf without a check, so a null amount
                    // gives an empty element, while a number such as 2 gives "2".
                    packageInfoElement.appendChild(createElement(document, "amount", scorePackageInfoMoudle.getAmount()));
                }
            }
        } catch (ParserConfigurationException e)
        {
            e.printStackTrace();
        }
        return document;
    }
    
    /**
     * 
     * 上线/下线 申请/获取帐号
     */
    public static Document applyAccountRequestHead(RequestHeaderModule requestHeaderModule)
    {
        // Score header plus an optional portalAddr. The address is read from
        // PortalAuthenticator.getActionHost() at build time, so it reflects whatever that static
        // call returns when the document is built, not when it is sent.
        DocumentBuilderFactory dbf;
        DocumentBuilder db;
        Document document = null;
        try
        {
            dbf = DocumentBuilderFactory.newInstance();
            db = dbf.newDocumentBuilder();
            document = db.newDocument();
            Element request = document.createElement("root");
            document.appendChild(request);
            
            requestScoreHeader(document, request, requestHeaderModule);
            String portalAddr = PortalAuthenticator.getActionHost();
            // A null or empty portal address omits the element instead of writing an empty one.
            if (portalAddr != null && portalAddr.length() > 0)
            {
                request.appendChild(createElement(document, "portalAddr", portalAddr));
            }
        } catch (ParserConfigurationException e)
        {
            e.printStackTrace();
        }
        return document;
    }
    
    /**
     * 
     * 上线通知
     */
    public static Document onlineNotifyRequestHead(String offlineUrl, String accountInfo,
            RequestHeaderModule requestHeaderModule)
    {
        // Score header, then accountInfo and offlineUrl in that order, each omitted when null or
        // empty. The parameter order (offlineUrl first) is the reverse of the element order.
        DocumentBuilderFactory dbf;
        DocumentBuilder db;
        Document document = null;
        try
        {
            dbf = DocumentBuilderFactory.newInstance();
            db = dbf.newDocumentBuilder();
            document = db.newDocument();
            Element request = document.createElement("root");
            document.appendChild(request);
            
            requestScoreHeader(document, request, requestHeaderModule);
            
            if (accountInfo != null && accountInfo.length() > 0)
            {
                request.appendChild(createElement(document, "accountInfo", accountInfo));
            }
            if (offlineUrl != null && offlineUrl.length() > 0)
            {
                request.appendChild(createElement(document, "offlineUrl", offlineUrl));
            }
        } catch (ParserConfigurationException e)
        {
            e.printStackTrace();
        }
        return document;
    }
    
    /**
     * 
     * 在线心跳通知
     */
    public static Document heartBeatOnlineRequestHead(String accountInfo, RequestHeaderModule requestHeaderModule)
    {
        // Score header plus an optional accountInfo; with an empty accountInfo the body is the
        // header alone.
        DocumentBuilderFactory dbf;
        DocumentBuilder db;
        Document document = null;
        try
        {
            dbf = DocumentBuilderFactory.newInstance();
            db = dbf.newDocumentBuilder();
            document = db.newDocument();
            Element request = document.createElement("root");
            document.appendChild(request);
            
            requestScoreHeader(document, request, requestHeaderModule);
            
            if (accountInfo != null && accountInfo.length() > 0)
            {
                request.appendChild(createElement(document, "accountInfo", accountInfo));
            }
        } catch (ParserConfigurationException e)
        {
            e.printStackTrace();
        }
        return document;
    }
    
    /**
     * 
     * 上报认证失败
     * 
     * @param accountInfo
     * @param reApplyAccount
     * @param errorCode
     * @param errorDesc
     * @param requestHeaderModule
     * @return Document
     */
    public static Document authFailFeedback(String accountInfo, String reApplyAccount, String errorCode,
            String errorDesc, RequestHeaderModule requestHeaderModule)
    {
        // Score header, then up to five optional fields in this fixed order: accountInfo,
        // portalAddr, reApplyAccount, errorCode, errorDesc. portalAddr comes from
        // PortalAuthenticator.getActionHost() rather than from an argument.
        DocumentBuilderFactory dbf;
        DocumentBuilder db;
        Document document = null;
        try
        {
            dbf = DocumentBuilderFactory.newInstance();
            db = dbf.newDocumentBuilder();
            document = db.newDocument();
            Element request = document.createElement("root");
            document.appendChild(request);
            
            requestScoreHeader(document, request, requestHeaderModule);
            
            if (accountInfo != null && accountInfo.length() > 0)
            {
                request.appendChild(createElement(document, "accountInfo", accountInfo));
            }
            // The portal address is fetched between accountInfo and reApplyAccount so that it
            // lands in that position in the element order.
            String portalAddr = PortalAuthenticator.getActionHost();
            if (portalAddr != null && portalAddr.length() > 0)
            {
                request.appendChild(createElement(document, "portalAddr", portalAddr));
            }
            if (reApplyAccount != null && reApplyAccount.length() > 0)
            {
                request.appendChild(createElement(document, "reApplyAccount", reApplyAccount));
            }
            if (errorCode != null && errorCode.length() > 0)
            {
                request.appendChild(createElement(document, "errorCode", errorCode));
            }
            if (errorDesc != null && errorDesc.length() > 0)
            {
                request.appendChild(createElement(document, "errorDesc", errorDesc));
            }
        } catch (ParserConfigurationException e)
        {
            e.printStackTrace();
        }
        return document;
    }
    
    /**
     * 
     * 上报在线时长
     */
    public static Document offlineNotifyRequestHead(String onlineTime, String accountInfo,
            RequestHeaderModule requestHeaderModule)
    {
        // Score header, then accountInfo and the online time. The onlineTime argument is written
        // under the element name timelong, and each field is skipped when null or empty.
        DocumentBuilderFactory dbf;
        DocumentBuilder db;
        Document document = null;
        try
        {
            dbf = DocumentBuilderFactory.newInstance();
            db = dbf.newDocumentBuilder();
            document = db.newDocument();
            Element request = document.createElement("root");
            document.appendChild(request);
            
            requestScoreHeader(document, request, requestHeaderModule);
            
            if (accountInfo != null && accountInfo.length() > 0)
            {
                request.appendChild(createElement(document, "accountInfo", accountInfo));
            }
            if (onlineTime != null && onlineTime.length() > 0)
            {
                request.appendChild(createElement(document, "timelong", onlineTime));
            }
        } catch (ParserConfigurationException e)
        {
            e.printStackTrace();
        }
        return document;
    }
    
    /**
     * 获取流水号列表
     */
    public static Document getSerialNo(RequestHeaderModule requestHeaderModule, String resourceType)
    {
        // Standard header plus an optional identifier. The resourceType argument is written under
        // the element name resourceId.
        DocumentBuilderFactory dbf;
        DocumentBuilder db;
        Document document = null;
        try
        {
            dbf = DocumentBuilderFactory.newInstance();
            db = dbf.newDocumentBuilder();
            document = db.newDocument();
            Element request = document.createElement("root");
            document.appendChild(request);
            requestHeader(document, request, requestHeaderModule);
            if (resourceType != null && resourceType.length() > 0)
            {
                request.appendChild(createElement(document, "resourceId", resourceType));
            }
        } catch (ParserConfigurationException e)
        {
            e.printStackTrace();
        }
        return document;
    }
    
    /**
     * 获取客户端配置信息
     */
    public static Document queryClientConfig(RequestHeaderModule requestHeaderModule, String time)
    {
        // Standard header plus an optional timestamp. The time argument is written as lastTime and
        // omitted when null or empty, which leaves a header-only request.
        DocumentBuilderFactory dbf;
        DocumentBuilder db;
        Document document = null;
        try
        {
            dbf = DocumentBuilderFactory.newInstance();
            db = dbf.newDocumentBuilder();
            document = db.newDocument();
            Element request = document.createElement("root");
            document.appendChild(request);
            requestHeader(document, request, requestHeaderModule);
            if (time != null && time.length() > 0)
            {
                request.appendChild(createElement(document, "lastTime", time));
            }
        } catch (ParserConfigurationException e)
        {
            e.printStackTrace();
        }
        return document;
    }
    
    /**
     * 
     * 上报事件
     */
    public static Document uploadEventInfo(RequestHeaderModule requestHeaderModule,
            List<EventInfoModule> eventInfoList, String wlanacname, String wlanacip, String wlanuserip)
    {
        // Copies any non-empty AC name, AC IP and user IP into requestHeaderModule before the
        // header is written, so the header block carries them. These setters change the caller's
        // object and the values stay set after the method returns. Empty or null arguments leave
        // whatever the module already held.
        DocumentBuilderFactory dbf;
        DocumentBuilder db;
        Document document = null;
        try
        {
            dbf = DocumentBuilderFactory.newInstance();
            db = dbf.newDocumentBuilder();
            document = db.newDocument();
            Element request = document.createElement("root");
            document.appendChild(request);
            
            if (wlanacname != null && wlanacname.length() > 0)
            {
                requestHeaderModule.setWlanAcName(wlanacname);
            }
            if (wlanacip != null && wlanacip.length() > 0)
            {
                requestHeaderModule.setWlanAcIp(wlanacip);
            }
            if (wlanuserip != null && wlanuserip.length() > 0)
            {
                requestHeaderModule.setWlanUserIp(wlanuserip);
            }
            // The header must be written after the three setters above; moving this call earlier
            // would send the module's old WLAN values.
            requestHeader(document, request, requestHeaderModule);

            // eventInfoList is attached before the list check, so a null or empty list still
            // yields an empty eventInfoList element.
            Element eventInfoElement = document.createElement("eventInfoList");
            request.appendChild(eventInfoElement);
            
            if (eventInfoList != null && eventInfoList.size() > 0)
            {
                // Entries are emitted in iterator order, one eventInfo per EventInfoModule; a null
                // entry would throw NullPointerException at the first getter.
                Iterator<EventInfoModule> iterator = eventInfoList.iterator();
                while (iterator.hasNext())
                {
                    // Each eventInfo gets infId, mobileNo, eventId, eventTime, clientId,
                    // appVersion and eventMessage in that order; the string fields are skipped
                    // when null or empty.
                    Element infoElement = document.createElement("eventInfo");
                    EventInfoModule eventInfoModule = iterator.next();
                    
                    if (eventInfoModule.getInfId() != null && eventInfoModule.getInfId().length() > 0)
                    {
                        infoElement.appendChild(createElement(document, "infId", eventInfoModule.getInfId()));
                    }
                    
                    // mobileNo comes from the shared header module, not from the event, so every
                    // event in one request carries the same number.
                    if (requestHeaderModule.getMobileNo() != null && requestHeaderModule.getMobileNo().length() > 0)
                    {
                        infoElement.appendChild(createElement(document, "mobileNo", requestHeaderModule.getMobileNo()));
                    }
                    if (eventInfoModule.getEventId() != null && eventInfoModule.getEventId().length() > 0)
                    {
                        infoElement.appendChild(createElement(document, "eventId", eventInfoModule.getEventId()));
                    }
                    // eventTime is read from System.currentTimeMillis() for each event while the
                    // document is built, not taken from the event module. Entries in one list can
                    // therefore differ by a few milliseconds, written as the decimal text of the
                    // long.
                    infoElement.appendChild(createElement(document, "eventTime", System.currentTimeMillis()));
                    // clientId is the fixed literal "2" for every event.
                    infoElement.appendChild(createElement(document, "clientId", "2"));
                    // appVersion is also taken from the header module, so it repeats the header's
                    // value inside each event.
                    if (requestHeaderModule.getAppVersion() != null && requestHeaderModule.getAppVersion().length() > 0)
                    {
                        infoElement.appendChild(createElement(document, "appVersion", requestHeaderModule
                                .getAppVersion()));
                    }
                    
                    if (eventInfoModule.getEventMessage() != null && eventInfoModule.getEventMessage().length() > 0)
                    {
                        infoElement
                                .appendChild(createElement(document, "eventMessage", eventInfoModule.getEventMessage()));
                    }
                    // The event element is attached only after its children are filled; it is
                    // attached even when every optional field was empty, which yields <eventInfo>
                    // holding just eventTime and clientId.
                    eventInfoElement.appendChild(infoElement);
                }
            }
        } catch (ParserConfigurationException e)
        {
            e.printStackTrace();
        }
        return document;
    }
    
    /**
     * 
     * 上传终端信息
     */
    public static Document uploadTerminalInfo(RequestHeaderModule requestHeaderModule,
            TerminalInfoModule terminalInfoModule)
    {
        // Standard header followed by four groups in fixed order: terminalInfo, wlanInfo,
        // loginInfo and locationInfo. Each group element is attached unconditionally, and each
        // child only when its value is non-null and non-empty, so an empty module still yields
        // four empty group elements. terminalInfoModule must be non-null.
        DocumentBuilderFactory dbf;
        DocumentBuilder db;
        Document document = null;
        try
        {
            dbf = DocumentBuilderFactory.newInstance();
            db = dbf.newDocumentBuilder();
            document = db.newDocument();
            Element request = document.createElement("root");
            document.appendChild(request);
            
            requestHeader(document, request, requestHeaderModule);
            
            // The terminal group takes all its values from terminalInfoModule, not from the header
            // module, even where both carry fields of the same name such as ua or appVersion.
            Element terminalInfoElement = document.createElement("terminalInfo");
            request.appendChild(terminalInfoElement);
            if (terminalInfoModule.getTerminalType() != null && terminalInfoModule.getTerminalType().length() > 0)
            {
                terminalInfoElement.appendChild(createElement(document, "terminalType", terminalInfoModule
                        .getTerminalType()));
            }
            if (terminalInfoModule.getImei() != null && terminalInfoModule.getImei().length() > 0)
            {
                terminalInfoElement.appendChild(createElement(document, "imei", terminalInfoModule.getImei()));
            }
            if (terminalInfoModule.getUa() != null && terminalInfoModule.getUa().length() > 0)
            {
                terminalInfoElement.appendChild(createElement(document, "ua", terminalInfoModule.getUa()));
            }
            if (terminalInfoModule.getScreen() != null && terminalInfoModule.getScreen().length() > 0)
            {
                terminalInfoElement.appendChild(createElement(document, "screen", terminalInfoModule.getScreen()));
            }
            if (terminalInfoModule.getOsPlatform() != null && terminalInfoModule.getOsPlatform().length() > 0)
            {
                terminalInfoElement.appendChild(createElement(document, "osPlatform", terminalInfoModule
                        .getOsPlatform()));
            }
            if (terminalInfoModule.getOsVersion() != null && terminalInfoModule.getOsVersion().length() > 0)
            {
                terminalInfoElement
                        .appendChild(createElement(document, "osVersion", terminalInfoModule.getOsVersion()));
            }
            if (terminalInfoModule.getAppVersion() != null && terminalInfoModule.getAppVersion().length() > 0)
            {
                terminalInfoElement.appendChild(createElement(document, "appVersion", terminalInfoModule
                        .getAppVersion()));
            }
            if (terminalInfoModule.getAppName() != null && terminalInfoModule.getAppName().length() > 0)
            {
                terminalInfoElement.appendChild(createElement(document, "appName", terminalInfoModule.getAppName()));
            }
            if (terminalInfoModule.getProvinceId() != null && terminalInfoModule.getProvinceId().length() > 0)
            {
                terminalInfoElement.appendChild(createElement(document, "provinceId", terminalInfoModule
                        .getProvinceId()));
            }
            
            if (terminalInfoModule.getChannelCode() != null && terminalInfoModule.getChannelCode().length() > 0)
            {
                terminalInfoElement.appendChild(createElement(document, "channelCode", terminalInfoModule
                        .getChannelCode()));
            }
            
            // The WLAN group repeats SSID, RSSI, AC name, user IP, AC IP and NAS id from the
            // terminal module; the header block may carry its own copies from requestHeaderModule.
            Element wlanInfoElement = document.createElement("wlanInfo");
            request.appendChild(wlanInfoElement);
            
            if (terminalInfoModule.getWlanSsid() != null && terminalInfoModule.getWlanSsid().length() > 0)
            {
                // Unlike queryBizInfo, the marker wrapping runs only inside the non-empty check,
                // so a null SSID is omitted rather than sent as marker text.
                wlanInfoElement.appendChild(createElement(document, "wlanSsid", "<![CDATA["
                        + terminalInfoModule.getWlanSsid() + "]]>"));
            }
            if (terminalInfoModule.getWlanRssi() != null && terminalInfoModule.getWlanRssi().length() > 0)
            {
                wlanInfoElement.appendChild(createElement(document, "wlanRssi", terminalInfoModule.getWlanRssi()));
            }
            if (terminalInfoModule.getWlanAcName() != null && terminalInfoModule.getWlanAcName().length() > 0)
            {
                wlanInfoElement.appendChild(createElement(document, "wlanAcName", terminalInfoModule.getWlanAcName()));
            }
            if (terminalInfoModule.getWlanUserIp() != null && terminalInfoModule.getWlanUserIp().length() > 0)
            {
                wlanInfoElement.appendChild(createElement(document, "wlanUserIp", terminalInfoModule.getWlanUserIp()));
            }
            if (terminalInfoModule.getWlanAcIp() != null && terminalInfoModule.getWlanAcIp().length() > 0)
            {
                wlanInfoElement.appendChild(createElement(document, "wlanAcIp", terminalInfoModule.getWlanAcIp()));
            }
            if (terminalInfoModule.getWlanNasid() != null && terminalInfoModule.getWlanNasid().length() > 0)
            {
                wlanInfoElement.appendChild(createElement(document, "wlanNasid", terminalInfoModule.getWlanNasid()));
            }
            
            // Login group: mobile number, SIM identifiers, login and logout times, resource usage
            // and total flow, each optional.
            Element loginInfoElement = document.createElement("loginInfo");
            request.appendChild(loginInfoElement);
            if (terminalInfoModule.getMobileNo() != null && terminalInfoModule.getMobileNo().length() > 0)
            {
                loginInfoElement.appendChild(createElement(document, "mobileNo", terminalInfoModule.getMobileNo()));
            }
            if (terminalInfoModule.getImsi() != null && terminalInfoModule.getImsi().length() > 0)
            {
                loginInfoElement.appendChild(createElement(document, "imsi", terminalInfoModule.getImsi()));
            }
            if (terminalInfoModule.getIccid() != null && terminalInfoModule.getIccid().length() > 0)
            {
                loginInfoElement.appendChild(createElement(document, "iccid", terminalInfoModule.getIccid()));
            }
            if (terminalInfoModule.getLoginTime() != null && terminalInfoModule.getLoginTime().length() > 0)
            {
                loginInfoElement.appendChild(createElement(document, "loginTime", terminalInfoModule.getLoginTime()));
            }
            if (terminalInfoModule.getLogoutTime() != null && terminalInfoModule.getLogoutTime().length() > 0)
            {
                loginInfoElement.appendChild(createElement(document, "logoutTime", terminalInfoModule.getLogoutTime()));
            }
            if (terminalInfoModule.getResUsage() != null && terminalInfoModule.getResUsage().length() > 0)
            {
                loginInfoElement.appendChild(createElement(document, "resUsage", terminalInfoModule.getResUsage()));
            }
            if (terminalInfoModule.getTotalFlow() != null && terminalInfoModule.getTotalFlow().length() > 0)
            {
                loginInfoElement.appendChild(createElement(document, "totalFlow", terminalInfoModule.getTotalFlow()));
            }
            // Location group: longitude, latitude, cid, lac and lfc, each a string and each
            // omitted when null or empty.
            Element locationElement = document.createElement("locationInfo");
            request.appendChild(locationElement);
            if (terminalInfoModule.getLongitude() != null && terminalInfoModule.getLongitude().length() > 0)
            {
                locationElement.appendChild(createElement(document, "longitude", terminalInfoModule.getLongitude()));
            }
            if (terminalInfoModule.getLatitude() != null && terminalInfoModule.getLatitude().length() > 0)
            {
                locationElement.appendChild(createElement(document, "latitude", terminalInfoModule.getLatitude()));
            }
            if (terminalInfoModule.getCid() != null && terminalInfoModule.getCid().length() > 0)
            {
                locationElement.appendChild(createElement(document, "cid", terminalInfoModule.getCid()));
            }
            if (terminalInfoModule.getLac() != null && terminalInfoModule.getLac().length() > 0)
            {
                locationElement.appendChild(createElement(document, "lac", terminalInfoModule.getLac()));
            }
            if (terminalInfoModule.getLfc() != null && terminalInfoModule.getLfc().length() > 0)
            {
                locationElement.appendChild(createElement(document, "lfc", terminalInfoModule.getLfc()));
            }
        } catch (ParserConfigurationException e)
        {
            e.printStackTrace();
        }
        return document;
    }
    
    /**
     * @param province
     * @param city
     * @param key
     * @param longitude
     * @param latitude
     * @param radius
     * @param requestHeaderModule
     * @param pageSize
     * @param pageNumber
     * @return
     */
    public static Document queryHot(int province, int city, String key, String longitude, String latitude, int radius,
            RequestHeaderModule requestHeaderModule, int pageSize, int pageNumber)
    {
        // Standard header, then a requestPage block, then the search filters. For the three int
        // filters, 0 means unset: province 0 is omitted, while province 31 gives
        // <provinceId>31</provinceId>. The same holds for city and radius. The string filters are
        // skipped when null or empty.
        DocumentBuilderFactory dbf;
        DocumentBuilder db;
        Document document = null;
        try
        {
            dbf = DocumentBuilderFactory.newInstance();
            db = dbf.newDocumentBuilder();
            document = db.newDocument();
            Element request = document.createElement("root");
            document.appendChild(request);
            requestHeader(document, request, requestHeaderModule);
            
            // Paging is written before the filters, and sortColumns is null here, so requestPage
            // writes only pageSize and pageNumber.
            requestPage(document, request, pageSize, pageNumber, null);
            if (province != 0)
            {
                request.appendChild(createElement(document, "provinceId", province));
            }
            if (city != 0)
            {
                request.appendChild(createElement(document, "city", city));
            }
            if (key != null && key.length() > 0)
            {
                request.appendChild(createElement(document, "key", key));
            }
            if (longitude != null && longitude.length() > 0)
            {
                request.appendChild(createElement(document, "longitude", longitude));
            }
            if (latitude != null && latitude.length() > 0)
            {
                request.appendChild(createElement(document, "latitude", latitude));
            }
            if (radius != 0)
            {
                request.appendChild(createElement(document, "radius", radius));
            }
            // mapType is sent as the constant 0 on every call, with no argument to change it.
            request.appendChild(createElement(document, "mapType", 0));
        } catch (ParserConfigurationException e)
        {
            e.printStackTrace();
        }
        return document;
        
    }
    
    /**
     * 
     * 接入点热点位置同步请求头
     * 
     * @param requestHeaderModule
     * @param provinceId
     * @param cityCode
     * @param lastTime
     * @return
     */
    public static Document querySsidInfo(RequestHeaderModule requestHeaderModule, String provinceId, String cityCode,
            String lastTime)
    {
        // Standard header plus provinceId, cityCode and lastTime, each omitted when null or empty.
        DocumentBuilderFactory dbf;
        DocumentBuilder db;
        Document document = null;
        try
        {
            dbf = DocumentBuilderFactory.newInstance();
            db = dbf.newDocumentBuilder();
            document = db.newDocument();
            Element request = document.createElement("root");
            document.appendChild(request);
            requestHeader(document, request, requestHeaderModule);
            if (provinceId != null && provinceId.length() > 0)
            {
                request.appendChild(createElement(document, "provinceId", provinceId));
            }
            if (cityCode != null && cityCode.length() > 0)
            {
                request.appendChild(createElement(document, "cityCode", cityCode));
            }
            if (lastTime != null && lastTime.length() > 0)
            {
                request.appendChild(createElement(document, "lastTime", lastTime));
            }
        } catch (ParserConfigurationException e)
        {
            e.printStackTrace();
        }
        return document;
    }
    
    /**
     * @param questionId
     * @param questionType
     * @param questionDesc
     * @param contactInfo
     * @param requestHeaderModule
     * @return
     */
    public static Document uploadCustQuestion(String questionId, String questionType, String questionDesc,
            String contactInfo, RequestHeaderModule requestHeaderModule)
    {
        // Standard header, then questionId, questionType, questionDesc, contactInfo and fromCity.
        // questionType is written without a check, so null gives an empty element, while the other
        // three arguments are skipped when null or empty.
        DocumentBuilderFactory dbf;
        DocumentBuilder db;
        Document document = null;
        try
        {
            dbf = DocumentBuilderFactory.newInstance();
            db = dbf.newDocumentBuilder();
            document = db.newDocument();
            Element request = document.createElement("root");
            document.appendChild(request);
            
            requestHeader(document, request, requestHeaderModule);
            if (questionId != null && questionId.length() > 0)
            {
                request.appendChild(createElement(document, "questionId", questionId));
            }
            request.appendChild(createElement(document, "questionType", questionType));
            if (questionDesc != null && questionDesc.length() > 0)
            {
                request.appendChild(createElement(document, "questionDesc", questionDesc));
            }
            if (contactInfo != null && contactInfo.length() > 0)
            {
                request.appendChild(createElement(document, "contactInfo", contactInfo));
            }
            // fromCity is the fixed literal "000" on every call.
            request.appendChild(createElement(document, "fromCity", "000"));
        } catch (ParserConfigurationException e)
        {
            e.printStackTrace();
        }
        return document;
    }
    
    /**
     * @param requestHeaderModule
     * @param errorLogModule
     * @return
     */
    public static Document uploadErrorLog(RequestHeaderModule requestHeaderModule, ErrorLogModule errorLogModule)
    {
        // Standard header plus an errorLogList that always holds exactly one errorLog built from
        // errorLogModule, which must be non-null. Both container elements are present even when
        // every field of the module is empty.
        DocumentBuilderFactory dbf;
        DocumentBuilder db;
        Document document = null;
        try
        {
            dbf = DocumentBuilderFactory.newInstance();
            db = dbf.newDocumentBuilder();
            document = db.newDocument();
            Element request = document.createElement("root");
            document.appendChild(request);
            requestHeader(document, request, requestHeaderModule);
            
            Element errorLogListElement = document.createElement("errorLogList");
            request.appendChild(errorLogListElement);
            
            Element errorLogElement = document.createElement("errorLog");
            errorLogListElement.appendChild(errorLogElement);
            
            if (errorLogModule.getErrorCode() != null && errorLogModule.getErrorCode().length() > 0)
            {
                errorLogElement.appendChild(createElement(document, "errorCode", errorLogModule.getErrorCode()));
            }
            if (errorLogModule.getErrorMessage() != null && errorLogModule.getErrorMessage().length() > 0)
            {
                // errorMessage and requestUrl get the CDATA marker text around their values; the
                // other error fields are written as they are.
                errorLogElement.appendChild(createElement(document, "errorMessage", "<![CDATA["
                        + errorLogModule.getErrorMessage() + "]]>"));
            }
            if (errorLogModule.getSummary() != null && errorLogModule.getSummary().length() > 0)
            {
                errorLogElement.appendChild(createElement(document, "summary", errorLogModule.getSummary()));
            }
            if (errorLogModule.getRequestUrl() != null && errorLogModule.getRequestUrl().length() > 0)
            {
                errorLogElement.appendChild(createElement(document, "requestUrl", "<![CDATA["
                        + errorLogModule.getRequestUrl() + "]]>"));
            }
            if (errorLogModule.getActionType() != null && errorLogModule.getActionType().length() > 0)
            {
                errorLogElement.appendChild(createElement(document, "actionType", errorLogModule.getActionType()));
            }
            if (errorLogModule.getLogTime() != null && errorLogModule.getLogTime().length() > 0)
            {
                errorLogElement.appendChild(createElement(document, "logTime", errorLogModule.getLogTime()));
            }
        } catch (ParserConfigurationException e)
        {
            e.printStackTrace();
        }
        return document;
        
    }
    
    /**
     * 
     * 请求头信息 公共方法
     * 
     * @param doc
     * @param request
     * @param requestHeaderModule
     * @return Node
     */
    public static Node requestHeader(Document doc, Element request, RequestHeaderModule requestHeaderModule)
    {
        // 请求头： 请求来源，设备号等信息都初始化完毕。
        Node requestHeaderNode = request.appendChild(createElement(doc, "requestHeader", null));
        // Appends a requestHeader element to request, fills it in a fixed order and returns it.
        // sequence, version, timestamp, terminalType, osPlatform, osVersion, appVersion, appName,
        // provinceId, channelCode and ak are written without checks, so a null gives an empty
        // element. Every other field is skipped when null or empty. requestHeaderModule must be
        // non-null.
        Node node = requestHeaderNode;
        node.appendChild(createElement(doc, "sequence", requestHeaderModule.getSequence()));
        node.appendChild(createElement(doc, "version", requestHeaderModule.getVersion()));
        node.appendChild(createElement(doc, "timestamp", requestHeaderModule.getTimestamp()));
        node.appendChild(createElement(doc, "terminalType", requestHeaderModule.getTerminalType()));
        if (requestHeaderModule.getMobileNo() != null && requestHeaderModule.getMobileNo().length() > 0)
        {
            node.appendChild(createElement(doc, "mobileNo", requestHeaderModule.getMobileNo()));
        }
        if (requestHeaderModule.getIccid() != null && requestHeaderModule.getIccid().length() > 0)
        {
            node.appendChild(createElement(doc, "iccid", requestHeaderModule.getIccid()));
        }
        if (requestHeaderModule.getImsi() != null && requestHeaderModule.getImsi().length() > 0)
        {
            node.appendChild(createElement(doc, "imsi", requestHeaderModule.getImsi()));
        }
        if (requestHeaderModule.getImei() != null && requestHeaderModule.getImei().length() > 0)
        {
            node.appendChild(createElement(doc, "imei", requestHeaderModule.getImei()));
        }
        if (requestHeaderModule.getUa() != null && requestHeaderModule.getUa().length() > 0)
        {
            node.appendChild(createElement(doc, "ua", requestHeaderModule.getUa()));
        }
        if (requestHeaderModule.getScreen() != null && requestHeaderModule.getScreen().length() > 0)
        {
            node.appendChild(createElement(doc, "screen", requestHeaderModule.getScreen()));
        }
        // The four OS and app fields are unconditional, so they stay present as empty elements
        // when the module lacks them.
        node.appendChild(createElement(doc, "osPlatform", requestHeaderModule.getOsPlatform()));
        node.appendChild(createElement(doc, "osVersion", requestHeaderModule.getOsVersion()));
        node.appendChild(createElement(doc, "appVersion", requestHeaderModule.getAppVersion()));
        node.appendChild(createElement(doc, "appName", requestHeaderModule.getAppName()));
        
        if (requestHeaderModule.getWlanSsid() != null && requestHeaderModule.getWlanSsid().length() > 0)
        {
            // The SSID is wrapped in marker text only when non-empty, in contrast with
            // queryBizInfo's unconditional wrapping.
            node.appendChild(createElement(doc, "wlanSsid", "<![CDATA[" + requestHeaderModule.getWlanSsid() + "]]>"));
        }
        if (requestHeaderModule.getWlanMacAddress() != null && requestHeaderModule.getWlanMacAddress().length() > 0)
        {
            // getWlanMacAddress is written under the element name apMac, separate from the device
            // mac written next.
            node.appendChild(createElement(doc, "apMac", requestHeaderModule.getWlanMacAddress()));
        }
        if (requestHeaderModule.getMac() != null && requestHeaderModule.getMac().length() > 0)
        {
            node.appendChild(createElement(doc, "mac", requestHeaderModule.getMac()));
        }
        // provinceId is unconditional and sits between the device MAC and the WLAN signal fields.
        node.appendChild(createElement(doc, "provinceId", requestHeaderModule.getProvinceId()));
        if (requestHeaderModule.getWlanRssi() != null && requestHeaderModule.getWlanRssi().length() > 0)
        {
            node.appendChild(createElement(doc, "wlanRssi", requestHeaderModule.getWlanRssi()));
        }
        if (requestHeaderModule.getWlanAcName() != null && requestHeaderModule.getWlanAcName().length() > 0)
        {
            node.appendChild(createElement(doc, "wlanAcName", requestHeaderModule.getWlanAcName()));
        }
        if (requestHeaderModule.getWlanUserIp() != null && requestHeaderModule.getWlanUserIp().length() > 0)
        {
            node.appendChild(createElement(doc, "wlanUserIp", requestHeaderModule.getWlanUserIp()));
        }
        if (requestHeaderModule.getWlanAcIp() != null && requestHeaderModule.getWlanAcIp().length() > 0)
        {
            node.appendChild(createElement(doc, "wlanAcIp", requestHeaderModule.getWlanAcIp()));
        }
        if (requestHeaderModule.getWlanNasid() != null && requestHeaderModule.getWlanNasid().length() > 0)
        {
            node.appendChild(createElement(doc, "wlanNasid", requestHeaderModule.getWlanNasid()));
        }
        if (requestHeaderModule.getLac() != null && requestHeaderModule.getLac().length() > 0)
        {
            node.appendChild(createElement(doc, "lac", requestHeaderModule.getLac()));
        }
        // channelCode and ak close the header, in that order, and are both written even when null.
        node.appendChild(createElement(doc, "channelCode", requestHeaderModule.getChannelCode()));
        node.appendChild(createElement(doc, "ak", requestHeaderModule.getAk()));
        return node;
    }
    
    /**
     * 
     * 请求加分头信息 公共方法
     * 
     * @param doc
     * @param request
     * @param requestHeaderModule
     * @return Node
     */
    public static Node requestScoreHeader(Document doc, Element request, RequestHeaderModule requestHeaderModule)
    {
        // 请求头： 请求来源，设备号等信息都初始化完毕。
        Node requestHeaderNode = request.appendChild(createElement(doc, "requestHeader", null));
        // Same fields and order as requestHeader, plus two extras: token after lac (only when
        // non-null and non-empty) and a fixed appId after ak. The score, account, share and coin
        // calls use this variant; the rest of the "root" requests use requestHeader or
        // requestHeaderNew.
        Node node = requestHeaderNode;
        node.appendChild(createElement(doc, "sequence", requestHeaderModule.getSequence()));
        node.appendChild(createElement(doc, "version", requestHeaderModule.getVersion()));
        node.appendChild(createElement(doc, "timestamp", requestHeaderModule.getTimestamp()));
        node.appendChild(createElement(doc, "terminalType", requestHeaderModule.getTerminalType()));
        if (requestHeaderModule.getMobileNo() != null && requestHeaderModule.getMobileNo().length() > 0)
        {
            node.appendChild(createElement(doc, "mobileNo", requestHeaderModule.getMobileNo()));
        }
        if (requestHeaderModule.getIccid() != null && requestHeaderModule.getIccid().length() > 0)
        {
            node.appendChild(createElement(doc, "iccid", requestHeaderModule.getIccid()));
        }
        if (requestHeaderModule.getImsi() != null && requestHeaderModule.getImsi().length() > 0)
        {
            node.appendChild(createElement(doc, "imsi", requestHeaderModule.getImsi()));
        }
        if (requestHeaderModule.getImei() != null && requestHeaderModule.getImei().length() > 0)
        {
            node.appendChild(createElement(doc, "imei", requestHeaderModule.getImei()));
        }
        if (requestHeaderModule.getUa() != null && requestHeaderModule.getUa().length() > 0)
        {
            node.appendChild(createElement(doc, "ua", requestHeaderModule.getUa()));
        }
        if (requestHeaderModule.getScreen() != null && requestHeaderModule.getScreen().length() > 0)
        {
            node.appendChild(createElement(doc, "screen", requestHeaderModule.getScreen()));
        }
        node.appendChild(createElement(doc, "osPlatform", requestHeaderModule.getOsPlatform()));
        node.appendChild(createElement(doc, "osVersion", requestHeaderModule.getOsVersion()));
        node.appendChild(createElement(doc, "appVersion", requestHeaderModule.getAppVersion()));
        node.appendChild(createElement(doc, "appName", requestHeaderModule.getAppName()));
        
        if (requestHeaderModule.getWlanSsid() != null && requestHeaderModule.getWlanSsid().length() > 0)
        {
            // As in requestHeader, the SSID marker wrapping happens only for a non-empty value.
            node.appendChild(createElement(doc, "wlanSsid", "<![CDATA[" + requestHeaderModule.getWlanSsid() + "]]>"));
        }
        if (requestHeaderModule.getWlanMacAddress() != null && requestHeaderModule.getWlanMacAddress().length() > 0)
        {
            node.appendChild(createElement(doc, "apMac", requestHeaderModule.getWlanMacAddress()));
        }
        if (requestHeaderModule.getMac() != null && requestHeaderModule.getMac().length() > 0)
        {
            node.appendChild(createElement(doc, "mac", requestHeaderModule.getMac()));
        }
        node.appendChild(createElement(doc, "provinceId", requestHeaderModule.getProvinceId()));
        if (requestHeaderModule.getWlanRssi() != null && requestHeaderModule.getWlanRssi().length() > 0)
        {
            node.appendChild(createElement(doc, "wlanRssi", requestHeaderModule.getWlanRssi()));
        }
        if (requestHeaderModule.getWlanAcName() != null && requestHeaderModule.getWlanAcName().length() > 0)
        {
            node.appendChild(createElement(doc, "wlanAcName", requestHeaderModule.getWlanAcName()));
        }
        if (requestHeaderModule.getWlanUserIp() != null && requestHeaderModule.getWlanUserIp().length() > 0)
        {
            node.appendChild(createElement(doc, "wlanUserIp", requestHeaderModule.getWlanUserIp()));
        }
        if (requestHeaderModule.getWlanAcIp() != null && requestHeaderModule.getWlanAcIp().length() > 0)
        {
            node.appendChild(createElement(doc, "wlanAcIp", requestHeaderModule.getWlanAcIp()));
        }
        if (requestHeaderModule.getWlanNasid() != null && requestHeaderModule.getWlanNasid().length() > 0)
        {
            node.appendChild(createElement(doc, "wlanNasid", requestHeaderModule.getWlanNasid()));
        }
        if (requestHeaderModule.getLac() != null && requestHeaderModule.getLac().length() > 0)
        {
            node.appendChild(createElement(doc, "lac", requestHeaderModule.getLac()));
        }
        // The token is the only optional field this variant adds; without one, the block differs
        // from requestHeader only by appId.
        if (requestHeaderModule.getToken() != null && requestHeaderModule.getToken().length() > 0)
        {
            node.appendChild(createElement(doc, "token", requestHeaderModule.getToken()));
        }
        node.appendChild(createElement(doc, "channelCode", requestHeaderModule.getChannelCode()));
        node.appendChild(createElement(doc, "ak", requestHeaderModule.getAk()));
        // appId is a fixed package-style literal that does not come from the header module.
        node.appendChild(createElement(doc, "appId", "com.chinamobile.cmccwifi"));
        return node;
    }
    
    /**
     * 业务消息推送请求
     * 
     * @param context
     * @param status
     * @param resourceCodesList
     * @return Document
     */
    public static Document pushBusiMessageRequest(Context context, String status,
            List<ReqPushBizMsgModule> resourceCodesList, CMCCState cmccState, PerferceConfiger preferenceConfiger,
            String baseName, boolean isApplyAccount, String orgPhoneNum)
    {
        // Builds its header fresh through RequestHeaderModule.initRequestHeader, passing the
        // roaming flag read from cmccState, which must be non-null. It then adds an optional
        // status and, for a non-empty list, an occupiedResourceList with one occupiedResource per
        // entry in list order.
        DocumentBuilderFactory dbf;
        DocumentBuilder db;
        Document document = null;
        try
        {
            dbf = DocumentBuilderFactory.newInstance();
            db = dbf.newDocumentBuilder();
            document = db.newDocument();
            Element root = document.createElement("root");
            document.appendChild(root);
            //加请求头
            requestHeader(document, root, RequestHeaderModule.initRequestHeader(context, cmccState.isRoaming(), preferenceConfiger, baseName, isApplyAccount,orgPhoneNum));
            
            //加status 子节点
            if (status != null && status.length() > 0)
            {
                root.appendChild(createElement(document, "status", status));
            }
            // The list container is created only inside the non-empty branch, so a null or empty
            // list gives no occupiedResourceList element.
            if (resourceCodesList != null && resourceCodesList.size() > 0)
            {
                Element ocResourceList = document.createElement("occupiedResourceList");
                root.appendChild(ocResourceList);
                for (ReqPushBizMsgModule resouce : resourceCodesList)
                {
                    
                    Element oResource = document.createElement("occupiedResource");
                    ocResourceList.appendChild(oResource);
                    // resourceCode is written without a check (null gives an empty element), while
                    // lastTime is added only when it is non-null and not the empty string.
                    oResource.appendChild(createElement(document, "resourceCode", resouce.resourceCode));
                    if (resouce.lastTime != null && !"".equals(resouce.lastTime))
                    {
                        oResource.appendChild(createElement(document, "lastTime", resouce.lastTime));
                    }
                }
            }
        } catch (ParserConfigurationException e)
        {
            e.printStackTrace();
        }
        
        return document;
    }
    
    /**
     * 
     * 业务消息释放请求
     * 
     * @param context
     * @param status
     * @param resourceCodesList
     * @return Document
     */
    public static Document freeBusiMessageRequest(Context context, String status,
            List<ReqPushBizMsgModule> resourceCodesList, CMCCState cmccState, PerferceConfiger preferenceConfiger,
            String wlanacname, String wlanacip, String wlanuserip, String baseName, boolean isApplyAccount, String orgPhoneNum)
    {
        // Same body shape as pushBusiMessageRequest. The difference is that the three WLAN values
        // are copied into the freshly built header before it is written, and lastTime is written
        // for every resource.
        DocumentBuilderFactory dbf;
        DocumentBuilder db;
        Document document = null;
        
        try
        {
            dbf = DocumentBuilderFactory.newInstance();
            db = dbf.newDocumentBuilder();
            document = db.newDocument();
            
            Element root = document.createElement("root");
            document.appendChild(root);
            //加请求头
            RequestHeaderModule requestHeader = RequestHeaderModule.initRequestHeader(context, cmccState.isRoaming(),
                    preferenceConfiger, baseName, isApplyAccount, orgPhoneNum);
            // These setters run without checks, so a null argument clears the field, and
            // requestHeader then omits it. The header object here is local to this call, so the
            // caller's state is untouched, unlike in uploadEventInfo.
            requestHeader.setWlanAcName(wlanacname);
            requestHeader.setWlanAcIp(wlanacip);
            requestHeader.setWlanUserIp(wlanuserip);
            requestHeader(document, root, requestHeader);
            
            //加status 子节点
            if (status != null && status.length() > 0)
            {
                root.appendChild(createElement(document, "status", status));
            }
            if (resourceCodesList != null && resourceCodesList.size() > 0)
            {
                // As in the push variant, the container exists only for a non-empty list.
                Element ocResourceList = document.createElement("occupiedResourceList");
                root.appendChild(ocResourceList);
                for (ReqPushBizMsgModule resouce : resourceCodesList)
                {
                    Element oResource = document.createElement("occupiedResource");
                    ocResourceList.appendChild(oResource);
                    oResource.appendChild(createElement(document, "resourceCode", resouce.resourceCode));
                    // lastTime is unconditional here, so a null value gives an empty lastTime
                    // element where the push variant would omit it.
                    oResource.appendChild(createElement(document, "lastTime", resouce.lastTime));
                }
            }
        } catch (ParserConfigurationException e)
        {
            e.printStackTrace();
        }
        return document;
    }
    
    
    /**
     * Appends a requestPage element holding pageSize then pageNumber and returns it. Note the
     * parameter order is (pageSize, pageNumber), while queryIRHot, queryShareRecord and
     * queryCoinRecord take pageNumber first and swap the two when calling this. sortColumns is
     * added only when non-null, so an empty string yields an empty sortColumns element.
     */
    public static Node requestPage(Document doc, Element request, int pageSize, int pageNumber, String sortColumns)
    {
        Node requestPageNode = request.appendChild(createElement(doc, "requestPage", null));
        Node node = requestPageNode;
        node.appendChild(createElement(doc, "pageSize", pageSize));
        node.appendChild(createElement(doc, "pageNumber", pageNumber));
        if (sortColumns != null)
        {
            node.appendChild(createElement(doc, "sortColumns", sortColumns));
        }
        return node;
    }
    
    /**
     * 
     * @param doc
     * @param request
     * @param countryCode
     * @param cityName
     * @return Node
     */
    public static Node requestAreaAttr(Document doc, Element request, String countryCode, String cityName)
    {
        // Appends an areaAttr element holding countryCode then cityName and returns it. Neither
        // value is checked, so a null gives an empty element.
        Node requestHeaderNode = request.appendChild(createElement(doc, "areaAttr", null));
        Node node = requestHeaderNode;
        node.appendChild(createElement(doc, "countryCode", countryCode));
        node.appendChild(createElement(doc, "cityName", cityName));
        return node;
    }
    
    
    /**
     * Shared leaf builder. A null value yields an empty element such as <ak/>; any other value
     * becomes the content of one Text node through String.valueOf, so Integer 0 gives "0", a Long
     * from currentTimeMillis gives its decimal digits, and a Boolean gives "true" or "false". The
     * caller appends the returned element, which this method does not attach anywhere.
     */
    private static Element createElement(Document doc, String eleName, Object value)
    {
        Element e = doc.createElement(eleName);
        if (value != null)
        {
            Text text = doc.createTextNode(String.valueOf(value));
            e.appendChild(text);
        }
        return e;
    }
    
    /**
     * Standard header, then requestPage, then areaAttr, then searchType when non-zero, key when
     * non-empty, and a constant mapType of 0. countryCode and cityName are always written through
     * requestAreaAttr, even when null.
     */
    public static Document queryIRHot(RequestHeaderModule requestHeaderModule, int pageNumber, int pageSize,
            int searchType, String key, String countryCode, String cityName)
    {
        DocumentBuilderFactory dbf;
        DocumentBuilder db;
        Document document = null;
        try
        {
            dbf = DocumentBuilderFactory.newInstance();
            db = dbf.newDocumentBuilder();
            document = db.newDocument();
            Element request = document.createElement("root");
            document.appendChild(request);
            requestHeader(document, request, requestHeaderModule);
            // pageSize is passed before pageNumber to match requestPage's parameter order, which
            // is the reverse of this method's own.
            requestPage(document, request, pageSize, pageNumber, null);
            requestAreaAttr(document, request, countryCode, cityName);
            if (searchType != 0)
            {
                request.appendChild(createElement(document, "searchType", searchType));
            }
            if (key != null && key.length() > 0)
            {
                request.appendChild(createElement(document, "key", key));
            }
            request.appendChild(createElement(document, "mapType", 0));
        } catch (ParserConfigurationException e)
        {
            e.printStackTrace();
        }
        return document;
    }
    
    
    /**
     * 查询分享凭证列表
     * 
     * @param requestHeaderModule
     * @param pageNumber
     * @param pageSize
     * @return
     */
    public static Document queryShareRecord(RequestHeaderModule requestHeaderModule, int pageNumber, int pageSize)
    {
        // Score header plus a requestPage block with no sort column; no other fields.
        DocumentBuilderFactory dbf;
        DocumentBuilder db;
        Document document = null;
        try
        {
            dbf = DocumentBuilderFactory.newInstance();
            db = dbf.newDocumentBuilder();
            document = db.newDocument();
            Element request = document.createElement("root");
            document.appendChild(request);
            requestScoreHeader(document, request, requestHeaderModule);
            requestPage(document, request, pageSize, pageNumber, null);
        } catch (ParserConfigurationException e)
        {
            e.printStackTrace();
        }
        return document;
    }
    
    
    /**
     * 查询Q币钱包历史记录
     * 
     * @param requestHeaderModule
     * @param pageNumber
     * @param pageSize
     * @param type
     * @return
     */
    public static Document queryCoinRecord(RequestHeaderModule requestHeaderModule, int pageNumber, int pageSize,
            int type)
    {
        // Score header, paging, then type. type is an int written without a zero check, so 0 is
        // sent as "0", unlike the zero-means-unset filters in queryHot.
        DocumentBuilderFactory dbf;
        DocumentBuilder db;
        Document document = null;
        try
        {
            dbf = DocumentBuilderFactory.newInstance();
            db = dbf.newDocumentBuilder();
            document = db.newDocument();
            Element request = document.createElement("root");
            document.appendChild(request);
            requestScoreHeader(document, request, requestHeaderModule);
            requestPage(document, request, pageSize, pageNumber, null);
            request.appendChild(createElement(document, "type", type));
        } catch (ParserConfigurationException e)
        {
            e.printStackTrace();
        }
        return document;
    }
    
    
    /**
     * 上传分享码
     * 
     * @param requestHeaderModule
     * @param shareCode
     * @param shareCodeType
     * @return
     */
    public static Document uploadShareCode(RequestHeaderModule requestHeaderModule, String shareCode, int shareCodeType)
    {
        // Score header, then shareCode when non-empty and shareCodeType always; an int of 0 is
        // sent as "0".
        DocumentBuilderFactory dbf;
        DocumentBuilder db;
        Document document = null;
        try
        {
            dbf = DocumentBuilderFactory.newInstance();
            db = dbf.newDocumentBuilder();
            document = db.newDocument();
            Element request = document.createElement("root");
            document.appendChild(request);
            requestScoreHeader(document, request, requestHeaderModule);
            if (shareCode != null && shareCode.length() > 0)
            {
                request.appendChild(createElement(document, "shareCode", shareCode));
            }
            request.appendChild(createElement(document, "shareCodeType", shareCodeType));
        } catch (ParserConfigurationException e)
        {
            e.printStackTrace();
        }
        return document;
    }
    
    /**
     * 
     * 检测用户是否登录
     * 
     * @param requestHeaderModule
     * @param token
     * @return Document
     */
    public static Document checkUserLogin(RequestHeaderModule requestHeaderModule, String token)
    {
        // Score header, then the token argument when non-empty, then userIP, timestamp and
        // clientID. The token argument is written in the body independently of any token in the
        // header module, so both copies can appear.
        DocumentBuilderFactory dbf;
        DocumentBuilder db;
        Document document = null;
        try
        {
            dbf = DocumentBuilderFactory.newInstance();
            db = dbf.newDocumentBuilder();
            document = db.newDocument();
            Element request = document.createElement("root");
            document.appendChild(request);
            requestScoreHeader(document, request, requestHeaderModule);
            if (token != null && token.length() > 0)
            {
                request.appendChild(createElement(document, "token", token));
            }
            // 固定的默认userIP
            String userIP = "1.0.0.1";
            request.appendChild(createElement(document, "userIP", userIP));
            // timestamp is read from the same module as the header, so the body value repeats the
            // header's timestamp.
            request.appendChild(createElement(document, "timestamp", requestHeaderModule.getTimestamp()));
            // clientID carries the module's appVersion value, not a separate identifier.
            request.appendChild(createElement(document, "clientID", requestHeaderModule.getAppVersion()));
        } catch (ParserConfigurationException e)
        {
            e.printStackTrace();
        }
        return document;
    }
    
    /**
     * 
     * 热点地图上传纠错信息
     * 
     * @param name,
     *            nasid, errorDesc, erroType
     * @param requestHeaderModule
     * @return Document
     */
    public static Document uploadHotMapCorrectInfoRequestHead(String name, String nasid, String errorDesc,
            String erroType, RequestHeaderModule requestHeaderModule)
    {
        // Standard header, then name, nasid, errorDesc and errorType, each omitted when null or
        // empty. The erroType argument is written under the element name errorType.
        DocumentBuilderFactory dbf;
        DocumentBuilder db;
        Document document = null;
        try
        {
            dbf = DocumentBuilderFactory.newInstance();
            db = dbf.newDocumentBuilder();
            document = db.newDocument();
            Element request = document.createElement("root");
            document.appendChild(request);
            
            requestHeader(document, request, requestHeaderModule);
            
            if (name != null && name.length() > 0)
            {
                request.appendChild(createElement(document, "name", name));
            }
            if (nasid != null && nasid.length() > 0)
            {
                request.appendChild(createElement(document, "nasid", nasid));
            }
            if (errorDesc != null && errorDesc.length() > 0)
            {
                request.appendChild(createElement(document, "errorDesc", errorDesc));
            }
            if (erroType != null && erroType.length() > 0)
            {
                request.appendChild(createElement(document, "errorType", erroType));
            }
        } catch (ParserConfigurationException e)
        {
            e.printStackTrace();
        }
        return document;
    }
    
    /**
     * 接受并消费请头
     * 
     * @param header
     * @param detailList
     * @return Document
     */
    public static Document receiveAndConsumeReqHeader(RequestHeaderModule header, List<ScoreDetail> detailList)
    {
        // Score header, then a detailList with one detail per ScoreDetail in list order.
        // detailList is iterated without a null check, so it must be non-null; an empty list gives
        // an empty detailList element. Each detail writes activityKey, type, scoreCount and desc
        // without checks, so nulls become empty elements.
        DocumentBuilderFactory dbf;
        DocumentBuilder db;
        Document document = null;
        try
        {
            dbf = DocumentBuilderFactory.newInstance();
            db = dbf.newDocumentBuilder();
            document = db.newDocument();
            Element root = document.createElement("root");
            document.appendChild(root);
            requestScoreHeader(document, root, header);
            
            Node detailListNode = root.appendChild(createElement(document, "detailList", null));
            for (ScoreDetail detail : detailList)
            {
                Node detailNode = detailListNode.appendChild(createElement(document, "detail", null));
                detailNode.appendChild(createElement(document, "activityKey", detail.getActivityKey()));
                detailNode.appendChild(createElement(document, "type", detail.getType()));
                detailNode.appendChild(createElement(document, "scoreCount", detail.getScoreCount()));
                detailNode.appendChild(createElement(document, "desc", detail.getDesc()));
            }
            
        } catch (ParserConfigurationException e)
        {
            e.printStackTrace();
        }
        return document;
    }
    
    
    /**
     * Uses the newer header (requestHeaderNew), then the login fields. mac, wlanAcName, wlanUserIp
     * and wlanSsid are read from the header module again and repeated in the body when set. The
     * body SSID is written as it is, while the header copy carries the marker text.
     */
    public static Document buildLoginRequest(RequestHeaderNewModule requestHeaderModule, String accountNo,
            String passWord, String bizType, String loginType , String verifyCode,String verifyCodeId)
    {
        DocumentBuilderFactory dbf;
        DocumentBuilder db;
        Document document = null;
        try
        {
            dbf = DocumentBuilderFactory.newInstance();
            db = dbf.newDocumentBuilder();
            document = db.newDocument();
            Element request = document.createElement("root");
            document.appendChild(request);
            
            requestHeaderNew(document, request, requestHeaderModule);
            
            // accountNo, passWord and bizType are each omitted when null or empty; the password
            // goes into a plain text element like any other field.
            if (accountNo != null && accountNo.length() > 0)
            {
                request.appendChild(createElement(document, "accountNo", accountNo));
            }
            if (passWord != null && passWord.length() > 0)
            {
                request.appendChild(createElement(document, "passWord", passWord));
            }
            if (bizType != null && bizType.length() > 0)
            {
                request.appendChild(createElement(document, "bizType", bizType));
            }
            if (requestHeaderModule.getMac() != null && requestHeaderModule.getMac().length() > 0)
            {
                request.appendChild(createElement(document, "mac", requestHeaderModule.getMac()));
            }
            if (requestHeaderModule.getWlanAcName() != null && requestHeaderModule.getWlanAcName().length() > 0)
            {
                request.appendChild(createElement(document, "wlanAcName", requestHeaderModule.getWlanAcName()));
            }
            if (requestHeaderModule.getWlanUserIp() != null && requestHeaderModule.getWlanUserIp().length() > 0)
            {
                request.appendChild(createElement(document, "wlanUserIp", requestHeaderModule.getWlanUserIp()));
            }
            if (loginType != null && loginType.length() > 0)
            {
                request.appendChild(createElement(document, "loginType", loginType));
            }
            if (requestHeaderModule.getWlanSsid() != null && requestHeaderModule.getWlanSsid().length() > 0)
            {
                request.appendChild(createElement(document, "wlanSsid", requestHeaderModule.getWlanSsid()));
            }
            // verifyCode and verifyCodeId are checked only for null, so an empty string still
            // yields an empty element, unlike the other optional fields here.
            if (verifyCode != null)
            {
            	request.appendChild(createElement(document,"verifyCode",verifyCode));
            }
            if (verifyCodeId != null) {
            	request.appendChild(createElement(document,"verifyCodeId",verifyCodeId));
            }
        } catch (ParserConfigurationException e)
        {
            e.printStackTrace();
        }
        return document;
    }
    
    /**
     * Header writer for RequestHeaderNewModule. It differs from requestHeader in these ways:
     * optional timeZone and dst after version; the timestamp element is named timeStamp; an
     * optional appType between appVersion and appName; no apMac; and no token or appId.
     * Unconditional fields still give empty elements for null.
     */
    public static Node requestHeaderNew(Document doc, Element request, RequestHeaderNewModule requestHeaderModule)
    {
        // 请求头： 请求来源，设备号等信息都初始化完毕。
        Node requestHeaderNode = request.appendChild(createElement(doc, "requestHeader", null));
        Node node = requestHeaderNode;
        node.appendChild(createElement(doc, "sequence", requestHeaderModule.getSequence()));
        node.appendChild(createElement(doc, "version", requestHeaderModule.getVersion()));
        // timeZone and dst are skipped when null or empty, so requests built without them keep the
        // same layout as requestHeader up to this point.
        if (requestHeaderModule.getTimeZone() != null && requestHeaderModule.getTimeZone().length() > 0)
        {
            node.appendChild(createElement(doc, "timeZone", requestHeaderModule.getTimeZone()));
        }
        if (requestHeaderModule.getDst() != null && requestHeaderModule.getDst().length() > 0)
        {
            node.appendChild(createElement(doc, "dst", requestHeaderModule.getDst()));
        }
        // The element name here is timeStamp with a capital S, where the other two header writers
        // use timestamp.
        node.appendChild(createElement(doc, "timeStamp", requestHeaderModule.getTimestamp()));
        node.appendChild(createElement(doc, "terminalType", requestHeaderModule.getTerminalType()));
        if (requestHeaderModule.getMobileNo() != null && requestHeaderModule.getMobileNo().length() > 0)
        {
            node.appendChild(createElement(doc, "mobileNo", requestHeaderModule.getMobileNo()));
        }
        if (requestHeaderModule.getIccid() != null && requestHeaderModule.getIccid().length() > 0)
        {
            node.appendChild(createElement(doc, "iccid", requestHeaderModule.getIccid()));
        }
        if (requestHeaderModule.getImsi() != null && requestHeaderModule.getImsi().length() > 0)
        {
            node.appendChild(createElement(doc, "imsi", requestHeaderModule.getImsi()));
        }
        if (requestHeaderModule.getImei() != null && requestHeaderModule.getImei().length() > 0)
        {
            node.appendChild(createElement(doc, "imei", requestHeaderModule.getImei()));
        }
        if (requestHeaderModule.getUa() != null && requestHeaderModule.getUa().length() > 0)
        {
            node.appendChild(createElement(doc, "ua", requestHeaderModule.getUa()));
        }
        if (requestHeaderModule.getScreen() != null && requestHeaderModule.getScreen().length() > 0)
        {
            node.appendChild(createElement(doc, "screen", requestHeaderModule.getScreen()));
        }
        node.appendChild(createElement(doc, "osPlatform", requestHeaderModule.getOsPlatform()));
        node.appendChild(createElement(doc, "osVersion", requestHeaderModule.getOsVersion()));
        node.appendChild(createElement(doc, "appVersion", requestHeaderModule.getAppVersion()));
        // appType is the only optional field inserted between appVersion and appName.
        if (requestHeaderModule.getAppType() != null && requestHeaderModule.getAppType().length() > 0)
        {
            node.appendChild(createElement(doc, "appType", requestHeaderModule.getAppType()));
        }
        node.appendChild(createElement(doc, "appName", requestHeaderModule.getAppName()));
        
        if (requestHeaderModule.getWlanSsid() != null && requestHeaderModule.getWlanSsid().length() > 0)
        {
            node.appendChild(createElement(doc, "wlanSsid", "<![CDATA[" + requestHeaderModule.getWlanSsid() + "]]>"));
        }
        // This variant writes only the device mac; there is no apMac element, because
        // RequestHeaderNewModule is not read for an AP address.
        if (requestHeaderModule.getMac() != null && requestHeaderModule.getMac().length() > 0)
        {
            node.appendChild(createElement(doc, "mac", requestHeaderModule.getMac()));
        }
        // provinceId and the trailing channelCode and ak are unconditional, as in the other two
        // header writers.
        node.appendChild(createElement(doc, "provinceId", requestHeaderModule.getProvinceId()));
        if (requestHeaderModule.getWlanRssi() != null && requestHeaderModule.getWlanRssi().length() > 0)
        {
            node.appendChild(createElement(doc, "wlanRssi", requestHeaderModule.getWlanRssi()));
        }
        if (requestHeaderModule.getWlanAcName() != null && requestHeaderModule.getWlanAcName().length() > 0)
        {
            node.appendChild(createElement(doc, "wlanAcName", requestHeaderModule.getWlanAcName()));
        }
        if (requestHeaderModule.getWlanUserIp() != null && requestHeaderModule.getWlanUserIp().length() > 0)
        {
            node.appendChild(createElement(doc, "wlanUserIp", requestHeaderModule.getWlanUserIp()));
        }
        if (requestHeaderModule.getWlanAcIp() != null && requestHeaderModule.getWlanAcIp().length() > 0)
        {
            node.appendChild(createElement(doc, "wlanAcIp", requestHeaderModule.getWlanAcIp()));
        }
        if (requestHeaderModule.getWlanNasid() != null && requestHeaderModule.getWlanNasid().length() > 0)
        {
            node.appendChild(createElement(doc, "wlanNasid", requestHeaderModule.getWlanNasid()));
        }
        if (requestHeaderModule.getLac() != null && requestHeaderModule.getLac().length() > 0)
        {
            node.appendChild(createElement(doc, "lac", requestHeaderModule.getLac()));
        }
        node.appendChild(createElement(doc, "channelCode", requestHeaderModule.getChannelCode()));
        node.appendChild(createElement(doc, "ak", requestHeaderModule.getAk()));
        return node;
    }
    
    /**
     * New-style header, then account, bizType, serviceInterface and verifyCodeType, each omitted
     * when null or empty. The serviceinterface argument is written under the camel-case name
     * serviceInterface.
     */
    public static Document sendPostGetVerifyCode(RequestHeaderNewModule requestHeaderModule, String account,
            String bizType, String serviceinterface,String verifyCodeType)
    {
        DocumentBuilderFactory dbf;
        DocumentBuilder db;
        Document document = null;
        try
        {
            dbf = DocumentBuilderFactory.newInstance();
            db = dbf.newDocumentBuilder();
            document = db.newDocument();
            Element request = document.createElement("root");
            document.appendChild(request);
            
            requestHeaderNew(document, request, requestHeaderModule);
            
            if (account != null && account.length() > 0)
            {
                request.appendChild(createElement(document, "account", account));
            }
            if (bizType != null && bizType.length() > 0)
            {
                request.appendChild(createElement(document, "bizType", bizType));
            }
            if (serviceinterface != null && serviceinterface.length() > 0)
            {
                request.appendChild(createElement(document, "serviceInterface", serviceinterface));
            }
            if (verifyCodeType != null&&verifyCodeType.length() > 0)
            {
            	request.appendChild(createElement(document, "verifyCodeType", verifyCodeType));
            }
            
        } catch (ParserConfigurationException e)
        {
            e.printStackTrace();
        }
        return document;
    }
    
    /**
     * New-style header, then accountNo and bizType, then mac, wlanAcName, wlanUserIp and wlanSsid
     * repeated from the header module, each only when non-empty. It matches buildLoginRequest's
     * body without the password, login type and verification fields.
     */
    public static Document buildLogOffRequest(RequestHeaderNewModule requestHeaderModule, String accountNo,
            String bizType)
    {
        DocumentBuilderFactory dbf;
        DocumentBuilder db;
        Document document = null;
        try
        {
            dbf = DocumentBuilderFactory.newInstance();
            db = dbf.newDocumentBuilder();
            document = db.newDocument();
            Element request = document.createElement("root");
            document.appendChild(request);
            
            requestHeaderNew(document, request, requestHeaderModule);
            
            if (accountNo != null && accountNo.length() > 0)
            {
                request.appendChild(createElement(document, "accountNo", accountNo));
            }
            if (bizType != null && bizType.length() > 0)
            {
                request.appendChild(createElement(document, "bizType", bizType));
            }
            if (requestHeaderModule.getMac() != null && requestHeaderModule.getMac().length() > 0)
            {
                request.appendChild(createElement(document, "mac", requestHeaderModule.getMac()));
            }
            if (requestHeaderModule.getWlanAcName() != null && requestHeaderModule.getWlanAcName().length() > 0)
            {
                request.appendChild(createElement(document, "wlanAcName", requestHeaderModule.getWlanAcName()));
            }
            if (requestHeaderModule.getWlanUserIp() != null && requestHeaderModule.getWlanUserIp().length() > 0)
            {
                request.appendChild(createElement(document, "wlanUserIp", requestHeaderModule.getWlanUserIp()));
            }
            if (requestHeaderModule.getWlanSsid() != null && requestHeaderModule.getWlanSsid().length() > 0)
            {
                request.appendChild(createElement(document, "wlanSsid", requestHeaderModule.getWlanSsid()));
            }
        } catch (ParserConfigurationException e)
        {
            e.printStackTrace();
        }
        return document;
    }
    
    /**
     * New-style header, then the account number, bizType and an optional plain SSID taken from the
     * header module.
     */
    public static Document buildDynpwdRequest(RequestHeaderNewModule requestHeaderModule, String accountNo,
            String bizType)
    {
        DocumentBuilderFactory dbf;
        DocumentBuilder db;
        Document document = null;
        try
        {
            dbf = DocumentBuilderFactory.newInstance();
            db = dbf.newDocumentBuilder();
            document = db.newDocument();
            Element request = document.createElement("root");
            document.appendChild(request);
            requestHeaderNew(document, request, requestHeaderModule);
            if (accountNo != null && accountNo.length() > 0)
            {
                // The accountNo argument is written under the element name account here, while
                // buildLoginRequest and buildLogOffRequest use accountNo.
                request.appendChild(createElement(document, "account", accountNo));
            }
            if (bizType != null && bizType.length() > 0)
            {
                request.appendChild(createElement(document, "bizType", bizType));
            }
            if (requestHeaderModule.getWlanSsid() != null && requestHeaderModule.getWlanSsid().length() > 0)
            {
                request.appendChild(createElement(document, "wlanSsid", requestHeaderModule.getWlanSsid()));
            }
        } catch (ParserConfigurationException e)
        {
            e.printStackTrace();
        }
        return document;
    }
    
    /**
     * 查询兑吧跳转链接
     * 
     * @param requestHeaderModule
     * @param appkey
     * @param redirect
     * @return Document
     */
    public static Document queryDuiBaUrl(RequestHeaderModule requestHeaderModule, String appkey, String redirect)
    {
        // Score header, then appKey and redirect. Neither value is checked, so a null gives an
        // empty element.
        DocumentBuilderFactory dbf;
        DocumentBuilder db;
        Document document = null;
        try
        {
            dbf = DocumentBuilderFactory.newInstance();
            db = dbf.newDocumentBuilder();
            document = db.newDocument();
            Element request = document.createElement("root");
            document.appendChild(request);
            
            // 公用请求头
            requestScoreHeader(document, request, requestHeaderModule);
            
            // appKey is written under that camel-case name even though the parameter is spelled
            // appkey.
            request.appendChild(createElement(document, "appKey", appkey));
            request.appendChild(createElement(document, "redirect", redirect));
        } catch (ParserConfigurationException e)
        {
            e.printStackTrace();
        }
        return document;
    }
    
    /**
     * Score header plus a single target element. The value is written without a check, so null
     * gives <target/>.
     */
    public static Document givePresentCoin(RequestHeaderModule requestHeaderModule, String target)
    {
        DocumentBuilderFactory dbf;
        DocumentBuilder db;
        Document document = null;
        try
        {
            dbf = DocumentBuilderFactory.newInstance();
            db = dbf.newDocumentBuilder();
            document = db.newDocument();
            
            Element request = document.createElement("root");
            document.appendChild(request);
            
            // 公用请求头
            requestScoreHeader(document, request, requestHeaderModule);
            
            request.appendChild(createElement(document, "target", target));
        } catch (ParserConfigurationException e)
        {
            e.printStackTrace();
        }
        return document;
    }
}
