package com.cmic.cmccssolibrary.util;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Finds and copies the SDK core files (jar, native libraries) from the assets or a directory.
 */
public final class FileUtils {
    private FileUtils() {
    }

    /** The first asset file whose name starts with the prefix, null when none. */
    public static String findAssetFileName(Context context, String prefix) {
        // list("") gives top-level asset names only; with several matches, whichever the listing
        // gives first wins.
        try {
            String[] names = context.getAssets().list("");
            if (names != null) {
                for (String n : names) {
                    if (n.startsWith(prefix)) {
                        return n;
                    }
                }
            }
        } catch (Exception e) {
            // none
        }
        return null;
    }

    /** The first file in the directory whose name starts with the prefix, null when none. */
    public static String findFileName(String dir, String prefix) {
        // Null or empty directory gives null; a missing directory also gives null, through
        // listFiles().
        if (TextUtils.isEmpty(dir)) {
            return null;
        }
        File[] files = new File(dir).listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.getName().startsWith(prefix)) {
                    return f.getName();
                }
            }
        }
        return null;
    }

    /** Empties the directory (creating it when missing); false when it cannot be made. */
    public static boolean resetDir(String dir) {
        if (TextUtils.isEmpty(dir)) {
            return false;
        }
        File d = new File(dir);
        // Only direct children are deleted; a non-empty subdirectory stays.
        File[] files = d.listFiles();
        if (files != null) {
            for (File f : files) {
                f.delete();
            }
        }
        // True when the directory exists afterwards, whether or not every child could be deleted.
        return d.exists() || d.mkdirs();
    }

    public static boolean copyAssetFile(Context context, String name, String toDir) {
        // The name is used both as the asset path and as the target file name in toDir.
        if (TextUtils.isEmpty(name)) {
            return false;
        }
        try {
            // copy() closes the asset stream; a failure to open ends in false.
            return copy(context.getAssets().open(name), new File(toDir, name));
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean copyFile(String fromDir, String name, String toDir) {
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(fromDir)) {
            return false;
        }
        try {
            // The copy keeps the same file name in the target directory.
            return copy(new FileInputStream(new File(fromDir, name)), new File(toDir, name));
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Always closes the input; an existing target file is overwritten.
     */
    private static boolean copy(InputStream in, File to) {
        OutputStream out = null;
        try {
            out = new FileOutputStream(to);
            byte[] buf = new byte[4096];
            int n;
            // read gives -1 at end of stream; with a non-empty buffer it never gives 0, so the
            // loop ends only there.
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            out.flush();
            return true;
        } catch (Exception e) {
            // A failed write leaves the partly written target file in place.
            return false;
        } finally {
            try {
                in.close();
                if (out != null) {
                    out.close();
                }
            } catch (Exception e) {
                // ignored
            }
        }
    }
}
