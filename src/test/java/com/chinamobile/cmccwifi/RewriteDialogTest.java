package com.chinamobile.cmccwifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.util.Base64;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.chinamobile.cmccwifi.business.PortalAuthenticator;
import com.chinamobile.cmccwifi.event.OnButtonClickListener;
import com.chinamobile.cmccwifi.utils.DialogCreatedTools;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RewriteDialogTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final List<String> clicks = new ArrayList<>();
    /**
     * Records each callback in order, so a test can assert which button fired and that it fired
     * exactly once.
     */
    private final OnButtonClickListener listener = new OnButtonClickListener() {
        @Override
        public void onOKClicked() {
            clicks.add("ok");
        }

        @Override
        public void onCancelClicked() {
            clicks.add("cancel");
        }
    };

    @Test
    public void aChoiceDialogHoldsItsViewAndOkClosesItAndTellsTheListener() {
        TextView body = new TextView(activity);
        Dialog d = DialogCreatedTools.createDialogWithChoice(activity, "title", body, "OK", "Cancel", listener);
        d.show();
        // The body view passed in is placed directly inside R.id.l3.
        assertSame(d.findViewById(R.id.l3), body.getParent());
        // With no message the tip line stays hidden. With two buttons the divider used for a lone
        // confirm button is hidden too.
        assertEquals(View.GONE, d.findViewById(R.id.tip_text).getVisibility());
        assertEquals(View.GONE, d.findViewById(R.id.dialog_only_confirm_line).getVisibility());
        assertEquals("Cancel", ((TextView) d.findViewById(R.id.btn_cancel)).getText().toString());
        d.findViewById(R.id.btn_confirm).performClick();
        assertFalse(d.isShowing());
        assertEquals(Arrays.asList("ok"), clicks);
    }

    @Test
    public void aMessageShowsBesideTheCentreViewAndALoneButtonSpansTheWidth() {
        RewriteDialog rd = new RewriteDialog();
        rd.setCenterView(new TextView(activity));
        // The message is read as HTML: the tags are dropped, so the tip shows "No network".
        // setMessageIsCenter gives it Gravity.CENTER.
        rd.setMessage("<b>No network</b>");
        rd.setMessageIsCenter(true);
        rd.setButton1_text("OK");
        Dialog d = rd.alertDialog(activity, listener);
        TextView tip = (TextView) d.findViewById(R.id.tip_text);
        assertEquals(View.VISIBLE, tip.getVisibility());
        assertEquals("No network", tip.getText().toString());
        assertEquals(Gravity.CENTER, tip.getGravity());
        // Only button1 has text, so cancel is hidden and confirm stretches to MATCH_PARENT beside
        // the lone-button line.
        assertEquals(View.GONE, d.findViewById(R.id.btn_cancel).getVisibility());
        assertEquals(View.VISIBLE, d.findViewById(R.id.dialog_only_confirm_line).getVisibility());
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, d.findViewById(R.id.btn_confirm).getLayoutParams().width);
    }

    @Test
    public void theVerifyCodeDialogShowsTheServersPictureAndKeepsWhatIsTyped() throws Exception {
        byte[] png = Base64.decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAAAAAA6fptVAAAACklEQVR4nGNgAAAAAgABSK+kcQAAAABJRU5ErkJggg==",
                Base64.DEFAULT);
        // Port 0 lets the system pick a free port, which the URL below reads back through
        // getAddress().getPort().
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/code", ex -> {
            // The exact length is sent as Content-Length, and close ends the exchange so the
            // client sees the whole body.
            ex.sendResponseHeaders(200, png.length);
            ex.getResponseBody().write(png);
            ex.close();
        });
        server.start();
        try {
            RewriteDialog rd = new RewriteDialog(true, "http://127.0.0.1:" + server.getAddress().getPort() + "/code");
            rd.setButton1_text("OK");
            Dialog d = rd.alertDialog(activity, listener);
            ImageView picture = (ImageView) d.findViewById(R.id.verify_image);
            // The picture is fetched off the main thread. This polls for up to 50 × 100 ms = 5 s,
            // running the main looper so the posted drawable gets set.
            for (int i = 0; i < 50 && picture.getDrawable() == null; i++) {
                Thread.sleep(100);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertNotNull(picture.getDrawable());
            ((EditText) d.findViewById(R.id.verify_edit)).setText("4321");
            // Typed text lands in the static PortalAuthenticator.requestKey, so the value outlives
            // the dialog and this test.
            assertEquals("4321", PortalAuthenticator.requestKey);
        } finally {
            // Stopping in finally frees the port even when an assertion fails.
            server.stop(0);
        }
    }
}
