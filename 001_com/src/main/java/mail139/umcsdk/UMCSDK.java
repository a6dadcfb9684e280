package mail139.umcsdk;

import android.content.Context;

import mail139.umcsdk.account.AccountStore;

/**
 * Entry of the sign-in SDK: set up once with the app's context.
 */
public final class UMCSDK {

    private static final UMCSDK instance = new UMCSDK();
    private Context context;

    private UMCSDK() {
    }

    public static UMCSDK getInstance() {
        return instance;
    }

    public synchronized void init(Context context) {
        // Keeps the application context where there is one, so a passed Activity is not held. It
        // also sets up AccountStore with that context.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        AccountStore.getInstance(this.context);
    }

    public synchronized Context getContext() {
        return context;
    }

    public synchronized boolean isInited() {
        return context != null;
    }
}
