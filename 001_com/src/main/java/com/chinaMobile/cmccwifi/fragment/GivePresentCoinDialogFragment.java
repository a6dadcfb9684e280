/*
 * Confirms a coin gift and offers to share a download invitation through QQ or WeChat. newInstance
 * packs the coin, count and message into the arguments. onCreateView reads them, keeps the coin
 * and share link in fields for the two share methods, and creates the WeChat API. QQ sharing sends
 * a plain-text ACTION_SEND intent to the QQ package. WeChat sharing sends a webpage message
 * through the SDK. Closing dismisses the dialog and also finishes the host activity.
 */
package com.chinamobile.cmccwifi.fragment;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chinamobile.cmccwifi.R;
import com.chinamobile.cmccwifi.utils.ToastUtil;
import com.chinamobile.cmccwifi.utils.CmccWifiUtils;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;

import java.util.List;

public class GivePresentCoinDialogFragment extends DialogFragment implements View.OnClickListener {

    private IWXAPI wxApi;
    private String coin;
    private String shareUrl;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.give_coin_dialog, container);
        Bundle bundle = getArguments();
        String coin = bundle.getString("coin");
        String num = bundle.getString("num");
        this.coin = coin;
        this.shareUrl = "http://portal.example/app/down/down.html" ;
        String sharedFrom = bundle.getString("msg");
        ImageView iv_close = (ImageView) view.findViewById(R.id.iv_close);
        iv_close.setOnClickListener(this);
        TextView tv_coin = (TextView) view.findViewById(R.id.give_coin_tv);
        // Builds the confirmation text from the coin and count arguments.
        tv_coin.setText("你已成功赠送" + coin + "" + num + ")");
        LinearLayout li_QQ = (LinearLayout) view.findViewById(R.id.give_coin_QQ);
        li_QQ.setOnClickListener(this);
        LinearLayout li_wechat = (LinearLayout) view.findViewById(R.id.give_coin_wechat);
        li_wechat.setOnClickListener(this);
        initWxApi();
        // A fully transparent window background leaves the layout to draw the dialog's visible
        // area.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
        return view;
    }

    /**
     * Passing values through setArguments lets the framework restore them when it recreates the
     * fragment, which constructor parameters would not survive.
     */
    public static GivePresentCoinDialogFragment newInstance(String coin, String num, String msg) {
        GivePresentCoinDialogFragment give_coin_dialog = new GivePresentCoinDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString("coin", coin);
        bundle.putString("num", num);
        bundle.putString("msg", msg);
        give_coin_dialog.setArguments(bundle);
        return give_coin_dialog;
    }

    /**
     * Any exception from creating or registering the API is caught and passed to assertNotEmpty,
     * so wxApi can stay null afterwards; onClick checks for that.
     */
    public void initWxApi() {
        try {
            wxApi = WXAPIFactory.createWXAPI(getActivity(),
                    "",
                    false);
            wxApi.registerApp("");
        } catch (Exception e) {
            CmccWifiUtils.assertNotEmpty(e.getMessage());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.give_coin_QQ:
                shareToQq(""+this.coin+"米币，米币可以兑换购物券、礼品，幸运转盘抽大奖！安装成功后，在客户端分享界面输入我的手机号码再得20米币！" +
                        "不要浪费我的一片心意，赶紧下载随e行客户端领取吧！点击下载"+shareUrl);
                break;
            case R.id.give_coin_wechat:
                // Checks that the WeChat package is installed before touching the SDK, so the user
                // gets a toast instead of a silent failure.
                if (!isPackageInstalled("com.tencent.mm")) {
                    ToastUtil.showShortTip(getActivity(), "您还未安装微信，请下载后重试");
                    return;
                }
                // Tries initialization once more; if wxApi is still null, the click is dropped
                // without feedback.
                if (wxApi == null) {
                    initWxApi();
                    if (wxApi == null) {
                        return;
                    }
                }
                // Passes scene 0 as the flag for shareToWechat.
                shareToWechat(0);
                break;
            case R.id.iv_close:
                dismiss();
                // Finishing the host activity closes it together with the dialog, so this fragment
                // is expected to be the only content of that activity.
                getActivity().finish();
                break;
            default:
                break;
        }
    }
    
    /**
     * Returns true when the package manager finds the package; NameNotFoundException is the only
     * failure handled and gives false.
     */
    public boolean isPackageInstalled(String packagename) {
        PackageInfo packageInfo;
        try {
            packageInfo = getActivity().getPackageManager().getPackageInfo(packagename, 1);
        } catch (PackageManager.NameNotFoundException e) {
            packageInfo = null;
        }
        if (packageInfo == null) {

            return false;
        } else {
            return true;
        }
    }
    
 // QQ分享
    public void shareToQq(String msg) {
        // The intent is limited to the QQ package, and queryIntentActivities confirms that
        // something can handle it before startActivity, which would otherwise throw
        // ActivityNotFoundException.
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setPackage("com.tencent.mobileqq");
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, msg);
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share_title));
        shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        List<ResolveInfo> resInfo = getActivity().getPackageManager().queryIntentActivities(shareIntent, 0);
        if (resInfo == null || resInfo.size() == 0) {
            ToastUtil.showShortTip(getActivity(), "您还未安装QQ，请下载后重试");
        } else {
            startActivity(shareIntent);
        }
    }

    // 微信分享
    public void shareToWechat(int flag) {
        // Shares a webpage pointing at shareUrl with a description built from the gifted coin
        // amount; wxApi must be non-null, which onClick ensures before calling.
        WXWebpageObject webPage = new WXWebpageObject();

        webPage.webpageUrl = this.shareUrl;
        WXMediaMessage wxMediaMessage = new WXMediaMessage(webPage);
        wxMediaMessage.title = "";
        wxMediaMessage.description = ""+this.coin+"米币，米币可以兑换购物券、礼品，幸运转盘抽大奖！安装成功后，在客户端分享界面输入我的手机号码再得20米币！" +
                "不要浪费我的一片心意，赶紧下载随e行客户端领取吧！，点击下载";
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // Appending the current time in milliseconds to the package name gives each request a
        // distinct transaction id, so its response can be matched to it.
        req.transaction = getActivity().getPackageName() + System.currentTimeMillis();
        req.message = wxMediaMessage;
        req.scene = flag;// WXSceneSession WXSceneTimeline
        wxApi.sendReq(req);
    }

}
