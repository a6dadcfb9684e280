/*
 * Connects VirtualKeyboard key events to the activity's PayEditText: a digit is appended, and
 * delete removes the last character.
 */
package com.cmcc.sso.sdk.securitycode;

class KeyboardListener implements VirtualKeyboard.KeyListener {
    final SsoSecurityCodeActivity activity;
    KeyboardListener(SsoSecurityCodeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDelete() {
        activity.pwdInput.deleteLast();
    }

    @Override
    public void onKey(String number) {
        activity.pwdInput.append(number);
    }
}
