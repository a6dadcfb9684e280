/*
 * Parses the newer update check format into UpdateInfoResponse entries, one per versionInfo
 * element. startElement resets the inherited mText, and at each versionInfo it creates the list on
 * first use and a new response stamped with the current count. endElement maps each closing field
 * tag onto that response and appends the response when versionInfo closes. Neither startElement
 * nor endElement calls the superclass version.
 */
package com.chinamobile.cmccwifi.http.response;

import com.chinamobile.cmccwifi.bean.UpdateInfoResponse;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class UpdateInfoNewHandler extends BaseHandlerNew
{
	private final String ELEMENT_COUNT = "count";
	private final String ELEMENT_VERSION_DESC = "versionDesc";
	private final String ELEMENT_VERSION_ID = "versionId";
	private final String ELEMENT_APP_VERSION = "appVersion";
	private final String ELEMENT_VERSION_INFO = "versionInfo";
	private final String ELEMENT_DOWNLOAD_URL = "downloadUrl";
	private final String ELEMENT_FILE_NAME = "fileName";
	private final String ELEMENT_IS_ENFORCE = "isEnforce";
	private final String ELEMENT_FILE_SIZE = "fileSize";
	private final String ELEMENT_MD5 = "md5";
    private final String ELEMENT_UPDATEDATE = "updateDate";
	
	private int count;
	/**
	 * This class keeps its own current tag name and sets it directly in startElement.
	 */
	private String currentElement;
	private List<UpdateInfoResponse> updateInfos;
	private UpdateInfoResponse updateResponse;
	
	public UpdateInfoNewHandler()
	{
		
	}
	
	@Override
    public void endDocument() throws SAXException
    {
	}
	
	@Override
    public void endElement(String uri, String localName, String qName) throws SAXException
    {
        // versionInfo is the record element here; a version's description text arrives in
        // versionDesc instead.
        if (ELEMENT_VERSION_INFO.equals(localName))
        {
        	if(updateInfos != null)
        	{
        		updateInfos.add(updateResponse);
        	}
        }
        else if (ELEMENT_COUNT.equals(localName))
        {
        	try
        	{
        		// Non-numeric count text is printed, and count stays at its previous value.
        		count = new Integer(mText).intValue();
        	}
        	catch (NumberFormatException e)
            {
                System.out.println(e.getMessage());
            }
        }
        else if (ELEMENT_VERSION_ID.equals(localName))
        {
			// Precondition: these field tags must sit inside a versionInfo, since updateResponse
			// is created only there.
			updateResponse.setVersionId(mText);
        }
        else if (ELEMENT_APP_VERSION.equals(localName))
        {
			updateResponse.setVersion(mText);
        }
        else if (ELEMENT_VERSION_DESC.equals(localName))
        {
			// versionDesc fills the field that the older format fills from version_info.
			updateResponse.setVersionInfo(mText);
        }
        else if (ELEMENT_DOWNLOAD_URL.equals(localName))
        {
			// downloadUrl maps to the package URL, and setFileUrl is not filled in this format.
			updateResponse.setPkgUrl(mText);
        }
        else if (ELEMENT_FILE_NAME.equals(localName))
        {
			updateResponse.setFileName(mText);
        }
        else if(ELEMENT_FILE_SIZE.equals(localName))
        {
        	try
        	{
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
        else if (ELEMENT_UPDATEDATE.equals(localName))
        {
            // updateDate fills the update time, which the older format took from max_id.
            updateResponse.setUpdateTime(mText);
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

        if (ELEMENT_VERSION_INFO.equals(currentElement))
        {
        	if(updateInfos == null)
        	{
        		updateInfos = new ArrayList<UpdateInfoResponse>();
        	}
        	
        	updateResponse = new UpdateInfoResponse();
        	// Gets the count as read so far, so count must close before the first versionInfo for
        	// its value to be carried.
        	updateResponse.setRowCount(count);
        }
    }
	
	public List<UpdateInfoResponse> getUpdateInfo()
	{
		return updateInfos;
	}
	
	public int getUpdateCount()
	{
		return count;
	}
}
