/*
 * Connects AuthorizationActivity's fields to the views in its layout, and routes clicks on four of
 * those views to back, login, check and agreement. The constructor looks up each view by id in the
 * source view and assigns it to the target. It keeps the clicked views so unbind can remove their
 * listeners and null the target's fields. unbind may run only once.
 */
package com.chinamobile.cmccwifi.activity;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.chinamobile.cmccwifi.R;

public class AuthorizationActivity_ViewBinding implements Unbinder {
    /**
     * Set by the constructor and cleared by unbind. A null value is how a second unbind is
     * detected.
     */
    private AuthorizationActivity target;

    /**
     * Kept only so unbind can remove the click listeners. The target's fields are cleared
     * separately.
     */
    private View viewIvBack;
    private View viewBtnLogin;
    private View viewTvAgreement;
    private View viewCheckBox;

    public AuthorizationActivity_ViewBinding(final AuthorizationActivity target, View source) {
        this.target = target;

        View view;
        // The description string goes into the exception thrown when the id is missing from the
        // layout or the view has the wrong type.
        view = Utils.findRequiredView(source, R.id.iv_back, "field 'ivBack' and method 'back'");
        target.ivBack = Utils.castView(view, R.id.iv_back, "field 'ivBack'", ImageView.class);
        viewIvBack = view;
        // The debouncing listener suppresses rapid repeated clicks, so a quick double tap reaches
        // back() once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.back();
            }
        });
        // These three views get no click handler, so they are looked up and cast in one call and
        // are not kept for unbind.
        target.rlTitle = Utils.findRequiredViewAsType(source, R.id.rl_title, "field 'rlTitle'", RelativeLayout.class);
        target.ivLogo = Utils.findRequiredViewAsType(source, R.id.iv_logo, "field 'ivLogo'", ImageView.class);
        target.tvPhone = Utils.findRequiredViewAsType(source, R.id.tv_phone, "field 'tvPhone'", TextView.class);
        view = Utils.findRequiredView(source, R.id.btn_login, "field 'btnLogin' and method 'login'");
        target.btnLogin = Utils.castView(view, R.id.btn_login, "field 'btnLogin'", Button.class);
        viewBtnLogin = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.login();
            }
        });
        view = Utils.findRequiredView(source, R.id.check_box, "field 'checkBox' and method 'check'");
        target.checkBox = Utils.castView(view, R.id.check_box, "field 'checkBox'", CheckBox.class);
        viewCheckBox = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.check();
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_agreement, "field 'tvAgreement' and method 'agreement'");
        target.tvAgreement = Utils.castView(view, R.id.tv_agreement, "field 'tvAgreement'", TextView.class);
        viewTvAgreement = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.agreement();
            }
        });
    }

    @Override
    public void unbind() {
        AuthorizationActivity target = this.target;
        // A second call throws here, rather than failing later on the already-nulled view fields.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.ivBack = null;
        target.rlTitle = null;
        target.ivLogo = null;
        target.tvPhone = null;
        target.btnLogin = null;
        target.checkBox = null;
        target.tvAgreement = null;

        // Removing the listeners stops the views from calling into an activity that has been
        // unbound.
        viewIvBack.setOnClickListener(null);
        viewIvBack = null;
        viewBtnLogin.setOnClickListener(null);
        viewBtnLogin = null;
        viewCheckBox.setOnClickListener(null);
        viewCheckBox = null;
        viewTvAgreement.setOnClickListener(null);
        viewTvAgreement = null;
    }
}
