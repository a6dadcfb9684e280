/*
 * Plays a video ad from a file path passed in the launching intent's extras, overlays a countdown
 * built from a title template, and closes with RESULT_OK when playback ends, loading times out, or
 * the manager reports a login result of 0. onCreate copies the extras into a FreeBizModule, parses
 * the play time, wires the VideoView listeners, and calls playVideo, which starts the one-second
 * loading ticks and launches the polling runnable timingThread2 on a worker thread. The poller
 * reads the player position, and posts countdown, loading-done and play-done steps to mHandler on
 * the UI thread, where PLAY_END finishes the activity. The flags isError, isPlayCompleted and
 * isPaused are shared across threads and end the polling loop; onPause and onResume set and clear
 * isPaused and restart polling. Each stage uploads an EventInfoModule record built from the same
 * resource, activity and resource id fields.
 */
package com.chinamobile.cmccwifi;

import android.app.Activity;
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

import com.chinamobile.cmccwifi.datamodule.EventInfoModule;
import com.chinamobile.cmccwifi.manager.CMCCApplication;
import com.chinamobile.cmccwifi.manager.CMCCManager;
import com.chinamobile.cmccwifi.manager.FreeBaiduModule;
import com.chinamobile.cmccwifi.manager.FreeBizModule;
import com.chinamobile.cmccwifi.utils.RunLogCat;
import com.chinamobile.cmccwifi.utils.ToastUtil;
import com.chinamobile.cmccwifi.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

public class VideoActivity extends BaseActivity {

    private static final String TAG = VideoActivity.class.getSimpleName();
    
    /**
     * Read from the application in onCreate and again on every handler message; a per-login result
     * of 0 makes the screen close early with RESULT_OK.
     */
    private CMCCManager mCMCCManager;
    /**
     * Built only when the intent carries extras; when it stays null onCreate cancels and returns
     * before any view is set up.
     */
    private FreeBizModule freeBizModule;
    private String phoneNum;
    
    private VideoView videoView;
    private ProgressBar loading;
    private View loadingLayout;
    /**
     * Shows the video title template with "$countdown" replaced by the seconds left.
     */
    private TextView text;
    private ImageView adImage;
    
    //视频加载超时秒数，同时作为默认视频时长
    private static final int DEFAULT_VIDEOTIME = 10;
    /**
     * Set on load timeout or player error; either one stops the polling loop.
     */
    private boolean isError = false;
    /**
     * Seconds spent waiting for the first frame, raised by one per LOAD_PROGRESS tick up to
     * DEFAULT_VIDEOTIME and reported in the loading-done event.
     */
    private int loadElapsedTime;
    
    /**
     * Countdown length in seconds, parsed from the videoPlayTime extra or DEFAULT_VIDEOTIME when
     * that is missing or not a number.
     */
    private int videoTotalTime;
    /**
     * Last player position in milliseconds seen by the poller; 0 means no progress has been seen
     * yet, which triggers endLoading once, and onResume seeks back to it.
     */
    private int lastPosition;
    /**
     * Seconds counted by the poller, raised once per tick; the countdown shown is videoTotalTime
     * minus this.
     */
    private int playedTime;
    /**
     * Set by onPause only when the player was actually playing; it ends the polling loop and tells
     * onResume to restart playback.
     */
    private boolean isPaused;
    private boolean isPlayCompleted;
    
    /**
     * Message codes handled by mHandler; PROGRESS_CHANGED carries the countdown in obj,
     * IMAGE_LOADED carries a Bitmap.
     */
    private static final int PROGRESS_CHANGED = 2008;
    private static final int PLAY_END = 2010;
    private static final int LOAD_PROGRESS = 2011;
    private static final int IMAGE_LOADED = 2012;
    
    /**
     * Created on the main thread with the Activity, so every message and posted Runnable runs on
     * the UI thread. Each message first checks the login result: if it is 0 the video is stopped
     * and the activity finishes with RESULT_OK whatever the message code was.
     */
    private Handler mHandler = new Handler(){
        public void handleMessage(Message msg) {
            
            mCMCCManager = ((CMCCApplication) getApplication()).getCMCCManager();
            if(mCMCCManager != null
                    && mCMCCManager.getCmccState().getPerLoginResult() == 0)
            {
                if (videoView != null)
                {
                    try
                    {
                        // Marked complete before stopping so the polling loop exits instead of
                        // reading a stopped player.
                        isPlayCompleted = true;
                        videoView.stopPlayback();
                    }
                    catch (Exception e)
                    {
                        
                    }
                    
                }
                
                VideoActivity.this.setResult(Activity.RESULT_OK, new Intent());
                VideoActivity.this.finish();
            }
            else
            {
            	switch (msg.what){
                case PROGRESS_CHANGED:
                    // obj is the Integer counter from the poller; with videoTotalTime 15 and
                    // playedTime 3 the title shows 12.
                    text.setText(Html.fromHtml(freeBizModule.getVidoTitle().replace("$countdown", msg.obj.toString())));
                    break;
                case PLAY_END:
                    VideoActivity.this.setResult(Activity.RESULT_OK, new Intent());
                    VideoActivity.this.finish();
                    break;
                case LOAD_PROGRESS:
                    // The first tick is sent at once by startLoading, so the count goes 1, 2 ...
                    // 10 over about nine seconds and the tick after that, about ten seconds in,
                    // takes the timeout branch.
                    if (loadElapsedTime < DEFAULT_VIDEOTIME)
                    {
                        loadElapsedTime++;
                        loading.setProgress(loadElapsedTime);
                        RunLogCat.i(TAG, "loadElapsedTime " + loadElapsedTime);
                        mHandler.sendEmptyMessageDelayed(LOAD_PROGRESS, 1 * 1000);
                    }
                    else
                    {
                        RunLogCat.i(TAG, "视频加载超过" + loadElapsedTime + "秒，放弃！");
                        
                        EventInfoModule eventInfoModule = new EventInfoModule();
                        eventInfoModule.setEventId("-1");
                        eventInfoModule.setInfId("videoLoadingError");
                        // The fourth field is left empty, giving
                        // resourceCode;activityCode;resourceId;;load_timeout.
                        eventInfoModule.setEventMessage(freeBizModule.getResourceCode()+";"
                                                        +freeBizModule.getActivityCode()+";"
                                                        +freeBizModule.getResouceid()+";;"
                                                        +"load_timeout");
                        EventInfoModule.uploadEventInfo(VideoActivity.this,freeBizModule.getSsid(), phoneNum,
                                eventInfoModule,freeBizModule.getWlanacname(),freeBizModule.getWlanacip(),freeBizModule.getWlanuserip());
             
                        // isError stops the poller, and PLAY_END a second later closes the screen
                        // with RESULT_OK.
                        isError = true;
                        mHandler.sendEmptyMessageDelayed(PLAY_END, 1 * 1000);
                    }
                    break;
                case IMAGE_LOADED:
                {
                    if (msg.obj != null)
                    {
                        Bitmap bitmap = (Bitmap) msg.obj;
                        // The bitmap keeps its pixels; only the view's layout size is multiplied
                        // by the whole-number factor and centred.
                        int d = adjustBitmapSize(bitmap);
                        adImage.setImageBitmap(bitmap);
                        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(bitmap.getWidth()*d,bitmap.getHeight()*d);
                        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
                        adImage.setLayoutParams(lp);
                    }
                }
                    break;
                default:
                    break;
                }
            }
        };    
    };
    
    /**
     * Returns the largest whole factor by which the bitmap can be scaled and still fit the screen
     * in both directions. With a 1080x1920 screen and a 300x200 image, dx is 3 and dy is 9, so d
     * is 3 and the view becomes 900x600. An image wider or taller than the screen gives 0, raised
     * to 1 so it is shown unscaled.
     */
    private int adjustBitmapSize(Bitmap bitmap)
    {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        DisplayMetrics dp = Utils.getScreen(VideoActivity.this);
        int dw = dp.widthPixels;
        int dh = dp.heightPixels;
     
        int dx = dw /w;
        int dy = dh /h;
        int d;
        if (dx<dy)
        {
            d = dx;
        }
        else
        {
            d= dy;
        }
        
        if (d<1)
        {
            d = 1;
        }
        
        return d;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        
        // Android requires window features to be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        setContentView(R.layout.video_play);
        
        mCMCCManager = ((CMCCApplication) getApplication()).getCMCCManager();
        
        Bundle bundle = getIntent().getExtras();   
        if(bundle != null){
            // Sets the class loader the bundle uses when unparcelling its values.
            bundle.setClassLoader(FreeBaiduModule.class.getClassLoader());
            // Each extra is copied as a string; a missing key leaves that field null.
            freeBizModule = new FreeBizModule();
            freeBizModule.setResourceCode(bundle.getString("resourceCode"));
            freeBizModule.setActivityCode(bundle.getString("activityCode"));
            freeBizModule.setResouceid(bundle.getString("resourceId"));
            freeBizModule.setVidoPlayTime(bundle.getString("videoPlayTime"));
            freeBizModule.setWlanacname(bundle.getString("wlanacname"));
            freeBizModule.setWlanacip(bundle.getString("wlanacip"));
            freeBizModule.setWlanuserip(bundle.getString("wlanuserip"));
            freeBizModule.setVidoTitle(bundle.getString("videoTitle"));
            freeBizModule.setVideoFilePath(bundle.getString("videoFilePath"));
            freeBizModule.setSsid(bundle.getString("ssid"));
            phoneNum = bundle.getString("phoneNum");
        }
        
        if (freeBizModule == null)
        {
            ToastUtil.showLong(this, "无可用视频信息！");
            setResult(Activity.RESULT_CANCELED, new Intent());
            finish();
            return;
        }
        else
        {
            RunLogCat.i(TAG, freeBizModule.toString());
            // For example "15" gives 15 seconds, while null or "abc" falls back to
            // DEFAULT_VIDEOTIME.
            String timeStr = freeBizModule.getVidoPlayTime();
            if (timeStr != null)
            {
                try
                {
                    videoTotalTime = Integer.valueOf(timeStr);
                }
                catch(NumberFormatException e)
                {
                    videoTotalTime = DEFAULT_VIDEOTIME;
                    RunLogCat.i(TAG, "视频时长不合法");
                    e.printStackTrace();
                }
            }
            else
            {
                videoTotalTime = DEFAULT_VIDEOTIME;
                RunLogCat.i(TAG, "视频时长为null");
            }
        }
        
        adImage = (ImageView)findViewById(R.id.ad_image);
        loadingLayout = findViewById(R.id.loading_layout);
        loading = (ProgressBar)findViewById(R.id.loading_progress);
        // The bar's maximum matches the ten-second load timeout counted by LOAD_PROGRESS.
        loading.setMax(DEFAULT_VIDEOTIME);
        text = (TextView)findViewById(R.id.desp_text);
        // Before playback starts the countdown shows the full total.
        text.setText(Html.fromHtml(freeBizModule.getVidoTitle().replace("$countdown", videoTotalTime+"")));
        
        videoView = (VideoView) findViewById(R.id.video_player);
        
        // On a player error the countdown and load ticks are cancelled, isError stops the poller,
        // and a videoPlayError event records what and extra. Returning false leaves the error to
        // VideoView's own handling.
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                RunLogCat.e(TAG, "onError what=" + what + " extra=" + extra);
                ToastUtil.showLong(VideoActivity.this, "视频播放失败！" + " what=" + what + " extra=" + extra);
                mHandler.removeMessages(PROGRESS_CHANGED);
                loadingLayout.setVisibility(View.INVISIBLE);
                isError = true;
                mHandler.removeMessages(LOAD_PROGRESS);
                
                EventInfoModule eventInfoModule = new EventInfoModule();
                eventInfoModule.setEventId("-1");
                eventInfoModule.setInfId("videoPlayError");
                eventInfoModule.setEventMessage(freeBizModule.getResourceCode()+";"
                                                +freeBizModule.getActivityCode()+";"
                                                +freeBizModule.getResouceid()+";"
                                                +";error_what="+what+"_extra="+extra);
                EventInfoModule.uploadEventInfo(VideoActivity.this,freeBizModule.getSsid(), phoneNum,
                        eventInfoModule,freeBizModule.getWlanacname(),freeBizModule.getWlanacip(),freeBizModule.getWlanuserip());
                
                return false;
            }
        });
        
        // Marks completion so the poller exits. If the poller never saw progress (lastPosition 0)
        // and the total is nonzero, the screen closes at once with RESULT_OK; otherwise PLAY_END
        // closes it two seconds later, giving the final countdown time to show.
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            
            @Override
            public void onCompletion(MediaPlayer mp) {
                RunLogCat.i(TAG, "onCompletion");
                isPlayCompleted = true;
                int currentPosition = videoTotalTime-playedTime;
                RunLogCat.i(TAG, "onCompletion      "+(lastPosition/1000)+"    "+videoTotalTime);
                if ((lastPosition/1000) != videoTotalTime
                        && lastPosition == 0
                        )
                {
                    setResult(Activity.RESULT_OK, new Intent());
                    VideoActivity.this.finish();
                }
                else
                {
                    mHandler.sendEmptyMessageDelayed(PLAY_END, 2 * 1000);
                }
            }
        });
        
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            
            @Override
            public void onPrepared(MediaPlayer mp) {
                RunLogCat.e(TAG, "onPrepared ");
            }
        });
        
        // A null path cancels the screen; otherwise playback starts, and if the login result is
        // already 0 the screen closes right away with RESULT_OK.
        if (freeBizModule.getVideoFilePath() != null)
        {
            playVideo(freeBizModule.getVideoFilePath());
            if(mCMCCManager != null
                    && mCMCCManager.getCmccState().getPerLoginResult() == 0)
            {
                VideoActivity.this.setResult(Activity.RESULT_OK, new Intent());
                VideoActivity.this.finish();
                isPlayCompleted = true;
            }
        }
        else
        {
            ToastUtil.showLong(this, "无可用视频信息！");
            setResult(Activity.RESULT_CANCELED, new Intent());
            finish();
            return;
        }
    }
    /**
     * The back key is consumed so the user cannot leave before the video ends; other keys take the
     * default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK){
            // 禁用返回键
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // 判断当前是否是横屏
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
        } 
        // 判断当前是否是竖屏
        else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
        }
        
        if (newConfig.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_YES) {
         // 用户键盘不可用
        } 
        else if (newConfig.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_NO) {
         // 用户键盘可用
        }
       }
    
    /**
     * Without a manager the screen closes. After onPause stopped a playing video, playback
     * restarts, seeks to the last polled position, and a new polling thread starts, since the old
     * loop ended when isPaused was set. isPaused is cleared before the thread starts so the loop
     * condition holds; on the first resume after onCreate isPaused is false and no second poller
     * starts.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (this.mCMCCManager == null) {
            finish();
        }
        else
        {
            RunLogCat.i(TAG, "onResume");
            
            if (videoView != null && !videoView.isPlaying() && isPaused)
            {
                videoView.start();
                isPaused = false;
                RunLogCat.i(TAG, "seekTo "+lastPosition);
                videoView.seekTo(lastPosition);
                
                new Thread(timingThread2).start();
            }
        }
    }

    /**
     * Only a video that is playing is paused and flagged; pausing while still loading leaves
     * isPaused false, so the poller keeps running.
     */
    @Override
    protected void onPause() 
    {
        super.onPause();
        if (videoView != null
                && videoView.isPlaying()
                )
        {
            videoView.pause();
            isPaused = true;
        }
        
    }
    
    /**
     * Only pending countdown messages are dropped here; other queued codes stay in the queue.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mHandler.removeMessages(PROGRESS_CHANGED);
    }
    
    /**
     * Reports videoLoadingStart with a fixed timeout field of "10" and source "local", hides both
     * the loading layout and the title, then sends the first LOAD_PROGRESS tick at once.
     */
    private void startLoading()
    {
        RunLogCat.i(TAG, "startLoading"); 
        
        EventInfoModule eventInfoModule = new EventInfoModule();
        eventInfoModule.setEventId("-1");
        eventInfoModule.setInfId("videoLoadingStart");
        eventInfoModule.setEventMessage(freeBizModule.getResourceCode()+";"
                                        +freeBizModule.getActivityCode()+";"
                                        +freeBizModule.getResouceid()+";"
                                        +"10"+";"
                                        +"local");
        EventInfoModule.uploadEventInfo(VideoActivity.this, freeBizModule.getSsid(),phoneNum,
                eventInfoModule,freeBizModule.getWlanacname(),freeBizModule.getWlanacip(),freeBizModule.getWlanuserip());
     
           
        loadingLayout.setVisibility(View.INVISIBLE);
        text.setVisibility(View.INVISIBLE);
        mHandler.sendEmptyMessage(LOAD_PROGRESS);
    }
    
    /**
     * Run on the UI thread after the poller first sees a nonzero position. It shows the title
     * again, stops the load ticks so no timeout fires, and reports how many seconds loading took.
     * The title is rewritten only if lastPosition is already nonzero when this runs.
     */
    private void endLoading() {
        RunLogCat.i(TAG, "endLoading");
        
        loadingLayout.setVisibility(View.INVISIBLE);
        text.setVisibility(View.VISIBLE);
        if (lastPosition != 0)
        {
            text.setText(Html.fromHtml(freeBizModule.getVidoTitle().replace("$countdown", videoTotalTime+"")));
        }
        mHandler.removeMessages(LOAD_PROGRESS);
        
        EventInfoModule eventInfoModule = new EventInfoModule();
        eventInfoModule.setEventId("-1");
        eventInfoModule.setInfId("videoLoadingDone");
        eventInfoModule.setEventMessage(freeBizModule.getResourceCode()+";"
                                +freeBizModule.getActivityCode()+";"
                                +freeBizModule.getResouceid()+";"
                                +loadElapsedTime+";"
                                +"local");
        System.out.println("loadElapsedTime="+loadElapsedTime);
        EventInfoModule.uploadEventInfo(VideoActivity.this, freeBizModule.getSsid(),phoneNum,
                eventInfoModule,freeBizModule.getWlanacname(),freeBizModule.getWlanacip(),freeBizModule.getWlanuserip());     
    }
    
    /**
     * startLoading runs first so the load timeout is counting before the URI is set and playback
     * begins; the polling thread starts last.
     */
    private void playVideo(String videoPath){
        String url = videoPath;    
        RunLogCat.i(TAG, "video url="+url);
        
        startLoading();
        
        videoView.setVideoURI(Uri.parse(url));
        videoView.requestFocus();
        videoView.start();
        new Thread(timingThread2).start();
    }

    /**
     * Polls the player on a worker thread until an error, completion or pause flag is set. Each
     * pass with progress sends one countdown value and sleeps a second; without progress it sleeps
     * half a second while the load timer is still under its limit, and after that it keeps polling
     * without sleeping until the next LOAD_PROGRESS tick sets isError.
     */
    private Runnable timingThread2 = new Runnable() {
        
        @Override
        public void run() 
        {
        	while(!isError && !isPlayCompleted && !isPaused)
        	{   
        		// Position in milliseconds; it stays 0 until the player shows progress.
        		int currentPosition = videoView.getCurrentPosition();
        		RunLogCat.i(TAG, "timingThread currentPosition="+currentPosition);  
        			if (currentPosition > 0)
        			{
        				RunLogCat.i(TAG, "timingThread playedTime="+playedTime);             
        		        // Fires once per playback: lastPosition is set nonzero right after, and a
        		        // resume keeps it nonzero.
        		        if (lastPosition == 0)
        		        {
        		            mHandler.post(new Runnable() {
        		                @Override
        		                public void run() {
        		                    endLoading();
        		                    EventInfoModule eventInfoModule = new EventInfoModule();
        		                    eventInfoModule.setInfId("videoPlayStart");
        		                    eventInfoModule.setEventId("-1");
        		                    eventInfoModule.setEventMessage(freeBizModule.getResourceCode()+";"
        		                                                    +freeBizModule.getActivityCode()+";"
        		                                                    +freeBizModule.getResouceid()+";"
        		                                                    +freeBizModule.getVidoPlayTime());
        		                    //上报事件消息
        		                    EventInfoModule.uploadEventInfo(VideoActivity.this,
        		                            freeBizModule.getSsid(),phoneNum,eventInfoModule,freeBizModule.getWlanacname(),
        		                            freeBizModule.getWlanacip(),freeBizModule.getWlanuserip());
        		                    
        		                }
        		            });
        		        }
        		        lastPosition = currentPosition;
        		        // Counting stops when the position in whole seconds equals the total, or
        		        // when playedTime reaches it. With a total of 15, ticks send 15, 14 ... 1;
        		        // when playedTime reaches 15 the else branch runs, and its posted update
        		        // shows 0.
        		        if ((currentPosition/1000) != videoTotalTime
        		                && playedTime != videoTotalTime
        		                )
        		        {
        		            // The counter is taken before playedTime is raised, so the first tick
        		            // shows the full total.
        		            int currentCounter = videoTotalTime-playedTime++;
        		            // Clamped so a negative total, for example from a videoPlayTime of
        		            // "-5", shows 0 instead of a negative count.
        		            if(currentCounter<0) currentCounter = 0;
        		            Message msg = mHandler.obtainMessage(PROGRESS_CHANGED, currentCounter);
                        	mHandler.sendMessage(msg);
                        	try
                        	{
                        		Thread.sleep(1000);
						    }
                        	catch(InterruptedException e)
                        	{
                        		e.printStackTrace();
						    }
        		        }
        		        else
        		        {
        		            // Finish step: shows the last countdown value, reports videoPlayDone
        		            // with the seconds reached and the configured play time, records an
        		            // analytics event through the manager, and schedules PLAY_END two
        		            // seconds later. isPlayCompleted is set and the loop left so
        		            // onCompletion and later passes do not count further.
        		            mHandler.post(new Runnable() {
        		                @Override
        		                public void run() {
        		                    int currentCounter = videoTotalTime-playedTime++;
        		                    if(currentCounter<0) currentCounter = 0;
        		                   
        		                    text.setText(Html.fromHtml(freeBizModule.getVidoTitle().replace("$countdown", currentCounter+"")));
        		                }
        		            });
        		            
        		            RunLogCat.i(TAG, "播放完成,或者到达视频时长未播完");
        		            
        		            //事件消息上报
        		            EventInfoModule eventInfoModule = new EventInfoModule();
        		            eventInfoModule.setEventId("-1");
        		            eventInfoModule.setInfId("videoPlayDone");
        		            eventInfoModule.setEventMessage(freeBizModule.getResourceCode()+";"
        		                                        	+freeBizModule.getActivityCode()+";"
        		                                        	+freeBizModule.getResouceid()+";"
        		                                        	+lastPosition/1000+";"
        		                                        	+freeBizModule.getVidoPlayTime());
        		            
        		            EventInfoModule.uploadEventInfo(VideoActivity.this,
        		                    freeBizModule.getSsid(),phoneNum,eventInfoModule,freeBizModule.getWlanacname(),
        		                    freeBizModule.getWlanacip(),freeBizModule.getWlanuserip());
        		            
        		            //umeng统计
        		            if(mCMCCManager != null){
        		                HashMap<String, String> map = new HashMap<String, String>();
        		                map.put("adType", "video");
        		                mCMCCManager.mobclickAgentOnEvent(VideoActivity.this, "adPlayFinished", map);
        		            }
        		            
        		            mHandler.sendEmptyMessageDelayed(PLAY_END, 2 * 1000);
        		            isPlayCompleted = true;
        		            break;
        		        }
        			}
        			else
        			{
        				if (loadElapsedTime < DEFAULT_VIDEOTIME)
        				{
        					try
        					{
        						Thread.sleep(500);
        					}
        					catch(InterruptedException e)
        					{
        						e.printStackTrace();
        					}
        				}
        			}
			    }
        }
    };
    
    /**
     * Same per-tick steps as timingThread2, but each run makes a single check and starts a fresh
     * Thread for the next one instead of looping. When no progress is seen it reschedules only
     * while the load timer is under its limit, and it returns at once if any stop flag is set.
     */
    private Runnable timingThread = new Runnable() 
    {
        @Override
        public void run() 
        {
            int currentPosition = 0;
            if (isError || isPlayCompleted || isPaused)
            {
                return;
            }
            currentPosition = videoView.getCurrentPosition();
            RunLogCat.i(TAG, "timingThread currentPosition="+currentPosition);             
            if (currentPosition > 0)
            {
                RunLogCat.i(TAG, "timingThread playedTime="+playedTime);             
                if (lastPosition == 0)
                {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            endLoading();
                            EventInfoModule eventInfoModule = new EventInfoModule();
                            eventInfoModule.setInfId("videoPlayStart");
                            eventInfoModule.setEventId("-1");
                            eventInfoModule.setEventMessage(freeBizModule.getResourceCode()+";"
                                                            +freeBizModule.getActivityCode()+";"
                                                            +freeBizModule.getResouceid()+";"
                                                            +freeBizModule.getVidoPlayTime());
                            //上报事件消息
                            EventInfoModule.uploadEventInfo(VideoActivity.this,
                                    freeBizModule.getSsid(),phoneNum,eventInfoModule,freeBizModule.getWlanacname(),
                                    freeBizModule.getWlanacip(),freeBizModule.getWlanuserip());
                            
                        }
                    });
                }
                lastPosition = currentPosition;
                if ((currentPosition/1000) != videoTotalTime
                        && playedTime != videoTotalTime
                        )
                {
                    // Same countdown arithmetic as the looping poller: total minus playedTime,
                    // then playedTime is raised.
                    int currentCounter = videoTotalTime-playedTime++;
                    if(currentCounter<0) currentCounter = 0;
                    Message msg = mHandler.obtainMessage(PROGRESS_CHANGED, currentCounter);
                    mHandler.sendMessage(msg);
                    try
                    {
                        Thread.sleep(1*1000);
                    }
                    catch(InterruptedException e)
                    {
                        e.printStackTrace();
                    }
                    // The next check runs on a new thread after the one-second sleep.
                    new Thread(timingThread).start();
                }
                else
                {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            int currentCounter = videoTotalTime-playedTime++;
                            if(currentCounter<0) currentCounter = 0;
                           
                            text.setText(Html.fromHtml(freeBizModule.getVidoTitle().replace("$countdown", currentCounter+"")));
                        }});
                    
                    RunLogCat.i(TAG, "播放完成,或者到达视频时长未播完");
                    
                    //事件消息上报
                    EventInfoModule eventInfoModule = new EventInfoModule();
                    eventInfoModule.setEventId("-1");
                    eventInfoModule.setInfId("videoPlayDone");
                    eventInfoModule.setEventMessage(freeBizModule.getResourceCode()+";"
                                                    +freeBizModule.getActivityCode()+";"
                                                    +freeBizModule.getResouceid()+";"
                                                    +(lastPosition/1000)+";"
                                                    +freeBizModule.getVidoPlayTime());
                    
                    EventInfoModule.uploadEventInfo(VideoActivity.this,
                            freeBizModule.getSsid(),phoneNum,eventInfoModule,freeBizModule.getWlanacname(),
                            freeBizModule.getWlanacip(),freeBizModule.getWlanuserip());
                    
                    //umeng统计
                    if(mCMCCManager != null){
                        HashMap<String, String> map = new HashMap<String, String>();
                        map.put("adType", "video");
                        mCMCCManager.mobclickAgentOnEvent(VideoActivity.this, "adPlayFinished", map);
                    }
                    
                    // Closes two seconds after the final countdown update, as in the looping
                    // poller.
                    mHandler.sendEmptyMessageDelayed(PLAY_END, 2 * 1000);
                    isPlayCompleted = true;
                }
            }
            else
            {
                if (loadElapsedTime < DEFAULT_VIDEOTIME)
                {
                    try
                    {
                        Thread.sleep(1*500);
                    }
                    catch(InterruptedException e)
                    {
                        e.printStackTrace();
                    }
                    new Thread(timingThread).start();
                }
            }
        }
    };
    /**
     * Copies an asset into a temporary file and returns its absolute path. The file name starts
     * with "mediaplayertmp" and ends with "mp4" with no dot, and is marked for deletion when the
     * VM exits. On an IOException the path is returned as far as it got: null if the temporary
     * file was not created, else the path of a file that may hold only part of the asset.
     */
    public String getDataSource(String path) {
        String tempPath = null;
        //变量一：这个文件输入流要关闭
        InputStream mmInput = null;
        //变量二：现在是输出文件流 此处也要关闭
        FileOutputStream out = null;
        try {
            mmInput = getResources().getAssets().open(path);
            if (mmInput == null) {
               return null;
            }
            // 把资源文件复制到临时文件
            File mTempPlayerFile = File.createTempFile("mediaplayertmp", "mp4");
            mTempPlayerFile.deleteOnExit();
            tempPath = mTempPlayerFile.getAbsolutePath();
            out = new FileOutputStream(mTempPlayerFile);
            // Copied 128 bytes at a time until read returns zero or less.
            byte buf[] = new byte[128];
            do {
               int numread = mmInput.read(buf);
               if (numread <= 0)
                    break;
               out.write(buf, 0, numread);
            } while (true);
            return tempPath;
        } catch (IOException e) {
            return tempPath;
        } finally {
            // Both streams are closed here whether the copy succeeded or not; a failure while
            // closing is ignored.
            try {
                if (mmInput != null) {
                    mmInput.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
            }
        }
    }

}
