// Stand-in for a real device (a CPE), not part of the service. Run: java stubs/CpeStub.java PORT USER PASSWORD
// TCP PORT: HTTP, 401 without USER and PASSWORD (Basic), 204 with them. UDP PORT: prints each datagram.
// Not port 3478: the service binds it.
import com.sun.net.httpserver.BasicAuthenticator;
import com.sun.net.httpserver.HttpServer;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class CpeStub {

    public static void main(String[] args) throws Exception {
        int port = Integer.parseInt(args[0]);
        HttpServer http = HttpServer.create(new InetSocketAddress(port), 0);
        http.createContext("/", exchange -> {
            System.out.println("HTTP " + exchange.getRequestMethod() + " " + exchange.getRequestURI());
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
        }).setAuthenticator(new BasicAuthenticator("cpe") {
            @Override
            public boolean checkCredentials(String user, String pass) {
                return args[1].equals(user) && args[2].equals(pass);
            }
        });
        http.start();
        System.out.println("CPE stand-in on TCP and UDP port " + port);
        try (DatagramSocket udp = new DatagramSocket(port)) {
            byte[] buf = new byte[2048];
            while (true) {
                DatagramPacket packet = new DatagramPacket(buf, buf.length);
                udp.receive(packet);
                System.out.println("UDP " + new String(buf, 0, packet.getLength(), StandardCharsets.UTF_8).trim());
            }
        }
    }
}
