package com.cmcc.sso.util;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;

/**
 * Hash checks of the files the SDK downloads or extracts (native library, update packages). The
 * hash of a file it wrote itself is kept in Prefs under the Base64 of the file path.
 */
public final class FileChecker {

    private FileChecker() {
    }

    /** Lower-case hex MD5 of the file, null when it cannot be read. */
    public static String fileHash(File file) {
        InputStream in = null;
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) {
                md.update(buf, 0, n);
            }
            // Returns 32 lower-case hex characters.
            return HashUtil.hex(md.digest());
        } catch (Exception e) {
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                }
            }
        }
    }

    /** True when the file's hash is the given one (case ignored). */
    public static boolean checkHash(File file, String hash) {
        // An empty expected hash never matches, so a file with no recorded hash fails verify.
        if (TextUtils.isEmpty(hash) || file == null || !file.exists()) {
            return false;
        }
        String h = fileHash(file);
        return h != null && h.equalsIgnoreCase(hash);
    }

    public static boolean verifyHash(File file, String hash) {
        return checkHash(file, hash);
    }

    private static String keyOf(File file) {
        try {
            // The Base64 of the path keeps slashes out of the prefs key. If encoding fails, the
            // raw path is used instead.
            return Base64.encode(file.getPath().getBytes("utf-8"));
        } catch (Exception e) {
            return file.getPath();
        }
    }

    /** Records the hash of a file the SDK has just written. */
    public static void record(Context context, File file) {
        String h = fileHash(file);
        if (h != null) {
            Prefs.putString(context, keyOf(file), h);
        }
    }

    /** True when the file still has the hash recorded for it. */
    public static boolean verify(Context context, File file) {
        return checkHash(file, Prefs.getString(context, keyOf(file), ""));
    }

    public static boolean checkFile(Context context, File file) {
        return verify(context, file);
    }

    /** Makes the file readable for the loader, and records its hash. */
    public static void applyFilePermission(Context context, File file) {
        if (file != null && file.exists()) {
            // ownerOnly false makes the file readable by every user.
            file.setReadable(true, false);
            // Changing permissions leaves the content unchanged, so the recorded hash stays valid.
            record(context, file);
        }
    }

    public static boolean hasSdCard() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Writes dir/src out as dir/dst. The update packages come as they are to be unpacked, so this
     * is a copy.
     */
    public static boolean decryptFile(String dir, String src, String dst) {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(new File(dir, src));
            // An existing dst is truncated and overwritten.
            out = new FileOutputStream(new File(dir, dst));
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            out.flush();
            return true;
        } catch (Exception e) {
            Logger.error(e.getClass().getName());
            return false;
        } finally {
            // Close errors are ignored because the result has already been decided.
            try {
                if (in != null) in.close();
                if (out != null) out.close();
            } catch (Exception e) {
            }
        }
    }
}
