package replacement;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;

/**
 * The http proxy of the server replacement (the JVM's http.proxyHost): takes each request a client sends through
 * a proxy (absolute URI in its request line, as to a fixed IP address of the code) and hands it on to the
 * replacement's plain http port with an origin-form request line ("/" for an empty path), its Host header kept,
 * one request per connection.
 */
final class Proxy {

    private Proxy() {
    }

    static void start(int port, int target, ExecutorService threads) throws IOException {
        ServerSocket server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        threads.execute(() -> {
            while (true) {
                try {
                    Socket client = server.accept();
                    threads.execute(() -> forward(client, target, threads));
                } catch (IOException e) {
                    return;
                }
            }
        });
    }

    private static void forward(Socket client, int target, ExecutorService threads) {
        try (Socket c = client; Socket upstream = new Socket(InetAddress.getByName("127.0.0.1"), target)) {
            InputStream in = new BufferedInputStream(c.getInputStream());
            StringBuilder head = new StringBuilder();
            String line = readLine(in);
            String[] parts = line.split(" ");
            // A CONNECT request (https through a proxy) names host:port without "://", so it goes
            // on unchanged to the plain http port. No tunnel is opened here, as a usual HTTP proxy
            // would open one.
            if (parts.length == 3 && parts[1].contains("://")) {
                URI uri = URI.create(parts[1]);
                String path = uri.getRawPath() == null || uri.getRawPath().isEmpty() ? "/" : uri.getRawPath();
                line = parts[0] + " " + path + (uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery()) + " "
                        + parts[2];
            }
            head.append(line).append("\r\n");
            for (String h = readLine(in); !h.isEmpty(); h = readLine(in)) {
                String name = h.toLowerCase();
                if (!name.startsWith("connection:") && !name.startsWith("proxy-connection:")) {
                    head.append(h).append("\r\n");
                }
            }
            head.append("Connection: close\r\n\r\n");
            OutputStream up = upstream.getOutputStream();
            up.write(head.toString().getBytes(StandardCharsets.ISO_8859_1));
            up.flush();
            threads.execute(() -> {
                try {
                    in.transferTo(up);
                } catch (IOException e) {
                    // the exchange is over
                }
            });
            upstream.getInputStream().transferTo(c.getOutputStream());
        } catch (IOException | RuntimeException e) {
            // the client went away
        }
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int b = in.read(); b != -1 && b != '\n'; b = in.read()) {
            if (b != '\r') {
                line.write(b);
            }
        }
        return line.toString(StandardCharsets.ISO_8859_1);
    }
}
