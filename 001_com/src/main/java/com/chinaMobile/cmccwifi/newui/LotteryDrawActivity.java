/*
 * Shows the user's lottery draw records as a paged list that grows as the user scrolls. startQuery
 * resets the paging state, shows a progress dialog and fetches page 1 on a background thread.
 * onScroll fetches the next page once the last row is visible and the previous page has been
 * added. Both fetches report back through mHandler, which works out pageCount from the server's
 * total, adds the footer and passes the items to setLotteryRecordList. That method appends them to
 * LotteryDrawAdapter. Tapping a row opens LotteryDrawDetailsActivity with that record.
 */
package com.chinamobile.cmccwifi.newui;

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

import com.chinamobile.cmccwifi.activity.BaseActivity;
import com.chinamobile.cmccwifi.R;
import com.chinamobile.cmccwifi.datamodule.LotteryDrawListModule;
import com.chinamobile.cmccwifi.datamodule.ResponsePageModule;
import com.chinamobile.cmccwifi.fragment.ProgressDialogFragment;
import com.chinamobile.cmccwifi.http.response.LottreyDrawResponseHandler;
import com.chinamobile.cmccwifi.response.ResponseHeader;
import com.chinamobile.cmccwifi.manager.CMCCApplication;
import com.chinamobile.cmccwifi.manager.CMCCManager;
import com.chinamobile.cmccwifi.utils.RunLogCat;
import com.chinamobile.cmccwifi.utils.ToastUtil;
import com.chinamobile.cmccwifi.utils.Utils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class LotteryDrawActivity extends BaseActivity implements AbsListView.OnScrollListener {
	
	private String TAG = LotteryDrawActivity.class.getSimpleName();
	private LayoutInflater mInflater;
	private ListView lotteryDrawList;//抽奖记录列表
	private ProgressDialogFragment pgsDialog;//加载框
	private int count = 10;//每页显示的条数
	private CMCCManager mCMCCManager;//业务管理类
	private int page=1;//默认从第一页显示
	private int pageCount = 1;//根据数据条数计算得到的总页数
	ResponsePageModule mresponsePage = null;//用于保存返回的RESPONSEPAGE
	/**
	 * Taken from ListView.getCount(), which counts the footer row, so it can be compared directly
	 * with onScroll's totalItemCount.
	 */
	private int itemCount;//用于记录当前Listitem总共数
	/**
	 * Set true only in onScroll. It is cleared either when a page is shown or when mHandler rolls
	 * back page after a failed or empty fetch.
	 */
	private boolean isLoading = false;//是否正在加载
	private LotteryDrawAdapter Adapter;
	List<LotteryDrawListModule> lotteryDrawListitem = new ArrayList<LotteryDrawListModule>();//存储有效抽奖记录列表项
	private TextView lotteryRecordFail;
	public static final int MSG_LOTTERTDRAW_SUCCESS = 1;//更新查询抽奖记录UI
	public static final int MSG_LOTTERYDRAW_FAIL = 2;
	private View footer;

	
	@Override
	protected void onPause() {
		super.onPause();
		Utils.MobclickAgentonPause(this);
	}
			
	@Override
	protected void onResume() {
		super.onResume();
		Utils.MobclickAgentonResume(this);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.lotterydraw_record);
		mInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);//服务
		lotteryDrawList = (ListView)findViewById(R.id.lotterydraw_list);
		mCMCCManager = ((CMCCApplication)getApplication()).getCMCCManager();//manager
		// Without a manager nothing is set up and no scroll listener is registered, so no query
		// can run.
		if(mCMCCManager == null) {
			finish();
		} else {
			lotteryRecordFail = (TextView)findViewById(R.id.lottery_record_fail);
			setTitleText("\u4e2d\u5956\u8bb0\u5f55");
			initBackBtn();
			mresponsePage = new ResponsePageModule();	
			pgsDialog = new ProgressDialogFragment();
			Bundle bundle = new Bundle();
			bundle.putString("tips", getString(R.string.please_wait));
			pgsDialog.setArguments(bundle);//加载进度框		
			lotteryDrawList.setOnScrollListener(this);//设置监听事件
			startQuery();//在线查询抽奖记录	
		}	
		
	}
	
    /**
     * mHandler calls this before setLotteryRecordList, so on the first success the footer is added
     * before setAdapter is called, which older ListView versions require.
     */
    protected void addFooter() {
        // ListView底部View
        footer = LayoutInflater.from(this).inflate(R.layout.footer, null); 
        TextView loadingText = (TextView) footer.findViewById(R.id.loading_msg);
        loadingText.setText(R.string.more_lotterydraw_record_list);
        lotteryDrawList.addFooterView(footer); // 设置列表底部视图 
    }
        
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {//滚动状态改变
	
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
		// Example: page 1 returns 10 rows, so with the footer totalItemCount is 11 and itemCount
		// is 11. If pageCount is 3, reaching the bottom fetches page 2. itemCount ==
		// totalItemCount blocks a new fetch until the previous page has actually been added.
		if (!isLoading && totalItemCount != 0 && (firstVisibleItem + visibleItemCount >= totalItemCount) 
				&& itemCount == totalItemCount && pageCount > page) {//是否小于总页数
			RunLogCat.i(TAG, "onScroll====" + itemCount+"    "+pageCount+"    "+page);
			// Set before page++ so the many onScroll calls during one fling trigger only one
			// request.
			isLoading = true;
			page++;
			QueryLotteryDarw();//查询下一页数据
		} 
	}

	/**
	 * Runs the query off the UI thread. page is read when the thread runs, and the result comes
	 * back as a message to mHandler.
	 */
	private void QueryLotteryDarw(){/** 通过在线查询获得抽奖记录列表 */
		Thread queryThread = new Thread() {
			public void run() {
				mCMCCManager.queryLotteryDrawList("wlan.example", mHandler, LotteryDrawActivity.this, page, count);
			}
		};
		queryThread.start();
	}
	
	private void setLotteryRecordList(List<LotteryDrawListModule> Listitem){
		lotteryDrawList.setVisibility(View.VISIBLE);
		lotteryRecordFail.setVisibility(View.GONE);
		if(Adapter == null){
			Adapter = new LotteryDrawAdapter(this);
			lotteryDrawList.setSelector(R.drawable.list_selector);
			lotteryDrawList.setAdapter(Adapter);
			lotteryDrawList.setVerticalFadingEdgeEnabled(false);
		}
		if(lotteryDrawList != null){
			// Appends rather than replaces, so the pages pile up in the order they arrive.
			Adapter.addListitem(Listitem);
		} else {
			Adapter.setListitem(new ArrayList<LotteryDrawListModule>());
		}
		itemCount = lotteryDrawList.getCount();
		// The last page has been shown, so the "load more" footer is removed. onScroll also stops
		// firing because pageCount is no longer greater than page.
		if(pageCount == page) {
			if(footer !=null) {
				lotteryDrawList.removeFooterView(footer);
				footer = null;
			}
		}
		// Cleared here once a non-empty page has been shown; failed or empty requests clear it in
		// mHandler.
		isLoading = false;
	}
	
	/**
	 * Resets paging for a fresh load from page 1. pageCount here is only a placeholder until the
	 * first successful response replaces it.
	 */
	private void startQuery(){//开始查询抽奖记录
		if(footer !=null) {
			lotteryDrawList.removeFooterView(footer);
			footer = null;
		}
		pageCount = 10;
		page = 1;
		itemCount = 0;
		lotteryDrawList.setVisibility(View.GONE);
		Thread queryThread = new Thread() {
			public void run() {
				mCMCCManager.queryLotteryDrawList("wlan.example", mHandler, LotteryDrawActivity.this, page, count);
			}
		};
		queryThread.start();
		// The dialog is dismissed by both the success branch and the failure branch of mHandler.
		pgsDialog.show(getSupportFragmentManager(), ProgressDialogFragment.class.getSimpleName());
		lotteryDrawList.setVisibility(View.GONE);	
	}


	//定义Handler对象， 用于刷新界面
	Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case MSG_LOTTERTDRAW_SUCCESS:
					LottreyDrawResponseHandler LDresponseHandler = (LottreyDrawResponseHandler)msg.obj;
					mresponsePage = LDresponseHandler.getResponsePage();
					lotteryDrawListitem = LDresponseHandler.getLotteryDrawListInfo();
					pgsDialog.dismissAllowingStateLoss();
					if(!isFinishing() && lotteryDrawListitem != null && lotteryDrawListitem.size() >0 ){
						// Rounds up: a total of 25 with count 10 gives 2 + 1 = 3 pages, and a
						// total of 20 gives exactly 2.
						int total = mresponsePage.getTotalCount();
						if (total % count == 0) {
							pageCount = total / count; // 计算总页数
						} else {
							pageCount = total / count + 1; // 计算总页数
						}
						if(footer == null) {
							addFooter();
						}
						setLotteryRecordList(lotteryDrawListitem);
					} else if (isLoading) {
						isLoading = false;
						page--;
					}
			
					break;
				case MSG_LOTTERYDRAW_FAIL:
					pgsDialog.dismissAllowingStateLoss();
					// Only a scroll load is rolled back. A failed first query leaves page at 1.
					if (isLoading) {
						isLoading = false;
						page--;
					}
					// A ResponseHeader carries the server's error message. A null obj falls back
					// to a generic string resource.
					if(null != msg.obj){
						ResponseHeader rHeader = (ResponseHeader) msg.obj;
						ToastUtil.showShortTip(LotteryDrawActivity.this, rHeader.getErrorMessage());	
					} else {
						ToastUtil.showShortTip(LotteryDrawActivity.this, getString(R.string.score_no_internet));
					}
					break;		
				default:
					break;
			}
		}
	};
	
	/**
	 * Inner class, so getView uses the activity's mInflater and starts the activity's details
	 * screen.
	 */
	class LotteryDrawAdapter extends BaseAdapter{
		
	    private Context mContext = null;
	    private List<LotteryDrawListModule> itemList = new ArrayList<LotteryDrawListModule>();
	    
	    public LotteryDrawAdapter(Context context) {
	        this.mContext = context;
	    }
	    
	    public void setListitem(List<LotteryDrawListModule> itemList) {
	        this.itemList = itemList;
	        notifyDataSetChanged();
	    }
	    
	    /**
	     * Copies each element into the adapter's own list, so the caller's list is not kept.
	     */
	    public void addListitem(List<LotteryDrawListModule> itemList) {
	        Iterator iterator = itemList.iterator();
	        while (iterator.hasNext()) {
	        	LotteryDrawListModule lotteryDrawModule = (LotteryDrawListModule) iterator.next();
	            this.itemList.add(lotteryDrawModule);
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
		
		public View getView(int position, View convertView, ViewGroup parent) {
			final View view;
			// Reuses a recycled row view when the ListView offers one.
			if (convertView == null) {
				view = mInflater.inflate(R.layout.lotterydraw_item, null);
			} else {
				view = convertView;
			}
			final LotteryDrawListModule lotteryDrawModule = (LotteryDrawListModule) itemList.get(position);
			TextView lotteryDrawTittle = (TextView) view.findViewById(R.id.lotteryDraw_Tittle);
			TextView lotteryDrawTicket = (TextView) view.findViewById(R.id.lotteryDraw_Ticket);
			TextView lotteryDrawTime = (TextView) view.findViewById(R.id.lotteryDraw_Time);
			TextView lotteryDrawActiveTime = (TextView) view.findViewById(R.id.lotteryDraw_Active_Time);
			if (lotteryDrawModule != null) {
				lotteryDrawTittle.setText(lotteryDrawModule.getActivityName());
				lotteryDrawTicket.setText(lotteryDrawModule.getAwardDetail());
				lotteryDrawActiveTime.setText(lotteryDrawModule.getActivityTime());
			} 
			// Each row's listener captures its own record and passes it as a Serializable under
			// the "lotteryDrawModule" key that LotteryDrawDetailsActivity reads.
			view.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(LotteryDrawActivity.this, LotteryDrawDetailsActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("lotteryDrawModule",lotteryDrawModule);
					intent.putExtras(bundle);
			    	startActivity(intent);
				}
			});
			return view;
		}
	
	}
}
