/*
 * Runs a prize-wheel screen. On create it shows a progress dialog and, on a background thread,
 * asks the push dispatcher for three resources: the wheel image, the rules with the draw cost, and
 * the scrolling ticker text. The text parts are cached in shared preferences and the image is
 * loaded with Volley. Tapping the pointer checks account and network, starts a long rotation at
 * once, and sends the draw request off the UI thread. The handler's LOTTER_SUCCESS or
 * LOTTER_FAILURE case then sends STOP, which retargets the still-running animation onto the prize
 * sector. isRunning blocks a second draw, the record screen and the back button until a second
 * after the result dialog.
 */
package com.chinamobile.cmccwifi.newui;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.Volley;
import com.chinamobile.cmccwifi.BaseActivity;
import com.chinamobile.cmccwifi.R;
import com.chinamobile.cmccwifi.business.PushBizMessageDispather;
import com.chinamobile.cmccwifi.datamodule.Account;
import com.chinamobile.cmccwifi.datamodule.LotteryResutlModule;
import com.chinamobile.cmccwifi.datamodule.ReqPushBizMsgModule;
import com.chinamobile.cmccwifi.fragment.LotteryResultDialogFragment;
import com.chinamobile.cmccwifi.fragment.ProgressDialogFragment;
import com.chinamobile.cmccwifi.fragment.SmsDialogFragment;
import com.chinamobile.cmccwifi.response.ResponseHeader;
import com.chinamobile.cmccwifi.http.response.ScoreResponseHandler;
import com.chinamobile.cmccwifi.manager.CMCCApplication;
import com.chinamobile.cmccwifi.manager.CMCCManager;
import com.chinamobile.cmccwifi.manager.FreeBizModule;
import com.chinamobile.cmccwifi.utils.AccountHelper;
import com.chinamobile.cmccwifi.utils.RunLogCat;
import com.chinamobile.cmccwifi.utils.SharedPreferencesUtils;
import com.chinamobile.cmccwifi.utils.ToastUtil;
import com.chinamobile.cmccwifi.utils.Utils;
import com.chinamobile.cmccwifi.utils.WLANUtils;
import com.chinamobile.cmccwifi.view.AutoScrollTextView;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.PropertyValuesHolder;
import com.nineoldandroids.animation.ValueAnimator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LuckyTurntableActivity extends BaseActivity {

	private String tag = LuckyTurntableActivity.class.getSimpleName();
	
	/**
	 * Message codes for mHandler; background work posts these so that views and dialogs are only
	 * touched from the handler's thread.
	 */
	public static final int LOTTER_SUCCESS = 0;
	public static final int LOTTER_FAILURE = 1;
	public static final int QUERY_SCORE_SUCCESS = 2;
	public static final int STOP = 3;
	public static final int SET_TEXT_RULE = 4;
	public static final int LUCKY_BACKGROUND_FAILURE = 5;
	public static final int LUCKY_BACKGROUND_FAILURE_RETRY = 6;
	public static final int SET_RUNNING_T0_FALSE = 7;

	private ImageView imgTurntable;
	private ImageView imgPoint;

	private TextView tvLuckyRule;
	private AutoScrollTextView autoScrollView;
	private TextView tvTakeScore;
	private TextView tvLuckyScore;

	/**
	 * Set only when the wheel bitmap arrives; until then the back key on the progress dialog
	 * finishes the whole activity.
	 */
	private boolean isLoadedLuckyBackround = false;
	ProgressDialogFragment progressdialog;
	LotteryResutlModule result = null;
	/**
	 * True from a pointer tap until SET_RUNNING_T0_FALSE arrives one second after the result
	 * dialog, or until lottery() bails out early.
	 */
	private boolean isRunning = false;
	ObjectAnimator animator;
	PropertyValuesHolder holder;

	/**
	 * Timeout for the first resource request; the handler's retries use 10000 instead.
	 */
	private int timeout = 3000;
	/**
	 * Counts failed resource requests; the callback retries while it is 0 or 1, so there are at
	 * most three attempts in total.
	 */
	private int retry = 0;
	/**
	 * Written by the resource callback; draws are refused until it becomes true.
	 */
	private boolean isAvailable;

	/**
	 * Raised in onPause and onSaveInstanceState and cleared in onResume, so dialog fragments are
	 * not shown or dismissed after state has been saved.
	 */
	private boolean isAfterOnSaveInstance = false;

	
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LOTTER_SUCCESS:
				// The wheel is aimed at the sector for the returned position, from 1 to 6, before
				// STOP adjusts the running animation.
				if (msg.obj != null) {
					result = (LotteryResutlModule)msg.obj;
					result.setCreateTime(Utils.getNowTime());
					resultAngle = getResult(result.getResult());
					sendEmptyMessage(STOP);
				}
				break;

			case LOTTER_FAILURE:
				if (msg.obj != null) {
					// A 5201 code becomes a result carrying that code, and any other failure
					// leaves result null; either way the wheel stops on position 1, at 330
					// degrees.
					int code = Integer.parseInt(msg.obj.toString());
					if (code == 5201) {
						result = new LotteryResutlModule(5201);
					}else{
						result = null;
					}
				}else{
					result = null;
				}
				resultAngle = getResult(1);

				sendEmptyMessage(STOP);
				break;

			case QUERY_SCORE_SUCCESS:
				if (msg.obj != null) {
					ScoreResponseHandler scoreInfo = (ScoreResponseHandler)msg.obj;
					int score = scoreInfo.getScoreInfo().getScore();
					SharedPreferencesUtils.setValue(LuckyTurntableActivity.this, "share_prefer_user_score_num", score);
					tvLuckyScore.setText(getString(R.string.lucky_score)+score);
				}
				break;

			case STOP:
				if (holder != null) {
					// Keeps the spin going at least three more full turns past the current lap,
					// then lands on the prize angle. With reachedRap 2 and resultAngle 150, the
					// end value is 5*360+150 = 1950.
					holder.setFloatValues(startAngle, (reachedRap + 3)*360 + resultAngle);
					float percent = resultAngle/(float)360;
					// The end of the spin is stretched by the share of a turn still to go. For 150
					// degrees: 150/360*1000 = 416, so the duration becomes the current play time +
					// 2000 + 416 - 600 = the play time + 1816 ms.
					int addTime = (int)(percent*1000);
					animator.setDuration(animator.getCurrentPlayTime() + 2000 + addTime - 600);
					// The next spin starts from the landing angle, so the wheel does not jump back
					// visually.
					startAngle = resultAngle;
					mHandler.sendEmptyMessage(QUERY_SCORE_SUCCESS);
				}
				break;
			case SET_TEXT_RULE:
				setText();
				break;
			case LUCKY_BACKGROUND_FAILURE:
				// A final failure resets the counter so that a later load starts fresh.
				retry = 0;
				ToastUtil.show(LuckyTurntableActivity.this, "活动已结束");
				dimiss();
				break;
			case LUCKY_BACKGROUND_FAILURE_RETRY:
				retry++;
				// The progress dialog is re-shown only when the activity is alive, its state is
				// not saved, and the fragment is not already added, because adding it twice would
				// fail.
				if (!isFinishing() && !isAfterOnSaveInstance && !progressdialog.isAdded()) {
					progressdialog.show(getSupportFragmentManager(), getClass().getSimpleName());
				}
				getImageAndRule(10000);
				break;
			case SET_RUNNING_T0_FALSE:
				isRunning = false;
				break;
			default:
				break;
			}
		}
	};
	private CMCCManager mCMCCManager;
	private CMCCApplication mApplication;
	private int startAngle = 0;
	/**
	 * Starts at 330, the angle for position 1; turn() spins toward it for ten extra turns until a
	 * real result replaces it.
	 */
	private int resultAngle = 330;
	/**
	 * Whole turns completed so far, updated on each animation frame and read by STOP.
	 */
	private int reachedRap = 0;
	private String ssid ="";
	
	@Override
	protected void onResume() {
		super.onResume();
		Utils.MobclickAgentonResume(this);
		isAfterOnSaveInstance = false;
		
		// Refreshes the score on each return to the screen, so spending done elsewhere shows up
		// here.
		refreshScore();
		autoScrollView.startAutoScroll();
		RunLogCat.i(tag, "onResume");
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	/**
	 * Runs the score query on a new thread and fetches the manager lazily if onCreate did not
	 * obtain one. The reply comes back through mHandler's QUERY_SCORE_SUCCESS case, which stores
	 * the score and updates the label.
	 */
	private synchronized void refreshScore() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				RunLogCat.i(tag, "refreshScore");
				if (mCMCCManager == null) {
					mApplication = (CMCCApplication) getApplication();
					mCMCCManager = mApplication.getCMCCManager();
				}
				if (mCMCCManager != null) {
					mCMCCManager.queryScore("203.0.113.10/ciss", mHandler);
				}
			}
		}).start();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Marked here as well as in onSaveInstanceState, so dialog calls stop as soon as the
		// screen leaves the foreground.
		isAfterOnSaveInstance = true;
		Utils.MobclickAgentonPause(this);
		autoScrollView.stopAutoScroll();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.lucky_turntable);
		mApplication = (CMCCApplication) getApplication();
		mCMCCManager = mApplication.getCMCCManager();
		
		initBackBtn();
		
		// init() must run before setText() and the load, because both use the views and the
		// progress dialog it creates.
		init();
		setText();
		getImageAndRule(timeout);
		
	}

	/**
	 * Starts the resource request on a worker thread; timeout is the first attempt's limit in
	 * milliseconds.
	 */
	private void getImageAndRule(final long timeout) {
		// 网络请求
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				// 获取转盘背景图
				setLuckyImageBackground(timeout);
			}
		}).start();
	}

	private void init(){
		tvLuckyRule = (TextView) findViewById(R.id.tv_lucky_rule);
		tvTakeScore = (TextView) findViewById(R.id.tv_take_score);
		tvLuckyScore = (TextView) findViewById(R.id.tv_lucky_score);
		autoScrollView = (AutoScrollTextView) findViewById(R.id.tv_auto_scroll);
		// Hidden until initAutoScrollText finds cached ticker lines.
		autoScrollView.setVisibility(View.GONE);
		
		initAutoScrollText();
		// Shows the last cached score at once, before refreshScore's reply arrives.
		tvLuckyScore.setText(getString(R.string.lucky_score)+String.valueOf(SharedPreferencesUtils.getValue(this, "share_prefer_user_score_num", 0)));
		imgTurntable = (ImageView) findViewById(R.id.img_lucky_turntable);
		imgPoint = (ImageView) findViewById(R.id.img_point);
		imgPoint.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Refused until the resource callback has marked the activity available.
				if (isAvailable == false) {
					ToastUtil.show(LuckyTurntableActivity.this, "活动已结束");
					return;
				}
				if (!isNeedShowDialog()) {
					Account account = AccountHelper.getInstance(LuckyTurntableActivity.this).getAccount(5);
					String phoneNum = account.getName();
					Utils.setUpLoadWangDaParams(LuckyTurntableActivity.this, "draw_lucky_disc_click", WLANUtils.getSsid(LuckyTurntableActivity.this), phoneNum);
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("ssid", WLANUtils.getSsid(LuckyTurntableActivity.this));
					if (mCMCCManager != null) {
						mCMCCManager.mobclickAgentOnEvent(LuckyTurntableActivity.this, "draw_lucky_disc_click", map);
					}
					// The statistics are recorded on every accepted tap, but a spin starts only if
					// none is running.
					if(!isRunning){
						isRunning = true;
						lottery();
					}
				}
			}
		});
		
		findViewById(R.id.tv_record).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (!isRunning) {
					// 统计
					Account account = AccountHelper.getInstance(LuckyTurntableActivity.this).getAccount(5);
					String phoneNum = account.getName();
					Utils.setUpLoadWangDaParams(LuckyTurntableActivity.this, "myprize_lucky_disc", phoneNum);
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("phoneNum", phoneNum);
					Utils.MobclickAgentonClick(LuckyTurntableActivity.this, "myprize_lucky_disc", map);
					
					Intent intent = new Intent(LuckyTurntableActivity.this, LotteryDrawActivity.class);
					startActivity(intent);
				}
			}
		});

		progressdialog = new ProgressDialogFragment();
		Bundle bundle = new Bundle();
		bundle.putString("tips", getString(R.string.lucky_tv_loading_background));
		progressdialog.setArguments(bundle);
		progressdialog.show(getSupportFragmentManager(), getClass().getSimpleName());
		// Backing out of the loading dialog before the wheel image has arrived closes the screen.
		// Returning false leaves the dialog's own key handling in place.
		progressdialog.setKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					if (!isLoadedLuckyBackround) {
						finish();
					}
				}
				return false;
			}
		});
		
	}
	
	/**
	 * Splits the cached ticker text on "<br/>" into one line per entry. It is called from onCreate
	 * with the previous cache and again on the UI thread after a fresh copy is stored.
	 */
	private void initAutoScrollText() {
		String autoScrollText = SharedPreferencesUtils.getValue(this, "share_prefer_lucky_auto_scroll_text", "");
		if (!TextUtils.isEmpty(autoScrollText)) {
			RunLogCat.i(tag, "从本地xml取出转盘轮播信息:"+autoScrollText);
			String[] arr = autoScrollText.split("<br/>");
			if (arr.length > 0) {
				ArrayList<String> list = new ArrayList<String>();
				for (int i = 0; i < arr.length; i++) {
					list.add(arr[i]);
				}
				autoScrollView.setTextList(list);
				autoScrollView.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Returns false only when account 5 has a phone number and the network check passes, which is
	 * the only case in which a draw may go ahead. Without a number it shows a no-network toast or
	 * the SMS verification dialog, and returns true.
	 */
	public boolean isNeedShowDialog(){
		boolean flag = true;
		Account account = AccountHelper.getInstance(this).getAccount(5);
		String phoneNum = account.getName();
		boolean haveNetwork = Utils.isNetworkeAvailable(this, mCMCCManager, true);
		// A known user with no network gets a toast and no draw.
		if (!TextUtils.isEmpty(phoneNum) && !haveNetwork) {
			ToastUtil.show(this, getString(R.string.score_no_internet));
		}else if(TextUtils.isEmpty(phoneNum)){
			if (!Utils.isNetworkeAvailable(this, mCMCCManager, false)) {
				ToastUtil.show(this, getString(R.string.score_no_internet));
			}else{
				SmsDialogFragment dialogFragment = new SmsDialogFragment();
				dialogFragment.setUseParent(false);
				dialogFragment.show(getSupportFragmentManager(), "sms");
				dialogFragment.setCallBack(new SmsDialogFragment.OnVerifyListener() {
					@Override
					public void failure(String errorDesc, String errorCode, boolean isLocked) {
					}

					@Override
					public void success(String phoneNum, boolean isLocked, SmsDialogFragment smsDialogFragment) {
					}
				});
			}
		} else {
			flag = false;
		}
		return flag;
	}
	
	/**
	 * Asks for all three resources in one dispatcher call, each with an empty lastTime. It records
	 * the SSID and start time for the log lines. The callback decides availability, starts the
	 * three extractors, or schedules a retry or the final failure through mHandler.
	 */
	private void setLuckyImageBackground(long timeout){
		List<ReqPushBizMsgModule> requestPushBizResouceList = new ArrayList<ReqPushBizMsgModule>();
		ReqPushBizMsgModule reqResource = new ReqPushBizMsgModule();
		reqResource.resourceCode = "CP0230000008";//轮盘背景
		reqResource.lastTime = "";
		requestPushBizResouceList.add(reqResource);
		
		ReqPushBizMsgModule reqRuleResource = new ReqPushBizMsgModule();
		reqRuleResource.resourceCode = "CP0230000010";//规则
		reqRuleResource.lastTime = "";
		requestPushBizResouceList.add(reqRuleResource);
		
		ReqPushBizMsgModule reqAutoScrollResource = new ReqPushBizMsgModule();
		reqAutoScrollResource.resourceCode = "CP0230000012";//转盘轮播
		reqAutoScrollResource.lastTime = "";
		requestPushBizResouceList.add(reqAutoScrollResource);

		ssid = WLANUtils.getConnectedAP(this);
		Utils.writeLogTime("4-1访问支撑平台");
		final long time4 = System.currentTimeMillis();
		PushBizMessageDispather pushDispather = new PushBizMessageDispather();
		boolean isOrg = false;
		String orgPhoneNum = "";
		if (mCMCCManager == null) {
			mApplication = (CMCCApplication) getApplication();
			mCMCCManager = mApplication.getCMCCManager();
		}
		if (mCMCCManager != null) {
			pushDispather.searchBizMessages(LuckyTurntableActivity.this,
					mCMCCManager.getCmccState(), mCMCCManager.getMperferce(), requestPushBizResouceList,
					new PushBizMessageDispather.PushMessageCallback() {
						@Override
						public void handlePushMessage(ResponseHeader respPushBizMessage,
								Map<String, List> bizMessageMap) {
							// Success needs both a zero response code and a non-null map; a null
							// map is treated as the activity being over, with no retry.
							if (respPushBizMessage != null && respPushBizMessage.getCode() == 0) {
								if (bizMessageMap != null) {
									isAvailable = true;
									getImageBackground(time4, bizMessageMap);
									getRule(time4, bizMessageMap);
									getAtuoScrollText(time4, bizMessageMap);
								} else {
									isAvailable = false;
									mHandler.sendEmptyMessage(LUCKY_BACKGROUND_FAILURE);
								}
							} else {
								// With retry at 0 and then 1, two retries are posted; the handler
								// increments the count each time, so a third failure gives
								// LUCKY_BACKGROUND_FAILURE.
								if (retry <= 1) {
									dimiss();
									mHandler.sendEmptyMessage(LUCKY_BACKGROUND_FAILURE_RETRY);
								}else{
									isAvailable = false;
									mHandler.sendEmptyMessage(LUCKY_BACKGROUND_FAILURE);
								}
							}
						}
					}, ssid, isOrg, orgPhoneNum, timeout);
		}
	}
	
	/**
	 * Stores the ticker text from the matching module, then rebuilds the ticker on the UI thread
	 * from that cache.
	 */
	private void getAtuoScrollText(long time4, Map<String, List> bizMessageMap) {
		FreeBizModule biz = getFreeBizModule("CP0230000012", bizMessageMap);
		if (biz != null) {
			Utils.writeLogTime("4-2得到广告信息 resourceId="+biz.getResouceid());
			Utils.writeLogTime("4访问支撑平台，得到广告信息  Time="+(System.currentTimeMillis()-time4)+"ms");
			String imgDetail = biz.getImgDetail();
			RunLogCat.i(tag, "接口返回转盘轮播信息"+imgDetail);
			SharedPreferencesUtils.setValue(this, "share_prefer_lucky_auto_scroll_text", imgDetail);
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					initAutoScrollText();
				}
			});
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		isAfterOnSaveInstance = true;
	}
	
	/**
	 * Resolves the image URL from the matching module and hands it to the UI thread for loading;
	 * an empty URL leaves the progress dialog up.
	 */
	private void getImageBackground(final long time4, Map<String, List> bizMessageMap) {
		FreeBizModule biz = getFreeBizModule("CP0230000008", bizMessageMap);
		if (biz != null) {
			Utils.writeLogTime("4-2得到广告信息 resourceId="+biz.getResouceid());
			Utils.writeLogTime("4访问支撑平台，得到广告信息  Time="+(System.currentTimeMillis()-time4)+"ms");
			final String url = biz.getImgURL(LuckyTurntableActivity.this);
			if (!TextUtils.isEmpty(url)) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						loadLuckyBackground(url);
					}
				});
			}
		}
	}

	/**
	 * Returns the first entry under the given code whose own resource code equals it. It returns
	 * null if the key is missing, its list is empty, or nothing matches. Each element is cast to
	 * FreeBizModule.
	 */
	private FreeBizModule getFreeBizModule(String resouceCode, Map<String, List> bizMessageMap) {
		List bizList = bizMessageMap.get(resouceCode);
		if (bizList != null && bizList.size() > 0) {
			for (int i = 0; i < bizList.size(); i++) {
				FreeBizModule biz = (FreeBizModule) bizList.get(i);
				if (resouceCode.equals(biz.getResourceCode())) {
					return biz;
				}
			}
		}
		return null;
	}
	
	/**
	 * Fills the cost and rule views from the preferences cache, so cached values show at once and
	 * are shown again when SET_TEXT_RULE arrives.
	 */
	private void setText() {
		String takeScore = SharedPreferencesUtils.getValue(this, "share_prefer_lucky_score_num", "");
		String rule = SharedPreferencesUtils.getValue(this, "share_prefer_lucky_rule", "");

		if (TextUtils.isEmpty(takeScore)) {
			tvTakeScore.setText(getString(R.string.lucky_tv_take_score_default));
		}else{
			tvTakeScore.setText("每次抽奖将花费"+takeScore+"米币");
		}
		if(!TextUtils.isEmpty(rule)){
			// The rule passes through Utils.ToDBC and Utils.stringFilter before HTML parsing;
			// LinkMovementMethod makes any links in it clickable.
			tvLuckyRule.setText(Html.fromHtml(Utils.stringFilter(Utils.ToDBC(rule))));
			tvLuckyRule.setMovementMethod(LinkMovementMethod.getInstance());
		}
	}

	/**
	 * Caches the draw cost and the rule text, then posts SET_TEXT_RULE, because this runs on the
	 * callback's thread and must not touch views.
	 */
	private void getRule(final long time4, Map<String, List> bizMessageMap) {
		FreeBizModule biz = getFreeBizModule("CP0230000010", bizMessageMap);
		if (biz != null) {
			Utils.writeLogTime("4-2得到广告信息 resourceId="+biz.getResouceid());
			Utils.writeLogTime("4访问支撑平台，得到广告信息  Time="+(System.currentTimeMillis()-time4)+"ms");
			SharedPreferencesUtils.setValue(LuckyTurntableActivity.this, "share_prefer_lucky_score_num", biz.getScoreNum());
			SharedPreferencesUtils.setValue(LuckyTurntableActivity.this, "share_prefer_lucky_rule", biz.getImgDetail());
			mHandler.sendEmptyMessage(SET_TEXT_RULE);
		}
	}
	
	/**
	 * A successful fetch ends the retry cycle, so the counter is reset. Width and height of 0 ask
	 * Volley for the bitmap unscaled, and the policy allows three retries of 10 seconds each with
	 * no backoff growth.
	 */
	private synchronized void loadLuckyBackground(String url) {
		retry = 0;
		RunLogCat.i(tag,"loadLuckyBackground:" + url);
		if (!TextUtils.isEmpty(url)) {
			RunLogCat.i(tag, "下载图片" + url);
			RequestQueue requestQueue = Volley.newRequestQueue(LuckyTurntableActivity.this);
			ImageRequest imageRequest = new ImageRequest(url, new Response.Listener<Bitmap>() {
				@Override
				public void onResponse(Bitmap response) {
					// Volley delivers responses on the main thread, so the view can be set
					// directly here.
					imgTurntable.setImageBitmap(response);
					dimiss();
					isLoadedLuckyBackround = true;
				}
			}, 0, 0, Bitmap.Config.ARGB_8888, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					// On error the wheel keeps its layout image and isLoadedLuckyBackround stays
					// false.
					dimiss();
				}
			});
			imageRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 3, 1.0f));
			requestQueue.add(imageRequest);
		}
	}

	/**
	 * Dismisses only a visible dialog on a live activity whose state has not been saved.
	 */
	private void dimiss() {
		if (progressdialog != null && progressdialog.isVisible() && !isFinishing() && !isAfterOnSaveInstance) {
			progressdialog.dismiss();
		}
	}

	/**
	 * Compares the cached score with the cached cost. An empty cost cancels the tap, and too low a
	 * score shows the 5201 result without spinning. Otherwise the spin starts first and the draw
	 * request follows on a new thread, with mHandler passed to it.
	 */
	private synchronized void lottery() {
		int userScore = SharedPreferencesUtils.getValue(this, "share_prefer_user_score_num", 0);
		RunLogCat.i("TURNTABLE_TEST", "LuckyTurntableActivity---userScore = "+userScore);
		String takeScore = SharedPreferencesUtils.getValue(this, "share_prefer_lucky_score_num", "");
		if (TextUtils.isEmpty(takeScore)) {
			isRunning = false;
			return;
		}
		RunLogCat.i("TURNTABLE_TEST", "LuckyTurntableActivity---Int_TakeScore = "+Integer.parseInt(takeScore));
		if (userScore < Integer.parseInt(takeScore)) {
			RunLogCat.i("TURNTABLE_TEST", "LuckyTurntableActivity---确定1<1 ???? ");
			showLotteryResult(new LotteryResutlModule(5201));
			isRunning = false;
		} else {
			// Clears any earlier outcome, so the end of the animation does not show a stale prize.
			result = null;
			turn();
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					RunLogCat.i("TURNTABLE_TEST", "LuckyTurntableActivity---mCMCCManager.lottery(mHandler) ");
					mCMCCManager.lottery(mHandler);
				}
			}).start();
		}
	}

	/**
	 * Starts a 10-second spin from startAngle to resultAngle + 3600, which is ten turns. STOP
	 * later shortens or extends it once the real outcome is known.
	 */
	private void turn() {
		holder = PropertyValuesHolder.ofFloat("rotation", startAngle,resultAngle+3600);
		animator = ObjectAnimator.ofPropertyValuesHolder(imgTurntable,holder);
		animator.setDuration(10000);
		animator.setInterpolator(new AccelerateDecelerateInterpolator());
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator value) {
				// 判断转了几圈
				reachedRap = (int) Double.parseDouble(value.getAnimatedValue().toString())/360;
				imgTurntable.postInvalidate();
			}
		});
		animator.addListener(new AnimatorListenerAdapter() {
			
			@Override
			public void onAnimationEnd(Animator animation) {
				// Shows whatever result holds at the end, which can be null, and then refreshes
				// the score.
				showLotteryResult(result);
				refreshScore();
			}
		});
		animator.start();
	}

	/**
	 * Schedules the isRunning reset one second ahead even when the dialog cannot be shown because
	 * the activity is finishing or its state is saved.
	 */
	private void showLotteryResult(LotteryResutlModule result) {
		LotteryResultDialogFragment dialog = new LotteryResultDialogFragment();
		Bundle bundle = new Bundle();
		bundle.putSerializable("result", result);
		dialog.setArguments(bundle);
		mHandler.sendEmptyMessageDelayed(SET_RUNNING_T0_FALSE, 1000);
		if (!isFinishing() && !isAfterOnSaveInstance) {
			dialog.show(getSupportFragmentManager(), "lottery");
		}
	}

	/**
	 * @param position
	 *            1-6
	 */
	private int getResult(int position) {
		// Six sectors 60 degrees apart, so position 1 gives 330 and position 6 gives 30; the
		// position must lie between 1 and 6 or the array access throws.
		int[] resultList = {330,270,210,150,90,30};
		return resultList[position-1];
	}

	@Override
	protected void initBackBtn() {
		LinearLayout title_back = (LinearLayout) findViewById(R.id.title_back);
		title_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Back is ignored while a spin is in progress.
				if (!isRunning) {
					finish();
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the spin flag as the activity is torn down.
		isRunning = false;
	}
}
