/*
 * Collects portal URLs from a SAX stream into three places at once: a PortalUrl object, a
 * caller-supplied map keyed by name, and the semicolon-joined allUrls string. Only endElement does
 * work. For each recognised URL element it stores the gathered text in all three places, and the
 * acquire-verify-code URL is also passed to a VerifyCodeRequester. The caller reads the URLs from
 * the map it passed in.
 */
package com.chinamobile.cmccwifi.response;

import com.chinamobile.cmccwifi.business.VerifyCodeRequester;
import com.chinamobile.cmccwifi.datamodule.PortalUrl;
import com.chinamobile.cmccwifi.utils.LogUtil2;

import java.util.HashMap;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class PortalUrlXmlHandler extends BaseResponseHandler {
    /**
     * Holds every URL seen so far; a repeated element overwrites its field.
     */
    private PortalUrl mPortalUrl = new PortalUrl();
    private Map<String, String> urlMap = new HashMap<>();
    String allUrls = null;

    public PortalUrlXmlHandler(Map<String, String> urlMap) {
        super();
        // The caller's map replaces the one made by the field initializer, so entries land in the
        // caller's map. It must be non-null before the first URL element closes.
        this.urlMap = urlMap;
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        super.endElement(uri, localName, qName);

        // LoginURL is stored under the key action, while every other URL uses its own element name
        // as the key.
        if ("LoginURL".equals(localName)) {
            mPortalUrl.setLoginURL(m_CurrentText);
            // LoginURL resets allUrls to the login URL alone, and each later branch appends ';'
            // and its URL. For example, LoginURL a followed by LogoffURL b gives a;b.
            allUrls = mPortalUrl.getLoginURL();
            urlMap.put("action", mPortalUrl.getLoginURL());

        } else if ("LogoffURL".equals(localName)) {
            mPortalUrl.setLogoffURL(m_CurrentText);
            allUrls += (";" + mPortalUrl.getLogoffURL());
            urlMap.put("LogoffURL", mPortalUrl.getLogoffURL());
        } else if ("DynamicPasswordApplicaitonURL".equals(localName)) {
            mPortalUrl.setDynamicPasswordApplicaitonURL(m_CurrentText);
            allUrls += (";" + mPortalUrl.getDynamicPasswordApplicaitonURL());
            urlMap.put("DynamicPasswordApplicaitonURL", mPortalUrl.getDynamicPasswordApplicaitonURL());
        } else if ("AcquireVerifyCodeURL".equals(localName)) {
            mPortalUrl.setAcquireVerifyCodeURL(m_CurrentText);
            // Hands the URL to setHost on a new VerifyCodeRequester that this handler does not
            // keep.
            new VerifyCodeRequester().setHost(mPortalUrl.getAcquireVerifyCodeURL());

            allUrls += (";" + mPortalUrl.getAcquireVerifyCodeURL());
            urlMap.put("AcquireVerifyCodeURL", mPortalUrl.getAcquireVerifyCodeURL());
        } else if ("PackageListURL".equals(localName)) {
            mPortalUrl.setPackageListURL(m_CurrentText);
            allUrls += (";" + mPortalUrl.getPackageListURL());
            urlMap.put("PackageListURL", mPortalUrl.getPackageListURL());
        } else if ("RetrievePasswordURL".equals(localName)) {
            mPortalUrl.setRetrievePasswordURL(m_CurrentText);
            allUrls += (";" + mPortalUrl.getRetrievePasswordURL());
            urlMap.put("RetrievePasswordURL", mPortalUrl.getRetrievePasswordURL());
        } else if ("RecordsInfoURL".equals(localName)) {
            mPortalUrl.setRecordsInfoURL(m_CurrentText);
            allUrls += (";" + mPortalUrl.getRecordsInfoURL());
            urlMap.put("RecordsInfoURL", mPortalUrl.getRecordsInfoURL());
        } else if ("PackageInfoURL".equals(localName)) {
            mPortalUrl.setPackageInfoURL(m_CurrentText);
            allUrls += (";" + mPortalUrl.getPackageInfoURL());
            urlMap.put("PackageInfoURL", mPortalUrl.getPackageInfoURL());
        }

        // Runs after every closing element, matched or not, and logs the whole map at error level.
        LogUtil2.logError("lxd","lxd"+urlMap);

    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        super.startElement(uri, localName, qName, attributes);
    }

    @Override
    public void endDocument() throws SAXException {

    }
}
