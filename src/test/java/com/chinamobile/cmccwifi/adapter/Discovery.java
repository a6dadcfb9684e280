package com.chinamobile.cmccwifi.adapter;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.chinamobile.cmccwifi.Hosting;
import com.chinamobile.cmccwifi.R;
import com.chinamobile.cmccwifi.activity.DiscoveryActivityNew;
import com.chinamobile.cmccwifi.activity.MainActivity;
import com.chinamobile.cmccwifi.manager.CMCCApplication;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Opens MainActivity's discovery tab offline with a column cached as its last load left it (the CacheBean key is its URL). */
final class Discovery {

    static final String CONFIG = "https://portal.example:7443/discoveryPageConfig/";

    private Discovery() {
    }

    static RecyclerView open(String url, java.io.Serializable cached, int listId) throws Exception {
        // Clearing EventBus's default instance drops subscribers left registered by earlier tests'
        // activities, which would otherwise still receive this test's events.
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
        Hosting.bindService();
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Wi-Fi exists but is disconnected, both as the active network and as the Wi-Fi entry, so
        // the tab cannot fetch and must use the cached column.
        NetworkInfo none = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED);
        shadowOf(cm).setActiveNetworkInfo(none);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, none);
        CMCCApplication.sharedApp.getAppConfigHelper().put(url, cached, 3600);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab_discovery).performClick();
        DiscoveryActivityNew d = (DiscoveryActivityNew) main.getCurrentActivity();
        RecyclerView list = (RecyclerView) d.findViewById(listId);
        // Polls up to 100 rounds of 20 ms until the list has rows and some toast has been shown.
        // After about 2 s it gives up and returns the list as it is.
        for (int i = 0; i < 100 && (list.getAdapter().getItemCount() == 0 || ShadowToast.getLatestToast() == null); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // RecyclerView binds holders only on layout. Without this measure and layout,
        // findViewHolderForAdapterPosition finds no rows.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list;
    }

    static String name(RecyclerView list, int row) {
        return ((TextView) list.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.tv_name)).getText().toString();
    }

    static String toastText() {
        // These toasts use a custom view, so the text is read from its tv_message view.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_message)).getText().toString();
    }
}
