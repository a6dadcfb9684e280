package mail139.umcsdk.framework.net.proxy;

/**
 * The HTTP proxy requests go through: the one set with setNetProxyInfo, else the system's
 * (http.proxyHost / http.proxyPort), else none.
 */
public final class NetProxyInfoProxy {

    private static final NetProxyInfoProxy instance = new NetProxyInfoProxy();
    private NetProxyInfo info;

    private NetProxyInfoProxy() {
    }

    public static NetProxyInfoProxy getInstance() {
        return instance;
    }

    public synchronized void setNetProxyInfo(NetProxyInfo info) {
        this.info = info;
    }

    public synchronized NetProxyInfo getNetProxyInfo() {
        // A proxy set here takes priority over the system properties; set null to fall back to
        // them.
        if (info != null) {
            return info;
        }
        String host = System.getProperty("http.proxyHost");
        if (host == null || host.length() == 0) {
            return null;
        }
        // A missing or non-numeric http.proxyPort gives port 80.
        int port = 80;
        try {
            port = Integer.parseInt(System.getProperty("http.proxyPort", "80"));
        } catch (NumberFormatException e) {
            // default port
        }
        return new NetProxyInfo(host, port);
    }
}
