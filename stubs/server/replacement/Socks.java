package replacement;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;

/**
 * The SOCKS relay of the server replacement (the JVM's socksProxyHost, which plain sockets follow, httpclient
 * 4.0.1's included): takes each SOCKS 5 CONNECT (no authentication) and hands the connection on to the
 * replacement's own listener on the port asked for, whatever address was asked (a fixed IP address of the code)
 * or a host of the hosts file; the bytes pass as they are, so the Host header (and TLS) still tell the groups
 * apart. A name the hosts file lacks, or a port nothing listens on, is refused.
 */
final class Socks {

    private Socks() {
    }

    static void start(int port, ExecutorService threads) throws IOException {
        ServerSocket server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        threads.execute(() -> {
            while (true) {
                try {
                    Socket client = server.accept();
                    threads.execute(() -> relay(client, threads));
                } catch (IOException e) {
                    return;
                }
            }
        });
    }

    private static void relay(Socket client, ExecutorService threads) {
        try (Socket c = client; Socket listener = new Socket(java.net.Proxy.NO_PROXY)) {
            DataInputStream in = new DataInputStream(c.getInputStream());
            OutputStream out = c.getOutputStream();
            // greeting: version 5 and the methods offered; "no authentication" is taken
            if (in.readUnsignedByte() != 5) {
                return;
            }
            in.readFully(new byte[in.readUnsignedByte()]);
            out.write(new byte[] {5, 0});
            // request: version, CONNECT, reserved, then the address (IPv4, name or IPv6) and port
            byte[] head = new byte[4];
            in.readFully(head);
            byte[] address = new byte[head[3] == 1 ? 4 : head[3] == 4 ? 16 : in.readUnsignedByte()];
            in.readFully(address);
            int port = in.readUnsignedShort();
            int reply = head[1] != 1 ? 7 : 0;
            if (reply == 0 && head[3] == 3) {
                try {
                    InetAddress.getByName(new String(address, StandardCharsets.ISO_8859_1));
                } catch (UnknownHostException e) {
                    reply = 4;
                }
            }
            if (reply == 0) {
                try {
                    listener.connect(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port));
                } catch (IOException e) {
                    reply = 5;
                }
            }
            out.write(new byte[] {5, (byte) reply, 0, 1, 0, 0, 0, 0, 0, 0});
            out.flush();
            if (reply != 0) {
                return;
            }
            threads.execute(() -> {
                try {
                    in.transferTo(listener.getOutputStream());
                    listener.shutdownOutput();
                } catch (IOException e) {
                    // the exchange is over
                }
            });
            listener.getInputStream().transferTo(out);
        } catch (IOException | RuntimeException e) {
            // the client went away
        }
    }
}
