package com.chinamobile.cmccwifi;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.app.TabActivity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.Window;
import android.widget.TabHost;

import com.chinamobile.cmccwifi.manager.CMCCApplication;
import com.chinamobile.cmccwifi.manager.CMCCService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Test host for the screens that hold other screens (TabActivity, ActivityGroup): Robolectric's own shadows give a
 * TabActivity an empty TabHost and an ActivityGroup no current activity, and the framework's LocalActivityManager
 * can't start an embedded activity under Robolectric. With {@code @Config(shadows = {Hosting.Tabs.class,
 * Hosting.Tab.class, Hosting.Group.class, Hosting.TabScreen.class, Hosting.Embedded.class})} the TabHost and ActivityGroup run as
 * written and each embedded activity is started by Robolectric with its host as parent, as the device does.
 */
public final class Hosting {

    private Hosting() {
    }

    /**
     * As the start screen does: the Application binds itself to the real CMCCService, so that the screens opened
     * after it find the manager.
     */
    public static void bindService() {
        CMCCApplication app = (CMCCApplication) RuntimeEnvironment.getApplication();
        Intent bind = new Intent(app, CMCCService.class).setAction("com.zentezo.g3wlan.service");
        Shadows.shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, CMCCService.class),
                Robolectric.buildService(CMCCService.class, bind).create().get().onBind(bind));
        app.initApplication(app::getCmccManager);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /** The framework's TabHost, as written. */
    @Implements(TabHost.class)
    public static class Tabs extends ShadowViewGroup {
    }

    /** The framework's TabHost.TabSpec, as written. */
    @Implements(TabHost.TabSpec.class)
    public static class Tab {
    }

    /** The framework's ActivityGroup, as written. */
    @Implements(ActivityGroup.class)
    public static class Group extends ShadowActivity {
    }

    /** The framework's TabActivity, as written. */
    @Implements(TabActivity.class)
    public static class TabScreen extends ShadowActivity {
    }

    /** Starts each embedded activity through Robolectric, with the manager's host as its parent. */
    @Implements(LocalActivityManager.class)
    public static class Embedded {
        @RealObject
        private LocalActivityManager realObject;
        private final Map<String, ActivityController<? extends Activity>> started = new LinkedHashMap<>();
        private String currentId;

        @Implementation
        protected Window startActivity(String id, Intent intent) {
            ActivityController<? extends Activity> controller = started.get(id);
            Activity current = getCurrentActivity();
            if (current != null && !id.equals(currentId)) {
                started.get(currentId).pause();
            }
            boolean same = controller != null && controller.getIntent().filterEquals(intent)
                    && (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) == 0;
            if (same) {
                if (!id.equals(currentId)) {
                    controller.resume();
                }
            } else {
                if (controller != null) {
                    controller.pause().stop().destroy();
                }
                Class<? extends Activity> cls;
                try {
                    cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
                } catch (ClassNotFoundException e) {
                    throw new IllegalArgumentException(e);
                }
                controller = Robolectric.buildActivity(cls, intent);
                Activity host = ReflectionHelpers.getField(realObject, "mParent");
                ReflectionHelpers.setField(controller.get(), "mParent", host);
                Shadows.shadowOf(controller.get()).setParent(host);
                controller.create().start().postCreate(null).resume();
                started.put(id, controller);
            }
            currentId = id;
            return controller.get().getWindow();
        }

        @Implementation
        protected Activity getActivity(String id) {
            ActivityController<? extends Activity> controller = started.get(id);
            return controller == null ? null : controller.get();
        }

        @Implementation
        protected Activity getCurrentActivity() {
            return currentId == null ? null : getActivity(currentId);
        }

        @Implementation
        protected String getCurrentId() {
            return currentId;
        }

        @Implementation
        protected Window destroyActivity(String id, boolean finish) {
            ActivityController<? extends Activity> controller = started.remove(id);
            if (controller == null) {
                return null;
            }
            if (id.equals(currentId)) {
                currentId = null;
            }
            Window window = controller.get().getWindow();
            controller.pause().stop().destroy();
            return window;
        }

        @Implementation
        protected void removeAllActivities() {
            for (String id : started.keySet().toArray(new String[0])) {
                destroyActivity(id, true);
            }
        }
    }
}
