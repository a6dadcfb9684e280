package com.cmic.cmccssolibrary.util;

import android.os.Build;

public final class CpuAbi {
    private CpuAbi() {
    }

    /** The phone's first ABI, e.g. "arm64-v8a", "armeabi-v7a", "x86". */
    public static String getCpuAbi() {
        // SUPPORTED_ABIS lists the preferred ABI first; the older CPU_ABI is only a fallback.
        if (Build.SUPPORTED_ABIS != null && Build.SUPPORTED_ABIS.length > 0 && Build.SUPPORTED_ABIS[0] != null) {
            return Build.SUPPORTED_ABIS[0];
        }
        // Defaults to "armeabi" when neither field gives a value.
        return Build.CPU_ABI == null ? "armeabi" : Build.CPU_ABI;
    }
}
