/*
 * Backs an expandable list of scanned Wi-Fi networks. Each group row shows one network's name,
 * signal icon and connection state, and each network's single child row is a login form chosen by
 * SSID, security type and the roaming and org flags. setScanResults and setHeadlines replace the
 * data and trigger a rebind. getGroupView builds rows and hands network rows to bindItemView and
 * getSignalIconRes, while getChildView builds or reuses a form helper, registers it with the
 * hosting WLANSelectorActivity and wires its buttons. Button clicks validate input and may ask
 * before leaving the current network. They then go through loginWithOptions, loginCmccWeb,
 * connectAutoAp or changePassword, which persist credentials through CMCCApplication preferences
 * and hand the connection to the activity.
 */
package com.chinamobile.cmccwifi.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chinaMobile.MobileAgent;
import com.chinamobile.cmccwifi.manager.CMCCApplication;
import com.chinamobile.cmccwifi.R;
import com.chinamobile.cmccwifi.newui.CmccAutoLoginView;
import com.chinamobile.cmccwifi.newui.CmccLoginView;
import com.chinamobile.cmccwifi.newui.FreeLoginView;
import com.chinamobile.cmccwifi.newui.PrivateApLoginView;
import com.chinamobile.cmccwifi.callback.RetryListener;
import com.chinamobile.cmccwifi.activity.HotAroundListActivity;
import com.chinamobile.cmccwifi.activity.MainActivity;
import com.chinamobile.cmccwifi.bean.HeadlineBean;
import com.chinamobile.cmccwifi.business.NotificationHelper;
import com.chinamobile.cmccwifi.c.StringHolder;
import com.chinamobile.cmccwifi.datamodule.Account;
import com.chinamobile.cmccwifi.datamodule.CMCCEntity;
import com.chinamobile.cmccwifi.datamodule.CMCCKeyValueList;
import com.chinamobile.cmccwifi.datamodule.EventInfoModule;
import com.chinamobile.cmccwifi.datamodule.GovBusinessStatusModule;
import com.chinamobile.cmccwifi.datamodule.MScanResultModule;
import com.chinamobile.cmccwifi.datamodule.NullScanResultModule;
import com.chinamobile.cmccwifi.datamodule.ScanResultListItem;
import com.chinamobile.cmccwifi.datamodule.SecurityState;
import com.chinamobile.cmccwifi.define.Constant;
import com.chinamobile.cmccwifi.define.ConstantDefine;
import com.chinamobile.cmccwifi.manager.CMCCManager;
import com.chinamobile.cmccwifi.provider.CMCCProviderHelper;
import com.chinamobile.cmccwifi.utils.RoamingTools;
import com.chinamobile.cmccwifi.utils.LogUtil2;
import com.chinamobile.cmccwifi.utils.ToastUtil;
import com.chinamobile.cmccwifi.utils.CmccWifiUtils;
import com.chinamobile.cmccwifi.utils.WifiUtils;
import com.chinamobile.cmccwifi.utils.AccountProvider;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class WLANListAdapter extends BaseExpandableListAdapter {
	private String TAG = WLANListAdapter.class.getSimpleName();
	/**
	 * Obtained from the application context in the constructor; used to read saved network
	 * configurations and to update, save or remove them.
	 */
	private WifiManager wifiManager;
	/**
	 * Hosting screen. Child-row code and click handlers cast it to WLANSelectorActivity without
	 * checking, so child views require that activity type. The hot-info button in group rows
	 * checks the type before acting.
	 */
	private Activity activity;
	/**
	 * Single form helper for the EAP CMCC child row, kept outside loginViewsBySsid and reused on
	 * every bind of that row; once created it is never set back to null in this class.
	 */
	private CmccPEALoginView peapLoginView;
	/**
	 * Rows of the list, including NullScanResultModule section-title and headline rows. It is null
	 * until setScanResults is called, and the count and view methods dereference it, so data must
	 * be set before the list asks for groups.
	 */
	private List<ScanResultListItem> scanResultItems;
	/**
	 * Form helper of the most recently bound child form, keyed by SSID. Every insertion is
	 * preceded by clear(), so the map holds at most one entry, and expanding another network's
	 * form drops the previous helper. Values are stored as Object and cast back to the type each
	 * SSID branch expects.
	 */
	private Map<String, Object> loginViewsBySsid = new HashMap<String, Object>();

	/**
	 * Defers form refreshes: getChildView posts the scan module with a code naming the form type,
	 * and updateView then runs on a later pass of this handler's looper, after the child view has
	 * been returned. The no-argument Handler constructor binds to the looper of the thread that
	 * constructs the adapter.
	 */
	private Handler loginHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			try {
				super.handleMessage(msg);
				// Messages without a module carry nothing to refresh and are dropped; every case
				// casts obj to MScanResultModule and finds its helper by that module's SSID.
				if (msg == null) {
					return;
				}

				if (msg.obj == null) {
					return;
				}

				// Codes map to form types: 1 auto-login, 2 account login or EAP CMCC, 3 private
				// access point, 4 free or org, 5 web login. A message whose SSID no longer has a
				// helper in the map finds no view to update.
				switch (msg.what) {
				case 1:
					MScanResultModule moduleAuto = (MScanResultModule) msg.obj;
					if (loginViewsBySsid.get(moduleAuto.SSID) != null) {
						if (loginViewsBySsid.get(moduleAuto.SSID) != null) {
							((CmccAutoLoginView) loginViewsBySsid.get(moduleAuto.SSID)).updateView(moduleAuto);
						}
					}
					break;
				case 2:
					MScanResultModule modulePea = (MScanResultModule) msg.obj;
					// EAP CMCC is refreshed through peapLoginView rather than the map, and the
					// break skips the map lookup for it.
					if ("CMCC".equals(modulePea.SSID)) {
						if ("EAP".equals(WifiUtils.getSecurityTypeFromCapabilities(modulePea.capabilities))) {
							peapLoginView.updateView(modulePea);
							break;
						}
					}

					if (loginViewsBySsid.get(modulePea.SSID) != null) {
						if ("CMCC".equals(modulePea.SSID) || "CMCC-EDU".equals(modulePea.SSID)) {
							((CmccLoginView) loginViewsBySsid.get(modulePea.SSID)).updateView(modulePea);
						}
					}

					break;
				case 3:
					PrivateApLoginView pal = (PrivateApLoginView) loginViewsBySsid.get(((MScanResultModule) msg.obj).SSID);
					pal.updateView((MScanResultModule) msg.obj);
					break;
				case 5:
					CmccWebLoginView webLoginView = (CmccWebLoginView) loginViewsBySsid.get(((MScanResultModule) msg.obj).SSID);
					webLoginView.updateView((MScanResultModule) msg.obj);
					break;
				case 4:

					MScanResultModule moduleFree = (MScanResultModule) msg.obj;

					if (loginViewsBySsid.get(moduleFree.SSID) != null) {
						((FreeLoginView) loginViewsBySsid.get(moduleFree.SSID)).updateView(moduleFree);
					}
					break;
				}
			} catch (Exception e) {

			}
		}

	};

	/**
	 * Stores the activity and manager only. The list data starts unset, so setScanResults must run
	 * before the list asks for counts or views.
	 */
	public WLANListAdapter(Activity context, CMCCManager cmccManager) {
		this.activity = context;
		this.wifiManager = (WifiManager) this.activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		this.cmccManager = cmccManager;
	}

	/**
	 * Replaces the headline list and rebinds, so the next bind of the headline row passes the new
	 * list to CMCCHeadline.setData.
	 */
	public void setHeadlines(List<HeadlineBean> headlines) {
		this.headlines = headlines;
		this.notifyDataSetChanged();
	}

	@Override
	public void onGroupCollapsed(int groupPosition) {
		super.onGroupCollapsed(groupPosition);
	}

	@Override
	public void onGroupExpanded(int groupPosition) {
		super.onGroupExpanded(groupPosition);

	}

	/**
	 * Keeps the caller's list object as given and rebinds. The lock guards only this assignment,
	 * because the getters read the list without synchronizing.
	 */
	public synchronized void setScanResults(List<ScanResultListItem> scanResultItems) {
		this.scanResultItems = scanResultItems;
		notifyDataSetChanged();
	}

	@Override
	public int getGroupCount() {
		return scanResultItems.size();
	}

	/**
	 * Separator and headline rows have no child, and every network row has exactly one child, its
	 * login form, so childPosition is always 0 for real rows.
	 */
	@Override
	public int getChildrenCount(int groupPostion) {
		if (scanResultItems.get(groupPostion).getScanResult() instanceof NullScanResultModule) {
			return 0;
		}
		return 1;
	}

	@Override
	public Object getGroup(int groupPostion) {
		if (groupPostion > scanResultItems.size()) {
			return null;
		} else {
			return scanResultItems.get(groupPostion);
		}
	}

	/**
	 * Returns the group's item whatever childPosition is, because each network's only child is
	 * built from the same item.
	 */
	@Override
	public Object getChild(int groupPostion, int childPosition) {
		return scanResultItems.get(groupPostion);
	}

	/**
	 * Ids are plain positions: group i has id i, and its one child has id 0.
	 */
	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	// 设置loading状态
	public void showLoading(ImageView imgV) {
		// Swaps the right icon for the loading image and attaches the rotate animation with a
		// linear interpolator, so the spin runs at constant speed; setExpandIndicator clears this
		// animation when the row leaves the connecting state.
		imgV.setImageResource(R.drawable.loading);
		Animation animation = AnimationUtils.loadAnimation(activity, R.anim.roate);
		LinearInterpolator lin = new LinearInterpolator();
		animation.setInterpolator(lin);
		imgV.setAnimation(animation);
	}

	// 设置群组展开状态
	public void setExpandIndicator(ImageView imgV, boolean isExpand) {

		// Up arrow for an expanded group, down arrow otherwise; clearing the animation stops any
		// spin that showLoading started on the same icon.
		if (isExpand) {
			imgV.setImageResource(R.drawable.ico_up);
		} else {
			imgV.setImageResource(R.drawable.ico_down);
		}
		imgV.clearAnimation();
	}

	/**
	 * Supplied by the constructor. Several click handlers instead fetch the manager again from
	 * CMCCApplication into a local of the same name.
	 */
	private CMCCManager cmccManager;
	/**
	 * Starts empty, so the headline row can bind before setHeadlines is first called.
	 */
	List<HeadlineBean> headlines = new ArrayList<HeadlineBean>();

	/**
	 * 是否可以统计 统计之后就不能再统计
	 */
	private boolean uploadEnabled;
	/**
	 * Headline widget of the last bound headline row, reassigned on each bind of that row.
	 */
	private CMCCHeadline headLine;
	private int pendingLoginMode;

	/**
	 * Arms the one-shot disconnect report in bindItemView. After one report that method clears the
	 * flag, and another report needs this setter again.
	 */
	public void setUploadEnabled(boolean uploadEnabled) {
		this.uploadEnabled = uploadEnabled;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		// Drops focus from the activity's focused view before the row is built. convertView is
		// never reused here: each call inflates a fresh layout.
		View currentFocus = this.activity.getCurrentFocus();
		if (null != currentFocus) {
			currentFocus.clearFocus();
		}
		final ScanResultListItem currentItem = scanResultItems.get(groupPosition);
		final MScanResultModule scanResult = currentItem.getScanResult();

		// A NullScanResultModule carries no network. With getMiddle() false the row is a section
		// title, and with it true the row is the headline strip; both branches return before the
		// network-row layouts below.
		if (scanResult instanceof NullScanResultModule && !((NullScanResultModule) scanResult).getMiddle()) {
			LayoutInflater inflater = LayoutInflater.from(activity);
			final View toptileView = inflater.inflate(R.layout.title_of_morewifi, null);
			// Only the first row, when it is not a header, gets the extra panel added under its
			// title. The panel's wifi_container is hidden, and its hot-info button stays wired.
			if (groupPosition == 0 && !((NullScanResultModule) scanResult).isHeader()) {
				final View nocmccWifi = inflater.inflate(R.layout.no_cmccwifi, null);
				LinearLayout wifi_container = (LinearLayout) nocmccWifi.findViewById(R.id.wifi_container);
				wifi_container.setVisibility(View.GONE);
				Button hot_info = (Button) nocmccWifi.findViewById(R.id.show_hotinfo);
				hot_info.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The button acts only inside the expected nesting: this activity must be
						// a WLANSelectorActivity whose parent is a WLANActivityGroup whose own
						// parent is MainActivity. Otherwise the click does nothing. The hot-around
						// list is started from MainActivity, the outermost activity.
						if (!(activity instanceof WLANSelectorActivity)) {
							return;
						}

						Activity groupActivity = activity.getParent();
						if (!(groupActivity instanceof WLANActivityGroup)) {
							return;
						}

						Activity mainActivity = groupActivity.getParent();

						if (!(mainActivity instanceof MainActivity)) {
							return;
						}

						cmccManager.mobclickAgentOnEvent(activity, "noCmccHotQuery", null);
						CmccWifiUtils.logEvent(activity, "noCmccHotQuery", new String[] { "" });
						MobileAgent.onEvent(activity, "noCmccHotQuery");
						Intent i = new Intent(mainActivity, HotAroundListActivity.class);
						mainActivity.startActivity(i);

					}
				});

				LinearLayout layout = (LinearLayout) toptileView.findViewById(R.id.root);
				int wrapContent = LinearLayout.LayoutParams.WRAP_CONTENT;
				int fillParent = LinearLayout.LayoutParams.MATCH_PARENT;
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(fillParent, wrapContent);
				layout.addView(nocmccWifi, lp);
			}
			View moreWifi = toptileView.findViewById(R.id.more_wifi);
			TextView middleText = (TextView) toptileView.findViewById(R.id.middle_text);
			// A non-header row labels the section below with the more_wifi string on the normal
			// selector background; a header row shows the cmcc_wifi string on list_bg1.
			if (!((NullScanResultModule) scanResult).isHeader()) {
				middleText.setText(R.string.more_wifi);
				moreWifi.setBackgroundResource(R.drawable.ap_list_normal_selector);
			} else {
				middleText.setText(R.string.cmcc_wifi);
				moreWifi.setBackgroundResource(R.drawable.list_bg1);
			}
			return toptileView;
		} else if (scanResult instanceof NullScanResultModule && ((NullScanResultModule) scanResult).getMiddle()) {

			LayoutInflater inflater = LayoutInflater.from(activity);
			final View toptileView = inflater.inflate(R.layout.cmcc_headerline, null);

			String ishowHeadLine = ((CMCCApplication) activity.getApplication()).getCMCCManager().getMperferce().isOpenHeadline;
			// When the preference isOpenHeadline is "0", the headline row is hidden by returning
			// an empty view with no content. Any other value, null included, shows the headline.
			if (ishowHeadLine != null && ishowHeadLine.equals("0"))
				return new View(activity);

			toptileView.setBackgroundResource(R.drawable.ap_list_normal_selector);
			headLine = (CMCCHeadline) toptileView.findViewById(R.id.headline);
			// A click is reported through MobclickAgent, CmccWifiUtils.logEvent and MobileAgent,
			// then announced on the default EventBus as a new StringHolder; the rest of its
			// handling is left to subscribers of that event.
			headLine.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					MobclickAgent.onEvent(activity, "headline_click");
					CmccWifiUtils.logEvent(activity, "headline_click", new String[] { "" });
					MobileAgent.onEvent(activity, "headline_click");

					EventBus.getDefault().post(new StringHolder());

				}
			});
			// The data is whatever setHeadlines last stored, an empty list before its first call.
			headLine.setData(headlines);
			return toptileView;
		} else if ("CMCC-WEB".equals(scanResult.SSID) || "CMCC-EDU".equals(scanResult.SSID)) {
			LayoutInflater inflater = LayoutInflater.from(activity);
			final View toptileView = inflater.inflate(R.layout.web_item, null);

			dontLoginIcon = (ImageView) toptileView.findViewById(R.id.dont_login);
			if (isExpanded) {
				toptileView.setBackgroundResource(R.drawable.ap_list_expand_selector);
			} else {
				if (groupPosition == scanResultItems.size() - 1 || scanResultItems.get(groupPosition + 1).getScanResult() instanceof NullScanResultModule) {
					toptileView.setBackgroundResource(R.drawable.ap_list_normal_selector);
				} else {
					toptileView.setBackgroundResource(R.drawable.ap_list_normal_selector);
				}
			}
			bindItemView(toptileView, currentItem, isExpanded);

			return toptileView;
		} else {
			LayoutInflater inflater = LayoutInflater.from(activity);
			final View toptileView = inflater.inflate(R.layout.ap_item, null);
			if (isExpanded) {
				toptileView.setBackgroundResource(R.drawable.ap_list_expand_selector);
			} else {
				// A collapsed row that ends a section gets the bottom selector; that means the
				// last row or one followed by a NullScanResultModule. The size test comes first,
				// so get(groupPosition + 1) is never called past the end. Example: with 5 rows,
				// row 4 is last and takes the bottom background without reading a sixth row.
				if (groupPosition == scanResultItems.size() - 1 || scanResultItems.get(groupPosition + 1).getScanResult() instanceof NullScanResultModule) {
					toptileView.setBackgroundResource(R.drawable.ap_list_bottom_selector);
				} else {
					toptileView.setBackgroundResource(R.drawable.ap_list_normal_selector);
				}
			}
			bindItemView(toptileView, currentItem, isExpanded);

			return toptileView;
		}

	}

	/**
	 * Set only by the web_item branch of getGroupView and read only in bindItemView for CMCC-WEB
	 * and CMCC-EDU. Those SSIDs always take that branch, so it refers to the row being bound.
	 */
	private ImageView dontLoginIcon;

	/**
	 * Fills a network row with the SSID, the signal icon, the capability text, a status line and
	 * the right-hand icon. The connection state falls into connecting, disconnected-like,
	 * connected or other, and each group sets the status line's color, visibility and text. Only
	 * the disconnected-like group makes the right icon clickable. Last, the vertical padding
	 * depends on whether a status line is visible.
	 */
	private void bindItemView(View convertView, ScanResultListItem item, boolean isExpanded) {
		final MScanResultModule scanResult = item.getScanResult();
		TextView ssidTV = (TextView) convertView.findViewById(R.id.wlan_ssid);
		final TextView ssid_desp = (TextView) convertView.findViewById(R.id.wlan_ssid_desp);
		ImageView icon = (ImageView) convertView.findViewById(R.id.wifi_icon);
		TextView capabili = (TextView) convertView.findViewById(R.id.wlan_capability);
		LogUtil2.logError(TAG, "isGeekWifie:" + scanResult.isGeekWifi());
		SecurityState secureState = scanResult.getSecureState();

		ssidTV.setText(scanResult.SSID);
		icon.setImageResource(getSignalIconRes(scanResult));
		capabili.setText(scanResult.capabilities);
		final ImageView right_icon = (ImageView) convertView.findViewById(R.id.right_icon);
		// The right icon is not clickable unless the disconnected branch below attaches a
		// listener.
		right_icon.setOnClickListener(null);

		NetworkInfo.DetailedState mState = scanResult.getmState();
		CmccWifiUtils.log("updateGroupView DetailedState=" + mState);

		// Authenticating, connecting and obtaining an address all count as connecting: the row
		// shows the connecting text and the spinning loading icon instead of the expand arrow.
		if (mState == NetworkInfo.DetailedState.AUTHENTICATING || mState == NetworkInfo.DetailedState.CONNECTING
				|| mState == NetworkInfo.DetailedState.OBTAINING_IPADDR) {
			ssid_desp.setTextColor(activity.getResources().getColor(R.color.color_329af3));
			ssid_desp.setVisibility(View.VISIBLE);
			ssid_desp.setText(activity.getString(R.string.network_connecting));

			CmccWifiUtils.log(activity.getString(R.string.network_connecting) + TAG);
			showLoading(right_icon);

		} else {
			setExpandIndicator(right_icon, isExpanded);

			// Disconnected, disconnecting, failed and suspended states all offer a reconnect tap;
			// the wording depends on the network kind tested below.
			if (mState == NetworkInfo.DetailedState.DISCONNECTED || mState == NetworkInfo.DetailedState.DISCONNECTING || mState == NetworkInfo.DetailedState.FAILED
					|| mState == NetworkInfo.DetailedState.SUSPENDED) {

				ssid_desp.setTextColor(activity.getResources().getColor(R.color.color_329af3));
				ssid_desp.setVisibility(View.VISIBLE);
				// Networks that need a portal login after joining are open CMCC, CMCC-EDU, the
				// free SSID, org networks and CMCC-WEB. They get the disconnected,
				// tap-to-reconnect text and the reconnect icon.
				if (("CMCC".equals(scanResult.SSID) && "Open".equals(WifiUtils.getSecurityTypeFromCapabilities(scanResult.capabilities)) || "CMCC-EDU".equals(scanResult.SSID)
						|| Constant.FREE_SSID.equals(scanResult.SSID) || scanResult.isOrg() || "CMCC-WEB".equals(scanResult.SSID))) {

					// Reports a connect failure for the free SSID or a cached org SSID at most
					// once per arming. The flag is cleared before the upload, so later rebinds of
					// the same disconnected row send nothing. The phone number comes from the
					// free-phone helper or from the org state cache, and stays empty when that
					// cache has no entry.
					if ((Constant.FREE_SSID.equals(scanResult.SSID) || cmccManager.getOrgSsidCache().containsKey(scanResult.SSID)) && uploadEnabled) {
						uploadEnabled = false;
						EventInfoModule eventInfo = new EventInfoModule();
						eventInfo.setInfId("cmccfreeConnectFail");
						eventInfo.setEventId("-1");
						String phoneNumStr = "";
						if (Constant.FREE_SSID.equals(scanResult.SSID)) {
							phoneNumStr = CmccWifiUtils.getFreePhoneNum(cmccManager);
						} else {
							GovBusinessStatusModule govData = (GovBusinessStatusModule) cmccManager.getOrgStateCache().get(scanResult.SSID);
							if (govData != null) {
								phoneNumStr = govData.getPhone_num();
							}
						}
						EventInfoModule.uploadEventInfo(activity, scanResult.SSID, phoneNumStr, eventInfo, null, null, null);
					}
					ssid_desp.setText("网络已断开，点击重新连接");
					right_icon.setImageResource(R.drawable.ico_reconnect);
				} else if (!"CMCC-AUTO".equals(scanResult.SSID)
						&& (!"CMCC".equals(scanResult.SSID) || !"EAP".equals(WifiUtils.getSecurityTypeFromCapabilities(scanResult.capabilities)))) {
					// Reached by every remaining network except CMCC-AUTO and EAP CMCC: the text
					// asks the user to retry or long-press to edit the configuration, with the
					// reconnect icon.
					ssid_desp.setText("连接失败,重试或长按修改配置");
					right_icon.setImageResource(R.drawable.ico_reconnect);
				} else if (NetworkInfo.DetailedState.FAILED == mState) {
					// Only CMCC-AUTO and EAP CMCC get here. A failed state asks for a retry; the
					// other disconnected-like states keep the expand arrow and show the auto-login
					// explanation in gray.
					ssid_desp.setText("网络连接失败,请重试");
				} else {
					ssid_desp.setTextColor(activity.getResources().getColor(R.color.gray99));
					ssid_desp.setText(R.string.cmcc_auto_explain);
				}

				// The tap asks WifiUtils.reconnectInList to rejoin this network. Results 1 and 2
				// record the module as the activity's current scan result, -1 shows a toast that
				// the SSID has no signal, and any other value does nothing.
				right_icon.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						int status = WifiUtils.reconnectInList(activity, scanResult);
						if (status != 2 && status != 1) {
							if (status == -1) {
								ToastUtil.showShortTip(activity, "连接失败，无" + scanResult.SSID + "信号");
							}
							return;
						} else {
							((WLANSelectorActivity) activity).setCurrentScanResult(scanResult);
						}

					}
				});

			} else {
				// 连接成功
				if (mState == NetworkInfo.DetailedState.CONNECTED) {
					// For a connected row the status line is filled only when this network matches
					// the current connection by SSID and capabilities. Otherwise it keeps its
					// inflated text and visibility.
					setExpandIndicator(right_icon, isExpanded);
					ssid_desp.setTextColor(activity.getResources().getColor(R.color.color_329af3));
					if (WifiUtils.isCurrentScanResultMatch(activity, item.getScanResult().SSID, item.getScanResult().capabilities)) {

						ssid_desp.setVisibility(View.VISIBLE);
						// 当前wifi被连接判断wifi是否需要登录
						if ("CMCC".equals(item.getScanResult().SSID) && "Open".equals(WifiUtils.getSecurityTypeFromCapabilities(item.getScanResult().capabilities)) || "CMCC-EDU".equals(item.getScanResult().SSID)
								|| Constant.FREE_SSID.equals(item.getScanResult().SSID) || scanResult.isOrg() || item.getScanResult().isRoaming()
								|| "CMCC-WEB".equals(item.getScanResult().SSID)) {
							// Portal-type networks, roaming ones included, report their login
							// state through isLogin. A logged-in row shows the ready icon and a
							// details hint; a row not yet logged in explains the next step.
							if (item.getScanResult().isLogin) {
								// 登录
								if (!scanResult.isRoaming()) {
									// Outside roaming, a logged-in bind calls
									// sendConnectionTimeout on the activity; roaming rows skip
									// that call.
									Log.i(TAG, "查看条件是否达到恢复");
									((WLANSelectorActivity) activity).sendConnectionTimeout();
								}

								ssid_desp.setText("网络已登录，点击查看详情");
								right_icon.setImageResource(R.drawable.ico_ready);
								// On web_item rows the dont_login icon is hidden once logged in;
								// getGroupView set dontLoginIcon for this same row just before
								// calling here.
								if ("CMCC-WEB".equals(scanResult.SSID) || "CMCC-EDU".equals(scanResult.SSID)) {
									this.dontLoginIcon.setVisibility(View.GONE);
								}
							} else {
								// Free and org networks show a verify-identity prompt when
								// expanded. When collapsed they show their own description: the
								// fixed free text in gray, or the module's orgDescription.
								if (Constant.FREE_SSID.equals(item.getScanResult().SSID) || scanResult.isOrg()) {
									if (isExpanded) {
										ssid_desp.setTextColor(activity.getResources().getColor(R.color.color_329af3));
										ssid_desp.setText("请先验证身份，后续自动登录");
									} else {
										if (Constant.FREE_SSID.equals(item.getScanResult().SSID)) {
											ssid_desp.setTextColor(activity.getResources().getColor(R.color.gray99));
											ssid_desp.setText(Constant.FREE_SSID_DESCRIPTION);
										} else if (scanResult.isOrg()) {
											ssid_desp.setText(scanResult.orgDescription);
										}
									}
								} else {
									// Other portal networks describe the security check: checking,
									// unsafe, unknown (shown as connecting), safe and unchecked
									// each pick a string, and a null state leaves the text as it
									// was. The wifi-on status bar notification is cancelled in
									// every case.
									if (secureState != null && SecurityState.CHECKING == secureState) {
										ssid_desp.setText(activity.getString(R.string.security_checking));
									} else if (secureState != null && SecurityState.UNSAFE == secureState) {
										ssid_desp.setText(activity.getString(R.string.unsafe));
									} else if (secureState != null && SecurityState.UNKNOW == secureState) {
										ssid_desp.setText(activity.getString(R.string.network_connecting));
										CmccWifiUtils.log(activity.getString(R.string.network_connecting) + "updateGroupView");
									} else if (secureState != null && SecurityState.SAFE == secureState) {
										ssid_desp.setText(activity.getString(R.string.prepared_for_login));
									} else if (secureState != null && SecurityState.UNCHECK == secureState) {
										ssid_desp.setText(activity.getString(R.string.prepare_to_login));
									}
									NotificationHelper.cancelNotification(activity, R.drawable.status_bar_switch_apps_wifi_on);
								}
							}
						} else {
							// Connected networks that need no portal login just show the connected
							// text and the ready icon.
							ssid_desp.setText("网络已连接");
							right_icon.setImageResource(R.drawable.ico_ready);
						}

					}

				} else {
					// Every other state, a null state included, gets a gray line chosen by SSID
					// through the checks below. The first match wins, so EAP CMCC takes the
					// auto-login text before the plain CMCC case is tested.
					setExpandIndicator(right_icon, isExpanded);
					ssid_desp.setTextColor(activity.getResources().getColor(R.color.gray99));

					if ("CMCC".equals(scanResult.SSID) && "EAP".equals(WifiUtils.getSecurityTypeFromCapabilities(scanResult.capabilities))) {
						ssid_desp.setVisibility(View.VISIBLE);
						ssid_desp.setText(R.string.cmcc_auto_explain);
					} else if (scanResult.SSID.equals("CMCC")) {
						ssid_desp.setVisibility(View.VISIBLE);
						ssid_desp.setText(R.string.cmcc_explain);

					} else if (scanResult.SSID.equals("CMCC-AUTO")) {

						ssid_desp.setVisibility(View.VISIBLE);
						ssid_desp.setText(R.string.cmcc_auto_explain);

					} else if (scanResult.SSID.equals("CMCC-EDU")) {
						ssid_desp.setVisibility(View.VISIBLE);
						ssid_desp.setText(R.string.cmcc_edu_explain);
					} else if (scanResult.SSID.equals(Constant.FREE_SSID)) {
						ssid_desp.setVisibility(View.VISIBLE);
						ssid_desp.setText(Constant.FREE_SSID_DESCRIPTION);
						ssid_desp.setTextColor(activity.getResources().getColor(R.color.gray99));
					} else if (scanResult.isOrg()) {
						ssid_desp.setVisibility(View.VISIBLE);
						ssid_desp.setText(scanResult.orgDescription);
						ssid_desp.setTextColor(activity.getResources().getColor(R.color.color_329af3));

					} else if (!scanResult.SSID.equals("CMCC") && scanResult.isRoaming()) {
						// Roaming partner networks other than CMCC; CMCC itself matched an earlier
						// case.
						ssid_desp.setVisibility(View.VISIBLE);
						ssid_desp.setText(R.string.chinamobile_partner_hot);
					} else if ("CMCC-WEB".equals(scanResult.SSID)) {
						ssid_desp.setVisibility(View.VISIBLE);
						ssid_desp.setText(R.string.cmcc_explain);
					} else {
						// Plain networks show no status line, which switches the padding below to
						// the larger value.
						ssid_desp.setVisibility(View.GONE);
					}
				}
			}

		}
		float padd;
		// A visible status line gives 5 dip of top and bottom padding and a hidden one gives 16;
		// both values pass through CmccWifiUtils.dip2px.
		if (ssid_desp.getVisibility() == View.VISIBLE) {
			padd = 5.0F;
		} else {
			padd = 16.0F;
		}
		convertView.setPadding(0, CmccWifiUtils.dip2px(activity, padd), 0, CmccWifiUtils.dip2px(activity, padd));
	}

	/**
	 * 获取不同加密方式不同信号强度下的图标
	 * 
	 * @param scanResult
	 * @return
	 */
	private int getSignalIconRes(MScanResultModule scanResult) {
		// WifiManager.calculateSignalLevel with 4 levels gives a bucket from 0 to 3, which picks
		// one of four icons in each family; the >= 3 tests take the top bucket.
		int level = WifiManager.calculateSignalLevel(scanResult.level, 4);

		// 区别一个连接点是开阔还是安全协议保护的
		if ("Open".equals(WifiUtils.getModuleSecurityType(scanResult))) {
			// Open networks use the free icons when flagged as geek Wi-Fi and the plain icons
			// otherwise. No saved-configuration lookup runs for them, so their networkId is left
			// as it was.
			if (scanResult.isGeekWifi()) {
				if (level == 0) {
					return R.drawable.ico_wifi_free_00;
				} else if (level == 1) {
					return R.drawable.ico_wifi_free_01;
				} else if (level == 2) {
					return R.drawable.ico_wifi_free_02;
				} else if (level >= 3) {
					return R.drawable.ico_wifi_free_03;
				}
			} else {
				if (level == 0) {
					return R.drawable.ico_wifi_00;
				} else if (level == 1) {
					return R.drawable.ico_wifi_01;
				} else if (level == 2) {
					return R.drawable.ico_wifi_02;
				} else if (level >= 3) {
					return R.drawable.ico_wifi_03;
				}
			}

		} else {
			// Secured networks look for a saved configuration with the same unquoted SSID and
			// matching security. The first match's networkId is written into the module, and no
			// match writes -1. This write happens on every group bind, as a side effect of
			// choosing the icon.
			List<WifiConfiguration> configuredNetworks = wifiManager.getConfiguredNetworks();
			boolean hasDealKey = false;
			if (configuredNetworks != null) {
				for (WifiConfiguration savedConfig : configuredNetworks) {
					String ssid = WifiUtils.stripQuotes(savedConfig.SSID);
					if (scanResult.SSID.equals(ssid) && WifiUtils.matchesSecurityType(savedConfig, scanResult.capabilities)) {
						scanResult.setNetworkId(savedConfig.networkId);
						hasDealKey = true;
						break;
					}
				}
			}
			// A geek-flagged network always gets the free icons. Otherwise a saved configuration
			// gives the unlock icons and none gives the lock icons. Example: level 2, a matching
			// saved PSK configuration and no geek flag give ico_wifi_unlock_02.
			if (hasDealKey) {
				if (scanResult.isGeekWifi()) {
					if (level == 0) {
						return R.drawable.ico_wifi_free_00;
					} else if (level == 1) {
						return R.drawable.ico_wifi_free_01;
					} else if (level == 2) {
						return R.drawable.ico_wifi_free_02;
					} else if (level >= 3) {
						return R.drawable.ico_wifi_free_03;
					}
				} else {
					if (level == 0) {
						return R.drawable.ico_wifi_unlock_00;
					} else if (level == 1) {
						return R.drawable.ico_wifi_unlock_01;
					} else if (level == 2) {
						return R.drawable.ico_wifi_unlock_02;
					} else if (level >= 3) {
						return R.drawable.ico_wifi_unlock_03;
					}
				}
			} else {
				scanResult.setNetworkId(-1);
				if (scanResult.isGeekWifi()) {
					if (level == 0) {
						return R.drawable.ico_wifi_free_00;
					} else if (level == 1) {
						return R.drawable.ico_wifi_free_01;
					} else if (level == 2) {
						return R.drawable.ico_wifi_free_02;
					} else if (level >= 3) {
						return R.drawable.ico_wifi_free_03;
					}
				} else {
					if (level == 0) {
						return R.drawable.ico_wifi_lock_00;
					} else if (level == 1) {
						return R.drawable.ico_wifi_lock_01;
					} else if (level == 2) {
						return R.drawable.ico_wifi_lock_02;
					} else if (level >= 3) {
						return R.drawable.ico_wifi_lock_03;
					}
				}

			}
		}
		// Reached only when level is below 0, since the buckets above cover 0, 1, 2 and anything
		// from 3 up.
		return R.drawable.signal_0;
	}

	/**
	 * Builds the login form for one network, with the branch chosen by SSID, security and the
	 * roaming and org flags. Each branch reuses or creates its helper, registers it with
	 * WLANSelectorActivity while clearing the other slots, wires the login button and the Go key,
	 * and may prefill or reset the form. Every branch except the early return for a free or org
	 * network with a stored phone ends with the background choice at the bottom.
	 */
	@Override
	public View getChildView(final int groupPosition, int childPosition, boolean isLastChild, View individualView, ViewGroup parent) {
		ScanResultListItem currentItem = scanResultItems.get(groupPosition);
		final MScanResultModule scanResult = currentItem.getScanResult();

		SecurityState securityState = scanResult.getSecureState();

		View itemView = individualView;
		// EAP CMCC keeps one CmccPEALoginView for every bind. A recycled view tagged with that
		// type is reused, otherwise cmcc_peap_login is inflated, and the existing helper is
		// rebound to whichever view is used.
		if ("CMCC".equals(scanResult.SSID) && "EAP".equals(WifiUtils.getSecurityTypeFromCapabilities(scanResult.capabilities))) {
			if (individualView != null && individualView.getTag() != null && individualView.getTag() instanceof CmccPEALoginView) {
				if (peapLoginView != null) {
					itemView.setTag(peapLoginView);
					((CmccPEALoginView) itemView.getTag()).bindViews(itemView);
					peapLoginView.updateView(scanResult);
				} else {
					CmccPEALoginView tag = new CmccPEALoginView(activity, itemView);
					itemView.setTag(tag);
					peapLoginView = tag;
					peapLoginView.updateView(scanResult);
				}
			} else {
				LayoutInflater inflater = LayoutInflater.from(activity);
				itemView = inflater.inflate(R.layout.cmcc_peap_login, null);
				if (peapLoginView != null) {
					itemView.setTag(peapLoginView);
					((CmccPEALoginView) itemView.getTag()).bindViews(itemView);
					peapLoginView.updateView(scanResult);
				} else {
					CmccPEALoginView tag = new CmccPEALoginView(activity, itemView);
					itemView.setTag(tag);
					peapLoginView = tag;
					peapLoginView.updateView(scanResult);
				}
			}
			// btn_login submits typed credentials. btn_continue_login is the continue button,
			// which this code clicks itself when a saved configuration exists or a scan was
			// requested.
			final Button loginButton = (Button) itemView.findViewById(R.id.btn_login);
			final Button login = (Button) itemView.findViewById(R.id.btn_continue_login);
			((WLANSelectorActivity) activity).setPrimaryButton((Button) null);
			((WLANSelectorActivity) activity).setReconnectPending(false);
			((WLANSelectorActivity) activity).setPrivateApLoginView(null);
			((WLANSelectorActivity) activity).setLoginView(null);
			((WLANSelectorActivity) activity).setAutoLoginView(null);
			((WLANSelectorActivity) activity).setPeaLoginView((CmccPEALoginView) itemView.getTag());
			((WLANSelectorActivity) activity).setLastModule(scanResult);
			((WLANSelectorActivity) activity).setWebLoginView(null);
			// A saved configuration for this SSID and security means the network was set up
			// before, so continue is clicked at once instead of waiting for input.
			WifiConfiguration cmccPeapConfiguration = WifiUtils.findConfigBySsidAndSecurity(wifiManager, scanResult.SSID, scanResult.capabilities);
			final EditText passwordET_PEAP = (EditText) itemView.findViewById(R.id.input_password);
			final EditText usernameET_PEAP = (EditText) itemView.findViewById(R.id.input_phone);
			// The keyboard's Go action on the password field clicks the login button, but only
			// while the button is enabled. Returning false leaves the default editor handling in
			// place.
			passwordET_PEAP.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
					if (actionId == EditorInfo.IME_ACTION_GO) {
						if (loginButton.isEnabled()) {
							loginButton.performClick();
						}
					}
					return false;
				}

			});

			if (cmccPeapConfiguration != null) {
				login.performClick();// click_cmcc_eap_continue
			} else {
				Log.i(TAG, "cmcc 自动认证 没配置过");
				// When the activity's selected index is 40 and its cached module has this SSID,
				// the fields are filled from the stored account of type 6. The index is then reset
				// to -1, so this fill happens once.
				int selPos = ((WLANSelectorActivity) activity).getSelectedIndex();
				if (selPos == 40 && ((WLANSelectorActivity) activity).getCachedModule() != null
						&& ((WLANSelectorActivity) activity).getCachedModule().SSID.equals(scanResult.SSID)) {
					AccountProvider provider = AccountProvider.getInstance(activity);
					Account account = provider.getAccountOfType(6);
					LogUtil2.logDebug(WLANSelectorActivity.class.getSimpleName(), "getChildView===" + account.getName());
					usernameET_PEAP.setText(account.getName());
					passwordET_PEAP.setText(account.getPwd());
					((WLANSelectorActivity) activity).setSelectedIndex(-1);
				}

			}

			// Finds the fields through the clicked button's grandparent, so the button must sit
			// two levels below the view holding both inputs. Both fields empty is accepted only
			// when a saved configuration has an empty identity. Any other empty field shows the
			// input-empty alert and focuses the field to fill. Example: phone typed and password
			// blank gives the alert with focus on the password.
			loginButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					pendingLoginMode = (-1);
					View infoInputView = (View) v.getParent().getParent();
					EditText passwordET_PEAP = (EditText) infoInputView.findViewById(R.id.input_password);
					EditText usernameET_PEAP = (EditText) infoInputView.findViewById(R.id.input_phone);

					String connectedSsid = WifiUtils.getConnectedSsid(activity);

					boolean can_connect = false;

					String input_pwd_str = "";

					if (passwordET_PEAP.getText() == null) {
						input_pwd_str = "";
					} else {
						input_pwd_str = passwordET_PEAP.getText().toString().trim();
					}

					String input_phone_str = "";

					if (usernameET_PEAP.getText() == null) {
						input_phone_str = "";
					} else {
						input_phone_str = usernameET_PEAP.getText().toString().trim();
					}

					// 当前连接配置的目标ssid
					WifiConfiguration c = WifiUtils.findConfigBySsidAndSecurity(wifiManager, scanResult.SSID, scanResult.capabilities);

					String identity = null;
					if (c != null) {
						// The saved identity has its double quotes stripped before being tested
						// for emptiness.
						identity = WifiUtils.getValidIdentity(c);
						if (identity != null && identity.length() > 0) {
							identity = identity.replace("\"", "");
						}
					}

					if (input_phone_str.length() == 0 && input_pwd_str.length() == 0) {

						if (c != null && (identity == null || identity.length() == 0)) {
							can_connect = true;
						} else {
							((WLANSelectorActivity) activity).showMessageDialog(activity.getString(R.string.alert_cmcc_auto_input_empty));

							usernameET_PEAP.requestFocus();

						}

					} else {
						if (input_phone_str.length() == 0) {
							((WLANSelectorActivity) activity).showMessageDialog(activity.getString(R.string.alert_cmcc_auto_input_empty));
							usernameET_PEAP.requestFocus();

						} else {
							if (input_pwd_str.length() == 0) {
								((WLANSelectorActivity) activity).showMessageDialog(activity.getString(R.string.alert_cmcc_auto_input_empty));
								passwordET_PEAP.requestFocus();
							} else {
								can_connect = true;

							}
						}
					}

					if (can_connect) {
						boolean needshowDialog = false;
						CMCCManager cmccManager = ((CMCCApplication) activity.getApplication()).getCMCCManager();

						// Before switching, a confirmation appears when the device is on a
						// different SSID that the connection state reports as connected. It also
						// appears when that SSID is CMCC, this access point's BSSID differs from
						// the current one, and the SSID is not CMCC-EDU. Confirming runs
						// connectAutoAp; declining does nothing.
						if (connectedSsid != null && !connectedSsid.equals(scanResult.SSID)) {
							if (cmccManager.getCmccState().getmConnState().isConnected(activity, connectedSsid)) {
								needshowDialog = true;
							} else if ("CMCC".equals(connectedSsid)) {
								String curBssid = wifiManager.getConnectionInfo().getBSSID();
								if (!scanResult.BSSID.equals(curBssid) && !"CMCC-EDU".equals(connectedSsid)) {
									needshowDialog = true;
								}
							}
						}

						if (needshowDialog) {
							((WLANSelectorActivity) activity).showMessageDialog(scanResult.SSID,
									activity.getString(R.string.conn_tips).replace("$source", connectedSsid).replace("$goal", scanResult.SSID), true,
									activity.getString(R.string.yes), activity.getString(R.string.no), new RetryListener() {

										@Override
										public void onRetry() {
											connectAutoAp(scanResult, usernameET_PEAP, passwordET_PEAP, groupPosition);
										}

										@Override
										public void onGiveUp() {

										}
									}).show();
						} else {
							connectAutoAp(scanResult, usernameET_PEAP, passwordET_PEAP, groupPosition);
						}

					}
				}

			});

			// The activity's scan-requested flag also triggers continue here. The CMCC, CMCC-AUTO,
			// free and web branches clear that flag, and this branch only reads it.
			if (((WLANSelectorActivity) activity).isScanRequested()) {
				Log.i(TAG, "isIsneed_click_cmcc_eap_continue=" + ((WLANSelectorActivity) activity).isScanRequested());
				login.performClick();// click_cmcc_eap_continue
			}

		} else if (scanResult.SSID.equals("CMCC") || scanResult.isRoaming() || scanResult.SSID.equals("CMCC-EDU")) {
			// CMCC, roaming partners and CMCC-EDU share the cmcc_login layout. The helper stored
			// for this SSID in loginViewsBySsid is reused, or a new one is created and replaces
			// the map's content.
			if (individualView != null && individualView.getTag() != null && individualView.getTag() instanceof CmccLoginView) {
				if (loginViewsBySsid.get(scanResult.SSID) != null) {
					itemView.setTag((CmccLoginView) loginViewsBySsid.get(scanResult.SSID));
					((CmccLoginView) itemView.getTag()).initView(itemView);
					((CmccLoginView) loginViewsBySsid.get(scanResult.SSID)).updateView(scanResult);
				} else {
					CmccLoginView tag = new CmccLoginView(activity, itemView);
					itemView.setTag(tag);
					loginViewsBySsid.clear();
					loginViewsBySsid.put(scanResult.SSID, tag);
					((CmccLoginView) loginViewsBySsid.get(scanResult.SSID)).updateView(scanResult);
				}
			} else {
				LayoutInflater inflater = LayoutInflater.from(activity);
				itemView = inflater.inflate(R.layout.cmcc_login, null);
				if (loginViewsBySsid.get(scanResult.SSID) != null) {
					itemView.setTag((CmccLoginView) loginViewsBySsid.get(scanResult.SSID));
					((CmccLoginView) itemView.getTag()).initView(itemView);
					((CmccLoginView) loginViewsBySsid.get(scanResult.SSID)).updateView(scanResult);
				} else {
					CmccLoginView tag = new CmccLoginView(activity, itemView);
					itemView.setTag(tag);
					loginViewsBySsid.clear();
					loginViewsBySsid.put(scanResult.SSID, tag);
					((CmccLoginView) loginViewsBySsid.get(scanResult.SSID)).updateView(scanResult);
				}
			}

			// A dynamic-password request from the activity switches this CMCC form to dynamic mode
			// once. The activity's status is then set back to static, so later binds do not switch
			// it again.
			if ("CMCC".equals(scanResult.SSID)) {
				if (((WLANSelectorActivity) activity).getLoginStatus() == ConstantDefine.PASSWORD_MODE_DYNAMIC) {
					((CmccLoginView) itemView.getTag()).switchUIForCMCC(ConstantDefine.PASSWORD_MODE_DYNAMIC);
					((WLANSelectorActivity) activity).setLoginStatus(ConstantDefine.PASSWORD_MODE_STATIC);
				}
			}
			final Button loginButton = (Button) itemView.findViewById(R.id.btn_login);
			// The button is enabled or greyed from the module's security check state through
			// updateLoginButton before being registered as the primary button.
			updateLoginButton(securityState, loginButton);
			((WLANSelectorActivity) activity).setPrimaryButton(loginButton);
			((WLANSelectorActivity) activity).setReconnectPending(false);
			((WLANSelectorActivity) activity).setScanRequested(false);
			((WLANSelectorActivity) activity).setPrivateApLoginView(null);
			((WLANSelectorActivity) activity).setAutoLoginView(null);
			((WLANSelectorActivity) activity).setPeaLoginView(null);
			((WLANSelectorActivity) activity).setLastModule(scanResult);
			((WLANSelectorActivity) activity).setLoginView((CmccLoginView) itemView.getTag());
			((WLANSelectorActivity) activity).setWebLoginView(null);
			final EditText passwordField = (EditText) itemView.findViewById(R.id.input_password);

			passwordField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
					if (actionId == EditorInfo.IME_ACTION_GO) {
						if (loginButton.isEnabled()) {
							loginButton.performClick();
						}
					}
					return false;
				}

			});

			// The form is usable only for the network the device is currently connected to; rows
			// for any other network are disabled.
			if (!WifiUtils.isCurrentScanResultMatch(activity, currentItem.getScanResult().SSID, currentItem.getScanResult().capabilities)) {
				// 按钮需要置灰
				((CmccLoginView) itemView.getTag()).setViewEnabled(false);
			} else {
				((CmccLoginView) itemView.getTag()).setViewEnabled(true);
			}

			// Selected index 10 with a matching cached module clears this network's stored
			// auto-login, phone, password and remember values. The CMCC and CMCC-EDU key sets have
			// four keys; the roam set has only phone and password. The form is then emptied, the
			// button disabled and the index reset to -1, so the reset runs once.
			int selPos = ((WLANSelectorActivity) activity).getSelectedIndex();
			if (selPos == 10 && ((WLANSelectorActivity) activity).getCachedModule() != null
					&& ((WLANSelectorActivity) activity).getCachedModule().SSID.equals(scanResult.SSID)) {
				final EditText phone = (EditText) itemView.findViewById(R.id.input_phone);
				final CheckBox auto_login = (CheckBox) itemView.findViewById(R.id.check_auto_login);
				final CheckBox remeber_pwd = (CheckBox) itemView.findViewById(R.id.check_remeber_pwd);

				if ("CMCC".equals(scanResult.SSID)) {
					CMCCKeyValueList mCMCCKeyValueList = new CMCCKeyValueList();

					CMCCEntity mCMCCEntity1 = new CMCCEntity();
					mCMCCEntity1.setKey("auto_login_cmcc");
					mCMCCEntity1.setValue(false);
					mCMCCKeyValueList.getUpdateList().add(mCMCCEntity1);

					CMCCEntity mCMCCEntity2 = new CMCCEntity();
					mCMCCEntity2.setKey("encrypted_phone_num_cmcc");
					mCMCCEntity2.setValue("");
					mCMCCKeyValueList.getUpdateList().add(mCMCCEntity2);

					CMCCEntity mCMCCEntity3 = new CMCCEntity();
					mCMCCEntity3.setKey("encrypted_password_cmcc");
					mCMCCEntity3.setValue("");
					mCMCCKeyValueList.getUpdateList().add(mCMCCEntity3);

					CMCCEntity mCMCCEntity4 = new CMCCEntity();
					mCMCCEntity4.setKey("remeber_cmcc_pwd");
					mCMCCEntity4.setValue(false);
					mCMCCKeyValueList.getUpdateList().add(mCMCCEntity4);
					((CMCCApplication) activity.getApplication()).updatePerferce(mCMCCKeyValueList);
				} else if ("CMCC-EDU".equals(scanResult.SSID)) {
					CMCCKeyValueList mCMCCKeyValueList = new CMCCKeyValueList();

					CMCCEntity mCMCCEntity1 = new CMCCEntity();
					mCMCCEntity1.setKey("auto_login_cmccedu");
					mCMCCEntity1.setValue(false);
					mCMCCKeyValueList.getUpdateList().add(mCMCCEntity1);

					CMCCEntity mCMCCEntity2 = new CMCCEntity();
					mCMCCEntity2.setKey("encrypted_phone_num_cmccedu");
					mCMCCEntity2.setValue("");
					mCMCCKeyValueList.getUpdateList().add(mCMCCEntity2);

					CMCCEntity mCMCCEntity3 = new CMCCEntity();
					mCMCCEntity3.setKey("encrypted_password_cmccedu");
					mCMCCEntity3.setValue("");
					mCMCCKeyValueList.getUpdateList().add(mCMCCEntity3);

					CMCCEntity mCMCCEntity4 = new CMCCEntity();
					mCMCCEntity4.setKey("remeber_cmccedu_pwd");
					mCMCCEntity4.setValue(false);
					mCMCCKeyValueList.getUpdateList().add(mCMCCEntity4);
					((CMCCApplication) activity.getApplication()).updatePerferce(mCMCCKeyValueList);
				} else if (scanResult.isRoaming()) {
					CMCCKeyValueList mCMCCKeyValueList = new CMCCKeyValueList();

					CMCCEntity mCMCCEntity1 = new CMCCEntity();
					mCMCCEntity1.setKey("encrypted_phone_num_roam");
					mCMCCEntity1.setValue("");
					mCMCCKeyValueList.getUpdateList().add(mCMCCEntity1);

					CMCCEntity mCMCCEntity2 = new CMCCEntity();
					mCMCCEntity2.setKey("encrypted_password_roam");
					mCMCCEntity2.setValue("");
					mCMCCKeyValueList.getUpdateList().add(mCMCCEntity2);
					((CMCCApplication) activity.getApplication()).updatePerferce(mCMCCKeyValueList);
				}
				((CmccLoginView) itemView.getTag()).resetInputValue();

				phone.setText("");
				passwordField.setText("");
				auto_login.setChecked(false);
				remeber_pwd.setChecked(false);

				loginButton.setBackgroundResource(R.drawable.btn_login_disable);
				loginButton.setEnabled(false);
				((WLANSelectorActivity) activity).setSelectedIndex(-1);
			}

			// Phone and password are both required and checked in that order, each with its own
			// alert. With both present, being on another SSID brings up the switch dialog;
			// otherwise loginWithOptions runs at once.
			loginButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					View infoInputView = (View) v.getParent().getParent();
					final EditText passwordField = (EditText) infoInputView.findViewById(R.id.input_password);
					final EditText phoneField = (EditText) infoInputView.findViewById(R.id.input_phone);

					final CheckBox auto_login = (CheckBox) infoInputView.findViewById(R.id.check_auto_login);
					final CheckBox remeber_pwd = (CheckBox) infoInputView.findViewById(R.id.check_remeber_pwd);

					// The mode comes from the helper in the grandparent's tag, so that grandparent
					// must be the item view the helper was bound to; the mode is captured at click
					// time for the dialog callback.
					final int currMode = ((CmccLoginView) infoInputView.getTag()).getCurrentMode();

					final String connectedSsid = WifiUtils.getConnectedSsid(activity);

					String input_pwd_str = "";

					if (passwordField.getText() == null) {
						input_pwd_str = "";
					} else {
						input_pwd_str = passwordField.getText().toString().trim();
					}

					String input_phone_str = "";
					if (phoneField.getText() == null) {
						input_phone_str = "";
					} else {
						input_phone_str = phoneField.getText().toString().trim();
					}

					if (input_phone_str.length() == 0 && input_pwd_str.length() == 0) {
						((WLANSelectorActivity) activity).showMessageDialog(activity.getString(R.string.alert_phone_pwd_empty));
						phoneField.requestFocus();
					} else {
						if (input_phone_str.length() == 0) {
							((WLANSelectorActivity) activity).showMessageDialog(activity.getString(R.string.alert_phone_empty));
							phoneField.requestFocus();
						} else {
							if (input_pwd_str.length() == 0) {
								((WLANSelectorActivity) activity).showMessageDialog(activity.getString(R.string.alert_pwd_empty));
								passwordField.requestFocus();
							} else {

								if (connectedSsid != null && !connectedSsid.equals(scanResult.SSID)) {
									// 更换wifi连接之前弹出提示
									Log.i(TAG, "提示是否断开连接 ");
									((WLANSelectorActivity) activity).showMessageDialog(scanResult.SSID,
											activity.getString(R.string.conn_tips).replace("$source", connectedSsid).replace("$goal", scanResult.SSID), true,
											activity.getString(R.string.yes), activity.getString(R.string.no), new RetryListener() {

												@Override
												public void onRetry() {
													loginWithOptions(scanResult, phoneField, passwordField, groupPosition, auto_login, remeber_pwd, currMode);
												}

												@Override
												public void onGiveUp() {

												}
											}).show();
								} else {
									loginWithOptions(scanResult, phoneField, passwordField, groupPosition, auto_login, remeber_pwd, currMode);
								}
							}
						}
					}

				}

			});
		} else if (scanResult.SSID.equals("CMCC-AUTO")) {

			// CMCC-AUTO follows the same reuse-or-create pattern, but the helper's updateView is
			// deferred through loginHandler code 1 instead of being called directly.
			if (individualView != null && individualView.getTag() != null && individualView.getTag() instanceof CmccAutoLoginView) {
				if (loginViewsBySsid.get(scanResult.SSID) != null) {
					itemView.setTag((CmccAutoLoginView) loginViewsBySsid.get(scanResult.SSID));
					((CmccAutoLoginView) itemView.getTag()).initView(itemView);

					loginHandler.sendMessage(loginHandler.obtainMessage(1, scanResult));

				} else {
					CmccAutoLoginView tag = new CmccAutoLoginView(activity, itemView);
					itemView.setTag(tag);
					loginViewsBySsid.clear();
					loginViewsBySsid.put(scanResult.SSID, tag);
					loginHandler.sendMessage(loginHandler.obtainMessage(1, scanResult));
				}
			} else {
				LayoutInflater inflater = LayoutInflater.from(activity);
				itemView = inflater.inflate(R.layout.cmcc_auto_login, null);
				if (loginViewsBySsid.get(scanResult.SSID) != null) {
					itemView.setTag((CmccAutoLoginView) loginViewsBySsid.get(scanResult.SSID));
					((CmccAutoLoginView) itemView.getTag()).initView(itemView);
					loginHandler.sendMessage(loginHandler.obtainMessage(1, scanResult));

				} else {
					CmccAutoLoginView tag = new CmccAutoLoginView(activity, itemView);
					itemView.setTag(tag);
					loginViewsBySsid.clear();
					loginViewsBySsid.put(scanResult.SSID, tag);
					loginHandler.sendMessage(loginHandler.obtainMessage(1, scanResult));

				}
			}
			final Button loginButton = (Button) itemView.findViewById(R.id.btn_login);
			final Button login = (Button) itemView.findViewById(R.id.btn_continue_login);
			((WLANSelectorActivity) activity).setPrimaryButton((Button) null);
			((WLANSelectorActivity) activity).setPrivateApLoginView(null);
			((WLANSelectorActivity) activity).setLoginView(null);
			((WLANSelectorActivity) activity).setAutoLoginView((CmccAutoLoginView) itemView.getTag());
			((WLANSelectorActivity) activity).setPeaLoginView(null);
			((WLANSelectorActivity) activity).setLastModule(scanResult);
			((WLANSelectorActivity) activity).setLoginView(null);
			((WLANSelectorActivity) activity).setScanRequested(false);
			((WLANSelectorActivity) activity).setWebLoginView(null);
			// As with EAP CMCC, a saved CMCC-AUTO configuration clicks continue at once. Without
			// one, selected index 20 with a matching cached module fills the username from the
			// type 6 account, leaves the password empty and resets the index.
			WifiConfiguration cmccAutoConfiguration = WifiUtils.findConfigBySsidAndSecurity(wifiManager, scanResult.SSID, scanResult.capabilities);
			final EditText passwordET_AUTO = (EditText) itemView.findViewById(R.id.input_password);
			final EditText usernameET_AUTO = (EditText) itemView.findViewById(R.id.input_phone);
			passwordET_AUTO.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
					if (actionId == EditorInfo.IME_ACTION_GO) {
						if (loginButton.isEnabled()) {
							loginButton.performClick();
						}
					}
					return false;
				}

			});

			if (cmccAutoConfiguration != null) {
				login.performClick();// click_cmcc_auto_continue
			} else {
				Log.i(TAG, "auto没配置过");
				int selPos = ((WLANSelectorActivity) activity).getSelectedIndex();
				if (selPos == 20 && ((WLANSelectorActivity) activity).getCachedModule() != null
						&& ((WLANSelectorActivity) activity).getCachedModule().SSID.equals(scanResult.SSID)) {
					AccountProvider provider = AccountProvider.getInstance(activity);
					Account account = provider.getAccountOfType(6);
					usernameET_AUTO.setText(account.getName());
					passwordET_AUTO.setText("");
					((WLANSelectorActivity) activity).setSelectedIndex(-1);
				}
			}
			// Validation matches the EAP CMCC button: both fields empty pass only with a saved
			// configuration whose identity is empty, and any other empty field shows the
			// input-empty alert.
			loginButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					View infoInputView = (View) v.getParent().getParent();
					EditText passwordET_AUTO = (EditText) infoInputView.findViewById(R.id.input_password);
					EditText usernameET_AUTO = (EditText) infoInputView.findViewById(R.id.input_phone);
					String connectedSsid = WifiUtils.getConnectedSsid(activity);
					boolean can_connect = false;

					String input_pwd_str = "";

					if (passwordET_AUTO.getText() == null) {
						input_pwd_str = "";
					} else {
						input_pwd_str = passwordET_AUTO.getText().toString().trim();
					}

					String input_phone_str = "";

					if (usernameET_AUTO.getText() == null) {
						input_phone_str = "";
					} else {
						input_phone_str = usernameET_AUTO.getText().toString().trim();
					}

					// 当前连接配置的目标ssid
					WifiConfiguration c = WifiUtils.findConfigBySsidAndSecurity(wifiManager, scanResult.SSID, scanResult.capabilities);

					String identity = null;
					if (c != null) {
						identity = WifiUtils.getValidIdentity(c);
						if (identity != null && identity.length() > 0) {
							identity = identity.replace("\"", "");
						}
					}

					if (input_phone_str.length() == 0 && input_pwd_str.length() == 0) {

						if (c != null && (identity == null || identity.length() == 0)) {
							can_connect = true;
						} else {
							((WLANSelectorActivity) activity).showMessageDialog(activity.getString(R.string.alert_cmcc_auto_input_empty));

							usernameET_AUTO.requestFocus();

						}

					} else {
						if (input_phone_str.length() == 0) {
							((WLANSelectorActivity) activity).showMessageDialog(activity.getString(R.string.alert_cmcc_auto_input_empty));
							usernameET_AUTO.requestFocus();

						} else {
							if (input_pwd_str.length() == 0) {
								((WLANSelectorActivity) activity).showMessageDialog(activity.getString(R.string.alert_cmcc_auto_input_empty));
								passwordET_AUTO.requestFocus();
							} else {
								can_connect = true;

							}
						}
					}

					if (can_connect) {

						boolean needshowDialog = false;
						CMCCManager cmccManager = ((CMCCApplication) activity.getApplication()).getCMCCManager();

						// Switch rule for this form: a different SSID reported as connected always
						// asks first. A different SSID not reported as connected still asks unless
						// it is CMCC or CMCC-EDU. Example: on a home network in that state the
						// dialog appears; on CMCC in the same state the connect starts at once.
						if (connectedSsid != null && !connectedSsid.equals(scanResult.SSID)) {
							if (cmccManager.getCmccState().getmConnState().isConnected(activity, connectedSsid)) {
								needshowDialog = true;
							} else {
								needshowDialog = !"CMCC".equals(connectedSsid) && !"CMCC-EDU".equals(connectedSsid);
							}
						}

						if (needshowDialog) {
							((WLANSelectorActivity) activity).showMessageDialog(scanResult.SSID,
									activity.getString(R.string.conn_tips).replace("$source", connectedSsid).replace("$goal", scanResult.SSID), true,
									activity.getString(R.string.yes), activity.getString(R.string.no), new RetryListener() {

										@Override
										public void onRetry() {
											connectAutoAp(scanResult, usernameET_AUTO, passwordET_AUTO, groupPosition);
										}

										@Override
										public void onGiveUp() {

										}
									}).show();
						} else {
							connectAutoAp(scanResult, usernameET_AUTO, passwordET_AUTO, groupPosition);
						}

					}
				}
			});

			// A reconnect pending in the activity makes this bind click continue.
			if (((WLANSelectorActivity) activity).isReconnectPending()) {
				Log.i(TAG, "isIsneed_click_auto_continue=" + ((WLANSelectorActivity) activity).isReconnectPending());
				login.performClick();// click_cmcc_auto_continue
			}

		} else if (scanResult.SSID.equals(Constant.FREE_SSID) || scanResult.isOrg()) {
			// When the free SSID already has a stored phone number, or the org SSID has a cached
			// non-empty phone number, no login form is built and the recycled view is returned as
			// it is, or an empty view when there is none. The recycled view may be of another
			// type. The branch also returns before the background step at the end of this method.
			if ((scanResult.SSID.equals(Constant.FREE_SSID) && !"".equals(cmccManager.getMperferce().encrypted_free_phone_num))
					|| (scanResult.isOrg() && cmccManager.getOrgStateCache().get(scanResult.SSID) != null
							&& ((GovBusinessStatusModule) cmccManager.getOrgStateCache().get(scanResult.SSID)).getPhone_num() != null
							&& !"".equals(((GovBusinessStatusModule) cmccManager.getOrgStateCache().get(scanResult.SSID)).getPhone_num()))) {
				CmccWifiUtils.log("异常？按原视图返回" + scanResult.SSID + " isOrg=" + scanResult.isOrg());
				return individualView != null ? individualView : new View(activity);
			}

			// Free and org forms use FreeLoginView, built with the SSID and refreshed later
			// through loginHandler code 4.
			if (individualView != null && individualView.getTag() != null && individualView.getTag() instanceof FreeLoginView) {
				if (loginViewsBySsid.get(scanResult.SSID) != null) {
					itemView.setTag((FreeLoginView) loginViewsBySsid.get(scanResult.SSID));
					((FreeLoginView) itemView.getTag()).initView(itemView);
					loginHandler.sendMessage(loginHandler.obtainMessage(4, scanResult));
				} else {
					FreeLoginView tag = new FreeLoginView(activity, itemView, scanResult.SSID);

					itemView.setTag(tag);
					loginViewsBySsid.clear();
					loginViewsBySsid.put(scanResult.SSID, tag);
					loginHandler.sendMessage(loginHandler.obtainMessage(4, scanResult));
				}

			} else {
				LayoutInflater inflater = LayoutInflater.from(activity);
				itemView = inflater.inflate(R.layout.free_login_view, null);
				if (loginViewsBySsid.get(scanResult.SSID) != null) {
					itemView.setTag((FreeLoginView) loginViewsBySsid.get(scanResult.SSID));
					((FreeLoginView) itemView.getTag()).initView(itemView);
					loginHandler.sendMessage(loginHandler.obtainMessage(4, scanResult));
				} else {
					FreeLoginView tag = new FreeLoginView(activity, itemView, scanResult.SSID);
					itemView.setTag(tag);
					loginViewsBySsid.clear();
					loginViewsBySsid.put(scanResult.SSID, tag);
					loginHandler.sendMessage(loginHandler.obtainMessage(4, scanResult));
				}
			}

			// This branch registers btn_experience as the secondary button and does not touch the
			// primary button or the web login slot.
			final Button btn_experience = (Button) itemView.findViewById(R.id.btn_experience);
			((WLANSelectorActivity) activity).setSecondaryButton(btn_experience);
			((WLANSelectorActivity) activity).setReconnectPending(false);
			((WLANSelectorActivity) activity).setScanRequested(false);
			((WLANSelectorActivity) activity).setPrivateApLoginView(null);
			((WLANSelectorActivity) activity).setAutoLoginView(null);
			((WLANSelectorActivity) activity).setPeaLoginView(null);
			((WLANSelectorActivity) activity).setLoginView(null);
			((WLANSelectorActivity) activity).setLastModule(scanResult);
			((WLANSelectorActivity) activity).setLoginView(null);
			final EditText password = (EditText) itemView.findViewById(R.id.password);
			final EditText phone = (EditText) itemView.findViewById(R.id.phone);
			// The tips dialog is taken from the helper at bind time, and a login from this button
			// first dismisses it if it is still showing.
			final Dialog roamTipsDialog = ((FreeLoginView) itemView.getTag()).getDialog();
			// Validation asks for a phone, then an 11-digit number accepted by isMobileNumber,
			// then a password. Example: a 10-digit phone fails the length test and shows
			// alert_phone_empty2 with focus on the phone field.
			btn_experience.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String input_phone_str = "";
					if (phone.getText() == null) {
						input_phone_str = "";
					} else {
						input_phone_str = phone.getText().toString().trim();
					}

					String input_pwd_str = "";
					if (password.getText() == null) {
						input_pwd_str = "";
					} else {
						input_pwd_str = password.getText().toString().trim();
					}

					String connectedSsid = WifiUtils.getConnectedSsid(activity);

					if (input_phone_str.length() == 0 && input_pwd_str.length() == 0) {
						((WLANSelectorActivity) activity).showMessageDialog(activity.getString(R.string.alert_phone_pwd_empty));
						phone.requestFocus();
					} else {
						if (input_phone_str.length() == 0) {
							((WLANSelectorActivity) activity).showMessageDialog(activity.getString(R.string.alert_phone_empty));
							phone.requestFocus();
						} else {
							if (!(input_phone_str.length() == 11 && CmccWifiUtils.isMobileNumber(input_phone_str))) {
								((WLANSelectorActivity) activity).showMessageDialog(activity.getString(R.string.alert_phone_empty2));
								phone.requestFocus();

							} else {
								if (input_pwd_str.length() == 0) {
									((WLANSelectorActivity) activity).showMessageDialog(activity.getString(R.string.free_alert_pwd_empty));
									password.requestFocus();
								} else {
									// The device must already be on the target network. A tip to
									// connect first appears when there is no connection, or when a
									// free or org row's SSID differs from the connected one.
									// Otherwise the click uploads a clickRun event with the
									// wlanacname, wlanacip and wlanuserip values from the
									// free-business map, then logs the click and asks the activity
									// to log in in free password mode.
									if (connectedSsid == null
											|| !(!Constant.FREE_SSID.equals(scanResult.SSID) || connectedSsid.equals(Constant.FREE_SSID))
											|| !(!scanResult.isOrg() || connectedSsid.equals(scanResult.SSID))) {
										((WLANSelectorActivity) activity).showMessageDialog(activity.getString(R.string.tips), scanResult.SSID + "已断开，请先连接上"
												+ scanResult.SSID + "！", true, activity.getString(R.string.ok), null, null).show();
									} else {
										if (roamTipsDialog != null && roamTipsDialog.isShowing()) {
											roamTipsDialog.dismiss();
										}
										EventInfoModule eventInfo = new EventInfoModule();
										Map<String, String> freeBizInfoModule = cmccManager.getCmccState().getFreeBiz();
										eventInfo.setEventId("-1");
										eventInfo.setInfId("clickRun");
										EventInfoModule.uploadEventInfo(activity, scanResult.SSID, input_phone_str, eventInfo, freeBizInfoModule.get("wlanacname"),
												freeBizInfoModule.get("wlanacip"), freeBizInfoModule.get("wlanuserip"));
										cmccManager.mobclickAgentOnEvent(activity, "clickFreeLogin", null);
										((WLANSelectorActivity) activity).onGroupClick2(groupPosition, scanResult);
										((WLANSelectorActivity) activity).connectWithCredentials(scanResult.SSID, input_phone_str, input_pwd_str,
												"password_mode_free");
									}
								}
							}
						}

					}
				}
			});

			// Form and button are enabled only when this row matches the current connection;
			// otherwise the button also gets the disabled background.
			if (!WifiUtils.isCurrentScanResultMatch(activity, currentItem.getScanResult().SSID, currentItem.getScanResult().capabilities)) {
				// 按钮需要置灰
				((FreeLoginView) itemView.getTag()).setViewEnabled(false);
				btn_experience.setBackgroundResource(R.drawable.btn_login_disable);
				btn_experience.setEnabled(false);
			} else {
				((FreeLoginView) itemView.getTag()).setViewEnabled(true);
				btn_experience.setEnabled(true);
				btn_experience.setBackgroundResource(R.drawable.btn_login_selector);
			}

		} else if (scanResult.SSID.equals("CMCC-WEB")) {

			// CMCC-WEB reuses the cmcc_login layout with its own CmccWebLoginView, whose
			// updateView is called directly rather than through loginHandler.
			if (individualView != null && individualView.getTag() != null && individualView.getTag() instanceof CmccWebLoginView) {
				if (loginViewsBySsid.get(scanResult.SSID) != null) {
					itemView.setTag((CmccWebLoginView) loginViewsBySsid.get(scanResult.SSID));
					((CmccWebLoginView) itemView.getTag()).initViews(itemView);
					((CmccWebLoginView) itemView.getTag()).updateView(scanResult);

				} else {
					CmccWebLoginView tag = new CmccWebLoginView(activity, itemView);
					itemView.setTag(tag);
					loginViewsBySsid.clear();
					loginViewsBySsid.put(scanResult.SSID, tag);
					((CmccWebLoginView) itemView.getTag()).updateView(scanResult);
				}
			} else {
				LayoutInflater inflater = LayoutInflater.from(activity);
				itemView = inflater.inflate(R.layout.cmcc_login, null);
				if (loginViewsBySsid.get(scanResult.SSID) != null) {
					itemView.setTag((CmccWebLoginView) loginViewsBySsid.get(scanResult.SSID));
					((CmccWebLoginView) itemView.getTag()).initViews(itemView);
					((CmccWebLoginView) itemView.getTag()).updateView(scanResult);
				} else {
					CmccWebLoginView tag = new CmccWebLoginView(activity, itemView);
					itemView.setTag(tag);
					loginViewsBySsid.clear();
					loginViewsBySsid.put(scanResult.SSID, tag);
					((CmccWebLoginView) itemView.getTag()).updateView(scanResult);
				}
			}

			// The same one-shot dynamic-mode switch as the CMCC form, applied through
			// setLoginMode.
			if ("CMCC-WEB".equals(scanResult.SSID)) {
				if (((WLANSelectorActivity) activity).getLoginStatus() == ConstantDefine.PASSWORD_MODE_DYNAMIC) {
					((CmccWebLoginView) itemView.getTag()).setLoginMode(ConstantDefine.PASSWORD_MODE_DYNAMIC);
					((WLANSelectorActivity) activity).setLoginStatus(ConstantDefine.PASSWORD_MODE_STATIC);
				}
			}
			final Button loginButton = (Button) itemView.findViewById(R.id.btn_login);
			// Apart from the security-state styling, the web button is registered as the tertiary
			// button and the primary slot is cleared.
			updateLoginButton(securityState, loginButton);
			((WLANSelectorActivity) activity).setTertiaryButton(loginButton);
			((WLANSelectorActivity) activity).setPrimaryButton((Button) null);
			((WLANSelectorActivity) activity).setReconnectPending(false);
			((WLANSelectorActivity) activity).setScanRequested(false);
			((WLANSelectorActivity) activity).setPrivateApLoginView(null);
			((WLANSelectorActivity) activity).setAutoLoginView(null);
			((WLANSelectorActivity) activity).setPeaLoginView(null);
			((WLANSelectorActivity) activity).setLastModule(scanResult);
			((WLANSelectorActivity) activity).setLoginView(null);
			((WLANSelectorActivity) activity).setWebLoginView((CmccWebLoginView) itemView.getTag());
			final EditText passwordField = (EditText) itemView.findViewById(R.id.input_password);

			passwordField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
					if (actionId == EditorInfo.IME_ACTION_GO) {
						if (loginButton.isEnabled()) {
							loginButton.performClick();
						}
					}
					return false;
				}

			});

			if (!WifiUtils.isCurrentScanResultMatch(activity, currentItem.getScanResult().SSID, currentItem.getScanResult().capabilities)) {
				// 按钮需要置灰
				((CmccWebLoginView) itemView.getTag()).setViewEnabled(false);
			} else {
				((CmccWebLoginView) itemView.getTag()).setViewEnabled(true);
			}

			// Selected index 50 with a matching cached module clears the stored CMCC-WEB
			// auto-login, phone, password and remember values. It then empties the form, disables
			// the button and resets the index, so this runs once.
			int selPos = ((WLANSelectorActivity) activity).getSelectedIndex();
			if (selPos == 50 && ((WLANSelectorActivity) activity).getCachedModule() != null
					&& ((WLANSelectorActivity) activity).getCachedModule().SSID.equals(scanResult.SSID)) {
				final EditText phone = (EditText) itemView.findViewById(R.id.input_phone);
				final CheckBox auto_login = (CheckBox) itemView.findViewById(R.id.check_auto_login);
				final CheckBox remeber_pwd = (CheckBox) itemView.findViewById(R.id.check_remeber_pwd);

				if ("CMCC-WEB".equals(scanResult.SSID)) {
					CMCCKeyValueList mCMCCKeyValueList = new CMCCKeyValueList();

					CMCCEntity mCMCCEntity1 = new CMCCEntity();
					mCMCCEntity1.setKey("auto_login_cmccweb");
					mCMCCEntity1.setValue(false);
					mCMCCKeyValueList.getUpdateList().add(mCMCCEntity1);

					CMCCEntity mCMCCEntity2 = new CMCCEntity();
					mCMCCEntity2.setKey("encrypted_phone_num_cmccweb");
					mCMCCEntity2.setValue("");
					mCMCCKeyValueList.getUpdateList().add(mCMCCEntity2);

					CMCCEntity mCMCCEntity3 = new CMCCEntity();
					mCMCCEntity3.setKey("encrypted_password_cmccweb");
					mCMCCEntity3.setValue("");
					mCMCCKeyValueList.getUpdateList().add(mCMCCEntity3);

					CMCCEntity mCMCCEntity4 = new CMCCEntity();
					mCMCCEntity4.setKey("remeber_cmccweb_pwd");
					mCMCCEntity4.setValue(false);
					mCMCCKeyValueList.getUpdateList().add(mCMCCEntity4);
					((CMCCApplication) activity.getApplication()).updatePerferce(mCMCCKeyValueList);
				}
				((CmccWebLoginView) itemView.getTag()).resetState();

				phone.setText("");
				passwordField.setText("");
				auto_login.setChecked(false);
				remeber_pwd.setChecked(false);

				loginButton.setBackgroundResource(R.drawable.btn_login_disable);
				loginButton.setEnabled(false);
				((WLANSelectorActivity) activity).setSelectedIndex(-1);
			}

			// The click is logged before validation, so rejected input still counts. Validation
			// and the switch dialog then match the CMCC form and end in loginCmccWeb.
			loginButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					CmccWifiUtils.logEventWithLabel(activity, "ssid_cmcc_web_click_login", "", new String[] { "点击cmcc_web的登录按钮" });

					MobileAgent.onEvent(activity, "cmcc_web_click_login");
					MobclickAgent.onEvent(activity, "cmcc_web_click_login");
					CmccWifiUtils.logEvent(activity, "cmcc_web_click_login", new String[] { "" });
					View infoInputView = (View) v.getParent().getParent();
					final EditText passwordField = (EditText) infoInputView.findViewById(R.id.input_password);
					final EditText phoneField = (EditText) infoInputView.findViewById(R.id.input_phone);

					final CheckBox auto_login = (CheckBox) infoInputView.findViewById(R.id.check_auto_login);
					final CheckBox remeber_pwd = (CheckBox) infoInputView.findViewById(R.id.check_remeber_pwd);

					final int currMode = ((CmccWebLoginView) infoInputView.getTag()).getCurrentMode();

					final String connectedSsid = WifiUtils.getConnectedSsid(activity);

					String input_pwd_str = "";

					if (passwordField.getText() == null) {
						input_pwd_str = "";
					} else {
						input_pwd_str = passwordField.getText().toString().trim();
					}

					String input_phone_str = "";
					if (phoneField.getText() == null) {
						input_phone_str = "";
					} else {
						input_phone_str = phoneField.getText().toString().trim();
					}

					if (input_phone_str.length() == 0 && input_pwd_str.length() == 0) {
						((WLANSelectorActivity) activity).showMessageDialog(activity.getString(R.string.alert_phone_pwd_empty));
						phoneField.requestFocus();
					} else {
						if (input_phone_str.length() == 0) {
							((WLANSelectorActivity) activity).showMessageDialog(activity.getString(R.string.alert_phone_empty));
							phoneField.requestFocus();
						} else {
							if (input_pwd_str.length() == 0) {
								((WLANSelectorActivity) activity).showMessageDialog(activity.getString(R.string.alert_pwd_empty));
								passwordField.requestFocus();
							} else {

								if (connectedSsid != null && !connectedSsid.equals(scanResult.SSID)) {
									// 更换wifi连接之前弹出提示
									Log.i(TAG, "提示是否断开连接 ");
									((WLANSelectorActivity) activity).showMessageDialog(scanResult.SSID,
											activity.getString(R.string.conn_tips).replace("$source", connectedSsid).replace("$goal", scanResult.SSID), true,
											activity.getString(R.string.yes), activity.getString(R.string.no), new RetryListener() {

												@Override
												public void onRetry() {
													loginCmccWeb(scanResult, phoneField, passwordField, groupPosition, auto_login, remeber_pwd, currMode);
												}

												@Override
												public void onGiveUp() {

												}
											}).show();
								} else {
									loginCmccWeb(scanResult, phoneField, passwordField, groupPosition, auto_login, remeber_pwd, currMode);
								}
							}
						}
					}

				}

			});

		} else {
			// Every other network gets a PrivateApLoginView refreshed through loginHandler code 3.
			// When a layout is newly inflated and a new helper created, initView is also called on
			// that helper.
			if (individualView != null && individualView.getTag() != null && individualView.getTag() instanceof PrivateApLoginView) {
				if (loginViewsBySsid.get(scanResult.SSID) != null) {
					itemView.setTag((PrivateApLoginView) loginViewsBySsid.get(scanResult.SSID));
					((PrivateApLoginView) itemView.getTag()).initView(itemView);
					loginHandler.sendMessage(loginHandler.obtainMessage(3, scanResult));

				} else {
					PrivateApLoginView tag = new PrivateApLoginView(activity, itemView);
					itemView.setTag(tag);
					loginViewsBySsid.clear();
					loginViewsBySsid.put(scanResult.SSID, tag);
					loginHandler.sendMessage(loginHandler.obtainMessage(3, scanResult));
				}
			} else {
				LayoutInflater inflater = LayoutInflater.from(activity);
				itemView = inflater.inflate(R.layout.private_ap_login, null);
				if (loginViewsBySsid.get(scanResult.SSID) != null) {
					itemView.setTag((PrivateApLoginView) loginViewsBySsid.get(scanResult.SSID));
					((PrivateApLoginView) itemView.getTag()).initView(itemView);
					loginHandler.sendMessage(loginHandler.obtainMessage(3, scanResult));
				} else {
					PrivateApLoginView tag = new PrivateApLoginView(activity, itemView);
					itemView.setTag(tag);
					tag.initView(itemView);
					loginViewsBySsid.clear();
					loginViewsBySsid.put(scanResult.SSID, tag);
					loginHandler.sendMessage(loginHandler.obtainMessage(3, scanResult));
				}
			}
			((WLANSelectorActivity) activity).setPrimaryButton((Button) null);
			((WLANSelectorActivity) activity).setLoginView(null);
			((WLANSelectorActivity) activity).setAutoLoginView(null);
			((WLANSelectorActivity) activity).setPrivateApLoginView((PrivateApLoginView) itemView.getTag());
			((WLANSelectorActivity) activity).setPeaLoginView(null);
			((WLANSelectorActivity) activity).setLastModule(scanResult);
			((WLANSelectorActivity) activity).setReconnectPending(false);
			((WLANSelectorActivity) activity).setWebLoginView(null);
			final Button forgetBtn = (Button) itemView.findViewById(R.id.btn_disconnect);
			final Button loginButton = (Button) itemView.findViewById(R.id.btn_login);
			final EditText passwordField = (EditText) itemView.findViewById(R.id.input_password);
			passwordField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
					if (actionId == EditorInfo.IME_ACTION_GO) {
						if (loginButton.isEnabled()) {
							loginButton.performClick();
						}
					}
					return false;
				}

			});
			// The hint doubles as state. With a saved configuration it reads 未更改, and the login
			// click accepts an empty password by comparing the hint with that text. Without one it
			// reads 密码, and selected index 30 with a matching cached module clears the field once.
			WifiConfiguration pin = WifiUtils.findConfigBySsidAndSecurity(wifiManager, scanResult.SSID, scanResult.capabilities);
			if (pin != null) {
				passwordField.setHint("未更改");
			} else {
				passwordField.setHint("密码");

				int selPos = ((WLANSelectorActivity) activity).getSelectedIndex();
				if (selPos == 30 && ((WLANSelectorActivity) activity).getCachedModule() != null
						&& ((WLANSelectorActivity) activity).getCachedModule().SSID.equals(scanResult.SSID)) {
					passwordField.setText("");
					((WLANSelectorActivity) activity).setSelectedIndex(-1);
				}
			}

			// Tapping the password field calls the activity's resetState.
			passwordField.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					((WLANSelectorActivity) activity).resetState();
				}
			});

			loginButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					View infoInputView = (View) v.getParent().getParent();
					final EditText passwordField = (EditText) infoInputView.findViewById(R.id.input_password);
					String connectedSsid = WifiUtils.getConnectedSsid(activity);
					String input_pwd_str = "";

					if (passwordField.getText() == null) {
						input_pwd_str = "";
					} else {
						input_pwd_str = passwordField.getText().toString().trim();
					}

					// An empty password is rejected unless the saved-configuration hint is
					// showing. A non-empty password under 8 characters is rejected on PSK
					// networks, since WPA passphrases need at least 8. Example: abc123 on a PSK
					// network shows wifi_password_tips and keeps focus on the field.
					if (input_pwd_str.length() == 0 && !"未更改".equals(passwordField.getHint().toString())) {
						((WLANSelectorActivity) activity).showMessageDialog(activity.getString(R.string.alert_pwd_empty));
						passwordField.requestFocus();
					} else if (input_pwd_str.length() != 0 && passwordField.getEditableText().toString().trim().length() < 8
							&& WifiUtils.getModuleSecurityType(scanResult).equals("PSK")) {
						((WLANSelectorActivity) activity).showMessageDialog(activity.getString(R.string.wifi_password_tips));
						passwordField.requestFocus();
					} else {

						CMCCManager cmccManager = ((CMCCApplication) activity.getApplication()).getCMCCManager();
						boolean needShowDialog = false;
						// Same switch rule as CMCC-AUTO; once confirmed, or when no dialog is
						// needed, changePassword applies the key and connects.
						if (connectedSsid != null && !connectedSsid.equals(scanResult.SSID)) {
							if (cmccManager.getCmccState().getmConnState().isConnected(activity, connectedSsid)) {
								needShowDialog = true;
							} else {
								needShowDialog = !"CMCC".equals(connectedSsid) && !"CMCC-EDU".equals(connectedSsid);
							}
						}

						if (needShowDialog) {
							// 更换wifi连接之前弹出提示
							Log.i(TAG, "提示是否断开连接 ");
							((WLANSelectorActivity) activity).showMessageDialog(scanResult.SSID,
									activity.getString(R.string.conn_tips).replace("$source", connectedSsid).replace("$goal", scanResult.SSID), true,
									activity.getString(R.string.yes), activity.getString(R.string.no), new RetryListener() {

										@Override
										public void onRetry() {
											changePassword(scanResult, passwordField, groupPosition);
										}

										@Override
										public void onGiveUp() {

										}
									}).show();
						} else {
							changePassword(scanResult, passwordField, groupPosition);
						}

					}
				}

			});

			// Forget calls checkAndDisconnect for this SSID and then onGroupClick2 for the row.
			forgetBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					((WLANSelectorActivity) activity).checkAndDisconnect(scanResult.SSID);
					((WLANSelectorActivity) activity).onGroupClick2(groupPosition, scanResult);
				}
			});

		}

		// The form background depends on what follows. child_bg1 is used when the next group is
		// another network, and child_bg2 when this is the last group or the next row is a
		// separator. The size test short-circuits before reading past the end.
		if (!(groupPosition == scanResultItems.size() - 1 || scanResultItems.get(groupPosition + 1).getScanResult() instanceof NullScanResultModule)) {
			itemView.setBackgroundResource(R.drawable.child_bg1);
		} else {
			itemView.setBackgroundResource(R.drawable.child_bg2);
		}
		System.gc();
		return itemView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * Writes the login fields to preferences in one updatePerferce batch, choosing the key set by
	 * network. The branches are tested in this order: CMCC outside roaming state, CMCC-EDU, any
	 * roaming case, then CMCC-WEB outside roaming. CMCC while the state is roaming therefore uses
	 * the roam keys, and any other SSID writes nothing.
	 */
	private void saveCredentials(MScanResultModule module, final int mode, String phone, String password, boolean checkRemberPwd, boolean checkAutoLogin) {
		CMCCManager cmccManager = ((CMCCApplication) activity.getApplication()).getCMCCManager();
		if (module.SSID.equals("CMCC") && !cmccManager.getCmccState().isRoaming()) {
			CMCCKeyValueList mCMCCKeyValueList = new CMCCKeyValueList();
			String cur_Mobile_login_str = cmccManager.getMperferce().encrypted_phone_num_cmcc;
			CMCCEntity mCMCCEntity = new CMCCEntity();
			mCMCCEntity.setKey("encrypted_phone_num_cmcc");
			mCMCCEntity.setValue(phone);
			mCMCCKeyValueList.getUpdateList().add(mCMCCEntity);

			// Dynamic mode stores the phone and ignores the remember and auto-login boxes. Only
			// when the phone differs from the stored one are the stored password and auto-login
			// cleared. Example: stored phone A and typed phone B clears the password; typing A
			// again leaves it.
			if (mode == ConstantDefine.PASSWORD_MODE_DYNAMIC) {
				if (!cur_Mobile_login_str.equals(phone)) {
					CMCCEntity mCMCCEntity2 = new CMCCEntity();
					mCMCCEntity2.setKey("encrypted_password_cmcc");
					mCMCCEntity2.setValue("");
					mCMCCKeyValueList.getUpdateList().add(mCMCCEntity2);

					CMCCEntity mCMCCEntity4 = new CMCCEntity();
					mCMCCEntity4.setKey("auto_login_cmcc");
					mCMCCEntity4.setValue(false);
					mCMCCKeyValueList.getUpdateList().add(mCMCCEntity4);
				}

			} else {
				// Static mode stores the remember flag. With it checked, the password and the
				// auto-login box are stored; unchecked, both are cleared.
				CMCCEntity mCMCCEntity1 = new CMCCEntity();
				mCMCCEntity1.setKey("remeber_cmcc_pwd");
				mCMCCEntity1.setValue(checkRemberPwd);
				mCMCCKeyValueList.getUpdateList().add(mCMCCEntity1);

				if (checkRemberPwd) {
					CMCCEntity mCMCCEntity2 = new CMCCEntity();
					mCMCCEntity2.setKey("encrypted_password_cmcc");
					mCMCCEntity2.setValue(password);
					mCMCCKeyValueList.getUpdateList().add(mCMCCEntity2);

					CMCCEntity mCMCCEntity3 = new CMCCEntity();
					mCMCCEntity3.setKey("auto_login_cmcc");
					mCMCCEntity3.setValue(checkAutoLogin);
					mCMCCKeyValueList.getUpdateList().add(mCMCCEntity3);
				} else {
					CMCCEntity mCMCCEntity2 = new CMCCEntity();
					mCMCCEntity2.setKey("encrypted_password_cmcc");
					mCMCCEntity2.setValue("");
					mCMCCKeyValueList.getUpdateList().add(mCMCCEntity2);

					CMCCEntity mCMCCEntity3 = new CMCCEntity();
					mCMCCEntity3.setKey("auto_login_cmcc");
					mCMCCEntity3.setValue(false);
					mCMCCKeyValueList.getUpdateList().add(mCMCCEntity3);
				}

			}
			((CMCCApplication) activity.getApplication()).updatePerferce(mCMCCKeyValueList);
		} else if (module.SSID.equals("CMCC-EDU")) {
			String cur_Mobile_login_str = cmccManager.getMperferce().encrypted_phone_num_cmccedu;
			CMCCKeyValueList mCMCCKeyValueList = new CMCCKeyValueList();
			CMCCEntity mCMCCEntity = new CMCCEntity();
			mCMCCEntity.setKey("encrypted_phone_num_cmccedu");
			mCMCCEntity.setValue(phone);
			mCMCCKeyValueList.getUpdateList().add(mCMCCEntity);

			// CMCC-EDU follows the CMCC rules with its own keys, except that no remember-flag key
			// is written in static mode.
			if (mode == ConstantDefine.PASSWORD_MODE_DYNAMIC) {
				if (!cur_Mobile_login_str.equals(phone)) {
					CMCCEntity mCMCCEntity2 = new CMCCEntity();
					mCMCCEntity2.setKey("encrypted_password_cmccedu");
					mCMCCEntity2.setValue("");
					mCMCCKeyValueList.getUpdateList().add(mCMCCEntity2);

					CMCCEntity mCMCCEntity4 = new CMCCEntity();
					mCMCCEntity4.setKey("auto_login_cmccedu");
					mCMCCEntity4.setValue(false);
					mCMCCKeyValueList.getUpdateList().add(mCMCCEntity4);
				}
			} else {
				if (checkRemberPwd) {
					CMCCEntity mCMCCEntity2 = new CMCCEntity();
					mCMCCEntity2.setKey("encrypted_password_cmccedu");
					mCMCCEntity2.setValue(password);
					mCMCCKeyValueList.getUpdateList().add(mCMCCEntity2);

					CMCCEntity mCMCCEntity3 = new CMCCEntity();
					mCMCCEntity3.setKey("auto_login_cmccedu");
					mCMCCEntity3.setValue(checkAutoLogin);
					mCMCCKeyValueList.getUpdateList().add(mCMCCEntity3);
				} else {
					CMCCEntity mCMCCEntity2 = new CMCCEntity();
					mCMCCEntity2.setKey("encrypted_password_cmccedu");
					mCMCCEntity2.setValue("");
					mCMCCKeyValueList.getUpdateList().add(mCMCCEntity2);

					CMCCEntity mCMCCEntity3 = new CMCCEntity();
					mCMCCEntity3.setKey("auto_login_cmccedu");
					mCMCCEntity3.setValue(false);
					mCMCCKeyValueList.getUpdateList().add(mCMCCEntity3);
				}
			}

			((CMCCApplication) activity.getApplication()).updatePerferce(mCMCCKeyValueList);
		} else if (cmccManager.getCmccState().isRoaming() || module.isRoaming()) {
			CMCCKeyValueList mCMCCKeyValueList = new CMCCKeyValueList();
			CMCCEntity mCMCCEntity = new CMCCEntity();
			mCMCCEntity.setKey("encrypted_phone_num_roam");
			mCMCCEntity.setValue(phone);
			mCMCCKeyValueList.getUpdateList().add(mCMCCEntity);

			// Roaming keeps only phone and password, with no auto-login key; the password is kept
			// only when remember is checked, otherwise stored empty.
			if (checkRemberPwd) {
				CMCCEntity mCMCCEntity1 = new CMCCEntity();
				mCMCCEntity1.setKey("encrypted_password_roam");
				mCMCCEntity1.setValue(password);

				mCMCCKeyValueList.getUpdateList().add(mCMCCEntity1);
			} else {
				CMCCEntity mCMCCEntity2 = new CMCCEntity();
				mCMCCEntity2.setKey("encrypted_password_roam");
				mCMCCEntity2.setValue("");
				mCMCCKeyValueList.getUpdateList().add(mCMCCEntity2);
			}
			((CMCCApplication) activity.getApplication()).updatePerferce(mCMCCKeyValueList);
		} else if ("CMCC-WEB".equals(module.SSID) && !cmccManager.getCmccState().isRoaming()) {
			// CMCC-WEB follows the CMCC rules with the cmccweb keys, including the remember flag
			// in static mode.
			CMCCKeyValueList mCMCCKeyValueList = new CMCCKeyValueList();
			String cur_Mobile_login_str = cmccManager.getMperferce().encrypted_phone_num_cmccweb;

			CMCCEntity mCMCCEntity = new CMCCEntity();
			mCMCCEntity.setKey("encrypted_phone_num_cmccweb");
			mCMCCEntity.setValue(phone);
			mCMCCKeyValueList.getUpdateList().add(mCMCCEntity);

			if (mode == ConstantDefine.PASSWORD_MODE_DYNAMIC) {
				if (!cur_Mobile_login_str.equals(phone)) {
					CMCCEntity mCMCCEntity2 = new CMCCEntity();
					mCMCCEntity2.setKey("encrypted_password_cmccweb");
					mCMCCEntity2.setValue("");
					mCMCCKeyValueList.getUpdateList().add(mCMCCEntity2);

					CMCCEntity mCMCCEntity4 = new CMCCEntity();
					mCMCCEntity4.setKey("auto_login_cmccweb");
					mCMCCEntity4.setValue(false);
					mCMCCKeyValueList.getUpdateList().add(mCMCCEntity4);
				}
			} else {
				CMCCEntity mCMCCEntity1 = new CMCCEntity();
				mCMCCEntity1.setKey("remeber_cmccweb_pwd");
				mCMCCEntity1.setValue(checkRemberPwd);
				mCMCCKeyValueList.getUpdateList().add(mCMCCEntity1);

				if (checkRemberPwd) {
					CMCCEntity mCMCCEntity2 = new CMCCEntity();
					mCMCCEntity2.setKey("encrypted_password_cmccweb");
					mCMCCEntity2.setValue(password);
					mCMCCKeyValueList.getUpdateList().add(mCMCCEntity2);

					CMCCEntity mCMCCEntity3 = new CMCCEntity();
					mCMCCEntity3.setKey("auto_login_cmccweb");
					mCMCCEntity3.setValue(checkAutoLogin);
					mCMCCKeyValueList.getUpdateList().add(mCMCCEntity3);
				} else {
					CMCCEntity mCMCCEntity2 = new CMCCEntity();
					mCMCCEntity2.setKey("encrypted_password_cmccweb");
					mCMCCEntity2.setValue("");
					mCMCCKeyValueList.getUpdateList().add(mCMCCEntity2);

					CMCCEntity mCMCCEntity3 = new CMCCEntity();
					mCMCCEntity3.setKey("auto_login_cmccweb");
					mCMCCEntity3.setValue(false);
					mCMCCKeyValueList.getUpdateList().add(mCMCCEntity3);
				}
			}

			((CMCCApplication) activity.getApplication()).updatePerferce(mCMCCKeyValueList);
		}
	}

	// 非本地漫游登录
	private void roamingLogin(final String ssid, final String phone, final String pwd, final String loginMode) {
		// Asks the provider whether a tip was already recorded for this SSID on today's date,
		// formatted yyyy-MM-dd. If so, the click is logged and the connection starts without
		// asking.
		boolean lastDate = CMCCProviderHelper.queryRoamingLastTipDate(activity.getContentResolver(), ssid, CmccWifiUtils.formatDate(System.currentTimeMillis(), "yyyy-MM-dd"));
		if (lastDate) { // 已经弹出提示
			HashMap<String, String> map = new HashMap<String, String>();
			// Analytics label CMCC as CMCC_HK here; other SSIDs keep their own name.
			if (ssid.equals("CMCC")) {
				map.put("ssidName", "CMCC_HK");
			} else {
				map.put("ssidName", ssid);
			}
			cmccManager.mobclickAgentOnEvent(activity, "clickLoginBtn", map);
			MobileAgent.onEvent(activity, "clickLoginBtn");
			CmccWifiUtils.logEvent(activity, "click_login_ssid", new String[] { ssid });
			((WLANSelectorActivity) activity).connectWithCredentials(ssid, phone, pwd, loginMode);
		} else {
			// Today's date is recorded before the dialog is shown, so the roaming tip appears at
			// most once per SSID per day even if the user cancels. Only OK connects. The dialog is
			// parented on the activity's parent and shows the rate text RoamingTools gives for
			// this SSID.
			CMCCProviderHelper.addRoamingLastTipDate(activity.getContentResolver(), ssid, CmccWifiUtils.formatDate(System.currentTimeMillis(), "yyyy-MM-dd"));
			CmccWifiUtils.createDialog(
					activity.getParent(),
					activity.getString(R.string.roam_login_title_tips).replace("$ssid", ssid),
					activity.getString(R.string.roam_login_tips).replace("$ssid", ssid)
							.replace("$expenses", RoamingTools.formatRateShort(activity.getParent(), RoamingTools.getRoamingInfo(activity, ssid))), false,
					activity.getString(R.string.ok), activity.getString(R.string.cancel), new RetryListener() {
						@Override
						public void onRetry() {

							HashMap<String, String> map = new HashMap<String, String>();
							if (ssid.equals("CMCC")) {
								map.put("ssidName", "CMCC_HK");
							} else {
								map.put("ssidName", ssid);
							}
							cmccManager.mobclickAgentOnEvent(activity, "clickLoginBtn", map);
							MobileAgent.onEvent(activity, "clickLoginBtn");
							CmccWifiUtils.logEvent(activity, "click_login_ssid", new String[] { ssid });
							((WLANSelectorActivity) activity).connectWithCredentials(ssid, phone, pwd, loginMode);
						}

						@Override
						public void onGiveUp() {

						}
					}).show();
		}

	}

	/**
	 * Applies a new key to an existing saved configuration, then connects. A non-empty password
	 * with a saved configuration is written by security type and then updated and saved. An empty
	 * password, or no configuration, skips that step, and connectModule receives the password as
	 * typed, possibly empty.
	 */
	private void changePassword(MScanResultModule module, EditText passwordField, int groupPosition) {
		String pwd = "";
		if (passwordField.getText() == null) {
			pwd = "";
		} else {
			pwd = passwordField.getText().toString().trim();
		}

		WifiConfiguration c = WifiUtils.findConfigBySsidAndSecurity(wifiManager, module.SSID, module.capabilities);
		if (pwd.length() > 0 && c != null) {
			// 修改密码的操作
			Log.i(TAG, "修改密码");
			String scurity = WifiUtils.getModuleSecurityType(module);
			// EAP goes through setEapPassword; PSK and WEP (key slot 0) are wrapped in double
			// quotes, the form Android uses for text keys as opposed to hex.
			if ("EAP".equals(scurity)) {
				WifiUtils.setEapPassword(c, pwd);
				wifiManager.updateNetwork(c);
				wifiManager.saveConfiguration();
			} else if ("PSK".equals(scurity)) {
				c.preSharedKey = "\"" + pwd + "\"";
				wifiManager.updateNetwork(c);
				wifiManager.saveConfiguration();
			} else if ("WEP".equals(scurity)) {
				c.wepKeys[0] = "\"" + pwd + "\"";
				wifiManager.updateNetwork(c);
				wifiManager.saveConfiguration();
			}

			// The change event is logged only when a key was applied.
			cmccManager.mobclickAgentOnEvent(activity, "click_login_other_ssid", null);
			MobileAgent.onEvent(activity, "click_login_other_ssid");
			CmccWifiUtils.logEvent(activity, "click_login_other_ssid", new String[] { "" });
		}
		((WLANSelectorActivity) activity).onGroupClick2(groupPosition, module);
		((WLANSelectorActivity) activity).connectModule(module, pwd, WifiUtils.getConnectedSsid(activity));
	}

	/**
	 * Connects CMCC-AUTO or EAP CMCC with a username and password, and logs the click for this
	 * SSID first. Preference keys use the cmccauto names for CMCC-AUTO and the cmccpeap names for
	 * any other SSID.
	 */
	private void connectAutoAp(MScanResultModule module, EditText usernameET_AUTO, EditText passwordET_AUTO, int groupPosition) {
		LogUtil2.logDebug("autoApToConnect", "autoApToConnect");

		String input_pwd_str = "";
		if (passwordET_AUTO.getText() == null) {
			input_pwd_str = "";
		} else {
			input_pwd_str = passwordET_AUTO.getText().toString().trim();
		}

		String input_phone_str = "";

		if (usernameET_AUTO.getText() == null) {
			input_phone_str = "";
		} else {
			input_phone_str = usernameET_AUTO.getText().toString().trim();
		}

		boolean hasLoginView = ((WLANSelectorActivity) activity).hasLoginViewActive();
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("ssidName", module.SSID);
		cmccManager.mobclickAgentOnEvent(activity, "clickLoginBtn", map);
		MobileAgent.onEvent(activity, "clickLoginBtn");
		CmccWifiUtils.logEvent(activity, "click_login_ssid", new String[] { module.SSID });
		// 当前连接配置的目标ssid
		WifiConfiguration c = WifiUtils.findConfigBySsidAndSecurity(wifiManager, module.SSID, module.capabilities);

		if (c != null) {
			String identity = WifiUtils.getValidIdentity(c);
			if (identity != null && identity.length() > 0) {
				identity = identity.replace("\"", "");
			}

			String eapMethod = WifiUtils.getEapMethod(c);
			CmccWifiUtils.log("CMCC-AUTO  or  cmcc eap " + "Config eapMethod=" + eapMethod);
			LogUtil2.logError("CMCC-AUTO or cmcc eap", "CMCC-AUTO  cmcc eap " + "Config eapMethod=" + eapMethod);

			boolean configChanged = false;
			// With both fields empty, they are filled from the stored type 6 account, and neither
			// the identity nor the password of the saved configuration is changed.
			if (input_phone_str.length() == 0 && input_pwd_str.length() == 0) {
				// 没有输入使用最后一次的关联的账号
				AccountProvider provider = AccountProvider.getInstance(activity);
				Account account = provider.getAccountOfType(6);
				LogUtil2.logDebug(WLANSelectorActivity.class.getSimpleName(), "getChildView===" + account.getName());
				usernameET_AUTO.setText(account.getName());
				passwordET_AUTO.setText(account.getPwd());

			} else {
				// The typed phone is compared with the quote-stripped identity. A null identity
				// never equals it, so it always counts as a change, and the new value is stored
				// and set as the EAP identity.
				String autoPhone_Str = identity;
				if (!input_phone_str.equals(autoPhone_Str)) {

					CMCCKeyValueList mCMCCKeyValueList = new CMCCKeyValueList();
					CMCCEntity mCMCCEntity4 = new CMCCEntity();
					if ("CMCC-AUTO".equals(module.SSID)) {
						mCMCCEntity4.setKey("encrypted_cmccauto_username");
					} else {
						mCMCCEntity4.setKey("encrypted_cmccpeap_username");
					}
					mCMCCEntity4.setValue(input_phone_str);
					mCMCCKeyValueList.getUpdateList().add(mCMCCEntity4);
					((CMCCApplication) activity.getApplication()).updatePerferce(mCMCCKeyValueList);

					WifiUtils.setEapIdentity(c, input_phone_str);
					Log.i(TAG, "auto or eap修改账号");
					configChanged = true;
				}
				// The password is stored and set on the configuration only while the activity
				// reports an active login view and a password was typed.
				if (hasLoginView) {
					if (input_pwd_str.length() > 0) {

						CMCCKeyValueList mCMCCKeyValueList = new CMCCKeyValueList();
						CMCCEntity mCMCCEntity4 = new CMCCEntity();
						if ("CMCC-AUTO".equals(module.SSID)) {
							mCMCCEntity4.setKey("encrypted_cmccauto_password");
						} else {
							mCMCCEntity4.setKey("encrypted_cmccpeap_password");
						}
						mCMCCEntity4.setValue(input_pwd_str);
						mCMCCKeyValueList.getUpdateList().add(mCMCCEntity4);
						((CMCCApplication) activity.getApplication()).updatePerferce(mCMCCKeyValueList);
						WifiUtils.setEapPassword(c, input_pwd_str);
						Log.i(TAG, "auto or eap 修改密码");
						configChanged = true;
					}
				}
			}
			// If a password was applied with a login view active, the saved network is removed.
			// Any other change resets the configuration to EAP security, then updates and saves
			// it. In every case connectModule follows with the typed password.
			if (configChanged) {
				if (hasLoginView && input_pwd_str.length() > 0) {
					wifiManager.removeNetwork(c.networkId);
				} else {
					WifiUtils.resetToEapSecurity(c);
					wifiManager.updateNetwork(c);
					wifiManager.saveConfiguration();
				}
			}
			((WLANSelectorActivity) activity).onGroupClick2(groupPosition, module);
			// The typed username travels on the module into connectModule.
			module.setUsername(input_phone_str);
			((WLANSelectorActivity) activity).connectModule(module, input_pwd_str, WifiUtils.getConnectedSsid(activity));
		} else {
			((WLANSelectorActivity) activity).onGroupClick2(groupPosition, module);
			module.setUsername(input_phone_str);
			((WLANSelectorActivity) activity).connectModule(module, input_pwd_str, WifiUtils.getConnectedSsid(activity));
			// Without a saved configuration, the connect starts first, and the username and
			// password preferences are written afterwards with the typed values, empty ones
			// included.
			CMCCKeyValueList mCMCCKeyValueList = new CMCCKeyValueList();
			CMCCEntity mCMCCEntity4 = new CMCCEntity();
			if ("CMCC-AUTO".equals(module.SSID)) {
				mCMCCEntity4.setKey("encrypted_cmccauto_username");
			} else {
				mCMCCEntity4.setKey("encrypted_cmccpeap_username");
			}
			mCMCCEntity4.setValue(input_phone_str);
			mCMCCKeyValueList.getUpdateList().add(mCMCCEntity4);

			CMCCEntity mCMCCEntity5 = new CMCCEntity();
			if ("CMCC-AUTO".equals(module.SSID)) {
				mCMCCEntity5.setKey("encrypted_cmccauto_password");
			} else {
				mCMCCEntity5.setKey("encrypted_cmccpeap_password");
			}
			mCMCCEntity5.setValue(input_pwd_str);
			mCMCCKeyValueList.getUpdateList().add(mCMCCEntity5);

			((CMCCApplication) activity.getApplication()).updatePerferce(mCMCCKeyValueList);
		}
	}

	/**
	 * Common path for the CMCC, CMCC-EDU and roaming form: saves credentials through
	 * saveCredentials, logs the remember and auto-login choices, then logs in in static or dynamic
	 * mode. Roaming modules, and CMCC while the connection state is roaming, go through
	 * roamingLogin and its daily tip. Every other network calls onGroupClick2 and
	 * connectWithCredentials directly.
	 */
	private void loginWithOptions(MScanResultModule module, EditText phone, EditText password, int groupPosition, CheckBox auto_login, CheckBox remeber_pwd,
			final int currMode) {
		String input_pwd_str = "";
		if (password.getText() == null) {
			input_pwd_str = "";
		} else {
			input_pwd_str = password.getText().toString().trim();
		}

		String input_Moblie_str = "";

		if (phone.getText() == null) {
			input_Moblie_str = "";
		} else {
			input_Moblie_str = phone.getText().toString().trim();
		}

		saveCredentials(module, currMode, input_Moblie_str, input_pwd_str, remeber_pwd.isChecked(), auto_login.isChecked());

		CMCCManager cmccManager = ((CMCCApplication) activity.getApplication()).getCMCCManager();

		// An unchecked remember box and a checked auto-login box are each logged to the same three
		// analytics calls.
		if (!remeber_pwd.isChecked()) {
			cmccManager.mobclickAgentOnEvent(activity, "notRemeberPassword", null);
			CmccWifiUtils.logEvent(activity, "notRemeberPassword", new String[] { "" });
			MobileAgent.onEvent(activity, "notRemeberPassword");
		}

		if (auto_login.isChecked()) {
			cmccManager.mobclickAgentOnEvent(activity, "autoLogin", null);
			CmccWifiUtils.logEvent(activity, "autoLogin", new String[] { "" });
			MobileAgent.onEvent(activity, "autoLogin");
		}

		// The login click is logged here for a non-roaming module, or for CMCC while the state is
		// not roaming; roamingLogin logs its own click when it connects.
		if ((!module.isRoaming()) || (module.SSID.equals("CMCC") && !cmccManager.getCmccState().isRoaming())) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("ssidName", module.SSID);
			cmccManager.mobclickAgentOnEvent(activity, "clickLoginBtn", map);
			MobileAgent.onEvent(activity, "clickLoginBtn");
			CmccWifiUtils.logEvent(activity, "click_login_ssid", new String[] { module.SSID });
		}

		// Any mode other than PASSWORD_MODE_STATIC is sent with the dynamic mode string.
		if (currMode == ConstantDefine.PASSWORD_MODE_STATIC) {
			if (module.isRoaming() || (module.SSID.equals("CMCC") && cmccManager.getCmccState().isRoaming())) {
				roamingLogin(module.SSID, input_Moblie_str, input_pwd_str, "password_mode_static");
			} else {
				((WLANSelectorActivity) activity).onGroupClick2(groupPosition, module);
				((WLANSelectorActivity) activity).connectWithCredentials(module.SSID, input_Moblie_str, input_pwd_str, "password_mode_static");
			}
		} else {
			if (module.isRoaming() || (module.SSID.equals("CMCC") && cmccManager.getCmccState().isRoaming())) {
				roamingLogin(module.SSID, input_Moblie_str, input_pwd_str, "password_mode_dynamic");
			} else {
				((WLANSelectorActivity) activity).onGroupClick2(groupPosition, module);
				((WLANSelectorActivity) activity).connectWithCredentials(module.SSID, input_Moblie_str, input_pwd_str, "password_mode_dynamic");
			}
		}
	}

	/**
	 * Same as loginWithOptions without the roaming branch. Credentials are saved, the checkbox
	 * choices logged, and the login click logged when the SSID is CMCC-WEB. The activity then logs
	 * in in static mode, or in dynamic mode for any other value.
	 */
	private void loginCmccWeb(MScanResultModule module, EditText phone, EditText password, int groupPosition, CheckBox auto_login, CheckBox remeber_pwd, final int currMode) {
		String input_pwd_str = "";
		if (password.getText() == null) {
			input_pwd_str = "";
		} else {
			input_pwd_str = password.getText().toString().trim();
		}

		String input_Moblie_str = "";
		if (phone.getText() == null) {
			input_Moblie_str = "";
		} else {
			input_Moblie_str = phone.getText().toString().trim();
		}

		saveCredentials(module, currMode, input_Moblie_str, input_pwd_str, remeber_pwd.isChecked(), auto_login.isChecked());

		CMCCManager cmccManager = ((CMCCApplication) activity.getApplication()).getCMCCManager();
		if (!remeber_pwd.isChecked()) {
			cmccManager.mobclickAgentOnEvent(activity, "notRemeberPassword", null);
			CmccWifiUtils.logEvent(activity, "notRemeberPassword", new String[] { "" });
			MobileAgent.onEvent(activity, "notRemeberPassword");
		}
		if (auto_login.isChecked()) {
			cmccManager.mobclickAgentOnEvent(activity, "autoLogin", null);
			CmccWifiUtils.logEvent(activity, "autoLogin", new String[] { "" });
			MobileAgent.onEvent(activity, "autoLogin");
		}

		if ("CMCC-WEB".equals(module.SSID)) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("ssidName", module.SSID);
			cmccManager.mobclickAgentOnEvent(activity, "clickLoginBtn", map);
			MobileAgent.onEvent(activity, "clickLoginBtn");
			CmccWifiUtils.logEvent(activity, "click_login_ssid", new String[] { module.SSID });
		}

		if (currMode == ConstantDefine.PASSWORD_MODE_STATIC) {

			((WLANSelectorActivity) activity).onGroupClick2(groupPosition, module);
			((WLANSelectorActivity) activity).connectWithCredentials(module.SSID, input_Moblie_str, input_pwd_str, "password_mode_static");
		} else {

			((WLANSelectorActivity) activity).onGroupClick2(groupPosition, module);
			((WLANSelectorActivity) activity).connectWithCredentials(module.SSID, input_Moblie_str, input_pwd_str, "password_mode_dynamic");
		}
	}

	/**
	 * Styles a login button from the security check state. Checking and unknown disable it with
	 * the disabled background; unsafe, safe and unchecked enable it. A null state, or a view that
	 * is not a Button, leaves it as it was.
	 */
	public void updateLoginButton(SecurityState secureState, View wlanItem) {

		if (!(wlanItem instanceof Button) || secureState == null) {
			return;
		}
		Button btnLogin = (Button) wlanItem;

		if (SecurityState.CHECKING == secureState) {
			btnLogin.setBackgroundResource(R.drawable.btn_login_disable);
			btnLogin.setEnabled(false);
		} else if (SecurityState.UNSAFE == secureState) {
			btnLogin.setBackgroundResource(R.drawable.btn_login_selector);
			btnLogin.setEnabled(true);
		} else if (SecurityState.UNKNOW == secureState) {
			btnLogin.setBackgroundResource(R.drawable.btn_login_disable);
			btnLogin.setEnabled(false);
		} else if (SecurityState.SAFE == secureState) {
			btnLogin.setBackgroundResource(R.drawable.btn_login_selector);
			btnLogin.setEnabled(true);
		} else if (SecurityState.UNCHECK == secureState) {
			btnLogin.setBackgroundResource(R.drawable.btn_login_selector);
			btnLogin.setEnabled(true);
		}
	}
}
