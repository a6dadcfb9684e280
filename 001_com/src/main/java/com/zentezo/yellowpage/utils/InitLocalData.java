/*
 * Loads the bundled JSON text assets for provinces, cities and phone numbers, parses them with
 * JasonProcess and stores the records through the database managers. initProvinceAndCitys reads
 * the province asset into one string, parses it and saves the list. It then reads the city asset
 * and parses and saves each element of its "pcs" array on its own. initNumbers and
 * initOfflineNumbers both prefer the cached copy from CacheFileToSD and only fall back to the
 * asset of the same name; the first saves the parsed list, the second returns it. Read errors are
 * printed and leave the text empty or partial.
 */
package com.zentezo.yellowpage.utils;

import android.content.Context;
import android.text.TextUtils;

import com.zentezo.yellowpage.db.CacheFileToSD;
import com.zentezo.yellowpage.db.CityDBManager;
import com.zentezo.yellowpage.db.NumbersDBManager;
import com.zentezo.yellowpage.db.ProvinceDBManager;
import com.zentezo.yellowpage.entity.CityEntity;
import com.zentezo.yellowpage.entity.NumberEntity;
import com.zentezo.yellowpage.entity.ProvinceEntity;
import com.zentezo.yellowpage.jason.JasonProcess;
import com.zentezo.yellowpage.main.App;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 读取自带的本地化数据
 */
public class InitLocalData {
	private JasonProcess jProcess;
	private Context mContext;
	public InitLocalData(Context context){
		this.mContext=context;
		this.jProcess=new JasonProcess();
	}
	
	public void initProvinceAndCitys(){
		
		String line = "";
		StringBuilder citySb=new StringBuilder();
		StringBuilder provinceSb=new StringBuilder();
		
		try {
			// 获取assets资源管理器
			InputStreamReader ireader = new InputStreamReader(mContext.getResources().getAssets().open("asp_yp_province.txt"));
			BufferedReader breader = new BufferedReader(ireader);
			while ((line = breader.readLine()) != null) {
				// readLine strips line breaks, so the lines are joined with nothing between them.
				provinceSb.append(line);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		ArrayList<ProvinceEntity> provinceList=jProcess.parseProvinces(provinceSb.toString());
		// At least two provinces are needed, so a null, empty or one-element result saves nothing.
		if(provinceList!=null&&provinceList.size()>1){
			ProvinceDBManager.getInstance(App.getAppContext()).saveAll(provinceList);
		}
		

		try {
			// 获取assets资源管理器
			InputStreamReader ireader = new InputStreamReader(mContext.getResources().getAssets().open("asp_yp_citys.txt"));
			BufferedReader breader = new BufferedReader(ireader);
			while ((line = breader.readLine()) != null) {
				citySb.append(line);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		try {
			// If the city asset could not be read, citySb is empty and this constructor throws
			// JSONException. The catch below then ends the method with no cities saved, as it also
			// does when "pcs" is missing.
			JSONObject cityObj=new JSONObject(citySb.toString());
			JSONArray cityArray=cityObj.getJSONArray("pcs");
			for(int i=0;i<cityArray.length();i++){
				JSONObject obj=cityArray.getJSONObject(i);
				// Each array element is turned back into a string because parseCitys takes JSON
				// text rather than an object.
				String jObj=obj.toString();
				ArrayList<CityEntity> cityList=jProcess.parseCitys(jObj);
				// Unlike provinces, a group with only one city is also saved.
				if(cityList!=null&&cityList.size()>=1){
					CityDBManager.getInstance(App.getAppContext()).saveAll(cityList);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	/**
	 * 初始化通号簿
	 */
	public boolean initNumbers(){
		ArrayList<NumberEntity> numbers=new ArrayList<NumberEntity>();
		String line = "";
		StringBuilder sb=new StringBuilder("");
		String jString=null;
		try {
			// A non-empty cached file wins. Only a null or empty result reads the asset. If this
			// call throws, the fallback is skipped and jString stays null for the parser.
			jString=CacheFileToSD.getInstance(mContext).readJasonFile("asp_yp_numbers.txt");
			if (!TextUtils.isEmpty(jString)) {
			} else {
				InputStreamReader ireader = new InputStreamReader(mContext.getResources().getAssets().open("asp_yp_numbers.txt"));
				BufferedReader breader = new BufferedReader(ireader);
				while ((line = breader.readLine()) != null) {
					sb.append(line);
				}
				jString = sb.toString();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		JasonProcess jsonPross=new JasonProcess();
		numbers=jsonPross.parseNumbersList(jString,false);
		// Returns true only when at least one number was parsed and handed to saveAll.
		if(numbers!=null&&numbers.size()>=1){
			NumbersDBManager.getInstance(App.getAppContext()).saveAll(numbers);
			return true;
		}
		return false;
	}
	
	/**
	 * Uses the same cache-then-asset lookup as initNumbers, but saves nothing and returns the
	 * parser's result as is.
	 */
	public ArrayList<NumberEntity> initOfflineNumbers() {
		String line = "";
		StringBuilder sb = new StringBuilder("");
		String jString = null;
		try {
			jString = CacheFileToSD.getInstance(mContext).readJasonFile(
					"asp_yp_numbers.txt");
			if (!TextUtils.isEmpty(jString)) {
			} else {
				InputStreamReader ireader = new InputStreamReader(mContext
						.getResources().getAssets()
						.open("asp_yp_numbers.txt"));
				BufferedReader breader = new BufferedReader(ireader);
				while ((line = breader.readLine()) != null) {
					sb.append(line);
				}
				jString = sb.toString();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		JasonProcess jsonPross = new JasonProcess();
		return jsonPross.parseNumbersList(jString, false);
	}
}
