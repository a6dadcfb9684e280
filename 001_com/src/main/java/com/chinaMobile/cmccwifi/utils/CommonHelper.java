/*
 * Singleton helper for shared UI tasks: reporting one event to three analytics sinks, tearing down
 * a WebView, resolving the offer-wall number from stored preferences, and checking a phone number
 * before a network-dependent action. The methods share no state beyond the lazily created
 * instance, and each reads what it needs from the Context and CMCCManager it is given.
 */
package com.chinamobile.cmccwifi.utils;

import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.chinaMobile.MobileAgent;
import com.chinamobile.cmccwifi.R;
import com.chinamobile.cmccwifi.manager.CMCCManager;

import java.util.HashMap;
import java.util.regex.Pattern;

public class CommonHelper
{
    private static CommonHelper instance;
    
    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static CommonHelper getInstance()
    {
        if (instance == null)
        {
            instance = new CommonHelper();
        }
        return instance;
    }
    
    /**
     * The same event id goes to MobileAgent and to both CmccWifiUtils reporters. The map is passed
     * only to the second reporter, and eventName only to the last, wrapped in a one-element array.
     */
    public void recordEvent(Context context, String eventId, String eventName,
            HashMap<String, String> map)
    {
        MobileAgent.onEvent(context, eventId);
        CmccWifiUtils.reportEventWithMap(context, eventId, map);
        CmccWifiUtils.reportEvent(context, eventId, new String[] {eventName});
    }
    
    public void releaseWebView(WebView webView)
    {
        if (webView != null)
        {
            // Replaces the current page with an empty HTML document before history and cache are
            // cleared.
            webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            webView.clearHistory();
            webView.clearCache(true);
            
            // The WebView is expected to have a ViewGroup parent here. It is detached from the
            // view tree before destroy(), so the destroyed instance is not left in a layout.
            ViewGroup viewGroup = (ViewGroup)webView.getParent();
            viewGroup.removeView(webView);
            webView.destroy();
        }
    }
    
    /**
     * 获取积分墙号码，未保存时使用移动号码并保存
     * 
     * @return 号码，都为空时返回null
     */
    public String getWallNumber(Context context, CMCCManager mManager)
    {
        String num = null;
        
        String cmccNum = mManager.getMperferce().pref_cmcc_num;
        LogUtil2.logInfo("asdfg", "cmccNum" + cmccNum);
        String storageWallNum = mManager.getMperferce().offer_wall_num;
        LogUtil2.logInfo("asdfg", "manualNum" + storageWallNum);
        // A stored offer-wall number always wins. Otherwise the stored carrier number is copied
        // into the offer_wall_num preference and returned. When both are empty the result is null
        // and nothing is saved.
        if (TextUtils.isEmpty(storageWallNum))
        {
            if (!TextUtils.isEmpty(cmccNum))
            {
                CmccWifiUtils.saveObjectValue(context, "offer_wall_num",
                        cmccNum);
                num = cmccNum;
            }
            else
            {
                return null;
            }
        }
        else
        {
            num = storageWallNum;
        }
        
        return num;
    }
    
    /**
     * 检查是否已经输入正确的手机号码，并检查网络状态
     * 
     * @return 检查通过返回true
     */
    public boolean checkPhoneNumber(Context context, CMCCManager mManager,
            String phoneNumber)
    {
        boolean result = false;
        // The checks run in order and stop at the first failure, and each failure shows its own
        // toast: empty input, then a number rejected by isMobileNumber, then the login-state
        // check. Only a number that passes all three returns true.
        if (phoneNumber == null || "".equals(phoneNumber))
        {
            ToastUtil.showShortTip(context,
                    context.getString(R.string.input_num));
        }
        //判断号码正确性(简单的验证移动号码,更复杂的，可以使用正则表达式)
        else if (!CmccWifiUtils.isMobileNumber(phoneNumber))
        {
            ToastUtil.showShortTip(context, "请输入正确的手机号码");
        }
        else
        {
            Pattern.compile("^((13[4-9])|(147)|(15[0-2,7-9])|(178)|(18[2-4,7-8])|(198))\\d{8}|(1705)\\d{7}$")
                    .matcher(phoneNumber);
            // needsReLogin is called with false, and its result alone decides the outcome: false
            // shows the no-internet tip, while true lets the check pass.
            if (!NetworkLoginHelper.needsReLogin(context, mManager, false))
            {
                ToastUtil.showShortTip(context,
                        context.getString(R.string.score_no_internet));
            }
            else
            {
                result = true;
            }
        }
        
        return result;
    }
    
}
