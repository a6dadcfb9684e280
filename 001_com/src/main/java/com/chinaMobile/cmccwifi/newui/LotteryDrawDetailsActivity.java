/*
 * Shows the details of one prize. It takes either a LotteryDrawListModule under
 * "lotteryDrawModule" (sent by the record list) or a LotteryResutlModule under "detail", and
 * "lotteryDrawModule" wins if both are present. The name, time and award detail text are filled
 * from whichever record arrived. The ticket area with its copy button is made visible only when
 * the award type is 4. The description is rendered as HTML when it contains "br".
 */
package com.chinamobile.cmccwifi.newui;

import android.content.Context;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chinamobile.cmccwifi.activity.BaseActivity;
import com.chinamobile.cmccwifi.R;
import com.chinamobile.cmccwifi.datamodule.LotteryDrawListModule;
import com.chinamobile.cmccwifi.datamodule.LotteryResutlModule;
import com.chinamobile.cmccwifi.utils.ToastUtil;
import com.chinamobile.cmccwifi.utils.Utils;

public class LotteryDrawDetailsActivity extends BaseActivity {
	private TextView awardName;
	private TextView activityTime;
	private TextView ticketsShow;
	private Button ticketsCopy;
	private TextView detailsArea;
	private LotteryDrawListModule lotteryDrawModule;
	private LinearLayout linearLayout;
	private LotteryResutlModule lottreyResutl;
	@Override
	protected void onPause() {
		super.onPause();
		Utils.MobclickAgentonPause(this);
	}
			
	@Override
	protected void onResume() {
		super.onResume();
		Utils.MobclickAgentonResume(this);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lotterydraw_details);
		setTitleText(getString(R.string.lotterydrawdetails_title));
		initBackBtn();
		// Assumes the intent carries extras; getExtras() returns null otherwise. If neither key is
		// set, both records stay null and the screen shows only the layout defaults.
		Bundle b = this.getIntent().getExtras();
		if(b.getSerializable("lotteryDrawModule")!=null) {
			lotteryDrawModule = (LotteryDrawListModule)b.getSerializable("lotteryDrawModule");
		} else if(b.getSerializable("detail")!=null) {
			lottreyResutl = (LotteryResutlModule)b.getSerializable("detail");
		}
		
		initView();
	}
	
	private void initView() {
		linearLayout = (LinearLayout)findViewById(R.id.tickets_area);
		detailsArea = (TextView)findViewById(R.id.details_area);
		awardName = (TextView)findViewById(R.id.award_name);
		activityTime = (TextView)findViewById(R.id.activity_time);
		ticketsShow = (TextView)findViewById(R.id.tickets_show);
		ticketsCopy = (Button)findViewById(R.id.btn_tickets_copy);
		
		// The listener is attached whether or not the area is visible. It copies whatever
		// ticketsShow currently displays, using the older android.text.ClipboardManager API.
		ticketsCopy.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE); 
				cmb.setText(ticketsShow.getText().toString());  
				ToastUtil.showShortOk(LotteryDrawDetailsActivity.this, "\u5df2\u590d\u5236\u5230\u7cfb\u7edf\u526a\u8d34\u677f");
			}
		});
		if(lotteryDrawModule !=null) {
			awardName.setText(lotteryDrawModule.getActivityName());
			activityTime.setText(lotteryDrawModule.getActivityTime());
			ticketsShow.setText(lotteryDrawModule.getAwardDetail());
			// For any other award type, the ticket area keeps the visibility set in the layout.
			if(4 == lotteryDrawModule.getAwardType()) {
				linearLayout.setVisibility(View.VISIBLE);
			}
			if(lotteryDrawModule.getDesc() != null) {
				// indexOf("br") matches any text containing "br", not only tags. The text is
				// passed through ToDBC, then stringFilter, and only then parsed by Html.fromHtml.
				if((lotteryDrawModule.getDesc().indexOf("br")) != -1) {//这行中的br是html的换行符 		
					detailsArea.setText(Html.fromHtml(Utils.stringFilter(Utils.ToDBC(lotteryDrawModule.getDesc()))));
				} else {
					detailsArea.setText(lotteryDrawModule.getDesc());
				}
			}
			
		} else if(lottreyResutl != null) {
			// This record type supplies award name and creation time in place of activity name and
			// activity time.
			awardName.setText(lottreyResutl.getAwardName());
			activityTime.setText(lottreyResutl.getCreateTime());
			ticketsShow.setText(lottreyResutl.getAwardDetail());
			if(4 == lottreyResutl.getAwardType()) {
				linearLayout.setVisibility(View.VISIBLE);
			}
			if(lottreyResutl.getDesc() != null) {
				if((lottreyResutl.getDesc().indexOf("br")) != -1) {//这行中的br是html的换行符 		
					detailsArea.setText(Html.fromHtml(Utils.stringFilter(Utils.ToDBC(lottreyResutl.getDesc()))));
				} else {
					detailsArea.setText(lottreyResutl.getDesc());
				}
			}
			
		}
	}
	


}
