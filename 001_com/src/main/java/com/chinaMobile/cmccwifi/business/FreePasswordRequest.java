/*
 * Requests a free password for a phone number and SSID by posting an XML message to a WLAN
 * service, then reads back its result code and description. requestFreePassword builds a
 * WlanGetAccountReq document with a MessageHeader (version, language, client type), the phone, the
 * SSID and an optional TryFlag. It posts this through HttpDataTransfer as UTF-8 and passes any
 * non-blank reply to parseResponse. The context is used only to get the app version name for the
 * client type.
 */
package com.chinamobile.cmccwifi.business;

import android.content.Context;

import com.chinamobile.cmccwifi.datamodule.BaseResponseDataModule;
import com.chinamobile.cmccwifi.network.HttpDataTransfer;
import com.chinamobile.cmccwifi.utils.CmccWifiUtils;
import com.chinamobile.cmccwifi.utils.LogUtil2;
import com.chinamobile.cmccwifi.utils.PropertiesUtil;

import java.io.ByteArrayInputStream;
import java.util.Iterator;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

public class FreePasswordRequest {

    /**
     * Built once per instance from the GET_FREE_PASSWORD_API property plus a fixed servlet path.
     */
    private final String apiUrl = PropertiesUtil
            .getWlanProperty("GET_FREE_PASSWORD_API") + "/bpss/servlet/G3WLANService";
    private final String version = "1.0";
    private final String language = "zh";
    private final String charset = "UTF-8";
    private Context context;
    HttpDataTransfer client;

    private String logTag = "FreePasswordHelper";

    public FreePasswordRequest(Context context) {
        super();
        this.context = context;
        client = new HttpDataTransfer();
    }

    /**
     * Returns null when the post gives a null or blank reply; callers must tell this apart from a
     * parsed response that carries the error flag. For example, version name 3.0 gives ClientType
     * UE,Android,3.0.
     */
    public BaseResponseDataModule requestFreePassword(String userNum, String usedSsid,
            String repeat) {
        Document doc = DocumentHelper.createDocument();
        Element root = doc.addElement("WlanGetAccountReq");
        Element messageHeader = root.addElement("MessageHeader");
        messageHeader.addElement("Version").addText(version);
        messageHeader.addElement("Language").addText(language);
        messageHeader.addElement("ClientType")
                .addText("UE,Android," + CmccWifiUtils.getVersionName(context));
        root.addElement("Phone").addText(userNum);
        root.addElement("SSID").addText(usedSsid);

        // TryFlag is written only when repeat is not null, so an empty string still adds an empty
        // TryFlag element.
        if (repeat != null) {
            root.addElement("TryFlag").addText(repeat);
        }
        LogUtil2.logInfo(logTag, "getFreePassword  request: " + doc.asXML());
        LogUtil2.logInfo(logTag, "getFreePassword url: " + apiUrl);
        CmccWifiUtils.logMessage(logTag + " getFreePassword url: " + apiUrl);
        CmccWifiUtils.logMessage(logTag + " getFreePassword request: " + doc.asXML());
        String responseString = client.post(apiUrl, doc.asXML(), true, charset);

        LogUtil2.logInfo(logTag, "getFreePassword  response: " + responseString);

        CmccWifiUtils.logMessage(logTag + " getFreePassword response: " + responseString);

        BaseResponseDataModule dataModule = null;
        if (responseString != null && responseString.trim().length() > 0) {
            dataModule = parseResponse(responseString);
        }

        return dataModule;
    }

    /**
     * Reads only the direct children of the root, taking the trimmed text of ResultCode and
     * ResultDesc and skipping every other element. If neither element is present, neither setter
     * is called. Any exception while parsing marks the result as an error with code -1 and logs
     * the message and the full stack trace.
     */
    private BaseResponseDataModule parseResponse(String responseString) {

        BaseResponseDataModule baseResponse = new BaseResponseDataModule();

        try {

            // The reply is trimmed before parsing because the XML parser rejects whitespace before
            // an XML declaration.
            ByteArrayInputStream stream = new ByteArrayInputStream(responseString.trim().getBytes());
            SAXReader reader = new SAXReader();
            Document document = reader.read(stream);

            Element rootElement = document.getRootElement();
            for (Iterator<Element> iter = rootElement.elementIterator(); iter.hasNext(); ) {
                Element element = iter.next();

                if ("ResultCode".equals(element.getName())) {
                    String ret = element.getText().trim();
                    baseResponse.setResultCode(ret);
                    continue;
                }
                if ("ResultDesc".equals(element.getName())) {
                    String ret = element.getText().trim();
                    baseResponse.setResultDesc(ret);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            baseResponse.setError(true);
            baseResponse.setResultCode("-1");

            StackTraceElement[] elements = e.getStackTrace();
            int len = elements.length;
            StringBuffer bf = new StringBuffer(e.getLocalizedMessage() + "\n");
            for (int i = 0; i < len; i++) {
                bf.append(elements[i].toString() + "\n");
            }

            CmccWifiUtils.logMessage("parseGetFreePasswordResp exception: " + bf.toString());

            e.printStackTrace();
        }

        return baseResponse;

    }
}
