package com.iflytek.common.telephony.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.iflytek.common.telephony.ITelephony;
import com.iflytek.common.telephony.OnTelephonyListener;
import com.iflytek.common.telephony.TelephonyUtility;
import com.iflytek.common.telephony.data.TelephonyFee;
import com.iflytek.common.telephony.data.TelephonyFlow;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.OutputStream;
import java.net.InetSocketAddress;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TelephonyImplTest {

    private HttpServer server;
    private volatile String answer;
    private volatile String lastBody;
    /**
     * -1 means no callback has arrived yet. Arrays let the listener write the values the test
     * reads.
     */
    private final int[] error = {-1};
    private final Object[] data = {null};

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Records the request body and replies with the current answer, so answer must be set
        // before each request.
        server.createContext("/openapi/do", exchange -> {
            lastBody = new String(exchange.getRequestBody().readAllBytes(), "utf-8");
            byte[] bytes = answer.getBytes("utf-8");
            exchange.sendResponseHeaders(200, bytes.length);
            OutputStream out = exchange.getResponseBody();
            out.write(bytes);
            out.close();
        });
        server.start();
        TelephonyUtility.createInstance(RuntimeEnvironment.getApplication(),
                "http://127.0.0.1:" + server.getAddress().getPort() + "/openapi/do", "key", "secret");
        TelephonyUtility.getInstance().registTelephonyListener(new OnTelephonyListener() {
            public void onTelephonyFee(int result, TelephonyFee fee) {
                error[0] = result;
                data[0] = fee;
            }

            public void onTelephonyFlow(int result, TelephonyFlow flow) {
                error[0] = result;
                data[0] = flow;
            }
        });
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /**
     * Waits at most 100 × 50 ms = 5 s and runs main-looper tasks so callbacks posted there arrive.
     * It stops once error leaves -1 and does not fail by itself.
     */
    private void await() throws InterruptedException {
        for (int i = 0; i < 100 && error[0] == -1; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void flowQueryReadsUrlFromServer() throws Exception {
        answer = "{\"retcode\":\"000000\",\"result\":{\"url\":\"http://127.0.0.1/flow\"}}";
        TelephonyUtility.getInstance().requestTelephonyFlow("13800000000");
        await();
        assertEquals(0, error[0]);
        assertEquals("http://127.0.0.1/flow", ((TelephonyFlow) data[0]).getUrl());
        // A flow request carries cmd 1002 and the queried number in its body.
        assertEquals(true, lastBody.contains("\"cmd\":1002") && lastBody.contains("13800000000"));
    }

    @Test
    public void feeQueryReadsLeftAndUsedFee() throws Exception {
        answer = "{\"retcode\":\"000000\",\"result\":{\"leftfee\":\"12.5\",\"usedfee\":\"30\"}}";
        TelephonyUtility.getInstance().requestTelephonyFee("13800000000");
        await();
        assertEquals(0, error[0]);
        // Fees are kept as the server's strings, so "30" is not turned into "30.0".
        assertEquals("12.5", ((TelephonyFee) data[0]).getLeftFee());
        assertEquals("30", ((TelephonyFee) data[0]).getUsedFee());
    }

    @Test
    public void serverErrorCodeEmptyAnswerAndEmptyCallerBecomeErrors() throws Exception {
        ITelephony telephony = TelephonyUtility.getInstance();
        answer = "{\"retcode\":\"200001\",\"desc\":\"fail\"}";
        telephony.requestTelephonyFlow("13800000000");
        await();
        // A non-zero retcode becomes the error number unchanged, 200001 here, with no data.
        assertEquals(200001, error[0]);
        assertNull(data[0]);

        // error must go back to -1 before each request, or await returns at once.
        error[0] = -1;
        answer = "{\"retcode\":\"000000\"}";
        telephony.requestTelephonyFlow("13800000000");
        await();
        // Success with no result object becomes 800001.
        assertEquals(800001, error[0]);

        error[0] = -1;
        answer = "not json";
        telephony.requestTelephonyFee("13800000000");
        await();
        // An answer that is not JSON becomes 999998.
        assertEquals(999998, error[0]);

        error[0] = -1;
        telephony.requestTelephonyFee("");
        await();
        // An empty number gives 4 and no data.
        assertEquals(4, error[0]);
        assertNull(data[0]);
    }
}
