/*
 * Thin wrapper over CMCCProviderHelper that looks up city names, updates a city and picks the
 * default city through a ContentResolver.
 */
package com.chinamobile.cmccwifi.business;

import android.content.ContentResolver;

import com.chinamobile.cmccwifi.datamodule.CityModule;
import com.chinamobile.cmccwifi.provider.CMCCProviderHelper;

import java.util.List;

public class CityManager {
	
	public String getCityNameByCid(ContentResolver contentResolver,int cid){
		return CMCCProviderHelper.getByCidCityName(contentResolver, cid);
	}
	public void updateCity(ContentResolver contentResolver,int cid){
		CMCCProviderHelper.updateCity(contentResolver, cid);
		return ;
	}
	/**
	 * 获取默认归属地
	 * @param contentResolver
	 * @return
	 */
	public CityModule getDefaultCity(ContentResolver contentResolver){
		// Returns the first city whose isDefault is "1", otherwise the first city in the list. A
		// null or empty list returns null.
		List<CityModule> cityModules = CMCCProviderHelper.getAllCity(contentResolver, false);
		CityModule cityModule = null;
		if(cityModules != null && cityModules.size() >0 ){
			for (int i = 0; i < cityModules.size(); i++) {
				String isDefault = cityModules.get(i).getIsDefault();
				if(isDefault.equals("1")){
					cityModule = cityModules.get(i);
					break;
				}
			}
			//没有默认归属地时，取第一个
			if(cityModule==null)
				cityModule = cityModules.get(0);
		}
		return cityModule;
	}
}
