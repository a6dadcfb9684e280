/*
 * Sends the score and sharing service's XML requests over HTTPS and passes the parsed replies to
 * one ShareRecordListener. Each public query builds a request Document with RequestXmlBuilder,
 * serialises it and posts it through the inherited httpHandler with a 20-second timeout. Each post
 * gets a new ShareRecordCallback tagged with a ShareEvent. When the reply arrives, the callback
 * reads the XML, converts it to JSON, chooses a Gson model from the event and calls the listener.
 * All requests share the requestId field and the listener, so setNetCallBack must be called before
 * any reply or error comes back.
 */
package com.chinamobile.cmccwifi.business;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import com.zentezo.platform.http.IAspHttpCallback;
import com.chinamobile.cmccwifi.callback.ShareRecordListener;
import com.chinamobile.cmccwifi.datamodule.BaseModule;
import com.chinamobile.cmccwifi.datamodule.CheckLoginModule;
import com.chinamobile.cmccwifi.datamodule.MiCoinDetailModule;
import com.chinamobile.cmccwifi.datamodule.RequestHeaderModule;
import com.chinamobile.cmccwifi.datamodule.ReturnScoreDetail;
import com.chinamobile.cmccwifi.datamodule.ReturnShareModule;
import com.chinamobile.cmccwifi.datamodule.ScoreDetail;
import com.chinamobile.cmccwifi.datamodule.ShareCodeModule;
import com.chinamobile.cmccwifi.datamodule.ShareDetailModule;
import com.chinamobile.cmccwifi.datamodule.ShareDetailTwoModule;
import com.chinamobile.cmccwifi.request.RequestXmlBuilder;
import com.chinamobile.cmccwifi.utils.AccountProvider;
import com.chinamobile.cmccwifi.utils.CmccWifiUtils;
import com.chinamobile.cmccwifi.utils.JsonUtils;
import com.chinamobile.cmccwifi.utils.LogUtil2;
import com.chinamobile.cmccwifi.utils.SharedPrefs;
import com.chinamobile.cmccwifi.utils.XmlToJsonUtils;
import com.chinamobile.cmccwifi.utils.XmlUtils;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.w3c.dom.Document;

public class ShareRecordHelper extends BaseHelper {

    private String TAG = ShareRecordHelper.class.getSimpleName();
    private Context ctx;
    private static ShareRecordHelper instance;
    /**
     * These URLs are built from this.host, which the superclass constructor has set by the time
     * field initialisers run. setHost rebuilds only the first three; the two score URLs keep their
     * fixed host.
     */
    private String SHARE_RECORDS_API = "https://" + this.host + ":7443/wlanscore/userShareDetails.service";
    private String GET_SHARE_SHARECODE_QUERY_API = "https://" + this.host + ":7443/wlanscore/shareInfo.service";
    private String UPLOAD_SHARE_CODE_API = "https://" + this.host + ":7443/wlanscore/recordShareCode.service";
    private String GET_COIN_RECORDS_API = "https://score.example:7443/wlanscore/incomeAndOutgoDetails.service";
    private String INCOME_AND_OUTGO_API = "https://score.example:7443/wlanscore/incomeAndOutgo.service";

    private Gson gson = new Gson();

    /**
     * Holds the id of the most recent post, or -1 when there is none. Each new request overwrites
     * it, so setCancel can reach only the latest one.
     */
    private int requestId = -1;

    /**
     * Receives every outcome: parsed model and error flag, or null. It is read only when a
     * callback fires, not when a request is posted.
     */
    private ShareRecordListener mCallBack;

    /**
     * Each constant tells the callback which model to parse the reply into.
     * EVENT_SHARE_RECORD_TWO_LIST is never posted; the callback switches to it when a share-record
     * reply has no array.
     */
    public enum ShareEvent {
        //用户流量提供者查询共享分利明细列表接口
        EVENT_SHARE_RECORD_TWO_LIST,

        EVENT_SHARE_RECORD_LIST,
        //查询共享码
        EVENT_GET_SHARE_QUERY,
        //上报共享码
        EVENT_UP_SHARE_CODE,
        //查询积分查询
        EVENT_GET_COIN_LIST,
        //查询积分查询
        EVENT_GET_COIN_TWO_LIST,
        // 领取积分
        EVENT_GET_COIN_REWARD,
        //校验用户登陆状态
        EVENT_CHECK_USER_LOGIN;
    }

    public ShareRecordHelper(Context context) {
        super(context);
        // Stores the context that getFromAssets and the reward bookkeeping later use for
        // resources, preferences and the account lookup.
        init(context);
    }

    public ShareRecordHelper(String host, Context context) {
        super(host, context);
        init(context);
    }

    private void init(Context context) {
        this.ctx = context;
    }

    @Override
    public void setHost(String host) {
        // The superclass stores the new host first, then the three host-dependent URLs are
        // rebuilt. Requests already posted keep the URL they were sent to.
        super.setHost(host);
        this.SHARE_RECORDS_API = "https://" + host + ":7443/wlanscore/userShareDetails.service";
        this.UPLOAD_SHARE_CODE_API = "https://" + host + ":7443/wlanscore/recordShareCode.service";
        this.GET_SHARE_SHARECODE_QUERY_API = "https://" + host + ":7443/wlanscore/shareInfo.service";
    }

    public void setNetCallBack(ShareRecordListener mCallBack) {
        this.mCallBack = mCallBack;
    }

    public static ShareRecordHelper getInstance(Context context) {
        // Created once and lazily, so the first caller's context stays in ctx for the rest of the
        // instance's life. Every later call only refreshes the token from the context it passes.
        if (instance == null) {
            instance = new ShareRecordHelper(context);
        }
        instance.setToken(context);
        return instance;
    }

    public void setCancel() {
        // Does nothing when there is no pending id. After a cancel it resets to -1, so a second
        // call is harmless.
        if (this.requestId != -1) {
            this.httpHandler.cancel(this.requestId);
            this.requestId = -1;
        }
    }


    public String getFromAssets(String url) {
        String str = "";
        // Reads the named asset line by line and joins the lines with no separator, so lines "a"
        // and "b" give "ab". The url parameter is reused to hold each line once the file is open.
        // Any exception gives "".
        try {
            Resources res = ctx.getResources();
            InputStream in = res.getAssets().open(url);
            InputStreamReader irs = new InputStreamReader(in);
            BufferedReader reader = new BufferedReader(irs);
            while ((url = reader.readLine()) != null)
                str += url;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
        return str;
    }

    //查询共享分利明细列表
    public void queryShareRecordList(RequestHeaderModule builder, int page, int page_size) {
        // Posts a paged share-record query; the reply is parsed under EVENT_SHARE_RECORD_LIST. Any
        // exception is dropped, and the listener is not told.
        try {
            // 获取xml文档
            Document doc;
            doc = RequestXmlBuilder.createPageDocument(builder, page, page_size);
            // A null document ends the call quietly: nothing is posted and the listener gets no
            // event.
            if (doc == null) {
                return;
            }

            // 请求内容
            String data = XmlUtils.toXmlString(doc);
            CmccWifiUtils.logMessage(TAG + "===queryShareRecordList url=" + SHARE_RECORDS_API);
            LogUtil2.logInfo(TAG, "queryShareRecordList url=" + SHARE_RECORDS_API);
            LogUtil2.logInfo(TAG, "queryShareRecordList data=" + data);
            CmccWifiUtils.logMessage("===queryShareRecordList data=" + data);

            ShareRecordCallback callback = new ShareRecordCallback(ShareEvent.EVENT_SHARE_RECORD_LIST);

            Hashtable<String, String> headers = new Hashtable<String, String>();
            headers.put("Content-Type", "UTF-8");
            // The timeout is set on the shared handler before each post, so it holds for this
            // request and for any later one that does not change it.
            this.httpHandler.setTimeout(20000L);
            // The returned id replaces any earlier pending id.
            requestId = this.httpHandler.post(SHARE_RECORDS_API, headers, data, data.length(), callback);
        } catch (Exception e) {
        }
    }

    //积分详情列表
    public void queryCoinRecordList(RequestHeaderModule builder, int type, int page, int page_size) {
        // Sends a typed, paged coin-detail query to the fixed score host. The reply is parsed as
        // MiCoinDetailModule. Exceptions are dropped without notifying the listener.
        try {
            // 获取xml文档
            Document doc;
            doc = RequestXmlBuilder.createTypeDocument(builder, type, page, page_size);
            if (doc == null) {
                return;
            }

            // 请求内容
            String data = XmlUtils.toXmlString(doc);

            CmccWifiUtils.logMessage(TAG + "===queryCoinRecordList url=" + GET_COIN_RECORDS_API);
            LogUtil2.logInfo(TAG, "queryCoinRecordList url=" + GET_COIN_RECORDS_API);
            LogUtil2.logInfo(TAG, "queryCoinRecordList request data = " + data);
            CmccWifiUtils.logMessage("===queryCoinRecordList request data = " + data);

            ShareRecordCallback callback = new ShareRecordCallback(ShareEvent.EVENT_GET_COIN_LIST);

            Hashtable<String, String> headers = new Hashtable<String, String>();
            headers.put("Content-Type", "UTF-8");
            this.httpHandler.setTimeout(20000L);
            requestId = this.httpHandler.post(GET_COIN_RECORDS_API, headers, data, data.length(), callback);

        } catch (Exception e) {
        }
    }

    //查询共享码
    public void queryShareCode(RequestHeaderModule builder) {
        // Sends a token-only query for the share code. The reply becomes a ShareCodeModule,
        // delivered under EVENT_GET_SHARE_QUERY.
        try {
            // 获取xml文档
            Document doc;
            doc = RequestXmlBuilder.createTokenDocument(builder);
            if (doc == null) {
                return;
            }
            // 请求内容
            String data = XmlUtils.toXmlString(doc);

            CmccWifiUtils.logMessage(TAG + "===queryShareCode url=" + GET_SHARE_SHARECODE_QUERY_API);
            LogUtil2.logInfo(TAG, "queryShareCode url=" + GET_SHARE_SHARECODE_QUERY_API);
            LogUtil2.logInfo(TAG, "queryShareCode data=" + data);
            CmccWifiUtils.logMessage("===queryShareCode data=" + data);

            ShareRecordCallback callback = new ShareRecordCallback(ShareEvent.EVENT_GET_SHARE_QUERY);

            Hashtable<String, String> headers = new Hashtable<String, String>();
            headers.put("Content-Type", "UTF-8");
            this.httpHandler.setTimeout(20000L);
            requestId = this.httpHandler.post(GET_SHARE_SHARECODE_QUERY_API, headers, data, data.length(), callback);
        } catch (Exception e) {
        }
    }

    //上报共享码
    public void upLoadShareCode(RequestHeaderModule builder, String shareCode) {
        // Reports a share code. The builder always receives the fixed argument 2 along with the
        // code, and the reply is parsed as ReturnShareModule.
        try {
            // 获取xml文档
            Document doc;
            doc = RequestXmlBuilder.uploadShareCode(builder, shareCode, 2);
            if (doc == null) {
                return;
            }
            // 请求内容
            String data = XmlUtils.toXmlString(doc);

            CmccWifiUtils.logMessage(TAG + "===upLoadShareCode url=" + UPLOAD_SHARE_CODE_API);
            LogUtil2.logInfo(TAG, "upLoadShareCode url=" + UPLOAD_SHARE_CODE_API);
            LogUtil2.logInfo(TAG, "upLoadShareCode data=" + data);
            CmccWifiUtils.logMessage("===upLoadShareCode data=" + data);
            ShareRecordCallback callback = new ShareRecordCallback(ShareEvent.EVENT_UP_SHARE_CODE);

            Hashtable<String, String> headers = new Hashtable<String, String>();
            headers.put("Content-Type", "UTF-8");
            this.httpHandler.setTimeout(20000L);
            requestId = this.httpHandler.post(UPLOAD_SHARE_CODE_API, headers, data, data.length(), callback);
        } catch (Exception e) {
        }
    }


    /**
     * One instance is created per request, so its event stays tied to that request. The
     * share-record branch can still change the event to signal which model it sent.
     */
    class ShareRecordCallback implements IAspHttpCallback {
        private ShareRecordHelper.ShareEvent event;

        public ShareRecordCallback(ShareRecordHelper.ShareEvent event) {
            super();
            this.event = event;
        }

        @Override
        public void handleRequestError(int requestId, int errorCode) {
            LogUtil2.logInfo("ShareRecordHttpCallBack handleRequestError", "arg0:" + requestId + "    arg1:" + errorCode);
            CmccWifiUtils.logMessage("ShareRecordHttpCallBack handleRequestError arg0:" + requestId + "    arg1:" + errorCode);
            mCallBack.notifyEvent(event, null, true);
        }

        /**
         * Both overloads forward in the same way. The MiCoinDetailModule one is used by the
         * coin-list branch, which holds that type.
         */
        private void dispatchResult(boolean error, BaseModule o) {
            mCallBack.notifyEvent(event, o, error);
        }

        private void dispatchResult(boolean error, MiCoinDetailModule o) {
            mCallBack.notifyEvent(event, o, error);
        }


        @Override
        public void handleRequestComplete(int requestId, int statusCode, Hashtable headers, InputStream input, int bodyLength) {
            LogUtil2.logInfo(TAG + " handleRequestComplete", "id:" + requestId + "    arg1:" + statusCode + "    arg2:" + headers + "    input:" + input + "    arg4:" + bodyLength);
            // This requestId is the handler's parameter, not the field. For -1 the method returns
            // without notifying the listener.
            if (requestId == -1) {
                return;
            }
            if (null != input) {
                // The whole body is decoded as UTF-8 before any parsing.
                String response = XmlUtils.readStream(input, "UTF-8");
                CmccWifiUtils.logMessage("ShareRecordHelper ## handleRequestComplete response =" + response);
                LogUtil2.logError(TAG, "ShareRecordCallBack ## response=" + response + "\n");
                // An empty body is reported as a null model with error=false.
                if (TextUtils.isEmpty(response)) {
                    mCallBack.notifyEvent(event, null, false);
                    return;
                }
                String jsonstr = XmlToJsonUtils.xmlToJson(response);
                // A detailList whose JSON has no '[' gets its detail object wrapped in brackets.
                // For example, {"r":{"detailList":{"detail":{"a":"1"}}}} first becomes
                // ...{"detail":[{"a":"1"}}}}. Replacing "}}}" then gives ...[{"a":"1"}]}}}. The
                // second replace acts on every "}}}" in the string, not only the last one.
                if (!jsonstr.contains("[") && jsonstr.contains("detailList")) {
                    jsonstr = jsonstr.replace("detail\":{", "detail\":[{");
                    jsonstr = jsonstr.replace("}}}", "}]}}");
                }
                LogUtil2.logInfo(TAG, "ShareRecordCallBack response ## " + jsonstr + "\n");
                CmccWifiUtils.logInfo("ShareRecordCallBack response=" + jsonstr);
                // An event with no case below is never reported to the listener.
                switch (event) {
                    case EVENT_GET_COIN_LIST:
                        try {
                            LogUtil2.logError(TAG, "ShareRecordCallBack EVENT_GET_COIN_LIST response=" + jsonstr + "\n");
                            MiCoinDetailModule miCoinDetailModule = gson.fromJson(jsonstr, MiCoinDetailModule.class);
                            LogUtil2.logInfo(TAG, "ShareRecordCallBack miCoinDetailModule=" + miCoinDetailModule.toString() + "\n");
                            dispatchResult(false, miCoinDetailModule);
                        } catch (JsonSyntaxException e) {
                            CmccWifiUtils.assertNotEmpty(e.getMessage());
                        }
                        break;

                    case EVENT_SHARE_RECORD_LIST:
                        try {
                            // After the patch above, any detailList reply contains '['. A reply
                            // without '[' is parsed as ShareDetailTwoModule, and the event becomes
                            // EVENT_SHARE_RECORD_TWO_LIST so the listener can tell the two shapes
                            // apart.
                            if (jsonstr.contains("[")) {
                                ShareDetailModule shareDetailModule = gson.fromJson(jsonstr, ShareDetailModule.class);
                                dispatchResult(false, shareDetailModule);
                            } else {
                                event = ShareEvent.EVENT_SHARE_RECORD_TWO_LIST;
                                ShareDetailTwoModule twoModule = gson.fromJson(jsonstr, ShareDetailTwoModule.class);
                                dispatchResult(false, twoModule);
                            }
                        } catch (JsonSyntaxException e) {
                            CmccWifiUtils.assertNotEmpty(e.getMessage());
                        }
                        break;

                    case EVENT_GET_SHARE_QUERY:
                        try {
                            ShareCodeModule shareCodeModule = gson.fromJson(jsonstr, ShareCodeModule.class);
                            dispatchResult(false, shareCodeModule);
                        } catch (JsonSyntaxException e) {
                            CmccWifiUtils.assertNotEmpty(e.getMessage());
                        }
                        break;

                    case EVENT_UP_SHARE_CODE:
                        try {
                            ReturnShareModule returnShareModule = gson.fromJson(jsonstr, ReturnShareModule.class);
                            dispatchResult(false, returnShareModule);
                        } catch (JsonSyntaxException e) {
                            CmccWifiUtils.assertNotEmpty(e.getMessage());
                        }
                        break;

                    case EVENT_CHECK_USER_LOGIN:
                        try {
                            LogUtil2.logDebug("EVENT_CHECK_USER_LOGIN", jsonstr);
                            CheckLoginModule moduleLogin = gson.fromJson(jsonstr, CheckLoginModule.class);
                            dispatchResult(false, moduleLogin);

                        } catch (JsonSyntaxException e) {
                            CmccWifiUtils.assertNotEmpty(e.getMessage());
                        }
                        break;
                    case EVENT_GET_COIN_REWARD:
                        try {
                            ReturnScoreDetail returnScoreDetail = gson.fromJson(jsonstr, ReturnScoreDetail.class);
                            // If the reply's error message contains "10" or "已领取过", today's claim
                            // for the current account is recorded in preferences. That record is
                            // written before the reply is dispatched.
                            if (returnScoreDetail != null && (returnScoreDetail.root.responseHeader.errorMessage.contains("10") || returnScoreDetail.root.responseHeader.errorMessage.contains("已领取过"))) {
                                //今日可以领取，但是已经领取过
                                String phoneNum = AccountProvider.getInstance(ctx).getAccountOfType(5).getName();
                                // The preference holds a JSON list of "phone#date" strings. When
                                // the preference is empty, a new empty list is used.
                                String mItemInfo = SharedPrefs.getString(ctx, "share_prefer_get_coin_phone_time_success", "");
                                List<String> phoneTimeArray = new ArrayList<>();
                                if (!TextUtils.isEmpty(mItemInfo)) {
                                    phoneTimeArray = JsonUtils.fromJson(mItemInfo, new TypeToken<List<String>>() {
                                    }.getType());
                                }

                                // An entry is added only when no stored string contains both this
                                // phone and today's date. With "P#D" already stored, a second
                                // claim by P on day D writes nothing.
                                boolean shouldAdd = true;
                                for (String str : phoneTimeArray) {
                                    if (str.contains(phoneNum) && str.contains(CmccWifiUtils.getCurrentDate())) {
                                        shouldAdd = false;
                                        break;
                                    }
                                }

                                if (shouldAdd) {
                                    phoneTimeArray.add(phoneNum + "#" + CmccWifiUtils.getCurrentDate());
                                    // The whole list is written back. Older dates are kept, so the
                                    // list only grows.
                                    SharedPrefs.putString(ctx, "share_prefer_get_coin_phone_time_success", JsonUtils.toJson(phoneTimeArray));
                                }
                            }

                            // The model is dispatched whether or not the claim was recorded, and
                            // also when Gson returned null.
                            dispatchResult(false, returnScoreDetail);
                        } catch (JsonSyntaxException e) {
                            CmccWifiUtils.assertNotEmpty(e.getMessage());
                        }
                        break;
                }
            } else {
                mCallBack.notifyEvent(event, null, false);
            }
        }
    }


    // 领取积分
    public void receiveAndConsume(RequestHeaderModule builder, List<ScoreDetail> scoreDetails) {
        // Builds a document from the score details and posts it to the fixed income-and-outgo URL.
        // The reply is handled under EVENT_GET_COIN_REWARD.
        try {
            // 获取xml文档
            Document doc;
            doc = RequestXmlBuilder.createScoreDetailDocument(builder, scoreDetails);
            if (doc == null) {
                return;
            }
            // 请求内容
            String data = XmlUtils.toXmlString(doc);

            CmccWifiUtils.logMessage(TAG + "===receiveAndConsume url=" + INCOME_AND_OUTGO_API);
            LogUtil2.logInfo(TAG, "receiveAndConsume url=" + INCOME_AND_OUTGO_API);
            LogUtil2.logInfo(TAG, "receiveAndConsume data=" + data);
            CmccWifiUtils.logMessage("===receiveAndConsume data=" + data);
            ShareRecordCallback callback = new ShareRecordCallback(ShareEvent.EVENT_GET_COIN_REWARD);

            Hashtable<String, String> headers = new Hashtable<String, String>();
            headers.put("Content-Type", "UTF-8");
            this.httpHandler.setTimeout(20000L);
            requestId = this.httpHandler.post(INCOME_AND_OUTGO_API, headers, data, data.length(), callback);
        } catch (Exception e) {
            // Only this request method prints the stack trace of a failure. The listener is still
            // not notified.
            e.printStackTrace();
        }
    }
}
