/*
 * Builds and starts the scan library's network requests. Each public method pairs a request task
 * with a response parser and the caller's listener, then attaches a body built from its arguments.
 * It hands the task to the shared ScanTaskExecutor and returns the task. Responses reach the
 * caller through the listener, and the returned task gives the caller a handle on the request.
 * Every request uses the application context captured when the singleton is first created.
 */
package com.evledex.scanlib.core;

import android.content.Context;

import com.evledex.scanlib.module.login.scene.SceneReportParam;
import com.evledex.scanlib.request.ScanTaskExecutor;
import com.evledex.scanlib.request.message.param.ContentRequestBody;
import com.evledex.scanlib.request.message.param.UrlListRequestBody;
import com.evledex.scanlib.request.message.param.UserInfoRequestBody;
import com.evledex.scanlib.request.parser.AnalyseQrCodeParser;
import com.evledex.scanlib.request.parser.CheckUrlParser;
import com.evledex.scanlib.request.parser.ReportTokenParser;
import com.evledex.scanlib.request.task.AnalyseQrCodeRequest;
import com.evledex.scanlib.request.task.CheckUrlRequest;
import com.evledex.scanlib.request.task.ReportTokenRequest;
import com.evledex.scanlib.task.RequestListener;
import com.evledex.scanlib.util.LogUtil2;

import java.util.List;

/**
 * 请求管理器
 */
public class ScanRequestManager {

    /**
     * Tag passed to LogUtil2.debugTagged for each call logged in this class.
     */
    private final static String TAG = "b";
    private Context context;
    private static ScanRequestManager instance;

    /**
     * 获取单例
     */
    public static ScanRequestManager getInstance(Context context) {
        // Only the context from the first call is used. Later calls return the same manager and
        // ignore their argument.
        if (instance == null) {
            synchronized (ScanRequestManager.class) {
                if (instance == null) {
                    instance = new ScanRequestManager(context);
                }
            }
        }
        return instance;
    }

    // 私有构造函数
    private ScanRequestManager(Context context) {
        // Stores the application context rather than the caller's, so the long-lived singleton
        // does not hold a reference to a short-lived activity.
        this.context = context.getApplicationContext();
    }

    /**
     * 在线解析二维码
     *
     * @param content
     * @param listener
     */
    public AnalyseQrCodeRequest analyzeOnline(String content,
                                              RequestListener listener) {
        LogUtil2.debugTagged(TAG,"onlineAnalyzeScanResult called");
        // Each call gets its own parser and request objects. The scanned text goes unchanged into
        // a ContentRequestBody.
        AnalyseQrCodeParser analyseQrCodeParser = new AnalyseQrCodeParser();
        AnalyseQrCodeRequest analyseQrCodeRequest = new AnalyseQrCodeRequest(
                context, analyseQrCodeParser, listener);
        ContentRequestBody requestBody = new ContentRequestBody(content);
        analyseQrCodeRequest.setRequestBody(requestBody);
        // The task is returned once it has been handed to the executor; the parsed response comes
        // back through listener.
        ScanTaskExecutor.getInstance(context).execute(analyseQrCodeRequest);
        return analyseQrCodeRequest;
    }

    /**
     * checkSecurity
     *
     * @param checkUrlList checkUrlList
     * @param listener     listener
     */
    public CheckUrlRequest checkSecurity(List<String> checkUrlList,
                                         RequestListener listener) {
        LogUtil2.debugTagged(TAG,"checkSecurity called");
        // The whole URL list goes into a single UrlListRequestBody, so one request covers every
        // URL in checkUrlList rather than one request per URL.
        CheckUrlParser checkUrlParser = new CheckUrlParser();
        CheckUrlRequest checkUrlRequest = new CheckUrlRequest(context,
                checkUrlParser, listener);
        UrlListRequestBody urlListRequestBody = new UrlListRequestBody(
                checkUrlList);
        checkUrlRequest.setRequestBody(urlListRequestBody);
        ScanTaskExecutor.getInstance(context).execute(checkUrlRequest);
        return checkUrlRequest;
    }

    /**
     * reportToken to server
     *
     * @param imsi          imsi
     * @param appId         appId
     * @param scanContent   scanContent
     * @param handleStatus  handleStatus
     * @param securityLevel securityLevel
     * @param listener      listener
     */
    public ReportTokenRequest reportTokenWithOperate(String imsi, String appId,
                                                     String scanContent, String handleStatus, String securityLevel,
                                                     RequestListener listener) {
        LogUtil2.debugTagged(TAG,"reportTokenWithOperate called");
        // This parser and the body below come from the module.scene.model package. They are
        // written out in full because the imported request.parser ReportTokenParser has the same
        // simple name. The task is still the imported request.task ReportTokenRequest.
        com.evledex.scanlib.module.scene.model.ReportTokenParser reportTokenParser = new com.evledex.scanlib.module.scene.model.ReportTokenParser();
        ReportTokenRequest reportTokenRequest = new ReportTokenRequest(context,
                reportTokenParser, listener);
        // The body carries handleStatus and securityLevel in place of the mobile, areaId and
        // classifyName fields that reportToken sends.
        com.evledex.scanlib.module.scene.model.ReportTokenRequest reportTokenParams = new com.evledex.scanlib.module.scene.model.ReportTokenRequest(
                imsi, appId, scanContent, handleStatus, securityLevel);
        reportTokenRequest.setRequestBody(reportTokenParams);
        ScanTaskExecutor.getInstance(context).execute(reportTokenRequest);
        return reportTokenRequest;
    }

    /**
     * reportToken to server
     *
     * @param imsi         imsi
     * @param appId        appId
     * @param scanContent  scanContent
     * @param mobile       mobile
     * @param areaId       areaId
     * @param classifyName classifyName
     * @param listener     listener
     */
    public ReportTokenRequest reportToken(String imsi, String appId,
                                          String scanContent, String mobile, String areaId, String classifyName,
                                          RequestListener listener) {
        LogUtil2.debugTagged(TAG,"reportToken called");
        // Uses the imported request.parser ReportTokenParser with a UserInfoRequestBody. That body
        // takes imsi, appId, scanContent, mobile, areaId and classifyName in this order.
        ReportTokenParser reportTokenParser = new ReportTokenParser();
        ReportTokenRequest reportTokenRequest = new ReportTokenRequest(context,
                reportTokenParser, listener);
        UserInfoRequestBody userInfoRequestBody = new UserInfoRequestBody(
                imsi, appId, scanContent, mobile, areaId, classifyName);
        reportTokenRequest.setRequestBody(userInfoRequestBody);
        ScanTaskExecutor.getInstance(context).execute(reportTokenRequest);
        return reportTokenRequest;
    }

    /**
     * reportToken to server
     *
     * @param imsi         imsi
     * @param appId        appId
     * @param scanContent  scanContent
     * @param handleStatus handleStatus
     * @param publicToken  publicToken
     * @param source       source
     * @param listener     listener
     */
    public ReportTokenRequest reportTokenWithGatewayLogin(String imsi, String appId
            , String scanContent, String handleStatus, String publicToken, String source,
                                                          RequestListener listener) {
        LogUtil2.debugTagged(TAG,"reportTokenWithGatewayLogin called");
        // Same task and parser as reportToken, but the body is a SceneReportParam carrying
        // handleStatus, publicToken and source. All three report methods build a
        // ReportTokenRequest task and differ only in their parser and body.
        ReportTokenParser reportTokenParser = new ReportTokenParser();
        ReportTokenRequest reportTokenRequest = new ReportTokenRequest(context,
                reportTokenParser, listener);
        SceneReportParam param = new SceneReportParam(imsi, appId,
                scanContent, handleStatus, publicToken, source);
        reportTokenRequest.setRequestBody(param);
        ScanTaskExecutor.getInstance(context).execute(reportTokenRequest);
        return reportTokenRequest;
    }

}
