/*
 * Shows a list that puts the web services for one catalog ahead of that catalog's phone numbers,
 * grouped under title rows; the catalog id comes from the launching Intent. initVar reads the
 * extras and fills svcsList through packageSvcs from the local database managers. If that gives no
 * rows, or only a lone title row, a task on MainActivity.mExecutor fetches data from the server
 * and reloads the local numbers, then posts UPDATE_LOCAL_NUMBERS_DONE to mHandler, which rebuilds
 * the list. initView hands svcsList to the adapter, so the list is refilled in place and never
 * replaced. Item clicks route by row type to H5Activity, StartFeiXinCheckActivity or
 * NumSvcDetailActivity.
 */
package com.zentezo.yellowpage.main;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zentezo.yellowpage.adapter.NumberSvcAdapter;
import com.zentezo.yellowpage.config.YellowPageSharePreferences;
import com.zentezo.yellowpage.db.CacheFileToSD;
import com.zentezo.yellowpage.db.CatalogDBManager;
import com.zentezo.yellowpage.db.NumbersDBManager;
import com.zentezo.yellowpage.db.ServiceDBManager;
import com.zentezo.yellowpage.entity.CatalogEntity;
import com.zentezo.yellowpage.entity.NumberEntity;
import com.zentezo.yellowpage.entity.ServiceEntity;
import com.zentezo.yellowpage.entity.SvcsEntity;
import com.zentezo.yellowpage.http.HttpUtils;
import com.zentezo.yellowpage.jason.JasonProcess;
import com.zentezo.yellowpage.usinglogs.UsingLogs;
import com.zentezo.yellowpage.utils.CommonConstants;
import com.zentezo.yellowpage.utils.InitLocalData;
import com.zentezo.yellowpage.utils.TelephonyUtils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;

/**
 * 二级页面业务热线，常用号码Activity
 */
public class NumSvcActivity extends Activity {
	protected String result;
	/**
	 * Default that initVar overwrites with the "title" extra; item clicks later reuse this field
	 * for the next screen's title.
	 */
	private String title = "返回";
	/**
	 * Page name passed to UsingLogs and sent on as the "lastPage" extra of every screen opened
	 * from here.
	 */
	public static final String CURRENT_PAGE = "secondpage";
	private String catalogId;
	private String lastPage;


	/**
	 * 包装数据的集合
	 */
	
	private ArrayList<CatalogEntity> secondCatalogsList;
	/**
	 * The same instance is given to NumberSvcAdapter, so packageSvcs clears and refills it rather
	 * than assigning a new list.
	 */
	private ArrayList<SvcsEntity> svcsList = new ArrayList<SvcsEntity>();

	/**
	 * 列表中的项的类型
	 */
	public static final int WEB_SVC = 0;
	/**
	 * WEB_SVC rows carry a ServiceEntity, NUM_SVC rows a NumberEntity, and NUM_SVC_TITLE rows only
	 * a type name; clicks on title rows are ignored.
	 */
	public static final int NUM_SVC = 1;
	public static final int NUM_SVC_TITLE = 2;

	/**
	 * 二级目录上的常用号码的url
	 */
	private String url_changyong = "http://pim.yellowpage.example/wap/plugs/yellow.php?type=changyong&pageId=";

	/**
	 * 对应的布局界面的控件
	 */
	private TextView titleView;
	private ImageView backView;
	private ListView numSvclistView;
	private NumberSvcAdapter adapter;
	private ProgressDialog progressdialog = null;

	public static final int PACKAGE_SVCS_DONE = 1;// 拼接完毕

	/**
	 * handler通知更新ui
	 */
	private Handler mHandler = new Handler() {

		// Runs on the main thread, because the Handler is created with the activity on that
		// thread. The message is handled only after onCreate has returned, so initView has already
		// set adapter.
		public void handleMessage(Message msg) {
			int what = msg.what;
			switch (what) {
			case CommonConstants.UPDATE_LOCAL_NUMBERS_DONE:
				boolean success = msg.getData().getBoolean("success");
				// Only a successful reload rebuilds the rows; because packageSvcs refills the list
				// the adapter already holds, notifyDataSetChanged is enough.
				if (success) {
					// 向集合中添加数据
					packageSvcs(catalogId);
					// 通知listview的数据集合发生改变
					adapter.notifyDataSetChanged();
					progressdialog.dismiss();
				}
				break;

			default:
				break;
			}
		}

	};

	private Intent detailIntent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.asp_yp_numsvc_common_layout);
		initVar();
		initView();
		UsingLogs.pageStateEvent(CURRENT_PAGE, catalogId, lastPage, null);
	}

	@Override
	protected void onDestroy() {
		// Dropping pending reload messages keeps handleMessage from touching the adapter and
		// dialog after the activity is gone.
		mHandler.removeMessages(CommonConstants.UPDATE_LOCAL_NUMBERS_DONE);
		// The dialog exists only if initVar started a reload, hence the null check.
		if (progressdialog != null) {
			progressdialog.dismiss();
		}
		super.onDestroy();
	}

	/**
	 * 获取传过来的参数,并初始化一些变量
	 */
	private void initVar() {
		Intent intent = getIntent();
		// Extras are read before packageSvcs, which needs catalogId.
		title = intent.getStringExtra("title");
		lastPage = intent.getExtras().getString("lastPage");
		catalogId = intent.getExtras().getString("catalogId");
		
		// 压入数据
		packageSvcs(catalogId);
		// 如果数据为空，则请求服务器并重新读取本地数据
		if (svcsList.size() < 1 || (svcsList.size() == 1 && svcsList.get(0).getType() == NUM_SVC_TITLE)) {
			// An empty catalog still produces one row: with no sub-catalogs and no numbers,
			// packageSvcs adds only the fixed title row (size 1, type NUM_SVC_TITLE). This
			// condition treats that case as having no data.
			initProgressDialog();
			progressdialog.show();
			// Network and file work run off the UI thread; the result goes back through mHandler
			// because views may only be changed on the main thread.
			MainActivity.mExecutor.execute(new Runnable() {
				@Override
				public void run() {
					// 请求服务接口
					HttpUtils httpUtils = new HttpUtils();
					httpUtils.getMainResult("1", "115");
					
					// 更新数据时间到sharepreferences中
					YellowPageSharePreferences.getInstance(NumSvcActivity.this).lastUpdateDataTimeSave2SP(System.currentTimeMillis());
					// 读取本地常用号码数据
					InitLocalData initLocalData = new InitLocalData(NumSvcActivity.this);
					// Only this flag is forwarded; handleMessage uses it to decide whether to
					// rebuild the list.
					boolean success = initLocalData.initNumbers();

					Message msg = new Message();
					msg.what = CommonConstants.UPDATE_LOCAL_NUMBERS_DONE;
					Bundle bundle = new Bundle();
					bundle.putBoolean("success", success);
					msg.setData(bundle);
					mHandler.sendMessage(msg);
				}
			});
		}

	}

	/**
	 * 初始化UI界面的数据
	 */
	private void initView() {
		titleView = (TextView) findViewById(R.id.tv_title);
		titleView.setText(title);
		backView = (ImageView) findViewById(R.id.iv_back);
		backView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		numSvclistView = (ListView) findViewById(R.id.lv_num_svc);
		
		// The adapter reads svcsList directly, so later refills show up after
		// notifyDataSetChanged.
		adapter = new NumberSvcAdapter(this, svcsList);
		numSvclistView.setAdapter(adapter);
		numSvclistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position indexes svcsList directly, because this list adds no header views.
				int type = svcsList.get(position).getType();
				if (type == NUM_SVC_TITLE) {
					return;
				}
				String url = null;
				if (type == WEB_SVC) {
					ServiceEntity serviceEntity = svcsList.get(position)
							.getServiceEntity();
					// "telbill" services open StartFeiXinCheckActivity with no url or entity
					// extra, and title keeps whatever value the field already holds.
					if ("telbill".equals(serviceEntity.getType())) {
						// 统计
						UsingLogs.clickCommonEvent(CURRENT_PAGE, "service",
								serviceEntity.getId());
						detailIntent = new Intent(NumSvcActivity.this,
								StartFeiXinCheckActivity.class);
					} else {
						// 统计
						UsingLogs.clickCommonEvent(CURRENT_PAGE, "service",
								serviceEntity.getId());
						detailIntent = new Intent(NumSvcActivity.this,
								H5Activity.class);
						title = serviceEntity.getName();
						detailIntent.putExtra("entity", svcsList.get(position)
								.getServiceEntity());
						url = serviceEntity.getPath();
						detailIntent.putExtra("url", url);
						detailIntent.putExtra("urltype", WEB_SVC);
					}
					
				} else {
					// Only the first catalog id of the number is used to look up a screen title,
					// with a fixed hotline label when the name is null or empty.
					String[] catalogIds = svcsList.get(position)
							.getNumberEntity().getCatalogIds();
					CatalogDBManager catalogDBManager = CatalogDBManager
							.getInstance(NumSvcActivity.this);
					CatalogEntity catalogEntity = catalogDBManager
							.getCatalogById(catalogIds[0]);
					title = catalogEntity.getName();
					if (title == null || "".equals(title)) {
						title = "服务热线";
					}
					String pageId = svcsList.get(position).getNumberEntity()
							.getPageId();

					// With a network, the number's page opens in H5Activity as the URL prefix plus
					// pageId, with urltype 2; without one, NumSvcDetailActivity shows the locally
					// stored NumberEntity.
					if (TelephonyUtils.isNetWorkEnabled()) {// 有网
						// 统计
						UsingLogs.clickCommonEvent(CURRENT_PAGE, "number_net",
								pageId);
						url = url_changyong + pageId;
						detailIntent = new Intent(NumSvcActivity.this,
								H5Activity.class);
						detailIntent.putExtra("urltype", 2);
						detailIntent.putExtra("url", url);
						detailIntent.putExtra("pageId", pageId);
					} else {// 无网
						// 统计
						UsingLogs.clickCommonEvent(CURRENT_PAGE,
								"number_local", pageId);
						detailIntent = new Intent(NumSvcActivity.this,
								NumSvcDetailActivity.class);
						detailIntent.putExtra("entity", svcsList.get(position)
								.getNumberEntity());
					}

				}
				// detailIntent is a field that every click overwrites; these two extras are added
				// on every branch after the target is chosen.
				detailIntent.putExtra("lastPage", CURRENT_PAGE);
				detailIntent.putExtra("title", title);
				startActivity(detailIntent);
			}

		});
	}

	/**
	 * Activity finish时的切换动画
	 */
	public void finish() {
		// overridePendingTransition has to follow finish directly so that the exit animation
		// applies to this transition.
		super.finish();
		this.overridePendingTransition(R.anim.asp_yp_activity_finish_in,
				R.anim.asp_yp_activity_finish_out);
	}

	/**
	 * Activity start时的切换动画
	 */
	public void startActivity(Intent intent) {
		// Every launch from this activity, item clicks included, goes through this override and
		// gets the start animation.
		super.startActivity(intent);
		this.overridePendingTransition(R.anim.asp_yp_activity_start_in,
				R.anim.asp_yp_activity_start_out);
	}

	/**
	 * 组装列表数据
	 */
	private ArrayList<SvcsEntity> packageSvcs(String catalogId) {
		// 每次填充数据前，清空SvcsEntity集合，防止重复添加
		svcsList.clear();

		// 获取业务数据集合，得到之前返回的数据
		ServiceDBManager serviceDBManager = ServiceDBManager
				.getInstance(NumSvcActivity.this);
		// Services stored for this catalog id.
		ArrayList<ServiceEntity> serviceList = serviceDBManager
				.getServiceListById(catalogId);
		// 获取二级目录的集合
		CatalogDBManager catalogDBManager = CatalogDBManager
				.getInstance(App.getAppContext());
		// Sub-catalogs decide the layout: with any, numbers are grouped per sub-catalog; with
		// none, all numbers go under a single fixed title.
		secondCatalogsList = catalogDBManager.getCatalogListById(catalogId);
		// 服务类型的条目
		if (serviceList != null && !serviceList.isEmpty()) {
			// 排序
			ArrayList<String> svcsSortList = svcsSort(catalogId);
			// For each ordered id at index i, the first service whose id is a suffix of it is
			// swapped into slot i. Example: order ["a_12","a_7"] and services [7,12]: at i=0 the
			// match is 12 at j=1, giving [12,7]; at i=1, 7 matches at j=1 and swaps with itself.
			if (svcsSortList != null && svcsSortList.size() > 0) {
				for (int i = 0; i < svcsSortList.size(); i++) {
					String svcOrderId = svcsSortList.get(i);
					for (int j = 0; j < serviceList.size()
							&& i < serviceList.size(); j++) {
						ServiceEntity serviceEntity = serviceList.get(j);
						if (svcOrderId.endsWith(serviceEntity.getId())) {
							serviceList.set(j, serviceList.get(i));
							serviceList.set(i, serviceEntity);
							break;
						}
					}
				}
			}

			// Services are added before any number rows, so they always head the list.
			for (int j = 0; j < serviceList.size(); j++) {
				ServiceEntity serviceEntity = serviceList.get(j);
				SvcsEntity svcsEntity = new SvcsEntity();
				svcsEntity.setServiceEntity(serviceEntity);
				svcsEntity.setType(WEB_SVC);
				svcsList.add(svcsEntity);
			}
		}
		// 常用号码的条目
		if (secondCatalogsList != null && secondCatalogsList.size() > 0) {
			// The sub-catalog id is used as the pageId for the number lookup. A title row is added
			// only when that sub-catalog has numbers, so an empty sub-catalog adds no rows.
			for (int j = 0; j < secondCatalogsList.size(); j++) {
				// 获取pageid(即CatalogId)
				String pageId = secondCatalogsList.get(j).getCatalogId();
				// 获取热线数据集合，得到之前返回的数据
				NumbersDBManager numbersDBManager = NumbersDBManager
						.getInstance(NumSvcActivity.this);
				ArrayList<NumberEntity> numberList = numbersDBManager
						.getNumbersListById(pageId);

				if (numberList != null && numberList.size() > 0) {
					// 添加类型项标题
					SvcsEntity svcsEntity = new SvcsEntity();
					svcsEntity.setType(NUM_SVC_TITLE);
					svcsEntity.setTypeName(secondCatalogsList.get(j).getName());
					svcsList.add(svcsEntity);

					// 添加
					for (int k = 0; k < numberList.size(); k++) {
						NumberEntity numberEntity = numberList.get(k);
						svcsEntity = new SvcsEntity();
						svcsEntity.setNumberEntity(numberEntity);
						svcsEntity.setType(NUM_SVC);
						svcsList.add(svcsEntity);
					}
				}
			}
		} else {
			/**
			 * 添加类型项标题
			 */
			SvcsEntity svcsEntity = new SvcsEntity();
			// This title row is added even when no numbers follow; initVar's size-1 check relies
			// on this.
			svcsEntity.setType(NUM_SVC_TITLE);
			svcsEntity.setTypeName("常用号码");
			svcsList.add(svcsEntity);

			// 获取热线数据集合，得到之前返回的数据
			NumbersDBManager numbersDBManager = NumbersDBManager
					.getInstance(NumSvcActivity.this);
			ArrayList<NumberEntity> numberList = numbersDBManager
					.getNumbersListById(catalogId);

			if (numberList != null && numberList.size() > 0) {
				// 添加
				for (int k = 0; k < numberList.size(); k++) {
					NumberEntity numberEntity = numberList.get(k);
					svcsEntity = new SvcsEntity();
					svcsEntity.setNumberEntity(numberEntity);
					svcsEntity.setType(NUM_SVC);
					svcsList.add(svcsEntity);
				}
			}
		}
		// The rows are in the field; callers ignore the return value.
		return svcsList;
	}

	/**
	 * 常用号码排序
	 */
	private ArrayList<String> pagesSort(String catalogId) {
		// Reads the page-order data from the SD cache or assets and parses the order for
		// catalogId. Returns null when neither source has data.
		String fileName = "asp_yp_numbers.txt";
		String jsonData = initLocalAssertData(fileName);
		ArrayList<String> pagesOrderedLists = null;
		if (!TextUtils.isEmpty(jsonData)) {
			// 解析json数据
			JasonProcess process = new JasonProcess();
			pagesOrderedLists = process.parsePagesSortList(jsonData, catalogId);
		}
		return pagesOrderedLists;
	}

	/**
	 * 业务排序
	 */
	private ArrayList<String> svcsSort(String catalogId) {
		// Gives the service order that packageSvcs applies; null when no order data is found, in
		// which case the stored order is kept.
		String fileName = "asp_yp_index.txt";
		String jsonData = initLocalAssertData(fileName);
		ArrayList<String> svcsOrderedLists = null;
		if (!TextUtils.isEmpty(jsonData)) {
			// 解析json数据
			JasonProcess process = new JasonProcess();
			svcsOrderedLists = process.parseSvcsSortList(jsonData, catalogId);
		}
		return svcsOrderedLists;
	}

	// 先从本地SD卡缓存读取数据
	private String initLocalAssertData(String fileName) {
		// The SD-card cache wins; the bundled asset is read only when the cache returns null or an
		// empty string.
		String jsonData = "";
		StringBuilder stringBuilder = new StringBuilder("");
		CacheFileToSD readIndex = CacheFileToSD.getInstance(NumSvcActivity.this);
		jsonData = readIndex.readJasonFile(fileName);

		// 读取失败从本地assets中读取
		if (jsonData == null || "".equals(jsonData)) {
			jsonData = getAssetsIndexData(fileName);
		}
		return jsonData;
	}

	/**
	 * 从assets中读取JSON文件
	 * 
	 * @param fileName
	 */
	private String getAssetsIndexData(String fileName) {
		// Lines are joined without newlines, which leaves JSON content unchanged.
		StringBuilder stringBuilder = new StringBuilder("");
		try {
			InputStreamReader inputReader = new InputStreamReader(
					getResources().getAssets().open(fileName));
			BufferedReader bufReader = new BufferedReader(inputReader);
			String line = "";
			while ((line = bufReader.readLine()) != null)
				stringBuilder.append(line);
		} catch (Exception e) {
			e.printStackTrace();
			// Any read failure returns null, which the sort methods treat like empty data through
			// TextUtils.isEmpty.
			return null;
		}
		return stringBuilder.toString();
	}

	/**
	 * Built only when initVar needs a reload, so progressdialog stays null otherwise.
	 */
	private void initProgressDialog() {
		progressdialog = new ProgressDialog(this);
		progressdialog.setMessage("正在拼命加载...");
		progressdialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	}
}
