/*
 * Performs blocking HTTP GET requests through one shared instance and returns each response body
 * as UTF-8 text. fetch opens a connection, sets timeouts, and refuses any status other than 200.
 * It then copies the stream into memory in 4 KB chunks. The finally block disconnects whether the
 * call returned text or null.
 */
package com.fenvavio.keyone.accounts;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Process-wide HTTP GET helper for ServerApi.
 */
public class HttpFetcher {

    /**
     * Created once when the class loads, so getInstance needs no locking and every caller gets the
     * same object.
     */
    private static HttpFetcher instance = new HttpFetcher();

    public static HttpFetcher getInstance() {
        return instance;
    }

    private HttpFetcher() {
    }

    /**
     * Returns the body as UTF-8 text, or null on any failure or an answer other than 200.
     */
    public String fetch(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // The connect limit is 10 seconds and the read limit is 20 seconds. A timeout surfaces
            // as an IOException, so fetch returns null rather than waiting on.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(20000);
            connection.setRequestMethod("GET");
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            in.close();
            return new String(out.toByteArray(), "UTF-8");
        }
        catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        catch (RuntimeException e) {
            e.printStackTrace();
            return null;
        }
        finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
