// Stand-in for com.baidu.mapapi.map.MKMapStatus (Baidu map SDK, not served by any registry): the zoom
// level and center of a MapView, as reported to an MKMapStatusChangeListener.
package com.baidu.mapapi.map;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MKMapStatus {

    public float zoom;
    public GeoPoint targetGeo;

    public MKMapStatus() {
    }

    public MKMapStatus(float zoom, GeoPoint targetGeo) {
        this.zoom = zoom;
        this.targetGeo = targetGeo;
    }
}
