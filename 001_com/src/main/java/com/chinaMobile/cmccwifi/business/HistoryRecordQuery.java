/*
 * Sends a usage-history query to a WLAN service endpoint and turns the XML reply into a
 * HistoryRecordRespDataModule. It also fetches an image by URL as a Bitmap. queryHistory builds a
 * request document, serializes it and posts it with HttpDataTransfer, then hands any non-blank
 * reply to a SAX parse. The parse handler writes straight into the shared response field. The
 * handler picks its element names by the is_new_interface flag read from the application-wide
 * manager: lower camel-case names when it is set, capitalized names otherwise. A parse failure
 * marks the response as an error with result code "-1".
 */
package com.chinamobile.cmccwifi.business;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.chinamobile.cmccwifi.manager.CMCCApplication;
import com.chinamobile.cmccwifi.datamodule.HistoryRecordModule;
import com.chinamobile.cmccwifi.datamodule.HistoryRecordRespDataModule;
import com.chinamobile.cmccwifi.datamodule.RequestHeaderNewModule;
import com.chinamobile.cmccwifi.define.Constant;
import com.chinamobile.cmccwifi.network.HttpDataTransfer;
import com.chinamobile.cmccwifi.request.RequestXmlBuilder2;
import com.chinamobile.cmccwifi.utils.CmccWifiUtils;
import com.chinamobile.cmccwifi.utils.LogUtil2;
import com.chinamobile.cmccwifi.utils.XmlUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

import org.w3c.dom.Document;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class HistoryRecordQuery {

	/**
	 * Created once in the constructor and reused for both the query post and the image fetch in
	 * loadBitmap.
	 */
	HttpDataTransfer requester;
	private final String language = "zh";
	private final String version = "1.0";
	/**
	 * Passed to the query post only; loadBitmap passes its own "UTF-8" literal.
	 */
	private final String charset = "UTF-8";
	private String serviceUrl;
	private SharedPreferences prefs ;
	private Context context;
	private String tag = HistoryRecordQuery.class.getSimpleName();

	/**
	 * Replaced at the start of every queryHistory call, and the inner handler writes into it
	 * directly, so two queries running at once on one instance would share and overwrite it.
	 */
	private HistoryRecordRespDataModule response;

	public HistoryRecordQuery(Context context, String uaddr) {
		// The given URL is used; without one, the URL from the "free_num" preferences under the
		// literal key "Constant.PREF_WLANSERVICE_URL"; that key is a plain string, not the value
		// of a constant.
		prefs = context.getSharedPreferences("free_num", Context.MODE_APPEND);
        String defaultUrl = prefs.getString("Constant.PREF_WLANSERVICE_URL", "");

		this.context=context;
		requester = new HttpDataTransfer();
		// A non-empty uaddr always wins; a null uaddr falls to the stored preference value.
		this.serviceUrl = (uaddr != null && uaddr.length() > 0) ? uaddr : defaultUrl;
		// An empty or absent URL falls back to Constant.wlanServiceUrl, so serviceUrl is
		// never empty after construction unless that constant is.
		if (serviceUrl == null || serviceUrl.length() == 0) {
			serviceUrl = Constant.wlanServiceUrl;
		}
	}

	/**
	 * Returns a new response object on every call. When the post yields null or only whitespace,
	 * no parse runs and the response keeps its constructor defaults; no error flag is set on this
	 * path.
	 */
	public HistoryRecordRespDataModule queryHistory(RequestHeaderNewModule header,
			String usernum, String sortType, String begintime, String endtime,
			String resusageStandby, String authentype, String verifyCode) {
		Document doc = RequestXmlBuilder2.buildQueryDocument(header, usernum,
				sortType, begintime, endtime, resusageStandby, authentype,
				verifyCode);

		String queryString = XmlUtils.toXmlString(doc);
		CmccWifiUtils.logInfo(tag+" verifyCode: "+(verifyCode==null?"null":verifyCode));
		LogUtil2.logInfo(tag,"queryHistory  request: "+ queryString);
		LogUtil2.logInfo(tag,"queryHistory url: "+ serviceUrl);
		
		CmccWifiUtils.logInfo(tag+" queryHistory url: "+ serviceUrl);
        CmccWifiUtils.logInfo(tag+" queryHistory request: "+ queryString);
		// The result may be null, and the check below handles that case.
		String result = requester.post(serviceUrl, queryString, true,
				charset);
		// Must exist before parsing starts, because both the handler and the catch block in
		// parseHistoryXml write into this field.
		response = new HistoryRecordRespDataModule();
		LogUtil2.logInfo(tag,"queryHistory  response: "+ result);
		CmccWifiUtils.logInfo(tag+" queryHistory response: "+ result);
		// trim() means a reply made only of spaces or newlines counts as empty and is not parsed.
		if (result != null && result.trim().length() > 0) {
			parseHistoryXml(result);
		}
		return response;
	}

	/**
	 * Any exception from parser setup, the feature calls or the parse itself is caught here, so
	 * queryHistory always returns a response. Values the handler stored before the failure remain,
	 * and then the error flag and code are added on top.
	 */
	private void parseHistoryXml(String result) {
		try {
			SAXParserFactory spf = SAXParserFactory.newInstance();
			spf.setNamespaceAware(true);
			javax.xml.parsers.SAXParser sp = spf.newSAXParser();
			XMLReader xr = sp.getXMLReader();
			// do not resolve external entities from the server response
			xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
			xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			HistoryXmlHandler historyHandler = new HistoryXmlHandler();
			xr.setContentHandler(historyHandler);
			xr.parse(new InputSource(new StringReader(result)));
		} catch (Exception e) {
			e.printStackTrace();
			// 服务器没有返回xml数据，客户端提示错误
			response.setError(true);
			// This overwrites any result code the handler had already stored from the partial
			// reply.
			response.setResultCode("-1");
			StackTraceElement[] stackElements = e.getStackTrace();
			// Logs the message followed by one line per stack frame; a null message becomes the
			// text "null" through string concatenation.
			StringBuffer sb = new StringBuffer(e.getLocalizedMessage()+"\n");
			for (int tempCount = 0; tempCount < stackElements.length; tempCount++) {
				sb.append(stackElements[tempCount].toString()+"\n");
			}
			CmccWifiUtils.logInfo("parseHistoryRspXmlString exception: "+ sb.toString());
		}
	}

	/**
	 * Returns null when the stream is null, when BitmapFactory cannot decode the data, or when an
	 * exception is thrown. The finally block closes the stream whenever one was obtained.
	 */
	public Bitmap loadBitmap(String gifurl) {
		InputStream httpis = null;
		Bitmap bmp = null;
		try {
			httpis = requester.getVerifyCode(gifurl, "UTF-8");
			if(httpis!=null){
				bmp=BitmapFactory.decodeStream(httpis);
				
			}
			
		} catch (Exception se) {
			se.printStackTrace();
		} finally {
			if (httpis != null) {
				try {
					httpis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return bmp;
	}
	
	/**
	 * The records list collects entries between the list start tag and the list end tag. The list
	 * reaches the response only when the list's closing tag is seen.
	 */
	private class HistoryXmlHandler extends DefaultHandler {

		/**
		 * Starts non-null so that a record end tag arriving before any list start still has a list
		 * to add to; the list start tag replaces it.
		 */
		private List<HistoryRecordModule> records = new ArrayList<HistoryRecordModule>();
		private String currentElement;
		/**
		 * Starts non-null so that field text appearing outside any record element is set on a
		 * throwaway object rather than causing a null dereference.
		 */
		private HistoryRecordModule currentRecord = new HistoryRecordModule();
		/**
		 * Cleared at each start tag. It accumulates only the start and stop time text, because the
		 * parser may split one text node over several characters() calls. Example: chunks "12:3"
		 * and "0:45" set the time to "12:3", then to "12:30:45".
		 */
		StringBuffer textBuffer = new StringBuffer();

		public HistoryXmlHandler() {

		}

		@Override
		public void startElement(String uri, String localName, String qName,
				Attributes attributes) throws SAXException {
			textBuffer.delete(0, textBuffer.length());
			// localName is used for matching, so it has to be filled in; the factory here is made
			// namespace aware for that.
			currentElement = localName;
			// The flag is read again on every callback, so the name set used follows its value at
			// that moment.
			if(CMCCApplication.sharedApp.getCmccManager().getMperferce().is_new_interface){
				if ("usageDetail".equals(localName)) {
					currentRecord = new HistoryRecordModule();
				} else if ("usageDetailList".equals(localName)) {
					records = new ArrayList<HistoryRecordModule>();
				}
			}else{
				if ("UsageDetail".equals(localName)) {
					currentRecord = new HistoryRecordModule();
				} else if ("UsageDetailList".equals(localName)) {
					records = new ArrayList<HistoryRecordModule>();
				}
			}
			super.startElement(uri, localName, qName, attributes);
		}

		@Override
		public void endElement(String uri, String localName, String qName)
				throws SAXException {
			// Cleared on every end tag so that whitespace between elements is not routed to the
			// field that just closed.
			currentElement = "";
			if(CMCCApplication.sharedApp.getCmccManager().getMperferce().is_new_interface){
				if ("usageDetail".equals(localName)) {
					// The same object is added once per closing tag; a fresh record object comes
					// only with the next record start tag.
					records.add(currentRecord);
				} else if ("usageDetailList".equals(localName)) {
					// A reply without this closing tag leaves the response's record list unset,
					// even if records were collected.
					response.setHistoryRecordModule(records);
				}
			}else{
				if ("UsageDetail".equals(localName)) {
					records.add(currentRecord);
				} else if ("UsageDetailList".equals(localName)) {
					response.setHistoryRecordModule(records);
				}
			}
			super.endElement(uri, localName, qName);
		}

		@Override
		public void characters(char[] ch, int start, int length)
				throws SAXException {
			if(CMCCApplication.sharedApp.getCmccManager().getMperferce().is_new_interface){
				if ("startTime".equals(currentElement)) {
					textBuffer.append(ch, start, length);
					String startTime = textBuffer.toString();
					currentRecord.setStartTime(startTime);
				} else if ("stopTime".equals(currentElement)) {
					textBuffer.append(ch, start, length);
					String stopTime = textBuffer.toString();
					currentRecord.setStopTime(stopTime);
				} else if ("usageTime".equals(currentElement)) {
					// These fields store the text of the current characters() call alone, without
					// going through textBuffer.
					currentRecord.setResUsage(new String(ch, start, length));
				} else if ("usageFlow".equals(currentElement)) {
					currentRecord.setTotalFlow(new String(ch, start, length));
				} else if ("pkgType".equals(currentElement)) {
					currentRecord.setPkgType(new String(ch, start, length));
				} else if ("authenType".equals(currentElement)) {
					currentRecord.setAuthenType(new String(ch, start, length));
				} else if ("ErrorCode".equals(currentElement)) {
					response.setError(true);
					response.setResultCode(new String(ch, start, length));
				} else if ("ErrorDesc".equals(currentElement)) {
					response.setResultDesc(new String(ch, start, length));
				} else if ("resultCode".equals(currentElement)) {
					response.setResultCode(new String(ch, start, length));
				} else if ("resultDesc".equals(currentElement)) {
					response.setResultDesc(new String(ch, start, length));
				} else if ("VerifyCode".equals(currentElement)) {
					response.setVerifyCode(new String(ch, start, length));
				} else if ("periodTotalFlow".equals(currentElement)) {
					response.setPeriodTotalFlow(new String(ch, start, length));
				} else if ("periodTotalTime".equals(currentElement)) {
					response.setPeriodTotalTime(new String(ch, start, length));
				}
			}else{
				// Same mapping as above with capitalized names. ResUsage and TotalFlow map to the
				// same setters as usageTime and usageFlow.
				if ("StartTime".equals(currentElement)) {
					textBuffer.append(ch, start, length);
					String startTime = textBuffer.toString();
					currentRecord.setStartTime(startTime);
				} else if ("StopTime".equals(currentElement)) {
					textBuffer.append(ch, start, length);
					String stopTime = textBuffer.toString();
					currentRecord.setStopTime(stopTime);
				} else if ("ResUsage".equals(currentElement)) {
					currentRecord.setResUsage(new String(ch, start, length));
				} else if ("TotalFlow".equals(currentElement)) {
					currentRecord.setTotalFlow(new String(ch, start, length));
				} else if ("PkgType".equals(currentElement)) {
					currentRecord.setPkgType(new String(ch, start, length));
				} else if ("AuthenType".equals(currentElement)) {
					currentRecord.setAuthenType(new String(ch, start, length));
				} else if ("ErrorCode".equals(currentElement)) {
					response.setError(true);
					response.setResultCode(new String(ch, start, length));
				} else if ("ErrorDesc".equals(currentElement)) {
					response.setResultDesc(new String(ch, start, length));
				} else if ("ResultCode".equals(currentElement)) {
					response.setResultCode(new String(ch, start, length));
				} else if ("ResultDesc".equals(currentElement)) {
					response.setResultDesc(new String(ch, start, length));
				} else if ("VerifyCode".equals(currentElement)) {
					response.setVerifyCode(new String(ch, start, length));
				}
			}
			
			super.characters(ch, start, length);
		}
	}

}
