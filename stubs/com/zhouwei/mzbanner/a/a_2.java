// Part of the small working replacement for the banner view com.zhouwei.mzbanner (not served by any
// registry), under the obfuscated name its callers use: makes a new page holder (b()) for each page.
package com.zhouwei.mzbanner.a;

public interface a_2<VH extends b_2> {

    VH b();
}
