/*
 * Exposes the app's local tables through the Android ContentProvider operations, handing every
 * read and write to a shared DatabaseKit instance. A static UriMatcher maps each table path under
 * the provider authority to an integer code, and each method switches on that code to pick the
 * table and the where clause. Most branches ignore the caller's selection and read positional
 * selectionArgs instead, so callers must pass arguments in the order each branch expects. onCreate
 * must run first, because every other method uses the dbKit it sets. Unmatched URIs fall to the
 * default branches and return null, 0 or -1 depending on the method.
 */
package com.chinamobile.cmccwifi.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;

import com.chinamobile.cmccwifi.utils.DatabaseKit;
import com.chinamobile.cmccwifi.utils.LogUtil2;

/**
 * 综合数据提供者
 * 
 */
public class CMCCProvider extends ContentProvider {

	// 数据库操作类
	private DatabaseKit dbKit;

	/**
	 * The matcher is static, so all provider instances share it; the "/item" paths get their own
	 * codes so one table can be reached with a different argument layout.
	 */
	private static UriMatcher uriMatcher;// 路径匹配器

	static {
		// With NO_MATCH as the root code, the authority alone and any unregistered path match -1
		// and reach each switch's default branch.
		uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		// The codes are not in order of registration; every switch below is keyed on these
		// numbers, so changing one means editing every switch.
		uriMatcher.addURI("com.chinamobile.cmccwifi", "table_dns_config", 17);
		uriMatcher.addURI("com.chinamobile.cmccwifi", "table_package_info", 1);
		uriMatcher.addURI("com.chinamobile.cmccwifi", "table_video_ad", 2);
		uriMatcher.addURI("com.chinamobile.cmccwifi", "table_recommend_app", 3);
		uriMatcher.addURI("com.chinamobile.cmccwifi", "table_gov_business_status", 4);
		// Code 9 is handled only by query; insert and update address this table through code 4.
		uriMatcher.addURI("com.chinamobile.cmccwifi", "table_gov_business_status" + "/item", 9);
		uriMatcher.addURI("com.chinamobile.cmccwifi", "table_city", 5);
		uriMatcher.addURI("com.chinamobile.cmccwifi", "table_city" + "/item", 6);
		uriMatcher.addURI("com.chinamobile.cmccwifi", "table_hot_search_history", 7);
		uriMatcher.addURI("com.chinamobile.cmccwifi", "table_ssid_config", 8);
		
		
		uriMatcher.addURI("com.chinamobile.cmccwifi", "table_ssid_info_update_time", 10);
		uriMatcher.addURI("com.chinamobile.cmccwifi", "table_ssid_info", 11);

		uriMatcher.addURI("com.chinamobile.cmccwifi", "table_ssid_info" + "/item", 12);
		uriMatcher.addURI("com.chinamobile.cmccwifi", "table_roaming_tips", 13);
		
		uriMatcher.addURI("com.chinamobile.cmccwifi", "table_roam_country", 14);
		uriMatcher.addURI("com.chinamobile.cmccwifi", "table_roam_city", 15);
		uriMatcher.addURI("com.chinamobile.cmccwifi", "table_roam_search_history", 16);
	}

	/**
	 * count starts at -1, so unmatched URIs return -1. Codes 17, 14, 15 and 16 pass the caller's
	 * selection through. The other codes either clear the whole table or build their own clause
	 * from selectionArgs[0], which then must be a non-null array with at least one element.
	 */
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int count = -1;
		switch (uriMatcher.match(uri)) {
			case 17: {
				count = dbKit.delete("table_dns_config", selection, selectionArgs);
				break;
			}
			case 1: {
				count = dbKit.delete("table_package_info", null, null);
				break;
			}
			case 2: {
				// 条件匹配接口
				count = dbKit.delete("table_video_ad", "resouceid=?", new String[] {
					selectionArgs[0]
				});
				break;
			}
			// With one argument, this deletes every recommended app for that ssid; with two, only
			// the matching package. For example {"A"} gives "ssid=?" with ["A"], and {"A","p"}
			// gives both conditions.
			case 3: {
				String ssid = selectionArgs[0];
				if (selectionArgs.length > 1) {
					count = dbKit.delete("table_recommend_app", "ssid=? and packageName=?",
							new String[] {
									ssid, selectionArgs[1]
							});
				} else {
					count = dbKit.delete("table_recommend_app", "ssid=?", new String[] {
						ssid
					});
				}
				break;
			}
			case 5: {
				count = dbKit.delete("table_city", null, null);
				break;
			}
			case 7: {
				// 删除全部搜索历史
				count = dbKit.delete("table_hot_search_history", null, null);
				break;
			}
			case 8:
				count = dbKit.delete("table_ssid_config", null, null);
				break;
			case 10: {
				// 删除后返回 -1
				dbKit.delete("table_ssid_info_update_time", "provinceId=?", new String[] {
					selectionArgs[0]
				});
				break;
			}
			case 11: {
				count = dbKit.delete("table_ssid_info", "provinceId=?", new String[] {
					selectionArgs[0]
				});
				break;
			}
			case 13: {
				count = dbKit.delete("table_roaming_tips", "ssid=?", new String[] {
					selectionArgs[0]
				});
				break;
			}
			case 14: {
				count = dbKit.delete("table_roam_country", selection, selectionArgs);
				break;
			}
			case 15: {
				count = dbKit.delete("table_roam_city", selection, selectionArgs);
				break;
			}
			case 16: {
				count = dbKit.delete("table_roam_search_history", selection, selectionArgs);
				break;
			}
			default:
				break;
		}
		return count;
	}

	@Override
	public String getType(Uri uri) {
		// No MIME type is reported for any URI.
		return null;
	}

	@Override
	public int bulkInsert(Uri uri, ContentValues[] values) {
		int count = 0;
		switch (uriMatcher.match(uri)) {
			case 14: {
				count = dbKit.bulkInsert("table_roam_country", null, values);
				break;
			}
			case 15: {
				count = dbKit.bulkInsert("table_roam_city", null, values);
				break;
			}
			case 17: {
				count = dbKit.bulkInsert("table_dns_config", null, values);
				break;
			}
			default:
				break;
		}
		return count;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		switch (uriMatcher.match(uri)) {
			case 17: {
				dbKit.insert("table_dns_config", null, values);
				break;
			}
			case 1: {
				dbKit.insert("table_package_info", null, values);
				break;
			}
			case 2: {
				dbKit.insert("table_video_ad", null, values);
				break;
			}
			case 3: {
				dbKit.insert("table_recommend_app", null, values);
				break;
			}
			case 4: {
				dbKit.insert("table_gov_business_status", null, values);
				break;
			}
			case 5: {
				dbKit.insert("table_city", null, values);
				break;
			}
			case 7: {
				try {
					// This is a duplicate guard: the loop only tests whether at least one row
					// matches, and the insert runs only when none does. Exceptions are swallowed,
					// so a failed lookup or insert is silent.
					boolean exist = false;
					// 插入前先查询当前数据是否已经存在
					Cursor cursor = dbKit.query("table_hot_search_history",
							new String[] {
								"search_history"
							},
							"search_history" + "=?",
							new String[] {
								values.getAsString("search_history")
							}, null);

					if (cursor != null) {
						while (cursor.moveToNext()) {
							exist = true;
							break;
						}
					}

					if (!exist) {
						dbKit.insert("table_hot_search_history", null, values);
					}
					if (cursor != null) {
						cursor.close();
					}
				} catch (Exception e) {
				}
				break;
			}
			case 8:{
				dbKit.insert("table_ssid_config", null, values);
				break;
			}
			case 10: {
				dbKit.insert("table_ssid_info_update_time", null, values);
				break;
			}
			case 11: {
				dbKit.insert("table_ssid_info", null, values);
				break;
			}
			case 13: {
				dbKit.insert("table_roaming_tips", null, values);
				break;
			}
			case 14: {
				try {
					// Duplicates are judged by the countryCode and ssid pair, so the same country
					// under two ssids gives two rows.
					boolean exist = false;
					// 插入前先查询当前数据是否已经存在
					Cursor cursor = dbKit.query("table_roam_country", null,
							"countryCode" + "=? and ssid =?",
							new String[] {
									values.getAsString("countryCode"),
									values.getAsString("ssid"),
							}, null);

					if (cursor != null) {
						while (cursor.moveToNext()) {
							exist = true;
							break;
						}
					}

					if (!exist) {
						dbKit.insert("table_roam_country", null, values);
					}
					if (cursor != null) {
						cursor.close();
					}
				} catch (Exception e) {
				}
				break;
			}
			case 15: {
				try {

					// 插入前先查询当前数据是否已经存在
					Cursor cursor = dbKit.query("table_roam_city", null,
							"cityName" + "=?",
							new String[] {
								values.getAsString("cityName")
							}, null);
					boolean exist = false;

					if (cursor != null) {
						while (cursor.moveToNext()) {
							exist = true;
							break;
						}
					}

					if (!exist) {
						dbKit.insert("table_roam_city", null, values);
					}
					if (cursor != null) {
						cursor.close();
					}
				} catch (Exception ex) {

				}
				break;
			}
			case 16: {
				try {
					boolean exist = false;
					// 插入前先查询当前数据是否已经存在
					Cursor cursor = dbKit.query("table_roam_search_history",
							new String[] {
								"search_history"
							},
							"search_history" + "=?",
							new String[] {
								values.getAsString("search_history")
							}, null);

					if (cursor != null) {
						while (cursor.moveToNext()) {
							exist = true;
							break;
						}
					}

					if (!exist) {
						dbKit.insert("table_roam_search_history", null, values);
					}
					if (cursor != null) {
						cursor.close();
					}
				} catch (Exception e) {
				}
				break;
			}
			default:
				break;
		}
		return uri;
	}

	@Override
	public boolean onCreate() {
		// onCreate returns false when no DatabaseKit instance is obtained; every other method
		// dereferences dbKit without a check.
		dbKit = DatabaseKit.getInstance(getContext());
		return dbKit == null ? false : true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		// Unmatched URIs return null. Projection and sortOrder are ignored except in codes 14 and
		// 15, where they carry mode flags.
		Cursor cursor = null;
		switch (uriMatcher.match(uri)) {
			case 17: {
				// The whole DNS config table is read; the caller's projection and selection are
				// ignored.
				cursor = dbKit.queryWithLimit("table_dns_config", null, null, null, null, null);
				break;
			}
			case 1: {
				// selectionArgs[0] is the pkgType value, and rows come back ordered by
				// packageInfoOrder.
				cursor = dbKit.query("table_package_info", null,
						"pkgType" + "=?", new String[] {
							selectionArgs[0]
						},
						"packageInfoOrder ASC");
				break;
			}
			case 2: {
				// 参数个数不匹配时继续进入下一分支
				if (selectionArgs != null && selectionArgs.length == 1) {
					// With one argument it filters on standby1; with two, the first element is
					// ignored and the second is matched against resourceCode. Both forms keep only
					// rows with state 1.
					cursor = dbKit.query(
							"table_video_ad",
							null,
							"state" + "=1 and "
									+ "standby1" + "=?", new String[] {
								selectionArgs[0]
							}, null);
					break;
				} else if (selectionArgs != null && selectionArgs.length == 2) {
					cursor = dbKit.query(
							"table_video_ad",
							null,
							"state" + "=1 and "
									+ "resourceCode" + "=?",
							new String[] {
								selectionArgs[1]
							}, null);
					break;
				}
			}
			case 3: {
				// 参数个数不匹配时继续进入下一分支
				if (selectionArgs != null && selectionArgs.length == 1) {
					String ssid = selectionArgs[0];
					cursor = dbKit.query("table_recommend_app", null,
							"ssid=?", new String[] {
								ssid
							}, null);
					break;
				} else if (selectionArgs != null && selectionArgs.length == 2) {
					String ssid = selectionArgs[0];
					cursor = dbKit.query("table_recommend_app", null,
							"ssid=? and packageName=?", new String[] {
									ssid,selectionArgs[1]
							}, null);
					break;
				}
			}
			case 9:
				cursor = dbKit.query("table_gov_business_status",
						null,
						"ssid"
								+ "=? and " + "province"
								+ "=?",
						new String[] {
								(selectionArgs != null) ? selectionArgs[0] : null,
								selectionArgs[1]
						}, null);
				break;
			case 4:
				// The caller's selection is used with no arguments, so it must hold literal
				// values.
				cursor = dbKit.query("table_gov_business_status",
						null, selection, null, null);
				break;
			case 5:
				// Only the argument "1" sorts the cities by city_pinyin ascending; any other value
				// returns them unsorted. A null selectionArgs array is not accepted here.
				boolean sort = (selectionArgs[0] != null && selectionArgs[0].equals("1"));
				if (sort) {
					cursor = dbKit.query("table_city",
							new String[] {
									"city_name",
									"city_pinyin",
									"cid", "pid",
									"is_default"
							}, null, null,
							"city_pinyin" + " ASC");
				} else {
					cursor = dbKit.query("table_city",
							new String[] {
									"city_name",
									"city_pinyin",
									"cid", "pid",
									"is_default"
							}, null, null, null);
				}
				break;
			case 6:
				// Looks up the city_name for the cid given in selectionArgs[0].
				cursor = dbKit.query("table_city",
						new String[] {
							"city_name"
						}, "cid" + "=?",
						new String[] {
							selectionArgs[0]
						}, null);
				break;
			case 7: {
				// 获取所有的搜索历史
				cursor = dbKit.query("table_hot_search_history",
						new String[] {
								"hid",
								"search_history",
						}, null, null,
						"hid" + " DESC");
				break;
			}
			case 8:
				// Caller arguments are ignored; only rows whose ssid_type is "3" are returned.
				cursor = dbKit.query("table_ssid_config", null,
						"ssid_type" + "=?", new String[] {
							"3"
						}, null);
				break;
			case 10:
				cursor = dbKit.query("table_ssid_info_update_time", null, "provinceId=?", new String[] {
					selectionArgs[0]
				}, null);
				break;
			case 11: {
				// The caller's selection is used without arguments, and "ssid" sits in the same
				// position that code 14 uses for countryCode, giving one row per ssid.
				cursor = dbKit.queryDistinct(true, "table_ssid_info", null, selection, null, "ssid", null, null);
				break;
			}
			case 12: {
				cursor = dbKit.query("table_ssid_info", null, "provinceId=?", new String[] {
					selectionArgs[0]
				}, null);
				break;
			}
			case 13: {
				// Both ssid and lastTipDate must be supplied, in that order.
				cursor = dbKit.queryWithLimit("table_roaming_tips",
						null,
						"ssid" + "=? and " + "lastTipDate" + "=?",
						new String[] {
							selectionArgs[0], selectionArgs[1]
						}, null, null);
				break;
			}
			case 14: {
				// sortOrder is a mode flag, not SQL: "order" returns every matching row sorted by
				// countryCode; "group" returns one row per countryCode in ascending order;
				// anything else, including null, returns the three rows with the latest queryTime,
				// where "0,3" means offset 0 and count 3.
				if (sortOrder != null && sortOrder.equals("order")) {// 按照国家代码排序
					cursor = dbKit
							.query("table_roam_country", null, selection, selectionArgs, "countryCode" + " ASC");
					// getCount is called on the cursor without a null check.
					LogUtil2.logError("CMCCProvider", "cursor===" + cursor.getCount());
				} else if (sortOrder != null && sortOrder.equals("group")) {// 获取所有的国家代码
					cursor = dbKit.queryDistinct(true, "table_roam_country", null, selection, selectionArgs, "countryCode", "countryCode"
							+ " ASC", null);
				} else {
					cursor = dbKit.queryDistinct(true, "table_roam_country", null, selection, selectionArgs, "countryCode", "queryTime"
							+ " DESC", "0,3");
				}
				break;
			}
			case 15: {
				// projection[0] acts as a control value: a string containing a comma, such as
				// "0,20", is passed as the row limit; "count" gives one row per cityName; anything
				// else runs a plain query.
				if (projection == null) {
					cursor = dbKit.query("table_roam_city", null, selection, selectionArgs, sortOrder);
				} else {
					if (projection[0].contains(",")) {// 限制个数
						cursor = dbKit.queryWithLimit("table_roam_city", null, selection, selectionArgs, sortOrder, projection[0]);
					} else if ("count".equals(projection[0])) {
						cursor = dbKit
								.queryDistinct(true, "table_roam_city", null, selection, selectionArgs, "cityName", sortOrder, null);
					} else {
						cursor = dbKit.query("table_roam_city", null, selection, selectionArgs, sortOrder);
					}
				}

				break;
			}
			case 16: {
				// Returns the ten most recent roaming search entries, newest hid first; the
				// caller's arguments are ignored.
				cursor = dbKit.queryWithLimit("table_roam_search_history",
						new String[] {
								"hid",
								"search_history",
						}, null, null,
						"hid" + " DESC", "0,10");
				break;
			}
			default: {
				break;
			}
		}
		return cursor;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		// flag stays -1 for every code except 3 and 5, which return the row count from
		// DatabaseKit.
		int flag = -1;
		switch (uriMatcher.match(uri)) {
			case 17: {
				dbKit.update("table_dns_config", values, null, null);
				break;
			}
			case 3: {
				// Both an ssid and a packageName are required, in that order.
				flag = dbKit.update("table_recommend_app", values, "ssid=? and packageName=?", new String[] {
						selectionArgs[0], selectionArgs[1]
				});
				break;
			}
			case 2: {
				dbKit.update("table_video_ad", values, null, null);
				break;
			}
			case 4:
				// selectionArgs must hold the ssid and then the province.
				dbKit.update("table_gov_business_status",
						values,
						"ssid"
								+ "=? and " + "province"
								+ "=?", new String[] {
								selectionArgs[0], selectionArgs[1]
						});
				break;
			case 5: {
				// The two updates run in this order so at most one city stays flagged as default:
				// first every current default, matched on the form of "1" produced by
				// CMCCProviderHelper.encodeContent, is reset to "0", and then the cid in
				// selectionArgs[0] is set to "1".
				ContentValues cv = new ContentValues();
				cv.put("is_default", "0");
				dbKit.update("table_city",
						cv, "is_default" + "=?",
						new String[] {
							CMCCProviderHelper.encodeContent("1")
						});

				ContentValues defaultValues = new ContentValues();
				defaultValues.put("is_default", "1");
				flag = dbKit.update(
						"table_city", defaultValues,
						"cid" + "=?",
						new String[] {
							selectionArgs[0]
						});
				break;
			}
			case 14: {
				// selectionArgs[0] is the countryCode; every roaming country row with that code
				// gets the new values.
				dbKit.update("table_roam_country", values, "countryCode"+"=?", new String[] {
					selectionArgs[0]
				});
				break;
			}
			case 15: {
				// City rows are also matched by countryCode, so all cities of one country are
				// updated together.
				dbKit.update("table_roam_city", values, "countryCode"+"=?", new String[] {
					selectionArgs[0]
				});
				break;
			}
			default: {
				break;
			}
		}
		return flag;
	}
}
