/*
 * Lists devices found on the local network in a RecyclerView and shows their count. It stops
 * NetworkScanner's scan and then runs its own DeviceScanManager scan. Each result goes into
 * NetworkScanner's shared scannedDevices list, which the adapter displays; duplicates and the
 * gateway are skipped. After four seconds the loading text gives way to the count, and the scan is
 * stopped in onDestroy.
 */
package com.chinamobile.cmccwifi.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.chinamobile.cmccwifi.R;
import com.chinamobile.cmccwifi.adapter.DeviceListAdapter;
import com.chinamobile.cmccwifi.bean.IpMacInfo;
import com.chinamobile.cmccwifi.business.NetworkHelper;
import com.chinamobile.cmccwifi.manager.DeviceScanManager;
import com.chinamobile.cmccwifi.manager.DeviceScanResult;
import com.chinamobile.cmccwifi.utils.NetworkScanner;
import com.chinamobile.cmccwifi.utils.WindowUtils;
import com.chinamobile.cmccwifi.view.DividerDecoration;

import java.util.List;

public class ConnectDevicesActivity extends BaseActivity{

	private RecyclerView recyclerView;
	private DeviceListAdapter adapter;
	/**
	 * This is NetworkScanner's static list itself, so devices found by earlier scans appear at
	 * once and additions made here remain after the screen closes.
	 */
	private List<IpMacInfo> devices = NetworkScanner.scannedDevices;// 已接入设备
	private DeviceScanManager scanManager;// 设备扫描管理类
	private TextView sumText;// 设备总数
	private TextView partnerText;
	private TextView loadingText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WindowUtils.setupWindow(this);
		setContentView(R.layout.activity_connect_devices);
		// Stops NetworkScanner's own scan before this screen starts scanning into the same list.
		NetworkScanner.stopScan();
		sumText = (TextView) findViewById(R.id.sum_tv);
		partnerText = (TextView) findViewById(R.id.partner_tv);
		loadingText = (TextView) findViewById(R.id.devices_loading);
		findViewById(R.id.title_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		scanManager = new DeviceScanManager();
		scanManager.startScan(getApplicationContext(), new DeviceScanResult() {
			@Override
			public void deviceScanResult(IpMacInfo info) {
				// Duplicates are detected with the list's contains, which relies on IpMacInfo's
				// equals.
				if (!devices.contains(info)) {
					// 如果已扫描列表中不包含此设备
					if (info.mIp.equals(NetworkHelper.getGatewayAddress(ConnectDevicesActivity.this))) {
						// 过滤掉网关
						return;
					}
					// After each addition, the adapter is told the whole data set changed and the
					// count text is refreshed.
					devices.add(info);
					adapter.notifyDataSetChanged();
					sumText.setText(devices.size() + "");
				}
			}
		});
		final String localIp = NetworkHelper.getLocalIpAddress();// 手机ip
		final String gatewayAddress = NetworkHelper.getGatewayAddress(this);// ip网关

		// handler is created by its field initializer before onCreate runs, so this check always
		// passes.
		if (handler != null) {
			// After four seconds the count and partner text replace the loading text, whether or
			// not the scan has finished.
			handler.postDelayed(new Runnable() {// 延时4秒
						public void run() {
							if (sumText != null && partnerText != null && loadingText != null) {
								sumText.setVisibility(View.VISIBLE);
								partnerText.setVisibility(View.VISIBLE);
								loadingText.setVisibility(View.GONE);
							}
						}
					}, 4 * 1000);
		}
		sumText.setText(devices.size() + "");

		recyclerView = (RecyclerView) findViewById(R.id.recycler_view);

		// Besides the shared list, the adapter receives the phone's own IP and the gateway
		// address.
		adapter = new DeviceListAdapter(this, devices, localIp, gatewayAddress);
		recyclerView.setLayoutManager(new LinearLayoutManager(this));
		recyclerView.addItemDecoration(new DividerDecoration(this));
		recyclerView.setAdapter(adapter);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (scanManager != null)
			scanManager.stopScan();// 停止扫描
	}

	/**
	 * Handles no messages of its own; it is used only to post the delayed runnable.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message message) {
			super.handleMessage(message);
		}
	};
}
