/*
 * Loads bundled text assets, decoded as UTF-8, into lists of model objects: each line is split on
 * commas and its columns are copied by position into a new object. The package and SSID files skip
 * their first line as a header, while the province and city files do not. Any exception, such as a
 * missing asset, a line with too few columns or a non-numeric number column, ends reading, and the
 * rows parsed up to that point are returned, so callers get a possibly partial list rather than an
 * error.
 */
package com.chinamobile.cmccwifi.utils;

import android.content.Context;
import android.content.res.AssetManager;

import com.chinamobile.cmccwifi.datamodule.BusinessModule;
import com.chinamobile.cmccwifi.datamodule.CityModule;
import com.chinamobile.cmccwifi.datamodule.ProvinceModule;
import com.chinamobile.cmccwifi.datamodule.SSIDConfigInfo;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

public class ReadText {
	private Context mContext;
	
	public ReadText(Context context){
		mContext = context;
	}
	
	public List<BusinessModule> readPackageText(String fileName){
		List<BusinessModule> packageList = new ArrayList<BusinessModule>();
		try {
			AssetManager am = mContext.getResources().getAssets();
			InputStream is  = am.open(fileName);
			InputStreamReader isr = new InputStreamReader(is,"UTF-8");
			Reader in = new BufferedReader(isr);
			LineNumberReader lineReader = new LineNumberReader(in);
			String packageStr;
			BusinessModule businessModule;
			int count = 0;
			while ((packageStr = lineReader.readLine()) != null) {
				// skip the header line
				if(count == 0){
					count ++;
					continue;
				}
				count ++;
				// String.split drops trailing empty columns, so a line ending in empty fields
				// yields fewer than 13 elements and the index reads below throw, ending the whole
				// read; e.g. "a,b,," splits into 2 elements.
				String [] array = packageStr.split(",");
				businessModule = new BusinessModule();
				businessModule.setPkgName(array[0]);
				businessModule.setPkgDesc(array[1]);
				businessModule.setPkgPrice(array[2]);
				businessModule.setPkgFlow(array[3]);
				businessModule.setPkgTimelong(array[4]);
				businessModule.setPkgUnit(array[5]);
				businessModule.setKtCommend(array[6]);
				businessModule.setKtPort(array[7]);
				businessModule.setQxCommend(array[8]);
				businessModule.setQxPort(array[9]);
				businessModule.setPkgType(array[10]);
				// Column 11 must be an integer; a non-numeric value throws NumberFormatException
				// and stops the read at this line.
				businessModule.setOrder(Integer.parseInt(array[11]));
				businessModule.setPkgCode(array[12]);
				packageList.add(businessModule);
			}
			lineReader.close();
			in.close();
			isr.close();
			is.close();
		} catch(Exception e){
			e.printStackTrace();
		}finally{
		}
		return packageList;
	}
	public List<SSIDConfigInfo> readSsidConfigText(){
		List<SSIDConfigInfo> ssidConfigList = new ArrayList<SSIDConfigInfo>();
		try {
			AssetManager am = mContext.getResources().getAssets();
			InputStream is  = am.open("default_ssid_config.txt");
			InputStreamReader isr = new InputStreamReader(is,"UTF-8");
			Reader in = new BufferedReader(isr);
			LineNumberReader lineReader = new LineNumberReader(in);
			String packageStr;
			SSIDConfigInfo ssidConfigInfo;
			int count = 0;
			while ((packageStr = lineReader.readLine()) != null) {
				// skip the header line
				if(count == 0){
					count ++;
					continue;
				}
				count ++;
				String [] array = packageStr.split(",");
				ssidConfigInfo = new SSIDConfigInfo();
				// Each column is optional here: a short line still produces an entry with the
				// later fields left unset, and an empty line splits into one empty element, giving
				// an entry with an empty ssid.
				if(array.length > 0)
					ssidConfigInfo.setSsid(array[0]);
				if(array.length > 1)
					ssidConfigInfo.setSsidType(array[1]);
				if(array.length > 2)
					ssidConfigInfo.setSsidName(array[2]);
				if(array.length > 3)
					ssidConfigInfo.setSsidDescription(array[3]);
				if(array.length > 4)
					ssidConfigInfo.setUrl(array[4]);
				if(array.length > 5)
					ssidConfigInfo.setUrlDescription(array[5]);
				ssidConfigList.add(ssidConfigInfo);
			}
			lineReader.close();
			in.close();
			isr.close();
			is.close();
		} catch(Exception e){
			e.printStackTrace();
		}finally{
		}
		return ssidConfigList;
	}
	
	public List<ProvinceModule> readProvinceText(){
		List<ProvinceModule> provinceList = new ArrayList<ProvinceModule>();
		try {
			AssetManager am = mContext.getResources().getAssets();
			InputStream is  = am.open("province.txt");
			InputStreamReader isr = new InputStreamReader(is,"UTF-8");
			Reader in = new BufferedReader(isr);
			LineNumberReader lineReader = new LineNumberReader(in);
			String provinceStr;
			ProvinceModule ProvinceModule;
			// No header is skipped, so every line, the first included, must start with an integer
			// province id.
			while ((provinceStr = lineReader.readLine()) != null) {
				ProvinceModule = new ProvinceModule();
				String [] array = provinceStr.split(",");
				ProvinceModule.setPid(Integer.parseInt(array[0]));
				ProvinceModule.setProvinceName(array[1]);
				provinceList.add(ProvinceModule);
			}
			lineReader.close();
			in.close();
			isr.close();
			is.close();
		} catch(Exception e){
			e.printStackTrace();
		}finally{
		}
		return provinceList;
	}
	
	public List<CityModule> readCityText(){
		List<CityModule> cityList = new ArrayList<CityModule>();
		try {
			AssetManager am = mContext.getResources().getAssets();
			InputStream is  = am.open("city.txt");
			InputStreamReader isr = new InputStreamReader(is,"UTF-8");
			Reader in = new BufferedReader(isr);
			LineNumberReader lineReader = new LineNumberReader(in);
			String cityStr;
			CityModule cityModule;
			while ((cityStr = lineReader.readLine()) != null) {
				cityModule = new CityModule();
				String [] array = cityStr.split(",");
				// Columns 0 and 2 must be integers; the pinyin is derived from the city name in
				// column 1 at load time rather than read from the file.
				cityModule.setCid(Integer.parseInt(array[0]));
				cityModule.setCityName(array[1]);
				cityModule.setPid(Integer.parseInt(array[2]));
				cityModule.setPinyin(PinyinUtils.toPinyin(array[1]));
				cityList.add(cityModule);
			}
			lineReader.close();
			in.close();
			isr.close();
			is.close();
		} catch(Exception e){
			e.printStackTrace();
		}finally{
		}
		return cityList;
	}
}
