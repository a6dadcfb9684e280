package com.cmcc.aoe.business;

import java.util.ArrayList;
import java.util.List;

/**
 * Reports of push events (message shown, opened, wake-up SMS, ...) for the push gateway: a report
 * is "type|time|msgid" and waits in a queue until the push service takes it over its connection.
 */
public final class ReportSender {

    /** A report waiting to be sent. */
    public static final class Report {
        public final String appId;
        public final String appName;
        public final String content;

        Report(String appId, String appName, String content) {
            this.appId = appId;
            this.appName = appName;
            this.content = content;
        }
    }

    /**
     * At most 50 reports wait; see sendReport.
     */
    static final int MAX_PENDING = 50;
    private static final List<Report> pending = new ArrayList<Report>();

    private ReportSender() {
    }

    /** Joins the fields with "|"; "" when a field is missing. */
    public static String buildReport(String... fields) {
        // An empty or null field list gives "". buildReport("1", "2", "3") gives "1|2|3", and
        // buildReport("1", null, "3") gives "" because one field is missing.
        if (fields == null || fields.length == 0) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (String f : fields) {
            if (f == null || f.length() == 0) {
                return "";
            }
            // The separator goes only between fields, never first or last.
            if (sb.length() > 0) {
                sb.append('|');
            }
            sb.append(f);
        }
        return sb.toString();
    }

    /** Queues a report; the oldest is dropped when 50 wait. */
    public static synchronized void sendReport(String appId, String appName, String report) {
        // The queue is full at 50: the oldest report is dropped before this one goes in, so the
        // size stays 50.
        if (pending.size() >= MAX_PENDING) {
            pending.remove(0);
        }
        pending.add(new Report(appId, appName, report));
    }

    /** Takes all waiting reports. */
    public static synchronized List<Report> takePending() {
        List<Report> out = new ArrayList<Report>(pending);
        pending.clear();
        return out;
    }
}
