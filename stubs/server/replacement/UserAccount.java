package replacement;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stands for the operator's user account service at portal.example:7443: account deletion
 * (userAccountDel.service, AccountLogoutActivity), an XML request whose requestHeader names the number in
 * mobileNo. The number's account is deleted; a request naming no number has nothing here to delete, which is
 * success too. A body without a requestHeader is refused.
 *
 * <p>State (Server.state()): "account.deleted." + number = "true" once that number's account is deleted.
 */
final class UserAccount implements Server.Group {

    @Override
    public void register(Server.Routes routes) {
        routes.on("portal.example", "/interface/userAccountDel.service", this::delete);
    }

    private void delete(HttpExchange ex) throws IOException {
        String body = Server.body(ex);
        Matcher number = Pattern.compile("<mobileNo>([^<]+)</mobileNo>").matcher(body);
        String header;
        if (!body.contains("<requestHeader>")) {
            header = "<returnCode>1</returnCode><errorMessage>bad request</errorMessage>";
        } else {
            if (number.find()) {
                Server.state().put("account.deleted." + number.group(1).trim(), "true");
            }
            header = "<returnCode>0</returnCode><errorMessage>deleted</errorMessage>";
        }
        Server.reply(ex, 200, "text/xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><root><responseHeader>"
                + header + "<timestamp>" + System.currentTimeMillis() + "</timestamp></responseHeader></root>");
    }
}
