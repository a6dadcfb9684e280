package com.evledex.scanlib.http.util;

import static org.junit.Assert.assertEquals;

import org.apache.http.entity.BasicHttpEntity;
import org.junit.Test;

import java.io.ByteArrayInputStream;

public class EntityUtils2Test {

    /**
     * The content length matches the body, so the reader sees the whole array.
     */
    private static BasicHttpEntity entity(String contentType, byte[] body) {
        BasicHttpEntity entity = new BasicHttpEntity();
        entity.setContentType(contentType);
        entity.setContent(new ByteArrayInputStream(body));
        entity.setContentLength(body.length);
        return entity;
    }

    @Test
    public void headerCharsetWinsAndDefaultFillsAMissingOne() throws Exception {
        byte[] gbk = "扫码".getBytes("GBK");
        assertEquals("扫码", EntityUtils2.readEntityWithCharsetName(entity("text/plain; charset=GBK", gbk), "UTF-8"));

        byte[] utf8 = "扫码".getBytes("UTF-8");
        assertEquals("扫码", EntityUtils2.readEntityWithCharsetName(entity("application/json", utf8), "UTF-8"));
        assertEquals("扫码", EntityUtils2.readEntityWithCharsetName(entity(null, utf8), "UTF-8"));
    }
}
