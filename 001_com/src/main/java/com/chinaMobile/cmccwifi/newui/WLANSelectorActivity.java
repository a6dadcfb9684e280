package com.chinamobile.cmccwifi.newui;

import android.app.Dialog;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.support.v4.app.FragmentActivity;
import android.telephony.TelephonyManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.chinamobile.cmccwifi.bean.lingxi.CheckResultInfo;
import com.chinamobile.cmccwifi.datamodule.MScanResultModule;
import com.chinamobile.cmccwifi.datamodule.ScanResultListItem;
import com.chinamobile.cmccwifi.datamodule.SecurityState;
import com.chinamobile.cmccwifi.define.ConstantDefine;
import com.chinamobile.cmccwifi.fragment.CheckinDialogFragment;
import com.chinamobile.cmccwifi.manager.CMCCManager;
import com.chinamobile.cmccwifi.utils.ACache;
import java.util.List;

/**
 * Screen that lists scanned WLAN access points in an expandable list and hosts the login views for
 * each network kind.
 */
public class WLANSelectorActivity extends FragmentActivity implements View.OnClickListener {

	private final String tag = WLANSelectorActivity.class.getSimpleName();

	private boolean isShow = false;

	private WebView webView;

	/**
	 * Menu codes are grouped by tens, one decade per network kind: 10s for CMCC, 20s for auto, 30s
	 * for private Wi-Fi, 40s for CMCC EAP and 50s for CMCC web. A new code belongs in its kind's
	 * decade.
	 */
	public final static int MENU_GROUP_CMCCS_FORGET_NOTlOGIN = 10;
	public final static int MENU_GROUP_CMCCS_MODIFY_NOTLOGIN = 11;
	public final static int MENU_GROUP_CMCCS_FORGET_lOGINED = 12;
	public final static int MENU_GROUP_CMCCS_MODIFY_LOGINED = 13;

	public final static int MENU_GROUP_AUTO_FORGET = 20;
	public final static int MENU_GROUP_AUTO_MODIFY_ISCONFIG = 21;
	public final static int MENU_GROUP_AUTO_MODIFY_NOTCONFIG = 22;

	public final static int MENU_GROUP_MYWIF_FORGET_ISCONFIG = 30;
	public final static int MENU_GROUP_MYWIF_MODIFY_ISCONFIG = 31;
	public final static int MENU_GROUP_MYWIF_MODIFY_NOTCONFIG = 32;
	public final static int MENU_GROUP_MYWIF_ENTER_NEXTPAGE = 33;

	public final static int MENU_GROUP_CMCCEAP_FORGET = 40;
	public final static int MENU_GROUP_CMCCEAP_MODIFY_ISCONFIG = 41;
	public final static int MENU_GROUP_CMCCEAP_MODIFY_NOTCONFIG = 42;

	
	public final static int MENU_GROUP_CMCCWEB_FORGET_NOTlOGIN = 50;

	/**
	 * Message codes reuse numbers from other constant sets. MSG_SWITCH_LOGIN and CHECK_FLAG are
	 * both 11, and MSG_FOUCS_EDIT is 10 like the first menu code. They stay apart only when each
	 * set is dispatched in its own switch.
	 */
	public final static int MSG_UPDATE_LIST = 1;
	public final static int MSG_END_PROGRESS = 2;
	public final static int MSG_SMS_STATE = 3;
	
	public final static int MSG_SWITCH_LOGIN = 11;

	public static final int FREE_LOGIN_RECOVERY_SUCCESS = 54;

	public final static String EXPANDABLE_PAGE = "expandable_page";

	public final static int CHECK_FLAG = 11;
	/**
	 * -1 means no group is expanded, since list positions start at 0.
	 */
	private int expandIndex = -1;

	private MScanResultModule setEnableNetscanResult = null;
	private MScanResultModule onClickNetscanResult = null;
	private MScanResultModule lastSetEnableNetscanResult = null;
	/**
	 * Counts failed connects for setEnableNetscanResult. It starts at 0 and should be reset
	 * whenever that target changes.
	 */
	private int setEnableNetscanResult_connect_false_count = 0;
	/**
	 * -1 means no click time has been recorded yet.
	 */
	private long setEnableNetscanResult_onclick_time = -1;

	private MScanResultModule setChangeEnableNetscanResult = null;
	private MScanResultModule expandScanResult = null;
	private CmccLoginView cmccLoginView = null;

	private FreeLoginView freeLoginView = null;
	private CmccWebLoginView cmccWebLoginView = null;
	private CmccAutoLoginView cmccAutoLoginView = null;
	private CmccPEALoginView cmccEAPLoginView= null;
 
	/**
	 * -1 means no menu action is pending. Other values are the MENU_GROUP codes above.
	 */
	private int menu_action = -1;
	private List<ScanResult> allScanResult;
	private List<MScanResultModule> mscanResults;
	boolean isWelcomeNext = false;

	private int fullScreemActivityHight = 0;

	
	
	public static final int MSG_SHOW_GPS = 4;


	private boolean isUseUmeng = false;

	/** 判断是否要自动点击续接button */
	private boolean isneed_click_auto_continue = false;
	private boolean isneed_click_cmcceap_continue = false;

	/** popupwindow */
	/** 布局 */
	private PopupWindow toolPopupWindow;

	/** popupwindow的布局参数 */
	private RelativeLayout mapOption, freeOption, shareOption, exitOption,
			pkgOption, settingOption;

	/**
	 * Starts in static-password mode until another mode is chosen.
	 */
	private int loginMode = ConstantDefine.MODE_STATIC_PWD;

	private CMCCManager mManager;
	public CMCCManager mCMCCManager;
	TelephonyManager mTelephonyMgr;

	/** retry_time 重试机制次数 */
	private static final int retry_time = 1;

	/** 异步 */
	private Thread freeOrgThread;

	Dialog d = null;

	public final static int MSG_FOUCS_EDIT = 10;
	public final static int MSG_START_PROGRESS = 9;
	/** 验证信息 */
	private String phoneNum;
	private String cacheNum;
	private String staticPwd;

	private String pageStatus;

	/** 是否点击疯狂回退 */
	private boolean isCancelFreeOrg = false;
	private ACache mCache;

	public final static int MSG_CHECK_RETURNBACK_STATE = 7;
	public final static int MSG_CONNECTED_TIMEOUT = 6;
	
	private WifiManager mWifiManager;
	private ImageView check_in;
	CheckinDialogFragment checkinFragment;
	public static final int MSG_CHECKIN_ENABLE = 18;
	public static final int MSG_SHOW_WINDOW = 19;

	public final static int MSG_ONCLICK_FREE = 12;

	private int index = 0;

	public static final int MSG_FREE_FALSE_DIALOG = 13;
	public static final int MSG_FREE_NETWORK = 14;
	public static final int MSG_FREE_NETWORK_FAILURE = 15;
	private Dialog progressDialog;
	private Dialog dialog;
	private Dialog exitDialog;

	private LinearLayout mainLayout;
	private PrivateApLoginView privateApLoginView;
	private int windowWidth;
	private View wlanopenview;

	private ImageView smallLogo;
	private WLANListAdapter listAdapter;
	private ExpandableListView apList;
	private ImageView emptyView;
	private List<ScanResultListItem> apListItems;
	private View headerView;
	private TextView tvLoginNumber;

	private float wlanTimeTotal;
	private float wlanTimeLeft;
	private float wlanFlowTotal;
	private float wlanFlowLeft;
	private TextView tvWlanFlowShow;
	private View spirit_network_layout;
	private ImageView ivSeeting;
	private ImageView wifiSwitch;
	private RelativeLayout modifyPasswd;
	private RelativeLayout rlClickLogin;
	private Button free_login_button;
	private Button web_login_button;
	private Button cmcc_or_edu_login_button;

	private String mUrl;
	private CheckResultInfo checkResultInfo;
	private String randomPwd;

	/**
	 * Bit flags, with no bits set at start.
	 */
	private int showFlag = 0x00;

	private DNSResultReceiver dnsResultReceiver;

	/**
	 * Unknown until a security check reports a state.
	 */
	private SecurityState securityState = SecurityState.UNKNOW;

	/**
	 * 0 means share has never been clicked. Later values are compared with the current time on
	 * each click.
	 */
	private long lastTimeShareClick = 0L;

}
