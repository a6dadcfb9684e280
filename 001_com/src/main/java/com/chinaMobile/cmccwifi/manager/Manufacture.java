/*
 * Maps the first three octets of a MAC address to a vendor name. The mapping comes from a
 * properties table in a raw resource, loaded on first use into a static field under the
 * singleton's lock. Lookups after that reuse the cached table.
 */
package com.chinamobile.cmccwifi.manager;

import android.content.Context;
import android.text.TextUtils;

import com.chinamobile.cmccwifi.R;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Properties;

public class Manufacture {

    /**
     * Loaded by the first getManufacture call and shared by every later lookup.
     */
    private static Properties mManufacture;

    private static Manufacture mInstance;

    public static Manufacture getInstance() {
        if (mInstance == null) {
            synchronized (Manufacture.class) {
                if (mInstance == null) {
                    mInstance = new Manufacture();
                }
            }
        }
        return mInstance;
    }

    /**
     * 厂商匹配
     *
     * @param subMac 要匹配的mac地址
     * @return 厂商名称，未匹配到时为null
     */
    public final String getManufacture(String subMac, Context context) {
        // The substrings below read up to index 8, so shorter input returns null here instead of
        // throwing.
        if (TextUtils.isEmpty(subMac) || subMac.length() < 8) {
            return null;
        }
        // All callers get the same instance from getInstance, so this lock serialises both the
        // lazy load and the lookups.
        synchronized (this) {
            if (mManufacture == null) {
                mManufacture = new Properties();
                try {
                    InputStream in = context.getResources().openRawResource(R.raw.manufacture);
                    mManufacture.load(in);
                } catch (Exception e) {
                    e.printStackTrace();
                    // The field was already assigned before loading, so later calls find it
                    // non-null and do not try to load again.
                    return null;
                }
            }
            // 去掉第3、6个字符（分隔符），取mac地址前三节作为键
            String subKey = subMac.substring(0, 2) + subMac.substring(3, 5)
                    + subMac.substring(6, 8);
            String key = mManufacture.getProperty(subKey);
            if (null != key) {
                try {
                    // Properties.load(InputStream) decodes bytes as ISO 8859-1, so re-encoding to
                    // those bytes and decoding as UTF-8 recovers UTF-8 text from the resource.
                    key = new String(key.getBytes("ISO8859-1"), "utf-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
            return key;
        }
    }
}
