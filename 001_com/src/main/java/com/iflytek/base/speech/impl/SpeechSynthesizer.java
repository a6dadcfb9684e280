/*
 * Turns text into speech through either a local aisound engine or a cloud MSC synthesizer, and
 * plays the audio through an AudioPlayer or hands it to a caller-supplied callback. Public calls
 * such as speak only queue a message. One TtsWorkerThread takes the messages in order, creates the
 * engines on first use and runs speakLocal or speakCloud, each of which blocks until synthesis and
 * playback finish. The shared status field links the threads: pauseSpeak and resumeSpeak change
 * it, playback loops wait on one ReentrantLock condition while it is PAUSE, and STOPPING tells the
 * speak methods to skip their completion callback.
 */
package com.iflytek.base.speech.impl;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.iflytek.base.speech.interfaces.ISpeechLogListener;
import com.iflytek.base.speech.interfaces.ISpeechSynthesizer;
import com.iflytek.base.speech.interfaces.ISynthesizerListener;
import com.iflytek.plugin.localspeech.impl.AisoundEngine;
import com.iflytek.plugin.localspeech.impl.LocalSpeechFactory;
import com.iflytek.plugin.localspeech.impl.TtsEngine;
import com.iflytek.yd.util.ISettings;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

import com.iflytek.common.log.DebugLog2;
import com.iflytek.common.log.LogUtil;
import com.iflytek.yd.speech.msc.MscEngineFactory;
import com.iflytek.yd.speech.msc.MscListener;
import com.iflytek.yd.speech.msc.MscSynthesizer;

public class SpeechSynthesizer implements TtsEngine, ISpeechSynthesizer {
    /**
     * Set once by getInstance; nothing in this class sets it back to null.
     */
    private static SpeechSynthesizer instance = null;
    private AudioPlayer audioPlayer = null;
    private Context context = null;
    /**
     * The single background thread that runs every synthesis request; the constructor starts it.
     */
    private TtsWorkerThread ttsWorker = null;
   
    public enum TtsStatus {
        UNINIT,
        IDLE,
        RUNNING,
        PAUSE,
        STOPPING
    };
    /**
     * Read and written from the caller thread, the worker, the MSC player thread and the timeout
     * timer; the only wake-up sent on a change is signalResume.
     */
    private TtsStatus status = TtsStatus.UNINIT;
    /**
     * Holds the most recent aisound init result stored by initAisound.
     */
    private int errorCode = 0;
    private AisoundEngine aisoundEngine;
    private MscSynthesizer mscSynthesizer;
    private ISpeechLogListener logListener;
    /**
     * Filled by onOutput when the engine type is 100 instead of playing; speakLocal plays it in
     * one block at the end, and stopTts discards it.
     */
    private ByteArrayOutputStream audioBuffer;
    /**
     * True only after aisound init returned 0 in prepareEngine; it decides between local and cloud
     * on TTS_ADD and gates the aisound stop in stopTts.
     */
    private boolean engineReady = false;
    
    /**
     * Guards the pause waits in onOutput and MscPlayerThread; condition is signalled by
     * signalResume, from resumeSpeak and from stopTts when stopping a paused run.
     */
    private final ReentrantLock lock = new ReentrantLock();
    private final Condition condition = lock.newCondition();
    /**
     * No engine is created here; the first TTS_ADD handled on the worker builds them.
     */
    private SpeechSynthesizer(Context context) {
        this.context = context.getApplicationContext();
        startWorker();
    }
    /**
     * Creates the instance on the first call; later calls return it and ignore their context
     * argument.
     */
    public static SpeechSynthesizer getInstance(Context context) {
        if (instance == null) {
            instance = new SpeechSynthesizer(context.getApplicationContext());
        }
        return instance;
    }
    
    /**
     * Builds both engines: aisound with a resource directory made from the parent of the app's
     * files directory plus "/", and the MSC synthesizer with ConfigCenter's settings and a 10000
     * ms timeout. It then sets IDLE and calls prepareEngine to run the aisound init and set
     * engineReady. prepareEngine calls back here only while aisoundEngine is null, so once the
     * factory has returned an engine the two do not call each other again.
     */
    private void initEngines(){
    	EnvHelper.init(this.context);
    	// aisound同步初始化
    	String resPath = context.getFilesDir().getParent() + "/";
    	ISettings aiSettings = (ISettings)SettingsStore.get(context, "aisound");
    	aisoundEngine = LocalSpeechFactory.createAisound(context, resPath, aiSettings);
    	
    	//msc同步初始化
    	//超时时间10s
    	mscSynthesizer = MscEngineFactory.create(ConfigCenter.getInstance(context).getSettings(), 10000, EnvHelper.getEnv());
    	
    	
    	setStatus(TtsStatus.IDLE);
    	prepareEngine();
    }
    /**
     * Stores the init result in errorCode; codes 0x8008 and 0x8009 only get a warning logged, and
     * the code is returned unchanged so prepareEngine can test it for 0.
     */
    private int  initAisound(String resPath) {
    	errorCode = initTtsEngine(resPath);
        if(errorCode== 0x8008 || errorCode==0x8009){
        	LogUtil.w("SPEECH_SpeechSynthesizer", "initAisound error | no resource");
        }
    	return errorCode;
    }
    
    /**
     * 
     * 获取资源文件的路径
     * @return 资源文件路径，获取失败时为null
     */
    private String getResourcePath(){
        String filePath = null;
        try {
            File resFile = context.getApplicationContext().getFilesDir().getParentFile();
            if (resFile != null && resFile.exists()) {
                // Only the parent directory is checked for existence; the file path is built
                // whether or not the library file is there.
                filePath = resFile.getAbsolutePath() + "/lib/"+"libTtsResource.so";
            }
        } catch (Exception e) {
            LogUtil.e("SPEECH_SpeechSynthesizer", "", e);
        }
        return filePath;
    }
    
    /**
     * 
     * 初始化语音合成引擎
     * @return boolean, 表示引擎是否初始化成功
     */
    private boolean prepareEngine()
    {
    	// Cleared first so that a failed attempt leaves engineReady false, which makes TTS_ADD
    	// fall back to the cloud engine.
    	engineReady = false;
    	if(aisoundEngine == null)
    		initEngines();
    	String resPath = getResourcePath();
        int result = initAisound(resPath);
        boolean initOK = false;
        if(result == 0)
    	{
            initOK = true;
        	engineReady = true;
    	}
        return initOK;
    }
    
    private int initTtsEngine(String res_path) {
        synchronized (status) {
            LogUtil.d("SPEECH_SpeechSynthesizer", "init tts");
        	  // The engine is initialised from the context alone; a return of 0 puts status back
        	  // to IDLE, and any other code is passed back with status unchanged.
        	  int ret = aisoundEngine.init(context);
              if (ret == 0) {
            	  setStatus(TtsStatus.IDLE);
              }        
              return ret;
        }    
    }
    
    public TtsStatus getStatus() {
        synchronized (status) {
            return status;
        }
    }
    
    /**
     * Releases any previous player and builds a new one for the requested audio type with the
     * fixed value 16000, so each utterance starts on a fresh player.
     */
    private void resetPlayer(int audioType) {
    	 if (audioPlayer != null) {
        	 audioPlayer.release();
        	 audioPlayer = null;
         }
        audioPlayer = new AudioPlayer(context, audioType, 16000);
    }//resetPlayer()
    
    /**
     * Each listener wrapper skips a null listener and catches its exceptions, so a failing
     * listener cannot end the worker or player thread.
     */
    private void callInterrupted(ISynthesizerListener listener) {
        if (listener != null) {
            try {
                listener.onInterruptedCallback();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }//callInterrupted()
    
    private void sendCompleted(ISynthesizerListener listener, int error) {
    	// IDLE is set before the listener runs, so a speak call made from inside the callback
    	// finds nothing to stop in enqueue.
    	setStatus(TtsStatus.IDLE);
        if (listener != null) {
            try {
            	LogUtil.d("SPEECH_SpeechSynthesizer", "sendCompletedCallback | error = " + error);
                listener.onPlayCompletedCallBack(error);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }//sendCompleted()
    
    private void sendBegin(ISynthesizerListener listener) {
        if (listener != null) {
            try {
                listener.onPlayBeginCallBack();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }//sendBegin()
    
    private void sendPause(ISynthesizerListener listener) {
        if (listener != null) {
            try {
                listener.onPlayPauseCallBack();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }//sendPause()
    
    private void sendResume(ISynthesizerListener listener) {
        if (listener != null) {
            try {
                listener.onPlayResumeCallBack();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }//sendResume()
    
    private int lastProgressPos = 0;

    /**
     * Ignores a repeated position and any position of 0 or below. Progress is pos*100/len, where
     * len is twice the text length stored on TTS_ADD: a 50-character text gives len 100, and pos
     * 30 reports 30. A pos above len reports 0.
     */
    private void sendProgress(ISynthesizerListener listener, int pos) {
        if (lastProgressPos != pos && pos > 0) {
            lastProgressPos = pos;
            int progress = 0;
            int len = ttsWorker.getTextLength();//2倍原始长度，unicode
            if (pos <= len && pos > 0 && len > 0) {
                progress = pos * 100 / len;
            }
            LogUtil.d("SPEECH_SpeechSynthesizer","sendProcessCallback |  totalLen=" + len + " procBegin=" + pos
                    + " progress=" + progress);
            if (listener != null) {
                try {
                    listener.onProgressCallBack(progress);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    } //sendProgress()
    /**
     * The null check keeps repeated calls from starting a second worker.
     */
    private void startWorker() {
        if (ttsWorker == null) {
            ttsWorker = new TtsWorkerThread();
            ttsWorker.setPriority(Thread.NORM_PRIORITY);
            ttsWorker.start();
        }
    } //startWorker()
	/**
	 * Replaces the shared config with a fresh SpeechConfig built from params and callback, so
	 * settings from an earlier call do not carry over. The swap happens on the caller's thread,
	 * before the worker dequeues the TTS_ADD message that carries the text.
	 */
	private void enqueueSpeak(String text, Bundle params , ISynthesizerListener ttsListener, TtsCallback callback) {
        try {
        	if(config != null)
        	    config = null;
        	config = new SpeechConfig();
            config.setParams(params);
            config.setCallback(callback);
	        TtsMessage message = new TtsMessage();
	        message.type = TtsMessageType.TTS_ADD;
	        message.payload = text;
	        ttsWorker.enqueue(message, ttsListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    private SpeechConfig config = new SpeechConfig();

	/**
	 * Sets STOPPING, which the finally blocks of speakLocal and speakCloud check to skip their
	 * completion callback before they reset to IDLE. Queued requests are dropped, both engines are
	 * told to stop, any cloud-to-local buffer is closed, and the listener gets an interrupt
	 * callback only if the old status was RUNNING or PAUSE. Returns 0, or -1 when the aisound stop
	 * reported a non-zero code.
	 */
	private int stopTts(ISynthesizerListener ttsListener) {
		int ret = 0;
		TraceLog.log("SPEECH_SpeechSynthesizer", "tts status = " + status);
		TtsStatus oldTtsStatus = status;
		try {
			setStatus(TtsStatus.STOPPING);
            TraceLog.log("SPEECH_SpeechSynthesizer", "ttsStop current time = " + System.currentTimeMillis());
            if(oldTtsStatus == TtsStatus.PAUSE){
            	// Comes after STOPPING is set, so threads woken from a pause wait see a status
            	// other than PAUSE and leave their wait loops.
            	signalResume();
            }
	        if (audioPlayer != null) {
	            audioPlayer.stop();
	        }
	        // 清除消息
	        if (ttsWorker != null) {
	        	ttsWorker.clear();
			}
	        if(engineReady)
	        {
	        	if(aisoundEngine != null)
	        		ret = aisoundEngine.stop();
	        }
	        if(mscSynthesizer != null)
	        {
	        	mscSynthesizer.cancel();
	        }
	        if (audioBuffer != null) {
				audioBuffer.flush();
				audioBuffer.close();
				audioBuffer = null;
			}
	        if(oldTtsStatus == TtsStatus.RUNNING || oldTtsStatus == TtsStatus.PAUSE)
	        	callInterrupted(ttsListener);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret==0?0:-1;
	}
	/**
	 * Only RUNNING counts; a paused utterance reports false.
	 */
	private boolean isTtsSpeaking(ISynthesizerListener ttsListener) {
	    boolean ret = false;
        if (status == TtsStatus.RUNNING) {
            ret = true;
            LogUtil.d("SPEECH_SpeechSynthesizer", "isTtsSpeaking | true");
        } else {
            ret = false;
            LogUtil.d("SPEECH_SpeechSynthesizer", "isTtsSpeaking | false");
        }
        return ret;
	}    

    /**
     * Stops playback, frees the aisound engine, drops the MSC synthesizer and calls
     * MscEngineFactory.release, releases the player and sets UNINIT. Because both engine fields
     * end up null, the next TTS_ADD builds them again. Always returns 0; exceptions are only
     * printed.
     */
    private int release()
    {
    	int ret = 0;
    	try
    	{
    		stopTts(synthListener);
    		if(aisoundEngine != null)
    		{
    			aisoundEngine.release();
    			aisoundEngine = null;
    		}
    		if(mscSynthesizer != null)
    		{
    			mscSynthesizer = null;
    			MscEngineFactory.release();
    		}
    		if (audioPlayer != null) {
                audioPlayer.release();
                audioPlayer = null;
            }
            setStatus(TtsStatus.UNINIT);
    	}catch(Exception e)
    	{
			e.printStackTrace();
    	}
    	return ret;
    }

    /**
     * Runs on the worker and blocks until the aisound speak call returns; this object is passed as
     * the engine's TtsEngine callback.
     */
    private int speakLocal(String text, ISynthesizerListener listener)
    {
    	int error = 0;
    	setStatus(TtsStatus.RUNNING);
    	try
    	{
    		synthListener = listener;
            sendBegin(synthListener);
            resetPlayer(config.getAudioType());
            LogUtil.d("SPEECH_SpeechSynthesizer", "speak text = " + text);
            // Maps a config value v linearly as (65534/100)*v - 32767, so 0 gives -32767, 50 gives
            // 0 and 100 gives 32767. Speed is mapped only when above 0; otherwise it stays 0, the
            // middle of that range.
            int speed = 0;
            if(config.getSpeed() >0)
            	speed =(int)((0xfffe/100.0) * config.getSpeed() - 0x7fff);
            int pitch = (int)((0xfffe/100.0) * config.getPitch() - 0x7fff);
            int volume = (int)((0xfffe/100.0) * config.getVolume() - 0x7fff);
            Bundle params = new Bundle();
            params.putInt("pitch", pitch);
            params.putInt("speed", speed);
            params.putInt("volume", volume);
            // Chinese and English role get the same code.
            params.putInt("role_cn", SpeechConfig.Role.toCode(config.getRole()));
            params.putInt("role_en", SpeechConfig.Role.toCode(config.getRole()));
            if (logListener != null) {
				logListener.logBegingTts("local", text.length());
			}
            error = aisoundEngine.speak(text, params, this);
    	}catch(Exception e){
            LogUtil.e("SPEECH_SpeechSynthesizer", "", e);
    	}
    	finally
    	{
    	   // After a stop, stopTts has already sent the interrupt callback, so completion is
    	   // skipped.
    	   if(status != TtsStatus.STOPPING ){
    		   // With engine type 100, onOutput collected the audio instead of playing it; here it
    		   // is written to the player in one block, but only if the run is still RUNNING.
    		   if(100 == config.getEngineType() && audioBuffer!=null && audioPlayer != null && status == TtsStatus.RUNNING ){
    			    //云转本地 输出本地结果
       			    LogUtil.d("SPEECH_SpeechSynthesizer", "play data size = " + audioBuffer.toByteArray().length);
       			    audioPlayer.write(audioBuffer.toByteArray().length, audioBuffer.toByteArray());
       			    try {
						if(audioBuffer!=null){
							audioBuffer.flush();
							audioBuffer.close();
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				    audioBuffer = null;
    		   }
    		   sendCompleted(synthListener,error);
    	   }
    		if (logListener != null) {
				logListener.logEndTts("local", error, "");
			}
       	    // Resets STOPPING (or anything else) to IDLE, so a stopped run ends idle as well.
       	    if(getStatus() != TtsStatus.IDLE)
    	    	setStatus(TtsStatus.IDLE);
    	    if (audioPlayer != null) {
     		     audioPlayer.stop();
     	    }
    	    LogUtil.d("SPEECH_SpeechSynthesizer", "tts status = " + status);
    	}
    	return error;
    }//speakLocal()
    
    
    /**
     * Applies config to the cloud environment and starts a player thread, whose constructor arms
     * the timeout timer. mscSynthesizer.speak blocks while the listener below receives audio. Each
     * block goes to the caller's callback if one was set, otherwise to the player thread; blocks
     * arriving when status is neither RUNNING nor PAUSE are dropped.
     */
    private int speakCloud(String text, ISynthesizerListener listener) {
    	EnvHelper.applyConfig(this.config);//为云参数设置config
        int ret = 0;
        DebugLog2.reset();
        setStatus(TtsStatus.RUNNING);
        DebugLog2.d("SPEECH_SpeechSynthesizer",
                "startMscSpeak begin:" + text);
        final MscPlayerThread mscPlayer = new MscPlayerThread();
        mscPlayer.start();
        try {
            synthListener = listener;
            resetPlayer(config.getAudioType());
            MscListener ttsMscListener = new MscListener() {

                @Override
                public boolean onAudioData(byte[] audio, int percent) {
                    if (status == TtsStatus.RUNNING
                            || status == TtsStatus.PAUSE) {
                        if (SpeechSynthesizer.this.config.getCallback() != null) {
                            SpeechSynthesizer.this.config.getCallback().onAudio(
                                    audio, audio.length);
                        } else {
                            mscPlayer.appendAudio(audio, percent);
                        }
                    }
                    return true;
                }

                @Override
                public void onTraffic(int upTotalFlow, int downTotalFlow) {
                   
                }

            };

            if (logListener != null) {
				logListener.logBegingTts("cloud", text.length());
			}
            // The mode argument always evaluates to 1.
            ret = mscSynthesizer.speak(text, ttsMscListener, true ? 1 : 0);
            LogUtil.d("SPEECH_SpeechSynthesizer",
                    "startMscSpeak speak finish ret = " + ret);
            if (logListener != null) {
    			logListener.logEndTts("cloud", ret, "");
    		}
            // Queues the last held chunks and the end marker, then waits in 10 ms steps while the
            // player thread is busy; a pause keeps this loop waiting, while a stop or any other
            // status ends it.
            mscPlayer.endAudio();
            while (mscPlayer.isBusy()
                    && (status == TtsStatus.RUNNING || status == TtsStatus.PAUSE)) {
                Thread.sleep(10);
            }
            if (status == TtsStatus.RUNNING || status == TtsStatus.PAUSE) {
                // Gives the player 200 ms more when the run is still active.
                Thread.sleep(200);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            LogUtil.d("SPEECH_SpeechSynthesizer",
                    "startMscSpeak end status = " + status);
            // Runs even after an exception, so the player thread is always told to stop.
            mscPlayer.stop(0);
            if (status != TtsStatus.STOPPING ) {
            	//超时处理
            	if(mscPlayer.timeoutCode == 800024)
            		ret = 800024;
            	sendCompleted(synthListener, ret);
            }
            if (getStatus() != TtsStatus.IDLE)
                setStatus(TtsStatus.IDLE);
            if (audioPlayer != null) {
                audioPlayer.stop();
            }
        }
        return ret;
    }
    /**
     * Sits between the MSC listener and onOutput. appendAudio cuts each block into chunks of at
     * most 1600 bytes and holds them until the next block or endAudio, then queues them tagged
     * with the position sent with their own block; threadProc plays them in order under the pause
     * lock.
     */
    class MscPlayerThread extends BaseThread {
        private final LinkedBlockingQueue<byte[]> audioQueue = new LinkedBlockingQueue<byte[]>();
        private List<byte[]> pendingChunks = new ArrayList<byte[]>();
        /**
         * Keyed by array identity, since byte[] does not override equals or hashCode; every chunk
         * is a new array, so each has its own entry.
         */
        private HashMap<byte[], Integer> chunkPositions = new HashMap<byte[], Integer>();
        /**
         * Position from the latest block; it stays 0 until a block with a non-zero position
         * arrives, which is what the timer checks.
         */
        private int lastPos = 0;
        private boolean endOfAudio = false;
        private boolean started = false;
        /**
         * Set by the timer when it gives up; once true, threadProc plays no further chunk.
         */
        private boolean stopped = false;
        private Object timeoutLock = new Object();
        /**
         * 800024 after a timeout, otherwise the default 0.
         */
        public int timeoutCode ;
        
        private Timer timeoutTimer;
        
        public MscPlayerThread()
        {
        	//TTS支持超时
        	int delay = config.getTimeout();
        	LogUtil.d("SPEECH_SpeechSynthesizer", "MscPlayerThread TtsWeb Timeout = " + delay);
        	if(delay > 0)
        	{
        		this.timeoutTimer = new Timer();
        		DebugLog2.d("SPEECH_SpeechSynthesizer", "MscPlayerThread start timer");
        		this.timeoutTimer.schedule(new TimerTask() {
            		@Override
            		public void run() {
            			// A one-shot check: if no position has arrived by the deadline, synthesis
            			// is cancelled and playback blocked; otherwise it only logs. The timer
            			// cancels itself either way.
            			synchronized(timeoutLock){
            				if(lastPos == 0){
    	        				DebugLog2.w("SPEECH_SpeechSynthesizer", "time up | stop msc tts");
    	        				stopped = true;
    	        				timeoutCode = 800024;
    	        				mscSynthesizer.cancel();
            				}else{
            					DebugLog2.w("SPEECH_SpeechSynthesizer", "time up pos = "+lastPos);
            				}
            			}
            			timeoutTimer.cancel();
            		}
            	}, delay);
        	}
        }
        /**
         * A 4000-byte block becomes chunks of 1600, 1600 and 800 bytes. They wait in pendingChunks
         * and move to the queue on the next call, tagged with lastPos, which still holds this
         * call's pos because lastPos is updated only at the end. Null data is only logged.
         */
        public void appendAudio(byte[] data, int pos) {
            if (null == data) {
                LogUtil.d("SPEECH_SpeechSynthesizer",
                        "MscPlayerThread data null ");
            } else {
                synchronized (pendingChunks) {
                        int length = data.length;
                        DebugLog2.d("SPEECH_SpeechSynthesizer",
                                "MscPlayerThread add length = " + length + " pos=" + pos
                                + " oldPos=" + lastPos);
                    // The previous block is flushed before the new one is cut, which keeps the
                    // queue in arrival order.
                    while(pendingChunks.size()>0){
                      byte[] tmp_data=pendingChunks.remove(0);  
                      chunkPositions.put(tmp_data, lastPos);
                      audioQueue.add(tmp_data);
                    }
                    
                    for (int i = 0; i < data.length;) {
                        byte[] buff = new byte[1600];
                        int copy_len = buff.length;
                        if (data.length - i < copy_len) {
                            copy_len = data.length - i;
                            buff = new byte[copy_len];
                        }
                        System.arraycopy(data, i, buff, 0, copy_len);
                        i += copy_len;
                        pendingChunks.add(buff);
                    }
                    lastPos = pos;
                }
            }
        } // appendAudio(byte[] data, int pos)
        
        /**
         * The flush loop leaves pendingChunks empty, so the zero-length end marker is always
         * added. It wakes take() and is never played, because playback needs a non-empty chunk.
         */
        public void endAudio() {
            synchronized (pendingChunks) {
            	   while(pendingChunks.size()>0){
                       byte[] tmp_data=pendingChunks.remove(0);  
                       chunkPositions.put(tmp_data, lastPos);
                       audioQueue.add(tmp_data);
                    }
                endOfAudio = true;
                LogUtil.d("SPEECH_SpeechSynthesizer",
                        "MscPlayerThread endAudioData ");
                if(pendingChunks.size()==0){
                	audioQueue.add(new byte[0]);
                }
            }
        } // endAudio()

        @Override
        protected void threadProc() {
            setName("MscPlayerThread");
            LogUtil.w("SPEECH_SpeechSynthesizer", "MscPlayerThread running...");
            while (running) {
                try {
                    // take() blocks until a chunk or endAudio's empty end marker arrives, so it waits
                    // outside the lock: pause, resume and stop take the lock without waiting for it.
                    byte[] audio = audioQueue.take();
                    lock.lock();
                    try {
                        // Holding the lock while waiting lets signalResume wake this loop. The
                        // player is paused first so buffered audio stops at once; a chunk taken
                        // before the pause plays after the resume.
                        while (status == TtsStatus.PAUSE) {
                            TraceLog.log("SPEECH_SpeechSynthesizer",
                                    "threadProc blocked");
                            try {
                                audioPlayer.pause();
                                condition.await();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }// while(status==PAUSE)
                        if (status == TtsStatus.RUNNING && audio.length > 0) {
                        	// Holding timeoutLock while playing keeps the timer's check of lastPos
                        	// and its setting of stopped from interleaving with a chunk.
                        	synchronized(timeoutLock){
                        		if(!stopped){
                        			// The cloud path sends its begin callback when the first chunk
                        			// is actually played, not when synthesis starts.
                        			if (!started) {
                                        started = true;
                                        LogUtil.d("SPEECH_SpeechSynthesizer",
                                                "startMscSpeak begin");
                                        sendBegin(synthListener);
                                    }
                                    if (status == TtsStatus.RUNNING) {
                                        Integer pos = chunkPositions.get(audio);
                                        if (pos == null) {
                                            pos = lastPos;
                                        }
                                        // onOutput locks the same ReentrantLock again, which works
                                        // because the lock is reentrant.
                                        onOutput(audio, pos);
                                    }
                        		}
                        	}
                        } else {
                            LogUtil.d("SPEECH_SpeechSynthesizer",
                                    "MscPlayerThread running not play... ");
                        }
                        
                        // The loop ends only once endOfAudio is set and the queue is empty, which
                        // means the end marker has been taken.
                        if (0 == audioQueue.size() && endOfAudio) {
                            break;
                        }
                    } finally {
                        lock.unlock();
                    }
                    
                } catch (InterruptedException e) {
                    LogUtil.w("SPEECH_SpeechSynthesizer", "MscPlayerThread InterruptedException");
                }
            }// while(running)
            DebugLog2.d("SPEECH_SpeechSynthesizer", "MscPlayerThread finish...");
        }// threadProc()

    }

    /**
     * Handles queued messages one at a time, so a local or cloud speak runs to its end before the
     * next message starts.
     */
    class TtsWorkerThread extends BaseThread {
        LinkedBlockingQueue<TtsMessage> messageQueue = new LinkedBlockingQueue<TtsMessage>();
        /**
         * Shared by all queued messages: a TTS_ADD runs with whichever listener was enqueued most
         * recently.
         */
        ISynthesizerListener listener = null;
        private int textLength = 0;

        private TtsWorkerThread() {
        }

        /**
         * A request that arrives while speaking stops the current run first, and the old listener
         * gets its interrupt callback. stopTts clears the queue before this add, so the new
         * message survives while older queued ones are dropped.
         */
        public void enqueue(TtsMessage message, ISynthesizerListener ttsListener) {
        	if(status == TtsStatus.RUNNING || status == TtsStatus.PAUSE){
        		stopTts(synthListener);
        		synthListener = ttsListener;
        	}
        	listener = ttsListener;
            messageQueue.add(message);
        }

        public void clear() {
            while (messageQueue.isEmpty() == false) {
                messageQueue.remove();
            }
        }

        @Override
        protected void threadProc() {
            while (running) {
                try {
                    // take() blocks until a message arrives.
                    TtsMessage message = messageQueue.take();
                    if (null == message) {
                        continue;
                    }
                    handleMessage(message);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        public int getTextLength() {
            return textLength;
        }

        private void handleMessage(TtsMessage message) {
            if (message != null) {
                switch (message.type) {
	              case AISOUND_INIT:
	            	  	LogUtil.d("SPEECH_SpeechSynthesizer","handleMessage | INIT");
	            	  	prepareEngine();
	                break;

                    case TTS_ADD:
                    	LogUtil.d("SPEECH_SpeechSynthesizer","handleMessage | TTS_ADD");
                    	// Engines are built lazily, on the first request or after release set them
                    	// to null.
                    	if(aisoundEngine == null || mscSynthesizer == null)
                    		initEngines();
                        String text = (String) message.payload;
                        if (text != null) {
                            // Stored doubled; sendProgress uses it as the denominator.
                            textLength = text.length() * 2;
                        }
                        boolean cloud = config.getEngine().equals("cloud");
                        if(cloud){
                        	speakCloud(text, listener);
                        }else {
                        	
                        	// When the local engine is not ready, it gets one more init attempt;
                        	// if that fails the request goes to the cloud engine.
                        	if(!engineReady){
                        		prepareEngine();
                        		if(engineReady)
                        			speakLocal(text, listener);
                        		else{
                        			// When local was asked for, the role stays "xiaoyan" only if
                        			// it already is; any other role becomes "xiaoyu" before the
                        			// cloud call.
                        			if(config.getEngine().equals("local")){
                        				if(config.getRole().equals("xiaoyan"))
                        					config.setRole("xiaoyan");
                        				else
                        					config.setRole("xiaoyu");
                        			}
                        			speakCloud(text, listener);
                        		}
                        	}else{
                        		speakLocal(text, listener);
                        	}
                        }
                        EnvHelper.applyParams(null);//为云参数去config
                        break;
                   
                    case UNINIT:
                        LogUtil.d("SPEECH_SpeechSynthesizer", "handleMessage | UNINIT");
                        // Skipped when already UNINIT, so a repeated UNINIT does nothing.
                        if (status != TtsStatus.UNINIT)
                            release();
                        break;
                    default:
                }// switch (message.type)
            }// if (message != null)
        }// handleMessage(TtsMessage message)
    }// class TtsWorkerThread

    enum TtsMessageType {
        AISOUND_INIT, TTS_ADD, UNINIT
    }

    class TtsMessage {
        public TtsMessageType type;
        public Object payload;

        private TtsMessage() {
        }
    }

    /**
     * The listener for the utterance in progress; callbacks go to it and checkListener compares
     * callers against it.
     */
    private ISynthesizerListener synthListener = null;
    /**
     * A plain assignment with no lock.
     */
    private void setStatus(TtsStatus status) {
        this.status = status;
    }

    @Override
    public synchronized void speak(String text, Bundle params, ISynthesizerListener ttsListener) {
        LogUtil.d("SPEECH_SpeechSynthesizer", "ISpeechSynthesizer | speak");
        if (TextUtils.isEmpty(text)) {
            LogUtil.d("SPEECH_SpeechSynthesizer", "ISpeechSynthesizer | speak text length=0");
        } else {
        	LogUtil.d("SPEECH_SpeechSynthesizer", "speak ttsListener = " + ttsListener);
            enqueueSpeak(text, params, ttsListener, null);
        }
    }

    @Override
    public boolean isSpeaking(ISynthesizerListener ttsListener) {
        LogUtil.d("SPEECH_SpeechSynthesizer", "ISpeechSynthesizer | isSpeaking");
        return isTtsSpeaking(ttsListener);
    }

    @Override
    public int pauseSpeak(ISynthesizerListener ttsListener) {
       // Returns -1 only on a listener mismatch; when not RUNNING it returns 0 and changes
       // nothing. Only the status is set here; the playing thread pauses the player and waits the
       // next time it checks status inside the lock.
       int result = -1;
       TraceLog.log("SPEECH_SpeechSynthesizer", "---->> pauseSpeak() currentStatus = " + status);
       int checkResult = checkListener(ttsListener);
       if(-1 != checkResult){
    	   if (status == TtsStatus.RUNNING) {
    		   TraceLog.log("SPEECH_SpeechSynthesizer", "tts paused");
    		   status = TtsStatus.PAUSE;
    		   sendPause(ttsListener);
    	   }
    	   result = 0;
       }
       return result;
    }

    @Override
    public int resumeSpeak(ISynthesizerListener ttsListener) {
        int result = -1;
        TraceLog.log("SPEECH_SpeechSynthesizer", "---->> resumeSpeak() currentStatus = " + status);
        int checkResult = checkListener(ttsListener);
        if(-1 != checkResult){
 	       if (status == TtsStatus.PAUSE) {
 	           TraceLog.log("SPEECH_SpeechSynthesizer", "tts resume ");
 	           // RUNNING is set before the signal, so the woken waiters leave their PAUSE loops.
 	           status = TtsStatus.RUNNING;
 	           sendResume(ttsListener);
 	           signalResume();
 	       }
 	      result = 0;
        }
        return result;
    }
    
    private void signalResume(){
    	lock.lock();
        try {
        	condition.signalAll();
        } finally {
            lock.unlock();
        }
    }
    
    /**
     * Returns -1 only when both listeners are set and different; a null on either side passes.
     */
    private int checkListener(ISynthesizerListener ttsListener){
    	int ret = 0;
    	if(synthListener != null && ttsListener != null && synthListener != ttsListener)
    	{
    		TraceLog.log("SPEECH_SpeechSynthesizer", synthListener + " != " + ttsListener);
    		ret = -1;
    	}
    	return ret;
    }

    @Override
    public synchronized int stopSpeak(ISynthesizerListener ttsListener) {
    	TraceLog.log("SPEECH_SpeechSynthesizer", "ISpeechSynthesizer | stop speak tts listener = " + ttsListener);
        int result = checkListener(ttsListener);
        if (-1 != result){
        	result = stopTts(ttsListener);
        }
        return result;
    }

    /**
     * The caller's callback comes first, then buffering for engine type 100, then the player. On
     * the player path this blocks while paused, writes only when RUNNING (audio arriving during
     * STOPPING is dropped) and reports progress from index.
     */
    public void onOutput(byte[] audio, int index) {
        if (config.getCallback() != null) {
            config.getCallback().onAudio(audio, audio.length);
        } else if (config.getEngineType() == 100 ) {
        	//云转本地，不播放，保留本地数据
        	if(audio != null){
        		if(audioBuffer==null){
        			audioBuffer = new ByteArrayOutputStream();
        		}
        		try {
					audioBuffer.write(audio);
				} catch (IOException e) {
					e.printStackTrace();
				}
        	}
        } else {
            if (audioPlayer == null) {
                return;
            }
            lock.lock();
            try {
                while (status == TtsStatus.PAUSE) {
                    TraceLog.log("SPEECH_SpeechSynthesizer", "onOutPutCallBack() blocked");
                    try {
                        audioPlayer.pause();
                        condition.await();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (status == TtsStatus.RUNNING) {
                    audioPlayer.write(audio.length, audio);
                    sendProgress(synthListener, index);
                }
            } finally {
                lock.unlock();
            }

        }

    }// void onOutput(byte[] audio, int index)

}
