package com.chinamobile.cmccwifi.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.chinamobile.cmccwifi.R;
import com.chinamobile.cmccwifi.bean.ActivitiesBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The activities list: rows grouped under their province, as ActivitiesListActivity feeds it. */
@RunWith(RobolectricTestRunner.class)
public class DiscoveryActivitiesAdapterTest {

    /**
     * JUnit builds a new instance per test method, so each test gets a fresh activity and adapter.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final DiscoveryActivitiesAdapter adapter = new DiscoveryActivitiesAdapter(activity);

    private static ActivitiesBean.ParamsListBean item(String name, String province, String description) {
        ActivitiesBean.ParamsListBean b = new ActivitiesBean.ParamsListBean();
        b.setName(name);
        b.setProvinceName(province);
        b.setDescription(description);
        return b;
    }

    private RecyclerView.ViewHolder row(int position) {
        // Binds one position without a RecyclerView. The FrameLayout serves only as the inflation
        // parent, and the view type selects header, item or placeholder.
        RecyclerView.ViewHolder h = adapter.createViewHolder(new FrameLayout(activity), adapter.getItemViewType(position));
        adapter.bindViewHolder(h, position);
        return h;
    }

    private String text(int position, int id) {
        return ((TextView) row(position).itemView.findViewById(id)).getText().toString();
    }

    @Test
    public void rowsComeUnderTheirProvinceInFirstSeenOrderAndTheRestUnderUnknown() {
        ActivitiesBean bean = new ActivitiesBean();
        // Four items give seven rows: 广东 with a and d, then 北京 with c, then "unknown" with b. b
        // has no province, so it lands in the last group. Provinces keep first-seen order.
        bean.setParamsList(Arrays.asList(item("a", "广东", "广东-020"), item("b", "", "open to all"),
                item("c", "北京", "x-000"), item("d", "广东", "")));
        adapter.setActivitiesBean(bean);

        assertEquals(7, adapter.getItemCount());
        assertEquals("广东", text(0, R.id.tv_name));
        assertEquals("a", text(1, R.id.tv_item_title));
        // A "name-code" description is not shown as written. "广东-020" becomes the province text
        // naming 广东, and "x-000" becomes the country text. "open to all" shows unchanged.
        assertEquals("discovery activities province desc 广东", text(1, R.id.tv_item_content));
        assertEquals("d", text(2, R.id.tv_item_title));
        assertEquals("北京", text(3, R.id.tv_name));
        assertEquals("discovery activities country desc", text(4, R.id.tv_item_content));
        assertEquals("unknown", text(5, R.id.tv_name));
        assertEquals("open to all", text(6, R.id.tv_item_content));
    }

    @Test
    public void aTapHandsTheActivityToTheListener() {
        final List<ActivitiesBean.ParamsListBean> tapped = new ArrayList<>();
        // This overload of setOnRetryListener takes the item click listener, not a retry listener.
        adapter.setOnRetryListener(new DiscoveryActivitiesAdapter.ActivityClickListener() {
            public void onItemClick(android.view.View view, ActivitiesBean.ParamsListBean s) {
                tapped.add(s);
            }
        });
        ActivitiesBean bean = new ActivitiesBean();
        ActivitiesBean.ParamsListBean only = item("a", "广东", "");
        bean.setParamsList(Arrays.asList(only));
        adapter.setActivitiesBean(bean);
        // Position 0 is the 广东 header; the only item sits at position 1.
        row(1).itemView.performClick();
        assertEquals(1, tapped.size());
        assertSame(only, tapped.get(0));
    }

    @Test
    public void emptyListShowsOnePlaceholderThatRetries() {
        final int[] retries = {0};
        adapter.setEmptyText("list empty tips");
        adapter.setOnRetryListener(new EmptyAwareAdapter.OnRetryListener() {
            public void onRetry() {
                retries[0]++;
            }
        });
        ActivitiesBean bean = new ActivitiesBean();
        bean.setParamsList(new ArrayList<ActivitiesBean.ParamsListBean>());
        adapter.setActivitiesBean(bean);

        // An empty list yields a single placeholder row that shows the empty text. Tapping it
        // calls onRetry exactly once.
        assertEquals(1, adapter.getItemCount());
        RecyclerView.ViewHolder placeholder = row(0);
        assertEquals("list empty tips", ((TextView) placeholder.itemView.findViewById(R.id.tv_msg)).getText().toString());
        placeholder.itemView.performClick();
        assertEquals(1, retries[0]);
    }
}
