/*
 * Shows a paged list of coin records: coins earned when the "type" extra is 1, coin exchanges for
 * any other value, both fetched through CMCCManager.queryCoinRecordList. onCreate runs initData
 * before assignViews because assignViews reads coinType to pick labels, and only then requests the
 * first page. Results arrive in notifyEvent, which stores the rows and page info in fields and
 * posts message 4 or 5 to handler. On the main thread, handler works out totalPages, attaches the
 * "more" footer and appends rows through showList. Scrolling to the end makes onScroll advance
 * currentPage and call requestNextPage, with loading and loadedCount keeping a single request in
 * flight.
 */
package com.chinamobile.cmccwifi.activity;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.chinamobile.cmccwifi.manager.CMCCApplication;
import com.chinamobile.cmccwifi.R;
import com.chinamobile.cmccwifi.callback.ShareRecordListener;
import com.chinamobile.cmccwifi.business.ShareRecordHelper;
import com.chinamobile.cmccwifi.datamodule.Account;
import com.chinamobile.cmccwifi.datamodule.MiCoinDetailModule;
import com.chinamobile.cmccwifi.datamodule.MiCoinDetailModule.DetailListBean.DetailBean;
import com.chinamobile.cmccwifi.datamodule.MiCoinDetailModule.ResponseHeaderBean;
import com.chinamobile.cmccwifi.datamodule.MiCoinDetailModule.ResponsePageBean;
import com.chinamobile.cmccwifi.fragment.ProgressDialogFragment;
import com.chinamobile.cmccwifi.manager.CMCCManager;
import com.chinamobile.cmccwifi.manager.PerferceConfiger;
import com.chinamobile.cmccwifi.utils.LogUtil2;
import com.chinamobile.cmccwifi.utils.WindowUtils;
import com.chinamobile.cmccwifi.utils.ToastUtil;
import com.chinamobile.cmccwifi.utils.CmccWifiUtils;
import com.chinamobile.cmccwifi.utils.WifiUtils;
import com.chinamobile.cmccwifi.utils.AccountProvider;

import java.util.ArrayList;
import java.util.List;

/**我的金币、个人中心的划币记录
 */

public class MyGetCoinActivity extends BaseActivity implements View.OnClickListener,AbsListView.OnScrollListener,ShareRecordListener{
	private TextView srcText;	//币源
	private TextView coinText;	//金币/划币
	private TextView noRecordText;
	private ListView recordListView;
	private String tag = MyGetCoinActivity.class.getSimpleName();
	private PerferceConfiger preferenceConfiger;
	private ProgressDialogFragment progressDialog;
	/**
	 * Rows asked for on each later page, and the divisor used to turn the server's total count
	 * into totalPages.
	 */
	private int pageSize = 10;
	/**
	 * One-based page number: reset to 1 by requestRecords and incremented by onScroll just before
	 * requestNextPage reads it.
	 */
	private int currentPage=1;
	/**
	 * Holds only the rows of the latest response, written by notifyEvent and read by handler case
	 * 4; the adapter keeps the running list.
	 */
	List<DetailBean>coinDetails=new ArrayList<MiCoinDetailModule.DetailListBean.DetailBean>();
	private ResponsePageBean responsePage;
	private CoinRecordAdapter adapter;
	/**
	 * Non-null only while the "load more" footer is attached; addFooter sets it and showList
	 * clears it on the last page.
	 */
	private View footerView;
	/**滚动到底部自动添加页面的结果总数 */
	private int loadedCount;
	/**总页数 */
	private int totalPages=1;
	/**正在请求数据*/
	private boolean loading=false;
	private CMCCManager cmccManager;
	private Account account;
	/**
	 * Filled with the connected SSID in initData and sent as the first field of every reported
	 * event.
	 */
	private String userId="";
	/**记录类型，1为获取金币记录，其他为兑换记录*/
	private int coinType=0;
	/**用户名*/
	private String userName;
	/**
	 * Must run after initData, because coinType is still 0 until then and every record would get
	 * the exchange labels.
	 */
	@Override
	protected void assignViews() {
		super.assignViews();
		srcText = (TextView) findViewById(R.id.activity_my_coin_src_tv);
		coinText = (TextView) findViewById(R.id.activity_my_coin_src_coin);
		noRecordText = (TextView) findViewById(R.id.no_coin_record);
		recordListView= (ListView) findViewById(R.id.coin_record_list_view);
		if (coinType==1) {
			srcText.setText(getString(R.string.activity_coin_src));
			coinText.setText(getString(R.string.activity_get_coin));
			setTitleText(getString(R.string.activity_coin_record));
		}else {
			srcText.setText(getString(R.string.activity_exchange_coin_src));
			coinText.setText(getString(R.string.activity_exchange_coin));
			setTitleText(getString(R.string.activity_coin_exchange_record));
		}
		recordListView.setOnScrollListener(this);

	}
	@Override
	protected void initData() {
		super.initData();
		// The "type" extra decides labels, icons, colours and the sign of amounts everywhere else;
		// it defaults to 0, which means exchange records.
		coinType = getIntent().getIntExtra("type",0);
		cmccManager = ((CMCCApplication) getApplication()).getCmccManager();
		userId = WifiUtils.getConnectedSsid(MyGetCoinActivity.this);
		progressDialog= new ProgressDialogFragment();
		// With no manager the activity finishes before preferences and account are read, and
		// onCreate then skips requestRecords.
		if (cmccManager == null) {
			finish();
			return;
		}
		preferenceConfiger = cmccManager.getMperferce();
		Bundle arguments = new Bundle();
		arguments.putString("tips", getString(R.string.please_wait));
		progressDialog.setArguments(arguments);
		account = AccountProvider.getInstance(this).getAccountOfType(5);
		userName= account.getName();

	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The title feature is requested before setContentView, because Android refuses window
		// features once content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		WindowUtils.setupWindow(MyGetCoinActivity.this);
		setContentView(R.layout.activity_my_get_coin);

		initData();
		assignViews();
		initBackBtn();
		if (cmccManager != null) {
			requestRecords();
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		if (cmccManager == null) {
			finish();
			return;
		}
	}
	@Override
	public void onClick(View v) {
		v.getId();
	}



	/**请求分享记录*/
	private void requestRecords() {
		//初始化footer
		if(footerView!=null){
			recordListView.removeFooterView(footerView);
			footerView=null;
		}
		// Resets paging before the first query; totalPages starts at 10 until handler replaces it
		// with the value derived from the server's count.
		totalPages=10;
		currentPage=1;
		loadedCount=0;
		recordListView.setVisibility(View.GONE);
		noRecordText.setVisibility(View.VISIBLE);
		//查询金币列表
		cmccManager.queryCoinRecordList("portal.example",
				cmccManager, MyGetCoinActivity.this, MyGetCoinActivity.this,coinType,currentPage,totalPages);
		// Shown after the query is issued; handler dismisses it for both the success and failure
		// messages.
		progressDialog.show(getSupportFragmentManager(),
				ProgressDialogFragment.class.getSimpleName());
		recordListView.setVisibility(View.GONE);
		noRecordText.setVisibility(View.VISIBLE);
	}

	/**初始化分享记录列表*/
	private void showList(List<DetailBean> coinRecordList) {
		recordListView.setVisibility(View.VISIBLE);
		noRecordText.setVisibility(View.GONE);
		if (adapter == null) {
			adapter = new CoinRecordAdapter(MyGetCoinActivity.this);
			recordListView.setSelector(R.drawable.list_selector);
			recordListView.setAdapter(adapter);
			recordListView.setVerticalFadingEdgeEnabled(false);
		}
		if (coinRecordList != null) {

			// Each page is appended to the earlier ones; a null list instead resets the adapter to
			// an empty list.
			adapter.appendData(coinRecordList);

		} else {
			adapter.setData(new ArrayList<DetailBean>());
		}
		// The list count includes the footer, so with 10 rows and the footer it is 11, matching
		// the totalItemCount that onScroll later compares it to.
		loadedCount=recordListView.getCount();
		//判断当前页是否是最后一页
		if(totalPages==currentPage&&footerView!=null){
			recordListView.removeFooterView(footerView);
			footerView=null;//移除footerview
		}
		// Clearing the flag only after the rows are shown lets onScroll start the next request.
		loading=false;
	}
	/**
	 * Runs the query on a new thread with pageSize, reading the currentPage that onScroll has
	 * already advanced; the reply comes back through notifyEvent.
	 */
	private void requestNextPage(){
		new Thread(){
			@Override
			public void run() {
				cmccManager.queryCoinRecordList("portal.example", cmccManager, MyGetCoinActivity.this,
						MyGetCoinActivity.this, coinType,currentPage, pageSize);
			}
		}.start();
	}
	/**
	 * Called from handler before showList, so the footer is already counted when loadedCount is
	 * taken.
	 */
	protected void addFooter() {
		//添加到底部加载更多
		footerView=LayoutInflater.from(MyGetCoinActivity.this).inflate( R.layout.footer, null);
		TextView loadingTextView=(TextView) footerView.findViewById(R.id.loading_msg);
		loadingTextView.setText(R.string.activity_coin_record_more);
		recordListView.addFooterView(footerView);
	}
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}
	/**
	 * A new page is requested only when no request is running, the list is non-empty, the last row
	 * is visible and every loaded item is counted; for example, 25 records give 3 pages, so pages
	 * 2 and 3 are fetched this way.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
						 int totalItemCount) {
		//开始请求下一页数据
		if(!loading&&totalItemCount!=0&&firstVisibleItem+visibleItemCount>=totalItemCount&&loadedCount==totalItemCount){
			//判断总页数是否大于当前页
			if(totalPages>currentPage){
				LogUtil2.logInfo(tag, "onScroll===="+loadedCount+"    "+totalPages+"    "+currentPage);
				loading=true;
				currentPage++;

				requestNextPage();
			}
		}

	}
	/**
	 * Hands results to handler so that views are touched only in handleMessage; null data or a
	 * missing header posts message 5 with no header, which handler treats as no network.
	 */
	@Override
	public void notifyEvent(ShareRecordHelper.ShareEvent event, Object data, boolean cancel) {
		switch (event) {
			case EVENT_GET_COIN_LIST:
				LogUtil2.logInfo(tag, data+"======");
				// Casting null is allowed in Java, so the null check after this cast still covers
				// missing data.
				MiCoinDetailModule mCoinDetailModule=(MiCoinDetailModule) data;
				if(data==null||mCoinDetailModule.getResponseHeader()==null){
					handler.obtainMessage(5, null).sendToTarget();
				} else {
					// A return code of "0" is success; any other code forwards the header so
					// handler can show its error message.
					if (mCoinDetailModule.getResponseHeader().getReturnCode().equals("0")) {
						if (mCoinDetailModule.getDetailList()!=null){
							coinDetails=mCoinDetailModule.getDetailList().getDetail();
							LogUtil2.logInfo(tag,"coinRecordList size ### " + coinDetails.size());
						}

						responsePage=mCoinDetailModule.getResponsePage();
						handler.sendEmptyMessage(4);
					} else {
						ResponseHeaderBean responseHeader =mCoinDetailModule.getResponseHeader();
						handler.obtainMessage(5, responseHeader).sendToTarget();
					}
				}
				break;

			default:
				break;
		}
	}
	/**
	 * Created on the activity's main thread, so handleMessage runs there and can touch views.
	 */
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 4:
					// Allows state loss because the reply can arrive after the activity has saved
					// its state.
					progressDialog.dismissAllowingStateLoss();
					if (isFinishing()) {
						return;
					}
					if (coinDetails!=null
							&& coinDetails.size()>0) {
						// Rounds up: a total of 25 with a page size of 10 gives 3 pages, and a
						// total of 20 gives 2.
						int totalCount = responsePage.getTotalCount();
						if(totalCount%pageSize==0) {
							totalPages=totalCount/pageSize;
						}else {
							totalPages=totalCount/pageSize+1;
						}
						// The footer is attached before showList so that loadedCount includes it;
						// showList removes it again when this page is the last one.
						if (footerView==null) {
							addFooter();
						}
						showList(coinDetails);
						CmccWifiUtils.reportEvent(MyGetCoinActivity.this,"myshare_record_list_result_success", new String[]{userId,"获取分享列表成功",userName});
					} else {
						//无数据时显示文字
						if (coinType==1) {
							// The empty-list text is set while noRecordText is still visible from
							// requestRecords.
							noRecordText.setText(getString(R.string.get_no_get_coin_record));
						}else {
							noRecordText.setText(getString(R.string.get_no_exchange_coin_record));
						}


						CmccWifiUtils.reportEvent(MyGetCoinActivity.this,"myshare_record_list_result_success", new String[]{userId,"获取分享列表成功",userName});
					}
					break;
				case 5:
					progressDialog.dismissAllowingStateLoss();
					// A header means the server rejected the request and its message is toasted;
					// without one, the no-internet text is shown. Both paths close the activity.
					ResponseHeaderBean header =(ResponseHeaderBean) msg.obj;
					if(header!=null){
						CmccWifiUtils.reportEvent(MyGetCoinActivity.this,"myshare_record_list_result_fail", new String[]{userId,header.getErrorMessage(),userName});
						ToastUtil.showShortTip(MyGetCoinActivity.this, header.getErrorMessage());
						finish();
					}else {
						CmccWifiUtils.reportEvent(MyGetCoinActivity.this,"myshare_record_list_result_success", new String[]{userId,getString(R.string.score_no_internet),userName});
						ToastUtil.showShortTip(MyGetCoinActivity.this, getString(R.string.score_no_internet));
						finish();
					}
				default:
					break;
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Marks the shared ShareRecordHelper as cancelled when the screen goes away.
		ShareRecordHelper.getInstance(MyGetCoinActivity.this).setCancel();
	}
	/**金币记录列表适配器*/
	class CoinRecordAdapter extends BaseAdapter {
		private Context context = null;
		/**
		 * Starts empty and grows through appendData; setData replaces it with the caller's own
		 * list.
		 */
		private List<DetailBean> items = new ArrayList<MiCoinDetailModule.DetailListBean.DetailBean>();

		public CoinRecordAdapter(Context cxt) {
			context = cxt;
		}

		public void setData(List<DetailBean> item) {
			items = item;
			notifyDataSetChanged();
		}

		public void appendData(List<DetailBean> itemList) {
			for (DetailBean item : itemList) {
				items.add(item);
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
			// Rows have no stable ids, so the position is used as the id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses the recycled row and its tagged holder, so each findViewById runs once per
			// inflated row.
			final DetailBean item = items.get(position);
			CoinRecordViewHolder holder=null;
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.activity_my_coin_item, null);
				holder=new CoinRecordViewHolder();
				holder.descText=(TextView) convertView.findViewById(R.id.tv_coin_des);
				holder.timeText=(TextView) convertView.findViewById(R.id.tv_coin_time);
				holder.countText=(TextView) convertView.findViewById(R.id.tv_coin_count);
				holder.iconView=(ImageView) convertView.findViewById(R.id.iv_coin_icon);

				convertView.setTag(holder);
			}else {
				holder=(CoinRecordViewHolder) convertView.getTag();
			}
			// Earned records get the selector colour and coin icon; exchange records get a fixed
			// blue and the other icon.
			if (coinType==1){
				ColorStateList csl = getResources().getColorStateList(R.color.score_exchange_one_btn_text_color_selector);//选择文本颜色的selector
				holder.countText.setTextColor(csl);
				holder.iconView.setBackgroundResource(R.drawable.my_icon_coin);
			}else {
				holder.countText.setTextColor(Color.parseColor("#08B3F1"));
				holder.iconView.setBackgroundResource(R.drawable.my_icon_h);
			}
			// A literal "null" text is treated like an empty field and shown as blank.
			if (!TextUtils.isEmpty(item.getActivityDesc())&&!item.getActivityDesc().equals("null")) {
				holder.descText.setText(item.getActivityDesc());
			} else {
				holder.descText.setText("");
			}
			if (!TextUtils.isEmpty(item.getActivityTime())&&!item.getActivityTime().equals("null")) {
				String activityTime=item.getActivityTime();
				holder.timeText.setText(activityTime);
			} else {
				holder.timeText.setText("");
			}
			if (!TextUtils.isEmpty(item.getScoreCount())&&!item.getScoreCount().equals("null")) {
				if (coinType==1){
					// Earned amounts get a "+" prefix, while exchange amounts further down get a
					// "-" prefix.
					holder.countText.setText("+"+item.getScoreCount());
				}else {
					holder.countText.setText("-"+item.getScoreCount());
				}

			} else {
				holder.countText.setText("");
			}
			return convertView;
		}

	}
	/**
	 * Attached to each row as its tag, so that getView can reuse the row's views.
	 */
	class CoinRecordViewHolder{
		TextView descText;
		TextView timeText;
		TextView countText;
		ImageView iconView;
	}

}
