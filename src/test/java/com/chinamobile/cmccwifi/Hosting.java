package com.chinamobile.cmccwifi;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.Application;
import android.app.LocalActivityManager;
import android.app.Service;
import android.app.TabActivity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.InetAddresses;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.net.TrafficStats;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiEnterpriseConfig;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.view.Window;
import android.widget.TabHost;

import com.baidu.location.LocationClient;
import com.chinamobile.cmccwifi.activity.LoginActivity;
import com.chinamobile.cmccwifi.manager.CMCCApplication;
import com.chinamobile.cmccwifi.utils.AccountProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowTrafficStats;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.ShadowWifiManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import replacement.Gateway;
import replacement.Server;

/**
 * Test host for the screens that hold other screens (TabActivity, ActivityGroup): Robolectric's own shadows give a
 * TabActivity an empty TabHost and an ActivityGroup no current activity, and the framework's LocalActivityManager
 * can't start an embedded activity under Robolectric. With {@code @Config(shadows = {Hosting.Tabs.class,
 * Hosting.Tab.class, Hosting.Group.class, Hosting.TabScreen.class, Hosting.Embedded.class})} the TabHost and ActivityGroup run as
 * written and each embedded activity is started by Robolectric with its host as parent, as the device does.
 * {@link Services}, {@link Wifi}, {@link Mobile}, {@link Lookups} and {@link Traffic} (named in
 * robolectric.properties, so every test and the start have them) do the phone's part in binding services, in Wi-Fi,
 * in bringing up the mobile network, in name lookups on a network and in counting traffic;
 * {@link #surroundings()} gives the phone its hotspots around.
 */
public final class Hosting {

    private Hosting() {
    }

    /**
     * As the start screen does: the Application binds itself to the real CMCCService, so that the screens opened
     * after it find the manager.
     */
    public static void bindService() {
        // the account singleton keeps the manager it first met (an earlier test's): let it meet this one's
        ReflectionHelpers.setStaticField(AccountProvider.class, "instance", null);
        CMCCApplication app = (CMCCApplication) RuntimeEnvironment.getApplication();
        app.initApplication(app::getCmccManager);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /** A number logged in, saved as LoginActivity's login saves it (the offer-wall number, token and synced number). */
    public static void loggedIn(String number) {
        Robolectric.buildActivity(LoginActivity.class).get().saveLoginInfo(number, "");
    }

    /** Runs the main looper until condition holds, as the app's replies come in (at most 20 s); says whether it held. */
    public static boolean until(java.util.function.BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }
        return condition.getAsBoolean();
    }

    /** The private network's SSID and key (WPA2-PSK); the phone joins it only with this key. */
    public static final String HOME_SSID = "HomeNet";
    public static final String HOME_KEY = "home2024";
    /** The certificate (hex) the app is signed with, as {@link #surroundings()} installs it. */
    public static final String APP_CERTIFICATE = "308201f43082015da003020102020451a2c3d4300d06092a864886f70d01010b0500";
    /**
     * The phone's position (bd09ll) that {@link #surroundings()} gives, and its province and city as a network fix
     * names them.
     */
    public static final String LATITUDE = "39.9150";
    public static final String LONGITUDE = "116.4110";
    public static final String PROVINCE = "北京市";
    public static final String CITY = "北京市";
    /** The phone's IMEI (its device id) that {@link #surroundings()} gives. */
    public static final String IMEI = "860000000000001";

    /**
     * Gives the phone its surroundings: Wi-Fi on and not joined (mobile data is the active network), and in range the
     * operator's CMCC (open), CMCC (EAP), CMCC-WEB, CMCC-EDU, CMCC-FREE (open) and the private {@link #HOME_SSID}
     * (WPA2-PSK), its position being {@link #LATITUDE}, {@link #LONGITUDE} (Wangfujing, Beijing: {@link #PROVINCE},
     * {@link #CITY}), its IMEI {@link #IMEI}, the app installed signed with {@link #APP_CERTIFICATE}. From then on
     * {@link Wifi} follows what the app does: connect through the app's own paths (the WLAN page), and the phone joins
     * the network; disconnect, and it leaves it.
     */
    public static void surroundings() {
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        Shadows.shadowOf(wifi).setScanResults(Arrays.asList(hotspot("CMCC", "[ESS]", 1, -48),
                hotspot("CMCC", "[WPA2-EAP-CCMP][ESS]", 2, -52), hotspot("CMCC-WEB", "[ESS]", 3, -55),
                hotspot("CMCC-EDU", "[ESS]", 4, -63), hotspot(HOME_SSID, "[WPA2-PSK-CCMP][ESS]", 5, -41),
                hotspot("CMCC-FREE", "[ESS]", 6, -66)));
        // Where the phone is, as the Baidu location stand-in reports it: Wangfujing, Beijing.
        RuntimeEnvironment.getApplication().getSharedPreferences(LocationClient.SETTING_NAME, Context.MODE_PRIVATE)
                .edit().putString("latitude", LATITUDE).putString("longitude", LONGITUDE)
                .putString("province", PROVINCE).putString("city", CITY).commit();
        // The app as installed: signed by its maker.
        Application app = RuntimeEnvironment.getApplication();
        Shadows.shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[] {new Signature(APP_CERTIFICATE)};
        Shadows.shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(IMEI);
    }

    /**
     * Puts the Wi-Fi the phone has joined on this machine, where the stand-ins of its other devices answer
     * (replacement.Devices; 192.168.10.0/24 can't be reached from here): the phone's address becomes 127.0.10.23,
     * its gateway and DNS 127.0.10.1, on a /24 as before.
     */
    public static void devicesOnThisMachine() {
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        ((ShadowWifiInfo) Shadow.extract(wifi.getConnectionInfo()))
                .setInetAddress(InetAddresses.parseNumericAddress("127.0.10.23"));
        DhcpInfo dhcp = wifi.getDhcpInfo();
        dhcp.ipAddress = 127 | 10 << 16 | 23 << 24;
        dhcp.gateway = 127 | 10 << 16 | 1 << 24;
        dhcp.dns1 = dhcp.gateway;
        dhcp.serverAddress = dhcp.gateway;
        Shadows.shadowOf(wifi).setDhcpInfo(dhcp);
    }

    /**
     * Installs the WeChat client on the phone, another app (package com.tencent.mm, version code 1360) with its
     * launcher screen; the WeChat SDK's stand-in talks to it.
     */
    public static void weChat() {
        PackageInfo client = new PackageInfo();
        client.packageName = "com.tencent.mm";
        client.versionCode = 1360;
        client.applicationInfo = new ApplicationInfo();
        client.applicationInfo.packageName = client.packageName;
        ShadowPackageManager pm = Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        pm.installPackage(client);
        ComponentName launcher = new ComponentName(client.packageName, "com.tencent.mm.ui.LauncherUI");
        pm.addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(launcher, filter);
    }

    private static ScanResult hotspot(String ssid, String capabilities, int n, int level) {
        ScanResult result = new ScanResult();
        result.SSID = ssid;
        result.BSSID = "00:1a:2b:3c:4d:0" + n;
        result.capabilities = capabilities;
        result.level = level;
        result.frequency = 2412 + 5 * n;
        return result;
    }

    /**
     * The system's part in bindService and startService: each intent goes to the service that the manifest names for
     * it, one instance, created on its first bind or start, on the main thread. A bind hands its onBind binder to the
     * connection (a bind from another thread is done there next); a start, as on a phone, runs its onStartCommand
     * with the intent on the next main-thread turn, and stopService destroys it then. Robolectric still records each
     * start and stop; a service's stopSelf it only records (ShadowService).
     */
    @Implements(className = ShadowContextImpl.CLASS_NAME)
    public static class Services extends ShadowContextImpl {
        private final Map<ComponentName, Service> running = new HashMap<>();
        private int starts;

        @Implementation
        @Override
        protected boolean bindService(Intent intent, ServiceConnection connection, int flags) {
            if (Looper.myLooper() != Looper.getMainLooper()) {
                new Handler(Looper.getMainLooper()).post(() -> bindService(intent, connection, flags));
                return true;
            }
            ComponentName name = named(intent);
            if (name != null) {
                Application app = RuntimeEnvironment.getApplication();
                Shadows.shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, name,
                        running(name, intent).onBind(intent));
            }
            return super.bindService(intent, connection, flags);
        }

        @Implementation
        @Override
        protected ComponentName startService(Intent intent) {
            start(intent);
            return super.startService(intent);
        }

        @Implementation
        @Override
        protected boolean stopService(Intent intent) {
            ComponentName name = named(intent);
            new Handler(Looper.getMainLooper()).post(() -> {
                Service service = name == null ? null : app().running.remove(name);
                if (service != null) {
                    service.onDestroy();
                }
            });
            return super.stopService(intent);
        }

        private static void start(Intent intent) {
            ComponentName name = named(intent);
            if (name != null) {
                new Handler(Looper.getMainLooper()).post(
                        () -> running(name, intent).onStartCommand(intent, 0, ++app().starts));
            }
        }

        /** The Application's context's shadow, which holds the running services. */
        private static Services app() {
            return Shadow.extract(RuntimeEnvironment.getApplication().getBaseContext());
        }

        /** The service that the manifest names for intent, or null. */
        private static ComponentName named(Intent intent) {
            ResolveInfo found = RuntimeEnvironment.getApplication().getPackageManager().resolveService(intent, 0);
            return found == null ? null : new ComponentName(found.serviceInfo.packageName, found.serviceInfo.name);
        }

        /** The running service of that name, created now if it isn't. */
        private static Service running(ComponentName name, Intent intent) {
            Map<ComponentName, Service> running = app().running;
            Service service = running.get(name);
            if (service == null) {
                ServiceController<? extends Service> created;
                try {
                    created = Robolectric.buildService(Class.forName(name.getClassName()).asSubclass(Service.class),
                            intent);
                } catch (ClassNotFoundException e) {
                    throw new IllegalArgumentException(e);
                }
                service = created.get();
                running.put(name, service);
                created.create();
            }
            return service;
        }
    }

    /**
     * The phone's Wi-Fi as the app drives it. Connecting (enableNetwork then reconnect, or connect) joins the network
     * in range with that SSID and security, {@link #HOME_SSID} only with its key: the phone then has its WifiInfo
     * (SSID, BSSID, IP 192.168.10.23), DhcpInfo (192.168.10.0/24, gateway .1; DNS the operator's 10.1.0.1 and 10.1.0.2
     * on its hotspots, the router's .1 on {@link #HOME_SSID}) and a connected Wi-Fi as the active network, and sends
     * the supplicant, network state and connectivity broadcasts. An EAP network checks the account at the gateway
     * ({@link #admitted}) and opens its session. A wrong key or account gives the supplicant's authentication error.
     * disconnect, or disabling or removing the joined network, leaves it; so do connecting to another network (first)
     * and turning Wi-Fi off, which is broadcast (WIFI_STATE_CHANGED_ACTION) as turning it on is; off, it has no scan
     * results, on, it scans and broadcasts them. updateNetwork of a configuration holding only the id and priority
     * changes the priority, as the framework does.
     */
    @Implements(WifiManager.class)
    public static class Wifi extends ShadowWifiManager {

        @Implementation
        @Override
        protected void connect(WifiConfiguration config, WifiManager.ActionListener listener) {
            ScanResult hotspot = null;
            for (ScanResult result : getScanResults() == null ? new ArrayList<ScanResult>() : getScanResults()) {
                if (('"' + result.SSID + '"').equals(config.SSID) && kind(result).equals(kind(config))) {
                    hotspot = result;
                }
            }
            if (hotspot == null) {
                return;
            }
            if (config.networkId != getConnectionInfo().getNetworkId()) {
                leave(getConnectionInfo().getNetworkId()); // the one joined first, as a phone does
            }
            boolean refused = config.SSID.equals('"' + HOME_SSID + '"')
                    ? !('"' + HOME_KEY + '"').equals(config.preSharedKey)
                    : kind(config).equals("EAP") && !admitted(config.enterpriseConfig);
            if (refused) {
                send(new Intent(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION)
                        .putExtra(WifiManager.EXTRA_NEW_STATE, (Parcelable) SupplicantState.DISCONNECTED)
                        .putExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, WifiManager.ERROR_AUTHENTICATING));
                return;
            }
            super.connect(config, listener);
            if (config.SSID.equals('"' + HOME_SSID + '"')) {
                Server.state().remove("wifi.hotspot"); // its own router: no operator gateway
            } else {
                Server.state().put("wifi.hotspot", hotspot.SSID); // the operator's: its gateway stands before it
            }
            WifiInfo info = getConnectionInfo();
            ShadowWifiInfo shadow = Shadow.extract(info);
            shadow.setBSSID(hotspot.BSSID);
            shadow.setRssi(hotspot.level);
            shadow.setFrequency(hotspot.frequency);
            shadow.setLinkSpeed(72);
            shadow.setSupplicantState(SupplicantState.COMPLETED);
            shadow.setInetAddress(InetAddresses.parseNumericAddress("192.168.10.23"));
            DhcpInfo dhcp = new DhcpInfo();
            dhcp.ipAddress = ip(23);
            dhcp.gateway = ip(1);
            if (config.SSID.equals('"' + HOME_SSID + '"')) {
                dhcp.dns1 = ip(1); // its router's
            } else {
                // the operator's two DNS servers (assets/wlan.properties, preDefineDns)
                dhcp.dns1 = 10 | 1 << 8 | 1 << 24;
                dhcp.dns2 = 10 | 1 << 8 | 2 << 24;
            }
            dhcp.serverAddress = ip(1);
            dhcp.netmask = 0x00ffffff;
            dhcp.leaseDuration = 7200;
            setDhcpInfo(dhcp);
            changed(SupplicantState.COMPLETED, connectivity().getActiveNetworkInfo(), info);
        }

        @Implementation
        @Override
        protected boolean setWifiEnabled(boolean enabled) {
            int before = getWifiState();
            if (!enabled) {
                leave(getConnectionInfo().getNetworkId());
            }
            boolean done = super.setWifiEnabled(enabled);
            if (getWifiState() != before) {
                send(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)
                        .putExtra(WifiManager.EXTRA_WIFI_STATE, getWifiState())
                        .putExtra(WifiManager.EXTRA_PREVIOUS_WIFI_STATE, before));
                if (enabled) {
                    startScan(); // on, it scans and broadcasts the scan results (SCAN_RESULTS_AVAILABLE_ACTION)
                }
            }
            return done;
        }

        @Implementation
        @Override
        protected List<ScanResult> getScanResults() {
            return isWifiEnabled() ? super.getScanResults() : new ArrayList<ScanResult>();
        }

        @Implementation
        protected boolean disconnect() {
            return leave(getConnectionInfo().getNetworkId());
        }

        @Implementation
        @Override
        protected boolean disableNetwork(int netId) {
            leave(netId);
            return super.disableNetwork(netId);
        }

        @Implementation
        @Override
        protected boolean removeNetwork(int netId) {
            leave(netId);
            return super.removeNetwork(netId);
        }

        @Implementation
        @Override
        protected int updateNetwork(WifiConfiguration config) {
            WifiConfiguration saved = getWifiConfiguration(config.networkId);
            if (saved != null && config.SSID == null) {
                saved.priority = config.priority;
                config = saved;
            }
            return super.updateNetwork(config);
        }

        private boolean leave(int netId) {
            if (netId == -1 || netId != getConnectionInfo().getNetworkId()) {
                return false;
            }
            Server.state().remove("wifi.hotspot");
            WifiInfo none = ReflectionHelpers.callConstructor(WifiInfo.class);
            setConnectionInfo(none);
            setDhcpInfo(new DhcpInfo());
            ConnectivityManager cm = connectivity();
            NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                    ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED);
            Shadows.shadowOf(cm).setActiveNetworkInfo(cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE));
            Shadows.shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
            changed(SupplicantState.DISCONNECTED, wifi, none);
            return true;
        }

        private static void changed(SupplicantState state, NetworkInfo wifi, WifiInfo info) {
            send(new Intent(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION)
                    .putExtra(WifiManager.EXTRA_NEW_STATE, (Parcelable) state));
            send(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, wifi)
                    .putExtra(WifiManager.EXTRA_BSSID, info.getBSSID()).putExtra(WifiManager.EXTRA_WIFI_INFO, info));
            send(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, wifi)
                    .putExtra(ConnectivityManager.EXTRA_NETWORK_TYPE, ConnectivityManager.TYPE_WIFI));
        }

        /**
         * The hotspot's 802.1X check of an EAP join, against the gateway's accounts (replacement.Gateway): the
         * identity and password (PEAP), or the phone's SIM, ready, by its number (EAP-SIM/AKA). A good one opens the
         * gateway's session, as the hotspot lets the phone through.
         */
        private static boolean admitted(WifiEnterpriseConfig eap) {
            int method = eap.getEapMethod();
            try {
                if (method == WifiEnterpriseConfig.Eap.SIM || method == WifiEnterpriseConfig.Eap.AKA
                        || method == WifiEnterpriseConfig.Eap.AKA_PRIME) {
                    TelephonyManager phone = (TelephonyManager) RuntimeEnvironment.getApplication()
                            .getSystemService(Context.TELEPHONY_SERVICE);
                    return phone.getSimState() == TelephonyManager.SIM_STATE_READY
                            && Gateway.sim(ReflectionHelpers.getField(Shadow.extract(phone), "line1Number"));
                }
                return Gateway.login(eap.getIdentity(), eap.getPassword());
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }

        private static String kind(ScanResult result) {
            return result.capabilities.contains("EAP") ? "EAP" : result.capabilities.contains("PSK") ? "PSK" : "";
        }

        /** A key with no key management set is WPA-PSK: the supplicant's default. */
        private static String kind(WifiConfiguration config) {
            return config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_EAP) ? "EAP"
                    : config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_PSK)
                    || config.allowedKeyManagement.isEmpty() && config.preSharedKey != null ? "PSK" : "";
        }

        private static int ip(int host) {
            return 192 | 168 << 8 | 10 << 16 | host << 24;
        }

        private static ConnectivityManager connectivity() {
            return (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        }

        private static void send(Intent intent) {
            RuntimeEnvironment.getApplication().sendBroadcast(intent);
        }
    }

    /**
     * The system's part in requestNetwork: a request for the mobile network is answered with it (onAvailable, on the
     * main thread) while the phone has mobile data, as the framework does; without mobile data nothing comes.
     */
    @Implements(ConnectivityManager.class)
    public static class Mobile extends ShadowConnectivityManager {
        @Implementation
        @Override
        protected void requestNetwork(NetworkRequest request, ConnectivityManager.NetworkCallback callback) {
            super.requestNetwork(request, callback);
            NetworkInfo mobile = getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if (!request.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) || mobile == null
                    || !mobile.isConnected()) {
                return;
            }
            for (Network network : getAllNetworks()) {
                NetworkCapabilities capabilities = getNetworkCapabilities(network);
                if (capabilities != null && capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                    new Handler(Looper.getMainLooper()).post(() -> callback.onAvailable(network));
                    return;
                }
            }
        }
    }

    /** Name lookups on a network (Network.openConnection): this machine's resolver, which reads stubs/hosts. */
    @Implements(Network.class)
    public static class Lookups extends ShadowNetwork {
        @Implementation
        protected InetAddress[] getAllByName(String host) throws UnknownHostException {
            return InetAddress.getAllByName(host);
        }
    }

    /**
     * The phone's traffic counters: the bytes that this machine's network interfaces have received and sent, as
     * the kernel counts them (/proc/net/dev; the server replacement answers over loopback), or
     * TrafficStats.UNSUPPORTED where they can't be read.
     */
    @Implements(TrafficStats.class)
    public static class Traffic extends ShadowTrafficStats {

        @Implementation
        protected static long getTotalRxBytes() {
            return counted(0);
        }

        @Implementation
        protected static long getTotalTxBytes() {
            return counted(8);
        }

        private static long counted(int column) {
            try {
                List<String> lines = Files.readAllLines(Paths.get("/proc/net/dev"));
                long sum = 0;
                for (String line : lines.subList(2, lines.size())) {
                    sum += Long.parseLong(line.substring(line.indexOf(':') + 1).trim().split("\\s+")[column]);
                }
                return sum;
            } catch (IOException | RuntimeException e) {
                return TrafficStats.UNSUPPORTED;
            }
        }
    }

    /** The framework's TabHost, as written. */
    @Implements(TabHost.class)
    public static class Tabs extends ShadowViewGroup {
    }

    /** The framework's TabHost.TabSpec, as written. */
    @Implements(TabHost.TabSpec.class)
    public static class Tab {
    }

    /** The framework's ActivityGroup, as written. */
    @Implements(ActivityGroup.class)
    public static class Group extends ShadowActivity {
    }

    /** The framework's TabActivity, as written. */
    @Implements(TabActivity.class)
    public static class TabScreen extends ShadowActivity {
    }

    /** Starts each embedded activity through Robolectric, with the manager's host as its parent. */
    @Implements(LocalActivityManager.class)
    public static class Embedded {
        @RealObject
        private LocalActivityManager realObject;
        private final Map<String, ActivityController<? extends Activity>> started = new HashMap<>();
        private String currentId;

        @Implementation
        protected Window startActivity(String id, Intent intent) {
            ActivityController<? extends Activity> controller = started.get(id);
            Activity current = getCurrentActivity();
            if (current != null && !id.equals(currentId)) {
                started.get(currentId).pause();
            }
            boolean same = controller != null && controller.getIntent().filterEquals(intent)
                    && (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) == 0;
            if (same) {
                if (!id.equals(currentId)) {
                    controller.resume();
                }
            } else {
                if (controller != null) {
                    controller.pause().stop().destroy();
                }
                Class<? extends Activity> cls;
                try {
                    cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
                } catch (ClassNotFoundException e) {
                    throw new IllegalArgumentException(e);
                }
                controller = Robolectric.buildActivity(cls, intent);
                Activity host = ReflectionHelpers.getField(realObject, "mParent");
                ReflectionHelpers.setField(controller.get(), "mParent", host);
                Shadows.shadowOf(controller.get()).setParent(host);
                controller.create().start().postCreate(null).resume();
                started.put(id, controller);
            }
            currentId = id;
            return controller.get().getWindow();
        }

        @Implementation
        protected Activity getActivity(String id) {
            ActivityController<? extends Activity> controller = started.get(id);
            return controller == null ? null : controller.get();
        }

        @Implementation
        protected Activity getCurrentActivity() {
            return currentId == null ? null : getActivity(currentId);
        }
    }
}
