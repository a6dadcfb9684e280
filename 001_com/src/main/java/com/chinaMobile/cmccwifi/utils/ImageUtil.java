/*
 * Loads images by URL behind a file cache in the app's cache directory. getImage decodes a cached
 * file when one exists; otherwise sendDataGet downloads through the shared httpConn, which
 * initHttpConn rebuilds for each request, follows 302 answers by hand, and read collects the body.
 * A downloaded bitmap that decodes is written back by weiteCache on its own thread. Two TLS
 * helpers sit alongside: a trust manager that passes server checks to the platform default, and a
 * hostname verifier that accepts one fixed name.
 */
package com.chinamobile.cmccwifi.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class ImageUtil {
	/**
	 * A single connection is shared by every call, so downloads run one at a time through the
	 * synchronized sendDataGet.
	 */
	private static HttpURLConnection httpConn;
	private static String TAG="ImageUtil";
	/**
	 * Replaces httpConn with a new connection for strUrl; output is enabled only for "POST".
	 * Exceptions are logged, not rethrown, so the caller learns of a failure only through its own
	 * later calls on httpConn.
	 */
	private static void initHttpConn(int ReadTimeout, int ConnectTimeout,
			String strUrl, String method) {
		try {
			URL url = new URL(strUrl);
			httpConn = (HttpURLConnection) url.openConnection();
			// setFollowRedirects is static and turns off automatic redirects for
			// HttpURLConnections opened later anywhere in the process; with
			// setInstanceFollowRedirects(false) below, this is why sendDataGet handles 302 itself.
			HttpURLConnection.setFollowRedirects(false);

			httpConn.setDoInput(true);
			if (("POST").equals(method)) {
				httpConn.setDoOutput(true);
			} else {
				httpConn.setDoOutput(false);
			}

			httpConn.setReadTimeout(ReadTimeout);
			httpConn.setConnectTimeout(ConnectTimeout);
			httpConn.setRequestProperty("Accept-Charset", "GBK");
			httpConn.setRequestProperty("Content-Type", "html/xml");
			httpConn.setRequestProperty("User-Agent", "G3WLAN");
			httpConn.setInstanceFollowRedirects(false);
			
		} catch (Exception e) {
			e.printStackTrace();
			Utils.writeLog("initHttpConn exception: "+e.getMessage());
		}
	}
	

	
	public static Bitmap getImage(Context context,final String address,String type) throws Exception{
		//查看本地是否有缓存文件
		File cacheFile=new File(context.getCacheDir(), URLEncoder.encode(address));
		Bitmap bm=null;
		// An empty cache file counts as missing and triggers a fresh download; a file that fails
		// to decode makes decodeFile, and so this method, return null.
		if(cacheFile.exists()&&cacheFile.length()>0){
			RunLogCat.i(TAG,"读缓存图片");
			bm=BitmapFactory.decodeFile(cacheFile.getAbsolutePath());
		}else{
			RunLogCat.i(TAG,"读网络图片");
			//从网络读
			byte[] data=sendDataGet(address);
			// A failed download throws, but bytes that do not decode as an image return null
			// without an exception and are not cached.
			if(data==null){
				RunLogCat.i(TAG,"读网络图片出错");
				throw new Exception("读网络图片出错：");
			}else{
				//网络有读到图片
				bm=BitmapFactory.decodeByteArray(data, 0, data.length);
				//写缓存
				if(bm!=null){
					// The write runs on its own thread, so getImage returns before the cache file
					// is complete.
					weiteCache(cacheFile,bm,type);
				}
			}
		}

		return bm;
		
	}
	
	/**
	 * Synchronized on the class so that two calls never replace the shared httpConn under each
	 * other. Any answer other than 200 after the redirect loop, or any exception, gives null.
	 */
	private static synchronized byte[] sendDataGet(String strUrl) {
		byte result[] = null;
		try {
			int rspCode = 0;
			int i=0;
			initHttpConn(15000, 15000,
					strUrl, "GET");
			httpConn.setRequestMethod("GET");
			httpConn.connect();
			rspCode = httpConn.getResponseCode();
			RunLogCat.i(TAG,"get response code: "+rspCode);
			Utils.writeLog(TAG+"get response code: "+rspCode);
			// Follows 302 responses only, each time to the Location header, at most 5 hops; a
			// server that keeps answering 302 then gets null.
			while (rspCode != 200 && rspCode == 302 && i < 5) {
				String location = httpConn.getHeaderField("Location");
				i++;
				RunLogCat.i(TAG,i+"____RspCode of SendDataGet(): " + rspCode);
				RunLogCat.i(TAG,i+"____location of SendDataGet(): "+ location);
				Utils.writeLog(i+"____location of SendDataGet(): "+ location);
				httpConn.disconnect();
				initHttpConn(15000, 15000,
						location, "GET");
				httpConn.setRequestMethod("GET");
				httpConn.connect();
				rspCode = httpConn.getResponseCode();
				Utils.writeLog(i+" GET response code after 302: "+rspCode);
			}
			// Only a final 200 reads the body; for example 404, or a sixth 302, leaves result
			// null.
			if (rspCode == 200) {
				InputStream in = httpConn.getInputStream();
				result = read(in);
			}

		} catch (Exception e) {
			e.printStackTrace();
			result = null;
		} finally {
			// Closing and disconnecting are best effort; errors here are swallowed so they cannot
			// replace the result already computed.
			try {
				httpConn.getInputStream().close();
				httpConn.disconnect();
			} catch (Exception e) {

			}
		}
		return result;
	}
	
	/**
	 * The format defaults to JPEG; only a case-insensitive "png" switches to PNG, so a null or
	 * unknown type is saved as JPEG at quality 100. Failures are only logged.
	 */
	private static void weiteCache(final File cacheFile,final Bitmap bm,final String type){
		//写入缓存文件
		  new Thread(){
				public void run() {
					try {
						FileOutputStream fos=new FileOutputStream(cacheFile);
						Bitmap.CompressFormat format=Bitmap.CompressFormat.JPEG;
						if("jpg".equalsIgnoreCase(type)){
							format=Bitmap.CompressFormat.JPEG;
						}else if("png".equalsIgnoreCase(type)){
							format=Bitmap.CompressFormat.PNG;
						}
						bm.compress(format, 100, fos);
						fos.close();
					} catch (Exception e) {
						RunLogCat.i(TAG,"写缓存图片失败");
					}
				
				};
			}.start();
	}
	  
	/**
	 * Copies the stream in 512-byte chunks until read returns -1; an empty stream yields a
	 * zero-length array.
	 */
	private static byte[] read(InputStream in) throws IOException {
		byte[] buffer = new byte[512];
		byte[] result;
		int len = 0;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		while ((len = in.read(buffer)) != -1) {
			baos.write(buffer, 0, len);
		}
		baos.close();
		result = baos.toByteArray();
		return result;
	}
	
	/**
	 * https证书验证
	 */
	private class myTrustManager implements X509TrustManager {

		// Platform default trust manager used to validate server chains
		private X509TrustManager defaultTrustManager() throws CertificateException {
			try {
				TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
				// Initialising with a null KeyStore makes the factory use the system's default
				// trust store.
				factory.init((KeyStore) null);
				// The first X509TrustManager found is returned; none at all, or any failure while
				// building the factory, ends in a CertificateException. The factory is rebuilt on
				// each checkServerTrusted call.
				for (TrustManager manager : factory.getTrustManagers()) {
					if (manager instanceof X509TrustManager) {
						return (X509TrustManager) manager;
					}
				}
			} catch (Exception e) {
				throw new CertificateException(e);
			}
			throw new CertificateException("No default X509TrustManager");
		}

		@Override
		public void checkClientTrusted(X509Certificate[] chain, String authType)
				throws CertificateException {

		}

		@Override
		public void checkServerTrusted(X509Certificate[] chain, String authType)
				throws CertificateException {
			defaultTrustManager().checkServerTrusted(chain, authType);
		}

		@Override
		public X509Certificate[] getAcceptedIssuers() {
			return null;
		}

	}
	private class MyHostnameVerifier implements HostnameVerifier {
		private String hostname;

		public MyHostnameVerifier(String hostname) {
			this.hostname = hostname;
		}

		/**
		 * Accepts only an exact, case-sensitive match with the name given to the constructor,
		 * whatever the session holds.
		 */
		public boolean verify(String hostname, SSLSession session) {

			if (this.hostname.equals(hostname)) {
				return true;
			}
			return false;
		}
	}
}
