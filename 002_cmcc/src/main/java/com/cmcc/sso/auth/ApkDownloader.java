/*
 * Downloads a file on a background thread, checks its hash and stores it as a zip in a cache
 * directory. It then prunes older cached files and unzips the result. startDownload first rebuilds
 * the static cacheDir from the app's files directory and creates it. The worker thread then builds
 * a signed query and streams the response into a temp file. It runs the hash check,
 * FileChecker.decryptFile, two cleanup passes over cacheDir and the unzip, in that order. Any
 * exception removes the temp file and the target zip.
 */
package com.cmcc.sso.auth;

import android.content.Context;

import com.cmcc.proxy.GbaSession;
import com.cmcc.sso.address.EnvironmentHolder;
import com.cmcc.sso.loader.SoLoader;
import com.cmcc.sso.util.ChallengeHelper;
import com.cmcc.sso.util.FileChecker;
import com.cmcc.sso.util.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Random;

public final class ApkDownloader {
	
	/**
	 * Static and shared by all instances. Each startDownload call overwrites it and its worker
	 * thread reads it later, so a second call can change the directory an earlier thread writes
	 * to.
	 */
	public static String	cacheDir		= null;
	private String			fileDir			= null;
	private String			timestamp		= null;
	String					url				= null;
	private String			appId			= null;
	Context					context			= null;
	String					appName			= null;
	String					fileHash		= null;

	public ApkDownloader(Context ctx, String fileDir, String timestamp, String appId, String url, String appName, String fileHash) {
		this.fileDir = fileDir;
		this.timestamp = timestamp;
		this.url = url;
		this.appId = appId;
		this.context = ctx;
		this.appName = appName;
		this.fileHash = fileHash;
	}

	public final void startDownload() {
		final String fileDir = this.fileDir;
		final String appId = this.appId;
		final String timestamp = this.timestamp;

		// Must run before the thread starts, because the thread reads cacheDir and the File
		// created here.
		cacheDir = EnvironmentHolder.buildCacheDir(context.getFilesDir().getPath());

		final File file = new File(cacheDir);
		if (!file.exists() || !file.isDirectory()) {
			file.mkdir();
		}

		new Thread(new Runnable() {
			@Override
			public final void run() {
				String str = "";
				str += ("filedir=" + fileDir + "&");
				str += ("appid=" + appId + "&");
				str += ("timestamp=" + timestamp + "&");
				str += ("clientversion=1.0&");
				// sqn is a random value from 0 to 1999, added to every request.
				str += ("sqn=" + new Random().nextInt(2000) + "&");
				str += ("Phone_ID=" + GbaSession.getPhoneId(context));
				// 对前面拼接的全部参数签名
				str += ("&signature=" + ChallengeHelper.getInstance(context).sign(str.getBytes()));

				String urlStr = url + "?" + str;

				Logger.debug("url: " + urlStr);

				// The temp name is fixed, so two downloads running at once write to the same file.
				final File tmp = new File(cacheDir + "/sso-downing.jar.tmp");
				final String fullName = "cmcc-sso-" + appName + ".zip";
				final String newName = "cmcc-sso-" + appName + ".jar";
				final String soName = SoLoader.buildSoName(context, appName);

				File zipfile = null;

				Logger.debug("start downloading...");
				long start = System.currentTimeMillis();
				try {
					URL url = new URL(urlStr);
					URLConnection conn = url.openConnection();
					conn.setConnectTimeout(20000);
					// The connect timeout is 20 s and the read timeout is 600 s (10 min).
					conn.setReadTimeout(600000);
					InputStream inputs = conn.getInputStream();

					byte[] bytes = new byte[1024];
					int c = 0;
					OutputStream os = new FileOutputStream(tmp);

					// read returns -1 at end of stream, and a 0 return would also end the loop.
					while ((c = inputs.read(bytes)) > 0) {
						os.write(bytes, 0, c);
					}

					os.flush();
					os.close();
					inputs.close();
					long end = System.currentTimeMillis();
					Logger.debug("download finished, SPENT: " + ((end - start) / 1000.0) + "s, starting parsing");

					// compare file hash before going further.
					if (!FileChecker.checkHash(tmp, fileHash)) {
						// On a hash mismatch only the temp file is removed, and nothing else in
						// cacheDir changes.
						Logger.debug("download file hash don't match, deleting...");
						if (tmp.exists()) {
							tmp.delete();
						}
						return;
					}

					zipfile = new File(file.getAbsolutePath() + "/" + fullName);
					if (zipfile.exists()) {
						// An existing zip with the same name is removed before decryptFile is
						// given the temp file name and fullName.
						new File((file.getAbsolutePath() + "/" + fullName)).delete();
					}

					FileChecker.decryptFile(file.getAbsolutePath(), "sso-downing.jar.tmp", fullName);

					// find all the file
					File parent = new File(cacheDir);
					File[] files = parent.listFiles();
					String lastHotfixVersion = "0.0.0.0";

					if (null != files) {
						for (File file : files) {
							String fname = file.getName();
							//非zip文件处理
							if (!fname.endsWith(".zip")) {
								// This also removes sso-downing.jar.tmp, since decryptFile has
								// already been given it.
								file.delete();
								continue;
							}
							// 不是 cmcc-sso- 前缀的文件
							if (!fname.startsWith("cmcc-sso-")) {
								file.delete();
								continue;
							}

							int zipIndex = fname.indexOf(".zip");
							if (zipIndex > 0) {
								String version = fname.substring("cmcc-sso-".length(), zipIndex);
								int appNameCompareResult = SoLoader.compareVersion(appName, version);

								// 获得打补丁产生的最新版本
								int hotfixCompareResult = SoLoader.compareVersion(lastHotfixVersion, version);
								if (appNameCompareResult == 0 || hotfixCompareResult >= 0) {
									continue;
								}
								else {
									lastHotfixVersion = version;
								}
							}
							else {
								file.delete();
							}
						}

						// 删除名称中既不含最新版本也不含当前版本的文件
						File[] files_sec = parent.listFiles();
						if (null != files_sec) {
							for (File file : files_sec) {
								String fname = file.getName();
								if (fname.contains(lastHotfixVersion) || fname.contains(appName)) {
									continue;
								}
								else {
									file.delete();
								}
							}
						}
					}

					if (tmp.exists()) {
						tmp.delete();
					}

					FileChecker.applyFilePermission(context, new File(cacheDir + "/" + fullName));

					// The unzip and the permission calls run only when cacheDir lies inside the
					// app's files directory path.
					if (cacheDir.contains(context.getFilesDir().getPath())) {

						File jar = null;

						GbaSession.unzip(fullName, cacheDir);
						jar = new File(cacheDir + "/" + newName);
						FileChecker.applyFilePermission(context, jar);
						jar = new File(cacheDir + "/" + soName);
						FileChecker.applyFilePermission(context, jar);
					}

				} catch (Exception e) {
					// Only the exception class name is logged. The temp file and the zip are
					// removed so a later attempt starts without partial files.
					Logger.error(e.getClass().getName());
					if (tmp.exists()) {
						tmp.delete();
					}
					zipfile = new File(cacheDir + "/" + fullName);
					if (zipfile.exists()) {
						zipfile.delete();
					}
				}
			}
		}).start();
	}
}
