/*
 * Copies the roaming jar out of one of the app's raw resources to a target path, but only when the
 * app's version code is higher than the one recorded at the last copy. init reads the version
 * code, then copyJarIfNewer checks the value in a PreferenceStore, deletes any old jar, creates
 * the parent directory, streams the resource out and records the version. init returns 0 on
 * success and 1000 on any failure.
 */
package com.ixtetor.wifi.roaming;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import com.ixtetor.wifi.prefs.PreferenceStore;
import com.ixtetor.wifi.util.StreamUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class RoamingJarInstaller {
	private static final String TAG = "a";
	  private Context context;
	  private int versionCode;

	  /**
	   * init
	   */
	  public int init(Context context, String roamingJarName) {
	    Log.d(TAG, "Init");

	    try {
	      this.context = context;

	      PackageManager pm = this.context.getPackageManager();

	      try {
	        PackageInfo pi = pm.getPackageInfo(this.context.getPackageName(), 0);
	        versionCode = pi.versionCode;
	      } catch (PackageManager.NameNotFoundException nnfe1) {
	        Log.e(TAG, "get app version code error");
	        return 1000;
	      }

	      copyJarIfNewer(roamingJarName);

	      return 0;
	    } catch (Exception e) {
	      Log.d(TAG, "Failed to init  with error: " + e);
	      return 1000;
	    }
	  }

	  private void copyJarIfNewer(String fileName) throws IOException {
	    PreferenceStore spf = new PreferenceStore(this.context,
	        "roamingimpl.jar.version.local");

	    // -1 means nothing has been copied yet, so any real version code triggers a copy. Example:
	    // stored 5 with app 6 copies; stored 6 with app 6 returns early.
	    int roamingVersionLocal = spf.getInt("RoamingImplVersionCode", -1);

	    if (roamingVersionLocal >= this.versionCode) {
	      Log.d(TAG, "jar is new,do not need replace.");
	      return;
	    }

	    File jarFile = new File(fileName);

	    if (jarFile.exists())
	      jarFile.delete();

	    File parent = jarFile.getParentFile();
	    if (!parent.exists()) {
	      boolean created = parent.mkdirs();
	      if (!created) {
	        throw new IOException("Failed to make  directory");
	      }
	    }

	    String jarFileName = jarFile.getName();

	    if (TextUtils.isEmpty(jarFileName)) {
	      Log.e(TAG, "empty roamingimple jar name");
	      return;
	    }

	    Log.d(TAG, "try to copy or replace " + jarFileName);

	    // The resource name is the file name without its last extension, so roamingimpl.jar looks
	    // up raw/roamingimpl; an unknown name gives id 0, and openRawResource then throws.
	    int prefix = jarFileName.lastIndexOf(".");

	    String jarNameWithoutExt = jarFileName;
	    if (prefix != -1)
	      jarNameWithoutExt = jarFileName.substring(0, prefix);

	    String packageName = this.context.getPackageName();
	    int rawResourceId = this.context
	        .getResources()
	        .getIdentifier(jarNameWithoutExt,
	            "raw", packageName);

	    InputStream is = this.context.getResources().openRawResource(
	        rawResourceId);
	    FileOutputStream output = new FileOutputStream(jarFile
	        .getAbsolutePath());

	    byte[] buf = new byte[8192];
	    while (true) {
	      int len = is.read(buf);

	      if (len <= 0)
	        break;
	      output.write(buf, 0, len);
	    }

	    StreamUtils.closeQuietly(output);
	    StreamUtils.closeQuietly(is);

	    // The version is recorded only after the copy completes, so a copy that throws is tried
	    // again on the next init.
	    spf.putInt("RoamingImplVersionCode", this.versionCode);

	    Log.d(TAG, "finished copy or replace " + jarFile.getName());
	  }
	}
