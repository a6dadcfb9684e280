// Stand-in for com.baidu.mapapi.search.MKSearch (Baidu map search, not served by any registry). No search
// service is rebuilt: a reverse geocode is answered on the main thread with no result and the error
// code ERROR_NOT_AVAILABLE.
package com.baidu.mapapi.search;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.BMapManager;
import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MKSearch {

    /** The search service is not available in this build. */
    public static final int ERROR_NOT_AVAILABLE = 2;

    private MKSearchListener listener;

    public boolean init(BMapManager manager, MKSearchListener listener) {
        this.listener = listener;
        return listener != null;
    }

    /** Returns 0 when the request was taken (its answer comes to the listener), -1 otherwise. */
    public int reverseGeocode(GeoPoint point) {
        final MKSearchListener target = listener;
        if (target == null || point == null) {
            return -1;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                target.onGetAddrResult(null, ERROR_NOT_AVAILABLE);
            }
        });
        return 0;
    }
}
