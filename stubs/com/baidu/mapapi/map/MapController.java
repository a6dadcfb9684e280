// Stand-in for com.baidu.mapapi.map.MapController (Baidu map SDK, not served by any registry): sets the
// center and zoom level of its plain MapView (zoom 3 to 19), which tells its status listener.
package com.baidu.mapapi.map;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MapController {

    public static final float MIN_ZOOM = 3f;
    public static final float MAX_ZOOM = 19f;

    private final MapView mapView;

    MapController(MapView mapView) {
        this.mapView = mapView;
    }

    public void setCenter(GeoPoint point) {
        if (point != null) {
            mapView.moveTo(point, mapView.getZoomLevel());
        }
    }

    public void animateTo(GeoPoint point) {
        setCenter(point);
        mapView.animationFinished();
    }

    /** Screen position of the center; the plain view has no projection, so it is only kept. */
    public void setCenterToPixel(int x, int y) {
        mapView.centerPixelX = x;
        mapView.centerPixelY = y;
    }

    public float setZoom(float level) {
        float zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, level));
        mapView.moveTo(mapView.getMapCenter(), zoom);
        return zoom;
    }

    public boolean zoomIn() {
        if (mapView.getZoomLevel() >= MAX_ZOOM) {
            return false;
        }
        setZoom(mapView.getZoomLevel() + 1);
        return true;
    }

    public boolean zoomOut() {
        if (mapView.getZoomLevel() <= MIN_ZOOM) {
            return false;
        }
        setZoom(mapView.getZoomLevel() - 1);
        return true;
    }
}
