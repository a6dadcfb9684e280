package replacement;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** The score service's rules, asked as the app asks (XML posts to the running replacement). */
public class ScoreTest {

    private static String post(String url, String number, String elements) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(("<root><requestHeader><mobileNo>" + number + "</mobileNo></requestHeader>" + elements
                    + "</root>").getBytes(StandardCharsets.UTF_8));
        }
        ByteArrayOutputStream in = new ByteArrayOutputStream();
        c.getInputStream().transferTo(in);
        return in.toString(StandardCharsets.UTF_8);
    }

    @Test
    public void eachPrizeTakesTheRollsOfItsWeightInTurn() throws Exception {
        assertEquals(100, Score.totalWeight());
        List<String> slots = new ArrayList<>();
        for (int roll : new int[] {0, 39, 40, 64, 65, 79, 80, 89, 90, 97, 98, 99}) {
            slots.add(Score.prize(roll)[0]);
        }
        assertArrayEquals(new String[] {"1", "1", "2", "2", "3", "3", "4", "4", "5", "5", "6", "6"}, slots.toArray());
    }

    @Test
    public void recordsArePagedNewestFirstAndByTheirType() throws Exception {
        String number = "13700000011";
        Server.state().put("score.records." + number, "2024-01-01 00:00:01|1|5|a\n2024-01-01 00:00:02|0|20|b\n"
                + "2024-01-01 00:00:03|1|6|c\n2024-01-01 00:00:04|1|7|d");
        String url = "https://score.example:7443/wlanscore/incomeAndOutgoDetails.service";
        String income = post(url, number, "<requestPage><pageSize>2</pageSize><pageNumber>2</pageNumber></requestPage>"
                + "<type>1</type>");
        assertTrue(income, income.contains("<totalCount>3</totalCount>")
                && income.contains("<scoreCount>5</scoreCount>")
                && !income.contains("<scoreCount>7</scoreCount>") && !income.contains("<scoreCount>20</scoreCount>"));
        String outgo = post(url, number, "<requestPage><pageSize>2</pageSize><pageNumber>1</pageNumber></requestPage>"
                + "<type>0</type>");
        assertTrue(outgo, outgo.contains("<totalCount>1</totalCount>")
                && outgo.contains("<scoreCount>20</scoreCount>"));
    }

    @Test
    public void aDrawOrAGiftTheBalanceDoesNotCoverIsRefusedAndAMalformedNumberGetsNothing() throws Exception {
        String number = "13700000012";
        Server.state().put("score." + number, "19");
        String draw = post("https://wlan.10086.cn:7443/wlanscore/lotteryDraw.service", number, "");
        assertTrue(draw, draw.contains("<returnCode>5201</returnCode>"));
        String gift = "http://wlan.operator.example/wlanscore/presentCoin.service";
        String malformed = post(gift, number, "<token>A.12345678901.5.1</token>");
        assertTrue(malformed, malformed.contains("can't receive coins"));
        String over = post(gift, number, "<token>A.13700000013.20.1</token>");
        assertTrue(over, over.contains("you have only 19 coins"));
        assertEquals("19", Server.state().get("score." + number));
    }
}
