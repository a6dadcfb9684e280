package com.chinamobile.cmccwifi.fragment;

import static org.junit.Assert.assertEquals;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.chinamobile.cmccwifi.R;
import com.chinamobile.cmccwifi.datamodule.PackageInfoModule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** One page of the package pager: the package handed in before the page is added decides what it shows. */
@RunWith(RobolectricTestRunner.class)
public class ManagerSetFragmentTest {

    private View page;

    /**
     * setPackageInfo must come before the commit. commitNow builds the view synchronously, so
     * getView() works straight away.
     */
    private void show(PackageInfoModule info) {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ManagerSetFragment f = new ManagerSetFragment();
        f.setPackageInfo(info);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commitNow();
        page = f.getView();
    }

    private static PackageInfoModule pkg(String name, String flow, String unit, String free) {
        PackageInfoModule p = new PackageInfoModule();
        p.setPkgName(name);
        p.setPkgFlow(flow);
        p.setFlowUnit(unit);
        p.setPkgFreeRes(free);
        // Every case uses inner type 2; the panel shown depends on the name and the flow.
        p.setPkgInnerType(2);
        return p;
    }

    private String text(int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    private int shown(int id) {
        return page.findViewById(id).getVisibility();
    }

    @Test
    public void flowPackageShowsWhatIsLeftInMegaOrGigabytes() {
        // Free 512000 with unit "3" shows 500 MB (512000 / 1024). Free 2621440 is 2560 MB and
        // shows as 2.5 GB.
        show(pkg("WLAN 1G", "1", "3", "512000"));
        assertEquals(View.VISIBLE, shown(R.id.flow_pkg_layout));
        assertEquals(View.GONE, shown(R.id.unflow_layout));
        // The description is the label followed directly by the package name, with no space.
        assertEquals("current pkg labelWLAN 1G", text(R.id.flow_pkg_desp));
        assertEquals("500", text(R.id.flow_num));
        assertEquals("MB", text(R.id.flow_unit));
        assertEquals("剩余", text(R.id.flow_extra));

        show(pkg("WLAN 5G", "5", "3", "2621440"));
        assertEquals("2.5", text(R.id.flow_num));
        assertEquals("GB", text(R.id.flow_unit));
    }

    @Test
    public void unreadableRemainderAsksToFetchAgain() {
        // Non-numeric free text swaps in the reget prompt and leaves flow_num empty.
        show(pkg("WLAN 1G", "1", "3", "n/a"));
        assertEquals("my package reget", text(R.id.flow_pkg_desp));
        assertEquals("", text(R.id.flow_num));
    }

    @Test
    public void timePackageAndChargeStandardHaveTheirOwnPanels() {
        // A flow of "0" selects the non-flow panel, but the name "charge standard" selects the
        // standard panel and hides both others.
        show(pkg("WLAN hours", "0", "", ""));
        assertEquals(View.VISIBLE, shown(R.id.unflow_layout));
        assertEquals(View.GONE, shown(R.id.flow_pkg_layout));
        assertEquals("current pkg labelWLAN hours", text(R.id.unflow_desp));

        show(pkg("charge standard", "0", "", ""));
        assertEquals(View.VISIBLE, shown(R.id.standard_pkg_layout));
        assertEquals(View.GONE, shown(R.id.unflow_layout));
        assertEquals(View.GONE, shown(R.id.flow_pkg_layout));
    }
}
