/*
 * Performs a blocking HTTPS GET and returns the response body decoded as UTF-8, or an empty string
 * for any status other than 200 or any exception. A URL that does not open an HttpsURLConnection
 * fails the cast and also yields the empty string. The connection is disconnected in every case.
 */
package app.api;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

public class HttpFetcher {

    public static String fetchUrl(String url) {
        StringBuilder sb = new StringBuilder();
        HttpsURLConnection conn = null;
        try {
            conn = (HttpsURLConnection) new URL(url).openConnection();
            conn.setRequestMethod("GET");
            conn.setDoInput(true);
            conn.connect();

            if (conn.getResponseCode() == 200) {
                InputStreamReader isr = new InputStreamReader(conn.getInputStream(), "utf-8");
                BufferedReader reader = new BufferedReader(isr);
                int c;
                while ((c = reader.read()) != -1) {
                    sb.append((char) c);
                }
                reader.close();
                return sb.toString();
            } else {
                return "";
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return "";
    }
}
