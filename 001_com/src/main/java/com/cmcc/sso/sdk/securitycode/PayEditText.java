package com.cmcc.sso.sdk.securitycode;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Input box of the 6-digit security code, fed by the virtual keyboard: shows one dot per digit and
 * reports the code once all 6 are in.
 */
public class PayEditText extends TextView {

    public interface InputFinishedListener {
        void onInputFinished(String content);
    }

    /**
     * Both the number of accepted digits and the number of drawn slots follow this length.
     */
    static final int CODE_LENGTH = 6;

    private final StringBuilder content = new StringBuilder();
    private InputFinishedListener listener;

    public PayEditText(Context context) {
        this(context, null);
    }

    public PayEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        // Draws the six empty slots before any input.
        refresh();
    }

    public void setOnInputFinishedListener(InputFinishedListener listener) {
        this.listener = listener;
    }

    /** Adds a digit; ignored once the code is complete. */
    public void append(String digit) {
        // Input past six digits and null are dropped, so the listener fires at most once per
        // filling.
        if (content.length() >= CODE_LENGTH || digit == null) {
            return;
        }
        content.append(digit);
        refresh();
        // Fires when the sixth digit arrives; deleting one and entering it again fires it again.
        if (content.length() == CODE_LENGTH && listener != null) {
            listener.onInputFinished(content.toString());
        }
    }

    public void deleteLast() {
        if (content.length() > 0) {
            content.deleteCharAt(content.length() - 1);
            refresh();
        }
    }

    /**
     * Does not notify the listener.
     */
    public void clear() {
        content.setLength(0);
        refresh();
    }

    public String getContent() {
        return content.toString();
    }

    /**
     * Shows the code masked: a dot per entered digit and '_' for the rest, space separated, e.g.
     * two digits give "● ● _ _ _ _".
     */
    private void refresh() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < CODE_LENGTH; i++) {
            sb.append(i < content.length() ? '\u25CF' : '_');
            if (i < CODE_LENGTH - 1) {
                sb.append(' ');
            }
        }
        setText(sb.toString());
    }
}
