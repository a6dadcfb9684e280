/*
 * Lists devices found on the local network in a RecyclerView, showing each device's IP, MAC and
 * manufacturer. The entry whose IP equals the local IP gets a marker suffix on its manufacturer
 * text. The device list is held by reference, so a caller that changes it must notify the adapter.
 */
package com.chinamobile.cmccwifi.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.chinamobile.cmccwifi.R;
import com.chinamobile.cmccwifi.bean.IpMacInfo;

import java.util.List;

public class DeviceListAdapter extends RecyclerView.Adapter
{
    private List<IpMacInfo> devices;
    private String localIp;
    private String localMac;
    private Context context;
    
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        this.bindDeviceViewHolder((DeviceViewHolder)holder, position);
    }
    
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup viewGroup, final int viewType) {
        return this.createDeviceViewHolder(viewGroup, viewType);
    }
    
    /**
     * devices must be non-null, because getItemCount and binding use it without a check.
     */
    public DeviceListAdapter(final Context context, final List<IpMacInfo> devices, final String localIp, final String localMac) {
        this.context = context;
        this.devices = devices;
        this.localIp = localIp;
        this.localMac = localMac;
    }
    
    public DeviceViewHolder createDeviceViewHolder(final ViewGroup viewGroup, final int viewType) {
        return new DeviceViewHolder(LayoutInflater.from(this.context).inflate(R.layout.view_deivce_san_item, viewGroup, false));
    }
    
    public void bindDeviceViewHolder(final DeviceViewHolder deviceViewHolder, final int position) {
        // A null entry leaves a recycled row showing the previous device's text.
        final IpMacInfo ipMacInfo = this.devices.get(position);
        if (ipMacInfo != null) {
            deviceViewHolder.ipText.setText(ipMacInfo.mIp);
            deviceViewHolder.macText.setText(ipMacInfo.mMac);
            // equals is called on the entry's IP, so mIp must be non-null. A null localIp matches
            // no row.
            if (ipMacInfo.mIp.equals(this.localIp)) {
                // A manufacturer of "X" is shown as "X(本机)".
                deviceViewHolder.manufacturerText.setText(ipMacInfo.mManufacture + "(本机)");
            }
            else {
                deviceViewHolder.manufacturerText.setText(ipMacInfo.mManufacture);
            }
        }
    }
    
    @Override
    public int getItemCount() {
        return this.devices.size();
    }
    
    class DeviceViewHolder extends RecyclerView.ViewHolder
    {
        TextView ipText;
        TextView macText;
        TextView manufacturerText;
        
        public DeviceViewHolder(final View view) {
            super(view);
            this.ipText = (TextView)view.findViewById(R.id.device_ip);
            this.macText = (TextView)view.findViewById(R.id.device_mac);
            this.manufacturerText = (TextView)view.findViewById(R.id.device_manufacture);
        }
    }
}
