/*
 * Asks a remote servlet for the free time left on an account and turns its ampersand-separated
 * reply into a BaseResponseDataModule. getFreeRemainTime builds a GET URL from a configured base
 * plus a fixed servlet path, logs the request and the reply, and passes any non-blank reply to
 * parseResponse. A null or blank reply yields null.
 */
package com.chinamobile.cmccwifi.business;

import com.chinamobile.cmccwifi.datamodule.BaseResponseDataModule;
import com.chinamobile.cmccwifi.network.HttpDataTransfer;
import com.chinamobile.cmccwifi.utils.CmccWifiUtils;
import com.chinamobile.cmccwifi.utils.LogUtil2;
import com.chinamobile.cmccwifi.utils.PropertiesUtil;

public class FreeRemainTimeHelper {
	/**
	 * The base comes from the WLAN property GET_FREE_REMAIN_TIME_URL and is fixed when the helper
	 * is created.
	 */
	private final String remainTimeUrl = PropertiesUtil.getWlanProperty("GET_FREE_REMAIN_TIME_URL") + "/bpss/servlet/getRemainTimeServlet";
	private final String charset = "UTF-8";
	HttpDataTransfer httpRequester;
	public FreeRemainTimeHelper() {
		super();
		httpRequester = new HttpDataTransfer();
	}
	
	public BaseResponseDataModule getFreeRemainTime(String account, String wlanAcname) {
		StringBuilder url = new StringBuilder(remainTimeUrl);
		// account and wlanAcname are appended exactly as passed in, and type is always 1.
		url.append("?account=" ).append( account).append("&type=").append("1").append("&ssid=").append(wlanAcname);
		LogUtil2.logInfo("FreeRemainTimeHelper","getFreeRemainTime  request: " + url.toString());
		CmccWifiUtils.logMessage("FreeRemainTimeHelper getFreeRemainTime request: "+url.toString());
		String responseString = httpRequester.get(url.toString(), true, charset);
		LogUtil2.logInfo("FreeRemainTimeHelper","getFreeRemainTime  response: " + responseString);
		CmccWifiUtils.logMessage("FreeRemainTimeHelper getFreeRemainTime response: "+responseString);
		if(responseString != null && responseString.trim().length() >0){
			return parseResponse(responseString);
		}else{
			return null;
		}
	}
	private BaseResponseDataModule parseResponse(String responseString) {
		BaseResponseDataModule myResponse = new BaseResponseDataModule();
		try {
			String[] datas = responseString.split("&");
			String resultCode = "";
			String resultDesc = "";
			// Fewer than three fields returns an empty module with no code or description set. For
			// "code=0&desc=ok&err=x" the code is "0" and the description is "ok"; for
			// "code=5&desc=ok&err=x" the description is "x". A field without "=" is kept whole,
			// because indexOf gives -1 and substring then starts at 0.
			if(datas.length >= 3 ){
				String rcode = datas[0];
				resultCode = rcode.substring(rcode.indexOf("=") + 1, rcode.length());
				myResponse.setResultCode(resultCode);
				if("0".equals(resultCode)){
					String rdesc = datas[1];
					resultDesc = rdesc.substring(rdesc.indexOf("=") + 1, rdesc.length());
				}else{
					String rdesc = datas[2];
					resultDesc = rdesc.substring(rdesc.indexOf("=") + 1, rdesc.length());
				}
				myResponse.setResultDesc(resultDesc);
			}
			return myResponse;
			
		} catch (Exception e) {
			e.printStackTrace();
			// Any exception while splitting or cutting fields makes the caller get null rather
			// than a partial module.
			return null;
		}
	}
	
}
