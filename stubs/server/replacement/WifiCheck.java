package replacement;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;

/**
 * Stands for the Wi-Fi security check's cloud server (wifi-query.example/WifiApQuery): it reads the protobuf
 * RequestMessage (field 1 req_id, field 11 wifi_query: Base64 JSON with ssid, bssid and dns, the DNS servers
 * comma-separated) and judges the network against data/wifi-check.txt: every DNS server must be trusted, the BSSID
 * no known fake, the SSID no known phishing name. It answers a RespondMessage (1 error_code 0, 2 req_id,
 * 3 wifi_result: Base64 JSON of gen_level and the itemised arp, dns, fake, fishing and icmp results), each item
 * level 10 when safe and 70 when at risk, gen_level 70 when any item is. A request without a wifi query answers
 * error_code 1. No state.
 */
final class WifiCheck implements Server.Group {
    private static final int SAFE = 10;
    private static final int RISK = 70;

    @Override
    public void register(Server.Routes routes) {
        routes.on("wifi-query.example", "/WifiApQuery", this::query);
    }

    private void query(HttpExchange ex) throws IOException {
        byte[] body = ex.getRequestBody().readAllBytes();
        long reqId = 0;
        byte[] wifiQuery = null;
        int[] at = {0};
        while (at[0] < body.length) {
            long key = varint(body, at);
            int field = (int) (key >>> 3);
            int type = (int) (key & 7);
            if (type == 0) {
                long value = varint(body, at);
                if (field == 1) {
                    reqId = value;
                }
            } else if (type == 2) {
                int length = (int) varint(body, at);
                if (field == 11) {
                    wifiQuery = java.util.Arrays.copyOfRange(body, at[0], at[0] + length);
                }
                at[0] += length;
            } else {
                // A field of wire type 1 or 5 (fixed 64 or 32 bits) ends the parse here, so any
                // fields after it are never read. Protobuf decoding would instead skip its 8 or 4
                // bytes and read on.
                break;
            }
        }
        ByteArrayOutputStream answer = new ByteArrayOutputStream();
        if (wifiQuery == null) {
            field(answer, 1, 1);
        } else {
            JsonObject q = JsonParser.parseString(new String(Base64.getDecoder().decode(wifiQuery),
                    StandardCharsets.UTF_8)).getAsJsonObject();
            String result = judge(text(q, "ssid"), text(q, "bssid"), text(q, "dns")).toString();
            field(answer, 1, 0);
            field(answer, 2, reqId);
            byte[] encoded = Base64.getEncoder().encode(result.getBytes(StandardCharsets.UTF_8));
            answer.write(3 << 3 | 2);
            varint(answer, encoded.length);
            answer.write(encoded);
        }
        byte[] bytes = answer.toByteArray();
        ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The check's result for a network: each item safe or at risk, and the overall level. */
    private static JsonObject judge(String ssid, String bssid, String dns) throws IOException {
        boolean dnsTrusted = true;
        for (String server : dns.split(",")) {
            server = server.trim().replaceAll("^/", "");
            if (!server.isEmpty() && !server.equals("0.0.0.0") && !trustedDns(server)) {
                dnsTrusted = false;
            }
        }
        boolean fake = listed("fake-bssid", bssid.trim().toLowerCase());
        boolean phishing = listed("phishing-ssid", ssid.replace("\"", ""));
        JsonObject result = new JsonObject();
        result.add("arp_result", item(true, "none"));
        result.add("dns_result", item(dnsTrusted, "dns"));
        result.add("fake_result", item(!fake, "fake"));
        result.add("fishing_result", item(!phishing, "fishing"));
        result.add("icmp_result", item(true, "none"));
        boolean safe = dnsTrusted && !fake && !phishing;
        result.addProperty("gen_level", safe ? SAFE : RISK);
        result.addProperty("gen_action", safe ? "none" : "leave");
        return result;
    }

    private static JsonObject item(boolean safe, String risk) {
        JsonObject item = new JsonObject();
        item.addProperty("level", safe ? SAFE : RISK);
        item.addProperty("action", safe ? "none" : risk);
        return item;
    }

    private static boolean listed(String kind, String value) throws IOException {
        for (String line : Files.readAllLines(Server.data("wifi-check.txt"), StandardCharsets.UTF_8)) {
            String[] f = line.trim().split("\\s+", 2);
            if (f.length == 2 && f[0].equals(kind) && f[1].equalsIgnoreCase(value)) {
                return true;
            }
        }
        return false;
    }

    /** A DNS server of the trusted list, or in one of its networks. */
    private static boolean trustedDns(String server) throws IOException {
        long ip = ip(server);
        for (String line : Files.readAllLines(Server.data("wifi-check.txt"), StandardCharsets.UTF_8)) {
            String[] f = line.trim().split("\\s+", 2);
            if (f.length == 2 && f[0].equals("trusted-dns")) {
                String[] net = f[1].split("/");
                int bits = net.length == 2 ? Integer.parseInt(net[1]) : 32;
                long mask = bits == 0 ? 0 : 0xffffffffL << (32 - bits) & 0xffffffffL;
                if (ip >= 0 && (ip & mask) == (ip(net[0]) & mask)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static long ip(String dotted) {
        String[] parts = dotted.split("\\.");
        if (parts.length != 4) {
            return -1;
        }
        long ip = 0;
        for (String p : parts) {
            ip = ip << 8 | Integer.parseInt(p);
        }
        return ip;
    }

    private static String text(JsonObject o, String name) {
        return o.has(name) && !o.get(name).isJsonNull() ? o.get(name).getAsString() : "";
    }

    private static long varint(byte[] b, int[] at) {
        long value = 0;
        for (int shift = 0; at[0] < b.length; shift += 7) {
            int x = b[at[0]++];
            value |= (long) (x & 0x7f) << shift;
            if ((x & 0x80) == 0) {
                break;
            }
        }
        return value;
    }

    private static void varint(ByteArrayOutputStream out, long value) {
        while ((value & ~0x7fL) != 0) {
            out.write((int) (value & 0x7f) | 0x80);
            value >>>= 7;
        }
        out.write((int) value);
    }

    private static void field(ByteArrayOutputStream out, int number, long value) {
        varint(out, number << 3);
        varint(out, value);
    }
}
