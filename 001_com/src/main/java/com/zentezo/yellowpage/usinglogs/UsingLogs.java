/*
 * Records user actions as pipe-separated text lines appended to a log file in the app's files
 * directory, and uploads them later. The static event methods each build one record that ends with
 * a timestamp and pass it to writeToFile. writeToFile reopens the shared static stream in append
 * mode before every write. The singleton's doUploading sends the file at most once per day: the
 * lines are joined into one string, signed with SHA-1 and posted through HttpUtils. The file is
 * deleted only when the server's JSON "result" is "1".
 */
package com.zentezo.yellowpage.usinglogs;

import android.content.Context;
import android.text.TextUtils;

import com.zentezo.yellowpage.config.YellowPageSharePreferences;
import com.zentezo.yellowpage.http.HttpUtils;
import com.zentezo.yellowpage.main.App;
import com.zentezo.yellowpage.utils.ApplicationUtils;
import com.zentezo.yellowpage.utils.TelephonyUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class UsingLogs {

	/**
	 * Public and mutable; both writing and reading build the path from it, so changing it
	 * redirects both.
	 */
	public static String logFile = "using_logs.log"; // 日志文件名

	private static final String SEPARATOR = "|"; // 分隔符
	/**
	 * Joins records into one upload string; readLogsFromFile trims its three-character length from
	 * the end.
	 */
	private static final String LOG_SEPARATOR = "^|&"; // 日志的分隔符

	private static UsingLogs mInstance; // 单实例对象

	/**
	 * Shared by every static writer; openLocalFile closes and replaces it on each write.
	 */
	public static FileOutputStream fileoutput; // 文件输出流对象

	private HttpUtils httpUtils; //连网对象

	private Context context; // 上下文

	private String result; // 上传日志的返回结果

	/**
	 * Appended at the end of the string that uploadUsingLogs hashes into the signature.
	 */
	private String accessSecretKey = "ACCESS_SECRET_KEY"; // 签名密钥

	private YellowPageSharePreferences ypPreferences; // 配置存储类

	private UsingLogs(Context context) {
		this.context = context;
		ypPreferences = YellowPageSharePreferences.getInstance(App.getAppContext());
	}
    /**
     * 页面打开时，记录用户使用日志
     * @param CURRENT_PAGE  页面标识
     * @param contact_id  附加的id号
     * @param SEARCHTYPE 查询的业务类型
     * @param keyword  查询时，传入查询的关键字
     */
	public  static void pageStateEvent(String CURRENT_PAGE, String contact_id,String SEARCHTYPE , String keyword)
	{
		// Layout: page|loaded|contact id|search type|page-specific fields|time, plus |android for
		// firstpage and servicepage.
		StringBuilder sb = new StringBuilder();// 字符串创建
		sb.append(CURRENT_PAGE);
		sb.append(SEPARATOR);
		sb.append("loaded");
		sb.append(SEPARATOR);
		// An empty or null value still gets its separator, so later fields stay at fixed
		// positions.
		if(TextUtils.isEmpty(contact_id)){
			sb.append("");
			sb.append(SEPARATOR);
		}else{
		sb.append(contact_id);
		sb.append(SEPARATOR);
		}
		//以下是搜索类型的记录
		if(TextUtils.isEmpty(SEARCHTYPE)){
			sb.append("");
			sb.append(SEPARATOR);
		}else{
		sb.append(SEARCHTYPE);
		sb.append(SEPARATOR);
		}
		//以下内容为首页使用日志字段
		if ("firstpage".equals(CURRENT_PAGE))
		{
		// The first page logs the stored province, city, longitude and latitude.
		sb.append(YellowPageSharePreferences.getInstance(App.getAppContext()).provinceGetfromSPs());//省
		sb.append(SEPARATOR);
		sb.append(YellowPageSharePreferences.getInstance(App.getAppContext()).cityGetfromSPs());//城市
		sb.append(SEPARATOR);
		sb.append(YellowPageSharePreferences.getInstance(App.getAppContext()).lonGetFromSPs());//经度
		sb.append(SEPARATOR);
		sb.append(YellowPageSharePreferences.getInstance(App.getAppContext()).latGetFromSPs());//纬度
		sb.append(SEPARATOR);
		}
		//搜索页面查询时使用的日志信息记录
		if ("searchpage".equals(CURRENT_PAGE))
		{
		// The search page logs the keyword as given; a null keyword is appended as the text
		// "null".
		sb.append(keyword);//查询关键字
		sb.append(SEPARATOR);
		}
		//服务页面记录地理位置信息
		if ("servicepage".equals(CURRENT_PAGE))
		{
        //服务页面的地理信息记录,发送给服务端的含义是当前定位的省市经纬度等信息									
		sb.append(YellowPageSharePreferences.getInstance(App.getAppContext()).locprovinceGetfromSPs());//省
		sb.append(SEPARATOR);
		sb.append(YellowPageSharePreferences.getInstance(App.getAppContext()).loccityGetfromSPs());//城市
		sb.append(SEPARATOR);
		sb.append(YellowPageSharePreferences.getInstance(App.getAppContext()).lonGetFromSPs());//经度
		sb.append(SEPARATOR);
		sb.append(YellowPageSharePreferences.getInstance(App.getAppContext()).latGetFromSPs());//纬度
		sb.append(SEPARATOR);
		// Fixed label for the location source field.
		sb.append("baidu");//定位来源
		sb.append(SEPARATOR);
		}
		// The timestamp is the last field, except that firstpage and servicepage add "android"
		// after it.
		sb.append(UsingCurrentTime());
		//首页和服务页面需要加入客户端来源标识
		if ("firstpage".equals(CURRENT_PAGE)||"servicepage".equals(CURRENT_PAGE)){
			sb.append(SEPARATOR);
			sb.append("android");
		}
		writeToFile(sb.toString());
	}
	/**
	 * 记录添加快捷业务的操作内容
	 * @param CURRENT_PAGE 当前页面的标识
	 * @param param 所添加的服务及业务对象的各项值
	 */
	public static void quickSvcStateEvent(String CURRENT_PAGE, String[] param) {
		StringBuilder sb = new StringBuilder();// 字符串
		sb.append(CURRENT_PAGE);
		sb.append(SEPARATOR);
		sb.append("addservice");
		sb.append(SEPARATOR);
		// The doubled separator leaves the third field empty, matching the contact-id position in
		// pageStateEvent.
		sb.append(SEPARATOR);
		// Each parameter is followed by one separator, and null or empty values become empty
		// fields; two params "a","" give "page|addservice||a|||time".
		for(int i = 0; i < param.length; i++){
			if(TextUtils.isEmpty(param[i])){
				sb.append("");
				sb.append(SEPARATOR);
			}else{
				sb.append(param[i]);
				sb.append(SEPARATOR);
			}
		}
		sb.append(UsingCurrentTime());
		writeToFile(sb.toString());
	}

	/**
	 * 记录定位的操作内容
	 * 
	 * @param CURRENT_PAGE 
	 */
	public static void locateEvent(String CURRENT_PAGE) {
		// Layout: page|locate||province|city|lon|lat|baidu|time, read from the located values in
		// preferences.
		writeToFile(CURRENT_PAGE + SEPARATOR + "locate"
				+ SEPARATOR + SEPARATOR
				+ YellowPageSharePreferences.getInstance(App.getAppContext()).locprovinceGetfromSPs() + SEPARATOR +
				YellowPageSharePreferences.getInstance(App.getAppContext()).loccityGetfromSPs()
				+ SEPARATOR + YellowPageSharePreferences.getInstance(App.getAppContext()).lonGetFromSPs() + SEPARATOR 
				+ YellowPageSharePreferences.getInstance(App.getAppContext()).latGetFromSPs()
				+ SEPARATOR + "baidu" + SEPARATOR + UsingCurrentTime());
	}

	/**
	 * 记录切换城市的操作内容
	 * 
	 * @param CURRENT_PAGE
	 */
	public static void cityChooseEvent(String CURRENT_PAGE, String province ,String city) {
		// Layout: page|city_switch||province|city|time.
		writeToFile(CURRENT_PAGE + SEPARATOR + "city_switch" + SEPARATOR
				+ SEPARATOR
				+ province + SEPARATOR + city + SEPARATOR + UsingCurrentTime());
	}
	/**
	 * 记录搜索行为
	 * @param CURRENT_PAGE
	 * @param keyword
	 */
	public static void SearchEvent(String CURRENT_PAGE,String keyword) {
		// Layout: page|search||keyword|time.
		writeToFile(CURRENT_PAGE + SEPARATOR + "search"
				+ SEPARATOR + SEPARATOR
				+ keyword + SEPARATOR + UsingCurrentTime());
		
	}
    
	/**
	 * 记录页面上点击动作
	 * @param CURRENT_PAGE
	 * @param value1
	 * @param value2
	 */
	public static void clickCommonEvent(String CURRENT_PAGE,String value1,String value2){
		// For example, the query screen logs "secondpage|service|yecx|" followed by the time.
		writeToFile(CURRENT_PAGE +SEPARATOR+ value1 + SEPARATOR
				+ value2 + SEPARATOR + UsingCurrentTime());
		
	}
	
	/**
	 * 返回完整的日期格式
	 * 
	 * @return
	 */
	private static String UsingCurrentTime() {
		String dateFormat = "yyyy-MM-dd HH:mm:ss";
		// Formats the current time in the device's default time zone, for example "yyyy-MM-dd
		// HH:mm:ss" becomes "2000-01-31 08:05:09".
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(dateFormat);
		String today = simpleDateFormat.format(new Date(System
				.currentTimeMillis()));
		return today;
	}

	/**
	 * 获取单实例
	 * 
	 * @param context
	 * @return
	 */
	public static UsingLogs getInstance(Context context) {
		// Lazily created and not synchronized; the context from the first call is kept and later
		// ones are ignored.
		if (mInstance == null) {
			mInstance = new UsingLogs(context);
		}
		return mInstance;
	}

	/**
	 * 打开本地路径文件
	 */
	private static void openLocalFile() {
		File targetFile = new File(App.getAppContext().getFilesDir()
				+ "/" + logFile);
		if (!targetFile.exists()) {
			try {
				targetFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
				return;
			}
		}

		// The previous stream is closed first, so at most one stream from this class is open at a
		// time.
		if (fileoutput != null) {
			try {
				fileoutput.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		try {
			// Append mode keeps earlier records; each record follows the last one written.
			fileoutput = new FileOutputStream(targetFile, true);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return;
		}
	}

	/**
	 * 将日志写入文件
	 * 
	 * @param str
	 */
	public static void writeToFile(String str) {
		openLocalFile();
		try {
			// Each record is written as one line, so readLogsFromFile gets one record per line;
			// bytes use the platform default charset.
			fileoutput.write(str.getBytes());
			fileoutput.write("\n".getBytes());
			fileoutput.flush();
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}
		
	}

	/**
	 * 日志上传
	 */
	public void doUploading() {
		if (isStoreDate()) {
			uploadUsingLogs();
		}
	}

	/**
	 * 判断是否到存储期限
	 * 
	 * @return
	 */
	private boolean isStoreDate() {
		long oldTime = ypPreferences.usingLogsDaysFromSPs();
		long currentTime = System.currentTimeMillis();
		// 86400000 ms is 24 hours; with a stored time of 1,000,000 and a current time of
		// 50,000,000, 50,000,000 < 87,400,000, so no upload happens yet.
		if (currentTime < oldTime + 86400000L) {
			return false;
		}
		return true;
	}

	/**
	 * 将运营的日志清除
	 */
	private void doDeleteFile() {
		File targetFile = new File(context.getFilesDir() + "/" + logFile);
		if (targetFile.exists()) {
			targetFile.delete();
		}
	}

	/**
	 * 上传运营日志
	 */
	public void uploadUsingLogs() {
		// Null when the file does not exist; TextUtils.isEmpty treats null and "" alike, so
		// nothing is sent.
		String logs = readLogsFromFile(logFile);
		if (!TextUtils.isEmpty(logs)) {
			String uuid = ApplicationUtils.getUUID(context);
			// A random int as decimal text, sent as the id and also covered by the signature.
			String num = "" + new Random().nextInt();
			String sign = ""; // 签名
			try {
				// The pairs are concatenated with no separators between them; if SHA-1 is
				// unavailable, sign stays "".
				sign = ApplicationUtils.sha1("device_id=" + uuid
						+ "id=" + num + "type=yellowpage" + accessSecretKey);
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			}
			String phoneNum = TelephonyUtils.getDevicePhoneNumber();
			httpUtils = new HttpUtils();
			result = httpUtils.uploadBILogs(logs, sign, uuid, num, phoneNum);
			String resultStr = null;
			if (result != null && !"".equals(result)) {
				try {
					JSONObject jsonObject = new JSONObject(result);
					if (!jsonObject.isNull("result")) {
						resultStr = jsonObject.getString("result");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Any other value, a missing key or unparseable JSON keeps the file, so the
				// records are sent again on a later upload.
				if ("1".equals(resultStr)) { // 上传成功删除本地文件
					doDeleteFile();
				}
			}
		}
	}
	
	private String readLogsFromFile(String filename) {
		BufferedReader reader = null;
		StringBuilder sb = new StringBuilder();
		try {
			File file = new File(context.getFilesDir() + "/" + filename);
			if (!file.exists()) {
				return null;
			}
			reader = new BufferedReader(new FileReader(file));
			String str;
			while ((str = reader.readLine()) != null) {
				sb.append(str);
				sb.append(LOG_SEPARATOR);
			}
			// Removes the trailing separator; lines "a" and "b" become "a^|&b^|&", then "a^|&b".
			sb.delete(sb.length() - 3, sb.length());
			return sb.toString();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// Reached only after an IOException, which the caller treats the same as an empty log.
		return null;
	}
}
