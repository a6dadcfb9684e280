/*
 * Builds one clickable market ad view from a BizInfoModule: a title plus an image fetched through
 * the shared image loader, with a default drawable when no bitmap arrives. A click opens the ad
 * link in a web view, reports the impression ids through WlanServiceClient when they are present,
 * and records one of two click events. The instance keeps only the info and image view of the last
 * createView call, so image callbacks and clicks act on the most recently created view.
 */
package com.chinamobile.cmccwifi.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.chinamobile.cmccwifi.R;
import com.chinamobile.cmccwifi.datamodule.BizInfoModule;
import com.chinamobile.cmccwifi.network.WlanServiceClient;
import com.chinamobile.cmccwifi.utils.CmccWifiUtils;
import com.chinamobile.cmccwifi.utils.CommonHelper;
import com.chinamobile.cmccwifi.utils.ImageLoaderManager;
import com.chinamobile.cmccwifi.utils.LogUtil2;

public class MarketAdView extends BaseAdView implements View.OnClickListener,
        ImageLoader.ImageListener {

    private BizInfoModule adInfo;
    private ImageView adImage;
    private Drawable defaultBackground = context.getResources().getDrawable(
            R.drawable.default_market_bg);
	private WlanServiceClient adEventReporter;
	private TelephonyManager telephonyManager;


    public MarketAdView(Context context) {
        super(context);
        telephonyManager = (TelephonyManager)this.context.getSystemService(Context.TELEPHONY_SERVICE);
        adEventReporter = new WlanServiceClient();
    }

    @Override
    public View createView(BizInfoModule info) {

        View view = LayoutInflater.from(context).inflate(R.layout.market_ad_info,
                null);
        // Stored for onClick; a later createView call replaces both this and adImage.
        adInfo = info;
        view.setOnClickListener(this);

        adImage = (ImageView)view.findViewById(R.id.img);

        TextView title = (TextView) view.findViewById(R.id.title);
        title.setText(info.getImgTitle());

        String imgUrl = info.getImgURL();
        if (!TextUtils.isEmpty(imgUrl)) {
            // With an empty URL nothing is requested, and the image view keeps whatever the layout
            // gives it.
            ImageLoaderManager.getInstance(context).loadImageResized(imgUrl, this, 0, 0);
        }
        return view;
    }

    @Override
    public void onClick(View v) {
        CmccWifiUtils.openWebviewActivity(context, adInfo.getHref_url());
        // A non-null impression tab id marks a platform ad: the three ids are reported, the
        // response is only logged, errors are ignored, and the click counts as login_adv_click.
        // Otherwise it counts as login_advbusiness_click.
        if(adInfo.getImptabId() != null) {
        	adEventReporter.requestAd(telephonyManager, adInfo.getImptabId(),adInfo.getImpmedId(),adInfo.getImpbuyerId(), new WlanServiceClient.Listener() {
				@Override
				public void onSuccess(String response) {
						LogUtil2.logInfo("MarketAdView", "上平广告平台：" + response);
				}
				@Override
				public void onError(String error) {
				}
			});	
        	CommonHelper.getInstance().recordEvent(context, "login_adv_click", "", null);
        } else {
        	CommonHelper.getInstance().recordEvent(context, "login_advbusiness_click", "", null);
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        CmccWifiUtils.logMessage("market info 图片加载失败");
    }

    @Override
    public void onResponse(ImageLoader.ImageContainer response, boolean loadImage) {
        // A null bitmap, which Volley's ImageLoader reports while a download is still pending,
        // shows the default drawable until a later call brings the image.
        if (response.getBitmap() != null) {
            adImage.setImageBitmap(response.getBitmap());
        } else {
            adImage.setImageDrawable(defaultBackground);
        }
    }

}
