package com.cmcc.sso.util;

import android.os.Environment;

import java.io.File;

public class StorageInfo {
    // queries storage state at class load; the results are not kept
    static {
        StorageInfo.class.getSimpleName();
        Environment.getExternalStorageState();
        new StringBuilder(String.valueOf(Environment.getExternalStorageDirectory().getPath())).append(File.separator)
                .append("com.cmcc.sso");
    }
}
