/*
 * Wraps an OkHttp client that posts XML or JSON bodies to service endpoints and relays the
 * outcomes to a Listener on the main thread. The constructor binds a Handler to the main Looper
 * and then builds the client with an SslConfig socket factory and 60-second timeouts. Each request
 * method builds its body, calls postStart on the calling thread and enqueues the call. From
 * OkHttp's callback thread, the response is then handed to the post methods, which run Listener
 * callbacks through the handler. parseMobileInfo turns the mobile-info XML reply into a map under
 * five fixed keys that requestMobileInfo reads.
 */
package com.chinamobile.cmccwifi.network;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.util.Xml;

import com.chinamobile.cmccwifi.bean.Advertisement;
import com.chinamobile.cmccwifi.api.SslConfig;
import com.chinamobile.cmccwifi.utils.CmccWifiUtils;
import com.chinamobile.cmccwifi.utils.LogUtil2;
import com.chinamobile.cmccwifi.utils.PropertiesUtil;
import com.chinamobile.cmccwifi.utils.XmlUtils;
import com.google.gson.Gson;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.BufferedSink;

import org.xmlpull.v1.XmlPullParser;

/**
 * 网络相关请求
 */

public class WlanServiceClient {

    /**
     * Content type for every XML body built here. requestAd uses its own JSON type instead.
     */
    public static final MediaType MEDIA_TYPE = MediaType.parse("text/x-markdown; charset=utf-8");


    private String mobileInfoUrl = "https://wlan.example:7443/interface/getMobileInfo.service";
    private String uploadClientInfoUrl = "https://wlan.example:7443/interface/uploadClientInfo.service";
    private String uploadTokenInfoUrl = "https://wlan.example:7443/interface/uploadAOITokenInfo.service";
    /**
     * Built per instance from the mobile_ads_url property. requestAd appends the id, sspId and
     * token parameters to it, which is why the base ends in "?".
     */
    private String adReportUrl = PropertiesUtil.getWlanProperty("mobile_ads_url")+"/api/ssp/report?";
    private String adReportSuffix = "&sspId=YOUR_SSP_ID";
    private String adReportToken = "&token=YOUR_TOKEN";
    private OkHttpClient httpClient;
    private Handler mainHandler;
    /**
     * Holds the most recent ad request; each requestAd call overwrites it.
     */
    private Request adRequest;

    public WlanServiceClient() {
        mainHandler = new Handler(Looper.getMainLooper());
        initHttpClient();
    }

    /**
     * Starts from a default client's builder, installs the SslConfig socket factory and trust
     * manager, then builds with 60 000 ms connect, write and read timeouts. If any key-store or
     * SSL step throws, the exception is only printed and the builder keeps OkHttp's default SSL
     * setup, so a client is still built either way.
     */
    private void initHttpClient() {
        httpClient = new OkHttpClient();
        OkHttpClient.Builder builder = httpClient.newBuilder();
        KeyStore trustStore = null;
        try {
            trustStore = KeyStore
                    .getInstance(KeyStore.getDefaultType());
            trustStore.load(null, null);

            SslConfig sslConfig = new SslConfig(KeyStore.getInstance(KeyStore
                    .getDefaultType()));
            builder.sslSocketFactory(sslConfig.getSslContext().getSocketFactory(), sslConfig.getTrustManager());
        } catch (KeyStoreException e) {
            e.printStackTrace();
        } catch (CertificateException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        }
        httpClient = builder
                .connectTimeout(60000, TimeUnit.MILLISECONDS)
                .writeTimeout(60000, TimeUnit.MILLISECONDS)
                .readTimeout(60000, TimeUnit.MILLISECONDS).build();
    }

    /**
     * onSuccess and onError must be implemented, while onStart and the four location hooks default
     * to no-ops. Every callback except onStart is delivered on the main thread through the
     * client's handler. onStart runs on whichever thread issued the request.
     */
    public static abstract class Listener {
        public void onStart() {

        }

        public abstract void onSuccess(String message);

        public abstract void onError(String message);

        public void onProvinceCode(String province) {
        }

        public void onProvince(String province) {
        }

        public void onCityCode(String province) {
        }

        public void onCity(String province) {
        }
    }

    /**
     * 提交请求前的通知
     *
     * @param listener
     */
    public void postStart(final Listener listener) {
        // Unlike the other post methods, this calls the listener directly rather than through
        // mainHandler.
        if (listener != null) {
            listener.onStart();
        }
    }

    /**
     * 将请求结果返回给请求者
     *
     * @param listener
     * @param message
     */
    public void postResult(final Listener listener, final String message) {
        // Posting to mainHandler moves the callback off OkHttp's worker thread. With a null
        // listener the message is dropped silently, as in each post method below.
        if (listener != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onSuccess(message);
                }
            });
        }
    }

    /**
     * 返回省编码
     *
     * @param listener
     * @param province
     */
    public void postProvinceCode(final Listener listener, final String province) {
        if (listener != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onProvinceCode(province);
                }
            });
        }
    }

    /**
     * 返回省名字
     *
     * @param listener
     * @param province
     */
    public void postProvince(final Listener listener, final String province) {
        if (listener != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onProvince(province);
                }
            });
        }
    }

    /**
     * 返回城市名
     *
     * @param listener
     * @param province
     */
    public void postCity(final Listener listener, final String province) {
        if (listener != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onCity(province);
                }
            });
        }
    }

    /**
     * 返回城市编码
     *
     * @param listener
     * @param province
     */
    public void postCityCode(final Listener listener, final String province) {
        if (listener != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onCityCode(province);
                }
            });
        }
    }

    /**
     * 将请求错误返回给请求者
     *
     * @param listener
     * @param message
     */
    public void postError(final Listener listener, final String message) {
        if (listener != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onError(message);
                }
            });
        }
    }

    /**
     * 获取省与市编码
     */
    public void requestMobileInfo(String data, final Listener listener) {
        // The data string is wrapped by XmlUtils.buildRequestHeaderXml and written as UTF-8 text
        // under MEDIA_TYPE.
        final String s = XmlUtils.buildRequestHeaderXml(data);

        // This body does not override contentLength, so OkHttp sees an unknown length (-1) and
        // streams it chunked.
        RequestBody requestBody = new RequestBody() {
            @Override
            public MediaType contentType() {
                return MEDIA_TYPE;
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                sink.writeUtf8(s);
            }
        };
        final Request request = new Request.Builder()
                .url(mobileInfoUrl)
                .post(requestBody)
                .build();
        // onStart fires before the call is enqueued, so it precedes any result callback for this
        // request.
        postStart(listener);
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                postError(listener, e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    // string() reads and closes the whole body. The text is then re-encoded with
                    // the platform charset by toInputStream, while the parser reads it as UTF-8.
                    Map<String, String> map = parseMobileInfo(toInputStream(response.body().string()));
                    // Success needs an errorMessage element whose text is exactly "成功"; without
                    // one, msg is null and postError receives null. On success, five callbacks are
                    // posted in order: onSuccess with province and city joined, then provinceCode,
                    // province, city and cityCode. Missing fields arrive as null, and the join
                    // shows it as text, so province "X" with no city gives "Xnull".
                    if ("成功".equals(map.get("msg"))) {
                        postResult(listener, map.get("province") + map.get("city"));
                        postProvinceCode(listener, map.get("provinceCode"));
                        postProvince(listener, map.get("province"));
                        postCity(listener, map.get("city"));
                        postCityCode(listener, map.get("cityCode"));
                    } else {
                        postError(listener, map.get("msg"));
                    }

                } else {
                    postError(listener, response.message());
                }

            }
        });
    }

    /**
     * Encodes with the platform default charset through getBytes().
     */
    public static InputStream toInputStream(String str) {
        return new ByteArrayInputStream(str.getBytes());
    }

    /**
     * Pull-parses the stream and stores the text of five known elements under fixed keys; if an
     * element repeats, the last one wins. Parse errors are printed, and whatever was collected
     * before the error is returned. The map is therefore never null but may be partial or empty.
     */
    public static Map<String, String> parseMobileInfo(InputStream is) {

        Map<String, String> map = new HashMap<>();
        XmlPullParser parser = Xml.newPullParser();
        try {
            parser.setInput(is, "UTF-8"); // 为Pull解释器设置要解析的XML数据

            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {

                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        if ("errorMessage".equals(parser.getName())) {
                            map.put("msg", parser.nextText());
                        } else if ("provinceName".equals(parser.getName())) {
                            map.put("province", parser.nextText());
                        } else if ("cityName".equals(parser.getName())) {
                            map.put("city", parser.nextText());
                        } else if ("provinceCode".equals(parser.getName())) {
                            map.put("provinceCode", parser.nextText());
                        } else if ("cityCode".equals(parser.getName())) {
                            map.put("cityCode", parser.nextText());
                        }

                        break;
                }

                // nextText leaves the parser on the matching END_TAG, and next() then moves past
                // it.
                eventType = parser.next();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return map;
    }

    /**
     * @param account       用户账号
     * @param loginUrl      登陆页Url
     * @param clientIp      客户端Ip
     * @param context
     * @param acName        服务器名称
     * @param networkType   网络类型
     * @param tm            telephonyManager
     * @param imei          手机设别号
     * @param deviceId      校验码
     * @param listener      返回监听
     */
    public void uploadClientInfo(final String account,
                                 String loginUrl, String clientIp,
                                 Context context, String acName,
                                 String networkType, TelephonyManager tm,
                                 String imei, String deviceId, final Listener listener) {
        // buildLoginXml receives networkType before acName, the reverse of this method's own
        // parameter order.
        final String s = XmlUtils.buildLoginXml(account, loginUrl, clientIp, context,
                networkType, acName, tm, imei, deviceId);
        LogUtil2.logDebug("dev", "s= " + s);
        RequestBody requestBody = new RequestBody() {
            @Override
            public MediaType contentType() {
                return MEDIA_TYPE;
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                sink.writeUtf8(s);
            }
        };
        final Request request = new Request.Builder()
                .url(uploadClientInfoUrl)
                .post(requestBody)
                .build();
        postStart(listener);
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                postError(listener, e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The raw body text goes to onSuccess unparsed. A non-2xx status sends the HTTP
                // reason phrase to onError.
                if (response.isSuccessful()) {
                    postResult(listener, response.body().string());
                    LogUtil2.logInfo("aa", "登录上报成功");
                } else {
                    LogUtil2.logInfo("aa", "登录上报失败");
                    postError(listener, response.message());
                }
            }
        });
    }

    /**
     * @param s
     * @param listener      返回监听
     */
    public void uploadRawClientInfo(final String s,
                                    final Listener listener) {
        // Same endpoint and callback handling as uploadClientInfo, but s is posted exactly as
        // given, with no XML built here.
        RequestBody requestBody = new RequestBody() {
            @Override
            public MediaType contentType() {
                return MEDIA_TYPE;
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                sink.writeUtf8(s);
            }
        };
        final Request request = new Request.Builder()
                .url(uploadClientInfoUrl)
                .post(requestBody)
                .build();
        postStart(listener);
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                postError(listener, e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    postResult(listener, response.body().string());
                    LogUtil2.logInfo("aa", "登录上报成功");
                } else {
                    LogUtil2.logInfo("aa", "登录上报失败");
                    postError(listener, response.message());
                }
            }
        });
    }


    /**
     * @param channelId    渠道ID
     * @param mediaId      广告位
     * @param aaid         买方ID
     * @param listener     监听
     */
    public void requestAd(TelephonyManager tm,
                          String channelId, String mediaId, String aaid,
                          final Listener listener) {
        // One random UUID with the dashes removed, 32 hex characters, serves as the impression id,
        // the user id and the id query parameter.
        final String impId = UUID.randomUUID().toString().replace("-", "");
        Advertisement.DeviceBean device=new Advertisement.DeviceBean();
        device.setIp(CmccWifiUtils.getIpAddress());
        device.setImei(CmccWifiUtils.getImei(tm));
        device.setOsv(CmccWifiUtils.getOsVersion());

        device.setDeviceType(3);
        device.setMake(Build.BRAND);
        device.setModel(Build.MODEL);
        List<Advertisement.ImpBean> bean=new ArrayList<Advertisement.ImpBean>();
        Advertisement.ImpBean imp=new Advertisement.ImpBean();
        imp.setId(impId);
        imp.setMedId(mediaId);
        imp.setTagId(channelId);
        imp.setBuyerid(aaid);
        bean.add(imp);
        Advertisement.UserBean user=new Advertisement.UserBean();
        user.setId(impId);
        Advertisement advertisement=new Advertisement(2,device,null,user,bean);

        Gson gson = new Gson();
        String userJson=gson.toJson(advertisement);
        LogUtil2.logInfo("WLANSelectorActivity","json："+userJson);
        // Serialized with Gson and sent as UTF-8 JSON, unlike the XML requests, which use
        // MEDIA_TYPE.
        RequestBody body= RequestBody.create(MediaType.parse("application/json; charset=utf-8"),userJson);
        LogUtil2.logInfo("WLANSelectorActivity","body："+body);
        // The final URL is adReportUrl followed by "id=" and impId, then adReportSuffix and
        // adReportToken. All three parameters are appended as plain strings with no encoding.
        adRequest = new Request.Builder()
                .url(adReportUrl + "id=" + impId + adReportSuffix + adReportToken)
                .post(body)
                .build();
        postStart(listener);
        httpClient.newCall(adRequest).enqueue(new Callback() {
            // On a transport failure nothing is posted. After onStart, the listener gets no
            // further callback for this request.
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    postResult(listener, response.body().string());
                } else {
                    postError(listener, response.message());
                }
            }
        });
    }
}
