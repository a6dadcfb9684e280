/*
 * Checks ACNSIMAuthClient against a local HTTP server. sendRequest posts the message encrypted
 * with the shared ACNSIMAuthParser and returns 0 on a parsed reply and 1000 on any failure.
 * getResponse then gives the parsed reply or null. The server uses the same parser to decode what
 * it got and to encrypt its answer, so both ends share the parser's two key strings.
 */
package com.ixtetor.wifi.auth.sim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URLDecoder;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ACNSIMAuthClientTest {

    private final ACNSIMAuthParser parser = new ACNSIMAuthParser("IXTETOR-SKT-AUTH-5649-ACM", "5649-ACM");

    @Test
    public void requestIsEncryptedAndReplyParsed() throws Exception {
        final String[] received = new String[1];
        // Port 0 lets the system pick a free port, read back later with getAddress().getPort().
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/auth", ex -> {
            String body = new String(readAll(ex.getRequestBody()), "UTF-8");
            // The request arrives as a form body q= followed by encrypted text; after
            // URL-decoding, decode2XML gives the message as form fields, and a body without q= is
            // kept raw so the assertion shows what arrived.
            received[0] = body.startsWith("q=") ? parser.decode2XML(URLDecoder.decode(body.substring(2), "UTF-8")) : body;
            // The encrypted reply text is URL-decoded before it is sent as the raw response bytes.
            byte[] reply = URLDecoder.decode(parser.do_encrypt("<IxtetorSIMAuthParam><ResponseCode>0</ResponseCode>"
                    + "<Password>s3cret</Password></IxtetorSIMAuthParam>"), "UTF-8").getBytes("UTF-8");
            ex.sendResponseHeaders(200, reply.length);
            ex.getResponseBody().write(reply);
            ex.close();
        });
        server.start();
        try {
            ACNSIMAuthClient client = new ACNSIMAuthClient(
                    "http://127.0.0.1:" + server.getAddress().getPort() + "/auth", parser);
            ACNSIMAuthMsg msg = new ACNSIMAuthMsg();
            msg.setValue("MsgType", "101");
            msg.setValue("MSISDN", "+86 138");

            assertEquals(0, client.sendRequest(msg));
            ACNSIMAuthMsg resp = client.getResponse();

            // MSISDN +86 138 is form-encoded on the way: the plus becomes %2B and the space a
            // plus.
            assertEquals("MsgType=101&MSISDN=%2B86+138", received[0]);
            assertEquals("0", resp.getValue("ResponseCode"));
            assertEquals("s3cret", resp.getValue("Password"));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void unreachableServerGivesErrorAndNoResponse() throws Exception {
        int port;
        // Closing the socket frees a port on which nothing listens, so the client's connection is
        // refused.
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        ACNSIMAuthClient client = new ACNSIMAuthClient("http://127.0.0.1:" + port + "/auth", parser);
        ACNSIMAuthMsg msg = new ACNSIMAuthMsg();
        msg.setValue("MsgType", "701");

        assertEquals(1000, client.sendRequest(msg));
        assertNull(client.getResponse());
    }

    @Test
    public void malformedServerUrlGivesErrorAndNoResponse() throws Exception {
        // Without a scheme the URL cannot be parsed, and the client reports the same 1000 as for a
        // refused connection.
        ACNSIMAuthClient client = new ACNSIMAuthClient("sim-auth.example/auth", parser);
        ACNSIMAuthMsg msg = new ACNSIMAuthMsg();
        msg.setValue("MsgType", "701");

        assertEquals(1000, client.sendRequest(msg));
        assertNull(client.getResponse());
    }

    private static byte[] readAll(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        // Copies in 1024-byte chunks until read returns -1 at the end of the stream.
        for (int n; (n = in.read(buf)) != -1; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
