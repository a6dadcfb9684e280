// Stand-in for com.baidu.mapapi.map.ItemizedOverlay (Baidu map SDK, not served by any registry): a list
// of markers kept as plain data. No renderer is rebuilt, so nothing is drawn and onTap is only called by
// whoever calls it.
package com.baidu.mapapi.map;

import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

public class ItemizedOverlay<Item extends OverlayItem> extends Overlay {

    private final Drawable defaultMarker;
    private final MapView mapView;
    private final ArrayList<Item> items = new ArrayList<Item>();

    public ItemizedOverlay(Drawable defaultMarker, MapView mapView) {
        this.defaultMarker = defaultMarker;
        this.mapView = mapView;
    }

    public Drawable getDefaultMarker() {
        return defaultMarker;
    }

    public MapView getMapView() {
        return mapView;
    }

    public void addItem(Item item) {
        if (item != null) {
            items.add(item);
        }
    }

    public void addItem(List<Item> list) {
        if (list != null) {
            for (Item item : list) {
                addItem(item);
            }
        }
    }

    public boolean removeItem(Item item) {
        return items.remove(item);
    }

    public boolean removeAll() {
        items.clear();
        return true;
    }

    public Item getItem(int index) {
        return items.get(index);
    }

    public ArrayList<Item> getAllItem() {
        return new ArrayList<Item>(items);
    }

    public int size() {
        return items.size();
    }

    protected boolean onTap(int index) {
        return false;
    }
}
