package com.chinamobile.cmccwifi.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.chinamobile.cmccwifi.R;

/**
 * Stands in the package area while the user's number is not verified: its button opens the SMS
 * verification dialog (with one-click and SIM login when a SIM is ready), whose result goes to the
 * host activity when that takes SmsDialogFragment results.
 */
public class VerifyFragment extends Fragment {

	private static final String ARGS_KEY_SIM_READY = "bundle_key_sim_ready";

	/**
	 * SIM readiness is kept in the arguments so it survives the fragment being re-created.
	 */
	public static VerifyFragment newInstance(boolean simReady) {
		Bundle args = new Bundle();
		args.putBoolean(ARGS_KEY_SIM_READY, simReady);
		VerifyFragment fragment = new VerifyFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_verify, container, false);
		view.findViewById(R.id.btn_verify).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Read at click time; when the arguments or the key are missing it is taken as
				// false.
				boolean simReady = getArguments() != null
						&& getArguments().getBoolean(ARGS_KEY_SIM_READY, false);
				SmsDialogFragment dialog = SmsDialogFragment.newInstance(simReady);
				dialog.setUseParentActivity(false);
				// A host that takes the results gets them directly. Otherwise the dialog gets a
				// callback that ignores both outcomes.
				if (getActivity() instanceof SmsDialogFragment.ResultCallback) {
					dialog.setResultCallback((SmsDialogFragment.ResultCallback) getActivity());
				} else {
					dialog.setResultCallback(new SmsDialogFragment.ResultCallback() {
						@Override
						public void success(String phoneNumber, boolean fromNetwork,
								SmsDialogFragment fragment) {
						}

						@Override
						public void failure(String phoneNumber, String obj, boolean isCancel) {
						}
					});
				}
				dialog.show(getFragmentManager(), "sms");
			}
		});
		return view;
	}
}
