package replacement;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.security.SecureRandom;

/**
 * Stands for the operator's free WLAN password service (FreePasswordHelper's G3WLANService, which the code names
 * by its fixed address 203.0.113.21 alone; a sign-in service: plain stand-in): a WlanGetAccountReq (Phone, SSID,
 * TryFlag) gets a new password for that number, sent to the number by SMS (printed, as the phone would show it,
 * naming the SSID), and the reply that parseGetFreePasswordResp reads (ResultCode 0, ResultDesc). The gateway's
 * free login ({@link Gateway}, password type 3) takes it.
 *
 * <p>State (Server.state()): "free." + number = the free password last sent to that number.
 */
final class FreePassword implements Server.Group {
    private static final SecureRandom RANDOM = new SecureRandom();

    @Override
    public void register(Server.Routes routes) {
        routes.on("203.0.113.21", "/bpss/servlet/G3WLANService", this::password);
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

    /** Whether password is the free password last sent to number. */
    static boolean admits(String number, String password) {
        return password != null && password.equals(Server.state().get("free." + number));
    }
}
