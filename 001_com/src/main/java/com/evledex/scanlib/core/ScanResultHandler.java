/*
 * Takes the text decoded from a live scan or an album image and routes it to one of three paths:
 * interception by a registered listener, a URL path (trust check, security check, then dispatch by
 * sceneId), or remote analysis of the text. Each path ends in a web page, a text display, a risk
 * result page, a restart or an error. Work runs on started threads and in request listeners, and
 * every UI effect is posted as a numbered message to one Handler that drives the capture activity
 * and the loading dialog. Started requests are kept in a list so cancelTasks can detach their
 * listeners.
 */
package com.evledex.scanlib.core;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.google.zxing.Result;
import com.evledex.scanlib.R;
import com.evledex.scanlib.data.bean.ScanLoginParam;
import com.evledex.scanlib.interfaces.callback.IGetScanParamCallback;
import com.evledex.scanlib.interfaces.listener.ScanProcessListener;
import com.evledex.scanlib.model.RiskLevel;
import com.evledex.scanlib.module.login.umc.UmcLoginHandler;
import com.evledex.scanlib.module.scene.operate.SceneOperateHandle;
import com.evledex.scanlib.module.web.WebActivity;
import com.evledex.scanlib.request.ScanErrorMessages;
import com.evledex.scanlib.request.message.response.AnalyseQrCodeResponse;
import com.evledex.scanlib.request.message.response.CheckUrlResponse;
import com.evledex.scanlib.request.message.response.ReportTokenResponse;
import com.evledex.scanlib.request.task.AnalyseQrCodeRequest;
import com.evledex.scanlib.request.task.BaseScanRequest;
import com.evledex.scanlib.request.task.CheckUrlRequest;
import com.evledex.scanlib.request.task.ReportTokenRequest;
import com.evledex.scanlib.task.Request2;
import com.evledex.scanlib.task.RequestListener;
import com.evledex.scanlib.util.LoadingDialogHelper;
import com.evledex.scanlib.util.LogUtil2;
import com.evledex.scanlib.util.QrCodeHelper;
import com.evledex.scanlib.util.StringUtil;
import com.evledex.scanlib.zxing.activity.CaptureActivity;

import java.util.Collections;
import java.util.LinkedList;

/**
 * 扫描结果处理
 */
public class ScanResultHandler {
    /**
     * Message 0 shows this dialog. Messages 1 and 4 dismiss it, so every path that shows it must
     * end in one of them.
     */
    private LoadingDialogHelper loadingDialogHelper;
    private CaptureActivity activity;
    /**
     * Requests started by this object. Items are added directly on the worker-thread paths and,
     * through message 9, on the handler's thread. cancelTasks empties the list.
     */
    private LinkedList<BaseScanRequest> tasks;
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // 显示loading
                    loadingDialogHelper.show(activity);
                    break;
                case 1:
                    // 关闭loading
                    loadingDialogHelper.dismiss();
                    break;
                case 2: {
                    //显示错误信息
                    String errorHint = (String) msg.obj;
                    activity.showErrorMessage(errorHint);
                }
                break;
                case 4:
                    loadingDialogHelper.dismiss();
                    // 跳转页面
                    openWebAndFinish((String) msg.obj);
                    break;
                case 5:
                    activity.showText((String) msg.obj);
                    break;
                case 6: {
                    // The type and url keys are filled by showResultPage, which sends its data as
                    // a Bundle rather than in msg.obj.
                    if (msg.getData() == null) return;
                    String type = msg.getData().getString("type");
                    String url = msg.getData().getString("url");
                    activity.showResult(type, url);
                }
                break;
                case 7:
                    // 重启扫描
                    activity.restartScan();
                    break;
                case 8:
                    // 关闭页面
                    activity.finish();
                    break;
                case 9: //增加的请求任务
                    // Requests created inside the gateway login callback arrive here, so they are
                    // added to tasks on the handler's thread and cancelTasks can reach them too.
                    if (msg.obj != null && msg.obj instanceof BaseScanRequest) {
                        if (tasks != null)
                            tasks.add((BaseScanRequest) msg.obj);
                    }
                    break;
                default:
                    super.handleMessage(msg);
            }
        }
    };

    /**
     * Only stores references. No request or thread starts until startScan, performScanResult or
     * dealScanResult is called.
     */
    public ScanResultHandler(CaptureActivity captureActivity) {
        this.activity = captureActivity;
        loadingDialogHelper = new LoadingDialogHelper();
        tasks = new LinkedList<>();
    }

    /**
     * 发送消息给Handler
     *
     * @param what
     * @param obj
     */
    private void sendMessage(int what, Object obj) {
        // Messages sent from one thread are handled in the order they were sent. This is why pairs
        // such as 1 then 2, or 1 then 7, always dismiss the dialog before the next effect.
        Message message = handler.obtainMessage(what, obj);
        message.sendToTarget();
    }

    /**
     * 取消异步任务
     */
    public void cancelTasks() {
        // For each recorded request, the listener is detached, then the list is cleared. When the
        // list is empty nothing happens.
        if (tasks != null && tasks.size() > 0) {
            for (BaseScanRequest task : tasks) {
                task.detachListener();
            }
            tasks.clear();
        }
    }

    /**
     * 处理识别返回的结果
     *
     * @param rawResult 扫描结果
     */
    public void performScanResult(final Result rawResult) {
        //在子线程中处理扫描结果
        new Thread(new Runnable() {
            // Runs dealScanResult on its own thread, so the network requests it starts are not
            // begun on the caller's thread.
            @Override
            public void run() {
                dealScanResult(rawResult);
            }
        }, "performScanResultThread").start();
    }

    /**
     * 开始获取二维码/条形码结果
     *
     * @param path     获取内容源
     * @param codeType 编码类型
     * @param from     内容来源
     */
    public void startScan(String path, int codeType, int from) {
        // The loading dialog appears before decoding. ResultFetchThread dismisses it once decoding
        // returns.
        sendMessage(0, null);

        // Decodes the image at path on a separate thread and then feeds the result into
        // performScanResult.
        ResultFetchThread resultFetchTask = new ResultFetchThread(path, codeType, from);
        resultFetchTask.start();
    }

    /**
     * 处理扫描结果
     *
     * @param rawResult
     */
    public void dealScanResult(final Result rawResult) {
        // A missing result or empty text shows the scan-failed string and goes no further. No
        // loading dialog was shown on this path, so no dismiss is needed.
        if (rawResult == null || StringUtil.isEmpty(rawResult.getText())) {
            sendMessage(2, activity.getString(R.string.sc_scan_fail));
            return;
        }
        String result = rawResult.getText();

        LogUtil2.debugTagged("DealScanResult", "扫描结果：" + result);

        //扫码拦截处理
        ScanProcessListener listener = CallbackHolder.getInstance().getProcessListener();
        // When a registered listener returns true, it has consumed the text: the page is closed
        // and no request is made.
        if (listener != null && listener.onInterceptScanResult(result)) {
            //扫描结果被拦截，则关闭页面
            sendMessage(8, null);
            return;
        }
        // 加载loading
        sendMessage(0, null);
        // 检测是否是网址
        if (StringUtil.isHttpUrl(result)) {
            // 检测网址安全
            routeScanUrl(result);
        } else {// 非网址，则远程解析
            // Text that is not an http URL goes to remote analysis. Both branches leave the dialog
            // shown above to be dismissed by their result or error message.
            handleScanResult(rawResult);
        }
    }

    /**
     * 检验扫码地址的安全性
     *
     * @param url 待验证地址
     */
    private void checkUrlSecurity(final String url) {
        // Every failure is treated as the timeout risk level and shown on the result page. Only a
        // first result whose checkret equals the SECURITY code continues to dispatchScene. Any
        // other level is shown on the result page.
        RequestListener requestListener = new RequestListener() {
            @Override
            public void onError(int errorCode, String errorTip) {
                showResultPage(RiskLevel.OVERTIME.getCode(), url);
            }

            @Override
            public void onComplete(Request2 request) {
                BaseScanRequest task = (BaseScanRequest) request;
                if (task.response != null && task.response instanceof CheckUrlResponse) {
                    CheckUrlResponse response = (CheckUrlResponse) task.response;

                    // A code other than S_OK skips the inner block and reaches the timeout
                    // handling at the end of the method.
                    if (response.code.equals("S_OK")) {
                        //成功获得到结果
                        if (response.getResults() != null && response.getResults().size() > 0) {
                            // Only one URL is sent in the request, so only the first result is
                            // read.
                            CheckUrlResponse.CheckUrlResult result = response.getResults().get(0);
                            //判断安全等级
                            if (!RiskLevel.SECURITY.getCode().equals(result.getCheckret())) {
                                showResultPage(result.getCheckret(), url);
                            } else {
                                dispatchScene(url);
                            }
                            return;
                        } else {
                            LogUtil2.errorTagged("DealScanResult", "The server returned json data illegal");
                        }
                    }
                } else {
                    LogUtil2.errorTagged("DealScanResult", "checkUrlSecurity: mType is null or is not CheckUrlResponse");
                }
                // Reached for a non-S_OK code, an empty result list, or a response of the wrong
                // type. The user sees the result page at the timeout level.
                showResultPage(RiskLevel.OVERTIME.getCode(), url);//失败时按超时处理
            }
        };

        // Kept in tasks so cancelTasks can detach this listener.
        CheckUrlRequest request = ScanRequestManager.getInstance(activity).checkSecurity(Collections.singletonList(url), requestListener);
        tasks.add(request);
    }

    /**
     * 处理来源于客户意图的扫码
     *
     * @param url
     * @param sceneId
     */
    private void handleOperateScene(String url, String sceneId) {
        LogUtil2.info("handleOperateScene called");
        // Receives this class's handler along with the activity. The rest of this path is handled
        // there.
        SceneOperateHandle operateHandle = new SceneOperateHandle(activity, handler);
        operateHandle.operateScene(url, sceneId);
    }

    /**
     * 判断是否属于客户端登录，并调用对应的处理方法
     *
     * @param url     扫码地址
     * @param sceneId 当前场景id
     * @param uuid    流水号
     */
    private void dispatchUmcLogin(String url, String sceneId, String uuid) {
        // 判断登录态
        IGetScanParamCallback callback = CallbackHolder.getInstance().getScanParamCallback();
        LogUtil2.infoTagged("DealScanResult", "getAppLoginState will invoke");
        // False when no callback is registered, which sends the user back to scanning.
        boolean isLogin = callback != null && callback.getAppLoginState();
        if (!isLogin) { //上游应用没有登录，则重新扫描
            // 关闭对话框
            sendMessage(1, null);
            // Posted after message 1, so the dialog closes before the scan restarts.
            sendMessage(7, null);
        } else {
            LogUtil2.infoTagged("DealScanResult", "getScanLoginParam will invoke");
            ScanLoginParam loginParam = callback.getScanLoginParam();
            LogUtil2.infoTagged("DealScanResult", "ScanLoginParam:" + (loginParam != null ? loginParam.toString() : null));
            // Counts as UMC login when the token is non-empty, or when both passId and uid are
            // non-empty. Example: token empty, passId "p" and uid empty gives false, so the path
            // goes to dealNotUmcLogin.
            boolean isUmcLogin = loginParam != null
                    && (!StringUtil.isEmpty(loginParam.getToken())
                    || (!StringUtil.isEmpty(loginParam.getPassId()) && !StringUtil.isEmpty(loginParam.getUid())));
            if (isUmcLogin) {
                LogUtil2.infoTagged("DealScanResult", "isUmcLogin");
                // The phone number is masked with StringUtil.maskText before it goes into the
                // report request.
                handleLoginScene(url, sceneId, uuid,
                        loginParam.getPassId(), loginParam.getUid(), loginParam.getToken(), StringUtil.maskText(loginParam.getPhoneNumber()));
            } else {
                LogUtil2.infoTagged("DealScanResult", "isNotUmcLogin");
                dealNotUmcLogin(url);
            }
        }
    }

    /**
     * 处理由上游应用登录所发起的扫码
     *
     * @param url         二维码地址
     * @param sceneId     当前场景id
     * @param uuid        流水号
     * @param passId      登录的凭据
     * @param uid         登录的用户id
     * @param token       口令，登录口令
     * @param phoneNumber
     */
    private void handleLoginScene(final String url, String sceneId, String uuid, String passId, String uid, String token, String phoneNumber) {
        RequestListener requestListener = new RequestListener() {
            @Override
            public void onError(int errorCode, String errorTip) {
                // Network errors go through showError, which dismisses the dialog and shows a tip
                // for the error code.
                showError(String.valueOf(errorCode), errorTip);
            }

            @Override
            public void onComplete(Request2 request) {
                BaseScanRequest task = (BaseScanRequest) request;
                if (task.response != null && task.response instanceof ReportTokenResponse) {
                    ReportTokenResponse response = (ReportTokenResponse) task.response;

                    if (response.code.equals("S_OK")) {//S_OK
                        String redirectUrl = String.format("%s&appId=%s&platform=Android", url, ServerConfig.getInstance(activity).getAppId());
                        sendMessage(4, redirectUrl);
                    } else {
                        // The server summary is only logged. The text the user sees comes from
                        // ScanErrorMessages for response.code.
                        showError(response.code, response.summary);
                    }
                } else {
                    LogUtil2.errorTagged("DealScanResult", "handleLoginScene: mType is null or is not ReportTokenResponse");
                    // The fixed code 999 marks an unexpected response type, and the internal-error
                    // string is passed as the summary.
                    showError(String.valueOf(999), activity.getString(R.string.sc_internal_error));//内部错误
                }
            }
        };
        // Kept in tasks so cancelTasks can detach this listener.
        ReportTokenRequest request = ScanRequestManager.getInstance(activity).reportToken(sceneId, uuid, passId, uid, token, phoneNumber, requestListener);
        // 将请求加入集合，并执行
        tasks.add(request);
    }


    /**
     * 分发扫描地址：可信任地址直接处理，否则先检测地址安全性
     *
     * @param url
     */
    private void routeScanUrl(final String url) {
        //如果是可信任的url,则直接跳转
        if (ServerConfig.getInstance(activity).isTrustedUrl(url)) {
            //url跳转。
            dispatchScene(url);
        } else {
            // URLs not on the trusted list pass through the security check before any dispatch.
            checkUrlSecurity(url);
        }
    }

    /**
     * 根据所用来源处理请求（客户端登录或将二维码解析上传，返回结果）
     *
     * @param url 扫描的地址
     */
    private void dispatchScene(String url) {
        // An empty URL returns here without posting any message.
        if (StringUtil.isEmpty(url)) {
            return;
        }
        //用来区分此请求是客户端登录或是扫码即登录
        Uri uri = Uri.parse(url);
        // Only sceneId values "1", "3" and "12" have their own handling. A URL without sceneId, or
        // with another value such as "5", falls through to remoteAnalyse.
        if (uri.getQueryParameterNames().contains("sceneId")) {
            String sceneId = uri.getQueryParameter("sceneId");
            String uuid = uri.getQueryParameter("uuid");
            //客户端登录
            if ("1".equals(sceneId)) {
                dispatchUmcLogin(url, sceneId, uuid);
                return;
            }

            //需要具有意图的操作
            if ("3".equals(sceneId)) {
                handleOperateScene(url, sceneId);
                return;
            }
            if ("12".equals(sceneId)) {
                handleCMCCScene(url, sceneId, uuid);
                return;
            }
        }
        remoteAnalyse(url);
    }

    /**
     * 处理移动登录信息
     *
     * @param url
     * @param sceneId
     * @param uuid
     */
    private void handleCMCCScene(String url, String sceneId, String uuid) {
        LogUtil2.info("handleCMCCScene called");
        // onLoginResult posts message 9, so the gateway request is added to tasks on the handler's
        // thread. onRedirectUrl posts message 4, which opens the page and closes this one.
        UmcLoginHandler loginHandler = new UmcLoginHandler(activity, new UmcLoginHandler.LoginCallback() {
            @Override
            public void onLoginResult(BaseScanRequest scanRequest) {
                sendMessage(9, scanRequest);
            }

            @Override
            public void onRedirectUrl(String url) {
                sendMessage(4, url);
            }
        });

        loginHandler.startGatewayLogin(url, sceneId, uuid);
    }

    /**
     * 非网址的扫描结果，远程解析其文本
     *
     * @param rawResult 扫描结果
     */
    private void handleScanResult(Result rawResult) {
        // The whole decoded text is sent for server-side analysis, the same as a URL with no known
        // sceneId.
        remoteAnalyse(rawResult.getText());
    }


    /**
     * 根据接口显示对应的错误信息
     *
     * @param code    错误码
     * @param summary 默认的错误信息提示
     */
    private void showError(String code, String summary) {
        // Only the code selects the tip shown. The summary appears only in this log line.
        LogUtil2.errorTagged("DealScanResult", "code:" + code + ",summary:" + summary);
        // Dismisses before the error text, so the two messages run in that order on the handler.
        sendMessage(1, null);
        //提示，并设置对应的监听
        sendMessage(2, ScanErrorMessages.getErrorTip(activity, code));
    }


    /**
     * 调用扫描结果显示页面
     *
     * @param type 扫描结果等级
     * @param url  扫描结果地址
     */
    private void showResultPage(String type, String url) {
        //加载对话框消失
        sendMessage(1, null);
        //发送显示扫描结果页面消息
        Message msg = handler.obtainMessage(6);
        Bundle bundle = new Bundle();
        bundle.putString("type", type);
        bundle.putString("url", url);
        msg.setData(bundle);
        msg.sendToTarget();
    }

    /**
     * 未使用UMC登录时，直接跳转到扫码地址
     */
    private void dealNotUmcLogin(String url) {
        LogUtil2.infoTagged("DealScanResult", "dealNotUmcLogin is called");
        String redirectUrl = String.format("%s&appId=%s&platform=Android" + "&isUmcLogin=2", url, ServerConfig.getInstance(activity).getAppId());
        sendMessage(4, redirectUrl);
    }

    /**
     * 远程解析
     *
     * @param qrUrl 扫描的地址
     */
    private void remoteAnalyse(final String qrUrl) {
        RequestListener listener = new RequestListener() {
            @Override
            public void onError(int errorCode, String errorTip) {
                showError(String.valueOf(errorCode), errorTip);
            }

            @Override
            public void onComplete(Request2 request) {
                BaseScanRequest task = (BaseScanRequest) request;
                if (task.response != null && task.response instanceof AnalyseQrCodeResponse) {
                    AnalyseQrCodeResponse response = (AnalyseQrCodeResponse) task.response;
                    // A result URL that starts with http is opened through message 4, which also
                    // dismisses the dialog. Any other non-empty value is shown as text after an
                    // explicit dismiss.
                    if (response.getVar() != null && !StringUtil.isEmpty(response.getVar().getResultUrl())) {
                        String resultUrl = response.getVar().getResultUrl();
                        if (StringUtil.isHttpUrl(resultUrl)) {
                            sendMessage(4, resultUrl);
                        } else {
                            //显示文字信息
                            sendMessage(1, null);
                            sendMessage(5, resultUrl);
                        }
                        return;
                    } else {
                        LogUtil2.errorTagged("DealScanResult", "The server returned json data illegal");
                        // The literal summary is only logged. The user sees the tip mapped from
                        // code 999.
                        showError(String.valueOf(999), "响应数据解析类型不支持");
                    }
                } else {
                    LogUtil2.errorTagged("DealScanResult", "remoteAnalyseScanResult: mType is null or is not AnalyseQRCodeResponse");
                    showError(String.valueOf(999), activity.getString(R.string.sc_internal_error));//内部错误
                }
            }
        };

        // Kept in tasks so cancelTasks can detach this listener.
        AnalyseQrCodeRequest request = ScanRequestManager.getInstance(activity).analyzeOnline(qrUrl, listener);
        // 将请求加入集合，并执行
        tasks.add(request);
    }


    /**
     * 开启网页并关闭扫码页面
     *
     * @param url 扫描的地址
     */
    private void openWebAndFinish(String url) {
        // Message 8 is queued behind the message currently being handled, so the activity finishes
        // after startActivity has been called.
        openWebPage(url);
        sendMessage(8, null);
    }

    /**
     * 打开网页
     *
     * @param url 扫描的地址
     */
    private void openWebPage(String url) {
        Intent intent = new Intent();
        intent.setClass(activity, WebActivity.class);
        // NEW_TASK together with CLEAR_TOP. The page receives the address in the "URL" extra.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("URL", url);
        activity.startActivity(intent);
    }

    /**
     * Holds the image source, the code type and the origin for one album decode. One thread is
     * created for each startScan call.
     */
    private class ResultFetchThread extends Thread {
        private String content;
        private int codeType;
        private int codeFromType;

        ResultFetchThread(String filePath, int codeType, int codeFromType) {
            this.content = filePath;
            this.codeType = codeType;
            this.codeFromType = codeFromType;
        }

        @Override
        public void run() {
            super.run();
            // A decode failure can return null. dealScanResult then turns a null result into the
            // scan-failed message.
            Result rawResult = QrCodeHelper.decodeMultiCodeFromAlbum(content, codeType, codeFromType);
            //关闭进度条
            sendMessage(1, null);
            // Closes the dialog shown by startScan first. performScanResult then starts another
            // thread, and on the URL and text paths dealScanResult shows the loading dialog again.
            performScanResult(rawResult);
        }
    }

}
