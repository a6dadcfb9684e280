// Small working replacement for the banner view com.youth.banner.Banner (not served by any registry),
// written from its callers: a plain pager of images.
// setImages(List) sets the image paths, setImageLoader(ImageLoader) the loader that puts a path into an
// ImageView, setOnBannerListener(OnBannerListener) the click listener, start() builds the pages and starts
// turning them every 3 seconds (round), stopAutoPlay() stops that.
package com.youth.banner;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

public class Banner extends FrameLayout {

    private static final long DELAY_MS = 3000;

    private final ViewPager pager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Object> images = new ArrayList<Object>();
    private com.youth.banner.b.ImageLoader imageLoader;
    private com.youth.banner.a.OnBannerListener listener;
    private boolean playing;

    private final Runnable turn = new Runnable() {
        @Override
        public void run() {
            int count = images.size();
            if (!playing || count < 2) {
                return;
            }
            // At the last page this jumps back to page 0 with a smooth scroll, so the pager
            // visibly runs back over every page. The real Banner instead keeps an extra page at
            // each end, so the wrap looks seamless.
            pager.setCurrentItem((pager.getCurrentItem() + 1) % count, true);
            handler.postDelayed(this, DELAY_MS);
        }
    };

    public Banner(Context context) {
        this(context, null);
    }

    public Banner(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Banner(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        pager = new ViewPager(context);
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** The image paths, one page each. */
    public Banner setImages(List<?> imageUrls) {
        images.clear();
        if (imageUrls != null) {
            images.addAll(imageUrls);
        }
        return this;
    }

    public Banner setImageLoader(com.youth.banner.b.ImageLoader loader) {
        this.imageLoader = loader;
        return this;
    }

    public Banner setOnBannerListener(com.youth.banner.a.OnBannerListener onBannerListener) {
        this.listener = onBannerListener;
        return this;
    }

    /** Builds the pages from the images and starts turning them. */
    public Banner start() {
        pager.setAdapter(new ImagePagerAdapter(new ArrayList<Object>(images)));
        playing = true;
        handler.removeCallbacks(turn);
        handler.postDelayed(turn, DELAY_MS);
        return this;
    }

    /** Stops turning the pages. */
    public void stopAutoPlay() {
        playing = false;
        handler.removeCallbacks(turn);
    }

    public int getCurrentItem() {
        return pager.getCurrentItem();
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(turn);
        super.onDetachedFromWindow();
    }

    private class ImagePagerAdapter extends PagerAdapter {
        private final List<Object> paths;

        ImagePagerAdapter(List<Object> paths) {
            this.paths = paths;
        }

        @Override
        public int getCount() {
            return paths.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            ImageView imageView = new ImageView(container.getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            if (imageLoader != null) {
                imageLoader.displayImage(container.getContext(), paths.get(position), imageView);
            }
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onBannerClick(position);
                    }
                }
            });
            container.addView(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
