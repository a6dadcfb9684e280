package replacement;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stands for the operator's score ("coin") service, a small working replacement keeping each phone number's
 * account: its balance (queryUserInfo.service), the daily sign-in (userCheckin.service, once a day, and
 * getUserSignInDetails.service, this month's sign-ins), the turntable (lotteryDraw.service: a draw costs the
 * turntable rule's coins of data/ads.txt and picks a prize of data/prizes.txt by its weight;
 * lotteryDrawDetails.service, the number's draws), its coin records (incomeAndOutgoDetails.service, paged, type 1
 * income, else outgo), gifts to another number (presentCoin.service) and share codes of data/sharecodes.txt, each
 * exchanged once (recordShareCode.service), and offer wall packages of data/offerwall.txt bought with coins
 * (exchangeScore.service). The starting balances and the sign-in award are in data/score.txt.
 * Every request names its number in the requestHeader's mobileNo; one naming none is refused.
 *
 * <p>State (Server.state()): "score." + number = the balance; "score.signins." + number, "score.records." +
 * number and "score.draws." + number = that number's sign-ins ("time|coins"), coin records
 * ("time|type|coins|description", type 1 income, 0 outgo) and draws ("time|" and the prize's line of prizes.txt),
 * one a line, newest last; "score.code." + code = the number that exchanged that share code.
 */
final class Score implements Server.Group {
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final Pattern NUMBER = Pattern.compile("1[3-9]\\d{9}");

    @Override
    public void register(Server.Routes routes) {
        routes.on("portal.example", "/interface/queryUserInfo.service", this::balance);
        routes.on("portal.example", "/wlanscore/getUserSignInDetails.service", this::signIns);
        routes.on("wlan.10086.cn", "/wlanscore/userCheckin.service", this::signIn);
        routes.on("wlan.10086.cn", "/wlanscore/lotteryDraw.service", this::draw);
        routes.on("wlan.10086.cn", "/wlanscore/lotteryDrawDetails.service", this::draws);
        routes.on("score.example", "/wlanscore/incomeAndOutgoDetails.service", this::records);
        routes.on("wlan.service.example", "/wlanscore/presentCoin.service", this::give);
        routes.on("wlan.portal.example", "/wlanscore/recordShareCode.service", this::shareCode);
        routes.on("wlan.operator.example", "/wlanscore/exchangeScore.service", this::exchange);
    }

    /** The text of the first element name in xml, or "". */
    static String tag(String xml, String name) {
        Matcher m = Pattern.compile("<" + name + ">(?:<!\\[CDATA\\[)?(.*?)(?:]]>)?</" + name + ">", Pattern.DOTALL)
                .matcher(xml);
        return m.find() ? m.group(1).trim() : "";
    }

    /** A reply document: the response header with code and message, then the given elements. */
    static String reply(int code, String message, String elements) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><root><responseHeader><returnCode>" + code
                + "</returnCode><errorMessage>" + message + "</errorMessage><timestamp>" + now()
                + "</timestamp></responseHeader>" + elements + "</root>";
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /** The lines of a data file, comments and blank lines left out. */
    static List<String> lines(String file) throws IOException {
        List<String> lines = new ArrayList<>();
        for (String line : Files.readAllLines(Server.data(file), StandardCharsets.UTF_8)) {
            if (!line.isBlank() && !line.startsWith("#")) {
                lines.add(line.trim());
            }
        }
        return lines;
    }

    /** The balance of number, from the state or else data/score.txt (0 for a number it doesn't name). */
    private static synchronized int balance(String number) throws IOException {
        String kept = Server.state().get("score." + number);
        if (kept != null) {
            return Integer.parseInt(kept);
        }
        int start = 0;
        for (String line : lines("score.txt")) {
            String[] f = line.split("\\s+");
            if (f[0].equals(number)) {
                start = Integer.parseInt(f[1]);
            }
        }
        Server.state().put("score." + number, String.valueOf(start));
        return start;
    }

    /** Adds coins (negative: takes them) to number's balance and records it with its description. */
    private static synchronized void book(String number, int coins, String description) throws IOException {
        Server.state().put("score." + number, String.valueOf(balance(number) + coins));
        append("score.records." + number, now() + "|" + (coins < 0 ? 0 : 1) + "|" + Math.abs(coins) + "|"
                + description);
    }

    private static void append(String key, String line) {
        Server.state().merge(key, line, (a, b) -> a + "\n" + b);
    }

    private static List<String> kept(String key) {
        String all = Server.state().get(key);
        List<String> lines = new ArrayList<>();
        if (all != null) {
            for (String line : all.split("\n")) {
                lines.add(0, line);
            }
        }
        return lines;
    }

    /** The page of details (newest first) that the request's requestPage asks for, after its responsePage. */
    private static String page(String request, List<String> details) {
        int size = Math.max(1, parse(tag(request, "pageSize"), 10));
        int number = Math.max(1, parse(tag(request, "pageNumber"), 1));
        int from = Math.min(details.size(), (number - 1) * size);
        return "<responsePage><totalCount>" + details.size() + "</totalCount><pageSize>" + size
                + "</pageSize><thisPageNumber>" + number + "</thisPageNumber></responsePage><detailList>"
                + String.join("", details.subList(from, Math.min(details.size(), from + size))) + "</detailList>";
    }

    private static int parse(String text, int otherwise) {
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    private static void answer(HttpExchange ex, String xml) throws IOException {
        Server.reply(ex, 200, "text/xml", xml);
    }

    /** The number the request's header names, or null after answering that none is logged in. */
    private static String number(HttpExchange ex, String request) throws IOException {
        String number = tag(request, "mobileNo");
        if (number.isEmpty()) {
            answer(ex, reply(1, "no number logged in", ""));
            return null;
        }
        return number;
    }

    private void balance(HttpExchange ex) throws IOException {
        String request = Server.body(ex);
        String number = number(ex, request);
        if (number != null) {
            answer(ex, reply(0, "ok", "<score>" + balance(number) + "</score><validDate>2099-12-31</validDate>"
                    + "<scoreDesc>coins of " + number + "</scoreDesc>"));
        }
    }

    private static int signInAward() throws IOException {
        for (String line : lines("score.txt")) {
            String[] f = line.split("\\s+");
            if (f[0].equals("signin")) {
                return Integer.parseInt(f[1]);
            }
        }
        return 0;
    }

    /** Signing in: once a day, adding the sign-in award; again the same day answers 4101. */
    private void signIn(HttpExchange ex) throws IOException {
        String request = Server.body(ex);
        String number = number(ex, request);
        if (number == null) {
            return;
        }
        String today = now().substring(0, 10);
        int award = signInAward();
        synchronized (Score.class) {
            for (String line : kept("score.signins." + number)) {
                if (line.startsWith(today)) {
                    answer(ex, reply(4101, "already signed in today, come back tomorrow", ""));
                    return;
                }
            }
            append("score.signins." + number, now() + "|" + award);
            book(number, award, "daily sign-in");
        }
        answer(ex, reply(0, "ok", "<theDayScore>" + award + "</theDayScore><nextDayScore>" + award
                + "</nextDayScore><checkinedInfo>signed in: " + award + " coins</checkinedInfo>"));
    }

    /** This month's sign-ins of the number, paged. */
    private void signIns(HttpExchange ex) throws IOException {
        String request = Server.body(ex);
        String number = number(ex, request);
        if (number == null) {
            return;
        }
        String month = now().substring(0, 7);
        List<String> details = new ArrayList<>();
        for (String line : kept("score.signins." + number)) {
            String[] f = line.split("\\|");
            if (f[0].startsWith(month)) {
                details.add("<detail><mobileNo>" + number + "</mobileNo><signTime>" + f[0] + "</signTime>"
                        + "<description>daily sign-in</description><score>" + f[1] + "</score></detail>");
            }
        }
        answer(ex, reply(0, "ok", "<total>" + details.size() + "</total>" + page(request, details)));
    }

    /** The prize of a roll in [0, total weight of data/prizes.txt): the prizes take their weights in turn. */
    private static String[] prize(int roll) throws IOException {
        for (String line : lines("prizes.txt")) {
            String[] f = line.split("\\|");
            roll -= Integer.parseInt(f[1]);
            if (roll < 0) {
                return f;
            }
        }
        throw new IllegalArgumentException("roll past the prize table");
    }

    private static int totalWeight() throws IOException {
        int total = 0;
        for (String line : lines("prizes.txt")) {
            total += Integer.parseInt(line.split("\\|")[1]);
        }
        return total;
    }

    /** A draw: takes its cost, picks a prize, pays coins won and keeps the draw. */
    private void draw(HttpExchange ex) throws IOException {
        String request = Server.body(ex);
        String number = number(ex, request);
        if (number == null) {
            return;
        }
        int cost = Integer.parseInt(Ads.value("CP0230000010", "CPC0084"));
        String[] prize;
        synchronized (Score.class) {
            if (balance(number) < cost) {
                answer(ex, reply(5201, "not enough coins for a draw", ""));
                return;
            }
            prize = prize(RANDOM.nextInt(totalWeight()));
            book(number, -cost, "turntable draw");
            if ("3".equals(prize[2])) {
                book(number, Integer.parseInt(prize[3]), "turntable prize");
            }
            append("score.draws." + number, now() + "|" + String.join("|", prize));
        }
        answer(ex, reply(0, "ok", "<result>" + prize[0] + "</result>" + award(prize)));
    }

    /** The award elements of a prizes.txt line (slot|weight|awardType|coins|name|detail|tips|desc). */
    private static String award(String[] p) {
        return "<awardType>" + p[2] + "</awardType><awardName>" + p[4] + "</awardName><awardDetail>" + p[5]
                + "</awardDetail><resultTips>" + p[6] + "</resultTips><desc>" + p[7] + "</desc>";
    }

    /** The number's draws, newest first, paged. */
    private void draws(HttpExchange ex) throws IOException {
        String request = Server.body(ex);
        String number = number(ex, request);
        if (number == null) {
            return;
        }
        List<String> details = new ArrayList<>();
        List<String> draws = kept("score.draws." + number);
        for (int i = 0; i < draws.size(); i++) {
            String[] f = draws.get(i).split("\\|", 2);
            details.add("<detail><id>" + (draws.size() - i) + "</id>" + award(f[1].split("\\|"))
                    + "<activityName>lucky turntable</activityName><activityTime>" + f[0]
                    + "</activityTime></detail>");
        }
        answer(ex, reply(0, "ok", page(request, details)));
    }

    /** The number's coin records of the request's type (1 income, else outgo), newest first, paged. */
    private void records(HttpExchange ex) throws IOException {
        String request = Server.body(ex);
        String number = number(ex, request);
        if (number == null) {
            return;
        }
        String type = "1".equals(tag(request, "type")) ? "1" : "0";
        List<String> details = new ArrayList<>();
        for (String line : kept("score.records." + number)) {
            String[] f = line.split("\\|", 4);
            if (f[1].equals(type)) {
                details.add("<detail><activityDesc>" + f[3] + "</activityDesc><activityTime>" + f[0]
                        + "</activityTime><scoreCount>" + f[2] + "</scoreCount></detail>");
            }
        }
        answer(ex, reply(0, "ok", page(request, details)));
    }

    /**
     * A gift: the header's token is "signature.number.coins.time"; the coins move to a well-formed number when
     * the balance covers them.
     */
    private void give(HttpExchange ex) throws IOException {
        String request = Server.body(ex);
        String from = number(ex, request);
        if (from == null) {
            return;
        }
        String[] token = tag(request, "token").split("\\.");
        String to = token.length == 4 ? token[1] : "";
        int coins = token.length == 4 ? parse(token[2], 0) : 0;
        String refused = null;
        synchronized (Score.class) {
            if (!NUMBER.matcher(to).matches() || to.equals(from)) {
                refused = "the number " + to + " can't receive coins";
            } else if (coins <= 0) {
                refused = "no coins to give";
            } else if (coins > balance(from)) {
                refused = "you have only " + balance(from) + " coins";
            } else {
                book(from, -coins, "gift to " + to);
                book(to, coins, "gift from " + from);
            }
        }
        answer(ex, refused == null ? reply(0, "ok", "") : reply(1, refused, ""));
    }

    /**
     * A share code exchange: the request's shareCode is "signature.code.time"; a code of data/sharecodes.txt
     * ("code coins") pays its coins once.
     */
    private void shareCode(HttpExchange ex) throws IOException {
        String request = Server.body(ex);
        String number = number(ex, request);
        if (number == null) {
            return;
        }
        String[] sent = tag(request, "shareCode").split("\\.");
        String code = sent.length == 3 ? sent[1] : "";
        int coins = 0;
        for (String line : lines("sharecodes.txt")) {
            String[] f = line.split("\\s+");
            if (f[0].equals(code)) {
                coins = Integer.parseInt(f[1]);
            }
        }
        String result;
        synchronized (Score.class) {
            Map<String, String> state = Server.state();
            if (coins == 0) {
                result = reply(1, "no such share code", "");
            } else if (state.containsKey("score.code." + code)) {
                result = reply(2, "this share code has been used", "");
            } else {
                state.put("score.code." + code, number);
                book(number, coins, "share code " + code);
                result = reply(0, "ok", "<rewardScore>" + coins + "</rewardScore><successInfo>exchanged: "
                        + coins + " coins</successInfo>");
            }
        }
        // The client reads this reply's document element as its "root" object.
        answer(ex, result.replace("<root>", "<response><root>").replace("</root>", "</root></response>"));
    }

    /** An exchange of coins for an offer wall package (its packageId and amount), when the balance covers it. */
    private void exchange(HttpExchange ex) throws IOException {
        String request = Server.body(ex);
        String number = number(ex, request);
        if (number == null) {
            return;
        }
        String id = tag(request, "packageId");
        int amount = Math.max(1, parse(tag(request, "amount"), 1));
        String[] offer = null;
        for (String line : lines("offerwall.txt")) {
            if (line.startsWith(id + "|")) {
                offer = line.split("\\|");
            }
        }
        String refused = null;
        synchronized (Score.class) {
            if (offer == null) {
                refused = "no such package";
            } else if (balance(number) < amount * Integer.parseInt(offer[1])) {
                refused = "you have only " + balance(number) + " coins";
            } else {
                book(number, -amount * Integer.parseInt(offer[1]), "exchange: " + offer[4]);
            }
        }
        answer(ex, refused != null ? reply(1, refused, "") : reply(0, "ok", "<score>" + balance(number) + "</score>"));
    }
}
