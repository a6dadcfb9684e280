/*
 * Declares the single callback through which SDK results come back, together with the integer
 * codes a receiver compares against. Every field of an interface is implicitly public, static and
 * final, so the constants are shared compile-time values. Codes are grouped by operation: each
 * group reuses 1 for success and 2 for failure, then adds detailed codes in its own thousand
 * block. A receiver therefore reads the event identifier first and then interprets result values
 * against that operation's group, since 1 or 2 alone does not say which group it came from.
 */
package com.lorleza.geek.sdk;

import org.json.JSONObject;

public interface BaseGeekCallback {

	/**
	 * Connection codes: beyond the shared 1 and 2, 4001 to 4005 describe connection problems and
	 * 4010 to 4013 describe Wi-Fi state changes, with no values defined between 4005 and 4010.
	 */
	static final int CONNECT_RESULT_SUCCESS = 1;
	static final int CONNECT_RESULT_FAILED = 2;
    static final int CONNECT_RESULT_CONNECTING = 4001;
    static final int CONNECT_RESULT_AP_LOST = 4002;
    static final int CONNECT_RESULT_NETWORK_BAD = 4003;
    static final int CONNECT_RESULT_NO_CONNECTABLE_WIFI = 4004;
    static final int CONNECT_RESULT_NETWORK_NOT_AVAILABLE = 4005;
    static final int CONNECT_RESULT_WIFI_CONNECTED = 4010;
    static final int CONNECT_RESULT_WIFI_DISCONNECTED = 4011;
    static final int CONNECT_RESULT_WIFI_ENABLED = 4012;
    static final int CONNECT_RESULT_WIFI_DISABLED = 4013;

	/**
	 * Event identifiers run consecutively from 101 to 108, a range that overlaps none of the
	 * result codes declared here.
	 */
	static final int EVENT_SDK_INIT = 101;
	static final int EVENT_SDK_RESIDENT_SHOP = 102;
	static final int EVENT_SDK_LEAVE_SHOP = 103;
	static final int EVENT_SDK_CONNECT_WIFI = 104;
    static final int EVENT_SDK_QUERY_SCENE_BY_POI_ID = 105;
    static final int EVENT_SDK_QUERY_ORDER_URL = 106;
    static final int EVENT_SDK_QUERY_FILTER_RULE = 107;
    static final int EVENT_SDK_QUERY_FILTER_RULE_VERSION = 108;

    /**
     * Scene-fetch codes use the 3000 block, 3001 to 3005.
     */
    static final int GET_SCENE_RESULT_SUCCESS = 1;
    static final int GET_SCENE_RESULT_FAILED = 2;
    static final int GET_SCENE_RESULT_SERVER_ERROR = 3001;
    static final int GET_SCENE_RESULT_DATA_EMPTY = 3002;
    static final int GET_SCENE_RESULT_PARSE_EXCEPTION = 3003;
    static final int GET_SCENE_RESULT_NETWORK_EXCEPTION = 3004;
    static final int GET_SCENE_RESULT_AP_LIST_EMPTY = 3005;

	/**
	 * Initialization has the largest group, 1001 to 1021; 1017 to 1020 name specific null or
	 * missing inputs rather than server replies.
	 */
	static final int INIT_RESULT_SUCCESS = 1;
	static final int INIT_RESULT_FAILED = 2;
	static final int INIT_RESULT_REGISTER_EXPIRED = 1001;
	static final int INIT_RESULT_REQUIRE_REGISTER = 1002;
    static final int INIT_RESULT_AUTHENTICATION_FAILED = 1003;
    static final int INIT_RESULT_SERVER_REFUSED = 1004;
    static final int INIT_RESULT_COMMUNICATE_NETWORK_FAILED = 1005;
	static final int INIT_RESULT_COMMUNICATE_SERVER_TIMEOUT = 1006;
	static final int INIT_RESULT_COMMUNICATE_SERVER_ERROR = 1007;
	static final int INIT_RESULT_COMMUNICATE_SERVER_NO_NETWORK = 1008;
    static final int INIT_RESULT_VERIFICATION_FAILED = 1009;
    static final int INIT_RESULT_TOKEN_MISMATCH = 1010;
	static final int INIT_RESULT_NO_LIFETIME = 1011;
    static final int INIT_RESULT_PARAMETERS_MISMATCH = 1012;
	static final int INIT_RESULT_REDIRECT_FAILED = 1013;
	static final int INIT_RESULT_INTERNAL_STORAGE_ERROR = 1014;
    static final int INIT_RESULT_SESSION_EXPIRED = 1015;
    static final int INIT_RESULT_UNKNOWN_RETURN_CODE = 1016;
    static final int INIT_RESULT_CONTEXT_NULL = 1017;
    static final int INIT_RESULT_UID_NULL = 1018;
    static final int INIT_RESULT_TOKEN_NOT_FOUND = 1019;
    static final int INIT_RESULT_PARAMS_JSON_NULL = 1020;
    static final int INIT_RESULT_REGISTERED = 1021;

    /**
     * The query groups share one layout by last digit: 1 server error, 2 empty data, 3 parse
     * exception, 4 network exception, 5 initialization required; here in the 5000 block, so 5003
     * means a parse exception.
     */
    static final int QUERY_SCENE_BY_POI_ID_RESULT_SUCCESS = 1;
    static final int QUERY_SCENE_BY_POI_ID_RESULT_FAILED = 2;
    static final int QUERY_SCENE_BY_POI_ID_RESULT_SERVER_ERROR = 5001;
    static final int QUERY_SCENE_BY_POI_ID_RESULT_DATA_EMPTY = 5002;
    static final int QUERY_SCENE_BY_POI_ID_RESULT_PARSE_EXCEPTION = 5003;
    static final int QUERY_SCENE_BY_POI_ID_RESULT_NETWORK_EXCEPTION = 5004;
    static final int QUERY_SCENE_BY_POI_ID_RESULT_REQUIRE_INIT = 5005;

    /**
     * Same layout in the 6000 block, 6001 to 6005.
     */
    static final int QUERY_ORDER_URL_RESULT_SUCCESS = 1;
    static final int QUERY_ORDER_URL_RESULT_FAILED = 2;
    static final int QUERY_ORDER_URL_RESULT_SERVER_ERROR = 6001;
    static final int QUERY_ORDER_URL_RESULT_DATA_EMPTY = 6002;
    static final int QUERY_ORDER_URL_RESULT_PARSE_EXCEPTION = 6003;
    static final int QUERY_ORDER_URL_RESULT_NETWORK_EXCEPTION = 6004;
    static final int QUERY_ORDER_URL_RESULT_REQUIRE_INIT = 6005;

    /**
     * Same layout in the 7000 block, plus 7006 for a query that is already running.
     */
    static final int QUERY_FILTER_RULE_RESULT_SUCCESS = 1;
    static final int QUERY_FILTER_RULE_RESULT_FAILED = 2;
    static final int QUERY_FILTER_RULE_RESULT_SERVER_ERROR = 7001;
    static final int QUERY_FILTER_RULE_RESULT_DATA_EMPTY = 7002;
    static final int QUERY_FILTER_RULE_RESULT_PARSE_EXCEPTION = 7003;
    static final int QUERY_FILTER_RULE_RESULT_NETWORK_EXCEPTION = 7004;
    static final int QUERY_FILTER_RULE_RESULT_REQUIRE_INIT = 7005;
    static final int QUERY_FILTER_RULE_RESULT_RUNNING = 7006;

    /**
     * Same layout as the filter rule group but in the 8000 block, with 8006 for an already running
     * query.
     */
    static final int QUERY_FILTER_RULE_VERSION_RESULT_SUCCESS = 1;
    static final int QUERY_FILTER_RULE_VERSION_RESULT_FAILED = 2;
    static final int QUERY_FILTER_RULE_VERSION_RESULT_SERVER_ERROR = 8001;
    static final int QUERY_FILTER_RULE_VERSION_RESULT_DATA_EMPTY = 8002;
    static final int QUERY_FILTER_RULE_VERSION_RESULT_PARSE_EXCEPTION = 8003;
    static final int QUERY_FILTER_RULE_VERSION_RESULT_NETWORK_EXCEPTION = 8004;
    static final int QUERY_FILTER_RULE_VERSION_RESULT_REQUIRE_INIT = 8005;
    static final int QUERY_FILTER_RULE_VERSION_RESULT_RUNNING = 8006;

    /**
     * These equal the 1 and 2 used by every group above, so they can test success or failure for
     * any event.
     */
    static final int RESULT_SUCCESS = 1;
    static final int RESULT_FAILED = 2;

	/**
	 * Being the only abstract method, this makes the interface implementable as a lambda on Java 8
	 * or later.
	 */
	void onCallback(final int eventId, JSONObject jsonObject);

}
