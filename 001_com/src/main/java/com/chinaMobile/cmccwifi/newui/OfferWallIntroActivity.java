/*
 * Shows a two-page swipeable introduction in a ViewPager; the second page holds a user-agreement
 * checkbox, an underlined agreement link and a button. onCreate sets the layout and then calls
 * setupPages, which inflates both pages, wires the listeners and hands the page list to the
 * adapter.
 */
package com.chinamobile.cmccwifi.newui;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.chinamobile.cmccwifi.AgreementCheckedChangeListener;
import com.chinamobile.cmccwifi.UserAgreementClickListener;
import com.chinamobile.cmccwifi.adapter.NavigationPageAdapter;
import com.chinamobile.cmccwifi.activity.BaseActivity;
import com.chinamobile.cmccwifi.R;

import java.util.ArrayList;

public class OfferWallIntroActivity extends BaseActivity{	
    private Intent intent = null;
    
    /**
     * Filled by setupPages and passed to the adapter; calling setupPages again would add the pages
     * twice.
     */
    ArrayList<View> pages = new ArrayList<View>();
    
    private void setupPages(){
        intent = getIntent();
        ViewPager pager = (ViewPager) findViewById(R.id.vPager);
        View firstPage = LayoutInflater.from(this).inflate(R.layout.score_first_introduce, null);
        View secondPage = LayoutInflater.from(this).inflate(R.layout.score_second_introduce, null);
        
        pages.add(firstPage);
        pages.add(secondPage);
        
        CheckBox checkBoxAgreement = (CheckBox)secondPage.findViewById(R.id.checkbox_user_agreement);
        TextView tvAgreementLink = (TextView)secondPage.findViewById(R.id.user_agreement);
        // setFlags replaces every paint flag with underline only, so anti-aliasing has to be
        // switched back on in the next line.
        tvAgreementLink.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); 
        tvAgreementLink.getPaint().setAntiAlias(true);
        Button btnLogin = (Button)secondPage.findViewById(R.id.experience);
        // The button starts disabled with the disabled background when the checkbox is unchecked;
        // the change listener is given the button so it can act on it.
        if(!checkBoxAgreement.isChecked()){
            btnLogin.setEnabled(false);
            btnLogin.setBackgroundResource(R.drawable.btn_login_disable);
        }
        
        tvAgreementLink.setOnClickListener(new UserAgreementClickListener(this));
        checkBoxAgreement.setOnCheckedChangeListener(new AgreementCheckedChangeListener(this, btnLogin));
        btnLogin.setOnClickListener(new ExperienceClickListener(this));
        
        pager.setAdapter(new NavigationPageAdapter(pages));         
    }
    

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	// The layout must be set before setupPages, because its findViewById lookup of vPager
    	// depends on it.
    	setContentView(R.layout.offerwall_intro);
    	setupPages();
    } 
	
}
