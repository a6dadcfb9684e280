/*
 * Converts lists of the app's data modules to JSON text and back, so they can be stored or passed
 * as strings. Each hand-written parser looks up a named array inside a top-level object, reads
 * each element field by field, and puts "" or false in any field it cannot read. A structural
 * error anywhere makes the whole list null. Each hand-written serializer writes the same keys its
 * parser reads, so its output can be parsed back. Score packages and arbitrary objects go through
 * Gson instead, as a bare array or object with no wrapper key, and no method keeps state.
 */
package com.chinamobile.cmccwifi.utils;

import android.text.TextUtils;

import com.chinamobile.cmccwifi.datamodule.AdAttributeModule;
import com.chinamobile.cmccwifi.datamodule.BizInfoModule;
import com.chinamobile.cmccwifi.datamodule.SSIDConfigInfo;
import com.chinamobile.cmccwifi.datamodule.ScorePackageListModule;
import com.chinamobile.cmccwifi.manager.FreeBizModule;
import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil {

	/**
	 * Does nothing; every method in this class is static and the class has no fields.
	 */
	public JsonUtil() {
	}

	/**
	 * 将JSON 串解析成List<AdAttributeModule>列表
	 * 
	 * @param jsonStr
	 *            JSON串
	 */
	public static List<AdAttributeModule> jsonStrToAdAttributeModuleList(String jsonStr) {
		// Any failure in the outer structure lands in the outer catch and makes the whole result
		// null rather than a partial list. That covers unparseable or empty text, a missing
		// "adAttributeList" key (getJSONArray throws) and an element that is not a JSON object.
		try {
			JSONObject jsonObj = new JSONObject(jsonStr);
			JSONArray jsonArr = jsonObj.getJSONArray("adAttributeList");
			if (null == jsonArr) {
				return null;
			} else {
				// Unlike the other parsers in this class, an empty array gives an empty list here,
				// not null; for example {"adAttributeList":[]} returns a list of size 0.
				ArrayList<AdAttributeModule> list = new ArrayList<AdAttributeModule>();
				for (int i = 0; i < jsonArr.length(); i++) {
					// opt does not throw for an index inside the array, so the cast is the step
					// that rejects an element that is not an object, such as a number.
					JSONObject adAttrObj = (JSONObject) jsonArr.opt(i);
					AdAttributeModule adAttrModule = new AdAttributeModule();

					// Each field is read in its own try, so a missing key only blanks that field:
					// the element {"attributeCode":"A1"} yields code "A1" and "" for
					// attributeType, resourceType and value.
					try {
						adAttrModule.setAttributeCode(adAttrObj.getString("attributeCode"));
					} catch (JSONException e) {
						adAttrModule.setAttributeCode("");
					}

					try {
						adAttrModule.setAttributeType(adAttrObj.getString("attributeType"));
					} catch (JSONException e) {
						adAttrModule.setAttributeType("");
					}

					try {
						adAttrModule.setResourceType(adAttrObj.getString("resourceType"));
					} catch (JSONException e) {
						adAttrModule.setResourceType("");
					}

					try {
						adAttrModule.setValue(adAttrObj.getString("value"));
					} catch (JSONException e) {
						adAttrModule.setValue("");
					}
					list.add(adAttrModule);
				}
				return list;
			}
		} catch (Exception e) {
			// Only logs before returning null, so callers get the same null for malformed text as
			// for a missing array key.
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 将List<AdAttributeModule>列表解析成JSON 串
	 * 
	 * @param list
	 *            adAttributeList数组
	 */
	public static String attributeListToJsonStr(List<AdAttributeModule> list) {
		// A null or empty list gives "" instead of {"adAttributeList":[]}. Passing that "" back to
		// jsonStrToAdAttributeModuleList returns null, not an empty list.
		if (list == null || list.size() == 0) {
			return "";
		}
		try {
			JSONObject listObject = new JSONObject();
			JSONArray attrList = new JSONArray();
			for (int i = 0; i < list.size(); i++) {
				AdAttributeModule attr = list.get(i);
				JSONObject atrObjct = new JSONObject();
				// JSONObject.put with a null value removes the key, so a null getter leaves the
				// field out, and the parser later reads that field back as "".
				atrObjct.put("attributeCode", attr.getAttributeCode());
				atrObjct.put("resourceType", attr.getResourceType());
				atrObjct.put("attributeType", attr.getAttributeType());
				atrObjct.put("value", attr.getValue());
				attrList.put(atrObjct);
			}
			listObject.put("adAttributeList", attrList);
			// A one-item list produces {"adAttributeList":[{...four keys...}]}, the shape
			// jsonStrToAdAttributeModuleList expects.
			return listObject.toString();
		} catch (JSONException e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * 将JSON 串解析成List<BizInfoModule>列表
	 * 
	 * @param jsonStr
	 *            JSON串
	 */
	public static List<BizInfoModule> jsonStrToBizInfoList(String jsonStr) {
		try {
			JSONObject jsonObj = new JSONObject(jsonStr);
			JSONArray jsonArr = jsonObj.getJSONArray("buziInfoList");
			// A missing key has already thrown and been caught, so this check only acts on an
			// empty array. Callers then get null both for a failed parse and for
			// "buziInfoList":[].
			if (null == jsonArr || jsonArr.length() == 0) {
				return null;
			} else {
				List<BizInfoModule> list = new ArrayList<BizInfoModule>();
				for (int i = 0; i < jsonArr.length(); i++) {
					JSONObject adAttrObj = (JSONObject) jsonArr.opt(i);
					BizInfoModule bizInfoModule = new BizInfoModule();

					try {
						bizInfoModule.setResouceid(adAttrObj.getString("resouceid"));
					} catch (JSONException e1) {
						bizInfoModule.setResouceid("");
					}
					try {
						bizInfoModule.setResourceCode(adAttrObj.getString("resourceCode"));
					} catch (JSONException e1) {
						bizInfoModule.setResourceCode("");
					}
					try {
						bizInfoModule.setActivityCode(adAttrObj.getString("activityCode"));
					} catch (JSONException e1) {
						bizInfoModule.setActivityCode("");
					}
					try {
						bizInfoModule.setStartTime(adAttrObj.getString("startTime"));
					} catch (JSONException e) {
						bizInfoModule.setStartTime("");
					}
					try {
						bizInfoModule.setEndTime(adAttrObj.getString("endTime"));
					} catch (JSONException e) {
						bizInfoModule.setEndTime("");
					}
					try {
						bizInfoModule.setTitle(adAttrObj.getString("title"));
					} catch (JSONException e) {
						bizInfoModule.setTitle("");
					}
					try {
						// Several JSON keys differ from the property names: "summary" fills mark,
						// "herfTitle" fills href_detail, "url" fills href_url and "content" fills
						// detail. bizInfoListToJsonStr writes the same keys, so renaming only one
						// side breaks the round trip.
						bizInfoModule.setMark(adAttrObj.getString("summary"));
					} catch (JSONException e) {
						bizInfoModule.setMark("");
					}
					try {
						bizInfoModule.setHref_detail(adAttrObj.getString("herfTitle"));
					} catch (JSONException e) {
						bizInfoModule.setHref_detail("");
					}
					try {
						bizInfoModule.setHref_url(adAttrObj.getString("url"));
					} catch (JSONException e) {
						bizInfoModule.setHref_url("");
					}
					try {
						bizInfoModule.setDetail(adAttrObj.getString("content"));
					} catch (JSONException e) {
						bizInfoModule.setDetail("");
					}
					try {
						bizInfoModule.setAdType(adAttrObj.getString("adType"));
					} catch (JSONException e) {
						bizInfoModule.setAdType("");
					}
					try {
						bizInfoModule.setImgTitle(adAttrObj.getString("imgTitle"));
					} catch (JSONException e) {
						bizInfoModule.setImgTitle("");
					}
					try {
						bizInfoModule.setImgMark(adAttrObj.getString("imgMark"));
					} catch (JSONException e) {
						bizInfoModule.setImgMark("");
					}
					try {
						bizInfoModule.setImgDetail(adAttrObj.getString("imgDetail"));
					} catch (JSONException e) {
						bizInfoModule.setImgDetail("");
					}
					try {
						bizInfoModule.setImgURL(adAttrObj.getString("imgURL"));
					} catch (JSONException e) {
						bizInfoModule.setImgURL("");
					}
					try {
						bizInfoModule.setImgAndroid(adAttrObj.getString("imgAndroid"));
					} catch (JSONException e) {
						bizInfoModule.setImgAndroid("");
					}
					try {
						// The key is "isPopShow" while the module property is popUpShow. A missing
						// key makes getBoolean throw, which leaves the default false.
						bizInfoModule.setPopUpShow(adAttrObj.getBoolean("isPopShow"));
					} catch (JSONException e) {
						bizInfoModule.setPopUpShow(false);
					}
					list.add(bizInfoModule);
				}
				return list;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 将List<BizInfoModule>列表解析成JSON 串
	 * 
	 * @param list
	 *            buziInfoList数组
	 */
	public static String bizInfoListToJsonStr(List<BizInfoModule> list) {
		// A null or empty list yields "", and jsonStrToBizInfoList turns that "" into null.
		if (list == null || list.size() == 0) {
			return "";
		}
		try {
			JSONObject listObject = new JSONObject();
			JSONArray attrList = new JSONArray();
			for (int i = 0; i < list.size(); i++) {
				BizInfoModule attr = list.get(i);
				JSONObject atrObjct = new JSONObject();

				atrObjct.put("resouceid", attr.getResouceid());
				atrObjct.put("resourceCode", attr.getResourceCode());
				atrObjct.put("activityCode", attr.getActivityCode());
				atrObjct.put("startTime", attr.getStartTime());
				atrObjct.put("endTime", attr.getEndTime());
				atrObjct.put("title", attr.getTitle());
				atrObjct.put("summary", attr.getMark());
				atrObjct.put("herfTitle", attr.getHref_detail());
				atrObjct.put("url", attr.getHref_url());
				atrObjct.put("content", attr.getDetail());
				atrObjct.put("adType", attr.getAdType());
				atrObjct.put("imgTitle", attr.getImgTitle());
				atrObjct.put("imgMark", attr.getImgMark());
				atrObjct.put("imgDetail", attr.getImgDetail());
				atrObjct.put("imgURL", attr.getImgURL());
				atrObjct.put("imgAndroid", attr.getImgAndroid());
				// Written as a JSON boolean rather than a string, matching the getBoolean read in
				// jsonStrToBizInfoList.
				atrObjct.put("isPopShow", attr.isPopUpShow());

				attrList.put(atrObjct);
			}
			listObject.put("buziInfoList", attrList);
			return listObject.toString();
		} catch (JSONException e) {
			// Both catch branches only log, so any failure falls through to the final return of
			// "", the same value as for an empty list.
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * 将List<FreeBizModule>列表解析成JSON 串
	 * 
	 * @param list
	 *            videoAdList数组
	 */
	public static String freeBizListToJsonStr(List<FreeBizModule> list) {
		// Same convention as the other serializers: a null or empty list gives "", which
		// jsonStrToFreeBizList turns into null.
		if (list == null || list.size() == 0) {
			return "";
		}
		try {
			JSONObject listObject = new JSONObject();
			JSONArray attrList = new JSONArray();
			for (int i = 0; i < list.size(); i++) {
				FreeBizModule attr = list.get(i);
				JSONObject atrObjct = new JSONObject();

				atrObjct.put("adType", attr.getAdType());
				atrObjct.put("imgLink", attr.getImgLink());
				atrObjct.put("imgLinkDesp", attr.getImgLinkDesp());
				atrObjct.put("vidoPopTitle", attr.getVidoPopTitle());
				atrObjct.put("vidoURL", attr.getVidoURL());
				// The JSON keys keep the "vido" spelling while the accessors for file type, MD5
				// and path use "Video". jsonStrToFreeBizList reads these same "vido" keys, so the
				// two must change together.
				atrObjct.put("vidoFileType", attr.getVideoFileType());
				atrObjct.put("vidoFileMD5", attr.getVideoFileMD5());
				atrObjct.put("vidoFilePath", attr.getVideoFilePath());
				atrObjct.put("vidoMark", attr.getVidoMark());
				atrObjct.put("vidoTitle", attr.getVidoTitle());
				atrObjct.put("vidoPlayTime", attr.getVidoPlayTime());
				atrObjct.put("imgFilePath", attr.getImgFilePath());
				atrObjct.put("imgFileMD5", attr.getImgFileMD5());
				atrObjct.put("startTime", attr.getStartTime());
				atrObjct.put("endTime", attr.getEndTime());
				atrObjct.put("wlanacname", attr.getWlanacname());
				atrObjct.put("wlanacip", attr.getWlanacip());
				atrObjct.put("wlanuserip", attr.getWlanuserip());
				atrObjct.put("resouceid", attr.getResouceid());
				atrObjct.put("resourceCode", attr.getResourceCode());
				atrObjct.put("activityCode", attr.getActivityCode());

				attrList.put(atrObjct);
			}
			// The wrapper key must match the "videoAdList" lookup in jsonStrToFreeBizList, or the
			// parser throws and returns null.
			listObject.put("videoAdList", attrList);
			return listObject.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * 将JSON 串解析成List<FreeBizModule>列表
	 * 
	 * @param jsonStr
	 *            JSON串
	 */
	public static List<FreeBizModule> jsonStrToFreeBizList(String jsonStr) {
		try {
			JSONObject jsonObj = new JSONObject(jsonStr);
			JSONArray jsonArr = jsonObj.getJSONArray("videoAdList");
			// A missing "videoAdList" key has already thrown into the outer catch; an empty array
			// returns null as in the other list parsers.
			if (null == jsonArr || jsonArr.length() == 0) {
				return null;
			} else {
				List<FreeBizModule> list = new ArrayList<FreeBizModule>();
				for (int i = 0; i < jsonArr.length(); i++) {
					JSONObject adAttrObj = (JSONObject) jsonArr.opt(i);
					FreeBizModule freeBizModule = new FreeBizModule();

					// Every field falls back to "" on its own. The element {"adType":"2"} gives
					// adType "2" and empty strings for the other twenty fields.
					try {
						freeBizModule.setAdType(adAttrObj.getString("adType"));
					} catch (JSONException e1) {
						freeBizModule.setAdType("");
					}

					try {
						freeBizModule.setImgLink(adAttrObj.getString("imgLink"));
					} catch (JSONException e) {
						freeBizModule.setImgLink("");
					}

					try {
						freeBizModule.setImgLinkDesp(adAttrObj.getString("imgLinkDesp"));
					} catch (JSONException e) {
						freeBizModule.setImgLinkDesp("");
					}

					try {
						freeBizModule.setVidoPopTitle(adAttrObj.getString("vidoPopTitle"));
					} catch (JSONException e) {
						freeBizModule.setVidoPopTitle("");
					}
					try {
						freeBizModule.setVidoURL(adAttrObj.getString("vidoURL"));
					} catch (JSONException e) {
						freeBizModule.setVidoURL("");
					}
					try {
						freeBizModule.setVideoFileType(adAttrObj.getString("vidoFileType"));
					} catch (JSONException e) {
						freeBizModule.setVideoFileType("");
					}
					try {
						freeBizModule.setVideoFileMD5(adAttrObj.getString("vidoFileMD5"));
					} catch (JSONException e) {
						freeBizModule.setVideoFileMD5("");
					}
					try {
						freeBizModule.setVideoFilePath(adAttrObj.getString("vidoFilePath"));
					} catch (JSONException e) {
						freeBizModule.setVideoFilePath("");
					}
					try {
						freeBizModule.setVidoMark(adAttrObj.getString("vidoMark"));
					} catch (JSONException e) {
						freeBizModule.setVidoMark("");
					}
					try {
						freeBizModule.setVidoTitle(adAttrObj.getString("vidoTitle"));
					} catch (JSONException e) {
						freeBizModule.setVidoTitle("");
					}
					try {
						freeBizModule.setVidoPlayTime(adAttrObj.getString("vidoPlayTime"));
					} catch (JSONException e) {
						freeBizModule.setVidoPlayTime("");
					}
					try {
						freeBizModule.setImgFilePath(adAttrObj.getString("imgFilePath"));
					} catch (JSONException e) {
						freeBizModule.setImgFilePath("");
					}
					try {
						freeBizModule.setImgFileMD5(adAttrObj.getString("imgFileMD5"));
					} catch (JSONException e) {
						freeBizModule.setImgFileMD5("");
					}
					try {
						freeBizModule.setStartTime(adAttrObj.getString("startTime"));
					} catch (JSONException e) {
						freeBizModule.setStartTime("");
					}
					try {
						freeBizModule.setEndTime(adAttrObj.getString("endTime"));
					} catch (JSONException e) {
						freeBizModule.setEndTime("");
					}
					try {
						freeBizModule.setWlanacname(adAttrObj.getString("wlanacname"));
					} catch (JSONException e1) {
						freeBizModule.setWlanacname("");
					}
					try {
						freeBizModule.setWlanacip(adAttrObj.getString("wlanacip"));
					} catch (JSONException e1) {
						freeBizModule.setWlanacip("");
					}
					try {
						freeBizModule.setWlanuserip(adAttrObj.getString("wlanuserip"));
					} catch (JSONException e1) {
						freeBizModule.setWlanuserip("");
					}
					try {
						freeBizModule.setResouceid(adAttrObj.getString("resouceid"));
					} catch (JSONException e1) {
						freeBizModule.setResouceid("");
					}
					try {
						freeBizModule.setResourceCode(adAttrObj.getString("resourceCode"));
					} catch (JSONException e1) {
						freeBizModule.setResourceCode("");
					}
					try {
						freeBizModule.setActivityCode(adAttrObj.getString("activityCode"));
					} catch (JSONException e1) {
						freeBizModule.setActivityCode("");
					}
					list.add(freeBizModule);
				}
				return list;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 将JSON 串解析成List<SSIDConfigInfo>列表
	 * 
	 * @param jsonStr
	 *            JSON串
	 */
	public static List<SSIDConfigInfo> jsonStrToSSIDConfigList(String jsonStr) {
		try {
			JSONObject jsonObj = new JSONObject(jsonStr);
			// The element keys read below are capitalised ("SSID", "SSIDType", "SSIDName",
			// "Description", "URL", "URLDescription"), and no method in this class writes this
			// shape.
			JSONArray jsonArr = jsonObj.getJSONArray("ssidConfigList");
			if (null == jsonArr || jsonArr.length() == 0) {
				return null;
			} else {
				List<SSIDConfigInfo> list = new ArrayList<SSIDConfigInfo>();
				for (int i = 0; i < jsonArr.length(); i++) {
					JSONObject adAttrObj = (JSONObject) jsonArr.opt(i);
					SSIDConfigInfo ssidComfigInfo = new SSIDConfigInfo();

					try {
						ssidComfigInfo.setSsid(adAttrObj.getString("SSID"));
					} catch (JSONException e) {
						ssidComfigInfo.setSsid("");
					}

					try {
						ssidComfigInfo.setSsidType(adAttrObj.getString("SSIDType"));
					} catch (JSONException e) {
						ssidComfigInfo.setSsidType("");
					}

					try {
						ssidComfigInfo.setSsidName(adAttrObj.getString("SSIDName"));
					} catch (JSONException e) {
						ssidComfigInfo.setSsidName("");
					}

					try {
						// "Description" fills ssidDescription and "URLDescription" fills
						// urlDescription; the other keys map to their like-named setters.
						ssidComfigInfo.setSsidDescription(adAttrObj.getString("Description"));
					} catch (JSONException e) {
						ssidComfigInfo.setSsidDescription("");
					}

					try {
						ssidComfigInfo.setUrl(adAttrObj.getString("URL"));
					} catch (JSONException e) {
						ssidComfigInfo.setUrl("");
					}

					try {
						ssidComfigInfo.setUrlDescription(adAttrObj.getString("URLDescription"));
					} catch (JSONException e) {
						ssidComfigInfo.setUrlDescription("");
					}

					list.add(ssidComfigInfo);
				}
				return list;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Unlike the hand-written serializers, Gson writes the list as a bare JSON array with no
	 * wrapper key, the form jsonStrToScorePkgList reads. A null or empty list still gives "".
	 */
	public static String scorePkgListToJsonStr(List<ScorePackageListModule> pkgList) {
		if (pkgList == null || pkgList.size() == 0) {
			return "";
		}

		Gson gson = new Gson();
		return gson.toJson(pkgList);
	}

	public static List<ScorePackageListModule> jsonStrToScorePkgList(String jsonStr) {
		List<ScorePackageListModule> pkgList = null;

		// Null or "" input returns null without calling Gson. Malformed non-empty text is not
		// caught here, so Gson's exception reaches the caller.
		if (!TextUtils.isEmpty(jsonStr)) {
			Gson gson = new Gson();
			// The anonymous TypeToken subclass keeps the generic element type at runtime, which a
			// plain List.class would lose to erasure. As a result, Gson builds
			// ScorePackageListModule elements rather than generic maps.
			pkgList = gson.fromJson(jsonStr, new com.google.gson.reflect.TypeToken<List<ScorePackageListModule>>() {
			}.getType());
		}
		return pkgList;
	}

	/**
	 * 将对象转为JSON 串
	 * 
	 * @param obj
	 *            对象
	 */
	public static String EntityToJson(Object obj) {
		// Returns "" for null rather than Gson's text "null", in line with the empty-string
		// convention of the list serializers.
		if (obj == null) {
			return "";
		}
		com.google.gson.Gson gson = new com.google.gson.Gson();
		return gson.toJson(obj);
	}

	/**
	 * The target type is supplied at runtime, so callers must cast the Object result. A generic
	 * target such as a list needs a TypeToken's getType(), as in jsonStrToScorePkgList. Nothing is
	 * caught, so malformed input surfaces as Gson's exception.
	 */
	public static Object jsonToEntity(String jsonString, Type type) {
		com.google.gson.Gson gson = new com.google.gson.Gson();

		return gson.fromJson(jsonString, type);
	}

}
