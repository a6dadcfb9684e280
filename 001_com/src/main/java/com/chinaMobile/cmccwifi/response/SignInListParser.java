/*
 * Turns a sign-in record XML response into a list of UserSignInListModule plus a total. A
 * detailList start tag creates the list and each detail start tag creates an item. The end tags of
 * mobileNo, signTime, description and score fill that item from m_CurrentText, and the detail end
 * tag appends it. Element and text tracking come from the base handler, so both element overrides
 * call it first.
 */
package com.chinamobile.cmccwifi.response;

import com.chinamobile.cmccwifi.datamodule.UserSignInListModule;
import com.chinamobile.cmccwifi.utils.TextCrypto;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * 签到记录Parser
 */
public class SignInListParser extends BaseResponseHandler {

    /**
     * Holds the text of the total element and stays null if the response has none.
     */
    private String total;

    public String getTotal() {
        return total;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    /**
     * Null until a detailList start tag is seen, so callers must handle a null list.
     */
    private List<UserSignInListModule> signInList;

    private UserSignInListModule currentItem;

    public SignInListParser() {
    }


    @Override
    public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
        // The base handler runs first, and the total check below relies on the m_CurrentElement it
        // maintains.
        super.endElement(namespaceURI, localName, qName);

        if ("detail".equals(localName)) {
            if ((signInList != null) && (currentItem != null)) {
                signInList.add(currentItem);
            }
        } else if ("mobileNo".equals(localName)) {
            if (currentItem != null) {
                // The mobile number is stored after passing through TextCrypto.encrypt, not as
                // received.
                currentItem.setMobileNo(TextCrypto.encrypt(m_CurrentText));
            }
        } else if ("signTime".equals(localName)) {
            if (currentItem != null) {
                currentItem.setSignTime(m_CurrentText);
                // 截取日期
                if (currentItem.getSignTime().substring(8, 10).startsWith("0")) {
                    currentItem.setSignin_day(currentItem.getSignTime().substring(9, 10));
                } else {
                    currentItem.setSignin_day(currentItem.getSignTime().substring(8, 10));
                }
            }
        } else if ("description".equals(localName)) {
            if (currentItem != null) {
                currentItem.setDescription(m_CurrentText);
            }
        } else if ("score".equals(localName)) {
            if (currentItem != null) {
                currentItem.setSignin_scroe(m_CurrentText);
            }
        }
        // This checks m_CurrentElement instead of localName, so it depends on how the base handler
        // tracks the open element.
        if ("total".equals(m_CurrentElement)) {
            this.setTotal(m_CurrentText);
        }
    }


    @Override
    public void startElement(String namespaceURI, String localName,
                             String qName, Attributes attributes) throws SAXException {
        super.startElement(namespaceURI, localName, qName, attributes);
        if ("detail".equals(m_CurrentElement)) {
            currentItem = new UserSignInListModule();
        }

        if ("detailList".equals(m_CurrentElement)) {
            // A second detailList start tag would replace the list and drop the earlier items.
            signInList = new ArrayList<UserSignInListModule>();
        }
    }

    public List<UserSignInListModule> getSignInList() {
        return signInList;
    }

    /**
     * Overrides without calling the base, so nothing runs at document end.
     */
    @Override
    public void endDocument() throws SAXException {
        // Nothing
    }


}
