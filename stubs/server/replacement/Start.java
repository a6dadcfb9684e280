package replacement;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

/**
 * Starts the server replacement once per test JVM, before the first test and so before the Application
 * (surefire's listener, pom.xml). Before each test it puts back the JVM's http proxy setting (argLine) that a test
 * before it may have cleared, and forgets the operator hotspot the phone of a test before it had joined (each
 * test's phone starts on no Wi-Fi).
 */
public class Start extends RunListener {
    private boolean begun;
    private String proxyHost;
    private String proxyPort;

    private void begin() throws Exception {
        if (!begun) {
            begun = true;
            proxyHost = System.getProperty("http.proxyHost");
            proxyPort = System.getProperty("http.proxyPort");
            Server.start();
        }
    }

    @Override
    public void testRunStarted(Description description) throws Exception {
        begin();
    }

    @Override
    public void testStarted(Description description) throws Exception {
        begin();
        if (proxyHost != null) {
            System.setProperty("http.proxyHost", proxyHost);
            System.setProperty("http.proxyPort", proxyPort);
        }
        Server.state().remove("wifi.hotspot");
    }
}
