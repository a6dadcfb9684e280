/*
 * Shows a grid calendar for the current month, marks the days on which the account signed in, lets
 * the user check in for today and shows a sponsor advert. onCreate creates the dialog fragments
 * and shows the progress dialog, then runs initViews, which creates the day list and adapter;
 * initCalendar, which fills the grid and starts the sign-in query; and initAdvert, which uses the
 * cached advert or requests one. Background threads pass the one Handler to the manager calls, and
 * the Handler updates the UI by message code: 1 for the sign-in list, 2 for an error, 3 for
 * adverts, and 101 or 102 for the check-in result. signDays is shared by reference between the
 * grid builder, the adapter and message 1. The adapter also disables the check-in button when
 * today is marked.
 */
package com.chinamobile.cmccwifi.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.chinaMobile.MobileAgent;
import com.chinamobile.cmccwifi.manager.CMCCApplication;
import com.chinamobile.cmccwifi.R;
import com.chinamobile.cmccwifi.activity.BaseActivity;
import com.chinamobile.cmccwifi.business.PushMarketingManager;
import com.chinamobile.cmccwifi.datamodule.CheckinModule;
import com.chinamobile.cmccwifi.datamodule.ReqPushBizMsgModule;
import com.chinamobile.cmccwifi.datamodule.ScoreActivitesAdvert;
import com.chinamobile.cmccwifi.datamodule.UserSignInListModule;
import com.chinamobile.cmccwifi.fragment.CheckinDialogFragment;
import com.chinamobile.cmccwifi.fragment.ProgressDialogFragment;
import com.chinamobile.cmccwifi.manager.CMCCManager;
import com.chinamobile.cmccwifi.manager.FreeBizModule;
import com.chinamobile.cmccwifi.manager.PerferceConfiger;
import com.chinamobile.cmccwifi.response.ResponseHeader;
import com.chinamobile.cmccwifi.response.SessionInfo;
import com.chinamobile.cmccwifi.response.SignInListParser;
import com.chinamobile.cmccwifi.utils.AccountProvider;
import com.chinamobile.cmccwifi.utils.CmccWifiUtils;
import com.chinamobile.cmccwifi.utils.ImageLoaderManager;
import com.chinamobile.cmccwifi.utils.JsonUtils;
import com.chinamobile.cmccwifi.utils.LogUtil2;
import com.chinamobile.cmccwifi.utils.SharedPrefs;
import com.chinamobile.cmccwifi.utils.ToastUtil;
import com.chinamobile.cmccwifi.utils.WifiUtils;
import com.chinamobile.cmccwifi.utils.WindowUtils;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

//签到日历列表activity
public class UserSignInDateActivity extends BaseActivity {
	/**
	 * Reused for every rule-link click event; the same single key is put each time.
	 */
	private HashMap<String, String> clickParams = new HashMap<String, String>();
	/**
	 * Used only by doCheckIn's 300 ms double-tap guard.
	 */
	private long lastClickTime = 0;
	private TextView dayCoinText;
	private TextView supplierText;
	private ImageView adImage;
	private NoScrollGridView dateGrid;
	/**
	 * Grid cells in order: one blank cell ("") per weekday before the 1st, then the day numbers as
	 * unpadded strings.
	 */
	private List<SignInDay> signDays;
	private LayoutInflater inflater;
	private SignInDateAdapter dateAdapter;
	private Button checkinButton;
	private CMCCManager manager;
	private ProgressDialogFragment progressDialog;
	private PerferceConfiger prefs;
	private Context context;
	/**
	 * Sent with every sign-in list query; 31 covers every day of any month.
	 */
	private int pageSize = 31;
	private int pageIndex = 1;
	private CheckinDialogFragment checkinDialog;
	/**
	 * Today's day of the month without padding, for example "7".
	 */
	private String todayDate;
	private String checkBottomFlag;
	private int pendingCount = 0;
	/**
	 * Holds the SSID returned by WifiUtils.getConnectedSsid; it is sent with the advert request
	 * and the check-in click event.
	 */
	private String userPhone;

	/**
	 * Created with the activity on the main thread, so handleMessage runs on the UI thread even
	 * when messages come from the worker threads.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				SignInListParser signInListParser = (SignInListParser) msg.obj;
				List<UserSignInListModule> signInList = signInListParser
						.getSignInList();

				// A null list only dismisses the progress dialog and leaves the grid unmarked.
				if (signInList == null) {
					progressDialog.dismissAllowingStateLoss();
					break;
				} else if (signInList.size() != 0) {
					int day = signInList.size();
					
					// The total is kept as a string and each non-null score is added with
					// parseInt, so scores "5" and "10" give "15"; a non-numeric score throws
					// NumberFormatException.
					String user_signin_coin = "0";
					
					for (int i = 0; i < day; i++) {
						
						if(signInList.get(i).getSignin_scroe()!=null){
							user_signin_coin = String.valueOf
									(Integer.parseInt(user_signin_coin)
											+Integer.parseInt(signInList.get(i).getSignin_scroe()));
						}

						LogUtil2.logInfo("XZZ_TEST", "UserSignInDateActivity---user_signin_coin = "+Integer.parseInt(user_signin_coin));

						for (int j = 0; j < signDays.size(); j++) {
							SignInDay indays = signDays.get(j);
							String nowday = indays.getDay();

							// The match is by string, so a signin_day must use the grid's unpadded
							// form ("7", not "07"); the matched cell is put back at the same
							// index, so the list keeps its size and order.
							if (signInList.get(i).getSignin_day().equals(nowday)) {
								indays.setSigned(true);
								indays.setDay(nowday);
								signDays.remove(j);
								signDays.add(j, indays);
							}
						}
					}

					// Setting the adapter again rebinds every cell, and binding today's signed
					// cell disables the check-in button.
					dateAdapter.setDays(signDays);
					dateAdapter.notifyDataSetChanged();
					dateGrid.setAdapter(dateAdapter);
                    
					// $day becomes the number of records and $coin the summed score with the 米币
					// suffix; three records worth 15 in total give 3 and "15米币".
					dayCoinText.setText(Html.fromHtml(UserSignInDateActivity.this.getString(R.string.user_sign_day_coin)
							.replace("$day", String.valueOf(day))
							.replace("$coin", user_signin_coin+"米币")));

					progressDialog.dismissAllowingStateLoss();

				} else if (signInList.size() == 0) {
					int day = signInList.size();
					dayCoinText.setText(Html.fromHtml(UserSignInDateActivity.this.getString(R.string.user_sign_day_coin)
							.replace("$day", String.valueOf(day))
							.replace("$coin", "0米币")));

					progressDialog.dismissAllowingStateLoss();
				}
				break;

			// Shows the server's message, or the no-internet tip when there is none, then closes
			// the activity.
			case 2:
				if (msg.obj != null) {
					ResponseHeader respHeader = (ResponseHeader) msg.obj;
					ToastUtil.showShortTip(UserSignInDateActivity.this, respHeader.getErrorMessage());
					CmccWifiUtils.logMessage("网络返回错误"+": "+respHeader.getErrorMessage());
				} else {
					ToastUtil.showShortTip(UserSignInDateActivity.this, getString(R.string.score_no_internet));
				}
				finish();
				break;

			case 3:
				if (msg.obj != null) {
					List<ScoreActivitesAdvert> adList = (List<ScoreActivitesAdvert>) msg.obj;
					// Only the first advert is used; its detail text is also stored as the sign-in
					// rule under "share_prefer_signin_rule".
					if (adList.size() > 0) {
						ScoreActivitesAdvert adBeans = adList.get(0);
						if (adBeans.getImgDesc() != null) {
							supplierText.setText("本次签到由" + adBeans.getImgDesc() + "赞助提供");
						}
                        SharedPrefs.putString(UserSignInDateActivity.this,"share_prefer_signin_rule",adBeans.getUsersignin_area());
						if (adBeans.getImgUrl() != null) {

							ImageLoaderManager.getInstance(context).
							loadImage(adBeans.getImgUrl(),
									new ImageLoader.ImageListener() {

										@Override
										public void onErrorResponse(VolleyError error) {
										}

										@Override
										public void onResponse(
												ImageLoader.ImageContainer response,
												boolean isImmediate) {

											// Volley's ImageLoader can call onResponse first with
											// isImmediate true and a null bitmap when the image is
											// not cached, which clears the view until the loaded
											// bitmap arrives; load errors leave the image as it
											// was.
											adImage.setImageBitmap(response.getBitmap());

										}
									});
						}
					}
				}
				break;

			case 101:

				manager.mobclickAgentOnEvent(UserSignInDateActivity.this,
						"query_checkIn_success", null);
				MobileAgent.onEvent(UserSignInDateActivity.this, "query_checkIn_success");

				CmccWifiUtils.reportEvent(UserSignInDateActivity.this, "query_checkIn_success",new String[]{""});

				// The same CheckinDialogFragment created in onCreate is given the result module
				// and the button id, then added without a state check so a late result does not
				// throw.
				CheckinModule checkinMoudle = (CheckinModule) msg.obj;
				Bundle datas = new Bundle();
				datas.putSerializable("checkinMoudle", checkinMoudle);
				datas.putInt("ClickID", checkinButton.getId());
				datas.putInt("tag", 1);
				checkinDialog.setArguments(datas);
				getSupportFragmentManager().beginTransaction().add(checkinDialog, "checkinSuccess").commitAllowingStateLoss();
				checkinButton.setBackgroundResource(R.drawable.btn_grey_release);
				checkinButton.setText("已签到");
				checkinButton.setEnabled(false);
				// Reloads the month so today's cell gets its marker.
				loadSignInList();
				break;
			case 102:

				manager.mobclickAgentOnEvent(UserSignInDateActivity.this, "query_checkIn_fail",null);
				MobileAgent.onEvent(UserSignInDateActivity.this, "query_checkIn_fail");
				CmccWifiUtils.reportEvent(UserSignInDateActivity.this, "query_checkIn_fail",new String[]{""});

				if (msg.obj != null) {
					SessionInfo sessionInfo = (SessionInfo) msg.obj;
					// Status 4101 takes the success-dialog path with the server's message and
					// reloads the list; the button stays disabled from doCheckIn.
					if (sessionInfo.getStatus() == 4101) {
						CheckinModule moudle = new CheckinModule();
						moudle.setCheckinedInfo(sessionInfo.getMessage());
						Bundle dataSets = new Bundle();
						dataSets.putSerializable("checkinMoudle", moudle);
						dataSets.putInt("ClickID", checkinButton.getId());
						dataSets.putInt("tag", 1);
						checkinDialog.setArguments(dataSets);
						getSupportFragmentManager().beginTransaction().add(checkinDialog, "checkinSuccess").commitAllowingStateLoss();
						loadSignInList();
					} else {
						ToastUtil.showLongTip(UserSignInDateActivity.this, getString(R.string.activities_check_in_fail));
						// Any other failure, or a missing response, enables the button again so
						// the user can retry.
						checkinButton.setEnabled(true);
					}
				} else {
					ToastUtil.showShortTip(UserSignInDateActivity.this, getString(R.string.score_no_internet));
					checkinButton.setEnabled(true);
				}
				break;
			}
		}
	};

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		WindowUtils.setupWindow(this);
		setContentView(R.layout.activity_user_signin_date);
		context = this;
		userPhone = WifiUtils.getConnectedSsid(this);
		initBackBtn();
		manager = ((CMCCApplication) getApplication()).getCMCCManager();
		prefs = manager.getMperferce();

		if (manager == null) {
			finish();
			return;
		}

		// Both fragments are created before any loading starts, because messages 1, 101 and 102
		// use them.
		checkinDialog = new CheckinDialogFragment();
		checkinDialog.setCancelable(false);
		progressDialog = new ProgressDialogFragment();
		Bundle args = new Bundle();
		args.putString("tips", getString(R.string.please_wait));
		progressDialog.setArguments(args);
		// Shown before the list query starts; message 1 dismisses it.
		progressDialog.show(getSupportFragmentManager(),
				ProgressDialogFragment.class.getSimpleName());

		initViews();

		initCalendar();

		initAdvert();
	}

	private void initViews() {
		dateGrid = (NoScrollGridView) findViewById(R.id.date);
		checkinButton = (Button) findViewById(R.id.checkin);
		checkinButton.setEnabled(true);
		supplierText = (TextView) findViewById(R.id.user_signin_supplier);
		dayCoinText = (TextView) findViewById(R.id.user_signin_day);
		TextView yearMonth = (TextView) findViewById(R.id.year_month);
		adImage = (ImageView) findViewById(R.id.user_signin_ad);
		TextView tv_checkin_rule= (TextView) findViewById(R.id.user_signin_area);
		ScrollView scrollView=(ScrollView) findViewById(R.id.user_sign_scrollView);
		scrollView.setFocusable(false);
		tv_checkin_rule.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				clickParams.put("click_checkin_rule",
						"click_checkin_rule");
				CmccWifiUtils.reportEventWithMap(
						UserSignInDateActivity.this, "click_checkin_rule",
						clickParams);

				Intent intent = new Intent(UserSignInDateActivity.this,
						UserSignInRuleActivity.class);
				startActivity(intent);

			}
		});

		signDays = new ArrayList<SignInDay>();
		dateAdapter = new SignInDateAdapter(this);
		inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

		String checkInTime = SharedPrefs.getString(this,
				"share_prefer_check_in_time_score", "");
		Calendar cd = Calendar.getInstance();
		todayDate = Integer.toString(cd.get(Calendar.DAY_OF_MONTH));
		// Calendar.MONTH counts from zero, hence the +1; March is shown as the year, a dot and
		// "3".
		yearMonth.setText(cd.get(Calendar.YEAR) + "." + (cd.get(Calendar.MONTH)+1));

		// Records today's day of the month under "share_prefer_check_in_time_score"; doCheckIn
		// writes the same value again.
		if (checkInTime != todayDate) {
			SharedPrefs.putString(this, "share_prefer_check_in_time_score",
					todayDate);
		}

		checkBottomFlag = SharedPrefs.getString(this,
				"share_prefer_check_bottom", "");

		checkinButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				manager.mobclickAgentOnEvent(UserSignInDateActivity.this, "click_checkin", null);
				MobileAgent.onEvent(UserSignInDateActivity.this, "click_checkin");
				CmccWifiUtils.reportEvent(UserSignInDateActivity.this, "click_checkin", new String[]{""});
				doCheckIn();
			}
		});
	}

	/**
	 * DAY_OF_WEEK runs from 1 (Sunday) to 7, so firstdayOfWeek - 1 blank cells put the 1st under
	 * its weekday with Sunday as the first column. roll(DATE, -1) from the 1st wraps to the
	 * month's last day without changing the month, which gives the month length. For a 30-day
	 * month starting on Wednesday (4), there are 3 blanks and 33 cells; cell 3 is day "1" (3 - 4 +
	 * 2) and cell 32 is day "30".
	 */
	public void initCalendar() {
		final Calendar monthTime = Calendar.getInstance();
		monthTime.set(Calendar.DAY_OF_MONTH, 1);
		final int firstdayOfWeek = monthTime.get(Calendar.DAY_OF_WEEK);
		monthTime.set(Calendar.DAY_OF_MONTH, 1);
		monthTime.roll(Calendar.DATE, -1);
		int maxDate = monthTime.get(Calendar.DATE);
		int calendarDay = maxDate + firstdayOfWeek - 1;

		for (int i = 0; i < calendarDay; i++) {
			SignInDay day = new SignInDay();
			if (i < firstdayOfWeek - 1) {
				day.setDay("");
				day.setSigned(false);
				signDays.add(i, day);
			} else {
				day.setSigned(false);
				day.setDay(String.valueOf(i - firstdayOfWeek+2));
				signDays.add(i, day);
			}
		}

		dateAdapter.setDays(signDays);
		dateGrid.setAdapter(dateAdapter);
		loadSignInList();
	}

	private void loadSignInList() {

		// The query runs off the UI thread; results come back through the handler passed to it.
		new Thread() {
			@Override
			public void run() {
				manager.UserSignInDrawList("wlan.10086.cn", handler, UserSignInDateActivity.this, pageIndex,pageSize);
			}

		}.start();
	}

	class SignInDateAdapter extends BaseAdapter {
		private List<SignInDay> days = new ArrayList<SignInDay>();

		public SignInDateAdapter(Context context) {

		}

		/**
		 * Keeps the caller's list itself, so later changes to signDays show up after
		 * notifyDataSetChanged.
		 */
		public void setDays(List<SignInDay> days) {
			this.days = days;
		}

		@Override
		public int getCount() {
			return days.size();
		}

		@Override
		public Object getItem(int position) {
			return days.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("ViewHolder")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = inflater.inflate(R.layout.user_signin_date_item, null);
			SignInDay day = days.get(position);
			String time = day.getDay();
			boolean sign = day.isSigned();
			TextView dateText = (TextView) view.findViewById(R.id.dateText);
			dateText.setText(day.getDay());
			ImageView signin_already_iv = (ImageView) view.findViewById(R.id.user_signin_already_iv);

			// Compared with the current day each time a cell binds: earlier days turn gray, signed
			// days show the marker, and a signed today also locks the check-in button.
			Calendar canlender = Calendar.getInstance();
			int cmpTime = canlender.get(Calendar.DAY_OF_MONTH);

			// Blank cells are skipped so parseInt only sees day numbers.
			if (time != "") {
				int dateTime = Integer.parseInt(time);
				if (dateTime < cmpTime) {
					dateText.setTextColor(Color.GRAY);
				}
				if (sign) {
					if (dateTime == cmpTime) {
						dateText.setTextColor(getResources().getColor(R.color.color_329af3));
						signin_already_iv.setVisibility(View.VISIBLE);
						checkinButton.setBackgroundResource(R.drawable.btn_grey_release);
						checkinButton.setText("已签到");
						checkinButton.setEnabled(false);
					} else {
						signin_already_iv.setVisibility(View.VISIBLE);
					}
				}
			}
			return view;
		}
	}

	/**
	 * Requests the sign-in advert resource with an empty lastTime. The callback builds one
	 * ScoreActivitesAdvert per FreeBizModule under the same resource key, caches the list and
	 * posts it as message 3. A null header or a non-zero code posts nothing.
	 */
	public void loadAdvert() {

		List<ReqPushBizMsgModule> paramList = new ArrayList<ReqPushBizMsgModule>();
		ReqPushBizMsgModule paramModule = new ReqPushBizMsgModule();

		// 签到广告资源编码
		paramModule.resourceCode = "CP0230000005";
		paramModule.lastTime = "";
		paramList.add(paramModule);

		CmccWifiUtils.logWarning("4-1访问支撑平台");
		final long startTime=System.currentTimeMillis();
		PushMarketingManager pushMrktMgr = new PushMarketingManager();

		pushMrktMgr.startVideoRequest(this, manager.getCmccState(), prefs,paramList, new PushMarketingManager.PushBizCallback() {

			@Override
			public void onPushResult(ResponseHeader respHeader, Map<String, List> bizset) {

				if (respHeader != null && respHeader.getCode() == 0) {
				/*成功获取数据，则开始解析数据*/
					if (bizset != null) {
						List<ScoreActivitesAdvert> adList = new ArrayList<ScoreActivitesAdvert>();
						List dataList = bizset.get("CP0230000005");
						if (dataList != null && dataList.size() > 0) {
							for (int i = 0; i < dataList.size(); i++) {
								FreeBizModule bizModule = (FreeBizModule) dataList.get(i);
								ScoreActivitesAdvert adbean = new ScoreActivitesAdvert();

								CmccWifiUtils.logWarning("4-2得到广告信息 resourceId="+bizModule.getResouceid());
								CmccWifiUtils.logWarning("4访问支撑平台，得到广告信息  Time="+(System.currentTimeMillis()-startTime)+"ms");

								adbean.setImgUrl(bizModule.getImgURL(UserSignInDateActivity.this));
								adbean.setImgDesc(bizModule.getImgMark());
								adbean.setUsersignin_area(bizModule.getImgDetail());
								adList.add(adbean);
							}
						}
						// The list is cached and posted even when it is empty; message 3 does
						// nothing with an empty list, and initAdvert later treats the cached empty
						// list as a reason to request again.
						if (adList.size() >= 0) {
							saveAdCache(adList);
							handler.sendMessage(handler.obtainMessage(3, adList));
						} else {
							handler.sendMessage(handler.obtainMessage(3, null));
						}
					} else {
						handler.sendMessage(handler.obtainMessage(3, null));
					}
				}
			}
		}, userPhone, false, "");

		manager.getCheckInSupportAd(this);
	}

	/**
	 * Holds one grid cell: the day number as a string, or "" for a leading blank, and whether it
	 * is signed.
	 */
	class SignInDay implements Serializable {
		String day;
		boolean signed;

		public String getDay() {
			return day;
		}

		public void setDay(String day) {
			this.day = day;
		}

		public boolean isSigned() {
			return signed;
		}

		public void setSigned(boolean signed) {
			this.signed = signed;
		}
	}

	/**
	 * Sets the bottom flag and today's check-in day in preferences, then ignores any tap within
	 * 300 ms of the previous one. With taps at 0 ms and 200 ms, the second tap only moves the
	 * timestamp forward. The button is disabled before the worker thread starts, and only the
	 * failure paths of message 102 enable it again.
	 */
	private void doCheckIn() {
		// Reads the name of the account of type 5; it is used only in the click event below.
		String accountName = AccountProvider.getInstance(getApplication()).getAccountOfType(5).getName();
		if (!checkBottomFlag.equals("1")) {
			SharedPrefs.putString(this,
					"share_prefer_check_bottom", "1");
		}

		SharedPrefs.putString(this, "share_prefer_check_in_time_score", todayDate);
		if((System.currentTimeMillis()-lastClickTime)<300) {
			lastClickTime = System.currentTimeMillis();
			return;
		}
		CmccWifiUtils.reportEvent(this,"checkin_earnmibi_click",new String[]{userPhone,accountName});
		checkinButton.setEnabled(false);
		lastClickTime = System.currentTimeMillis();
		new Thread(new Runnable() {

			@Override
			public void run() {
				// The result reaches the handler as message 101 or 102.
				if (manager != null) {
					manager.querycheckIn(handler);
				}
			}
		}).start();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Stored under the key that initAdvert reads on the next launch.
	 */
	public void saveAdCache(List<ScoreActivitesAdvert> dataList) {
		SharedPrefs.putString(this,"share_prefer_user_signin_ad_area", JsonUtils.toJson(dataList));
	}

	/**
	 * A non-empty cached list is shown and no request is made here. A cached but empty or
	 * unparseable list posts null and then requests again, and with no cache at all a request is
	 * made straight away.
	 */
	private void initAdvert() {

		String adsCache = SharedPrefs.getString(this,"share_prefer_user_signin_ad_area", "");
		if (!TextUtils.isEmpty(adsCache)) {
			List<ScoreActivitesAdvert> adList = (List<ScoreActivitesAdvert>) JsonUtils.fromJson(adsCache, new TypeToken<List<ScoreActivitesAdvert>>() {}.getType());
			if (adList != null && adList.size() > 0) {
				handler.sendMessage(handler.obtainMessage(3, adList));
			} else {
				handler.sendMessage(handler.obtainMessage(3, null));
				loadAdvert();
			}
		} else {
			loadAdvert();
		}
	}

}
