/*
 * Shows the user's share records as a paged list, with the totals of coins and rewards earned.
 * onCreate asks the manager for the first page, and results come back through notifyEvent.
 * notifyEvent stores the parsed rows, totals and page info in fields, then posts message 4 on
 * success or 5 on failure so the handler updates the views on the main thread. Message 4 fills in
 * the totals, works out the page count and appends rows through showRecords; message 5 shows an
 * error and closes the screen. Scrolling to the bottom while pages remain increments pageIndex and
 * fetches the next page on a worker thread; the loading flag blocks repeat requests until
 * showRecords clears it.
 */
package com.chinamobile.cmccwifi.activity;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.chinamobile.cmccwifi.manager.CMCCApplication;
import com.chinamobile.cmccwifi.R;
import com.chinamobile.cmccwifi.callback.ShareRecordListener;
import com.chinamobile.cmccwifi.business.ShareRecordHelper;
import com.chinamobile.cmccwifi.datamodule.BaseModule;
import com.chinamobile.cmccwifi.datamodule.ShareDetailModule;
import com.chinamobile.cmccwifi.datamodule.ShareDetailTwoModule;
import com.chinamobile.cmccwifi.fragment.ProgressDialogFragment;
import com.chinamobile.cmccwifi.manager.CMCCManager;
import com.chinamobile.cmccwifi.utils.CmccWifiUtils;
import com.chinamobile.cmccwifi.utils.LogUtil2;
import com.chinamobile.cmccwifi.utils.ToastUtil;
import com.chinamobile.cmccwifi.utils.WifiUtils;
import com.chinamobile.cmccwifi.utils.WindowUtils;

import java.util.ArrayList;
import java.util.List;

public class MyShareRecordActivity extends BaseActivity implements View.OnClickListener,AbsListView.OnScrollListener,ShareRecordListener{
	private String tag = MyShareRecordActivity.class.getSimpleName();
	private ListView listView;
	private ShareRecordAdapter adapter;
	private View footerView;
	private TextView emptyView;
	private TextView countView;    //获得的累计福利币
	private TextView rewardCountView;    //获得的奖励数
	private ProgressDialogFragment progressDialog;
;
	/**
	 * Rows requested per page after the first, and the divisor used when pageCount is derived from
	 * the server's total.
	 */
	private int pageSize = 10;
	/**
	 * 1-based index of the last page requested; onScroll increments it before loadNextPage reads
	 * it.
	 */
	private int pageIndex = 1;
	/**
	 * Total number of pages, set in message 4 from the server's total; paging stops once pageIndex
	 * reaches it.
	 */
	private int pageCount = 1;
	private String totalCountText = "";
	private String totalRewardText = "";
	/**
	 * Latest page of rows from notifyEvent, written on the callback's thread and read by the
	 * handler.
	 */
	List<ShareDetailModule.shareDetailItem> shareDetails = new ArrayList<ShareDetailModule.shareDetailItem>();
	BaseModule.responsePage responsePage = null;
	/**
	 * True from the moment a next-page request is issued until showRecords appends its rows, so
	 * onScroll cannot fire duplicate requests.
	 */
	private boolean loading = false;
	/**
	 * Row count after the last append, footer included because it comes from ListView.getCount;
	 * onScroll loads more only while the total it sees still matches this.
	 */
	private int listItemCount;
	private CMCCManager manager;
	private String account = "";
	
	/**
	 * Created with the activity on the main thread, so results that notifyEvent may deliver from a
	 * worker thread are applied to views here, as message 4 for success and 5 for failure.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 4:// 加载分享页面
				findViewById(R.id.myshare_top_header).setVisibility(View.VISIBLE);;
				progressDialog.dismissAllowingStateLoss();
				String countString = countView.getText().toString();
				// The layout text holds a $count placeholder that is replaced by the total; the
				// orange span covers the first totalCountText.length() characters, so it colours
				// just the number only when the placeholder starts the text.
				countString = countString.replace("$count", totalCountText);
				SpannableStringBuilder builder =   new   SpannableStringBuilder();
				builder.append(countString);//仅仅显示用户福利币
				builder.setSpan(
						new ForegroundColorSpan(Color.rgb(0xff, 0x81, 0x14)), 
						0,totalCountText.length(),  
   						Spannable.SPAN_EXCLUSIVE_INCLUSIVE);  
	   			countView.setText(builder);
				// The same builder is reused for the reward view, so it is emptied first to keep
				// the count text out of it.
				builder.clear();
				countString = rewardCountView.getText().toString();
				countString = countString.replace("$count", totalRewardText);
				builder.append(countString);
				builder.setSpan(
						new ForegroundColorSpan(Color.rgb(0xff, 0x81, 0x14)), 
						0, totalRewardText.length(),  
  						Spannable.SPAN_EXCLUSIVE_INCLUSIVE);  
	   			rewardCountView.setText(builder);
				if (!isFinishing()) {
					if (shareDetails!=null && shareDetails.size() > 0) {
						int totalCount = responsePage.totalCount;
						// Ceiling division: 23 records at 10 per page gives 23 / 10 = 2 with
						// remainder 3, so 3 pages; 20 records gives exactly 2.
						if (totalCount % pageSize == 0) {
							pageCount = totalCount / pageSize;
						} else {
							pageCount = totalCount / pageSize + 1;
						}
						// The footer invites further scrolling; showRecords removes it again once
						// the last page is shown.
						if (footerView == null) {
							addFooter();
						}
						showRecords(shareDetails);
						CmccWifiUtils.reportEvent(MyShareRecordActivity.this, "myshare_record_list_result_success", new String[]{account,"获取分享列表成功"});
					} else {
						emptyView.setText(getString(R.string.get_no_share_record));
						CmccWifiUtils.reportEvent(MyShareRecordActivity.this, "myshare_record_list_result_success", new String[]{account,"获取分享列表成功"});
					}
				}
				break;
			case 5:// 加载分享页失败
				progressDialog.dismissAllowingStateLoss();
				// A null header means the response could not be read at all, and the failure is
				// reported as no internet.
				BaseModule.responseHeader responseHeader = (BaseModule.responseHeader) msg.obj;
				if (responseHeader!=null) {
					CmccWifiUtils.reportEvent(MyShareRecordActivity.this, "myshare_record_list_result_fail", new String[]{account,responseHeader.errorMessage});
					ToastUtil.showShortTip(MyShareRecordActivity.this,responseHeader.errorMessage);
					finish();
				}else {
					CmccWifiUtils.reportEvent(MyShareRecordActivity.this, "myshare_record_list_result_success", new String[]{account,getString(R.string.score_no_internet)});
					ToastUtil.showShortTip(MyShareRecordActivity.this,getString(R.string.score_no_internet));
					finish();
				}
				break;
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, which is why this call comes
		// first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		WindowUtils.adjustWindow(this);
		setContentView(R.layout.activity_my_sharerecords);

		manager = ((CMCCApplication) getApplication()).getCmccManager();
		// Without the manager no query can run, so the screen closes at once; onResume repeats the
		// same check.
		if (manager == null) {
			finish();
			return;
		}
		setTitleText(getString(R.string.share_re_title));
		// The connected SSID is sent as the account value in every reported event.
		account = WifiUtils.getConnectedSsid(this);
		progressDialog = new ProgressDialogFragment();
		Bundle args = new Bundle();
		args.putString("tips", this.getString(R.string.please_wait));
		progressDialog.setArguments(args);
		emptyView = (TextView) findViewById(R.id.no_share_record);
		listView = (ListView) findViewById(R.id.share_record_list_view);
		countView = (TextView) findViewById(R.id.tv_count);
		rewardCountView = (TextView) findViewById(R.id.tv_mi_count);
		initBackBtn();
		listView.setOnScrollListener(this);
		loadFirstPage();//首次进入，加载第一页数据
	}
	@Override
	protected void onResume() {
		super.onResume();
		if (manager == null) {
			finish();
			return;
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		default:
			break;
		}
	}
	
	/**
	 * Resets paging and view state, then starts the first query, whose result arrives in
	 * notifyEvent. pageCount is set to 10 and passed as the last query argument, the same position
	 * where loadNextPage passes pageSize; message 4 later overwrites pageCount with the real
	 * number of pages.
	 */
	private void loadFirstPage() {
		if (footerView != null) {
			listView.removeFooterView(footerView);
			footerView = null;
		}
		this.pageCount = 10;
		this.pageIndex = 1;
		listItemCount = 0;
		listView.setVisibility(View.GONE);
		emptyView.setVisibility(View.VISIBLE);
		manager.queryShareRecordList(
						"wlan.10086.cn", 
						MyShareRecordActivity.this, 
						this, 
						pageIndex, pageCount);
		// The dialog stays up until message 4 or 5 dismisses it.
		progressDialog.show(getSupportFragmentManager(), ProgressDialogFragment.class.getSimpleName());
		listView.setVisibility(View.GONE);
		emptyView.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Appends one page of rows, creating and attaching the adapter on first use; a null list
	 * instead replaces the adapter's rows with an empty list.
	 */
	private void showRecords(List<ShareDetailModule.shareDetailItem> shareDetails) {
		listView.setVisibility(View.VISIBLE);
		emptyView.setVisibility(View.GONE);
		if (adapter == null) {
			adapter = new ShareRecordAdapter(this);
			listView.setSelector(R.drawable.list_selector);
			listView.setAdapter(adapter);
			listView.setVerticalFadingEdgeEnabled(false);
		}
		if (shareDetails!=null) {
			adapter.addItems(shareDetails);
		}else {
			adapter.setItems(new ArrayList<ShareDetailModule.shareDetailItem>());
		}
		// Taken after the append so onScroll can tell when the list has reached this size.
		listItemCount = listView.getCount();
		// On the last page the footer is dropped, e.g. with pageCount 3 once pageIndex has reached
		// 3.
		if (pageCount == pageIndex) {
			if (footerView != null) {
				listView.removeFooterView(footerView);
				footerView = null;
			}
		}
		// Re-enables paging in onScroll.
		loading = false;
	}

	/**
	 * The query runs on a new thread with the pageIndex that onScroll has just incremented; its
	 * result comes back through notifyEvent.
	 */
	private void loadNextPage() {//加载下一页数据
		Thread thread = new Thread() {
			@Override
			public void run() {
				manager.queryShareRecordList(
						"wlan.10086.cn", 
						MyShareRecordActivity.this, 
						MyShareRecordActivity.this, 
						pageIndex, pageSize);
			}
		};
		thread.start();
	}
	protected void addFooter() {
		footerView = LayoutInflater.from(this).inflate(R.layout.footer, null);
		TextView msgTextView = (TextView) footerView.findViewById(R.id.loading_msg);
		msgTextView.setText(R.string.more_share_record_list);
		listView.addFooterView(footerView);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Loads more only when the last row is on screen, no request is pending and the list size
		// is the one recorded after the last append.
		if (!loading && totalItemCount != 0
				&& (firstVisibleItem + visibleItemCount >= totalItemCount)
				&& listItemCount == totalItemCount) {
			if (pageCount > pageIndex) {
				LogUtil2.logInfo(tag, "onScroll====" + listItemCount + "    " + pageCount + "    " + pageIndex);
				loading = true;
				pageIndex ++;
				loadNextPage();
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	class ShareRecordAdapter extends BaseAdapter {
		private Context context = null;
		private List<ShareDetailModule.shareDetailItem> items = new ArrayList<ShareDetailModule.shareDetailItem>();
		
		public ShareRecordAdapter(Context context) {
			this.context = context;
		}

		/**
		 * Replaces the list reference rather than copying it, then redraws.
		 */
		public void setItems(List<ShareDetailModule.shareDetailItem> items) {
			this.items = items;
			notifyDataSetChanged();
		}

		/**
		 * Appends to the existing rows, so pages build up in the order they arrive.
		 */
		public void addItems(List<ShareDetailModule.shareDetailItem> items) {
			for(ShareDetailModule.shareDetailItem item:items){
				this.items.add(item);
			}
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ShareDetailModule.shareDetailItem recordItem;
			recordItem = items.get(position);
			// A row view passed back by the list is reused; a new one is inflated only when none
			// is given.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.share_record_item, null);
			}
			TextView shareUserPhone = (TextView)convertView.findViewById(R.id.share_phone_num);
			TextView shareTime = (TextView)convertView.findViewById(R.id.share_time);
			TextView reward = (TextView)convertView.findViewById(R.id.share_rewords);
			// Each field is set only when its value is present, not the literal text "null", and
			// non-empty.
			if (recordItem.mobileNo!=null && !recordItem.mobileNo.equals("null") && recordItem.mobileNo.length()>0) {
				shareUserPhone.setText(recordItem.mobileNo);
			}
			if (recordItem.shareTime!=null && !recordItem.shareTime.equals("null") && recordItem.shareTime.length()>0) {
				// Cuts the time at its last colon, dropping the seconds: 12:30:45 becomes 12:30.
				shareTime.setText(recordItem.shareTime.substring(0, recordItem.shareTime.lastIndexOf(":")));
			}
			if (recordItem.rewardScore!=null && !recordItem.rewardScore.equals("null") && recordItem.rewardScore.length()>0) {
				// The reward is shown with the coin unit appended.
				reward.setText(recordItem.rewardScore + "米币");
			}
			
			return convertView;
		}

	}

	@Override
	public void notifyEvent(ShareRecordHelper.ShareEvent event, Object data, boolean cache) {
		// May run off the main thread, since loadNextPage queries from a worker thread, so it only
		// stores results in fields and posts to the handler.
		switch (event) {
		case EVENT_SHARE_RECORD_LIST:
			LogUtil2.logInfo(tag, data+"======");
			ShareDetailModule module = (ShareDetailModule) data;
			// Success requires return code "0"; any other code sends the header to message 5 for
			// its error text.
			if (data!=null && module.root.responseHeader != null){
				if (module.root.responseHeader.returnCode.equals("0")) {
					if (module.root.shareDetailList != null) {
						shareDetails = module.root.shareDetailList.shareDetail;
					}
					totalCountText = module.root.shareTotal.totalCount;
					totalRewardText = module.root.shareTotal.totalRewardScores;
					responsePage = module.root.responsePage;
					handler.sendEmptyMessage(4);
				}else {
					BaseModule.responseHeader rh = module.root.responseHeader;
					handler.obtainMessage(5, rh).sendToTarget();
				}
			}else {
				// No data or no header: message 5 with a null object, shown as a no-internet
				// failure.
				handler.obtainMessage(5, null).sendToTarget();
			}
			break;
		case EVENT_SHARE_RECORD_TWO_LIST:
			LogUtil2.logInfo(tag, data+"======");
			ShareDetailTwoModule twomodule = (ShareDetailTwoModule) data;
			if (data!=null && twomodule.root.responseHeader != null){
				if (twomodule.root.responseHeader.returnCode.equals("0")) {
					// This variant carries a single record, wrapped in a fresh list so showRecords
					// can append it the same way as a full page.
					shareDetails = new ArrayList<ShareDetailModule.shareDetailItem>();
					if (twomodule.root.shareDetailList != null) {
						ShareDetailModule.shareDetailItem detailItem = twomodule.root.shareDetailList.shareDetail;
						if (detailItem!=null) {
							shareDetails.add(detailItem);
						}
					}
					totalCountText = twomodule.root.shareTotal.totalCount;
					totalRewardText = twomodule.root.shareTotal.totalRewardScores;
					responsePage = twomodule.root.responsePage;
					handler.sendEmptyMessage(4);
				}else {
					BaseModule.responseHeader rh = twomodule.root.responseHeader;
					handler.obtainMessage(5, rh).sendToTarget();
				}
			}
			break;
		default:
			break;
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		ShareRecordHelper.getInstance(this).setCancel();
	}
}
