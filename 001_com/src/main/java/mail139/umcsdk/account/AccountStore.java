package mail139.umcsdk.account;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import mail139.umcsdk.util.Logger;

/**
 * The SDK's accounts in the phone's account manager (type "mail139.umcsdk"), with KS, passid and
 * expiry as user data.
 */
public class AccountStore {

    public static final String ACCOUNT_TYPE = "mail139.umcsdk";
    private static AccountStore instance;
    private final Context context;

    private AccountStore(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * The context from the first call is kept; contexts passed in later calls are ignored.
     */
    public static synchronized AccountStore getInstance(Context context) {
        if (instance == null) {
            instance = new AccountStore(context);
        }
        return instance;
    }

    public Account findAccount(String name) {
        if (name == null) {
            return null;
        }
        try {
            // A failure while reading accounts is logged and treated as not found.
            for (Account a : AccountManager.get(context).getAccountsByType(ACCOUNT_TYPE)) {
                if (name.equals(a.name)) {
                    return a;
                }
            }
        } catch (Exception e) {
            Logger.debug("AccountStore", "accounts not readable: " + e.getClass().getName());
        }
        return null;
    }

    public boolean saveAccount(String name, String alias, String ks, String ksExpire, String passid) {
        try {
            AccountManager am = AccountManager.get(context);
            Account account = findAccount(name);
            if (account == null) {
                account = new Account(name, ACCOUNT_TYPE);
                // If adding fails, nothing is stored and false is returned.
                if (!am.addAccountExplicitly(account, null, null)) {
                    return false;
                }
            }
            // An existing account with this name is reused, and its user data is overwritten.
            am.setUserData(account, "mail139.umcsdk.account.alias", alias);
            am.setUserData(account, "mail139.umcsdk.account.ks", ks);
            am.setUserData(account, "mail139.umcsdk.account.ks.expire.time", ksExpire);
            am.setUserData(account, "mail139.umcsdk.account.passid", passid);
            return true;
        } catch (Exception e) {
            Logger.debug("AccountStore", "save account failed: " + e.getClass().getName());
            return false;
        }
    }
}
