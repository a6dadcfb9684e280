/*
 * Builds the page address for a scene operation and posts it to the caller's Handler. operateScene
 * checks login through the registered scan-param callback. With usable credentials it reports the
 * token, and on success the returned uuid is appended to the URL. When the user is not logged in
 * or any step fails, dealOperateVerify runs without a uuid. Results reach the Handler as messages:
 * type 9 carries the token request and type 4 the final URL.
 */
package com.evledex.scanlib.module.scene.operate;

import android.content.Context;
import android.os.Handler;

import com.evledex.scanlib.core.CallbackHolder;
import com.evledex.scanlib.core.ScanRequestManager;
import com.evledex.scanlib.core.ServerConfig;
import com.evledex.scanlib.data.bean.ScanLoginParam;
import com.evledex.scanlib.request.task.BaseScanRequest;
import com.evledex.scanlib.task.Request2;
import com.evledex.scanlib.task.RequestListener;
import com.evledex.scanlib.interfaces.callback.IGetScanParamCallback;
import com.evledex.scanlib.module.scene.model.ReportTokenResponse;
import com.evledex.scanlib.util.LogUtil2;
import com.evledex.scanlib.util.StringCipher;
import com.evledex.scanlib.util.StringUtil;

/**
 * 场景操作处理：已登录时先上报token，再生成操作页面地址
 */
public class SceneOperateHandle {

    private final String TAG = "SceneOperateHandle";
    
    /**
     * Used to reach ScanRequestManager, ServerConfig and StringCipher.
     */
    private Context context;
    private Handler handler;

    public SceneOperateHandle(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
    }

    /**
     * With no Handler the message is dropped silently, so the URL then reaches no one.
     */
    private void sendMessage(int mtype, Object obj) {
        if (this.handler != null) {
            this.handler.obtainMessage(mtype, obj).sendToTarget();
        }
    }

    /**
     * Continues without a uuid, which gives the URL form with only appId and platform added.
     */
    private void fallbackToOperate(final String url) {
        dealOperateVerify(url, null);
    }

    /**
     * 上报token
     */
    private void reportToken(final String url, String sceneId, String passId, String uid, String token, String phoneNumber) {
        LogUtil2.infoTagged(TAG, "operate scene report token");
        // Every path through this listener ends in exactly one dealOperateVerify call: with the
        // uuid on an "S_OK" reply, otherwise through fallbackToOperate.
        RequestListener listener = new RequestListener() {
            @Override
            public void onError(int errorCode, String error) {
                // 上报token失败，不带uuid继续
                fallbackToOperate(url);
            }

            @Override
            public void onComplete(Request2 request) {
                BaseScanRequest reportTokenRequest = (BaseScanRequest) request;
                if (reportTokenRequest.response != null && reportTokenRequest.response instanceof ReportTokenResponse) {
                    ReportTokenResponse response = (ReportTokenResponse) reportTokenRequest.response;
                    if (response.code.equals("S_OK")) {
                        // A success reply without a "var" object gives a null uuid, which
                        // dealOperateVerify treats the same as the fallback.
                        String uuid = response.getTokenInfo() != null ? response.getTokenInfo().getUuid() : null;
                        // 处理token上报的回调
                        dealOperateVerify(url, uuid);
                        return;
                    }
                } else {
                    LogUtil2.errorTagged(TAG, "handleOperateScene: mType is null or is not ReportTokenResponse");
                }
                fallbackToOperate(url);
            }
        };
        Request2 reportTokenRequest = ScanRequestManager.getInstance(context).reportTokenWithOperate(sceneId, passId, uid, token, phoneNumber, listener);
        // The request object goes to the Handler as message type 9, and the listener above is what
        // carries the flow on once it completes.
        sendMessage(9, reportTokenRequest);
    }

    private void dealOperateVerify(final String url, String uuid) {
        LogUtil2.infoTagged(TAG, "dealOperateVerify is called");
        String realUrl;
        // A null or empty uuid picks the first form; url "u?x=1" with appId "A" gives
        // "u?x=1&appId=A&platform=Android". The url must already carry a query string, since
        // parameters are joined with "&".
        if (StringUtil.isEmpty(uuid)) {
            // h5取号流程
            LogUtil2.infoTagged(TAG, "H5取号流程");
            realUrl = String.format("%s&appId=%s&platform=Android",
                    url,
                    ServerConfig.getInstance(context).getAppId());
        } else {
            // 非h5取号流程
            LogUtil2.infoTagged(TAG, "非H5取号流程");
            realUrl = String.format("%s&appId=%s&platform=Android&uuid=%s",
                    url,
                    ServerConfig.getInstance(context).getAppId(),
                    uuid);
        }
        // Message type 4 carries the finished URL for both forms.
        sendMessage(4, realUrl);
    }

    public void operateScene(final String url, String sceneId) {
        LogUtil2.buildTag("operate scene is called");
        // 处理已登录情况
        IGetScanParamCallback iGetScanParamCallback = CallbackHolder.getInstance().getScanParamCallback();

        LogUtil2.infoTagged(TAG, "getAppLoginState will invoke");
        // A missing callback counts as not logged in.
        boolean isLogined = false;
        if (iGetScanParamCallback != null) {
            isLogined = iGetScanParamCallback.getAppLoginState();
        }

        if (!isLogined) {
            fallbackToOperate(url);
            return;
        }
        LogUtil2.infoTagged(TAG, "getScanLoginParam will invoke");
        // The callback is non-null here, because isLogined can only be true when it was set.
        ScanLoginParam scanLoginParam = iGetScanParamCallback.getScanLoginParam();

        LogUtil2.infoTagged(TAG, "ScanLoginParam:" + (scanLoginParam != null ? scanLoginParam.toString() : null));

        // Credentials are usable with a token, or with both passId and uid. Token "t" with empty
        // passId and uid is valid. An empty token with passId "p" and an empty uid is invalid.
        boolean loginParamInvalid = (scanLoginParam == null || (StringUtil.isEmpty(scanLoginParam.getToken())
                && (StringUtil.isEmpty(scanLoginParam.getPassId()) || StringUtil.isEmpty(scanLoginParam.getUid()))));
        if (loginParamInvalid) {
            fallbackToOperate(url);
            return;
        }
        String phoneNumber = scanLoginParam.getPhoneNumber();
        // The phone number is run through StringCipher and sent as phoneKey.
        String ciPhonekey = StringCipher.cipher(context, phoneNumber);

        reportToken(url, sceneId, scanLoginParam.getPassId(), scanLoginParam.getUid(), scanLoginParam.getToken(), ciPhonekey);
    }
}
