/*
 * Status strings written into an entity's sentStatus field to report how a request ended.
 */
package mail139.umcsdk.framework.net;

public interface NetConstants {
    String SENT_STATUS_WAIT = "WAIT";
    String SENT_STATUS_SUCCESS = "SUCCESS";
    String SENT_STATUS_TIMEOUT = "网络超时";
    String SENT_STATUS_ERROR_SERVER = "服务器错误";
    String SENT_STATUS_ERROR_NET = "网络错误";
}
