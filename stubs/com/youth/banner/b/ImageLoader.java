// Part of the small working replacement for the banner view com.youth.banner (not served by any registry):
// the image loader a Banner hands each page's image path to.
package com.youth.banner.b;

import android.content.Context;
import android.widget.ImageView;

public abstract class ImageLoader {

    /** Loads the image at path (as given to Banner.setImages(List)) into imageView. */
    public abstract void displayImage(Context context, Object path, ImageView imageView);
}
