package com.evledex.scanlib.util;

import android.content.Context;
import android.widget.EditText;

/**
 * View helpers of the scan SDK.
 */
public final class ViewUtil {

    private ViewUtil() {
    }

    public static float dpToPx(Context context, float dp) {
        // E.g. 2 dp at density 3 gives 6 px.
        return dp * context.getResources().getDisplayMetrics().density;
    }

    /**
     * True when the text of the field is taller than the field, so it can scroll vertically.
     */
    public static boolean canScroll(EditText editText) {
        int scrollY = editText.getScrollY();
        // There is no layout before the first layout pass, so nothing can scroll yet.
        if (editText.getLayout() == null) {
            return false;
        }
        // The text height minus the height inside the compound padding; 0 when the text fits
        // exactly.
        int scrollRange = editText.getLayout().getHeight()
                - (editText.getHeight() - editText.getCompoundPaddingTop() - editText.getCompoundPaddingBottom());
        if (scrollRange == 0) {
            return false;
        }
        // True when not at the top or not at the bottom.
        return scrollY > 0 || scrollY < scrollRange - 1;
    }
}
