package com.cmcc.aoe.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.cmcc.aoe.business.ReportSender;
import com.cmcc.aoe.constants.PushTypes;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PushReceiversTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        ReportSender.takePending();
    }

    @Test
    public void notificationOpeningUrlStartsBrowserAndReportsShown() {
        Intent in = new Intent("com.leadtone.receiver.appid");
        in.putExtra("appId", "a1");
        in.putExtra("msgId", "m1");
        in.putExtra("pushType", PushTypes.OPEN_URL);
        in.putExtra("url", "http://push.example/page");
        new NotifyCationReceiver().onReceive(app, in);

        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("http://push.example/page", started.getDataString());
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        Intent report = sent.get(sent.size() - 1);
        assertEquals("com.cmcc.aoe.business.report", report.getAction());
        assertEquals("01", report.getStringExtra("key"));
        assertEquals("m1", report.getStringExtra("msgId"));
    }

    @Test
    public void smsNotifyOpensAndQueuesReportOnlyWithMessageId() {
        Intent in = new Intent("com.aoe.action.SMSNotify");
        in.putExtra("appid", "a1");
        in.putExtra("msgid", "m2");
        in.putExtra("type", "3");
        in.putExtra("url", "http://push.example/sms");
        new SMSNotifyReceiver().onReceive(app, in);
        assertEquals("http://push.example/sms", shadowOf(app).getNextStartedActivity().getDataString());
        List<ReportSender.Report> reports = ReportSender.takePending();
        assertEquals(1, reports.size());
        assertTrue(reports.get(0).content.matches("08\\|\\d{14}\\|m2"));

        in.removeExtra("msgid");
        new SMSNotifyReceiver().onReceive(app, in);
        assertTrue(ReportSender.takePending().isEmpty());
    }
}
