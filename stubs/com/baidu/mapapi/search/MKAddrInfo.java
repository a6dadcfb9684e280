// Stand-in for com.baidu.mapapi.search.MKAddrInfo (Baidu map search, not served by any registry): an
// address lookup result as plain data.
package com.baidu.mapapi.search;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MKAddrInfo {

    public String strAddr;
    public GeoPoint geoPt;
}
