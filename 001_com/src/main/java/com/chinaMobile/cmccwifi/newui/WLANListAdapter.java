/*
 * Backs an expandable list of scanned Wi-Fi networks: each ScanResultListItem is one group row,
 * and placeholder NullScanResultModule entries render as section titles with no child.
 * getGroupView draws a real row's name, signal icon and status line from its connection
 * DetailedState and SecurityState. getChildView builds the single child of a real row: an inline
 * login form chosen by SSID and security type. Its holder is cached in tagMap (or in
 * cmccEAPLoginView) and registered with the hosting WLANSelectorActivity. The form's buttons check
 * the input and then call privateApToConnect, autoApToConnect, cmccEduApToConnect or
 * cmccWebApToConnect, which save credentials through savePhonePwd or updatePerferce and hand off
 * to the activity's groupClick, setEnableNetWork or enterStatePageToLogin. mActivity is cast to
 * WLANSelectorActivity throughout, so hosting the adapter in any other activity throws
 * ClassCastException once a child is bound.
 */
package com.chinamobile.cmccwifi.newui;

import android.app.Activity;
import android.app.Dialog;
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

import com.chinamobile.cmccwifi.activity.HotAroundListActivity;
import com.chinamobile.cmccwifi.activity.MainActivity;
import com.chinamobile.cmccwifi.R;
import com.chinamobile.cmccwifi.business.NotificationHelper;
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
import com.chinamobile.cmccwifi.event.OnButtonClickListener;
import com.chinamobile.cmccwifi.manager.CMCCApplication;
import com.chinamobile.cmccwifi.manager.CMCCManager;
import com.chinamobile.cmccwifi.provider.CMCCProviderHelper;
import com.chinamobile.cmccwifi.utils.AccountHelper;
import com.chinamobile.cmccwifi.utils.RoamingTools;
import com.chinamobile.cmccwifi.utils.RunLogCat;
import com.chinamobile.cmccwifi.utils.ToastUtil;
import com.chinamobile.cmccwifi.utils.Utils;
import com.chinamobile.cmccwifi.utils.WLANUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WLANListAdapter extends BaseExpandableListAdapter {

    /**
     * Log tag. Several blocks in getChildView declare a local holder variable also named tag, so a
     * Log call reaches this field only when it sits outside those blocks, as the ones in
     * getChildView do.
     */
    private String tag = WLANListAdapter.class.getSimpleName();
    private Activity mActivity;
    private WifiManager mWifiManager;
    private List<ScanResultListItem> mScanResults;
    /**
     * Holder for the child of a "CMCC" row whose security is EAP. It is kept apart from tagMap, so
     * tagMap.clear() never drops it. Each later bind reattaches it to the new view with initView,
     * and MSG_CMCC_UPDATEVIEW refreshes it without a map lookup.
     */
    private CmccPEALoginView cmccEAPLoginView;
    private CMCCManager mManager;
    /**
     * One-shot flag set from outside through setConningCMCC_FREE. When updateGroupView draws a
     * CMCC_FREE or cached org row in a disconnected state while the flag is true, it clears the
     * flag and uploads a single "cmccfreeConnectFail" event.
     */
    private boolean isConningCMCC_FREE;
    /**
     * Child view holders keyed by SSID. Every put in getChildView comes right after
     * tagMap.clear(), so the map holds at most one entry: the holder of the last child form
     * created. A lookup for any other SSID misses, a new holder is made, and the previous one is
     * dropped.
     */
    private Map<String, Object> tagMap=new HashMap<String, Object>();
    /**
     * Message codes for mHandler. Each message carries an MScanResultModule in obj, and the code
     * picks which holder type the map entry for that SSID is cast to before updateView runs.
     * getChildView posts codes 1, 3 and 4.
     */
    private static final int MSG_CMCC_AUTO_UPDATEVIEW = 1;
    private static final int MSG_CMCC_UPDATEVIEW = 2;
    private static final int MSG_PRIVATE_UPDATEVIEW = 3;
    private static final int MSG_FREE_UPDATEVIEW = 4;
    private static final int MSG_WEB_UPDATEVIEW = 5;
    /**
     * The no-argument Handler constructor binds to the looper of the thread that builds the
     * adapter. Posting updates here defers the holder's updateView to a later pass of the message
     * loop, after the getChildView call that posted it has returned.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                super.handleMessage(msg);
                // Every case casts obj to MScanResultModule, so messages without a payload are
                // dropped here.
                if (msg == null || msg.obj == null) {
                    return;
                }
                switch (msg.what) {
                case MSG_CMCC_AUTO_UPDATEVIEW:
                    MScanResultModule scanResult = (MScanResultModule) msg.obj;
                    // The lookup is by the message's SSID when the message is handled, not when it
                    // was sent. If another form has since cleared and refilled tagMap, the lookup
                    // misses and the update is skipped.
                    if (tagMap.get(scanResult.SSID)!=null && (CmccAutoLoginView) tagMap.get(scanResult.SSID) != null) {
                        ((CmccAutoLoginView) tagMap.get(scanResult.SSID)).updateView(scanResult);
                    }
                    break;
                case MSG_CMCC_UPDATEVIEW:
                    MScanResultModule scanResultCmcc = (MScanResultModule) msg.obj;
                    // The EAP variant of "CMCC" is routed to the dedicated cmccEAPLoginView field.
                    // Open "CMCC" and "CMCC-EDU" go through tagMap.
                    if ("CMCC".equals(scanResultCmcc.SSID) && "EAP".equals(WLANUtils.getScanResultSecurity(scanResultCmcc.capabilities))) {
                        cmccEAPLoginView.updateView(scanResultCmcc);
                        break;
                    } else {
                        if (tagMap.get(scanResultCmcc.SSID)!=null && ("CMCC".equals(scanResultCmcc.SSID) || "CMCC-EDU".equals(scanResultCmcc.SSID))) {
                            ((CmccLoginView) tagMap.get(scanResultCmcc.SSID)).updateView(scanResultCmcc);
                        }
                    }
                    break;
                case MSG_PRIVATE_UPDATEVIEW:
                    MScanResultModule scanResultPrivate = (MScanResultModule) msg.obj;
                        ((PrivateApLoginView) tagMap.get(scanResultPrivate.SSID)).updateView(scanResultPrivate);
                    break;
                case MSG_FREE_UPDATEVIEW:
                    MScanResultModule scanResultFree = (MScanResultModule) msg.obj;
                        if (tagMap.get(scanResultFree.SSID)!=null) {
                            ((FreeLoginView) tagMap.get(scanResultFree.SSID)).updateView(scanResultFree);
                        }
                    break;
                case MSG_WEB_UPDATEVIEW:
                    MScanResultModule scanResultWeb = (MScanResultModule) msg.obj;
                        ((CmccWebLoginView) tagMap.get(scanResultWeb.SSID)).updateView(scanResultWeb);
                    break;
                default:
                    break;
                }
            } catch (Exception e) {
            }
        }
    };

    /**
     * Only stores collaborators. mScanResults stays null until setListitem is called, so
     * getGroupCount and the view methods must not run before that.
     */
    public WLANListAdapter(Activity activity, CMCCManager manager) {
        super();
        mActivity = activity;
        mWifiManager = (WifiManager) mActivity.getSystemService(mActivity.WIFI_SERVICE);
        mManager = manager;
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
     * Swaps in the caller's list by reference and calls notifyDataSetChanged so the list view
     * queries counts and views again. The lock only excludes other synchronized callers on this
     * adapter; the getters and view methods read mScanResults without it.
     */
    public synchronized void setListitem(List<ScanResultListItem> nodes) {
        mScanResults = nodes;
        notifyDataSetChanged();
    }

    public List<ScanResultListItem> getScanResults() {
        return mScanResults;
    }

    /**
     * Throws NullPointerException if setListitem has not been called yet.
     */
    @Override
    public int getGroupCount() {
        return mScanResults.size();
    }

    /**
     * Placeholder title rows have no child. Every real network row has exactly one child, its
     * login form, which is why getChildView ignores childPosition.
     */
    @Override
    public int getChildrenCount(int groupPosition) {
        ScanResultListItem scanResult = mScanResults.get(groupPosition);
        return (scanResult.getScanResult() instanceof NullScanResultModule) ? 0 : 1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groupPosition > mScanResults.size() ? null : (ScanResultListItem) mScanResults.get(groupPosition);
    }

    /**
     * Each group has at most one child, so the child is the group's item itself, whatever
     * childPosition is.
     */
    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return (ScanResultListItem) mScanResults.get(groupPosition);
    }

    /**
     * Ids are the positions themselves, so an id names a slot in the current list rather than a
     * particular network.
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

    /**
     * Shows the loading drawable and attaches the R.anim.roate animation with a
     * LinearInterpolator, so the spin runs at a constant speed rather than easing in and out.
     * setAnimation attaches it to the view, which plays it as it draws.
     */
    public void startAnimation(ImageView rightImage) {
        rightImage.setImageResource(R.drawable.loading);
        Animation animation = AnimationUtils.loadAnimation(mActivity, R.anim.roate);
        LinearInterpolator lin = new LinearInterpolator();
        animation.setInterpolator(lin);
        rightImage.setAnimation(animation);
    }

    /**
     * Puts back the up or down arrow to match the group's expansion and clears any spin left by
     * startAnimation. This matters because group views are recycled between rows in different
     * states.
     */
    public void stopAnimation(ImageView rightImage, boolean isExpand) {
        if (isExpand) {
            rightImage.setImageResource(R.drawable.ico_up);
        } else {
            rightImage.setImageResource(R.drawable.ico_down);
        }
        rightImage.clearAnimation();
    }

    public void setConningCMCC_FREE(boolean isConningCMCC_FREE) {
        this.isConningCMCC_FREE = isConningCMCC_FREE;
    }

    /**
     * Clears focus from whatever view holds it in the activity, such as an input field in an
     * expanded child, before rebinding. Placeholder rows always inflate a fresh title layout. Real
     * rows reuse convertView only if it contains wlan_ssid, because a recycled title layout lacks
     * the ap_item widgets.
     */
    @Override
    public View getGroupView(final int groupPosition, final boolean isExpanded, View convertView, ViewGroup parent) {
        View currentFocus = mActivity.getCurrentFocus();
        if (currentFocus != null) {
            currentFocus.clearFocus();
        }
        ScanResultListItem item = mScanResults.get(groupPosition);
        MScanResultModule scanResult = item.getScanResult();
        View v = null;
        if (scanResult instanceof NullScanResultModule) {
            LayoutInflater linf = LayoutInflater.from(mActivity);
            v = linf.inflate(R.layout.title_of_morewifi, null);
            // The extra no_cmccwifi banner is added only when the very first row is a non-header
            // placeholder, so it shows only when no row comes before the "more wifi" title.
            if (groupPosition == 0 && !((NullScanResultModule) scanResult).isHeader()) {
                View nocmcc = linf.inflate(R.layout.no_cmccwifi, null);
                Button btn = (Button) nocmcc.findViewById(R.id.show_hotinfo);
                btn.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Walks up the activity nesting: WLANSelectorActivity, its parent
                        // WLANActivityGroup, then that group's parent MainActivity. Only when the
                        // whole chain matches does it report "noCmccHotQuery" and start
                        // HotAroundListActivity from MainActivity. Any other nesting makes the
                        // button do nothing.
                        if (mActivity instanceof WLANSelectorActivity) {
                            Activity parent = ((WLANSelectorActivity) mActivity).getParent();
                            if (parent instanceof WLANActivityGroup) {
                                parent = parent.getParent();
                                if (parent instanceof MainActivity) {
                                    mManager.mobclickAgentOnEvent(mActivity, "noCmccHotQuery", null);
                                    Intent intent = new Intent(parent, HotAroundListActivity.class);
                                    parent.startActivity(intent);
                                }
                            }
                        }
                    }
                });
                LinearLayout root = (LinearLayout) v.findViewById(R.id.root);
                root.addView(nocmcc, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            }
            v.findViewById(R.id.more_wifi).setBackgroundResource(R.drawable.list_bg1);
            TextView txt = (TextView) v.findViewById(R.id.middle_text);
            // isHeader chooses the title text: a header gets cmcc_wifi, any other placeholder gets
            // more_wifi.
            if (!((NullScanResultModule) scanResult).isHeader()) {
                txt.setText(R.string.more_wifi);
            }else{
                txt.setText(R.string.cmcc_wifi);
            }
        } else {
            v = ((convertView == null) || (convertView.findViewById(R.id.wlan_ssid) == null)) ? LayoutInflater.from(mActivity)
                    .inflate(R.layout.ap_item, null) : convertView;
            // Picks the row background. Expanded rows use the expand selector. The last row, or a
            // row followed by a placeholder, uses the bottom selector so a visual section ends
            // there. Example: for [header, CMCC, CMCC-EDU, more-title, X], a collapsed CMCC-EDU at
            // index 2 gets the bottom style because index 3 is a placeholder.
            if (isExpanded) {
                v.setBackgroundResource(R.drawable.ap_list_expand_selector);
            } else if (groupPosition == mScanResults.size() - 1) {
                v.setBackgroundResource(R.drawable.ap_list_bottom_selector);
            } else if (mScanResults.get(groupPosition + 1).getScanResult() instanceof NullScanResultModule) {
                v.setBackgroundResource(R.drawable.ap_list_bottom_selector);
            } else {
                v.setBackgroundResource(R.drawable.ap_list_normal_selector);
            }
            updateGroupView(v, item, isExpanded);
        }
        return v;
    }

    /**
     * Fills the SSID, signal icon and capability text, then chooses the status line and right icon
     * from the DetailedState. Connecting states get a spinner. The disconnected group gets a
     * reconnect hint and a click handler. CONNECTED gets the login or security status. Any other
     * state, including null, gets a per-SSID description. Finally the row padding depends on
     * whether the status line ended up visible.
     */
    private void updateGroupView(View v, final ScanResultListItem item, final boolean isExpanded) {
        final MScanResultModule scanResult = item.getScanResult();
        TextView ssidName = (TextView) v.findViewById(R.id.wlan_ssid);
        final TextView wlanTypeDesp = (TextView) v.findViewById(R.id.wlan_ssid_desp);
        ImageView wlanIcon = (ImageView) v.findViewById(R.id.wifi_icon);
        TextView wlan_capability = (TextView) v.findViewById(R.id.wlan_capability);
        SecurityState securityState = scanResult.getSecureState();
        ssidName.setText(scanResult.SSID);
        wlanIcon.setImageResource(getWLANIcon(scanResult));
        wlan_capability.setText(scanResult.capabilities);

        final ImageView image = (ImageView) v.findViewById(R.id.right_icon);
        // Group views are recycled, so any click handler left on the right icon is cleared first.
        // Only the disconnected branch installs a new one.
        image.setOnClickListener(null);
        // A null state fails every == test below and lands in the final else branch, where the
        // per-SSID description is shown.
        NetworkInfo.DetailedState state = scanResult.getmState();
        scanResult.getmShowState();
        Utils.writeLog("updateGroupView DetailedState=" + state);
        // AUTHENTICATING, CONNECTING and OBTAINING_IPADDR all show the same "connecting" text and
        // start the spinner on the right icon.
        if (state == NetworkInfo.DetailedState.AUTHENTICATING || state == NetworkInfo.DetailedState.CONNECTING
                || state == NetworkInfo.DetailedState.OBTAINING_IPADDR) {
            wlanTypeDesp.setTextColor(mActivity.getResources().getColor(R.color.color_329af3));
            wlanTypeDesp.setVisibility(View.VISIBLE);
            wlanTypeDesp.setText(mActivity.getString(R.string.network_connecting));
            Utils.writeLog(mActivity.getString(R.string.network_connecting) + tag);
            startAnimation(image);
        } else {
            stopAnimation(image, isExpanded);
            if (state == NetworkInfo.DetailedState.DISCONNECTED || state == NetworkInfo.DetailedState.DISCONNECTING
                    || state == NetworkInfo.DetailedState.FAILED || state == NetworkInfo.DetailedState.SUSPENDED) {
                wlanTypeDesp.setTextColor(mActivity.getResources().getColor(R.color.color_329af3));
                wlanTypeDesp.setVisibility(View.VISIBLE);

                // These networks use a login-page flow: "CMCC" with Open security, "CMCC-EDU",
                // CMCC_FREE, org networks and "CMCC-WEB". They all get the same fixed reconnect
                // hint and the reconnect icon.
                if (("CMCC".equals(scanResult.SSID) && "Open".equals(WLANUtils.getScanResultSecurity(scanResult.capabilities)))
                        || "CMCC-EDU".equals(scanResult.SSID) || Constant.CMCC_FREE.equals(scanResult.SSID) || scanResult.isOrg()|| "CMCC-WEB".equals(scanResult.SSID)) {

                    // The failure event applies only to CMCC_FREE or SSIDs present in the
                    // manager's org SSID cache, and only while isConningCMCC_FREE is set.
                    if (Constant.CMCC_FREE.equals(scanResult.SSID) || mManager.getOrgSsidCache().containsKey(scanResult.SSID)) {
                        // The flag is cleared before uploading, so later redraws of the same
                        // disconnected row do not upload the event again.
                        if (isConningCMCC_FREE) {
                            isConningCMCC_FREE = false;
                            EventInfoModule moudle = new EventInfoModule();
                            moudle.setInfId("cmccfreeConnectFail");
                            moudle.setEventId("-1");
                            String phonenum = "";
                            // The event's phone number comes from Utils.getCMCCFreePhoneNum for
                            // CMCC_FREE, or from the cached GovBusinessStatusModule for an org
                            // SSID. It stays "" when no cached status exists.
                            if (Constant.CMCC_FREE.equals(scanResult.SSID)) {
                                phonenum = Utils.getCMCCFreePhoneNum(mManager);
                            } else {
                                GovBusinessStatusModule govInfo = (GovBusinessStatusModule) mManager.getOrgStateCache().get(scanResult.SSID);
                                if (govInfo != null) {
                                    phonenum = govInfo.getPhone_num();
                                }
                            }
                            EventInfoModule.uploadEventInfo(mActivity, scanResult.SSID, phonenum, moudle, null,
                                    null, null);
                        }
                    }
                    wlanTypeDesp.setText("网络已断开，点击重新连接");
                    image.setImageResource(R.drawable.ico_reconnect);
                }else if ("CMCC-AUTO".equals(scanResult.SSID) || ("CMCC".equals(scanResult.SSID)
                        && "EAP".equals(WLANUtils.getScanResultSecurity(scanResult.capabilities)))) {
                    // For "CMCC-AUTO" and EAP "CMCC", only FAILED shows a retry message. The other
                    // disconnected states show the gray cmcc_auto_explain text. The right icon
                    // keeps the arrow from stopAnimation rather than the reconnect icon.
                    if (NetworkInfo.DetailedState.FAILED == state) {
                        wlanTypeDesp.setText("网络连接失败,请重试");
                    } else {
                        wlanTypeDesp.setTextColor(mActivity.getResources().getColor(R.color.gray99));
                        wlanTypeDesp.setText(R.string.cmcc_auto_explain);
                    }
                } else {
                    // Every other network gets a fixed hint about retrying or long-pressing to
                    // edit the configuration, plus the reconnect icon.
                    wlanTypeDesp.setText("连接失败,重试或长按修改配置");
                    image.setImageResource(R.drawable.ico_reconnect);
                }
                // Installed for every row in the disconnected group, including "CMCC-AUTO" and EAP
                // "CMCC". A reconnectInList result of 1 or 2 hands the scan result to the activity
                // through setSetEnableNetscanResult. -1 shows a toast naming the SSID. Any other
                // value does nothing.
                image.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        int result = WLANUtils.reconnectInList(mActivity, scanResult);
                        if (result == 2 || result == 1) {
                            ((WLANSelectorActivity) mActivity).setSetEnableNetscanResult(scanResult);
                        } else if (result == -1) {
                            ToastUtil.showShortTip(((WLANSelectorActivity) mActivity), "连接失败，无" + scanResult.SSID + "信号");
                        }

                    }

                });

            } else if (state == NetworkInfo.DetailedState.CONNECTED) {
                stopAnimation(image, isExpanded);
                wlanTypeDesp.setTextColor(mActivity.getResources().getColor(R.color.color_329af3));
                // The CONNECTED state alone does not change the text. The status line is set only
                // when WLANUtils.isAPConnected confirms this SSID and capability pair is the
                // current access point; otherwise this branch leaves the status line as it was.
                boolean isConn = WLANUtils.isAPConnected(mActivity, item.getScanResult().SSID,
                        item.getScanResult().capabilities);
                if (isConn) {
                    wlanTypeDesp.setVisibility(View.VISIBLE);
                    if (("CMCC".equals(item.getScanResult().SSID) && "Open".equals(WLANUtils.getScanResultSecurity(item.getScanResult().capabilities)))
                            || ("CMCC-EDU".equals(item.getScanResult().SSID))
                            || (Constant.CMCC_FREE.equals(item.getScanResult().SSID)) || scanResult.isOrg() || "CMCC-WEB".equals(item.getScanResult().SSID)
                            || item.getScanResult().isRoaming()) {
                        // isLogin selects the logged-in hint and ready icon. For non-roaming
                        // networks, the activity's checkCanBeReturnBack is also called on each
                        // such redraw.
                        if (item.getScanResult().isLogin) {
                            if (!scanResult.isRoaming()) {
                                Log.i(tag, "查看条件是否达到恢复");
                                ((WLANSelectorActivity) mActivity).checkCanBeReturnBack();
                            }
                            wlanTypeDesp.setText("网络已登录，点击查看详情");
                            image.setImageResource(R.drawable.ico_ready);
                        } else {
                            // Not yet logged in on CMCC_FREE or an org network: an expanded row
                            // asks the user to verify identity first. A collapsed row shows
                            // CMCC_FREE_NAME or the org description instead.
                            if(Constant.CMCC_FREE.equals(item.getScanResult().SSID) || scanResult.isOrg()){
                                if(isExpanded){
                                    wlanTypeDesp.setTextColor(mActivity.getResources().getColor(R.color.color_329af3));
                                    wlanTypeDesp.setText("请先验证身份，后续自动登录");
                                }else{
                                    if(Constant.CMCC_FREE.equals(item.getScanResult().SSID)){
                                        wlanTypeDesp.setTextColor(mActivity.getResources().getColor(R.color.gray99));
                                        wlanTypeDesp.setText(Constant.CMCC_FREE_NAME);
                                    }else if(scanResult.isOrg()){
                                        wlanTypeDesp.setText(scanResult.orgDescription);
                                    }
                                }
                            }else{
                                // Maps the SecurityState to a status string: CHECKING, UNSAFE,
                                // UNKNOW (shown as "connecting"), SAFE and UNCHECK each have their
                                // own resource. A null state sets no text.
                                if(securityState != null&& SecurityState.CHECKING==securityState){
                                    wlanTypeDesp.setText(mActivity.getString(R.string.security_checking));
                                }else if(securityState != null&& SecurityState.UNSAFE==securityState){
                                    wlanTypeDesp.setText(mActivity.getString(R.string.unsafe));
                                }else if(securityState != null&& SecurityState.UNKNOW==securityState){
                                    wlanTypeDesp.setText(mActivity.getString(R.string.network_connecting));
                                    Utils.writeLog(mActivity.getString(R.string.network_connecting) + "updateGroupView");
                                }else if(securityState != null&& SecurityState.SAFE==securityState){
                                    wlanTypeDesp.setText(mActivity.getString(R.string.prepared_for_login));
                                }else if(securityState != null&& SecurityState.UNCHECK==securityState){
                                    wlanTypeDesp.setText(mActivity.getString(R.string.prepare_to_login));
                                }
                                // Clears the notification keyed by
                                // R.drawable.status_bar_switch_apps_wifi_on each time such a
                                // connected, not-logged-in portal row is drawn.
                                NotificationHelper.clearNotification(mActivity, R.drawable.status_bar_switch_apps_wifi_on);
                            }
                        }
                    } else {
                        // Connected networks without a login step only show a fixed "connected"
                        // text and the ready icon.
                        wlanTypeDesp.setText("网络已连接");
                        image.setImageResource(R.drawable.ico_ready);
                    }
                }
            } else {
                // Order matters in this chain. EAP "CMCC" is tested before plain "CMCC" so it gets
                // the auto explanation. "CMCC", "CMCC-AUTO", "CMCC-EDU", CMCC_FREE and org are
                // tested before isRoaming, so a roaming network with one of those names keeps its
                // own text. Unmatched networks hide the line.
                stopAnimation(image, isExpanded);
                wlanTypeDesp.setTextColor(mActivity.getResources().getColor(R.color.gray99));
                if ("CMCC".equals(scanResult.SSID)
                        && "EAP".equals(WLANUtils.getScanResultSecurity(scanResult.capabilities))) {
                    wlanTypeDesp.setVisibility(View.VISIBLE);
                    wlanTypeDesp.setText(R.string.cmcc_auto_explain);
                } else if (scanResult.SSID.equals("CMCC")) {
                    wlanTypeDesp.setVisibility(View.VISIBLE);
                    wlanTypeDesp.setText(R.string.cmcc_explain);
                } else if (scanResult.SSID.equals("CMCC-AUTO")) {
                    wlanTypeDesp.setVisibility(View.VISIBLE);
                    wlanTypeDesp.setText(R.string.cmcc_auto_explain);
                } else if (scanResult.SSID.equals("CMCC-EDU")) {
                    wlanTypeDesp.setVisibility(View.VISIBLE);
                    wlanTypeDesp.setText(R.string.cmcc_edu_explain);
                } else if (scanResult.SSID.equals(Constant.CMCC_FREE)) {
                    wlanTypeDesp.setVisibility(View.VISIBLE);
                    wlanTypeDesp.setText(Constant.CMCC_FREE_NAME);
                    wlanTypeDesp.setTextColor(mActivity.getResources().getColor(R.color.gray99));
                } else if (scanResult.isOrg()) { // 政务网
                    wlanTypeDesp.setVisibility(View.VISIBLE);
                    wlanTypeDesp.setText(scanResult.orgDescription);
                    wlanTypeDesp.setTextColor(mActivity.getResources().getColor(R.color.color_329af3));
                } else if (!scanResult.SSID.equals("CMCC") && scanResult.isRoaming()) {
                    wlanTypeDesp.setVisibility(View.VISIBLE);
                    wlanTypeDesp.setText(R.string.chinamobile_partner_hot);
                } else if ("CMCC-WEB".equals(scanResult.SSID)) {
                    wlanTypeDesp.setVisibility(View.VISIBLE);
                    wlanTypeDesp.setText(R.string.cmcc_explain);
                } else {
                    wlanTypeDesp.setVisibility(View.GONE);
                }
            }
        }
        // The row padding depends on whether the status line is shown: 5dp top and bottom when it
        // is visible, 16dp when it is gone. Both rows then end up about the same height.
        int padding = wlanTypeDesp.getVisibility() == View.VISIBLE ? 5 : 16;
        v.setPadding(0, Utils.dip2px(mActivity, padding), 0, Utils.dip2px(mActivity, padding));
    }

    /**
     * Chooses the signal icon. For secured networks it also records on the scan result which saved
     * configuration matches. Open networks use the plain icons. A secured network that matches a
     * saved configuration by readable SSID and security gets the unlock icons, and that entry's
     * networkId is stored on the scan result. Otherwise it gets the lock icons and networkId -1,
     * so every redraw refreshes that id.
     */
    private int getWLANIcon(MScanResultModule scanResult) {
        // With 4 levels, WifiManager.calculateSignalLevel returns 0 to 3, one for each icon in a
        // set. The ">= 3" tests catch the top level.
        int level = WifiManager.calculateSignalLevel(scanResult.level, 4);
        boolean isConfiged = false;
        String security = WLANUtils.getScanResultSecurity(scanResult);
        if ("Open".equals(security)) {
            if (level == 0) {
                return R.drawable.ico_wifi_00;
            } else if (level == 1) {
                return R.drawable.ico_wifi_01;
            } else if (level == 2) {
                return R.drawable.ico_wifi_02;
            } else if (level >= 3) {
                return R.drawable.ico_wifi_03;
            }
        } else {
            // getConfiguredNetworks can return null. The code treats null as having no saved
            // networks, which leads to the lock icons.
            List<WifiConfiguration> wifis = mWifiManager.getConfiguredNetworks();
            if (wifis != null) {
                for (WifiConfiguration wifi : wifis) {
                    String ssid = WLANUtils.getHumanReadableSsid(wifi.SSID);
                    if (scanResult.SSID.equals(ssid)) {
                        if (WLANUtils.matchWifiConfiguration(wifi, scanResult.capabilities)) {
                            isConfiged = true;
                            // The first saved entry that matches both SSID and security wins. The
                            // break stops the search, so later duplicates are never considered.
                            scanResult.setNetworkId(wifi.networkId);
                            break;
                        }
                    }
                }
            }
            if (isConfiged) {
                if (level == 0) {
                    return R.drawable.ico_wifi_unlock_00;
                } else if (level == 1) {
                    return R.drawable.ico_wifi_unlock_01;
                } else if (level == 2) {
                    return R.drawable.ico_wifi_unlock_02;
                } else if (level >= 3) {
                    return R.drawable.ico_wifi_unlock_03;
                }
            } else {
                scanResult.setNetworkId(-1);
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
        // Reached only if the level falls outside 0 to 3, since every branch above returns for
        // that range.
        return R.drawable.signal_0;
    }

    /**
     * Picks a form by testing in order: EAP "CMCC"; plain "CMCC", any roaming network, or
     * "CMCC-EDU"; "CMCC-AUTO"; "CMCC-WEB" or any other network that is neither CMCC_FREE nor org;
     * CMCC_FREE or org with a stored phone, which gets no form; finally CMCC_FREE or org without
     * one. Roaming is tested before the "CMCC-AUTO" name, so a roaming "CMCC-AUTO" gets the
     * CmccLoginView form.
     */
    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
            ViewGroup parent) {
        ScanResultListItem item = mScanResults.get(groupPosition);
        final MScanResultModule scanResult = item.getScanResult();
        // The security state is captured when the child is bound. updateBtnState uses it to enable
        // or disable the login button, and it is not re-read when the button is clicked.
        final SecurityState currentSecurityState = scanResult.getSecureState();
        View view;
        if ("CMCC".equals(scanResult.SSID) && "EAP".equals(WLANUtils.getScanResultSecurity(scanResult.capabilities))) {
            // convertView is reused only if its tag is already a CmccPEALoginView. Otherwise the
            // cmcc_peap_login layout is inflated, because holders of other types expect different
            // widgets.
            if ((convertView == null) || (convertView.getTag() == null)
                    || !(convertView.getTag() instanceof CmccPEALoginView)) {
                LayoutInflater linf = LayoutInflater.from(mActivity);
                view = linf.inflate(R.layout.cmcc_peap_login, null);
                // When a PEAP holder already exists, it is moved onto the new view with initView
                // and refreshed with updateView. Only the first bind creates one. Both paths leave
                // cmccEAPLoginView set.
                if(cmccEAPLoginView!=null){
                    view.setTag(cmccEAPLoginView);
                    ((CmccPEALoginView) view.getTag()).initView(view);
                    cmccEAPLoginView.updateView(scanResult);
                }else{
                    CmccPEALoginView tag = new CmccPEALoginView(mActivity, view);
                    view.setTag(tag);
                    cmccEAPLoginView=tag;
                    cmccEAPLoginView.updateView(scanResult);
                }
            } else {
                view = convertView;
                if (cmccEAPLoginView != null) {
                    view.setTag(cmccEAPLoginView);
                    ((CmccPEALoginView) view.getTag()).initView(view);
                    cmccEAPLoginView.updateView(scanResult);
                }else{
                    CmccPEALoginView tag = new CmccPEALoginView(mActivity, view);
                    view.setTag(tag);
                    cmccEAPLoginView=tag;
                    cmccEAPLoginView.updateView(scanResult);
                }
            }

            final MScanResultModule tempScanResult = scanResult;
            final Button login = (Button) view.findViewById(R.id.btn_login);
            // The setter calls that follow make this PEAP holder and scan result the activity's
            // only current form. Every other holder and login button reference is cleared, and the
            // CMCC-AUTO continue flag is reset.
            Button btn_continue_login = (Button) view.findViewById(R.id.btn_continue_login);
            ((WLANSelectorActivity) mActivity).setCmcc_or_edu_login_button(null);
            ((WLANSelectorActivity) mActivity).setIsneed_click_auto_continue(false);
            ((WLANSelectorActivity) mActivity).setPrivateApLoginView(null);
            ((WLANSelectorActivity) mActivity).setCmccLoginView(null);
            ((WLANSelectorActivity) mActivity).setCmccAutoLoginView(null);
            ((WLANSelectorActivity) mActivity).setCmccEAPLoginView((CmccPEALoginView) view.getTag());
            ((WLANSelectorActivity) mActivity).setExpandScanResult(scanResult);
            ((WLANSelectorActivity) mActivity).setFreeLoginView(null);
            ((WLANSelectorActivity) mActivity).setCmccWebLoginView(null);
            // If the system already has a configuration for this SSID and capability pair,
            // btn_continue_login is pressed during binding, so a saved network takes its continue
            // path on every bind.
            WifiConfiguration config = WLANUtils.getConfigBySsidAndCapability(mWifiManager, tempScanResult.SSID,
                    tempScanResult.capabilities);
            EditText passwordExt = (EditText) view.findViewById(R.id.input_password);
            EditText phoneNumExt = (EditText) view.findViewById(R.id.input_phone);

            passwordExt.setOnEditorActionListener(new TextView.OnEditorActionListener() {

                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // The keyboard's Go key submits the
                    // login only when the button is enabled. Returning false lets the IME keep its
                    // default handling.
                    if (actionId == EditorInfo.IME_ACTION_GO) {
                        if (login.isEnabled()) {
                            login.performClick();
                        }
                    }
                    return false;
                }

            });
            if (config != null) {
                btn_continue_login.performClick();
            } else {
                Log.i(tag, "cmcc 自动认证 没配置过");
                // Without a saved configuration: when the activity's menu action is 40 and its
                // pending scan result has this SSID, the fields are pre-filled from AccountHelper
                // account 6. The menu action is then reset to -1 so the pre-fill happens once.
                if (((WLANSelectorActivity) mActivity).getMenu_action() == 40) {
                    if ((((WLANSelectorActivity) mActivity).getSetChangeEnableNetscanResult() != null)
                            && ((WLANSelectorActivity) mActivity).getSetChangeEnableNetscanResult().SSID
                                    .equals(tempScanResult.SSID)) {
                        Account account = AccountHelper.getInstance(mActivity).getAccount(6);
                        RunLogCat.e(WLANSelectorActivity.class.getSimpleName(), "getchildview===" + account.getName());
                        phoneNumExt.setText(account.getName());
                        passwordExt.setText(account.getPwd());
                        ((WLANSelectorActivity) mActivity).setMenu_action(-1);
                    }
                }
            }
            // The listener finds the input fields through v.getParent().getParent(), so the button
            // must stay exactly two levels below the view that contains input_password and
            // input_phone. Changing the layout nesting breaks these lookups.
            login.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    View parentView = (View) v.getParent().getParent();
                    EditText passwordEtx = (EditText) parentView.findViewById(R.id.input_password);
                    EditText phoneNumEtx = (EditText) parentView.findViewById(R.id.input_phone);
                    String connectedAp = WLANUtils.getConnectedAP(mActivity);
                    String password = (passwordEtx.getText() == null) ? "" : passwordEtx.getText().toString().trim();
                    String phoneNum = (phoneNumEtx.getText() == null) ? "" : phoneNumEtx.getText().toString().trim();
                    WifiConfiguration config = WLANUtils.getConfigBySsidAndCapability(mWifiManager, tempScanResult.SSID,
                            tempScanResult.capabilities);
                    // The saved identity is read so that an empty form can fall back to it. Double
                    // quotes are stripped, so a stored "\"abc\"" becomes abc.
                    String identity = null;
                    if (config != null) {
                        identity = WLANUtils.getEAPIdentity(config);
                        if (identity != null && identity.length() > 0) {
                            identity = identity.replace("\"", "");
                        }
                    }
                    // Both fields empty passes only when a saved configuration exists and its
                    // identity is empty; otherwise an alert is shown and focus goes to the phone
                    // field. Phone without password alerts and focuses the password field.
                    // Password without phone alerts and focuses the phone field. Both filled
                    // passes.
                    boolean inputCheck = false;
                    if ((phoneNum == null || phoneNum.length() == 0) && (password == null || password.length() == 0)) {
                        if (config != null && (identity == null || identity.length() == 0)) {
                            inputCheck = true;
                        } else {
                            ((WLANSelectorActivity) mActivity).showAlertDialog(mActivity
                                    .getString(R.string.alert_cmcc_auto_input_empty));
                            phoneNumEtx.requestFocus();
                        }
                    } else {
                        if (phoneNum != null && phoneNum.length() != 0) {
                            if (password == null || password.length() == 0) {
                                ((WLANSelectorActivity) mActivity).showAlertDialog(mActivity
                                        .getString(R.string.alert_cmcc_auto_input_empty));
                                passwordEtx.requestFocus();
                            } else {
                                inputCheck = true;
                            }
                        } else {
                            ((WLANSelectorActivity) mActivity).showAlertDialog(mActivity
                                    .getString(R.string.alert_cmcc_auto_input_empty));
                            phoneNumEtx.requestFocus();
                        }
                    }
                    if (inputCheck) {
                        CMCCManager mManager = ((CMCCApplication) ((WLANSelectorActivity) mActivity).getApplication()).getCMCCManager();
                        // A switch prompt is needed when another SSID is current and either the
                        // manager's connection state reports it as connected, or it is "CMCC" on a
                        // BSSID other than this scan result's. Example: current "CMCC" on a
                        // different BSSID while the user is on the EAP "CMCC" form gives a prompt.
                        boolean isneedShowTip = connectedAp != null && !connectedAp.equals(tempScanResult.SSID)
                                && (mManager.getCmccState().getmConnState().isConnected(mActivity, connectedAp)
                                        || ("CMCC".equals(connectedAp) && !tempScanResult.BSSID.equals(mWifiManager
                                                .getConnectionInfo().getBSSID())
                                        && !"CMCC-EDU".equals(connectedAp)));
                        // The conn_tips text has $source replaced by the current SSID and $goal by
                        // the target SSID. autoApToConnect runs only if the user confirms;
                        // cancelling does nothing.
                        if (isneedShowTip) {
                            ((WLANSelectorActivity) mActivity).createDialogWithChoice(tempScanResult.SSID, mActivity
                                    .getString(R.string.conn_tips).replace("$source", connectedAp)
                                    .replace("$goal", tempScanResult.SSID), true, mActivity.getString(R.string.yes),
                                    mActivity.getString(R.string.no), new OnButtonClickListener() {

                                        @Override
                                        public void onOKClicked() {
                                            autoApToConnect(tempScanResult, phoneNumEtx, passwordEtx, groupPosition);
                                        }

                                        @Override
                                        public void onCancelClicked() {
                                        }
                                    }).show();
                        } else {
                            autoApToConnect(tempScanResult, phoneNumEtx, passwordEtx, groupPosition);
                        }
                    }
                }
            });
            // Set from outside; when true, the continue button is pressed again after the
            // listeners above are in place. Unlike the other branches, this branch does not reset
            // the flag.
            if (((WLANSelectorActivity) mActivity).isIsneed_click_cmcceap_continue()) {
                Log.i(tag, "isIsneed_click_cmcceap_continue="
                        + ((WLANSelectorActivity) mActivity).isIsneed_click_cmcceap_continue());
                btn_continue_login.performClick();// 强制自动登录
            }
        } else if (scanResult.SSID.equals("CMCC") || scanResult.isRoaming() || scanResult.SSID.equals("CMCC-EDU")) {
            // Open "CMCC", "CMCC-EDU" and roaming networks share the cmcc_login layout. A holder
            // cached for the same SSID is reattached with initView. Otherwise tagMap is emptied
            // and the new holder becomes its only entry.
            if ((convertView == null) || (convertView.getTag() == null)
                    || !(convertView.getTag() instanceof CmccLoginView)) {
                LayoutInflater linf = LayoutInflater.from(mActivity);
                view = linf.inflate(R.layout.cmcc_login, null);
                if(tagMap.get(scanResult.SSID)!=null){
                    CmccLoginView tag = (CmccLoginView) tagMap.get(scanResult.SSID);
                    view.setTag(tag);
                    ((CmccLoginView) view.getTag()).initView(view);
                    ((CmccLoginView) tagMap.get(scanResult.SSID)).updateView(scanResult);
                }else{
                    CmccLoginView tag = new CmccLoginView(mActivity, view);
                    view.setTag(tag);
                    tagMap.clear();
                    tagMap.put(scanResult.SSID, tag);
                    ((CmccLoginView) tagMap.get(scanResult.SSID)).updateView(scanResult);
                }
            } else {
                view = convertView;
                if(tagMap.get(scanResult.SSID)!=null){
                    CmccLoginView tag = (CmccLoginView) tagMap.get(scanResult.SSID);
                    view.setTag(tag);
                    ((CmccLoginView) view.getTag()).initView(view);
                    ((CmccLoginView) tagMap.get(scanResult.SSID)).updateView(scanResult);
                }else{
                    CmccLoginView tag = new CmccLoginView(mActivity, view);
                    view.setTag(tag);
                    tagMap.clear();
                    tagMap.put(scanResult.SSID, tag);
                    ((CmccLoginView) tagMap.get(scanResult.SSID)).updateView(scanResult);
                }
            }
            // One-shot switch: if the activity asks for random-password mode on "CMCC", the form
            // switches to it and the activity's mode goes back to static, so later binds open in
            // static mode.
            if ("CMCC".equals(scanResult.SSID)
                    && ((WLANSelectorActivity) mActivity).getLoginMode() == ConstantDefine.MODE_RANDOM_PWD) {
                ((CmccLoginView) view.getTag()).switchUIForCMCC(ConstantDefine.MODE_RANDOM_PWD);
                ((WLANSelectorActivity) mActivity).setLoginMode(ConstantDefine.MODE_STATIC_PWD);
            }
            final MScanResultModule tempScanResult = scanResult;
            final Button login = (Button) view.findViewById(R.id.btn_login);
            // The login button starts enabled or disabled according to the security state captured
            // at bind time. The activity then receives this button as its current CMCC/EDU login
            // button.
            updateBtnState(currentSecurityState, login);
            ((WLANSelectorActivity) mActivity).setCmcc_or_edu_login_button(login);
            ((WLANSelectorActivity) mActivity).setIsneed_click_auto_continue(false);
            ((WLANSelectorActivity) mActivity).setIsneed_click_cmcceap_continue(false);
            ((WLANSelectorActivity) mActivity).setPrivateApLoginView(null);
            ((WLANSelectorActivity) mActivity).setCmccAutoLoginView(null);
            ((WLANSelectorActivity) mActivity).setCmccEAPLoginView(null);
            ((WLANSelectorActivity) mActivity).setExpandScanResult(scanResult);
            ((WLANSelectorActivity) mActivity).setCmccLoginView((CmccLoginView) view.getTag());
            ((WLANSelectorActivity) mActivity).setFreeLoginView(null);
            ((WLANSelectorActivity) mActivity).setCmccWebLoginView(null);
            EditText pwd = (EditText) view.findViewById(R.id.input_password);
            pwd.setOnEditorActionListener(new TextView.OnEditorActionListener() {

                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if (actionId == EditorInfo.IME_ACTION_GO) {
                        if (login.isEnabled()) {
                            login.performClick();
                        }
                    }
                    return false;
                }

            });
            // The form's inputs are enabled only while this exact access point is the current
            // connection.
            boolean isConn = WLANUtils.isAPConnected(mActivity, item.getScanResult().SSID,
                    item.getScanResult().capabilities);
            if (!isConn) {
                ((CmccLoginView) view.getTag()).setViewEnabled(false);
            } else {
                ((CmccLoginView) view.getTag()).setViewEnabled(true);
            }
            // When the activity's menu action is 10 for this SSID, the stored settings for that
            // network are wiped: auto-login off, phone and password emptied, remember-password
            // off. Roaming networks only wipe their phone and password. The form is reset, the
            // login button disabled, and the menu action set to -1 so the wipe runs once.
            if (((WLANSelectorActivity) mActivity).getMenu_action() == 10
                    && ((WLANSelectorActivity) mActivity).getSetChangeEnableNetscanResult() != null
                    && ((WLANSelectorActivity) mActivity).getSetChangeEnableNetscanResult().SSID
                            .equals(tempScanResult.SSID)) {
                EditText passwordEtx = (EditText) view.findViewById(R.id.input_password);
                EditText phoneNumEtx = (EditText) view.findViewById(R.id.input_phone);
                CheckBox autoLogin = (CheckBox) view.findViewById(R.id.check_auto_login);
                final CheckBox remeberPwd = (CheckBox) view.findViewById(R.id.check_remeber_pwd);
                if ("CMCC".equals(tempScanResult.SSID)) {
                    // Each CMCCEntity is a single key and value. All updates go into one
                    // CMCCKeyValueList and are written through one updatePerferce call.
                    CMCCKeyValueList updateMap = new CMCCKeyValueList();
                    CMCCEntity prefKeyValue = new CMCCEntity();
                    prefKeyValue.setKey("auto_login_cmcc");
                    prefKeyValue.setValue(false);
                    updateMap.getUpdateList().add(prefKeyValue);

                    prefKeyValue = new CMCCEntity();
                    prefKeyValue.setKey("encrypted_phone_num_cmcc");
                    prefKeyValue.setValue("");
                    updateMap.getUpdateList().add(prefKeyValue);

                    prefKeyValue = new CMCCEntity();
                    prefKeyValue.setKey("encrypted_password_cmcc");
                    prefKeyValue.setValue("");
                    updateMap.getUpdateList().add(prefKeyValue);

                    prefKeyValue = new CMCCEntity();
                    prefKeyValue.setKey("remeber_cmcc_pwd");
                    prefKeyValue.setValue(false);
                    updateMap.getUpdateList().add(prefKeyValue);
                    ((CMCCApplication) mActivity.getApplication()).updatePerferce(updateMap);
                } else if ("CMCC-EDU".equals(tempScanResult.SSID)) {
                    CMCCKeyValueList updateMap = new CMCCKeyValueList();
                    CMCCEntity prefKeyValue = new CMCCEntity();
                    prefKeyValue.setKey("auto_login_cmccedu");
                    prefKeyValue.setValue(false);
                    updateMap.getUpdateList().add(prefKeyValue);

                    prefKeyValue = new CMCCEntity();
                    prefKeyValue.setKey("encrypted_phone_num_cmccedu");
                    prefKeyValue.setValue("");
                    updateMap.getUpdateList().add(prefKeyValue);

                    prefKeyValue = new CMCCEntity();
                    prefKeyValue.setKey("encrypted_password_cmccedu");
                    prefKeyValue.setValue("");
                    updateMap.getUpdateList().add(prefKeyValue);

                    prefKeyValue = new CMCCEntity();
                    prefKeyValue.setKey("remeber_cmccedu_pwd");
                    prefKeyValue.setValue(false);
                    updateMap.getUpdateList().add(prefKeyValue);
                    ((CMCCApplication) mActivity.getApplication()).updatePerferce(updateMap);
                } else if (tempScanResult.isRoaming()) {
                    CMCCKeyValueList updateMap = new CMCCKeyValueList();
                    CMCCEntity prefKeyValue = new CMCCEntity();
                    prefKeyValue.setKey("encrypted_phone_num_roam");
                    prefKeyValue.setValue("");
                    updateMap.getUpdateList().add(prefKeyValue);

                    prefKeyValue = new CMCCEntity();
                    prefKeyValue.setKey("encrypted_password_roam");
                    prefKeyValue.setValue("");
                    updateMap.getUpdateList().add(prefKeyValue);
                    ((CMCCApplication) mActivity.getApplication()).updatePerferce(updateMap);
                }
                ((CmccLoginView) view.getTag()).resetInputValue();
                phoneNumEtx.setText("");
                passwordEtx.setText("");
                autoLogin.setChecked(false);
                remeberPwd.setChecked(false);
                login.setBackgroundResource(R.drawable.btn_login_disable);
                login.setEnabled(false);
                ((WLANSelectorActivity) mActivity).setMenu_action(-1);
            }
            // Checks the phone and password read at click time. Both empty alerts with
            // alert_phone_pwd_empty. Phone only alerts with alert_pwd_empty. Password only alerts
            // with alert_phone_empty. With both present, a connection to any other SSID triggers
            // the switch prompt; otherwise cmccEduApToConnect runs directly.
            login.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    View parentView = (View) v.getParent().getParent();
                    EditText passwordEtx = (EditText) parentView.findViewById(R.id.input_password);
                    EditText phoneNumEtx = (EditText) parentView.findViewById(R.id.input_phone);
                    CheckBox autoLogin = (CheckBox) parentView.findViewById(R.id.check_auto_login);
                    CheckBox remeberPwd = (CheckBox) parentView.findViewById(R.id.check_remeber_pwd);
                    // The password mode is read from the holder at click time, so a switch between
                    // static and random made after binding still applies.
                    int mode = ((CmccLoginView) parentView.getTag()).getCurrentMode();
                    String connectedAp = WLANUtils.getConnectedAP(mActivity);
                    String password = (passwordEtx.getText() == null) ? "" : passwordEtx.getText().toString().trim();
                    String phoneNum = (phoneNumEtx.getText() == null) ? "" : phoneNumEtx.getText().toString().trim();
                    if ((phoneNum == null || phoneNum.length() == 0) && (password == null || password.length() == 0)) {
                        ((WLANSelectorActivity) mActivity).showAlertDialog(mActivity
                                .getString(R.string.alert_phone_pwd_empty));
                        phoneNumEtx.requestFocus();
                    } else {
                        if (phoneNum != null && phoneNum.length() != 0) {
                            if (password == null || password.length() == 0) {
                                ((WLANSelectorActivity) mActivity).showAlertDialog(mActivity
                                        .getString(R.string.alert_pwd_empty));
                                passwordEtx.requestFocus();
                            } else {
                                // Unlike the AUTO and private forms, there is no check of the
                                // manager's connection state here: being connected to any SSID
                                // other than the target is enough to prompt.
                                if (connectedAp != null && !connectedAp.equals(tempScanResult.SSID)) {
                                    Log.i(tag, "提示是否断开连接 ");
                                    ((WLANSelectorActivity) mActivity).createDialogWithChoice(tempScanResult.SSID,
                                            mActivity.getString(R.string.conn_tips).replace("$source", connectedAp)
                                                    .replace("$goal", tempScanResult.SSID), true,
                                            mActivity.getString(R.string.yes), mActivity.getString(R.string.no),
                                            new OnButtonClickListener() {

                                                @Override
                                                public void onOKClicked() {
                                                    cmccEduApToConnect(tempScanResult, phoneNumEtx, passwordEtx,
                                                            groupPosition, autoLogin, remeberPwd, mode);
                                                }

                                                @Override
                                                public void onCancelClicked() {

                                                }
                                            }).show();
                                } else {
                                    cmccEduApToConnect(tempScanResult, phoneNumEtx, passwordEtx, groupPosition,
                                            autoLogin, remeberPwd, mode);
                                }

                            }
                        } else {
                            ((WLANSelectorActivity) mActivity).showAlertDialog(mActivity
                                    .getString(R.string.alert_phone_empty));
                            phoneNumEtx.requestFocus();
                        }
                    }

                }

            });
        } else if (scanResult.SSID.equals("CMCC-AUTO")) {
                // "CMCC-AUTO" uses the same reuse or create pattern, but its holder's updateView
                // is posted through mHandler with MSG_CMCC_AUTO_UPDATEVIEW instead of being called
                // directly.
                if ((convertView == null) || (convertView.getTag() == null)
                        || !(convertView.getTag() instanceof CmccAutoLoginView)) {
                    LayoutInflater linf = LayoutInflater.from(mActivity);
                    view = linf.inflate(R.layout.cmcc_auto_login, null);
                    if(tagMap.get(scanResult.SSID)!=null){
                        CmccAutoLoginView tag = (CmccAutoLoginView) tagMap.get(scanResult.SSID);
                        view.setTag(tag);
                        ((CmccAutoLoginView) view.getTag()).initView(view);
                        mHandler.sendMessage(mHandler.obtainMessage(MSG_CMCC_AUTO_UPDATEVIEW, scanResult));
                    }else{
                        CmccAutoLoginView tag = new CmccAutoLoginView(mActivity, view);
                        view.setTag(tag);
                        tagMap.clear();
                        tagMap.put(scanResult.SSID, tag);
                        mHandler.sendMessage(mHandler.obtainMessage(MSG_CMCC_AUTO_UPDATEVIEW, scanResult));
                    }
                } else {
                    view = convertView;
                    if(tagMap.get(scanResult.SSID)!=null){
                        CmccAutoLoginView tag = (CmccAutoLoginView) tagMap.get(scanResult.SSID);
                        view.setTag(tag);
                        ((CmccAutoLoginView) view.getTag()).initView(view);
                        mHandler.sendMessage(mHandler.obtainMessage(MSG_CMCC_AUTO_UPDATEVIEW, scanResult));
                    }else{
                        CmccAutoLoginView tag = new CmccAutoLoginView(mActivity, view);
                        view.setTag(tag);
                        tagMap.clear();
                        tagMap.put(scanResult.SSID, tag);
                        mHandler.sendMessage(mHandler.obtainMessage(MSG_CMCC_AUTO_UPDATEVIEW, scanResult));
                    }
                }
                final MScanResultModule tempScanResult = scanResult;
                final Button login = (Button) view.findViewById(R.id.btn_login);
                // Declared final because the forced-continue check at the end of this branch
                // presses the same button again.
                final Button btn_continue_login = (Button) view.findViewById(R.id.btn_continue_login);
                ((WLANSelectorActivity) mActivity).setCmcc_or_edu_login_button(null);
                ((WLANSelectorActivity) mActivity).setPrivateApLoginView(null);
                ((WLANSelectorActivity) mActivity).setCmccLoginView(null);
                ((WLANSelectorActivity) mActivity).setCmccAutoLoginView((CmccAutoLoginView) view.getTag());
                ((WLANSelectorActivity) mActivity).setCmccEAPLoginView(null);
                ((WLANSelectorActivity) mActivity).setExpandScanResult(scanResult);
                ((WLANSelectorActivity) mActivity).setFreeLoginView(null);
                ((WLANSelectorActivity) mActivity).setCmccLoginView(null);
                ((WLANSelectorActivity) mActivity).setIsneed_click_cmcceap_continue(false);
                ((WLANSelectorActivity) mActivity).setCmccWebLoginView(null);
                WifiConfiguration config = WLANUtils.getConfigBySsidAndCapability(mWifiManager, tempScanResult.SSID,
                        tempScanResult.capabilities);
                EditText passwordExt = (EditText) view.findViewById(R.id.input_password);
                EditText phoneNumExt = (EditText) view.findViewById(R.id.input_phone);
                passwordExt.setOnEditorActionListener(new TextView.OnEditorActionListener() {

                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                        if (actionId == EditorInfo.IME_ACTION_GO) {
                            if (login.isEnabled()) {
                                login.performClick();
                            }
                        }
                        return false;
                    }

                });
                // A saved configuration presses continue right away, as for EAP "CMCC". Without
                // one, menu action 20 for this SSID fills in the phone from AccountHelper account
                // 6, clears the password, and consumes the action.
                if (config != null) {
                    btn_continue_login.performClick();
                } else {
                    Log.i(tag, "auto没配置过");
                    if (((WLANSelectorActivity) mActivity).getMenu_action() == 20
                            && ((WLANSelectorActivity) mActivity).getSetChangeEnableNetscanResult() != null
                            && ((WLANSelectorActivity) mActivity).getSetChangeEnableNetscanResult().SSID
                                    .equals(tempScanResult.SSID)) {
                        phoneNumExt.setText(AccountHelper.getInstance(mActivity).getAccount(6).getName());
                        passwordExt.setText("");
                        ((WLANSelectorActivity) mActivity).setMenu_action(-1);
                    }
                }
                login.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        View parentView = (View) v.getParent().getParent();
                        EditText passwordEtx = (EditText) parentView.findViewById(R.id.input_password);
                        EditText phoneNumEtx = (EditText) parentView.findViewById(R.id.input_phone);
                        String connectedAp = WLANUtils.getConnectedAP(mActivity);
                        String password = (passwordEtx.getText() == null) ? "" : passwordEtx.getText().toString()
                                .trim();
                        String phoneNum = (phoneNumEtx.getText() == null) ? "" : phoneNumEtx.getText().toString()
                                .trim();
                        WifiConfiguration config = WLANUtils.getConfigBySsidAndCapability(mWifiManager,
                                tempScanResult.SSID, tempScanResult.capabilities);
                        String identity = null;
                        if (config != null) {
                            identity = WLANUtils.getEAPIdentity(config);
                            if (identity != null && identity.length() > 0) {
                                identity = identity.replace("\"", "");
                            }
                        }
                        boolean inputCheck = false;
                        // Same rules as the EAP form: both empty passes only with a saved
                        // configuration whose identity is empty. Otherwise each missing field
                        // shows alert_cmcc_auto_input_empty and focuses that field.
                        if ((phoneNum == null || phoneNum.length() == 0) && (password == null || password.length() == 0)) {
                            if (config != null && (identity == null || identity.length() == 0)) {
                                inputCheck = true;
                            } else {
                                ((WLANSelectorActivity) mActivity).showAlertDialog(mActivity
                                        .getString(R.string.alert_cmcc_auto_input_empty));
                                phoneNumEtx.requestFocus();
                            }
                        } else {
                            if (phoneNum != null && phoneNum.length() != 0) {
                                if (password == null || password.length() == 0) {
                                    ((WLANSelectorActivity) mActivity).showAlertDialog(mActivity
                                            .getString(R.string.alert_cmcc_auto_input_empty));
                                    passwordEtx.requestFocus();
                                } else {
                                    inputCheck = true;
                                }
                            } else {
                                ((WLANSelectorActivity) mActivity).showAlertDialog(mActivity
                                        .getString(R.string.alert_cmcc_auto_input_empty));
                                phoneNumEtx.requestFocus();
                            }
                        }
                        if (inputCheck) {
                            CMCCManager mManager = ((CMCCApplication) ((WLANSelectorActivity) mActivity).getApplication()).getCMCCManager();
                            // && binds tighter than ||, so this reads: another SSID is current AND
                            // (the manager says it is connected OR it is neither "CMCC" nor
                            // "CMCC-EDU"). Example: current "HomeNet" gives a prompt. Current
                            // "CMCC" that the manager does not report as connected goes straight
                            // to autoApToConnect.
                            boolean isneedShowTip = connectedAp != null
                                    && !connectedAp.equals(tempScanResult.SSID)
                                    && (mManager.getCmccState().getmConnState().isConnected(mActivity, connectedAp)
                                            || !"CMCC".equals(connectedAp) && !"CMCC-EDU".equals(connectedAp));
                            if (isneedShowTip) {
                                ((WLANSelectorActivity) mActivity).createDialogWithChoice(tempScanResult.SSID, mActivity
                                        .getString(R.string.conn_tips).replace("$source", connectedAp)
                                        .replace("$goal", tempScanResult.SSID), true, mActivity.getString(R.string.yes),
                                        mActivity.getString(R.string.no), new OnButtonClickListener() {

                                            @Override
                                            public void onOKClicked() {
                                                autoApToConnect(tempScanResult, phoneNumEtx, passwordEtx, groupPosition);
                                            }

                                            @Override
                                            public void onCancelClicked() {
                                            }
                                        }).show();
                            } else {
                                autoApToConnect(tempScanResult, phoneNumEtx, passwordEtx, groupPosition);
                            }
                        }
                    }
                });
                // Set from outside; presses continue once the listeners are wired. The PEAP and
                // CMCC/EDU branches reset this flag to false when they bind.
                if (((WLANSelectorActivity) mActivity).isIsneed_click_auto_continue()) {
                    Log.i(tag, "isIsneed_click_auto_continue="
                            + ((WLANSelectorActivity) mActivity).isIsneed_click_auto_continue());
                    btn_continue_login.performClick();// 强制自动登录
                }
        } else if (!scanResult.SSID.equals(Constant.CMCC_FREE) && !scanResult.isOrg()) {
            // "CMCC-WEB" reuses the cmcc_login layout but with a CmccWebLoginView holder. Any
            // other network in this branch gets the private_ap_login form.
            if (scanResult.SSID.equals("CMCC-WEB")) {
                if ((convertView == null) || (convertView.getTag() == null)
                        || !(convertView.getTag() instanceof CmccWebLoginView)) {
                    LayoutInflater linf = LayoutInflater.from(mActivity);
                    view = linf.inflate(R.layout.cmcc_login, null);
                    if(tagMap.get(scanResult.SSID)!=null){
                        CmccWebLoginView tag = (CmccWebLoginView) tagMap.get(scanResult.SSID);
                        view.setTag(tag);
                        ((CmccWebLoginView) view.getTag()).initView(view);
                        ((CmccWebLoginView) view.getTag()).updateView(scanResult);
                    }else{
                        CmccWebLoginView tag = new CmccWebLoginView(mActivity, view);
                        view.setTag(tag);
                        tagMap.clear();
                        tagMap.put(scanResult.SSID, tag);
                        ((CmccWebLoginView) view.getTag()).updateView(scanResult);
                    }
                } else {
                    view = convertView;
                    if(tagMap.get(scanResult.SSID)!=null){
                        CmccWebLoginView tag = (CmccWebLoginView) tagMap.get(scanResult.SSID);
                        view.setTag(tag);
                        ((CmccWebLoginView) view.getTag()).initView(view);
                        ((CmccWebLoginView) view.getTag()).updateView(scanResult);
                    }else{
                        CmccWebLoginView tag = new CmccWebLoginView(mActivity, view);
                        view.setTag(tag);
                        tagMap.clear();
                        tagMap.put(scanResult.SSID, tag);
                        ((CmccWebLoginView) view.getTag()).updateView(scanResult);
                    }
                }
                // Same one-shot random-password switch as for "CMCC", applied through
                // switchUIForCMCCWeb.
                if ("CMCC-WEB".equals(scanResult.SSID)
                        && ((WLANSelectorActivity) mActivity).getLoginMode() == ConstantDefine.MODE_RANDOM_PWD) {
                    ((CmccWebLoginView) view.getTag()).switchUIForCMCCWeb(ConstantDefine.MODE_RANDOM_PWD);
                    ((WLANSelectorActivity) mActivity).setLoginMode(ConstantDefine.MODE_STATIC_PWD);
                }
                final MScanResultModule tempScanResult = scanResult;
                final Button login = (Button) view.findViewById(R.id.btn_login);
                // Besides the shared button state, this branch registers the button as the
                // activity's web login button and clears the CMCC/EDU one.
                updateBtnState(currentSecurityState, login);
                ((WLANSelectorActivity) mActivity).setWeb_login_button(login);
                ((WLANSelectorActivity) mActivity).setCmcc_or_edu_login_button(null);
                ((WLANSelectorActivity) mActivity).setIsneed_click_auto_continue(false);
                ((WLANSelectorActivity) mActivity).setIsneed_click_cmcceap_continue(false);
                ((WLANSelectorActivity) mActivity).setPrivateApLoginView(null);
                ((WLANSelectorActivity) mActivity).setCmccAutoLoginView(null);
                ((WLANSelectorActivity) mActivity).setCmccEAPLoginView(null);
                ((WLANSelectorActivity) mActivity).setExpandScanResult(scanResult);
                ((WLANSelectorActivity) mActivity).setCmccLoginView(null);
                ((WLANSelectorActivity) mActivity).setFreeLoginView(null);
                ((WLANSelectorActivity) mActivity).setCmccWebLoginView((CmccWebLoginView) view.getTag());
                EditText pwd = (EditText) view.findViewById(R.id.input_password);
                pwd.setOnEditorActionListener(new TextView.OnEditorActionListener() {

                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                        if (actionId == EditorInfo.IME_ACTION_GO) {
                            if (login.isEnabled()) {
                                login.performClick();
                            }
                        }
                        return false;
                    }

                });
                boolean isConn = WLANUtils.isAPConnected(mActivity, item.getScanResult().SSID,
                        item.getScanResult().capabilities);
                if (!isConn) {
                    ((CmccWebLoginView) view.getTag()).setViewEnabled(false);
                } else {
                    ((CmccWebLoginView) view.getTag()).setViewEnabled(true);
                }
                // Menu action 50 for "CMCC-WEB" wipes its auto-login, phone, password and remember
                // keys, resets the form, disables login, and sets the action to -1.
                if (((WLANSelectorActivity) mActivity).getMenu_action() == 50
                        && ((WLANSelectorActivity) mActivity).getSetChangeEnableNetscanResult() != null
                        && ((WLANSelectorActivity) mActivity).getSetChangeEnableNetscanResult().SSID
                                .equals(tempScanResult.SSID)) {
                    EditText passwordEtx = (EditText) view.findViewById(R.id.input_password);
                    EditText phoneNumEtx = (EditText) view.findViewById(R.id.input_phone);
                    CheckBox autoLogin = (CheckBox) view.findViewById(R.id.check_auto_login);
                    CheckBox remeberPwd = (CheckBox) view.findViewById(R.id.check_remeber_pwd);
                    if ("CMCC-WEB".equals(tempScanResult.SSID)) {
                        CMCCKeyValueList updateMap = new CMCCKeyValueList();
                        CMCCEntity prefKeyValue = new CMCCEntity();
                        prefKeyValue.setKey("auto_login_cmccweb");
                        prefKeyValue.setValue(false);
                        updateMap.getUpdateList().add(prefKeyValue);

                        prefKeyValue = new CMCCEntity();
                        prefKeyValue.setKey("encrypted_phone_num_cmccweb");
                        prefKeyValue.setValue("");
                        updateMap.getUpdateList().add(prefKeyValue);

                        prefKeyValue = new CMCCEntity();
                        prefKeyValue.setKey("encrypted_password_cmccweb");
                        prefKeyValue.setValue("");
                        updateMap.getUpdateList().add(prefKeyValue);

                        prefKeyValue = new CMCCEntity();
                        prefKeyValue.setKey("remeber_cmccweb_pwd");
                        prefKeyValue.setValue(false);
                        updateMap.getUpdateList().add(prefKeyValue);
                        ((CMCCApplication) mActivity.getApplication()).updatePerferce(updateMap);
                    }
                    ((CmccWebLoginView) view.getTag()).resetInputValue();
                    phoneNumEtx.setText("");
                    passwordEtx.setText("");
                    autoLogin.setChecked(false);
                    remeberPwd.setChecked(false);
                    login.setBackgroundResource(R.drawable.btn_login_disable);
                    login.setEnabled(false);
                    ((WLANSelectorActivity) mActivity).setMenu_action(-1);
                }
                // Same validation and prompt rules as the CMCC/EDU form, but the final call is
                // cmccWebApToConnect, with the mode taken from the CmccWebLoginView holder.
                login.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        View parentView = (View) v.getParent().getParent();
                        EditText passwordEtx = (EditText) parentView.findViewById(R.id.input_password);
                        EditText phoneNumEtx = (EditText) parentView.findViewById(R.id.input_phone);
                        CheckBox autoLogin = (CheckBox) parentView.findViewById(R.id.check_auto_login);
                        CheckBox remeberPwd = (CheckBox) parentView.findViewById(R.id.check_remeber_pwd);
                        int mode = ((CmccWebLoginView) parentView.getTag()).getCurrentMode();
                        String connectedAp = WLANUtils.getConnectedAP(mActivity);
                        String password = (passwordEtx.getText() == null) ? "" : passwordEtx.getText().toString().trim();
                        String phoneNum = (phoneNumEtx.getText() == null) ? "" : phoneNumEtx.getText().toString().trim();
                        if ((phoneNum == null || phoneNum.length() == 0) && (password == null || password.length() == 0)) {
                            ((WLANSelectorActivity) mActivity).showAlertDialog(mActivity
                                    .getString(R.string.alert_phone_pwd_empty));
                            phoneNumEtx.requestFocus();
                        } else {
                            if (phoneNum != null && phoneNum.length() != 0) {
                                if (password == null || password.length() == 0) {
                                    ((WLANSelectorActivity) mActivity).showAlertDialog(mActivity
                                            .getString(R.string.alert_pwd_empty));
                                    passwordEtx.requestFocus();
                                } else {
                                    if (connectedAp != null && !connectedAp.equals(tempScanResult.SSID)) {
                                        Log.i(tag, "提示是否断开连接 ");
                                        ((WLANSelectorActivity) mActivity).createDialogWithChoice(tempScanResult.SSID,
                                                mActivity.getString(R.string.conn_tips).replace("$source", connectedAp)
                                                        .replace("$goal", tempScanResult.SSID), true,
                                                mActivity.getString(R.string.yes), mActivity.getString(R.string.no),
                                                new OnButtonClickListener() {

                                                    @Override
                                                    public void onOKClicked() {
                                                        cmccWebApToConnect(tempScanResult, phoneNumEtx, passwordEtx,
                                                                groupPosition, autoLogin, remeberPwd, mode);
                                                    }

                                                    @Override
                                                    public void onCancelClicked() {

                                                    }
                                                }).show();
                                    } else {
                                        cmccWebApToConnect(tempScanResult, phoneNumEtx, passwordEtx, groupPosition,
                                                autoLogin, remeberPwd, mode);
                                    }

                                }
                            } else {
                                ((WLANSelectorActivity) mActivity).showAlertDialog(mActivity
                                        .getString(R.string.alert_phone_empty));
                                phoneNumEtx.requestFocus();
                            }
                        }

                    }

                });
            } else {
                // Private networks: same reuse or create pattern, with the holder's updateView
                // posted through MSG_PRIVATE_UPDATEVIEW.
                if ((convertView == null) || (convertView.getTag() == null)
                        || !(convertView.getTag() instanceof PrivateApLoginView)) {
                    LayoutInflater linf = LayoutInflater.from(mActivity);
                    view = linf.inflate(R.layout.private_ap_login, null);
                    if(tagMap.get(scanResult.SSID)!=null){
                        PrivateApLoginView tag = (PrivateApLoginView) tagMap.get(scanResult.SSID);
                        view.setTag(tag);
                        ((PrivateApLoginView) view.getTag()).initView(view);
                        mHandler.sendMessage(mHandler.obtainMessage(MSG_PRIVATE_UPDATEVIEW, scanResult));
                    }else{
                        PrivateApLoginView tag = new PrivateApLoginView(mActivity, view);
                        view.setTag(tag);
                        tag.initView(view);
                        tagMap.clear();
                        tagMap.put(scanResult.SSID, tag);
                        mHandler.sendMessage(mHandler.obtainMessage(MSG_PRIVATE_UPDATEVIEW, scanResult));
                    }
                } else {
                    view = convertView;
                    if(tagMap.get(scanResult.SSID)!=null){
                        PrivateApLoginView tag = (PrivateApLoginView) tagMap.get(scanResult.SSID);
                        view.setTag(tag);
                        ((PrivateApLoginView) view.getTag()).initView(view);
                        mHandler.sendMessage(mHandler.obtainMessage(MSG_PRIVATE_UPDATEVIEW, scanResult));
                    }else{
                        PrivateApLoginView tag = new PrivateApLoginView(mActivity, view);
                        view.setTag(tag);
                        tagMap.clear();
                        tagMap.put(scanResult.SSID, tag);
                        mHandler.sendMessage(mHandler.obtainMessage(MSG_PRIVATE_UPDATEVIEW, scanResult));
                    }
                }
                ((WLANSelectorActivity) mActivity).setCmcc_or_edu_login_button(null);
                ((WLANSelectorActivity) mActivity).setCmccLoginView(null);
                ((WLANSelectorActivity) mActivity).setCmccAutoLoginView(null);
                ((WLANSelectorActivity) mActivity).setPrivateApLoginView((PrivateApLoginView) view.getTag());
                ((WLANSelectorActivity) mActivity).setCmccEAPLoginView(null);
                ((WLANSelectorActivity) mActivity).setExpandScanResult(scanResult);
                ((WLANSelectorActivity) mActivity).setIsneed_click_auto_continue(false);
                ((WLANSelectorActivity) mActivity).setFreeLoginView(null);
                ((WLANSelectorActivity) mActivity).setCmccWebLoginView(null);
                Button disconnect = (Button) view.findViewById(R.id.btn_disconnect);
                final Button login = (Button) view.findViewById(R.id.btn_login);
                EditText password = (EditText) view.findViewById(R.id.input_password);
                password.setOnEditorActionListener(new TextView.OnEditorActionListener() {

                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                        if (actionId == EditorInfo.IME_ACTION_GO) {
                            if (login.isEnabled()) {
                                login.performClick();
                            }
                        }
                        return false;
                    }

                });
                final MScanResultModule tempScanResult = scanResult;
                // For a network that already has a saved configuration, the password hint is set
                // to a fixed marker string. The login click compares the hint to that same string,
                // so an empty password is accepted only for networks that are already saved.
                if (WLANUtils.getConfigBySsidAndCapability(mWifiManager, tempScanResult.SSID,
                        tempScanResult.capabilities) != null) {
                    password.setHint("未更改");
                } else {
                    password.setHint("密码");
                    // Menu action 30 for this unsaved SSID clears the password field once and
                    // resets the action.
                    if (((WLANSelectorActivity) mActivity).getMenu_action() == 30
                            && ((WLANSelectorActivity) mActivity).getSetChangeEnableNetscanResult() != null
                            && ((WLANSelectorActivity) mActivity).getSetChangeEnableNetscanResult().SSID
                                    .equals(tempScanResult.SSID)) {
                        password.setText("");
                        ((WLANSelectorActivity) mActivity).setMenu_action(-1);
                    }
                }
                // Tapping the password field asks the activity to expandIndex, keeping this group
                // expanded while the user types.
                password.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        ((WLANSelectorActivity) mActivity).expandIndex();
                    }
                });
                login.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        EditText passwordEtx = (EditText) ((View) v.getParent().getParent())
                                .findViewById(R.id.input_password);
                        String connectedAp = WLANUtils.getConnectedAP(mActivity);
                        String password = (passwordEtx.getText() == null) ? "" : passwordEtx.getText().toString().trim();
                        if ((password != null && password.length() != 0)
                                || "未更改".equals(passwordEtx.getHint().toString())) {
                            // Only PSK enforces a minimum length. Example: "abc1234" (7
                            // characters) on a PSK network shows wifi_password_tips, while the
                            // same entry on WEP or EAP goes on to connect. An empty password with
                            // the saved marker skips this check.
                            if (password != null && password.length() != 0
                                    && passwordEtx.getEditableText().toString().trim().length() < 8
                                    && WLANUtils.getScanResultSecurity(tempScanResult).equals("PSK")) {
                                ((WLANSelectorActivity) mActivity).showAlertDialog(mActivity
                                        .getString(R.string.wifi_password_tips));
                                passwordEtx.requestFocus();
                            } else {
                                CMCCManager mManager = ((CMCCApplication) ((WLANSelectorActivity) mActivity).getApplication()).getCMCCManager();
                                // Same precedence as the AUTO form: prompt when another SSID is
                                // current and either the manager reports it connected or it is
                                // neither "CMCC" nor "CMCC-EDU".
                                boolean isneedShowTip = connectedAp != null
                                        && !connectedAp.equals(tempScanResult.SSID)
                                        && (mManager.getCmccState().getmConnState().isConnected(mActivity, connectedAp)
                                                || !"CMCC".equals(connectedAp) && !"CMCC-EDU".equals(connectedAp));
                                if (isneedShowTip) {
                                    Log.i(tag, "提示是否断开连接 ");
                                    ((WLANSelectorActivity) mActivity).createDialogWithChoice(tempScanResult.SSID,
                                            mActivity.getString(R.string.conn_tips).replace("$source", connectedAp)
                                                    .replace("$goal", tempScanResult.SSID), true,
                                            mActivity.getString(R.string.yes), mActivity.getString(R.string.no),
                                            new OnButtonClickListener() {

                                                @Override
                                                public void onOKClicked() {
                                                    privateApToConnect(tempScanResult, passwordEtx, groupPosition);
                                                }

                                                @Override
                                                public void onCancelClicked() {

                                                }
                                            }).show();
                                } else {
                                    privateApToConnect(tempScanResult, passwordEtx, groupPosition);
                                }
                            }
                        } else {
                            ((WLANSelectorActivity) mActivity).showAlertDialog(mActivity
                                    .getString(R.string.alert_pwd_empty));
                            passwordEtx.requestFocus();
                        }
                    }
                });
                // Disconnect asks the activity to drop this SSID and then calls groupClick for
                // this row.
                disconnect.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        ((WLANSelectorActivity) mActivity).disconnectWifi(tempScanResult.SSID);
                        ((WLANSelectorActivity) mActivity).groupClick(groupPosition, tempScanResult);
                    }
                });
            }
        } else if ((scanResult.SSID.equals(Constant.CMCC_FREE) && !("".equals(mManager.getMperferce().encrypted_free_phone_num)))
                || (scanResult.isOrg() && (mManager.getOrgStateCache().get(scanResult.SSID) != null && ((GovBusinessStatusModule) mManager
                        .getOrgStateCache().get(scanResult.SSID)).getPhone_num() != null && !""
                        .equals(((GovBusinessStatusModule) mManager.getOrgStateCache().get(scanResult.SSID))
                                .getPhone_num())))) {

            // Reached for CMCC_FREE when a free phone number is stored, or for an org SSID whose
            // cached status has a non-empty phone number. No form is built, no activity references
            // change, and the code after the branches, including the background choice, is
            // skipped.
            Utils.writeLog("异常？按原视图返回" + scanResult.SSID + " isOrg=" + scanResult.isOrg());
            return convertView != null ? convertView : new View(mActivity);
        } else {
            // CMCC_FREE or org networks without a stored phone number get a FreeLoginView, built
            // with the SSID. Its updateView goes through MSG_FREE_UPDATEVIEW.
            if ((convertView == null) || (convertView.getTag() == null)
                    || !(convertView.getTag() instanceof FreeLoginView)) {
                LayoutInflater linf = LayoutInflater.from(mActivity);
                view = linf.inflate(R.layout.free_login_view, null);
                if(tagMap.get(scanResult.SSID)!=null){
                    FreeLoginView tag = (FreeLoginView) tagMap.get(scanResult.SSID);
                    view.setTag(tag);
                    ((FreeLoginView) view.getTag()).initView(view);
                    mHandler.sendMessage(mHandler.obtainMessage(MSG_FREE_UPDATEVIEW, scanResult));
                }else{
                    FreeLoginView tag = new FreeLoginView(mActivity, view,scanResult.SSID);
                    view.setTag(tag);
                    tagMap.clear();
                    tagMap.put(scanResult.SSID, tag);
                    mHandler.sendMessage(mHandler.obtainMessage(MSG_FREE_UPDATEVIEW, scanResult));
                }
            } else {
                view = convertView;
                if (tagMap.get(scanResult.SSID) != null) {
                    FreeLoginView tag = (FreeLoginView) tagMap.get(scanResult.SSID);
                    view.setTag(tag);
                    ((FreeLoginView) view.getTag()).initView(view);
                    mHandler.sendMessage(mHandler.obtainMessage(MSG_FREE_UPDATEVIEW, scanResult));
                }else{
                    FreeLoginView tag = new FreeLoginView(mActivity, view,scanResult.SSID);
                    view.setTag(tag);
                    tagMap.clear();
                    tagMap.put(scanResult.SSID, tag);
                    mHandler.sendMessage(mHandler.obtainMessage(MSG_FREE_UPDATEVIEW, scanResult));
                }
            }
            final Button login = (Button) view.findViewById(R.id.btn_experience);
            ((WLANSelectorActivity) mActivity).setFree_login_button(login);
            ((WLANSelectorActivity) mActivity).setIsneed_click_auto_continue(false);
            ((WLANSelectorActivity) mActivity).setIsneed_click_cmcceap_continue(false);
            ((WLANSelectorActivity) mActivity).setPrivateApLoginView(null);
            ((WLANSelectorActivity) mActivity).setCmccAutoLoginView(null);
            ((WLANSelectorActivity) mActivity).setCmccEAPLoginView(null);
            ((WLANSelectorActivity) mActivity).setCmccLoginView(null);
            ((WLANSelectorActivity) mActivity).setExpandScanResult(scanResult);
            ((WLANSelectorActivity) mActivity).setFreeLoginView((FreeLoginView) view.getTag());
            ((WLANSelectorActivity) mActivity).setCmccLoginView(null);
            final EditText passwordEtx = (EditText) view.findViewById(R.id.password);
            final EditText phoneEtx = (EditText) view.findViewById(R.id.phone);
            // The dialog is taken from the holder once at bind time and dismissed, if showing,
            // just before login starts.
            final Dialog dialog = ((FreeLoginView) view.getTag()).getDialog();
            final MScanResultModule tempScanResult = scanResult;
            login.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    String phoneNum = (phoneEtx.getText() == null) ? "" : phoneEtx.getText().toString().trim();
                    String password = (passwordEtx.getText() == null) ? "" : passwordEtx.getText().toString().trim();
                    String connectedAp = WLANUtils.getConnectedAP(mActivity);
                    if ((phoneNum == null || phoneNum.length() == 0) && (password == null || password.length() == 0)) {
                        ((WLANSelectorActivity) mActivity).showAlertDialog(mActivity
                                .getString(R.string.alert_phone_pwd_empty));
                        phoneEtx.requestFocus();
                    } else {
                        if (phoneNum != null && phoneNum.length() != 0) {
                            // The phone must be exactly 11 characters and pass
                            // Utils.checkPhoneNum. A 10-character entry shows alert_phone_empty2
                            // and focuses the phone field.
                            if (phoneNum.length() == 11 && Utils.checkPhoneNum(phoneNum)) {
                                if (password == null || password.length() == 0) {
                                    ((WLANSelectorActivity) mActivity).showAlertDialog(mActivity
                                            .getString(R.string.alert_pwd_empty));
                                    passwordEtx.requestFocus();
                                } else {
                                    // Login needs the device to be on the target network already.
                                    // With no current SSID, or for CMCC_FREE when the current SSID
                                    // isn't CMCC_FREE, or for org when the current SSID differs,
                                    // only a one-button notice is shown and nothing else happens.
                                    if (connectedAp == null
                                            || ((Constant.CMCC_FREE.equals(scanResult.SSID) && !connectedAp
                                                    .equals(Constant.CMCC_FREE)) || ((scanResult.isOrg() && !connectedAp
                                                    .equals(scanResult.SSID))))) {
                                        ((WLANSelectorActivity) mActivity).createDialogWithChoice(
                                                mActivity.getString(R.string.tips),
                                                scanResult.SSID + "已断开，请先连接上" + scanResult.SSID + "！", true,
                                                mActivity.getString(R.string.ok), null, null).show();
                                    } else {
                                        if (dialog != null) {
                                            if (dialog.isShowing()) {
                                                dialog.dismiss();
                                            }
                                        }
                                        // Uploads a "clickRun" event with the wlanacname, wlanacip
                                        // and wlanuserip values from the manager's free business
                                        // map. The row is then collapsed through groupClick, and
                                        // login starts in "password_mode_free".
                                        EventInfoModule eventInfoModule = new EventInfoModule();
                                        Map<String, String> map = mManager.getCmccState().getFreeBiz();
                                        eventInfoModule.setEventId("-1");
                                        eventInfoModule.setInfId("clickRun");
                                        EventInfoModule.uploadEventInfo(mActivity, scanResult.SSID, phoneNum,
                                                eventInfoModule, map.get("wlanacname"), map.get("wlanacip"),
                                                map.get("wlanuserip"));

                                        mManager.mobclickAgentOnEvent(mActivity, "clickFreeLogin", null);
                                        ((WLANSelectorActivity) mActivity).groupClick(groupPosition, tempScanResult);
                                        ((WLANSelectorActivity) mActivity).enterStatePageToLogin(
                                                scanResult.SSID,
                                                phoneNum,
                                                password,
                                                "password_mode_free");
                                    }
                                }
                            } else {
                                ((WLANSelectorActivity) mActivity).showAlertDialog(mActivity
                                        .getString(R.string.alert_phone_empty2));
                                phoneEtx.requestFocus();
                            }
                        } else {
                            ((WLANSelectorActivity) mActivity).showAlertDialog(mActivity
                                    .getString(R.string.alert_phone_empty));
                            phoneEtx.requestFocus();
                        }
                    }

                }
            });

            // The form and its button are enabled only while this access point is the current
            // connection. The button's background is swapped to match, since a recycled view may
            // come from either state.
            if (!WLANUtils
                    .isAPConnected(mActivity, item.getScanResult().SSID, item.getScanResult().capabilities)) {
                ((FreeLoginView) view.getTag()).setViewEnabled(false);
                login.setBackgroundResource(R.drawable.btn_login_disable);
                login.setEnabled(false);
            } else {
                ((FreeLoginView) view.getTag()).setViewEnabled(true);
                login.setEnabled(true);
                login.setBackgroundResource(R.drawable.btn_login_selector);
            }
        }
        // Same end-of-section rule as the group rows: the last item, or one followed by a
        // placeholder, gets child_bg2 so the section ends visually.
        if ((groupPosition == mScanResults.size() - 1)
                || (mScanResults.get(groupPosition + 1).getScanResult() instanceof NullScanResultModule)) {
            view.setBackgroundResource(R.drawable.child_bg2);
        } else {
            view.setBackgroundResource(R.drawable.child_bg1);
        }
        convertView = view;
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Writes the login credentials to preferences. The branch is chosen in order: "CMCC" when the
     * manager isn't roaming, "CMCC-EDU", any roaming, then "CMCC-WEB". The phone number is always
     * written. In random-password mode the saved password is cleared and auto-login turned off
     * only if the phone changed. In static mode, remember controls whether the password and
     * auto-login are kept.
     */
    private void savePhonePwd(MScanResultModule scanResult, int loginMode, String mUserName, String mPwd,
            boolean isRemeberPwd, boolean isAutoLogin) {
        CMCCManager mManager = ((CMCCApplication) ((WLANSelectorActivity) mActivity).getApplication()).getCMCCManager();
        if (scanResult.SSID.equals("CMCC") && !mManager.getCmccState().isRoaming()) {
            CMCCKeyValueList updateMap = new CMCCKeyValueList();
            String phone = mManager.getMperferce().encrypted_phone_num_cmcc;
            CMCCEntity prefKeyValue = new CMCCEntity();
            prefKeyValue.setKey("encrypted_phone_num_cmcc");
            prefKeyValue.setValue(mUserName);
            updateMap.getUpdateList().add(prefKeyValue);
            // Random-password example: the stored phone is A and the user enters B, so the phone
            // becomes B, the password "" and auto-login false. If the user enters A again, only
            // the phone key is written and the saved password stays.
            if (loginMode == ConstantDefine.MODE_RANDOM_PWD) {
                if (!phone.equals(mUserName)) {
                    prefKeyValue = new CMCCEntity();
                    prefKeyValue.setKey("encrypted_password_cmcc");
                    prefKeyValue.setValue("");
                    updateMap.getUpdateList().add(prefKeyValue);

                    prefKeyValue = new CMCCEntity();
                    prefKeyValue.setKey("auto_login_cmcc");
                    prefKeyValue.setValue(false);
                    updateMap.getUpdateList().add(prefKeyValue);

                }
            } else {
                // The static mode for "CMCC" also stores the remember-password choice. The
                // "CMCC-EDU" branch below writes no remember key.
                prefKeyValue = new CMCCEntity();
                prefKeyValue.setKey("remeber_cmcc_pwd");
                prefKeyValue.setValue(isRemeberPwd);
                updateMap.getUpdateList().add(prefKeyValue);
                if (isRemeberPwd) {
                    prefKeyValue = new CMCCEntity();
                    prefKeyValue.setKey("encrypted_password_cmcc");
                    prefKeyValue.setValue(mPwd);
                    updateMap.getUpdateList().add(prefKeyValue);

                    prefKeyValue = new CMCCEntity();
                    prefKeyValue.setKey("auto_login_cmcc");
                    prefKeyValue.setValue(isAutoLogin);
                    updateMap.getUpdateList().add(prefKeyValue);

                } else {
                    prefKeyValue = new CMCCEntity();
                    prefKeyValue.setKey("encrypted_password_cmcc");
                    prefKeyValue.setValue("");
                    updateMap.getUpdateList().add(prefKeyValue);

                    prefKeyValue = new CMCCEntity();
                    prefKeyValue.setKey("auto_login_cmcc");
                    prefKeyValue.setValue(false);
                    updateMap.getUpdateList().add(prefKeyValue);
                }
            }
            ((CMCCApplication) mActivity.getApplication()).updatePerferce(updateMap);
        } else if (scanResult.SSID.equals("CMCC-EDU")) {
            String phone = mManager.getMperferce().encrypted_phone_num_cmccedu;
            CMCCKeyValueList updateMap = new CMCCKeyValueList();
            CMCCEntity prefKeyValue = new CMCCEntity();
            prefKeyValue.setKey("encrypted_phone_num_cmccedu");
            prefKeyValue.setValue(mUserName);
            updateMap.getUpdateList().add(prefKeyValue);
            if (loginMode == ConstantDefine.MODE_RANDOM_PWD) {
                if (!phone.equals(mUserName)) {
                    prefKeyValue = new CMCCEntity();
                    prefKeyValue.setKey("encrypted_password_cmccedu");
                    prefKeyValue.setValue("");
                    updateMap.getUpdateList().add(prefKeyValue);

                    prefKeyValue = new CMCCEntity();
                    prefKeyValue.setKey("auto_login_cmccedu");
                    prefKeyValue.setValue(false);
                    updateMap.getUpdateList().add(prefKeyValue);

                }
            } else {
                if (isRemeberPwd) {

                    prefKeyValue = new CMCCEntity();
                    prefKeyValue.setKey("encrypted_password_cmccedu");
                    prefKeyValue.setValue(mPwd);
                    updateMap.getUpdateList().add(prefKeyValue);

                    prefKeyValue = new CMCCEntity();
                    prefKeyValue.setKey("auto_login_cmccedu");
                    prefKeyValue.setValue(isAutoLogin);
                    updateMap.getUpdateList().add(prefKeyValue);

                } else {
                    prefKeyValue = new CMCCEntity();
                    prefKeyValue.setKey("encrypted_password_cmccedu");
                    prefKeyValue.setValue("");
                    updateMap.getUpdateList().add(prefKeyValue);

                    prefKeyValue = new CMCCEntity();
                    prefKeyValue.setKey("auto_login_cmccedu");
                    prefKeyValue.setValue(false);
                    updateMap.getUpdateList().add(prefKeyValue);

                }
            }
            ((CMCCApplication) mActivity.getApplication()).updatePerferce(updateMap);
        } else if (mManager.getCmccState().isRoaming() || scanResult.isRoaming()) {
            // Also catches "CMCC" while the manager reports roaming, because the first branch
            // excludes that case. Only the phone and password (or "" when not remembered) are
            // stored; the mode and auto-login flag are ignored.
            CMCCKeyValueList updateMap = new CMCCKeyValueList();
            CMCCEntity prefKeyValue = new CMCCEntity();
            prefKeyValue.setKey("encrypted_phone_num_roam");
            prefKeyValue.setValue(mUserName);
            updateMap.getUpdateList().add(prefKeyValue);

            if (isRemeberPwd) {
                prefKeyValue = new CMCCEntity();
                prefKeyValue.setKey("encrypted_password_roam");
                prefKeyValue.setValue(mPwd);
                updateMap.getUpdateList().add(prefKeyValue);
            } else {
                prefKeyValue = new CMCCEntity();
                prefKeyValue.setKey("encrypted_password_roam");
                prefKeyValue.setValue("");
                updateMap.getUpdateList().add(prefKeyValue);
            }
            ((CMCCApplication) mActivity.getApplication()).updatePerferce(updateMap);
        } else if ("CMCC-WEB".equals(scanResult.SSID) && !mManager.getCmccState().isRoaming()) {
            // Mirrors the "CMCC" branch using the cmccweb keys, including storing
            // remeber_cmccweb_pwd in static mode.
            CMCCKeyValueList updateMap = new CMCCKeyValueList();
            String phone = mManager.getMperferce().encrypted_phone_num_cmccweb;
            CMCCEntity prefKeyValue = new CMCCEntity();
            prefKeyValue.setKey("encrypted_phone_num_cmccweb");
            prefKeyValue.setValue(mUserName);
            updateMap.getUpdateList().add(prefKeyValue);
            if (loginMode == ConstantDefine.MODE_RANDOM_PWD) {
                if (!phone.equals(mUserName)) {
                    prefKeyValue = new CMCCEntity();
                    prefKeyValue.setKey("encrypted_password_cmccweb");
                    prefKeyValue.setValue("");
                    updateMap.getUpdateList().add(prefKeyValue);
                    prefKeyValue = new CMCCEntity();
                    prefKeyValue.setKey("auto_login_cmccweb");
                    prefKeyValue.setValue(false);
                    updateMap.getUpdateList().add(prefKeyValue);
                }
            } else {
                prefKeyValue = new CMCCEntity();
                prefKeyValue.setKey("remeber_cmccweb_pwd");
                prefKeyValue.setValue(isRemeberPwd);
                updateMap.getUpdateList().add(prefKeyValue);
                if (isRemeberPwd) {
                    prefKeyValue = new CMCCEntity();
                    prefKeyValue.setKey("encrypted_password_cmccweb");
                    prefKeyValue.setValue(mPwd);
                    updateMap.getUpdateList().add(prefKeyValue);
                    prefKeyValue = new CMCCEntity();
                    prefKeyValue.setKey("auto_login_cmccweb");
                    prefKeyValue.setValue(isAutoLogin);
                    updateMap.getUpdateList().add(prefKeyValue);
                } else {
                    prefKeyValue = new CMCCEntity();
                    prefKeyValue.setKey("encrypted_password_cmccweb");
                    prefKeyValue.setValue("");
                    updateMap.getUpdateList().add(prefKeyValue);
                    prefKeyValue = new CMCCEntity();
                    prefKeyValue.setKey("auto_login_cmccweb");
                    prefKeyValue.setValue(false);
                    updateMap.getUpdateList().add(prefKeyValue);
                }
            }
            ((CMCCApplication) mActivity.getApplication()).updatePerferce(updateMap);
        }
    }

    /**
     * Either logs in at once or shows a roaming confirmation first. The provider is queried with
     * netType and today's date formatted as yyyy-MM-dd; a true result reports the click and logs
     * in immediately. Otherwise today's date is recorded for netType before the dialog appears, so
     * the record is stored even if the user cancels.
     */
    private void showRomaDialog(final String netType, final String phoneNumber, final String password,
            final String password_mode) {
        if (CMCCProviderHelper.queryRoamingLastTipDate(mActivity.getContentResolver(), netType,
                Utils.formatTime(System.currentTimeMillis(), "yyyy-MM-dd"))) {
            HashMap<String, String> map = new HashMap<String, String>();
            // The analytics map reports "CMCC" under the name "CMCC_HK". Other network types are
            // reported under their own SSID.
            if (netType.equals("CMCC")) {
                map.put("ssidName", "CMCC_HK");
            } else {
                map.put("ssidName", netType);
            }
            mManager.mobclickAgentOnEvent(mActivity, "clickLoginBtn", map);
            ((WLANSelectorActivity) mActivity).enterStatePageToLogin(netType, phoneNumber, password, password_mode);// 发起漫游login请求
        } else {
            CMCCProviderHelper.addRoamingLastTipDate(mActivity.getContentResolver(), netType,
                    Utils.formatTime(System.currentTimeMillis(), "yyyy-MM-dd"));
            // The dialog is shown on the activity's parent, with $ssid replaced by netType and
            // $expenses by the readable roaming rate from RoamingTools. Only OK starts the login.
            Utils.createDialogWithChoice(
                    ((WLANSelectorActivity) mActivity).getParent(),
                    mActivity.getString(R.string.roam_login_title_tips).replace("$ssid", netType),
                    mActivity
                            .getString(R.string.roam_login_tips)
                            .replace("$ssid", netType)
                            .replace(
                                    "$expenses",
                                    RoamingTools.getHumanReadableRate2(((WLANSelectorActivity) mActivity).getParent(),
                                            RoamingTools.getRoamingRate(mActivity, netType))), false,
                    mActivity.getString(R.string.ok), mActivity.getString(R.string.cancel),
                    new OnButtonClickListener() {

                        @Override
                        public void onOKClicked() {
                            HashMap<String, String> map = new HashMap<String, String>();
                            if (netType.equals("CMCC")) {
                                map.put("ssidName", "CMCC_HK");
                            } else {
                                map.put("ssidName", netType);
                            }
                            mManager.mobclickAgentOnEvent(mActivity, "clickLoginBtn", map);
                            ((WLANSelectorActivity) mActivity).enterStatePageToLogin(netType, phoneNumber, password,
                                    password_mode);// 发起漫游login请求
                        }

                        @Override
                        public void onCancelClicked() {

                        }
                    }).show();
        }
    }

    /**
     * With a non-empty password and a saved configuration, the new password is written by security
     * type before connecting. EAP uses setEAPPassword. PSK and WEP wrap it in double quotes, so
     * abc12345 is stored as "\"abc12345\"". Open networks and unsaved ones change nothing. The row
     * then collapses, and setEnableNetWork receives the password and the current SSID.
     */
    private void privateApToConnect(MScanResultModule tempScanResult, EditText passwordEtx, final int groupPosition) {
        String password = (passwordEtx.getText() == null) ? "" : passwordEtx.getText().toString().trim();
        WifiConfiguration config = WLANUtils.getConfigBySsidAndCapability(mWifiManager, tempScanResult.SSID,
                tempScanResult.capabilities);
        if (password != null && password.length() > 0 && config != null) {
            Log.i(tag, "修改密码");
            String security = WLANUtils.getScanResultSecurity(tempScanResult);
            if ("EAP".equals(security)) {
                WLANUtils.setEAPPassword(config, password);
                mWifiManager.updateNetwork(config);
                mWifiManager.saveConfiguration();
            } else if ("PSK".equals(security)) {
                config.preSharedKey = '"' + password + '"';
                mWifiManager.updateNetwork(config);
                mWifiManager.saveConfiguration();
            } else if ("WEP".equals(security)) {
                config.wepKeys[0] = '"' + password + '"';
                mWifiManager.updateNetwork(config);
                mWifiManager.saveConfiguration();
            }
        }
        ((WLANSelectorActivity) mActivity).groupClick(groupPosition, tempScanResult);
        ((WLANSelectorActivity) mActivity).setEnableNetWork(tempScanResult, password,
                WLANUtils.getConnectedAP(mActivity));
    }

    /**
     * Shared by "CMCC-AUTO" and EAP "CMCC". The preference keys are chosen by whether the SSID is
     * "CMCC-AUTO" (cmccauto) or not (cmccpeap). With a saved configuration, a changed identity or
     * an edited password updates it first. Without one, the activity connects first and both
     * credentials are stored afterwards.
     */
    private void autoApToConnect(MScanResultModule tempScanResult, EditText phoneNumEtx, EditText passwordEtx,
            int groupPosition) {
        RunLogCat.e("autoApToConnect","autoApToConnect");
        String password = (passwordEtx.getText() == null) ? "" : passwordEtx.getText().toString().trim();

        String phoneNum = (phoneNumEtx.getText() == null) ? "" : phoneNumEtx.getText().toString().trim();
        // The activity reports whether the password field was edited. An unedited field, such as
        // one pre-filled from a saved account, never overwrites the stored password.
        boolean isPasswordEdited = ((WLANSelectorActivity) mActivity).getCMCCAUTOPwdFlag();
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("ssidName", tempScanResult.SSID);
        mManager.mobclickAgentOnEvent(mActivity, "clickLoginBtn", map);

        WifiConfiguration config = WLANUtils.getConfigBySsidAndCapability(mWifiManager, tempScanResult.SSID,
                tempScanResult.capabilities);
        if (config != null) {

            String identity = WLANUtils.getEAPIdentity(config);
            if (identity != null && identity.length() > 0) {
                identity = identity.replace("\"", "");
            }
            String eapMethod = WLANUtils.getEAPMethod(config);
            Utils.writeLog("CMCC-AUTO  or  cmcc eap Config eapMethod=" + eapMethod);
            RunLogCat.i("CMCC-AUTO or cmcc eap", "CMCC-AUTO  cmcc eap Config eapMethod=" + eapMethod);
            boolean ischange = false;
            // Both fields empty copies AccountHelper account 6 into the EditTexts only. The local
            // phoneNum and password stay "" and are what setUsername and setEnableNetWork receive
            // below.
            if ((phoneNum == null || phoneNum.length() == 0) && (password == null || password.length() == 0)) {
                Account account = AccountHelper.getInstance(mActivity).getAccount(6);
                RunLogCat.e(WLANSelectorActivity.class.getSimpleName(), "getchildview===" + account.getName());
                phoneNumEtx.setText(account.getName());
                passwordEtx.setText(account.getPwd());
            } else {

                // A null identity never equals the entry, so any non-empty phone is stored and
                // written as the new identity.
                if (!phoneNum.equals(identity)) {
                    CMCCKeyValueList updateMap = new CMCCKeyValueList();
                    CMCCEntity prefKeyValue = new CMCCEntity();
                    if ("CMCC-AUTO".equals(tempScanResult.SSID)) {
                        prefKeyValue.setKey("encrypted_cmccauto_username");
                    } else {
                        prefKeyValue.setKey("encrypted_cmccpeap_username");
                    }
                    prefKeyValue.setValue(phoneNum);
                    updateMap.getUpdateList().add(prefKeyValue);
                    ((CMCCApplication) mActivity.getApplication()).updatePerferce(updateMap);
                    WLANUtils.setEAPIdetity(config, phoneNum);
                    Log.i(tag, "auto or eap修改账号");
                    ischange = true;
                }
                if (isPasswordEdited && password != null && password.length() > 0) {
                    CMCCKeyValueList updateMap = new CMCCKeyValueList();
                    CMCCEntity prefKeyValue = new CMCCEntity();
                    if ("CMCC-AUTO".equals(tempScanResult.SSID)) {
                        prefKeyValue.setKey("encrypted_cmccauto_password");
                    } else {
                        prefKeyValue.setKey("encrypted_cmccpeap_password");
                    }
                    prefKeyValue.setValue(password);
                    updateMap.getUpdateList().add(prefKeyValue);
                    ((CMCCApplication) mActivity.getApplication()).updatePerferce(updateMap);
                    WLANUtils.setEAPPassword(config, password);
                    Log.i(tag, "auto or eap 修改密码");
                    ischange = true;
                }
            }

            // An edited password makes the saved network be removed rather than updated, so
            // setEnableNetWork runs with no saved entry for it. A changed identity alone sets PEAP
            // as the method, then updates and saves the configuration.
            if (ischange) {
                if (isPasswordEdited && password != null && password.length() > 0) {
                    if (config != null) {
                        mWifiManager.removeNetwork(config.networkId);
                    }
                } else {
                    WLANUtils.setPEAPMethod(config);
                    mWifiManager.updateNetwork(config);
                    mWifiManager.saveConfiguration();
                }
            }
            ((WLANSelectorActivity) mActivity).groupClick(groupPosition, tempScanResult);
            tempScanResult.setUsername(phoneNum);
            ((WLANSelectorActivity) mActivity).setEnableNetWork(tempScanResult, password,
                    WLANUtils.getConnectedAP(mActivity));
        } else {
            ((WLANSelectorActivity) mActivity).groupClick(groupPosition, tempScanResult);
            tempScanResult.setUsername(phoneNum);
            ((WLANSelectorActivity) mActivity).setEnableNetWork(tempScanResult, password,
                    WLANUtils.getConnectedAP(mActivity));
            CMCCKeyValueList updateMap = new CMCCKeyValueList();
            CMCCEntity prefKeyValue = new CMCCEntity();
            if ("CMCC-AUTO".equals(tempScanResult.SSID)) {
                prefKeyValue.setKey("encrypted_cmccauto_username");
            } else {
                prefKeyValue.setKey("encrypted_cmccpeap_username");
            }
            prefKeyValue.setValue(phoneNum);
            updateMap.getUpdateList().add(prefKeyValue);

            prefKeyValue = new CMCCEntity();
            if ("CMCC-AUTO".equals(tempScanResult.SSID)) {
                prefKeyValue.setKey("encrypted_cmccauto_password");
            } else {
                prefKeyValue.setKey("encrypted_cmccpeap_password");
            }
            prefKeyValue.setValue(password);
            updateMap.getUpdateList().add(prefKeyValue);

            ((CMCCApplication) mActivity.getApplication()).updatePerferce(updateMap);
        }
    }

    /**
     * Saves the credentials and reports the checkbox events first. A roaming scan result, or
     * "CMCC" while the manager is roaming, goes through showRomaDialog, which starts login itself
     * and skips groupClick. Other networks collapse the row and start login, with
     * "password_mode_static" for MODE_STATIC_PWD and "password_mode_dynamic" for anything else.
     */
    private void cmccEduApToConnect(MScanResultModule tempScanResult, EditText phoneNumEtx, EditText passwordEtx,
            int groupPosition, CheckBox autoLogin, CheckBox remeberPwd, int mode) {
        String password = (passwordEtx.getText() == null) ? "" : passwordEtx.getText().toString().trim();
        String phoneNum = (phoneNumEtx.getText() == null) ? "" : phoneNumEtx.getText().toString().trim();
        savePhonePwd(tempScanResult, mode, phoneNum, password, remeberPwd.isChecked(), autoLogin.isChecked());
        CMCCManager mManager = ((CMCCApplication) ((WLANSelectorActivity) mActivity).getApplication()).getCMCCManager();
        if (!remeberPwd.isChecked()) {
            mManager.mobclickAgentOnEvent(mActivity, "notRemeberPassword", null);
        }
        if (autoLogin.isChecked()) {
            mManager.mobclickAgentOnEvent(mActivity, "autoLogin", null);
        }
        // "clickLoginBtn" is reported here for non-roaming logins. On the roaming path
        // showRomaDialog reports it when the login actually starts.
        if (!tempScanResult.isRoaming()
                || (tempScanResult.SSID.equals("CMCC") && !mManager.getCmccState().isRoaming())) {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("ssidName", tempScanResult.SSID);
            mManager.mobclickAgentOnEvent(mActivity, "clickLoginBtn", map);
        }

        if (mode == ConstantDefine.MODE_STATIC_PWD) {
            if (tempScanResult.isRoaming() || (tempScanResult.SSID.equals("CMCC") && mManager.getCmccState().isRoaming())) {
                showRomaDialog(tempScanResult.SSID, phoneNum, password, "password_mode_static");
            } else {
                ((WLANSelectorActivity) mActivity).groupClick(groupPosition, tempScanResult);
                ((WLANSelectorActivity) mActivity).enterStatePageToLogin(tempScanResult.SSID, phoneNum, password,
                        "password_mode_static");// 发起静态密码login请求
            }

        } else {
            if (tempScanResult.isRoaming() || (tempScanResult.SSID.equals("CMCC") && mManager.getCmccState().isRoaming())) {
                showRomaDialog(tempScanResult.SSID, phoneNum, password, "password_mode_dynamic");
            } else {
                ((WLANSelectorActivity) mActivity).groupClick(groupPosition, tempScanResult);
                ((WLANSelectorActivity) mActivity).enterStatePageToLogin(tempScanResult.SSID, phoneNum, password,
                        "password_mode_dynamic");// 发起临时密码login请求
            }
        }
    }

    /**
     * Same steps as cmccEduApToConnect without any roaming path. Both modes collapse the row and
     * start login directly, differing only in the mode string.
     */
    private void cmccWebApToConnect(MScanResultModule tempScanResult, EditText phoneNumEtx, EditText passwordEtx,
            int groupPosition, CheckBox autoLogin, CheckBox remeberPwd, int mode) {
        String password = (passwordEtx.getText() == null) ? "" : passwordEtx.getText().toString().trim();
        String phoneNum = (phoneNumEtx.getText() == null) ? "" : phoneNumEtx.getText().toString().trim();
        savePhonePwd(tempScanResult, mode, phoneNum, password, remeberPwd.isChecked(), autoLogin.isChecked());
        CMCCManager mManager = ((CMCCApplication) ((WLANSelectorActivity) mActivity).getApplication()).getCMCCManager();
        if (!remeberPwd.isChecked()) {
            mManager.mobclickAgentOnEvent(mActivity, "notRemeberPassword", null);
        }
        if (autoLogin.isChecked()) {
            mManager.mobclickAgentOnEvent(mActivity, "autoLogin", null);
        }
        if ("CMCC-WEB".equals(tempScanResult.SSID)) {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("ssidName", tempScanResult.SSID);
            mManager.mobclickAgentOnEvent(mActivity, "clickLoginBtn", map);
        }

        if (mode == ConstantDefine.MODE_STATIC_PWD) { // 静态密码不用询问直接发起登录
            ((WLANSelectorActivity) mActivity).groupClick(groupPosition, tempScanResult);
            ((WLANSelectorActivity) mActivity).enterStatePageToLogin(tempScanResult.SSID, phoneNum, password,
                    "password_mode_static");// 发起静态密码login请求
        } else {
            ((WLANSelectorActivity) mActivity).groupClick(groupPosition, tempScanResult);
            ((WLANSelectorActivity) mActivity).enterStatePageToLogin(tempScanResult.SSID, phoneNum, password,
                    "password_mode_dynamic");// 发起临时密码login请求
        }
    }

    /**
     * Maps the security state to the login button. CHECKING and UNKNOW disable it; UNSAFE, SAFE
     * and UNCHECK enable it. A null state or a non-Button view changes nothing, so a recycled
     * button keeps whatever state it had before.
     */
    public void updateBtnState(SecurityState securityState, View v) {
        if (v instanceof Button && null != securityState) {
            Button loginBtn = (Button) v;
            if (SecurityState.CHECKING == securityState) {
                loginBtn.setBackgroundResource(R.drawable.btn_login_disable);
                loginBtn.setEnabled(false);
            } else if (SecurityState.UNSAFE == securityState) {
                loginBtn.setBackgroundResource(R.drawable.btn_login_selector);
                loginBtn.setEnabled(true);
            } else if (SecurityState.UNKNOW == securityState) {
                loginBtn.setBackgroundResource(R.drawable.btn_login_disable);
                loginBtn.setEnabled(false);
            } else if (SecurityState.SAFE == securityState) {
                loginBtn.setBackgroundResource(R.drawable.btn_login_selector);
                loginBtn.setEnabled(true);
            } else if (SecurityState.UNCHECK == securityState) {
                loginBtn.setBackgroundResource(R.drawable.btn_login_selector);
                loginBtn.setEnabled(true);
            }
        }
    }
}
