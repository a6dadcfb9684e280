/*
 * AuthCallback for an update check. It records lastCheckTime, then, when new_url, filedir and
 * timestamp are all present, makes sure the zip for new_version is on disk. It starts an
 * ApkDownloader when that file is absent or fails FileChecker.checkFile.
 */
package com.cmcc.sso.service.core;

import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;

import com.cmcc.sso.address.EnvironmentHolder;
import com.cmcc.sso.auth.ApkDownloader;
import com.cmcc.sso.auth.AuthCallback;
import com.cmcc.sso.util.FileChecker;
import com.cmcc.sso.util.Logger;
import com.cmcc.sso.util.Prefs;

import java.io.File;

final class UpdateCheckCallback implements AuthCallback {
	private BusinessThread thread;

	UpdateCheckCallback(BusinessThread thread) {
		this.thread = thread;
	}

	@Override
	public final void onResult(Bundle result) {
		String newUrl = result.getString("new_url");
		String newVersion = result.getString("new_version");
		String filedir = result.getString("filedir");
		String timestamp = result.getString("timestamp");
		String newHash = result.getString("new_hash");
		// Written before the empty-field check, so a reply that offers no update still refreshes
		// lastCheckTime.
		Prefs.putString(thread.appContext, "lastCheckTime", "" + System.currentTimeMillis());
		if (TextUtils.isEmpty(newUrl) || TextUtils.isEmpty(filedir)
				|| TextUtils.isEmpty(timestamp)) {
			Logger.info("new version or download url param is empty, skip...");
			return;
		}
		File sd = Environment.getExternalStorageDirectory();
		String path;
		// The target directory is under external storage when FileChecker reports an SD card, and
		// under the app's files dir otherwise.
		if (FileChecker.hasSdCard()) {
			path = EnvironmentHolder.getSsoDir(sd.getPath());
		} else {
			path = EnvironmentHolder.getSsoDir(thread.appContext.getFilesDir().getPath());
		}
		File file = new File(path + "/cmcc-sso-" + newVersion + ".zip");
		if (file.exists() && FileChecker.checkFile(thread.appContext, file)) {
			Logger.info("version " + newVersion + "already exists");
		} else {
			if (file.exists()) {
				// An existing file that failed the check is deleted before it is downloaded again.
				file.delete();
			}
			Logger.info("start download...");
			ApkDownloader downloader = new ApkDownloader(thread.appContext, filedir,
					timestamp, thread.requestBundle.getString("appid"), newUrl, newVersion,
					newHash);
			downloader.startDownload();
		}
	}
}
