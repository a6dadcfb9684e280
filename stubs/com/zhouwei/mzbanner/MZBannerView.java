// Small working replacement for the banner view com.zhouwei.mzbanner.MZBannerView (not served by any
// registry), written from its callers: a plain pager of the caller's pages. setPages(List, holderCreator)
// sets the data and how a page is made and filled, start() starts turning the pages every 3 seconds (round),
// pause() stops that, addPageChangeListener(OnPageChangeListener) adds a page listener and
// setBannerPageClickListener the click listener (MZBannerView.BannerPageClickListener).
package com.zhouwei.mzbanner;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.zhouwei.mzbanner.a.MZViewHolder;

import java.util.ArrayList;
import java.util.List;

public class MZBannerView extends FrameLayout {

    /** Told which page was clicked. */
    public interface BannerPageClickListener {
        void onPageClick(View view, int position);
    }

    private static final long DELAY_MS = 3000;

    private final ViewPager pager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private BannerPageClickListener pageClickListener;
    private boolean playing;

    private final Runnable turn = new Runnable() {
        @Override
        public void run() {
            PagerAdapter adapter = pager.getAdapter();
            int count = adapter == null ? 0 : adapter.getCount();
            if (!playing || count < 2) {
                return;
            }
            // On the last page this goes back to page 0 with a smooth scroll, which runs back over
            // all the pages. The real MZBannerView instead reports a count many times the data
            // size, so looping never reaches an end.
            pager.setCurrentItem((pager.getCurrentItem() + 1) % count, true);
            handler.postDelayed(this, DELAY_MS);
        }
    };

    public MZBannerView(Context context) {
        this(context, null);
    }

    public MZBannerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MZBannerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        pager = new ViewPager(context);
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setBannerPageClickListener(BannerPageClickListener listener) {
        this.pageClickListener = listener;
    }

    public void addPageChangeListener(ViewPager.OnPageChangeListener listener) {
        pager.addOnPageChangeListener(listener);
    }

    /** The pages' data and the creator of the holder that makes and fills each page. */
    public void setPages(List<?> data, com.zhouwei.mzbanner.a.MZHolderCreator holderCreator) {
        pager.setAdapter(new HolderPagerAdapter(data == null ? new ArrayList<Object>() : new ArrayList<Object>(data),
                holderCreator));
    }

    /** Starts turning the pages. */
    public void start() {
        playing = true;
        handler.removeCallbacks(turn);
        handler.postDelayed(turn, DELAY_MS);
    }

    /** Stops turning the pages. */
    public void pause() {
        playing = false;
        handler.removeCallbacks(turn);
    }

    public ViewPager getViewPager() {
        return pager;
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(turn);
        super.onDetachedFromWindow();
    }

    private class HolderPagerAdapter extends PagerAdapter {
        private final List<Object> data;
        private final com.zhouwei.mzbanner.a.MZHolderCreator holderCreator;

        HolderPagerAdapter(List<Object> data, com.zhouwei.mzbanner.a.MZHolderCreator holderCreator) {
            this.data = data;
            this.holderCreator = holderCreator;
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        @SuppressWarnings("unchecked")
        public Object instantiateItem(ViewGroup container, final int position) {
            Context context = container.getContext();
            MZViewHolder<Object> holder = (MZViewHolder<Object>) holderCreator.createViewHolder();
            View view = holder.createView(context);
            holder.onBind(context, position, data.get(position));
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (pageClickListener != null) {
                        pageClickListener.onPageClick(v, position);
                    }
                }
            });
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
