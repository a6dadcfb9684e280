package replacement;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;

/**
 * Stands for the hotspot portal's password retrieval (wlan.portal.example:8443/wlan/retrievePassword, which the
 * login forms' 找回密码 asks through CMCCManager.retrievePassword; a sign-in service: plain stand-in). For a
 * number of data/accounts.txt its password goes to the number by SMS (printed, as the phone would show it) and
 * the result code is 0; any other number gets result code 3 (no such account).
 *
 * <p>State (Server.state()): "sms.password." + number = the password last sent to that number.
 */
final class PasswordRetrieval implements Server.Group {

    @Override
    public void register(Server.Routes routes) {
        routes.on("wlan.portal.example", "/wlan/retrievePassword", this::retrieve);
    }

    private void retrieve(HttpExchange ex) throws IOException {
        String number = Score.tag(Server.body(ex), "account");
        String password = Gateway.password(number);
        String result;
        if (password == null) {
            result = "<resultCode>3</resultCode><resultDesc>no WLAN account for this number</resultDesc>";
        } else {
            Server.state().put("sms.password." + number, password);
            System.out.println("SMS to " + number + ": your WLAN password is " + password);
            result = "<resultCode>0</resultCode><resultDesc>sent</resultDesc>";
        }
        Server.reply(ex, 200, "text/xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><root>" + result + "</root>");
    }
}
