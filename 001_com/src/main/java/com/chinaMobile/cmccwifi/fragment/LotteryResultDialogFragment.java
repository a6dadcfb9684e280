/*
 * Shows the outcome of one lottery draw as a dialog, choosing one of four layouts from the
 * LotteryResultModule passed under the "result" argument. onCreateView reads the phone number,
 * routes by award type to an inflate method, then clears the window background and wires the
 * shared close icon. Each branch records an analytics event through CommonHelper with the same
 * eventParams map. The result and error layouts read the stored lotteryResult, so it must be set
 * before those methods run.
 */
package com.chinamobile.cmccwifi.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.chinamobile.cmccwifi.R;
import com.chinamobile.cmccwifi.datamodule.LotteryResultModule;
import com.chinamobile.cmccwifi.utils.SharedPrefs;
import com.chinamobile.cmccwifi.utils.AccountProvider;
import com.chinamobile.cmccwifi.utils.CommonHelper;
import com.chinamobile.cmccwifi.view.UserSignInDateActivity;
import com.chinamobile.cmccwifi.view.WinningRecordDetailsActivity;

import java.util.HashMap;

public class LotteryResultDialogFragment extends DialogFragment {
	/**
	 * Assigned only when the argument is non-null, and the result view, the error view and the
	 * detail button all read it, so they are reached only from that branch.
	 */
	private LotteryResultModule lotteryResult;
	String phoneNum = "";
	/**
	 * Holds just the phone number and is reused as the extra parameters for every event this
	 * dialog records.
	 */
	HashMap<String, String> eventParams = new HashMap<String, String>();
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The no-title feature must be requested before the dialog's content is set, which happens
		// after onCreateView returns.
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		phoneNum = AccountProvider.getInstance(getActivity())
				.getAccountOfType(5)
				.getName();
		// A missing result shows the same view as a losing draw but is logged as a different
		// event.
		Object lotteryResultObj = getArguments().get("result");
		eventParams.put("phoneNum", phoneNum);
		View view = null;
		
		if (lotteryResultObj == null) {
			view = inflateNothingView(inflater, container);
			CommonHelper.getInstance().recordEvent(getActivity(),
					"abnormal_lucky_disc", phoneNum, eventParams);
		} else {
			lotteryResult = (LotteryResultModule) lotteryResultObj;
			int awardType = lotteryResult.getAwardType();
			// Checked in order: 1 gives the no-prize view, and any value whose decimal text starts
			// with 5 is an error, so 5201 gives the not-enough-score view and 5003 the generic
			// error view. Everything else, such as 2, 3 or 4, becomes a prize view.
			if (awardType == 1) {
				view = inflateNothingView(inflater, container);
				CommonHelper.getInstance().recordEvent(getActivity(),
						"noluck_lucky_disc", phoneNum, eventParams);
			} else if (("" + awardType).indexOf("5") == 0) {
				// 5xxx为错误,5201表示积分不足
				if (awardType == 5201) {
					view = inflateNotEnoughScoreView(inflater, container);
					CommonHelper.getInstance().recordEvent(getActivity(),
							"not_enough_mibi_lucky_disc", phoneNum,
							eventParams);
				} else {
					view = inflateErrorView(inflater, container);
				}
			} else {
				view = inflateResultView(inflater, container, awardType);
			}
		}
		// With a transparent window background, only the inflated layout is drawn, with no default
		// dialog panel behind it.
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// Every layout chosen above must contain iv_close, or the lookup returns null and setting
		// the listener throws.
		setupCloseButton(view);
		return view;
	}
	/**
	 * 展示中奖结果
	 */
	private View inflateResultView(LayoutInflater inflater,
			ViewGroup container, int awardType) {
		View layout = inflater.inflate(R.layout.lottery_result, container);
		ImageView resultIconImg = (ImageView) layout.findViewById(R.id.iv_lotter_result_icon);
		TextView tvResultTip = (TextView) layout.findViewById(R.id.tv_result_tip);
		
		String resultTip = lotteryResult.getResultTips();
		if(awardType == 3){//奖励米币
			resultIconImg.setBackgroundResource(R.drawable.lotter_score_icon);
			SpannableString spanStr = new SpannableString(resultTip);
			// Colors the tip orange from character index 7 to its end, so the tip must be at least
			// 7 characters long for setSpan to accept the range.
			spanStr.setSpan(new ForegroundColorSpan(Color.rgb(255,129,20)), 7, resultTip.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			tvResultTip.setText(spanStr);
			CommonHelper.getInstance().recordEvent(getActivity(),
					"mibi_lucky_disc", phoneNum, eventParams);
		}else{//只显示文字
			resultIconImg.setBackgroundResource(R.drawable.lottery_other_icon);
			tvResultTip.setText(resultTip);
			// Types 2 and 4 each record their own event, and any other prize type shows the text
			// with no event logged.
			if(awardType == 2){
				CommonHelper.getInstance().recordEvent(getActivity(),
						"object_lucky_disc", phoneNum, eventParams);
			}
			if(awardType == 4){
				CommonHelper.getInstance().recordEvent(getActivity(),
						"ticket_lucky_disc", phoneNum, eventParams);
			}
		}

		layout.findViewById(R.id.btn_continue).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dismiss();
					}
				});

		// Passes the whole lotteryResult as a Serializable extra under "detail", then closes the
		// dialog once the activity is started.
		layout.findViewById(R.id.btn_detail).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getActivity(),WinningRecordDetailsActivity.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("detail", lotteryResult);
						intent.putExtras(bundle);
						startActivity(intent);
						dismiss();
					}
				});
		return layout;
	}

	/**
	 * 展示抽奖积分不足View
	 */
	private View inflateNotEnoughScoreView(LayoutInflater inflater,ViewGroup container){
		View view = inflater.inflate(R.layout.lottery_result_score_not_enough, container);
		TextView scoreTv = (TextView) view.findViewById(R.id.tv_lottery_score);
		
		// The per-draw cost is shown only when a value was stored under this key; otherwise the
		// layout's default text stays.
		String scoreNumStr = SharedPrefs.getString(getActivity(), "share_prefer_lucky_score_num", "");
		if(!TextUtils.isEmpty(scoreNumStr)){
			scoreTv.setText(scoreNumStr+"米币/次");
		}
		
		// Unlike the other buttons, this one does not dismiss, so the dialog is still there when
		// the user comes back.
		view.findViewById(R.id.btn_make_score).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getActivity(), UserSignInDateActivity.class);
						startActivity(intent);
					}
				});
		return view;
	}
	
	/**
	 * Reuses the no-prize layout, fills errmsg with lotteryResult's error message, and relabels
	 * the continue button as a confirm button that dismisses.
	 */
	private View inflateErrorView(LayoutInflater inflater, ViewGroup container){
		View layout = inflater.inflate(R.layout.lottery_result_nothing,
				container);
		TextView errorMsg = (TextView) layout.findViewById(R.id.errmsg);
		errorMsg.setText(lotteryResult.getErrorMessage());
		TextView btnContinue = (TextView) layout.findViewById(R.id.btn_continue);
		btnContinue.setText("确定");
		btnContinue.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		return layout;
	}
	/**
	 * 展示谢谢参与界面
	 */
	private View inflateNothingView(LayoutInflater inflater,
			ViewGroup container) {
		View layout = inflater.inflate(R.layout.lottery_result_nothing,
				container);

		layout.findViewById(R.id.btn_continue).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dismiss();
					}
				});
		return layout;
	}
	
	private void setupCloseButton(View view) {
		((ImageView) view.findViewById(R.id.iv_close))
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dismiss();
					}
				});
	}
}
