package com.evledex.scanlib.net.http.lib.core.entity;

import com.evledex.scanlib.net.http.lib.core.charset.Charsets;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;

import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * MIME type and charset of an HTTP entity, taken from its Content-Type header.
 */
public final class ContentType {

    /**
     * These charsets are the defaults that getByMimeType hands out for the three known MIME types.
     */
    public static final ContentType APPLICATION_JSON = new ContentType("application/json", Charsets.UTF_8);
    public static final ContentType TEXT_HTML = new ContentType("text/html", Charsets.ISO_8859_1);
    public static final ContentType TEXT_PLAIN = new ContentType("text/plain", Charsets.ISO_8859_1);
    public static final ContentType DEFAULT_TEXT = TEXT_PLAIN;

    /**
     * Keys are lower case; getByMimeType lowers its argument before the lookup.
     */
    private static final Map<String, ContentType> BY_MIME_TYPE = new HashMap<>();

    static {
        // DEFAULT_TEXT is the same object as TEXT_PLAIN, so it needs no entry of its own.
        for (ContentType type : new ContentType[]{APPLICATION_JSON, TEXT_HTML, TEXT_PLAIN}) {
            BY_MIME_TYPE.put(type.mimeType, type);
        }
    }

    private final String mimeType;
    private final Charset charset;

    /**
     * A null charset means the entity names none.
     */
    ContentType(String mimeType, Charset charset) {
        this.mimeType = mimeType;
        this.charset = charset;
    }

    public String getMimeType() {
        return mimeType;
    }

    public Charset getCharset() {
        return charset;
    }

    /**
     * Returns a new instance; this one is left unchanged.
     */
    public ContentType withCharset(Charset charset) {
        return new ContentType(mimeType, charset);
    }

    /**
     * The content type of the entity, or null when it has no Content-Type header. Throws
     * UnsupportedCharsetException when the header names a charset this VM does not know.
     */
    public static ContentType get(HttpEntity entity) {
        if (entity == null) {
            return null;
        }
        Header header = entity.getContentType();
        if (header == null) {
            return null;
        }
        HeaderElement[] elements = header.getElements();
        if (elements == null || elements.length == 0) {
            return null;
        }
        // Only the first element counts, so a header listing several types yields the first.
        HeaderElement element = elements[0];
        Charset charset = null;
        NameValuePair param = element.getParameterByName("charset");
        // A missing or empty charset parameter leaves the charset null; no default is filled in
        // here.
        if (param != null && param.getValue() != null && param.getValue().length() > 0) {
            charset = Charset.forName(param.getValue());
        }
        // Locale.US keeps the lowering independent of the device locale, e.g. "TEXT/HTML" always
        // gives "text/html".
        return new ContentType(element.getName().toLowerCase(Locale.US), charset);
    }

    /**
     * The known content type of the MIME type, with its default charset, or null.
     */
    public static ContentType getByMimeType(String mimeType) {
        return mimeType == null ? null : BY_MIME_TYPE.get(mimeType.toLowerCase(Locale.US));
    }

    @Override
    public String toString() {
        // E.g. "application/json; charset=UTF-8", or just the MIME type when no charset is set.
        return charset == null ? mimeType : mimeType + "; charset=" + charset.name();
    }
}
