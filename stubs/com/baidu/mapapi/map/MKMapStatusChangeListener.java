// Stand-in for com.baidu.mapapi.map.MKMapStatusChangeListener (Baidu map SDK, not served by any registry):
// told by the MapView whenever its center or zoom is changed through its MapController.
package com.baidu.mapapi.map;

public interface MKMapStatusChangeListener {

    void onMapStatusChange(MKMapStatus status);
}
