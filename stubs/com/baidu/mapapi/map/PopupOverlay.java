// Stand-in for com.baidu.mapapi.map.PopupOverlay (Baidu map SDK, not served by any registry): remembers
// the popup view and the point it was shown at, as plain data. No renderer is rebuilt, so it is not drawn
// on the plain MapView.
package com.baidu.mapapi.map;

import android.view.View;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class PopupOverlay extends Overlay {

    private final MapView mapView;
    private final PopupClickListener listener;
    private View popupView;
    private GeoPoint point;
    private int yOffset;

    public PopupOverlay(MapView mapView, PopupClickListener listener) {
        this.mapView = mapView;
        this.listener = listener;
    }

    public void showPopup(View view, GeoPoint point, int yOffset) {
        this.popupView = view;
        this.point = point;
        this.yOffset = yOffset;
    }

    public void hidePop() {
        popupView = null;
        point = null;
    }

    public boolean isShowing() {
        return popupView != null;
    }

    public View getPopupView() {
        return popupView;
    }

    public GeoPoint getPoint() {
        return point;
    }

    public PopupClickListener getListener() {
        return listener;
    }
}
