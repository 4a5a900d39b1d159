/*
 * Performs a blocking GET with HttpURLConnection and returns the whole body decoded as UTF-8.
 */
package com.tech.util;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches a URL of the school's web service. Every caller passes 1 as the method, a GET.
 */
public class ServiceHandler {

    /**
     * Returns the response body as text, or null when the request fails.
     */
    public String makeServiceCall(String url, int method) {
        // The network input and output block, so callers run this off the main thread, as the
        // AsyncTasks here do.
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("GET");
            // An error status makes getInputStream throw, so error responses also come back as
            // null.
            InputStream input = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            // read returns -1 at the end of the stream, and the loop stops on any value that is
            // not above zero.
            while ((read = input.read(buffer)) > 0) {
                body.write(buffer, 0, read);
            }
            input.close();
            return body.toString("UTF-8");
        } catch (Exception e) {
            Log.e("ServiceHandler", "" + e);
            return null;
        }
    }
}
