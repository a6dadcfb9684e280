package com.zentezo.yellowpage.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zentezo.yellowpage.entity.ADsEntity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 广告轮播：每条广告一页图片（act_bannerId 为图片地址），点击时交给 ImageCycleViewListener。
 */
public class ImageCycleView extends LinearLayout {

	/** 广告被点击 */
	public interface ImageCycleViewListener {
		void onImageClick(ADsEntity info, int position, View imageView);
	}

	private final ViewPager mPager;
	private ArrayList<ADsEntity> mAds = new ArrayList<ADsEntity>();
	private ImageCycleViewListener mListener;

	public ImageCycleView(Context context) {
		this(context, null);
	}

	public ImageCycleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPager = new CycleViewPager(context);
		addView(mPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setImageResources(ArrayList<ADsEntity> ads, ImageCycleViewListener listener) {
		// A null list becomes empty. The list is kept by reference, so after changing it, call
		// this method again.
		mAds = ads == null ? new ArrayList<ADsEntity>() : ads;
		mListener = listener;
		// A new adapter each time makes the pager reread the count and rebuild its pages.
		mPager.setAdapter(new AdAdapter());
	}

	private class AdAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return mAds.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			final ImageView imageView = new ImageView(getContext());
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			final ADsEntity ad = mAds.get(position);
			// Without an initialised ImageLoader or an image address, the page stays blank instead
			// of throwing.
			if (ImageLoader.getInstance().isInited() && ad.getAct_bannerId() != null) {
				ImageLoader.getInstance().displayImage(ad.getAct_bannerId(), imageView);
			}
			imageView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mListener != null) {
						mListener.onImageClick(ad, position, imageView);
					}
				}
			});
			// The page must be added to the container and returned; isViewFromObject matches the
			// two by identity.
			container.addView(imageView);
			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
