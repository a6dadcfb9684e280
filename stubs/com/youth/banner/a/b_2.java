// Part of the small working replacement for the banner view com.youth.banner (not served by any registry),
// under the obfuscated name its callers use: the click listener of a Banner, told the clicked page's index.
package com.youth.banner.a;

public interface b_2 {

    void a(int position);
}
