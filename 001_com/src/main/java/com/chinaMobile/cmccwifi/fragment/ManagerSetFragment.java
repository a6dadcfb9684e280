/*
 * Shows the user's current package in one of three panels: a standard-charge panel, a zero-flow
 * panel, or a flow panel with the remaining amount, a unit and a ring. Package data arrives
 * through setPackageInfo and is drawn by refresh. onCreateView calls refresh after binding the
 * views, and onAttach calls it again only once the view exists. showPackageInfo toggles the panels
 * so one stays visible and fills the flow text. For packages of inner type 2 it converts the free
 * amount and the total into bytes to print MB or GB and to set the ring ratio.
 */
package com.chinamobile.cmccwifi.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.chinamobile.cmccwifi.R;
import com.chinamobile.cmccwifi.datamodule.PackageInfoModule;
import com.chinamobile.cmccwifi.utils.LogUtil2;
import com.chinamobile.cmccwifi.view.PkgInfoView;

import java.text.DecimalFormat;

public class ManagerSetFragment extends Fragment {
	private View rootView;
	private PackageInfoModule packageInfo;

	private ViewGroup standardPkgLayout, flowPkgLayout, unflowLayout;
	private TextView flowNumView, flowUnitView, flowExtraView, flowPkgDespView;
	private PkgInfoView pkgIndicateRing;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.managerset_flow, container, false);

		standardPkgLayout = (ViewGroup) rootView
				.findViewById(R.id.standard_pkg_layout);
		unflowLayout = (ViewGroup) rootView.findViewById(R.id.unflow_layout);
		flowPkgLayout = (ViewGroup) rootView.findViewById(R.id.flow_pkg_layout);

		flowNumView = (TextView) rootView.findViewById(R.id.flow_num);
		flowUnitView = (TextView) rootView.findViewById(R.id.flow_unit);
		flowExtraView = (TextView) rootView.findViewById(R.id.flow_extra);
		flowPkgDespView = (TextView) rootView.findViewById(R.id.flow_pkg_desp);
		pkgIndicateRing = (PkgInfoView) rootView
				.findViewById(R.id.pkg_indicate_ring);

		// Clears leftover text and the ring before drawing, since showPackageInfo does not clear
		// them on every path.
		resetViews();
		refresh();
		return rootView;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		this.setUserVisibleHint(true);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Views are bound only in onCreateView, so before that there is nothing to redraw; after
		// that, a re-attach redraws from the stored packageInfo.
		if (rootView != null) {
			this.resetViews();
			this.refresh();
		}
	}

	public void setPackageInfo(PackageInfoModule packageInfo) {
		this.packageInfo = packageInfo;
	}

	private void resetViews() {
		flowPkgDespView.setText("");
		flowExtraView.setText("");
		flowNumView.setText("");
		flowUnitView.setText("");
		pkgIndicateRing.setRate(0);
	}

	public void showPackageInfo(PackageInfoModule info) {
		// A null package shows the flow panel with cleared values and a failure message.
		if (info == null) {
			flowPkgLayout.setVisibility(View.VISIBLE);

			resetViews();
			flowPkgDespView.setText(getString(R.string.get_package_failed3));

			unflowLayout.setVisibility(View.GONE);
			standardPkgLayout.setVisibility(View.GONE);

		} else {
			// A package whose name equals the charge_standard string shows only the standard panel
			// and skips all flow text.
			if (getString(R.string.charge_standard).equals(info.getPkgName())) {
				flowPkgLayout.setVisibility(View.GONE);
				standardPkgLayout.setVisibility(View.VISIBLE);
				unflowLayout.setVisibility(View.GONE);
				return;
			}
			// 判断0流量
			if (info.getPkgFlow().equals("0")) {
				unflowLayout.setVisibility(View.VISIBLE);
				standardPkgLayout.setVisibility(View.GONE);
				flowPkgLayout.setVisibility(View.GONE);
				TextView unflowDespTV = (TextView) unflowLayout
						.findViewById(R.id.unflow_desp);
				unflowDespTV.setText(getString(R.string.current_pkg_label)
						+ info.getPkgName());
			} else {
				flowPkgLayout.setVisibility(View.VISIBLE);
				standardPkgLayout.setVisibility(View.GONE);
				unflowLayout.setVisibility(View.GONE);
			}

			// 下面是套餐有流量，分不同的套餐类型显示
			// 流量包的流量是有限的，也就是有限流量包，界面和其他的显示不一样
			flowPkgDespView.setText(getString(R.string.current_pkg_label)
					+ info.getPkgName());
			// The label above is written in both branches, even when the zero-flow panel hides it;
			// only inner type 2 fills number, unit and ring, and other types leave those views as
			// they were.
			if (2 == info.getPkgInnerType()) {
				try {
					// The free amount is scaled by 1024 into the unit of the byte constants below,
					// e.g. "512000" gives 524288000.
					long remainFlow = (long) (Double.parseDouble(info
							.getPkgFreeRes()) * 1024.0);
					String remainFlowNum;
					// At or below 1073741824 the value is shown in whole MB, e.g. 524288000 /
					// 1048576 = 500; above it, the value is shown in GB with up to two decimals,
					// e.g. 2147483648 gives "2".
					if (remainFlow <= 1073741824L) { // 大于GB防止格式化有误差
						remainFlowNum = String.valueOf((int) (remainFlow / 1048576L));
						flowUnitView.setText("MB");
					} else {
						DecimalFormat df = new DecimalFormat("######.##");
						remainFlowNum = df.format(remainFlow * 1.0
								/ 1073741824L);
						flowUnitView.setText("GB");
					}
					flowNumView.setText(remainFlowNum);
					flowExtraView.setText("剩余");
					long pkgFlow = Long.parseLong(info.getPkgFlow()); // 套餐总流量
					// The total is scaled by unit code 1, 2 or 3; any other code leaves the parsed
					// number unscaled.
					if ("1".equals(info.getFlowUnit())) { // 套餐流量单位：1 KB
						pkgFlow *= 1024L;
					} else if ("2".equals(info.getFlowUnit())) { // 套餐流量单位：2
																	// MB
						pkgFlow *= 1048576L;
					} else if ("3".equals(info.getFlowUnit())) { // 套餐流量单位：3 GB
						pkgFlow *= 1073741824L;
					}

					// Ratio of remaining to total, e.g. 524288000 against a total of 1 with unit 3
					// (1073741824) gives about 0.49.
					pkgIndicateRing.setRate(remainFlow * 1.0 / pkgFlow);
				} catch (NumberFormatException e) { // 流量格式错误
					// A non-numeric free amount or total clears the values and asks the user to
					// fetch the package again.
					LogUtil2.logError("NumberFormatException ", e.getMessage());
					flowNumView.setText("");
					flowUnitView.setText("");
					flowExtraView.setText("");
					flowPkgDespView.setText(getString(R.string.my_package_reget));
					pkgIndicateRing.setRate(0);
				}
			}
		}
	}

	public void refresh() {
		if (packageInfo != null) {
			// The flow panel is shown first as a default; showPackageInfo hides it again for
			// standard or zero-flow packages.
			flowPkgLayout.setVisibility(View.VISIBLE);
			standardPkgLayout.setVisibility(View.GONE);
			unflowLayout.setVisibility(View.GONE);
			showPackageInfo(packageInfo);
		}
	}
}
