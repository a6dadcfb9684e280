/*
 * Holds the static base URLs for SDK, gateway, QR-code and log-upload requests, and switches all
 * four together between a test host and production hosts. The fields are public and non-final, so
 * a switch affects any code that reads them afterwards.
 */
package mail139.umcsdk.utils;

public class Constant {

	/**
	 * sdk相关接口公共请求地址
	 */
	public static String sdkUrl = "http://www.passport-api.example/openapi/sdk?";
	/**
	 * openapi 网关接口公共url
	 */
	public static String openApiSdkUrl = "http://www.passport-api.example/openapi/sdk?";

	/**
	 * 二维码相关接口url
	 */
	public static String qrServiceUrl = "https://qr.passport-api.example/qrservice/sdk?";

	/**
	 * 接口调用日志上传url
	 */
	public static String logNotifyUrl = "http://stat.passport-api.example/openapi/sdklognotify?";

	/**
	 * 在测试环境与正式环境的各请求地址之间切换
	 * 
	 * @param ifTest
	 *            调用方传如true，将调用测试环境
	 */
	public static void setTestEnvironment(boolean ifTest) {
		if (ifTest) {
			// Test mode sends all four kinds of request to one host and port.
			sdkUrl = "http://203.0.113.10:30030/umcopenapi/sdk?";
			openApiSdkUrl = "http://203.0.113.10:30030/umcopenapi/sdk?";
			qrServiceUrl = "http://203.0.113.10:30030/UmcQRService/sdk?";
			logNotifyUrl = "http://203.0.113.10:30030/umcopenapi/sdklognotify?";
		} else {
			// These are the same values as the field initializers, so passing false undoes an
			// earlier switch to test mode.
			sdkUrl = "http://www.passport-api.example/openapi/sdk?";
			openApiSdkUrl = "http://www.passport-api.example/openapi/sdk?";
			qrServiceUrl = "https://qr.passport-api.example/qrservice/sdk?";
			logNotifyUrl = "http://stat.passport-api.example/openapi/sdklognotify?";
		}
	}

}
