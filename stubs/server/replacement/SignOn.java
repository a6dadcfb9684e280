package replacement;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.Map;

/**
 * Stands for the operator's sign-on server (sso.example), a sign-in service: plain stand-in. It answers the
 * quick-login core (stubs/com/cmic/sso/sdk/auth/AuthnHelper) with JSON of resultCode (103000 on success), des, and
 * for a login the token and msisdn:
 * /quicklogin/sim logs in the number of the phone's SIM (its IMSI in data/sims.txt; a number typed that is not the
 * SIM's is refused); /quicklogin/sms hands out a six-digit code for an 11-digit number (printed, as the phone would
 * show the SMS); /quicklogin/token logs in a number with the code last sent to it (once), and refuses any other.
 *
 * <p>State (Server.state()): "signon.sms." + number = the code last sent to it.
 */
final class SignOn implements Server.Group {
    private static final int SUCCESS = 103000;
    private static final SecureRandom RANDOM = new SecureRandom();

    @Override
    public void register(Server.Routes routes) {
        routes.on("sso.example", "/quicklogin/sim", this::sim);
        routes.on("sso.example", "/quicklogin/sms", this::sms);
        routes.on("sso.example", "/quicklogin/token", this::token);
    }

    private static void answer(HttpExchange ex, int code, String des, String number) throws IOException {
        JsonObject answer = new JsonObject();
        answer.addProperty("resultCode", code);
        answer.addProperty("des", des);
        if (number != null) {
            String token = Long.toHexString(RANDOM.nextLong()) + Long.toHexString(RANDOM.nextLong());
            answer.addProperty("token", token);
            answer.addProperty("msisdn", number);
        }
        Server.reply(ex, 200, "application/json", answer.toString());
    }

    private void sim(HttpExchange ex) throws IOException {
        Map<String, String> form = Server.form(Server.body(ex));
        String number = Sso.number(form.get("imsi"));
        String typed = form.getOrDefault("phone", "");
        if (number == null) {
            answer(ex, 103111, "SIM not known to the network", null);
        } else if (!typed.isEmpty() && !typed.equals(number)) {
            answer(ex, 103112, "the number is not this SIM's", null);
        } else {
            answer(ex, SUCCESS, "success", number);
        }
    }

    private void sms(HttpExchange ex) throws IOException {
        String number = Server.form(Server.body(ex)).getOrDefault("phone", "");
        if (!number.matches("1\\d{10}")) {
            answer(ex, 103106, "not a mobile number", null);
            return;
        }
        String code = String.format("%06d", RANDOM.nextInt(1000000));
        Server.state().put("signon.sms." + number, code);
        System.out.println("SMS to " + number + ": your login code is " + code);
        answer(ex, SUCCESS, "code sent", null);
    }

    private void token(HttpExchange ex) throws IOException {
        Map<String, String> form = Server.form(Server.body(ex));
        String number = form.getOrDefault("phone", "");
        String sent = Server.state().get("signon.sms." + number);
        if (sent == null || !sent.equals(form.get("code"))) {
            answer(ex, 103108, "wrong code", null);
            return;
        }
        Server.state().remove("signon.sms." + number);
        answer(ex, SUCCESS, "success", number);
    }
}
