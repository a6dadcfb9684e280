/*
 * Builds JSON-RPC 2.0 request envelopes for one POST endpoint, sends them through HttpProcess and
 * returns the raw response string. Each public method fills an outer object with jsonrpc, method
 * and id. It also fills a nested params object that carries the common from, version and client_id
 * fields plus call-specific keys. Some calls also write the response to cache files through
 * CacheFileToSD. Location-aware searches read stored coordinates from YellowPageSharePreferences
 * and convert them with bd09_To_Gcj02, which hands its result back through instance fields.
 * Instance state (id, resultString, httpProcess, gg_lat, gg_lon) is shared by all calls made on
 * one object.
 */
package com.zentezo.yellowpage.http;

import android.content.Context;
import android.text.TextUtils;

import com.zentezo.yellowpage.config.YellowPageSharePreferences;
import com.zentezo.yellowpage.db.CacheFileToSD;
import com.zentezo.yellowpage.main.App;
import com.zentezo.yellowpage.utils.ApplicationUtils;

import java.util.ArrayList;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 黄页网络访问类
 * 
 */
public class HttpUtils {

	/**
	 * clientId and jsonrpc are sent unchanged in every request, as client_id inside params and as
	 * the envelope's jsonrpc value.
	 */
	private static final String clientId = "4";
	private static final String jsonrpc = "2.0";
	/**
	 * Request id for the envelope. The constructor replaces "1" with a random int string. Every
	 * envelope built by the same instance then reuses that id, except the two log uploads, which
	 * send their own id argument.
	 */
	private String id = "1";
	/**
	 * Holds the last raw response. Each request overwrites it, so it reflects only the most recent
	 * call on this instance.
	 */
	private String resultString;
	/**
	 * Used only inside bd09_To_Gcj02. A double keeps about 16 significant digits, so the extra
	 * digits in the literal have no effect.
	 */
	private static double pi = 3.1415926535897932384626 ;
	/**
	 * Output slots of bd09_To_Gcj02. They are meaningful only right after that call, and the next
	 * conversion overwrites them.
	 */
	private double gg_lat,gg_lon;
	
	// 与服务端连接的核心类
	private HttpProcess httpProcess;

	private String URL_Post = "http://api.yellowpage.example/pim/jsonrpc_api.php";

	/**
	 * Read once when the instance is created, from the application context. Most calls send it as
	 * device_id; the log uploads and registerDevice2YP use other sources or key names.
	 */
	private String uuid = ApplicationUtils.getUUID(App.getAppContext());

	private YellowPageSharePreferences ypSP;
	
	public HttpUtils() {
		// Random.nextInt may return a negative value, so the id can look like "-12345".
		id = "" + new Random().nextInt();
	}
	// 百度坐标(BD-09)转换为国测局坐标(GCJ-02)，结果存入gg_lat/gg_lon
	private void bd09_To_Gcj02( double bd_lat,  double bd_lon){
		  // Subtracts the fixed BD-09 offset, then nudges the polar radius and angle by small sine
		  // and cosine terms before converting back to Cartesian. Trace: with bd_lon=0.0065 and
		  // bd_lat=0.006, x=y=0, so z=0 and theta=-0.000003, and both outputs come out 0.
		  double x = bd_lon - 0.0065;
		  double y = bd_lat - 0.006;
		  double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * pi);
		  double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * pi);
		   // The results go into fields instead of being returned, so callers must read gg_lat and
		   // gg_lon immediately after calling.
		   gg_lon = z * Math.cos(theta);
		   gg_lat = z * Math.sin(theta);
		}
		 
	/**
	 * 获取首页数据
	 * 
	 * @param loadType
	 *            1类表示数字菜单 2类表示入口
	 * @param cityId
	 * @return
	 */
	public String getMainResult(String loadType, String cityId) {
		JSONObject params = null;
		try {
			params = new JSONObject();
			params.put("jsonrpc", HttpUtils.jsonrpc);
			params.put("method", "yellowpage/index");

			JSONObject paramsDetail = new JSONObject();
			paramsDetail.put("from", "mcontact_hy_sex_sdk_andriod");
			paramsDetail.put("version", "1.0.4");
			paramsDetail.put("cityId", cityId);
			paramsDetail.put("client_id", HttpUtils.clientId);
			paramsDetail.put("device_id", uuid);
			paramsDetail.put("loadType", loadType);

			params.put("params", paramsDetail);

			params.put("id", id);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The catch above only prints the trace, so the send below runs whether or not building
		// the envelope succeeded.
		httpProcess = new HttpProcess();
		resultString = httpProcess.HttpURL(URL_Post, params.toString());
		if (resultString != null) {
			// Only responses longer than 120 characters are cached, so an 80-character reply is
			// returned but never written. A loadType of "1" goes to the numbers file; any other
			// value, including null, goes to the index file.
			if (resultString.length() > 120) {
				if ("1".equals(loadType)) {
					CacheFileToSD.getInstance(App.getAppContext())
							.writeJasonFile("asp_yp_numbers.txt", resultString);
				} else {
					CacheFileToSD.getInstance(App.getAppContext())
							.writeJasonFile("asp_yp_index.txt", resultString);
				}
			}
		}
		return resultString;
	}

	/**
	 * 混合检索
	 * 
	 * @param searchKey
	 * @return
	 */
	public String getHybridSearchResult(String searchKey, String cityId,String source) {
		// ypSP is fetched here because the location check below compares the searched city with
		// the stored location city.
		ypSP = YellowPageSharePreferences.getInstance(App.getAppContext());
		JSONObject params = null;
		try {
			params = new JSONObject();
			params.put("jsonrpc", HttpUtils.jsonrpc);
			params.put("method", "yellowpage/hybrid/query");

			JSONObject paramsDetail = new JSONObject();
			paramsDetail.put("from", "mcontact_hy_sex_sdk_andriod");
			paramsDetail.put("version", "1.0.4");
			paramsDetail.put("city", cityId);
			paramsDetail.put("client_id", HttpUtils.clientId);
			paramsDetail.put("device_id", uuid);
			// rowCount is sent as the string "40", not as a number.
			paramsDetail.put("rowCount", "40");// 设置搜索服务号列表个数
			paramsDetail.put("source", source);
			// cityId must be non-null because equals is called on it. Coordinates are added only
			// when the searched city is the stored location city, after conversion to GCJ-02. The
			// stored longitude is read first, but latitude is passed first, matching
			// bd09_To_Gcj02's parameter order.
			if(cityId.equals(ypSP.loccityGetfromSPs())){
				double loclon =YellowPageSharePreferences.getInstance(App.getAppContext()).lonGetFromSPs();
				double loclat = YellowPageSharePreferences.getInstance(App.getAppContext()).latGetFromSPs();
				bd09_To_Gcj02(loclat,loclon);
				paramsDetail.put("latitude", ""+gg_lat);
				paramsDetail.put("longitude", ""+gg_lon);
			}
			paramsDetail.put("key", searchKey);

			params.put("params", paramsDetail);

			params.put("id", id);

		} catch (JSONException e) {
			e.printStackTrace();
			// Unlike most builders here, a JSON failure returns null and nothing is sent.
			return null;
		}
		httpProcess = new HttpProcess();
		resultString = httpProcess.HttpURL(URL_Post, params.toString());
		return resultString;
	}
	
	/**
	 * 返回列表检索
	 * 
	 * @param searchKey
	 * @return
	 */
	public String getSearchResultFromDD(String searchKey, String cityId) {
		// Same request as the hybrid search, with two differences: the method is
		// yellowpage/index/query and no source field is sent.
		ypSP = YellowPageSharePreferences.getInstance(App.getAppContext());
		JSONObject params = null;
		try {
			params = new JSONObject();
			params.put("jsonrpc", HttpUtils.jsonrpc);
			params.put("method", "yellowpage/index/query");

			JSONObject paramsDetail = new JSONObject();
			paramsDetail.put("from", "mcontact_hy_sex_sdk_andriod");
			paramsDetail.put("version", "1.0.4");
			paramsDetail.put("city", cityId);
			paramsDetail.put("client_id", HttpUtils.clientId);
			paramsDetail.put("device_id", uuid);
			paramsDetail.put("rowCount", "40");// 设置搜索服务号列表个数
			// Same gating as the hybrid search: a non-null cityId is required, and coordinates are
			// sent only for the stored location city.
			if(cityId.equals(ypSP.loccityGetfromSPs())){
				double loclon =YellowPageSharePreferences.getInstance(App.getAppContext()).lonGetFromSPs();
				double loclat = YellowPageSharePreferences.getInstance(App.getAppContext()).latGetFromSPs();
				bd09_To_Gcj02(loclat,loclon);
				paramsDetail.put("latitude", ""+gg_lat);
				paramsDetail.put("longitude", ""+gg_lon);
			}
			paramsDetail.put("key", searchKey);

			params.put("params", paramsDetail);

			params.put("id", id);

		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		httpProcess = new HttpProcess();
		resultString = httpProcess.HttpURL(URL_Post, params.toString());
		return resultString;
	}
	/**
	 * 获取服务列表（搜索）
	 * 
	 * @param key
	 *            搜索关键字
	 * @param cityId
	 * @return
	 */
	public String getSearchResult(String key, String cityId) {
		JSONObject params = null;
		try {
			params = new JSONObject();
			params.put("jsonrpc", HttpUtils.jsonrpc);
			params.put("method", "yellowpage/query");

			JSONObject paramsDetail = new JSONObject();
			paramsDetail.put("from", "mcontact_hy_sex_sdk_andriod");
			paramsDetail.put("version", "1.0.4");
			// This search sends the city under "cityId" rather than "city", and asks for only 2
			// rows.
			paramsDetail.put("cityId", cityId);
			paramsDetail.put("client_id", HttpUtils.clientId);
			paramsDetail.put("device_id", uuid);
			paramsDetail.put("rowCount", "2");// 设置搜索服务号列表个数
			// Here coordinates are always sent, taken straight from the stored values without
			// conversion, unlike the two city-gated searches above.
			paramsDetail.put("latitude",
					"" + YellowPageSharePreferences.getInstance(App.getAppContext()).latGetFromSPs());
			paramsDetail.put("longitude",
					"" + YellowPageSharePreferences.getInstance(App.getAppContext()).lonGetFromSPs());
			paramsDetail.put("key", key);
			params.put("params", paramsDetail);

			params.put("id", id);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		httpProcess = new HttpProcess();
		resultString = httpProcess.HttpURL(URL_Post, params.toString());
		return resultString;
	}

	/**
	 * 获取服务列表(二级分类列表)
	 * 
	 * @param catalogId
	 * @return
	 */
	public String getSvcListByCatalogId(String catalogId) {
		JSONObject params = null;
		try {
			params = new JSONObject();
			params.put("jsonrpc", HttpUtils.jsonrpc);
			params.put("method", "yellowpage/list");

			JSONObject paramsDetail = new JSONObject();
			paramsDetail.put("from", "mcontact_hy_sex_sdk_andriod");
			paramsDetail.put("version", "1.0.4");
			// Only the catalog id comes from the caller; every other detail field is fixed.
			paramsDetail.put("catalogId", catalogId);
			paramsDetail.put("cityId", "value");
			paramsDetail.put("client_id", HttpUtils.clientId);
			paramsDetail.put("device_id", uuid);
			 

			params.put("params", paramsDetail);

			params.put("id", id);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		httpProcess = new HttpProcess();
		resultString = httpProcess.HttpURL(URL_Post, params.toString());
		return resultString;
	}

	/**
	 * 获取城市列表
	 * 
	 * @param provinceId
	 * @return
	 */
	public String getCitys(String provinceId) {
		JSONObject params = null;
		try {
			params = new JSONObject();
			params.put("jsonrpc", HttpUtils.jsonrpc);
			params.put("method", "yellowpage/base/cityList");

			JSONObject paramsDetail = new JSONObject();
			paramsDetail.put("from", "mcontact_hy_sex_sdk_andriod");
			paramsDetail.put("version", "1.0.4");
			// Selects which province's cities are returned. The response is returned raw and not
			// cached, unlike getProvinces.
			paramsDetail.put("provinceId", provinceId);
			paramsDetail.put("client_id", HttpUtils.clientId);
			paramsDetail.put("device_id", uuid);

			params.put("params", paramsDetail);

			params.put("id", id);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		httpProcess = new HttpProcess();
		resultString = httpProcess.HttpURL(URL_Post, params.toString());
		return resultString;
	}

	/**
	 * 获取省份列表
	 * 
	 * @return
	 */
	public String getProvinces() {
		JSONObject params = null;
		try {
			params = new JSONObject();
			params.put("jsonrpc", HttpUtils.jsonrpc);
			params.put("method", "yellowpage/base/provinceList");

			JSONObject paramsDetail = new JSONObject();
			paramsDetail.put("from", "mcontact_hy_sex_sdk_andriod");
			paramsDetail.put("version", "1.0.4");
			paramsDetail.put("client_id", HttpUtils.clientId);
			paramsDetail.put("device_id", uuid);

			params.put("params", paramsDetail);

			params.put("id", id);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		httpProcess = new HttpProcess();
		resultString = httpProcess.HttpURL(URL_Post, params.toString());
		// The province list is written to cache with no null or length check, unlike the
		// conditional caching in getMainResult and getADsList.
		CacheFileToSD.getInstance(App.getAppContext()).writeJasonFile(
				"asp_yp_province.txt", resultString);

		return resultString;
	}

	/**
	 * 获取服务详细信息
	 * 
	 * @param serviceId
	 * @return
	 */
	public String getDetialSVC(String serviceId) {
		JSONObject params = null;
		try {
			params = new JSONObject();
			params.put("jsonrpc", HttpUtils.jsonrpc);
			params.put("method", "yellowpage/service/get");

			JSONObject paramsDetail = new JSONObject();
			paramsDetail.put("from", "mcontact_hy_sex_sdk_andriod");
			paramsDetail.put("version", "1.0.4");
			// The response for this service id is returned without caching.
			paramsDetail.put("serviceId", serviceId);
			paramsDetail.put("client_id", HttpUtils.clientId);
			paramsDetail.put("device_id", uuid);

			params.put("params", paramsDetail);

			params.put("id", id);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		httpProcess = new HttpProcess();
		resultString = httpProcess.HttpURL(URL_Post, params.toString());
		return resultString;
	}

	/**
	 * 获取广告位id信息,　通过状态来判断显示或者释放资源
	 * 
	 * @param activityIds
	 * @return
	 */
	public String getADsList(String activityIds, String status) {
		JSONObject params = null;
		try {
			params = new JSONObject();
			params.put("jsonrpc", HttpUtils.jsonrpc);
			params.put("method", "activity/getActivityList");

			JSONObject paramsDetail = new JSONObject();
			paramsDetail.put("from", "mcontact_hy_sex_sdk_andriod");
			paramsDetail.put("version", "1.0.4");
			paramsDetail.put("client_id", HttpUtils.clientId);
			paramsDetail.put("device_id", uuid);
			// activityIds is left out entirely when null or empty, rather than sent as an empty
			// string. status is always sent.
			if (!TextUtils.isEmpty(activityIds)) {
				paramsDetail.put("activityIds", activityIds);
			}
			paramsDetail.put("status", status);
			params.put("params", paramsDetail);

			params.put("id", id);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		httpProcess = new HttpProcess();
		resultString = httpProcess.HttpURL(URL_Post, params.toString());
		// Written only when the response is non-empty, so a failed fetch does not touch ads.txt.
		if(!TextUtils.isEmpty(resultString)){
			CacheFileToSD.getInstance(App.getAppContext()).writeJasonFile(
					"ads.txt", resultString);
		}
		return resultString;
	}
	
	/**
	 * 上传错误日志
	 * 
	 * @param logs
	 *            记录了log日志的List<String>
	 * @return
	 */
	public String uploadLogs(ArrayList<String> logs, String signature,
			String deviceId, String id) {
		// The id parameter shadows the field, so this envelope carries the caller's id instead of
		// the instance's random one. device_id likewise comes from the deviceId argument, not from
		// uuid.
		JSONObject params = null;
		try
		{
			params = new JSONObject();
			params.put("jsonrpc", HttpUtils.jsonrpc);
			params.put("method", "log/sendlog");

			JSONObject paramsDetail = new JSONObject();
			paramsDetail.put("from", "mcontact_hy_sex_sdk_andriod");
			paramsDetail.put("version", "1.0.4");
			paramsDetail.put("client_id", HttpUtils.clientId);
			paramsDetail.put("device_id", deviceId);
			paramsDetail.put("type", "yellowpage");
			paramsDetail.put("signature", signature);
			// logs 转为 JsonObject
			JSONArray logArray = new JSONArray();
			try
			{
				// logs must be non-null because size() is called on it, and each entry must be a
				// JSON object string. Parsing stops at the first entry that fails; entries added
				// before it are kept and the partial array is still sent.
				for (int j = 0; j < logs.size(); j++)
				{
					String log = logs.get(j);
					JSONObject logJsonObject = new JSONObject(log);
					logArray.put(logJsonObject);
				}
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
			paramsDetail.put("logs", logArray);
			params.put("params", paramsDetail);

			params.put("id", id);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		httpProcess = new HttpProcess();
		resultString = httpProcess.HttpURL(URL_Post, params.toString());
		return resultString;
	}
	
	/**
	 * 上传BI日志
	 * 
	 * @return
	 */
	public String uploadBILogs(String biLogStr, String signature, String deviceId,
			String id, String mobile_num) {
		// As with uploadLogs, the request id and device_id come from the arguments, not from the
		// instance fields.
		JSONObject params = null;
		try
		{
			params = new JSONObject();
			params.put("jsonrpc", HttpUtils.jsonrpc);
			params.put("method", "log/sendbilog");

			JSONObject paramsDetail = new JSONObject();
			paramsDetail.put("from", "mcontact_hy_sex_sdk_andriod");
			paramsDetail.put("version", "1.0.4");
			paramsDetail.put("client_id", HttpUtils.clientId);
			paramsDetail.put("device_id", deviceId);
			
			paramsDetail.put("type", "yellowpage");
			paramsDetail.put("signature", signature);
			// IMEI and IMSI are read from the application context each time this request is built.
			paramsDetail.put("imei", ApplicationUtils.getIMEI(App.getAppContext()));
			paramsDetail.put("imsi", ApplicationUtils.getIMSI(App.getAppContext()));
			// The BI log goes out as one raw string under log.content, with "|" sent alongside it
			// as fieldSeperatorChar.
			paramsDetail.put("fieldSeperatorChar", "|");
			paramsDetail.put("mobile_num", mobile_num);
			JSONObject biLogJsonObject = new JSONObject();
			biLogJsonObject.put("content", biLogStr);
			paramsDetail.put("log", biLogJsonObject);
			
			params.put("params", paramsDetail);

			params.put("id", id);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		httpProcess = new HttpProcess();
		resultString = httpProcess.HttpURL(URL_Post, params.toString());
		return resultString;
	}
	
	/**
	 * 获取用户余额信息
	 * 
	 * @return
	 */
	public String getBalance(String mobile, String sign) {
		JSONObject params = null;
		try {
			params = new JSONObject();
			params.put("jsonrpc", HttpUtils.jsonrpc);
			params.put("method", "feixin/getBalance");

			JSONObject paramsDetail = new JSONObject();
			paramsDetail.put("from", "mcontact_hy_sex_sdk_andriod");
			paramsDetail.put("version", "1.0.4");
			paramsDetail.put("client_id", HttpUtils.clientId);
			// mobile and sign are passed through unchanged, and the response is returned without
			// caching.
			paramsDetail.put("mobile", mobile);
			paramsDetail.put("device_id", uuid);
			paramsDetail.put("sign", sign);

			params.put("params", paramsDetail);

			params.put("id", id);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		httpProcess = new HttpProcess();
		resultString = httpProcess.HttpURL(URL_Post, params.toString());
		return resultString;
	}
	
	/**
	 * 获取用户流量信息
	 * 
	 * @return
	 */
	public String getFlow(String mobile, String sign) {
		JSONObject params = null;
		try {
			params = new JSONObject();
			params.put("jsonrpc", HttpUtils.jsonrpc);
			params.put("method", "feixin/getFlow");

			JSONObject paramsDetail = new JSONObject();
			paramsDetail.put("from", "mcontact_hy_sex_sdk_andriod");
			paramsDetail.put("version", "1.0.4");
			paramsDetail.put("client_id", HttpUtils.clientId);
			// Same request shape as getBalance; only the method name differs.
			paramsDetail.put("mobile", mobile);
			paramsDetail.put("device_id", uuid);
			paramsDetail.put("sign", sign);

			params.put("params", paramsDetail);

			params.put("id", id);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		httpProcess = new HttpProcess();
		resultString = httpProcess.HttpURL(URL_Post, params.toString());
		return resultString;
	}
	
	/**
	 * 调用设备注册接口
	 */
	public boolean registerDevice(Context context){
		// Starts false so that every failure path (empty response, error text, unexpected result,
		// JSON failure) returns false.
		boolean result = false;
		JSONObject outParams = new JSONObject();
		JSONObject inParams = new JSONObject();
		try {
			// aoi_token and app_id are sent as empty strings.
			inParams.put("aoi_token", "");
			inParams.put("device_id", uuid);
			inParams.put("mac", ApplicationUtils.getLocalMacAddress(context));
			inParams.put("from", "mcontact_hy_sex_sdk_andriod");
			inParams.put("brand", ApplicationUtils.getBrand());
			inParams.put("model",ApplicationUtils.getMobileModel());
			inParams.put("version", "1.0.4");
			inParams.put("os_version", ApplicationUtils.getOSVersion());
			inParams.put("imei", ApplicationUtils.getIMEI(context));
			inParams.put("client_id", HttpUtils.clientId);
			inParams.put("app_id","");
			inParams.put("imsi", ApplicationUtils.getIMSI(context));
			outParams.put("id", this.id);
			outParams.put("jsonrpc", HttpUtils.jsonrpc);
			outParams.put("params", inParams);
			outParams.put("method", "device/reg");
			httpProcess=new HttpProcess();
			resultString = httpProcess.HttpURL(URL_Post, outParams.toString());
			// Any response containing the substring "error" anywhere counts as failure, even if
			// the text appears only inside a field value.
			if (TextUtils.isEmpty(resultString) || resultString.contains("error")) return result;
			//设备注册返回结果：1表示成功
			if ("1".equals(new JSONObject(resultString).optString("result", ""))) {
				result = true;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * 调用黄页设备注册接口
	 */
	public boolean registerDevice2YP(Context context){
		boolean result = false;
		JSONObject outParams = new JSONObject();
		JSONObject inParams = new JSONObject();
		try {
			// Same flow as registerDevice, but with endpoint-style field names and the method
			// device/general/reg. uuid is sent as endpointId.
			inParams.put("endpointId", uuid);
			inParams.put("endpointType", "yellowpage");
			inParams.put("mac", ApplicationUtils.getLocalMacAddress(context));
			inParams.put("channelId", "mcontact_hy_sex_sdk_andriod");
			inParams.put("producer", ApplicationUtils.getBrand());
			inParams.put("model",ApplicationUtils.getMobileModel());
			inParams.put("version", "1.0.4");
			inParams.put("os_version", ApplicationUtils.getOSVersion());
			inParams.put("imei", ApplicationUtils.getIMEI(context));
			inParams.put("client_id", HttpUtils.clientId);
			inParams.put("imsi", ApplicationUtils.getIMSI(context));
			outParams.put("id", this.id);
			outParams.put("jsonrpc", HttpUtils.jsonrpc);
			outParams.put("params", inParams);
			outParams.put("method", "device/general/reg");
			httpProcess=new HttpProcess();
			resultString = httpProcess.HttpURL(URL_Post, outParams.toString());
			// Same failure rules as registerDevice: an empty body, any "error" substring or a
			// result other than "1" gives false.
			if (TextUtils.isEmpty(resultString) || resultString.contains("error")) return result;
			//设备注册返回结果：1表示成功
			if ("1".equals(new JSONObject(resultString).optString("result", ""))) {
				result = true;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	
}
