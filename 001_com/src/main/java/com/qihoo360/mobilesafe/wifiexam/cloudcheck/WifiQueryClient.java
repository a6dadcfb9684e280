/*
 * Builds and sends the protobuf request for the cloud Wi-Fi query. encodeRequest fills a
 * RequestMessage with a sequential request ID, device identifiers, the network type and the Base64
 * of the JSON query; sendQuery posts the bytes through ProtocolRequest and parses a
 * RespondMessage. Both return null on any failure, and sendQuery also returns null when
 * wifi_result is missing or the error code is non-zero. The lazily created instance holds only the
 * context that encodeRequest reads.
 */
package com.qihoo360.mobilesafe.wifiexam.cloudcheck;

import android.content.Context;
import android.util.Base64;

import com.qihoo360.mobilesafe.cloudsafe.model.RequestMessage;
import com.qihoo360.mobilesafe.cloudsafe.model.RespondMessage;
import com.qihoo360.mobilesafe.cloudsafe.protocol.ProtocolRequest;
import com.qihoo360.mobilesafe.cloudsafe.utils.CloudCheckUtils;
import com.qihoo360.mobilesafe.cloudsafe.utils.StringUtils;

import a.a.a.a.ByteString;

public class WifiQueryClient {
	// used for request ID
	private static int requestId = 0;
	private static volatile WifiQueryClient instance;
	private final Context context;

	// used for assign request ID
	private static synchronized int assignRequestId(RequestMessage.Builder reqBuilder) {
		// The class-level lock gives concurrent encodes distinct IDs; the first call sets and
		// returns 0 and leaves the counter at 1.
		int tempId = requestId;
		reqBuilder.setReq_id(requestId++);
		return tempId;
	}
	
	// the real atomic query core
	public static RespondMessage sendQuery(byte[] postData, boolean isDebug,
			String url, String filePath) {
		
		RespondMessage respondMsg = null;
		try {
			ProtocolRequest request = new ProtocolRequest(url, null, false); 
			ProtocolRequest.CheckResult response = request.query(postData);
			if(response == null || response.mData == null){
				respondMsg = null;
			}
			else {
				respondMsg = RespondMessage.parseFrom(response.mData);
			}

			// Filters out unusable responses here, so callers get either a complete success or
			// null.
			if(respondMsg == null || respondMsg.wifi_result ==null || respondMsg.error_code != 0){
				respondMsg = null;
			}
		} catch (Exception e) {
			respondMsg = null;
		}

		return respondMsg;
	}

	/**
	 * Double-checked locking on the volatile field creates a single instance even under concurrent
	 * first calls; later contexts are ignored.
	 */
	public static WifiQueryClient getInstance(Context ctx) {
		if (instance == null) {

			synchronized (WifiQueryClient.class) {
				if (instance == null) {
					instance = new WifiQueryClient(ctx);
				}
			}
		}

		return instance;
	}

	@SuppressWarnings({ "deprecation" })
	final public byte[] encodeRequest(
			String product, String combo, boolean isCompress, String wifiQuery)  {
		byte[] out = null;
		RequestMessage.Builder reqBuilder;
		try {
			reqBuilder = RequestMessage.newBuilder();
			assignRequestId(reqBuilder);

			reqBuilder.setMid(StringUtils.getMid(context));
			reqBuilder.setUv(1);
			reqBuilder.setProduct(product);
			reqBuilder.setCombo(combo);
			reqBuilder.setDebug(false);
			reqBuilder.setClient_version(String.valueOf(101)); 
			
			// IMSI and IMEI are set only when non-empty, so the fields stay unset otherwise; a
			// permission failure in either lookup is caught below and yields null.
			final String imsi = CloudCheckUtils.getImsi(context);
			if(imsi != null && imsi.length() > 0) {
				reqBuilder.setImsi(imsi);
			}
			final String imei = StringUtils.getImei(context);
			if(imei != null && imei.length() > 0) {
				reqBuilder.setImei(imei);
			}
			
			// Uses the NET_TYPE codes 0 to 4 from CloudCheckUtils.
			reqBuilder.setNet_type(CloudCheckUtils.queryNetworkType(context));

			//base64 encoding without line wraps
			byte[] encodedBinaryData = Base64.encode(wifiQuery.getBytes(), Base64.NO_WRAP);

			reqBuilder.setWifi_query(ByteString.copyFrom(encodedBinaryData));

			out = reqBuilder.build().toByteArray();

		} catch (Exception e) {
			return null;
		}

		return out;
	}

	private static final String TAG = WifiQueryClient.class.getSimpleName();
	private WifiQueryClient(Context ctx){
		context = ctx;
	}
}
