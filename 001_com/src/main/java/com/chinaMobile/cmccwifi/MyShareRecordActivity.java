/*
 * Lists the user's share records page by page, with header counts of shares and of reward scores.
 * startQuery resets paging and requests page 1 through CMCCManager, with this activity as the
 * callback. notifyEvent stores the returned rows, totals and page info in fields, then posts
 * MSG_RESULT_SHOW or MSG_QUERY_FAIL to mHandler, which updates the views. When the list is
 * scrolled to its end, onScroll increments page, doQuery fetches that page on a new thread, and
 * ShareAdapter appends it. isLoading blocks a second fetch until setShareRecordList has shown the
 * previous page, and any failure shows a toast and finishes.
 */
package com.chinamobile.cmccwifi;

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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.chinamobile.cmccwifi.business.ShareRecordHelper;
import com.chinamobile.cmccwifi.business.ShareRecordHelper.EventType;
import com.chinamobile.cmccwifi.datamodule.BaseModule.responseHeader;
import com.chinamobile.cmccwifi.datamodule.BaseModule.responsePage;
import com.chinamobile.cmccwifi.datamodule.ErrorLogModule;
import com.chinamobile.cmccwifi.datamodule.ShareDetailModule;
import com.chinamobile.cmccwifi.datamodule.ShareDetailModule.shareDetailItem;
import com.chinamobile.cmccwifi.datamodule.ShareDetailTwoModule;
import com.chinamobile.cmccwifi.event.INetCallBack;
import com.chinamobile.cmccwifi.fragment.ProgressDialogFragment;
import com.chinamobile.cmccwifi.manager.CMCCApplication;
import com.chinamobile.cmccwifi.manager.CMCCManager;
import com.chinamobile.cmccwifi.utils.RunLogCat;
import com.chinamobile.cmccwifi.utils.ToastUtil;
import com.chinamobile.cmccwifi.utils.Utils;
import com.chinamobile.cmccwifi.utils.WLANUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MyShareRecordActivity extends BaseActivity implements OnScrollListener,INetCallBack,OnClickListener
{

	private String TAG = MyShareRecordActivity.class.getSimpleName();
	private CMCCManager mCMCCManager;
	private ListView share_record_list_view;
	private TextView noShareRecord;
	private TextView share_count_tv;
	private TextView share_mi_count_tv;
	private ProgressDialogFragment pgsDialog;
	private View footer;
	/**
	 * 1-based number of the page last requested; onScroll increments it before each further fetch.
	 */
	private int page = 1;
	/**
	 * Total number of pages, computed in mHandler from responsePage.totalCount and count; loading
	 * stops once page reaches it.
	 */
	private int pageCount = 1;
	/**
	 * Page size used by doQuery and by the page-count division.
	 */
	private int count = 10;
	/**
	 * Row count of the ListView after the last update, footer included; onScroll fetches only when
	 * it equals totalItemCount, so the list must have absorbed the previous page first.
	 */
	private int itemCount;
	private ShareAdapter shareAdapter;
	private boolean isUseUmeng;
	
	/**
	 * Totals from the latest response, substituted for the "$count" placeholder in the header
	 * texts.
	 */
	private String shareCount = "";
	private String mMiCount = "";
	/**
	 * Rows from the most recent response, handed from notifyEvent to mHandler.
	 */
	List<shareDetailItem> shareRecordList = new ArrayList<shareDetailItem>();
	responsePage mresponsePage = null;
	/**
	 * True from the moment onScroll starts a fetch until setShareRecordList has shown the result.
	 */
	private boolean isLoading = false;
	private String ssid = "";
  public static final int MSG_RESULT_SHOW = 4;
  public static final int MSG_QUERY_FAIL = 5;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_my_sharerecords);

		// Everything below depends on the manager, so without it the screen closes at once.
		mCMCCManager = ((CMCCApplication) getApplication()).getCMCCManager();
		if(mCMCCManager == null){
			finish();
			return;
		}
		setTitleText(getString(R.string.share_re_title));
		ssid = WLANUtils.getConnectedAP(this);
		pgsDialog = new ProgressDialogFragment();
		Bundle bundle = new Bundle();
		bundle.putString("tips", getString(R.string.please_wait));
		pgsDialog.setArguments(bundle);
		noShareRecord = (TextView) findViewById(R.id.no_share_record);
		share_record_list_view = (ListView) findViewById(R.id.share_record_list_view);

		share_count_tv = (TextView) findViewById(R.id.tv_count);
		share_mi_count_tv = (TextView) findViewById(R.id.tv_mi_count);
		initBackBtn();
		// Scroll events drive paging; the first page is requested only after all views are bound.
		share_record_list_view.setOnScrollListener(this);
		startQuery();

	}

	@Override
	protected void onPause() {
		super.onPause();
		if(isUseUmeng){
			MobclickAgent.onPause(this);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if(mCMCCManager == null){
			finish();
		}
		else {
			if(mCMCCManager != null) {
				// Analytics is on only when the stored use_umeng preference is "1"; onPause reads
				// the same flag, so the pause and resume calls stay paired.
				isUseUmeng = "1".equals(mCMCCManager.getMperferce().use_umeng);
			}
			if(isUseUmeng){
				MobclickAgent.onResume(this);
			}
		}
	}

	/**
	 * Restarts paging from page 1: drops any footer, zeroes itemCount and shows the empty-state
	 * text until results arrive. The first request passes pageCount (10) as the page size, the
	 * same value as count.
	 */
	private void startQuery() {
		if(footer!=null){
			share_record_list_view.removeFooterView(footer);
			footer = null;
		}
		pageCount = 10;
		page = 1;
		itemCount=0;
		share_record_list_view.setVisibility(View.GONE);
		noShareRecord.setVisibility(View.VISIBLE);
		mCMCCManager.queryShareRecordList("wlan.operator.example", this, this, page, pageCount);
		// mHandler dismisses the progress dialog on either result message.
		pgsDialog.show(getSupportFragmentManager(), ProgressDialogFragment.class.getSimpleName());
    share_record_list_view.setVisibility(View.GONE);
    noShareRecord.setVisibility(View.VISIBLE);
	}
	
	@SuppressWarnings("unchecked")
	private void setShareRecordList(List<shareDetailItem> shareRecordList) {

		share_record_list_view.setVisibility(View.VISIBLE);
		noShareRecord.setVisibility(View.GONE);
		if (shareAdapter == null) {
			shareAdapter = new ShareAdapter(this);
			share_record_list_view.setSelector(R.drawable.list_selector);
			share_record_list_view.setAdapter(shareAdapter);
			share_record_list_view.setVerticalFadingEdgeEnabled(false);
		}
		if (shareRecordList != null) {
			shareAdapter.addListitem(shareRecordList);
		} else {
			shareAdapter.setListitem(new ArrayList());
		}
		// ListView.getCount includes the footer, which matches the totalItemCount later passed to
		// onScroll.
		itemCount = share_record_list_view.getCount();
		// On the last page the footer is removed; with a total of 7 and count 10 (pageCount 1), it
		// disappears right after mHandler adds it.
		if (pageCount == page && footer != null) {
			share_record_list_view.removeFooterView(footer);
			footer = null;
		}
		// Clearing the flag lets onScroll request the next page.
		isLoading = false;
	}

	/**
	 * Fetches the current page with size count off the UI thread; the result comes back through
	 * notifyEvent.
	 */
	private void doQuery() {
		Thread queryThread = new Thread() {
			@Override
			public void run() {
				mCMCCManager.queryShareRecordList("wlan.operator.example", MyShareRecordActivity.this,
						MyShareRecordActivity.this, page, count);
			}
		};
		queryThread.start();
	}

	/**
	 * Footer row shown below the list while more pages remain.
	 */
	protected void addFooter() {
		footer = LayoutInflater.from(this).inflate(R.layout.footer, null);
		((TextView) footer.findViewById(R.id.loading_msg)).setText(R.string.more_share_record_list);
		share_record_list_view.addFooterView(footer);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (isLoading) {
			// 正在加载中
		} else {
			// 滚动到底部且还有下一页时加载
			if (totalItemCount != 0) {
				// Example: 10 rows plus the footer give itemCount 11. With firstVisibleItem 3,
				// visibleItemCount 8, totalItemCount 11 and pageCount 3 > page 1, page becomes 2
				// and a fetch starts.
				if (firstVisibleItem + visibleItemCount >= totalItemCount && itemCount == totalItemCount
						&& pageCount > page) {
					RunLogCat.i(TAG, "onScroll====" + itemCount + "    " + pageCount + "    " + page);
					isLoading = true;
					page++;
					doQuery();
				}
			}
		}
	}

	@Override
	public void notifyEvent(EventType type, Object data, boolean isUploadError) {

		switch (type) {
			case EVENT_SHARE_RECORD_TWO_LIST:{
				RunLogCat.i(TAG, data + "======");
				ShareDetailTwoModule twoModule = ((ShareDetailTwoModule) data);
				// When data or its header is null, this branch posts no message.
				if (null == data || null == twoModule.root.responseHeader) {
					
				} else {
					if (twoModule.root.responseHeader.returnCode.equals("0")) {
						
						// This event carries one record, so a fresh one-item list is built from
						// it.
						this.shareRecordList = new ArrayList<shareDetailItem>();
						if (twoModule.root.shareDetailList != null) {
							shareDetailItem item = twoModule.root.shareDetailList.shareDetail;
							if (item != null) {
								// This event brings back a single record, which becomes the stored
								// list; the adapter appends it to the rows already shown.
								this.shareRecordList.add(item);
							}
						}
						this.shareCount = twoModule.root.shareTotal.totalCount;
						this.mMiCount = twoModule.root.shareTotal.totalRewardScores;
						this.mresponsePage = twoModule.root.responsePage;
						mHandler.sendEmptyMessage(MSG_RESULT_SHOW);
					} else {
						responseHeader rHeader = twoModule.root.responseHeader;
						mHandler.obtainMessage(MSG_QUERY_FAIL,rHeader).sendToTarget();
					}
				}
			}
			break;
			case EVENT_SHARE_RECORD_LIST: {
				RunLogCat.i(TAG, data + "======");
				ShareDetailModule module = ((ShareDetailModule) data); 
				// A null response or header posts MSG_QUERY_FAIL with no header, which mHandler
				// reports as a no-network failure.
				if (null == data || null == module.root.responseHeader) {
					mHandler.obtainMessage(MSG_QUERY_FAIL,null).sendToTarget();
				} else {
					if (module.root.responseHeader.returnCode.equals("0")) {
						
						if (module.root.shareDetailList != null) {
							// The stored list is replaced by this page only when the response
							// contains one.
							shareRecordList = module.root.shareDetailList.shareDetail;
						}
						this.shareCount = module.root.shareTotal.totalCount;
						this.mMiCount = module.root.shareTotal.totalRewardScores;
						this.mresponsePage = module.root.responsePage;
						mHandler.sendEmptyMessage(MSG_RESULT_SHOW);
					}else {
						responseHeader rHeader = module.root.responseHeader;
						mHandler.obtainMessage(MSG_QUERY_FAIL,rHeader).sendToTarget();
					}
				}
			}
				break;

			default:
				break;
		}
	}
	
	/**
	 * Created while the activity is constructed, so handleMessage runs on the main looper and may
	 * touch views.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_RESULT_SHOW: {
				findViewById(R.id.myshare_top_header).setVisibility(View.VISIBLE);
        pgsDialog.dismissAllowingStateLoss();
				// Fills the "$count" placeholder in the view's current text and colours the first
				// shareCount.length() characters orange. That lands on the number only when the
				// placeholder opens the text; e.g. "$count shares" with "12" gives "12 shares"
				// with "12" coloured.
				String currentStr = share_count_tv.getText().toString().replace("$count", shareCount);
				SpannableStringBuilder spanBuilder = new SpannableStringBuilder();
				spanBuilder.append(currentStr);
				spanBuilder.setSpan(new ForegroundColorSpan(Color.rgb(255, 129, 20)), 0, shareCount.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE); 
				share_count_tv.setText(spanBuilder);
				// The builder is emptied and reused for the reward-score line.
				spanBuilder.clear();
				currentStr = share_mi_count_tv.getText().toString().replace("$count", mMiCount);
				spanBuilder.append(currentStr);
				spanBuilder.setSpan(new ForegroundColorSpan(Color.rgb(255, 129, 20)), 0, mMiCount.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE); 
				share_mi_count_tv.setText(spanBuilder);
				// The header is updated even while finishing, but then the list is left alone.
				if (isFinishing()) {
					return;
				}
				if (shareRecordList != null && shareRecordList.size() > 0) {
					int total = mresponsePage.totalCount;
					// Rounds up: a total of 25 with count 10 gives 3 pages, and a total of 20
					// gives 2.
					if (total % count == 0) {
						pageCount = total / count;
					} else {
						pageCount = (total / count) + 1;
					}
					
					// The footer is added before the rows, so setShareRecordList can drop it again
					// when this was the last page.
					if(footer==null){
						addFooter();
					}	
					setShareRecordList(shareRecordList);
					Utils.setUpLoadWangDaParams(MyShareRecordActivity.this, "myshare_record_list_result_success", 
							ssid, "获取分享列表成功");
				} else {
					// An empty page keeps the list hidden and shows the no-record text instead.
					noShareRecord.setText(MyShareRecordActivity.this.getString(R.string.get_no_share_record));
					Utils.setUpLoadWangDaParams(MyShareRecordActivity.this, "myshare_record_list_result_success", 
							ssid, "获取分享列表成功");
				}
			}

				break;
			// Any failure reports the server's error message, or a no-network message when no
			// header came back, and closes the screen.
			case MSG_QUERY_FAIL: {
				pgsDialog.dismissAllowingStateLoss();
				Object extraObj = msg.obj;
				responseHeader rHeader = (responseHeader) extraObj;
				mCMCCManager.getCmccState().getHistoryRecordRes();
				ErrorLogModule errorLog = new ErrorLogModule();
				if(rHeader!=null){
					String returnCode = rHeader.returnCode;
					Utils.setUpLoadWangDaParams(MyShareRecordActivity.this, 
							"myshare_record_list_result_fail", 
							ssid, rHeader.errorMessage);
					ToastUtil.show(MyShareRecordActivity.this, rHeader.errorMessage);
					finish();
				}else{
					Utils.setUpLoadWangDaParams(MyShareRecordActivity.this, 
							"myshare_record_list_result_fail", 
							ssid, MyShareRecordActivity.this.getString(R.string.score_no_internet));
					ToastUtil.show(MyShareRecordActivity.this, MyShareRecordActivity.this.getString(R.string.score_no_internet));
					finish();
				}
			}
				break;

			default:
				break;
			}

		}
	};
	
	/**
	 * Holds the rows across pages; setShareRecordList appends each page, so earlier rows stay in
	 * place.
	 */
	class ShareAdapter extends BaseAdapter {
		private Context mContext = null;
		private List<shareDetailItem> itemList = new ArrayList<shareDetailItem>();

		public ShareAdapter(Context context) {
			mContext = context;
		}
		
		/**
		 * Replaces the backing list with the given one and refreshes.
		 */
		public void setListitem(List<shareDetailItem> itemList) {
			this.itemList = itemList;
			notifyDataSetChanged();
		}

		/**
		 * Appends every item of the page to the current list and refreshes once.
		 */
		public void addListitem(List<shareDetailItem> itemList) {
			Iterator<shareDetailItem> iterator=itemList.iterator();
			while (iterator.hasNext()) {
				 shareDetailItem ShareRecordModule = (shareDetailItem) iterator.next();
				this.itemList.add(ShareRecordModule);
			}
			notifyDataSetChanged();
		}
		
		@Override
		public int getCount() {
			return itemList.size();
		}

		@Override
		public Object getItem(int position) {
			return itemList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row ids are simply positions.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View historyView = null;
			shareDetailItem ShareRecordModule = itemList.get(position);
			if (convertView == null) {
				historyView = LayoutInflater.from(mContext).inflate(R.layout.share_record_item, null);
			} else {
				historyView = convertView;
			}

			TextView share_phone_num = (TextView) historyView.findViewById(R.id.share_phone_num);
			TextView share_time = (TextView) historyView.findViewById(R.id.share_time);
			TextView share_rewords = (TextView) historyView.findViewById(R.id.share_rewords);
			
			if(null != ShareRecordModule.mobileNo && !ShareRecordModule.mobileNo.equals("null")
					&& ShareRecordModule.mobileNo.length() >0){
				share_phone_num.setText(ShareRecordModule.mobileNo);
			}
			if(null != ShareRecordModule.shareTime && !ShareRecordModule.shareTime.equals("null")
					 && ShareRecordModule.shareTime.length() >0){
				// Cuts at the last colon, so "12:34:56" shows as "12:34"; the value must contain a
				// colon.
				String shareTime = ShareRecordModule.shareTime.substring(0, ShareRecordModule.shareTime.lastIndexOf(":"));
				share_time.setText(shareTime);
			}
			if(null != ShareRecordModule.rewardScore && !ShareRecordModule.rewardScore.equals("null")
					&& ShareRecordModule.rewardScore.length() >0){
				// The score is shown with a unit suffix appended.
				share_rewords.setText(ShareRecordModule.rewardScore + "米币");
			}
			return historyView;
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Tells the shared ShareRecordHelper instance to cancel when the screen is destroyed.
		ShareRecordHelper.getInstance(this).setCancel();
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
  
	}
}
