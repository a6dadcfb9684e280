package com.chinamobile.cmccwifi.view;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.chinamobile.cmccwifi.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = android.app.Application.class)
public class ArcProgressBarTest {

    /** Half of a max of 360 sweeps the arc to its top, so the pointer stands straight up there too. */
    @Test
    public void pointerFollowsTheArcForAnotherMax() {
        Application app = RuntimeEnvironment.getApplication();
        ArcProgressBar bar = new ArcProgressBar(app);
        bar.setMax(360f);
        bar.setProgress(180f);
        bar.layout(0, 0, 400, 400);
        Bitmap bitmap = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        bar.draw(new Canvas(bitmap));
        int up = (int) (30 * app.getResources().getDisplayMetrics().density);
        assertEquals(app.getResources().getColor(R.color.color_fa7b3c), bitmap.getPixel(200, 200 - up));
    }
}
