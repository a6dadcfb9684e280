package replacement;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Stands for the two servers of the speed test (activity.SpeedActivity): the file that
 * WifiUtils.measureDownloadSpeed downloads (apps.wandoujia.com, a plain http URL), a file of {@link #FILE_SIZE}
 * bytes; and the client-info report service (wlan.example:7443/interface/uploadClientInfo.service,
 * WlanServiceClient.uploadClientInfo), which keeps each report: the speed test sends its result there (tag 3), the
 * main screen its start (tag 1). A report without a requestHeader is refused.
 *
 * <p>State (Server.state()): "speed.downloads" = how many times the file was served; "clientinfo." + tag +
 * ".apSpeed" = the apSpeed of the last report of that tag, "clientinfo." + tag + ".location" = its
 * "longitude,latitude" ("" when it names none).
 */
final class SpeedTest implements Server.Group {
    /** The size of the file the speed test downloads. */
    private static final int FILE_SIZE = 1 << 20;

    @Override
    public void register(Server.Routes routes) {
        routes.on("apps.wandoujia.com", "/apps/", this::file);
        routes.on("wlan.example", "/interface/uploadClientInfo.service", this::report);
    }

    private void file(HttpExchange ex) throws IOException {
        Server.state().merge("speed.downloads", "1", (a, b) -> String.valueOf(Integer.parseInt(a) + 1));
        byte[] chunk = new byte[8192];
        for (int i = 0; i < chunk.length; i++) {
            chunk[i] = (byte) i;
        }
        ex.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
        ex.sendResponseHeaders(200, FILE_SIZE);
        try (OutputStream out = ex.getResponseBody()) {
            for (int sent = 0; sent < FILE_SIZE; sent += chunk.length) {
                out.write(chunk);
            }
        }
    }

    private void report(HttpExchange ex) throws IOException {
        String body = Server.body(ex);
        if (!body.contains("<requestHeader>")) {
            Server.reply(ex, 200, "text/xml", Score.reply(1, "bad request", ""));
            return;
        }
        String key = "clientinfo." + Score.tag(body, "tag");
        Server.state().put(key + ".location", body.contains("<longitude>")
                ? Score.tag(body, "longitude") + "," + Score.tag(body, "latitude") : "");
        Server.state().put(key + ".apSpeed", Score.tag(body, "apSpeed"));
        Server.reply(ex, 200, "text/xml", Score.reply(0, "ok", ""));
    }
}
