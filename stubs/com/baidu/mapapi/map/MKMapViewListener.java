// Stand-in for com.baidu.mapapi.map.MKMapViewListener (Baidu map SDK, not served by any registry). The
// plain MapView reports onMapLoadFinish once it is attached to a window (it has nothing to load) and
// onMapAnimationFinish after MapController.animateTo; it never moves by itself, renders no bitmap and has
// no points of interest.
package com.baidu.mapapi.map;

import android.graphics.Bitmap;

public interface MKMapViewListener {

    void onMapMoveFinish();

    void onClickMapPoi(MapPoi mapPoi);

    void onGetCurrentMap(Bitmap bitmap);

    void onMapAnimationFinish();

    void onMapLoadFinish();
}
