/*
 * Runs the share screen: on creation it shows a progress dialog and asks the CMCCManager for
 * share-code activity data, passing itself as the listener. The result arrives in notifyEvent,
 * which stores the ShareCodeModule, renders a QR code of the share link and posts a message to
 * mHandler. On success the handler dismisses the dialog, fills in the code text, builds the row of
 * share icons and sets the rule text; on failure it finishes the activity. Each icon's view id is
 * its drawable id, so onClick routes taps to the WeChat SDK, a QQ send intent or a Weibo send
 * intent. The share getters return null until shareCodeBean has been stored, so every share action
 * depends on that callback having run.
 */
package com.chinamobile.cmccwifi.wxapi;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.ClipboardManager;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.chinamobile.cmccwifi.manager.CMCCApplication;
import com.chinamobile.cmccwifi.R;
import com.chinamobile.cmccwifi.callback.ShareRecordListener;
import com.chinamobile.cmccwifi.callback.RetryListener;
import com.chinamobile.cmccwifi.activity.MyShareRecordActivity;
import com.chinamobile.cmccwifi.business.ShareRecordHelper;
import com.chinamobile.cmccwifi.business.ShareRecordHelper.ShareEvent;
import com.chinamobile.cmccwifi.datamodule.ShareCodeModule;
import com.chinamobile.cmccwifi.fragment.ConfirmDialogFragment;
import com.chinamobile.cmccwifi.fragment.ProgressDialogFragment;
import com.chinamobile.cmccwifi.manager.CMCCManager;
import com.chinamobile.cmccwifi.utils.AccountProvider;
import com.chinamobile.cmccwifi.utils.WindowUtils;
import com.chinamobile.cmccwifi.utils.ToastUtil;
import com.chinamobile.cmccwifi.utils.CmccWifiUtils;
import com.chinamobile.cmccwifi.utils.WifiUtils;
import com.chinamobile.cmccwifi.utils.NetworkLoginHelper;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * 分享客户端主界面
 */
public class WXEntryActivity extends FragmentActivity implements View.OnClickListener, ShareRecordListener, IWXAPIEventHandler{

	private ScrollView scrollView;
	private LinearLayout contentArea;
	
	private CMCCManager mCMCCManager;
	/**
	 * Message codes handled by mHandler; the failure and success codes are posted from
	 * notifyEvent, while FINISH_ACTIVITY is posted by the handler to itself with a 500 ms delay.
	 */
	private static final int FINISH_ACTIVITY = 3;
	private static final int QUERY_SHARE_CODE_FAILED = 1;
	private static final int QUERY_SHARE_CODE_CALLBACK = 2;
	private ProgressDialogFragment pgsDialog;
	
	private String ssid = "" ;
	private String phoneNum = "" ;

	
	private ImageView qrcode;
	private TextView	shareCode;
	private LinearLayout sharePath;
	private TextView shareRule;
	private Bitmap qrcodeBitmap;
	/**
	 * These start in dp units; onCreate multiplies both by the display density, so at a density of
	 * 2.0 the QR code is encoded at 360 by 360 pixels.
	 */
	private int qrcodeWidth = 180;
	private int qrcodeHeight = 180;

	 /**
     * 微信平台常量与变量
     */
    private static final  int THUMB_SIZE = 150;
    // IWXAPI 是第三方app和微信通信的openapi接口
    private IWXAPI wxApi;
    
    /**
     * Opened with ACTION_VIEW by shareToWeibo when no activity can handle the Weibo send intent.
     */
    private final String WEIBO_URL = "http://weibo.com";
    
    /**
     * 分享码活动信息实体类
     */
    private ShareCodeModule shareCodeBean;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	// Window features must be requested before setContentView, so this call and the style call
    	// come before the content is set.
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
		WindowUtils.applyWindowStyle(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share_client);

		// Fetched here and again lazily in getCMCCManager, which onCreate checks before it starts
		// the query.
		mCMCCManager = ((CMCCApplication)getApplication()).getCMCCManager(); 
		ssid = WifiUtils.getCurrentSsid(this) ;
		phoneNum = getAccount();
		
		//初始化到微信的api
		initWXApi();

		// Stays on screen until mHandler handles either query outcome and calls dismissDialog.
		pgsDialog = new ProgressDialogFragment();
		Bundle bundle = new Bundle();
		bundle.putString("tips", getString(R.string.please_wait));
		pgsDialog.setArguments(bundle);
		pgsDialog.show(getSupportFragmentManager(), ProgressDialogFragment.class.getSimpleName());
		
		qrcode = (ImageView) findViewById(R.id.qrcode);
		shareCode = (TextView) findViewById(R.id.share_code);
		sharePath = (LinearLayout) findViewById(R.id.share_path);
		TextView shareRewardRule = (TextView) findViewById(R.id.share_reward_rule);
		scrollView = (ScrollView) findViewById(R.id.scroll_view);
		scrollView.setSmoothScrollingEnabled(true);
		contentArea = (LinearLayout) findViewById(R.id.content_area);
		shareRule = (TextView) findViewById(R.id.share_rule);
		
		// If no manager is available the activity closes before querying, even though the progress
		// dialog has already been shown.
		if(getCMCCManager() == null ) {
			finish();
			return;
		}
		
		// The activity is both the context and the ShareRecordListener, so the reply comes back
		// through notifyEvent.
		getCMCCManager().queryShareCode("portal.example", WXEntryActivity.this, WXEntryActivity.this);
		
		shareRewardRule.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Scrolls as far down as the content goes; smoothScrollTo clamps the target to the
				// scrollable range.
				int contentHeight = contentArea.getMeasuredHeight();

				scrollView.smoothScrollTo(0, contentHeight);
			}
		});
		
		// Converts the 180 dp defaults into pixels; createQRCode reads the converted values.
		final float scale =  getResources().getDisplayMetrics().density;
		qrcodeWidth = (int) (qrcodeWidth*scale);
		qrcodeHeight = (int) (qrcodeHeight*scale);
    }
    
    /**
     * @return 获取本地当前号码
     */
    public String getAccount() {
    	// Reads the name of the type 5 account from AccountProvider; this value becomes phoneNum
    	// and, through getShareCode, the code that is shared.
    	return AccountProvider.getInstance(this).getAccountOfType(5).getName();
    }
    /**
     * 返回上一级界面
     */
    public void back() {
    	
    	finish();
    }
    
    /**
     * 根据分享码活动信息中的分享链接生成二维码
     * @param contentString 二维码内容
     * @return 二维码bitmap
     */
    public Bitmap createQRCode(String contentString) {  
    	Bitmap bitmap = null;
        try {
            // A margin of 1 keeps the quiet zone around the symbol narrow, so the modules fill
            // more of the bitmap.
            Map<EncodeHintType, Integer> hints = new EnumMap<EncodeHintType, Integer>(EncodeHintType.class);
            hints.put(EncodeHintType.MARGIN, 1);
            BitMatrix matrix = new MultiFormatWriter().encode(contentString,
                    BarcodeFormat.QR_CODE, qrcodeWidth, qrcodeHeight, hints);
            int width = matrix.getWidth();  
            int height = matrix.getHeight();
            int[] pixels = new int[width * height];  
            // Each set matrix cell becomes a dark pixel and each clear cell a light grey one;
            // RGB_565 has no alpha channel, so the zero alpha byte in these values has no effect.
            for(int y = 0; y < height; y++) {  
                for(int x = 0; x < width; x++) {  
                    if(matrix.get(x, y)) {
                        pixels[y * width + x] = 0x00000000;  
                    }else {  
                        pixels[y * width + x] = 0x00f0f0f0;
                    }  
                }  
            }  
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);  
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
            Canvas canvas = new Canvas(bitmap);
            Bitmap tmpBitmap = BitmapFactory.decodeResource(getResources(),
                    R.drawable.icon);
            Matrix scaleMatrix = new Matrix();
            // The launcher icon is halved before it is drawn over the centre of the code.
            scaleMatrix.postScale(0.5f, 0.5f);
            tmpBitmap = Bitmap.createBitmap(tmpBitmap, 0, 0, tmpBitmap.getWidth(), tmpBitmap.getHeight(),
                    scaleMatrix, false);
            // Centres the icon: for a 360 pixel code and a 144 pixel icon, the 72 pixel copy is
            // drawn at offset (360-72)/2 = 144 on both axes.
            canvas.translate((bitmap.getWidth()-tmpBitmap.getWidth())/2, (bitmap.getHeight()-tmpBitmap.getHeight())/2);
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            canvas.drawBitmap(tmpBitmap, 0, 0, paint);
            
        } catch (WriterException e) {  
            
        	// On an encoding failure the method returns null, and the handler then leaves the
        	// ImageView unchanged.
        	CmccWifiUtils.assertNotEmpty(e.getMessage());
        }  
        return bitmap;
    }
    
    /**
     * 如果成功获取分享码实体类不为空获取分享码内容
     * @return 分享码内容，为空表示还未成功返回
     */
    public String getShareCode() {
    	// Returns the phone number read in onCreate, but only once the query result is stored, so
    	// a null return means the callback has not arrived yet.
    	if(shareCodeBean != null) {
    		return phoneNum;
    	}
    	return null;
    }
    
    /**
     * 将分享描述和分享码内容复制到剪切板
     */
    public void copyLink() {
    	
    	ClipboardManager cbm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
    	// The copied text is the activity description with the code appended as a query parameter;
    	// before the query succeeds, both parts become the string "null".
    	cbm.setText(getShareDescription() + "?shareCode=" + getShareCode());
    	ToastUtil.showShortTip(this, getResources().getString(R.string.already_copy_to_clipboard));
    	CmccWifiUtils.reportEvent(this, "copy_share_url_click", new String[]{ssid ,getString(R.string.copy_share_link)}) ;
		CmccWifiUtils.reportEventWithMap(this,"share_copy_link_click", null);
    }
    
    /**
     * 如果成功获取分享码实体类不为空获取分享链接内容
     * @return 分享链接内容，为空表示还未成功返回
     */
    public String getShareLink() {
    	if(shareCodeBean != null) {
    		return shareCodeBean.root.shareUrl;
    	}
    	return null;
    }
    
    public String getShareDescription() {
    	if(shareCodeBean != null) {
    		return shareCodeBean.root.description;
    	}
    	return null;
    }
    
    /**
     * 判断是否连接上网络，如果已连接上网络跳转到分享记录界面
     */
    public void shareRecord() {
    	
    	// The record list opens only when NetworkLoginHelper reports a login; otherwise a toast is
    	// shown and no activity starts.
    	boolean isCMCCLogin = NetworkLoginHelper.isCmccLoggedIn(this, mCMCCManager);
    	if(!isCMCCLogin) {
    		ToastUtil.showShortTip(WXEntryActivity.this, 
    				getString(R.string.score_no_internet));
    		return ;
    	}
    	CmccWifiUtils.reportEvent(this, "share_record_list_click", new String[]{ssid, "", phoneNum}) ;
		CmccWifiUtils.reportEventWithMap(this, "share_record_click", null);
    	startActivity(new Intent(this, MyShareRecordActivity.class));
    }
    
    /**
     * 初始化分享路径
     */
    public void initSharePath() {
    	
    	final float scale =  getResources().getDisplayMetrics().density;
    	
    	// Lays out four icons in one row: each is 50 dp square, and a fifth of the leftover screen
    	// width becomes per-icon padding, split evenly into left and right margins.
    	int sharePathWidth = (int) (50*scale);
    	int pathMarginRatio = 5;
    	int sharePathResId [] = new int [] {
    			R.drawable.friends,
    			R.drawable.wechat,
    			R.drawable.sina_weibo,
    			R.drawable.qq_client
    	};
    	
    	LinearLayout.LayoutParams pathLayoutParams = 
    			new LinearLayout.LayoutParams(sharePathWidth, sharePathWidth);
    	// Example: a 1080 pixel screen at density 3 gives 150 pixel icons, (1080 - 4*150)/5 = 96
    	// pixels of padding and 48 pixel margins, so the row takes 4*(150+96) = 984 pixels.
    	int padding = (getResources().getDisplayMetrics().widthPixels - sharePathResId.length*sharePathWidth)/
    			pathMarginRatio;
		int margin = padding>>1;
    	pathLayoutParams.setMargins(margin, 0, margin, 0);
    	// All icons share one LayoutParams object, so their sizes and margins are identical.
    	for(int resourceId : sharePathResId) {
    		
    		ImageView imageView = new ImageView(this);
    		// The drawable id doubles as the view id, which is what onClick switches on; adding or
    		// renaming an icon needs a matching case there.
    		imageView.setId(resourceId);
    		imageView.setLayoutParams(pathLayoutParams);
    		imageView.setImageResource(resourceId);
    		imageView.setOnClickListener(this);
    		sharePath.addView(imageView);
    	}
    }
    
    /**
     * 分享路径点击事件监听
     */
	@Override
	public void onClick(View view) {
		
		// Both WeChat cases first check that the WeChat package is installed and retry initWXApi
		// if the earlier setup left wxApi null, returning silently if it is still null.
		switch (view.getId()) {
		
			case R.drawable.wechat:
				{
					if (!isAppInstalled("com.tencent.mm")) {
						ToastUtil.showShortTip(WXEntryActivity.this,
								"您还未安装微信，请下载后重试");
						return;
					}
					// 微信接口异常后，用户点击二维码推荐会挂，初始化微信接口
					if (null == wxApi) {
						initWXApi();
						if (null == wxApi) {
							return;
						}
					}
					CmccWifiUtils.reportEvent(this, "share_weixin_click", new String[]{"点击分享到微信", phoneNum});
					shareToWechat(0);// 分享到微信
				}
				break;			

        	case R.drawable.friends:
        		{
    				if (!isAppInstalled("com.tencent.mm")) {
    					ToastUtil.showShortTip(WXEntryActivity.this, "您还未安装微信，请下载后重试");
    					return;
    				}
    				if (null == wxApi) {//判断为空，再初始化，解决微信接口异常后，用户点击二维码推荐会挂
    					initWXApi();
    					if (null == wxApi) {
    						return;
    					}
    				}
    				CmccWifiUtils.reportEvent(WXEntryActivity.this, "share_friends_click", new String[]{"点击分享到朋友圈", phoneNum});            		
    				shareToWechat(1);//分享到朋友圈
        		}
        		break;
        		
        	case R.drawable.qq_client:
        		{
        			CmccWifiUtils.reportEvent(this, "share_qq", new String[]{"", phoneNum});
        			// QQ and Weibo receive the same plain text that copyLink builds: the
        			// description plus the share code parameter.
        			shareToQQ(getShareDescription() + "?shareCode=" + getShareCode());
        		}
        		break;
        		
        	case R.drawable.sina_weibo:
        		
        		CmccWifiUtils.reportEvent(this, "share_sina_click", new String[]{"点击分享到新浪", phoneNum});
        		shareToWeibo(getShareDescription() + "?shareCode=" + getShareCode());
        		break;
        		
        	default:
        		
        		break;
		}
	}
    
    /**
     * 保存图片为本地文件
     * @param path 本地路径
     * @param fileName 文件名
     * @param bit 图片bitmap
     * @return 是否保存成功
     */
	public boolean saveBitmapFile(String path, String fileName, Bitmap bit) {
		// Creates any missing directories, then makes sure exactly one slash separates the
		// directory from the file name.
		File file = new File(path);// 将要保存图片的路径
		if (!file.exists())
			file.mkdirs();
		path = path.endsWith("/") ? path : path + "/";
		file = new File(path + fileName);

		FileOutputStream bos = null;
		try {
			bos = new FileOutputStream(file);
			if (bit != null) {
				// PNG is lossless, so the quality argument is ignored; with a null bitmap an empty
				// file is still created and true is returned.
				bit.compress(Bitmap.CompressFormat.PNG, 0, bos);
			}
			bos.flush();
		} catch (IOException e) {
			// Only an IOException from opening, writing or flushing yields false; a failure while
			// closing is swallowed.
			return false;
		} finally {
			try {
				if (bos != null) {
					bos.close();
				}
			} catch (IOException e) {
			}
		}
		return true;
	}

    public CMCCManager getCMCCManager() {
		// Re-reads the manager from the application while the field is still null.
		if(mCMCCManager == null) {
			mCMCCManager = ((CMCCApplication)getApplication()).getCMCCManager();
		}
		return mCMCCManager;
	}
    
    /**
     * 发布活动信息回调接口
     */
	@Override
	public void notifyEvent(ShareEvent event, Object object, boolean success) {
		
		switch(event) {
		case EVENT_GET_SHARE_QUERY:
			
			// A null or non-ShareCodeModule result is treated as a lost connection and reported
			// with the no-internet message.
			if (object != null && object instanceof ShareCodeModule) {
				shareCodeBean = (ShareCodeModule) object;
				// Any return code other than "0" counts as a failure; the bean is stored anyway,
				// so the getters return its fields even though the screen will close.
				if (!"0".equals(shareCodeBean.root.responseHeader.returnCode)) {
					
					Message msg = Message.obtain(mHandler, QUERY_SHARE_CODE_FAILED, 
							shareCodeBean.root.responseHeader.errorMessage);
					mHandler.sendMessage(msg);
					return ;
				}
				//不兼容感觉不用try
				try {
					// The QR bitmap is built here, before the success message is posted, so the
					// handler finds it ready; UTF-8 is always supported, so the empty catch is not
					// reached in practice.
					qrcodeBitmap = createQRCode(new String(getShareLink().getBytes(), "UTF-8"));
					mHandler.sendEmptyMessage(QUERY_SHARE_CODE_CALLBACK);
				} catch (UnsupportedEncodingException e) {
					
				}
				
			} else {
				
				// The failure message carries the no-internet text, which the handler shows as a
				// toast before finishing.
				Message msg = Message.obtain(mHandler, QUERY_SHARE_CODE_FAILED, 
						getString(R.string.score_no_internet));
				mHandler.sendMessage(msg);
			}
			break;
		}
	}
	
	/**
	 * 设置分享规则
	 */
	public void setShareRule() {
		// Called only from the success branch of mHandler, after shareCodeBean has been set.
		String msg = shareCodeBean.root.activeRule;
		shareRule.setText(msg);
	}
	
	/**
	 * Created in a field initializer, so it is bound to the main thread's looper, and all UI
	 * updates triggered by the query callback run there.
	 */
	private Handler mHandler = new Handler() {
		
		public void handleMessage(android.os.Message msg) {
			
			switch(msg.what){
				case QUERY_SHARE_CODE_FAILED:
				{
					dismissDialog();
					// Only a non-empty string is shown as a toast; in either case the activity
					// closes half a second later.
					if ((msg.obj != null) && (msg.obj instanceof String) && 
							(!TextUtils.isEmpty((String)msg.obj)) ) {
						ToastUtil.showShortTip(WXEntryActivity.this, (String)msg.obj);
					}
					CmccWifiUtils.reportEvent(WXEntryActivity.this, "get_share_code_fail", new String[]{ssid, "", phoneNum}) ;
					mHandler.sendEmptyMessageDelayed(FINISH_ACTIVITY, 500);// 此处延时出toast
				}
				break;
				case QUERY_SHARE_CODE_CALLBACK: {
					dismissDialog();
					if (qrcodeBitmap != null) {
						qrcode.setImageBitmap(qrcodeBitmap);
					}
					// The account is read again here; if it is now empty, the screen closes
					// without filling in the code.
					if (TextUtils.isEmpty(getAccount())) {
							ToastUtil.showShortTip(WXEntryActivity.this, "");
							mHandler.sendEmptyMessageDelayed(FINISH_ACTIVITY, 500);// 此处延时出toast
							return;
					}
					String code = getShareCode();
					// The string resource holds a $phonenum token, which is replaced by the value
					// from getShareCode and then rendered as HTML.
					String shareCodeText = getString(R.string.share_code_code).replace("$phonenum", code);
					shareCode.setText(Html.fromHtml(shareCodeText));
					CmccWifiUtils.reportEvent(WXEntryActivity.this,
							"get_share_code_success", new String[]{ssid,
							"获取分享成功", phoneNum});
					// These two run only on success, so the icon row and the rule text stay empty
					// when the query fails.
					initSharePath();
					setShareRule();
				break;
				}
				case FINISH_ACTIVITY: {
					finish();
				break;
				}
				default:
				break;
			}
		}
	};
	
	public void dismissDialog() {
		// dismissAllowingStateLoss lets the dialog close even after the activity state has been
		// saved.
		if(pgsDialog != null) {
			pgsDialog.dismissAllowingStateLoss();
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	
    @Override
	protected void onDestroy() {
		super.onDestroy();
		ShareRecordHelper.getInstance(this).setCancel();
	}
    
	/**
	 * 更换号码弹框处理
	 */
	public void changeAccount() {
		String msg = getString(R.string.change_account);
		
		final ConfirmDialogFragment confirmDialog = new ConfirmDialogFragment();
		confirmDialog.setRetryListener(new RetryListener() {
			
			@Override
			public void onRetry() {
				// Confirming clears the stored account preferences and closes this screen with
				// result code 11; cancelling only dismisses the dialog.
				AccountProvider.getInstance(WXEntryActivity.this).clearSyncAccountPrefs(WXEntryActivity.this);
				WXEntryActivity.this.setResult(11);
				WXEntryActivity.this.finish();
			}
			
			@Override
			public void onGiveUp() {
				confirmDialog.dismiss();
			}
		});
		
		Bundle bundle = new Bundle();
		bundle.putString("msg", msg);
		confirmDialog.setArguments(bundle);
		confirmDialog.show(getSupportFragmentManager(), ConfirmDialogFragment.class.getSimpleName());   
	}
	
	/**
	 * 初始化微信接口
	 */
	public void initWXApi() {
		try {
			// Any exception during creation, registration or intent handling is caught, which can
			// leave wxApi null; the WeChat click cases check for that and retry.
			wxApi = WXAPIFactory.createWXAPI(WXEntryActivity.this, "", false);
			// 将该app注册到微信
			wxApi.registerApp("");
			// Passing this as the handler routes any WeChat request or response in the launch
			// intent to onReq or onResp, which ignore them.
			wxApi.handleIntent(getIntent(), this);
		} catch(Exception e) {
			CmccWifiUtils.assertNotEmpty(e.getMessage());
		}
    }
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes later getIntent calls, including a retried initWXApi, see the newest
		// intent before WeChat parses it.
		setIntent(intent);
        wxApi.handleIntent(intent, this);
	}

	//微信平台回调接口(有onReq 和onResp),请求的处理在onReq，接收回应在onResp处理。
	// 这里关系不大，不处理。
	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
	}

	/** 分享到微信朋友或朋友圈原理
	 * type 朋友圈 或朋友，0-会话，1-朋友圈
	 */
	public void shareToWechat(int type) {
		// 初始化一个WXWebpageObject对象
		WXWebpageObject webpage = new WXWebpageObject();

		// The target URL is the share link with the code appended; the title and the description
		// both use the activity description.
		webpage.webpageUrl = getShareLink()+ "?shareCode=" + getShareCode();
		// 用WXWebpageObject对象初始化一个WXMediaMessage对象
		WXMediaMessage msg = new WXMediaMessage(webpage);
		// 填充标题和描述
		msg.title = getShareDescription();
		msg.description = getShareDescription();

		Bitmap thumb = BitmapFactory.decodeResource(getResources(),
				R.drawable.icon);
		// WeChat receives a 150 pixel square thumbnail of the app icon as PNG bytes; the full-size
		// decoded icon is recycled once the scaled copy exists.
		Bitmap bmp = Bitmap.createScaledBitmap(thumb, THUMB_SIZE, THUMB_SIZE,
				true);
		thumb.recycle();
		msg.thumbData = CmccWifiUtils.bitmapToPngBytes(bmp, true);

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The package name plus the current time in milliseconds gives each request its own
		// transaction id.
		req.transaction = getPackageName() + System.currentTimeMillis();
		req.message = msg;
		// The scene comes straight from the caller: 0 for a chat and 1 for the moments timeline,
		// as onClick passes them.
		req.scene = type;
		wxApi.sendReq(req);
	}
	
	/**
	 * @return 分享活动标题
	 */
	public String getShareTitle() {
    	return shareCodeBean.root.activeName;
    }

	/**
	 * 分享到QQ
	 * @param content 分享文本
	 */
	public void shareToQQ(String content) {

		Intent intent = new Intent(Intent.ACTION_SEND);

		// Restricting the intent to the QQ package makes the resolve check below a test of whether
		// QQ can accept plain text.
		intent.setPackage("com.tencent.mobileqq");
		intent.setType("text/plain");
		
		intent.putExtra(Intent.EXTRA_TEXT, content);
		intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share_title));

		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_SINGLE_TOP
				| Intent.FLAG_ACTIVITY_CLEAR_TOP);

		List<ResolveInfo> resInfo = getPackageManager().queryIntentActivities(
				intent, 0);
		if (resInfo == null || resInfo.size() == 0) {

			ToastUtil.showShortTip(WXEntryActivity.this, "您还未安装QQ，请下载后重试");
			return;
		}
		startActivity(intent);
	}

	/**
	 * 分享到新浪微博
	 * @param content 分享文本
	 */
	public void shareToWeibo(String content) {

		Intent intent = new Intent(Intent.ACTION_SEND);

		// The explicit component targets the Weibo composer directly; if it cannot be resolved,
		// the Weibo website opens in a browser instead.
		ComponentName comp = new ComponentName("com.sina.weibo",
				"com.sina.weibo.composerinde.ComposerDispatchActivity");

		intent.setComponent(comp);
		intent.setType("text/plain");
		
		intent.putExtra(Intent.EXTRA_TEXT, content);
		intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share_title));

		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_SINGLE_TOP
				| Intent.FLAG_ACTIVITY_CLEAR_TOP);

		List<ResolveInfo> resInfo = getPackageManager().queryIntentActivities(
				intent, 0);
		if (resInfo == null || resInfo.size() == 0) {
			Uri uri = Uri.parse(WEIBO_URL);

			startActivity(new Intent(Intent.ACTION_VIEW, uri));
			return;
		}
		startActivity(intent);
	}
	
	public boolean isAppInstalled(String uri) {
		PackageManager pm = getPackageManager();
		boolean installed = false;
		try {
			// Returns true when the package manager knows the package; a NameNotFoundException
			// means it is not installed.
			PackageInfo pi = pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
			if (pi != null) {
				installed = true;
			}
		} catch (PackageManager.NameNotFoundException e) {
			installed = false;
		}

		return installed;
	}
	
}
