/*
 * Shows a roaming help screen with a back control and an entry that opens RoamingHotspotActivity2
 * for a result. An OK result from it is passed straight back to this screen's caller and this
 * screen closes. Umeng session tracking runs only while the stored use_umeng preference equals
 * "1".
 */
package com.chinamobile.cmccwifi;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.chinamobile.cmccwifi.manager.CMCCApplication;
import com.umeng.analytics.MobclickAgent;

public class RoamHelpActivity extends BaseActivity {

	private WebView webView;

	private boolean isUseUmeng;

	public static final String DEFAULT_HELP_PAGE = "file:///android_asset/roam_help.htm";

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题栏
		setContentView(R.layout.roam_help);

		LinearLayout title_back = (LinearLayout) findViewById(R.id.title_back);
		title_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				RoamHelpActivity.this.finish();

			}
		});

		LinearLayout roaming_hotspot_linear = (LinearLayout) findViewById(R.id.roaming_hotspot_linear);
		roaming_hotspot_linear.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(RoamHelpActivity.this, RoamingHotspotActivity2.class);
				startActivityForResult(intent, 0);

			}
		});

	}

	@Override
	protected void onPause() {

		super.onPause();

		// MobClickEventAgent onPause
		if (isUseUmeng) {
			MobclickAgent.onPause(this);
		}

	}

	@Override
	protected void onResume() {

		super.onResume();

		if (((CMCCApplication) getApplication()).getCMCCManager() != null) {

			// The flag is refreshed on each resume and keeps its previous value when the manager
			// is null; onPause uses whatever the last resume set.
			isUseUmeng = "1".equals(((CMCCApplication) getApplication()).getCMCCManager().getMperferce().use_umeng);

		}

		// MobClickEventAgent onResume

		if (isUseUmeng) {
			MobclickAgent.onResume(this);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 0 matches the launch above; any result other than RESULT_OK leaves this
		// screen open.
		if (requestCode == 0) {
			switch (resultCode) {
			case RESULT_OK:
				setResult(RESULT_OK, data);
				finish();
				break;
			default:
				break;
			}
		}
	}

}
