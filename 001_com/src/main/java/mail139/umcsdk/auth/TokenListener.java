package mail139.umcsdk.auth;

import org.json.JSONObject;

/**
 * Receives a sign-in page result: {"result":0,"token","codetype"} or {"result":1,"errorcode"}.
 */
public interface TokenListener {
    /**
     * The object has the shape built by ResultParser.parseResult or errorResult.
     */
    void onGetTokenComplete(JSONObject result);
}
