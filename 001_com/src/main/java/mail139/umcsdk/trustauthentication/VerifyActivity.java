/*
 * An account-authenticator activity that closes itself as soon as it is created, showing nothing.
 */
package mail139.umcsdk.trustauthentication;

import android.accounts.AccountAuthenticatorActivity;
import android.os.Bundle;

public class VerifyActivity extends AccountAuthenticatorActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }

}
