/*
 * Pairs a user id with a list of SceneUnitData entries; the setter stores the given list reference
 * as is, with no copying or checks.
 */
package com.chinamobile.cmccwifi.datamodule;

import java.util.List;

public class SceneData {
	private String userId;
	private List<SceneUnitData> list;

	public String getUserId() {
		return userId;
	}

	public List<SceneUnitData> getList() {
		return list;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setList(List<SceneUnitData> list) {
		this.list = list;
	}
}
