/*
 * Makes one HTTP request with a new Apache DefaultHttpClient per call and returns the reply body
 * decoded as UTF-8. The pairs go into the query string for GET or into a url-encoded form for
 * POST, and a status other than 200 becomes an IOException.
 */
package com.solnevio.backupmanager.util;

import java.io.IOException;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

/**
 * Sends name-value pairs to a server and returns the reply body.
 */
public final class HttpUtil {
    public static final int GET = 1;
    public static final int POST = 2;

    /**
     * method 1 sends the pairs as a GET query, 2 as a POST form; params may be null. Any status
     * other than 200 throws, as a failed connection does.
     */
    public static String request(String url, List<? extends NameValuePair> params, int method) throws IOException {
        DefaultHttpClient client = new DefaultHttpClient();
        // Timeouts are in milliseconds: 15 s to connect and 30 s between reads.
        HttpConnectionParams.setConnectionTimeout(client.getParams(), 15000);
        HttpConnectionParams.setSoTimeout(client.getParams(), 30000);
        try {
            HttpUriRequest request;
            // Any method value other than POST builds a GET request, not only the value GET.
            if (method == POST) {
                HttpPost post = new HttpPost(url);
                if (params != null) {
                    post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
                }
                request = post;
            } else {
                request = new HttpGet(params == null || params.isEmpty() ? url
                        : url + "?" + URLEncodedUtils.format(params, "UTF-8"));
            }
            HttpResponse response = client.execute(request);
            int status = response.getStatusLine().getStatusCode();
            if (status != 200) {
                throw new IOException("HTTP " + status + " from " + url);
            }
            return EntityUtils.toString(response.getEntity(), "UTF-8");
        } finally {
            // Runs after the body is read or after an exception is thrown, so the client's
            // connections are released either way.
            client.getConnectionManager().shutdown();
        }
    }
}
