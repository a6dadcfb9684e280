package com.iflytek.base.speech.impl;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import com.iflytek.base.speech.interfaces.IRecognizerListener;
import com.iflytek.base.speech.interfaces.IResultsAnalyser;
import com.iflytek.base.speech.interfaces.ISpeechLogListener;
import com.iflytek.base.speech.interfaces.ISpeechRecognizer;
import com.iflytek.base.speech.interfaces.RecognizerResult;
import com.iflytek.yd.speech.msc.interfaces.MscType;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

import com.iflytek.common.log.DebugLog2;
import com.iflytek.yd.speech.msc.EngineCallback;
import com.iflytek.common.log.LogUtil;
import com.iflytek.yd.speech.msc.MscEngine;
import com.iflytek.yd.speech.msc.MscEngineFactory;
import com.iflytek.yd.speech.vad.VadEngine;
import com.iflytek.yd.speech.vad.VadResult;

public class SpeechRecognizer implements ISpeechRecognizer, Initializable, PcmRecorder.PcmRecordListener {

    private static final String TAG = "SPEECH_" + SpeechRecognizer.class.getSimpleName();

    /**
     * These codes are handled by CallbackHandler on the RecognizerMessageThread; RecognizerThread
     * uses its own codes 1 (start), 2 (stop) and 3 (abort) on a separate queue.
     */
    private static final int MSG_INIT = 10;

    private static final int MSG_MSC_ERROR = MSG_INIT + 1;

    private static final int MSG_MSC_RESULT = MSG_INIT + 2;

    private static final int MSG_APC_RESULT = MSG_INIT + 3;

    private static final int MSG_END_OF_SPEECH = MSG_INIT + 7;

    private static final int MSG_BEGIN_OF_SPEECH = MSG_INIT + 8;

    private static SpeechRecognizer instance;

    private Context context;

    /**
     * The first call builds the recognizer; later calls return that same object.
     */
    public static synchronized SpeechRecognizer getInstance(Context context) {

        if (null == instance) {
            instance = new SpeechRecognizer(context);
        }
        return instance;
    }

    /**
     * Only stores the context; threads and engines are built lazily by ensureInitialized on the
     * first public call.
     */
    private SpeechRecognizer(Context context) {

        this.context = context;
    }

    /**
     * Blocks the caller until the handler thread has finished initEngines; calling it early moves
     * that wait out of the first recognize call.
     */
    public void initialize() {

        ensureInitialized();
    }

    /**
     * Hands the request to RecognizerThread and returns at once; the outcome arrives through the
     * listener. Clearing stopPending here means a later VAD-driven stop runs with stop mode 0
     * unless stopRecognize is called first.
     */
    @Override
    public void startRecognize(Intent intent, IRecognizerListener listener) {

        ensureInitialized();

        Message msg = new Message();
        msg.what = 1;
        msg.obj = new RecognizeRequest(intent, listener);
        recognizerThread.enqueue(msg);
        stopPending = false;
    }

    /**
     * stopPending is set before enqueueing, so handleStop already sees it when it reaches the
     * second stop phase and picks stop mode 1.
     */
    @Override
    public void stopRecognize(IRecognizerListener listener) {

        ensureInitialized();

        Message msg = new Message();
        msg.what = 2;
        msg.obj = listener;
        stopPending = true;
        recognizerThread.enqueue(msg);
    }

    /**
     * The message leaves arg1 at 0, so handleAbort clears currentListener before onSelfFinish and
     * the caller gets no final onResults or onError. searchListener is also dropped here on the
     * caller's thread, so a pending understandText answer is not delivered.
     */
    @Override
    public void abortRecognize(IRecognizerListener listener) {

        ensureInitialized();

        Message msg = new Message();
        msg.what = 3;
        msg.obj = listener;
        recognizerThread.enqueue(msg);
        if (null != this.searchListener) {
            DebugLog2.verbose(TAG, "abortRecognize will clean SERCH");
            searchListener = null;
        }
    }

    /**
     * Only cleared by onGrammarResult and onTextResult.
     */
    private IRecognizerListener textListener = null;

    /**
     * Runs on the caller's thread rather than through RecognizerThread. Offline gives 800008 and a
     * busy engine gives 800009; otherwise the listener is stored for onSearchResult. The
     * empty-string defaults apply only when the intent is null; absent extras make focus and text
     * null.
     */
    @Override
    public void understandText(Intent intent, IRecognizerListener listener) {

        ensureInitialized();
        String focus = "";
        String action = null;
        String text = "";
        if (null != intent) {

            focus = intent.getStringExtra("web_scene");
            text = intent.getStringExtra("search_text");
            String entry = intent.getStringExtra("search_entry");
            action = intent.getStringExtra("web_action");
            recognizerConfig.setEntry(entry);
        }

        final NetworkChecker connectionManager = new NetworkChecker(context);

        if (!connectionManager.isConnected()) {
            if (null != listener) {

                listener.onSearchResults(null, 800008);
            }
            return;
        }

        if (mscEngine.isIdle()) {

            searchListener = listener;
            resultsAnalyser.setMscFocus(focus);
            recognizerConfig.setAction(action);

            this.mscEngine.understandText(focus, text);
        } else {

            if (null != listener) {

                listener.onSearchResults(null, 800009);
            }
        }

    }

    /**
     * True only in BeginRecord and Recording, so EndRecord and WaitResult count as not recognizing
     * even though a result may still be pending; the listener argument is not consulted.
     */
    @Override
    public boolean isRecognizing(IRecognizerListener listener) {

        ensureInitialized();

        boolean isRuning = false;

        if (status == RecoStatus.BeginRecord || status == RecoStatus.Recording) {
            isRuning = true;
        }

        return isRuning;
    }

    /**
     * Synchronized so only the first caller creates the thread. MSG_INIT makes initEngines run on
     * the new HandlerThread (priority 5), and callers poll isReady every 50 ms until it finishes;
     * once ready, both blocks are skipped.
     */
    private synchronized void ensureInitialized() {

        if (null == callbackHandler) {

            LogUtil.debug(TAG, "waitAllEngineInit create ");

            HandlerThread thread = new HandlerThread("RecognizerMessageThread", 5);
            thread.start();

            looper = thread.getLooper();
            callbackHandler = new CallbackHandler(looper);
            callbackHandler.sendEmptyMessage(MSG_INIT);
        }

        if (!callbackHandler.isReady()) {

            DebugLog2.verbose(TAG, "waitAllEngineInit __begin__");

            while (!callbackHandler.isReady()) {
                SystemClock.sleep(50);
            }

            DebugLog2.verbose(TAG, "waitAllEngineInit __end__");
        }
    }

    /**
     * Called by PcmRecorder. Past 30000 ms of recording, for example at 30040 ms, a stop is posted
     * while recording. Audio is forwarded only in Recording or EndRecord, so chunks arriving
     * during BeginRecord or after WaitResult are dropped.
     */
    @Override
    public void onRecordData(byte[] dataBuffer, int length, long timeMillisecond) {

        int tempVadTimeout = 30000;
        if (timeMillisecond > tempVadTimeout) {

            DebugLog2.debug(TAG, "onRecordData speech too long");
            if (this.status == RecoStatus.Recording || status == RecoStatus.BeginRecord) {
                this.postStop(this.currentListener);
            }
        }

        if (!(status == RecoStatus.Recording || status == RecoStatus.EndRecord)) {

            DebugLog2.debug(TAG, "onRecordData not begin recording.........");
            return;
        }
        // All-zero chunks are dropped before notifyRecordData, so they neither reach the VAD nor
        // count as recorded data.
        if (isSilent(dataBuffer)) {
            // do not recognize silent data
            LogUtil.debug(TAG, "onRecordData --zero data.");
            return;
        }

        mscEngine.notifyRecordData();
        // enqueueAudio copies the first length bytes, so the recorder may reuse its buffer after
        // this returns.
        vadThread.enqueueAudio(dataBuffer, length);
    }

    /**
     * Returns true for an empty array as well as for all-zero data.
     */
    private boolean isSilent(byte[] data) {

        for (int i = 0; i < data.length; i++) {
            if (data[i] != 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * Only engine types with bit 0x10 set send audio; the sent-length counter is updated before
     * the append.
     */
    private void putMscAudioData(byte[] dataBuffer) {

        if (!isMscEngine(this.engineType)) {
            return;
        }
        if (dataBuffer == null || dataBuffer.length == 0) {

            LogUtil.info(TAG, "putMscAudioData empty data.");
            return;
        }
        mscEngine.addSentLength(dataBuffer.length);
        mscEngine.appendAudio(dataBuffer, dataBuffer.length);

        LogUtil.info(TAG, "putMscAudioData len=" + dataBuffer.length);
    }

    /**
     * Tests bit 0x10: 16 and 17 (0x11) give true, 1 gives false.
     */
    private boolean isMscEngine(int engineType) {

        return (16 == (engineType & 0x10));
    }

    /**
     * arg1 = 1 marks a self-abort, so handleAbort keeps currentListener and onSelfFinish can
     * deliver results or the error. arg2 is passed to mscEngine.abort: 0 from the result and error
     * paths, 1000 from a VadThread interrupt.
     */
    private void postAbort(int msc_abort_type) {

        Message msg = new Message();
        msg.what = 3;
        msg.obj = currentListener;
        msg.arg1 = 1;
        msg.arg2 = msc_abort_type;
        recognizerThread.enqueue(msg);
    }

    /**
     * Unlike stopRecognize, leaves stopPending untouched, so the stop mode reflects the last
     * external start or stop call.
     */
    private void postStop(IRecognizerListener listener) {

        Message msg = new Message();
        msg.what = 2;
        msg.obj = listener;
        recognizerThread.enqueue(msg);
    }

    /**
     * Allowed moves are Idle→BeginRecord→Recording→EndRecord→WaitResult, plus Idle from any state
     * except Recording; that is why handleAbort steps Recording through EndRecord and WaitResult
     * first. A rejected move returns false and keeps the status. For example, asking for EndRecord
     * while already in EndRecord is rejected, which handleStop uses to detect its second phase.
     */
    private synchronized boolean setStatus(RecoStatus newStatus) {

        boolean ok = false;
        if (newStatus == RecoStatus.BeginRecord) // 1
        {

            if (status != RecoStatus.Idle) {

                DebugLog2.debug(TAG, "setStatus " + status + "==>" + newStatus + " ERROR");
                return ok;
            }
        }
        else if (newStatus == RecoStatus.Recording) // 2
        {
            if (status != RecoStatus.BeginRecord) {

                DebugLog2.debug(TAG, "setStatus " + status + "==>" + newStatus + " ERROR");
                return ok;
            }
        }
        else if (newStatus == RecoStatus.EndRecord) // 3
        {
            if (status != RecoStatus.Recording) {

                DebugLog2.debug(TAG, "setStatus " + status + "==>" + newStatus + " ERROR");
                return ok;
            }
        }
        else if (newStatus == RecoStatus.WaitResult) // 4
        {
            if (status != RecoStatus.EndRecord) {

                DebugLog2.debug(TAG, "setStatus " + status + "==>" + newStatus + " ERROR");
                return ok;
            }
        }
        else if (newStatus == RecoStatus.Idle) // 0
        {
            if (status == RecoStatus.Recording) {

                DebugLog2.debug(TAG, "setStatus " + status + "==>" + newStatus + " ERROR");
                return ok;
            }
        }
        DebugLog2.debug(TAG, "setStatus " + status + "==>" + newStatus + " OK");

        status = newStatus;
        ok = true;

        return ok;
    }

    private void clearResults() {

        synchronized (results) {

            this.results.clear();
        }
    }

    /**
     * Null or empty input returns early, so old results are kept even when clear_old is true.
     */
    private void addResults(List<RecognizerResult> result, boolean clear_old) {

        if (null == result || result.size() == 0) {
            return;
        }

        synchronized (results) {
            if (clear_old) {
                this.results.clear();
            }

            for (RecognizerResult item : result) {

                this.results.add(item);
            }
        }
    }

    /**
     * A null listener only gets the warning log.
     */
    private void sendImmediateError(IRecognizerListener listener, int errorCode) {

        DebugLog2.warn(TAG, "sendImmediatError=" + errorCode);

        if (null != listener) {
            if (null != listener) {

                listener.onError(errorCode);
            }
        }
    }

    /**
     * A NullPointerException thrown from the listener call is printed and swallowed, as in the
     * other notify methods.
     */
    private void notifyVolumeChanged(int vol) {

        if (null != currentListener) {
            try {
                currentListener.onVolumeChanged(vol);
            } catch (NullPointerException e) {

                e.printStackTrace();
            }
        }
    }

    /**
     * Copies the stored results into a new list that is handed to the listener. The session id is
     * read only when the engine's token equals the current token; otherwise null is attached and
     * logged.
     */
    private void onSelfFinish(int timeToken) {

        ArrayList<RecognizerResult> res_list = new ArrayList<RecognizerResult>();
        res_list.addAll(this.results);

        String msc_sid = null;
        if (mscEngine.getTimeToken() == this.timeToken) {

            msc_sid = this.mscEngine.getSessionId();

            DebugLog2.warn(TAG, "onSelfFinisCallback msc_sid=" + msc_sid);
        }

        // When results exist, the session id goes on the first result and results win over any
        // recorded error code.
        if (res_list.size() > 0) {
            res_list.get(0).setSessionId(msc_sid);
            try {

                DebugLog2.warn(TAG, "onSelfFinisCallback size=" + res_list.size());
                // A token different from the current session's means the outcome is stale, and
                // nothing is delivered.
                if (this.timeToken != timeToken) {
                    DebugLog2.debug(TAG, "onSelfFinisCallback errorToken " + this.timeToken + "!="
                            + timeToken);
                } else if (null != this.currentListener) {

                    this.currentListener.onResults(res_list);

                    if (null != this.logListener) {

                        this.logListener.logResult(res_list.get(0), msc_sid);
                    }
                }
            } catch (NullPointerException e) {

                LogUtil.error(TAG, "NullPointerException ");
            }
        } else {
            // mscError takes priority over localError: with 800010 and 800001 the listener gets
            // 800010, and with both 0 it gets 800003.
            int errorId = 0;

            if (this.mscError > 0) {

                errorId = this.mscError;
            } else if (this.localError > 0) {

                errorId = this.localError;
            }

            DebugLog2.warn(TAG, "onSelfFinisCallback error=" + errorId);

            if (errorId == 0) {
                DebugLog2.warn(TAG, "onSelfFinisCallback error=0 set to ERROR_NO_MATCH");
                errorId = 800003;
            }

            try {
                if (this.timeToken != timeToken) {
                    DebugLog2.debug(TAG, "onSelfFinisCallback errorToken " + this.timeToken + "!="
                            + timeToken);
                } else if (null != this.currentListener) {

                    this.currentListener.onError(errorId);

                    if (null != this.logListener) {

                        this.logListener.logError(errorId, msc_sid);
                    }
                }
            } catch (NullPointerException e) {

                LogUtil.error(TAG, "NullPointerException ");
            }
        }

        // Cleared on every path, so notify calls arriving after the session ends do nothing.
        this.currentListener = null;

        DebugLog2.warn(TAG, "onSelfFinishCallback TIME.");
    }

    private void notifyBeginOfSpeech() {

        if (null != currentListener) {
            try {
                currentListener.onBeginningOfSpeech();
            } catch (NullPointerException e) {

                e.printStackTrace();
            }
        }
    }

    private void notifyEndOfSpeech() {

        if (null != currentListener) {
            try {
                currentListener.onEndOfSpeech();
            } catch (NullPointerException e) {

                e.printStackTrace();
            }
        }
    }

    private void notifyBufferReceived(byte[] buffer) {

        if (null != currentListener) {
            try {
                currentListener.onBufferReceived(buffer);
            } catch (NullPointerException e) {

                e.printStackTrace();
            }
        }
    }

    /**
     * Runs once on the handler thread via MSG_INIT. callbackHandler is already assigned by then,
     * so engine callbacks can post to it. mscEngine.setup comes last, after the VAD engine,
     * VadThread and analyser exist.
     */
    private void initEngines() {

        recognizerThread = new RecognizerThread();
        recognizerThread.setPriority(Thread.MAX_PRIORITY);
        recognizerThread.setName("RecognizerThread");
        recognizerThread.start();

        recognizerConfig = ConfigCenter.getInstance(context);

        mscEngine = MscEngineFactory.create(context, engineCallback, recognizerConfig, recognizerConfig.getMscParams());

        vadEngine = VadEngine.getInstance();
        vadEngine.init();

        vadThread = new VadThread();
        vadThread.setName("VadThread");
        vadThread.start();

        resultsAnalyser = new ResultsAnalyser();

        mscEngine.setup(recognizerConfig.getInitParam(), recognizerConfig.getInitOption());
    }

    /**
     * Runs on the handler thread. A zero code becomes 10100 so onSelfFinish, which treats only
     * positive values as errors, still reports it. The self-abort ends the session; if results
     * were already stored, they are delivered instead of the error.
     */
    private void onMscError(int errorCode) {

        DebugLog2.warn(TAG, "onMscErrorCallback " + errorCode);

        if (0 == errorCode) {

            DebugLog2.warn(TAG, "onMscErrorCallback errorCode set to 10100");

            errorCode = 10100;
        }

        if (this.status == RecoStatus.BeginRecord) {
            DebugLog2.warn(TAG, "onMscErrorCallback but BeginRecording wait...");
        }

        this.mscError = errorCode;
        this.postAbort(0);
    }

    /**
     * Runs on the handler thread. A non-empty result that the analyser parses to 0 sets 800021;
     * empty bytes set 800022 unless an error is already recorded. These codes matter only if the
     * session ends with no stored results.
     */
    private void onMscResult(byte[] result, boolean isLastResult) {

        DebugLog2.warn(TAG, "onMscResultCallback TIME.");

        List<RecognizerResult> desResult = new ArrayList<RecognizerResult>();
        int ret = this.resultsAnalyser.getMscResults(result, desResult);
        if (ret == 0 && result != null && result.length > 0) {

            LogUtil.error(TAG, "onMscResultCallback get Results error.");
            mscError = 800021;
        }

        if (null == result || result.length == 0) {

            LogUtil.error(TAG, "onMscResultCallback get Results null.");
            if (this.mscError == 0) {
                mscError = 800022;
            }
        }

        // The final result replaces stored results only when it parsed to at least one item. The
        // enqueued self-abort then ends the session on RecognizerThread, where onSelfFinish
        // delivers.
        if (isLastResult) {

            if (desResult.size() > 0) {
                // the final result replaces any results collected so far
                addResults(desResult, true);
                DebugLog2.debug(TAG, "onMscResultCallback . delete aitalk result.");
            }

            this.postAbort(0);
            DebugLog2.debug(TAG, "onMscResultCallback selfAbortRecognize.");
            this.mscEngine.onLastResult();

        } else {

            // Partial results go straight to the listener and are not stored, so they do not count
            // in onSelfFinish.
            if (null == currentListener) {
                DebugLog2.debug(TAG, "onMscResultCallback mCurrentListener null.");
                return;
            }

            if (desResult.size() == 0) {
                DebugLog2.debug(TAG, "onMscResultCallback desResult size 0.");
                return;
            }

            try {
                currentListener.onPartialResults(desResult);
            } catch (NullPointerException e) {

                e.printStackTrace();
            }

            this.mscEngine.onPartialResult();
        }
    }

    /**
     * 0 makes processAudio send vadResult.audioData rather than the speech-only data.
     */
    private int getDefaultAudioFlags() {

        return 0;
    }

    /**
     * Carries a start call's arguments from the caller to RecognizerThread as msg.obj.
     */
    class RecognizeRequest {

        public final Intent intent;

        public final IRecognizerListener listener;

        public RecognizeRequest(Intent intent, IRecognizerListener listener) {
            this.intent = intent;
            this.listener = listener;
        }
    }

    /**
     * ready becomes true only after initEngines returns; ensureInitialized polls it.
     */
    final class CallbackHandler extends Handler {

        private boolean ready = false;

        public CallbackHandler(Looper looper) {
            super(looper);
        }

        public boolean isReady() {
            return ready;
        }

        /**
         * Both result codes go to onMscResult: MSG_MSC_RESULT as the last result, MSG_APC_RESULT
         * as a partial one.
         */
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case MSG_INIT:
                    initEngines();
                    ready = true;
                    break;

                case MSG_MSC_ERROR:
                    onMscError(msg.arg1);
                    break;

                case MSG_MSC_RESULT:
                    byte[] by = (byte[]) msg.obj;
                    onMscResult(by, true);
                    break;

                case MSG_APC_RESULT:
                    byte[] by_apc = (byte[]) msg.obj;
                    onMscResult(by_apc, false);
                    break;

                case MSG_END_OF_SPEECH:
                    notifyEndOfSpeech();
                    break;
                case MSG_BEGIN_OF_SPEECH:
                    notifyBeginOfSpeech();
                    break;
                default:
                    DebugLog2.warn(TAG, "mCallbackHandler error msg:" + msg);
                    break;
            }
        }

    }

    /**
     * Runs start, stop and abort one at a time in arrival order, so session steps never overlap;
     * each handler runs to completion, and an abort can hold the queue for about two seconds while
     * waiting for the engine.
     */
    class RecognizerThread extends BaseThread {

        private LinkedBlockingQueue<Message> messageQueue = new LinkedBlockingQueue<Message>();

        private RecognizerThread() {
        }

        private void enqueue(Message m) {
            messageQueue.add(m);
        }

        /**
         * take blocks until a message arrives; an interrupt is logged and the loop continues while
         * running is true.
         */
        @Override
        protected void runLoop() {

            while (running) {
                try {
                    Message m = messageQueue.take();
                    dispatch(m);
                } catch (InterruptedException e) {

                    LogUtil.error(TAG, "RecognizerThread InterruptedException");
                }
            }
        }

        private void dispatch(Message m) {

            switch (m.what) {
                case 1:
                    handleStart(m);
                    break;
                case 2:
                    handleStop(m);
                    break;
                case 3:
                    handleAbort(m);
                    break;
                default:
                    DebugLog2.warn(TAG, "processMessage error " + m.what);
                    break;
            }
        }

        private void handleStart(Message m) {

            DebugLog2.markStart();

            RecognizeRequest args = (RecognizeRequest) m.obj;
            Intent intent = args.intent;
            IRecognizerListener listener = args.listener;

            // A null intent fails with 800018 before any state change.
            if (null == intent) {
                // intent is null
                sendImmediateError(listener, 800018);
                return;
            }

            // Without a web_scene extra, the scene defaults to "sms".
            String web_focus = intent.getStringExtra("web_scene");
            if (null == web_focus) {
                web_focus = "sms";
            }

            String web_action = intent.getStringExtra("web_action");

            // The engine_type extra (default 17) is used only for the session-start log; the
            // session itself runs with 16, set below.
            int engineType = intent.getIntExtra("engine_type", 17);

            String aitalk_focus = intent.getStringExtra("local_scene");
            String entry = intent.getStringExtra("speech_entry");

            // With isReupload false, the log uses this request's extras and the recording branch
            // below runs.
            boolean isReupload = false;

            if (null != logListener) {
                if (isReupload) {

                    logListener.logSessionStart(engineType, scene, null, this.entry);

                } else {

                    logListener.logSessionStart(engineType, web_focus, aitalk_focus, entry);
                }
            }

            // A start during a session gives the new listener 800009 and aborts the old session
            // through abortRecognize with arg1 0, so the old listener gets no result. The new
            // request is not queued again; the caller must start again.
            if (RecoStatus.Idle != status) {
                // already doing a recognize, can't do another

                if (null != listener) {

                    sendImmediateError(listener, 800009);
                }
                DebugLog2.warn(TAG, "onStartReco but old is runing. mCurrentListener=" + currentListener);
                abortRecognize(currentListener);
                return;
            }

            // VAD front and end times default to 5000 and 1200 ms; the 30000 ms timeout matches
            // the limit in onRecordData.
            final int tempVadBegin = intent.getIntExtra("vad_front_time", 5000);
            final int tempVadEnd = intent.getIntExtra("vad_end_time", 1200);

            final NetworkChecker connectionManager = new NetworkChecker(context);
            localError = 0;
            mscError = 0;
            engineType = 16;

            // The network check comes before any status change, so an offline start leaves the
            // status Idle.
            if (!connectionManager.isConnected()) {
                // network not connected
                sendImmediateError(listener, 800008);
                return;
            }

            recognizerConfig.setAudioFlags(getDefaultAudioFlags());
            recognizerConfig.setEntry(null);
            resultsAnalyser.setMscFocus(null);

            // timeToken is incremented for each start; onSelfFinish compares it with the engine's
            // token before reading the session id.
            SpeechRecognizer.this.engineType = engineType;
            currentListener = listener;
            timeToken++;

            // Clears results, queued audio and VAD state left from the previous session.
            clearResults();
            vadThread.reset();

            int tempVadTimeout = 30000;
            vadEngine.setVadEnd(tempVadEnd);
            vadEngine.setVadBegin(tempVadBegin);
            vadEngine.setVadTimeout(tempVadTimeout);

            vadEngine.resetState();
            vadEngine.start();

            if (!isReupload) {
                vadThread.clearBuffers();
                DebugLog2.debug(TAG, "onStartReco begin engine=" + SpeechRecognizer.this.engineType + " RecordTimeout="
                        + tempVadTimeout + " vadEnd=" + tempVadEnd + " vadBegin=" + tempVadBegin
                        + " timeToken=" + timeToken);

                // BeginRecord is set before the recorder exists; onRecordData ignores audio until
                // the status becomes Recording.
                setStatus(RecoStatus.BeginRecord);

                if (recognizerConfig.shouldPrepare(web_focus)) {

                    mscEngine.prepare();
                }
                // Any previous recorder is released before a new one is built with the configured
                // sample rate.
                if (null != pcmRecorder) {

                    pcmRecorder.release();
                }
                try {

                    int sampleRate = recognizerConfig.getSampleRate();
                    pcmRecorder = new PcmRecorder(context, sampleRate);

                    // The recorder reports to this recognizer.
                    pcmRecorder.setListener(SpeechRecognizer.this);

                } catch (Exception e) {
                    e.printStackTrace();

                    pcmRecorder = null;
                }

                // Creation failed: Idle is allowed from BeginRecord, so the session ends with
                // 800001 and no abort is needed.
                if (null == pcmRecorder) {
                    // create recorder failed
                    setStatus(RecoStatus.Idle);
                    sendImmediateError(listener, 800001);
                    return;
                }

                DebugLog2.debug(TAG, "onStartReco create PcmRecorder ok");

                // start recording
                DebugLog2.debug(TAG, "onStartReco startRecording ");

                pcmRecorder.startRecording();

                DebugLog2.debug(TAG, "onStartReco startRecording OK ");

                // engineType was set to 16 above, so this branch always runs; scene, action and
                // entry are saved for handleReupload.
                if (isMscEngine(SpeechRecognizer.this.engineType)) {

                    scene = web_focus;
                    action = web_action;
                    this.entry = entry;

                    resultsAnalyser.setMscFocus(scene);

                    String msc_grammar = intent.getStringExtra("web_grammar");
                    String category = null;
                    // An empty or missing web_grammar falls back to the scene name.
                    if (null == msc_grammar || msc_grammar.length() == 0) {

                        msc_grammar = scene;
                    }

                    DebugLog2.debug(TAG, "onStartReco msc_type=" + scene + " msc_grammar=" + msc_grammar
                            + " action=" + action);

                    recognizerConfig.setAction(action);
                    recognizerConfig.setIntent(intent);
                    recognizerConfig.setCategory(category);
                    // engine start recognize
                    mscEngine.startRecognize(scene, msc_grammar, pcmRecorder.getAudioSource(),
                            timeToken, recognizerConfig.getMscType(scene));

                    // The engine is started with this session's timeToken and then its session is
                    // begun.
                    mscEngine.beginSession();
                }
                // On success, MSG_BEGIN_OF_SPEECH is posted, so onBeginningOfSpeech reaches the
                // listener on the handler thread, and Recording lets onRecordData forward audio.
                if (pcmRecorder.isRecording()) {

                    DebugLog2.debug(TAG, "onStartReco startRecording ok");

                    audioSource = pcmRecorder.getAudioSource();

                    AudioUtils.startCapture(audioSource);

                    DebugLog2.debug(TAG, "onStartReco waitPlayEnd---1---");
                    callbackHandler.sendMessage(callbackHandler.obtainMessage(MSG_BEGIN_OF_SPEECH));
                    setStatus(RecoStatus.Recording);

                    mscEngine.onRecordStart();
                    if (null != logListener) {

                        logListener.logBeginRecord();
                    }
                } else {
                    // On failure, moving to Recording makes handleAbort stop the recorder and step
                    // to WaitResult; both errors are set to 800001, so onSelfFinish reports 800001
                    // when there are no results.
                    setStatus(RecoStatus.Recording);
                    DebugLog2.debug(TAG, "onStartReco startRecording faild");
                    localError = 800001;
                    mscError = 800001;
                    postAbort(0);
                }

                DebugLog2.debug(TAG, "onStartReco end");
            } else {
                handleReupload();
            }
        }

        /**
         * Stopping takes two passes. The first, from Recording, moves to EndRecord, ends recording
         * and queues VadThread's end marker. When VadThread reaches the marker it posts a second
         * stop, which fails the EndRecord move and closes the engine session, then moves to
         * WaitResult.
         */
        private void handleStop(Message m) {

            IRecognizerListener listener = (IRecognizerListener) m.obj;

            // A stop is accepted when there is no current listener or the same listener is passed;
            // for example, stopRecognize(null) during a session that has a listener is logged and
            // ignored. postStop passes currentListener, so internal stops always match.
            if (currentListener == null
                    || (listener != null && currentListener == listener)) {

                // Stops in Idle or WaitResult are ignored, so repeated stops after the second
                // phase do nothing.
                if (status == RecoStatus.Idle || status == RecoStatus.WaitResult) {

                    DebugLog2.warn(TAG, "onStopReco  but is not runing.");
                    return;
                }

                DebugLog2.debug(TAG, "onStopReco begin status=" + status);
                // Audio queued before the end marker reaches the engine before the second phase
                // closes the session.
                if (setStatus(RecoStatus.EndRecord)) {

                    mscEngine.onRecordEnd();

                    if (null != pcmRecorder) {

                        pcmRecorder.endRecording();
                    }

                    vadThread.enqueueEnd();
                } else {

                    // Stop mode is 1 when the last external call was stopRecognize, 0 otherwise.
                    if (isMscEngine(engineType)) {
                        if (stopPending) {

                            mscEngine.setStopMode(1);

                        } else {

                            mscEngine.setStopMode(0);
                        }

                        mscEngine.endSession();
                    }
                    callbackHandler.sendMessage(callbackHandler.obtainMessage(MSG_END_OF_SPEECH));
                    if (pcmRecorder != null) {

                        pcmRecorder.stopRecording();

                        DebugLog2.debug(TAG, "onStopReco stopRecording OK");
                    }
                    if (null != logListener) {

                        logListener.logEndRecord();
                    }

                    // The session now waits for the engine's last result or error, either of which
                    // posts the self-abort that ends it.
                    setStatus(RecoStatus.WaitResult);
                }

                DebugLog2.debug(TAG, "onStopReco end");

            } else {

                DebugLog2.warn(TAG, "onStopReco error listner:" + listener + " != Current:"
                        + currentListener);
            }
        }

        /**
         * Aborts in Idle are ignored, so when an external abort and a self-abort both arrive, the
         * second is dropped.
         */
        private void handleAbort(Message m) {

            if (RecoStatus.Idle == status) {

                DebugLog2.warn(TAG, "onAbortReco but not runing.");
                return;
            }

            IRecognizerListener listener = (IRecognizerListener) m.obj;
            // Uses the same listener-matching rule as handleStop.
            if (currentListener == null
                    || (listener != null && currentListener == listener)) {
                // the abort belongs to the current session
            } else {

                DebugLog2.warn(TAG, "onAbortReco error listner:" + listener + " != Current:"
                        + currentListener);
                return;
            }

            // arg1 0 (external abort) drops the listener so onSelfFinish delivers nothing; arg1 1
            // (self-abort) keeps it.
            if (m.arg1 == 0) {

                DebugLog2.debug(TAG, "onAbortReco lisener to null." + currentListener);
                currentListener = null;
            } else {

                DebugLog2.debug(TAG, "onAbortReco self call.");
            }

            DebugLog2.debug(TAG, "onAbortReco begin");

            // Delivery happens before teardown and passes the current token, so onSelfFinish's
            // token check matches.
            onSelfFinish(timeToken);

            if (RecoStatus.Recording == status) {
                setStatus(RecoStatus.EndRecord);
                if (null != pcmRecorder) {

                    pcmRecorder.stopRecording();
                }
                setStatus(RecoStatus.WaitResult);
            }

            // stopCapture is called only when a recorder existed, matching the startCapture done
            // after recording began.
            if (null != pcmRecorder) {

                pcmRecorder.release();
                pcmRecorder = null;

                AudioUtils.stopCapture();
            }

            // After abort, isIdle is polled every 50 ms; the loop gives up once wait_time exceeds
            // 2000, i.e. after 41 sleeps (2050 ms). An interrupted sleep does not add to
            // wait_time.
            if (isMscEngine(engineType)) {
                // stop
                DebugLog2.debug(TAG, "mMsc.abort " + m.arg2);
                mscEngine.abort(m.arg2);

                int wait_time = 0;
                while (!mscEngine.isIdle()) {
                    try {
                        Thread.sleep(50);
                        wait_time += 50;
                        if (wait_time > 2000) {
                            break;
                        }
                        DebugLog2.debug(TAG, "mMsc.abort wait.... ");

                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }

            // Clears TTS params, returns to Idle and clears the analyser focus so the next session
            // or text search sets its own.
            ConfigCenter.setTtsParams(null);

            setStatus(RecoStatus.Idle);

            DebugLog2.debug(TAG, "onAbortReco end");

            resultsAnalyser.setMscFocus(null);
        }

        /**
         * Saved by handleStart and read by handleReupload.
         */
        private String scene, action, entry;

        private int audioSource = 0;

        /**
         * Restarts an engine session on the saved scene without the recorder, and needs the status
         * to be Idle for the BeginRecord move to succeed. Audio flags become 1 when cached speech
         * chunks exist. The engine starts with an empty grammar, token 0 and MscType.sms, then
         * cached audio is re-sent. The closing postStop goes through the same two-phase stop as a
         * live session.
         */
        private void handleReupload() {

            if (vadThread.getPendingCount() > 0) {

                recognizerConfig.setAudioFlags(1);
            } else {

                recognizerConfig.setAudioFlags(0);
            }

            engineType = 16;

            resultsAnalyser.setMscFocus(scene);
            recognizerConfig.setAction(action);

            DebugLog2.debug(TAG, "onStartReupload  BEGIN msc_type=" + scene
                    + " action=" + action);

            setStatus(RecoStatus.BeginRecord);

            setStatus(RecoStatus.Recording);
            mscEngine.startRecognize(scene, "", audioSource,
                    0, MscType.sms);

            callbackHandler.sendMessage(callbackHandler.obtainMessage(MSG_END_OF_SPEECH));
            if (vadThread.getPendingCount() > 0) {

                vadThread.reappendPending();
            } else {
                vadThread.reappendReupload();

            }

            postStop(currentListener);
        }

    }

    /**
     * Consumes audio chunks in arrival order; a zero-length array marks the end of input, since
     * LinkedBlockingQueue does not accept null.
     */
    class VadThread extends BaseThread {

        private LinkedBlockingQueue<byte[]> audioQueue = new LinkedBlockingQueue<byte[]>();

        private VadResult vadResult = new VadResult();

        private LinkedList<byte[]> pendingChunks = new LinkedList<byte[]>();

        private LinkedList<byte[]> reuploadChunks = new LinkedList<byte[]>();

        private VadThread() {
        }

        public boolean enqueueAudio(byte[] byData, int nLen) {

            byte[] data = new byte[nLen];
            System.arraycopy(byData, 0, data, 0, nLen);
            return audioQueue.add(data);
        }

        public void enqueueEnd() {

            audioQueue.add(new byte[0]);
        }

        /**
         * lastVadState -1 makes the first processed chunk's volume get reported unless that volume
         * is itself -1.
         */
        public void reset() {

            audioQueue.clear();
            vadEngine.clear();
            lastVadState = -1;
        }

        public void clearBuffers() {
            pendingChunks.clear();
            reuploadChunks.clear();
        }

        /**
         * An interrupt while waiting posts a self-abort with type 1000, which ends the session.
         */
        @Override
        protected void runLoop() {

            setPriority(5);

            while (running) {

                byte[] byData;
                try {
                    byData = audioQueue.take();
                } catch (InterruptedException e) {

                    DebugLog2.info(TAG, "VADThread queueAudioData.take() InterruptedException");
                    postAbort(1000);
                    continue;
                }

                if (null == byData) {
                    continue;
                }

                int size = audioQueue.size();
                if (size > 0) {
                    DebugLog2.debug(TAG, "VADThread take data size." + audioQueue.size());
                }

                processAudio(byData, byData.length);
            }
        }

        private int lastVadState = 0;
        /**
         * Every chunk, including the end marker, is captured and run through the VAD check. The
         * marker (len 0) calls endOfData instead of process, so the check can return the remaining
         * audio.
         */
        private void processAudio(byte[] byteData, int len) {

            AudioUtils.capture(byteData);

            if (len != 0) {
                mscEngine.addRecordLength(len);
                vadEngine.process(byteData, len, vadResult);
                // Volume is reported only on change and only while Recording: volumes 5, 5, 7
                // produce two calls, for 5 and 7.
                if (status == RecoStatus.Recording && lastVadState != vadResult.volume) {
                    notifyVolumeChanged(vadResult.volume);
                    lastVadState = vadResult.volume;
                }

                notifyBufferReceived(byteData);
            }

            if (len == 0) {
                vadEngine.endOfData();
            }

            vadResult.status = vadEngine.check(vadResult);

            // Flags 0 sends the full audio; any other value sends only the detected speech.
            if (0 == recognizerConfig.getAudioFlags()) {
                putMscAudioData(vadResult.audioData);
            } else {

                putMscAudioData(vadResult.speechData);
            }

            // Speech data is cached whatever the flags are, for handleReupload to re-send.
            cacheChunk(vadResult.speechData, pendingChunks);

            if (vadResult.speechStart >= 0) {

                LogUtil.debug(TAG, "mVadCheck. SpeechStart=" + vadResult.speechStart + " SpeechEnd="
                        + vadResult.speechEnd + " SpeechQuality=" + vadResult.speechQuality
                        + " SpeechFirstOut=" + vadResult.speechFirstOut);
                mscEngine.setVadPoints(vadResult.speechFirstOut, vadResult.speechStart, vadResult.speechEnd);
            }

            // A real chunk during Recording posts the first-phase stop; in other states the end
            // marker's own stop covers it.
            if (vadResult.status == 8) {
                DebugLog2.debug(TAG, "vadCheckData  get endpoint");

                if (len != 0 && status == RecoStatus.Recording) {
                    postStop(currentListener);
                }
            }

            // Status 10 records 800010 for the MSC engine, reported if the session ends without
            // results, and stops like the endpoint case.
            if (vadResult.status == 10) {
                if (isMscEngine(engineType)) {
                    mscError = 800010;
                }

                if (len != 0 && status == RecoStatus.Recording) {
                    postStop(currentListener);
                }
            }

            // The end marker always posts a stop, which runs the second phase in handleStop.
            if (len == 0) {
                DebugLog2.debug(TAG, "vadCheckData is FINISH");
                postStop(currentListener);
            }
        }

        public int getPendingCount() {

            return pendingChunks.size();
        }

        /**
         * Re-sends cached speech chunks in order with no pause, on the calling RecognizerThread.
         */
        public void reappendPending() {

            LinkedList<byte[]> tmp_list = pendingChunks;
            int count = tmp_list.size();
            int size_count = 0;
            for (int i = 0; i < count; i++) {
                byte[] tmp_data = tmp_list.get(i);
                size_count += tmp_data.length;
                putMscAudioData(tmp_data);
            }

            DebugLog2.verbose(TAG, "reAppendData END size=" + size_count);
        }

        /**
         * Pauses 30 ms after each chunk, so 10 chunks hold the calling thread for about 300 ms.
         */
        public void reappendReupload() {

            LinkedList<byte[]> tmp_list = reuploadChunks;
            int count = tmp_list.size();
            int size_count = 0;
            for (int i = 0; i < count; i++) {
                byte[] tmp_data = tmp_list.get(i);
                size_count += tmp_data.length;
                putMscAudioData(tmp_data);
                SystemClock.sleep(30);
            }

            DebugLog2.verbose(TAG, "reAppendData END size=" + size_count);
        }

        /**
         * Stores a copy, so the list holds its own array rather than the one inside vadResult.
         */
        private void cacheChunk(byte[] buff, LinkedList<byte[]> list) {

            if (null == buff) {
                return;
            }
            if (buff.length == 0) {
                return;
            }

            byte[] tmp_data = new byte[buff.length];
            System.arraycopy(buff, 0, tmp_data, 0, buff.length);

            list.add(tmp_data);
        }
    }

    /**
     * Set to 800001 when recording fails; onSelfFinish uses it only when mscError is 0.
     */
    private int localError = 0;
    private MscEngine mscEngine;

    /**
     * Only bit 0x10 is tested, by isMscEngine.
     */
    private int engineType = 0;

    /**
     * Synchronized on itself in clearResults and addResults; filled only by a last engine result.
     */
    private List<RecognizerResult> results = new ArrayList<RecognizerResult>();

    /**
     * Reset at each start; its positive values take priority in onSelfFinish.
     */
    private int mscError = 0;

    private RecoStatus status = RecoStatus.Idle;

    private int timeToken = 0;
    private boolean stopPending = false;
    /**
     * Cleared by onSelfFinish and by external aborts; the notify methods skip calls while it is
     * null.
     */
    private IRecognizerListener currentListener;

    /**
     * One-shot: cleared after the first search answer or by abortRecognize.
     */
    private IRecognizerListener searchListener;

    enum RecoStatus {
        Idle, BeginRecord, Recording, EndRecord, WaitResult
    }

    private CallbackHandler callbackHandler;

    private Looper looper;

    private PcmRecorder pcmRecorder;

    private RecognizerThread recognizerThread;

    private VadThread vadThread;

    /**
     * Error and result callbacks are posted to callbackHandler, so their handling runs in order on
     * the handler thread; search, grammar and text callbacks run directly on whichever thread the
     * engine uses.
     */
    private EngineCallback engineCallback = new EngineCallback() {

        @Override
        public void onError(int error) {

            // The error code travels in arg1, which handleMessage passes to onMscError.
            callbackHandler.sendMessage(callbackHandler.obtainMessage(MSG_MSC_ERROR, error, 0));
        }

        @Override
        public void onStatusChanged(boolean idle) {

        }

        @Override
        public void onResult(byte[] results, boolean isLastResult) {

            if (isLastResult) {
                callbackHandler.sendMessage(callbackHandler.obtainMessage(MSG_MSC_RESULT, 0, 0, results));
            } else {
                callbackHandler.sendMessage(callbackHandler.obtainMessage(MSG_APC_RESULT, 0, 0, results));
            }
        }

        @Override
        public void onEnd() {

        }


        @Override
        public void onGrammarResult(String sGrammarID, String type, int errorCode, int languageMode) {

            if (null != textListener) {

                textListener = null;
            }
        }

        @Override
        public void onTextResult(byte[] result, int errorCode) {

            if (null != textListener) {

                textListener = null;
            }
        }

        // Null or unparsable results replace the engine's code with 800022; for example, null
        // results give a null list and 800022. The listener is called once and then cleared, so a
        // second answer is dropped.
        @Override
        public void onSearchResult(byte[] results, int errorCode) {

            List<RecognizerResult> desResult = null;

            if (null != results) {

                desResult = new ArrayList<RecognizerResult>();

                resultsAnalyser.getMscResults(results, desResult);
            }

            if (desResult == null || desResult.size() == 0) {
                errorCode = 800022;
            }

            if (null != searchListener) {

                try {
                    searchListener.onSearchResults(desResult, errorCode);
                } catch (NullPointerException e) {

                    LogUtil.error(TAG, "onSearchResult NullPointerException");
                }
                searchListener = null;
            }
        }

        @Override
        public void onTrafficFlow(int upTrafficFlow, int downTrafficFlow) {

        }

    };

    private VadEngine vadEngine;

    private IResultsAnalyser resultsAnalyser;

    private ConfigCenter recognizerConfig;

    private ISpeechLogListener logListener;

}
