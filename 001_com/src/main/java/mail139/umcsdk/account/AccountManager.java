package mail139.umcsdk.account;

import android.content.Context;

/**
 * Makes the SDK's accounts from sign-in results and keeps them in the AccountStore.
 */
public class AccountManager {

    private static AccountManager instance;
    private final Context context;

    private AccountManager(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * The context from the first call is kept; contexts passed in later calls are ignored.
     */
    public static synchronized AccountManager getInstance(Context context) {
        if (instance == null) {
            instance = new AccountManager(context);
        }
        return instance;
    }

    public SsoAccount createAccount(String name, String info, String ks, String expireTime, String passId,
                                    String uid, String loginType) {
        SsoAccount account = new SsoAccount(name, info, ks, expireTime, passId, uid, loginType);
        // The account is returned even if saving fails. uid and loginType are not stored.
        AccountStore.getInstance(context).saveAccount(name, info, ks, expireTime, passId);
        return account;
    }
}
