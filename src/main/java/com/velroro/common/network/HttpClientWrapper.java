package com.velroro.common.network;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/** A blocking Apache HTTP client with its own timeouts. */
public class HttpClientWrapper {
    private final CloseableHttpClient client;

    public HttpClientWrapper() {
        this(10000, 30000);
    }

    public HttpClientWrapper(int connectTimeoutMs, int readTimeoutMs) {
        client = HttpClients.custom().setDefaultRequestConfig(RequestConfig.custom()
                .setConnectTimeout(connectTimeoutMs).setSocketTimeout(readTimeoutMs).build()).build();
    }

    /**
     * Fetches url into the file at path; answers the HTTP status, the file written only for 200,
     * or -1 when the server can't be reached.
     */
    public int getStatus(String url, String path) {
        try (CloseableHttpResponse response = client.execute(new HttpGet(url))) {
            int status = response.getStatusLine().getStatusCode();
            if (status == 200 && response.getEntity() != null) {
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
            return response.getEntity() == null ? null : EntityUtils.toString(response.getEntity(), "UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
