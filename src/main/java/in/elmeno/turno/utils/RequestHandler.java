/*
 * Sends one form POST over HttpURLConnection and returns the response body as a string.
 */
package in.elmeno.turno.utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.StringJoiner;

public class RequestHandler {

    // Method 2, the one the app uses, posts postData form-encoded; the answer's body, or "" when the network fails
    public String sendRequest(String requestURL, int method, HashMap<String, String> postData) {
        StringBuilder response = new StringBuilder();
        try {
            StringJoiner form = new StringJoiner("&");
            for (Map.Entry<String, String> entry : postData.entrySet()) {
                form.add(URLEncoder.encode(entry.getKey(), "UTF-8") + "=" + URLEncoder.encode(entry.getValue(), "UTF-8"));
            }
            HttpURLConnection connection = (HttpURLConnection) new URL(requestURL).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.toString().getBytes(StandardCharsets.UTF_8));
            }
            // getInputStream throws IOException for HTTP error statuses, so a 4xx or 5xx answer
            // also ends up as the empty string.
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8))) {
                // Lines are joined with their line breaks dropped, so a multi-line JSON body still
                // parses to the same object.
                for (String line; (line = reader.readLine()) != null; ) response.append(line);
            }
        } catch (IOException e) {
            return "";
        }
        return response.toString();
    }
}
