/*
 * Supplies TLS sockets to the Apache HTTP stack from a private SSLContext whose trust manager
 * checks server chains against the platform's default trust store. The constructor hands the key
 * store to the superclass and then builds its own context. Both createSocket overrides skip the
 * superclass and use this context's socket factory.
 */
package com.velroro.core.http.custom;

import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.apache.http.conn.ssl.SSLSocketFactory;

/**
 * SSLSocketFactory that checks server certificates against the platform's default trust store
 */
public final class TrustAllSocketFactory extends SSLSocketFactory {
    /**
     * Created at construction; a missing TLS provider surfaces as the constructor's
     * NoSuchAlgorithmException.
     */
    private final SSLContext sslContext = SSLContext.getInstance("TLS");

    public TrustAllSocketFactory(KeyStore truststore) throws NoSuchAlgorithmException
            , KeyManagementException, KeyStoreException, UnrecoverableKeyException {
        super(truststore);
        // Looked up before the trust manager is built, so a platform with no X509TrustManager
        // fails construction with KeyStoreException.
        final X509TrustManager defaultTm = defaultTrustManager();
        TrustManager tm = new X509TrustManager() {
            @Override
            public void checkClientTrusted(X509Certificate[] chain,
                                           String authType) throws CertificateException {
            }

            @Override
            public void checkServerTrusted(X509Certificate[] chain,
                                           String authType) throws CertificateException {
                // A server chain passes only if the platform default trust manager accepts it; its
                // CertificateException propagates and fails the handshake.
                defaultTm.checkServerTrusted(chain, authType);
            }

            @Override
            public X509Certificate[] getAcceptedIssuers() {
                return null;
            }
        };

        // No key managers and the default random source are used, so no client certificate is
        // offered.
        sslContext.init(null, new TrustManager[]{tm}, null);
    }

    @Override
    public Socket createSocket(Socket socket, String hostName, int port, boolean autoClose)
            throws IOException, UnknownHostException {
        // Layers TLS over an already connected socket; autoClose decides whether closing the TLS
        // socket also closes the one underneath.
        return sslContext.getSocketFactory().createSocket(socket, hostName, port, autoClose);
    }

    @Override
    public Socket createSocket() throws IOException {
        return sslContext.getSocketFactory().createSocket();
    }

    /**
     * Scans the default factory, initialised with the system key store, and returns its first
     * X509TrustManager.
     */
    private static X509TrustManager defaultTrustManager()
            throws NoSuchAlgorithmException, KeyStoreException {
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init((KeyStore) null);
        for (TrustManager t : tmf.getTrustManagers()) {
            if (t instanceof X509TrustManager) {
                return (X509TrustManager) t;
            }
        }
        throw new KeyStoreException("No X509TrustManager available");
    }
}
