/*
 * Shows one winning record. The record comes either from a LotteryDrawListModule under
 * "lotteryDrawModule", which is what WinningRecordActivity sends, or from a LotteryResultModule
 * under "detail". onCreate takes the first key that holds a value. bindDetails then fills the
 * award name, time, award text and description from whichever model was set, and wires a button
 * that copies the award text.
 */
package com.chinamobile.cmccwifi.view;

import android.content.Context;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chinamobile.cmccwifi.R;
import com.chinamobile.cmccwifi.activity.BaseActivity;
import com.chinamobile.cmccwifi.datamodule.LotteryDrawListModule;
import com.chinamobile.cmccwifi.datamodule.LotteryResultModule;
import com.chinamobile.cmccwifi.utils.CmccWifiUtils;
import com.chinamobile.cmccwifi.utils.ToastUtil;
import com.chinamobile.cmccwifi.utils.WindowUtils;

public class WinningRecordDetailsActivity extends BaseActivity  {
	private LotteryDrawListModule drawModule;
	private LotteryResultModule resultModule;
	private TextView ticketsView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WindowUtils.applyWindowStyle(this);
		setContentView(R.layout.activity_winning_record_details);
		setTitleText(getString(R.string.lotterydrawdetails_title));
		initBackBtn();
		// getExtras returns null when the intent has no extras, so this screen has to be started
		// with a bundle.
		Bundle bundle = this.getIntent().getExtras();
		// The list model wins when both keys are present. If neither is present, both fields stay
		// null and bindDetails only wires the copy button.
		if (bundle.getSerializable("lotteryDrawModule") != null) {
			drawModule = (LotteryDrawListModule) bundle.getSerializable("lotteryDrawModule");
		} else if (bundle.getSerializable("detail") != null) {
			resultModule = (LotteryResultModule) bundle.getSerializable("detail");
		}
		bindDetails();
	}

	private void bindDetails() {
		LinearLayout ticketsArea = (LinearLayout) findViewById(R.id.tickets_area);
		TextView detailsArea = (TextView) findViewById(R.id.details_area);

		TextView awardName = (TextView)findViewById(R.id.award_name);
		TextView time = (TextView) findViewById(R.id.activity_time);
		ticketsView = (TextView) findViewById(R.id.tickets_show);
		Button btnTicketsCopy = (Button) findViewById(R.id.btn_tickets_copy);
		btnTicketsCopy.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// This is the older text-only clipboard API. It copies whatever ticketsView
				// currently shows, whichever model filled it.
				ClipboardManager cmb = (ClipboardManager) WinningRecordDetailsActivity.this.getSystemService(Context.CLIPBOARD_SERVICE);  
		        cmb.setText(ticketsView.getText().toString());   
				ToastUtil.showShortOk(WinningRecordDetailsActivity.this, "已复制到系统剪贴板");
			}
		});
		
		if (drawModule != null) {
			awardName.setText(drawModule.getActivityName());
			time.setText(drawModule.getActivityTime());
			ticketsView.setText(drawModule.getAwardDetail());
			// The tickets area is made visible only for award type 4. For any other type it keeps
			// the visibility set in the layout.
			if(4 == drawModule.getAwardType())
				ticketsArea.setVisibility(View.VISIBLE);
			if(drawModule.getDesc() != null){
				// Any description containing the letters "br" is treated as HTML. It is passed
				// through toHalfWidth, then normalizePunctuation, then Html.fromHtml. Any other
				// description is shown as plain text.
				if(drawModule.getDesc().contains("br"))
					detailsArea.setText(Html.fromHtml(CmccWifiUtils.normalizePunctuation(CmccWifiUtils.toHalfWidth(drawModule.getDesc()))));
				else 
					detailsArea.setText(drawModule.getDesc());
			}
		} else if (resultModule != null) {
			// The result model is bound the same way, except the award name and create time take
			// the place of the activity name and activity time.
			awardName.setText(resultModule.getAwardName());
			time.setText(resultModule.getCreateTime());
			ticketsView.setText(resultModule.getAwardDetail());
			if(4 == resultModule.getAwardType())
				ticketsArea.setVisibility(View.VISIBLE);
			if(resultModule.getDesc() != null){
				if(resultModule.getDesc().contains("br"))
					detailsArea.setText(Html.fromHtml(CmccWifiUtils.normalizePunctuation(CmccWifiUtils.toHalfWidth(resultModule.getDesc()))));
				else
					detailsArea.setText(resultModule.getDesc());
			}
		}

	}
}
