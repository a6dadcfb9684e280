package com.lorleza.geek.sdk;

/**
 * This class defines a series of message ID that
 * application will receive from WLAN SDK. Multiple
 * modules in the WLAN SDK may send messages to application.
 * To distinguish them, we need an enumeration of message type
 */
public interface GeekCallback extends BaseGeekCallback
{
	/**
	 * Sub message type under public event WIFI_ONLINE. WIFI success.
	 */
	int WIFI_RESULT_SUCCESS = 1;

	/**
	 * Sub message type under public event WIFI_ONLINE. WIFI failed.
	 */
	int WIFI_RESULT_FAILED = 1001;

	/**
	 * Sub message type under public event WIFI_ONLINE. User already login.
	 */
	int WIFI_RESULT_ALREADY_LOGIN = 1002;

	/**
	 * Sub message type under public event WIFI_ONLINE. Wrong account e.g. username or password
	 */
	int WIFI_RESULT_ACCOUNT_ERROR = 1003;

	/**
	 * Sub message type under public event WIFI_ONLINE. Connection interrupted, another operation is needed.
	 */
	int WIFI_RESULT_BREAK = 1004;

	/**
	 * Sub message type under public event WIFI_ONLINE. Registration expired
	 */
	int WIFI_RESULT_REGISTER_EXPIRED = 1005;

	/**
	 * Sub message type under public event WIFI_ONLINE. Network environment is bad.
	 */
	int WIFI_RESULT_NETWORK_BAD = 1006;

	/**
	 * Sub message type under public event WIFI_ONLINE. Timeout while attaching to the network
	 */
	int WIFI_RESULT_ATTACH_NETWORK_TIMEOUT = 1007;

	/**
	 * Sub message type under public event WIFI_ONLINE. Registration required
	 */
	int WIFI_RESULT_REQUIRE_REGISTER = 1008;

	/**
	 * Sub message type under public event WIFI_ONLINE. Too frequent login, need to prompt the user
	 */
	int WIFI_RESULT_LOGIN_TOO_FREQUENTLY = 1009;

	/**
	 * Sub message type under public event WIFI_ONLINE. Authentication failed.
	 */
	int WIFI_RESULT_AUTHENTICATION_FAILED = 1010;

	/**
	 * Sub message type under public event WIFI_ONLINE. Inconsistent MAC address
	 */
	int WIFI_RESULT_INCONSISTENT_BSSID = 1011;

	/**
	 * Sub message type under public event WIFI_ONLINE. Server rejected
	 */
	int WIFI_RESULT_SERVER_REFUSED = 1012;

	/**
	 * Sub message type under public event WIFI_ONLINE. Fail to get current user's account
	 */
	int WIFI_RESULT_GET_ACCOUNT_FAILED = 1013;

	/**
	 * Sub message type under public event WIFI_ONLINE. Fail to communicate with network
	 */
	int WIFI_RESULT_COMMUNICATE_NETWORK_FAILED = 1014;

	/**
	 * Sub message type under public event WIFI_ONLINE. Server communication timeout
	 */
	int WIFI_RESULT_COMMUNICATE_SERVER_TIMEOUT = 1015;

	/**
	 * Sub message type under public event WIFI_ONLINE. Fail to communicate with server
	 */
	int WIFI_RESULT_COMMUNICATE_SERVER_ERROR = 1016;

	/**
	 * Sub message type under public event WIFI_ONLINE. Server not reachable
	 */
	int WIFI_RESULT_COMMUNICATE_SERVER_NO_NETWORK = 1017;

	/**
	 * Sub message type under public event WIFI_ONLINE. No lifetime
	 */
	int WIFI_RESULT_NO_LIFETIME = 1018;

	/**
	 * Sub message type under public event WIFI_ONLINE. Portal authentication failed
	 */
	int WIFI_RESULT_PORTAL_LOGIN_FAILED = 1019;

	/**
	 * Sub message type under public event WIFI_ONLINE. Portal authentication timeout
	 */
	int WIFI_RESULT_PORTAL_TIMEOUT = 1020;

	/**
	 * Sub message type under public event WIFI_ONLINE. Verification failed
	 */
	int WIFI_RESULT_VERIFICATION_FAILED = 1021;

	/**
	 * Sub message type under public event WIFI_ONLINE. Token inconsistency
	 */
	int WIFI_RESULT_TOKEN_MISMATCH = 1022;

	/**
	 * Sub message type under public event WIFI_ONLINE. Parameters mismatch
	 */
	int WIFI_RESULT_PARAMETERS_MISMATCH = 1023;

	/**
	 * Sub message type under public event WIFI_ONLINE. Blacklist of AP
	 */
	int WIFI_RESULT_BLACK_LIST_AP = 1024;

	/**
	 * Sub message type under public event WIFI_ONLINE. Offline condition error
	 */
	int WIFI_RESULT_OFFLINE_CONDITION_ERROR = 1025;

	/**
	 * Sub message type under public event WIFI_ONLINE. Redirection failed
	 */
	int WIFI_RESULT_REDIRECT_FAILED = 1026;

	/**
	 * Sub message type under public event WIFI_ONLINE. Fail to connect to the best private AP
	 */
	int WIFI_RESULT_CONNECT_BEST_PRIVATE_AP_FAILED = 1027;

	/**
	 * Sub message type under public event WIFI_ONLINE. Fail to connect to private AP
	 */
	int WIFI_RESULT_CONNECT_PRIVATE_AP_FAILED = 1028;

	/**
	 * Sub message type under public event WIFI_ONLINE. Fail to connect to the free AP
	 */
	int WIFI_RESULT_CONNECT_FREE_AP_FAILED = 1029;

	/**
	 * Sub message type under public event WIFI_ONLINE. Invalid carrier id
	 */
	int WIFI_RESULT_INVALID_CARRIER_ID = 1030;

	/**
	 * Sub message type under public event WIFI_ONLINE. Wrong internal storage
	 */
	int WIFI_RESULT_INTERNAL_STORAGE_ERROR = 1031;

	/**
	 * Sub message type under public event WIFI_ONLINE. Private AP password error
	 */
	int WIFI_RESULT_PRIVATE_AP_PASSWORD_ERROR = 1032;

	/**
	 * Sub message type under public event WIFI_ONLINE. Session expired
	 */
	int WIFI_RESULT_SESSION_EXPIRED = 1033;

	/**
	 * Sub message type under public event WIFI_ONLINE. Unknown return code
	 */
	int WIFI_RESULT_UNKNOWN_RETURN_CODE = 1034;

	/**
	 * Sub message type under public event WIFI_ONLINE. Forced logout failed
	 */
	int WIFI_RESULT_LOGOUT_FORCIBLY_FAILED = 1035;

	/**
	 * Sub message type under public event WIFI_ONLINE. Network service is not available currently
	 */
	int WIFI_RESULT_NETWORK_NOT_AVAILABLE_CURRENTLY = 1036;

	/**
	 * Sub message type under public event WIFI_ONLINE. Private AP is not available currently
	 */
	int WIFI_RESULT_PRIVATE_AP_NOT_AVAILABLE = 1037;

	/**
	 * Sub message type under public event WIFI_ONLINE. Server status error during offline
	 */
	int WIFI_RESULT_OFFLINE_COMMUNICATE_SERVER_STATUS_ERROR = 1042;

	/**
	 * Sub message type under public event WIFI_ONLINE. Private AP is disabled currently
	 */
	int WIFI_RESULT_PRIVATE_AP_DISABLED = 1043;

	/**
	 * Sub message type under public event WIFI_ONLINE. WiFi connection for private AP was cancelled
	 */
	int WIFI_RESULT_PRIVATE_AP_CONNECTION_CANCELLED = 1044;

	/**
	 * Public event ID for the online API.
	 */
	int EVENT_WIFI_ONLINE = 201;

	/**
	 * Public event ID for the offline API.
	 */
	int EVENT_WIFI_OFFLINE = 202;
}
