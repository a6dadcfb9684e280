/*
 * Lets page code reach the container through the components mechanism; BrowserContainer registers
 * it as "NativeUI".
 */
package com.iflytek.mmp.core.webcore;

import android.content.Context;

import com.iflytek.mmp.core.componentsManager.Components;
import com.iflytek.mmp.core.componentsManager.ComponentsResult;

import com.iflytek.common.log.DebugLog;

public class NativeUI implements Components {
    final BrowserContainer container;
    
    public NativeUI(BrowserContainer container) {
        this.container = container;

    }
    
    @Override
    public ComponentsResult exec(String action, String args) {
        DebugLog.debug(BrowserContainer.tag, "exec start, aciton is " + action
                + " ,args is " + args);

        try {
            if ("showProgressDialog".equals(action)) {
                container.showProgressDialog();
                return new ComponentsResult();
            } else if ("dismissProgressDialog".equals(action)) {
                container.dismissProgressDialog();
                return new ComponentsResult();
            } else if("retry".equals(action)) {
            	container.browserCore.reload();
            	container.isRetring = true;
            	return new ComponentsResult();
            }
        } catch (Exception e) {
            DebugLog.debug(action, "exec error", e);
            return new ComponentsResult("Error", "");
        }

        return new ComponentsResult();

    }
    
    @Override
    public void init(Context context, Object data) {
        
    }


    @Override
    public void onDestroy() {
        
    }

}
