package com.iflytek.mmp.core.webcore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class BrowserCoreTest {

    private BrowserContainer container() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BrowserContainer container = new BrowserContainer(activity);
        activity.setContentView(container);
        return container;
    }

    @Test
    public void loadsLocalPageAndAnswersComponentCallsFromThePage() throws Exception {
        BrowserContainer container = container();
        BrowserCore core = container.getBrowserCore();
        container.loadUrl("file:///android_asset/webapp/index.html");
        assertEquals("file:///android_asset/webapp/index.html", shadowOf(core).getLastLoadedUrl());

        // a page calls prompt("iflytek:[service, action]", args); the chrome client hands it to the component
        IFlyWebChromeClient chrome = (IFlyWebChromeClient) shadowOf(core).getWebChromeClient();
        final String[] answer = new String[1];
        android.webkit.JsPromptResult result = new android.webkit.JsPromptResult(r -> answer[0] = "done") {
            @Override
            public void confirm(String value) {
                answer[0] = value;
            }
        };
        chrome.onJsPrompt(core, "file:///android_asset/webapp/index.html", "iflytek:[\"NativeUI\",\"showProgressDialog\"]", "[]", result);
        assertEquals("OK", new JSONObject(answer[0]).getString("code"));
        assertEquals(View.VISIBLE, container.getProgressBar().getVisibility());
    }

    /** A page from elsewhere that sends the prefixed prompt gets no component. */
    @Test
    public void anOutsidePageGetsNoComponent() {
        BrowserContainer container = container();
        BrowserCore core = container.getBrowserCore();
        shadowOf(core).getWebChromeClient().onJsPrompt(core, "http://www.example.com/",
                "iflytek:[\"NativeUI\",\"showProgressDialog\"]", "[]", new android.webkit.JsPromptResult(r -> { }));
        assertEquals(View.GONE, container.getProgressBar().getVisibility());
    }

    /** A page's own prompt is left to the web view's dialog, not held unanswered. */
    @Test
    public void aPlainPromptIsLeftToTheWebView() {
        BrowserCore core = container().getBrowserCore();
        assertEquals(false, shadowOf(core).getWebChromeClient().onJsPrompt(core,
                "file:///android_asset/webapp/index.html", "Name?", "", new android.webkit.JsPromptResult(r -> { })));
    }

    @Test
    public void componentsAreFoundByClassNameAndUnknownOnesReportNotFound() throws Exception {
        BrowserCore core = container().getBrowserCore();
        String prefs = "com.iflytek.mmp.components.database.SharedPreferencesComponents";
        core.exec(prefs, "putString", "[\"webapp\",\"k\",\"v\"]");
        JSONObject got = new JSONObject(core.exec(prefs, "getString", "[\"webapp\",\"k\"]"));
        assertEquals("v", got.getString("message"));
        assertEquals("JSON error", new JSONObject(core.exec(prefs, "getString", "oops")).getString("code"));
        assertEquals("Invalid action", new JSONObject(core.exec(prefs, "drop", "[]")).getString("code"));
        assertEquals("Class not found", new JSONObject(core.exec("no.such.Component", "x", "[]")).getString("code"));
    }

    public static class NoComponent {
        static int made;
        public NoComponent() { made++; }
    }

    /** A service name naming a class that is no component makes none of it. */
    @Test
    public void aClassThatIsNoComponentIsNotMade() throws Exception {
        BrowserCore core = container().getBrowserCore();
        assertEquals("Class not found", new JSONObject(core.exec(NoComponent.class.getName(), "x", "[]")).getString("code"));
        assertEquals(0, NoComponent.made);
    }

    public static class OuterComponent {
        public void init(android.content.Context context, Object manager) { }
        public Object exec(String action, String args) {
            return new Object() { String code = "OK"; String message = "saved, 2 files"; };
        }
    }

    /** A component from the outer apk answers the page with its code and message as JSON. */
    @Test
    public void anOuterComponentsAnswerIsJson() throws Exception {
        BrowserContainer container = container();
        new java.io.File(container.getContext().getDir("iflytekmmp", 0), "test.apk").createNewFile();
        JSONObject got = new JSONObject(container.getBrowserCore().exec(OuterComponent.class.getName(), "x", "[]"));
        assertEquals("saved, 2 files", got.getString("message"));
    }

    /** A page that keeps values in two preferences files reads each from the file it names. */
    @Test
    public void aPageReadsAValueFromThePreferencesFileItNames() throws Exception {
        BrowserCore core = container().getBrowserCore();
        String prefs = "com.iflytek.mmp.components.database.SharedPreferencesComponents";
        core.exec(prefs, "putString", "[\"webapp\",\"k\",\"v\"]");
        core.exec(prefs, "putString", "[\"other\",\"k\",\"w\"]");
        assertEquals("v", new JSONObject(core.exec(prefs, "getString", "[\"webapp\",\"k\"]")).getString("message"));
    }

    @Test
    public void pageAnimationSetByThePagePlaysForwardThenBackward() {
        BrowserContainer container = container();
        BrowserCore core = container.getBrowserCore();
        core.exec("WebPageAnimation", "setAnimation", "[\"animation-type:alpha;animation-alpha-duration:300\"]");
        container.onPageFinished(core, "file:///android_asset/a.html");
        assertEquals(null, container.coverLayout.getAnimation());
        container.onPageFinished(core, "file:///android_asset/b.html");
        assertEquals(container.webPageAnimation.commonOutAnimations[0], container.coverLayout.getAnimation());
        container.onPageFinished(core, "file:///android_asset/a.html");
        assertEquals(container.webPageAnimation.commonOutAnimations[1], container.coverLayout.getAnimation());
    }

    @Test
    public void flipPageAnimationBetweenLocalPagesDoesNotCrash() {
        BrowserContainer container = container();
        BrowserCore core = container.getBrowserCore();
        core.exec("WebPageAnimation", "setAnimation", "[\"animation-type:flipPage;animation-flipPage-duration:300\"]");
        container.onPageStarted(core, "file:///android_asset/a.html", null);
        container.onPageFinished(core, "file:///android_asset/a.html");
        container.onPageStarted(core, "file:///android_asset/b.html", null);
        container.onPageFinished(core, "file:///android_asset/b.html");
    }

    @Test
    public void backKeyGoesToThePageWhenTheAppHandlesIt() {
        BrowserCore core = container().getBrowserCore();
        core.exec("BrowserControl", "handleBackEvent", "[]");
        assertTrue(core.onKeyDown(android.view.KeyEvent.KEYCODE_BACK,
                new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK)));
        assertEquals("javascript:onBack()", shadowOf(core).getLastLoadedUrl());
        core.exec("BrowserControl", "unHandleBackEvent", "[]");
        assertEquals(false, core.onKeyDown(android.view.KeyEvent.KEYCODE_BACK,
                new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK)));
    }
}
