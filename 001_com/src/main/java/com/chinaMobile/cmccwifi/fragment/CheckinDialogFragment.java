/*
 * Shows the result of a daily check-in as a full-width dialog, built from the fragment's
 * arguments: a CheckinModule, the id of a view in the host activity, and a style flag.
 * onCreateDialog first fills the advert field from a cached JSON list in shared preferences. It
 * then picks one of four layouts, failure or success, each with or without an advert image. Next
 * it wires the rules link, the advert image and the close button, and loadImage decodes the advert
 * picture into the image view. Closing or tapping the advert re-enables the host view given by
 * "ClickID".
 */
package com.chinamobile.cmccwifi.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.chinamobile.cmccwifi.manager.CMCCApplication;
import com.chinamobile.cmccwifi.R;
import com.chinamobile.cmccwifi.datamodule.CheckinModule;
import com.chinamobile.cmccwifi.datamodule.ScoreActivitesAdvert;
import com.chinamobile.cmccwifi.manager.FreeBizModule;
import com.chinamobile.cmccwifi.utils.SharedPrefs;
import com.chinamobile.cmccwifi.utils.CmccWifiUtils;
import com.chinamobile.cmccwifi.utils.WifiUtils;
import com.chinamobile.cmccwifi.utils.AccountProvider;
import com.chinamobile.cmccwifi.utils.DialogUtils2;
import com.chinamobile.cmccwifi.utils.JsonUtils;
import com.chinamobile.cmccwifi.view.UserSignInRuleActivity;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.List;

public class CheckinDialogFragment extends DialogFragment{
	
	private ImageView checkInImage;
	private FreeBizModule freeBizModule = null;
	private final int dialogType = 2; 
	/**
	 * Id of a view in the host activity that the close and advert handlers re-enable; 0 means
	 * there is no such view.
	 */
	private int clickId = 0;
	/**
	 * Starts empty on every onCreateDialog and is filled only by loadAdvert; its image URL is
	 * later read as a local file path by loadImage.
	 */
	private ScoreActivitesAdvert advert;
	private String areaName;
	private int dialogStyle;
	
	/**
	 * Committing with commitAllowingStateLoss lets the dialog be shown after the host has saved
	 * its state without an IllegalStateException, at the cost that the add can be lost if the
	 * activity is later restored.
	 */
	@Override
	public void show(FragmentManager manager, String tag) {
		FragmentTransaction fragmentTransaction = manager.beginTransaction();
		fragmentTransaction.add(this, tag);
		fragmentTransaction.commitAllowingStateLoss();
	}

	HashMap<String,String> params = new HashMap<String, String>();
	
	@Override
	public Dialog onCreateDialog(Bundle savesInstanceState) {
		areaName = WifiUtils.getAreaName(getActivity());
		advert = new ScoreActivitesAdvert();
		// Arguments are required here; a fragment shown without them fails at the first getInt.
		Bundle bundle = getArguments();
		clickId = bundle.getInt("ClickID");
		dialogStyle = bundle.getInt("tag");
		CheckinModule checkinModule = (CheckinModule) bundle.getSerializable("checkinMoudle");
		params.put("","");
        // This must run before the layout choice below, because that choice depends on whether
        // loadAdvert found an image URL.
        loadAdvert();
        View view = null;
        assert checkinModule != null;
        // Failure means no score for the day but an info message; every other combination,
        // including both values null, takes the success layouts.
        if(checkinModule.getTheDayScore() == null && checkinModule.getCheckinedInfo() != null)
        {
            //checkin fail
            if(advert.getImgUrl()!= null && advert.getImgUrl().length() > 0)
            {
                view = ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                        .inflate(R.layout.check_in_dialog_fail, null);
            }
            else
            {
                view = ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                        .inflate(R.layout.check_in_dialog_fail_remove_ad, null);
            }
        }
        else
        {
            //checkin success
            if(advert.getImgUrl()!= null && advert.getImgUrl().length() > 0)
            {

                view = ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                        .inflate(R.layout.check_in_dialog_success, null);
            }
            else
            {
                view = ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                        .inflate(R.layout.check_in_dialog_success_remove_ad, null);
            }
        }
        TextView info = (TextView) view.findViewById(R.id.checkin_info);
        TextView support = (TextView) view.findViewById(R.id.checkin_support);
        // setFlags replaces all paint flags, anti-aliasing included, so anti-aliasing is set again
        // on the next line.
        support.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        support.getPaint().setAntiAlias(true);
        support.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the rules screen starts, so it is not left behind
                // when the user returns.
                getDialog().dismiss();
                Intent intent = new Intent(getActivity(), UserSignInRuleActivity.class);
                startActivity(intent);
            }
        });
		ImageView dialog_cancel = (ImageView) view.findViewById(R.id.checkin_dialog_cancel);
        checkInImage = (ImageView) view.findViewById(R.id.check_in_img);
        // Needs checkInImage assigned on the line above, since loadImage writes into it.
        loadImage();
        checkInImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            		// Reports the advert click with the area name and the name of the account of
            		// type 5 before any navigation happens.
            		String imeiStart = AccountProvider.getInstance(CMCCApplication.sharedApp).getAccountOfType(5).getName();
                	String[] mparams = new String[]{"checkin_img",areaName,imeiStart};
                	CmccWifiUtils.reportEvent(getActivity(), "click_checkin_support_ad", mparams);
                        if(clickId !=0){
                        	getActivity().findViewById(clickId).setEnabled(true);
                        }
                           // Without a target web URL the click only reports and re-enables the
                           // host view, and the dialog stays open.
                           if (advert.getImgWebUrl() != null && advert.getImgWebUrl().length() > 0) {
                        	   getDialog().dismiss();
                               CmccWifiUtils.openWebviewActivity(getActivity(), advert.getImgWebUrl());
                           }
            }
        });
        dialog_cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                getDialog().dismiss();
                if(clickId !=0){
                	getActivity().findViewById(clickId).setEnabled(true);
                }
            }
        });

            // Both branches show getCheckinedInfo; on success with a null next-day score the
            // layout's own text is left in place.
            if(checkinModule.getTheDayScore() == null && checkinModule.getCheckinedInfo() != null)
            {
                info.setText(checkinModule.getCheckinedInfo());
            }
            else if(checkinModule.getTheDayScore() != null && checkinModule.getNextDayScore() != null){
                info.setText(checkinModule.getCheckinedInfo());
            }
        
        // Style 1 uses the fragment's activity; any other value uses its parent activity, which is
        // null unless that activity is embedded in another one.
        if(dialogStyle==1){
        	return DialogUtils2.createFullWidthDialog(getActivity(), view);
        }else{
        	return DialogUtils2.createFullWidthDialog(getActivity().getParent(), view);
        }
	}
	
	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		
	}
	
	/**
	 * Only the first entry of the cached list is used, and only when its image URL is non-null; an
	 * empty preference, a failed parse or an empty list leaves the advert empty, which selects the
	 * layouts without an advert.
	 */
	private void loadAdvert()
    {
        String area = SharedPrefs.getString(getActivity(), "share_prefer_checkin_ad_area", "");
        if(!TextUtils.isEmpty(area))
        {
            List<ScoreActivitesAdvert> adverts = (List<ScoreActivitesAdvert>) JsonUtils
                    .fromJson(area, new TypeToken<List<ScoreActivitesAdvert>>() {
                    }.getType());
            if(adverts != null && adverts.size() > 0 && adverts.get(0).getImgUrl()!= null)
            {
                advert.setImgUrl(adverts.get(0).getImgUrl());
                advert.setImgWebUrl(adverts.get(0).getImgWebUrl());
            }
        }
    }

    /**
     * Decodes in two passes: a bounds-only pass reads the image size without allocating pixels,
     * and then a sampled full decode runs. A missing or undecodable file leaves the layout's own
     * image unchanged.
     */
    private void loadImage()
    {
        String imagePath = advert.getImgUrl();

        if(imagePath != null && CmccWifiUtils.isFilePresent(imagePath))
        {
            BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
            bitmapOptions.inJustDecodeBounds = true;
            bitmapOptions.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(imagePath, bitmapOptions);
            // A width or height of -1 from the bounds pass means the file could not be decoded, so
            // the method stops before allocating anything.
            if (bitmapOptions.mCancel == true
                    || bitmapOptions.outWidth == -1 || bitmapOptions.outHeight == -1) {
                return;
            }

            // The sample size comes from CmccWifiUtils.calculateSampleSize, using the measured
            // bounds with 600 and 1048576 as limits.
            bitmapOptions.inSampleSize = CmccWifiUtils.calculateSampleSize(bitmapOptions, 600,
                    1024*1024);
            bitmapOptions.inJustDecodeBounds = false;
            bitmapOptions.inDither = false;
            // ARGB_4444 uses 2 bytes per pixel instead of 4 for ARGB_8888, which halves the
            // bitmap's memory.
            bitmapOptions.inPreferredConfig = Bitmap.Config.ARGB_4444;
            Bitmap mBit = BitmapFactory.decodeFile(imagePath, bitmapOptions);
            if(null != mBit){
            	checkInImage.setImageBitmap(mBit);
            }
        }
    }

}
