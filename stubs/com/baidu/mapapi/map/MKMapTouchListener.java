// Stand-in for com.baidu.mapapi.map.MKMapTouchListener (Baidu map SDK, not served by any registry). The
// plain MapView has no projection from screen to map, so it reports no touches.
package com.baidu.mapapi.map;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public interface MKMapTouchListener {

    void onMapClick(GeoPoint point);

    void onMapDoubleClick(GeoPoint point);

    void onMapLongClick(GeoPoint point);
}
