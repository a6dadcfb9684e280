/*
 * Reads the portal's service addresses from an authentication response with SAX. Each recognised
 * closing element stores mText on a PortalUrl and puts the address into the caller's
 * connection-parameter map. It also appends the address to URL as a semicolon-separated string.
 * The map is shared with the caller through the constructor, so its entries are the handler's
 * output.
 */
package com.chinamobile.cmccwifi.http.response;

import com.chinamobile.cmccwifi.business.VerifyCodeHelper;
import com.chinamobile.cmccwifi.datamodule.PortalUrl;
import com.chinamobile.cmccwifi.utils.RunLogCat;

import java.util.HashMap;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class NewInterfaceAuthenPortalHandler extends BaseHandlerNew {

	private PortalUrl pu = new PortalUrl();
	/**
	 * The constructor replaces this initial map with the caller's, so every put lands in the
	 * caller's map.
	 */
	private Map<String, String> connParams_perLogin = new HashMap<String, String>();
	
	/**
	 * Built as "login;logoff;..." in element order; if another address closes before LoginURL, the
	 * concatenation begins with the text "null".
	 */
	String URL=null;
	

	public NewInterfaceAuthenPortalHandler(Map<String, String> connParams_perLogin) {
		this.connParams_perLogin =connParams_perLogin;
	}

	@Override
	public void endDocument() throws SAXException {
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		super.endElement(uri, localName, qName);
		if ("LoginURL".equals(localName)) {
			pu.setLgoinURL(mText);
			URL=pu.getLoginURL();
			// The login address goes under the key action rather than under its own element name.
			connParams_perLogin.put("action", pu.getLoginURL());
		} else if ("LogoffURL".equals(localName)) {
			pu.setLogoffURL(mText);
			URL= URL+";"+ pu.getLogoffURL();
			connParams_perLogin.put("LogoffURL", pu.getLogoffURL());
		} else if ("DynamicPasswordApplicaitonURL".equals(localName)) {
			pu.setDynamicPasswordApplicaitonURL(mText);
			URL= URL+";"+ pu.getDynamicPasswordApplicaitonURL();
			connParams_perLogin.put("DynamicPasswordApplicaitonURL", pu.getDynamicPasswordApplicaitonURL());
		} else if ("AcquireVerifyCodeURL".equals(localName)) {
			pu.setAcquireVerifyCodeURL(mText);
			// The verify-code address is also handed to a new VerifyCodeHelper through setHost.
			VerifyCodeHelper vch = new VerifyCodeHelper();
			vch.setHost(pu.getAcquireVerifyCodeURL());
			URL= URL+";"+ pu.getAcquireVerifyCodeURL();
			connParams_perLogin.put("AcquireVerifyCodeURL", pu.getAcquireVerifyCodeURL());
		} else if ("PackageListURL".equals(localName)) {
			pu.setPackageListURL(mText);
			URL= URL+";"+ pu.getPackageListURL();
			connParams_perLogin.put("PackageListURL", pu.getPackageListURL());
		} else if ("RetrievePasswordURL".equals(localName)) {
			pu.setRetrievePpasswordURL(mText);
			URL= URL+";"+ pu.getRetrievePpasswordURL();
			connParams_perLogin.put("RetrievePasswordURL", pu.getRetrievePpasswordURL());
		} else if ("RecordsInfoURL".equals(localName)) {
			pu.setRecordsInfoURL(mText);
			URL= URL+";"+ pu.getRecordsInfoURL();
			connParams_perLogin.put("RecordsInfoURL", pu.getRecordsInfoURL());
		} else if ("PackageInfoURL".equals(localName)) {
			pu.setPackageInfoURL(mText);
			URL= URL+";"+ pu.getPackageInfoURL();
			connParams_perLogin.put("PackageInfoURL", pu.getPackageInfoURL());
		}
		// Runs on every closing element, matched or not, passing the text of the whole map to
		// RunLogCat.e.
		RunLogCat.e("lxd", "lxd"+connParams_perLogin);
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);
	}
}
