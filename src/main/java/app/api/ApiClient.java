package app.api;

import app.test.TestItem;
import app.test.TestRunner;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLEncoder;

import javax.net.ssl.HttpsURLConnection;

/**
 * Talks to the vendor's server: checks a check code and uploads a session's results. Both are
 * form-encoded POSTs answered 200 when the server accepts them.
 */
public class ApiClient {

    /**
     * The server's address; the privacy and licence pages are fetched from it too.
     */
    public static String serverUrl = "https://www.vendor.example";

    /**
     * Source is 1 for a scanned code and 3 for a typed or stored one. A refusal returns false; a
     * server that can't be reached throws IOException.
     */
    public static boolean sendCheck(String token, int source) throws IOException {
        return post("/check", "code=" + URLEncoder.encode(token, "utf-8") + "&source=" + source);
    }

    /**
     * Sends the session id, the run's date and every item's code, name, status title and messages
     * as JSON; returns whether the server stored them under the token.
     */
    public static boolean uploadResults(String token) throws IOException, JSONException {
        JSONArray items = new JSONArray();
        for (TestItem item : TestRunner.instance.items) {
            JSONObject entry = new JSONObject().put("code", item.getCode()).put("name", item.getKey())
                    .put("status", item.status.getTitle());
            if (item.status.messages != null) {
                entry.put("messages", new JSONArray(item.status.messages));
            }
            items.put(entry);
        }
        JSONObject results = new JSONObject().put("session", TestRunner.sessionId)
                .put("date", TestRunner.lastRunDate.getTime()).put("items", items);
        return post("/upload", "code=" + URLEncoder.encode(token, "utf-8") + "&results="
                + URLEncoder.encode(results.toString(), "utf-8"));
    }

    private static boolean post(String path, String form) throws IOException {
        HttpsURLConnection conn = (HttpsURLConnection) new URL(serverUrl + path).openConnection();
        try {
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = conn.getOutputStream();
            out.write(form.getBytes("utf-8"));
            out.close();
            return conn.getResponseCode() == 200;
        } finally {
            conn.disconnect();
        }
    }
}
