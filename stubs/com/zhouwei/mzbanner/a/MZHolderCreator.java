// Part of the small working replacement for the banner view com.zhouwei.mzbanner (not served by any
// registry): makes a new page holder (createViewHolder()) for each page.
package com.zhouwei.mzbanner.a;

public interface MZHolderCreator<VH extends MZViewHolder> {

    VH createViewHolder();
}
