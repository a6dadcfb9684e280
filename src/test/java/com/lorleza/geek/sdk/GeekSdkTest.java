package com.lorleza.geek.sdk;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.lorleza.geek.sdk.c.GeekParamKeys;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GeekSdkTest {

    private final List<Integer> results = new ArrayList<>();
    /**
     * Every callback must be EVENT_SDK_INIT; result codes are kept in call order.
     */
    private final BaseGeekCallback callback = new BaseGeekCallback() {
        @Override
        public void onCallback(int eventId, JSONObject jsonObject) {
            assertEquals(EVENT_SDK_INIT, eventId);
            results.add(jsonObject.optInt("result"));
        }
    };

    @Test
    public void initChecksItsParametersAndTheRegistrationToken() throws Exception {
        // Checks run in order (params JSON, context, uid, then token), and each call lacks the
        // next required item.
        GeekSdk.init(null, callback);
        GeekSdk.init(new JSONObject().put(GeekParamKeys.KEY_UID, "u1"), callback);
        GeekSdk.init(new JSONObject().put(GeekParamKeys.KEY_CONTEXT, RuntimeEnvironment.getApplication()), callback);
        GeekSdk.init(new JSONObject().put(GeekParamKeys.KEY_CONTEXT, RuntimeEnvironment.getApplication())
                .put(GeekParamKeys.KEY_UID, "u1"), callback);

        // Reading results right after init only works because the callbacks arrive before init
        // returns.
        assertEquals(BaseGeekCallback.INIT_RESULT_PARAMS_JSON_NULL, (int) results.get(0));
        assertEquals(BaseGeekCallback.INIT_RESULT_CONTEXT_NULL, (int) results.get(1));
        assertEquals(BaseGeekCallback.INIT_RESULT_UID_NULL, (int) results.get(2));
        // never registered: no token is stored
        assertEquals(BaseGeekCallback.INIT_RESULT_TOKEN_NOT_FOUND, (int) results.get(3));
    }
}
