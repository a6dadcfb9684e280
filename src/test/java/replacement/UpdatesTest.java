package replacement;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The update service's version order: dotted parts compared as numbers. */
public class UpdatesTest {

    @Test
    public void versionsCompareByTheirNumberedParts() {
        assertTrue(Updates.compare("7.1.2.16", "7.2.0.1") < 0);
        assertTrue(Updates.compare("7.2.0.1", "7.1.2.16") > 0);
        assertTrue(Updates.compare("7.1.2.16", "7.1.2.16") == 0);
        assertTrue(Updates.compare("7.10", "7.9.9") > 0);
        assertTrue(Updates.compare("7.1", "7.1.0.0") == 0);
    }
}
