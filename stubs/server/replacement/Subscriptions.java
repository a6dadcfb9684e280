package replacement;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stands for the operator's content subscriptions, a small working replacement: the columns of data/columns.txt
 * and each number's subscriptions (starting as data/columns.txt gives them). queryUserSubscribeSources.service
 * answers the columns the request's number is subscribed to; columnSubscribe.service subscribes it to a column
 * (action A) or unsubscribes it (action D). The number is the requestHeader's mobileNo.
 *
 * <p>State (Server.state()): "subscribed." + number = the column ids it is subscribed to, comma separated.
 */
final class Subscriptions implements Server.Group {

    @Override
    public void register(Server.Routes routes) {
        routes.on("portal.example", "/interface/queryUserSubscribeSources.service", this::subscribed);
        routes.on("portal.example", "/interface/columnSubscribe.service", this::subscribe);
    }

    /** The column ids number is subscribed to. */
    private static synchronized List<String> subscriptions(String number) throws IOException {
        String kept = Server.state().get("subscribed." + number);
        if (kept == null) {
            kept = "";
            for (String line : Score.lines("columns.txt")) {
                String[] f = line.split("\\|");
                if (f[0].equals("subscribed") && f[1].equals(number)) {
                    kept = f[2];
                }
            }
            Server.state().put("subscribed." + number, kept);
        }
        return new ArrayList<>(kept.isEmpty() ? List.of() : Arrays.asList(kept.split(",")));
    }

    private void subscribed(HttpExchange ex) throws IOException {
        String number = Score.tag(Server.body(ex), "mobileNo");
        List<String> ids = subscriptions(number);
        StringBuilder columns = new StringBuilder();
        int count = 0;
        for (String line : Score.lines("columns.txt")) {
            String[] f = line.split("\\|");
            if (f[0].equals("column") && ids.contains(f[1])) {
                count++;
                columns.append("<column><Id>").append(f[1]).append("</Id><categoryId>").append(f[3])
                        .append("</categoryId><categoryName>").append(f[4]).append("</categoryName><columnId>")
                        .append(f[1]).append("</columnId><columnName>").append(f[5]).append("</columnName>")
                        .append("<description>").append(f[6]).append("</description><sourceId>").append(f[2])
                        .append("</sourceId><status>1</status></column>");
            }
        }
        Server.reply(ex, 200, "text/xml", Score.reply(0, "ok", "<resource><columnList>" + columns
                + "</columnList><paging><currentPageNum>1</currentPageNum><perPageCount>200</perPageCount>"
                + "<totalCount>" + count + "</totalCount><totalPageNum>1</totalPageNum></paging></resource>"));
    }

    private void subscribe(HttpExchange ex) throws IOException {
        String request = Server.body(ex);
        String number = Score.tag(request, "mobileNo");
        String column = Score.tag(Score.tag(request, "column"), "id");
        String action = Score.tag(request, "action");
        boolean known = false;
        for (String line : Score.lines("columns.txt")) {
            known |= line.startsWith("column|" + column + "|");
        }
        if (number.isEmpty() || !known || !("A".equals(action) || "D".equals(action))) {
            Server.reply(ex, 200, "text/xml", Score.reply(1, "no such number, column or action", ""));
            return;
        }
        synchronized (Subscriptions.class) {
            List<String> ids = subscriptions(number);
            ids.remove(column);
            if ("A".equals(action)) {
                ids.add(column);
            }
            Server.state().put("subscribed." + number, String.join(",", ids));
        }
        Server.reply(ex, 200, "text/xml", Score.reply(0, "A".equals(action) ? "subscribed" : "unsubscribed", ""));
    }
}
