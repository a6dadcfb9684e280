/*
 * Plays one video ad from a file path passed in the launching intent's extras. While it plays, it
 * shows a ten-step loading bar and then a countdown in the title text, reports loading and
 * playback events through EventInfoModule, and finishes with RESULT_OK when done. onCreate copies
 * the extras into a FreeBizModule, parses the duration, wires the player listeners and calls
 * playVideo. playVideo starts loading ticks on the main-thread handler and a background polling
 * thread. That thread reads the player position and posts UI work back through the handler,
 * sharing lastPosition, playedTime and the aborted, completed and paused flags with the lifecycle
 * methods.
 */
package com.chinamobile.cmccwifi.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.chinamobile.cmccwifi.manager.CMCCApplication;
import com.chinamobile.cmccwifi.R;
import com.chinamobile.cmccwifi.datamodule.EventInfoModule;
import com.chinamobile.cmccwifi.manager.CMCCManager;
import com.chinamobile.cmccwifi.manager.FreeBizModule;
import com.chinamobile.cmccwifi.manager.FreeBizModule;
import com.chinamobile.cmccwifi.utils.CmccWifiUtils;
import com.chinamobile.cmccwifi.utils.LogUtil2;
import com.chinamobile.cmccwifi.utils.ToastUtil;
import com.chinamobile.cmccwifi.utils.WindowUtils;

import java.util.HashMap;

public class VideoActivity extends BaseActivity {

	private static final String TAG = VideoActivity.class.getSimpleName();
	/** 广告图片 */
	private ImageView adImage;
	/** loading图 */
	private View loadingLayout;
	/** loading进度条 */
	private ProgressBar loadingProgress;
	/** 广告描述文字 */
	private TextView descText;
	/** 视频播放控件 */
	private VideoView videoView;
	/**
	 * Last polled playback position in milliseconds; zero means no progress has been seen yet,
	 * which decides whether the loading screen still has to be closed.
	 */
	private int lastPosition;
	/**
	 * Seconds counted by LOADING_WHAT ticks while waiting for playback; it stops growing at 10,
	 * the loading bar's max.
	 */
	private int loadElapsed;
	/**
	 * Countdown seconds used by the polling thread, bumped once per one-second pass and compared
	 * with videoDuration.
	 */
	private int playedTime;
	/**
	 * Ad length in seconds from the videoPlayTime extra, or 10 if that is missing or not an
	 * integer.
	 */
	private int videoDuration;
	private String phoneNum;
	private FreeBizModule bizModule;
	/**
	 * Handler message codes: countdown text update, finish, loading tick, and showing a Bitmap
	 * carried in msg.obj.
	 */
	private static final int COUNTDOWN = 2008;
	private static final int FINISH_CASE = 2010;
	private static final int LOADING_WHAT = 2011;
	private static final int AD_IMAGE = 2012;
	private CMCCManager manager;
	/**
	 * Stop flags read by the polling thread; set from the main thread on error, timeout,
	 * completion or destroy.
	 */
	private boolean aborted = false;
	private boolean completed = false;
	/**
	 * True only after onPause paused a playing video; it ends the polling loop and tells onResume
	 * to restart it.
	 */
	private boolean paused;
	/**
	 * Created with the activity on the main thread, so every message and posted runnable runs
	 * there and may touch views.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(android.os.Message msg) {
			// Every message is checked here first: when the manager reports a per-login result of
			// 0, playback stops and the activity finishes with RESULT_OK whatever the message was.
			manager = ((CMCCApplication)getApplication()).getCmccManager();
			if (manager != null && manager.getCmccState().getPerLoginResult() == 0){
				if (videoView != null) {
					try {
						videoView.stopPlayback();
					} catch (Exception e) {
					}
				}
				setResult(RESULT_OK, new Intent());
				finish();
				return;
			}
			switch (msg.what) {
			case COUNTDOWN: {
				// Replaces the $countdown placeholder in the HTML title with the seconds left
				// carried in msg.obj.
				descText.setText(Html.fromHtml(bizModule.getVidoTitle().replace(
						"$countdown", msg.obj.toString())));
				break;
			}
			case FINISH_CASE: {
				setResult(RESULT_OK, new Intent());
				finish();
				break;
			}
			case LOADING_WHAT: {
				// Ticks 0 to 9 advance the bar and reschedule after a second. The tick after
				// loadElapsed hits 10, about ten seconds after startLoading, reports load_timeout
				// instead. endLoading removes pending ticks once playback starts.
				if (loadElapsed < 10){
					loadElapsed++;
					loadingProgress.setProgress(loadElapsed);
					LogUtil2.logInfo(TAG, "loadElapsedTime " + loadElapsed);
					sendEmptyMessageDelayed(LOADING_WHAT, 1000);
				}else {
					LogUtil2.logInfo(TAG, "视频加载超过" + loadElapsed + "秒，放弃！");
					EventInfoModule eventInfoModule = new EventInfoModule();
					eventInfoModule.setEventId("-1");
					eventInfoModule.setInfId("videoLoadingError");
					eventInfoModule.setEventMessage(bizModule.getResourceCode() + ";" + bizModule.getActivityCode() + ";"
							+ bizModule.getResouceid() + ";" + ";load_timeout");
					EventInfoModule.uploadEventInfo(VideoActivity.this, bizModule.getSsid(), phoneNum, eventInfoModule, bizModule.getWlanacname(),
							bizModule.getWlanacip(), bizModule.getWlanuserip());
					// aborted ends the polling loop before the delayed finish one second later.
					aborted = true;
					sendEmptyMessageDelayed(FINISH_CASE, 1*1000);
				}
				break;
			}
			case AD_IMAGE:{
				if (msg.obj != null){
					Bitmap bm = (Bitmap)msg.obj;
					// Enlarges the image by a whole-number factor and centres it in the layout.
					int scale = computeScale(bm);
					adImage.setImageBitmap(bm);
					
					RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(bm.getWidth() * scale, bm.getHeight() * scale);
					lp.addRule(RelativeLayout.CENTER_IN_PARENT);
					adImage.setLayoutParams(lp);
				}
				break;
			}
			default:
				break;
			}
		};
	};
	
	/**
	 * Returns the largest whole factor that fits the bitmap inside the screen on both axes, never
	 * below 1. Example: a 500x400 bitmap on a 1080x1920 screen gives width factor 2 and height
	 * factor 4, so 2. A 1200-wide bitmap gives width factor 0, clamped to 1.
	 */
	private int computeScale(Bitmap bm){
		int bitmapWidth = bm.getWidth();
		int bitmapHeight = bm.getHeight();
		DisplayMetrics dm = CmccWifiUtils.getDisplayMetrics(this);
		int screenWidth = dm.widthPixels;
		int screenHeight = dm.heightPixels;
		int widthScale = screenWidth / bitmapWidth;
		int heightScale = screenHeight / bitmapHeight;
		// The smaller factor wins so neither side overflows the screen.
		int scale = widthScale > heightScale ? heightScale : widthScale;
		if (scale < 1)
			scale = 1;
		return scale;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		WindowUtils.setupWindow(this);
		setContentView(R.layout.video_play);
		
		manager = ((CMCCApplication)getApplication()).getCmccManager();

		// A FreeBizModule is built only when extras are present, so a launch without extras ends
		// below with RESULT_CANCELED.
		Bundle data = getIntent().getExtras();
		if (data != null) {
			// Sets the class loader the Bundle uses when unparcelling its values.
			data.setClassLoader(FreeBizModule.class.getClassLoader());
			bizModule = new FreeBizModule();
			bizModule.setResourceCode(data.getString("resourceCode"));
			bizModule.setActivityCode(data.getString("activityCode"));
			bizModule.setResouceid(data.getString("resourceId"));
			bizModule.setVidoPlayTime(data.getString("videoPlayTime"));
			bizModule.setWlanacname(data.getString("wlanacname"));
			bizModule.setWlanacip(data.getString("wlanacip"));
			bizModule.setWlanuserip(data.getString("wlanuserip"));
			bizModule.setVidoTitle(data.getString("videoTitle"));
			bizModule.setVideoFilePath(data.getString("videoFilePath"));
			bizModule.setSsid(data.getString("ssid"));
			phoneNum = data.getString("phoneNum");
		}
		if (bizModule == null) {
			ToastUtil.showLongTip(this, "无可用视频信息！");
			setResult(RESULT_CANCELED, new Intent());
			finish();
			return;
		}
		LogUtil2.logInfo(TAG, bizModule.toString());
		String vidoPlayTime = bizModule.getVidoPlayTime();
		// A non-numeric value such as "abc" and a missing value both fall back to 10 seconds.
		if (vidoPlayTime != null) {
			try {
				videoDuration = Integer.valueOf(vidoPlayTime);
			} catch (NumberFormatException e) {
				videoDuration = 10;
				LogUtil2.logInfo(TAG, "视频时长不合法");
				e.printStackTrace();
			}
		} else {
			videoDuration = 10;
			LogUtil2.logInfo(TAG, "视频时长为null");
		}
		adImage = (ImageView) findViewById(R.id.ad_image);
		loadingLayout = findViewById(R.id.loading_layout);
		loadingProgress = (ProgressBar) findViewById(R.id.loading_progress);
		// Max 10 matches the ten loading ticks counted in loadElapsed.
		loadingProgress.setMax(10);
		descText = (TextView) findViewById(R.id.desp_text);
		// Before playback the title shows the full duration as its countdown value.
		descText.setText(Html.fromHtml(bizModule.getVidoTitle().replace(
				"$countdown", videoDuration + "")));
		videoView = (VideoView) findViewById(R.id.video_player);
		videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {

			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				LogUtil2.logError(TAG, "onError what=" + what + " extra="
						+ extra);
				ToastUtil.showLongTip(VideoActivity.this, "视频播放失败！ what="
						+ what + " extra=" + extra);

				// On a player error the countdown and loading ticks are dropped and aborted stops
				// the polling thread. The failure codes are then reported as videoPlayError.
				handler.removeMessages(COUNTDOWN);
				loadingLayout.setVisibility(View.INVISIBLE);
				aborted = true;
				handler.removeMessages(LOADING_WHAT);
				
				EventInfoModule eventInfoModule = new EventInfoModule();
				eventInfoModule.setEventId("-1");
				eventInfoModule.setInfId("videoPlayError");
				eventInfoModule.setEventMessage(bizModule.getResourceCode() + ";"
						+ bizModule.getActivityCode() + ";"
						+ bizModule.getResouceid() + ";" + ";error_what=" + what
						+ "_extra=" + extra);
				EventInfoModule.uploadEventInfo(VideoActivity.this, bizModule.getSsid(), phoneNum,
						eventInfoModule, bizModule.getWlanacname(),
						bizModule.getWlanacip(), bizModule.getWlanuserip());

				// Returning false leaves VideoView to apply its own default error handling.
				return false;
			}
		});

		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				LogUtil2.logInfo(TAG, "onCompletion");
				completed = true;
				LogUtil2.logInfo(TAG, "onCompletion      "+lastPosition/1000+"    " + videoDuration);
				// The test is false only when no progress was ever polled (lastPosition 0) and
				// videoDuration is not 0; then the activity finishes at once. Otherwise finishing
				// waits 2 seconds, e.g. lastPosition 9500 with duration 10 schedules FINISH_CASE.
				if (!(lastPosition/1000 != videoDuration && lastPosition == 0)) {
					handler.sendEmptyMessageDelayed(FINISH_CASE, 2*1000);
				}else {
					setResult(RESULT_OK, new Intent());
					finish();
				}
			}
		});
		
		videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			
			@Override
			public void onPrepared(MediaPlayer mp) {
				LogUtil2.logError(TAG, "onPrepared ");
			}
		});
		
		// Playback starts before the per-login check. When that check already reads 0, the
		// activity finishes right away and completed keeps the polling thread from looping.
		if (bizModule.getVideoFilePath() != null) {
			playVideo(bizModule.getVideoFilePath());
			if (manager != null && manager.getCmccState().getPerLoginResult() == 0){
				setResult(RESULT_OK, new Intent());
				finish();
				completed = true;
			}
		} else {
			ToastUtil.showLongTip(this, "无可用视频信息！");
			setResult(RESULT_CANCELED, new Intent());
			finish();
			return;
		}
		
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed, so pressing it does not leave the ad.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Without a manager the login state cannot be checked, so the activity closes.
		if (manager == null){
			finish();
			return;
		}
			
		LogUtil2.logInfo(TAG, "onResume");
		// 暂停过的视频从上次位置继续播放，并重新启动计时线程
		if (videoView != null && !videoView.isPlaying() && paused) {
			videoView.start();
			paused = false;
			LogUtil2.logInfo(TAG, "seekTo " + lastPosition);
			videoView.seekTo(lastPosition);
			new Thread(timingRunnable).start();
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		if (videoView != null) {
			// paused is set only if the video was actually playing, so onResume restarts only what
			// this method stopped.
			if (videoView.isPlaying()) {
				videoView.pause();
				paused = true;
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// aborted ends the polling thread's loop on its next check.
		handler.removeMessages(COUNTDOWN);
		aborted = true;
	}

	

	/**
	 * Reports videoLoadingStart with a fixed limit of 10 and source "local". It hides the loading
	 * layout and title, then sends the first LOADING_WHAT tick at once.
	 */
	private void startLoading(){
		LogUtil2.logInfo(TAG, "startLoading");
		EventInfoModule eventInfoModule = new EventInfoModule();
		eventInfoModule.setEventId("-1");
		eventInfoModule.setInfId("videoLoadingStart");
		eventInfoModule.setEventMessage(bizModule.getResourceCode() + ";" + bizModule.getActivityCode() + ";"
				+ bizModule.getResouceid() + ";" + "10;" + "local");
		EventInfoModule.uploadEventInfo(VideoActivity.this, bizModule.getSsid(), phoneNum, eventInfoModule,
				bizModule.getWlanacname(), bizModule.getWlanacip(), bizModule.getWlanuserip());
		loadingLayout.setVisibility(View.INVISIBLE);
		descText.setVisibility(View.INVISIBLE);
		handler.sendEmptyMessage(LOADING_WHAT);
	}
	
	/**
	 * Runs on the main thread at the first polled progress. It shows the title, stops loading
	 * ticks and reports videoLoadingDone with the seconds loadElapsed reached.
	 */
	private void endLoading(){
		LogUtil2.logInfo(TAG, "endLoading");
		loadingLayout.setVisibility(View.INVISIBLE);
		descText.setVisibility(View.VISIBLE);
		// With progress already recorded, the title is reset to show the full duration.
		if (lastPosition != 0){
			descText.setText(Html.fromHtml(bizModule.getVidoTitle().replace(
					"$countdown", videoDuration + "")));
		}
		handler.removeMessages(LOADING_WHAT);
		EventInfoModule eventInfoModule = new EventInfoModule();
		eventInfoModule.setEventId("-1");
		eventInfoModule.setInfId("videoLoadingDone");
		eventInfoModule.setEventMessage(bizModule.getResourceCode() + ";" + bizModule.getActivityCode() + ";"
				+ bizModule.getResouceid() + ";" + loadElapsed + ";local");
		System.out.println("loadElapsedTime=" + loadElapsed);
		EventInfoModule.uploadEventInfo(VideoActivity.this, bizModule.getSsid(), phoneNum, eventInfoModule,
				bizModule.getWlanacname(), bizModule.getWlanacip(), bizModule.getWlanuserip());
	}

	/**
	 * Loading ticks start first so the timeout runs while the player prepares; then the URI is
	 * set, the player started and the polling thread spawned.
	 */
	private void playVideo(String url) {
		LogUtil2.logInfo(TAG, "video url=" + url);
		startLoading();
		videoView.setVideoURI(Uri.parse(url));
		videoView.requestFocus();
		videoView.start();
		new Thread(timingRunnable).start();
	}

	/**
	 * Polls the player position on a background thread: once per second while it advances, every
	 * half second while waiting. With duration 10, each pass sends a COUNTDOWN message reading 10,
	 * 9, ... 1 as playedTime goes from 0 to 9. On the next pass playedTime equals 10 and the done
	 * branch runs.
	 */
	private Runnable timingRunnable = new Runnable() {

		@Override
		public void run() {
			while (!aborted && !completed && !paused) {
				int currentPosition = videoView.getCurrentPosition();
				LogUtil2.logInfo(TAG, "timingThread currentPosition="
						+ currentPosition);
				// 播放进度开始增加，结束loading画面，启动倒计时
				if (currentPosition > 0) {
					LogUtil2.logInfo(TAG, "timingThread playedTime="
							+ playedTime);
					// 首次检测到播放进度时结束loading画面
					if (lastPosition == 0) {
						// 在主线程结束loading画面并上报开始播放
						handler.post(new Runnable() {

							@Override
							public void run() {
								endLoading();
								EventInfoModule eventInfoModule = new EventInfoModule();
								eventInfoModule
										.setInfId("videoPlayStart");
								eventInfoModule.setEventId("-1");
								eventInfoModule.setEventMessage(bizModule
										.getResourceCode()
										+ ";"
										+ bizModule.getActivityCode()
										+ ";"
										+ bizModule.getResouceid()
										+ ";"
										+ bizModule.getVidoPlayTime());
								EventInfoModule.uploadEventInfo(
										VideoActivity.this, bizModule.getSsid(), phoneNum,
										eventInfoModule,
										bizModule.getWlanacname(),
										bizModule.getWlanacip(),
										bizModule.getWlanuserip());
							}
						});
					}
					lastPosition = currentPosition;

					// 广告播放完成
					if (currentPosition / 1000 == videoDuration||playedTime == videoDuration) {
						handler.post(new Runnable() {

							@Override
							public void run() {
								// Shows the last countdown value, clamped at 0, and advances
								// playedTime.
								int temp = videoDuration
										- playedTime++;
								int timeLeft = temp < 0 ? 0 : temp;
								descText.setText(Html.fromHtml(bizModule
										.getVidoTitle().replace("$countdown",
												timeLeft + "")));
							}
						});
						LogUtil2.logInfo(TAG, "播放完成,或者到达视频时长未播完");
						EventInfoModule eventInfoModule = new EventInfoModule();
						eventInfoModule.setEventId("-1");
						eventInfoModule.setInfId("videoPlayDone");
						eventInfoModule.setEventMessage(bizModule.getResourceCode() + ";" + bizModule.getActivityCode()
								+ ";" + bizModule.getResouceid() + ";" + lastPosition/1000 + ";"
								+ bizModule.getVidoPlayTime());
						EventInfoModule.uploadEventInfo(VideoActivity.this, bizModule.getSsid(), phoneNum,
								eventInfoModule, bizModule.getWlanacname(), bizModule.getWlanacip(),
								bizModule.getWlanuserip());

						// 统计视频广告播放完成
						if (manager != null) {
							HashMap<String, String> eventMap = new HashMap<String, String>();
							eventMap.put("adType", "video");
							manager.mobclickAgentOnEvent(VideoActivity.this, "adPlayFinished", eventMap);
						}

						// Finishes after 2 seconds; completed stops this loop and any later
						// restarted polling loop.
						handler.sendEmptyMessageDelayed(FINISH_CASE, 2 * 1000);
						completed = true;
						return;
					}

					// Remaining seconds, clamped at 0, with playedTime advanced for the next pass.
					int timeLeft = videoDuration - playedTime++;
					if (timeLeft < 0) {
						timeLeft = 0;
					}
					Message countdownMsg = handler.obtainMessage(COUNTDOWN,
							timeLeft);
					handler.sendMessage(countdownMsg);
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				} else if (loadElapsed < 10) {
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}
	};

	/**
	 * Runs the same checks as timingRunnable, one pass per run. Each pass that continues starts a
	 * fresh thread with this runnable. Respawning ends once a flag is set, playback completes, or
	 * the position is 0 with loadElapsed at 10.
	 */
	private Runnable countdownRunnable = new Runnable() {

		@Override
		public void run() {
			if (!aborted && !completed && !paused) {
				int currentPosition = videoView.getCurrentPosition();
				LogUtil2.logInfo(TAG, "timingThread currentPosition="
						+ currentPosition);
				// 播放进度开始增加，结束loading画面，启动倒计时
				if (currentPosition > 0) {
					LogUtil2.logInfo(TAG, "timingThread playedTime="
							+ playedTime);
					// 首次检测到播放进度时结束loading画面
					if (lastPosition == 0) {
						// 在主线程结束loading画面并上报开始播放
						handler.post(new Runnable() {

							@Override
							public void run() {
								endLoading();
								EventInfoModule eventInfoModule = new EventInfoModule();
								eventInfoModule
										.setInfId("videoPlayStart");
								eventInfoModule.setEventId("-1");
								eventInfoModule.setEventMessage(bizModule
										.getResourceCode()
										+ ";"
										+ bizModule.getActivityCode()
										+ ";"
										+ bizModule.getResouceid()
										+ ";"
										+ bizModule.getVidoPlayTime());
								EventInfoModule.uploadEventInfo(
										VideoActivity.this, bizModule.getSsid(), phoneNum,
										eventInfoModule,
										bizModule.getWlanacname(),
										bizModule.getWlanacip(),
										bizModule.getWlanuserip());
							}
						});
					}
					lastPosition = currentPosition;

					// 广告播放完成
					if (currentPosition / 1000 == videoDuration||playedTime == videoDuration) {
						handler.post(new Runnable() {

							@Override
							public void run() {
								int temp = videoDuration
										- playedTime++;
								int timeLeft = temp < 0 ? 0 : temp;
								descText.setText(Html.fromHtml(bizModule
										.getVidoTitle().replace("$countdown",
												timeLeft + "")));
							}
						});
						LogUtil2.logInfo(TAG, "播放完成,或者到达视频时长未播完");
						EventInfoModule eventInfoModule = new EventInfoModule();
						eventInfoModule.setEventId("-1");
						eventInfoModule.setInfId("videoPlayDone");
						eventInfoModule.setEventMessage(bizModule.getResourceCode() + ";" + bizModule.getActivityCode()
								+ ";" + bizModule.getResouceid() + ";" + lastPosition/1000 + ";"
								+ bizModule.getVidoPlayTime());
						EventInfoModule.uploadEventInfo(VideoActivity.this, bizModule.getSsid(), phoneNum,
								eventInfoModule, bizModule.getWlanacname(), bizModule.getWlanacip(),
								bizModule.getWlanuserip());

						// 统计视频广告播放完成
						if (manager != null) {
							HashMap<String, String> eventMap = new HashMap<String, String>();
							eventMap.put("adType", "video");
							manager.mobclickAgentOnEvent(VideoActivity.this, "adPlayFinished", eventMap);
						}

						handler.sendEmptyMessageDelayed(FINISH_CASE, 2 * 1000);
						completed = true;
						return;
					}

					int temp = videoDuration - playedTime++;
					int timeLeft = temp < 0 ? 0 : temp;
					Message countdownMsg = handler.obtainMessage(COUNTDOWN,
							timeLeft);
					handler.sendMessage(countdownMsg);
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					new Thread(countdownRunnable).start();
				} else if (loadElapsed < 10) {
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					new Thread(countdownRunnable).start();
				}
			}
		}
	};
}
