/*
 * Lists the user's lottery winnings page by page and opens a detail screen when an entry is
 * tapped. loadFirstPage and loadNextPage call CMCCManager.queryLotteryDrawList on a new thread,
 * and the result comes back to the main thread through handler. On success, handler works out
 * pageCount from the total, adds the "load more" footer and passes the rows to refreshList.
 * onScroll requests the next page when the list reaches its end. It is guarded by the loading
 * flag, the itemCount snapshot and pageCount.
 */
package com.chinamobile.cmccwifi.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.chinamobile.cmccwifi.activity.BaseActivity;
import com.chinamobile.cmccwifi.datamodule.LotteryDrawListModule;
import com.chinamobile.cmccwifi.datamodule.ResponsePageModule;
import com.chinamobile.cmccwifi.response.LotteryDrawListXmlHandler;
import com.chinamobile.cmccwifi.response.ResponseHeader;
import com.chinamobile.cmccwifi.fragment.ProgressDialogFragment;
import com.chinamobile.cmccwifi.manager.CMCCManager;
import com.chinamobile.cmccwifi.utils.LogUtil2;
import com.chinamobile.cmccwifi.utils.WindowUtils;
import com.chinamobile.cmccwifi.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 彩票中奖列表界面
 * 
 */
public class WinningRecordActivity extends BaseActivity implements AbsListView.OnScrollListener {

	private String tag = WinningRecordActivity.class.getSimpleName();

	// 每页条数
	private int pageSize = 10;
	// 当前的页码
	private int pageIndex = 1;
	// 总页数
	private int pageCount = 1;
	// 分页信息
	ResponsePageModule pageInfo = null;

	/**
	 * loading is set to true in onScroll before a next-page request and is cleared only at the end
	 * of refreshList.
	 */
	private boolean loading = false; // 获取数据中标识
	private LayoutInflater inflater;
	private View footerView;
	private TextView emptyView;
	List<LotteryDrawListModule> lotteryList = new ArrayList<LotteryDrawListModule>();
	private ListView listView;
	private WinningRecordAdapter adapter;
	/**
	 * itemCount is listView.getCount() as of the last refresh, which includes the footer. onScroll
	 * compares it with totalItemCount so that the same end-of-list position cannot request a page
	 * twice.
	 */
	private int itemCount;
	private CMCCManager manager;
	private ProgressDialogFragment loadingDialog;

	/**
	 * 初始化界面
	 */

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		WindowUtils.applyWindowStyle(this);
		setContentView(R.layout.activity_winning_record);
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		listView = (ListView) findViewById(R.id.lotterydraw_list);
		manager = ((CMCCApplication) getApplication()).getCMCCManager();
		// Without a manager no query can run, so the screen closes at once.
		if (manager == null) {
			finish();
			return;
		}
		emptyView = (TextView) findViewById(R.id.lottery_record_fail);
		setTitleText("中奖记录");
		initBackBtn();
		pageInfo = new ResponsePageModule();
		// The dialog is prepared once here and shown by loadFirstPage. handler dismisses it on
		// both success and failure.
		loadingDialog = new ProgressDialogFragment();
		Bundle tipsBundle = new Bundle();
		tipsBundle.putString("tips", getString(R.string.please_wait));
		loadingDialog.setArguments(tipsBundle);
		listView.setOnScrollListener(this);
		loadFirstPage();
	}

	/**
	 * 添加列表底部加载更多提示
	 */

	protected void addFooter() {
		footerView = LayoutInflater.from(this).inflate(R.layout.footer, null);
		TextView header = (TextView) footerView.findViewById(R.id.loading_msg);
		header.setText(R.string.more_lotterydraw_record_list);
		listView.addFooterView(footerView);
	}

	/**
	 * 滚动监听
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Example: a page of 10 rows plus the footer gives totalItemCount 11. With
		// firstVisibleItem 5 and 6 rows visible, 11 >= 11 holds. itemCount is 11 and pageCount 3
		// is greater than pageIndex 1, so page 2 is requested. After that page arrives, itemCount
		// becomes 21 and the check waits for the new end.
		if (!loading
				&& totalItemCount != 0
				&& (firstVisibleItem + visibleItemCount) >= totalItemCount 	// 用于判断是否属于滑动至底部
				&& itemCount == totalItemCount && pageCount > pageIndex) // 此判断是用于避免多次加载同一页数据
		{
			LogUtil2.logInfo(tag, "onScroll====" + itemCount + "    " + pageCount + "    " + pageIndex);

			loading = true;
			// pageIndex is advanced before the thread starts, and the thread reads the field when
			// it runs.
			pageIndex = pageIndex + 1;
			loadNextPage();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	/**
	 * 加载下一页数据
	 */
	private void loadNextPage() {
		new Thread() {
			@Override
			public void run() {
				// This runs off the main thread. The outcome comes back as a message to handler.
				manager.queryLotteryDrawList("wlan.operator.example", handler, WinningRecordActivity.this, pageIndex, pageSize);
			}
		}.start();
	}

	/**
	 * 刷新列表
	 * 
	 * @param lotteryDrawListModules
	 *            彩票列表数据
	 */
	private void refreshList(List<LotteryDrawListModule> lotteryDrawListModules) {
		// refreshList is reached only from the success branch of handler, so it runs on the main
		// thread.
		listView.setVisibility(View.VISIBLE);
		emptyView.setVisibility(View.GONE);
		if (adapter == null) {
			adapter = new WinningRecordAdapter(this);
			listView.setSelector(R.drawable.list_selector);
			listView.setAdapter(adapter);
			listView.setVerticalFadingEdgeEnabled(false);
		}
		if (listView != null) {
			// Rows are appended, so successive pages build up in the adapter's list.
			adapter.appendData(lotteryDrawListModules);
		} else {
			adapter.setData(new ArrayList<LotteryDrawListModule>());
		}
		// The count is read after appending while the footer is still attached, so it includes the
		// footer row.
		itemCount = listView.getCount();
		// 是否是最后一页
		if (pageCount == pageIndex && footerView != null) {
			listView.removeFooterView(footerView);
			footerView = null;
		}
		loading = false;
	}

	/**
	 * 加载第一页彩票列表
	 */
	private void loadFirstPage() {
		// 重新加载前去掉footerView
		if (footerView != null) {
			listView.removeFooterView(footerView);
			footerView = null;
		}

		// pageCount stays 10 until the first successful response recomputes it from the total.
		pageCount = 10;
		pageIndex = 1;
		itemCount = 0;
		listView.setVisibility(View.GONE);
		new Thread() {

			@Override
			public void run() {

				manager.queryLotteryDrawList("wlan.operator.example", handler, WinningRecordActivity.this, pageIndex, pageSize);
			}
		}.start();
		// The dialog is shown after the thread has started. Its tag is the dialog class's simple
		// name.
		loadingDialog.show(getSupportFragmentManager(), ProgressDialogFragment.class.getSimpleName());
		listView.setVisibility(View.GONE);
	}

	/**
	 * 彩票列表适配器
	 * 
	 */
	class WinningRecordAdapter extends BaseAdapter {
		private Context context = null;
		/**
		 * items starts as the adapter's own list. setData replaces it with the caller's list
		 * object.
		 */
		private List<LotteryDrawListModule> items = new ArrayList<LotteryDrawListModule>();

		public WinningRecordAdapter(Context context) {
			this.context = context;
		}

		/**
		 * 设置初始列表数据
		 */
		public void setData(List<LotteryDrawListModule> lotteryDrawListModules) {
			items = lotteryDrawListModules;
			notifyDataSetChanged();
		}

		/**
		 * 追加更多的列表数据
		 */
		public void appendData(List<LotteryDrawListModule> lotteryDrawListModules) {
			for (LotteryDrawListModule lotteryDraw : lotteryDrawListModules) {
				items.add(lotteryDraw);
			}
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int li) {
			return items.get(li);
		}

		@Override
		public long getItemId(int li) {
			return li;
		}

		@Override
		public View getView(int li, View convertView, ViewGroup viewGroup) {
			if (convertView == null) {
				// A recycled row is reused when one is supplied. Its texts are rebound on every
				// call, except that a null item leaves the previous texts in place.
				convertView = inflater.inflate(R.layout.item_winning_record, null);
			}
			final LotteryDrawListModule item = items.get(li);
			TextView lotteryDraw_Tittle = (TextView) convertView.findViewById(R.id.lotteryDraw_Tittle);
			TextView lotteryDraw_Ticket = (TextView) convertView.findViewById(R.id.lotteryDraw_Ticket);
			TextView lotteryDraw_Active_Time = (TextView) convertView.findViewById(R.id.lotteryDraw_Active_Time);
			if (item != null) {
				lotteryDraw_Tittle.setText(item.getActivityName());
				lotteryDraw_Ticket.setText(item.getAwardDetail());
				lotteryDraw_Active_Time.setText(item.getActivityTime());
			}
			// Each bind creates a new listener that captures this position's item, so a recycled
			// row always opens the entry it currently shows.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					Intent i = new Intent(WinningRecordActivity.this, WinningRecordDetailsActivity.class);
					Bundle bundle = new Bundle();
					// The entry is sent as a Serializable under "lotteryDrawModule", which is the
					// key WinningRecordDetailsActivity checks first.
					bundle.putSerializable("lotteryDrawModule", item);
					i.putExtras(bundle);
					startActivity(i);
				}

			});
			return convertView;
		}
	}

	/**
	 * The handler is created while the activity is being constructed on the main thread, so
	 * handleMessage runs on the UI thread and can touch views.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				LotteryDrawListXmlHandler mLotteryDrawListXmlHandler = (LotteryDrawListXmlHandler) msg.obj;
				pageInfo = mLotteryDrawListXmlHandler.getPage();
				lotteryList = mLotteryDrawListXmlHandler.getDetailList();
				loadingDialog.dismissAllowingStateLoss();
				// 异常处理
				if (isFinishing() || lotteryList == null || lotteryList.size() <= 0) {
					return;
				}
				int totalCount = pageInfo.getTotalCount();
				// This is ceiling division. 25 rows gives 25/10 = 2 with remainder 5, so pageCount
				// is 3; 20 rows gives exactly 2.
				if (totalCount % pageSize == 0) {
					pageCount = totalCount / pageSize;
				} else {
					pageCount = totalCount / pageSize + 1;
				}
				// The footer is added before refreshList, so the itemCount taken there already
				// counts it.
				if (footerView == null)
					addFooter();
				refreshList(lotteryList);
				break;
			case 2:
				loadingDialog.dismissAllowingStateLoss();
				// If a ResponseHeader is attached, its error message is shown. A null obj gets the
				// generic no-network tip.
				if (msg.obj != null) {
					ResponseHeader header = (ResponseHeader) msg.obj;
					ToastUtil.showShortTip(WinningRecordActivity.this, header.getErrorMessage());
					return;
				}
				ToastUtil.showShortTip(WinningRecordActivity.this, getString(R.string.score_no_internet));
				break;

			default:
				break;
			}
		}
	};
}
