package replacement;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipInputStream;

/**
 * Stands for the operator's data collection service (batchUpload.service), a small working replacement: a batch
 * is a list of inf entries, each an infName (the service it is meant for) and an infMessage (its request, zipped
 * and base64-encoded). It keeps each customer question (uploadCustQuestion.service) and accepts the others (the
 * app's usage events); a batch it can't read is refused, so that the app keeps it.
 *
 * <p>State (Server.state()): "feedback.count" = how many questions it has kept; "feedback." + n (1, 2, ...) = a
 * question, "questionId|questionType|contactInfo|questionDesc".
 */
final class Feedback implements Server.Group {

    @Override
    public void register(Server.Routes routes) {
        routes.on("wlan.portal.example", "/interface/batchUpload.service", this::batch);
        routes.on("service.example", "/interface/batchUpload.service", this::batch);
    }

    private void batch(HttpExchange ex) throws IOException {
        Matcher inf = Pattern.compile("<inf>(.*?)</inf>", Pattern.DOTALL).matcher(Server.body(ex));
        StringBuilder questions = new StringBuilder();
        boolean read = true;
        while (inf.find()) {
            String message = unzip(Score.tag(inf.group(1), "infMessage"));
            read &= message != null;
            if (message != null && "uploadCustQuestion.service".equals(Score.tag(inf.group(1), "infName"))) {
                questions.append(Score.tag(message, "questionId")).append('|')
                        .append(Score.tag(message, "questionType")).append('|')
                        .append(Score.tag(message, "contactInfo")).append('|')
                        .append(Score.tag(message, "questionDesc")).append('\n');
            }
        }
        if (read) {
            synchronized (Feedback.class) {
                for (String question : questions.toString().split("\n")) {
                    if (!question.isEmpty()) {
                        String n = String.valueOf(Integer.parseInt(Server.state().getOrDefault("feedback.count", "0"))
                                + 1);
                        Server.state().put("feedback." + n, question);
                        Server.state().put("feedback.count", n);
                    }
                }
            }
        }
        Server.reply(ex, 200, "text/xml", Score.reply(read ? 0 : 1, read ? "ok" : "unreadable message", ""));
    }

    /** The text of a base64-encoded zip's first entry, or null. */
    private static String unzip(String base64) {
        try (ZipInputStream zip = new ZipInputStream(
                new ByteArrayInputStream(Base64.getMimeDecoder().decode(base64)))) {
            return zip.getNextEntry() == null ? null : new String(zip.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException | IllegalArgumentException e) {
            return null;
        }
    }
}
