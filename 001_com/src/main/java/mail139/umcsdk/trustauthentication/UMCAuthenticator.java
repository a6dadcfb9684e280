/*
 * Android account authenticator for accounts of type ARG_ACCOUNT_TYPE, backed by AccountStore and
 * AccountManager user data. addAccount saves an account directly from option values only for a
 * caller whose app is signed with the same key. Any other caller receives an intent for
 * VerifyActivity. getAuthToken returns the ks, passid and expiry strings stored under the same
 * keys addAccount writes. updateCredentials looks an account up by alias, and the remaining
 * callbacks return fixed answers.
 */
package mail139.umcsdk.trustauthentication;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.accounts.NetworkErrorException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Process;

import mail139.umcsdk.util.Logger;
import mail139.umcsdk.account.AccountStore;

public class UMCAuthenticator extends AbstractAccountAuthenticator {
    public static final String ARG_ACCOUNT_TYPE = "mail139.umcsdk";
    public static final String AUTHTOKEN_TYPE_FULL_ACCESS = "Full access";
    public static final String AUTHTOKEN_TYPE_FULL_ACCESS_LABEL = "Full access to an umc account";
    public static final String AUTHTOKEN_TYPE_READ_ONLY = "Read only";
    public static final String AUTHTOKEN_TYPE_READ_ONLY_LABEL = "Read only access to an umc account";
    public static final String ARG_AUTH_TYPE = "arg_auth_type";
    public static final String ARG_IS_ADDING_NEW_ACCOUNT = "arg_is_adding_new_account";
    String tag = "UMCAuthenticator";

    private String TAG = "AccountAuthenticator";
    private final Context mContext;

    public UMCAuthenticator(Context context) {
        super(context);
        mContext = context;
    }

    /**
     * {@inheritDoc}
     * 该方法主要作用：引导用户把当前账户存在的字段值以本文件约定的字段值，存入当前安卓环境的account manager中
     *
     *
     */
    @Override
    public Bundle addAccount(AccountAuthenticatorResponse response,
                             String accountType, String authTokenType,
                             String[] requiredFeatures, Bundle options)
            throws NetworkErrorException {
        // The direct-save path needs both an account name in options and a signature-matching
        // caller; missing either falls through to the VerifyActivity intent.
        Logger.debug(tag, TAG + "> addAccount");
        Bundle result = null;
        final String account_name = options.getString("mail139.umcsdk.account.name");
        if (account_name != null && isTrustedCaller(options)) {
            final String tokenks = options.getString("mail139.umcsdk.account.ks");
            final String alias = options.getString("mail139.umcsdk.account.alias");
            final String ks_expire = options.getString("mail139.umcsdk.account.ks.expire.time");
            final String account_passid = options.getString("mail139.umcsdk.account.passid");
            AccountStore accountStore = AccountStore.getInstance(mContext);
            boolean result_save = false;
            // An existing account with that name is left untouched and reported with
            // account_add_result false, so adding the same name twice never overwrites stored
            // values.
            Account account = accountStore.findAccount(account_name);
            result = new Bundle();
            if (account != null) {
                //如果该账户存在，则不做任何的操作
                result.putBoolean("account_add_result", false);
                return result;
            }
            // account_add_result reflects whether AccountStore saved the account.
            result_save = accountStore.saveAccount(account_name, alias, tokenks, ks_expire, account_passid);
            result.putBoolean("account_add_result", result_save);
        } else {
            // The intent carries the account type, token type, an "adding new account" flag and
            // the response object, so the activity can finish the request through AccountManager.
            Intent intent = new Intent(mContext, VerifyActivity.class);
            intent.putExtra(ARG_ACCOUNT_TYPE, accountType);
            intent.putExtra(ARG_AUTH_TYPE, authTokenType);
            intent.putExtra(ARG_IS_ADDING_NEW_ACCOUNT, true);
            intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
            result = new Bundle();
            result.putParcelable(AccountManager.KEY_INTENT, intent);
        }

        return result;
    }

    /**
     * KEY_CALLER_UID is read from options with a default of -1. A missing uid therefore fails at
     * once; otherwise the caller's signing certificates must match this process's own, which is
     * the only accepted case.
     */
    private boolean isTrustedCaller(Bundle options) {
        int callerUid = options.getInt(AccountManager.KEY_CALLER_UID, -1);
        return callerUid != -1 && mContext.getPackageManager()
                .checkSignatures(Process.myUid(), callerUid) == PackageManager.SIGNATURE_MATCH;
    }

    /**
     * No credential confirmation is done; null is returned.
     */
    @Override
    public Bundle confirmCredentials(AccountAuthenticatorResponse response,
                                     Account account, Bundle options) throws NetworkErrorException {
        return null;
    }

    @Override
    public Bundle editProperties(AccountAuthenticatorResponse response,
                                 String accountType) {
        return null;
    }

    @Override
    public Bundle getAuthToken(AccountAuthenticatorResponse response,
                               Account account, String authTokenType, Bundle options)
            throws NetworkErrorException {
        Logger.debug(tag, TAG + "> getAuthToken");
        final Bundle result = new Bundle();
        // Only "Read only" and "Full access" are accepted; any other type gets only an error
        // message in the bundle.
        if (!authTokenType.equals(AUTHTOKEN_TYPE_READ_ONLY) && !authTokenType.equals(AUTHTOKEN_TYPE_FULL_ACCESS)) {
            result.putString(AccountManager.KEY_ERROR_MESSAGE, "invalid authTokenType");
        } else {
            // Both accepted token types return the same three values, read from the account's user
            // data. No KEY_AUTHTOKEN entry is set.
            AccountManager manager = AccountManager.get(mContext);
            String tokenks = manager.getUserData(account, "mail139.umcsdk.account.ks");
            String account_passid = manager.getUserData(account, "mail139.umcsdk.account.passid");
            String token_expire = manager.getUserData(account, "mail139.umcsdk.account.ks.expire.time");
            result.putString("mail139.umcsdk.account.ks", tokenks);
            result.putString("mail139.umcsdk.account.passid", account_passid);
            result.putString("mail139.umcsdk.account.ks.expire.time", token_expire);
        }
        return result;
    }

    /**
     * For an unknown type such as "X" the label is "X (Label)".
     */
    @Override
    public String getAuthTokenLabel(String authTokenType) {
        if (AUTHTOKEN_TYPE_FULL_ACCESS.equals(authTokenType))
            return AUTHTOKEN_TYPE_FULL_ACCESS_LABEL;
        else if (AUTHTOKEN_TYPE_READ_ONLY.equals(authTokenType))
            return AUTHTOKEN_TYPE_READ_ONLY_LABEL;
        else {
            return authTokenType + " (Label)";
        }
    }

    @Override
    public Bundle hasFeatures(AccountAuthenticatorResponse response,
                              Account account, String[] features) throws NetworkErrorException {
        // No features are ever reported as supported.
        final Bundle result = new Bundle();
        result.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, false);
        return result;
    }

    @Override
    public Bundle updateCredentials(AccountAuthenticatorResponse response,
                                    Account account, String authTokenType, Bundle options)
            throws NetworkErrorException {
        // The given account and authTokenType are ignored. The lookup uses the alias from options,
        // and the result holds the found account's name, or null when none matches.
        Logger.debug(tag, TAG + " updateCredentials");
        Bundle result = null;
        final String name = options.getString("mail139.umcsdk.account.alias");
        Logger.debug(tag, TAG + " alias>" + name);
        AccountStore accountStore = AccountStore.getInstance(mContext);
        Account account_o = accountStore.findAccount(name);
        result = new Bundle();
        if (account_o != null) {
            result.putString("mail139.umcsdk.account.name", account_o.name);
            Logger.debug(tag, TAG + " result>" + result);
        } else {
            result.putString("mail139.umcsdk.account.name", null);
        }
        return result;
    }
}
