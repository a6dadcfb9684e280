/*
 * Robolectric test of the download service against a local JDK HttpServer on a free port. A
 * download is started through DownloadManager, its progress is watched in DownloadRecordStore, and
 * its events are counted by DownloadHelper. The package-added receiver then clears the record, and
 * a download of a path the server lacks is checked for its failure. Downloads finish on other
 * threads, so waitFor and the inline loop poll while idling the main looper.
 */
package com.chinamobile.dm.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.chinamobile.dm.a.DownloadManager;
import com.chinamobile.dm.a.PackageChangeReceiver;
import com.chinamobile.dm.a.a.DownloadInfo2;
import com.chinamobile.dm.android.a.DownloadHelper;
import com.chinamobile.dm.android.d.DownloadRecordStore;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DMServiceTest {

    /**
     * Polls up to 200 times, 20 ms apart (about 4 s), idling the main looper each round so that
     * work posted there runs. If time runs out, the final assert reports the state actually
     * reached.
     */
    private static void waitFor(DownloadRecordStore store, long id, int state) throws Exception {
        for (int i = 0; i < 200 && store.getState(id) != state; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(state, store.getState(id));
    }

    @Test
    public void downloadIsRecordedThenInstallClearsItAndFailureIsCounted() throws Exception {
        // Port 0 lets the system pick a free port, which is read back below to build the URLs.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/app.apk", exchange -> {
            // 20000 zero bytes. The length is sent in the headers, so the file size can be checked
            // exactly.
            byte[] body = new byte[20000];
            exchange.sendResponseHeaders(200, body.length);
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            out.close();
        });
        server.start();
        // The service is created before any download is started.
        Robolectric.buildService(DMService.class).create();
        android.content.Context context = RuntimeEnvironment.getApplication();
        DownloadRecordStore store = new DownloadRecordStore(context);
        DownloadHelper helper = DownloadHelper.getInstance(context);
        try {
            String base = "http://127.0.0.1:" + server.getAddress().getPort();
            File target = new File(context.getCacheDir(), "app.apk");
            // Id 7 is the key the record store is queried by.
            DownloadInfo2 info = new DownloadInfo2(7, base + "/app.apk", target.getPath(), "com.example.game");
            info.setAutoStart(DownloadInfo2.AUTO_START);
            DownloadManager.getInstance(context).startDownload(info);
            waitFor(store, 7, DownloadRecordStore.STATE_DONE);
            assertEquals(20000, target.length());
            assertEquals(1, helper.getEventCount("download_finish", "com.example.game"));

            // A package-added broadcast for the downloaded package, handed straight to the
            // receiver. It must remove record 7 (state -1) and count one auto_start event, which
            // was enabled by AUTO_START above.
            Intent added = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.game"));
            new PackageChangeReceiver().onReceive(context, added);
            assertEquals(-1, store.getState(7));
            assertEquals(1, helper.getEventCount("auto_start", "com.example.game"));

            // No context serves /none.apk, so the JDK server answers 404. The target path gets a
            // suffix so it does not collide with the finished file.
            DownloadInfo2 missing = new DownloadInfo2(8, base + "/none.apk", target.getPath() + "2", "com.example.none");
            DownloadManager.getInstance(context).startDownload(missing);
            // Waits on the failure event rather than on a state, since the record stays
            // STATE_RUNNING after this failure.
            for (int i = 0; i < 200 && helper.getEventCount("download_failed", "com.example.none") == 0; i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals(1, helper.getEventCount("download_failed", "com.example.none"));
            assertEquals(404, missing.getFailCode());
            assertTrue(store.getState(8) == DownloadRecordStore.STATE_RUNNING);
        } finally {
            // Stopped with no delay whether or not the asserts pass.
            server.stop(0);
        }
    }
}
