package replacement;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;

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
        String number = Score.tag(body, "mobileNo");
        if (!body.contains("<requestHeader>")) {
            Server.reply(ex, 200, "text/xml", Score.reply(1, "bad request", ""));
            return;
        }
        if (!number.isEmpty()) {
            Server.state().put("account.deleted." + number, "true");
        }
        Server.reply(ex, 200, "text/xml", Score.reply(0, "deleted", ""));
    }
}
