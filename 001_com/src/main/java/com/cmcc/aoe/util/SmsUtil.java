package com.cmcc.aoe.util;

import android.content.Intent;
import android.telephony.SmsMessage;

/**
 * Reads the payload of a received (data) SMS.
 */
public final class SmsUtil {
    private SmsUtil() {
    }

    /** The text of the message's user data (all parts joined), null when there is none. */
    public static String getMessageBody(Intent intent) {
        if (intent == null) {
            return null;
        }
        // Each element is one PDU as a byte array; a long message arrives as several, joined in
        // order below.
        Object[] pdus = (Object[]) intent.getSerializableExtra("pdus");
        if (pdus == null || pdus.length == 0) {
            return null;
        }
        String format = intent.getStringExtra("format");
        StringBuilder sb = new StringBuilder();
        for (Object pdu : pdus) {
            // The format extra picks how the PDU is decoded; without it the one-argument form is
            // used.
            SmsMessage msg = format != null ? SmsMessage.createFromPdu((byte[]) pdu, format)
                    : SmsMessage.createFromPdu((byte[]) pdu);
            // A PDU that does not decode is skipped, and the rest are still read.
            if (msg == null) {
                continue;
            }
            byte[] data = msg.getUserData();
            if (data != null) {
                try {
                    sb.append(new String(data, "UTF-8"));
                } catch (Exception e) {
                    // skip
                }
            }
        }
        // No part with user data gives null, the same as a missing extra.
        return sb.length() == 0 ? null : sb.toString();
    }
}
