package replacement;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Stands for the operator's WLAN package services, a small working replacement on its data: the packages on offer
 * (syncWlanPackageInfo.service: data/packages.txt, of assets/business.txt's kind, by category), a number's
 * packages and what is left of them this month (the WLAN service's /wlan/packageInfo: data/usage.txt's packages
 * of that number, less its use; the older client asks /wlan/WlanService with a WlanGetAllPackageReq and reads the
 * same under capitalised names), and its usage history (/wlan/WlanService, a query of account, qryBegin and
 * qryEnd: the sessions of data/usage.txt in that time, in the form its time format asks for). Packages are ordered
 * and cancelled by SMS (billing): nothing is ever ordered here, so a number holds just the packages it starts
 * with. Nothing is kept.
 */
final class Packages implements Server.Group {
    /** The version of the package list, answered as the client's next "last download time". */
    private static final String LIST_VERSION = "20240601000000";

    @Override
    public void register(Server.Routes routes) {
        routes.on("portal.example", "/interface/syncWlanPackageInfo.service", this::offer);
        routes.on("wlan.portal.example", "/wlan/packageInfo", ex -> {
            String request = Server.body(ex);
            left(ex, Score.tag(request, "account"), Score.tag(request, "password"), false);
        });
        routes.on("wlan.portal.example", "/wlan/WlanService", this::service);
    }

    /** The WLAN service: the older client's package query (WlanGetAllPackageReq), else a usage history query. */
    private void service(HttpExchange ex) throws IOException {
        String request = Server.body(ex);
        if (request.contains("<WlanGetAllPackageReq")) {
            left(ex, Score.tag(request, "Account"), Score.tag(request, "Password"), true);
        } else {
            history(ex, request);
        }
    }

    /**
     * The packages of data/packages.txt by code: the columns of business.txt (pkgName, pkgDesc, pkgPrice,
     * pkgFlow, pkgTimelong, pkgUnit, ktCommend, ktPort, qxCommend, qxPort, pkgType, order, pkgCode).
     */
    private static Map<String, String[]> packages() throws IOException {
        Map<String, String[]> packages = new LinkedHashMap<>();
        for (String line : Score.lines("packages.txt")) {
            String[] f = line.split(",");
            packages.put(f[12], f);
        }
        return packages;
    }

    private void offer(HttpExchange ex) throws IOException {
        Server.body(ex);
        Map<String, StringBuilder> categories = new LinkedHashMap<>();
        for (String[] p : packages().values()) {
            categories.computeIfAbsent(p[10], k -> new StringBuilder()).append("<packageInfo><pkgCode>").append(p[12])
                    .append("</pkgCode><pkgName>").append(p[0]).append("</pkgName><pkgDesc>").append(p[1])
                    .append("</pkgDesc><pkgPrice>").append(p[2]).append("</pkgPrice><pkgFlow>").append(p[3])
                    .append("</pkgFlow><pkgTimelong>").append(p[4]).append("</pkgTimelong><pkgUnit>").append(p[5])
                    .append("</pkgUnit><ktCommend>").append(p[6]).append("</ktCommend><ktPort>").append(p[7])
                    .append("</ktPort><qxCommend>").append(p[8]).append("</qxCommend><qxPort>").append(p[9])
                    .append("</qxPort><order>").append(p[11]).append("</order></packageInfo>");
        }
        StringBuilder list = new StringBuilder();
        for (Map.Entry<String, StringBuilder> c : categories.entrySet()) {
            list.append("<packageCategory><pkgType>").append(c.getKey()).append("</pkgType><typeDesc>")
                    .append("0".equals(c.getKey()) ? "time packages" : "flow packages")
                    .append("</typeDesc><packageInfoList>").append(c.getValue())
                    .append("</packageInfoList></packageCategory>");
        }
        Server.reply(ex, 200, "text/xml", Score.reply(0, "ok", "<packageCategoryList>" + list
                + "</packageCategoryList><responseFooter>" + LIST_VERSION + "</responseFooter>"));
    }

    /** The lines of data/usage.txt of number starting with kind ("package" or "session"), split. */
    private static List<String[]> usage(String number, String kind) throws IOException {
        List<String[]> found = new ArrayList<>();
        for (String line : Score.lines("usage.txt")) {
            String[] f = line.split("\\|");
            if (f[0].equals(number) && f[1].equals(kind)) {
                found.add(f);
            }
        }
        return found;
    }

    /**
     * This month's packages of the account and what is left of each (time in minutes, flow in KB); older: in the
     * older client's form, its elements capitalised and a package's flow in PkgFlow. A password other than the
     * number's (Gateway.password) gets result 3, a wrong account.
     */
    private void left(HttpExchange ex, String account, String password, boolean older) throws IOException {
        List<String[]> held = usage(account, "package");
        if (held.isEmpty()) {
            Server.reply(ex, 200, "text/xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><root><ErrorCode>1"
                    + "</ErrorCode><ErrorDesc>no WLAN account " + account + "</ErrorDesc></root>");
            return;
        }
        Calendar month = Calendar.getInstance();
        month.set(Calendar.DAY_OF_MONTH, 1);
        String from = new SimpleDateFormat("yyyy-MM-dd").format(month.getTime());
        month.set(Calendar.DAY_OF_MONTH, month.getActualMaximum(Calendar.DAY_OF_MONTH));
        String to = new SimpleDateFormat("yyyy-MM-dd").format(month.getTime());
        StringBuilder cur = new StringBuilder();
        StringBuilder next = new StringBuilder();
        for (String[] h : held) {
            String[] p = packages().get(h[2]);
            boolean time = "0".equals(p[10]);
            long total = Long.parseLong(time ? p[4] : p[3]) / (time ? 60 : 1);
            String item = "<packageInfo><pkgCode>" + p[12] + "</pkgCode><pkgName>" + p[0] + "</pkgName><pkgType>"
                    + p[10] + "</pkgType><pkgDesc>" + p[1] + "</pkgDesc><pkgPrice>" + p[2] + "</pkgPrice>"
                    + (time ? "<pkgTimelong>" + total + "</pkgTimelong><PkgUnit>0</PkgUnit>"
                            : "<totalFlow>" + total + "</totalFlow><PkgUnit>2</PkgUnit>")
                    + "<pkgFreeRes>" + Math.max(0, total - Long.parseLong(h[3])) + "</pkgFreeRes><effDate>" + from
                    + "</effDate><expDate>" + to + "</expDate></packageInfo>";
            String kind = time ? "TimePkg" : "FlowPkg";
            cur.append("<cur").append(kind).append(">").append(item).append("</cur").append(kind).append(">");
            next.append("<next").append(kind).append(">").append(item).append("</next").append(kind).append(">");
        }
        String reply = password.equals(Gateway.password(account))
                ? "<resultCode>0</resultCode><resultDesc>ok</resultDesc>" + cur + next
                : "<resultCode>3</resultCode><resultDesc>wrong account or password</resultDesc>";
        if (older) {
            reply = Pattern.compile("<(/?)([a-z])").matcher(reply.replace("totalFlow>", "pkgFlow>"))
                    .replaceAll(m -> "<" + m.group(1) + m.group(2).toUpperCase());
        }
        Server.reply(ex, 200, "text/xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><root>" + reply + "</root>");
    }

    /**
     * The account's sessions between qryBegin and qryEnd. data/usage.txt dates them by month before this one and
     * day ("number|session|monthsBefore|day|HH:mm-HH:mm|KB"). Times "yyyy-MM-dd HH:mm:ss" ask for the client's
     * newer form (lower-case elements), "yyyyMMdd HHmmss" for the older one. Each session's length (usageTime,
     * ResUsage) is in seconds. A password other than the number's (Gateway.password) gets result 122, which asks
     * for the service password.
     */
    private void history(HttpExchange ex, String request) throws IOException {
        String account = Score.tag(request, "account");
        String begin = Score.tag(request, "qryBegin");
        String end = Score.tag(request, "qryEnd");
        boolean newer = end.contains("-");
        String format = newer ? "yyyy-MM-dd HH:mm:ss" : "yyyyMMdd HHmmss";
        if (!Score.tag(request, "password").equals(Gateway.password(account))) {
            Server.reply(ex, 200, "text/xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><root>" + (newer
                    ? "<resultCode>122</resultCode><resultDesc>service password</resultDesc>"
                    : "<ResultCode>122</ResultCode><ResultDesc>service password</ResultDesc>") + "</root>");
            return;
        }
        StringBuilder list = new StringBuilder();
        for (String[] s : usage(account, "session")) {
            Calendar day = Calendar.getInstance();
            day.set(Calendar.DAY_OF_MONTH, 1);
            day.add(Calendar.MONTH, -Integer.parseInt(s[2]));
            day.set(Calendar.DAY_OF_MONTH, Integer.parseInt(s[3]));
            String date = new SimpleDateFormat(newer ? "yyyy-MM-dd " : "yyyyMMdd ").format(day.getTime());
            String[] span = s[4].split("-");
            String start = date + (newer ? span[0] + ":00" : span[0].replace(":", "") + "00");
            String stop = date + (newer ? span[1] + ":00" : span[1].replace(":", "") + "00");
            if ((!begin.isEmpty() && start.compareTo(begin) < 0) || start.compareTo(end) > 0) {
                continue;
            }
            long seconds = 0;
            try {
                SimpleDateFormat f = new SimpleDateFormat(format);
                seconds = (f.parse(stop).getTime() - f.parse(start).getTime()) / 1000;
            } catch (java.text.ParseException e) {
                throw new IOException(e);
            }
            list.append(newer ? "<usageDetail><startTime>" + start + "</startTime><stopTime>" + stop
                    + "</stopTime><usageTime>" + seconds + "</usageTime><usageFlow>" + s[5] + "</usageFlow>"
                    + "<pkgType>0</pkgType><authenType>1</authenType></usageDetail>"
                    : "<UsageDetail><StartTime>" + start + "</StartTime><StopTime>" + stop + "</StopTime><ResUsage>"
                    + seconds + "</ResUsage><TotalFlow>" + s[5] + "</TotalFlow><PkgType>0</PkgType>"
                    + "<AuthenType>1</AuthenType></UsageDetail>");
        }
        Server.reply(ex, 200, "text/xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><root>" + (newer
                ? "<resultCode>0</resultCode><resultDesc>ok</resultDesc><usageDetailList>" + list + "</usageDetailList>"
                : "<ResultCode>0</ResultCode><ResultDesc>ok</ResultDesc><UsageDetailList>" + list
                + "</UsageDetailList>") + "</root>");
    }
}
