/*
 * Builds and sends an authentication request whose key-value parameters are joined into one header
 * string, then parses the server's reply and reports the outcome through an AuthListener Bundle. A
 * caller constructs a subclass and calls execute. That fills params through prepareParams, adds
 * the common fields, joins them into paramString and calls sendRequest. Replies arrive through
 * responseCallback. Failures go through handleErrorCode, which may swap between domain and IP
 * addresses (tracked by the SP_USE_IP preference and the two tried flags) and resend. Successful
 * replies are MAC-checked by the subclass, stored through AuthStore and returned as a Bundle.
 */
package com.cmcc.sso.auth;

import android.content.Context;
import android.net.Network;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

import com.cmcc.proxy.SimUtil;
import com.cmcc.sso.config.AddressConfig;
import com.cmcc.sso.config.SdkConfig;
import com.cmcc.sso.config.SdkInfo;
import com.cmcc.sso.util.CryptoUtil;
import com.cmcc.sso.util.EncodeUtil;
import com.cmcc.sso.util.HttpCallback;
import com.cmcc.sso.util.HttpRequest;
import com.cmcc.sso.util.Logger2;
import com.cmcc.sso.util.Prefs;

/**
 * 鉴权请求基类，包含发起HTTP请求前的准备，及收到响应后的基本处理
 * <p/>
 * 鉴权的准备包括：构造HTTP请求的URL地址与请求参数，鉴权参数放在
 * HTTP请求的头域（Header）中
 *
 */
public abstract class AuthRequest {

	protected Context context = null;									/*上下文*/
	protected String serviceType = null;							/*业务类型/鉴权类型*/
	protected String username = null;								/*用户名*/
	/**
	 * Subclasses fill this map in prepareParams and execute then adds the common fields; keys and
	 * values are cast to String when joined, so other value types would fail with
	 * ClassCastException.
	 */
	protected Map params = new HashMap();						/*参数集，以Key-Value存储的请求字段*/
	protected AuthListener listener = null;						/*鉴权回调接口*/

	private String url = null;											/*鉴权请求地址*/
	/**
	 * Name of the header that carries the plain parameter string; only the six-argument
	 * constructor replaces this default.
	 */
	private String authorizationKey = "Authorization";/*请求参数所放置的HTTP头域*/
	/**
	 * Set by execute and reused unchanged by every resend from handleErrorCode, so sendRequest
	 * must not run before execute.
	 */
	private String paramString = null;							/*所有请求参数的串联拼接*/
	private String appId = null;
	/**
	 * Per-request flags that, together with the persisted SP_USE_IP preference, allow at most one
	 * extra attempt on the other address form before giving up.
	 */
	private boolean domainTried = false;
	private boolean ipTried = false;

	/**
	 * Chosen card slot; it selects which stored BTID is read in execute and which is written after
	 * a successful reply, so setSlot must come before execute.
	 */
	private int slot = 0;												/*卡槽*/

	/**
	 * Network the HTTP request is bound to; null unless setNetwork was called.
	 */
	private Network network = null;

	/*由开发者传入用于跟踪问题的id*/
	private String traceId = null;

	/**
	 * Takes the request address from AddressConfig and keeps the default Authorization header key.
	 */
	public AuthRequest(Context context, String authType, String appId, String traceId) {

		/*鉴权地址从配置读取*/
		this.url = AddressConfig.getAuthUrl(context);

		this.context = context;

		serviceType = authType;
		this.appId = appId;
		this.traceId = traceId;
	}

	/**
	 * Uses the caller's address and header key instead of the configured ones.
	 */
	public AuthRequest(Context context, String authType, String authUrl, String authKey, String appId, String traceId) {

		this.context = context;

		serviceType = authType;
		this.url = authUrl;
		this.authorizationKey = authKey;
		this.appId = appId;
		this.traceId = traceId;
	}

	/**
	 * HTTP回调处理
	 */
	private HttpCallback responseCallback = new AuthHttpCallback(this);

	/**
	 * Parse the WWW-Authenticate parameter ,get  BTID,etc.
	 * @param header The WWW-Authenticate parameter
	 * @return All parameters,K-V
	 */
	protected static Map parseAuthHeader(String header) {
	    // Returns null for an empty header or a header with nothing after the first space;
	    // otherwise returns a map, possibly empty.
	    Map result = null;
	    if ( !TextUtils.isEmpty(header) ) {  // 检测HTTP响应的Header中是否有WWW-Authentication字段

	        // Drops the leading scheme token; for example UP BTID="abc",sqn="5" becomes
	        // BTID="abc",sqn="5".
	        header = header.substring(header.indexOf(" ") + 1);
	    
	        if ( !TextUtils.isEmpty(header) ) {  // Header的key-values对不为空

	            if ( !TextUtils.isEmpty(",") ) {  // 分隔符不为空
	                           
	                result = new HashMap();
	        
	                // Splitting on every comma means a quoted value that itself contains a comma
	                // is cut into pieces.
	                String[] arrayPara = header.split(",");  // 以分隔符分割
	                for (String nv : arrayPara) {  // N-V对

	                    if (nv.contains("=")) {  // 仅当包含等号分割符

	                        // Only pairs written as name="value" are kept; in BTID="abc" the index
	                        // is 4, giving name BTID and the raw value abc" before the quotes are
	                        // stripped.
	                        int delimIndex = nv.indexOf("=\"");
	                        if (delimIndex > 0) {  // 以等号开始的，属无效

	                            String name = nv.substring(0, delimIndex);  // 获得参数名称
	                            String value = nv.substring(delimIndex + 2);  // 参数值

	                            if (!TextUtils.isEmpty(value)) {  // 去掉参数值中的双引号

	                                value = value.replace("\"", "");
	                            }

	                            result.put(name, value);
	                        }
	                    }
	                }
	            }
	        }
	    }
	    
	    return result;
	}

	/**
	 * 发送HTTP请求
	 */
	private void sendRequest() {

	    // The signature header carries the encrypted form of the same parameter string that goes
	    // in plain text under authorizationKey.
	    String paramStrEncrypted = CryptoUtil.getInstance(context).encrypt(paramString.getBytes());
	    
	    if ("WP".equals(serviceType)) {
	    	
	    	if (AddressConfig.usePassportAddress(context)) {
	    		url = "http://www.cmpassport.com/openapi/NorthForwardServlet";
	    	} else {
	    		url = AddressConfig.getWpUrl(context);
	    	}
	    	
	    	// When the WP address contains this fixed literal, nothing is sent and the request is
	    	// reported as failure 102221 through the retry path.
	    	if (url.contains("211.136.10.131")) {
	    		
	    		Logger2.debug("stoping trying ip request for WP...");
	    		handleErrorCode(102221);
	    		return;
	    	}
		}

		String paramStrPlain = paramString;
	    
	    Map headers = new HashMap();
	    
	    String rcData = "";
	    // Device details go in rcData only for secure auth types; every other type sends an empty
	    // string.
	    if (AuthStore.isSecureAuthType(serviceType)) {
	    	rcData = buildDeviceInfo().toString();
		}
	    
	    // The request is recorded in AuthStore before it is sent, so it is stored even when the
	    // HTTP call later fails.
	    AuthStore.saveAuthRequest(context, serviceType, username);
	    
		headers.put(authorizationKey, paramStrPlain);
		headers.put("signature", paramStrEncrypted);
		headers.put("rcData", rcData);
		
		Logger2.debug(authorizationKey + " : " + paramStrPlain);
		Logger2.debug("signature : " + paramStrEncrypted);
		
		// Marks whichever address form is in use now as tried, so handleErrorCode will not retry
		// that same form again.
		if (!Prefs.getBoolean(context, "SP_USE_IP", false)) {
			domainTried = true;
		} else {
			ipTried = true;
		}
		
		// The reply is handled by responseCallback.
		HttpRequest httpRequest = new HttpRequest(url, headers, null, responseCallback);
		httpRequest.execute(this.network);
	}
	
	
	/**
	 * 在主地址与备用地址之间切换
	 * 
	 * @return 是否已切换
	 */
	private boolean swapAddress() {
		
		// For WLAN dispatch types the whole main address is swapped for the spare one, in that
		// direction only; for other types only the host part is swapped, in either direction.
		boolean isSwapped = false;
		
		if (AddressConfig.isWlanDispatchType(serviceType)) {
			if (url.contains(SdkConfig.mainAddress)) {
				Logger2.warn("using wlan dispatch address...");
				url = url.replace(SdkConfig.mainAddress, SdkConfig.spareAddress);
				isSwapped = true;
			}
			
		} else {
			int mstart = SdkConfig.mainAddress.indexOf(":", 6);
			if (mstart <= 0) {
				mstart = SdkConfig.mainAddress.length();
			}
			String mainAddr = SdkConfig.mainAddress.substring(0, mstart);
			
			mstart = SdkConfig.spareAddress.indexOf(":", 6);
			if (mstart <= 0) {
				mstart = SdkConfig.spareAddress.length();
			}
			String spareAddr = SdkConfig.spareAddress.substring(0, mstart);

			// Scheme prefixes are removed, so only the bare host text is matched and replaced
			// inside url.
			if (!TextUtils.isEmpty(spareAddr) && !TextUtils.isEmpty(mainAddr)) {
				mainAddr = mainAddr.replace("http://", "");
				mainAddr = mainAddr.replace("https://", "");
				spareAddr = spareAddr.replace("http://", "");
				spareAddr = spareAddr.replace("https://", "");
				// Main is checked first; a url holding neither host is left unchanged and false is
				// returned, which stops the retry.
				if (url.contains(mainAddr)) {
					url = url.replace(mainAddr, spareAddr);
					isSwapped = true;
				} else if (url.contains(spareAddr)) {
					url = url.replace(spareAddr, mainAddr);
					isSwapped = true;
				}
			}
		}
		
		return isSwapped;
	}
	
	/**
	 * 填充所需的参数至{@link #params}容器中备用
	 * 
	 * <p/>套用模板方法模式
	 */
	protected abstract void prepareParams();

	/**
	 * 子类实现，执行具体的HTTP响应处理
	 * 
	 * <p/>套用模板方法模式
	 */
	protected abstract void handleResponse(Map data);

	/**
	 * 验证获取BTID之后的响应，包括验证BTID的合法性以及mac的正确性
	 * <p/>
	 *
	 * @param userId passid或用户名
	 * @param serverNonce service端产生的随机数
	 * @param lifetime BTID 有效期
	 * @param btid BTID
	 * @param sqn 请求序列号
	 * @param authHeader WWW-Authenticate字段
	 * @param mac mac
	 * @return 验证是否通过
	 */
	protected abstract boolean verifyResponse(String userId, String serverNonce, long lifetime, String btid, long sqn,
                                              String authHeader, String mac);
	
	/**
	 * The default returns false, so a UPD_KS reply always fails MAC verification unless a subclass
	 * overrides this.
	 */
	protected boolean verifyResponseExt(String passid, String serverNonce, long lifetime, String btid, long sqn,
                                        String authHeader, String mac, String authnType) {
		return false;
	}
	
	/**
	 * 子类可选实现，处理特定类型的结果
	 * 
	 * <p/>套用模板方法模式
	 */
	protected void onCustomResult(String result) {
		
	}
	
	
	/**
	 * 设置卡槽
	 */
	protected final void setSlot(int s) {
		this.slot = s;
	}


	protected final void setNetwork(Network n) {
		this.network = n;
	}


	/**
	 * 将结果回调出去
	 * 
	 * @param data 指定要回调的数据
	 */
	protected final void deliverResult(Bundle data) {

		// Without a listener the result is dropped silently.
		if (this.listener != null) {

			listener.onResult(data);
		}
	}

	/**
	 * 执行用户请求
	 * 
	 * @param listener 要绑定的监听器对象，处理鉴权结果
	 */
	public void execute(AuthListener listener) {
	    
		// The listener is bound first so the SIM check error below can still be reported.
		this.listener = listener;  // bind listener
		
		// Without a matching SIM no parameters are built and nothing is sent; the listener gets
		// 102101 at once.
		if (!SimUtil.isChinaMobileSim(context)) {
		    
		    handleErrorCode(102101);  // 不支持的SIM卡
		    
		} else {
		    
		    // prepareParams runs before the null and empty checks, so it must set up serviceType
		    // and params itself.
		    prepareParams();  // bind parameters
		    
		    // This throws rather than reporting a result code, so the listener gets no callback.
		    if (this.serviceType == null || this.params == null || this.params.isEmpty()) { // manditory params
	    
    			throw new RuntimeException("mUrl or mParams must not be null or empty");
    		}
    		
    
    		StringBuilder sb = new StringBuilder();
    		
    		// For NV the string starts directly with the first pair; for example UP with only
    		// appid gives UP appid="x" once joined.
    		if (!this.serviceType.equals("NV")) {  // 只有在非NV业务时，才在请求参数首部写入serviceType
    		    
    		    sb.append(this.serviceType + " ");
    		}
    		
    		// 补充公共参数
    		
    		if (!params.containsKey("appid")) {
    
    			params.put("appid", appId);
    		}
    
    		if (AuthStore.isSecureAuthType(serviceType) || serviceType.equals("QAP")) {
    		    
    			params.put("sipPwdEncFlag", "1");  // 是否加密标识置1
    		}
    		
    		if (serviceType.equals("WP")) {
				params.put("httpsFlag", "1");
			}
    
    		String canUserId = null;
    		// Login types look up the slot's BTID stored without a user key, while UP and DUP look
    		// it up under username; other types send no btid.
    		if ("HS".equals(serviceType) || "WP".equals(serviceType) || "GBA".equals(serviceType)) {
    
    			canUserId = AuthStore.getBtid(context, null, null, slot);
    
    		} else if ("UP".equals(serviceType) || "DUP".equals(serviceType)) {
    		    
    			canUserId = AuthStore.getBtid(context, (String) username, null, slot);
    		} 
    		
    		if (canUserId != null) {
    			params.put("btid", canUserId);
    		}
    		
    		params.put("apptype", "3");
    		/*
    		 * add traceid *
    		 */
    		params.put("traceid", traceId);
    		/*
    		 * add Phone_ID *
    		 */
    		params.put("Phone_ID", SimUtil.getPhoneId(context));
    		/*
    		 * add clientversion
    		 */
    		params.put("clientversion", "1.0");
    		params.put("sdkversion", SdkInfo.version);
    		/*
    		 * add deviceRisk
    		 */
    		params.put("deviceRisk", SimUtil.getDeviceRisk(context) + "");
    
    		// HashMap iteration order is unspecified, so pair order in the string can vary; a null
    		// value such as a null traceId is appended as the text null.
    		for (Iterator iterator = params.entrySet().iterator(); iterator.hasNext();) {
    			
    			Map.Entry entry = (Map.Entry) iterator.next();
                
    			String key = (String) entry.getKey();
    			String value = (String) entry.getValue();
    
    			sb.append(key).append("=\"").append(value).append("\",");
    		}
    
    		// Removes the trailing comma left by the last pair.
    		paramString = new String(sb).substring(0, sb.length() - 1);
    		
    		// Operator NET and WP types replace the constructor's address just before sending.
    		if ("CU_NET".equals(serviceType) || "CT_NET".equals(serviceType)) {
    			url = AddressConfig.getNetUrl(context);
			} else if ("CU_WP".equals(serviceType) || "CT_WP".equals(serviceType)) {
				url = AddressConfig.getOperatorWpUrl(context);
			}
    		sendRequest();
		}

	}

	protected final int getSlot() {
		return this.slot;
	}

	/**
	 * 处理鉴权请求返回的错误码
	 * 
	 * @param resultCode
	 */
	protected final void handleErrorCode(int resultCode) {

		// 请求失败时，尝试更换地址重新请求
		if (resultCode == 102102 || resultCode == 102221 || resultCode == 102222) {

			// The log line names 102102 whichever of the three codes triggered it.
			Logger2.warn("access " + url + " failed, 102102");

			if (SdkConfig.isSwitchEnabled()) {
				
				/*WP请求失败时改用8080端口*/
				if (serviceType.equals("WP")) {
					// A WP failure on the passport address is resent once on the backup port and
					// returns early, so the listener gets no result for this attempt.
					if (url.contains("www.cmpassport.com")) {
						Logger2.warn("caixun wp request failed, trying to use 8080");
						AddressConfig.enableBackupPort(context);
						url = AddressConfig.getWpUrl(context);
						sendRequest();
						return;
					}
				}
				
				AddressConfig.usePassportAddress(context);
			}
			
			if (SdkConfig.useIpFallback) {
				if (!TextUtils.isEmpty(SdkConfig.spareAddress) && SdkConfig.spareAddress.startsWith("http")) {
					
					// SP_USE_IP is read once here; the branches below compare against this
					// snapshot even after they change the stored value.
					final boolean usedIp = Prefs.getBoolean(context, "SP_USE_IP", false);
					
					/*当前使用域名请求失败，且未尝试过ip请求，可以重试ip请求一次*/
					if (!usedIp && !ipTried && !serviceType.equals("WP")) {
						// A domain failure is retried once on the IP form, except for WP; if
						// swapAddress finds no host to swap, execution falls through and the error
						// is reported.
						Logger2.info("trying to use ip address");
						ipTried = true;
						
						Prefs.putBoolean(context, "SP_USE_IP", true);
						
						if (swapAddress()) {
							sendRequest();
							return;
						}
					}
					
					/*当前使用ip请求失败，且未尝试过域名请求，可以重试域名请求一次*/
					if (usedIp && !domainTried) {
						Logger2.info("trying to use domain address");
						// An IP failure is retried once on the domain form, then the preference is
						// reset.
						domainTried = true;

						Prefs.putBoolean(context, "SP_USE_IP", false);

						if (swapAddress()) {
							sendRequest();
							return;
						}
					}
					
					/*域名和ip都尝试过，都没有成功，则把配置复原为域名*/
					if (domainTried && ipTried) {
						
						// After both forms fail, later requests start from the domain form again.
						Logger2.info("reset to domain address");
						Prefs.putBoolean(context, "SP_USE_IP", false);
					}
				}
			}
		}

		// Reached only when no resend was started, so the listener gets exactly one code per
		// failure that is not retried.
		if (this.listener != null) {
			
			Bundle data = new Bundle();
			data.putInt("resultCode", resultCode);
			listener.onResult(data);
		}
	}

	/**
	 * 判断响应消息中是否有resultCode参数
	 * @param data
	 */
	protected final void handleResultCode(Map data) {
		
		// A missing resultCode is treated as incomplete reply 102222, which can itself trigger an
		// address retry.
		if (!data.containsKey("resultCode")) {

			handleErrorCode(102222);  // response中没有resultCode字段，参数不完整

		} else {

			// A non-numeric resultCode throws NumberFormatException out of this method.
			int resultCode = Integer.valueOf((String) data.get("resultCode"));
			
			Logger2.debug("resultCode=" + resultCode);
			
			// 103203 is reported to the listener as 103108.
			if (103203 == resultCode) {

				handleErrorCode(103108);

			} else {

				handleErrorCode(resultCode);
			}
		}
	}

	/**
     * 处理HTTP请求成功之后的响应
     * <p/>根据返回码，处理成功或是失败的鉴权请求
     * @param data 包含所有HTTP响应参数的容器
     */
	protected final void handleAuthResponse(Map data) {
	    
	    // Every non-success path ends in handleErrorCode, and the success path delivers a full
	    // Bundle, so the listener is called once per reply unless a retry starts.
	    if (!data.containsKey("resultCode")) {

			handleErrorCode(102222);  // response中没有resultCode字段，参数不完整
		
		} else {
		    	    
			int resultCode = Integer.valueOf((String) data.get("resultCode"));
			
			Logger2.debug("resultCode=" + resultCode);
			
			// For UPD_KS, any failure other than 103200 puts the stored password back through
			// AuthStore before the code is reported.
			if (103000 != resultCode) {
				
				if ("UPD_KS".equals(serviceType) && 103200 != resultCode) {
					/*更新登录密码失败，密码恢复到原样*/
					String ps = AuthStore.getPassword(context, username);
					AuthStore.restorePassword(context, ps);
				}
			    
			    // Maps 103203 to 103108, matching handleResultCode.
			    if (103203 == resultCode) {
			    	
			    	handleErrorCode(103108);
				
				} else {
					
					handleErrorCode(resultCode);
				}
				
			} else {
			    
                // The reply is rejected below if mac is empty, but the NET types return before
                // that check.
                String mac = (String) data.get("mac");
                
                String allPara = (String)data.get("WWW-Authenticate");

                // For NET types everything after the first equals sign of the header is passed to
                // onCustomResult, and no MAC check, storage or listener call follows.
                if ("CT_NET".equals(serviceType) || "CU_NET".equals(serviceType)) {
                	String sso = allPara.substring(allPara.indexOf("=") + 1);
					onCustomResult(sso);
					return;
				}

                String authntype = null;
                
                if (TextUtils.isEmpty(allPara)) {
					
				} else {
					// authntype is the scheme token before the first space, such as UP in UP
					// BTID="abc".
					authntype = allPara.substring(0, allPara.indexOf(" "));
				}
                
                // Parsing the WWW-Authenticate parameter ,get  BTID,etc.
                Map authParas = parseAuthHeader(allPara); 
                // An empty map keeps the loop below safe when the header is missing or unparsable.
                if (authParas == null) {
                    authParas = new HashMap();
                }
                
                String password = null;
                String server_nonce = null;
                String id = null;
                long lifetime = 0;
                long sqn = 0;
                String msisdn = null;
                String email = null;
                String passid = null;
                String operator = "NULL";
                String openid = null;
                
                // Unknown names are ignored and a repeated name cannot occur, since the parsed map
                // keeps one value per key.
                for (Iterator iterator = authParas.keySet().iterator(); iterator.hasNext();) {
                    
                    String name = (String) iterator.next();
                    String value = (String) authParas.get(name);
                    
                    Logger2.debug("name :" + name);  // 记录日志

                     if ("Nonce".equals(name)) {
                    	 
                         server_nonce = value;
                         
                     } else if ("BTID".equals(name)) {
                         
                         id = value;
                         
                     } else if ("lifetime".equals(name)) {
                         
                         // lifetime and sqn must be decimal text or Long.valueOf throws.
                         lifetime = Long.valueOf(value);
                         
                     } else if ("expiretime".equals(name)) {
						 // 不使用
					 } else if ("sqn".equals(name)) {
                         
                         sqn = Long.valueOf(value);
                         
                     } else if ("username".equals(name)) {
                         
                         // A username in the reply replaces the instance field, which the later
                         // storage and callback use.
                         username = value;
                         
                     } else if ("spassword".equals(name)) {
                         
                         if (!TextUtils.isEmpty(value)) {
                        	 
                        	 /*解密中间件返回的sip密码*/
                        	 String spp = CryptoUtil.getInstance(context).decrypt(value);
                        	 // If decryption yields nothing, the raw received value is kept as the
                        	 // password.
                        	 if (!TextUtils.isEmpty(spp)) {
                        		 password = spp;
                        	 } else {
                        		 Logger2.error("decrypt sip password failed");
                        		 password = value;
                        	 }
                         }
                         
                     } else if ("passid".equals(name)) {

                    	 passid = value;

                     } else if ("msisdn".equals(name)) {
                    	 
                    	 msisdn = value;
                    	 
                     } else if ("email".equals(name)) {
                    	 
                    	 email = value;
                    	 
                     } else if ("operator".equals(name)) {
                    	 
                    	 operator = value;
                    	 
                     } else if ("openid".equals(name)) {
                    	 
                    	 openid = value;
                     }
                }
                
                // A reply without mac fails with 103117 before anything is stored.
                if (TextUtils.isEmpty(mac)) {  // 如果没有MAC作校验，不继续处理
                    
                    Logger2.debug("ks http response no mac info.");
                    
                    handleErrorCode(103117);
                
                } else {

                    // For WP the user fields are decrypted before verification and storage; empty
                    // ones are left as they are.
                    if (serviceType.equals("WP")) {/*WP返回的字段是加密过的*/
                    	if (!TextUtils.isEmpty(username)) 
                    		username = CryptoUtil.getInstance(context).decrypt(username);
                    	if (!TextUtils.isEmpty(msisdn)) 
                    		msisdn = CryptoUtil.getInstance(context).decrypt(msisdn);
                    	if (!TextUtils.isEmpty(email)) 
                    		email = CryptoUtil.getInstance(context).decrypt(email);
					}
                    boolean flag;
                    // UPD_KS verifies once with the auth type from the header; other types verify
                    // with passid.
                    if ("UPD_KS".equals(serviceType)) {
            		    
            		    flag = verifyResponseExt(passid, server_nonce, lifetime, id, sqn, allPara, mac, authntype);
            		    if (!flag) {
            		    	
    		            	handleErrorCode(103117);  // MAC验证失败
    						return;
						}
            	    
            	    } else {
            		    
                        flag = verifyResponse(passid, server_nonce, lifetime, id, sqn, allPara, mac);
                        if (flag) {
    	            		
                        	// Runs only after the passid check passes; its result does not decide
                        	// whether the reply is accepted.
                        	verifyResponse(username, server_nonce, lifetime, id, sqn, allPara, mac);
    					} else {
    		            	
    		            	handleErrorCode(103117);  // MAC验证失败
    						return;
    					}
        		    }

                    // 写入用户信息
    				AuthStore.saveUserInfo(context, passid, msisdn, email, operator, openid);
    				
                    // 写入BTID信息
                    if (AuthStore.isLoginType(serviceType) || ("UPD_KS".equals(serviceType) && AuthStore.isLoginType(authntype))) {
    					// Login types also store the BTID under no user key, which is the entry
    					// that login types later read in execute for the same slot.
    					AuthStore.saveBtid(context, null, null, id, sqn, slot);
    				}
    				
    				// Always stores the BTID under the current username and passid for this slot.
    				AuthStore.saveBtid(context, username, passid, id, sqn, slot);
    				
    				Logger2.debug("make ks successfully, sqn = " + sqn);
                    
                    Logger2.debug("resultCode = " + resultCode + ", uname = " + username + ", passid = " + passid + ", sqn = " + sqn);
    	            
    	            /*鉴权回调*/
    	            String userName = username;
    	            // The success Bundle carries the decrypted password in plain form to the
    	            // listener.
    	            if (this.listener != null) {
    	            	
    	            	Bundle b = new Bundle();
    	            	
    	            	b.putInt("resultCode", 103000);
    	            	b.putString("username", userName);
    	            	b.putLong("sqn", sqn);
    	            	b.putString("passid", passid);
    	            	b.putString("password", password);
    	            	b.putString("msisdn", msisdn);
    	            	b.putString("email", email);
    	            	b.putString("authntype", authntype);
    	            	b.putString("operator", operator);
    	            	b.putString("openid", openid);

    	            	listener.onResult(b);
    				}
                }
			}
		}
	}
	

	/**
	 * 组建设备硬件信息、软件信息。
	 */
	private JSONObject buildDeviceInfo() {
		// Fills a JSON object of device and network details that sendRequest sends as rcData.
		JSONObject rcDataObj = new JSONObject();
		// Concatenating with the empty string turns a null reading into the text null rather than
		// omitting the field.
		try{
			rcDataObj.put("os", "AndroidV"+Build.VERSION.SDK_INT);
			rcDataObj.put("dev_model", Build.MODEL+"");
			rcDataObj.put("cpuid", ""+ SimUtil.getCpuId());
			rcDataObj.put("imei", ""+ SimUtil.getImei(context));
			rcDataObj.put("dev_mac",""+ SimUtil.getMacAddress());
			rcDataObj.put("sim_num", ""+ SimUtil.getSimNumber(context));
			// Cell fields are fixed placeholder values, not readings.
			rcDataObj.put("cell_id", "null");
			rcDataObj.put("lac", -1+"");
			rcDataObj.put("mnc", "null");
			rcDataObj.put("wifi_mac", ""+ SimUtil.getWifiMac(context));
			rcDataObj.put("imsi", ""+SimUtil.getImsi(context));
			String wifiName = SimUtil.getWifiSsid(context)+"";
			// The SSID is encoded through EncodeUtil rather than sent as raw text.
			rcDataObj.put("wifi_ssid", EncodeUtil.encode(wifiName.getBytes()));
			rcDataObj.put("loc_info", "");
		}catch(Exception e){
			e.printStackTrace();
		}
		// If a put throws, the fields added so far are still returned.
		return rcDataObj;
	}
}
