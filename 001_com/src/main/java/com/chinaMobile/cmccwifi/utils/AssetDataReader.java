/*
 * Reads comma-separated text assets bundled with the app and turns each line into a data object:
 * business packages from a file the caller names, SSID settings from one fixed file, and cities
 * from another. Each loader opens the asset as UTF-8, reads it line by line, splits each line on
 * commas and appends one object per row to a new list. If anything throws, the exception is
 * printed and the rows parsed before it are returned, so callers always get a list, possibly
 * partial or empty, and never null.
 */
package com.chinamobile.cmccwifi.utils;

import android.content.Context;

import com.chinamobile.cmccwifi.datamodule.BusinessModule;
import com.chinamobile.cmccwifi.datamodule.CityModule;
import com.chinamobile.cmccwifi.datamodule.SSIDConfigInfo;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.util.ArrayList;
import java.util.List;

public class AssetDataReader {
	/**
	 * Used only to reach the asset manager, so it must be non-null before any load call.
	 */
	private Context context;

	public AssetDataReader(Context context) {
		this.context = context;
	}

	/**
	 * Expects a header line, then rows with at least 13 columns; columns 0 to 12 go to the setters
	 * below in order. A short row or a bad order value throws, which ends the loop and keeps only
	 * the earlier rows.
	 */
	public List<BusinessModule> loadBusinessModules(String filename) {

		List<BusinessModule> businessDataList = new ArrayList<BusinessModule>();
		try {
			InputStream is = context.getResources().getAssets().open(filename);
			InputStreamReader isr = new InputStreamReader(is, "UTF-8");
			BufferedReader br = new BufferedReader(isr);
			LineNumberReader lnr = new LineNumberReader(br);
			String line = null;

			// 是否是第一行
			boolean firstLine = true;

			while ((line = lnr.readLine()) != null) {
				// 去除第一行标题内容
				if (firstLine == true) {
					firstLine = false;
					continue;
				}
				// split drops trailing empty fields, so a 13-column row whose last field is empty
				// yields only 12 elements, and reading index 12 then throws.
				String[] splitLine = line.split(",");
				BusinessModule bm = new BusinessModule();
				bm.setPkgName(splitLine[0]);
				bm.setPkgDesc(splitLine[1]);
				bm.setPkgPrice(splitLine[2]);
				bm.setPkgFlow(splitLine[3]);
				bm.setPkgTimelong(splitLine[4]);
				bm.setPkgUnit(splitLine[5]);
				bm.setKtCommend(splitLine[6]);
				bm.setKtPort(splitLine[7]);
				bm.setQxCommend(splitLine[8]);
				bm.setQxPort(splitLine[9]);
				bm.setPkgType(splitLine[10]);
				// parseInt does not trim, so a value such as " 3" throws here.
				bm.setOrder(Integer.parseInt(splitLine[11]));
				bm.setPkgCode(splitLine[12]);
				businessDataList.add(bm);
			}

			lnr.close();
			br.close();
			isr.close();
			is.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return businessDataList;
	}

	/**
	 * Reads the fixed asset default_ssid_config.txt after skipping its header. Unlike the business
	 * loader, every column is optional: a short row still produces an object with the missing
	 * fields unset, and every non-header line adds an entry, even an empty one.
	 */
	public List<SSIDConfigInfo> loadSsidConfigInfos() {

		List<SSIDConfigInfo> ssidDataList = new ArrayList<SSIDConfigInfo>();
		try {
			InputStream is = context.getResources().getAssets().open("default_ssid_config.txt");
			InputStreamReader isr = new InputStreamReader(is, "UTF-8");
			BufferedReader br = new BufferedReader(isr);

			LineNumberReader lnr = new LineNumberReader(br);
			String line = null;

			// 是否是第一行
			boolean firstLine = true;

			while ((line = lnr.readLine()) != null) {
				// 去除第一行标题内容
				if (firstLine == true) {
					firstLine = false;
					continue;
				}
				String[] splitLine = line.split(",");
				SSIDConfigInfo sSIDConfigInfo = new SSIDConfigInfo();
				// Each guard checks the column count, so a row "a,b" sets only ssid and ssidType.
				// An empty line splits to one empty element and gives an empty ssid.
				if ((splitLine != null) && (splitLine.length > 0)) {// ssid
					sSIDConfigInfo.setSsid(splitLine[0]);
				}

				if ((splitLine != null) && (splitLine.length > 1)) {// ssidType
					sSIDConfigInfo.setSsidType(splitLine[1]);
				}

				if ((splitLine != null) && (splitLine.length > 2)) {// SsidName
					sSIDConfigInfo.setSsidName(splitLine[2]);
				}

				if ((splitLine != null) && (splitLine.length > 3)) {// SsidDescription
					sSIDConfigInfo.setSsidDescription(splitLine[3]);
				}

				if ((splitLine != null) && (splitLine.length > 4)) {// Url
					sSIDConfigInfo.setUrl(splitLine[4]);
				}

				if ((splitLine != null) && (splitLine.length > 5)) {// UrlDescription
					sSIDConfigInfo.setUrlDescription(splitLine[5]);
				}

				ssidDataList.add(sSIDConfigInfo);
			}

			lnr.close();
			br.close();
			isr.close();
			is.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ssidDataList;
	}
	
	/**
	 * Reads city.txt with no header: each row is cid, name, pid, and cid and pid must parse as
	 * integers. A malformed row stops the load at that row.
	 */
	public List<CityModule> loadCityModules(){
		String line = null;
		List<CityModule> cityList = new ArrayList<CityModule>();
		try {
			InputStream is = context.getResources().getAssets().open("city.txt");
			InputStreamReader isr = new InputStreamReader(is, "UTF-8");
			BufferedReader br = new BufferedReader(isr);
			LineNumberReader lnr = new LineNumberReader(br);
			while((line=lnr.readLine())!=null){
				CityModule cm = new CityModule();
				String[] splitLine = line.split(",");
				cm.setCid(Integer.parseInt(splitLine[0]));
				cm.setCityName(splitLine[1]);
				cm.setPid(Integer.parseInt(splitLine[2]));
				// Pinyin is not read from the file; it is computed from the name column.
				cm.setPinyin(PinyinUtils.toPinyin(splitLine[1]));
				cityList.add(cm);
			}
			
			lnr.close();
			br.close();
			isr.close();
			is.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cityList;
	}

}
