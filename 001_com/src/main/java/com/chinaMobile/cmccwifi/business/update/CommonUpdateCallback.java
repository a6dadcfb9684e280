/*
 * Receives the update service's result callbacks as an IUpdateCallback stub and turns them into
 * UI: tip dialogs, an install dialog, and calls on the UpdateExecuteListener. Dialog creation is
 * posted to the supplied Handler. setManulOperation separates user-started checks from background
 * checks. User-started checks get failure and no-update dialogs and progress updates. Background
 * checks stay silent and are filtered by first-launch age and an ignored version. needUpdate
 * stores the response that downloadFinish later reads, so needUpdate must run first. The static
 * mDialog is shared by every instance, and dissmisDialog closes it.
 */
package com.chinamobile.cmccwifi.business.update;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.RemoteException;

import com.chinamobile.cmccwifi.R;
import com.chinamobile.cmccwifi.bean.DownloadInfo;
import com.chinamobile.cmccwifi.bean.UpdateInfoResponse;
import com.chinamobile.cmccwifi.datamodule.CMCCEntity;
import com.chinamobile.cmccwifi.datamodule.CMCCKeyValueList;
import com.chinamobile.cmccwifi.event.OnButtonClickListener;
import com.chinamobile.cmccwifi.manager.CMCCApplication;
import com.chinamobile.cmccwifi.manager.IUpdateCallback;
import com.chinamobile.cmccwifi.utils.RunLogCat;
import com.chinamobile.cmccwifi.utils.Utils;

public class CommonUpdateCallback extends IUpdateCallback.Stub {
	/**
	 * Holds the most recently shown dialog from any instance, so the static dissmisDialog can
	 * close it without a reference to the callback.
	 */
	private static Dialog mDialog = null;
	private Activity mContext;
	private Handler mHandler;
	/**
	 * True for a user-started check; only then are tip dialogs shown and progress forwarded, and
	 * only when false can an enforced update download without asking.
	 */
	private boolean isManulOperation;
	private static final String TAG = CommonUpdateCallback.class.getSimpleName();
	/**
	 * Set by needUpdate and read by downloadFinish; it stays null until needUpdate has run.
	 */
	private UpdateInfoResponse responseInfo;
	private UpdateExecuteListener mListener;

	public CommonUpdateCallback(Activity context, Handler handler,
			UpdateExecuteListener listener) {
		mContext = context;
		mHandler = handler;
		mListener = listener;
	}

	public void setManulOperation(boolean isM) {
		isManulOperation = isM;
	}
	 
	@Override
	public void noUpdate() throws RemoteException {
		// The end of the check is reported before anything else, so the listener can reset its
		// state whether or not a dialog follows.
		mListener.handlerCheckEnd();
		RunLogCat.i(TAG, "noUpdate ");
		if (isManulOperation) {
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					mDialog = UpdateDialogBuilder.createTipsDialog(mContext,
							R.string.no_update);
					mDialog.show();
				}
			});

		}
	}

	@Override
	public void needUpdate(UpdateInfoResponse info) throws RemoteException {
		RunLogCat.i(TAG, "needUpdate " + info.getFileName());
		RunLogCat.i(TAG, "needUpdate " + info.getVersionInfo());
		responseInfo = info;
		// Worked out before the filters, so that an already downloaded, MD5-verified APK of the
		// offered version can go straight to the install dialog.
		String file = checkApkExist(responseInfo);
		mListener.handlerCheckEnd();
		// For automatic checks on a terminal channel code, the method returns silently in three
		// cases: no first launch time is stored (0), fewer than 1,209,600,000 ms have passed, or
		// the offered version equals the one the user chose to ignore.
		if (!isManulOperation && Utils.isTerminalChanelCode(Utils.getChanelCode(mContext))) {
			long firstTime = ((CMCCApplication) mContext.getApplication())
					.getCMCCManager().getMperferce().first_launch_time;
			long currentTime = System.currentTimeMillis();
			long time = currentTime - firstTime;
			if (firstTime == 0)
				return;
			// automatic prompts only start two weeks after the first launch
			if (time < (1000 * 3600 * 24 * 14)) {
				return;
			}
			String tempUpFlag = ((CMCCApplication) mContext.getApplication())
					.getCMCCManager().getMperferce().ignore_update_version;
			if (tempUpFlag != null) {
				if (tempUpFlag.equals(responseInfo.getVersion())) {
					return;
				}
			}
		}

		// A reusable file skips the download. Otherwise only an automatic check of an enforced
		// update starts downloading directly; manual checks always show tips, even for enforced
		// updates.
		if (file != null) {
			this.downloadFinish(file);
		} else {
			if (!isManulOperation && info.isEnforce()) {
				mListener.handleAutoDownload(info);
			} else {
				mListener.handleUpdateTips(info);
			}
		}
	}

	@Override
	public void checkFailed(final int reason) throws RemoteException {
		mListener.handlerCheckEnd();
		RunLogCat.i(TAG, "checkFailed " + reason);
		if (isManulOperation) {
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					mDialog = UpdateDialogBuilder.createTipsDialog(mContext,
							R.string.check_update_failed);
					mDialog.show();
				}
			});
		}
	}

	@Override
	public void downloadFailed(final int reason) throws RemoteException {
		mListener.handlerDownloadEnd();
		RunLogCat.i(TAG, "downloadFailed " + reason);
		if (isManulOperation) {
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					int reasonResId = 0;
					// UpdateProcessor sends reason 3 when the download directory cannot be
					// prepared, so that case gets the SD card message; every other reason gets the
					// generic error.
					if (reason == 3) {
						reasonResId = R.string.error_sdcard_unavaiable;
					} else {
						reasonResId = R.string.error_download_update;
					}
					mDialog = UpdateDialogBuilder.createTipsDialog(mContext,
							reasonResId);
					mDialog.show();
				}
			});
		}
	}

	@Override
	public void downloadProgressChanged(DownloadInfo downInfo)
			throws RemoteException {
		RunLogCat.i(TAG, "downloadProgressChanged " + downInfo.getDownPercent()
				+ " " + isManulOperation);
		// Automatic downloads run without progress UI; progress reaches the listener only for
		// user-started checks.
		if (isManulOperation) {
			mListener.handleDownloadProgressChanged(downInfo);
		}
	}

	@Override
	public void downloadFinish(final String path) throws RemoteException {
		// The offered update and the local file path are saved through updatePerferce, so a later
		// checkApkExist can match version, apk_path and file_md5 and reuse the file instead of
		// downloading again.
		CMCCKeyValueList updateMap = new CMCCKeyValueList();
		CMCCEntity prefKeyValue = null;
		prefKeyValue = new CMCCEntity();
		prefKeyValue.setKey("is_enforce");
		prefKeyValue.setValue(responseInfo.getIsEnforce());
		updateMap.getUpdateList().add(prefKeyValue);

		prefKeyValue = new CMCCEntity();
		prefKeyValue.setKey("file_size");
		prefKeyValue.setValue(responseInfo.getFileSize());
		updateMap.getUpdateList().add(prefKeyValue);

		prefKeyValue = new CMCCEntity();
		prefKeyValue.setKey("file_md5");
		prefKeyValue.setValue(responseInfo.getMd5());
		updateMap.getUpdateList().add(prefKeyValue);

		prefKeyValue = new CMCCEntity();
		prefKeyValue.setKey("version_info");
		prefKeyValue.setValue(responseInfo.getVersionInfo());
		updateMap.getUpdateList().add(prefKeyValue);

		prefKeyValue = new CMCCEntity();
		prefKeyValue.setKey("version");
		prefKeyValue.setValue(responseInfo.getVersion());
		updateMap.getUpdateList().add(prefKeyValue);

		prefKeyValue = new CMCCEntity();
		prefKeyValue.setKey("apk_path");
		prefKeyValue.setValue(path);
		updateMap.getUpdateList().add(prefKeyValue);

		((CMCCApplication) mContext.getApplication())
				.updatePerferce(updateMap);
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				// The enforce flag goes both to the dialog builder and to handleCancelInstall, so
				// cancelling an enforced update can be handled differently by the listener.
				mDialog = UpdateDialogBuilder.createInstallDialog(mContext,
						responseInfo, responseInfo.isEnforce(),
						new OnButtonClickListener() {

							@Override
							public void onOKClicked() {
								mListener.handleInstall(path);
							}

							@Override
							public void onCancelClicked() {
								mListener
										.handleCancelInstall(responseInfo.isEnforce());
							}
						});
				mDialog.show();
			}

		});
	}

	/**
	 * Returns the stored apk_path only when the stored version equals the offered one and the file
	 * passes the check against the stored MD5; a null info or version, a different version, or a
	 * failed check all give null.
	 */
	private String checkApkExist(UpdateInfoResponse info) {
		String newVersion = ((CMCCApplication) mContext.getApplication())
				.getCMCCManager().getMperferce().version;
		if (info != null && info.getVersion() != null) {
			if (info.getVersion().equals(newVersion)) {
				String apk_path = ((CMCCApplication) mContext.getApplication())
						.getCMCCManager().getMperferce().apk_path;
				boolean flag = Utils.md5Check(apk_path,
						((CMCCApplication) mContext.getApplication())
								.getCMCCManager().getMperferce().file_md5);
				if (flag) {
					return apk_path;
				}
			}
		}

		return null;
	}

	/**
	 * Does nothing when no dialog is held, and clears the reference after dismissing so a second
	 * call is a no-op.
	 */
	public static void dissmisDialog() {
		if (mDialog != null) {
			mDialog.dismiss();
			mDialog = null;
		}
	}
}
