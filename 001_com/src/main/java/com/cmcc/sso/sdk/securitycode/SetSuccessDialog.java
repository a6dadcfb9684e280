/*
 * A dialog with no title that shows a message and one button; tapping the button cancels the
 * dialog, which fires any OnCancelListener the caller set. Because setCancelable(false) blocks the
 * back key and outside taps, that button is its only way to close in this code.
 */
package com.cmcc.sso.sdk.securitycode;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.TextView;

import com.cmcc.sso.sdk.R;

public class SetSuccessDialog extends Dialog{
    
    private TextView mMessageView = null;
    private TextView mButton = null;
    public SetSuccessDialog(Context context, String tips) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.sso_layout_set_success_dialog);
        setMessage(tips);
        getWindow().setBackgroundDrawableResource(R.drawable.sso_shape_toast_bg_light);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    /**
     * Must run after setContentView, because findViewById searches the layout set there.
     */
    private void setMessage(String message) {
        mMessageView = (TextView) this.findViewById(R.id.sso_sec_code_set_success_text);
        mMessageView.setText(message);
        mButton = (TextView) this.findViewById(R.id.sso_sec_code_set_success_btn);
        mButton.setOnClickListener(new DialogCancelListener(this));
    }
    
}
