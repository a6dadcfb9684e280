/*
 * Shows one NumberEntity, passed in the Intent as "entity", with its name, logo, an optional
 * website row and one or two phone rows. initVar reads the extras and entity fields and builds the
 * image options; initView then binds them to views, so the two must run in that order. A click on
 * the website row opens H5Activity with the URL, and a click on a phone row starts an ACTION_CALL
 * intent for that number. Page opens, browse clicks and dials of the first number are logged
 * through UsingLogs.
 */
package com.zentezo.yellowpage.main;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zentezo.yellowpage.config.YellowPageSharePreferences;
import com.zentezo.yellowpage.entity.NumberEntity;
import com.zentezo.yellowpage.entity.PhonesEntity;
import com.zentezo.yellowpage.usinglogs.UsingLogs;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.List;

/**
 * 详情页面
 */
public class NumSvcDetailActivity extends Activity implements View.OnClickListener {
	private String lastPage;
	private NumberEntity entity;
	private ImageView backView;
	private TextView titleView;
	private TextView nameView;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	private ImageView logoView;
	private LinearLayout netInfoLayout;
	private RelativeLayout phoneInfoLayout;
	private TextView urlInfoView;
	private TextView phoneInfoView;
	private String title;
	private String name;
	private String url;
	private String phoneNumber;
	private String pageId;
	/**
	 * Page name used for every UsingLogs event on this screen.
	 */
	private static final String CURRENT_PAGE = "detailpage_local";
	private LinearLayout layoutBack;
	private YellowPageSharePreferences yPageSharePreferences;
	/**
	 * 第二条电话
	 */
	private String phoneNumber2;
	/**
	 * Row for the second number, made visible only when one exists.
	 */
	private RelativeLayout phoneInfoLayout2;
	private TextView phoneInfoView2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.asp_yp_numsvc_detail_layout);
		initVar();
		initView();

		UsingLogs.pageStateEvent(CURRENT_PAGE, pageId, lastPage, null);
	}

	private void initVar() {
		Intent intent = getIntent();
		lastPage = intent.getExtras().getString("lastPage");
		entity = (NumberEntity) intent.getExtras().get("entity");
		title = intent.getExtras().getString("title");
		// The entity extra and at least one phone are required; the first phone is read without a
		// size check.
		pageId = entity.getPageId();
		name = entity.getName();
		url = entity.getWebsite();
		List<PhonesEntity> phones = entity.getPhones();
		phoneNumber = phones.get(0).getPhone();
		// With a single phone, phoneNumber2 stays null and initView leaves the second row
		// untouched.
		if (entity.getPhones().size() > 1) {
			phoneNumber2 = (entity.getPhones().get(1)).getPhone();
		}

		yPageSharePreferences = YellowPageSharePreferences
				.getInstance(NumSvcDetailActivity.this);
		// 手机宽度
		int width = yPageSharePreferences.widthGetFromSPs();

		// The shared ImageLoader is initialized here with the default configuration before any
		// image is shown.
		imageLoader = ImageLoader.getInstance();
		imageLoader.init(ImageLoaderConfiguration
				.createDefault(NumSvcDetailActivity.this));
		DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
		builder.showImageOnFail(R.drawable.asp_yp_detail_svc_icon);
		builder.showImageForEmptyUri(R.drawable.asp_yp_detail_svc_icon);
		builder.showImageOnLoading(R.drawable.asp_yp_detail_svc_icon);
		builder.imageScaleType(ImageScaleType.EXACTLY);
		// The screen width stored in preferences picks the rounded-corner style. Example: width
		// 720 gives radius 55 and margin 8; width 480 or exactly 500 gives 43 and 6.
		if (width > 500) {
			// 设置图片圆角显示
			builder.displayer(new RoundedBitmapDisplayer(55, 8));
		} else {
			builder.displayer(new RoundedBitmapDisplayer(43, 6));
		}
		// Logos are cached on disc only and not kept in memory.
		builder.cacheInMemory(false).cacheOnDisc(true);
		options = builder.build();
	}

	private void initView() {
		backView = (ImageView) this.findViewById(R.id.iv_back);
		backView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NumSvcDetailActivity.this.finish();
			}
		});

		titleView = (TextView) this.findViewById(R.id.tv_title);
		titleView.setText(title);

		nameView = (TextView) this.findViewById(R.id.tv_numsvc_detail_name);
		nameView.setText(name);

		logoView = (ImageView) this.findViewById(R.id.iv_numsvc_detail_logo);

		// Loads asynchronously; the detail icon is shown while loading, on failure, or for an
		// empty logo URI.
		imageLoader.displayImage(entity.getLogo(), logoView, options);

		netInfoLayout = (LinearLayout) this
				.findViewById(R.id.layout_detail_netinfo);
		netInfoLayout.setOnClickListener(this);
		phoneInfoLayout = (RelativeLayout) this
				.findViewById(R.id.layout_detail_phoneinfo);
		phoneInfoLayout.setOnClickListener(this);
		phoneInfoLayout2 = (RelativeLayout) this
				.findViewById(R.id.layout_detail_phoneinfo2);
		phoneInfoLayout2.setOnClickListener(this);
		
		urlInfoView = (TextView) this
				.findViewById(R.id.tv_numsvc_detail_neturl);
		phoneInfoView = (TextView) this
				.findViewById(R.id.tv_numsvc_detail_phonenum);
		phoneInfoView2 = (TextView) this
				.findViewById(R.id.tv_numsvc_detail_phonenum2);

		// A URL shorter than two characters counts as absent, and the row is removed so it cannot
		// be clicked.
		if (url == null || url.length() <= 1) {
			// url为空，隐藏信息栏
			netInfoLayout.setVisibility(View.GONE);
		} else {
			urlInfoView.setText(url);
		}
		phoneInfoView.setText(phoneNumber);
		
		// Same threshold as the URL: the second row appears only for a value of at least two
		// characters.
		if (null != phoneNumber2 && phoneNumber2.length() > 1) {
			// 显示第二条电话
			phoneInfoLayout2.setVisibility(View.VISIBLE);
			phoneInfoView2.setText(phoneNumber2);
		}
	}

	/**
	 * Activity finish时的切换动画
	 */
	public void finish() {
		super.finish();
		this.overridePendingTransition(R.anim.asp_yp_activity_finish_in,
				R.anim.asp_yp_activity_finish_out);
	}

	/**
	 * Activity start时的切换动画
	 */
	public void startActivity(Intent intent) {
		super.startActivity(intent);
		this.overridePendingTransition(R.anim.asp_yp_activity_start_in,
				R.anim.asp_yp_activity_start_out);
	}

	/*
	 * 点击“浏览”跳入H5页面，点击电话栏拨打电话
	 */
	@Override
	public void onClick(View v) {
		// This local variable hides the title field, so browsing uses the entry's name rather than
		// this page's title.
		String title = null;
		if (v.getId() == R.id.layout_detail_netinfo) {
			// 统计
			UsingLogs.clickCommonEvent(CURRENT_PAGE, "browse",
					entity.getPageId());
			Intent intent = new Intent(NumSvcDetailActivity.this,
					H5Activity.class);
			intent.putExtra("urltype", 1);
			title = name;
			intent.putExtra("title", title);
			intent.putExtra("url", url);
			startActivity(intent);
		}
		// The checks are independent, but a view matches at most one of these ids.
		if (v.getId() == R.id.layout_detail_phoneinfo) {
			UsingLogs.clickCommonEvent(CURRENT_PAGE, "dial", phoneNumber);
			String tel = phoneNumber;
			if (tel != null && !"".equals(tel)) {
				// ACTION_CALL places the call directly instead of only opening the dialer.
				Intent intent = new Intent(Intent.ACTION_CALL);
				Uri data = Uri.parse("tel:" + tel);
				intent.setData(data);
				startActivity(intent);
			}
		}
		if (v.getId() == R.id.layout_detail_phoneinfo2) {
			// Dialing the second number is not logged, unlike the first.
			String tel = phoneNumber2.trim();
			if (tel != null && !"".equals(tel)) {
				Intent intent = new Intent(Intent.ACTION_CALL);
				Uri data = Uri.parse("tel:" + tel);
				intent.setData(data);
				startActivity(intent);
			}
		}

	}

}
