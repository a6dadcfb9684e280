package com.ixtetor.wifi.auth;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import com.ixtetor.wifi.android.qos.ACNLoginQoSInfo;
import com.ixtetor.wifi.android.qos.ACNLogoffQoSInfo;
import com.ixtetor.wifi.android.qos.ACNQoSHelper;
import com.ixtetor.wifi.auth.sim.ACNSIMAuthClient;
import com.ixtetor.wifi.auth.sim.ACNSIMAuthLibModule;
import com.ixtetor.wifi.auth.sim.ACNSIMAuthMsg;
import com.ixtetor.wifi.auth.sim.ACNSIMAuthParser;
import com.ixtetor.wifi.auth.sim.ACNSIMAuthSession;
import com.ixtetor.wifi.auth.sim.ACNSIMCard;
import com.ixtetor.wifi.auth.sim.ACNTempAccountManager;
import com.ixtetor.wifi.cookie.ACNSessionCookie;
import com.ixtetor.wifi.database.ACNPhoneBookDbRecord;
import com.ixtetor.wifi.roaming.IxtetorWifiRoaming;
import com.ixtetor.wifi.utility.ACNLog;
import com.ixtetor.wifi.utility.ACNUtility;

/**
 * An Authentication Logic class used to do SIM Authentication.
 * 
 *
 */
public class ACNAuthLogic
{	  	  	
	/** debug tag **/
	private static final String TAG = ACNAuthLogic.class.getSimpleName();
	
	/** Application context **/
	private Context    mContext;
	
	/** max retry times for sim authentication **/
	private static int SIM_RETRY_TIMES    = 3;
	
	/**
	 * Constructor
	 * 
	 * @param context Android application context
	 */
    public ACNAuthLogic(Context context) 
    {
        // The context is kept for the QoS helpers, which need it for device, telephony and display
        // information.
        mContext = context;        
    }  
   
    /**
     * Verify this phone's account against SKT server.
     * 
     * @param sessionCookie   session cookie.
     * 
     * @return the response code sent back by the server, the send result if the
     *     request could not be sent out, or 1000 for any other error
     */
    public int verifyAccount(ACNSessionCookie sessionCookie){
        ACNLog.d(TAG, "verifyAccount");
    	
        // 1000 is the general failure code. It is returned when the message cannot be built, there
        // is no response, the response has no ResponseCode, or the ResponseCode is not an integer.
        int result = 1000;        
        ACNSIMAuthSession authSession = new ACNSIMAuthSession(sessionCookie);        
        // verifyAccount and requestNextPasswordForSolutionOne build the parser with the same two
        // identifiers.
        ACNSIMAuthParser  respParser  = new ACNSIMAuthParser("IXTETOR-SKT-AUTH-5649-ACM", "5649-ACM");
        ACNSIMAuthClient  authClient  = new ACNSIMAuthClient(respParser); 
        
        ACNLog.d(TAG, "Process message");
        ACNSIMAuthMsg   p701Msg = authSession.buildMsg701();
        if(null == p701Msg)
        {
            /* return if any error occur. */
            return result;
        }

        /* 
         * send 701 to server and parse the response, 
         * if error occur during exchange, return the error code. 
         */
        int sendResult = authClient.sendRequest(p701Msg);
        // Any non-zero send result is passed straight back to the caller. This differs from
        // requestNextPasswordForSolutionOne, which treats only -1 as a send failure.
        if( 0 != sendResult)
        {
            ACNLog.d(TAG, "Failed to sendout Message");           
            return sendResult;
        }        
        
        ACNSIMAuthMsg respMsg = authClient.getResponse();
        if(null == respMsg)
        {
            ACNLog.d(TAG, "Failed to get responseMsg");            
            return result;
        }                            
        
        /* check what's server's response about the request. */                        
        String responseCode = respMsg.getValue("ResponseCode");        		
        if(null == responseCode)
        {
            ACNLog.d(TAG, "No ResponseCode found in responseMsg");            
            return result;
        }
        
        // parse response code
        int verifyResult = 1000;
        try{
        	// Whitespace is trimmed before parsing, so " 0 " parses as 0.
        	verifyResult = Integer.parseInt(responseCode.trim());
        }catch(NumberFormatException e){
        	ACNLog.i(TAG, "invalid verifyResult response code:"+ responseCode);
        	verifyResult = 1000;
        }
        
        return verifyResult;
    }
    
    /**
     * Request the next WISPr password for solution one.
     * 
     * @param cookie   session cookie.
     * @param msisdn   MSISDN used to build the request
     * 
     * @return WISPr password or null if getting password failed.
     */
    public String requestNextPasswordForSolutionOne(ACNSessionCookie cookie, String msisdn)
    {
        ACNLog.d(TAG, "requestNextPasswordForSolutionOne");
        // The method returns null on every failure path. It also returns null on success if the
        // response has no Password value.
        String password = null; 
        if(cookie == null )
        {
            ACNLog.d(TAG, "parameter null");        
            return null;
        }                
        
        ACNSIMAuthSession authSession = new ACNSIMAuthSession(cookie);        
        ACNSIMAuthParser  respParser  = new ACNSIMAuthParser("IXTETOR-SKT-AUTH-5649-ACM", "5649-ACM");
        ACNSIMAuthClient  authClient  = new ACNSIMAuthClient(respParser); 
        
        ACNLog.d(TAG, "Process message");
        ACNSIMAuthMsg solution1Msg   = authSession.buildMsg101(msisdn);
        if(null == solution1Msg)
        {
            /* return if any error occur. */                    
            return null;
        }

        /* 
         * send 101 to server and parse the response, 
         * if error occur during exchange, return null. 
         */
        if( -1 == authClient.sendRequest(solution1Msg))
        {
            ACNLog.d(TAG, "Failed to sendout Message");           
            return null; 
        }
        
        ACNSIMAuthMsg respMsg = authClient.getResponse();
        if(null == respMsg)
        {
            ACNLog.d(TAG, "Failed to get responseMsg");                    
            return null;
        }                            
        
        /* check what's server's response about the request. */                        
        String responseCode = respMsg.getValue("ResponseCode");          
        if(null == responseCode)
        {
            ACNLog.d(TAG, "No ResponseCode found in responseMsg");                    
            return null;
        }        
        
        // Only the exact string "0" counts as success. Unlike verifyAccount, the code is not
        // trimmed, so "0 " is treated as an error code.
        if(!responseCode.equals("0")) {
            ACNLog.d(TAG, "Server send back an error code:" + responseCode);
            return null;           
        }
        
        password = respMsg.getValue("Password");               
                
        return password;        
    }
    
    /**
     * Login wifi network with the following specified information.
     * 
     * @param customerInfo customer information including network ssid
     * @param session session cookie 
     * 
     * @return returns 0 for login success, an error code otherwise
     */
    public int loginWithSim(ACNPhoneBookDbRecord customerInfo, 
            ACNSessionCookie session){
        
        int loginWithSim;
        
        ACNLog.d(TAG, "Ixtetor sim login procedure.");
           
        if(customerInfo==null || session==null) {
            ACNLog.d(TAG, "customerInfo or session is null");
            // 1028 is returned for null arguments. logoff uses the same code for a null session.
            return 1028;
        }
        
        String simIMSIString = null;

        // Check the validity of the returned IMSI string
        simIMSIString = ACNSIMCard.getIMSI();
        // A usable IMSI must be exactly 15 characters. An empty, null or other-length IMSI ends
        // the login with 1036 before any QoS record is written.
        if(ACNUtility.isStringEmptyOrNull(simIMSIString)||(simIMSIString.length() != 15)) {
            ACNLog.d(TAG, "imsi is: "+simIMSIString+", invalid. Exit sim authentication");
            return 1036;
        }                       
        
        // The white-list flag counts as set only when its value is 1. Any other value takes the
        // non-white-listed path.
        boolean isWhiteListed = (customerInfo.getWhiteListed() == 1);
        
        ACNLog.d(TAG, "Ixtetor SIM based solution.");
        
        if(isWhiteListed){
            ACNLog.d(TAG, "White listed case.");
                        
            loginWithSim = whiteListedCaseProcedure(customerInfo, session);
         
        }else{ 
            ACNLog.d(TAG, "Non White listed case.");
           
            loginWithSim = noWhiteListedCaseProcedure(customerInfo, session);
        }
        
        return loginWithSim;
    }  
    
    /**
     * Logoff the wifi guest network with the specified information.
     * 
     * @param session network session cookie. 
     * 
     * @return returns the logoff result code, or 1028 if the session is null
     */
    public int logoff(ACNSessionCookie session){
        
        ACNLog.d(TAG, "logoff.");
        if(null == session) {
            ACNLog.d(TAG, "logoff session is null" );
            return 1028;
        }          

        IxtetorWifiRoaming roaming = IxtetorWifiRoaming.sharedInstance();

        ACNLogoffQoSInfo logoffInfo = new ACNLogoffQoSInfo();

        // The logoff record is stored before the logoff call so that an attempt is recorded even
        // if logoff never returns a result.
        ACNQoSHelper.addLogoffQosInfo(mContext,session,session.getUsername(),logoffInfo);

        long startTime = SystemClock.elapsedRealtime();

        int  logoffRet = roaming.logoff();

        long endTime   = SystemClock.elapsedRealtime();

        // The cast applies before the division. Elapsed milliseconds are truncated to whole
        // seconds, so 2500 ms is recorded as 2.
        int logoffTime = (int)(endTime - startTime)/1000;
        ACNQoSHelper.updateLogoffQosInfo(logoffTime, logoffRet, logoffInfo);
       
        ACNLog.d(TAG, "Logoff result code: " + logoffRet);
        ACNLog.i(TAG, "Logoff duration MS:" + logoffTime);                
        
        return logoffRet;
    }

    /**
     * Whitelisted customers process.
     * 
     * @param customerInfo customer information including network ssid
     * @param session session cookie
     * 
     * @return WISPr login return code.
     */
    private int whiteListedCaseProcedure(ACNPhoneBookDbRecord customerInfo, ACNSessionCookie session){

        int wisprRet;

        ACNSIMAuthLibModule simAuthMdl = new ACNSIMAuthLibModule();

        ACNLoginQoSInfo whiteLoginInfo = new ACNLoginQoSInfo();
        // Username is left empty at this point. It is filled in after the SIM step supplies the
        // WISPr account.
        ACNQoSHelper.addLoginQosInfoWhiteList1(mContext, customerInfo.getSSID(), session, "", whiteLoginInfo);

        // First step: Sim login procedure
        int simRet = -1;
        
        long loginStartTime = SystemClock.elapsedRealtime();
        
        // SIM login is tried at most SIM_RETRY_TIMES (3) times and stops at the first 0. After
        // three failures, simRet holds the last failure code.
        for(int count = 0;count<SIM_RETRY_TIMES;count++){
            
            simRet = simAuthMdl.login(customerInfo, session);
            
            if(simRet == 0){               
                break;
            }
            
            ACNLog.d(TAG, "SIM login failed, now retry.");
        } 
        
        // The SIM result is recorded whether it succeeded or failed, before any early return.
        ACNQoSHelper.updateLoginQosInfoWhiteList2(simRet, whiteLoginInfo);
        
        if(simRet != 0){
            ACNLog.d(TAG, "SIM Login failed");
            wisprRet = simRet;
            return wisprRet;
        }
        
        // Second step: WISPr login procedure
            
        ACNTempAccountManager tempAccountStorage = new ACNTempAccountManager();
        
        ACNAccountInfo whitelistWISPrAcctInfo = tempAccountStorage.getWhiteListWISPrAccount();
        String whiteListWISPrUsername = null;
        if(whitelistWISPrAcctInfo != null) {
            whiteListWISPrUsername = whitelistWISPrAcctInfo.getUserName();
        }
        
        // 1021 means no usable WISPr account is available after SIM login. The QoS record then
        // keeps the empty username.
        if(TextUtils.isEmpty(whiteListWISPrUsername)) {
            return 1021;
        }
        
        ACNQoSHelper.updateLoginQosInfoWhiteList3(whiteListWISPrUsername, whiteLoginInfo);
        
        IxtetorWifiRoaming roaming = IxtetorWifiRoaming.sharedInstance();
        
        // whitelistWISPrAcctInfo is non-null here, because an empty username above already
        // returned.
        wisprRet = roaming.login(customerInfo.getSSID(), whiteListWISPrUsername, 
                whitelistWISPrAcctInfo.getPassword());
        
        long WISPrEndTime   = SystemClock.elapsedRealtime();
        // The duration runs from the start of SIM login, not the start of WISPr login. For
        // example, 4 s of SIM plus 3 s of WISPr is recorded as 7.
        int whiteLoginTime = (int)(WISPrEndTime - loginStartTime)/1000;
        ACNQoSHelper.updateLoginQosInfoWhiteList4(mContext, whiteLoginTime, wisprRet, whiteLoginInfo);
        
        return wisprRet;
    }
    
    /**
     * Non whitelisted customers process: WISPr login, SIM login, WISPr logoff and
     * a second WISPr login.
     * 
     * @param customerInfo customer information including network ssid
     * @param session session cookie
     * 
     * @return 0 on success, otherwise the code of the failing step.
     */
    private int noWhiteListedCaseProcedure(ACNPhoneBookDbRecord customerInfo, ACNSessionCookie session){

        int wisprLoginResult;
        
        ACNSIMAuthLibModule simAuthMdl = new ACNSIMAuthLibModule();            

        ACNTempAccountManager tempAccountStorage = new ACNTempAccountManager();
            
        ACNAccountInfo noWhiteListWISPrAcctInfo = tempAccountStorage.getNonWhiteListFirstWISPrAccount();
        
        // The first non-white-list account is checked before anything is recorded, so a missing
        // account leaves no QoS trace.
        if(noWhiteListWISPrAcctInfo == null) {
            return 1021;
        }
            
        String noWhiteListWISPrUsername = noWhiteListWISPrAcctInfo.getUserName();
        if(TextUtils.isEmpty(noWhiteListWISPrUsername)) {
            return 1021;
        }
            
        // First step: WISPr login procedure
        ACNLog.d(TAG, "1. Do WISPr login ...");
        
        ACNLoginQoSInfo loginInfo = new ACNLoginQoSInfo();
        
        // The first WISPr login uses the full addLoginQosInfo record with the real username. The
        // later SIM and second-login steps use a separate record.
        ACNQoSHelper.addLoginQosInfo(mContext,customerInfo.getSSID(),session,noWhiteListWISPrUsername,loginInfo);

        long wisprLoginTime1Start = SystemClock.elapsedRealtime();

        IxtetorWifiRoaming roaming = IxtetorWifiRoaming.sharedInstance();
        
        wisprLoginResult = roaming.login(customerInfo.getSSID(), noWhiteListWISPrUsername,
                noWhiteListWISPrAcctInfo.getPassword());
        
        long wisprLoginTime1End   = SystemClock.elapsedRealtime();
        int  wisprLoginTime1      = (int)(wisprLoginTime1End - wisprLoginTime1Start)/1000;

        ACNQoSHelper.updateLoginQosInfo(mContext,wisprLoginTime1,wisprLoginResult,"",loginInfo);

        // If the first WISPr login fails, the process stops here. SIM login, logoff and the second
        // login are not attempted.
        if(wisprLoginResult != 0){
            ACNLog.d(TAG, "WISPr login failed");                
            return wisprLoginResult;
        }else {
            ACNLog.d(TAG, "WISPr login success");
        }
        
        // Second step: SIM login procedure
        ACNLog.d(TAG, "2. Do SIM login ...");
            
        // If the retry loop never runs, 1000 is the fallback value.
        int simLoginResult = 1000;

        ACNLoginQoSInfo whiteLoginInfo = new ACNLoginQoSInfo();
        ACNQoSHelper.addLoginQosInfoWhiteList1(mContext,customerInfo.getSSID(),session,"",whiteLoginInfo);
        long simLoginTimeStart = SystemClock.elapsedRealtime();
            
        for(int count = 0;count<SIM_RETRY_TIMES;count++){
            simLoginResult = simAuthMdl.login(customerInfo, session);
                
            if(simLoginResult == 0){                   
                break;
            }
            ACNLog.d(TAG, "SIM login failed, now retry.");
        } 

        // The SIM result is only recorded at this point. Logoff runs next whether SIM succeeded or
        // not, so the first WISPr session is always closed before the SIM result is checked.
        ACNQoSHelper.updateLoginQosInfoWhiteList2(simLoginResult, whiteLoginInfo);
        ACNLog.d(TAG, "   SIM login procedure return");
            
        // Third step: WISPr logoff procedure
        ACNLog.d(TAG, "3. Do WISPr logoff ...");
        
        ACNLogoffQoSInfo logoffInfo = new ACNLogoffQoSInfo();
        ACNQoSHelper.addLogoffQosInfo(mContext,session,noWhiteListWISPrUsername,logoffInfo);

        long logoffStartTime   = SystemClock.elapsedRealtime();

        int  wisprLogoffResult = roaming.logoff();
        long logoffEndTime     = SystemClock.elapsedRealtime();

        int logoffTime         = (int)(logoffEndTime - logoffStartTime)/1000;

        ACNQoSHelper.updateLogoffQosInfo(logoffTime,wisprLogoffResult,logoffInfo);

        // A logoff failure takes priority over a SIM failure in the return value.
        if(wisprLogoffResult != 0){
            ACNLog.d(TAG, "WISPr logoff failed");                
            return wisprLogoffResult;
        }else {
            ACNLog.d(TAG, "WISPr logoff success");
        }        
            
        if(simLoginResult != 0){
            ACNLog.d(TAG, "SIM login failed");                
            return simLoginResult;
        }else {
            ACNLog.d(TAG, "SIM login success");
        }
        
        // Fourth step: WISPr login procedure       
        ACNLog.d(TAG, "4. Do WISPr login ...");
            
        // The second account is fetched only after SIM login succeeded and logoff completed.
        ACNAccountInfo noWhiteListWISPrAcctInfo1 = tempAccountStorage.getNonWhiteListSecondWISPrAccount();
        
        if(noWhiteListWISPrAcctInfo1 == null) {
            return 1021;
        }
            
        String noWhiteListWISPrUsername1 = noWhiteListWISPrAcctInfo1.getUserName();

        // The username recorded on the SIM-path record may be null or empty, because only the
        // account itself is null-checked here.
        ACNQoSHelper.updateLoginQosInfoWhiteList3(noWhiteListWISPrUsername1, whiteLoginInfo);
                
        wisprLoginResult = roaming.login(customerInfo.getSSID(),noWhiteListWISPrUsername1,
                noWhiteListWISPrAcctInfo1.getPassword());

        long whiteLoginTimeEnd = SystemClock.elapsedRealtime();
        // This duration is measured from the start of SIM login and includes the logoff step.
        int whiteLoginTime = (int)(whiteLoginTimeEnd - simLoginTimeStart)/1000;
        ACNQoSHelper.updateLoginQosInfoWhiteList4(mContext, whiteLoginTime, wisprLoginResult,whiteLoginInfo);
        
        if(wisprLoginResult != 0){
            ACNLog.d(TAG, "WISPr login failed");                    
            return wisprLoginResult;
        }else {
            ACNLog.d(TAG, "WISPr login success");
        }  

        // 0 is returned only when all four steps succeeded.
        return 0;
    }    
}
