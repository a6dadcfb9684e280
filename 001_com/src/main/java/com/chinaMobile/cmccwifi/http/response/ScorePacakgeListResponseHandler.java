/*
 * Builds the list of score exchange packages from a SAX parse. A packageList start tag creates the
 * list, and each packageInfo start tag creates a ScorePackageListModule. As each field tag closes,
 * endElement stores the inherited mText on the current package, converting exchangeScore and
 * timeLong to int. A closing packageInfo appends the package, and getPackageListInfo exposes the
 * list afterwards.
 */
package com.chinamobile.cmccwifi.http.response;

import com.chinamobile.cmccwifi.datamodule.ScorePackageListModule;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * <p>
 * 获取积分兑换列表
 * </p>
 * 
 */
public class ScorePacakgeListResponseHandler extends BaseHandlerScoreNew
{
    
    /**
     * Package being filled. It stays null until the first packageInfo opens, so field tags before
     * that are dropped.
     */
    private ScorePackageListModule scorePackage;
    /**
     * Null until a packageList tag opens; packages that close before that are not kept.
     */
    private List<ScorePackageListModule> packageListInfo;
    
    public ScorePacakgeListResponseHandler()
    {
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
        
        // Both the list and a current package must exist before anything is appended.
        if ("packageInfo".equals(localName))
        {
            // 遇到packageInfo结束标签，把存储好的套餐添加到列表中
            if (packageListInfo != null && scorePackage != null)
            {
                packageListInfo.add(scorePackage);
            }
        }
        else if ("packageId".equals(localName))
        {
            if (scorePackage != null)
            {
                scorePackage.setPackageId(mText);
            }
        }
        else if ("exchangeScore".equals(localName))
        {
            if (scorePackage != null)
            {
                // Integer.parseInt throws NumberFormatException for empty or non-numeric text such
                // as "10 min". Nothing here catches it, so the exception leaves endElement.
                scorePackage.setExchangeScore(Integer.parseInt(mText));
            }
        }
        else if ("timeLong".equals(localName))
        {
            if (scorePackage != null)
            {
                // Same uncaught integer conversion as exchangeScore.
                scorePackage.setTimeLong(Integer.parseInt(mText));
            }
        }
        else if ("timeLongUnit".equals(localName))
        {
            if (scorePackage != null)
            {
                scorePackage.setTimeLongUnit(mText);
            }
        }
        else if ("validDate".equals(localName))
        {
            if (scorePackage != null)
            {
                scorePackage.setValidDate(mText);
            }
        }
        else if ("packageDesc".equals(localName))
        {
            if (scorePackage != null)
            {
                scorePackage.setPackageDesc(mText);
            }
        }
        else if ("image".equals(localName))
        {
            if (scorePackage != null)
            {
                scorePackage.setImage(mText);
            }
        }
        else if ("title".equals(localName))
        {
            if (scorePackage != null)
            {
                scorePackage.setTitle(mText);
            }
        }
        else if ("commen".equals(localName))
        {
            if (scorePackage != null)
            {
                scorePackage.setCommen(mText);
            }
        }
        else if ("introduce".equals(localName))
        {
            if (scorePackage != null)
            {
                scorePackage.setIntroduce(mText);
            }
        }
        
    }
    
    @Override
    public void startElement(final String uri, final String localName, final String qName,
        final Attributes attributes)
        throws SAXException
    {
        super.startElement(uri, localName, qName, attributes);
        
        // The two checks are separate ifs rather than else-if, but each compares a different tag
        // name, so at most one applies.
        if ("packageInfo".equals(currentElement))
        {
            // 遇到Packageinfo开始标签
            scorePackage = new ScorePackageListModule();
        }
        if ("packageList".equals(currentElement))
        {
            // Each packageList start replaces the list, so a second packageList element discards
            // the packages gathered before it.
            packageListInfo = new ArrayList<ScorePackageListModule>();
        }
        
    }
    
    public List<ScorePackageListModule> getPackageListInfo()
    {
        // Returns null when the response had no packageList element.
        return packageListInfo;
    }
    
}
