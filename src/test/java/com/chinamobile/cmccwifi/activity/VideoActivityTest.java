package com.chinamobile.cmccwifi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.chinamobile.cmccwifi.Hosting;
import com.chinamobile.cmccwifi.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class VideoActivityTest {

    /** Opened as the login screen opens it for a video ad. */
    private static VideoActivity open() {
        Hosting.bindService();
        Bundle b = new Bundle();
        // Every other extra the login screen passes is present but empty. Only the play time, the
        // title template and the file path carry values.
        for (String key : new String[] {"resourceCode", "activityCode", "resourceId", "wlanacname", "wlanacip", "wlanuserip", "ssid", "phoneNum"}) {
            b.putString(key, "");
        }
        b.putString("videoPlayTime", "15");
        // $countdown is replaced by the seconds left and the markup is dropped. With a play time
        // of 15, the title reads "15 s" before playback.
        b.putString("videoTitle", "<b>$countdown</b> s");
        b.putString("videoFilePath", "file:///sdcard/ad.mp4");
        return Robolectric.buildActivity(VideoActivity.class, new Intent().putExtras(b)).setup().get();
    }

    /**
     * Polls up to 150 rounds of a 20 ms real sleep plus 300 ms of looper time: at most 3 s real
     * and 45 s simulated. On timeout it returns quietly and leaves the caller's assert to fail.
     */
    private static void waitFor(Activity a, java.util.function.BooleanSupplier done) throws Exception {
        for (int i = 0; i < 150 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        }
    }

    @Test
    public void playsTheAdCountsDownAndClosesAtItsLength() throws Exception {
        VideoActivity a = open();
        VideoView video = (VideoView) a.findViewById(R.id.video_player);
        TextView title = (TextView) a.findViewById(R.id.desp_text);
        assertEquals("file:///sdcard/ad.mp4", shadowOf(video).getVideoURIString());
        assertEquals("15 s", title.getText().toString());
        // The countdown stays hidden until playback has moved.
        assertEquals(View.INVISIBLE, title.getVisibility());
        // back does not skip the ad
        assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(!a.isFinishing());

        // Seeking to 1 s moves the reported position so the countdown shows. Seeking to 15 s, the
        // play length, ends the ad with RESULT_OK.
        video.seekTo(1000);
        waitFor(a, () -> title.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, title.getVisibility());
        video.seekTo(15000);
        waitFor(a, a::isFinishing);
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
    }

    @Test
    public void aVideoThatDoesNotLoadIsGivenUpAfterTenSeconds() throws Exception {
        VideoActivity a = open();
        waitFor(a, a::isFinishing);
        assertTrue(a.isFinishing());
        // With nothing playing, the loading bar stands at 10 when the activity gives up.
        assertEquals(10, ((ProgressBar) a.findViewById(R.id.loading_progress)).getProgress());
    }

    @Test
    public void withoutVideoDataItClosesCancelled() {
        Hosting.bindService();
        // Built with no extras at all, it toasts, finishes and reports RESULT_CANCELED instead of
        // playing.
        VideoActivity a = Robolectric.buildActivity(VideoActivity.class).setup().get();
        assertEquals("无可用视频信息！", AboutActivityTest.toastText());
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
    }
}
