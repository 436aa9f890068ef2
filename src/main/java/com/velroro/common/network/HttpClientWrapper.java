/*
 * Wraps one pooled Apache client, built once in the constructor with plain sockets for http and
 * the nested Tls factory for https, and shared by every call. getStatus streams a GET reply into a
 * file, and postString returns a POST reply as text. Both block the calling thread and turn IO
 * failures into -1 or null. Try-with-resources closes each response, which returns its connection
 * to the pool.
 */
package com.velroro.common.network;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.LayeredConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * A blocking Apache HTTP client with its own timeouts. Its sockets come from the platform: the
 * platform's own old org.apache.http.conn.ssl classes hide the ones the client's TLS default needs.
 */
public class HttpClientWrapper {
    private final CloseableHttpClient client;

    public HttpClientWrapper() {
        // Defaults: 10 s to connect, and 30 s without data while reading before a call fails.
        this(10000, 30000);
    }

    public HttpClientWrapper(int connectTimeoutMs, int readTimeoutMs) {
        // The registry keys are URL schemes, so a URL with any other scheme finds no socket
        // factory and fails.
        client = HttpClients.custom().setConnectionManager(new PoolingHttpClientConnectionManager(
                RegistryBuilder.<ConnectionSocketFactory>create()
                        .register("http", PlainConnectionSocketFactory.getSocketFactory())
                        .register("https", new Tls()).build()))
                .setDefaultRequestConfig(RequestConfig.custom()
                .setConnectTimeout(connectTimeoutMs).setSocketTimeout(readTimeoutMs).build()).build();
    }

    /** TLS over the platform's socket factory and host name check. */
    private static final class Tls implements LayeredConnectionSocketFactory {
        private final SSLSocketFactory factory = HttpsURLConnection.getDefaultSSLSocketFactory();

        @Override
        public Socket createSocket(HttpContext context) {
            // An unconnected plain socket; TLS is layered on only after connectSocket has reached
            // the server.
            return new Socket();
        }

        @Override
        public Socket connectSocket(int timeout, Socket socket, HttpHost host, InetSocketAddress remote,
                InetSocketAddress local, HttpContext context) throws IOException {
            if (local != null) {
                socket.bind(local);
            }
            socket.connect(remote, timeout);
            // The host name, not the resolved address, goes to the TLS layer so it can be matched
            // against the certificate.
            return createLayeredSocket(socket, host.getHostName(), remote.getPort(), context);
        }

        @Override
        public Socket createLayeredSocket(Socket socket, String target, int port, HttpContext context)
                throws IOException {
            // With autoClose true, closing the TLS socket also closes the plain one beneath it.
            SSLSocket tls = (SSLSocket) factory.createSocket(socket, target, port, true);
            // The handshake must finish before the session holds the peer certificate that the
            // name check below reads.
            tls.startHandshake();
            // An SSLSocketFactory doesn't check host names itself, so the platform's default
            // verifier is applied here; a mismatch closes the socket and fails the call.
            if (!HttpsURLConnection.getDefaultHostnameVerifier().verify(target, tls.getSession())) {
                tls.close();
                throw new IOException("certificate does not match " + target);
            }
            return tls;
        }
    }

    /**
     * Fetches url into the file at path; answers the HTTP status, the file written only for 200,
     * or -1 when the server can't be reached.
     */
    public int getStatus(String url, String path) {
        try (CloseableHttpResponse response = client.execute(new HttpGet(url))) {
            int status = response.getStatusLine().getStatusCode();
            // Any other status, or a reply without a body, writes nothing and still returns the
            // status, e.g. 404.
            if (status == 200 && response.getEntity() != null) {
                // Overwrites any file at path. An IO failure while writing is caught below and
                // returns -1, and the file may already hold part of the body.
                try (OutputStream out = new FileOutputStream(new File(path))) {
                    response.getEntity().writeTo(out);
                }
            }
            return status;
        } catch (IOException e) {
            e.printStackTrace();
            return -1;
        }
    }

    /** Posts the entity; the reply's text, or null when the call fails. */
    public String postString(String url, Header[] headers, HttpEntity entity) {
        HttpPost post = new HttpPost(url);
        if (headers != null) {
            post.setHeaders(headers);
        }
        post.setEntity(entity);
        try (CloseableHttpResponse response = client.execute(post)) {
            // Decoded as UTF-8 when the reply names no charset; the body is read fully before the
            // response closes.
            return response.getEntity() == null ? null : EntityUtils.toString(response.getEntity(), "UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
