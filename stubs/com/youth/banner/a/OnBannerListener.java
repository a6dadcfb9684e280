// Part of the small working replacement for the banner view com.youth.banner (not served by any registry):
// the click listener of a Banner, told the clicked page's index.
package com.youth.banner.a;

public interface OnBannerListener {

    void onBannerClick(int position);
}
