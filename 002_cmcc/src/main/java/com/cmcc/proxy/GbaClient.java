package com.cmcc.proxy;

/**
 * Access to the GBA proxy, a service that some phones' firmware provides (it is no part of this
 * app). {@link #client} is the proxy when the device has one; it stays null here, so a GBA login
 * ends at once with an empty result and the core falls back to another login channel.
 */
public final class GbaClient {

    /** The device's GBA proxy calls. */
    public interface Proxy {
        void initialize(RemoteEventCallback callback);

        void requestKs_NAF(String nafId, byte[] certificate, RemoteEventCallback callback);

        void respondChall(String response, RemoteEventCallback callback);
    }

    /** The device's proxy, null when the device has none. */
    public static Proxy client = null;

    /** The key type that the last GBA run went on with. */
    static int lastKsType = 0;

    private GbaClient() {
    }

    public static boolean isAvailable() {
        return client != null;
    }

    /** Goes on with the given key type once a GBA run has a result. */
    public static void startKs(int ksType) {
        lastKsType = ksType;
    }
}
