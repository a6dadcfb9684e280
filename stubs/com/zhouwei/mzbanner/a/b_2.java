// Part of the small working replacement for the banner view com.zhouwei.mzbanner (not served by any
// registry), under the obfuscated name its callers use: the holder of one page, which makes the page's
// view (a(Context)) and fills it with the page's data (a(Context, position, data)).
package com.zhouwei.mzbanner.a;

import android.content.Context;
import android.view.View;

public interface b_2<T> {

    View a(Context context);

    void a(Context context, int position, T data);
}
