package com.chinamobile.cmccwifi.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;
import android.widget.TextView;

import com.chinamobile.cmccwifi.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The south base service login, as SouthBaseFragment shows it: the last account filled in, both fields required. */
@RunWith(RobolectricTestRunner.class)
public class NanjiFragmentTest {

    private static String toast() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_message)).getText().toString();
    }

    @Test
    public void lastAccountIsFilledInAndNothingIsSentWithoutBothFields() {
        // The account stored under "nanjicount" in the "free_num" preferences is prefilled.
        RuntimeEnvironment.getApplication().getSharedPreferences("free_num", Context.MODE_PRIVATE)
                .edit().putString("nanjicount", "user01").commit();
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        NanjiFragment f = new NanjiFragment();
        f.show(host.getSupportFragmentManager(), "ss");
        host.getSupportFragmentManager().executePendingTransactions();
        Dialog d = f.getDialog();
        EditText number = (EditText) d.findViewById(R.id.et_num);
        assertEquals("user01", number.getText().toString());

        // The password is checked first: the prefilled account alone gives the password toast. The
        // account is checked next, and the dialog stays open after either failure.
        d.findViewById(R.id.btn_confirm).performClick();
        assertEquals("请输入密码", toast());
        number.setText("");
        ((EditText) d.findViewById(R.id.et_pwd)).setText("secret");
        d.findViewById(R.id.btn_confirm).performClick();
        assertEquals("请输入账号", toast());
        assertTrue(d.isShowing());

        // Cancel removes the fragment once the looper idles.
        d.findViewById(R.id.btn_cancel).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(false, f.isAdded());
    }
}
