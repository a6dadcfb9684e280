package mail139.umcsdk.auth;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the result objects of the sign-in page.
 */
public final class ResultParser {
    private ResultParser() {
    }

    public static JSONObject parseResult(String token, String codeType) {
        JSONObject o = new JSONObject();
        try {
            // result 0 means success and carries the token. errorResult uses 1 with an errorcode
            // instead.
            o.put("result", 0);
            o.put("token", token);
            o.put("codetype", codeType);
        } catch (JSONException e) {
            // not thrown for these values
        }
        return o;
    }

    public static JSONObject errorResult(int errorCode, String codeType) {
        JSONObject o = new JSONObject();
        try {
            o.put("result", 1);
            o.put("errorcode", errorCode);
            o.put("codetype", codeType);
        } catch (JSONException e) {
            // not thrown for these values
        }
        return o;
    }
}
