package com.evledex.scanlib.net.http.lib.core.charset;

import java.nio.charset.Charset;

/**
 * Charsets used when reading HTTP entities.
 */
public final class Charsets {

    /**
     * Every Java platform must support both charsets, so these lookups do not throw.
     */
    public static final Charset UTF_8 = Charset.forName("UTF-8");
    public static final Charset ISO_8859_1 = Charset.forName("ISO-8859-1");

    /** Charset of HTTP text when neither the entity nor its MIME type names one. */
    public static final Charset DEFAULT_CHARSET = ISO_8859_1;

    private Charsets() {
    }
}
