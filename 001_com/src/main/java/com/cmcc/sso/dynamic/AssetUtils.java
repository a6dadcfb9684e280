package com.cmcc.sso.dynamic;

import android.content.Context;

import com.cmcc.sso.sdk.util.IoUtils;
import com.cmcc.sso.sdk.util.LogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Util class for Assets operation
 */
public class AssetUtils {

    /**
     * Copies a bundled resource into outdir once and returns the target path even when the copy
     * failed. A name holding neither ".jar" nor ".so" resolves to a null lookup name.
     */
    public static String extractAsset(final Context context, final String assetName, final File outdir) {
        final String outAssetName = assetName.contains(".jar") ? assetName.replace(".jar", ".jaar") : null;
        // ".so" wins over ".jar", so "x.so" is looked up as "x.soo" and "x.jar" as "x.jaar".
        final String finalOutAssetName =assetName.contains(".so") ? assetName.replace(".so", ".soo") : outAssetName;
        LogUtil.debug("input asset name: " + finalOutAssetName);
        LogUtil.debug("output asset name: " + assetName);
        final File file= new File(outdir, assetName) ;
        // An existing file is reused as is; a failed copy removes its partial file so a later call
        // copies again.
        if(!file.exists()) {
            FileOutputStream os = null;
            InputStream is = null;
            try {
                is = AssetUtils.class.getResourceAsStream("/assets/"+ finalOutAssetName);
                os = new FileOutputStream(file);
                copyStream(is, os);
            } catch (Exception e) {
                LogUtil.error("copy " + assetName + " failed");
                file.delete();
                e.printStackTrace();
            } finally {
                IoUtils.closeQuietly(is);
                IoUtils.closeQuietly(os);
            }
        }
        return file.getPath();
    }

    /**
     * Copy the contents of the given InputStream to the given OutputStream and flushes the OutputStream.
     * Neither stream is closed.
     *
     * @param inputStream
     *            the InputStream to copy from.
     * @param outputStream
     *            the OutputStream to copy to.
     * @throws IOException
     *            if reading or writing fails.
     */
    private static void copyStream(final InputStream inputStream, final OutputStream outputStream) throws IOException {
        byte[] data = new byte[1024];
        int count;
        // Stops on a read of 0 as well as -1.
        while ((count = inputStream.read(data)) > 0)
            outputStream.write(data, 0, count);
        outputStream.flush();
    }
}
