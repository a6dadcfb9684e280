/*
 * Turns a SAX parse of an SSID file listing into SsidFileInfoModule entries. Each ssidFile start
 * tag creates an entry, and each field end tag copies the inherited mText into the current entry.
 * The closing ssidFile tag appends the entry to the list that getSsidFileInfoList returns.
 */
package com.chinamobile.cmccwifi.http.response;

import com.chinamobile.cmccwifi.datamodule.SsidFileInfoModule;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * <p>ssid列表Handler
 */
public class SsidFileResponseHandler extends BaseHandlerNew
{
// 所有消息的列表
    private List<SsidFileInfoModule> ssidFileInfoList = new ArrayList<SsidFileInfoModule>();
    /**
     * Null until the first ssidFile opens. It is not cleared after being appended, so field tags
     * after a closing ssidFile still write into that last entry.
     */
    private SsidFileInfoModule ssidFileInfo;


    /**
     * Returns the live list. It is empty rather than null when no ssidFile closed, because it is
     * created with the handler.
     */
    public List<SsidFileInfoModule> getSsidFileInfoList()
    {
        return ssidFileInfoList;
    }


    @Override
    public void endDocument() throws SAXException
    {
    }


    @Override
    public void endElement(final String uri, final String localName, String qName) throws SAXException
    {
        super.endElement(uri, localName, qName);
        
        if ("ssidFile".equals(localName))
        {
            // 遇到ssidFile结束标签，把存储好的文件信息添加到总列表中
            if (ssidFileInfo != null)
            {
                ssidFileInfoList.add(ssidFileInfo);
            }
        }
        else if ("provinceId".equals(localName))
        {
            if (ssidFileInfo != null)
            {
                ssidFileInfo.setProvinceId(mText);
            }
        }
        else if ("cityCode".equals(localName))
        {
            if (ssidFileInfo != null)
            {
                ssidFileInfo.setCityCode(mText);
            }
        }
        else if ("downloadUrl".equals(localName))
        {
            if (ssidFileInfo != null)
            {
                ssidFileInfo.setDownloadUrl(mText);
            }
        }
        else if ("fileName".equals(localName))
        {
            if (ssidFileInfo != null)
            {
                ssidFileInfo.setFileName(mText);
            }
        }
        else if ("fileSize".equals(localName))
        {
           if(ssidFileInfo != null)
           {
               try
               {
                   // Text that Long.parseLong cannot read, such as "12KB" or an empty value, is
                   // stored as 0 instead of ending the parse.
                   ssidFileInfo.setFileSize(Long.parseLong(mText));
               }catch(NumberFormatException e)
               {
                   ssidFileInfo.setFileSize(0L);
               }
           }
        }
        else if ("md5".equals(localName))
        {
            if (ssidFileInfo != null)
            {
                ssidFileInfo.setMd5(mText);
            }
        }
        else if ("updateDate".equals(localName))
        {
            if (ssidFileInfo != null)
            {
                ssidFileInfo.setUpdateDate(mText);
            }
        }
    }


    @Override
    public void startElement(final String uri, final String localName, final String qName, final Attributes attributes) throws SAXException
    {
        super.startElement(uri, localName, qName, attributes);
        if ("ssidFile".equals(currentElement))
        {
            // A fresh entry per ssidFile keeps the already appended entry from being changed by
            // the next entry's tags.
            ssidFileInfo = new SsidFileInfoModule();
        }
    }
}
