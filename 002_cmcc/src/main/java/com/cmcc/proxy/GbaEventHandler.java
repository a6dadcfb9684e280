/*
 * Drives a three-step callback exchange with a remote proxy and hands the outcome to the listener.
 * When initialization succeeds (cmd 1, errorCode 31), it loads a client certificate and requests
 * the key. The random value from cmd 2 becomes a challenge code that is suffixed, encoded and sent
 * back. The comma-separated data from cmd 3 becomes the session result. Each request passes this
 * handler as its callback, so every reply returns to onRemoteEvent, and each failure path reports
 * GbaSession.emptyResult() instead.
 */
package com.cmcc.proxy;

import android.content.Context;
import android.os.RemoteException;

import com.cmcc.sso.loader.SoLoader;
import com.cmcc.sso.util.ChallengeHelper;
import com.cmcc.sso.util.Logger;

import java.io.InputStream;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;

/**
 * 监听代理服务器回调函数处理类。当监听到代理服务器发送回调函数时，根据处理结果调用监听器接口onResult方法,传递GBA结果。
 * 
 * */
public final class GbaEventHandler extends RemoteEventCallback {

	/**是否接受回调的标志*/
	private boolean acceptCallback = true;
	
	/**结果监听器*/
	private ResultListener listener = null;
	
	/**上下文*/
	private Context context = null;

	/**
	 * 构造函数，初始化当前上下文和监听器变量
	 * */
	public GbaEventHandler(Context context, ResultListener listener) {
		this.context = context;
		this.listener = listener;
	}
	
	/**
	 * 设置是否接受回调
	 * */
	public final void setAcceptCallback(boolean accept) {
		// Once false, every later event returns after logging, so the listener gets no result for
		// that flow.
		this.acceptCallback = accept;
	}
	
	/**
	 * 获取是否接受回调
	 * */
	public final boolean getAcceptCallback() {
		return this.acceptCallback;
	}
	
	/**
	 * 当回调函数被调到时，执行该方法
	 * */
	@Override
	public final void onRemoteEvent(int cmd, int errorCode, byte[] bData) throws RemoteException {
		// The status is logged before the acceptCallback check, so rejected events still appear in
		// the log.
		Logger.info(GbaUtils.describeStatus(cmd, errorCode));
		if (!acceptCallback) {
			Logger.debug("accept call back is not set, refuse gba proxy callback...");
			return ;
		}

		switch(cmd)
		{
			case 1:	/** 初始化 */
				switch(errorCode)
				{
					case 31:	/* 成功 */
						InputStream input = null;
						try {
							CertificateFactory cf = CertificateFactory.getInstance("X.509");
							input = SoLoader.openAsset("clientCert.crt");
	
							/* 发起读取ks_naf请求 */
							Certificate cert = cf.generateCertificate(input);
							// This handler is passed as the callback, so the proxy's answer comes
							// back here as cmd 2.
							GbaClient.client.requestKs_NAF(GbaUtils.buildIdmpHostToken(),
									cert.getEncoded(), this);
						}
						catch (Exception e) {
							Logger.error(e.getClass().getName());
							Logger.debug("open public-cert failed, callback...!");
							listener.onResult(GbaSession.emptyResult());
						}
	
						break;
	
					default:
						Logger.debug("gba initialize error, errorCode: " + errorCode);
						listener.onResult(GbaSession.emptyResult());
						break;
				}
				break;
	
			case 2:	/** 读取ks_naf请求的结果 */
				// 31 is the only success code in this handler, and null data counts as an error
				// too.
				if ((errorCode != 31) || (bData == null)) {
					Logger.debug("requestKs_Naf error, errorCode: " + errorCode + ", callback...");
					listener.onResult(GbaSession.emptyResult());
					break;
				}
	
				// The bytes are decoded with the platform default charset.
				String rand = new String(bData);
	
				/* 根据代理返回的数据计算挑战码 */
				String chanllege = ChallengeHelper.getInstance(context).computeCode(rand);
				Logger.info("chanllege code from gba proxy is: " + chanllege);
				if ((chanllege == null) || (chanllege.length() == 0)) {
					Logger.debug("requestKs_NAF() return error: challenge code empty, callback...");
					listener.onResult(GbaSession.emptyResult());
					break;
				}
				// The suffix is appended before encoding, so encode receives the computed code and
				// the suffix as one string.
				chanllege += "YOUR_NAF_KEY";
				chanllege = GbaSession.encode(chanllege);
				
				/**发送挑战码*/
				GbaClient.client.respondChall(chanllege, this);	
				break;
	
			case 3:	/** 挑战应答的结果 */
				switch(errorCode)
				{
					case 31:	/* 成功 */
						if ((bData == null) || (bData.length == 0)) {
							Logger.info("respondChall NAF_ks is empty, callback...!");
							listener.onResult(GbaSession.emptyResult());
						}
						else {
							Logger.info("respondChall chanllege SUCCEEDED!");
							String cat = new String(bData);
							// The payload needs at least one comma. For "K,B", res[0] is "K" and
							// res[1] is "B", and create receives ("B", "K"), the reverse of the
							// split order.
							String[] res = cat.split(",");
							Logger.info("++++ KS_NAF received");
							Logger.info("++++ BTID: " + res[1]);
							Logger.info("get ks_naf and btid succeed");
							listener.onResult(GbaSession.create(res[1], res[0]));
						}
						break;
	
					default:
						Logger.info("respondChall error, errorCode: " + errorCode + ", callback...");
						listener.onResult(GbaSession.emptyResult());
						break;
				}
				break;

			// Other cmd values are ignored without calling the listener.
			default:
				break;
		}

	}

}
