package com.chinamobile.cmccwifi.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.chinamobile.cmccwifi.R;
import com.chinamobile.cmccwifi.view.OfferWallActivityNew;

/**
 * Offer wall state 0: the phone number is not verified yet; the button opens the activity's SMS
 * verification dialog.
 */
public class OfferWallStateSmsVerifyFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.offer_wall_sms_verify, container, false);
		rootView.findViewById(R.id.btn_verify).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Outside OfferWallActivityNew the button does nothing.
				if (getActivity() instanceof OfferWallActivityNew) {
					((OfferWallActivityNew) getActivity()).showSmsDialog();
				}
			}
		});
		return rootView;
	}
}
