package com.evledex.scanlib.module.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.provider.ContactsContract;
import android.widget.TextView;

import com.evledex.scanlib.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class InteractDataHandlerTest {

    private Activity webPage() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The theme is set before setContentView so that the layout's theme attributes resolve.
        activity.setTheme(R.style.sc_theme_default);
        activity.setContentView(R.layout.sc_activity_web);
        return activity;
    }

    @Test
    public void vCardSceneOffersToSaveTheCard() throws Exception {
        Activity activity = webPage();
        // Scene 2, type 0, with a vCard value should offer to save the card through the "more"
        // button.
        JSONObject data = new JSONObject().put("sceneId", "2").put("type", "0")
                .put("value", "BEGIN:VCARD\nVERSION:3.0\nN:Han Meimei\nTEL:13900000000\nEND:VCARD");
        new InteractDataHandler(activity).handleInteractData(data.toString());

        TextView more = (TextView) activity.findViewById(R.id.tv_more);
        assertEquals(activity.getString(R.string.sc_show_edit_vcard_more), more.getText().toString());
        more.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Saving starts a contacts insert intent whose NAME is the card's N field.
        dialog.findViewById(R.id.tv_save_insert).performClick();

        Intent insert = shadowOf(activity).getNextStartedActivity();
        assertEquals(ContactsContract.Intents.Insert.ACTION, insert.getAction());
        assertEquals("Han Meimei", insert.getStringExtra(ContactsContract.Intents.Insert.NAME));
    }

    @Test
    public void incompleteOrUnknownScenesChangeNothing() throws Exception {
        Activity activity = webPage();
        TextView more = (TextView) activity.findViewById(R.id.tv_more);
        InteractDataHandler handler = new InteractDataHandler(activity);
        // Missing value, unknown scene and text that is not JSON each leave the "more" button's
        // text empty.
        handler.handleInteractData(new JSONObject().put("sceneId", "2").put("type", "0").toString());
        handler.handleInteractData(new JSONObject().put("sceneId", "9").put("type", "0").put("value", "x").toString());
        handler.handleInteractData("not json");
        assertEquals("", more.getText().toString());

        // Scene 2 with a value that is not a vCard gives the button no dialog to open.
        handler.handleInteractData(new JSONObject().put("sceneId", "2").put("type", "0").put("value", "plain text").toString());
        more.performClick();
        assertNull(ShadowDialog.getLatestDialog());
    }
}
