package com.ixtetor.wifi.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.telephony.TelephonyManager;

import com.ixtetor.wifi.database.ACNConfigDb;
import com.ixtetor.wifi.roaming.IxtetorWifiRoaming;
import com.ixtetor.wifi.utility.ACNUtility;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.InetSocketAddress;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ACNUpdateManagerTest {

    /**
     * reply is set before each check and served by the handler; request keeps the last body
     * posted. Both are fields so the handler lambda can reach them.
     */
    private String reply;
    private String request;

    @Test
    public void checkSendsModulesAndReadsOfferedPackages() throws Exception {
        Context c = RuntimeEnvironment.getApplication();
        // This device id is what must appear as DID in the request.
        shadowOf((TelephonyManager) c.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("350000000000001");
        // The SDK's modules find the app through the roaming front, whose init would hand it the context; the plug-in
        // here is IxtetorRoamingLoader's (stubs/), which that front's init can't take, so the context is handed on.
        ReflectionHelpers.setField(IxtetorWifiRoaming.sharedInstance(), "mContext", c);
        // the customer id is stored 3DES-encrypted with a key derived from the customer name
        ACNConfigDb keys = new ACNConfigDb(c, "unused.dat", null);
        // Encrypted under the key and IV derived from "Demo"; the manager must decrypt it back to
        // 1234 for the CID element.
        String cid = ACNUtility.encryptUse3DESBase64("1234", keys.generateDESedeKey("Demo"), keys.generateDESedeIv("Demo"));
        // CustomerName must be the same name the key above was derived from, or the CID won't
        // decrypt.
        createDb(c, "roamingcfg.dat", "('CustomerName','Demo'), ('CustomerID','" + cid + "'), ('TestFlag','0')");
        // PBVersion 1.6.2 is reported as roamingpb's installed version.
        createDb(c, "roamingpb.dat", "('PBVersion','1.6.2'), ('DefaultCheckingPage','http://127.0.0.1/check')");

        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/update", ex -> {
            request = new String(readAll(ex.getRequestBody()), "UTF-8");
            byte[] b = reply.getBytes("UTF-8");
            ex.sendResponseHeaders(200, b.length);
            ex.getResponseBody().write(b);
            ex.close();
        });
        server.start();
        try {
            ACNUpdateManager um = ACNUpdateManager.getInstance();
            um.init(c, "http://127.0.0.1:" + server.getAddress().getPort() + "/update");

            // replyMessage starts with a numeric code before the colon; 51 comes with module
            // entries describing the offered packages.
            reply = "<r><replyMessage>51: found</replyMessage><module><name>roamingpb</name><version>1.7.0</version>"
                    + "<checksum>0a1b</checksum><url>/pb/roamingpb.dat</url><way>REPLACE</way></module></r>";
            ACNModuleUpdateInfo[] offered = um.checkAvailableUpdateModules();
            assertTrue(request.contains("<CID>1234</CID>"));
            assertTrue(request.contains("<DID>350000000000001</DID>"));
            assertTrue(request.contains("<name>roamingpb</name><version>1.6.2</version>"));
            assertEquals(1, offered.length);
            assertEquals("roamingpb", offered[0].getModuleName());
            assertEquals("1.7.0", offered[0].getNewVersion());
            assertEquals("/pb/roamingpb.dat", offered[0].getDownloadURL());

            // Code 50 means no update; 7 is not a known code and maps to
            // ERR_UPDATE_UNKNOWN_RESPONSE_CODE.
            reply = "<r><replyMessage>50: none</replyMessage></r>";
            assertEquals(ACNUpdateManager.UPDATE_NO_UPDATE_FOUND, um.checkAvailableUpdate());
            reply = "<r><replyMessage>7: busy</replyMessage></r>";
            assertEquals(ACNUpdateManager.ERR_UPDATE_UNKNOWN_RESPONSE_CODE, um.checkAvailableUpdate());
        } finally {
            server.stop(0);
        }
    }

    /**
     * rows is spliced into the INSERT as SQL value tuples into a Config (Key, Value) table, the
     * layout both databases use.
     */
    private static void createDb(Context c, String name, String rows) {
        File f = c.getDatabasePath(name);
        f.getParentFile().mkdirs();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(f, null);
        db.execSQL("create table Config (Key text, Value text)");
        db.execSQL("insert into Config values " + rows);
        db.close();
    }

    private static byte[] readAll(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        for (int n; (n = in.read(buf)) != -1; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
