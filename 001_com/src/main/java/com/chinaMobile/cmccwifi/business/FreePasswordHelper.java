/*
 * Builds an XML account request from a phone number and SSID, posts it over HTTP and turns the
 * reply into a result code and description. getFreePassword assembles the request with dom4j: a
 * header with version, language and client type, then the body fields. It logs the request to
 * logcat and to the written log, posts it, and passes any non-blank reply to
 * parseGetFreePasswordResp. A parse failure does not throw; it yields a module flagged as an error
 * with code "-1".
 */
package com.chinamobile.cmccwifi.business;

import android.content.Context;

import com.chinamobile.cmccwifi.datamodule.BaseResponseDataModule;
import com.chinamobile.cmccwifi.http.G3Http;
import com.chinamobile.cmccwifi.utils.RunLogCat;
import com.chinamobile.cmccwifi.utils.Utils;

import java.io.ByteArrayInputStream;
import java.util.Iterator;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

public class FreePasswordHelper {

    /**
     * Prefix for every logcat line and written log line from this helper.
     */
    private String TAG = "FreePasswordHelper";
    
    private Context mContext;
    
    private final String GET_FREE_PASSWORD_API = "http://203.0.113.21/bpss/servlet/G3WLANService";
    
    /**
     * Created once in the constructor and shared by every call made on this helper instance.
     */
    G3Http httpConn;

    /**
     * Element names for the request XML; the parser compares against the literals "ResultCode" and
     * "ResultDesc", which match RESULT_CODE and RESULT_DESC.
     */
    private static final String MESSAGE_HEADER = "MessageHeader";
    private static final String VERSION = "Version";
    private static final String LANGUAGE = "Language";
    private final String LANGUAGE_ZH = "zh";    
    private static final String CLIENTTYPE = "ClientType";
    private static final String GET_FREE_PASSWORD_REQ = "WlanGetAccountReq";
    private static final String PHONE = "Phone";
    private static final String RESULT_CODE = "ResultCode";
    private static final String RESULT_DESC = "ResultDesc";
    private static final String SSID = "SSID";
    /**
     * version is sent as the header Version text, and encode is the charset argument handed to the
     * post.
     */
    private final String version = "1.0";
    private final String encode = "UTF-8";
    private static final String TRY_FLAG = "TryFlag";

    
    /**
     * The context is used only to read the app version for the ClientType header.
     */
    public FreePasswordHelper(Context context) {
        mContext = context;
        httpConn = new G3Http();
    }

    /**
     * 获取免费密码功能
     * 
     * @param phone:手机号码
     * @return 解析后的结果，无响应时返回 null
     */
    public BaseResponseDataModule getFreePassword(String phone,String ssid, String tryFlag) {
        // Stays null unless a non-blank reply arrives, so callers get null for no response and a
        // module, possibly flagged as an error, otherwise.
        BaseResponseDataModule pwdResp = null;

        Document document = DocumentHelper.createDocument();
        // The root is WlanGetAccountReq and the children are added in this order: MessageHeader,
        // Phone, SSID, then the optional TryFlag.
        Element req = document.addElement(GET_FREE_PASSWORD_REQ);
        Element headEle = req.addElement(MESSAGE_HEADER);
        headEle.addElement(VERSION).addText(version);
        headEle.addElement(LANGUAGE).addText(LANGUAGE_ZH);
        // The app version is appended to a fixed prefix; if Utils.getVersion returns "2.1", the
        // text is "UE,Android,2.1".
        headEle.addElement(CLIENTTYPE).addText("UE,Android," + Utils.getVersion(mContext));
        
        req.addElement(PHONE).addText(phone);
        req.addElement(SSID).addText(ssid);
        // When tryFlag is null the TryFlag element is left out entirely rather than sent empty.
        if (tryFlag != null) {
            req.addElement(TRY_FLAG).addText(tryFlag);
        }
                
        RunLogCat.i(TAG, "getFreePassword  request: " + document.asXML());
        RunLogCat.i(TAG, "getFreePassword url: " + GET_FREE_PASSWORD_API);
        Utils.writeLog(TAG + " getFreePassword url: " + GET_FREE_PASSWORD_API);
        Utils.writeLog(TAG + " getFreePassword request: " + document.asXML());
        
        // The body is the same serialized document that was logged above, sent with UTF-8 as the
        // charset.
        String pwdResp_XML = httpConn.post(GET_FREE_PASSWORD_API, document.asXML(), true, encode);
        
        RunLogCat.i(TAG, "getFreePassword  response: " + pwdResp_XML);
        Utils.writeLog(TAG + " getFreePassword response: " + pwdResp_XML);

        // Null, empty or whitespace-only replies such as "  " skip parsing, so the method returns
        // null.
        if (pwdResp_XML != null && pwdResp_XML.trim().length() > 0) {
            pwdResp = parseGetFreePasswordResp(pwdResp_XML);
        }     
        
        return pwdResp;
    }
    
    /**
     * 获取免费密码返回结果解析
     */  
    private BaseResponseDataModule parseGetFreePasswordResp(String pwdResp_XML) {
        
        BaseResponseDataModule pwdResp = new BaseResponseDataModule();

        try {
            SAXReader saxReader = new SAXReader();
            // The reply is trimmed first so whitespace before the XML declaration does not stop
            // the parser.
            Document document = saxReader.read(new ByteArrayInputStream(pwdResp_XML.trim().getBytes()));
            Element root = document.getRootElement();
            Element e;
            // Only direct children of the root are scanned, so a ResultCode nested deeper is
            // ignored; if a name repeats, the last one wins.
            for (Iterator<?> i = root.elementIterator(); i.hasNext();) {
                    e = (Element) i.next();
                if (("ResultCode").equals(e.getName())) {
                    pwdResp.setResultCode(e.getText().trim());
                }
                else if(("ResultDesc").equals(e.getName())){
                    pwdResp.setResultDesc(e.getText().trim());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception marks the module as an error with code "-1"; a ResultDesc set before
            // the failure is kept.
            pwdResp.setError(true);
            pwdResp.setResultCode("-1");

            StackTraceElement[] messages = e.getStackTrace();
            int length = messages.length;

            // The log text is the exception message followed by one stack frame per line; a null
            // message shows up as "null".
            StringBuffer message = new StringBuffer(e.getLocalizedMessage() + "\n");
            for (int ii = 0; ii < length; ii++) {
                message.append(messages[ii].toString() + "\n");
            }

            Utils.writeLog("parseGetFreePasswordResp exception: " + message.toString());

            e.printStackTrace();
        }

        return pwdResp;

    }
}
