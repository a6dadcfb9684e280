package replacement;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Stands for the operator's content servers behind the discovery tab, from data/discovery.json: the tab's columns
 * at portal.example:7443/discoveryPageConfig (business, offers, privileges, gift certificates: the items of the
 * province the query names, or of all provinces when it names none), the banner rotation (an ad service: plain
 * stand-in, the entries of the asked resource code, province and time), articles at
 * content.example/mpost/item/loadItemContent.do (the one of the asked serialId and columnId), and the life-service
 * resources at portal.example/ext/ccweb/reptileResource (those of the asked city and type) with the scene pop-up
 * (yes when one of the scene SSIDs is among the phone's scanned networks).
 *
 * <p>Each column answers a cacheKey (a digest of its content); a request whose cacheKey header holds that key gets
 * only the key back, and the app shows what it cached. No state.
 */
final class Discovery implements Server.Group {
    private static final String CONFIG = "/discoveryPageConfig/";

    @Override
    public void register(Server.Routes routes) {
        routes.on("portal.example", CONFIG + "businessProcessing/", ex -> column(ex, "business"));
        routes.on("portal.example", CONFIG + "preferentialActivities/", ex -> column(ex, "activities"));
        routes.on("portal.example", CONFIG + "privilegeActivities/getPrivilegeActivities",
                ex -> column(ex, "privileges"));
        routes.on("portal.example", CONFIG + "privilegeActivities/cardVoucher", ex -> column(ex, "vouchers"));
        routes.on("portal.example", CONFIG + "adRotationChart/", this::banners);
        routes.on("content.example", "/mpost/item/loadItemContent.do", this::article);
        routes.on("portal.example", "/ext/ccweb/reptileResource/getReptileResource", this::life);
        routes.on("portal.example", "/sign/userInfo/checkIsPopupSceneServices", this::scene);
    }

    private static JsonObject data() throws IOException {
        return JsonParser.parseString(Files.readString(Server.data("discovery.json"), StandardCharsets.UTF_8))
                .getAsJsonObject();
    }

    /** The JSON body of a request, an empty object when it has none. */
    static JsonObject query(HttpExchange ex) throws IOException {
        String body = Server.body(ex);
        return body.trim().startsWith("{") ? JsonParser.parseString(body).getAsJsonObject() : new JsonObject();
    }

    private static String text(JsonObject o, String name, String otherwise) {
        JsonElement e = o.get(name);
        return e == null || e.isJsonNull() || e.getAsString().isEmpty() ? otherwise : e.getAsString();
    }

    /** Items of all provinces, and of the province asked when it names one (000: none). */
    private static boolean forProvince(JsonObject item, String province) {
        String own = text(item, "province", "000");
        return own.equals("000") || own.equals(province);
    }

    /** A column: its items for the asked province, as the app's column beans read them. */
    private void column(HttpExchange ex, String name) throws IOException {
        String province = text(query(ex), "provinceCode", "000");
        JsonObject column = data().getAsJsonObject("columns").getAsJsonObject(name);
        JsonArray params = new JsonArray();
        for (JsonElement e : column.getAsJsonArray("items")) {
            JsonObject item = e.getAsJsonObject();
            if (forProvince(item, province)) {
                JsonObject param = new JsonObject();
                for (String field : new String[] {"name", "code", "value", "description", "picLink"}) {
                    param.addProperty(field, text(item, field, ""));
                }
                param.addProperty("provinceName", text(item, "province", "000"));
                params.add(param);
            }
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("columnName", text(column, "columnName", name));
        answer.addProperty("columnStatus", params.size() > 0 ? "1" : "0");
        answer.add("paramsList", params);
        cached(ex, answer);
    }

    /** Answers the content with its cacheKey, or only the key when the client holds that content already. */
    private static void cached(HttpExchange ex, JsonObject answer) throws IOException {
        String key = digest(answer.toString().getBytes(StandardCharsets.UTF_8));
        if (key.equals(ex.getRequestHeaders().getFirst("cacheKey"))) {
            JsonObject same = new JsonObject();
            if (answer.has("returnCode")) {
                same.add("returnCode", answer.get("returnCode"));
            }
            answer = same;
        }
        answer.addProperty("cacheKey", key);
        Server.reply(ex, 200, "application/json", answer.toString());
    }

    /** The banners of the asked resource code and province that are running now, as ad resources. */
    private void banners(HttpExchange ex) throws IOException {
        JsonObject q = query(ex);
        String code = text(q, "resourceCode", "");
        String province = text(q, "provinceId", "000");
        SimpleDateFormat time = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss", Locale.CHINA);
        long now = System.currentTimeMillis();
        JsonArray list = new JsonArray();
        for (JsonElement e : data().getAsJsonArray("banners")) {
            JsonObject b = e.getAsJsonObject();
            boolean running;
            try {
                running = time.parse(text(b, "start", "")).getTime() <= now
                        && now <= time.parse(text(b, "end", "")).getTime();
            } catch (ParseException bad) {
                running = false;
            }
            if (running && code.equals(text(b, "resourceCode", "")) && forProvince(b, province)) {
                JsonObject r = new JsonObject();
                r.addProperty("resouceid", text(b, "id", ""));
                r.addProperty("resourceCode", code);
                r.addProperty("activityCode", text(b, "activityCode", ""));
                r.addProperty("startTime", text(b, "start", ""));
                r.addProperty("endTime", text(b, "end", ""));
                JsonArray attributes = new JsonArray();
                attributes.add(attribute("CPC0035", text(b, "title", "")));
                attributes.add(attribute("CPC0012", text(b, "page", "")));
                for (String density : new String[] {"CPC0045", "CPC0046", "CPC0047", "CPC0048"}) {
                    attributes.add(attribute(density, text(b, "image", "")));
                }
                r.add("adAttributeList", attributes);
                list.add(r);
            }
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("returnCode", "0");
        answer.add("occupiedResourceList", list);
        cached(ex, answer);
    }

    private static JsonObject attribute(String code, String value) {
        JsonObject a = new JsonObject();
        a.addProperty("attributeCode", code);
        a.addProperty("value", value);
        return a;
    }

    /** The article of the asked serialId and columnId; 404 when there is none. */
    private void article(HttpExchange ex) throws IOException {
        JsonObject q = query(ex);
        for (JsonElement e : data().getAsJsonArray("articles")) {
            JsonObject a = e.getAsJsonObject();
            if (a.get("serialId").equals(q.get("serialId")) && a.get("columnId").equals(q.get("columnId"))) {
                JsonObject body = new JsonObject();
                body.addProperty("title", text(a, "title", ""));
                body.addProperty("content", text(a, "content", ""));
                JsonObject answer = new JsonObject();
                answer.add("body", body);
                Server.reply(ex, 200, "application/json", answer.toString());
                return;
            }
        }
        Server.reply(ex, 404, "application/json", "{}");
    }

    /** Life-service resources of the asked city (cityId as the app names it, or code 全国: the country) and type. */
    private void life(HttpExchange ex) throws IOException {
        JsonObject q = JsonParser.parseString(Server.form(Server.body(ex)).getOrDefault("requestData", "[{}]"))
                .getAsJsonArray().get(0).getAsJsonObject();
        String city = text(q, "cityId", text(q, "code", ""));
        String type = text(q, "resourceType", "");
        JsonArray found = new JsonArray();
        for (JsonElement e : data().getAsJsonArray("life")) {
            JsonObject r = e.getAsJsonObject().deepCopy();
            if (city.equals(text(r, "city", null)) && type.equals(text(r, "type", null))) {
                r.remove("city");
                r.remove("type");
                found.add(r);
            }
        }
        Server.reply(ex, 200, "application/json", new Gson().toJson(found));
    }

    /** Pop up the scene services (status 1) when the phone's scan holds one of the scene SSIDs. */
    private void scene(HttpExchange ex) throws IOException {
        String body = Server.body(ex);
        boolean near = false;
        if (body.trim().startsWith("[")) {
            JsonArray scene = data().getAsJsonArray("sceneSsids");
            for (JsonElement e : JsonParser.parseString(body).getAsJsonArray()) {
                near |= scene.contains(e.getAsJsonObject().get("ssid"));
            }
        }
        Server.reply(ex, 200, "application/json", "{\"status\":\"" + (near ? 1 : 0) + "\"}");
    }

    /** The MD5 of bytes, in hex. */
    static String digest(byte[] bytes) {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(bytes)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
