package com.chinamobile.cmccwifi.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.chinamobile.cmccwifi.R;
import com.chinamobile.cmccwifi.callback.RetryListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DialogFragmentsTest {

    /**
     * Each fragment reads its text from one string argument, and the key differs per fragment
     * ("tips" or "msg"). Executing the pending transactions builds the view, and idling runs
     * whatever the fragment posts.
     */
    private static View show(DialogFragment f, String key, String text) {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Bundle args = new Bundle();
        args.putString(key, text);
        f.setArguments(args);
        f.show(host.getSupportFragmentManager(), "dialog");
        host.getSupportFragmentManager().executePendingTransactions();
        shadowOf(Looper.getMainLooper()).idle();
        // The tests search the fragment's content view, not the dialog window.
        return f.getView();
    }

    @Test
    public void progressDialogShowsTheTipsArgument() {
        ProgressDialogFragment f = new ProgressDialogFragment();
        View v = show(f, "tips", "Loading...");
        assertEquals("Loading...", ((TextView) v.findViewById(R.id.tv_tips)).getText().toString());
        assertTrue(f.getDialog().isShowing());
        // Dismissal is queued, so the looper must idle before isAdded() turns false.
        f.dismissAllowingStateLoss();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(f.isAdded());
    }

    @Test
    public void confirmDialogHandsBothAnswersToItsListener() {
        final List<String> answers = new ArrayList<String>();
        ConfirmDialogFragment f = new ConfirmDialogFragment();
        f.setRetryListener(new RetryListener() {
            public void onRetry() { answers.add("ok"); }
            public void onGiveUp() { answers.add("cancel"); }
        });
        View v = show(f, "msg", "Change number?");
        assertEquals("Change number?", ((TextView) v.findViewById(R.id.tips_content)).getText().toString());
        // The recorded order shows that ok calls onRetry and cancel calls onGiveUp, once each.
        v.findViewById(R.id.button_ok).performClick();
        v.findViewById(R.id.button_cancel).performClick();
        assertEquals("[ok, cancel]", answers.toString());
    }

    @Test
    public void messageDialogClosesOnOk() {
        MsgDialogFragment f = new MsgDialogFragment();
        View v = show(f, "msg", "Exchange done");
        // The message dialog is the one-button variant: cancel is hidden.
        assertEquals(View.GONE, v.findViewById(R.id.button_cancel).getVisibility());
        v.findViewById(R.id.button_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(f.isAdded());
    }
}
