package mail139.umcsdk.net.ireceiverimpl;

import mail139.umcsdk.framework.net.AEntity;
import mail139.umcsdk.framework.net.NetConstants;

import org.json.JSONObject;

/**
 * Reads the common part of a server answer: the exchange went through and the answer's
 * "resultCode" is 103000 (requestStatus), the answer itself, its code and description.
 */
public class BaseReceiver implements AEntity.Receiver {

    protected boolean requestStatus = false;
    protected JSONObject result;
    protected String returnCode;
    protected String desc;

    @Override
    public void onReceive(AEntity entity) {
        result = entity == null ? null : entity.receiveJson;
        // A failed exchange or a non-JSON answer gives code 102102, with the sent status as the
        // description.
        if (entity == null || !NetConstants.SENT_STATUS_SUCCESS.equals(entity.sentStatus) || result == null) {
            requestStatus = false;
            returnCode = "102102";
            desc = entity == null ? "no answer" : entity.sentStatus;
            return;
        }
        returnCode = result.optString("resultCode", "");
        desc = result.optString("desc", "");
        // Only 103000 counts as success; a missing resultCode reads as empty and fails.
        requestStatus = "103000".equals(returnCode);
    }
}
