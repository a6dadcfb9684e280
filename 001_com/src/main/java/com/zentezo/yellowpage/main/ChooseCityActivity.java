/*
 * City picker screen. It loads municipalities (type 1) and provinces (type 0) from the province
 * database, seeding both from local data when either is empty. Municipalities appear as a
 * four-column table and provinces as a list stretched to full height inside a scroll view. Tapping
 * a province loads its cities from the city database and shows them in a dialog table. Choosing a
 * city from either table calls setCityName, which returns city and province names and ids with
 * result code GET_CITY_NAME_RESPONSE. A network refresh runs in the background only when
 * hasPass7Day is true.
 */
package com.zentezo.yellowpage.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zentezo.yellowpage.adapter.ProvinceListAdapter;
import com.zentezo.yellowpage.db.CityDBManager;
import com.zentezo.yellowpage.db.ProvinceDBManager;
import com.zentezo.yellowpage.entity.CityEntity;
import com.zentezo.yellowpage.entity.ProvinceEntity;
import com.zentezo.yellowpage.http.HttpUtils;
import com.zentezo.yellowpage.jason.JasonProcess;
import com.zentezo.yellowpage.utils.CommonConstants;
import com.zentezo.yellowpage.utils.InitLocalData;
import com.zentezo.yellowpage.view.CityTableLayout;
import com.zentezo.yellowpage.view.ProvinceTableLayout;

import java.util.ArrayList;

@SuppressLint("InflateParams")
public class ChooseCityActivity extends Activity implements CityTableLayout.ICityName {
	private ImageView backView;
	private TextView titleView;
	private LinearLayout layoutMunicipality;
	private ListView provinceListView;
	private ProvinceListAdapter adapter;
	private ArrayList<ProvinceEntity> municipalityList;
	private ArrayList<ProvinceEntity> provinceList;
	private ArrayList<ProvinceEntity> pAllList;
	private HttpUtils httpUtils;
	private ArrayList<CityEntity> cityList;
	private String result;
	private TextView provinceTitleView;
	/**
	 * Gates the network refresh in initVar.
	 */
	private boolean hasPass7Day = false;
	private ProvinceEntity provinceEntity;
	/**
	 * provinceId and provinceName hold the last tapped province. A city picked from the
	 * municipality table is returned with these values, which default to 0 and 广东省 if no province
	 * was tapped.
	 */
	private int provinceId;
	private String provinceName = "广东省";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.asp_yp_choose_city_layout);
		initVar();
		initView();
	}

	private void initVar() {
		// 从数据库里获取省份和直辖市数据
		municipalityList = ProvinceDBManager.getInstance(this).getProvinceList(1);
		provinceList = ProvinceDBManager.getInstance(this).getProvinceList(0);
		
		// 如果数据库中没有数据，就从本地解析
		if(provinceList == null || provinceList.size() < 1 || municipalityList == null
				|| municipalityList.size() < 1) {
				new InitLocalData(this).initProvinceAndCitys();
				municipalityList = ProvinceDBManager.getInstance(this).getProvinceList(1);
				provinceList = ProvinceDBManager.getInstance(this).getProvinceList(0);
		}
		// 超过7天时从网络更新省份和城市
		if(hasPass7Day){
			updateProvinceAndCitysFromNet();
		}
	}

	private void initView() {
		titleView = (TextView) findViewById(R.id.tv_title);
		titleView.setText("选择城市");
		backView = (ImageView) findViewById(R.id.iv_back);
		backView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ChooseCityActivity.this.finish();
			}
		});
		
		layoutMunicipality = (LinearLayout) findViewById(R.id.layout_municipality);
		ProvinceTableLayout provinceTableLayout = new ProvinceTableLayout(ChooseCityActivity.this);
		provinceTableLayout.setTextSize(18);
		provinceTableLayout.setGetCityName(this);
		//省份文字颜色
		provinceTableLayout.setTextColor(getResources().getColor(R.color.asp_city_item_text_color));
		//条目的线条颜色
		provinceTableLayout.setLineColor(getResources().getColor(R.color.asp_city_item_line_color));
		// Second argument is the number of cells per row.
		TableLayout tl = provinceTableLayout.getTableLayout(municipalityList, 4);
		layoutMunicipality.addView(tl);
		
		ScrollView sv = (ScrollView) findViewById(R.id.sv_provinces);
		sv.smoothScrollTo(0, 0);
		
		provinceListView = (ListView) findViewById(R.id.lv_city_list);
		adapter = new ProvinceListAdapter(this, provinceList);
		provinceListView.setAdapter(adapter);
		setListViewHeightBasedOnChildren(provinceListView);
		// Keeps the parent scroll view from taking this list's touch events.
		provinceListView.requestDisallowInterceptTouchEvent(true);
		provinceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes provinceList directly, so the adapter must show that same list
				// in the same order.
				provinceEntity = provinceList.get(position);
				provinceId =  provinceEntity.getProvinceId();
				provinceName = provinceEntity.getName();
				cityList = CityDBManager.getInstance(App.getAppContext()).getCityList(provinceEntity.getProvinceId());
				
				// An empty city list only shows a toast; no dialog appears.
				if(cityList == null || cityList.size() < 1) {
					Toast.makeText(ChooseCityActivity.this, "正在更新城市信息...", Toast.LENGTH_SHORT).show();
				}else {
					popupDialog();
				}
			}
		});
	}
	
	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.asp_yp_activity_finish_in,R.anim.asp_yp_activity_finish_out);
	}
	
	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
		overridePendingTransition(R.anim.asp_yp_activity_start_in, R.anim.asp_yp_activity_start_out);
	}
	
	/**
	 * Refills the existing lists in place and notifies only the province adapter. The municipality
	 * table built in initView is not rebuilt.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == CommonConstants.CHOOSE_PROVINCE_VIEW_REFRESH) {
				provinceList.clear();
				municipalityList.clear();
				provinceList.addAll(ProvinceDBManager.getInstance(App.getAppContext()).
						getProvinceList(0));
				municipalityList.addAll(ProvinceDBManager.getInstance(App.getAppContext()).
						getProvinceList(1));
				adapter.notifyDataSetChanged();
			}
		}
	};
	
	/**
	 * Runs on MainActivity.mExecutor. It downloads provinces, then requests cities one province at
	 * a time, saving each non-empty result.
	 */
	private void updateProvinceAndCitysFromNet()  {
		MainActivity.mExecutor.execute(new Runnable() {
			@Override
			public void run() {
				httpUtils = new HttpUtils();
				result = httpUtils.getProvinces();
				JasonProcess jasonProcess = new JasonProcess();
				pAllList = jasonProcess.parseProvinces(result);
				// Needs at least two provinces before saving, so a single-province result is not
				// stored.
				if(pAllList != null && pAllList.size() > 1) {// 如果下载的省份数量大于1，保存到数据库
					ProvinceDBManager.getInstance(App.getAppContext()).saveAll(pAllList);
				}
				
				httpUtils = new HttpUtils();
				
				for(int i = 0; i < pAllList.size(); i++) {
					result = httpUtils.getCitys(""+pAllList.get(i).getProvinceId());
					cityList = jasonProcess.parseCitys(result);
					// Unlike provinces, a result with only one city is also saved.
					if(cityList != null && cityList.size() >= 1) {// 如果下载的城市数量大于0，保存到数据库
						CityDBManager.getInstance(App.getAppContext()).saveAll(cityList);
					}
				}
			}
		});
	}
	
	/**
	 * Sums each item's measured height plus dividers between items. For example, 3 items of 60 px
	 * with a 2 px divider give 180 + 2 × 2 = 184 px.
	 */
	public void setListViewHeightBasedOnChildren(ListView listView) {
        // 获取ListView对应的Adapter
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }
        
        int totalHeight = 0;
        for (int i = 0, len = listAdapter.getCount(); i < len; i++) { // listAdapter.getCount()返回数据项的数目
            View listItem = listAdapter.getView(i, null, listView);
            // measure(0, 0) passes UNSPECIFIED for both dimensions, so each item reports its
            // natural height.
            listItem.measure(0, 0); // 计算子项View 的宽高
            totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
        }
        
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // With an empty adapter, the count minus one is -1, so the divider term becomes negative.
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        // listView.getDividerHeight()获取子项间分隔符占用的高度
        // params.height最后得到整个ListView完整显示需要的高度
        listView.setLayoutParams(params);
    }

	@Override
	public void setCityName(String cityName,int cityId) {
		Intent intent = new Intent();
		intent.putExtra("cityName", cityName);
		intent.putExtra("cityId", cityId);
		intent.putExtra("provinceName", provinceName);
		intent.putExtra("provinceId", provinceId);
		setResult(CommonConstants.GET_CITY_NAME_RESPONSE, intent);
		ChooseCityActivity.this.finish();
	}
	
	private void popupDialog() {
		@SuppressWarnings("deprecation")
		int screenWidth = (int) (getWindowManager().getDefaultDisplay().getWidth() * .92);
		View contentView = LayoutInflater.from(this).inflate(R.layout.asp_yp_popup_city_layout, null);
		LinearLayout layoutCity = (LinearLayout) contentView.findViewById(R.id.layout_item_expand);
		provinceTitleView = (TextView) contentView.findViewById(R.id.tv_popup_province_title);
		provinceTitleView.setText(provinceEntity.getName());
		CityTableLayout cityTableLayout = new CityTableLayout(ChooseCityActivity.this);
		cityTableLayout.setTextSize(17);
		cityTableLayout.setGetCityName(this);
		cityTableLayout.setTextColor(getResources().getColor(R.color.asp_city_item_text_color));
		cityTableLayout.setLineColor(getResources().getColor(R.color.asp_city_item_line_color));
		TableLayout tableLayout = cityTableLayout.getTableLayout(cityList, 4);
		AlertDialog alertDialog = new AlertDialog.Builder(ChooseCityActivity.this).
				create();
		// The window's gravity, size and content are set after show(), and the inflated view
		// replaces the dialog's own content.
		alertDialog.show();
		// The city table goes into the inflated view before that view becomes the dialog content.
		layoutCity.addView(tableLayout);
		alertDialog.getWindow().setGravity(Gravity.CENTER);
		alertDialog.getWindow().setLayout(screenWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
		alertDialog.getWindow().setContentView(contentView);
	}
}
