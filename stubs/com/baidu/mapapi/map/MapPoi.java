// Stand-in for com.baidu.mapapi.map.MapPoi (Baidu map SDK, not served by any registry): a tapped point of
// interest as plain data. The plain MapView never reports one.
package com.baidu.mapapi.map;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MapPoi {

    public String strText;
    public GeoPoint geoPt;
}
