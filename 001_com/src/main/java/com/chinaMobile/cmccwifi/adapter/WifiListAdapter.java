/*
 * Shows Wi-Fi scan results in a RecyclerView with two row kinds: section titles for
 * NullScanResultModule entries and network rows for every other entry. getItemViewType maps
 * entries to 0 or 1, and onCreateViewHolder and onBindViewHolder use that number to inflate and
 * fill the matching holder. A network row gets a signal icon picked by network family and signal
 * strength, the SSID, and one description chosen by a priority chain. That chain may ask
 * WifiManager whether a matching configuration is saved. Taps on the row and on its right icon go
 * to two separate listeners with the position and item. setItems replaces the list and rebinds
 * everything.
 */
package com.chinamobile.cmccwifi.adapter;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chinamobile.cmccwifi.R;
import com.chinamobile.cmccwifi.datamodule.MScanResultModule;
import com.chinamobile.cmccwifi.datamodule.NullScanResultModule;
import com.chinamobile.cmccwifi.datamodule.ScanResultListItem;
import com.chinamobile.cmccwifi.define.Constant;
import com.chinamobile.cmccwifi.manager.CMCCManager;
import com.chinamobile.cmccwifi.utils.WifiUtils;

import java.util.List;

public class WifiListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    /**
     * Null until setItems is called, and getItemCount treats null as an empty list.
     */
    private List<ScanResultListItem> items;
    private OnWifiItemButtonClickListener buttonClickListener;
    private OnWifiItemClickListener itemClickListener;
    /**
     * Taken from the application context and used only to look up saved configurations.
     */
    private WifiManager wifiManager;

    public WifiListAdapter(final Context context, final CMCCManager cmccManager) {
        this.context = context;
        this.wifiManager = (WifiManager) this.context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }
    
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup viewGroup, final int viewType) {
        // getItemViewType produces only 0 and 1, so the default branch just gives any other type
        // the network-row layout.
        switch (viewType) {
            default: {
                // 默认使用普通 item 显示
                final View itemView = LayoutInflater.from(this.context).inflate(R.layout.web_item1, viewGroup, false);
                return new WifiItemViewHolder(itemView);
            }
            case 0: {
                // 标题 item
                final View headerView = LayoutInflater.from(this.context).inflate(R.layout.title_of_morewifi, viewGroup, false);
                return new HeaderViewHolder(headerView);
            }
            case 1: {
                // 普通 item
                final View wifiItemView = LayoutInflater.from(this.context).inflate(R.layout.web_item1, viewGroup, false);
                return new WifiItemViewHolder(wifiItemView);
            }
        }
    }
    
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // position is below getItemCount, so items is non-null here.
        final ScanResultListItem scanResultListItemModule = this.items.get(position);
        switch (this.getItemViewType(position)) {
            default: {
                break;
            }
            case 0: {
                final HeaderViewHolder headerViewHolder = (HeaderViewHolder)holder;
                // Only NullScanResultModule entries get type 0, and the instanceof check guards
                // the cast again before reading the header flag.
                if (scanResultListItemModule.getScanResult() instanceof NullScanResultModule) {
                    final NullScanResultModule nullScanResultModule = (NullScanResultModule)scanResultListItemModule.getScanResult();
                    // Header entries get the title "推荐热点" and other null entries get "附近的WiFi".
                    // The early return and the break end the same way.
                    if (nullScanResultModule.isHeader()) {
                        headerViewHolder.titleText.setText("推荐热点");
                        return;
                    }
                    headerViewHolder.titleText.setText("附近的WiFi");
                }
                break;
            }
            case 1: {
                final WifiItemViewHolder wifiItemViewHolder = (WifiItemViewHolder)holder;
                // Data and listeners are both reapplied on each bind, so a recycled row never
                // keeps another entry's handlers.
                this.bindWifiItem(scanResultListItemModule, wifiItemViewHolder);
                this.setItemClickListeners(wifiItemViewHolder, position);
                break;
            }
        }
    }
    
    private void bindWifiItem(final ScanResultListItem scanResultListItemModule, final WifiItemViewHolder wifiItemViewHolder) {
        final MScanResultModule mScanResultModule = scanResultListItemModule.getScanResult();
        wifiItemViewHolder.iconImage.setImageResource(this.getSignalIconRes(mScanResultModule));
        wifiItemViewHolder.ssidText.setText(mScanResultModule.SSID);
        // The description color is reset first because the org branch turns it blue, and a
        // recycled row would otherwise keep that color.
        wifiItemViewHolder.ssidDescText.setTextColor(this.context.getResources().getColor(R.color.gray99));
        // The first matching branch wins, so the order matters. For example, SSID "CMCC" with EAP
        // security gets the auto-login text, while "CMCC" with any other security falls to the
        // next branch and gets the plain CMCC text.
        if ("CMCC".equals(mScanResultModule.SSID) && "EAP".equals(WifiUtils.getSecurityTypeFromCapabilities(mScanResultModule.capabilities))) {
            wifiItemViewHolder.ssidDescText.setVisibility(View.VISIBLE);
            wifiItemViewHolder.ssidDescText.setText(R.string.cmcc_auto_explain);
        }
        else if (mScanResultModule.SSID.equals("CMCC")) {
        	wifiItemViewHolder.ssidDescText.setVisibility(View.VISIBLE);
            wifiItemViewHolder.ssidDescText.setText(R.string.cmcc_explain);
        }
        else if (mScanResultModule.SSID.equals("CMCC-EDU")) {
        	wifiItemViewHolder.ssidDescText.setVisibility(View.VISIBLE);
            wifiItemViewHolder.ssidDescText.setText(R.string.cmcc_edu_explain);
        }
        else if (mScanResultModule.SSID.equals(Constant.freeSsid)) {
        	wifiItemViewHolder.ssidDescText.setVisibility(View.VISIBLE);
        	wifiItemViewHolder.ssidDescText.setText(Constant.freeWlanTitle);
        	wifiItemViewHolder.ssidDescText.setTextColor(this.context.getResources().getColor(R.color.gray99));
        }
        else if (mScanResultModule.isOrg()) {
        	wifiItemViewHolder.ssidDescText.setVisibility(View.VISIBLE);
        	wifiItemViewHolder.ssidDescText.setText(mScanResultModule.orgDescription);
        	wifiItemViewHolder.ssidDescText.setTextColor(this.context.getResources().getColor(R.color.color_329af3));
        }
        else if (!mScanResultModule.SSID.equals("CMCC") && mScanResultModule.isRoaming()) {
        	wifiItemViewHolder.ssidDescText.setVisibility(View.VISIBLE);
        	wifiItemViewHolder.ssidDescText.setText(R.string.chinamobile_partner_hot);
        }
        else if ("CMCC-WEB".equals(mScanResultModule.SSID)) {
        	wifiItemViewHolder.ssidDescText.setVisibility(View.VISIBLE);
            wifiItemViewHolder.ssidDescText.setText(R.string.cmcc_explain);
        }
        else if (this.isSavedNetwork(mScanResultModule) && !"Open".equals(WifiUtils.getSecurityTypeFromCapabilities(mScanResultModule.capabilities))) {
        	wifiItemViewHolder.ssidDescText.setVisibility(View.VISIBLE);
        	wifiItemViewHolder.ssidDescText.setText("连接过的网络");
        }
        else {
        	// Gone rather than invisible, so the description takes no space in the layout.
        	wifiItemViewHolder.ssidDescText.setVisibility(View.GONE);
        }
    }
    
    private boolean isSavedNetwork(final MScanResultModule mScanResultModule) {
        // The lookup matches on SSID together with capabilities, so the same SSID with different
        // security does not count as saved.
        return WifiUtils.findConfigBySsidAndSecurity(this.wifiManager, mScanResultModule.SSID, mScanResultModule.capabilities) != null;
    }
    
    /**
     * The position is captured when the row is bound. A click reads items.get(position), so it relies
     * on a rebind after every list change, which setItems guarantees through notifyDataSetChanged.
     */
    private void setItemClickListeners(final WifiItemViewHolder wifiItemViewHolder, final int position) {
        wifiItemViewHolder.rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                if (WifiListAdapter.this.itemClickListener != null) {
                    WifiListAdapter.this.itemClickListener.onItemClick(position, WifiListAdapter.this.items.get(position));
                }
            }
        });
        wifiItemViewHolder.rightIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                if (WifiListAdapter.this.buttonClickListener != null) {
                    WifiListAdapter.this.buttonClickListener.onItemButtonClick(position, WifiListAdapter.this.items.get(position));
                }
            }
        });
    }
    
    public void setItems(final List<ScanResultListItem> items) {
        this.items = items;
        this.notifyDataSetChanged();
    }
    
    @Override
    public int getItemViewType(final int position) {
        // items must be non-null, which holds whenever getItemCount is above zero.
        if (this.items.get(position).getScanResult() instanceof NullScanResultModule) {
            return 0;
        }
        return 1;
    }
    
    @Override
    public int getItemCount() {
        return (this.items == null) ? 0 : this.items.size();
    }
    
    private int getSignalIconRes(final MScanResultModule mScanResultModule) {
        // With 4 levels the RSSI maps to 0 through 3, and each branch below picks one of four
        // icons by that level.
        final int calculateSignalLevel = WifiManager.calculateSignalLevel(mScanResultModule.level, 4);
        // There are four icon families. CMCC networks use the wlan icons. Open networks use the
        // free icons if geek and the plain icons otherwise. Networks with a network id use the
        // free or unlock icons, and the rest use the free or lock icons. For example, an open
        // non-geek network at level 2 gets ico_wifi_02, and a secured non-geek network with id -1
        // at level 3 gets ico_wifi_lock_03.
        if (mScanResultModule.isCMCCWiFi()) {
        	if (calculateSignalLevel == 0) {
                return R.drawable.wlan_wifi_00;
            }
            if (calculateSignalLevel == 1) {
                return R.drawable.wlan_wifi_01;
            }
            if (calculateSignalLevel == 2) {
                return R.drawable.wlan_wifi_02;
            }
            if (calculateSignalLevel >= 3) {
                return R.drawable.wlan_wifi_03;
            }
        }
        else if ("Open".equals(WifiUtils.getModuleSecurityType(mScanResultModule))) {
            if (mScanResultModule.isGeekWifi()) {
                if (calculateSignalLevel == 0) {
                    return R.drawable.ico_wifi_free_00;
                }
                if (calculateSignalLevel == 1) {
                    return R.drawable.ico_wifi_free_01;
                }
                if (calculateSignalLevel == 2) {
                    return R.drawable.ico_wifi_free_02;
                }
                if (calculateSignalLevel >= 3) {
                    return R.drawable.ico_wifi_free_03;
                }
            }
            else {
                if (calculateSignalLevel == 0) {
                    return R.drawable.ico_wifi_00;
                }
                if (calculateSignalLevel == 1) {
                    return R.drawable.ico_wifi_01;
                }
                if (calculateSignalLevel == 2) {
                    return R.drawable.ico_wifi_02;
                }
                if (calculateSignalLevel >= 3) {
                    return R.drawable.ico_wifi_03;
                }
            }
        }
        else if (mScanResultModule.getNetworkId() != -1) {
            if (mScanResultModule.isGeekWifi()) {
                if (calculateSignalLevel == 0) {
                    return R.drawable.ico_wifi_free_00;
                }
                if (calculateSignalLevel == 1) {
                    return R.drawable.ico_wifi_free_01;
                }
                if (calculateSignalLevel == 2) {
                    return R.drawable.ico_wifi_free_02;
                }
                if (calculateSignalLevel >= 3) {
                    return R.drawable.ico_wifi_free_03;
                }
            }
            else {
                if (calculateSignalLevel == 0) {
                    return R.drawable.ico_wifi_unlock_00;
                }
                if (calculateSignalLevel == 1) {
                    return R.drawable.ico_wifi_unlock_01;
                }
                if (calculateSignalLevel == 2) {
                    return R.drawable.ico_wifi_unlock_02;
                }
                if (calculateSignalLevel >= 3) {
                    return R.drawable.ico_wifi_unlock_03;
                }
            }
        }
        else {
        	mScanResultModule.setNetworkId(-1);
        	if (mScanResultModule.isGeekWifi()) {
        		if (calculateSignalLevel == 0) {
        			return R.drawable.ico_wifi_free_00;
        		}
        		if (calculateSignalLevel == 1) {
        			return R.drawable.ico_wifi_free_01;
        		}
        		if (calculateSignalLevel == 2) {
        			return R.drawable.ico_wifi_free_02;
        		}
        		if (calculateSignalLevel >= 3) {
        			return R.drawable.ico_wifi_free_03;
        		}
        	}
        	else {
        		if (calculateSignalLevel == 0) {
        			return R.drawable.ico_wifi_lock_00;
        		}
        		if (calculateSignalLevel == 1) {
        			return R.drawable.ico_wifi_lock_01;
        		}
        		if (calculateSignalLevel == 2) {
        			return R.drawable.ico_wifi_lock_02;
        		}
        		if (calculateSignalLevel >= 3) {
        			return R.drawable.ico_wifi_lock_03;
        		}
        	}
        }
        // Fallback icon for when no branch above returned.
        return R.drawable.signal_0;
    }
    
    public void setOnItemClickListener(final OnWifiItemClickListener itemClickListener) {
        // The click handlers read this field at click time, so setting it after rows are bound
        // still takes effect.
        this.itemClickListener = itemClickListener;
    }
    
    public void setOnItemButtonClickListener(final OnWifiItemButtonClickListener buttonClickListener) {
        // Read at click time like the item listener, so rows already on screen pick up a later
        // change.
        this.buttonClickListener = buttonClickListener;
    }
    
    /**
     * Holds the single title text of a section row.
     */
    class HeaderViewHolder extends RecyclerView.ViewHolder
    {
        TextView titleText;
        
        public HeaderViewHolder(final View view) {
            super(view);
            this.titleText = (TextView)view.findViewById(R.id.middle_text);
        }
    }
    
    /**
     * Holds the views of a network row: signal icon, SSID, description, right-hand button icon and
     * the clickable root layout.
     */
    class WifiItemViewHolder extends RecyclerView.ViewHolder
    {
        ImageView iconImage;
        TextView ssidDescText;
        TextView ssidText;
        ImageView rightIcon;
        RelativeLayout rootLayout;
        
        public WifiItemViewHolder(final View view) {
            super(view);
            this.iconImage = (ImageView)view.findViewById(R.id.wifi_icon);
            this.ssidText = (TextView)view.findViewById(R.id.wlan_ssid);
            this.ssidDescText = (TextView)view.findViewById(R.id.wlan_ssid_desp);
            this.rightIcon = (ImageView)view.findViewById(R.id.right_icon);
            this.rootLayout = (RelativeLayout)view.findViewById(R.id.main_root);
        }
    }
    
    public interface OnWifiItemClickListener
    {
        /**
         * Receives the bound position and the item at that position when a network row is tapped.
         */
        void onItemClick(int position, ScanResultListItem item);
    }
    
    public interface OnWifiItemButtonClickListener
    {
        /**
         * Receives the bound position and the item at that position when a row's right-hand icon
         * is tapped.
         */
        void onItemButtonClick(int position, ScanResultListItem item);
    }
}
