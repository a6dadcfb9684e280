/*
 * Lazily creates one shared helper that holds a Gson instance, and uses it to turn a DNSInfoModel
 * into ContentValues for a database write.
 */
package com.chinamobile.cmccwifi.datamodule;

import android.content.ContentValues;
import android.content.Context;

import com.google.gson.Gson;

/**
 * 指定dns的数据库辅助类
 * 
 */
public class DNSInfoModelHelper {

  private static DNSInfoModelHelper instance;
  private Gson gson;

  public static DNSInfoModelHelper getInstance(Context ct) {
    if (instance == null) {
      instance = new DNSInfoModelHelper(ct);
    }
    return instance;
  }

  private DNSInfoModelHelper(Context ct) {
    gson = new Gson();
  }

  /**
   * Returns null for a null model. Otherwise name is stored as-is and the DNS address value is
   * stored in dns_addr as its Gson JSON text.
   */
  public ContentValues fromModel(DNSInfoModel model) {
    if (null == model)
      return null;
    ContentValues initialValues = new ContentValues();
    initialValues.put("name", model.getName());
    initialValues.put("dns_addr", gson.toJson(model.getDnsAddr()));;
    return initialValues;
  }

}
