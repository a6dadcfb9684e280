// Stand-in for com.baidu.location.LocationClient (Baidu location SDK, not served by any registry).
// No location service is rebuilt: the client reports the location found in a setting, the shared
// preferences file "baidu_location" of the app, keys "latitude" and "longitude" (decimal strings, bd09ll)
// and optionally "province", "city", "cityCode", "district", "street", "addrStr". Such a report is a
// network fix (BDLocation.TypeNetWorkLocation, with the address when the option asks for it). With no
// setting the report is a failure (BDLocation.TypeServerError, coordinates Double.MIN_VALUE).
// start() binds as the SDK's service does, on the next main-thread turn: from then the client counts as
// started and posts one report to the registered listeners; requestLocation() posts one more; a scan
// span of 1000 ms or more repeats it while the client is started.
package com.baidu.location;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class LocationClient {

    public static final String SETTING_NAME = "baidu_location";

    private final Context context;
    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    private final Runnable report = new Runnable() {
        @Override
        public void run() {
            if (!started) {
                return;
            }
            BDLocation location = readLocation();
            for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
                listener.onReceiveLocation(location);
            }
            int span = option.getScanSpan();
            if (started && span >= 1000) {
                handler.removeCallbacks(this);
                handler.postDelayed(this, span);
            }
        }
    };

    private final Runnable bind = new Runnable() {
        @Override
        public void run() {
            started = true;
            report.run();
        }
    };

    public LocationClient(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option != null ? option : new LocationClientOption();
    }

    public LocationClientOption getLocOption() {
        return option;
    }

    public void registerLocationListener(BDLocationListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    public boolean isStarted() {
        return started;
    }

    public void start() {
        if (started) {
            return;
        }
        handler.removeCallbacks(bind);
        handler.post(bind);
    }

    public void stop() {
        started = false;
        handler.removeCallbacks(bind);
        handler.removeCallbacks(report);
    }

    /** Asks for one more report; returns 0 when one is coming, 1 when the client is not started. */
    public int requestLocation() {
        if (!started) {
            return 1;
        }
        handler.removeCallbacks(report);
        handler.post(report);
        return 0;
    }

    BDLocation readLocation() {
        BDLocation location = new BDLocation();
        location.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
        SharedPreferences setting = context.getSharedPreferences(SETTING_NAME, Context.MODE_PRIVATE);
        try {
            String latitude = setting.getString("latitude", null);
            String longitude = setting.getString("longitude", null);
            if (latitude == null || longitude == null) {
                return location;
            }
            location.setLatitude(Double.parseDouble(latitude.trim()));
            location.setLongitude(Double.parseDouble(longitude.trim()));
        } catch (RuntimeException e) {
            location.setLatitude(Double.MIN_VALUE);
            location.setLongitude(Double.MIN_VALUE);
            return location;
        }
        location.setLocType(BDLocation.TypeNetWorkLocation);
        if (option.isNeedAddress()) {
            location.setProvince(setting.getString("province", null));
            location.setCity(setting.getString("city", null));
            location.setCityCode(setting.getString("cityCode", null));
            location.setDistrict(setting.getString("district", null));
            location.setStreet(setting.getString("street", null));
            location.setAddrStr(setting.getString("addrStr", null));
        }
        return location;
    }
}
