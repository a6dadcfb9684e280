/*
 * Picks the ad to show for an SSID from the stored records and deletes, with their files, those
 * that are expired or whose needed files are missing. getVideo returns the first usable record in
 * query order and keeps scanning, so cleanup covers every record returned by the query.
 */
package com.chinamobile.cmccwifi.business;

import android.content.ContentResolver;
import android.content.Context;

import com.chinamobile.cmccwifi.manager.FreeBizModule;
import com.chinamobile.cmccwifi.provider.CMCCProviderHelper;
import com.chinamobile.cmccwifi.utils.RunLogCat;
import com.chinamobile.cmccwifi.utils.Utils;

import java.util.List;

public class FreeBizLoader {
	private static final String TAG = FreeBizLoader.class.getSimpleName();
	/**
	 * "HH" is a 24-hour field; stored times must use the same form for the expiry check to agree.
	 */
	private static final String TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

	private static FreeBizLoader instance;

	/**
	 * Creates the single instance on first call; the private constructor leaves this as the only
	 * way to get one.
	 */
	public static FreeBizLoader getInstance() {

		if (instance == null) {

			instance = new FreeBizLoader();

		}
		return instance;

	}

	private FreeBizLoader() {

	}

	/***
	 * 从数据库中获取可用的广告
	 * 
	 * @return 广告模块类 可能为空，表示没有可用的广告
	 */
	public FreeBizModule getVideo(ContentResolver resolver, Context context,
			String ssid) {
		RunLogCat.i(TAG, "查询广告信息 from db" + ssid);
		Utils.writeLog("查询广告信息 from db" + ssid); // 写入运行日志
		List<FreeBizModule> videoList = null;
		FreeBizModule freeBiz = null;
		// Every record for the SSID, in the order CMCCProviderHelper returns them.
		videoList = CMCCProviderHelper.queryVideoAd(resolver, ssid);
		if (videoList != null && videoList.size() > 0) {
			RunLogCat.i(TAG, "查询到广告信息 " + videoList.size() + "条");
			Utils.writeLog("查询到广告信息 " + videoList.size() + "条"); // 写入运行日志
			for (FreeBizModule v : videoList) {

				// Start and end times are parsed with TIME_FORMAT; an expired ad loses its record
				// and any files it names.
				if (Utils.isOutOfDate(v.getStartTime(), v.getEndTime(),
						TIME_FORMAT)) {
					// 已过期，删除记录和文件

					deleteRecordWithFiles(resolver, v);

				} else {

					// A video ad is usable only when both paths are non-empty and both files
					// exist; otherwise it is deleted.
					if (v.isVideoAd()) {
						// 记录第一条可用的广告，文件不存在的删除。
						if (v.getVideoFilePath() != null
								&& v.getVideoFilePath().length() > 0
								&& v.getImgFilePath() != null
								&& v.getImgFilePath().length() > 0
								&& Utils.isFileExist(v.getVideoFilePath())
								&& Utils.isFileExist(v.getImgFilePath())) {
							v.getVideoFileMD5();
							v.getImgFileMD5();
							RunLogCat.i(TAG, "找到可用视频广告："
									+ v.getVideoFilePath());
							Utils.writeLog("找到可用视频广告："
									+ v.getVideoFilePath()); // 写入运行日志
							// Only the first usable ad is kept, but the loop goes on. Example:
							// [expired A, usable B, usable C] deletes A, returns B and leaves C
							// stored.
							if (freeBiz == null) {
								freeBiz = v;
							}
						} else {
							deleteRecordWithFiles(resolver, v);
						}
					} else {
						// 记录第一条可用的广告，文件不存在的删除。
						if (v.getImgFilePath() != null
								&& v.getImgFilePath().length() > 0
								&& Utils.isFileExist(v.getImgFilePath())) {
							v.getImgFileMD5();
							RunLogCat.i(TAG, "找到可用图片广告："
									+ v.getImgFilePath());
							Utils.writeLog("找到可用图片广告："
									+ v.getImgFilePath()); // 写入运行日志
							if (freeBiz == null) {
								freeBiz = v;
							}
						} else {
							deleteRecordWithFiles(resolver, v);
						}
					}
				}

			}

		}
		// Null when the query returns nothing or no record passes the checks.
		return freeBiz;
	}

	/**
	 * Removes the record by resource id, then deletes each file whose path is non-empty.
	 */
	private void deleteRecordWithFiles(ContentResolver resolver, FreeBizModule module) {
		CMCCProviderHelper.deleteVideoAd(resolver, module.getResouceid());
		if (module.getVideoFilePath() != null && module.getVideoFilePath().length() > 0) {
			Utils.deleteFile(module.getVideoFilePath());
		}
		if (module.getImgFilePath() != null && module.getImgFilePath().length() > 0) {
			Utils.deleteFile(module.getImgFilePath());
		}
	}

}
