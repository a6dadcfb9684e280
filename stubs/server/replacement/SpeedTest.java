package replacement;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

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
    static final int FILE_SIZE = 1 << 20;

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

    private static String tag(String xml, String name) {
        Matcher m = Pattern.compile("<" + name + ">([^<]*)</" + name + ">").matcher(xml);
        return m.find() ? m.group(1).trim() : "";
    }

    private void report(HttpExchange ex) throws IOException {
        String body = Server.body(ex);
        String header;
        if (!body.contains("<requestHeader>")) {
            header = "<returnCode>1</returnCode><errorMessage>bad request</errorMessage>";
        } else {
            String key = "clientinfo." + tag(body, "tag");
            Server.state().put(key + ".location", body.contains("<longitude>")
                    ? tag(body, "longitude") + "," + tag(body, "latitude") : "");
            Server.state().put(key + ".apSpeed", tag(body, "apSpeed"));
            header = "<returnCode>0</returnCode><errorMessage>ok</errorMessage>";
        }
        Server.reply(ex, 200, "text/xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><root><responseHeader>"
                + header + "<timestamp>" + System.currentTimeMillis() + "</timestamp></responseHeader></root>");
    }
}
