package replacement;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stands for the operator hotspot's access controller and its portal (a sign-in service: plain stand-in). Until
 * the phone has logged in, a plain http request to a host no other group answers (the app's probe
 * http://www.baidu.com) is redirected to the portal's login page; the login POST takes an account and password
 * of data/accounts.txt, or the dynamic password handed out by SMS; once logged in such a request reaches "the
 * internet" (a page linking http://news.baidu.com, which the app's online check looks for); the heartbeat answers
 * status 0 while the session lasts; logout ends it.
 *
 * <p>State (Server.state()): "gateway.session" = the number logged in, absent when offline; "sms." + number = the
 * dynamic password last sent to that number (also printed, as the phone would show the SMS); "gateway.heartbeats" =
 * how many heartbeats it has answered. The host's Wi-Fi (the test's Hosting.Wifi) checks an 802.1X join here
 * ({@link #login}, {@link #sim}), as the hotspot's RADIUS does, and the session opens with it.
 */
public final class Gateway implements Server.Group {
    /** The portal, as assets/wlan.properties names it (CMCC_PORTAL_URL, CMCC_DYNPWD_URL). */
    private static final String PORTAL = "https://wlan.portal.example:8443";
    private static final String DYNPWD = "https://dynpwd.portal.example:8443";
    /** This access controller and the address it gives the phone. */
    private static final String AC_NAME = "1038.0010.100.00";
    private static final String AC_IP = "10.1.0.1";
    private static final String USER_IP = "10.1.0.100";
    private static final String SESSION = "gateway.session";
    private static final SecureRandom RANDOM = new SecureRandom();

    @Override
    public void register(Server.Routes routes) {
        routes.otherwise(this::internet);
        routes.on("wlan.portal.example", "/wlan/portal.do", this::loginPage);
        routes.on("wlan.portal.example", "/wlan/eclient.do", this::eclient);
        routes.on("wlan.portal.example", "/bpss/jsp/do_logout.jsp", this::eclient);
        routes.on("dynpwd.portal.example", "/", this::dynamicPassword);
        routes.on("wlan.portal.example", "/wlanscore/onlineHeartBeat.service", this::heartbeat);
    }

    /**
     * Any plain http request: from a phone joined to one of the operator's hotspots (the host's Wi-Fi puts
     * "wifi.hotspot" while it is joined to one), the portal until logged in, then the page asked for. A phone on
     * mobile data or on a private network doesn't pass this gateway: the page.
     */
    private void internet(HttpExchange ex) throws IOException {
        if (!Server.state().containsKey(SESSION) && Server.state().containsKey("wifi.hotspot")) {
            ex.getResponseHeaders().set("Location", PORTAL + "/wlan/portal.do?wlanacname=" + AC_NAME
                    + "&wlanuserip=" + USER_IP + "&wlanacip=" + AC_IP);
            Server.reply(ex, 302, "text/html", "<html><body>moved</body></html>");
        } else if (ex.getRequestURI().getPath().endsWith("/generate_204")) {
            Server.reply(ex, 204, "text/plain", "");
        } else {
            Server.reply(ex, 200, "text/html", "<html><head><title>search</title></head><body>"
                    + "<a href=\"http://news.baidu.com\">news</a></body></html>");
        }
    }

    /**
     * The WISPr block of the portal's pages: where to log in and out, ask for a dynamic password and reach the
     * WLAN service (WLANSERVICE_URL of assets/wlan.properties).
     */
    private static String redirectXml() {
        return "<!--<?xml version=\"1.0\" encoding=\"UTF-8\"?><WISPAccessGatewayParam><Redirect>"
                + "<LoginURL>" + PORTAL + "/wlan/eclient.do</LoginURL>"
                + "<LogoffURL>" + PORTAL + "/wlan/eclient.do</LogoffURL>"
                + "<DynamicPasswordApplicaitonURL>" + DYNPWD + "/wlan/dynPwdApplication</DynamicPasswordApplicaitonURL>"
                + "<RecordsInfoURL>" + PORTAL + "/wlan/WlanService</RecordsInfoURL>"
                + "</Redirect></WISPAccessGatewayParam>--><!--AppUA-->";
    }

    private static String hidden(String name, String value) {
        return "<input type=\"hidden\" name=\"" + name + "\" value=\"" + value + "\"/>";
    }

    /** The login page: the login form and its parameters. */
    private void loginPage(HttpExchange ex) throws IOException {
        ex.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + Long.toHexString(RANDOM.nextLong()) + "; Path=/");
        Server.reply(ex, 200, "text/html", "<HTML><HEAD><TITLE>WLAN</TITLE></HEAD><BODY>" + redirectXml()
                + "<form name=\"loginform\" method=\"post\" action=\"" + PORTAL + "/wlan/eclient.do\">"
                + hidden("wlanacname", AC_NAME) + hidden("wlanuserip", USER_IP) + hidden("wlanacip", AC_IP)
                + hidden("wlanacssid", "CMCC") + "</form></BODY></HTML>");
    }

    /**
     * Login (form, actiontype LOGIN) and logout (the logout form, the client's XML logout request, or the free
     * logout at FREE_LOGOUT_URL's do_logout.jsp).
     */
    private void eclient(HttpExchange ex) throws IOException {
        String body = Server.body(ex);
        var form = Server.form(body);
        if (!body.startsWith("<") && "LOGIN".equals(form.get("actiontype"))) {
            String number = form.get("USER");
            // the free login (password type 3) takes the free password last sent to the number too
            boolean free = "3".equals(form.get("pwdtype")) && FreePassword.admits(number, form.get("PWD"));
            if (free) {
                Server.state().put(SESSION, number);
                Server.state().put("free.since." + number, String.valueOf(System.currentTimeMillis()));
            } else if (!login(number, form.get("PWD"))) {
                Server.reply(ex, 200, "text/html", "<HTML><BODY><!--cmcccs|login_res|3|wrong account or password|-->"
                        + "</BODY></HTML>");
                return;
            }
            Server.reply(ex, 200, "text/html", "<HTML><BODY><!--cmcccs|login_res|0|online|-->" + redirectXml()
                    + "<form name=\"loginform\" method=\"post\" action=\"" + PORTAL + "/wlan/eclient.do\">"
                    + hidden("USER", number) + hidden("actiontype", "LOGOUT")
                    + hidden("logonsessid", Long.toHexString(RANDOM.nextLong())) + hidden("wlanuserip", USER_IP)
                    + hidden("wlanacname", AC_NAME) + hidden("logouttype", "TYPESUBMIT") + "</form></BODY></HTML>");
        } else if (Server.state().remove(SESSION) != null) {
            Server.reply(ex, 200, "text/html", "<HTML><BODY><!--cmcccs|offline_res|0|offline|--></BODY></HTML>");
        } else {
            Server.reply(ex, 200, "text/html", "<HTML><BODY><!--cmcccs|offline_res|1|not online|--></BODY></HTML>");
        }
    }

    /** The SMS dynamic password: a new code for a number of the data file, which the next login accepts. */
    private void dynamicPassword(HttpExchange ex) throws IOException {
        Matcher account = Pattern.compile("<account>([^<]*)</account>").matcher(Server.body(ex));
        String number = account.find() ? account.group(1).trim() : "";
        String result;
        if (password(number) == null) {
            result = "<ResponseCode>1</ResponseCode><ReplyMessage>no WLAN service for this number</ReplyMessage>";
        } else {
            String code = String.format("%06d", RANDOM.nextInt(1000000));
            Server.state().put("sms." + number, code);
            System.out.println("SMS to " + number + ": your WLAN dynamic password is " + code);
            result = "<ResponseCode>0</ResponseCode><ReplyMessage>sent</ReplyMessage>";
        }
        Server.reply(ex, 200, "text/xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><root>" + result + "</root>");
    }

    /** The online heartbeat: status 0 while the session lasts. */
    private void heartbeat(HttpExchange ex) throws IOException {
        Server.body(ex);
        boolean online = Server.state().containsKey(SESSION);
        Server.state().merge("gateway.heartbeats", "1", (a, b) -> String.valueOf(Integer.parseInt(a) + 1));
        Server.reply(ex, 200, "text/xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><response><responseHeader>"
                + "<returnCode>" + (online ? 0 : 1) + "</returnCode><errorMessage>" + (online ? "" : "offline")
                + "</errorMessage></responseHeader></response>");
    }

    /**
     * The account check of the portal's login and of the hotspot's 802.1X join (PEAP): number with its password,
     * or with the dynamic password last sent to it (used up then). If good, the session opens for number.
     */
    public static boolean login(String number, String password) throws IOException {
        String code = number == null ? null : Server.state().get("sms." + number);
        boolean ok = password != null && (password.equals(password(number)) || password.equals(code));
        if (!ok) {
            return false;
        }
        if (password.equals(code)) {
            Server.state().remove("sms." + number);
        }
        Server.state().put(SESSION, number);
        return true;
    }

    /** The 802.1X join with a SIM (EAP-SIM/AKA): its number, if it has an account, gets a session. */
    public static boolean sim(String number) throws IOException {
        if (password(number) == null) {
            return false;
        }
        Server.state().put(SESSION, number);
        return true;
    }

    /** The password of number in data/accounts.txt ("number password" lines), or null. */
    static String password(String number) throws IOException {
        for (String line : Files.readAllLines(Server.data("accounts.txt"), StandardCharsets.UTF_8)) {
            String[] fields = line.trim().split("\\s+");
            if (fields.length == 2 && !line.startsWith("#") && fields[0].equals(number)) {
                return fields[1];
            }
        }
        return null;
    }
}
