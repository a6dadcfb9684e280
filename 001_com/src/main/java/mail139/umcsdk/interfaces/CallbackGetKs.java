package mail139.umcsdk.interfaces;

import mail139.umcsdk.account.SsoAccount;

/**
 * Result of getting a KS: success, code, description, the account made and the server's service
 * id and time.
 */
public interface CallbackGetKs {
    void onCallback(boolean success, String code, String desc, SsoAccount account, String serviceId, String serviceTime);
}
