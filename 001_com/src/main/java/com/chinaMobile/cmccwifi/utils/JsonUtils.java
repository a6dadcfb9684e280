package com.chinamobile.cmccwifi.utils;

import com.chinamobile.cmccwifi.datamodule.BizInfoModule;
import com.chinamobile.cmccwifi.datamodule.SSIDConfigInfo;
import com.chinamobile.cmccwifi.datamodule.ScorePackageListModule;
import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.util.List;

/**
 * JSON conversion through Gson, and the list formats of {@link JsonUtil} under the names the
 * screens and the manager call.
 */
public class JsonUtils {
	private static final Gson gson = new Gson();

	public static String toJson(Object obj) {
		return gson.toJson(obj);
	}

	/** null for null or malformed text. */
	public static <T> T fromJson(String json, Class<T> clazz) {
		if (json == null) {
			return null;
		}
		try {
			return gson.fromJson(json, clazz);
		} catch (Exception e) {
			CmccWifiUtils.logMessage("fromJson " + e.getMessage());
			return null;
		}
	}

	public static <T> T fromJson(String json, Type type) {
		if (json == null) {
			return null;
		}
		try {
			return gson.fromJson(json, type);
		} catch (Exception e) {
			CmccWifiUtils.logMessage("fromJson " + e.getMessage());
			return null;
		}
	}

	/** The stored business-info list. */
	public static List<BizInfoModule> fromJson(String json) {
		return parseBizInfoList(json);
	}

	public static List<BizInfoModule> parseBizInfoList(String json) {
		return JsonUtil.jsonStrToBizInfoList(json);
	}

	public static String packageListToJson(List<ScorePackageListModule> list) {
		return JsonUtil.scorePkgListToJsonStr(list);
	}

	public static List<ScorePackageListModule> parsePackageList(String json) {
		return JsonUtil.jsonStrToScorePkgList(json);
	}

	public static List<SSIDConfigInfo> parseSsidConfigList(String json) {
		return JsonUtil.jsonStrToSSIDConfigList(json);
	}
}
