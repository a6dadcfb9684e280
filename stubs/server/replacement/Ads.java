package replacement;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stands for the operator's ad services (plain stand-in): the marketing platform's resources
 * (pushMarketingBizInfo.service: the resources of data/ads.txt that the request names by resourceCode, e.g. the
 * turntable's background, draw cost and rule, and their images under /ads/) and the offer wall
 * (scorePackageList.service: the packages of data/offerwall.txt; applyAuthAccount, onlineNotify, offlineNotify
 * and authFailFeedback answer success). Nothing is kept.
 */
final class Ads implements Server.Group {

    @Override
    public void register(Server.Routes routes) {
        routes.on("portal.carrier.example", "/interface/pushMarketingBizInfo.service", this::resources);
        routes.on("portal.carrier.example", "/ads/", this::image);
        routes.on("score.example", "/wlanscore/scorePackageList.service", this::offerWall);
        for (String service : new String[] {"applyAuthAccount", "onlineNotify", "offlineNotify", "authFailFeedback"}) {
            routes.on("score.example", "/wlanscore/" + service + ".service", this::done);
        }
    }

    /** The attributes of each resource of data/ads.txt ("resourceCode|attributeCode|value" lines), in order. */
    private static Map<String, Map<String, String>> resources() throws IOException {
        Map<String, Map<String, String>> resources = new LinkedHashMap<>();
        for (String line : Score.lines("ads.txt")) {
            String[] f = line.split("\\|", 3);
            resources.computeIfAbsent(f[0], k -> new LinkedHashMap<>()).put(f[1], f[2]);
        }
        return resources;
    }

    /** The value of a resource's attribute in data/ads.txt. */
    static String value(String resourceCode, String attributeCode) throws IOException {
        return resources().get(resourceCode).get(attributeCode);
    }

    private void resources(HttpExchange ex) throws IOException {
        Map<String, Map<String, String>> resources = resources();
        StringBuilder list = new StringBuilder();
        Matcher asked = Pattern.compile("<resourceCode>([^<]+)</resourceCode>").matcher(Server.body(ex));
        while (asked.find()) {
            Map<String, String> attributes = resources.get(asked.group(1));
            if (attributes == null) {
                continue;
            }
            list.append("<occupiedResource><resourceCode>").append(asked.group(1)).append("</resourceCode>")
                    .append("<resourceId>").append(asked.group(1)).append("01</resourceId>")
                    .append("<activityCode>AC").append(asked.group(1)).append("</activityCode>")
                    .append("<startTime>2020-01-01 00:00:00</startTime><endTime>2099-12-31 11:59:59</endTime>");
            for (Map.Entry<String, String> a : attributes.entrySet()) {
                list.append("<attribute><attributeCode>").append(a.getKey()).append("</attributeCode><value>")
                        .append(a.getValue()).append("</value></attribute>");
            }
            list.append("</occupiedResource>");
        }
        Server.reply(ex, 200, "text/xml", Score.reply(0, "ok",
                "<occupiedResourceList>" + list + "</occupiedResourceList>"));
    }

    /** An image of data/ (its file name after /ads/). */
    private void image(HttpExchange ex) throws IOException {
        byte[] image = Files.readAllBytes(Server.data(ex.getRequestURI().getPath().substring("/ads/".length())));
        ex.getResponseHeaders().set("Content-Type", "image/png");
        ex.sendResponseHeaders(200, image.length);
        ex.getResponseBody().write(image);
    }

    /** The offer wall's packages: data/offerwall.txt, "id|coins|timeLong|unit|title|description" lines. */
    private void offerWall(HttpExchange ex) throws IOException {
        Server.body(ex);
        StringBuilder list = new StringBuilder();
        for (String line : Score.lines("offerwall.txt")) {
            String[] f = line.split("\\|");
            list.append("<packageInfo><packageId>").append(f[0]).append("</packageId><exchangeScore>").append(f[1])
                    .append("</exchangeScore><timeLong>").append(f[2]).append("</timeLong><timeLongUnit>")
                    .append(f[3]).append("</timeLongUnit><validDate>2099-12-31 00:00:00</validDate><title>")
                    .append(f[4]).append("</title><packageDesc>").append(f[5]).append("</packageDesc><commen>")
                    .append(f[1]).append(" coins</commen><introduce>").append(f[5]).append("</introduce>")
                    .append("</packageInfo>");
        }
        Server.reply(ex, 200, "text/xml", Score.reply(0, "ok", "<packageList>" + list + "</packageList>"));
    }

    private void done(HttpExchange ex) throws IOException {
        Server.body(ex);
        Server.reply(ex, 200, "text/xml", Score.reply(0, "ok", ""));
    }
}
