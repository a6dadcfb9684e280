/*
 * Collects push marketing resources from a SAX parse into a list of PushMarketingBizInfo records.
 * startElement opens a new record at each occupiedResource tag and a new AdAttributeModule at each
 * attribute tag. endElement copies the inherited mText into whichever object matches the closing
 * tag. It also attaches a finished attribute to the current record, and appends the record to the
 * list when occupiedResource closes. Callers read the result through getHotInfoList once parsing
 * ends.
 */
package com.chinamobile.cmccwifi.http.response;

import com.chinamobile.cmccwifi.datamodule.AdAttributeModule;
import com.chinamobile.cmccwifi.datamodule.PushMarketingBizInfo;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class PushBizMsgResponseHandler extends BaseHandlerNew
{
    // 所有消息的列表
    private List<PushMarketingBizInfo> pushMarketingBizList = new ArrayList<PushMarketingBizInfo>();
    /**
     * Record being filled. It is null until the first occupiedResource opens, and it keeps
     * pointing at the last record after that record is appended, so later field tags still write
     * into it.
     */
    private PushMarketingBizInfo pushMarketingBizInfo;
    /**
     * Attribute being filled. Each closing attribute tag adds this object to the current record,
     * so a fresh object must replace it at every attribute start.
     */
    private AdAttributeModule adAttribute;
    
    public PushBizMsgResponseHandler()
    {
    }
    
    /**
     * Returns the live list the parser appends to; it is empty when no occupiedResource closed.
     */
    public List<PushMarketingBizInfo> getHotInfoList()
    {
        return pushMarketingBizList;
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
        
        // Tags that close before any occupiedResource has opened are ignored, attribute tags
        // included.
        if (pushMarketingBizInfo != null)
        {
            if ("occupiedResource".equals(localName))
            {
                // 遇到occupiedResource结束标签，把存储好的消息添加到消息总列表中
                if (pushMarketingBizList != null)
                {
                    pushMarketingBizList.add(pushMarketingBizInfo);
                }
            }
            else if ("resourceCode".equals(localName))
            {
                pushMarketingBizInfo.setResourceCode(mText);
            }
            else if ("resourceId".equals(localName))
            {
                pushMarketingBizInfo.setResouceid(mText);
            }
            else if ("activityCode".equals(localName))
            {
                pushMarketingBizInfo.setActivityCode(mText);
            }
            else if ("startTime".equals(localName))
            {
                pushMarketingBizInfo.setStartTime(mText);
            }
            else if ("endTime".equals(localName))
            {
                pushMarketingBizInfo.setEndTime(mText);
            }
            else if ("remark".equals(localName))
            {
                pushMarketingBizInfo.setRemark(mText);
            }
            else if ("attribute".equals(localName))
            {
                // An attribute end with no earlier attribute start leaves adAttribute null, and
                // nothing is attached.
                if (adAttribute != null)
                {
                    pushMarketingBizInfo.AddAdAttributeList(adAttribute);
                }
            }
            else if ("attributeCode".equals(localName))
            {
                if (adAttribute != null)
                {
                    adAttribute.setAttributeCode(mText);
                }
            }
            else if ("attributeType".equals(localName))
            {
                if (adAttribute != null)
                {
                    adAttribute.setAttributeType(mText);
                }
            }
            else if ("resourceType".equals(localName))
            {
                // resourceType is stored on the attribute, not on the record.
                if (adAttribute != null)
                {
                    adAttribute.setResourceType(mText);
                }
            }
            else if ("value".equals(localName))
            {
                if (adAttribute != null)
                {
                    adAttribute.setValue(mText);
                }
            }
            else if ("md5".equals(localName))
            {
                if (adAttribute != null)
                {
                    adAttribute.setMd5(mText);
                }
            }
            
        }
    }
    
    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes)
        throws SAXException
    {
        super.startElement(uri, localName, qName, attributes);
        
        // The branches are chained with else, so one start tag triggers at most one action;
        // currentElement is compared after the superclass call.
        if ("hotpointInfoList".equals(currentElement))
        {
            // 遇到消息列表开始标签
            if (pushMarketingBizList == null)
            {
                pushMarketingBizList = new ArrayList<PushMarketingBizInfo>();
            }
        }
        else
        if ("occupiedResource".equals(currentElement))
        {
            // 遇到消息开始标签
            pushMarketingBizInfo = new PushMarketingBizInfo();
        }
        else
        if ("attribute".equals(currentElement))
        {
            // A new object per attribute tag keeps one attribute's values out of the next.
            adAttribute = new AdAttributeModule();
        }
    }
    
}
