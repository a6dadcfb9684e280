package replacement;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;

/**
 * Stands for the operator's client configuration service (wlan.10086.cn:7443/interface/getClientConfig.service,
 * ClientConfigHelper, read by CMCCManager.clientConfigInfo): each "name|value" line of data/clientconfig.txt is
 * one config entry of the answer (e.g. whether the offer wall's packages come from the server and can be
 * exchanged), the same for every client. No state.
 */
final class ClientConfig implements Server.Group {
    /** When the configuration last changed: each entry's updateTime and the answer's footer, which the client keeps. */
    private static final String UPDATED = "2024-01-01 00:00:00";

    @Override
    public void register(Server.Routes routes) {
        routes.on("wlan.10086.cn", "/interface/getClientConfig.service", this::config);
    }

    private void config(HttpExchange ex) throws IOException {
        Server.body(ex);
        StringBuilder configs = new StringBuilder();
        for (String line : Score.lines("clientconfig.txt")) {
            String[] f = line.split("\\|", 2);
            configs.append("<config><name>").append(f[0]).append("</name><value>").append(f[1])
                    .append("</value><updateTime>").append(UPDATED).append("</updateTime></config>");
        }
        Server.reply(ex, 200, "text/xml", Score.reply(0, "ok", "<configList>" + configs + "</configList>"
                + "<responseFooter>" + UPDATED + "</responseFooter>"));
    }
}
