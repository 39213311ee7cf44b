/*
 * Asks a device to open a connection by sending it a connection request, either as a signed UDP
 * datagram or as an authenticated HTTP GET. The target URL and credentials are fixed at
 * construction. requestConnection picks the transport from the URL prefix and returns a status
 * code. The UDP path signs a timestamp, the username and a random nonce with HMAC-SHA1 keyed by
 * the password. The HTTP path leaves the authentication challenge to the HTTP client.
 */
package com.ys.trgback.cpe;

import com.ys.util.HexUtils;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Calendar;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 无此部分逻辑，这里我们写了一份假的
 * 此处逻辑需要单独调试
 */
public class DummyCpeConnector {

    private static final Logger LOG = LoggerFactory.getLogger(DummyCpeConnector.class);
    private static final String HMAC_SHA1_ALGORITHM = "HmacSHA1";

    private String url;
    private String username;
    private String password;

    public DummyCpeConnector(String url, String username, String password) {
        this.url = url;
        this.username = username;
        this.password = password;
    }

    public int requestConnection() throws IOException {
        String username = getConReqUser();
        String password = getConReqPass();

        // A null target fails here, before any network activity.
        if (this.url == null)
            throw new IOException();

        if (url.startsWith("udp://"))
            return requestConnectionUDP(this.url, username, password);
        else
            return requestConnectionHttp(this.url, username, password);
    }

    private int requestConnectionUDP(String url, String user, String pass) throws IOException {
        LOG.debug("requestConnectionUDP {} {}",url,user);
        String ts = Long.toString(Calendar.getInstance().getTimeInMillis());
        SecureRandom rnd = new SecureRandom();
        byte[] nonceArray = new byte[16];
        rnd.nextBytes(nonceArray);
        String cn = HexUtils.cvtHex(nonceArray);
        byte[] breq = null;
        url = url.substring(6);
        String[] hostPort = url.split(":");

        // The password's bytes, in the platform default charset, become the HMAC key.
        SecretKeySpec signingKey = new SecretKeySpec(pass.getBytes(), HMAC_SHA1_ALGORITHM);

        try
        {
            // get an hmac_sha1 Mac instance and initialize with the signing key
            Mac mac = Mac.getInstance(HMAC_SHA1_ALGORITHM);
            mac.init(signingKey);

            // compute the hmac on input data bytes
            String data = ts + ts +user+ cn;
            byte[] rawHmac = mac.doFinal(data.getBytes());
            String signature = HexUtils.cvtHex(rawHmac);

            String req="GET http://"+url+"?ts="+ts+"&id="+ts+"&un="+user+"&cn="+cn+"&sig="+signature+" HTTP/1.1\r\n\r\n";
            breq  =  req.getBytes();
        }
        catch (NoSuchAlgorithmException | InvalidKeyException e)
        {
            e.printStackTrace();
        }

        // breq stays null only if the Mac could not be created or keyed, and then nothing is sent.
        if(breq != null )
        {
            DatagramPacket packet = new DatagramPacket(breq, breq.length);
            packet.setAddress(InetAddress.getByName(hostPort[0]));
            packet.setPort(Integer.parseInt(hostPort[1]));
            // Reuse is enabled before binding because it only takes effect on an unbound socket;
            // the datagram is sent from local port 3478.
            try (DatagramSocket s = new DatagramSocket(null)) {
                s.setReuseAddress(true);
                s.bind(new InetSocketAddress(3478));
                s.send(packet);
            }
        }

        // Every path that does not throw returns 200, whether or not a datagram went out.
        return 200;
    }

    private int requestConnectionHttp(String url, String user, String pass) throws IOException {
        LOG.debug("requestConnectionHttp {} {}",url,user);
        CredentialsProvider credProvider = new BasicCredentialsProvider();
        // AuthScope.ANY offers these credentials to whichever host and realm challenges the
        // request.
        credProvider.setCredentials(AuthScope.ANY, new UsernamePasswordCredentials(user, pass));
        try(CloseableHttpClient httpclient = HttpClients
            .custom()
            .setDefaultCredentialsProvider(credProvider)
            .build()) {

            HttpGet httpget = new HttpGet(url);
            try(CloseableHttpResponse response = httpclient.execute(httpget)) {
                // Returns the server's status code unchanged; the response and the client are both
                // closed on return.
                return response.getStatusLine().getStatusCode();
            }
        }
    }

    /**
     *  This is 模拟 cpe connector. 连接请求用的用户名
     */
    private String getConReqUser() {
        return username;
    }

    /**
     * This is 模拟 cpe connector. 连接请求用的密码
     */
    private String getConReqPass() {
        return password;
    }

}
