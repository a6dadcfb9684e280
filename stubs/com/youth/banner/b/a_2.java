// Part of the small working replacement for the banner view com.youth.banner (not served by any registry),
// under the obfuscated name its callers use: the image loader a Banner hands each page's image path to.
package com.youth.banner.b;

import android.content.Context;
import android.widget.ImageView;

public abstract class a_2 {

    /** Loads the image at path (as given to Banner.a(List)) into imageView. */
    public abstract void a(Context context, Object path, ImageView imageView);
}
