package com.chinamobile.cmccwifi.datamodule;

/**
 * @description CollapsingToolbarLayout状态枚举
 */

public enum CollapsingToolbarLayoutState {

	/**
	 * Constants are declared in this order, so ordinal() gives 0, 1 and 2.
	 */
	EXPANDED,//展开状态
	COLLAPSED,//折叠状态
	INTERNEDIATE,//过渡状态
}
