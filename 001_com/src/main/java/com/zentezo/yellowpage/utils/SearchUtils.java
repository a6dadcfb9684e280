/*
 * Provides two linear searches: filtering numbers whose name contains a keyword, and finding the
 * first city whose name appears inside a given string.
 */
package com.zentezo.yellowpage.utils;

import com.zentezo.yellowpage.entity.CityEntity;
import com.zentezo.yellowpage.entity.NumberEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索工具类
 */
public class SearchUtils {
	public static ArrayList<NumberEntity> serchNumber(String keyWord,List<NumberEntity> list){
		ArrayList<NumberEntity> filteredList = new ArrayList<NumberEntity>();
		
		// The list is copied before the checks, so a null list fails here rather than returning
		// null.
		ArrayList<NumberEntity> lists=new ArrayList<NumberEntity>(list);
		// Returns null, not an empty list, for a missing keyword or empty input. When nothing
		// matches, the result is an empty list.
		if(keyWord==null||"".equals(keyWord)||lists.size()<1){
			return null;
		}else{
			for(int i=0;i<lists.size();i++){
				NumberEntity number=lists.get(i);
				if((number.getName()).indexOf(keyWord)!=-1){
					filteredList.add(number);
				}
			}
			return filteredList;
		}
	}
	// 无匹配时返回null
	public static CityEntity searchCity(String matchStr,List<CityEntity> list){
		CityEntity resultCity=null;
		if(matchStr==null||"".equals(matchStr)||list==null||list.size()<1){
			return null;
		}else{
			for(int i=0;i<list.size();i++){
				resultCity=list.get(i);
				// The containment runs backwards from serchNumber: the city name must occur inside
				// matchStr. For example, "Shenzhen Nanshan" matches a city named "Shenzhen", and
				// the first match in list order wins.
				if(matchStr.contains(resultCity.getName())){
					return resultCity;
				}
			}
		}
		return null;
	}

}
