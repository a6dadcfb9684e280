package mail139.umcsdk.framework.net.proxy;

/**
 * An HTTP proxy: host and port.
 */
public class NetProxyInfo {
    public String host;
    /**
     * The port is not checked; it is kept as given.
     */
    public int port;

    public NetProxyInfo(String host, int port) {
        this.host = host;
        this.port = port;
    }
}
