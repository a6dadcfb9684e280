package com.chinamobile.cmccwifi.fragment;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.chinamobile.cmccwifi.R;
import com.chinamobile.cmccwifi.callback.RetryListener;

/**
 * Asks to confirm the "msg" argument: OK calls the listener's onRetry, Cancel its onGiveUp.
 */
public class ConfirmDialogFragment extends DialogFragment {

	/**
	 * This is a plain field, so it is not restored when the system re-creates the dialog. Without
	 * it both buttons only dismiss.
	 */
	private RetryListener retryListener;

	public void setRetryListener(RetryListener retryListener) {
		this.retryListener = retryListener;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (getDialog() != null) {
			// The window feature must be requested before the dialog's content is attached, which
			// happens after onCreateView returns.
			getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		}
		View view = inflater.inflate(R.layout.dialog_message, container, false);
		TextView msgView = (TextView) view.findViewById(R.id.tips_content);
		Bundle args = getArguments();
		msgView.setText(args != null ? args.getString("msg") : null);
		view.findViewById(R.id.button_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With a listener set, neither button closes the dialog itself; the listener must
				// dismiss it.
				if (retryListener != null) {
					retryListener.onRetry();
				} else {
					dismissAllowingStateLoss();
				}
			}
		});
		view.findViewById(R.id.button_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (retryListener != null) {
					retryListener.onGiveUp();
				} else {
					dismissAllowingStateLoss();
				}
			}
		});
		return view;
	}
}
