package replacement;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Stands for the operator's roaming and SSID list services, a small working replacement on its data files:
 * <ul>
 * <li>queryIRSsidInfo.service (wlan.operator.example:7443): the roaming SSID files, an ssidFile of the countries
 * (data/roaming_countries.txt: SSIDs, operators, rates) and an areaFile of their cities (data/roaming_cities.txt),
 * each with its download URL, size and md5; the files (wlan.operator.example/ssidfile/) are zips of those lines, as
 * SsidFileUpdater reads them into the country and city tables.</li>
 * <li>queryIRHotpointInfo.service (console.example, hotspot.example, /ciss/interface/): the roaming hotspots
 * (data/roaming_hotspots.txt) of the request's country and city (all its cities when none is named), for searchType
 * 1 those whose name or addresses hold its key (any case), paged. A request naming no country answers
 * returnCode 1023 with the message the app shows.</li>
 * <li>querySsidInfo.service (wlan.carrier.example): the org SSID file of the request's province
 * (wlan.carrier.example/ssidfile/gov_ssid_&lt;province&gt;.zip, a zip of that province's lines of
 * data/org_ssids.txt as SsidInfoDownloadHelper.readZipFile reads it); none for a province without such lines.</li>
 * </ul>
 * Hosts named in "down" (see {@link Hotspots}) answer 503.
 *
 * <p>State (Server.state()): "roaming.served" = when (epoch ms) a roaming SSID file was last downloaded. The app
 * writes such a file into its tables some 12 s after fetching it, on a thread that outlives the screen and the test
 * that opened it (SsidFileUpdater); tests that fill those tables themselves wait until that has passed.
 */
final class Roaming implements Server.Group {
    private static final String[] HOTSPOT_FIELDS = {"countryCode", "cityName", "locationName", "address1",
            "address2", "ssid", "providerID", "providerBrand", "provinceCode", "longitude", "latitude",
            "coverageArea"};

    @Override
    public void register(Server.Routes routes) {
        routes.on("wlan.operator.example", "/interface/queryIRSsidInfo.service", this::roamingFiles);
        routes.on("wlan.operator.example", "/ssidfile/", this::download);
        for (String host : new String[] {"console.example", "hotspot.example"}) {
            routes.on(host, "/ciss/interface/queryIRHotpointInfo.service", this::hotspots);
        }
        routes.on("wlan.carrier.example", "/interface/querySsidInfo.service", this::orgFiles);
        routes.on("wlan.carrier.example", "/ssidfile/", this::download);
    }

    private void roamingFiles(HttpExchange ex) throws IOException {
        String body = Server.body(ex);
        if (Hotspots.down(ex)) {
            return;
        }
        if (!body.contains("<requestHeader>")) {
            Server.reply(ex, 200, "text/xml", Score.reply(1, "bad request", ""));
            return;
        }
        Server.reply(ex, 200, "text/xml", Score.reply(0, "", "<ssidFileList>"
                + file("ssidFile", "http://wlan.operator.example/ssidfile/", "ir_ssid.zip", "")
                + file("areaFile", "http://wlan.operator.example/ssidfile/", "ir_area.zip", "")
                + "</ssidFileList>"));
    }

    private void orgFiles(HttpExchange ex) throws IOException {
        String body = Server.body(ex);
        if (Hotspots.down(ex)) {
            return;
        }
        String province = Hotspots.tag(body, "provinceId");
        if (!body.contains("<requestHeader>") || province == null || !province.matches("\\d+")) {
            Server.reply(ex, 200, "text/xml", Score.reply(1, "no province", ""));
            return;
        }
        String name = "gov_ssid_" + province + ".zip";
        Server.reply(ex, 200, "text/xml", Score.reply(0, "", "<ssidFileList>" + (zip(name) == null ? ""
                : file("ssidFile", "http://wlan.carrier.example/ssidfile/", name, "<provinceId>" + province
                + "</provinceId>")) + "</ssidFileList>"));
    }

    /** The entry of one file of a file list, its kind being ssidFile or areaFile. */
    private static String file(String kind, String base, String name, String more) throws IOException {
        byte[] zip = zip(name);
        String date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
                .format(new Date(Files.getLastModifiedTime(source(name)).toMillis()));
        return "<" + kind + ">" + more + "<downloadUrl>" + base + name + "</downloadUrl><fileName>" + name
                + "</fileName><fileSize>" + zip.length + "</fileSize><md5>" + Discovery.digest(zip)
                + "</md5><updateDate>" + date + "</updateDate></" + kind + ">";
    }

    private void download(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        byte[] zip = zip(path.substring(path.lastIndexOf('/') + 1));
        if (zip == null) {
            Server.reply(ex, 404, "text/plain", "no such file");
            return;
        }
        if (path.contains("/ir_")) {
            Server.state().put("roaming.served", String.valueOf(System.currentTimeMillis()));
        }
        ex.getResponseHeaders().set("Content-Type", "application/zip");
        ex.sendResponseHeaders(200, zip.length);
        ex.getResponseBody().write(zip);
    }

    private void hotspots(HttpExchange ex) throws IOException {
        String body = Server.body(ex);
        if (Hotspots.down(ex)) {
            return;
        }
        String country = Hotspots.tag(body, "countryCode");
        if (!body.contains("<requestHeader>") || country == null) {
            Server.reply(ex, 200, "text/xml", Score.reply(1023, "Please choose a country or region", ""));
            return;
        }
        String city = Hotspots.tag(body, "cityName");
        String key = "1".equals(Hotspots.tag(body, "searchType")) && Hotspots.tag(body, "key") != null
                ? Hotspots.tag(body, "key").toLowerCase(Locale.ROOT) : "";
        List<String[]> found = new ArrayList<>();
        for (String line : Score.lines("roaming_hotspots.txt")) {
            String[] hotspot = line.split("\\|", -1);
            String text = (hotspot[2] + "\n" + hotspot[3] + "\n" + hotspot[4]).toLowerCase(Locale.ROOT);
            if (hotspot[0].equals(country) && (city == null || hotspot[1].equalsIgnoreCase(city))
                    && text.contains(key)) {
                found.add(hotspot);
            }
        }
        String size = Hotspots.tag(body, "pageSize");
        String number = Hotspots.tag(body, "pageNumber");
        int pageSize = size == null || !size.matches("[1-9]\\d*") ? 10 : Integer.parseInt(size);
        int pageNumber = number == null || !number.matches("[1-9]\\d*") ? 1 : Integer.parseInt(number);
        StringBuilder list = new StringBuilder("<responsePage><pageSize>" + pageSize + "</pageSize><thisPageNumber>"
                + pageNumber + "</thisPageNumber><totalCount>" + found.size() + "</totalCount></responsePage>"
                + "<hotpointInfoList>");
        for (int i = (pageNumber - 1) * pageSize; i < Math.min(found.size(), pageNumber * pageSize); i++) {
            list.append("<hotpointInfo>");
            for (int f = 0; f < HOTSPOT_FIELDS.length; f++) {
                list.append('<').append(HOTSPOT_FIELDS[f]).append('>').append(Hotspots.escape(found.get(i)[f]))
                        .append("</").append(HOTSPOT_FIELDS[f]).append('>');
            }
            list.append("</hotpointInfo>");
        }
        Server.reply(ex, 200, "text/xml", Score.reply(0, "", list.append("</hotpointInfoList>").toString()));
    }

    /** The data file that a served file is made of. */
    private static Path source(String name) {
        return Server.data(name.startsWith("gov_ssid_") ? "org_ssids.txt"
                : name.equals("ir_ssid.zip") ? "roaming_countries.txt" : "roaming_cities.txt");
    }

    /**
     * The served file of that name as zip bytes (the same bytes for the same data), one text entry of the data
     * file's lines (an org file: the lines of its province), or null when there is no such file.
     */
    private static byte[] zip(String name) throws IOException {
        if (!name.matches("ir_ssid\\.zip|ir_area\\.zip|gov_ssid_\\d+\\.zip")) {
            return null;
        }
        StringBuilder text = new StringBuilder();
        for (String line : Score.lines(source(name).getFileName().toString())) {
            if (!name.startsWith("gov_ssid_") || line.startsWith(name.substring(9, name.length() - 4) + "&&")) {
                text.append(line).append('\n');
            }
        }
        if (text.length() == 0) {
            return null;
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            ZipEntry entry = new ZipEntry(name.replace(".zip", ".txt"));
            entry.setTime(Files.getLastModifiedTime(source(name)).toMillis());
            zip.putNextEntry(entry);
            zip.write(text.toString().getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        return bytes.toByteArray();
    }
}
