package com.chinamobile.cmccwifi.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.chinamobile.cmccwifi.R;
import com.chinamobile.cmccwifi.datamodule.LotteryResultModule;
import com.chinamobile.cmccwifi.utils.SharedPrefs;
import com.chinamobile.cmccwifi.view.UserSignInDateActivity;
import com.chinamobile.cmccwifi.view.WinningRecordDetailsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The turntable's result dialog, shown as LuckyTurntableActivity shows it: the result under "result". */
@RunWith(RobolectricTestRunner.class)
public class LotteryResultDialogFragmentTest {

    private FragmentActivity host;
    private LotteryResultDialogFragment dialog;

    /**
     * A null awardType leaves "result" unset, which covers the fragment's no-result path.
     */
    private View show(Integer awardType, String tips, String error) {
        host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Bundle args = new Bundle();
        if (awardType != null) {
            LotteryResultModule result = new LotteryResultModule();
            result.setAwardType(awardType);
            result.setResultTips(tips);
            result.setErrorMessage(error);
            args.putSerializable("result", result);
        }
        dialog = new LotteryResultDialogFragment();
        dialog.setArguments(args);
        dialog.show(host.getSupportFragmentManager(), "lottery");
        host.getSupportFragmentManager().executePendingTransactions();
        return dialog.getView();
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    @Test
    public void prizeShowsItsTipAndOpensTheRecordDetails() {
        // Award type 3 shows its tip, and the details screen receives the same module under
        // "detail".
        View v = show(3, "恭喜您获得了：10米币", null);
        assertEquals("恭喜您获得了：10米币", text(v, R.id.tv_result_tip));
        v.findViewById(R.id.btn_detail).performClick();
        Intent next = shadowOf(host).getNextStartedActivity();
        assertEquals(WinningRecordDetailsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(3, ((LotteryResultModule) next.getSerializableExtra("detail")).getAwardType());
        // Opening the details also dismisses the dialog once the looper idles.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isAdded());
    }

    @Test
    public void notEnoughScoreShowsThePriceAndLeadsToSignIn() {
        // The price is read from the "share_prefer_lucky_score_num" preference with "米币/次"
        // appended, so "20" shows as "20米币/次".
        SharedPrefs.putString(RuntimeEnvironment.getApplication(), "share_prefer_lucky_score_num", "20");
        // Code 5201 takes the not-enough-score panel, whose button leads to the sign-in calendar.
        View v = show(5201, null, "score");
        assertEquals("20米币/次", text(v, R.id.tv_lottery_score));
        v.findViewById(R.id.btn_make_score).performClick();
        assertEquals(UserSignInDateActivity.class.getName(),
                shadowOf(host).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void otherServerErrorShowsItsMessageAndNothingWonCloses() {
        // Any other code, such as 5003, shows the server's message in errmsg and relabels the
        // continue button as "确定".
        View v = show(5003, null, "活动已结束");
        assertEquals("活动已结束", text(v, R.id.errmsg));
        assertEquals("确定", text(v, R.id.btn_continue));

        // Without a result the continue button just closes the dialog.
        v = show(null, null, null);
        v.findViewById(R.id.btn_continue).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isAdded());
    }
}
