package replacement;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Stands for the yellow-page SDK's server (api.yellowpage.example/pim/jsonrpc_api.php, JSON-RPC 2.0, called by
 * com.zentezo.yellowpage.http.HttpUtils) and its number pages (pim.yellowpage.example/wap/plugs/yellow.php, the
 * categories', and the same on pim.example, the search results'), from
 * data/yellowpage.json: each city (cityId, cityName) with its catalogs, services and sort orders (the kind of the
 * SDK's asset asp_yp_index.txt) and its number pages (the kind of asp_yp_numbers.txt). Methods:
 * yellowpage/index (the city's catalogs and services, or with loadType 1 its number pages),
 * yellowpage/hybrid/query (the pages of the named city whose name or a number or its description holds the key;
 * no results from the other source, "sougou"), device/general/reg and log/sendbilog (accepted); any other method
 * answers the JSON-RPC error "method not found". A number page (type=changyong&amp;pageId=...) shows the page's
 * numbers, each with its call link (tel:). No state.
 */
final class YellowPages implements Server.Group {

    @Override
    public void register(Server.Routes routes) {
        routes.on("api.yellowpage.example", "/pim/jsonrpc_api.php", this::call);
        routes.on("pim.yellowpage.example", "/wap/plugs/yellow.php", this::numberPage);
        routes.on("pim.example", "/wap/plugs/yellow.php", this::numberPage);
    }

    private static JsonArray cities() throws IOException {
        return JsonParser.parseString(Files.readString(Server.data("yellowpage.json"), StandardCharsets.UTF_8))
                .getAsJsonObject().getAsJsonArray("cities");
    }

    /** The city whose field (cityId or cityName) is value, or an empty one. */
    private static JsonObject city(String field, String value) throws IOException {
        for (JsonElement city : cities()) {
            if (city.getAsJsonObject().get(field).getAsString().equals(value)) {
                return city.getAsJsonObject();
            }
        }
        JsonObject none = new JsonObject();
        for (String list : new String[] {"catalogs", "services", "pageSort", "serviceSort", "pages"}) {
            none.add(list, new JsonArray());
        }
        return none;
    }

    private static String param(JsonObject params, String name) {
        return params.has(name) ? params.get(name).getAsString() : "";
    }

    /** Whether the page's name, or one of its numbers or their descriptions, holds key. */
    private static boolean holds(JsonObject page, String key) {
        boolean found = page.get("name").getAsString().contains(key);
        for (JsonElement n : page.getAsJsonArray("numbers")) {
            found |= n.getAsJsonObject().get("number").getAsString().contains(key)
                    || n.getAsJsonObject().get("desc").getAsString().contains(key);
        }
        return found;
    }

    private void call(HttpExchange ex) throws IOException {
        JsonObject request = JsonParser.parseString(Server.body(ex)).getAsJsonObject();
        JsonObject params = request.getAsJsonObject("params");
        String method = request.get("method").getAsString();
        JsonObject answer = new JsonObject();
        answer.addProperty("jsonrpc", "2.0");
        answer.add("id", request.get("id"));
        JsonObject result = new JsonObject();
        if ("yellowpage/index".equals(method)) {
            JsonObject city = city("cityId", param(params, "cityId"));
            for (String list : "1".equals(param(params, "loadType")) ? new String[] {"pages", "pageSort"}
                    : new String[] {"catalogs", "services", "pageSort", "serviceSort"}) {
                result.add(list, city.get(list));
            }
            answer.add("result", result);
        } else if ("yellowpage/hybrid/query".equals(method)) {
            String key = param(params, "key");
            JsonArray found = new JsonArray();
            for (JsonElement page : "".equals(param(params, "source"))
                    ? city("cityName", param(params, "city")).getAsJsonArray("pages") : new JsonArray()) {
                if (holds(page.getAsJsonObject(), key)) {
                    JsonObject hit = page.getAsJsonObject().deepCopy();
                    hit.addProperty("dataFrom", "platform");
                    found.add(hit);
                }
            }
            result.add("pages", found);
            answer.add("result", result);
        } else if ("device/general/reg".equals(method) || "log/sendbilog".equals(method)) {
            answer.addProperty("result", "1");
        } else {
            JsonObject error = new JsonObject();
            error.addProperty("code", -32601);
            error.addProperty("message", "method not found");
            answer.add("error", error);
        }
        Server.reply(ex, 200, "application/json", answer.toString());
    }

    /** A number page: its name, address and numbers, each number a call link. */
    private void numberPage(HttpExchange ex) throws IOException {
        var query = Server.form(ex.getRequestURI().getRawQuery());
        for (JsonElement city : cities()) {
            for (JsonElement p : city.getAsJsonObject().getAsJsonArray("pages")) {
                JsonObject page = p.getAsJsonObject();
                if (!"changyong".equals(query.get("type"))
                        || !page.get("pageId").getAsString().equals(query.get("pageId"))) {
                    continue;
                }
                String name = page.get("name").getAsString();
                StringBuilder html = new StringBuilder("<html><head><title>").append(name)
                        .append("</title></head><body><h1>").append(name).append("</h1>");
                if (page.has("address")) {
                    html.append("<p>").append(page.get("address").getAsString()).append("</p>");
                }
                for (JsonElement n : page.getAsJsonArray("numbers")) {
                    String number = n.getAsJsonObject().get("number").getAsString();
                    html.append("<p>").append(n.getAsJsonObject().get("desc").getAsString()).append(" <a href=\"tel:")
                            .append(number).append("\">").append(number).append("</a></p>");
                }
                Server.reply(ex, 200, "text/html", html.append("</body></html>").toString());
                return;
            }
        }
        Server.reply(ex, 404, "text/html", "<html><body>no such page</body></html>");
    }
}
