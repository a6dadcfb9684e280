package com.evledex.scanlib.view.decoration;

import android.content.Context;

import com.evledex.scanlib.R;

/**
 * Divider of the contact edit list: a half dp grey line below every row but the last.
 */
public class ContactItemDecoration extends DividerItemDecoration {

    public ContactItemDecoration(Context context) {
        // 0.5 dp is truncated, e.g. density 3 gives 1 px and density 1.5 gives 0, raised to 1 by
        // the superclass.
        super(context.getResources().getColor(R.color.sc_gray_dedede),
                (int) (0.5f * context.getResources().getDisplayMetrics().density), false);
    }
}
