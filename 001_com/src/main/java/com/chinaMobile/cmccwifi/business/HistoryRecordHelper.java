/*
 * Runs a history bill query on a new thread and reports the outcome to the caller's Handler as a
 * bare message code. The thread clears the shared history result and builds a request header from
 * the current SSID and any cached org status for it. It then calls HistoryRecordQuery.queryHistory
 * and stores the response in the manager's state. For codes that need a verification image, it
 * also loads the bitmap into that state before signalling. The Handler gets only a what value, so
 * it must read the response and bitmap back from the state: 4 is success, 1 is codes 4 or 5 with
 * an image, 3 is code 9 with an image, 2 is code 122, and 5 is anything else.
 */
package com.chinamobile.cmccwifi.business;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;

import com.chinamobile.cmccwifi.datamodule.GovBusinessStatusModule;
import com.chinamobile.cmccwifi.datamodule.HistoryRecordRespDataModule;
import com.chinamobile.cmccwifi.datamodule.RequestHeaderNewModule;
import com.chinamobile.cmccwifi.manager.CMCCApplication;
import com.chinamobile.cmccwifi.manager.CMCCManager;
import com.chinamobile.cmccwifi.utils.WifiUtils;

public class HistoryRecordHelper {
    
    /**
     * 查询历史帐单
     * @param userName
     * @param bizType
     * @param password
     * @param verifyCode
     * @param qryBegin
     * @param qryEnd
     */
    public static void queryHistoryThread(final Activity act, final String userName, final String password,
            final String bizType, final String verifyCode, final String qryBegin, final String qryEnd, final Handler historyHandler, final String wlanservice_url){

        // The query and the image load both run on this thread, not the caller's, and results
        // reach the caller only through historyHandler.
        Thread wlanBusinessRunnable = new Thread() {

            @Override

            public void run() {

                final CMCCManager manager = ((CMCCApplication) act.getApplication()).getCMCCManager();
                
                // Clearing first means anyone reading the state while this query runs does not see
                // the previous query's result.
                manager.getCmccState().setHistoryRecordRes(null);

                HistoryRecordQuery queryHistoryHelper = new HistoryRecordQuery(act,wlanservice_url);
                String ssid = WifiUtils.getCurrentSsid(act);
                GovBusinessStatusModule orgStatus = manager.getOrgStateCache().get(ssid);
                // The header is marked org-bound only when the cache has an entry for the current
                // SSID, and then carries its phone number; otherwise an empty phone is passed.
                RequestHeaderNewModule requestHeaderModule = RequestHeaderNewModule.initRequestHeader(act, manager.getCmccState().isRoaming(),
                        manager.getMperferce(), ssid, orgStatus != null, orgStatus != null ? orgStatus.getPhone_num() : "");
                // The trailing null means this variant never sends a verification image id.
                HistoryRecordRespDataModule dataModule = queryHistoryHelper.queryHistory(requestHeaderModule,userName,
                        bizType, password, verifyCode, qryBegin, qryEnd, null);
                System.out.println("queryHistoryThread=========="+userName);
                if (dataModule != null && dataModule.getResultCode() != null
                        && dataModule.getResultCode().equals("0")) {
                	
                	manager.getCmccState().setHistoryRecordRes(dataModule);
                	
                    historyHandler.sendEmptyMessage(4);
                	
                } else if (dataModule != null && dataModule.getResultCode() != null
                        && (dataModule.getResultCode().equals("4") || dataModule.getResultCode().equals("5"))) {

                    // The response's verify code is used as the location of the image passed to
                    // loadBitmap. If it is empty or the bitmap comes back null, control falls
                    // through to the final store and message 5.
                    if (dataModule.getVerifyCode() != null&&dataModule.getVerifyCode().length() > 0) {

                        Bitmap bitmap = null;
                        bitmap = queryHistoryHelper.loadBitmap(dataModule.getVerifyCode());
                        if (bitmap != null) {

                            manager.getCmccState().setHistoryRecordRes(dataModule);
                            manager.getCmccState().setBitmap(bitmap);                            

                            // 验证码
                            historyHandler.sendEmptyMessage(1);
                            // Returning here skips the fallback at the end, which would otherwise
                            // overwrite the message with 5.
                            return;
                        }
                    }

                } else if (dataModule != null && dataModule.getResultCode() != null
                        && dataModule.getResultCode().equals("9")) {

                    // Code 9 is handled like codes 4 and 5 but signals 3, so the Handler can tell
                    // the two image cases apart.
                    if (dataModule.getVerifyCode() != null&&dataModule.getVerifyCode().length() > 0) {
                        Bitmap bitmap = null;
                        bitmap = queryHistoryHelper.loadBitmap(dataModule.getVerifyCode());
                        if (bitmap != null) {

                        	manager.getCmccState().setHistoryRecordRes(dataModule);
                        	manager.getCmccState().setBitmap(bitmap);

                            // 验证码
                            historyHandler.sendEmptyMessage(3);
                            return;
                        }
                    }
                    
                } else if(dataModule != null && dataModule.getResultCode() != null && dataModule.getResultCode().equals("122")){
                	
                    // Code 122 needs no image, so the response is stored and 2 is sent at once.
                    manager.getCmccState().setHistoryRecordRes(dataModule);
                    historyHandler.sendEmptyMessage(2);
                    return;
                	
                }

                // Reached for a null response, a null or unknown code, and image cases where no
                // bitmap was loaded; the stored response may itself be null.
                manager.getCmccState().setHistoryRecordRes(dataModule);
                historyHandler.sendEmptyMessage(5);

            }

        };

        wlanBusinessRunnable.start();

    }    

}
