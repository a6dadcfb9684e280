/*
 * Parses an update check response into UpdateInfoResponse rows, handling element text itself.
 * startElement records the tag and resets mText; at each row tag it creates the list if needed and
 * a new response stamped with the current count. characters appends trimmed text, and endElement
 * stores mText on the current response by tag name. The response is added to the list when row
 * closes. row_count and is_useumeng are kept on the handler and read through getUpdateCount and
 * getIsUseUmeng.
 */
package com.chinamobile.cmccwifi.http.response;

import com.chinamobile.cmccwifi.bean.UpdateInfoResponse;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class UpdateInfoHandler extends DefaultHandler
{
	private final String ELEMENT_ROW_COUNT = "row_count";
	private final String ELEMENT_ROW = "row";
	private final String ELEMENT_VERSION_ID = "version_id";
	private final String ELEMENT_VERSION = "version";
	private final String ELEMENT_VERSION_INFO = "version_info";
	private final String ELEMENT_VERSION_URL = "version_url";
	private final String ELEMENT_DOWNLOAD_URL = "download_url";
	private final String ELEMENT_FILE_NAME = "file_name";
	private final String ELEMENT_MAX_ID = "max_id";
	private final String ELEMENT_IS_ENFORCE = "is_enforce";
	private final String ELEMENT_FILE_SIZE = "file_size";
	private final String ELEMENT_MD5 = "md5";
	private final String ELEMENT_IS_USEUMENG = "is_useumeng";
	
	/**
	 * Read from is_useumeng; null when the response lacks that tag.
	 */
	private String isUseUmeng;
	/**
	 * Set when row_count closes; rows opened before that get 0 as their row count.
	 */
	private int count;
	private String currentElement;
	/**
	 * Text of the current element. startElement resets it to an empty string before any characters
	 * arrive, so the append below never starts from null.
	 */
	private String mText;
	/**
	 * Raw list of UpdateInfoResponse; null until the first row tag opens.
	 */
	private List updateInfos;
	private UpdateInfoResponse updateResponse;
	
	public UpdateInfoHandler()
	{
		
	}
	
	@Override
    public void characters(char[] ch, int start, int length) throws SAXException
    {
		if (length != 0)
        {
            char[] buffer = new char[length];
            System.arraycopy(ch, start, buffer, 0, length);
            // Each chunk is trimmed before being appended, so whitespace at chunk edges is lost:
            // chunks "1.2" and " 3" give "1.23".
            String pString = new String(buffer).trim();

            /* 当在XML文件中出现换行时而且这一行没有其他字符时，
             * 将不当做一个字符串进行处理
             */
            if (pString.length() > 0)
            {
                mText += pString;
            }
        }
    }
	
	@Override
    public void endDocument() throws SAXException
    {
	}
	
	@Override
    public void endElement(String uri, String localName, String qName) throws SAXException
    {
        if (ELEMENT_ROW.equals(localName))
        {
        	if(updateInfos != null)
        	{
        		updateInfos.add(updateResponse);
        	}
        }
        else if (ELEMENT_ROW_COUNT.equals(localName))
        {
        	try
        	{
        		// A non-numeric row_count is printed, and count keeps its previous value, which is
        		// 0 if it was never set.
        		count = new Integer(mText).intValue();
        	}
        	catch (NumberFormatException e)
            {
                System.out.println(e.getMessage());
            }
        }
        else if (ELEMENT_VERSION_ID.equals(localName))
        {
			// Precondition: a row must already have opened, since updateResponse is created only
			// at a row start.
			updateResponse.setVersionId(mText);
        }
        else if (ELEMENT_VERSION.equals(localName))
        {
			updateResponse.setVersion(mText);
        }
        else if (ELEMENT_VERSION_INFO.equals(localName))
        {
			updateResponse.setVersionInfo(mText);
        }
        else if (ELEMENT_VERSION_URL.equals(localName))
        {
			// version_url fills the package URL, while download_url below fills the file URL.
			updateResponse.setPkgUrl(mText);
        }
        else if (ELEMENT_DOWNLOAD_URL.equals(localName))
        {
			updateResponse.setFileUrl(mText);
        }
        else if (ELEMENT_FILE_NAME.equals(localName))
        {
			updateResponse.setFileName(mText);
        }
        else if (ELEMENT_MAX_ID.equals(localName))
        {
			// max_id is stored as the update time.
			updateResponse.setUpdateTime(mText);
        }
        else if(ELEMENT_FILE_SIZE.equals(localName))
        {
        	try
        	{
        		// An unreadable file_size is printed, and the row keeps whatever size it had.
        		int filesize = new Integer(mText).intValue();
	        	updateResponse.setFileSize(filesize);
        	}
        	catch (NumberFormatException e)
            {
                System.out.println(e.getMessage());
            }
        }
        else if(ELEMENT_IS_ENFORCE.equals(localName))
        {
        	updateResponse.setEnforce(mText);
        }
        else if(ELEMENT_MD5.equals(localName))
        {
        	updateResponse.setMd5(mText);
        }
        else if (ELEMENT_IS_USEUMENG.equals(localName))
        {
            isUseUmeng = mText;
        }
    }
	
	@Override
    public void startDocument() throws SAXException
    {
		super.startDocument();
	}
	
	@Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException
    {
        this.currentElement = localName;
        mText = "";

        if (ELEMENT_ROW.equals(currentElement))
        {
        	if(updateInfos == null)
        	{
        		updateInfos = new ArrayList();
        	}
        	
        	updateResponse = new UpdateInfoResponse();
        	// The count copied here is only what row_count has set so far, so row_count must come
        	// before the rows for its value to reach them.
        	updateResponse.setRowCount(count);
        }
    }
	
	public List getUpdateInfo()
	{
		return updateInfos;
	}
	
	public int getUpdateCount()
	{
		return count;
	}
	
	public String getIsUseUmeng()
    {
        return isUseUmeng;
    }
}
