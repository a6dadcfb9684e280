package com.evledex.scanlib.zxing.contact;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Intent;
import android.provider.ContactsContract;

import com.evledex.scanlib.util.LogUtil2;
import com.google.zxing.client.result.AddressBookParsedResult;

import java.util.ArrayList;

/**
 * Saves a scanned business card to the contacts through the contacts app.
 */
public class VCardSaver {

    /** Opens the contacts app to add the card as a new contact. */
    public static final int MODE_INSERT = 1;
    /** Opens the contacts app to add the card to a new or an existing contact. */
    public static final int MODE_INSERT_OR_EDIT = 0;

    private Activity activity;
    private AddressBookParsedResult vCard;

    public VCardSaver(Activity activity, AddressBookParsedResult vCard) {
        this.activity = activity;
        this.vCard = vCard;
    }

    /**
     * Only the first name is used. A missing or empty list gives null, so putExtra leaves the name
     * out.
     */
    private static String first(String[] values) {
        return values == null || values.length == 0 ? null : values[0];
    }

    /**
     * Joins the non-null parts with single spaces, e.g. {"1 Main St", null, "Springfield"} gives
     * "1 Main St Springfield". An array holding only nulls gives "", which putExtra also leaves
     * out.
     */
    private static String join(String[] values) {
        if (values == null || values.length == 0) {
            return null;
        }
        StringBuilder builder = new StringBuilder();
        for (String value : values) {
            if (value != null) {
                builder.append(builder.length() > 0 ? " " : "").append(value);
            }
        }
        return builder.toString();
    }

    /**
     * The intent that hands the card to the contacts app.
     */
    public Intent buildIntent(int mode) {
        Intent intent;
        // Every mode other than MODE_INSERT, including unknown values, opens insert-or-edit.
        if (mode == MODE_INSERT) {
            intent = new Intent(ContactsContract.Intents.Insert.ACTION, ContactsContract.Contacts.CONTENT_URI);
        } else {
            // ACTION_INSERT_OR_EDIT carries no data URI, so the contact item type is what lets the
            // system pick the contacts app.
            intent = new Intent(Intent.ACTION_INSERT_OR_EDIT);
            intent.setType(ContactsContract.Contacts.CONTENT_ITEM_TYPE);
        }
        putExtra(intent, ContactsContract.Intents.Insert.NAME, first(vCard.getNames()));
        putExtra(intent, ContactsContract.Intents.Insert.PHONETIC_NAME, vCard.getPronunciation());
        putExtra(intent, ContactsContract.Intents.Insert.COMPANY, vCard.getOrg());
        putExtra(intent, ContactsContract.Intents.Insert.JOB_TITLE, vCard.getTitle());
        putExtra(intent, ContactsContract.Intents.Insert.POSTAL, join(vCard.getAddresses()));
        putExtra(intent, ContactsContract.Intents.Insert.NOTES, vCard.getNote());

        // Every phone, email and web address goes in as a data row, so none is lost.
        ArrayList<ContentValues> rows = new ArrayList<>();
        String[] phones = vCard.getPhoneNumbers();
        if (phones != null) {
            for (String phone : phones) {
                ContentValues row = new ContentValues();
                row.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
                row.put(ContactsContract.CommonDataKinds.Phone.NUMBER, phone);
                rows.add(row);
            }
        }
        String[] emails = vCard.getEmails();
        if (emails != null) {
            for (String email : emails) {
                ContentValues row = new ContentValues();
                row.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE);
                row.put(ContactsContract.CommonDataKinds.Email.ADDRESS, email);
                rows.add(row);
            }
        }
        String[] urls = vCard.getURLs();
        if (urls != null) {
            for (String url : urls) {
                ContentValues row = new ContentValues();
                row.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE);
                row.put(ContactsContract.CommonDataKinds.Website.URL, url);
                rows.add(row);
            }
        }
        // The data extra is set only when there is at least one phone, email or web address.
        if (!rows.isEmpty()) {
            intent.putParcelableArrayListExtra(ContactsContract.Intents.Insert.DATA, rows);
        }
        return intent;
    }

    /**
     * Null and empty values are never put, so the contacts app gets no blank fields.
     */
    private static void putExtra(Intent intent, String key, String value) {
        if (value != null && value.length() > 0) {
            intent.putExtra(key, value);
        }
    }

    /**
     * When no app handles the intent, the failure is only logged and the user sees nothing.
     */
    public void saveContact(int mode) {
        try {
            activity.startActivity(buildIntent(mode));
        } catch (ActivityNotFoundException e) {
            LogUtil2.errorTagged("VCardSaver", "no contacts app: " + e);
        }
    }
}
