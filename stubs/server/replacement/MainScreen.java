package replacement;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.Inet6Address;
import java.security.SecureRandom;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stands for the servers the main screen calls as it starts: the analytics configuration
 * (portal.example:7443/interface/downloadWebTrends.service, an analytics service: plain stand-in that switches the
 * data collection off), the network type query (wlan.portal.example:7443/interface/judgeIPV6Address.service:
 * netType true when the request came over IPv6) and the visit events (portal.example:7443/interface/loginEvent.service
 * opens a visit and answers its visitFlagSequence; loginOutEvent.service closes the visit its request names).
 *
 * <p>State (Server.state()): "visit." + sequence = "open" or "closed".
 */
final class MainScreen implements Server.Group {
    private static final SecureRandom RANDOM = new SecureRandom();

    @Override
    public void register(Server.Routes routes) {
        routes.on("portal.example", "/interface/downloadWebTrends.service", this::webTrends);
        routes.on("wlan.portal.example", "/interface/judgeIPV6Address.service", this::netType);
        routes.on("portal.example", "/interface/loginEvent.service", this::visit);
        routes.on("portal.example", "/interface/loginOutEvent.service", this::visit);
    }

    private static void xml(HttpExchange ex, int code, String message, String body) throws IOException {
        Server.reply(ex, 200, "text/xml", Score.reply(code, message, body));
    }

    private void webTrends(HttpExchange ex) throws IOException {
        Server.reply(ex, 200, "text/xml", "<resources><wt_dc_enabled>false</wt_dc_enabled></resources>");
    }

    private void netType(HttpExchange ex) throws IOException {
        Server.body(ex);
        boolean v6 = ex.getRemoteAddress().getAddress() instanceof Inet6Address;
        xml(ex, 0, "", "<netType>" + v6 + "</netType>");
    }

    private void visit(HttpExchange ex) throws IOException {
        String body = Server.body(ex);
        if (!body.contains("<requestHeader>")) {
            xml(ex, 1, "bad request", "");
            return;
        }
        if (ex.getRequestURI().getPath().endsWith("/loginEvent.service")) {
            String sequence = Long.toHexString(RANDOM.nextLong());
            Server.state().put("visit." + sequence, "open");
            xml(ex, 0, "", "<visitFlagSequence>" + sequence + "</visitFlagSequence>");
            return;
        }
        Matcher sequence = Pattern.compile("<visitFlagSequence>([^<]+)</visitFlagSequence>").matcher(body);
        if (sequence.find() && Server.state().replace("visit." + sequence.group(1), "open", "closed")) {
            xml(ex, 0, "", "");
        } else {
            xml(ex, 1, "no such visit", "");
        }
    }
}
