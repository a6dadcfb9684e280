package com.chinamobile.cmccwifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.chinamobile.cmccwifi.activity.MainActivity;
import com.chinamobile.cmccwifi.activity.WelcomeActivity;
import com.chinamobile.cmccwifi.view.AutoScrollViewPager;
import com.chinamobile.cmccwifi.view.WLANActivityGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The program's start, with Robolectric as its host: the Application from the manifest, then the launcher, its
 * looper run so that its hand-offs happen, following each activity it starts until the main screen. Prints each
 * screen's class and visible text and saves a PNG of the last one to target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {Hosting.Tabs.class, Hosting.Tab.class, Hosting.Group.class, Hosting.TabScreen.class,
        Hosting.Embedded.class})
public class StartTest {

    @Test
    public void launcherLeadsToMainScreen() throws Exception {
        // The phone has hotspots around; the user allows the permissions the start asks for.
        Hosting.surroundings();
        // Permissions are granted before the launcher is built, so the start does not stop at a
        // permission request.
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity screen = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // Follows at most 10 screens. The loop ends at MainActivity or breaks when a screen offers
        // no way on.
        for (int i = 0; i < 10 && !(screen instanceof MainActivity); i++) {
            print(screen);
            // Advances the looper clock 10 s so delayed posts of the current screen run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
            // WelcomeActivity hands on from a thread of its own: on the real clock until it has (at most 20 s)
            for (int wait = 0; wait < 400 && screen instanceof WelcomeActivity
                    && shadowOf(screen).peekNextStartedActivity() == null; wait++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            }
            // The wait loop only peeks, so the intent is still here. getNextStartedActivity
            // consumes it.
            Intent next = shadowOf(screen).getNextStartedActivity();
            if (next == null) {
                // As the user: agree to the agreement, or swipe to the introduction's last page and tap it.
                ViewPager pages = screen.findViewById(R.id.vp_navigation);
                if (pages != null) {
                    // Jumps to the last page without smooth scrolling, then idles so that page's
                    // views exist before the button is looked up.
                    pages.setCurrentItem(pages.getAdapter().getCount() - 1, false);
                    shadowOf(Looper.getMainLooper()).idle();
                }
                // The introduction pager has the experience button, and the agreement screen has
                // the agree button.
                View button = screen.findViewById(pages != null ? R.id.btn_navigation_experience : R.id.btn_agree);
                if (button == null) {
                    break;
                }
                button.performClick();
                next = shadowOf(screen).getNextStartedActivity();
            }
            // The next screen is built with the very intent that was started, so its extras reach
            // it.
            Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            screen = Robolectric.buildActivity(cls, next).setup().get();
        }
        View root = screen.getWindow().getDecorView();
        // Fixed 480 × 800 size. The decor view is measured EXACTLY and laid out before drawing, or
        // it would draw at whatever size it last had.
        Bitmap png = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        // The printed text is also what the assertions below search, in the "[text]" form built by
        // collect.
        String shown = print(screen);
        root.draw(new Canvas(png));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            png.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        assertEquals(MainActivity.class, screen.getClass());
        // The WLAN page lists the hotspots around: the operator's under their header, the private one under
        // "more wifi".
        String operators = shown.substring(shown.indexOf("[cmcc wifi]"),
                shown.indexOf("[more wifi] [" + Hosting.HOME_SSID + "]"));
        // A limit of -1 keeps trailing empty pieces, so pieces minus 1 counts every "[CMCC]", even
        // one at the end. For example, "x[CMCC]y[CMCC]" gives 3 pieces, which is 2.
        assertEquals(2, operators.split("\\[CMCC\\]", -1).length - 1);
        assertTrue(operators.contains("[CMCC-WEB]") && operators.contains("[CMCC-EDU]"));
        // Above them the marketing platform's advert (CP0230000006 of data/ads.txt): a tap opens its link.
        Activity wlan = ((WLANActivityGroup) ((MainActivity) screen).getCurrentActivity()).getCurrentActivity();
        ViewPager advert = ((AutoScrollViewPager) wlan.findViewById(R.id.viewpager)).getViewPager();
        // The advert pages arrive asynchronously, so this waits for the first one before tapping
        // it.
        assertTrue(Hosting.until(() -> advert.getChildCount() > 0));
        advert.getChildAt(0).performClick();
        assertEquals("http://content.example/act/free-hour.html",
                shadowOf(wlan).getNextStartedActivity().getStringExtra("url"));
    }

    // Returns the text as well as printing it, so the caller can assert on the screen last
    // printed.
    private static String print(Activity screen) {
        StringBuilder text = new StringBuilder();
        collect(screen.getWindow().getDecorView(), text);
        System.out.println("screen " + screen.getClass().getName() + ":" + text);
        return text.toString();
    }

    private static void collect(View view, StringBuilder text) {
        // A view that is not VISIBLE, INVISIBLE included, is skipped together with all its
        // children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Depth-first in child order, each non-empty TextView's text is added as " [text]".
        // Buttons count as well, being TextViews.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            text.append(" [").append(((TextView) view).getText()).append(']');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }
}
