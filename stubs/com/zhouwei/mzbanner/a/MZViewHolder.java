// Part of the small working replacement for the banner view com.zhouwei.mzbanner (not served by any
// registry): the holder of one page, which makes the page's view (createView(Context)) and fills it with
// the page's data (onBind(Context, position, data)).
package com.zhouwei.mzbanner.a;

import android.content.Context;
import android.view.View;

public interface MZViewHolder<T> {

    View createView(Context context);

    void onBind(Context context, int position, T data);
}
