/*
 * Posts XML requests to a fixed service with OkHttp and reports each result through HttpCallBack.
 * getMobileBelong asks for the province and city of a phone number, and upDeviceInfo uploads
 * login-style XML built from device data. Each request first calls onstart on the caller's thread
 * and then runs asynchronously. The OkHttp callback parses the reply with pullXML and routes it
 * through onSuccess or OnError, which post to the main looper. The client and handler are
 * per-instance state created when the object is built.
 */
package com.chinamobile.cmccwifi.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.util.Xml;

import com.chinamobile.cmccwifi.utils.XmlUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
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

public class MobileBelongHtttp {
    /**
     * Content type sent with both XML request bodies.
     */
    public static final MediaType MEDIA_TYPE_MARKDOWN = MediaType
            .parse("text/x-markdown; charset=utf-8");
    private OkHttpClient client;
    public static final int TIMEOUT = 1000 * 60;
    private String address = "http://wlan.10086.cn/interface/getMobileInfo.service";
    private String uploadDeviceInfo = "http://wlan.10086.cn/interface/uploadClientInfo.service";
    private static final String HOST = "wlan.10086.cn";
    /**
     * Bound to the main looper, so posted callbacks run on the UI thread whichever thread created
     * this object.
     */
    private Handler handler = new Handler(Looper.getMainLooper());


    public MobileBelongHtttp() {
        init();
    }

    private void init() {

        client = new OkHttpClient();
        client.newBuilder().connectTimeout(TIMEOUT, TimeUnit.SECONDS)
                .writeTimeout(TIMEOUT, TimeUnit.SECONDS)
                .readTimeout(TIMEOUT, TimeUnit.SECONDS)
                .build();
    }

    /**
     * onstart is optional and runs on the caller's thread before the request is queued; onSusscess
     * and onError are posted to the main thread.
     */
    public static abstract class HttpCallBack {
        public abstract void onSusscess(String result);

        public void onstart() {

        }

        public abstract void onError(String error);

    }

    /**
     * Calls onstart directly rather than through the handler, so it runs before the request is
     * enqueued.
     */
    public void OnStart(final HttpCallBack httpCallBack) {
        if (httpCallBack != null) {
            httpCallBack.onstart();
        }

    }

    /**
     * A null callback is ignored; otherwise delivery is posted to the main looper and runs after
     * the current UI task.
     */
    public void onSuccess(final HttpCallBack httpCallBack, final String data) {
        if (httpCallBack != null) {
            handler.post(new Runnable() {

                @Override
                public void run() {
                    httpCallBack.onSusscess(data);

                }
            });

        }

    }

    /**
     * Same posting rule as onSuccess, so errors from worker threads reach the callback on the main
     * thread.
     */
    public void OnError(final HttpCallBack httpCallBack, final String msg) {
        if (httpCallBack != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    httpCallBack.onError(msg);

                }
            });

        }
    }

    /**
     * 根据手机号码获取归属地（省份和城市）
     */
    public void getMobileBelong(String mobileNumb, final HttpCallBack httpCallBack) {
        // The body is XML built from the number by XmlUtils, which defines its layout.
        String xml = XmlUtils.buildRequestHeaderXml(mobileNumb);
        RequestBody requestBody = new RequestBody() {

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                sink.writeUtf8(xml);
            }

            @Override
            public MediaType contentType() {
                return MEDIA_TYPE_MARKDOWN;
            }
        };
        Request request = new Request.Builder().url(address).post(requestBody).build();
        OnStart(httpCallBack);

        // enqueue returns at once; the methods below run on an OkHttp worker thread, which is why
        // results go through the handler.
        client.newCall(request).enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                // Reports the exception message, which can be null.
                OnError(httpCallBack, e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String responseData;
                // Only a 2xx status reaches parsing; any other status reports the HTTP reason
                // phrase.
                if (response.isSuccessful()) {
                    responseData = response.body().string();
                    Map<String, String> map = pullXML(getInputStream(responseData));
                    // Success means errorMessage holds the text 成功; any other text, or a missing
                    // tag (null), goes to OnError.
                    if ("成功".equals(map.get("msg"))) {
                        // Province and city are joined with no separator, and a missing tag adds
                        // the text null: province A with no cityName gives "Anull".
                        onSuccess(httpCallBack, map.get("province") + map.get("city"));
                    } else {
                        OnError(httpCallBack, map.get("msg"));
                    }
                } else {
                    OnError(httpCallBack, response.message());
                }

            }
        });

    }


    /**
     * Encodes with the platform default charset while pullXML decodes as UTF-8; on Android the
     * default is UTF-8, so the two match.
     */
    public static InputStream getInputStream(String str) {
        return new ByteArrayInputStream(str.getBytes());
    }

    /**
     * Maps three tags to keys: errorMessage to msg, provinceName to province and cityName to city.
     * A repeated tag keeps its last value. A parse error ends the scan but still returns what was
     * read so far, so callers must handle absent keys.
     */
    public static Map<String, String> pullXML(InputStream is) {
        Map<String, String> data = new HashMap<String, String>();
        //XML解析器
        XmlPullParser parser = Xml.newPullParser();

        try {
            parser.setInput(is, "UTF-8");
            //一直解析 到了结尾
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event =
                    parser.next()) {
                switch (event) {
                    case XmlPullParser.START_TAG: {
                        if ("errorMessage".equals(parser.getName())) {

                            // nextText reads the element's text and leaves the parser on its end
                            // tag, so the loop resumes after that element.
                            data.put("msg", parser.nextText());

                        } else if ("provinceName".equals(parser.getName())) {

                            data.put("province", parser.nextText());

                        } else if ("cityName".equals(parser.getName())) {
                            data.put("city", parser.nextText());

                        }

                    }

                    default:
                        break;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * 获取手机基本信息后上传数据
     */

    public void upDeviceInfo(final Context context, final TelephonyManager telephonyManager
            , final HttpCallBack httpCallBack) {
        // Apart from the context and TelephonyManager, every argument is a fixed value; XmlUtils
        // supplies the device data.
        String xml = XmlUtils.buildLoginXml("1", "CMCCWLAN", "", context, "", "", telephonyManager, "", "");
        RequestBody requestBody = new RequestBody() {

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                sink.writeUtf8(xml);
            }

            @Override
            public MediaType contentType() {

                return MEDIA_TYPE_MARKDOWN;
            }
        };
        final Request request = new Request.Builder().url(uploadDeviceInfo).post(requestBody)
                .build();
        OnStart(httpCallBack);

        client.newCall(request).enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                OnError(httpCallBack, e.getMessage());

            }

            @Override
            public void onResponse(Call call, Response response)
                    throws IOException {
                String responseMessage;
                if (response.isSuccessful()) {
                    responseMessage = response.body().string();
                    Map<String, String> map = pullXML(getInputStream(responseMessage));

                    // On success the callback gets the fixed text 成功, not the response body.
                    if ("成功".equals(map.get("msg"))) {
                        onSuccess(httpCallBack, "成功");
                    } else {
                        OnError(httpCallBack, map.get("msg"));
                    }
                } else {
                    OnError(httpCallBack, response.message());
                }

            }
        });
    }
}
