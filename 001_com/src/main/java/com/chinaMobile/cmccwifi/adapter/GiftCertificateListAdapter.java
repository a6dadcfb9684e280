/*
 * Shows gift-certificate cards from a GiftCertificateBean by implementing EmptyAwareAdapter's data
 * hooks for creating, binding, counting and typing data items. Each card gets a background mask
 * that alternates in pairs and an image loaded by Glide. Its height is set from the screen width
 * when the holder is created. Tapping a card's receive text records a click event with the login
 * phone number, IMEI and the entry's burying point. It then opens the entry's value as a URL in
 * UrlWebActivity, adding the phone number when one is known.
 */
package com.chinamobile.cmccwifi.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.chinamobile.cmccwifi.manager.CMCCApplication;
import com.chinamobile.cmccwifi.R;
import com.chinamobile.cmccwifi.activity.UrlWebActivity;
import com.chinamobile.cmccwifi.bean.GiftCertificateBean;
import com.chinamobile.cmccwifi.utils.CmccWifiUtils;
import com.chinamobile.cmccwifi.utils.CommonHelper;
import com.chinamobile.cmccwifi.utils.LogUtil2;

import java.util.HashMap;

public class GiftCertificateListAdapter extends EmptyAwareAdapter {

    private final String TAG = "GiftCertificateListAdapter";

    private GiftCertificateBean certificate;

    private Activity activity;

    private String imei;

    /**
     * Shared across clicks: cleared and refilled before each event is recorded.
     */
    private HashMap<String, String> params = new HashMap<>();

    public GiftCertificateListAdapter(Activity activity) {
        this.activity = activity;
        // Read once at construction and reused for every click event.
        this.imei = CmccWifiUtils.getImei(activity.getApplicationContext());
    }

    @Override
    public RecyclerView.ViewHolder createDataViewHolder(ViewGroup parent, int viewType) {
        return createGiftViewHolder(parent, viewType);
    }

    @Override
    public void bindDataViewHolder(RecyclerView.ViewHolder holder, int position) {
        GiftViewHolder giftHolder = (GiftViewHolder) holder;
        GiftCertificateBean.ParamsListBean bean = certificate.getParamsList().get(position);
        if (bean != null) {
            // Colours repeat every four positions: 0 and 1 get green, 2 and 3 blue, 4 and 5 green
            // again, which in two columns gives alternating green and blue rows.
            if (position % 4 < 2) {
                giftHolder.maskView.setImageResource(R.drawable.bg_gift_certificate_green);
            } else {
                giftHolder.maskView.setImageResource(R.drawable.bg_gift_certificate_blue);
            }
            Glide.with(activity).load(bean.getPicLink()).into(giftHolder.imageView);
        }
    }

    @Override
    public int getDataItemCount() {
        // Zero while no certificate or list has been set.
        if (certificate == null || certificate.getParamsList() == null) return 0;
        return certificate.getParamsList().size();
    }

    @Override
    int getDataItemViewType(int position) {
        // Every data item shares one view type.
        return 0;
    }

    public GiftViewHolder createGiftViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.item_gift_certificate, parent, false);
        return new GiftViewHolder(view);
    }

    public void setCertificate(GiftCertificateBean certificate) {
        this.certificate = certificate;
        notifyDataSetChanged();
    }

    class GiftViewHolder extends RecyclerView.ViewHolder {

        ImageView imageView;

        ImageView maskView;

        TextView receiveView;

        public GiftViewHolder(View itemView) {
            super(itemView);
            this.imageView = (ImageView) itemView.findViewById(R.id.img_icon);

            maskView = (ImageView) itemView.findViewById(R.id.img_mask);
            // 简单的适应屏幕分辨率
            DisplayMetrics dm = activity.getResources().getDisplayMetrics();
            int mRecyclerViewSpace = CmccWifiUtils.dpToPx(activity, 15);
            // 分两列，需要减去三个间隔
            double mItemW = (dm.widthPixels - mRecyclerViewSpace * 3) / 2;
            double mItemH = (int) (mItemW * 0.56);

            ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
            // Integer division happens before the width becomes a double. For example, with a 1080
            // px screen and 15 dp at 45 px, the width is (1080 - 135) / 2 = 472, the base height
            // 264 and the cell height 264 / 0.77 = 342 px.
            layoutParams.height = (int) (mItemH / 0.77);
            itemView.setLayoutParams(layoutParams);

            receiveView = (TextView) itemView.findViewById(R.id.tv_receive);
            receiveView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Looks the entry up by layout position when the click happens instead of
                    // capturing it at bind time.
                    GiftCertificateBean.ParamsListBean bean = certificate.getParamsList().get(getLayoutPosition());
                    String loginPhoneNum = CommonHelper.getInstance().getWallNumber(activity,
                            ((CMCCApplication) activity.getApplication()).getCmccManager());

                    params.clear();
                    params.put("loginPhoneNum", loginPhoneNum);
                    params.put("imei", imei);
                    params.put("buryingPoint", bean.getBuryingPoint());
                    CommonHelper.getInstance().recordEvent(activity, "gift_certificate_item_receive_click", loginPhoneNum, params);

                    String value = bean.getValue();
                    LogUtil2.logInfo(TAG, "url:" + value);

                    if (!TextUtils.isEmpty(value)) {
                        String url;
                        if (!TextUtils.isEmpty(loginPhoneNum)) {
                            // The phone number goes after a "?" separator; with no number known,
                            // the value is opened unchanged.
                            url = String.format("%s?phone=%s", value, loginPhoneNum);
                        } else {
                            url = value;
                        }
                        Intent intent = new Intent(activity, UrlWebActivity.class);
                        intent.putExtra("url", url);
                        activity.startActivity(intent);
                    }
                }
            });
        }
    }

}
