/*
 * Checks on a background thread whether the network intercepts traffic by requesting a
 * generate_204 address without following redirects. The result goes to a LoginCallback on the UI
 * thread. Any status other than 204 yields true, while a 204 or any IOException yields false.
 */
package com.chinamobile.cmccwifi.business;

import android.os.AsyncTask;

import com.chinamobile.cmccwifi.utils.LogUtil2;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 判断当前网络的登录状态，在异步线程中检查登录状态
 */
public class CheckWifiLoginTask extends AsyncTask<Integer, Void, Boolean> {
	private Integer responseCode;
	private LoginCallback listener;
	public interface LoginCallback {
		public void onLoginChecked(boolean isLogin);
	}
	
	public CheckWifiLoginTask(LoginCallback listener) {
		this.listener = listener;
		LogUtil2.logError("portalasdfg", " ### CheckWifiLoginTask");
	}
    
	@Override
	protected Boolean doInBackground(Integer... params) {
		LogUtil2.logError("portalasdfg", " ### CheckWifiLoginTask ## doInBackground（）");
		return isWifiSetPortal();
	}
	
	
	
	@Override
	protected void onPostExecute(Boolean isLogin) {
		LogUtil2.logError("portalasdfg", " ### CheckWifiLoginTask ## onPostExecute（） isLogin = "+ isLogin);
		// isLogin is true when the probe got a status other than 204, and false on 204 or after an
		// IOException.
		if(listener != null) {
			listener.onLoginChecked(isLogin);
		}
	}

	/**
	 * 是否使用的登陆的WIFI，true为登陆的WIFI
	 * 
	 * @return
	 */
	private Boolean isWifiSetPortal()
	{
		LogUtil2.logError("portalasdfg", " ### CheckWifiLoginTask ## isWifiSetPortal（）");
		HttpURLConnection httpUrlConnection = null;
		try
		{
			URL url = new URL("http://g.cn/generate_204");
			httpUrlConnection = (HttpURLConnection) url.openConnection();
			// With redirects not followed, a 30x reply from an intercepting gateway is seen as its
			// own status instead of the status of the page it points to.
			httpUrlConnection.setInstanceFollowRedirects(false);
			httpUrlConnection.setConnectTimeout(10 * 1000); // 10 秒 启动超时间
			httpUrlConnection.setReadTimeout(10 * 1000);// 10 秒 读取超时时间

			httpUrlConnection.setUseCaches(false);
			// Reading the input stream sends the request; a status of 400 or above makes it throw,
			// which ends in the false branch.
			httpUrlConnection.getInputStream();

			httpUrlConnection.setInstanceFollowRedirects(true);
			// For example, a direct 204 gives false, while a 302 from a login page gives true.
			responseCode = httpUrlConnection.getResponseCode();
			LogUtil2.logError("portalasdfg", "response code = " + responseCode);
			if (isRedirectStatus(responseCode)) // 发生重定向
			{
				String location = httpUrlConnection.getHeaderField("location");
				// getHeaderField returns null when the header is missing, so that case is skipped.
				if (location != null && !location.startsWith("http://") && !location.startsWith("https://"))
				{
					new URL("http://g.cn/generate_204");
				}
			}

			// 返回204说明已连通，无需认证
			return responseCode != 204;
		}
		catch (IOException ioExp)
		{
			LogUtil2.logError("portalasdfg", " response " + ioExp.toString());
			return false;
		}
		finally
		{
			if (httpUrlConnection != null)
			{
				httpUrlConnection.disconnect();
			}
		}
	}
	
	
	/**
	 * Returns true only for 301, 302 and 303; every other code, including 307, takes the default
	 * branch and returns false.
	 */
	private boolean isRedirectStatus(int responseCode)
	{
		switch (responseCode)
		{
		case 301:
		case 302:
		case 303:
			break;
		default:
			return false;
		}
		return true;
	}

	
}
