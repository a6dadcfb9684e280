package replacement;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stands for the sign-on SDK's own server (com.cmcc.sso: sso.example:8080/client/..., the same paths on the fixed
 * addresses of ServerAddress, 203.0.113.10, .20 and .30, which reach it through the proxy, and the gateway
 * login's www.sso.example/openapi/NorthForwardServlet), a sign-in service: plain stand-in. A request carries its
 * parameters in a header ("query" for the checks, Authorization for logins) as TYPE name="value",...; the answer's
 * fields are JSON, a login's in headers.
 * /client/ckRequest checks the calling app against data/sso-apps.txt (app id, app key, package, MD5 of the signing
 * certificate, source id): its source id, and package and certificate MD5 encrypted with its app key (AES/ECB, hex),
 * or 103119 for an app id not listed. /client/authRequest takes the mobile network login (WP): the network knows
 * the phone by its SIM (the IMSI of the rcData header, in data/sims.txt; 103111 for another), so a key (KS) is made
 * for that number: WWW-Authenticate with BTID, Nonce, lifetime, sqn, passid, and the number as user name and msisdn
 * (encrypted with the SDK's key, as the client nonce in kek is), and its mac under the KS that both sides derive
 * from the client nonce and the nonce; other login types answer 103104. /client/logUpload takes the SDK's records;
 * /client/queryUpgrade answers that there is no newer core.
 *
 * <p>State (Server.state()): "sso.btid." + BTID = the number its key was made for.
 */
final class Sso implements Server.Group {
    private static final String SUCCESS = "103000";
    /** The SDK's key (com.cmcc.sso.util.ChallengeHelper). */
    private static final byte[] SDK_KEY = Base64.getDecoder().decode("ANBEkj032Q6xSbfazAn+WA==");
    private static final SecureRandom RANDOM = new SecureRandom();

    @Override
    public void register(Server.Routes routes) {
        for (String host : new String[] {"sso.example", "203.0.113.10", "203.0.113.20", "203.0.113.30"}) {
            routes.on(host, "/client/ckRequest", this::checkApp);
            routes.on(host, "/client/authRequest", this::login);
            routes.on(host, "/client/logUpload", ex -> answer(ex, SUCCESS, new JsonObject()));
            routes.on(host, "/client/queryUpgrade", ex -> answer(ex, SUCCESS, new JsonObject()));
        }
        routes.on("www.sso.example", "/openapi/NorthForwardServlet", this::login);
    }

    private static void answer(HttpExchange ex, String code, JsonObject fields) throws IOException {
        fields.addProperty("resultCode", code);
        Server.reply(ex, 200, "application/json", fields.toString());
    }

    /** The name="value" pairs of a parameter header. */
    private static Map<String, String> params(String header) {
        Map<String, String> params = new HashMap<>();
        if (header != null) {
            for (String pair : header.substring(header.indexOf(' ') + 1).split(",")) {
                int eq = pair.indexOf("=\"");
                if (eq > 0) {
                    params.put(pair.substring(0, eq), pair.substring(eq + 2).replace("\"", ""));
                }
            }
        }
        return params;
    }

    private void checkApp(HttpExchange ex) throws IOException {
        String appId = params(ex.getRequestHeaders().getFirst("query")).get("appid");
        for (String line : Files.readAllLines(Server.data("sso-apps.txt"), StandardCharsets.UTF_8)) {
            String[] f = line.trim().split("\\s+");
            if (f.length == 5 && f[0].equals(appId)) {
                JsonObject app = new JsonObject();
                app.addProperty("sourceid", f[4]);
                app.addProperty("issipapp", "1");
                app.addProperty("epackage", withAppKey(f[1], f[2]));
                app.addProperty("esign", withAppKey(f[1], f[3]));
                answer(ex, SUCCESS, app);
                return;
            }
        }
        answer(ex, "103119", new JsonObject());
    }

    private void login(HttpExchange ex) throws IOException {
        String header = ex.getRequestHeaders().getFirst("Authorization");
        String code;
        if (header == null || !header.startsWith("WP ")) {
            code = "103104";
        } else {
            String cnonce = sdkCipher(Cipher.DECRYPT_MODE, params(header).get("kek"));
            String rc = ex.getRequestHeaders().getFirst("rcData");
            String number = number(rc == null || rc.isEmpty() ? "" : JsonParser.parseString(rc).getAsJsonObject()
                    .get("imsi").getAsString());
            code = cnonce == null ? "103404" : number == null ? "103111" : SUCCESS;
            if (code.equals(SUCCESS)) {
                String btid = hex(16);
                String nonce = hex(16);
                String enc = sdkCipher(Cipher.ENCRYPT_MODE, number);
                String www = "WP BTID=\"" + btid + "\",Nonce=\"" + nonce + "\",lifetime=\"86400\",sqn=\"1\",passid=\""
                        + sha256(number).substring(0, 16) + "\",username=\"" + enc + "\",msisdn=\"" + enc
                        + "\",operator=\"CMCC\"";
                Server.state().put("sso.btid." + btid, number);
                ex.getResponseHeaders().set("WWW-Authenticate", www);
                ex.getResponseHeaders().set("mac", hmac(sha256("WP:" + cnonce + ":" + nonce), www));
            }
        }
        ex.getResponseHeaders().set("resultCode", code);
        Server.reply(ex, 200, "application/json", "{}");
    }

    /** The number of the SIM with that IMSI, else null. */
    static String number(String imsi) throws IOException {
        for (String line : Files.readAllLines(Server.data("sims.txt"), StandardCharsets.UTF_8)) {
            String[] f = line.trim().split("\\s+");
            if (f.length == 2 && !line.startsWith("#") && f[0].equals(imsi)) {
                return f[1];
            }
        }
        return null;
    }

    /** AES/ECB of the text under the first 16 bytes of the app key, upper-case hex. */
    private static String withAppKey(String appKey, String text) {
        try {
            byte[] key = new byte[16];
            byte[] given = appKey.getBytes(StandardCharsets.UTF_8);
            System.arraycopy(given, 0, key, 0, Math.min(16, given.length));
            Cipher aes = Cipher.getInstance("AES/ECB/PKCS5Padding");
            aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
            return HexFormat.of().withUpperCase().formatHex(aes.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** AES/CBC under the SDK's key, the IV in front, Base64; null for a text that key did not encrypt. */
    private static String sdkCipher(int mode, String text) {
        try {
            Cipher aes = Cipher.getInstance("AES/CBC/PKCS5Padding");
            if (mode == Cipher.ENCRYPT_MODE) {
                byte[] iv = new byte[16];
                RANDOM.nextBytes(iv);
                aes.init(mode, new SecretKeySpec(SDK_KEY, "AES"), new IvParameterSpec(iv));
                byte[] data = aes.doFinal(text.getBytes(StandardCharsets.UTF_8));
                byte[] all = new byte[16 + data.length];
                System.arraycopy(iv, 0, all, 0, 16);
                System.arraycopy(data, 0, all, 16, data.length);
                return Base64.getEncoder().encodeToString(all);
            }
            byte[] all = Base64.getMimeDecoder().decode(text);
            aes.init(mode, new SecretKeySpec(SDK_KEY, "AES"), new IvParameterSpec(all, 0, 16));
            return new String(aes.doFinal(all, 16, all.length - 16), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    private static String sha256(String text) {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256")
                    .digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hmac(String key, String data) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            return HexFormat.of().formatHex(mac.doFinal(data.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        return HexFormat.of().formatHex(b);
    }
}
