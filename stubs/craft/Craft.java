// Stand-in for the craft (a device, not rebuilt): prints each UDP control packet it receives as
// hex, and sends each hex frame typed on its standard input to the app connected over TCP.
// Run: java stubs/craft/Craft.java [udpPort] [tcpPort]   (defaults 8080 and 8888, this machine)
package craft;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

public class Craft {
    private static volatile Socket app;

    public static void main(String[] args) throws Exception {
        InetAddress local = InetAddress.getLoopbackAddress();
        DatagramSocket udp = new DatagramSocket(args.length > 0 ? Integer.parseInt(args[0]) : 8080, local);
        ServerSocket tcp = new ServerSocket(args.length > 1 ? Integer.parseInt(args[1]) : 8888, 1, local);
        Thread packets = new Thread(() -> {
            byte[] buffer = new byte[256];
            while (true) {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                try {
                    udp.receive(packet);
                } catch (Exception e) {
                    return;
                }
                StringBuilder hex = new StringBuilder("udp ");
                for (int i = 0; i < packet.getLength(); i++) hex.append(String.format("%02x", buffer[i]));
                System.out.println(hex);
            }
        });
        packets.setDaemon(true);
        packets.start();
        Thread accept = new Thread(() -> {
            while (true) {
                try {
                    app = tcp.accept();
                    System.out.println("tcp app connected");
                } catch (Exception e) {
                    return;
                }
            }
        });
        accept.setDaemon(true);
        accept.start();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            line = line.replaceAll("\\s", "");
            if (line.isEmpty()) continue;
            byte[] frame = new byte[line.length() / 2];
            for (int i = 0; i < frame.length; i++) frame[i] = (byte) Integer.parseInt(line.substring(i * 2, i * 2 + 2), 16);
            Socket socket = app;
            if (socket == null) {
                System.out.println("no app connected");
                continue;
            }
            OutputStream out = socket.getOutputStream();
            out.write(frame);
            out.flush();
            System.out.println("tcp sent " + frame.length + " bytes");
        }
        packets.join();
    }
}
