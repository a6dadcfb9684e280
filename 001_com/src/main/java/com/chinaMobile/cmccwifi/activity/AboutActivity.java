/*
 * Shows the About screen: the app version plus three tappable rows that open a mail composer, a
 * web page, or the app named by WE_CHAT_PACKAGE. onCreate inflates the layout, then assignViews,
 * initBackBtn and bindClickListeners run in that order, because the listeners need the rows that
 * assignViews looks up. onClick sends each tap, by view id, to one open method. Each open method
 * first checks that a handler app exists and shows a long toast when it does not.
 */
package com.chinamobile.cmccwifi.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chinamobile.cmccwifi.R;
import com.chinamobile.cmccwifi.utils.CmccWifiUtils;
import com.chinamobile.cmccwifi.utils.ToastUtil;
import com.chinamobile.cmccwifi.utils.WindowUtils;

import java.util.List;

public class AboutActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout mailLayout;
    private LinearLayout weiboLayout;
    private LinearLayout weChatLayout;

    @Override
    protected void assignViews() {
        super.assignViews();
        mailLayout = (LinearLayout) findViewById(R.id.ll_mail);
        weiboLayout = (LinearLayout) findViewById(R.id.ll_sina_weiBo);
        weChatLayout = (LinearLayout) findViewById(R.id.ll_WeChat);
        TextView versionTextView = (TextView) findViewById(R.id.tv_about_version);
        // Keeps only the first five characters of the version name, so "3.1.20" becomes "3.1.2". A
        // name shorter than five characters makes substring throw StringIndexOutOfBoundsException.
        String version = CmccWifiUtils.getVersionName(this).substring(0, 5);
        // The "$version" token in the about_version string resource is swapped for the shortened
        // version text.
        versionTextView.setText(getString(R.string.about_version).replace("$version", version));
    }

    /**
     * Must run after assignViews, since the three row fields are null until then.
     */
    private void bindClickListeners() {
        mailLayout.setOnClickListener(this);
        weiboLayout.setOnClickListener(this);
        weChatLayout.setOnClickListener(this);
    }

    private static final String WE_CHAT_PACKAGE = "com.tencent.mm";
    /**
     * Lowest installed version code that gets the direct launch intent in openWeChat. Lower codes
     * fall back to the ACTION_VIEW intent.
     */
    private static final int DIRECT_MODE_WECHAT_VERSION_CODE = 350;

    /**
     * weChat follow
     */
    private void openWeChat() {
        // Without the installed check, startActivity would fail to resolve an activity; here the
        // user gets a toast instead.
        if (isAppInstalled(WE_CHAT_PACKAGE)) {
            // Returns 0 when the package is absent. That cannot happen here because of the check
            // above, and 0 would take the fallback branch anyway.
            int versionCode = getWeChatVersionCode();
            // For example, version code 350 takes the direct branch and 349 takes the fallback.
            if (versionCode >= DIRECT_MODE_WECHAT_VERSION_CODE) {
                // 唤起微信并直达关注页面
                Intent intent = getPackageManager().getLaunchIntentForPackage(WE_CHAT_PACKAGE);
                // The launch intent from PackageManager is reused, and only its action, extra and
                // flags are changed. FLAG_ACTIVITY_NEW_TASK replaces any flags it already had.
                intent.setAction("ChinaMobile_WLAN");
                intent.putExtra("LauncherUI_From_Biz_Shortcut", true);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            } else {
                // 唤起微信，但无法直达关注页面
                Intent intent = new Intent();
                // Targets one named activity inside the package, not a launcher entry.
                intent.setAction(Intent.ACTION_VIEW);
                intent.setClassName(WE_CHAT_PACKAGE, "com.tencent.mm.ui.qrcode.GetQRCodeInfoUI");
                intent.setData(Uri.parse(""));     // 要传入的链接
                startActivity(intent);
            }
        } else {
            ToastUtil.showLongTip(this, "您手机上未安装微信客户端");
        }
    }

    /**
     *  weibo follow
     */
    private void openWeibo() {
        // Any exception from opening the web view is swallowed, so a failure leaves the screen
        // unchanged with no message.
        try {
            CmccWifiUtils.openWebviewActivity(this, "http://weibo.com/example");
        } catch (Exception ex) {
            // ignore exception
        }
    }

    /**
     *  send email to us
     */
    private void openMail() {
        // The mail address comes from the mail_content string resource. It is sent as a mailto URI
        // so that only apps handling SENDTO for that scheme match.
        Uri uri = Uri.parse("mailto:" + getString(R.string.mail_content));
        if (CmccWifiUtils.isMailAppInstalled(getPackageManager(), uri)) {
            Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
            startActivity(intent);
        } else {
            ToastUtil.showLongTip(this, "您手机上未安装邮件客户端");
        }
    }

    /**
     * 判断手机中是否安装了指定应用
     */
    private boolean isAppInstalled(String packageName) {
        // Scans every installed package linearly and returns on the first name match. An empty
        // list gives false.
        PackageManager packageManager = getPackageManager();
        List<PackageInfo> paklist = packageManager.getInstalledPackages(0);
        for (int i = 0; i < paklist.size(); i++) {
            PackageInfo pak = paklist.get(i);
            if (packageName.equals(pak.packageName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 获取微信的版本信息
     */
    private int getWeChatVersionCode() {
        // Same scan as isAppInstalled, but it keeps the matched package's versionCode. It stays 0
        // when nothing matches.
        int versionCode = 0;
        PackageManager packageManager = getPackageManager();
        List<PackageInfo> paklist = packageManager.getInstalledPackages(0);
        for (int i = 0; i < paklist.size(); i++) {
            PackageInfo pak = paklist.get(i);
            if (WE_CHAT_PACKAGE.equals(pak.packageName)) {
                versionCode = pak.versionCode;
                break;
            }
        }
        return versionCode;
    }

    @Override
    public void onClick(View v) {
        // Row ids not listed fall to default and do nothing.
        switch (v.getId()) {
            case R.id.ll_WeChat:
                openWeChat();
                break;
            case R.id.ll_sina_weiBo:
                openWeibo();
                break;
            case R.id.ll_mail:
                openMail();
                break;

            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must be called before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        WindowUtils.setupWindow(this);

        setContentView(R.layout.activity_about);

        assignViews();
        initBackBtn();
        bindClickListeners();
    }
}
