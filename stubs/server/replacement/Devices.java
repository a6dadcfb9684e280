package replacement;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Plain stand-in for the other devices on the phone's Wi-Fi, which the connected-devices scan
 * (manager.DeviceScanManager) looks for: each device of data/devices.txt answers a NetBIOS node status query
 * (NBSTAT, port 137) with its name and its MAC (unit id), as a PC or NAS on a LAN does; other datagrams get no
 * answer. They stand on 127.0.10.0/24 of this machine's loopback (the Wi-Fi's own subnet can't be reached from
 * here): the host puts the phone's Wi-Fi address on that subnet (Hosting.devicesOnThisMachine). No state.
 */
final class Devices implements Server.Group {
    private static final String SUBNET = "127.0.10.";
    private static final int NETBIOS_PORT = 137;

    @Override
    public void register(Server.Routes routes) {
        try {
            for (String line : Files.readAllLines(Server.data("devices.txt"), StandardCharsets.UTF_8)) {
                String[] device = line.trim().split("\\s+");
                if (device.length == 3 && !line.startsWith("#")) {
                    DatagramSocket socket = new DatagramSocket(new InetSocketAddress(SUBNET + device[0], NETBIOS_PORT));
                    Thread t = new Thread(() -> answer(socket, device[1], device[2]), "device " + device[2]);
                    t.setDaemon(true);
                    t.start();
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void answer(DatagramSocket socket, String mac, String name) {
        byte[] buffer = new byte[576];
        while (true) {
            DatagramPacket query = new DatagramPacket(buffer, buffer.length);
            try {
                socket.receive(query);
                if (query.getLength() >= 50 && buffer[46] == 0 && buffer[47] == 0x21 && (buffer[2] & 0x80) == 0) {
                    byte[] reply = status(buffer, mac, name);
                    socket.send(new DatagramPacket(reply, reply.length, query.getSocketAddress()));
                }
            } catch (IOException e) {
                return;
            }
        }
    }

    /** The node status answer (RFC 1002 4.2.18): the question's name, one name entry, then the statistics. */
    private static byte[] status(byte[] query, String mac, String name) {
        byte[] reply = new byte[12 + 34 + 10 + 1 + 18 + 46];
        reply[0] = query[0];
        reply[1] = query[1];
        reply[2] = (byte) 0x84;
        reply[7] = 1;
        System.arraycopy(query, 12, reply, 12, 34);
        reply[47] = 0x21;
        reply[49] = 1;
        reply[55] = 1 + 18 + 46;
        reply[56] = 1;
        byte[] nodeName = String.format("%-15s", name).getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(nodeName, 0, reply, 57, 15);
        reply[73] = 0x04;
        String[] octets = mac.split(":");
        for (int i = 0; i < 6; i++) {
            reply[75 + i] = (byte) Integer.parseInt(octets[i], 16);
        }
        return reply;
    }
}
