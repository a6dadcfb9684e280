/*
 * Turns package-added and package-removed broadcasts into onPackageChanged calls on the
 * DownloadManager singleton, taking the package name from the intent's data uri; a broadcast with
 * no intent or no data is ignored.
 */
package com.chinamobile.dm.a;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Hands package installs and removals (package: data) to the DownloadManager. A replacing
 * removal (an update) is not a removal.
 */
public class PackageChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || intent.getData() == null) {
            return;
        }
        // For the data uri package:com.example.app, the scheme-specific part is com.example.app.
        String packageName = intent.getData().getSchemeSpecificPart();
        if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
            DownloadManager.getInstance(context).onPackageChanged(packageName, true);
        } else if (Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction())
                && !intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
            // An add that is part of a replace still reports an install, while the matching remove
            // with EXTRA_REPLACING true is skipped, so an update leaves the byPackage entry in
            // place.
            DownloadManager.getInstance(context).onPackageChanged(packageName, false);
        }
    }
}
