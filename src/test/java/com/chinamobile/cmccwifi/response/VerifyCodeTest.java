package com.chinamobile.cmccwifi.response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.chinamobile.cmccwifi.http.response.VerifyCodeResponseHandler;

import java.io.ByteArrayInputStream;

import javax.xml.parsers.SAXParserFactory;

import org.junit.Test;
import org.xml.sax.helpers.DefaultHandler;

public class VerifyCodeTest {
    private static final String REPLY = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><root>"
            + "<responseHeader><returnCode>0</returnCode><errorMessage></errorMessage>"
            + "<timestamp>20200101</timestamp></responseHeader>"
            + "<result><resultCode>0</resultCode><resultDesc>ok</resultDesc></result>"
            + "<verifyCodeInfo><verifyCodeUrl>http://127.0.0.1/code.jpg</verifyCodeUrl>"
            + "<verifyCodeId>ab12</verifyCodeId></verifyCodeInfo></root>";

    /**
     * Parses the string's UTF-8 bytes with the default SAX parser. The other response handler
     * tests use it too.
     */
    static void parse(String xml, DefaultHandler handler) throws Exception {
        SAXParserFactory.newInstance().newSAXParser().parse(new ByteArrayInputStream(xml.getBytes("UTF-8")), handler);
    }

    @Test
    public void replyFillsHeaderResultAndCodeInfo() throws Exception {
        VerifyCode handler = new VerifyCode();
        parse(REPLY, handler);
        // returnCode is read as an int and resultCode as a string.
        assertEquals(0, handler.getHeader().getCode());
        assertEquals("0", handler.getResult().getResultCode());
        assertEquals("http://127.0.0.1/code.jpg", handler.getVerifyCodeInfo().getVerifyCodeUrl());
        assertEquals("ab12", handler.getVerifyCodeInfo().getVerifyCodeId());

        // The handler in the http.response package must read the same reply.
        VerifyCodeResponseHandler older = new VerifyCodeResponseHandler();
        parse(REPLY, older);
        assertEquals("ab12", older.getVerifyCodeInfo().getVerifyCodeId());
    }

    @Test
    public void unparsableReturnCodeBecomesMinusOne() throws Exception {
        VerifyCode handler = new VerifyCode();
        // A returnCode that is not a number becomes -1, and without a verifyCodeInfo element the
        // info stays null.
        parse("<root><responseHeader><returnCode>x</returnCode></responseHeader></root>", handler);
        assertEquals(-1, handler.getHeader().getCode());
        assertNull(handler.getVerifyCodeInfo());
    }
}
