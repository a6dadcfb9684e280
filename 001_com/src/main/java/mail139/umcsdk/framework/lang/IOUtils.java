package mail139.umcsdk.framework.lang;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

public final class IOUtils {
    private IOUtils() {
    }

    /**
     * Reads to the end of the stream without closing it; a null stream gives null.
     */
    public static byte[] getByteByStream(InputStream in) throws IOException {
        if (in == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    public static byte[] getGZipBytes(InputStream in) throws IOException {
        // The input must be gzip data, or GZIPInputStream throws IOException.
        return in == null ? null : getByteByStream(new GZIPInputStream(in));
    }
}
