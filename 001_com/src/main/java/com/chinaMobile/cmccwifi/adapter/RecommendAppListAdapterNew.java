/*
 * Shows a list of downloadable apps, each row with an icon, a name and a size in megabytes, and
 * handles a tap on a row. Icons come from Volley and are cached in iconMap by URL; the download
 * step reuses that cache to pass along the bitmap. A tap first uploads a click event. If the
 * package is installed, a dialog offers to open it. Otherwise a local APK of plausible size is
 * installed, one of the wrong size is deleted, and a missing one is downloaded after confirmation
 * when the network is up. mHandler lets the download helper refresh the list.
 */
package com.chinamobile.cmccwifi.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.chinamobile.cmccwifi.R;
import com.chinamobile.cmccwifi.datamodule.Account;
import com.chinamobile.cmccwifi.datamodule.RecommendAppInfoModule;
import com.chinamobile.cmccwifi.event.OnButtonClickListener;
import com.chinamobile.cmccwifi.manager.CMCCApplication;
import com.chinamobile.cmccwifi.manager.CMCCManager;
import com.chinamobile.cmccwifi.utils.AccountHelper;
import com.chinamobile.cmccwifi.utils.AppDownloadHelper;
import com.chinamobile.cmccwifi.utils.RunLogCat;
import com.chinamobile.cmccwifi.utils.ApkFileUtil;
import com.chinamobile.cmccwifi.utils.ToastUtil;
import com.chinamobile.cmccwifi.utils.Utils;
import com.chinamobile.cmccwifi.utils.VolleyTool;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RecommendAppListAdapterNew extends BaseAdapter {
    /**
     * Holds the caller's list object itself, so clearItems empties the caller's list too, and
     * setItems only swaps the reference.
     */
    private List<RecommendAppInfoModule> mList;// 组数集合

    private LayoutInflater mInflater;

    private int iconSize;

    private Context mContext;

    private CMCCManager mCmccManager;

    private PackageManager pm;

    /**
     * Maps an icon URL to its decoded bitmap. It is filled only by successful Volley responses in
     * getView and read again when a download starts.
     */
    private Map<String, Bitmap> iconMap = new HashMap<String, Bitmap>();

    public RecommendAppListAdapterNew(Context ctex, List<RecommendAppInfoModule> list, CMCCManager cmccManager) {
        mList = list;
        mContext = ctex;
        mCmccManager = cmccManager;
        cachedImage = new HashMap<String, Bitmap>();
        mInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // The cast means the context passed in must be an Activity, or construction throws
        // ClassCastException.
        iconSize = Utils.computeIconSize((Activity)ctex);
        pm = mContext.getPackageManager();
    }

    private Map<String, Bitmap> cachedImage;

    public void setItems(List<RecommendAppInfoModule> list) {
        mList = list;
    }

    /**
     * After this, getCount returns 0, but the list view changes only once the caller notifies the
     * adapter.
     */
    public void clearItems() {
        mList.clear();
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is just the position, so ids are not stable across list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // A recycled row view is reused as is; a new one is inflated only when none is offered.
        if (view == null) {
            view = mInflater.inflate(R.layout.recommend_app_item_new, null);
        }
        RecommendAppInfoModule info = mList.get(position);
        ImageView image = (ImageView)view.findViewById(R.id.activities_app_icon);
        TextView app_name = (TextView)view.findViewById(R.id.activities_app_name);
        TextView app_file_size = (TextView)view.findViewById(R.id.activities_app_traffic);
        String url = info.getAppIconUrl();
        // A URL already in the cache is set at once. Otherwise Volley loads it and the listener
        // sets the bitmap on this row's ImageView when it arrives.
        if (url != null && url.length() > 0) {
            if (iconMap.get(url) != null) {
                image.setImageBitmap(iconMap.get(url));
            } else {
                if(!TextUtils.isEmpty(url)){
                    VolleyTool.getInstance(mContext).loadImage(url, new ImageLoader.ImageListener() {

                        @Override
                        public void onErrorResponse(VolleyError error) {
                        }

                        @Override
                        public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                            // Volley's ImageLoader may call back right away with a null bitmap
                            // before the real load finishes, so only non-null bitmaps are shown
                            // and cached.
                            if (response.getBitmap() != null) {
                                image.setImageBitmap(response.getBitmap());
                                iconMap.put(url, response.getBitmap());
                            }
                        }

                    });
                }
            }

        }
        app_name.setText(info.getAppName());
        // The size string is shown with an "M" suffix, so "12.5" displays as "12.5M".
        app_file_size.setText(String.valueOf(info.getAppFileSize()) + "M");

        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The account is looked up on every tap, and its name goes into the uploaded click
                // event.
                Account account = AccountHelper.getInstance(CMCCApplication.capp).getAccount(5);
                String userName = account.getName();

                Utils.setUpLoadWangDaParams(mContext, "click_recommendApp", info.getAppName(), "CP2000000005",
                        userName);

                // The first launcher intent is tried and then the second. Any exception in the
                // first, including a null intent failing at setFlags, falls through to the second,
                // and a toast appears only if both fail.
                Boolean isInstalled = Utils.isApkInstalled(pm, info.getPackageName());
                if (isInstalled) {
                    Dialog mDialog = Utils.createDialogWithChoice(mContext, mContext.getString(R.string.tips),
                            "您已安装该应用，是否打开?", true, mContext.getString(R.string.yes), mContext.getString(R.string.no),
                            new OnButtonClickListener() {

                                @Override
                                public void onOKClicked() {
                                    try {
                                        RunLogCat.i("RecommendAppListAdapter", "调用了方法一打开");
                                        Intent intent = Utils.getLauncherIntent(pm, info.getPackageName());
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        mContext.startActivity(intent);
                                    } catch (Exception e) {
                                        try {
                                            RunLogCat.i("RecommendAppListAdapter", "调用了方法二打开");
                                            Intent intent = Utils.getLauncherIntent2(pm, info.getPackageName());
                                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            mContext.startActivity(intent);
                                        } catch (Exception e2) {
                                            ToastUtil.showLong(mContext, "打开应用失败");
                                        }
                                    }
                                }

                                @Override
                                public void onCancelClicked() {

                                }
                            });
                    mDialog.show();
                } else {

                    // 线上下载地址
                    String strPath = info.getAppDownloadUrl();
                    // apk大小
                    final int file_length = (int)(Double.parseDouble(info.getAppFileSize()) * 1024.0 * 1024.0);

                    // The local file name is the text after the last slash, so ".../x/app.apk"
                    // gives "app.apk". A URL with no slash gets -1 from lastIndexOf and is used
                    // whole.
                    String fileName = strPath.substring(strPath.lastIndexOf("/") + 1);

                    String strAppFileName = ApkFileUtil.getApkPath(mContext, fileName);


                    boolean isFile = ApkFileUtil.isFileExists(strAppFileName);

                    // 如果本地文件存在，判断文件大小不正确
                    if (isFile) {
                        // 本地文件已经存在
                        Utils.writeLog(": 本地apk文件已经存在" + strAppFileName);

                        File apkfile = new File(strAppFileName);
                        // 文件大小超出允许偏差时删除文件
                        if ((apkfile.length() < file_length - 209715.2)
                                || (apkfile.length() > file_length + 209715.2)) {
                            // 删除原来文件
                            Utils.writeLog(": 本地apk文件大小不正确" + strAppFileName);
                            ApkFileUtil.deleteFile(strAppFileName);
                        } else {

                            Utils.writeLog(": 安全本地apk文件" + strAppFileName);
                            // 直接安装apk
                            AppDownloadHelper.getInstance(mContext).installApp(Uri.fromFile(apkfile));
                        }

                    } else {
                        // 本地文件不存在

                        // 先判断网络是否可用
                        if (Utils.isNetworkeAvailable(mContext, mCmccManager, false)) {
                            // 有网络连接，显示下载确认框
                            Dialog mDialog = Utils.createDialogWithChoice(mContext, mContext.getString(R.string.tips),
                                    "亲，确定下载" + info.getAppName() + "应用吗？", true, mContext.getString(R.string.ok),
                                    mContext.getString(R.string.cancel), new OnButtonClickListener() {

                                        @Override
                                        public void onOKClicked() {
                                            System.currentTimeMillis();
                                            Bitmap bitmap = iconMap.get(info.getAppIconUrl());
                                            // The bitmap is null if the icon has not loaded yet.
                                            // mHandler is passed so the download helper can
                                            // trigger a list refresh.
                                            AppDownloadHelper.getInstance(mContext).downloadApp(info, bitmap, mHandler);
                                        }

                                        @Override
                                        public void onCancelClicked() {
                                        }
                                    });
                            mDialog.show();

                        } else {// 网络不正常
                            // checkApp checks for the file again. Since it was just found missing,
                            // this normally ends in the no-network toast.
                            checkApp(info);
                        }

                    }

                }
            }
        });

        return view;

    }

    /**
     * The no-argument Handler binds to the Looper of the thread that creates the adapter, so
     * refreshes run on that thread.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only what == 1 redraws the rows; every other message is ignored.
            switch (msg.what) {
                case 1:
                    notifyDataSetChanged();
                    break;
                default:
                    break;
            }
        }

    };

    /**
     * Works out the same local path as the click handler but uses a stricter size check. Any file
     * shorter than the exact byte size is deleted, and an equal or larger one is installed. For
     * "12.5", a 13107199-byte file is deleted.
     */
    private void checkApp(RecommendAppInfoModule module) {

        // 线上下载地址
        String strPath = module.getAppDownloadUrl();
        // apk大小
        double file_length = Double.parseDouble(module.getAppFileSize()) * 1024 * 1024;

        String fileName = strPath.substring(strPath.lastIndexOf("/") + 1);

        String strAppFileName = ApkFileUtil.getApkPath(mContext, fileName);
        boolean isFile = ApkFileUtil.isFileExists(strAppFileName);

        if (isFile) {
            // 本地apk文件已经存在，不下载
            Utils.writeLog("活动应用下载: 本地apk文件已经存在" + strAppFileName);

            File apkfile = new File(strAppFileName);
            // 文件大小不正确，删除文件
            if (apkfile.length() < file_length) {
                // 删除原来文件
                Utils.writeLog("活动应用下载: 本地apk文件大小不正确" + strAppFileName);
                ApkFileUtil.deleteFile(strAppFileName);

            } else {
                Utils.writeLog("活动应用下载: 安装本地apk文件" + strAppFileName);
                // 直接安装apk
                AppDownloadHelper.getInstance(mContext).installApp(Uri.fromFile(apkfile));
            }
        } else {
            // 本地文件不存在，并且网络不可用
            ToastUtil.show(mContext, mContext.getString(R.string.score_no_internet));
        }

    }
}
