/*
 * Robolectric tests of the push receivers: NotifyCationReceiver for push intents,
 * SMSNotifyReceiver, and the path from an incoming SMS to a shown notification. Each test either
 * hands a receiver an intent directly or broadcasts it to the manifest receivers. It then idles
 * the main looper and reads what was started, broadcast, notified or queued. Reports are checked
 * in two ways: as the last report broadcast, and as entries drained from ReportSender's pending
 * queue.
 */
package com.cmcc.aoe.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.cmcc.aoe.activity.MessageAlert;
import com.cmcc.aoe.business.ReportSender;
import com.cmcc.aoe.constants.PushTypes;

import java.io.ByteArrayOutputStream;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PushReceiversTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Drains the pending queue so reports left over from other tests do not count here.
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
        // The report is the last broadcast, and key 01 with the msgId ties it to this message.
        Intent report = sent.get(sent.size() - 1);
        assertEquals("com.cmcc.aoe.business.report", report.getAction());
        assertEquals("01", report.getStringExtra("key"));
        assertEquals("m1", report.getStringExtra("msgId"));
    }

    /** An open-url notification that names no page opens nothing, and the app goes on. */
    @Test
    public void notificationOpeningUrlWithoutOneOpensNothing() {
        new NotifyCationReceiver().onReceive(app, new Intent("com.leadtone.receiver.appid").putExtra("appId", "a1")
                .putExtra("msgId", "m8").putExtra("pushType", PushTypes.OPEN_URL));
        // Without a url extra, the receiver must return without throwing and start no activity.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void aDialogMessageShowsItsDialogWhoseButtonOpensTheUrl() {
        Intent in = new Intent("com.leadtone.receiver.appid").putExtra("appId", "10086001").putExtra("msgId", "m3")
                .putExtra("pushType", PushTypes.SHOW_DIALOG).putExtra("url", "http://push.example/offer")
                .putExtra("dialogTitle", "Offer").putExtra("dialogMsg", "Free hours tonight")
                .putExtra("rightButton", "See");
        new NotifyCationReceiver().onReceive(app, in);
        // The receiver starts MessageAlert rather than showing the dialog itself. The activity is
        // built from that intent so it receives the dialog extras.
        Intent alert = shadowOf(app).getNextStartedActivity();
        MessageAlert shown = Robolectric.buildActivity(MessageAlert.class, alert).setup().get();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Free hours tonight", shadowOf(dialog).getMessage().toString());
        // The positive button is the one given by rightButton. Pressing it must open the url from
        // MessageAlert and finish that activity.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent opened = shadowOf(shown).getNextStartedActivity();
        assertEquals("http://push.example/offer", opened.getDataString());
        assertTrue(shown.isFinishing());
    }

    @Test
    public void smsNotifyOpensAndQueuesReportOnlyWithMessageId() {
        Intent in = new Intent("com.aoe.action.SMSNotify");
        // This receiver reads lower-case keys (appid, msgid), unlike the appId and msgId read by
        // NotifyCationReceiver.
        in.putExtra("appid", "a1");
        in.putExtra("msgid", "m2");
        in.putExtra("type", "3");
        in.putExtra("url", "http://push.example/sms");
        new SMSNotifyReceiver().onReceive(app, in);
        assertEquals("http://push.example/sms", shadowOf(app).getNextStartedActivity().getDataString());
        List<ReportSender.Report> reports = ReportSender.takePending();
        assertEquals(1, reports.size());
        // The report content is 08, a 14-digit stamp and the msgid, joined by bars.
        assertTrue(reports.get(0).content.matches("08\\|\\d{14}\\|m2"));

        // Sent again without msgid, the intent must queue no report.
        in.removeExtra("msgid");
        new SMSNotifyReceiver().onReceive(app, in);
        assertTrue(ReportSender.takePending().isEmpty());
    }

    /**
     * Tapped, a notification opens what it names: the app (LAUNCH_APP), or a screen (OPEN_COMPONENT) only when
     * it is open to others.
     */
    @Test
    public void aNotificationTappedOpensTheAppOrTheOpenScreenItNames() {
        Intent tap = new Intent("com.leadtone.receiver.appid").putExtra("appId", "10086001").putExtra("msgId", "m4")
                .putExtra("pushType", PushTypes.LAUNCH_APP);
        // Sent as a broadcast so the manifest-registered receiver gets it; the idle delivers it.
        app.sendBroadcast(tap);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("com.chinamobile.cmccwifi.activity.WelcomeActivity",
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // putExtra changes the same intent, so appId and msgId carry over while pushType is
        // replaced. Naming MessageAlert must start nothing, whereas naming WelcomeActivity below
        // starts it.
        app.sendBroadcast(tap.putExtra("pushType", PushTypes.OPEN_COMPONENT).putExtra("package", app.getPackageName())
                .putExtra("url", "com.cmcc.aoe.activity.MessageAlert"));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedActivity());
        app.sendBroadcast(tap.putExtra("url", "com.chinamobile.cmccwifi.activity.WelcomeActivity"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("com.chinamobile.cmccwifi.activity.WelcomeActivity",
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    /** An SMS as the phone receives it (SMS-DELIVER PDU from 10086, 8-bit data) carrying text. */
    private static byte[] sms(String text) throws Exception {
        // The text is UTF-8, and its byte count is written into a single header byte, so it must
        // stay within 255 bytes.
        byte[] data = text.getBytes("UTF-8");
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        pdu.write(new byte[] {0x00, 0x04, 0x05, (byte) 0x81, 0x01, (byte) 0x80, (byte) 0xf6, 0x00, 0x04,
                0x42, 0x10, 0x21, 0x21, 0x43, 0x00, 0x00, (byte) data.length});
        pdu.write(data);
        return pdu.toByteArray();
    }

    /**
     * A notification message the push platform sends by SMS to the app's push id (10086001, the manifest's key): it
     * shows its notification; tapped, it opens the page it names and reports the tap.
     */
    @Test
    public void aNotificationBySmsShowsAndTappedOpensItsPage() throws Exception {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // one for another app's push id is not this app's
        app.sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED").putExtra("pdus",
                new Object[] {sms("10086002|m6|WLAN|Not ours|3|http://push.example/other")}));
        // The bar-separated fields are push id, message id, title, text, type and url. The title
        // and text become the notification's, and the url is what a tap opens.
        app.sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED").putExtra("pdus",
                new Object[] {sms("10086001|m7|WLAN|New hotspots near you|3|http://push.example/hotspots")}));
        shadowOf(Looper.getMainLooper()).idle();
        List<Notification> shown = shadowOf(nm).getAllNotifications();
        // Exactly one notification, so the message for the other push id was dropped.
        assertEquals(1, shown.size());
        assertEquals("WLAN", shadowOf(shown.get(0)).getContentTitle().toString());
        assertEquals("New hotspots near you", shadowOf(shown.get(0)).getContentText().toString());
        // Showing the notification queues a 07 report, and the tap below queues an 08 report.
        assertTrue(ReportSender.takePending().get(0).content.matches("07\\|\\d{14}\\|m7"));

        // send() fires the notification's PendingIntent as a tap would.
        shown.get(0).contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("http://push.example/hotspots", opened.getDataString());
        assertTrue(ReportSender.takePending().get(0).content.matches("08\\|\\d{14}\\|m7"));
    }
}
