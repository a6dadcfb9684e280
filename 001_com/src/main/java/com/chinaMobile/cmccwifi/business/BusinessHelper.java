/*
 * Sends a package-information query as XML to a service on a configurable host and reports the
 * parsed reply to an IBizCallback. queryBusinessInfo builds the request document with
 * RequestBuilder, serializes it and posts it through one shared HttpClientHandler, keeping the
 * request id so setCancel can abort it. BusinessHttpCallback reads the reply, parses it with
 * BusinessResponseHandler and calls notifyEvent exactly once per completed or failed request.
 * setCallback must be called before a request finishes, because both completion paths call the
 * callback directly.
 */
package com.chinamobile.cmccwifi.business;

import com.zentezo.platform.android.http.HttpClientHandler;
import com.zentezo.platform.http.IAspHttpCallback;
import com.chinamobile.cmccwifi.datamodule.RequestHeaderModule;
import com.chinamobile.cmccwifi.event.IBizCallback;
import com.chinamobile.cmccwifi.http.request.RequestBuilder;
import com.chinamobile.cmccwifi.http.response.BaseHandlerNew;
import com.chinamobile.cmccwifi.http.response.BusinessResponseHandler;
import com.chinamobile.cmccwifi.response.ResponseHeader;
import com.chinamobile.cmccwifi.utils.RunLogCat;
import com.chinamobile.cmccwifi.utils.Utils;
import com.chinamobile.cmccwifi.utils.XmlUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.Hashtable;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class BusinessHelper extends BaseHelper
{
	private String TAG = "BusinessHelper";
	private IBizCallback callback;
	private final String EVENT_BUSINESS_INFO = "query_business_info";
	/**
	 * Field initializers run after the super constructor, so this uses the host that BaseHelper
	 * already stored; setHost rebuilds the URL so later host changes take effect.
	 */
	private String BUSINESS_API = "http://" + host + "/interface/syncWlanPackageInfo.service";
	/**
	 * -1 means there is no recorded request to cancel.
	 */
	private int requestId = -1;
	private HttpClientHandler httpHandler;

	public BusinessHelper(String host)
	{
		super(host, null);
		httpHandler = new HttpClientHandler();
	}

	@Override
	public void setHost(String host)
	{
		super.setHost(host);
		BUSINESS_API = "http://" + host + "/interface/syncWlanPackageInfo.service";
	}

	public void setCallback(IBizCallback cb)
	{
		callback = cb;
	}

	public void setCancel()
	{
		// Resetting to -1 after cancelling makes a repeated setCancel call do nothing.
		if (requestId != -1)
		{
			httpHandler.cancel(requestId);
			requestId = -1;
		}
	}

	public void queryBusinessInfo(RequestHeaderModule requestHeaderModule, String wlanServerNums, String provinceId,
			String lastDownTime)
	{
		try
		{
			Document doc = RequestBuilder.queryBusinessInfo(requestHeaderModule, wlanServerNums, provinceId,
					lastDownTime);
			// When no document is built, or any exception is thrown while building or posting, no
			// request is sent and the callback is never notified.
			if (doc != null)
			{
				String data = XmlUtils.toXmlString(doc);
				Utils.writeLargeLog("queryBusinessInfo utl=" + BUSINESS_API);
				RunLogCat.i(TAG, "queryBusinessInfo data=" + data);
				Utils.writeLargeLog("queryBusinessInfo data=" + data);
				BusinessHttpCallback businessCallback = new BusinessHttpCallback(EVENT_BUSINESS_INFO);

				Hashtable hash = new Hashtable();
				hash.put("Content-Type", "UTF-8");
				// 20 * 1000 = 20000 ms; the timeout is set on the shared handler before every
				// post.
				httpHandler.setTimeout(20 * 1000);
				requestId = httpHandler.post(BUSINESS_API, hash, data, data.length(), businessCallback);
			}
		}
		catch (Exception e)
		{
		}
	}

	class BusinessHttpCallback implements IAspHttpCallback
	{
		private String mEvent;

		public BusinessHttpCallback(String eventType)
		{
			this.mEvent = eventType;
		}

		@Override
		public void handleRequestComplete(int id, int status, Hashtable headers, InputStream input, int length)
		{
			RunLogCat.i("BusinessHttpCallback  handleRequestComplete", "id:" + id + "    arg1:" + status + "    arg2:"
					+ headers + "    input:" + input + "    arg4:" + length);
			boolean isUploadError = false;
			if (id != -1)
			{
				if (input != null)
				{
					SAXParserFactory saxFactory = SAXParserFactory.newInstance();
					try
					{
						String response = XmlUtils.readStream(input, "UTF-8");
						RunLogCat.i(TAG, "BusinessHttpCallback response=" + response);
						Utils.writeLargeLog("BusinessHttpCallback response=" + response);
						// The text read as UTF-8 is turned back into bytes with the platform
						// default charset so the SAX parser can take a stream.
						InputStream inputStream = new ByteArrayInputStream(response.getBytes());
						SAXParser parser = saxFactory.newSAXParser();
						if (this.mEvent.equals(EVENT_BUSINESS_INFO))
						{
							BaseHandlerNew handler = new BusinessResponseHandler();
							parser.parse(inputStream, handler);
							ResponseHeader header = handler.getResponseHeader();
							if (header != null)
							{
								// Only a header code of 0 passes the handler on, so the receiver
								// can read the parsed package data; any other code delivers the
								// header alone.
								if (header.getCode() == 0)
								{
									callback.notifyEvent(this.mEvent, header, handler, null, isUploadError);
								}
								else
								{
									callback.notifyEvent(this.mEvent, header, null, null, isUploadError);
								}
								// Returning here skips the fallback notification below, so each
								// reply produces a single notifyEvent call.
								return;
							}
						}
					}
					catch (ParserConfigurationException e)
					{
					}
					catch (SAXException e)
					{

						e.printStackTrace();
					}
					catch (IOException e2)
					{
						// Only a read failure sets the error flag; parser configuration or SAX
						// failures fall through with it still false.
						isUploadError = true;
					}
				}
				// Reached when the input is null, the header is null, the event differs, or an
				// exception was caught; the receiver gets null header and data. A completion with
				// id -1 produces no notification at all.
				callback.notifyEvent(this.mEvent, null, null, null, isUploadError);
			}
		}

		@Override
		public void handleRequestError(int requestId, int errorCode)
		{
			RunLogCat.i("BusinessHttpCallback handleRequestError", "arg0:" + requestId + "    arg1:" + errorCode);
			// Transport errors always report the error flag as true, unlike parse failures in
			// handleRequestComplete.
			callback.notifyEvent(this.mEvent, null, null, null, true);
		}

	}

	private class BusinessSAXHandler extends DefaultHandler
	{
	}

	/**
	 * BusinessSAXHandler overrides no DefaultHandler methods, so parsing records nothing; any
	 * exception is printed and not rethrown.
	 */
	private void parseHotInquiresRspXmlString(String strXml)
	{
		try
		{
			SAXParserFactory saxParserFactory = SAXParserFactory.newInstance();
			SAXParser saxParser = saxParserFactory.newSAXParser();
			XMLReader xmlReader = saxParser.getXMLReader();

			BusinessSAXHandler businessSAXHandler = new BusinessSAXHandler();

			xmlReader.setContentHandler(businessSAXHandler);

			InputSource is = new InputSource(new StringReader(strXml));

			xmlReader.parse(is);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

}
