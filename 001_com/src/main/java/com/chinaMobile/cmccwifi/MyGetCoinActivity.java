/*
 * Lists energy-coin records for one of two kinds: earned coins when the "type" extra is 1,
 * exchanged coins otherwise. Records are loaded page by page through the manager. onCreate starts
 * the first query, and results come back through notifyEvent. notifyEvent only stores the response
 * in fields and posts a message to mHandler, so list, footer and dialog updates run on the main
 * thread. Scrolling to the end of a fully refreshed list increments page and fetches the next page
 * on a new thread, and each page is appended to the adapter. A failed query shows a toast, reports
 * the failure and closes the screen.
 */
package com.chinamobile.cmccwifi;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.chinamobile.cmccwifi.business.ShareRecordHelper;
import com.chinamobile.cmccwifi.datamodule.Account;
import com.chinamobile.cmccwifi.datamodule.BaseModule;
import com.chinamobile.cmccwifi.datamodule.ErrorLogModule;
import com.chinamobile.cmccwifi.datamodule.MiCoinDetailModule;
import com.chinamobile.cmccwifi.datamodule.MiCoinDetailTwoModule;
import com.chinamobile.cmccwifi.event.INetCallBack;
import com.chinamobile.cmccwifi.fragment.ProgressDialogFragment;
import com.chinamobile.cmccwifi.manager.CMCCApplication;
import com.chinamobile.cmccwifi.manager.CMCCManager;
import com.chinamobile.cmccwifi.utils.AccountHelper;
import com.chinamobile.cmccwifi.utils.RunLogCat;
import com.chinamobile.cmccwifi.utils.ToastUtil;
import com.chinamobile.cmccwifi.utils.Utils;
import com.chinamobile.cmccwifi.utils.WLANUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的能量币记录
 */
public class MyGetCoinActivity extends BaseActivity implements
		AbsListView.OnScrollListener, INetCallBack, View.OnClickListener {
	private String TAG = MyGetCoinActivity.class.getSimpleName();
	/**
	 * Page size passed by doQuery. It is also the divisor used to derive pageCount from the server
	 * total.
	 */
	private int count = 10;// 默认分页数量
	private int page = 1;// 当前的页码
	/**
	 * Reset to 10 by startQuery, then recomputed from the response total in the MSG_RESULT_SHOW
	 * branch.
	 */
	private int pageCount = 1;// 计算后的页码总数
	/**
	 * Holds only the latest page from notifyEvent. The adapter keeps the accumulated rows.
	 */
	List<MiCoinDetailModule.CoinDetail> coinRecordList = new ArrayList<MiCoinDetailModule.CoinDetail>();
	BaseModule.responsePage mresponsePage = null;
	/**
	 * Snapshot of the ListView count, footer included, taken after each append. onScroll compares
	 * it with totalItemCount so that no new page is requested before the previous one has been
	 * shown.
	 */
	private int itemCount;// 统计listview item数量
	private boolean isLoading = false;// 标志是否正在加载下一页
	private ListView coin_record_list_view;
	private TextView noCoinTv;
	private CMCCManager mCMCCManager;
	private ProgressDialogFragment pgsDialog;
	private View footer;
	private boolean isUseUmeng;
	private String ssid = "";
	private String phoneNum;
	public static final int MSG_RESULT_SHOW = 4;// 获取数据成功，显示UI
	public static final int MSG_QUERY_FAIL = 5;// 查询失败直接退出
	private int type = 0;//type==1，获取能量币，否则为兑换能量币
	private CoinAdapter CoinAdapter;
	private TextView myCoinTv;
	private TextView myCoinSrcTv;
	/**
	 * Created as an activity field on the main thread, so handleMessage runs there even when
	 * notifyEvent is called from the query thread.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_RESULT_SHOW:
				// The dialog is dismissed before the isFinishing check, so it closes even when the
				// screen is ending.
				pgsDialog.dismissAllowingStateLoss();
				if (isFinishing()) {
					return;
				}
				// An empty page gets a type-specific empty message and no footer.
				if (coinRecordList == null || coinRecordList.size()<=0) {
					if(type == 1){
						noCoinTv.setText(getString(R.string.get_no_get_coin_record));
					} else {
						noCoinTv.setText(getString(R.string.get_no_exchange_coin_record));
					}
					Utils.setUpLoadWangDaParams(
							MyGetCoinActivity.this,
							"myshare_record_list_result_success",
							ssid, "获取分享列表成功",
							phoneNum);
				} else {
					// Example with total 23 and count 10: 23 % 10 is 3, so pageCount is 23 / 10 +
					// 1 = 3. With total 20 it is exactly 2.
					int total = mresponsePage.totalCount;// 总记录数
					if (total % count == 0) {
						pageCount = total / count;// 根据总数和每页数量算出总页数
					} else {
						pageCount = total / count + 1;
					}
					// The footer is added only once and is removed again in setcoinRecordList when
					// the last page is reached.
					if (footer == null) {
						addFooter();
					}
					setcoinRecordList(coinRecordList);
					Utils.setUpLoadWangDaParams(
							MyGetCoinActivity.this,
							"myshare_record_list_result_success",
							ssid, "获取分享列表成功",
							phoneNum);
				}
				break;
			case MSG_QUERY_FAIL:
				pgsDialog.dismissAllowingStateLoss();
				// msg.obj is null when the response or its header was missing, and non-null when
				// the server returned an error code.
				BaseModule.responseHeader rHeader = (BaseModule.responseHeader) msg.obj;
				mCMCCManager.getCmccState().getHistoryRecordRes();
				ErrorLogModule mErrorLogModule = new ErrorLogModule();
				if (rHeader != null) {
					String errcode = rHeader.returnCode;
					Utils.setUpLoadWangDaParams(
							MyGetCoinActivity.this,
							"myshare_record_list_result_fail",
							ssid, rHeader.errorMessage,
							phoneNum);
					ToastUtil.show(MyGetCoinActivity.this,
							rHeader.errorMessage);
				} else {
					// Without a header there is no server message, so the no-internet string is
					// both reported and shown.
					Utils.setUpLoadWangDaParams(
							MyGetCoinActivity.this,
							"myshare_record_list_result_success",
							ssid,
							getString(R.string.score_no_internet),
							phoneNum);
					ToastUtil.show(MyGetCoinActivity.this,
							getString(R.string.score_no_internet));
				}
				// Every failure, including one on a later page, closes the screen.
				finish();
				break;
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_my_get_coin);
		mCMCCManager = ((CMCCApplication) getApplication()).getCMCCManager();
		// Without a manager nothing can be queried, so the screen closes before any views are
		// wired. onResume repeats this check.
		if (mCMCCManager == null) {
			finish();
		} else {
			myCoinSrcTv = (TextView) findViewById(R.id.activity_my_coin_src_tv);
			myCoinTv = (TextView) findViewById(R.id.activity_my_coin_src_coin);
			// Default 0 selects the exchange texts. Only the value 1 selects the earned-coin
			// texts.
			type = getIntent().getIntExtra("type",0);
			if(type==1){
				myCoinSrcTv.setText(getString(R.string.activity_coin_src));
				myCoinTv.setText(getString(R.string.activity_get_coin));
				setTitleText(getString(R.string.activity_coin_record));
			}else{
				myCoinSrcTv.setText(getString(R.string.activity_exchange_coin_src));
				myCoinTv.setText(getString(R.string.activity_exchange_coin));
				setTitleText(getString(R.string.activity_coin_exchange_record));
			}
			ssid = WLANUtils.getConnectedAP(this);
			pgsDialog = new ProgressDialogFragment();
			Bundle bundle = new Bundle();
			bundle.putString("tips", getString(R.string.please_wait));
			pgsDialog.setArguments(bundle);
			noCoinTv = (TextView) findViewById(R.id.no_coin_record);
			coin_record_list_view = (ListView) findViewById(R.id.coin_record_list_view);
			initBackBtn();
			coin_record_list_view.setOnScrollListener(this);
			startQuery();
			// 获取账号信息，用于上报
			Account account = AccountHelper.getInstance(MyGetCoinActivity.this)
					.getAccount(5);
			phoneNum = account.getName();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (isUseUmeng == true) {
			MobclickAgent.onPause(this);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mCMCCManager == null) {
			finish();
		} else {
			if (mCMCCManager != null) {
				// Re-read on every resume, so a change to the preference takes effect the next
				// time the screen comes back. Only the exact string "1" enables the analytics
				// agent.
				isUseUmeng = "1"
						.equals(mCMCCManager.getMperferce().use_umeng) ? true
						: false;
			}
			if (isUseUmeng == true) {
				MobclickAgent.onResume(this);
			}
		}
	}

	/**
	 * 启动查询
	 */
	private void startQuery() {
		// Resets all paging state, including any footer left from an earlier load, so a query
		// starts from page 1.
		if(footer!=null){
			coin_record_list_view.removeFooterView(footer);
			footer=null;
		}
		// The first request passes pageCount, set here to 10, in the argument position that
		// doQuery fills with count.
		pageCount = 10;
		page = 1;
		itemCount = 0;
		coin_record_list_view.setVisibility(View.GONE);
		noCoinTv.setVisibility(View.VISIBLE);
		mCMCCManager.queryCoinRecordList("wlan.10086.cn", this, this,type,
				page, pageCount);
		// Either branch of mHandler dismisses this dialog.
		pgsDialog.show(getSupportFragmentManager(),
				ProgressDialogFragment.class.getSimpleName());
		coin_record_list_view.setVisibility(View.GONE);
		noCoinTv.setVisibility(View.VISIBLE);
	}

	/** 关联listview与模型列表 
	 * @param coinRecordList*/
	private void setcoinRecordList(List<MiCoinDetailModule.CoinDetail> coinRecordList) {
		coin_record_list_view.setVisibility(View.VISIBLE);
		noCoinTv.setVisibility(View.GONE);
		// The adapter is created lazily on the first result, which also sets the selector and
		// fading edge once.
		if (CoinAdapter == null) {
			CoinAdapter = new CoinAdapter(this);
			coin_record_list_view.setSelector(R.drawable.list_selector);
			coin_record_list_view.setAdapter(CoinAdapter);
			coin_record_list_view.setVerticalFadingEdgeEnabled(false);
		}
		// A non-null page is appended after earlier pages. A null page replaces the adapter's list
		// with an empty one.
		if (coinRecordList != null) {
			CoinAdapter.addListitem(coinRecordList);
		} else {
			List<MiCoinDetailModule.CoinDetail> alist = new ArrayList<MiCoinDetailModule.CoinDetail>();
			CoinAdapter.setListitem(alist);
		}
		// getCount includes the footer. onScroll's totalItemCount includes it as well, so the two
		// numbers are comparable.
		itemCount = coin_record_list_view.getCount();// 统计listview item数量
		// Example: a total of 7 gives pageCount 1, which equals page 1, so the footer added just
		// before this call is removed straight away.
		if (pageCount == page) {// 最后一页后，取消listview的footer
			if(footer!=null){
				coin_record_list_view.removeFooterView(footer);
				footer = null;
			}
		}
		// This is where the loading flag set by onScroll is cleared, re-arming pagination.
		isLoading = false;
	}

	/** 做远程请求 */
	private void doQuery() {
		// The query runs off the main thread. Its result reaches the UI only through notifyEvent
		// posting to mHandler.
		Thread queryThread = new Thread() {
			@Override
			public void run() {
				mCMCCManager.queryCoinRecordList("wlan.10086.cn", MyGetCoinActivity.this,
						MyGetCoinActivity.this,type, page, count);
			}
		};
		queryThread.start();
	}

	/** 添加footer */
	protected void addFooter() {
		footer = LayoutInflater.from(this).inflate(R.layout.footer, null);
		TextView loading_msg = (TextView) footer.findViewById(R.id.loading_msg);
		loading_msg.setText(R.string.activity_coin_record_more);
		coin_record_list_view.addFooterView(footer);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// A load fires only when all of these hold: no load is running, the list has rows, the
		// last row is visible, the list has been refreshed since the last load, and pages remain.
		// Example: with pageCount 3 and page 3, no request is made.
		if (!isLoading && totalItemCount != 0
				&& (firstVisibleItem + visibleItemCount >= totalItemCount)
				&& itemCount == totalItemCount && pageCount > page) {
			RunLogCat.i(TAG, "onScroll====" + itemCount + "    " + pageCount
					+ "    " + page);
			isLoading = true;// 正在加载
			page++;// switch to next page
			doQuery();// 做远程请求
		}
	}

	@Override
	public void notifyEvent(ShareRecordHelper.EventType type, Object data2, boolean isUploadError) {
		switch (type) {
		case EVENT_GET_COIN_LIST:
			RunLogCat.i(TAG, data2 + "======");
			MiCoinDetailModule module = (MiCoinDetailModule) data2;
			if (data2 != null && module.root.responseHeader != null) {
				// A return code of "0" means success. Any other code sends the header to the
				// failure branch.
				if (module.root.responseHeader.returnCode.equals("0") ) { // result
					if(module.root.detailList != null){
						coinRecordList = module.root.detailList.detail;
					}
					mresponsePage=module.root.responsePage;
					mHandler.sendEmptyMessage(MSG_RESULT_SHOW);
				} else {// 查询失败直接退出
					BaseModule.responseHeader rHeader = module.root.responseHeader;
					mHandler.obtainMessage(MSG_QUERY_FAIL, rHeader)
							.sendToTarget();
				}
			} else {
				mHandler.obtainMessage(MSG_QUERY_FAIL, null).sendToTarget();
			}
			break;
	
		// This response form carries its own response header and page info, handled like the list
		// form above.
		case EVENT_GET_COIN_TWO_LIST:
			RunLogCat.i(TAG, data2 + "======");
			MiCoinDetailTwoModule twoModule = (MiCoinDetailTwoModule) data2;
			if (data2 != null && twoModule.root.responseHeader != null) {
				if (twoModule.root.responseHeader.returnCode.equals("0") ) { // result
					if(twoModule.root.detailList != null){
						// This response carries a single detail, which replaces coinRecordList
						// as a one-item list.
						MiCoinDetailModule.CoinDetail item = twoModule.root.detailList.detail;
						if(item != null){
							coinRecordList = new ArrayList<MiCoinDetailModule.CoinDetail>();
							coinRecordList.add(item);
						}
					}
					mresponsePage=twoModule.root.responsePage;
					mHandler.sendEmptyMessage(MSG_RESULT_SHOW);
				} else {// 查询失败直接退出
					BaseModule.responseHeader rHeader = twoModule.root.responseHeader;
					mHandler.obtainMessage(MSG_QUERY_FAIL, rHeader)
							.sendToTarget();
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

		// Cancels pending work in the shared helper when the screen is destroyed.
		ShareRecordHelper.getInstance(MyGetCoinActivity.this).setCancel();
	}

	/**
	 * @Description:能量币记录适配器
	 */
	class CoinAdapter extends BaseAdapter {
		private Context mContext = null;
		/**
		 * Accumulates rows across pages. setListitem replaces it and addListitem appends to it.
		 */
		private List<MiCoinDetailModule.CoinDetail> itemList = new ArrayList<MiCoinDetailModule.CoinDetail>();



		public CoinAdapter(Context context) {
			this.mContext = context;
		}

		/**
		 * 设置适配器
		 * 
		 * @param list
		 */
		public void setListitem(List<MiCoinDetailModule.CoinDetail> list) {
			// The given list becomes the adapter's backing list itself, not a copy of it.
			itemList = list;
			notifyDataSetChanged();
		}

		/**
		 * 添加item
		 * 
		 * @param list
		 */
		public void addListitem(List<MiCoinDetailModule.CoinDetail> list) {
			for (MiCoinDetailModule.CoinDetail ShareRecordModule : list) {
				itemList.add(ShareRecordModule);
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
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			MiCoinDetailModule.CoinDetail coinDetail = itemList.get(position);
			// Row views are inflated only when no recycled view is offered. Otherwise the cached
			// holder is reused.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.activity_my_coin_item, null);
				holder = new ViewHolder();
				holder.tv_coin_des = (TextView) convertView
						.findViewById(R.id.tv_coin_des);
				holder.tv_coin_time = (TextView) convertView
						.findViewById(R.id.tv_coin_time);
				holder.tv_coin_count = (TextView) convertView
						.findViewById(R.id.tv_coin_count);
				holder.iv_coin_img = (ImageView) convertView
						.findViewById(R.id.iv_coin_icon);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Colour and icon are reset on every bind, because a recycled row may still carry
			// settings from an earlier bind.
			if (type == 1) {
				ColorStateList csl = (ColorStateList) getResources().getColorStateList(R.color.score_exchange_one_btn_text_color_selector);
				holder.tv_coin_count.setTextColor(csl);
				holder.iv_coin_img.setBackgroundResource(R.drawable.coin_ico);
			} else {
				holder.tv_coin_count.setTextColor(Color.parseColor("#08B3F1"));
				holder.iv_coin_img.setBackgroundResource(R.drawable.exchange_ico);
			}
			// An empty value, or the literal string "null" from the server, counts as absent. The
			// view then shows empty text.
			if (coinDetail.activityDesc != null &&
					!coinDetail.activityDesc.equals("null")
					&& coinDetail.activityDesc.length() > 0) {
				holder.tv_coin_des.setText(coinDetail.activityDesc);
			} else {
				holder.tv_coin_des.setText("");
			}
			if (coinDetail.activityTime != null &&
					!coinDetail.activityTime.equals("null") && 
					coinDetail.activityTime.length() > 0) {
				String shareTime = coinDetail.activityTime;
				holder.tv_coin_time.setText(shareTime);
			} else {
				holder.tv_coin_time.setText("");
			}
			if (coinDetail.scoreCount != null &&
					!coinDetail.scoreCount.equals("null") 
					&& coinDetail.scoreCount.length() > 0) {
				// Example: with type 1 a scoreCount of "5" shows "+5". Otherwise it shows "-5".
				if (type == 1) {
					holder.tv_coin_count.setText("+" + coinDetail.scoreCount);
				} else {
					holder.tv_coin_count.setText("-" + coinDetail.scoreCount);
				}
			} else {
				holder.tv_coin_count.setText("");
			}
			
			return convertView;
		}

	}

	/**
	 * Caches a row's child views so that getView does not search for them again on each bind.
	 */
	class ViewHolder {
		TextView tv_coin_des;
		TextView tv_coin_time;
		TextView tv_coin_count;
		ImageView iv_coin_img;
	}

	@Override
	public void onClick(View v) {
		// No view ids are handled, so clicks have no effect.
		switch (v.getId()) {
		}

	}
}
