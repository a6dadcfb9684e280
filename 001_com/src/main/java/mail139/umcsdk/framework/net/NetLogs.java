package mail139.umcsdk.framework.net;

import mail139.umcsdk.util.Logger;

public final class NetLogs {
    private NetLogs() {
    }

    /** Logs a step of an exchange. */
    public static void d_netstep(AEntity entity, String tag, String info, String step) {
        // A null entity logs an empty address.
        Logger.debug("UMC_NET", tag + " [" + (entity == null ? "" : entity.url) + "] " + step + " " + info);
    }
}
