/*
 * Shows a month calendar of the user's sign-ins, lets the user sign in for today and shows a
 * sponsor advert with its image. On creation the grid is filled with blank leading cells plus one
 * cell per day, then a background query for sign-in records runs and its reply, posted to
 * mHandler, ticks the matching days and shows the total days and coins. The advert is shown from a
 * JSON cache in shared preferences when one exists, and is otherwise fetched and cached. The
 * check-in button starts a background check-in whose result also comes back through mHandler. The
 * handler is the only place the views change after setup.
 */
package com.chinamobile.cmccwifi.newui;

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
import com.chinamobile.cmccwifi.BaseActivity;
import com.chinamobile.cmccwifi.R;
import com.chinamobile.cmccwifi.business.PushBizMessageDispather;
import com.chinamobile.cmccwifi.datamodule.Account;
import com.chinamobile.cmccwifi.datamodule.CheckinModule;
import com.chinamobile.cmccwifi.datamodule.EventInfoModule;
import com.chinamobile.cmccwifi.datamodule.ReqPushBizMsgModule;
import com.chinamobile.cmccwifi.datamodule.ScoreActivitesAdvert;
import com.chinamobile.cmccwifi.datamodule.UserSignInListModule;
import com.chinamobile.cmccwifi.fragment.CheckinDialogFragment;
import com.chinamobile.cmccwifi.fragment.ProgressDialogFragment;
import com.chinamobile.cmccwifi.response.ResponseHeader;
import com.chinamobile.cmccwifi.http.response.ResponseHeaderScoreNew;
import com.chinamobile.cmccwifi.http.response.UserSignInResponseHandler;
import com.chinamobile.cmccwifi.manager.CMCCApplication;
import com.chinamobile.cmccwifi.manager.CMCCManager;
import com.chinamobile.cmccwifi.manager.FreeBizModule;
import com.chinamobile.cmccwifi.utils.AccountHelper;
import com.chinamobile.cmccwifi.utils.JsonUtil;
import com.chinamobile.cmccwifi.utils.RunLogCat;
import com.chinamobile.cmccwifi.utils.SharedPreferencesUtils;
import com.chinamobile.cmccwifi.utils.ToastUtil;
import com.chinamobile.cmccwifi.utils.Utils;
import com.chinamobile.cmccwifi.utils.VolleyTool;
import com.chinamobile.cmccwifi.utils.WLANUtils;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserSignInDateActivity extends BaseActivity{
	private LayoutInflater mInflater;
	private Context context;
	private DateAdapter adapter;
	private TextView signin_day, user_signin_area, year_month,signin_supplier;
	private ImageView user_signIn_ad;
	private Button checkinBtn;
	/**
	 * user_signin_cion holds the running coin total as a decimal string and is reset to "0" before
	 * each sum, so a repeated query does not add to the old total.
	 */
	private String user_signin_cion = "0", checkinTime;

	private String ischeckinBottom;
	private NoScrollGridView dateGird;

	/**
	 * Reused for every rule-link click, so it only ever holds the one analytics key.
	 */
	private HashMap<String, String> map = new HashMap<String, String>();
	/**
	 * Calendar cells in grid order: blank cells for weekdays before the 1st, then one cell per day
	 * of the month.
	 */
	private List<SignInModule> mlist;
	private int user_signin_already_day = 0;
	private long lastTimeShareClick = 0;// 上次签到点击时间
	private static final int MSG_UPDATE_ACTIVITES_AD = 3;
	/** 签到记录查询成功* */
	public static final int MSG_USERSIGNIN_SUCCESS = 1;
	public static final int MSG_USERSIGNIN_FAIL = 2;

	private ScrollView user_sign_scrollView;
	private ProgressDialogFragment pgsDialog;
	private CheckinDialogFragment fragment;
	private CMCCManager mCMCCManager;
	private String currentTime;

	private List<ScoreActivitesAdvert> scoreActivites_list;
	
	/**
	 * page and count are passed unchanged to every record query; 31 equals the longest month.
	 */
	private int count = 31,page = 1;
	private String ssid;
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_signin_date);
        context = this;
        ssid = WLANUtils.getConnectedAP(this);
        initBackBtn();

		// With no manager the activity closes before any view or query is set up, so later code
		// can assume mCMCCManager is set.
		mCMCCManager = ((CMCCApplication) this.getApplication()).getCMCCManager();
		if (mCMCCManager == null) {
			finish();
			return;
		}
		fragment = new CheckinDialogFragment();
		pgsDialog = new ProgressDialogFragment();
		Bundle bundle = new Bundle();
		bundle.putString("tips", getString(R.string.please_wait));
		pgsDialog.setArguments(bundle);
		// The progress dialog is dismissed only by the record-query success case; the failure case
		// closes the whole activity instead.
		pgsDialog.show(getSupportFragmentManager(),ProgressDialogFragment.class.getSimpleName());
		// initView must run first because getDate fills mlist and hands it to the adapter and grid
		// that initView creates.
		initView();
		getDate();
		
		// Runs after the grid is built, so a cached advert posted here is handled after the views
		// exist.
		getCacheDataToSetListView();
    }
	
	@Override
	protected void onResume() {
		super.onResume();
		Utils.MobclickAgentonResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		Utils.MobclickAgentonPause(this);
	}
	
	/**
	 * Binds the views, creates the empty cell list and adapter, and shows the current year and
	 * month above the grid.
	 */
	private void initView(){

		dateGird = (NoScrollGridView) findViewById(R.id.date);
		checkinBtn = (Button) findViewById(R.id.checkin);
		checkinBtn.setEnabled(true);
		signin_supplier = (TextView) findViewById(R.id.user_signin_supplier);
		signin_day = (TextView) findViewById(R.id.user_signin_day);
		year_month = (TextView) findViewById(R.id.year_month);
		user_signIn_ad = (ImageView) findViewById(R.id.user_signin_ad);
		user_signin_area = (TextView) findViewById(R.id.user_signin_area);
		
		user_sign_scrollView = (ScrollView) findViewById(R.id.user_sign_scrollView);
		user_sign_scrollView.setFocusable(false);
		
		
		user_signin_area.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				map.put("click_checkin_rule", "click_checkin_rule");
				Utils.MobclickAgentonClick(UserSignInDateActivity.this, "click_checkin_rule", map);
				Intent intent = new Intent(UserSignInDateActivity.this,UserSignInRuleActivity.class);
				startActivity(intent);
			}
		});
		
		mlist = new ArrayList<SignInModule>();
		adapter = new DateAdapter(this);
		mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		checkinTime = SharedPreferencesUtils.getValue(this,"share_prefer_check_in_time_score", "");
		
		Calendar calendar = Calendar.getInstance();
		// Day of the month as a string, for example "7"; doCheckIn stores it as the last check-in
		// day.
		currentTime = Integer.toString(calendar.get(Calendar.DAY_OF_MONTH));
		
		// Calendar.MONTH counts from zero, so one is added; March shows as the year followed by
		// ".3".
		year_month.setText(new StringBuilder().append(calendar.get(Calendar.YEAR)).append(".").
				append(calendar.get(Calendar.MONTH)+1).toString());
		if (checkinTime != currentTime) {
			SharedPreferencesUtils.setValue(this,"share_prefer_check_in_time_score", currentTime);
		}
		// Read once here; doCheckIn writes "1" to the same key on the first tap.
		ischeckinBottom = SharedPreferencesUtils.getValue(this,"share_prefer_check_bottom", "");
		checkinBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doCheckIn();
			}
		});
	}
	
	/**
	 * Builds the cells for the current month, then starts the record query so its reply has cells
	 * to match.
	 */
	public void getDate(){
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.DATE, 1);
		// DAY_OF_WEEK of the 1st, from 1 for Sunday to 7 for Saturday, equals one more than the
		// number of blank leading cells.
		int week=calendar.get(Calendar.DAY_OF_WEEK);
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		// Rolling day 1 back by one wraps to the month's last day without changing the month, so x
		// becomes the month's length.
		calendar.roll(Calendar.DAY_OF_MONTH, -1);
		int x=calendar.get(Calendar.DAY_OF_MONTH);
		
		for(int i=0;i<x+week-1;i++){
			SignInModule signinmodule = new SignInModule();
			if(i<week-1){
				signinmodule.setDay("");
				signinmodule.setSignin(false);
				mlist.add(i, signinmodule);
				
			}else{
				signinmodule.setSignin(false);
				// For a 30-day month starting on a Wednesday (week = 4), i = 0..2 are blank, i = 3
				// gives day 1 and i = 32 gives day 30, for 33 cells in all.
				signinmodule.setDay(String.valueOf(i-week+2));
				mlist.add(i, signinmodule);
				
			}
		}
		adapter.setItem(mlist);
		dateGird.setAdapter(adapter);
		QueryUserSignIn();
	}
	
	/**
	 * The record query runs off the main thread; its outcome reaches the activity only as messages
	 * posted to mHandler.
	 */
	private void QueryUserSignIn(){
		Thread queryThread = new Thread() {

			@Override
			public void run() {
				mCMCCManager.UserSignInDrawList("wlan.10086.cn", mHandler,UserSignInDateActivity.this,page,count);
			}
		};
		queryThread.start();
	}
	
	/**
	 * 获得立即打卡广告
	 */
	public void getCheckInAd() {
		// 请求资源类别列表
		List<ReqPushBizMsgModule> requestPushBizResouceList = new ArrayList<ReqPushBizMsgModule>();
		// 请求资源信息
		ReqPushBizMsgModule reqResource = new ReqPushBizMsgModule();
		// One resource is requested; the same code is later used as the key into the reply map. An
		// empty lastTime is sent as the last request time.
		reqResource.resourceCode = "CP0230000005";// 资源码
		reqResource.lastTime = "";// 最后请求时间
		requestPushBizResouceList.add(reqResource);

		Utils.writeLogTime("4-1访问支撑平台");
		final long beginTime = System.currentTimeMillis();
		PushBizMessageDispather pushDispather = new PushBizMessageDispather();
		boolean isOrg = false;
		String orgPhoneNum = "";

		// The callback turns each returned item into an advert, caches the list and posts it to
		// mHandler, which updates the views on the main thread.
		pushDispather.searchBizMessages(UserSignInDateActivity.this, mCMCCManager.getCmccState(), mCMCCManager.getMperferce(), requestPushBizResouceList,
				new PushBizMessageDispather.PushMessageCallback() {
					@Override
					public void handlePushMessage(
							ResponseHeader header,
							Map<String, List> bizMessageMap) {
						Account mAccount = AccountHelper.getInstance(
								(CMCCApplication) getApplication()).getAccount(5);
						String username = mAccount.getName();
						// Only a reply with code 0 produces a message; a null header sends
						// nothing.
						if (null != header && header.getCode() == 0) {
							ScoreActivitesAdvert saa;
							if (bizMessageMap != null) {
								List<EventInfoModule> successEventList = new ArrayList<EventInfoModule>();
								List<ScoreActivitesAdvert> bizInfostmep = new ArrayList<ScoreActivitesAdvert>();
								List bizList = bizMessageMap
										.get("CP0230000005");
								if (bizList != null && bizList.size() > 0) {
									for (int i = 0; i < bizList.size(); i++) {
										FreeBizModule biz = (FreeBizModule) bizList
												.get(i);
										saa = new ScoreActivitesAdvert();
										Utils.writeLogTime("4-2得到广告信息 resourceId="+biz.getResouceid());
										Utils.writeLogTime("4访问支撑平台，得到广告信息  Time="+(System.currentTimeMillis() - beginTime)+"ms");
										
										// The item's detail text becomes the advert's sign-in
										// area, which the handler later stores as the sign-in rule
										// text.
										saa.setImgUrl(biz.getImgURL(UserSignInDateActivity.this));
										saa.setImgDesc(biz.getImgMark());
										saa.setUsersignin_area(biz.getImgDetail());
										bizInfostmep.add(saa);
									}
								}
								successEventList.size();
								if (bizInfostmep.size() >= 0) {
									// The list is cached and posted even when empty; the handler
									// ignores an empty list, and the return skips the null
									// messages below.
									saveToSharePrefer(bizInfostmep);
									mHandler.sendMessage(mHandler.obtainMessage(MSG_UPDATE_ACTIVITES_AD, bizInfostmep));
									return;
								}
								mHandler.sendMessage(mHandler.obtainMessage(
										MSG_UPDATE_ACTIVITES_AD, null));
							}
							mHandler.sendMessage(mHandler.obtainMessage(
									MSG_UPDATE_ACTIVITES_AD, null));
						} else if (null != header && header.getCode() != 0) {
							// A non-zero code is read but nothing is shown, so the cached or blank
							// advert stays in place.
							String errorMsg = header.getErrorMessage();
                    		int errpCode = header.getCode();
                    		
						}
					}
				}, ssid, isOrg, orgPhoneNum);

		mCMCCManager.getCheckInSupportAd(this);

	}

	
	/**
	 * Created while the activity is constructed on the main thread, so this handler runs on the
	 * main looper and may touch views even when messages come from worker threads.
	 */
	Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// The reply's record count is taken as the number of signed-in days, and each record's
			// score is added to the coin total.
			case MSG_USERSIGNIN_SUCCESS:
					UserSignInResponseHandler USIresponseHandler = (UserSignInResponseHandler) msg.obj;
					List<UserSignInListModule> userSignInList = USIresponseHandler.getUserSignInListInfo();
					if(userSignInList !=null){
					if(userSignInList.size()!=0){
						user_signin_already_day = userSignInList.size();
						user_signin_cion = "0";
						for(int x=0;x<user_signin_already_day;x++){
							int i;
							if(userSignInList.get(x).getSignin_scroe()!=null){
								// A record with a null score still counts as a day but adds no
								// coins; scores must be decimal integer strings, as parseInt
								// requires.
								i = Integer.parseInt(user_signin_cion)+ Integer.parseInt(userSignInList.get(x).getSignin_scroe());
								user_signin_cion = String.valueOf(i);
							}
							RunLogCat.i("XZZ_TEST", "UserSignInDateActivity---user_signin_cion = "+ Integer.parseInt(user_signin_cion));
							for(int y = 0;y<mlist.size();y++){
								SignInModule module = mlist.get(y);
								String day = module.getDay();
								// Matching is by the day string, so a record day of "5" ticks the
								// cell whose day is "5"; blank cells hold "" and never match a
								// non-empty day.
								if((userSignInList.get(x).getSignin_day()).equals(day)){
									module.setSignin(true);
									module.setDay(day);
									mlist.remove(y);
									mlist.add(y, module);
								}
							}
						}
						// Setting the adapter again makes the grid rebuild every cell; getView
						// then also greys the button if today is ticked.
						adapter.setItem(mlist);
						adapter.notifyDataSetChanged();
						dateGird.setAdapter(adapter);
						
						// The string resource's "$day" and "$coin" placeholders are replaced, for
						// example 8 days and 40 coins give "8" and "40米币".
						signin_day.setText(Html.fromHtml(getString(R.string.user_sign_day_coin).
								replace("$day", String.valueOf(user_signin_already_day)).
								replace("$coin", new StringBuilder().append(user_signin_cion).append("米币").toString())));
					}else if(userSignInList.size()==0){
						// With no records, the same text shows zero days and zero coins, and the
						// calendar keeps no ticks.
						user_signin_already_day = userSignInList.size();
						signin_day.setText(Html.fromHtml(getString(R.string.user_sign_day_coin).
								replace("$day", String.valueOf(user_signin_already_day)).
								replace("$coin", "0米币")));
					}
					}
					
					pgsDialog.dismissAllowingStateLoss();
				break;
			// Shows the server's message, or a no-network text when there is no header, then
			// closes the activity.
			case MSG_USERSIGNIN_FAIL:
				if(msg.obj!=null){
					ResponseHeader rHeader = (ResponseHeader)msg.obj;
					ToastUtil.show(UserSignInDateActivity.this, rHeader.getErrorMessage());
					Utils.writeLog("网络返回错误: " + rHeader.getErrorMessage());
				}else{
					ToastUtil.show(UserSignInDateActivity.this, getString(R.string.score_no_internet));
				}
				finish();
				break;
			case MSG_UPDATE_ACTIVITES_AD:
				// A null payload, sent when there is no advert, leaves the sponsor text and image
				// as they are.
				if (null != msg.obj|| msg.obj instanceof List) {
					scoreActivites_list = (List<ScoreActivitesAdvert>) msg.obj;
					if (scoreActivites_list != null && scoreActivites_list.size() > 0) {
						// Only the first advert is used, for both the sponsor line and the image.
						ScoreActivitesAdvert saa = scoreActivites_list.get(0);
						if (saa.getImgDesc() != null) {
							signin_supplier.setText("本次签到由"+saa.getImgDesc()+"赞助提供");
						}
						// Stores the advert's area text under the sign-in rule key in shared
						// preferences.
						SharedPreferencesUtils.setValue(UserSignInDateActivity.this, "share_prefer_signin_rule", saa.getUsersignin_area());
						if (saa.getImgUrl() != null) {
							// The image is loaded through Volley and set when the bitmap arrives;
							// load errors leave the image view unchanged.
							VolleyTool.getInstance(context).loadImage(saa.getImgUrl(), new ImageLoader.ImageListener() {
								@Override
								public void onErrorResponse(VolleyError error) {

								}
								@Override
								public void onResponse(ImageLoader.ImageContainer response,boolean isImmediate) {
									user_signIn_ad.setImageBitmap(response.getBitmap());
								}
							});
							
						}
					}
				}
				break;
			// Message 101 carries a CheckinModule. It is shown in the check-in dialog with the
			// button's id, and the button is greyed and disabled.
			case 101:
				CheckinModule checkModule = (CheckinModule) msg.obj;
				Bundle bundle = new Bundle();
				bundle.putSerializable("checkinMoudle", checkModule);
				bundle.putInt("ClickID", checkinBtn.getId());

				fragment.setArguments(bundle);
				getSupportFragmentManager().beginTransaction().add(fragment, "checkinSuccess").commitAllowingStateLoss();
				checkinBtn.setBackgroundResource(R.drawable.btn_give_coin_grey);
				checkinBtn.setText("已签到");
				checkinBtn.setEnabled(false);
				// Queries the records again so today's cell is ticked and the day and coin totals
				// include the new sign-in.
				QueryUserSignIn();
				break;
			case 102:
				if (msg.obj != null) {
					ResponseHeaderScoreNew header = (ResponseHeaderScoreNew) msg.obj;
					// Code 4101 is shown in the same dialog as a success, using the server's
					// message text, and triggers a fresh query. Any other code shows a failure
					// toast and re-enables the button, as does a missing reply.
					if (header.getCode() == 4101) {
						CheckinModule checkinModule = new CheckinModule();
						checkinModule.setCheckinedInfo(header.getErrorMessage());
						Bundle checkinbundle = new Bundle();
						checkinbundle.putSerializable("checkinMoudle",checkinModule);
						checkinbundle.putInt("ClickID", checkinBtn.getId());
						fragment.setArguments(checkinbundle);
						getSupportFragmentManager().beginTransaction().add(fragment, "checkinSuccess").commitAllowingStateLoss();
						QueryUserSignIn();
						
					} else {
						ToastUtil.showLong(UserSignInDateActivity.this,getString(R.string.activities_check_in_fail));
						checkinBtn.setEnabled(true);
					}
				} else {
					ToastUtil.show(UserSignInDateActivity.this,getString(R.string.score_no_internet));
					checkinBtn.setEnabled(true);
				}
				break;

			default:
				break;
			}
		}
	};
	/**
	 * Grid adapter over the same list object as mlist, so changes made in the handler show after
	 * notifyDataSetChanged.
	 */
	class DateAdapter extends BaseAdapter{

		public DateAdapter(Context context) {
		}
		private List<SignInModule> dateList = new ArrayList<SignInModule>();
		public void setItem(List<SignInModule> list) {
			dateList = list;
		}
		@Override
		public int getCount() {
			return dateList.size();
		}

		@Override
		public Object getItem(int position) {
			return dateList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new cell view is inflated for every position, and convertView is not reused.
			View view = mInflater.inflate(R.layout.user_signin_date_item, null);
			SignInModule module = dateList.get(position);
			String signInday = module.getDay();
			boolean signIn = module.getIsSignin();
			
			TextView dateTv = (TextView) view.findViewById(R.id.dateText);
			dateTv.setText(module.getDay());
			
			ImageView iv = (ImageView) view.findViewById(R.id.user_signin_already_iv);
			
			
			int day = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
			// Blank leading cells have day "" and get no colour, icon or button change; every
			// other cell's day is parsed as an integer.
			if(signInday!="" ){
				int user_date = Integer.parseInt(signInday);
				// Days before today are grey; today and later days keep the layout's colour.
				if(user_date<day){
					dateTv.setTextColor(Color.GRAY);
				}
				if(signIn){
					// A ticked cell for today colours the date and disables the check-in button,
					// so the button state follows the latest records.
					if(user_date ==day){
						dateTv.setTextColor(getResources().getColor(R.color.color_329af3));
						iv.setVisibility(View.VISIBLE);
						checkinBtn.setBackgroundResource(R.drawable.btn_give_coin_grey);
						checkinBtn.setText("已签到");
						checkinBtn.setEnabled(false);
						}else{
							iv.setVisibility(View.VISIBLE);
						}
				}
			}
			return view;
		}
		
	}
	/**
	 * One calendar cell: the day-of-month text, or "" for a blank cell, and whether that day has a
	 * sign-in record.
	 */
	class SignInModule implements Serializable{

		String day;
		boolean isSignin;
		public String getDay() {
			return day;
		}
		public void setDay(String day) {
			this.day = day;
		}
		public boolean getIsSignin() {
			return isSignin;
		}
		public void setSignin(boolean isSignin) {
			this.isSignin = isSignin;
		}
	}
	
	/**
	 * Records the first tap and today's day in preferences, then starts one background check-in
	 * unless the tap is too close to the last one.
	 */
	private void doCheckIn() {
		Account mAccount = AccountHelper.getInstance(getApplication()).getAccount(5);
		String username = mAccount.getName();
		if (!ischeckinBottom.equals("1")) {
			SharedPreferencesUtils.setValue(this,"share_prefer_check_bottom", "1");
		}
		SharedPreferencesUtils.setValue(this,"share_prefer_check_in_time_score", this.currentTime);
		
		long currentTime = System.currentTimeMillis();
		// A tap within 300 ms of the previous one only resets the timestamp, so a quick run of
		// taps starts no request until a 300 ms pause.
		if (currentTime - lastTimeShareClick < 300) {
			lastTimeShareClick = System.currentTimeMillis();
		} else {

			Utils.setUpLoadWangDaParams(this,"checkin_earnmibi_click", ssid, username);
			// Disabled before the request starts; the 102 case enables it again when the check-in
			// does not succeed.
			checkinBtn.setEnabled(false);
			lastTimeShareClick = System.currentTimeMillis();
			new Thread(new Runnable() {
				@Override
				public void run() {
					if (mCMCCManager != null) {
						// mHandler is passed so the outcome can be posted back to the main thread.
						mCMCCManager.querycheckIn(mHandler);
					}
				}
			}).start();
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * Serialises the advert list to JSON under the key that getCacheDataToSetListView reads.
	 */
	public void saveToSharePrefer(List<ScoreActivitesAdvert> list) {
		String json = JsonUtil.EntityToJson(list);
		SharedPreferencesUtils.setValue(this, "share_prefer_user_signin_ad_area", json);
	}
	
	/**
	 * A non-empty cached list is shown without any network request; otherwise the advert is
	 * fetched.
	 */
	private void getCacheDataToSetListView() {
		String json = SharedPreferencesUtils.getValue(this, "share_prefer_user_signin_ad_area", "");
		if (!TextUtils.isEmpty(json)) {
			List<ScoreActivitesAdvert> adverts = (List<ScoreActivitesAdvert>) JsonUtil.jsonToEntity(json,new TypeToken<List<ScoreActivitesAdvert>>() {}.getType());
			if (adverts!=null&&adverts.size()>0) { //有缓存,先显示缓存数据
				mHandler.sendMessage(mHandler.obtainMessage(MSG_UPDATE_ACTIVITES_AD, adverts));
			}else {
				// A cache string holding an empty or unparsable list posts null, which changes
				// nothing, and then fetches a fresh advert.
				mHandler.sendMessage(mHandler.obtainMessage(
						MSG_UPDATE_ACTIVITES_AD, null));
				getCheckInAd();
			}
		}else {
			// With no cache at all, the advert is fetched and written to the cache when the reply
			// succeeds.
			getCheckInAd();
		}
	}
	
}
