/*
 * Builds one OkHttpClient, with fixed timeouts, retry on connection failure, logging set to NONE,
 * TLS from SslConfig and a hostname check handed to the platform default, and wraps it in two
 * Retrofit instances that differ only in their converter. getInstance creates the single instance
 * lazily, so the first caller pays for the setup. Services come from createService (Gson) or
 * createSecondService (XML). The nested callbacks turn a Retrofit result into onSuccess or
 * onError. The cache-aware callbacks store each response under its request URL and fall back to
 * that copy when the network gives nothing usable.
 */
package com.chinamobile.cmccwifi.api;

import android.text.TextUtils;

import com.chinamobile.cmccwifi.manager.CMCCApplication;
import com.chinamobile.cmccwifi.api.converter.XmlConverterFactory;
import com.chinamobile.cmccwifi.bean.BannerAdBean;
import com.chinamobile.cmccwifi.bean.CacheBean;
import com.chinamobile.cmccwifi.utils.AppConfigHelper;

import java.security.KeyStore;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Process-wide holder of two Retrofit instances that share one OkHttpClient. One uses the
 * converter from GsonConverterFactory.create() (JSON) and the other an XML converter.
 */
public class ApiClient {
    private Retrofit mainRetrofit;
    private Retrofit secondaryRetrofit;

    private static ApiClient instance = null;

    private ApiClient() {
        initClients();
    }

    /**
     * Synchronized on the class so two threads calling it first at the same time cannot build two
     * clients.
     */
    public static synchronized ApiClient getInstance() {
        if (instance == null) {
            instance = new ApiClient();
        }
        return instance;
    }

    private void initClients() {
        OkHttpClient.Builder httpClient = null;

        try {
            httpClient = new OkHttpClient.Builder();

            HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
            // NONE level keeps request and response headers and bodies out of the device log.
            logging.setLevel(HttpLoggingInterceptor.Level.NONE);
            httpClient.addInterceptor(logging);

            // A connect attempt gives up after 15 seconds, and each read or write after 20
            // seconds.
            httpClient.connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(20, TimeUnit.SECONDS)
                    .writeTimeout(20, TimeUnit.SECONDS);
            httpClient.retryOnConnectionFailure(true);

            KeyStore node = KeyStore.getInstance(KeyStore.getDefaultType());
            node.load(null, null);

            // SslConfig supplies the SSLContext whose socket factory is installed below and the
            // matching trust manager, and OkHttp takes the two together.
            SslConfig config = new SslConfig(
                    KeyStore.getInstance(KeyStore.getDefaultType()));

            HostnameVerifier hostnameVerifier = new HostnameVerifier() {

                @Override
                public boolean verify(String hostname, SSLSession session) {
                    // Uses the same verifier HttpsURLConnection uses by default, so host name
                    // matching follows the platform rules.
                    return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
                }
            };

            httpClient.sslSocketFactory(config.getSslContext().getSocketFactory(),
                    config.getTrustManager());
            httpClient.hostnameVerifier(hostnameVerifier);

        } catch (Exception e) {
            // A failure anywhere in this block is only printed, and construction goes on to build
            // from the builder as it stands.
            e.printStackTrace();
        }

        // Both Retrofit instances share this client, so they share its timeouts, TLS setup and
        // connection pool.
        OkHttpClient client = httpClient.build();
        // Each Retrofit gets its own cached thread pool as callback executor, so Callback methods
        // run on pool threads rather than the Android main thread, and UI work in onSuccess or
        // onError has to be posted back.
        mainRetrofit = new Retrofit.Builder()
                .baseUrl("https://portal.example:7443")
                .addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create())
                .callbackExecutor(Executors.newCachedThreadPool())
                .client(client)
                .build();

        secondaryRetrofit = new Retrofit.Builder()
                .baseUrl("https://portal.example:7443")
                .addConverterFactory(XmlConverterFactory.create())
                .callbackExecutor(Executors.newCachedThreadPool())
                .client(client)
                .build();
    }

    public <T> T createService(Class<T> service) {
        return mainRetrofit.create(service);
    }

    public <T> T createSecondService(Class<T> service) {
        return secondaryRetrofit.create(service);
    }

    /**
     * Looks up the bean stored under key, read as type resolve, and returns its cache key, or an
     * empty string when nothing is stored or the stored key is empty; a stored bean with key "a1"
     * yields "a1".
     */
    public static <T extends CacheBean> String resolveCacheKey(String key, Class<T> resolve) {
        CacheBean bean = CMCCApplication.sharedApp.getAppConfigHelper().getBean(key, resolve);
        return ((bean != null && !TextUtils.isEmpty(bean.getCacheKey())) ? bean.getCacheKey()
                : "");
    }


    /**
     * Retrofit gives a null body for non-2xx responses and for 204 or 205 replies, so these reach
     * onError with "result is null", and any non-null body goes to onSuccess.
     */
    public static abstract class ResultCallback<T> implements Callback<T> {
        @Override
        public void onResponse(Call<T> call, Response<T> response) {
            T bean = response.body();

            if (bean != null) {
                onSuccess(bean);
            } else {
                onError("result is null");
            }
        }

        @Override
        public void onFailure(Call<T> call, Throwable t) {
            // Called for transport or conversion errors, and the Throwable's toString, class name
            // included, becomes the error text.
            onError(t.toString());
        }

        protected abstract void onSuccess(T result);

        protected abstract void onError(String error);
    }

    /**
     * Keeps the last body for each request URL in AppConfigHelper and serves it back when the
     * server sends the same cache key or no body at all.
     */
    public static abstract class CacheCallback<T extends CacheBean> extends ResultCallback<T> {

        AppConfigHelper cache;

        public CacheCallback() {
            // Reads the shared helper at construction, so the application object must be set up
            // before any CacheCallback is created.
            cache = CMCCApplication.sharedApp.getAppConfigHelper();
        }

        @Override
        public void onResponse(Call<T> call, Response<T> response) {
            CacheBean bean = response.body();
            String url = call.request().url().toString();
            CacheBean beanLocal = (CacheBean) cache.getAsObject(url);
            if (bean != null) {
                // Example: the server answers with cache key "k1" and the copy stored for this URL
                // also has "k1", so the stored copy is delivered and nothing is written. If the
                // keys differ or the new key is empty, the new body replaces the stored one, with
                // 2592000 passed to put, and the new body is delivered.
                String cacheKey = bean.getCacheKey();
                //本地有缓存
                if (beanLocal != null
                        && !TextUtils.isEmpty(cacheKey)
                        && cacheKey.equals(beanLocal.getCacheKey())) {
                    onSuccess((T) beanLocal);
                }
                //网络最新
                else {
                    cache.put(url, bean, 2592000);
                    onSuccess((T) bean);
                }
            } else {
                // With no body, the stored copy is used when present, so a failed status still
                // yields data if this URL was cached before.
                if (beanLocal != null) {
                    onSuccess((T) beanLocal);
                } else {
                    onError("result is null");
                }
            }
        }

        @Override
        public void onFailure(Call<T> call, Throwable t) {
            // Uses the same URL lookup as onResponse; unlike ResultCallback, the error text here
            // is getMessage(), which can be null.
            String url = call.request().url().toString();
            CacheBean cacheBean = (CacheBean) cache.getAsObject(url);
            if (cacheBean != null) {
                onSuccess((T) cacheBean);
            } else {
                onError(t.getMessage());
            }
        }
    }

    /**
     * Works like CacheCallback, except that a body with an empty or missing return code counts as
     * no body and falls back to the stored copy.
     */
    public static abstract class BannerAdCallback<T extends BannerAdBean> extends CacheCallback<T> {
        @Override
        public void onResponse(Call<T> call, Response<T> response) {
            BannerAdBean adBean = response.body();
            String url = call.request().url().toString();
            BannerAdBean bannerAdBeanLocal = (BannerAdBean) cache.getAsObject(url);
            if (adBean != null && !TextUtils.isEmpty(adBean.getReturnCode())) {
                String cacheKey = adBean.getCacheKey();
                //本地有缓存
                if (bannerAdBeanLocal != null
                        && !TextUtils.isEmpty(cacheKey)
                        && cacheKey.equals(bannerAdBeanLocal.getCacheKey())) {
                    onSuccess((T) bannerAdBeanLocal);
                }
                //网络最新
                else {
                    cache.put(url, adBean, 2592000);
                    onSuccess((T) adBean);
                }
            } else {
                if (bannerAdBeanLocal != null) {
                    onSuccess((T) bannerAdBeanLocal);
                } else {
                    onError("result is null");
                }
            }
        }
    }

}
