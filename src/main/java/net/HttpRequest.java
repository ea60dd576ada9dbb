/*
 * Performs one blocking HTTP request with HttpURLConnection and returns the body as a string. The
 * shorter request overloads supply GET, no headers and no body, and end in the four-argument form.
 * Only status 200 returns normally; any other status throws HttpException with the body text and
 * the code. Connection and read problems surface as IOException, and the connection is
 * disconnected whether the call returns or throws.
 */
package net;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public class HttpRequest {

    /**
     * Both limits are 10 seconds; reaching one surfaces as a SocketTimeoutException, which is an
     * IOException.
     */
    public static final int CONNECT_TIMEOUT_MS = 10000;

    public static final int READ_TIMEOUT_MS = 10000;

    public static class HttpException extends Exception {
        /**
         * The HTTP status, e.g. 404; the exception message holds the response body.
         */
        public int statusCode;

        public HttpException(String errorMessage, int statusCode) {
            super(errorMessage);
            this.statusCode = statusCode;
        }
    }

    public static String request(String address) throws HttpException, IOException {
        return request(address, "GET", null, null);
    }

    public static String request(String address, String method) throws HttpException, IOException {
        return request(address, method, null, null);
    }

    public static String request(String address, String method, Map<String,String> headers) throws HttpException, IOException {
        return request(address, method, headers, null);
    }

    public static String request(String address, String method, Map<String,String> headers, String postData) throws HttpException, IOException {

        int responseCode = 0;
        String response = "";
        HttpURLConnection conn;

        URL url = new URL(address);
        conn = (HttpURLConnection) url.openConnection();

        conn.setRequestMethod(method);
        if (headers != null) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                conn.setRequestProperty(entry.getKey(), entry.getValue());
            }
        }
        conn.setConnectTimeout(CONNECT_TIMEOUT_MS);
        conn.setReadTimeout(READ_TIMEOUT_MS);
        try {
            // A body turns on output and is sent as UTF-8 bytes. The stream is closed before the
            // response code is read.
            if (postData != null) {
                conn.setDoOutput(true);
                try (OutputStream os = conn.getOutputStream()) {
                    byte[] input = postData.getBytes(StandardCharsets.UTF_8);
                    os.write(input, 0, input.length);
                }
            }

            // getResponseCode sends the request if it has not yet gone and blocks until the status
            // arrives.
            responseCode = conn.getResponseCode();
            InputStream inputStream;

            if (responseCode == HttpURLConnection.HTTP_OK) {
                inputStream = conn.getInputStream();
            }
            else {
                // getErrorStream can be null, for example when the server sends no body; the
                // response and the exception message then stay empty.
                inputStream = conn.getErrorStream();
            }
            StringBuilder sb = new StringBuilder();
            if (inputStream != null) {
                try (BufferedReader br = new BufferedReader(
                        new InputStreamReader(inputStream, StandardCharsets.UTF_8))) {
                    String line;
                    while ((line = br.readLine()) != null) {
                        // Each line is trimmed and joined without separators, so the lines "a "
                        // and " b" become "ab".
                        sb.append(line.trim());
                    }
                }
            }
            response = sb.toString();

            // Only exactly 200 counts as success; 201 or 204 also throw, carrying whatever body
            // came back.
            if (responseCode == HttpURLConnection.HTTP_OK) {
                return response;
            }
            else {
                throw new HttpException(response, responseCode);
            }
        }
        finally {
            // Runs whether the method returns or throws, releasing the connection.
            conn.disconnect();
        }
    }
}
