package replacement;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.security.SecureRandom;

/**
 * Stands for the operator's free WLAN password service (FreePasswordHelper's G3WLANService, which the code names
 * by its fixed address 203.0.113.21 alone; a sign-in service: plain stand-in): a WlanGetAccountReq (Phone, SSID,
 * TryFlag) gets a new password for that number, sent to the number by SMS (printed, as the phone would show it,
 * naming the SSID), and the reply that parseGetFreePasswordResp reads (ResultCode 0, ResultDesc). The gateway's
 * free login ({@link Gateway}, password type 3) takes it, for {@link #FREE_SECONDS} of free use; the portal's
 * getRemainTimeServlet (FreeRemainTimeHelper) answers the time left of the number's free session in seconds.
 *
 * <p>State (Server.state()): "free." + number = the free password last sent to that number; "free.since." + number
 * = when the gateway's free login with it opened the session (milliseconds).
 */
final class FreePassword implements Server.Group {
    private static final SecureRandom RANDOM = new SecureRandom();
    /** How long a free login lasts. */
    private static final long FREE_SECONDS = 3600;

    @Override
    public void register(Server.Routes routes) {
        routes.on("203.0.113.21", "/bpss/servlet/G3WLANService", this::password);
        routes.on("wlan.portal.example", "/bpss/servlet/getRemainTimeServlet", this::remainTime);
    }

    private void password(HttpExchange ex) throws IOException {
        String request = Server.body(ex);
        String number = Score.tag(request, "Phone");
        String ssid = Score.tag(request, "SSID");
        String password = String.format("%06d", RANDOM.nextInt(1000000));
        Server.state().put("free." + number, password);
        System.out.println("SMS to " + number + ": your " + ssid + " password is " + password);
        Server.reply(ex, 200, "text/xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><WlanGetAccountResp>"
                + "<ResultCode>0</ResultCode><ResultDesc>sent</ResultDesc></WlanGetAccountResp>");
    }

    /** The time left of the account's free session ("resultCode=0&remainTime=seconds&..."), or result code 1. */
    private void remainTime(HttpExchange ex) throws IOException {
        String account = Server.form(ex.getRequestURI().getRawQuery()).get("account");
        String since = Server.state().get("free.since." + account);
        if (since == null || !account.equals(Server.state().get("gateway.session"))) {
            Server.reply(ex, 200, "text/plain", "resultCode=1&remainTime=0&resultDesc=no free session");
            return;
        }
        long left = Math.max(0, FREE_SECONDS - (System.currentTimeMillis() - Long.parseLong(since)) / 1000);
        Server.reply(ex, 200, "text/plain", "resultCode=0&remainTime=" + left + "&resultDesc=ok");
    }

    /** Whether password is the free password last sent to number. */
    static boolean admits(String number, String password) {
        return password != null && password.equals(Server.state().get("free." + number));
    }
}
