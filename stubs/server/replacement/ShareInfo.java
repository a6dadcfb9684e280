package replacement;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stands for the operator's share campaign service (portal.example/wlanscore/shareInfo.service, the share screen
 * wxapi.WXEntryActivity through ShareRecordHelper.queryShareCode): for the number the request's header names it
 * answers the campaign of data/share.txt and the number's share code (the number itself, as the screen shows it).
 * A request naming no number, or a day outside the campaign's period, answers failure. The answer's root element
 * stands in a document element of its own (the client reads what the document element holds). No state.
 */
final class ShareInfo implements Server.Group {

    @Override
    public void register(Server.Routes routes) {
        routes.on("portal.example", "/wlanscore/shareInfo.service", this::campaign);
    }

    private void campaign(HttpExchange ex) throws IOException {
        Matcher number = Pattern.compile("<mobileNo>([^<]+)</mobileNo>").matcher(Server.body(ex));
        Map<String, String> share = new LinkedHashMap<>();
        for (String line : Files.readAllLines(Server.data("share.txt"), StandardCharsets.UTF_8)) {
            int eq = line.indexOf('=');
            if (eq > 0 && !line.startsWith("#")) {
                share.put(line.substring(0, eq), line.substring(eq + 1));
            }
        }
        LocalDate today = LocalDate.now();
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>")
                .append("<response><root><responseHeader>");
        if (!number.find()) {
            xml.append("<returnCode>1</returnCode><errorMessage>no number</errorMessage>");
        } else if (today.isBefore(LocalDate.parse(share.get("periodFrom")))
                || today.isAfter(LocalDate.parse(share.get("periodEnd")))) {
            xml.append("<returnCode>2</returnCode><errorMessage>the share campaign is not on</errorMessage>");
        } else {
            xml.append("<returnCode>0</returnCode><errorMessage>ok</errorMessage>");
            share.put("shareCode", number.group(1).trim());
        }
        xml.append("<timestamp>").append(System.currentTimeMillis()).append("</timestamp></responseHeader>");
        if (share.containsKey("shareCode")) {
            for (Map.Entry<String, String> field : share.entrySet()) {
                xml.append('<').append(field.getKey()).append('>').append(field.getValue())
                        .append("</").append(field.getKey()).append('>');
            }
        }
        Server.reply(ex, 200, "text/xml", xml.append("</root></response>").toString());
    }
}
