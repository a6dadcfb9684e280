/*
 * Turns a key-request response into an account and reports the outcome through CallbackGetKs. On
 * success it reads the identity and nonce fields, hashes them into a key string and creates an
 * account through AccountManager. A failed status or a missing field reports with no account.
 * Every path ends in onCallResult, which passes the status, code, description, account, service id
 * and server time.
 */
package mail139.umcsdk.net.ireceiverimpl;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import mail139.umcsdk.account.AccountManager;
import mail139.umcsdk.account.SsoAccount;
import mail139.umcsdk.framework.net.AEntity;
import mail139.umcsdk.interfaces.CallbackGetKs;
import mail139.umcsdk.utils.DeviceUtils;
import mail139.umcsdk.utils.DigestUtils2;

public class IReceiverGetKs extends BaseReceiver {
	String tag = IReceiverGetKs.class.getSimpleName();
	private Context mContext;
	private CallbackGetKs callbackKs;

	private String mPassId;
	private String mMobileNumber;
	private String mEmail;
	private String mUid;

	private String mHashType;
	private String mNonce;
	private String mExpireTime;
	private String mKs;
	private String mAccountName;
	private SsoAccount mAccount;
	private String mLoginType;

	protected static final String TAG_EXPIRE_TIME = "expiretime";
	protected static final String TAG_HASH_TYPE = "hashtype";
	protected static final String TAG_NONCE = "nonce";
	protected static final String TAG_UID = "uid";
	protected static final String TAG_KEY_TOKEN = "keytoken";

	private String serviceTime = "";
	private String serviceId = "";

	public IReceiverGetKs(Context context, String loginTypeStr, CallbackGetKs cks) {
		callbackKs = cks;
		mContext = context;
		mLoginType = loginTypeStr;
	}

	@Override
	public void onReceive(AEntity oResult) {
		super.onReceive(oResult);
		try {
			// getString throws when a required key is absent, so a missing field lands in the
			// catch, marks the request failed and reports without an account.
			if (requestStatus) {
				mPassId = result.getString("passid");
				mMobileNumber = result.getString("mobilenumber");
				mEmail = result.getString("emailaddress");
				mHashType = result.getString(TAG_HASH_TYPE);
				mNonce = result.getString(TAG_NONCE);
				mExpireTime = result.getString(TAG_EXPIRE_TIME);
				mUid = result.getString(TAG_UID);
				// serviceid and servertime are optional and stay empty strings when the response
				// lacks them.
				if (result.has("serviceid")) {
					serviceId = result.optString("serviceid");
				}
				if (result.has("servertime")) {
					serviceTime = result.optString("servertime");
				}
				// parseResult fires the callback itself, so returning here stops a second callback
				// from onCallResult below.
				parseResult(oResult);
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
			requestStatus = false;
		}
		onCallResult();
	}

	private String generateKs() {
		String ks = null;
		String deviceId = DeviceUtils.getDeviceId(mContext);
		String appKey = DeviceUtils.getAppKey(mContext);

		StringBuilder sb = new StringBuilder();
		// The digest input joins pass id, device id, nonce and app key in this order with no
		// separator.
		sb.append(mPassId).append(deviceId).append(mNonce).append(appKey);
		String source = sb.toString();

		// hashtype 决定摘要算法，其他取值时 ks 为 null
		if (mHashType.equals("1")) {
			ks = DigestUtils2.digestType1(source);
		} else if (mHashType.equals("2")) {
			ks = DigestUtils2.digestType2(source);
		}
		return ks;
	}

	private void parseResult(AEntity oResult) {

		mAccountName = mMobileNumber;
		mKs = generateKs();
		StringBuilder infoBuilder = new StringBuilder(mMobileNumber).append("@@").append(mEmail).append("@@")
				.append(mPassId);
		String info = infoBuilder.toString();
		// With an empty mobile number the account name falls back to the pass id, while info still
		// reads "@@email@@passid".
		if (TextUtils.isEmpty(mAccountName)) {
			mAccountName = mPassId;
		}

		mAccount = AccountManager.getInstance(mContext).createAccount(mAccountName, info, mKs, mExpireTime, mPassId,
				mUid, mLoginType);

		onCallResult();
	}

	void setKsFailed(String desc, String code) {
		Log.d(tag, desc);
		requestStatus = false;
		returnCode = code;
		this.desc = desc;

		// Clearing the account makes the callback report no account even if one was created
		// earlier.
		mAccount = null;
		onCallResult();
	}

	void onCallResult() {
		// Without a callback the result is dropped with no report.
		if (callbackKs != null) {
			callbackKs.onCallback(requestStatus, returnCode, desc, mAccount, serviceId, serviceTime);
		}
	}

}
