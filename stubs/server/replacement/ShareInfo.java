package replacement;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.time.LocalDate;
import java.util.LinkedHashMap;
import java.util.Map;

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
        String number = Score.tag(Server.body(ex), "mobileNo");
        Map<String, String> share = new LinkedHashMap<>();
        for (String line : Score.lines("share.txt")) {
            int eq = line.indexOf('=');
            if (eq > 0) {
                share.put(line.substring(0, eq), line.substring(eq + 1));
            }
        }
        LocalDate today = LocalDate.now();
        String result;
        if (number.isEmpty()) {
            result = Score.reply(1, "no number", "");
        } else if (today.isBefore(LocalDate.parse(share.get("periodFrom")))
                || today.isAfter(LocalDate.parse(share.get("periodEnd")))) {
            result = Score.reply(2, "the share campaign is not on", "");
        } else {
            share.put("shareCode", number);
            StringBuilder fields = new StringBuilder();
            for (Map.Entry<String, String> field : share.entrySet()) {
                fields.append('<').append(field.getKey()).append('>').append(field.getValue())
                        .append("</").append(field.getKey()).append('>');
            }
            result = Score.reply(0, "ok", fields.toString());
        }
        Server.reply(ex, 200, "text/xml", result.replace("<root>", "<response><root>")
                .replace("</root>", "</root></response>"));
    }
}
