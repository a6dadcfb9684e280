/*
 * Authenticates over the mobile data network by forcing traffic onto cellular and then running the
 * inherited auth request on it; every failure reports a bundle holding resultCode 102205. On
 * Lollipop and later, a cellular network request and a 4-second timer race, and a handled flag
 * lets only the first event act. Older versions enable HIPRI on a worker thread, poll until it
 * connects, route the auth server's host, and then start the request. The random cnonce made in
 * the constructor is sent in prepareParams and checked again in verifyKs, so both steps must use
 * the same instance.
 */
package com.cmcc.sso.auth;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.cmcc.sso.address.ServerAddress;
import com.cmcc.sso.util.ChallengeHelper;
import com.cmcc.sso.util.HashUtil;
import com.cmcc.sso.util.Logger;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

/**
 * 网络认证器。
 * 认证前先切换到移动数据网络。
 */
public final class NetworkAuthenticator extends AuthRequest {

	/**
	 * Looked up once in the constructor and shared by both the callback path and the legacy thread
	 * path.
	 */
	ConnectivityManager		connectivityManager;
	private String			isSipApp	= null;

	/**
	 * Fixed for the life of this object, so the value encrypted into the request matches the one
	 * later checked in verifyKs.
	 */
	private String			cnonce		= null;

	/**
	 * 构造函数
	 * 
	 * @param context contextImpl
	 * @param appid 应用ID
	 */
	public NetworkAuthenticator(Context context, String isSipApp, String appid, int simId) {
		super(context, "WP", appid);
		this.isSipApp = isSipApp;
		cnonce = HashUtil.hash(UUID.randomUUID().toString());
		super.setSimId(simId);

		connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	// 解析主机名，返回 requestRouteToHost 所需的 int 形式 IPv4 地址，失败返回 -1
	public static int lookupHost(String address) {
		int result = -1;
		InetAddress ip4 = null;
		try {
			ip4 = InetAddress.getByName(address);
		} catch (UnknownHostException e) {
			// A failed lookup yields -1, which the caller passes straight to requestRouteToHost.
			return result;
		}

		byte[] ip = ip4.getAddress();
		result = ((ip[3] & 0xff) << 24) | ((ip[2] & 0xff) << 16) | ((ip[1] & 0xff) << 8) | ((ip[0] & 0xff));

		return result;
	}

	@Override
	protected final void prepareParams() {
		params.put("kek", ChallengeHelper.getInstance(super.context).encrypt((cnonce)));
		params.put("isSipApp", this.isSipApp);
	}

	@Override
	public final void start(final AuthCallback callback) {
		try {
			final Bundle bundle = new Bundle();
			// This one bundle is reused by every failure path inside the try.
			bundle.putInt("resultCode", 102205);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				Logger.debug("force net above lillipop version");

				NetworkRequest.Builder builder = new NetworkRequest.Builder();
				builder.addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
				builder.addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR);
				NetworkRequest request = builder.build();
				final Timer timer = new Timer();

				final ConnectivityManager.NetworkCallback networkCallback = new ConnectivityManager.NetworkCallback() {
					// Becomes true at the first event, whether that is availability, any other
					// network change, or the timer, so every later event only logs.
					private boolean handled = false;

					private void finishCallback(boolean success) {
						// Cancels the timer. On failure it unregisters at once, while on success
						// the callback stays registered until the auth result arrives, which keeps
						// the cellular network held.
						handled = true;
						if (timer != null) {
							try {
								timer.cancel();
							} catch (Exception e) {
								Logger.debug(e.getClass().getName());
							}
						}
						if (!success) {
							release();
						}
					}

					private void release() {
						try {
							connectivityManager.unregisterNetworkCallback(this);
						} catch (Exception e) {
							Logger.debug(e.getClass().getName());
						}
					}

					@Override
					public void onAvailable(Network network) {
						Logger.debug("onAvailable");
						if (!handled) {
							this.finishCallback(true);
							super.onAvailable(network);
							// Binds the inherited request to the cellular network before it
							// starts; release runs only after its result is delivered.
							NetworkAuthenticator.super.setNetwork(network);
							NetworkAuthenticator.super.start(new AuthCallback() {
								@Override
								public void onResult(Bundle result) {
									release();
									callback.onResult(result);
								}
							});
						} else {
							Logger.error("repeated callback: onAvailable");
						}
					}

					@Override
					public void onCapabilitiesChanged(Network network, NetworkCapabilities networkCapabilities) {
						Logger.debug("onCapabilitiesChanged");
						if (!handled) {
							// Any capability change before availability ends the attempt with the
							// failure bundle.
							this.finishCallback(false);
							super.onCapabilitiesChanged(network, networkCapabilities);
							callback.onResult(bundle);
						} else {
							Logger.error("repeated callback: onCapabilitiesChanged");
						}
					}

					@Override
					public void onLinkPropertiesChanged(Network network, LinkProperties linkProperties) {
						Logger.debug("onLinkPropertiesChanged");
						if (!handled) {
							this.finishCallback(false);
							super.onLinkPropertiesChanged(network, linkProperties);
							callback.onResult(bundle);
						} else {
							Logger.error("repeated callback: onLinkPropertiesChanged");
						}
					}

					@Override
					public void onLosing(Network network, int maxMsToLive) {
						Logger.debug("onLosing");
						if (!handled) {
							this.finishCallback(false);
							super.onLosing(network, maxMsToLive);
							callback.onResult(bundle);
						} else {
							Logger.error("repeated callback: onLosing");
						}
					}

					@Override
					public void onLost(Network network) {
						Logger.debug("onLost");
						if (!handled) {
							this.finishCallback(false);
							super.onLost(network);
							callback.onResult(bundle);
						} else {
							Logger.error("repeated callback: onLost");
						}
					}
				};

				// 4 秒内未拿到移动网络则按失败处理
				TimerTask task = new TimerTask() {
					@Override
					public void run() {
						// A null network is passed because no network was obtained. If onAvailable
						// already ran, handled is true and this only logs.
						networkCallback.onLost(null);
					}
				};

				// The timeout is armed before the request is filed, so it also covers callbacks
				// that never come.
				timer.schedule(task, 4000);
				connectivityManager.requestNetwork(request, networkCallback);
			} else {
				Logger.debug("force net below lillipop version");
				// A separate thread is used because the polling below sleeps for up to about two
				// seconds.
				new Thread(new Runnable() {
					@Override
					public void run() {
						connectivityManager.startUsingNetworkFeature(ConnectivityManager.TYPE_MOBILE, "enableHIPRI");
						int counts = 0;

						try {
							// Checks up to four times, 500 ms apart, and counts reaches 4 only
							// when HIPRI never connected.
							for (counts = 0; counts < 4; ++counts) {
								if (connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE_HIPRI).getState().compareTo(NetworkInfo.State.CONNECTED) == 0) {
									break;
								}
								Thread.sleep(500L);
							}
						} catch (InterruptedException e) {
							Logger.error("check hipri failed");
							connectivityManager.stopUsingNetworkFeature(ConnectivityManager.TYPE_MOBILE, "enableHIPRI");
							callback.onResult(bundle);
							return;
						} finally {
							// This also runs after a successful break, when counts is below 4, and
							// then execution falls through to routing.
							if (counts >= 4) {
								connectivityManager.stopUsingNetworkFeature(ConnectivityManager.TYPE_MOBILE, "enableHIPRI");
								callback.onResult(bundle);
								return;
							}
						}

						String url = ServerAddress.getAuthRequestUrl(context);
						int indexOfProtocol = url.indexOf("://");

						if (indexOfProtocol > 0) {
							url = url.substring(indexOfProtocol + 3);
						}

						int indexOfPort = url.indexOf(':');
						if (indexOfPort >= 0) {
							url = url.substring(0, indexOfPort);
						}

						int indexOfPath = url.indexOf('/');
						if (indexOfPath >= 0) {
							url = url.substring(0, indexOfPath);
						}

						int indexOfArgument = url.indexOf('?');
						if (indexOfArgument >= 0) {
							url = url.substring(0, indexOfArgument);
						}

						int ipAddress = lookupHost(url);
						boolean result = connectivityManager.requestRouteToHost(ConnectivityManager.TYPE_MOBILE_HIPRI, ipAddress);
						Logger.debug("change network state result: " + result);
						if (result) {
							// HIPRI is stopped after super.start returns, on both branches.
							NetworkAuthenticator.super.start(callback);
							connectivityManager.stopUsingNetworkFeature(ConnectivityManager.TYPE_MOBILE, "enableHIPRI");
						} else {
							Logger.error("change net work failed");
							connectivityManager.stopUsingNetworkFeature(ConnectivityManager.TYPE_MOBILE, "enableHIPRI");
							callback.onResult(bundle);
						}
					}
				}).start();
			}

		} catch (Exception e) {
			Logger.error(e.getClass().getName());
			// A fresh bundle is built because the one from the try is out of scope here.
			final Bundle bundle = new Bundle();
			bundle.putInt("resultCode", 102205);
			callback.onResult(bundle);
		}
	}

	@Override
	protected final void onResponse(Map map) {
		super.handleKsResponse(map);
	}

	@Override
	protected final boolean verifyKs(String ks, String nonce, long lifetime1, String btid, long lifetime2, String ksData, String mac) {
		boolean flag = false;

		// An empty nonce returns false without calling the native check.
		if (TextUtils.isEmpty(nonce)) {
			Logger.info("nonce is null");
			return flag;
		}

		Logger.info("result : btid=" + btid + ",kslifetime=" + lifetime1);
		// Passes this object's cnonce together with the server's values.
		flag = KeyHandlerNative.b(super.context, ks, nonce, cnonce, lifetime1, btid, lifetime2, ksData, mac);
		return flag;
	}

	/** The same request, with the caller's trace id. */
	public NetworkAuthenticator(Context context, String isSipApp, String appid, int simId, String traceId) {
		// Chains to the main constructor so the cnonce and the connectivity manager are set up
		// before the trace id is applied.
		this(context, isSipApp, appid, simId);
		setTraceId(traceId);
	}
}
