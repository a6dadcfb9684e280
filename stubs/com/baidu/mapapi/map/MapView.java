// Stand-in for com.baidu.mapapi.map.MapView (Baidu map SDK, not served by any registry): a plain view.
// No map renderer is rebuilt: it draws nothing, keeps its center, zoom level and overlays as plain data,
// and tells its listeners what its MapController changes (see MKMapViewListener).
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.baidu.mapapi.BMapManager;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;
import java.util.List;

public class MapView extends View {

    private final MapController controller = new MapController(this);
    private final List<Overlay> overlays = new ArrayList<Overlay>();
    private GeoPoint center;
    private float zoomLevel = 12f;
    private boolean builtInZoomControls;
    private MKMapViewListener mapViewListener;
    private MKMapStatusChangeListener statusChangeListener;
    private MKMapTouchListener touchListener;
    int centerPixelX;
    int centerPixelY;

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MapView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public MapController getController() {
        return controller;
    }

    public List<Overlay> getOverlays() {
        return overlays;
    }

    public GeoPoint getMapCenter() {
        return center;
    }

    public float getZoomLevel() {
        return zoomLevel;
    }

    public void setBuiltInZoomControls(boolean on) {
        builtInZoomControls = on;
    }

    public void regMapViewListener(BMapManager manager, MKMapViewListener listener) {
        mapViewListener = listener;
        if (listener != null && getWindowToken() != null) {
            listener.onMapLoadFinish();
        }
    }

    public void regMapStatusChangeListener(MKMapStatusChangeListener listener) {
        statusChangeListener = listener;
    }

    public void regMapTouchListner(MKMapTouchListener listener) {
        touchListener = listener;
    }

    public void refresh() {
        invalidate();
    }

    public void onPause() {
    }

    public void onResume() {
    }

    public void destroy() {
        overlays.clear();
        mapViewListener = null;
        statusChangeListener = null;
        touchListener = null;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mapViewListener != null) {
            mapViewListener.onMapLoadFinish();
        }
    }

    void moveTo(GeoPoint newCenter, float newZoom) {
        center = newCenter;
        zoomLevel = newZoom;
        if (statusChangeListener != null && center != null) {
            statusChangeListener.onMapStatusChange(new MKMapStatus(zoomLevel, center));
        }
    }

    void animationFinished() {
        if (mapViewListener != null) {
            mapViewListener.onMapAnimationFinish();
        }
    }
}
