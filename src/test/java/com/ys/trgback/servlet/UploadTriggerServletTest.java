/*
 * Runs the servlet end to end. A loopback HTTP server plays the device, accepting only the Basic
 * credentials cpe/secret and recording each request method, while database rows point device
 * serial numbers at that server. The class setup must run before any test, because it fills the
 * shared endpoint and cpeRequests, inserts the rows and starts Jetty. Each test then calls the
 * endpoint and checks the code field of the JSON reply: 0 for success, or 1001 to 1004 for errors.
 */
package com.ys.trgback.servlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.sun.net.httpserver.BasicAuthenticator;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.util.List;
import java.util.Properties;
import java.util.Scanner;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Pattern;

import javax.servlet.annotation.WebServlet;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.junit.BeforeClass;
import org.junit.Test;

// The servlet in Jetty on the H2 of src/test/resources/db.properties; the device played on loopback.
public class UploadTriggerServletTest {

    /**
     * Written by the device server's thread and read by the test thread, hence a thread-safe list.
     */
    private static final List<String> cpeRequests = new CopyOnWriteArrayList<>();
    private static String endpoint;

    @BeforeClass
    public static void start() throws Exception {
        // Port 0 lets the system pick a free port, and the real port is read back for the URL.
        HttpServer cpe = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        cpe.createContext("/", exchange -> {
            cpeRequests.add(exchange.getRequestMethod());
            // Status 204 with length -1 sends no body. The authenticator answers wrong credentials
            // with 401 before this handler runs, so only accepted requests are recorded.
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
        }).setAuthenticator(new BasicAuthenticator("cpe") {
            @Override
            public boolean checkCredentials(String user, String pass) {
                return "cpe".equals(user) && "secret".equals(pass);
            }
        });
        cpe.start();
        String cpeUrl = "http://127.0.0.1:" + cpe.getAddress().getPort() + "/";
        addDevice("HTTP1", cpeUrl, "secret");
        // Same server but the wrong password, so the device refuses with 401.
        addDevice("BADPASS", cpeUrl, "wrong");
        // Nothing is expected to listen on loopback port 1, so this device is unreachable.
        addDevice("DOWN", "http://127.0.0.1:1/", "secret");

        Server jetty = new Server(new InetSocketAddress("127.0.0.1", 0));
        ServletContextHandler context = new ServletContextHandler();
        // The path is read from the servlet's own annotation, so the test keeps following it if it
        // changes.
        String path = UploadTriggerServlet.class.getAnnotation(WebServlet.class).urlPatterns()[0];
        context.addServlet(UploadTriggerServlet.class, path);
        jetty.setHandler(context);
        jetty.start();
        // The local port is only known after the server has started.
        endpoint = "http://127.0.0.1:" + ((ServerConnector) jetty.getConnectors()[0]).getLocalPort() + path;
    }

    private static void addDevice(String sn, String url, String pass) throws Exception {
        Properties db = new Properties();
        db.load(UploadTriggerServletTest.class.getResourceAsStream("/db.properties"));
        // VALUES is positional, so this relies on the device table's column order. Every row gets
        // the token tok and the user cpe.
        try (Connection conn = DriverManager.getConnection(db.getProperty("url"), "sa", "");
             PreparedStatement ps = conn.prepareStatement("INSERT INTO device VALUES (?, 'tok', ?, 'cpe', ?)")) {
            ps.setString(1, sn);
            ps.setString(2, url);
            ps.setString(3, pass);
            ps.executeUpdate();
        }
    }

    private static int call(String method, String params) throws Exception {
        // GET sends the params in the query string, and POST sends them in the request body.
        HttpURLConnection conn = (HttpURLConnection) new URL(method.equals("GET") ? endpoint + "?" + params : endpoint).openConnection();
        conn.setRequestMethod(method);
        if (method.equals("POST")) {
            conn.setDoOutput(true);
            try (OutputStream out = conn.getOutputStream()) {
                out.write(params.getBytes(StandardCharsets.UTF_8));
            }
        }
        // Errors also arrive with status 200 as JSON, so the outcome is read only from the code
        // field.
        assertEquals(200, conn.getResponseCode());
        assertTrue(conn.getContentType().startsWith("application/json"));
        // The \A delimiter makes next() return the whole body as one token.
        try (Scanner body = new Scanner(conn.getInputStream(), "UTF-8").useDelimiter("\\A")) {
            return JSON.parseObject(body.next()).getIntValue("code");
        }
    }

    @Test
    public void httpDeviceGetsAuthenticatedGet() throws Exception {
        // Other tests may reach the device server too, so the shared list is reset first.
        cpeRequests.clear();
        assertEquals(0, call("GET", "sn=HTTP1&token=tok"));
        assertEquals(0, call("POST", "sn=HTTP1&token=tok"));
        // A GET and a POST to the servlet must each produce exactly one GET at the device.
        assertEquals("[GET, GET]", cpeRequests.toString());
    }

    @Test
    public void udpDeviceGetsOneSignedDatagram() throws Exception {
        try (DatagramSocket device = new DatagramSocket()) {
            // The five second timeout makes receive throw instead of hanging if no datagram
            // arrives.
            device.setSoTimeout(5000);
            String hostPort = "127.0.0.1:" + device.getLocalPort();
            // This row is added here because the port is known only once the socket is bound.
            addDevice("UDP1", "udp://" + hostPort, "secret");
            assertEquals(0, call("GET", "sn=UDP1&token=tok"));

            DatagramPacket packet = new DatagramPacket(new byte[2048], 2048);
            // The 2048-byte buffer cuts off any longer datagram, which would then fail the match.
            device.receive(packet);
            String line = new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8);
            // Expects one line: a GET of the device's host and port, with ts and id equal (through
            // the \1 backreference), un set to cpe, 32 lowercase hex digits for cn and 40 for sig,
            // then an empty line. The received line serves as the failure message.
            assertTrue(line, Pattern.matches("GET http://" + Pattern.quote(hostPort)
                + "\\?ts=(\\d+)&id=\\1&un=cpe&cn=[0-9a-f]{32}&sig=[0-9a-f]{40} HTTP/1\\.1\r\n\r\n", line));
        }
    }

    @Test
    public void missingOrEmptyArgumentsAreIllegal() throws Exception {
        for (String params : new String[] {"token=tok", "sn=HTTP1", "sn=&token=tok", "sn=HTTP1&token="}) {
            // The params string serves as the message, so a failure names which case broke.
            assertEquals(params, 1001, call("GET", params));
        }
    }

    @Test
    public void unknownSnIsNotFound() throws Exception {
        assertEquals(1002, call("GET", "sn=NOSUCH&token=tok"));
    }

    @Test
    public void wrongTokenFailsAuth() throws Exception {
        assertEquals(1003, call("POST", "sn=HTTP1&token=bad"));
    }

    @Test
    public void refusedOrUnreachableDeviceFailsTrigger() throws Exception {
        // A 401 refusal and an unreachable host both give 1004.
        assertEquals(1004, call("GET", "sn=BADPASS&token=tok"));
        assertEquals(1004, call("GET", "sn=DOWN&token=tok"));
    }
}
