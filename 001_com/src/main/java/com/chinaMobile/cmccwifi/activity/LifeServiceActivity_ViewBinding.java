/*
 * Wires LifeServiceActivity to its layout. The constructor looks up four required views into the
 * activity's fields and gives three more views debounced click listeners that forward to
 * target.onClick. unbind reverses this by nulling the fields and removing the listeners, and it
 * throws if called a second time.
 */
package com.chinamobile.cmccwifi.activity;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.chinamobile.cmccwifi.R;

public class LifeServiceActivity_ViewBinding implements Unbinder {
    private LifeServiceActivity target;
    /**
     * These three views are kept so that unbind can detach their click listeners.
     */
    private View signView;
    private View meetingView;
    private View backView;

    /**
     * Each lookup is required; a missing id fails with the quoted field or method name in the
     * message.
     */
    public LifeServiceActivity_ViewBinding(final LifeServiceActivity target, View source) {
        this.target = target;

        View view;
        target.ll_nanji_show = Utils.findRequiredViewAsType(source, R.id.ll_nanji_show, "field 'll_nanji_show'", LinearLayout.class);
        target.ll_geek = Utils.findRequiredViewAsType(source, R.id.ll_geek, "field 'll_geek'", LinearLayout.class);
        target.mGeekRecycleView = Utils.findRequiredViewAsType(source, R.id.geek_recycleView, "field 'mGeekRecycleView'", RecyclerView.class);
        target.geek_shopname = Utils.findRequiredViewAsType(source, R.id.tv_shopname, "field 'geek_shopname'", TextView.class);
        view = Utils.findRequiredView(source, R.id.iv_sign, "method 'onClick'");
        signView = view;
        // The debouncing listener passes the click on through doClick, so all three ids reach the
        // same onClick switch.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.iv_meetting, "method 'onClick'");
        meetingView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.title_back, "method 'onClick'");
        backView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
    }

    @Override
    public void unbind() {
        LifeServiceActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Clearing target first makes any later unbind call hit the exception above.
        this.target = null;

        target.ll_nanji_show = null;
        target.ll_geek = null;
        target.mGeekRecycleView = null;
        target.geek_shopname = null;

        signView.setOnClickListener(null);
        signView = null;
        meetingView.setOnClickListener(null);
        meetingView = null;
        backView.setOnClickListener(null);
        backView = null;
    }
}
