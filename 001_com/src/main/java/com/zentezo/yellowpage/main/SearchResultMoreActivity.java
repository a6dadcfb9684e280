/*
 * Shows the list of phone-book entries passed in by the launching screen and lets the user call
 * one by tapping it. The entries arrive as a serializable list under the "moreData" extra and feed
 * both the adapter and the tap handler, so rows and entries line up by position; the back icon
 * closes the screen.
 */
package com.zentezo.yellowpage.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zentezo.yellowpage.adapter.SearchResultMoreListAdapter;
import com.zentezo.yellowpage.entity.NumberEntity;
import com.zentezo.yellowpage.utils.ApplicationUtils;

import java.util.ArrayList;

@SuppressLint("NewApi")
public class SearchResultMoreActivity extends Activity implements OnClickListener {
	
	private final static String CURRENT_PAGE="searchpage";
	private String lastPage;
	
	private ImageView backView;
	private TextView titleView;

	private ListView resultView;
	
	private SearchResultMoreListAdapter adapter;
	private Intent intent;
	
	private ArrayList<NumberEntity> searchResultMoreList;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.asp_yp_search_result_more_layout);
		// initVar must run first, since initView hands its adapter to the list view.
		initVar();
		initView();
	}

	private void initVar() {
		// The launching intent must carry extras holding a serializable list of entries under
		// "moreData".
		searchResultMoreList = (ArrayList<NumberEntity>)getIntent().getExtras().getSerializable("moreData");
		adapter = new SearchResultMoreListAdapter(this, searchResultMoreList);
	}

	private void initView() {
		backView = (ImageView) findViewById(R.id.iv_back);
		backView.setOnClickListener(this);
		titleView = (TextView) findViewById(R.id.tv_title);
		titleView.setText("搜索");
		resultView = (ListView) findViewById(R.id.lv_search_result);
		resultView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {			
				// The position indexes the same list the adapter was built from, so each row maps
				// to one entry.
				NumberEntity entity=searchResultMoreList.get(position);
				if(entity==null){
					return;
				}
				// Only the entry's first phone number is dialed.
				ApplicationUtils.placeCall(SearchResultMoreActivity.this, entity.getPhones().get(0).getPhone());
			}
		});
		resultView.setAdapter(adapter);		
	}
	

	@Override
	public void onClick(View v) {
		if(v.getId()==R.id.iv_back){
			finish();
		}
	}
}
