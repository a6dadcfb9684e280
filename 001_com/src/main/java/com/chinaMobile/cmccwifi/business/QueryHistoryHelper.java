/*
 * Runs one history record query on a new background thread and reports the outcome to a Handler as
 * an empty message whose what value names the case. The response, and any verify code image and
 * id, go into the application's shared CmccState, where the message receiver reads them.
 */
package com.chinamobile.cmccwifi.business;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.Log;

import com.chinamobile.cmccwifi.manager.CMCCApplication;
import com.chinamobile.cmccwifi.datamodule.HistoryRecordRespDataModule;
import com.chinamobile.cmccwifi.datamodule.RequestHeaderNewModule;
import com.chinamobile.cmccwifi.manager.CMCCManager;

import java.util.HashMap;

/**
 * 查询历史记录
 */
public class QueryHistoryHelper {

	/**
	 * The handler receives what 1 to 5. clsName only goes to HistoryRecordQuery.
	 */
	public static void queryHistory(final RequestHeaderNewModule header,
			final Activity activity, final String sessionid,
			final String province, final String areacode,
			final String userid, final String type, final String pageindex,
			final String pagesize, final Handler handler, String clsName) {

		final String cls = clsName;
		new Thread() {
			@Override
			public void run() {
				CMCCManager manager = ((CMCCApplication) activity
						.getApplication()).getCmccManager();
				// Cleared before the query so that the previous query's result is not left in the
				// state while this one runs.
				manager.getCmccState().setHistoryRecordRes(null);
				Log.i("QueryHistoryHelper", "开始初始化:" + cls);
				final HistoryRecordQuery query = new HistoryRecordQuery(
						activity, cls);
				HistoryRecordRespDataModule ret = query.queryHistory(header,
						sessionid, areacode, province, userid, type, pageindex,
						pagesize);
				System.out.println("queryHistoryThread==========" + sessionid);
				
				// Result code "0" stores the response and sends 4.
				if (null != ret && null != ret.getResultCode() && ret.getResultCode().equals("0")) { // 查询成功
					manager.getCmccState().setHistoryRecordRes(ret);
					handler.sendEmptyMessage(4);
					return;
				}
				
				// Codes "4" or "5" with a non-empty verify code fetch a new verify code image,
				// then store the response, the image and the verify code id and send 1. If the
				// verify code is empty or the image fails to load, the code falls through to
				// message 5.
				if (null != ret && null != ret.getResultCode() && (ret.getResultCode().equals("4") || ret.getResultCode().equals("5"))) {
					if (null != ret.getVerifyCode() && ret.getVerifyCode().length() > 0) {
						HashMap<String, String> map = new VerifyCodeRequester().requestVerifyCode(header, sessionid, areacode, "7", "2");
						final Bitmap bitmap = query.loadBitmap(map.get("verifyCodeUrl"));
						if (bitmap != null) {
							manager.getCmccState().setHistoryRecordRes(ret);
							manager.getCmccState().setBitmap(bitmap);
							manager.getCmccState().setHistoryVerifyId(map.get("verifyCodeID"));
							handler.sendEmptyMessage(1);
							return;
						}
					}
				}
				else if (null != ret && null != ret.getResultCode() && ret.getResultCode().equals("9")) {
					// Code "9" follows the same verify code steps as "4" and "5" but sends 3.
					if (null != ret.getVerifyCode() && ret.getVerifyCode().length() > 0) {
						HashMap<String, String> map = new VerifyCodeRequester().requestVerifyCode(header, sessionid, areacode, "7", "2");
						final Bitmap bitmap = query.loadBitmap(map.get("verifyCodeUrl"));
						if (bitmap != null) {
							manager.getCmccState().setHistoryRecordRes(ret);
							manager.getCmccState().setBitmap(bitmap);
							manager.getCmccState().setHistoryVerifyId(map.get("verifyCodeID"));
							handler.sendEmptyMessage(3);
							return;
						}
					}
				}
				else if (null != ret && null != ret.getResultCode()&& ret.getResultCode().equals("122")) { 
					// Code "122" stores the response without an image and sends 2.
					manager.getCmccState().setHistoryRecordRes(ret);
					handler.sendEmptyMessage(2);
					return;
				}
				
				// 其他情况
				manager.getCmccState().setHistoryRecordRes(ret);
				// Every other case, including a null response, stores ret as it is and sends 5.
				handler.sendEmptyMessage(5);

			}

		}.start();
	}

}
