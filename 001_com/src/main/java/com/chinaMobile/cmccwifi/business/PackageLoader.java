/*
 * Fetches the current month's WLAN package for a user on a background thread and reports the
 * outcome to the caller's Handler. The worker reads the shared CMCCManager and marks the package
 * state busy. It then calls PackageApiClient and stores the response, plus a captcha bitmap for
 * verify-code errors, in the shared CMCC state before sending an empty message. The message number
 * depends on both the result code and the calling activity's local class name, so one number can
 * mean different outcomes on different screens.
 */
package com.chinamobile.cmccwifi.business;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;

import com.chinamobile.cmccwifi.manager.CMCCApplication;
import com.chinamobile.cmccwifi.datamodule.GetWLANPackageRespDataModule;
import com.chinamobile.cmccwifi.manager.CMCCManager;

/**
 * 返回本月套餐信息
 * 
 */
public class PackageLoader {
	public static void fetchPackage(final Activity activity,
			final String userName, final String pass, final String identifyCode, final String randCode,
			final Handler handler) {
		new Thread() {
			@Override
			public void run() {
				CMCCManager cmccManager = ((CMCCApplication) activity.getApplication()).getCmccManager();
				// State 1 marks a fetch in progress, and clearing the response keeps an earlier
				// result from being read mid-fetch. The no-credentials, success and fallback paths
				// set state 2, while the captcha and 122 paths leave it at 1.
				cmccManager.getCmccState().setPackageState(1);
				cmccManager.getCmccState().setWlanPackageResp(null);
				if (userName == null || pass == null) {
					cmccManager.getCmccState().setPackageState(2);
					// Missing credentials skip the network: PackageSurplusActivity gets 5,
					// ManagerSetActivity 6, MyActivity 8, and any other activity gets no message.
					if (activity.getLocalClassName().equals(
							"activity.PackageSurplusActivity")) {
						handler.sendEmptyMessage(5);
					} else if (activity.getLocalClassName().equals(
							"activity.ManagerSetActivity")) {
						handler.sendEmptyMessage(6);
					}else if(activity.getLocalClassName().equals("activity.MyActivity")){
						handler.sendEmptyMessage(8);
					}
				}
				else {
					
					GetWLANPackageRespDataModule wlanPackageRes = null;
					PackageApiClient client = new PackageApiClient(activity,cmccManager.getMperferce().wlanservice_url);
					// The client takes identifyCode before pass, unlike this method's own
					// parameter order.
					wlanPackageRes = client.fetchAllPackages(userName,identifyCode, pass, randCode);
					if (wlanPackageRes != null) {
						wlanPackageRes.setUserName(userName);
					}
					System.out.println("getPackage==========" + userName);
					// Result 0 stores the response and sends 4, 5 or 9 by activity.
					if (wlanPackageRes != null && wlanPackageRes.getResultCode() != null && "0".equals(wlanPackageRes.getResultCode())) {
						// 密码正确
						cmccManager.getCmccState().setPackageState(2);
						cmccManager.getCmccState().setWlanPackageResp(wlanPackageRes);
						if (activity.getLocalClassName().equals("activity.PackageSurplusActivity")) {
							handler.sendEmptyMessage(4);
						} else if (activity.getLocalClassName().equals(
								"activity.ManagerSetActivity")) {
							handler.sendEmptyMessage(5);
						}else if(activity.getLocalClassName().equals("activity.MyActivity")){
							handler.sendEmptyMessage(9);
						}
						return;
					}  else if (wlanPackageRes != null && wlanPackageRes.getResultCode() != null
							&& ("3".equals(wlanPackageRes.getResultCode()) || "4".equals(wlanPackageRes.getResultCode()))) {
						// 密码错误
						if (wlanPackageRes.getVerifyCode() != null && wlanPackageRes.getVerifyCode().length() > 0) {
							// For results 3 and 4, the response's verify-code string is handed to
							// loadBitmap. Only when that yields a bitmap are the response and
							// image stored and 1, 2 or 10 sent; otherwise control falls to the
							// final block.
							Bitmap bitmap = client.loadBitmap(wlanPackageRes.getVerifyCode());
							if (bitmap != null) {
								cmccManager.getCmccState().setWlanPackageResp(wlanPackageRes);
								cmccManager.getCmccState().setBitmap(bitmap);
								if (activity.getLocalClassName().equals("activity.PackageSurplusActivity")) {
									handler.sendEmptyMessage(1);
								} else if (activity.getLocalClassName().equals("activity.ManagerSetActivity")) {
									handler.sendEmptyMessage(2);
								}else if(activity.getLocalClassName().equals("activity.MyActivity")){
									handler.sendEmptyMessage(10);
								}
								return;
							}
						}
					}else if (wlanPackageRes != null && wlanPackageRes.getResultCode() != null && "9".equals(wlanPackageRes.getResultCode())) {
						// 验证码错误
						if (wlanPackageRes.getVerifyCode() != null && wlanPackageRes.getVerifyCode().length() > 0) {
							// Result 9 follows the same captcha path but sends 3, 4 or 11.
							Bitmap bitmap = client.loadBitmap(wlanPackageRes.getVerifyCode());
							if (bitmap != null) {
								cmccManager.getCmccState().setWlanPackageResp(wlanPackageRes);
								cmccManager.getCmccState().setBitmap(bitmap);
								if (activity.getLocalClassName().equals("activity.PackageSurplusActivity")) {
									handler.sendEmptyMessage(3);
								} else if (activity.getLocalClassName().equals("activity.ManagerSetActivity")) {
									handler.sendEmptyMessage(4);
								}else if(activity.getLocalClassName().equals("activity.MyActivity")){
									handler.sendEmptyMessage(11);
								}
								return;
							}
						}
					} else if (wlanPackageRes != null && wlanPackageRes.getResultCode() != null && "122".equals(wlanPackageRes.getResultCode())) {
						// Result 122 stores the response without an image and sends 2, 3 or 12.
						cmccManager.getCmccState().setWlanPackageResp(wlanPackageRes);
						if (activity.getLocalClassName().equals("activity.PackageSurplusActivity")) {
							handler.sendEmptyMessage(2);
						} else if (activity.getLocalClassName().equals("activity.ManagerSetActivity")) {
							handler.sendEmptyMessage(3);
						}else if(activity.getLocalClassName().equals("activity.MyActivity")){
							handler.sendEmptyMessage(12);
						}
						return;
					}
					// 其他结果码，或验证码图片未能加载
					cmccManager.getCmccState().setPackageState(2);
					// A null response, an unlisted code or a captcha that failed to load ends
					// here, and the stored response may be null. The values 4, 5 and 9 match the
					// success case, so only the stored response tells the two apart.
					cmccManager.getCmccState().setWlanPackageResp(wlanPackageRes);
					if (activity.getLocalClassName().equals("activity.PackageSurplusActivity")) {
						handler.sendEmptyMessage(4);
					} else if (activity.getLocalClassName().equals("activity.ManagerSetActivity")) {
						handler.sendEmptyMessage(5);
					}else if(activity.getLocalClassName().equals("activity.MyActivity")){
						handler.sendEmptyMessage(9);
					}
				}
			}
		}.start();
	}

}
