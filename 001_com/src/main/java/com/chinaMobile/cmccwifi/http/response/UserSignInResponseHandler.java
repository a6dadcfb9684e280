/*
 * Collects phone sign-in records and a total from a SAX parse. A detailList start tag creates the
 * list, and each detail start tag creates a UserSignInListModule. endElement copies the inherited
 * mText into that record by tag name, derives a day number from signTime, and appends the record
 * when detail closes. The total is captured separately and read through getUserSignInTotal.
 */
package com.chinamobile.cmccwifi.http.response;

import com.chinamobile.cmccwifi.datamodule.UserSignInListModule;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class UserSignInResponseHandler extends BaseHandlerNew
{

    // 手机签到列表
    private List<UserSignInListModule> userSignInListInfo;
    
    // 手机签到个体
    private UserSignInListModule userSignInPackage;
    
    // 手机签到总数
    private String userSignInTotal;
    
    public UserSignInResponseHandler()
    {
        
    }
    
    public String getUserSignInTotal()
    {
        return userSignInTotal;
    }
    
    public void setUserSignInTotal(String userSignInTotal)
    {
        this.userSignInTotal = userSignInTotal;
    }
    
    @Override
    public void endDocument()
        throws SAXException
    {
    }
    
    @Override
    public void endElement(final String uri, final String localName, String qName)
        throws SAXException
    {
        super.endElement(uri, localName, qName);
        
        if ("detail".equals(localName))
        {
            // Records are appended only after a detailList has opened.
            if (userSignInListInfo != null && userSignInPackage != null)
            {
                userSignInListInfo.add(userSignInPackage);
            }
        }
        else if ("mobileNo".equals(localName))
        {
            if (userSignInPackage != null)
            {
                userSignInPackage.setMobileNo(mText);
            }
        }
        else if ("signTime".equals(localName))
        {
            if (userSignInPackage != null)
            {
                userSignInPackage.setSignTime(mText);
                // Takes the two characters at indexes 8 and 9 as the day and drops a leading zero:
                // "07" becomes "7", while "15" stays "15". A signTime shorter than 10 characters
                // makes substring throw StringIndexOutOfBoundsException.
                if (userSignInPackage.getSignTime().substring(8, 10).startsWith("0"))
                {
                    userSignInPackage.setSignin_day(userSignInPackage.getSignTime()
                        .substring(9, 10));
                }
                else
                {
                    userSignInPackage.setSignin_day(userSignInPackage.getSignTime()
                        .substring(8, 10));
                }
                
            }
        }
        else if ("description".equals(localName))
        {
            if (userSignInPackage != null)
            {
                userSignInPackage.setDescription(mText);
            }
        }
        else if ("score".equals(localName))
        {
            if (userSignInPackage != null)
            {
                // The score text is stored as a string, with no numeric conversion.
                userSignInPackage.setSignin_scroe(mText);
            }
        }
        
        // This check sits outside the else-if chain and tests currentElement rather than
        // localName, so it runs for any end tag while currentElement is total.
        if ("total".equals(currentElement))
        {
            setUserSignInTotal(mText);
        }
    }
    
    @Override
    public void startElement(final String uri, final String localName, final String qName,
        final Attributes attributes)
        throws SAXException
    {
        super.startElement(uri, localName, qName, attributes);
        if ("detail".equals(currentElement))
        {
            // 遇到签到明细开始标签
            userSignInPackage = new UserSignInListModule();
            
        }
        if ("detailList".equals(currentElement))
        {
            // Each detailList start replaces the list, so records gathered before it are dropped.
            userSignInListInfo = new ArrayList<UserSignInListModule>();
        }
    }
    
    /**
     * 获取签到列表
     */
    public List<UserSignInListModule> getUserSignInListInfo()
    {
        // Null when no detailList element was seen.
        return userSignInListInfo;
    }
    
}
