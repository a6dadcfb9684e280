package com.cmcc.sso.auth;

import android.content.Context;

import com.cmcc.sso.address.ServerAddress;
import com.cmcc.sso.util.ChallengeHelper;
import com.cmcc.sso.util.HashUtil;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Map;

import org.json.JSONObject;

/** A local SSO server on 127.0.0.1 that answers password logins (UP) like the real one. */
public class SsoTestServer {
    private final HttpServer server;
    /**
     * The fields are volatile because the test thread sets them while the server's thread reads or
     * writes them.
     */
    public volatile boolean badMac = false;
    public volatile boolean noAuthenticate = false;
    public volatile String lastAuthorization;

    public SsoTestServer(final Context context) throws Exception {
        // Port 0 lets the system pick a free port, which is written into ServerAddress at the end
        // of the constructor.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", (HttpExchange ex) -> {
            JSONObject answer = new JSONObject();
            try {
                String auth = ex.getRequestHeaders().getFirst("Authorization");
                if (ex.getRequestURI().getPath().endsWith("/client/authRequest") && auth != null) {
                    lastAuthorization = auth;
                    Map p = AuthRequest.parseAuthParams(auth);
                    String user = (String) p.get("username");
                    // The password and client nonce are decrypted with the same ChallengeHelper
                    // the client uses. The derived key matches the client's only if both were
                    // encrypted correctly.
                    String pwd = ChallengeHelper.getInstance(context).decrypt((String) p.get("encpasswd"));
                    String cnonce = ChallengeHelper.getInstance(context).decrypt((String) p.get("enccnonce"));
                    // The header returned to the client. BTID b1, nonce n1, sqn 5 and passid p1
                    // are the values the tests expect back, and username and msisdn both echo the
                    // user.
                    String www = "UP BTID=\"b1\",Nonce=\"n1\",lifetime=\"3600\",sqn=\"5\",passid=\"p1\",username=\""
                            + user + "\",msisdn=\"" + user + "\"";
                    // The key comes from the hash of user, realm and password, combined with the
                    // server nonce n1 and the client's nonce. The mac below is an HMAC over the
                    // exact header text.
                    String ks = KeyHandlerNative.deriveKs("UP", HashUtil.hash(user + ":idmp.chinamobile.com:" + pwd), "n1", cnonce);
                    answer.put("resultCode", "103000");
                    if (!noAuthenticate) {
                        answer.put("WWW-Authenticate", www);
                    }
                    // With badMac the mac is a fixed "00". A mac is sent even when the header is
                    // left out.
                    answer.put("mac", badMac ? "00" : KeyHandlerNative.hmac(ks, www));
                } else {
                    // Every other request gets a bare success code.
                    answer.put("resultCode", "103000");
                }
            } catch (Exception e) {
                // Any failure while building the answer escapes the handler as an unchecked
                // exception.
                throw new RuntimeException(e);
            }
            // The content length is the UTF-8 byte count, not the character count.
            byte[] body = answer.toString().getBytes("UTF-8");
            ex.sendResponseHeaders(200, body.length);
            OutputStream os = ex.getResponseBody();
            os.write(body);
            os.close();
        });
        server.start();
        // From here on, the client sends its requests to this server.
        ServerAddress.setBaseUrl("http://127.0.0.1:" + server.getAddress().getPort());
    }

    public void stop() {
        // Cleared before stopping so later code does not reach a closed port.
        ServerAddress.setBaseUrl(null);
        server.stop(0);
    }
}
