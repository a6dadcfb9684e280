/*
 * Shows toasts centred on the screen, either in the custom asp_yp_custom_toast layout or in the
 * platform's default style, through one shared instance.
 */
package com.zentezo.yellowpage.view;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.zentezo.yellowpage.main.R;

public class CenterToast {
    private static CenterToast instance;
    private Context context;
    private CenterToast(Context context){
        this.context=context;
    }
    /**
     * Not synchronized. The first context is kept for the life of the process, and contexts passed
     * later are ignored.
     */
    public static CenterToast getInstance(Context context){
        if (instance==null){
            instance=new CenterToast(context);
        }
        return instance;
    }
    public void showToast(String text){
        // With a null root, layout params from the XML root view are not applied. The text goes
        // into tv_toast_content.
        View v=LayoutInflater.from(context).inflate(R.layout.asp_yp_custom_toast, null);
        TextView tv=(TextView) v.findViewById(R.id.tv_toast_content);
        tv.setText(text);
        Toast t=new Toast(context);
        t.setGravity(Gravity.CENTER,0,0);
        t.setView(v);
        t.show();
    }
    public void showSystemToast(String text){
        // Uses a short duration explicitly; showToast keeps the Toast default.
        Toast t=Toast.makeText(context, text, Toast.LENGTH_SHORT);
        t.setGravity(Gravity.CENTER, 0, 0);
        t.show();
    }
}
