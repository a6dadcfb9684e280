package com.chinamobile.cmccwifi.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.chinamobile.cmccwifi.R;

/**
 * Waiting dialog shown while a request runs. The text comes from the "tips" argument; a key
 * listener set before show() receives the dialog's key events (callers use it to keep the back key
 * from closing it while they work).
 */
public class ProgressDialogFragment extends DialogFragment {

	private DialogInterface.OnKeyListener keyListener;

	/**
	 * A listener set before show() is kept and applied in onCreateView. One set after the dialog
	 * exists is applied at once.
	 */
	public void setKeyListener(DialogInterface.OnKeyListener keyListener) {
		this.keyListener = keyListener;
		if (getDialog() != null) {
			getDialog().setOnKeyListener(keyListener);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (getDialog() != null) {
			getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
			// Touches outside the dialog never close it. Back still does unless the key listener
			// consumes it.
			getDialog().setCanceledOnTouchOutside(false);
			if (keyListener != null) {
				getDialog().setOnKeyListener(keyListener);
			}
		}
		View view = inflater.inflate(R.layout.fragment_progress_dialog, container, false);
		TextView tipsView = (TextView) view.findViewById(R.id.tv_tips);
		Bundle args = getArguments();
		String tips = args != null ? args.getString("tips") : null;
		// Without a "tips" argument the default please_wait text is shown.
		tipsView.setText(tips != null ? tips : getString(R.string.please_wait));
		return view;
	}
}
