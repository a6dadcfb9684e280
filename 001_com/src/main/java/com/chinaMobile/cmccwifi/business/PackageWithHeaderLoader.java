/*
 * Fetches the current month's WLAN package on a background thread, sending a request header plus
 * provider, device and phone-model values, and reports the outcome to a Handler. It uses the same
 * state and message scheme as the header-less loader, but only PackageSurplusActivity and
 * ManagerSetActivity receive messages. On password or verify-code errors it asks
 * VerifyCodeRequester for a fresh captcha instead of using the one in the response. It stores both
 * that image and its verifyCodeID in the shared CMCC state.
 */
package com.chinamobile.cmccwifi.business;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;

import com.chinamobile.cmccwifi.manager.CMCCApplication;
import com.chinamobile.cmccwifi.datamodule.GetWLANPackageRespDataModule;
import com.chinamobile.cmccwifi.datamodule.RequestHeaderNewModule;
import com.chinamobile.cmccwifi.manager.CMCCManager;
import com.chinamobile.cmccwifi.utils.LogUtil2;

import java.util.HashMap;

/**
 * 返回本月套餐信息
 * 
 */
public class PackageWithHeaderLoader {
	/**
	 * Returns immediately; callers learn the result only through the handler message and the CMCC
	 * state fields set on the worker thread.
	 */
	public static void fetchPackageWithHeader(
			final RequestHeaderNewModule header, final Activity activity,
			final String userName, final String pass, final String providerId,
			final String deviceId, final String phoneModel,
			final Handler handler) {
		new Thread() {
			@Override
			public void run() {
				CMCCManager cmccManager = ((CMCCApplication) activity.getApplication()).getCmccManager();
				// State 1 means a fetch is running. It returns to 2 on the no-credentials, success
				// and fallback paths, but stays 1 after a captcha or 122 result.
				cmccManager.getCmccState().setPackageState(1);
				cmccManager.getCmccState().setWlanPackageResp(null);
				if (userName == null || pass == null) {
					cmccManager.getCmccState().setPackageState(2);
					// Without credentials no request is made: PackageSurplusActivity gets 5,
					// ManagerSetActivity 6, and any other activity, MyActivity included, gets
					// nothing.
					if (activity.getLocalClassName().equals(
							"activity.PackageSurplusActivity")) {
						handler.sendEmptyMessage(5);
					} else if (activity.getLocalClassName().equals(
							"activity.ManagerSetActivity")) {
						handler.sendEmptyMessage(6);
					}
				} else {
					GetWLANPackageRespDataModule wlanPackageRes = null;
					PackageApiClient client = new PackageApiClient(activity,cmccManager.getMperferce().wlanservice_url);
					wlanPackageRes = client.fetchPackageInfo(header, userName, providerId, pass, deviceId, phoneModel);
					// The response is logged before the user name is attached to it.
					LogUtil2.logError("wlanPackageRes","wlanPackageRes:" + wlanPackageRes);
					if (wlanPackageRes != null) {
						wlanPackageRes.setUserName(userName);
					}
					System.out.println("getPackage==========" + userName);
					// Calling equals on the literal makes a null result code fall through to the
					// later checks, so no separate null test is needed.
					if (wlanPackageRes != null
							&& "0".equals(wlanPackageRes.getResultCode())) {
						// 密码正确
						cmccManager.getCmccState().setPackageState(2);
						cmccManager.getCmccState().setWlanPackageResp(wlanPackageRes);
						if (activity.getLocalClassName().equals(
								"activity.PackageSurplusActivity")) {
							handler.sendEmptyMessage(4);
						} else if (activity.getLocalClassName().equals(
								"activity.ManagerSetActivity")) {
							handler.sendEmptyMessage(5);
						}
						return;
					}  else if (wlanPackageRes != null
							&& ("3".equals(wlanPackageRes.getResultCode()) || "4".equals(wlanPackageRes.getResultCode()))) {
						// 密码错误
						if (wlanPackageRes.getVerifyCode() != null
								&& wlanPackageRes.getVerifyCode().length() > 0) {
							// For results 3 and 4, the response's verify code only gates this
							// branch. The image comes from a new request with the fixed arguments
							// "6" and "2". The returned map supplies verifyCodeUrl for the bitmap
							// and verifyCodeID, which is saved with setHistoryVerifyId.
							VerifyCodeRequester verifyCodeRequester = new VerifyCodeRequester();
							HashMap<String, String> verifyCodeMap = verifyCodeRequester
									.requestVerifyCode(header, userName,
											providerId, "6", "2");
							Bitmap bitmap = client.loadBitmap(verifyCodeMap
									.get("verifyCodeUrl"));
							// Only a loaded bitmap stores the response and sends 1 or 2; a null
							// bitmap falls through to the final block.
							if (bitmap != null) {
								cmccManager.getCmccState().setWlanPackageResp(wlanPackageRes);
								cmccManager.getCmccState().setBitmap(bitmap);
								cmccManager.getCmccState().setHistoryVerifyId( verifyCodeMap.get("verifyCodeID"));
								if (activity.getLocalClassName().equals(
										"activity.PackageSurplusActivity")) {
									handler.sendEmptyMessage(1);
								} else if (activity.getLocalClassName().equals(
										"activity.ManagerSetActivity")) {
									handler.sendEmptyMessage(2);
								}
								return;
							}
						}
					}else if (wlanPackageRes != null
							&& "9".equals(wlanPackageRes.getResultCode())) {
						// 验证码错误
						if (wlanPackageRes.getVerifyCode() != null
								&& wlanPackageRes.getVerifyCode().length() > 0) {
							// Result 9 repeats the fresh captcha request and sends 3 or 4 when the
							// image loads.
							VerifyCodeRequester verifyCodeRequester = new VerifyCodeRequester();
							HashMap<String, String> verifyCodeMap = verifyCodeRequester
									.requestVerifyCode(header, userName,
											providerId, "6", "2");
							Bitmap bitmap = client.loadBitmap(verifyCodeMap
									.get("verifyCodeUrl"));
							if (bitmap != null) {
								cmccManager.getCmccState().setWlanPackageResp(wlanPackageRes);
								cmccManager.getCmccState().setBitmap(bitmap);
								cmccManager.getCmccState().setHistoryVerifyId( verifyCodeMap.get("verifyCodeID"));
								if (activity.getLocalClassName().equals(
										"activity.PackageSurplusActivity")) {
									handler.sendEmptyMessage(3);
								} else if (activity.getLocalClassName().equals(
										"activity.ManagerSetActivity")) {
									handler.sendEmptyMessage(4);
								}
								return;
							}
						}
					} else if (wlanPackageRes != null
							&& "122".equals(wlanPackageRes.getResultCode())) {
						// Result 122 stores the response, sends 2 or 3 and leaves the package
						// state at 1.
						cmccManager.getCmccState().setWlanPackageResp(wlanPackageRes);
						if (activity.getLocalClassName().equals(
								"activity.PackageSurplusActivity")) {
							handler.sendEmptyMessage(2);
						} else if (activity.getLocalClassName().equals(
								"activity.ManagerSetActivity")) {
							handler.sendEmptyMessage(3);
						}
						return;
					}
					// 其他结果码，或验证码图片未能加载
					cmccManager.getCmccState().setPackageState(2);
					// A null response, an unlisted code or a failed image load ends here with
					// state 2 and a possibly null response stored. The values 4 and 5 are the same
					// ones the success path sends.
					cmccManager.getCmccState().setWlanPackageResp(wlanPackageRes);
					if (activity.getLocalClassName().equals(
							"activity.PackageSurplusActivity")) {
						handler.sendEmptyMessage(4);
					} else if (activity.getLocalClassName().equals(
							"activity.ManagerSetActivity")) {
						handler.sendEmptyMessage(5);
					}
				}
			}
		}.start();
	}

}
