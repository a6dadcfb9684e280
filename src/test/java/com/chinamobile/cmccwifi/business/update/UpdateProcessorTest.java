package com.chinamobile.cmccwifi.business.update;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.chinamobile.cmccwifi.bean.UpdateInfoRequest;
import com.chinamobile.cmccwifi.bean.DownloadInfo;
import com.chinamobile.cmccwifi.bean.UpdateInfoResponse;
import com.chinamobile.cmccwifi.manager.IUpdateCallback;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The update check against a stand-in update server on 127.0.0.1 (the request's url is a setting). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UpdateProcessorTest {

    private final BlockingQueue<String> results = new ArrayBlockingQueue<String>(4);

    private final IUpdateCallback callback = new IUpdateCallback.Stub() {
        public void noUpdate() { results.add("none"); }
        public void needUpdate(UpdateInfoResponse info) { results.add("update"); }
        public void checkFailed(int reason) { results.add("failed " + reason); }
        public void downloadFailed(int reason) { results.add("download failed " + reason); }
        public void downloadProgressChanged(DownloadInfo downInfo) { }
        public void downloadFinish(String path) { results.add("downloaded"); }
    };

    private String check(String url) throws Exception {
        UpdateInfoRequest request = new UpdateInfoRequest();
        request.setUrl(url);
        request.setData("<root/>");
        new UpdateProcessor().checkUpdate(request, callback);
        return results.poll(20, TimeUnit.SECONDS);
    }

    @Test
    public void serverErrorAndUnreachableServerFailTheCheck() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        });
        server.start();
        int port = server.getAddress().getPort();
        try {
            assertEquals("failed 2", check("http://127.0.0.1:" + port + "/interface/queryClientVersionInfo.service"));
        } finally {
            server.stop(0);
        }
        assertEquals("failed 1", check("http://127.0.0.1:" + port + "/interface/queryClientVersionInfo.service"));
    }

    @Test
    public void versionReplyDecidesWhetherToUpdate() throws Exception {
        final String[] reply = new String[1];
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] b = reply[0].getBytes("UTF-8");
            exchange.sendResponseHeaders(200, b.length);
            exchange.getResponseBody().write(b);
            exchange.close();
        });
        server.start();
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/interface/queryClientVersionInfo.service";
        try {
            reply[0] = "<root><count>1</count><versionInfo><appVersion>7.1.0</appVersion>"
                    + "<isEnforce>1</isEnforce></versionInfo></root>";
            assertEquals("update", check(url));
            reply[0] = "<root><count>0</count></root>";
            assertEquals("none", check(url));
            reply[0] = "<root><count>1</count";
            assertEquals("failed 2", check(url));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void aVersionWithoutAFileSizeStillDownloads() throws Exception {
        assertEquals("downloaded", download(""));
    }

    @Test
    public void onlyAPackageMatchingItsVersionsMd5IsHandedOn() throws Exception {
        assertEquals("downloaded", download("<md5>44b7d352026ef7177875a6cb619d638f</md5>"));
        assertEquals("download failed 1", download("<md5>d41d8cd98f00b204e9800998ecf8427e</md5>"));
    }

    /** Checks against a version whose package holds "apk", with the given extra version info; downloads it. */
    private String download(String info) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        server.createContext("/", exchange -> {
            byte[] b = (exchange.getRequestURI().getPath().endsWith(".apk") ? "apk"
                    : "<root><count>1</count><versionInfo><appVersion>7.1.0</appVersion><downloadUrl>" + base
                    + "/new.apk</downloadUrl><fileName>new.apk</fileName>" + info + "</versionInfo></root>").getBytes("UTF-8");
            exchange.sendResponseHeaders(200, b.length);
            exchange.getResponseBody().write(b);
            exchange.close();
        });
        server.start();
        try {
            UpdateInfoRequest request = new UpdateInfoRequest();
            request.setUrl(base + "/interface/queryClientVersionInfo.service");
            request.setData("<root/>");
            UpdateProcessor processor = new UpdateProcessor();
            processor.checkUpdate(request, callback);
            assertEquals("update", results.poll(20, TimeUnit.SECONDS));
            processor.startDownload(Files.createTempDirectory("update").toString(), callback);
            return results.poll(20, TimeUnit.SECONDS);
        } finally {
            server.stop(0);
        }
    }
}
