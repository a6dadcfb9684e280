/*
 * Builds SubscribedBean trees by hand and renders the adapter in a bare Activity through
 * Rows.show. The trees nest a Column in a ColumnList, the ColumnList in a Resource, and the
 * Resource in the bean. The tests then check each row's texts and icon, and the position-plus-tag
 * strings the adapter reports to OnSubscribeListener. They also check the rows again after a new
 * bean replaces the old one.
 */
package com.chinamobile.cmccwifi.adapter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chinamobile.cmccwifi.R;
import com.chinamobile.cmccwifi.bean.SubscribedBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The subscription list of SubscribedActivity: a row per column, each subscribed at first, a tap toggles it. */
@RunWith(RobolectricTestRunner.class)
public class SubscribedAdapterTest {

    /**
     * The description is the name plus " news", so "Travel" yields "Travel news" in the small
     * title.
     */
    private static SubscribedBean.Resource.ColumnList.Column column(String name) {
        SubscribedBean.Resource.ColumnList.Column c = new SubscribedBean.Resource.ColumnList.Column();
        c.setColumnName(name);
        c.setDescription(name + " news");
        return c;
    }

    /**
     * Wraps the columns in the same nesting that the adapter reads, from ColumnList up to
     * SubscribedBean, keeping their order.
     */
    private static SubscribedBean bean(SubscribedBean.Resource.ColumnList.Column... list) {
        SubscribedBean.Resource.ColumnList columns = new SubscribedBean.Resource.ColumnList();
        columns.setColumnList(Arrays.asList(list));
        SubscribedBean.Resource resource = new SubscribedBean.Resource();
        resource.setColumnList(columns);
        SubscribedBean bean = new SubscribedBean();
        bean.setResource(resource);
        return bean;
    }

    @Test
    public void rowsShowTheColumnsAndATapTogglesTheSubscription() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Builds the same tree as bean() inline, with "Sport" at position 0 and "Travel" at
        // position 1.
        SubscribedBean.Resource.ColumnList columns = new SubscribedBean.Resource.ColumnList();
        columns.setColumnList(Arrays.asList(column("Sport"), column("Travel")));
        SubscribedBean.Resource resource = new SubscribedBean.Resource();
        resource.setColumnList(columns);
        SubscribedBean bean = new SubscribedBean();
        bean.setResource(resource);
        SubscribedAdapter adapter = new SubscribedAdapter(activity);
        final List<String> changes = new ArrayList<>();
        adapter.setListener(new SubscribedAdapter.OnSubscribeListener() {
            public void onSubscribeChanged(View view, int position, String tag) {
                // Records position followed by tag; for example, position 1 with tag "D" gives
                // "1D".
                changes.add(position + tag);
            }
        });
        adapter.setSubscribedBean(bean);

        RecyclerView list = Rows.show(activity, adapter);
        // Both columns become child views, so getChildAt(1) is the "Travel" row.
        assertEquals(2, list.getChildCount());
        View second = list.getChildAt(1);
        assertEquals("Travel", ((TextView) second.findViewById(R.id.tv_item_bigtitle)).getText().toString());
        assertEquals("Travel news", ((TextView) second.findViewById(R.id.tv_item_smalltitle)).getText().toString());
        assertEquals(R.drawable.icon_subscribed,
                shadowOf(((ImageView) second.findViewById(R.id.btn_subscribed)).getDrawable()).getCreatedFromResId());

        // The row starts subscribed, so the first tap reports tag D and the second tag A, both at
        // position 1.
        second.performClick();
        second.performClick();
        assertEquals("[1D, 1A]", changes.toString());
    }

    /** A reloaded list (pull to refresh) shows its rows as the new list has them, not as the old rows were toggled. */
    @Test
    public void aNewListShowsItsRowsSubscribed() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SubscribedAdapter adapter = new SubscribedAdapter(activity);
        // A listener that ignores changes is still set, as the taps below report through it.
        adapter.setListener(new SubscribedAdapter.OnSubscribeListener() {
            public void onSubscribeChanged(View view, int position, String tag) {
            }
        });
        adapter.setSubscribedBean(bean(column("Sport"), column("Travel")));
        // Row 1 of the old list is toggled off before the list is replaced.
        Rows.show(activity, adapter).getChildAt(1).performClick();

        // Row 1 of the new list must show icon_subscribed again, so setting a bean resets the
        // toggle state kept from the old rows.
        adapter.setSubscribedBean(bean(column("Music"), column("Food")));
        View second = Rows.show(activity, adapter).getChildAt(1);
        assertEquals("Food", ((TextView) second.findViewById(R.id.tv_item_bigtitle)).getText().toString());
        assertEquals(R.drawable.icon_subscribed,
                shadowOf(((ImageView) second.findViewById(R.id.btn_subscribed)).getDrawable()).getCreatedFromResId());
    }
}
