/*
 * Turns a request value into an XML request body by encoding its characters as UTF-8 into an
 * in-memory buffer and tagging the bytes as application/xml.
 */
package com.chinamobile.cmccwifi.api.converter;

import retrofit2.Converter;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.Charset;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.Buffer;

public class XmlRequestBodyConverter implements Converter
{
    private static final MediaType MEDIA_TYPE = MediaType.parse("application/xml; charset=UTF-8");
    private static final Charset UTF8_CHARSET = Charset.forName("UTF-8");


    @Override
    public Object convert(Object value) throws IOException {
        // Only String values are accepted; any other type fails this cast with ClassCastException.
        return serialize((String) value);
    }

    XmlRequestBodyConverter() {
    }

    public RequestBody serialize(String value) throws IOException {
        Buffer buffer = new Buffer();
        Writer writer = new OutputStreamWriter(buffer.outputStream(), UTF8_CHARSET);
        writer.write(value);
        // Closing flushes the encoded bytes into the buffer before they are read out.
        writer.close();
        return RequestBody.create(MEDIA_TYPE, buffer.readByteString());
    }
}
