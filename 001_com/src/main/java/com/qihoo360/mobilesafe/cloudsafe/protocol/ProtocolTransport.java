/*
 * Delivers an encoded request and returns the raw reply bytes, or null. Without async, send just
 * does a blocking POST. With async, send wraps a DnsQueryCallable in an AbortableHttpTask, submits
 * it to the shared executor and waits 500 ms for the UDP answer. After a timeout it posts over
 * HTTP with the task attached, so a UDP reply that arrives during the POST aborts it. If the POST
 * yields nothing, send blocks until the UDP task ends and returns its result.
 */
package com.qihoo360.mobilesafe.cloudsafe.protocol;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;

/**
 * Sends protocol packets by HTTP POST; in async mode the packet is also sent as a UDP datagram
 * to port 53 of the configured host on a single worker thread.
 */

public class ProtocolTransport {
    /**
     * The executor is static and is created by the first async instance, so all instances share
     * one worker thread and their UDP queries run one at a time; if no async instance has been
     * built, it stays null.
     */
    private static ExecutorService executor = null;
    private String url = null;
    private String host = null;
    private boolean async = false;

    ProtocolTransport(String cfgUrl, String cfgHost, boolean cfgAsync) {
        url = cfgUrl;
        host = cfgHost;
        async = cfgAsync;
        if (async && executor == null) {
            executor = Executors.newSingleThreadExecutor();
        }
    }

    /**
     * Returns the body only for status 200; other statuses, exceptions and Errors all give null.
     * The request is registered with the task before execute, so the task's done() can abort it
     * while it is in flight. The client is closed in every case.
     */
    private byte[] postRequest(byte[] request, AbortableHttpTask task) {
        android.net.http.AndroidHttpClient client = android.net.http.AndroidHttpClient.newInstance("");
        HttpPost httpPost = new HttpPost(url);
        HttpEntity entity = new ByteArrayEntity(request);
        httpPost.setEntity(entity);

        if (task != null) {
            task.setRequest(httpPost);
        }

        byte[] response = null;
        try {
            HttpResponse httpResponse = client.execute(httpPost);
            if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                InputStream inputStream = httpResponse.getEntity().getContent();
                ByteArrayOutputStream binaryBuffer = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int count;
                while ((count = inputStream.read(buffer)) > 0) {
                    binaryBuffer.write(buffer, 0, count);
                }
                response = binaryBuffer.toByteArray();
            }
        } catch (Exception e) {
        } catch (Error e1) {
        } finally {
            client.close();
        }

        return response;
    }

    /**
     * Resolves host, sends the packet to UDP port 53 and waits up to 5 seconds for a single
     * datagram. Only the received length is copied out of the 1024 + 448 = 1472-byte buffer.
     */
    final byte[] queryDns(byte[] data) {
        byte[] ipData = null;
        DatagramSocket udpSocket = null;
        try {
            InetAddress serverAddr = InetAddress.getByName(host); // dns resolve
            udpSocket = new DatagramSocket();
            DatagramPacket packet = new DatagramPacket(data, data.length, serverAddr, 53);
            udpSocket.setSoTimeout(5000); // set udp timeout
            udpSocket.send(packet); // send to host
            byte[] replyBuffer = new byte[1024 + 448];
            DatagramPacket reply = new DatagramPacket(replyBuffer, replyBuffer.length);
            udpSocket.receive(reply); // recv data
            int len = reply.getLength();
            byte[] replyData = reply.getData();
            ipData = new byte[len];
            for (int i = 0; i < len; i++) {
                ipData[i] = replyData[i];
            }
            udpSocket.close();
        } catch (Exception e) {
            if (udpSocket != null) {
                udpSocket.close();
            }
            return null; // catch timeout exception and delegate to post-method
        }
        return ipData;
    }

    byte[] send(byte[] request) {
        byte[] result = null;
        AbortableHttpTask task = null;
        boolean timeout = false;

        // wait briefly for the UDP answer, then fall back to HTTP POST; finishing the UDP task aborts the POST
        if (async) {
            DnsQueryCallable callable = new DnsQueryCallable(this, request);
            task = new AbortableHttpTask(this, callable);
            executor.submit(task);
            try {
                // A null UDP result inside 500 ms, or an exception other than a timeout, leaves
                // timeout false and leads to a plain POST without the task.
                result = (byte[]) task.get(500, TimeUnit.MILLISECONDS);
                if (result != null) {
                    return result;
                }
            } catch (TimeoutException e) {
                timeout = true;
            } catch (Exception e1) {
            }
        }
        if (timeout) {
            // Passing the task lets its completion abort this POST if the UDP reply arrives first.
            result = postRequest(request, task);
        } else {
            result = postRequest(request, null);
        }

        // A still-running UDP task exists only after a timeout; task.get() waits until it returns,
        // which queryDns bounds with its 5-second socket timeout.
        if (result == null && timeout) {
            try {
                result = (byte[]) task.get();
            } catch (Exception e3) {
            }
        }

        return result;
    }

}
