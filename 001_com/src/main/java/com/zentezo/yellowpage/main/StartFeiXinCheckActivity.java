/*
 * Shows a list of query services for the phone's own number and opens a detail screen for the
 * chosen one. onCreate runs initVar, which reads the line number and subscriber id and fills
 * svcsList, before initView binds that list to the adapter. If either value is unusable, a dialog
 * closes the screen and the list stays empty. A balance entry is always added once both values
 * pass; a traffic entry is added only when the subscriber prefix matches one of three codes. A
 * click logs the choice, then starts FeiXinCheckActivity, or shows a dialog instead when the
 * network is off.
 */
package com.zentezo.yellowpage.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zentezo.yellowpage.adapter.NumberSvcAdapter;
import com.zentezo.yellowpage.entity.ServiceEntity;
import com.zentezo.yellowpage.entity.SvcsEntity;
import com.zentezo.yellowpage.usinglogs.UsingLogs;
import com.zentezo.yellowpage.utils.TelephonyUtils;

import java.util.ArrayList;

public class StartFeiXinCheckActivity extends Activity{
	
	private ImageView backView;//返回时页面标题显示及返回选项设置 
	private TextView titleView;
	private ListView numSvclistView;//号码可使用业务列表显示
	private NumberSvcAdapter adapter;	//号码可使用业务列表适配器
	/**
	 * Shared with the adapter; it must be filled before initView builds the adapter, which the
	 * call order in onCreate ensures.
	 */
	private ArrayList<SvcsEntity> svcsList = new ArrayList<SvcsEntity>();//号码可使用业务列表
	
	/**
	 * Written as the page field of every usage-log record from this screen and sent as the
	 * "lastPage" extra.
	 */
	public static final  String CURRENT_PAGE = "secondpage";
	private Intent detailIntent; //意图属性
	private String title;//页面标题
	private String phoneNumber;//手机号码
	/**
	 * First five characters of the subscriber id (or SIM serial); the SMS balance query also uses
	 * it.
	 */
	private String operator;//运营商
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.asp_yp_numsvc_common_layout);
		// initVar must run first, because initView reads title and svcsList and reuses phoneNumber
		// in the click handler.
		initVar();
		initView();
	}
	
	
	/**
	 * 初始化控件，设置适配器、监听等 
	 */
	private void initView() {
		titleView = (TextView) this.findViewById(R.id.tv_title);
		titleView.setText(title);
		
		backView = (ImageView) this.findViewById(R.id.iv_back);
		backView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		numSvclistView = (ListView) this.findViewById(R.id.lv_num_svc);
		adapter = new NumberSvcAdapter(StartFeiXinCheckActivity.this, svcsList);
		numSvclistView.setAdapter(adapter);
		
		//设置listView 的ItemClick事件
        numSvclistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
            public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				// Position indexes svcsList directly, since it is the same list the adapter
				// displays.
				ServiceEntity se_entity = svcsList.get(position).getServiceEntity();
				
				//余额查询
				if("yecx".equals(se_entity.getType())){
					// 记录用户使用日志
					UsingLogs.clickCommonEvent(CURRENT_PAGE, "service", "yecx");
					// With no network, the balance query falls back to an SMS confirmation; the
					// return skips starting the detail screen.
					if(!TelephonyUtils.isNetWorkEnabled()){//网络未开启时，改为短信查询
						showCheckDialog();
						return;
					}
					// The entry name replaces the field and is sent as the "title" extra; the
					// title view was already set in initView.
					title = se_entity.getName();
					detailIntent = new Intent(StartFeiXinCheckActivity.this, FeiXinCheckActivity.class);
					detailIntent.putExtra("phoneNumber", phoneNumber);
					detailIntent.putExtra("type", "yecx");
				}
				//流量查询
				else if("llcx".equals(se_entity.getType())){
					// 记录用户使用日志
					UsingLogs.clickCommonEvent(CURRENT_PAGE, "service", "llcx");
					// The traffic query has no SMS fallback, so without network it only shows a
					// notice.
					if(!TelephonyUtils.isNetWorkEnabled()){
						showNoticeDialog("请检查网络是否正常启用，再进行查询！");
						return;
					}
					title = se_entity.getName();
					detailIntent = new Intent(StartFeiXinCheckActivity.this, FeiXinCheckActivity.class);
					detailIntent.putExtra("phoneNumber", phoneNumber);
					detailIntent.putExtra("type", "llcx");
				}
				// Extras common to both branches are added after the type-specific ones.
				detailIntent.putExtra("lastPage", CURRENT_PAGE);
				detailIntent.putExtra("title", title);
				startActivity(detailIntent);
			}
        });
	}

	/**
	 * 初始化变量，添加界面项目列表及数据信息等
	 */
	private void initVar() {
		title = "查询服务";//页面title
		TelephonyManager manager = (TelephonyManager) App.getAppContext().getSystemService(Context.TELEPHONY_SERVICE);
		String subscriberid = null;
		//运营商
		phoneNumber = manager.getLine1Number();
		subscriberid = manager.getSubscriberId();
		// Falls back to the SIM serial number when no subscriber id is available.
		if (subscriberid == null) {
			subscriberid = manager.getSimSerialNumber();
		} 
		// Requiring at least five characters keeps substring(0, 5) below from throwing; returning
		// leaves svcsList empty, and the OK button closes the screen.
		if(subscriberid == null || "".equals(subscriberid) || subscriberid.length() < 5){
			new AlertDialog.Builder(this).setTitle("提示").setMessage("当前手机号码无法获取，请致电运营商查询！").setPositiveButton("确定", new DialogInterface.OnClickListener() {					
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			}).show();
			return;
		}
		// Checked only after the subscriber id, and each failing check returns, so at most one
		// dialog is shown.
		if (phoneNumber == null || "".equals(phoneNumber)) {		
			new AlertDialog.Builder(this).setTitle("提示").setMessage("当前手机号码无法获取，请致电运营商查询！").setPositiveButton("确定", new DialogInterface.OnClickListener() {					
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			}).show();
			return;
		}		
		
		// For example, a subscriber id "ABCDE123" gives operator "ABCDE".
		operator = subscriberid.substring(0, 5);
		//填充页面需要传递的数据信息到Bundle
		Bundle bundle = new Bundle();
		bundle.putString("title", title);
		bundle.putString("phoneNumber", phoneNumber);
		bundle.putString("operator", operator);
		
		SvcsEntity svcsEntity = new SvcsEntity();
		ServiceEntity serviceEntity = new ServiceEntity();
		serviceEntity.setName("余额查询");
		serviceEntity.setType("yecx");
		svcsEntity.setServiceEntity(serviceEntity);
		svcsEntity.setType(0);
		svcsList.add(svcsEntity);
		//只有中国移动号码才能进行流量查询
		if("46000".equals(operator) || "46002".equals(operator) || "46007".equals(operator)){
			SvcsEntity svcsEntity1 = new SvcsEntity();
			ServiceEntity serviceEntity1 = new ServiceEntity();
			serviceEntity1.setName("流量查询");
			serviceEntity1.setType("llcx");
			svcsEntity1.setServiceEntity(serviceEntity1);
			svcsEntity1.setType(0);
			svcsList.add(svcsEntity1);
		}
	}
	

	/**短信查询余额的确认框（对话框）
 	*/
	 private void showCheckDialog(){	
		 new AlertDialog.Builder(StartFeiXinCheckActivity.this).setTitle("提示").setMessage("您的手机将向运营商发送一条短信查询话费余额")
		 .setPositiveButton("确定",	new DialogInterface.OnClickListener() {					
					public void onClick(DialogInterface dialog, int which) {
					// Confirming sends the query SMS through TelephonyUtils using the number and
					// operator from initVar; Cancel only closes the dialog.
					TelephonyUtils.getInstance(StartFeiXinCheckActivity.this).getNumOperatorToSend(phoneNumber,operator);//向运营商发送查询短信
				 }
			  }).setNegativeButton("取消", null).show();
	 }		 
	 
		/**
		 * 业务说明对话框的弹出
		 * @param msg 提示信息内容
		 */		
	private void showNoticeDialog(String msg){
		// The single OK button only dismisses the dialog.
		new AlertDialog.Builder(StartFeiXinCheckActivity.this).setTitle("提示")
				                .setMessage(msg).setPositiveButton("确定",null).show();
	}
}
