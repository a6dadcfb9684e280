package replacement;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stands for the operator's hotspot services, a small working replacement on the hotspot table data/hotspots.txt:
 * <ul>
 * <li>queryHotpointInfoByAround.service: the hotspots within the request's radius (metres) of its longitude and
 * latitude, nearest first, each with its distance, paged by pageSize and pageNumber, with totalCount. The hosts of
 * the nearby list (primary-api, backup-api), the map (hotspot-primary, hotspot-backup) and the city selector
 * (wlan.10086.cn, admin.g3quay.net) answer alike.</li>
 * <li>queryHotpointInfoByArea.service (hotspot.service.example, hotspot-backup.service.example): the hotspots of the
 * request's province and city whose name or address holds its key (any case), paged.</li>
 * <li>correctHotpointInfo.service (wlan.service.example): keeps the correction of a hotspot of the table and answers
 * status 0; one naming no hotspot of the table, no error type 1 to 3 or no text is refused with the message the app
 * shows.</li>
 * </ul>
 * A query without a requestHeader, position and radius, or province and city, answers returnCode 1023 with the
 * message the app shows for that code.
 *
 * <p>State (Server.state()): "hotspots.correction." + nasid = error type + ":" + text of the last correction of that
 * hotspot; "down" = the hosts (comma-separated) that answer 503 here and in {@link Roaming}, as a host that is down
 * does.
 */
final class Hotspots implements Server.Group {
    private static final String[] AROUND_HOSTS = {"primary-api.example", "backup-api.example",
            "hotspot-primary.example", "hotspot-backup.example", "wlan.10086.cn", "admin.g3quay.net"};
    private static final String[] AREA_HOSTS = {"hotspot.service.example", "hotspot-backup.service.example"};
    /** The fields of a line of the table, as the app's replies name them. */
    private static final String[] FIELDS = {"name", "ssid", "address", "cityCode", "province", "longitude",
            "latitude", "coverageArea", "nasid", "provider", "type", "district"};

    @Override
    public void register(Server.Routes routes) {
        for (String host : AROUND_HOSTS) {
            routes.on(host, "/interface/queryHotpointInfoByAround.service", this::around);
        }
        for (String host : AREA_HOSTS) {
            routes.on(host, "/interface/queryHotpointInfoByArea.service", this::area);
        }
        routes.on("wlan.service.example", "/interface/correctHotpointInfo.service", this::correct);
    }

    private void around(HttpExchange ex) throws IOException {
        String body = Server.body(ex);
        if (down(ex)) {
            return;
        }
        Double longitude = number(tag(body, "longitude"));
        Double latitude = number(tag(body, "latitude"));
        Double radius = number(tag(body, "radius"));
        if (!body.contains("<requestHeader>") || longitude == null || latitude == null || radius == null
                || radius <= 0) {
            Server.reply(ex, 200, "text/xml", Score.reply(1023, "Your position is unknown, please locate again", ""));
            return;
        }
        List<String[]> found = new ArrayList<>();
        for (String[] hotspot : table()) {
            double distance = metres(longitude, latitude, Double.parseDouble(hotspot[5]),
                    Double.parseDouble(hotspot[6]));
            if (distance <= radius) {
                String[] row = Arrays.copyOf(hotspot, FIELDS.length + 1);
                row[FIELDS.length] = String.format(Locale.US, "%.2f", distance);
                found.add(row);
            }
        }
        found.sort(Comparator.comparingDouble(row -> Double.parseDouble(row[FIELDS.length])));
        Server.reply(ex, 200, "text/xml", page(body, found));
    }

    private void area(HttpExchange ex) throws IOException {
        String body = Server.body(ex);
        if (down(ex)) {
            return;
        }
        String province = tag(body, "provinceId");
        String city = tag(body, "city");
        if (!body.contains("<requestHeader>") || province == null || city == null) {
            Server.reply(ex, 200, "text/xml", Score.reply(1023, "Please choose a city", ""));
            return;
        }
        String key = tag(body, "key") == null ? "" : tag(body, "key").toLowerCase(Locale.ROOT);
        List<String[]> found = new ArrayList<>();
        for (String[] hotspot : table()) {
            if (hotspot[4].equals(province) && hotspot[3].equals(city)
                    && (hotspot[0].toLowerCase(Locale.ROOT).contains(key)
                    || hotspot[2].toLowerCase(Locale.ROOT).contains(key))) {
                found.add(hotspot);
            }
        }
        Server.reply(ex, 200, "text/xml", page(body, found));
    }

    private void correct(HttpExchange ex) throws IOException {
        String body = Server.body(ex);
        String name = tag(body, "name");
        String nasid = tag(body, "nasid");
        String type = tag(body, "errorType");
        String text = tag(body, "errorDesc");
        boolean known = false;
        for (String[] hotspot : table()) {
            known |= hotspot[8].equals(nasid) && hotspot[0].equals(name);
        }
        String refusal = !body.contains("<requestHeader>") || !known ? "No such hotspot"
                : type == null || !type.matches("[123]") ? "Please choose what is wrong"
                : text == null ? "Please describe what is wrong" : null;
        if (refusal == null) {
            Server.state().put("hotspots.correction." + nasid, type + ":" + text);
        }
        Server.reply(ex, 200, "text/xml", Score.reply(refusal == null ? 0 : 1, refusal == null ? "" : refusal, ""));
    }

    /** The page the request asks for (pageSize, pageNumber) of rows, with the total count. */
    private static String page(String body, List<String[]> rows) {
        Double size = number(tag(body, "pageSize"));
        Double number = number(tag(body, "pageNumber"));
        int pageSize = size == null || size < 1 ? 20 : size.intValue();
        int pageNumber = number == null || number < 1 ? 1 : number.intValue();
        StringBuilder list = new StringBuilder("<responsePage><pageSize>" + pageSize + "</pageSize><thisPageNumber>"
                + pageNumber + "</thisPageNumber><totalCount>" + rows.size() + "</totalCount></responsePage>"
                + "<hotpointInfoList>");
        for (int i = (pageNumber - 1) * pageSize; i < Math.min(rows.size(), pageNumber * pageSize); i++) {
            list.append("<hotpointInfo>");
            String[] row = rows.get(i);
            for (int f = 0; f < row.length; f++) {
                String field = f < FIELDS.length ? FIELDS[f] : "distance";
                list.append('<').append(field).append('>').append(escape(row[f])).append("</").append(field)
                        .append('>');
            }
            list.append("</hotpointInfo>");
        }
        return Score.reply(0, "", list.append("</hotpointInfoList>").toString());
    }

    /** Answers 503 when the request's host is one of "down". */
    static boolean down(HttpExchange ex) throws IOException {
        String host = ex.getRequestHeaders().getFirst("Host").replaceFirst(":\\d+$", "");
        if (!Arrays.asList(Server.state().getOrDefault("down", "").split(",")).contains(host)) {
            return false;
        }
        Server.reply(ex, 503, "text/plain", "down");
        return true;
    }

    /**
     * The text of the first element name of an XML request body outside its requestHeader (which has a provinceId of
     * its own), trimmed and unescaped; null when absent or empty.
     */
    static String tag(String body, String name) {
        Matcher value = Pattern.compile("<" + name + ">([^<]*)</" + name + ">")
                .matcher(body.replaceFirst("(?s)<requestHeader>.*</requestHeader>", ""));
        if (!value.find() || value.group(1).trim().isEmpty()) {
            return null;
        }
        return value.group(1).trim().replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
                .replace("&apos;", "'").replace("&amp;", "&");
    }

    static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static Double number(String text) {
        try {
            return text == null ? null : Double.valueOf(text);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** The lines of data/hotspots.txt, each split into its FIELDS. */
    private static List<String[]> table() throws IOException {
        List<String[]> rows = new ArrayList<>();
        for (String line : Score.lines("hotspots.txt")) {
            rows.add(line.split("\\|", -1));
        }
        return rows;
    }

    /** Great-circle distance in metres between two points given in decimal degrees. */
    private static double metres(double lon1, double lat1, double lon2, double lat2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(a));
    }
}
