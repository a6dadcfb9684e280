/*
 * Receives update-check results through an IUpdateCallback binder stub and turns them into
 * UpdateListener calls and dialogs. noUpdate, needUpdate, checkFailed and downloadFailed notify
 * the listener before doing anything else. When init has set showPrompt, message dialogs are
 * posted to the handler; the install dialog from downloadFinish is always posted. needUpdate
 * stores the UpdateInfoResponse that downloadFinish and its install dialog later read. When
 * findCachedApk locates a matching APK, needUpdate calls downloadFinish itself and skips the
 * download path. The last dialog created is kept in a static field so that dismissDialog can close
 * it from anywhere.
 */
package com.chinamobile.cmccwifi.callback;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.RemoteException;

import com.chinamobile.cmccwifi.manager.CMCCApplication;
import com.chinamobile.cmccwifi.R;
import com.chinamobile.cmccwifi.bean.DownloadInfo;
import com.chinamobile.cmccwifi.bean.UpdateInfoResponse;
import com.chinamobile.cmccwifi.datamodule.CMCCEntity;
import com.chinamobile.cmccwifi.datamodule.CMCCKeyValueList;
import com.chinamobile.cmccwifi.manager.IUpdateCallback;
import com.chinamobile.cmccwifi.utils.CmccWifiUtils;
import com.chinamobile.cmccwifi.utils.LogUtil2;
import com.chinamobile.cmccwifi.utils.UpdateDialogHelper;

public class UpdateCheckCallback extends IUpdateCallback.Stub {
	private static final String TAG = "a";

	/**
	 * Set by init. When false, no message dialogs are shown, progress is not forwarded, and an
	 * enforced update goes to onEnforceUpdate instead of onNeedUpdate.
	 */
	private boolean showPrompt;
	private Handler handler;
	/**
	 * Static, so it holds the most recently created dialog across all instances; dismissDialog
	 * closes and clears it.
	 */
	private static Dialog dialog;
	private UpdateListener listener;
	private Context context;
	/**
	 * Set by needUpdate and read by downloadFinish and its install dialog. It stays null until
	 * needUpdate runs, so downloadFinish depends on that order.
	 */
	private UpdateInfoResponse updateInfo;
	
	/**
	 * showPrompt starts false and context starts null until init is called.
	 */
	public UpdateCheckCallback(Handler handler, UpdateListener listener) {
		super();
		this.handler = handler;
		this.listener = listener;
	}


	/**
	 * Call this before callbacks arrive: the posted dialogs are built with this context, and
	 * showPrompt decides whether they appear.
	 */
	public void init(boolean showPrompt, Context context) {
		this.showPrompt = showPrompt;
		this.context = context;
	}

	@Override
	public void noUpdate() throws RemoteException {
		listener.onNoUpdate();
		LogUtil2.logInfo(TAG, "noUpdate ");
		// Only a prompted check tells the user there is no update. The dialog is created inside
		// the posted Runnable, so it is built on the handler's thread rather than on the thread
		// delivering the callback.
		if (showPrompt) {
			handler.post(new Runnable() {

				@Override
				public void run() {
					dialog = UpdateDialogHelper.createMessageDialog(context,
							R.string.no_update);
					dialog.show();
					
				}
			});
		}
	}

	@Override
	public void needUpdate(UpdateInfoResponse ui) throws RemoteException {
		LogUtil2.logInfo(TAG, "needUpdate "+ui.getFileName());
		LogUtil2.logInfo(TAG, "needUpdate "+ui.getVersionInfo());
		this.updateInfo = ui;

		// find exists apk
		final String apkPath = findCachedApk(updateInfo);
		
		listener.onNoUpdate();
		
		// A cached APK of the same version with a matching MD5 goes straight to the install dialog
		// without downloading.
		if (apkPath != null) {
			downloadFinish(apkPath);
		} else {
			// Example: a silent check (showPrompt false) on an enforced update calls
			// onEnforceUpdate, while a prompted check, or any non-enforced update, calls
			// onNeedUpdate.
			if (!showPrompt && ui.isEnforce()) {
				listener.onEnforceUpdate(ui);
			} else {
				listener.onNeedUpdate(ui);
			}
		}
	}


	@Override
	public void checkFailed(int errorCode) throws RemoteException {
		listener.onNoUpdate();
		LogUtil2.logInfo(TAG, "checkFailed " + errorCode);
		if (showPrompt) {
			handler.post(new Runnable() {

				@Override
				public void run() {
					dialog = UpdateDialogHelper.createMessageDialog(context,
							R.string.check_update_failed);
					dialog.show();
				}
			});
		}
	}

	@Override
	public void downloadFailed(final int errorCode) throws RemoteException {
		listener.onDownloadFailed();
		LogUtil2.logInfo(TAG, "downloadFailed " + errorCode);
		if (showPrompt) {
			handler.post(new Runnable() {

				@Override
				public void run() {
					int errorIDIn = 0;
					// Code 3 selects the error_sdcard_unavaiable message; every other code selects
					// error_download_update.
					if (errorCode == 3) {
						errorIDIn = R.string.error_sdcard_unavaiable;
					} else {
						errorIDIn = R.string.error_download_update;
					}
					dialog = UpdateDialogHelper.createMessageDialog(context,
							errorIDIn);
					dialog.show();
				}
			});
		}
	}

	@Override
	public void downloadProgressChanged(DownloadInfo downloadInfo)
			throws RemoteException {
		LogUtil2.logInfo(TAG, "downloadProgressChanged " + downloadInfo.getDownPercent() + " "+ showPrompt);
		// Progress reaches the listener only for prompted checks; silent checks only log it.
		if (showPrompt) {
			listener.onDownloadProgress(downloadInfo);
		}
	}

	@Override
	public void downloadFinish(String apkPath) throws RemoteException {
		// Collects six key/value entries describing the finished update, including the APK path,
		// and hands them to the application's syncPerferce. The keys version, apk_path and
		// file_md5 match the fields that findCachedApk later reads from getMperferce().
		CMCCKeyValueList kv = new CMCCKeyValueList();
		CMCCEntity archiveInfo = new CMCCEntity();
		archiveInfo.setKey("is_enforce");
		archiveInfo.setValue(updateInfo.getIsEnforce());
		kv.getUpdateList().add(archiveInfo);
		archiveInfo = new CMCCEntity();
		archiveInfo.setKey("file_size");
		archiveInfo.setValue(updateInfo.getFileSize());
		kv.getUpdateList().add(archiveInfo);
		archiveInfo = new CMCCEntity();
		archiveInfo.setKey("file_md5");
		archiveInfo.setValue(updateInfo.getMd5());
		kv.getUpdateList().add(archiveInfo);
		archiveInfo = new CMCCEntity();
		archiveInfo.setKey("version_info");
		archiveInfo.setValue(updateInfo.getVersionInfo());
		kv.getUpdateList().add(archiveInfo);
		archiveInfo = new CMCCEntity();
		archiveInfo.setKey("version");
		archiveInfo.setValue(updateInfo.getVersion());
		kv.getUpdateList().add(archiveInfo);
		archiveInfo = new CMCCEntity();
		archiveInfo.setKey("apk_path");
		archiveInfo.setValue(apkPath);
		kv.getUpdateList().add(archiveInfo);
		
		((CMCCApplication) CMCCApplication.getContext()).syncPerferce(kv);

		// The install dialog is posted whether or not showPrompt is set, and it is told whether
		// the update is enforced.
		handler.post(new Runnable() {

			@Override
			public void run() {
				dialog = UpdateDialogHelper.createInstallDialog(context,
						updateInfo, updateInfo.isEnforce(),
						new RetryListener() {

							@Override
							public void onRetry() {
								// Retrying hands the ready APK path to the listener.
								listener.onApkReady(apkPath);
							}

							@Override
							public void onGiveUp() {
								// Giving up reports the update's enforce flag to the listener.
								listener.onEnforceChanged(updateInfo.isEnforce());
							}

						});
				dialog.show();
			}

		});
	}

	/**
	 * Returns the stored APK path only when the offered version equals the stored version and
	 * CmccWifiUtils.isExistingFile accepts that path together with the stored MD5; otherwise it
	 * returns null.
	 */
	private String findCachedApk(UpdateInfoResponse ui) {
		String curVersion = ((CMCCApplication) CMCCApplication.getContext()).getCmccManager().getMperferce().version;
		// A null ui or a null version falls through to the null result.
		if (ui != null && ui.getVersion() != null
				&& ui.getVersion().equals(curVersion)) {
			String filePath = ((CMCCApplication) CMCCApplication.getContext()).getCmccManager().getMperferce().apk_path;

			if (CmccWifiUtils.isExistingFile(filePath, ((CMCCApplication) CMCCApplication.getContext()).getCmccManager().getMperferce().file_md5)) {

				return filePath;
			}
		}
		return null;
	}

	/**
	 * Static so that any caller can close the current dialog; clearing the field makes repeat
	 * calls do nothing.
	 */
	public static void dismissDialog() {
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}

}
