package replacement;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.UUID;

/**
 * Stands for the scan SDK's server (scan.service.example). /scan/checkurl classifies each URL of the body's urls
 * by its host against data/scan-urls.txt (checkret 1 safe, 0 risky, 2 unknown); /scan/analyseqrcode answers the
 * parsed content of a scanned text as resultUrl: a web address as it is, a vCard as its name, numbers and mail,
 * a Wi-Fi code as its network, any other text as it is; /scan/reporttoken takes a scene login's token and answers
 * S_OK with a uuid for the scene, or ERR_PARAM when the body names no token; a token of the sign-on SDK's gateway
 * login (tokenType 1: Base64 of its key's BTID, sqn and signature) counts for the number the sign-on server (Sso)
 * made that key for, and one of a key it does not know answers ERR_TOKEN. Every answer has code and summary.
 *
 * <p>State (Server.state()): "scan.token." + uuid = the phone mask (or key) a reported token came with, or the
 * number of a gateway login's token.
 */
final class Scan implements Server.Group {

    @Override
    public void register(Server.Routes routes) {
        routes.on("scan.service.example", "/scan/checkurl", this::checkUrl);
        routes.on("scan.service.example", "/scan/analyseqrcode", this::analyse);
        routes.on("scan.service.example", "/scan/reporttoken", this::reportToken);
    }

    private static void answer(HttpExchange ex, String code, String summary, JsonElement var) throws IOException {
        JsonObject answer = new JsonObject();
        answer.addProperty("code", code);
        answer.addProperty("summary", summary);
        if (var != null) {
            answer.add("var", var);
        }
        Server.reply(ex, 200, "application/json", answer.toString());
    }

    private void checkUrl(HttpExchange ex) throws IOException {
        JsonArray results = new JsonArray();
        JsonObject q = Discovery.query(ex);
        for (JsonElement url : q.has("urls") ? q.getAsJsonArray("urls") : new JsonArray()) {
            JsonObject result = new JsonObject();
            String kind = kind(url.getAsString());
            result.addProperty("checkret", "safe".equals(kind) ? "1" : "risky".equals(kind) ? "0" : "2");
            result.addProperty("urltype", "1");
            result.addProperty("describe", kind == null ? "unknown" : kind);
            results.add(result);
        }
        answer(ex, "S_OK", "checked", results);
    }

    /** "safe" or "risky" as the data file lists the URL's host (or a domain above it), else null. */
    private static String kind(String url) throws IOException {
        String host;
        try {
            host = URI.create(url.trim()).getHost();
        } catch (IllegalArgumentException e) {
            return null;
        }
        for (String line : Files.readAllLines(Server.data("scan-urls.txt"), StandardCharsets.UTF_8)) {
            String[] f = line.trim().split("\\s+");
            if (f.length == 2 && !line.startsWith("#") && host != null
                    && (host.equalsIgnoreCase(f[1]) || host.toLowerCase().endsWith("." + f[1].toLowerCase()))) {
                return f[0];
            }
        }
        return null;
    }

    private void analyse(HttpExchange ex) throws IOException {
        JsonObject q = Discovery.query(ex);
        String content = q.has("content") ? q.get("content").getAsString() : "";
        if (content.isEmpty()) {
            answer(ex, "ERR_PARAM", "no content", null);
            return;
        }
        JsonObject var = new JsonObject();
        var.addProperty("resultUrl", parse(content));
        answer(ex, "S_OK", "analysed", var);
    }

    /** The readable content of a scanned text. */
    private static String parse(String content) {
        if (content.startsWith("BEGIN:VCARD")) {
            StringBuilder card = new StringBuilder();
            for (String line : content.split("\\r?\\n")) {
                int colon = line.indexOf(':');
                String key = colon < 0 ? "" : line.substring(0, colon).split(";")[0].toUpperCase();
                String value = colon < 0 ? "" : line.substring(colon + 1).trim();
                String label = key.equals("FN") ? "Name" : key.equals("TEL") ? "Tel" : key.equals("EMAIL") ? "Mail"
                        : key.equals("ORG") ? "Company" : null;
                if (label != null && !value.isEmpty()) {
                    card.append(card.length() == 0 ? "" : "\n").append(label).append(": ").append(value);
                }
            }
            return card.toString();
        }
        if (content.startsWith("WIFI:")) {
            for (String part : content.substring(5).split(";")) {
                if (part.startsWith("S:")) {
                    return "Wi-Fi network: " + part.substring(2);
                }
            }
        }
        return content;
    }

    private void reportToken(HttpExchange ex) throws IOException {
        JsonObject q = Discovery.query(ex);
        if (!q.has("token") && !q.has("passId")) {
            answer(ex, "ERR_PARAM", "no token", null);
            return;
        }
        String uuid = q.has("uuid") ? q.get("uuid").getAsString() : UUID.randomUUID().toString().replace("-", "");
        String phone = q.has("phoneMask") ? "phoneMask" : "phoneKey";
        String who = q.has(phone) ? q.get(phone).getAsString() : "";
        if (q.has("tokenType") && "1".equals(q.get("tokenType").getAsString())) {
            who = signOnNumber(q.has("token") ? q.get("token").getAsString() : "");
            if (who == null) {
                answer(ex, "ERR_TOKEN", "token of an unknown key", null);
                return;
            }
        }
        Server.state().put("scan.token." + uuid, who);
        JsonObject var = new JsonObject();
        var.addProperty("uuid", uuid);
        answer(ex, "S_OK", "reported", var);
    }

    /** The number the sign-on server made the token's key (its BTID) for, else null. */
    private static String signOnNumber(String token) {
        try {
            String plain = new String(Base64.getMimeDecoder().decode(token), StandardCharsets.UTF_8);
            return Server.state().get("sso.btid." + plain.split(":")[0]);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
