/*
 * Builds a custom Dialog whose content is set through the setters before alertDialog is called.
 * alertDialog picks one of three layouts and fills in the message or a caller-supplied centre
 * view. It shows each button only when its text is set, and returns the dialog sized to 85% of the
 * screen width without showing it. With the verify-code constructor, the layout also has an input
 * box and an image. The image is fetched on a background thread and handed to the UI through
 * mHandler, and every edit of the box is copied into PortalAuthenticator.requestKey. Button taps
 * dismiss the dialog first and then call the listener, if one is set.
 */
package com.chinamobile.cmccwifi;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chinamobile.cmccwifi.business.PortalAuthenticator;
import com.chinamobile.cmccwifi.event.OnButtonClickListener;
import com.chinamobile.cmccwifi.http.G3Http;
import com.chinamobile.cmccwifi.utils.Utils;

import java.io.IOException;
import java.io.InputStream;

public class RewriteDialog implements TextWatcher {

    private Dialog dialog = null;
    private View centerView;
    private String message, button1_text, button2_text, title;
    private boolean messageIsCenter;
    private OnButtonClickListener listener;
    private boolean isNewVersion;
    private boolean isNeedVerifyCode;
    private String verifyCodeUrl;
    private EditText verifyCodeEditText;
    private ImageView verifyCodeImageView;
    private Bitmap bitmap;
    /**
     * The Handler binds to the looper of the thread that constructs this object, so the image is
     * set there. The message carries no data; the image comes from the bitmap field written by the
     * download thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (verifyCodeImageView != null) {
                verifyCodeImageView.setImageBitmap(bitmap);
            }
        }
    };


    public RewriteDialog() {
        isNewVersion = Utils.isNewVersionPhone();
    }

    /**
     * This constructor does not run the version check, so isNewVersion stays false and a dialog
     * without a verify code uses alert_dialog.
     */
    public RewriteDialog(boolean isNeedVerifyCode, String url) {
        this.isNeedVerifyCode = isNeedVerifyCode;
        this.verifyCodeUrl = url;
    }

    public Dialog alertDialog(Context context, OnButtonClickListener listener) {
        this.listener = listener;
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = null;
        // The verify-code layout takes precedence over the version check, and only this branch
        // assigns the edit box and image fields used later.
        if (isNeedVerifyCode) {
            view = inflater.inflate(R.layout.alert_dialog_verifycode, null);
            verifyCodeEditText = (EditText) view.findViewById(R.id.verify_edit);
            verifyCodeEditText.addTextChangedListener(this);
            verifyCodeImageView = (ImageView) view.findViewById(R.id.verify_image);
        } else if (isNewVersion) {
            view = inflater.inflate(R.layout.alert_dialog4, null);
        } else {
            view = inflater.inflate(R.layout.alert_dialog, null);
        }

        Button button_ok = (Button) view.findViewById(R.id.btn_confirm);
        Button button_cancel = (Button) view.findViewById(R.id.btn_cancel);
        TextView text = (TextView) view.findViewById(R.id.tip_text);
        LinearLayout centerLinearLayout = (LinearLayout) view.findViewById(R.id.l3);
        View line = view.findViewById(R.id.dialog_only_confirm_line);

        dialog = new Dialog(context, R.style.FullHeightDialog);
        dialog.setContentView(view);

        // A centre view hides the message text, but a non-null message below makes it visible
        // again, so both can appear.
        if (centerView != null) {
            text.setVisibility(View.GONE);
            centerLinearLayout.addView(centerView);
        }

        if (message != null) {
            text.setVisibility(View.VISIBLE);
            text.setText(Html.fromHtml(message));
            if (messageIsCenter) {
                text.setGravity(Gravity.CENTER);
            }
        }

        if (button1_text != null) {
            button_ok.setVisibility(View.VISIBLE);
            button_ok.setText(button1_text);
            button_ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    if (RewriteDialog.this.listener != null) {
                        RewriteDialog.this.listener.onOKClicked();
                    }
                }
            });

            // When the confirm button is the only one, it is restyled to span the full width with
            // zero margins and the divider line is shown.
            if (button2_text == null) {
                line.setVisibility(View.VISIBLE);
                button_ok.setTextColor(context.getResources().getColor(R.color.orange750));
                button_ok.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.dialog_only_confirm_button_selector));
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                lp.setMargins(0, 0, 0, 0);
                button_ok.setLayoutParams(lp);
            }
        }

        if (button2_text != null) {
            button_cancel.setVisibility(View.VISIBLE);
            button_cancel.setText(button2_text);
            button_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    if (RewriteDialog.this.listener != null) {
                        RewriteDialog.this.listener.onCancelClicked();
                    }
                }
            });

            // Cancel gets the same single-button colours and divider, though its layout params are
            // left unchanged.
            if (button1_text == null) {
                line.setVisibility(View.VISIBLE);
                button_cancel.setTextColor(context.getResources().getColor(R.color.orange750));
                button_cancel.setBackgroundResource(R.drawable.dialog_only_confirm_button_selector);
            }
        }

        // The image field is set only in the verify-code branch, so only those dialogs start the
        // download, and it begins before the caller shows the dialog.
        if (verifyCodeImageView != null) {
            getBitMap(verifyCodeUrl);
        }

        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        // For example, a 1080-pixel-wide screen gives a dialog 918 pixels wide; the cast drops any
        // fraction.
        params.width = (int) (Utils.getScreenWidthAndHeight(context)[0] * 0.85);
        dialog.getWindow().setAttributes(params);
        return dialog;
    }

    /**
     * Clears the content fields so the object can be configured again; the listener, the
     * verify-code settings and any dialog already built are kept.
     */
    public void resume() {
        message = null;
        button1_text = null;
        button2_text = null;
        messageIsCenter = false;
        title = null;
        centerView = null;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setButton1_text(String button1_text) {
        this.button1_text = button1_text;
    }

    public void setButton2_text(String button2_text) {
        this.button2_text = button2_text;
    }

    public void setMessageIsCenter(boolean messageIsCenter) {
        this.messageIsCenter = messageIsCenter;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setCenterView(View centerView) {
        this.centerView = centerView;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Each edit overwrites the static requestKey with the box's whole current text, so it
        // holds the latest input.
        PortalAuthenticator.requestKey = s.toString();
    }


    /**
     * The download runs off the UI thread. On success the decoded bitmap is stored and an empty
     * message is posted. On any exception the trace is printed and no message is sent. The stream
     * is closed whenever it was opened.
     */
    private void getBitMap(final String verify_url) {
        new Thread() {
            @Override
            public void run() {
                super.run();
                InputStream is = null;
                try {
                    G3Http http = new G3Http();
                    is = http.getImageVerifyCode(verify_url, "UTF-8");
                    // BitmapFactory.decodeStream returns null for data it cannot decode, in which
                    // case the handler sets a null image.
                    if (is != null) {
                        bitmap = BitmapFactory.decodeStream(is);
                        mHandler.obtainMessage().sendToTarget();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (is != null) {
                        try {
                            is.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }.start();
    }
}
