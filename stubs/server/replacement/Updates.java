package replacement;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.file.Files;

/**
 * Stands for the operator's client update service, a small working replacement: queryClientVersionInfo.service
 * (the settings' check at update.example and its mirror, the main screen's at launch at wlan.example) answers the
 * latest version when the client's version (the requestHeader's appVersion) is older than it, else a count of 0
 * ("no update"). The latest version is data/update.txt's (this build's own release), or the state's; its package
 * is the data's file, served at /download/; whether it is enforced (isEnforce) is the data's "enforce", or the
 * state's.
 *
 * <p>State (Server.state()): "update.latest" = a newer version published, when set taking the place of
 * data/update.txt's; "update.enforce" = 1 to publish it as a forced update, 0 as an optional one, when set taking
 * the place of data/update.txt's "enforce".
 */
final class Updates implements Server.Group {

    @Override
    public void register(Server.Routes routes) {
        routes.on("update.example", "/interface/queryClientVersionInfo.service", this::check);
        routes.on("update-mirror.example", "/interface/queryClientVersionInfo.service", this::check);
        routes.on("wlan.example", "/interface/queryClientVersionInfo.service", this::check);
        routes.on("update.example", "/download/", this::download);
    }

    /** The value of a "name value" line of data/update.txt. */
    private static String data(String name) throws IOException {
        for (String line : Score.lines("update.txt")) {
            String[] f = line.split("\\s+", 2);
            if (f[0].equals(name)) {
                return f[1];
            }
        }
        return "";
    }

    /** Compares dotted versions part by part as numbers (a missing part counts as 0). */
    private static int compare(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            long p = i < x.length ? Long.parseLong(x[i].replaceAll("\\D", "0")) : 0;
            long q = i < y.length ? Long.parseLong(y[i].replaceAll("\\D", "0")) : 0;
            if (p != q) {
                return Long.compare(p, q);
            }
        }
        return 0;
    }

    private void check(HttpExchange ex) throws IOException {
        String client = Score.tag(Server.body(ex), "appVersion");
        String latest = Server.state().getOrDefault("update.latest", data("version"));
        if (client.isEmpty() || compare(client, latest) >= 0) {
            Server.reply(ex, 200, "text/xml", Score.reply(0, "no update", "<count>0</count>"));
            return;
        }
        byte[] apk = Files.readAllBytes(Server.data(data("file")));
        Server.reply(ex, 200, "text/xml", Score.reply(0, "ok", "<count>1</count><versionInfo><versionId>"
                + latest.replace(".", "") + "</versionId><appVersion>" + latest + "</appVersion><versionDesc>"
                + data("description") + "</versionDesc><downloadUrl>http://update.example/download/" + data("file")
                + "</downloadUrl><fileName>" + data("file") + "</fileName><fileSize>" + apk.length
                + "</fileSize><isEnforce>" + Server.state().getOrDefault("update.enforce", data("enforce"))
                + "</isEnforce><md5>" + Discovery.digest(apk) + "</md5><updateDate>"
                + data("date") + "</updateDate></versionInfo>"));
    }

    private void download(HttpExchange ex) throws IOException {
        byte[] apk = Files.readAllBytes(Server.data(data("file")));
        if (!ex.getRequestURI().getPath().equals("/download/" + data("file"))) {
            Server.reply(ex, 404, "text/plain", "no such file");
            return;
        }
        ex.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
        ex.sendResponseHeaders(200, apk.length);
        ex.getResponseBody().write(apk);
    }
}
