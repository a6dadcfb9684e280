package mail139.umcsdk.framework.net;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * One exchange with the server: what is sent (address, headers, body or file) and what came back
 * (status, headers, body and its JSON), and who receives it.
 */
public class AEntity {

    /** Receives the finished exchange. */
    public interface Receiver {
        void onReceive(AEntity entity);
    }

    public String url;
    public Map<String, String> httpHeaders;
    public String sendData;
    public String upLoadFilePath;
    public String downLoadFilePath;

    public int http_ResponseCode;
    /**
     * Stays SENT_STATUS_WAIT until the exchange sets it.
     */
    public String sentStatus = NetConstants.SENT_STATUS_WAIT;
    public Map<String, List<String>> receiveHeaders;
    public String receiveData;
    public JSONObject receiveJson;

    public Receiver receiver;

    public String getSendData() {
        return sendData;
    }

    /** Parses the answer as JSON; an answer that is not JSON leaves receiveJson null. */
    public void decodeReceiveData() {
        try {
            // Surrounding whitespace is trimmed first. A JSON array or any other non-object answer
            // also leaves this null.
            receiveJson = receiveData == null ? null : new JSONObject(receiveData.trim());
        } catch (Exception e) {
            receiveJson = null;
        }
    }
}
