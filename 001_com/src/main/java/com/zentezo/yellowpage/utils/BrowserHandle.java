/*
 * Bridges a WebView page to native features. Each request posted to mWebJsHandler carries an
 * action code in what and a JSON string in obj, and is routed to a handler that picks a contact,
 * dials, confirms and sends an SMS, opens city choice, starts location, or looks up a number's
 * region. Results go back by loading a javascript: URL that calls javaScriptCallBack with the
 * action code and a JSON object usually holding the ActionID and a code. Contact, city and
 * location replies arrive later: the hosting H5Activity must pass its activity results to
 * onActivityResultChooContact and onActivityResultChooseCity, and a broadcast receiver delivers
 * the location.
 */
package com.zentezo.yellowpage.utils;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebView;

import com.zentezo.yellowpage.db.CityDBManager;
import com.zentezo.yellowpage.db.ProvinceDBManager;
import com.zentezo.yellowpage.jni.Jni;
import com.zentezo.yellowpage.location.Location;
import com.zentezo.yellowpage.location.LocationUtils;
import com.zentezo.yellowpage.main.App;
import com.zentezo.yellowpage.main.ChooseCityActivity;
import com.zentezo.yellowpage.main.H5Activity;
import com.zentezo.yellowpage.usinglogs.UsingLogs;
import com.zentezo.yellowpage.view.CenterToast;
import com.baidu.location.BDLocation;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BrowserHandle {

	private static final String TAG = "BrowserHandle";

	private BroadcastReceiver locationBroadcastReceiver;
	/**
	 * Static, so every instance shares it. The region, location and city handlers set it, and
	 * later replies read it, so overlapping requests end up with the latest id.
	 */
	private static String actionID = "";

	/**
	 * Values sent under CODE: 1 reports failure, 0 reports success.
	 */
	private static final String CODE_EXPTION = "1"; // 程序抛出异常时的错误码
	private static final String CODE_NORMAL = "0"; // 程序执行完成
	private static final String CODE = "code";
	private static final String ActionID = "ActionID";
	private Context mContext;
	private WebView mWebView;

	/**
	 * The context must be an H5Activity, because the contact and city handlers cast it to start
	 * activities for result.
	 */
	public BrowserHandle(Context context, WebView webView) {
		mContext = context;
		mWebView = webView;
	}
	
	/**
	 * Leaves mContext and mWebView null, so every reply load is skipped by its null check.
	 */
	public BrowserHandle() {
	}

	/*
	 * 调用js的action分类
	 */
	/** 选择联系人 */
	public static final int JS_ACTION_CONTACT_CHOOSE = 0;
	/** 拨打电话 */
	public static final int JS_ACTION_CALL_DIAL = 16;
	/** 自动发送短信 */
	public static final int JS_ACTION_AUTO_SEND_MESSAGE = 18;
	/** 选择城市 */
	public static final int JS_ACTION_CITY_CHOOSE = 22;
	/** 获取当前用户的位置 */
	public static final int JS_ACTION_GET_LOCATION = 23;
	/** 查询手机的归属地 */
	public static final int JS_ACTION_GET_PHONE_LOCATION = 25;

	/**
	 * H5通知方法处理
	 */
	public Handler mWebJsHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Unlisted codes are ignored, and the message is still passed to the superclass in
			// every case.
			switch (msg.what) {
			case JS_ACTION_CONTACT_CHOOSE:
				jsActionContactChoose(msg);
				break;
			case JS_ACTION_CALL_DIAL:
				jsCallDialFormWeb(msg);
				break;
			case JS_ACTION_CITY_CHOOSE:
				jsActionCityChoose(msg);
				break;
			case JS_ACTION_GET_LOCATION:
				jsActionGetLocation(msg);
				break;
			case JS_ACTION_AUTO_SEND_MESSAGE:
				autoSentTextMsg(msg);
				break;
			case JS_ACTION_GET_PHONE_LOCATION:
				jsGetPhoneLoc(msg);
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};


	/**
	 * 查询手机号码的归属地
	 * 
	 * @param msg
	 */
	protected void jsGetPhoneLoc(Message msg) {
		// A missing payload becomes an empty string, which the JSON parser rejects, so the catch
		// ends the call with no reply.
		if (msg.obj == null)
			msg.obj = "";
		String jsonParam = msg.obj.toString();
		JSONObject jsonObject = null;

		JSONObject jsonBack = new JSONObject();
		try {
			jsonObject = new JSONObject(jsonParam);
			actionID = jsonObject.optString(ActionID);
			String phone = jsonObject.optString("phone");
			jsonBack.put(ActionID, actionID);
			if (!TextUtils.isEmpty(phone)) {
				// The result is split once at the first hyphen, so for example A-B-C gives
				// province A and city B-C.
				String location = Jni.findLoc(phone);
				if (!TextUtils.isEmpty(location)) {
					jsonBack.put(CODE, CODE_NORMAL);
					if (location.contains("-")) {
						String[] areas = location.split("-", 2);
						String province = areas[0];
						String city = areas[1];
						String provinceId = ProvinceDBManager.getInstance(
								mContext).getProvinceId(province);
						String cityId = CityDBManager.getInstance(mContext)
								.getCityId(city);
						jsonBack.put("provinceName", province);
						jsonBack.put("cityId", cityId + "");
						jsonBack.put("provinceId", provinceId + "");
						jsonBack.put("cityName", city);
					} else {
						// Without a hyphen the one name fills both province and city, and the
						// province id also serves as the city id.
						String provinceId = ProvinceDBManager.getInstance(
								mContext).getProvinceId(location);
						jsonBack.put("provinceName", location);
						jsonBack.put("cityName", location);
						jsonBack.put("provinceId", provinceId + "");
						jsonBack.put("cityId", provinceId + "");
					}
				} else {
					// An empty lookup result and an empty phone both reply with code 1 and only
					// the ActionID.
					jsonBack.put(CODE, CODE_EXPTION);
				}
			} else {
				jsonBack.put(CODE, CODE_EXPTION);
			}
			if (mWebView != null) {
				mWebView.loadUrl("javascript:javaScriptCallBack('"
						+ JS_ACTION_GET_PHONE_LOCATION + "'," + jsonBack.toString() +")");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 自动发送短信
	 * 
	 * @param msg
	 */
	private void autoSentTextMsg(Message msg) {
		if (msg.obj == null)
			msg.obj = "";
		String jsonParam = msg.obj.toString();
		JSONObject jsonObject = null;
		String sendPhone = null;
		String sendSmsbody = null;
		JSONObject jsonBack = new JSONObject();
		try {
			jsonObject = new JSONObject(jsonParam);
			// 获取ActionID
			String actionID = jsonObject.optString(ActionID);
			jsonBack.put(ActionID, actionID);
			sendPhone = jsonObject.optString("phone");
			sendSmsbody = jsonObject.optString("smsBody");
			final String phone = sendPhone;
			final String smsBody = sendSmsbody;
			if (!TextUtils.isEmpty(sendPhone)&&!TextUtils.isEmpty(sendSmsbody)) {
				// The SMS is sent only if the user confirms, and cancelling sends nothing. The
				// reply below goes out right away, before the user answers.
				new AlertDialog.Builder(mContext)
				.setTitle("提示")
				.setMessage(
						"系统会发送一条短信\n号码：" + phone + "\n内容：" + smsBody)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						TelephonyUtils.getInstance(
								App.getAppContext()).sendTo10086(
								phone, smsBody);
					}
				}).setNegativeButton("取消", null).show();
				jsonBack.put(CODE, CODE_NORMAL);
			} else {
				jsonBack.put(CODE, CODE_NORMAL);
			}
			if (mWebView != null) {
				mWebView.loadUrl("javascript:javaScriptCallBack('"
						+ JS_ACTION_AUTO_SEND_MESSAGE + "',"
						+ jsonBack.toString() + ")");
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * 获取有地图的经纬度信息，地址信息等
	 * 
	 * @param msg
	 */
	private void jsActionGetLocation(Message msg) {
		if (msg.obj == null)
			msg.obj = "";
		String jsonParam = msg.obj.toString();
		JSONObject jsonObject = null;
		try {
			jsonObject = new JSONObject(jsonParam);
			actionID = jsonObject.optString(ActionID);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Starts location and registers a one-time receiver; the answer reaches the page through
		// onResultGetLocation with the actionID stored above.
		LocationUtils.getInstance(mContext).start();
		getLocationReceiver();
	}

	/**
	 * 选择城市
	 * 
	 * @param msg
	 */
	private void jsActionCityChoose(Message msg) {
		if (msg.obj == null)
			msg.obj = "";
		String jsonParam = msg.obj.toString();
		JSONObject jsonObject = null;
		try {
			jsonObject = new JSONObject(jsonParam);
			// 获取ActionID
			actionID = jsonObject.optString(ActionID);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// The chosen city comes back with REQUEST_CODE_CHOOSE_CITY, which the activity must pass
		// to onActivityResultChooseCity.
		Intent intent = new Intent(mContext, ChooseCityActivity.class);
		((H5Activity) mContext).startActivityForResult(intent,
				CommonConstants.REQUEST_CODE_CHOOSE_CITY);
	}

	/**
	 * 获取客户端的通信录
	 * @param msg
	 */
	private void jsActionContactChoose(Message msg) {
		// The payload is not read, and the contact reply built later carries no ActionID.
		Intent intent = new Intent(Intent.ACTION_PICK,
				ContactsContract.Contacts.CONTENT_URI);
		((H5Activity) mContext).startActivityForResult(intent,
				CommonConstants.REQUEST_CODE_CHOOSE_CONTACT);
	}

	/**
	 * 拨打电话
	 * 
	 * @param msg
	 */
	private void jsCallDialFormWeb(Message msg) {
		if (msg.obj == null)
			msg.obj = "";
		String jsonParam = msg.obj.toString();
		JSONObject jsonObject = null;
		JSONObject jsonBack = new JSONObject();
		try {
			jsonObject = new JSONObject(jsonParam);
			// 获取ActionID
			jsonBack.put(ActionID, jsonObject.optString(ActionID));
			if (jsonObject.optString("phone") != null) {

				jsonBack.put(CODE, CODE_NORMAL);

				// Logs the dial event, places the call, then replies with code 0 and the request's
				// ActionID.
				UsingLogs.clickCommonEvent(
						"servicepage",
						"H5_dial",
						jsonObject.optString("phone"));
				ApplicationUtils.placeCall(mContext,
						jsonObject.optString("phone"));

				if (mWebView != null)
					mWebView.loadUrl("javascript:javaScriptCallBack('"
							+ JS_ACTION_CALL_DIAL + "'," + jsonBack.toString()
							+ ")");
			} else {
				jsonBack.put(CODE, CODE_EXPTION);
				if (mWebView != null)
					mWebView.loadUrl("javascript:javaScriptCallBack('"
									+ JS_ACTION_CALL_DIAL + "',"
									+ jsonBack.toString() + ")");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Log.e("aspire", "call=" + jsonBack.toString());
	}

	/**
	 * 调起网络获取当前的位置
	 * 
	 */
	private void getLocationReceiver() {
		// Each call registers a new receiver that unregisters itself after its first broadcast,
		// whether or not it succeeded.
		locationBroadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// 定位
				UsingLogs.locateEvent("servicepage");
				// On success the extras hold a BDLocation under location and a Location under
				// address. On failure a toast is shown and the page gets no reply.
				if (true == intent.getBooleanExtra("isSuccess", false)) {

					BDLocation bdLocation = (BDLocation) intent.getExtras()
							.get("location");
					Location address = (Location) intent.getExtras().get(
							"address");

					double latitude = bdLocation.getLatitude();
					double longitude = bdLocation.getLongitude();
					String add = address.getAddress();

					// 返回经纬度，地址等。
					onResultGetLocation(latitude, longitude, add);
				} else {

					CenterToast.getInstance(mContext)
							.showToast("定位失败，请检查是否GPS功能是否正常开启!");
				}

				mContext.unregisterReceiver(this);
			}
		};
		IntentFilter intentFilter = new IntentFilter(
				"android.aspire.location.GET_LOCATION");
		mContext.registerReceiver(locationBroadcastReceiver, intentFilter);
	}

	/**
	 * 返回用户的当前位置信息
	 * 
	 * @param latitude
	 * @param longitude
	 * @param address
	 */
	public void onResultGetLocation(double latitude, double longitude,
			String address) {
		// Coordinates are sent as strings, so 39.9 becomes "39.9", and the ActionID is the static
		// one from the latest request.
		JSONObject jsonObject = null;
		try {
			jsonObject = new JSONObject();
			jsonObject.put(ActionID, actionID);
			jsonObject.put("lat", latitude + "");
			jsonObject.put("lon", longitude + "");
			jsonObject.put("address", address);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (mWebView != null)
			mWebView.loadUrl("javascript:javaScriptCallBack('"
					+ JS_ACTION_GET_LOCATION + "'," + jsonObject.toString() + ")");
	}

	/**
	 * 返回选择的城市id name的json格式字符串
	 * 
	 * @param intent
	 * @param mWebView
	 */
	public void onActivityResultChooseCity(Intent intent, WebView mWebView) {
		// A null intent sends an empty string in place of an object.
		if (intent != null) {
			String cityName = intent.getExtras().getString("cityName");
			int cityId = intent.getExtras().getInt("cityId");
			String provinceName = intent.getExtras().getString("provinceName");
			int provinceId = intent.getExtras().getInt("provinceId");
			JSONObject jsonObject = null;
			try {
				jsonObject = new JSONObject();
				jsonObject.put(ActionID, actionID);
				jsonObject.put("cityName", cityName);
				jsonObject.put("cityId", cityId + "");
				// getInt also returns 0 when the extra is missing, and then the city's id stands
				// in for the province, so cityId 5 gives provinceId "5".
				if (provinceId == 0) {
					jsonObject.put("provinceId", cityId + "");
				} else {
					jsonObject.put("provinceId", provinceId + "");
				}
				if (provinceName == null) {
					jsonObject.put("provinceName", cityName);
				} else {
					jsonObject.put("provinceName", provinceName);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// mWebView here is the parameter, not the field, so the caller chooses which view gets
			// the reply.
			if (mWebView != null)
				mWebView.loadUrl("javascript:javaScriptCallBack('"
						+ JS_ACTION_CITY_CHOOSE + "'," + jsonObject.toString()
						+ ")");

		} else {
			if (mWebView != null)
				mWebView.loadUrl("javascript:javaScriptCallBack('"
						+ JS_ACTION_CITY_CHOOSE + "',\"\")");
		}
	}

	/**
	 * 返回选择的联系人的id information的json格式字符串
	 * 
	 * @param data
	 * @param mWebView
	 */
	public void onActivityResultChooContact(Intent data, WebView mWebView) {
		if (data != null) {
			Uri contactData = data.getData();

			// The picked Uri is queried through the activity for name and id, then that contact's
			// phone rows are queried by id.
			Cursor managedQuery = ((H5Activity) (mContext)).managedQuery(
					contactData, null, null, null, null);
			managedQuery.moveToFirst();
			String name = managedQuery.getString(managedQuery
					.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
			String contactId = managedQuery.getString(managedQuery
					.getColumnIndex(ContactsContract.Contacts._ID));
			Cursor phones = mContext.getContentResolver().query(
					ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
					ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = "
							+ contactId, null, null);
			String cellPhone = null;
			// Each row overwrites cellPhone, so only the last number is kept and phones holds one
			// entry; with no numbers cellPhone stays null.
			while (phones.moveToNext()) {
				cellPhone = phones
						.getString(phones
								.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
			}

			JSONObject jsonContact = null;

			try {
				jsonContact = new JSONObject();
				jsonContact.put("id", contactId + "");
				jsonContact.put("name", name);
				JSONArray jsonArray = new JSONArray();
				jsonArray.put(cellPhone);
				jsonContact.put("phones", jsonArray);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			if (mWebView != null)
				mWebView.loadUrl("javascript:javaScriptCallBack('"
						+ JS_ACTION_CONTACT_CHOOSE + "'," + jsonContact.toString()
						+ ")");
		} else {
			// A null result sends an empty string in place of a contact object.
			if (mWebView != null)
				mWebView.loadUrl("javascript:javaScriptCallBack('"
						+ JS_ACTION_CONTACT_CHOOSE + "',\"\")");
		}
	}

}
