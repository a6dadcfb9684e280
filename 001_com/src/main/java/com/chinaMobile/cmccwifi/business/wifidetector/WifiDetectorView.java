/*
 * Shows a one-line WLAN status banner: a black text label pinned left and a black button pinned
 * right, both vertically centred over a drawable background. Each state method with a body makes
 * the banner visible and overwrites the label text. It then either hides the button, or relabels
 * it and installs a new click listener that calls into CMCCWifiDetectorControl. The label and
 * button are the only shared state, so whichever state method ran last decides what is shown.
 * hiddenDetectorView hides the whole banner, and any later state method with a body shows it
 * again.
 */
package com.chinamobile.cmccwifi.business.wifidetector;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chinamobile.cmccwifi.R;

/**
 * [自定义View][wifi检测View]
 * 
 */
public class WifiDetectorView extends RelativeLayout {

	/**
	 * Left-aligned message text; every state method with a body replaces it, so earlier messages
	 * never pile up.
	 */
	private TextView stateView; // 状态
	/**
	 * Right-aligned action button, shown only by the two wifi-off states, the open-failed state
	 * and the disconnected-on-login-or-stage state, each of which sets its own label and listener.
	 */
	private Button operaterView;// 操作

	public WifiDetectorView(Activity activity) {
		super(activity);
		// Full parent width and content height, so the banner height follows the taller of the
		// label and the button.
		LayoutParams layoutParams = new LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		this.setLayoutParams(layoutParams);
		this.setBackgroundResource(R.drawable.bg_detector);

		stateView = new TextView(activity);
		stateView.setTextColor(Color.BLACK);
		LayoutParams stateViewParams = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		stateViewParams.addRule(RelativeLayout.CENTER_VERTICAL);
		stateViewParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		this.addView(stateView, stateViewParams);

		operaterView = new Button(activity);
		operaterView.setTextColor(Color.BLACK);
		operaterView.setBackgroundResource(R.drawable.btn1_detector);
		operaterView.setGravity(Gravity.CENTER);
		LayoutParams operaterViewParams = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		operaterViewParams.addRule(RelativeLayout.CENTER_VERTICAL);
		operaterViewParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		this.addView(operaterView, operaterViewParams);
		// setPadding takes pixels: 10 on the left and right, none on top and 5 at the bottom.
		this.setPadding(10, 0, 10, 5);
	}

	/**
	 * 飞行模式提示
	 */
	public void setStateFightOn() {

		this.setVisibility(View.VISIBLE);
		stateView.setText("飞行模式下无法使用WLAN,请关闭飞行模式");

		// INVISIBLE rather than GONE keeps the button's space in the layout, so the banner keeps
		// the same height whether or not the button shows; an invisible view also receives no
		// clicks, so a listener left from an earlier state cannot fire.
		operaterView.setVisibility(View.INVISIBLE);
	}

	/**
	 * @param wifiDetectorControl
	 */
	public void setStateWifiOffPageList(
			final CMCCWifiDetectorControl wifiDetectorControl) {

		this.setVisibility(View.VISIBLE);
		stateView.setText("WLAN开关已关闭，请打开");

		operaterView.setText("打开");
		operaterView.setVisibility(View.VISIBLE);
		// Replaces any listener from an earlier state, so a click only runs this state's action.
		operaterView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				// The control is asked to turn WLAN on first, and only then does the banner switch
				// to the opening text; the login/stage variant below does the same two steps in
				// the reverse order.
				wifiDetectorControl.openWifiMsg(); // 打开wifi
				openingWifi(); // 当前缓冲状态
			}
		});
	}

	/**
	 * @param wifiDetectorControl
	 */
	public void setStateWifiOffPageLoginOrStage(String message,
			final CMCCWifiDetectorControl wifiDetectorControl) {

		this.setVisibility(View.VISIBLE);
		stateView.setText("WLAN开关已关闭，请打开");

		operaterView.setText("打开");
		operaterView.setVisibility(View.VISIBLE);
		operaterView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				// Here the opening text is shown before the control is asked to turn WLAN on.
				openingWifi(); // 当前缓冲状态
				wifiDetectorControl.openWifiMsg(); // 打开wifi
			}
		});
	}

	/**
	 * 正在打开wifi
	 */
	public void openingWifi() {
		this.setVisibility(View.VISIBLE);
		stateView.setText("正在打开WLAN开关...");

		operaterView.setVisibility(View.INVISIBLE);
	}

	/**
	 * Retry state after a failed WLAN switch-on; a click repeats the request through the control
	 * and then shows the opening text again.
	 */
	public void openWifiFalse(final CMCCWifiDetectorControl wifiDetectorControl) {

		this.setVisibility(View.VISIBLE);
		stateView.setText("WLAN开关打开失败");

		operaterView.setText("重试");
		operaterView.setVisibility(View.VISIBLE);
		operaterView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				wifiDetectorControl.openWifiMsg();
				openingWifi();
			}
		});
	}

	/**
	 * 正在扫描wifi
	 */
	public void scaningWifi() {
		this.setVisibility(View.VISIBLE);
		stateView.setText("正在扫描WLAN网络...");

		operaterView.setVisibility(View.INVISIBLE);
	}

	public void scanWifiFalse() {
	}

	/**
	 * 正在获取网络参数
	 */
	public void perLoging() {
		this.setVisibility(View.VISIBLE);
		stateView.setText("正在获取网络参数...");

		operaterView.setVisibility(View.INVISIBLE);
	}

	/**
	 * 正在获取网络参数失败
	 */
	public void perLogingError() {
		this.setVisibility(View.VISIBLE);
		stateView.setText("网络参数获取失败");

		operaterView.setVisibility(View.INVISIBLE);
	}

	/**
	 * 正在连接wifi
	 */
	public void connectingWifi(String SSID) {
		this.setVisibility(View.VISIBLE);
		// String concatenation turns a null SSID into the text null rather than throwing.
		stateView.setText("正在连接" + SSID + "...");

		operaterView.setVisibility(View.INVISIBLE);
	}

	/**
	 * 联网成功 提示连接已连接 wifi
	 * 
	 * @param SSID
	 */
	public void connedMyWifi(String SSID) {
		this.setVisibility(View.VISIBLE);
		stateView.setText(SSID + "连接成功");

		operaterView.setVisibility(View.INVISIBLE);
	}

	/**
	 * 连接失败
	 * 
	 * @param SSID
	 */

	public void connetFalse(String SSID) {
		this.setVisibility(View.VISIBLE);
		stateView.setText(SSID + "连接失败,请重试");

		operaterView.setVisibility(View.INVISIBLE);
	}

	/**
	 * 未登录前 点击停止连接
	 * 
	 * @param SSID
	 */

	public void disconnecting(String SSID) {
		this.setVisibility(View.VISIBLE);
		stateView.setText(SSID + "正在断开...");

		operaterView.setVisibility(View.INVISIBLE);
	}

	/**
	 * 当前状态在无线网络列表 登陆前 连接失败或断开
	 * 
	 * @param nettype
	 */
	public void cmccDisconnectPageList(
			final CMCCWifiDetectorControl wifiDetectorControl, String nettype) {
		this.setVisibility(View.VISIBLE);
		stateView.setText(nettype + "连接失败,请重试");

		operaterView.setVisibility(View.INVISIBLE);
	}

	/**
	 * @param wifiDetectorControl
	 * @param nettype
	 */
	public void cmccDisconnectPageLoginOrStage(
			final CMCCWifiDetectorControl wifiDetectorControl, String nettype) {
		this.setVisibility(View.VISIBLE);
		stateView.setText(nettype + "已断开,请返回重连");

		operaterView.setText("返回");
		operaterView.setVisibility(View.VISIBLE);
		operaterView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				// true is passed to backToList, and the banner is then hidden, so it stays hidden
				// until the next state method with a body runs.
				wifiDetectorControl.backToList(true);
				hiddenDetectorView();
			}
		});
	}

	/**
	 * [连接时提示 连接中或连接成功]
	 * 
	 * @param cmcc_type
	 * @return void [返回类型]
	 */
	public void connedCmccToLogin(String cmcc_type) {
		this.setVisibility(View.VISIBLE);
		stateView.setText(cmcc_type + "连接成功 , 请登录");

		operaterView.setVisibility(View.INVISIBLE);
	}

	/**
	 * [提示标题,网络名称，状态]
	 * 
	 * @param nettype
	 * @return void [返回类型]
	 */
	public void loginingCmcc(String nettype) {
		this.setVisibility(View.VISIBLE);
		stateView.setText(nettype + "正在登录...");

		operaterView.setVisibility(View.INVISIBLE);
	}

	/**
	 * [状态改变,点击登录后登录不成功； 或登陆后断线]
	 * 
	 * @param nettype
	 * @return void [返回类型]
	 */

	public void cmccOffLinePageList(String nettype) {
		this.setVisibility(View.VISIBLE);
		stateView.setText(nettype + "已断开，请重新登录");

		operaterView.setVisibility(View.INVISIBLE);
	}

	/**
	 * 在认证页面提示 登录失败
	 * 
	 * @param nettype
	 */
	public void cmccOffLinePageStage(String nettype) {
		this.setVisibility(View.VISIBLE);
		stateView.setText(nettype + "已断开，请返回重连");

		operaterView.setVisibility(View.INVISIBLE);
	}

	/**
	 * 认证页面 提示已断开
	 * 
	 * @param nettype
	 */
	public void auotDisConnetedPageStage(String nettype) {
		this.setVisibility(View.VISIBLE);
		stateView.setText(nettype + "已断开");

		operaterView.setVisibility(View.INVISIBLE);
	}

	/**
	 * 登陆成功后 在列表中 自动断开后 重新连接
	 * 
	 * @param nettype
	 */
	public void cmccReturnOnlinePageList(String nettype) {
		this.setVisibility(View.VISIBLE);
		stateView.setText(nettype + "已恢复 ");

		operaterView.setVisibility(View.INVISIBLE);
	}

	/**
	 * 登陆成功后在认证界面 自动恢复
	 * 
	 * @param nettype
	 */
	public void cmccReturnOnlinePageStage(String nettype) {
		this.setVisibility(View.VISIBLE);
		stateView.setText(nettype + "已恢复 ");

		operaterView.setVisibility(View.INVISIBLE);
	}

	public void hiddenDetectorView() {
		// WifiDetectorView.this is the same object as this here; INVISIBLE keeps the banner's
		// space in its parent layout.
		WifiDetectorView.this.setVisibility(View.INVISIBLE);
	}
}
