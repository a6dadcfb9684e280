/*
 * Serializable wrapper around a mutable list of CMCCEntity items. getUpdateList returns the field
 * itself, so callers fill it in place.
 */
package com.chinamobile.cmccwifi.datamodule;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 
 *         key:value 列表
 */
public class CMCCKeyValueList implements Serializable {
	private List<CMCCEntity> list = new ArrayList<CMCCEntity>();

	public List<CMCCEntity> getUpdateList() {
		return list;
	}
}
