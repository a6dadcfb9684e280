package com.iflytek.viafly.webapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.iflytek.base.speech.factory.SpeechFactory;
import com.iflytek.base.speech.interfaces.IRecognizerListener;
import com.iflytek.base.speech.interfaces.RecognizerResult;
import com.iflytek.viafly.webapp.web.HomePageBrowserView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class WebActivityTest {

    @Test
    public void opensHomePageAndAnswersPageCalls() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebActivity.class)
                .putExtra("extra_uid", "u1");
        WebActivity activity = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        assertFalse(activity.isFinishing());
        // homePageView is private, so it is read by reflection.
        Field f = WebActivity.class.getDeclaredField("homePageView");
        f.setAccessible(true);
        HomePageBrowserView home = (HomePageBrowserView) f.get(activity);
        assertEquals("file:///android_asset/webapp/index.html", shadowOf(home.getBrowserCore()).getLastLoadedUrl());
        // The uid passed in the "extra_uid" extra is what the page gets back from getUid.
        JSONObject uid = new JSONObject(home.getBrowserCore().exec("MainContainerComponents", "getUid", "[]"));
        assertEquals("u1", uid.getString("message"));
        // An exit call from the page finishes the hosting activity.
        home.getBrowserCore().exec("MainContainerComponents", "exit", "[]");
        assertEquals(true, activity.isFinishing());
    }

    @Test
    public void recognitionWithoutIntentFailsWith800018() throws Exception {
        final int[] error = {0};
        IRecognizerListener listener = new IRecognizerListener() {
            public void onBeginningOfSpeech() { }
            public void onEndOfSpeech() { }
            public void onVolumeChanged(int volume) { }
            public void onBufferReceived(byte[] buffer) { }
            public void onPartialResults(List<RecognizerResult> results) { }
            public void onResults(List<RecognizerResult> results) { }
            public void onSearchResults(List<RecognizerResult> results, int errorCode) { }
            public void onError(int errorCode) {
                error[0] = errorCode;
            }
        };
        // A null intent is passed on purpose; the failure arrives asynchronously through onError,
        // not as an exception.
        SpeechFactory.createSpeechRecognizer(RuntimeEnvironment.getApplication()).startRecognize(null, listener);
        // Polls for at most 60 × 50 ms = 3 s; error[0] stays 0 until onError runs, so 0 means no
        // callback came.
        for (int i = 0; i < 60 && error[0] == 0; i++) {
            Thread.sleep(50);
        }
        // 800018 is the code this recognizer reports when started without an intent.
        assertEquals(800018, error[0]);
    }
}
