/*
 * Shows service shortcuts as horizontally paged grids with a row of dot indicators. setDatas takes
 * a list of pages, each a list of ServiceEntity, builds one dot per page and hands the pages to
 * GridCycleViewAdapter. That adapter puts one CustomGridView per page into the CycleViewPager and
 * reuses grids that leave the pager. Each grid is filled by GridViewAdapter, which shows a name
 * and a logo loaded by ImageLoader; tapping the logo logs the event and opens H5Activity.
 * GuidePageChangeListener keeps the dots in step with the selected page.
 */
package com.zentezo.yellowpage.view;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zentezo.yellowpage.entity.ServiceEntity;
import com.zentezo.yellowpage.main.H5Activity;
import com.zentezo.yellowpage.main.R;
import com.zentezo.yellowpage.usinglogs.UsingLogs;
import com.zentezo.yellowpage.utils.ApplicationUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;

public class GridCycleView extends LinearLayout
{

	/**
	 * Holds the indicator dots. It is invisible from construction until setDatas gets more than
	 * one page.
	 */
	private ViewGroup mGroup;
	private ImageView mImageView = null;
	/**
	 * Holds one dot per page, indexed by page position, and is rebuilt by each setDatas call.
	 */
	private ImageView[] mImageViews = null;
	private int mImageIndex = 1;
	private CycleViewPager mGridViewPager;
	private GridCycleViewAdapter mGridCycleViewAdapter;
	/**
	 * columns, the paddings and rawsPadding are read only when a new grid is created, so a later
	 * change reaches only grids built afterward.
	 */
	public int columns = 4;
	public int leftPadding = 0;
	public int rightPadding = 0;
	public int topPadding = 0;
	public int bottomPadding = 0;
	private int rawsPadding = 0;
	/**
	 * When true, every occurrence of the fixed text strTar is removed from the displayed service
	 * names.
	 */
	public boolean deleteNear = false;
	private Context context;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	private int defaultIcon;
	
	public GridCycleView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.context = context;
		
		// Values are read by position in the R.styleable.GridCycleView array. The defaults are 4
		// columns, zero paddings and spacing, deleteNear false and the built-in default icon, and
		// the int cast cuts dimensions to whole pixels.
		TypedArray typedArray = getContext().obtainStyledAttributes(attrs,
				R.styleable.GridCycleView);
		columns = typedArray.getInt(0,4);
		leftPadding = (int)typedArray.getDimension(1,0);
		rightPadding = (int)typedArray.getDimension(2,0);
		topPadding = (int)typedArray.getDimension(3,0);
		bottomPadding = (int)typedArray.getDimension(4,0);
		rawsPadding = (int)typedArray.getDimension(6,0);
		deleteNear = typedArray.getBoolean(5, false);
		defaultIcon = typedArray.getResourceId(7,R.drawable.asp_yp_quick_svc_default_icon); 
		
		// Inflating with this as root attaches the layout as this view's child, so the pager and
		// the dot group can be found by id right after.
		LayoutInflater.from(context)
				.inflate(R.layout.asp_yp_view_banner_content, this);
		mGridViewPager = (CycleViewPager) findViewById(R.id.pager_banner);
		mGridViewPager.setOnPageChangeListener(new GuidePageChangeListener());
		mGroup = (ViewGroup) findViewById(R.id.viewGroup);
		mGroup.setVisibility(View.INVISIBLE);
		
	}

	/**
	 * Only calls super: nothing is inflated and context is not stored, so setDatas needs an
	 * instance made by the attribute constructor.
	 */
	public GridCycleView(Context context)
	{
		super(context);
	}
	
	/**
	 * Old dots are removed and a new adapter replaces any earlier one. With one page or none,
	 * scrolling is turned off and the dot row is not made visible; with two or more pages the dot
	 * row is shown.
	 */
	public void setDatas(ArrayList<ArrayList<ServiceEntity>> datas){
		mGroup.removeAllViews();
		int len = datas.size();
		mImageViews = new ImageView[len];
		for (int i = 0; i <len; i++)
		{
			mImageView = new ImageView(context);
			// Each dot is 6dp square with 7dp margins on both sides, and dot 0 starts focused to
			// match page 0.
			int widthAndHeight = ApplicationUtils.dip2px(context, 6);// 宽度
			LayoutParams params = new LayoutParams(widthAndHeight,
					widthAndHeight);
			int margins = ApplicationUtils.dip2px(context, 7);
			params.setMargins(margins, 0, margins, 0);
			mImageView.setLayoutParams(params);

			mImageViews[i] = mImageView;

			if (i == 0)
			{
				mImageViews[i]
						.setBackgroundResource(R.drawable.asp_yp_dot_focus);
			} else
			{
				mImageViews[i].setBackgroundResource(R.drawable.asp_yp_dot_blur);
			}

			// 添加ImageView
			mGroup.addView(mImageViews[i]);
		}
		
		mGridCycleViewAdapter = new GridCycleViewAdapter(context,datas);
		
		mGridViewPager.setAdapter(mGridCycleViewAdapter);
		
		if(len>1){
			mGroup.setVisibility(View.VISIBLE);
		}else{
			mGridViewPager.setCanScroll(false);
		}
	}

	private final class GuidePageChangeListener implements ViewPager.OnPageChangeListener
	{

		@Override
		public void onPageScrollStateChanged(int state)
		{

		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
		{

		}

		/**
		 * selectedIndex is used directly as a dot index: selecting page 2 of 3 marks dot 2 focused
		 * and dots 0 and 1 blurred.
		 */
		@Override
		public void onPageSelected(int selectedIndex)
		{
			mImageViews[selectedIndex]
					.setBackgroundResource(R.drawable.asp_yp_dot_focus);

			for (int i = 0; i < mImageViews.length; i++)
			{
				if (selectedIndex != i)
				{
					mImageViews[i]
							.setBackgroundResource(R.drawable.asp_yp_dot_blur);
				}
			}

		}
	}
	
	/**
	 * Fills one page's grid. A new instance is made each time a page is instantiated, and each one
	 * initializes the shared ImageLoader with its default configuration.
	 */
	private class GridViewAdapter extends BaseAdapter{
		private Context mContext;
		private ArrayList<ServiceEntity> svcList;
		private ImageLoader imageLoader;
		private DisplayImageOptions options;

		public GridViewAdapter(Context context, ArrayList<ServiceEntity> svcList) {
			this.mContext = context;
			this.svcList = svcList;
			imageLoader = ImageLoader.getInstance();
			imageLoader.init(ImageLoaderConfiguration.createDefault(mContext));
			DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
			builder.showImageOnFail(defaultIcon);
			builder.showImageForEmptyUri(defaultIcon);
			builder.showImageOnLoading(defaultIcon);
			builder.imageScaleType(ImageScaleType.EXACTLY);
			builder.cacheInMemory(true).cacheOnDisc(true);
			options = builder.build();

		}

		@Override
		public int getCount() {
			return svcList.size();
		}

		@Override
		public Object getItem(int position) {
			return svcList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		/**
		 * A recycled convertView brings its ViewHolder as its tag, so the child views are looked
		 * up once per inflated item. The text, click listener and image are set on every call, so
		 * a reused view shows the entity at position.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.asp_yp_grid_view_item, null);
				holder.name = (TextView) convertView.findViewById(R.id.tv_name);
				holder.icon = (ImageView) convertView.findViewById(R.id.iv_icon);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			final ServiceEntity entity = svcList.get(position);
			
			if(deleteNear){
				String str = entity.getName();
				String strTar = "附近";
				holder.name.setText(str.replace(strTar, ""));
			}else{
				holder.name.setText(entity.getName());
			}
			

			holder.icon.setClickable(true);
			// The listener captures this call's final entity, so a reused icon opens the service
			// it now shows, with the path as url and urltype 0.
			holder.icon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					UsingLogs.clickCommonEvent("firstpage","service",entity.getId());
					Intent intent = new Intent(context, H5Activity.class);
					Bundle bundle = new Bundle();
					bundle.putString("title", entity.getName());//标题显示名称
					bundle.putString("url", entity.getPath());//地址
					bundle.putInt("urltype", 0);
					bundle.putString("lastPage", "firstpage");
					bundle.putString("serviceId", entity.getId());
					intent.putExtras(bundle);
					mContext.startActivity(intent);
				}
			});
			imageLoader.displayImage(entity.getLogo(),	holder.icon, options);
			return convertView;
		}

		/**
		 * Pressed-and-enabled, enabled-and-focused and focused states use a copy drawn through
		 * paint p, and all other states use original. The first matching entry wins, so the plain
		 * enabled entry must stay after the entries that also include enabled.
		 */
		public StateListDrawable createSLD(Context context, Drawable original) {
			StateListDrawable sld = new StateListDrawable();
			Paint p = new Paint();
			p.setColor(0x90ffffff);
			Drawable shadow = createDrawable(original, p);
			sld.addState(new int[] { android.R.attr.state_pressed,
					android.R.attr.state_enabled }, shadow);
			sld.addState(new int[] { android.R.attr.state_enabled,
					android.R.attr.state_focused }, shadow);
			sld.addState(new int[] { android.R.attr.state_enabled }, original);
			sld.addState(new int[] { android.R.attr.state_focused }, shadow);
			sld.addState(new int[] {}, original);
			return sld;
		}

		/**
		 * drawable must be a BitmapDrawable, or the cast fails. Its bitmap is drawn at the
		 * top-left of a new 46dp square ARGB_8888 bitmap, so anything beyond 46dp is cut off.
		 */
		public Drawable createDrawable(Drawable drawable, Paint paint) {
			BitmapDrawable originalDrawable = (BitmapDrawable) drawable;

			Bitmap original = originalDrawable.getBitmap();
			Bitmap shadow = Bitmap.createBitmap(ApplicationUtils.dip2px(
					mContext, 46), ApplicationUtils.dip2px(mContext, 46),
					Bitmap.Config.ARGB_8888);

			Canvas shadowCanvas = new Canvas(shadow);
			shadowCanvas.drawBitmap(original, 0, 0, paint);

			return new BitmapDrawable(shadow);
		}

		class ViewHolder {
			public ImageView icon;
			public TextView name;
		}
	}
		
	/**
	 * Grids removed by destroyItem go into mGridViewCacheList, and the next instantiateItem takes
	 * one from there, so a new grid is built only when the cache is empty.
	 */
	private class GridCycleViewAdapter extends PagerAdapter{

		private Context mContext;
		private ArrayList<ArrayList<ServiceEntity>> infoList;
		private ArrayList<CustomGridView> mGridViewCacheList;
		
		public GridCycleViewAdapter(Context context,ArrayList<ArrayList<ServiceEntity>> infoList){
			mContext = context;
			this.infoList = infoList;
			mGridViewCacheList = new ArrayList<CustomGridView>();
		}
		
		@Override
		public int getCount()
		{
			return infoList.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object)
		{
			return view == object;
		}
		
	
		@Override
		public Object instantiateItem(ViewGroup container, int position)
		{
			CustomGridView gridView;
			// A cached grid is reused, and it is given a new adapter for infoList.get(position).
			if(mGridViewCacheList.isEmpty())
			{
				// A new grid takes columns, paddings, row spacing and a transparent selector from
				// the outer fields as they are at this moment; a cached grid keeps the settings it
				// was built with.
				gridView= new CustomGridView(mContext);
				gridView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,
						LayoutParams.WRAP_CONTENT));
				gridView.setNumColumns(columns);
				gridView.setPadding(leftPadding, topPadding, rightPadding, bottomPadding);
				gridView.setVerticalSpacing(rawsPadding);
				gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
				ArrayList<ServiceEntity> svcList = infoList.get(position);
				gridView.setAdapter(new GridViewAdapter(mContext, svcList));
				
			}else{
				gridView = mGridViewCacheList.remove(0);
				gridView.setAdapter(new GridViewAdapter(mContext, infoList.get(position)));
			}
						
			container.addView(gridView);
			
			return gridView;
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object)
		{
			// The grid is detached before it is cached, so it has no parent when instantiateItem
			// adds it again.
			CustomGridView view = (CustomGridView) object;
			container.removeView(view);
			mGridViewCacheList.add(view);

		}
		
	}
	
	
}
