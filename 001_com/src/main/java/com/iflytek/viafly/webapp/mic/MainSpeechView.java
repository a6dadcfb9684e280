package com.iflytek.viafly.webapp.mic;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.iflytek.base.speech.interfaces.IRecognizerListener;
import com.iflytek.base.speech.interfaces.RecognizerResult;

import java.util.List;

/**
 * Speech bar under the web app's home page: a tap area that shows the state (speak / listening /
 * recognizing) and a cancel button. Its IRecognizerListener moves the state along and hands the
 * outcome to the SpeechResultListener, on the main thread.
 */
public class MainSpeechView extends LinearLayout {

    /**
     * Ordinals reach onRecognizeError as ints (idle 0, recording 1, waiting 2). Reordering the
     * values changes what listeners receive.
     */
    public enum SpeakButtonState {
        idle, recording, waiting
    }

    static final String TEXT_IDLE = "点击说话";
    static final String TEXT_RECORDING = "正在聆听，点击结束";
    static final String TEXT_WAITING = "正在识别…";

    private final TextView speechViewLayout;
    private final Button cancelButton;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private SpeakButtonState state = SpeakButtonState.idle;
    private SpeechResultListener listener;
    private int lastVolume;

    /**
     * The recognizer may call back on any thread, so every callback that touches views goes
     * through runOnMain.
     */
    private final IRecognizerListener recognizerListener = new IRecognizerListener() {
        @Override
        public void onBeginningOfSpeech() {
            runOnMain(new Runnable() {
                public void run() {
                    setState(SpeakButtonState.recording);
                }
            });
        }

        @Override
        public void onEndOfSpeech() {
            runOnMain(new Runnable() {
                public void run() {
                    setState(SpeakButtonState.waiting);
                }
            });
        }

        @Override
        public void onVolumeChanged(int volume) {
            // Not posted, only stored, so that onRecognizeError can report the last level.
            lastVolume = volume;
        }

        @Override
        public void onBufferReceived(byte[] buffer) {
        }

        @Override
        public void onPartialResults(List<RecognizerResult> results) {
        }

        @Override
        public void onResults(final List<RecognizerResult> results) {
            runOnMain(new Runnable() {
                public void run() {
                    setState(SpeakButtonState.idle);
                    if (listener != null) {
                        // Takes the first result's text. A null list, an empty list or null text
                        // gives "".
                        String text = results == null || results.isEmpty() || results.get(0).text == null ? ""
                                : results.get(0).text;
                        listener.onRecognizeResult(text);
                    }
                }
            });
        }

        @Override
        public void onSearchResults(List<RecognizerResult> results, int errorCode) {
        }

        @Override
        public void onError(final int errorCode) {
            runOnMain(new Runnable() {
                public void run() {
                    // Taken before the reset, so the listener learns whether it failed while
                    // recording or while waiting.
                    int failedState = state.ordinal();
                    setState(SpeakButtonState.idle);
                    if (listener != null) {
                        listener.onRecognizeError(errorCode, failedState, lastVolume);
                    }
                }
            });
        }
    };

    public MainSpeechView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        speechViewLayout = new TextView(context);
        speechViewLayout.setGravity(Gravity.CENTER);
        speechViewLayout.setClickable(true);
        // Width 0 with weight 1 makes the tap area fill the room the cancel button leaves.
        addView(speechViewLayout, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        cancelButton = new Button(context);
        cancelButton.setText(android.R.string.cancel);
        addView(cancelButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        setState(SpeakButtonState.idle);
    }

    /**
     * On the main thread it runs at once, so the state changes before the callback returns. From
     * other threads it is posted.
     */
    private void runOnMain(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            mainHandler.post(r);
        }
    }

    /**
     * Touches views, so call it only on the main thread. The cancel button shows only outside
     * idle.
     */
    void setState(SpeakButtonState newState) {
        state = newState;
        if (newState == SpeakButtonState.idle) {
            speechViewLayout.setText(TEXT_IDLE);
            cancelButton.setVisibility(GONE);
        } else {
            speechViewLayout.setText(newState == SpeakButtonState.recording ? TEXT_RECORDING : TEXT_WAITING);
            cancelButton.setVisibility(VISIBLE);
        }
    }

    public SpeakButtonState getState() {
        return state;
    }

    public TextView getSpeechViewLayout() {
        return speechViewLayout;
    }

    public Button getCancelButton() {
        return cancelButton;
    }

    public void setListener(SpeechResultListener listener) {
        this.listener = listener;
    }

    public IRecognizerListener getRecognizerListener() {
        return recognizerListener;
    }

    public void resetSpeech() {
        setState(SpeakButtonState.idle);
    }

    public void resetToCancelState() {
        setState(SpeakButtonState.idle);
    }
}
