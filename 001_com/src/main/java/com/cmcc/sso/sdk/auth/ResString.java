package com.cmcc.sso.sdk.auth;

import com.cmcc.sso.sdk.util.LocaleUtils;
import com.cmcc.sso.sdk.util.LogUtil;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

public class ResString {
	public transient static String str_operation_cancel = "Operation canceled";
	public transient static String str_operation_cancel_zh = "用户取消操作";
	
	//in a Chinese environment, replaces each public static transient field with its "_zh" counterpart via reflection.
	static {  
        if (LocaleUtils.isZhEnvironment()) {  
            LogUtil.debug("++++++++++ SDK Zh Environment...");  
            Field[] fields = ResString.class.getDeclaredFields();    
            for (int i = 0; i < fields.length; i++) {    
                fields[i].setAccessible(true);    
                int modifier = fields[i].getModifiers();  
                if (!(fields[i].getName()).endsWith("_zh") && 
                		Modifier.isStatic(modifier) && 
                		Modifier.isPublic(modifier) &&
                		Modifier.isTransient(modifier)) {
                    try {  
                        fields[i].set(null, ResString.class.getField(fields[i].getName() + "_zh").get(null));    
                    } catch (Exception e) {  
                        LogUtil.error("[!!!IMPORTANT!!!] Language environment transform exception accured...");
						LogUtil.error("FIELD NAME: " + fields[i].getName());
                    }    
                }    
            }    
        } else {  
            LogUtil.debug("++++++++++Non Zh Environment...");  
        }  
    }  
	
	public static String getResultString(int resultCode) {
		switch (resultCode) {
		case 102301:
			return str_operation_cancel;
		default:
			break;
		}
		return null;
	}
}
