/*
 * Sends a long URL to a URL-shortening web service and returns the short link, or an empty string
 * when anything fails. The request body is a JSON object with the URL under "longUrl"; only a
 * response body with HTTP 200 is read, and its "id" field becomes the result. The call blocks on
 * the network for up to the connect and read timeouts, so it belongs off the main thread.
 */
package com.ralbetor.rdchat.util;

import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class UrlShortenUtil {

    private static final String URL_GOOGLE_SERVICE = "https://www.googleapis.com/urlshortener/v1/url?key=YOUR_API_KEY";

    public static String shorten(String contentUrl) {

        URL url = null;

        StringBuilder sb = new StringBuilder();

        HttpURLConnection connection = null;

        try {

            url = new URL(URL_GOOGLE_SERVICE);

            connection = (HttpURLConnection) url.openConnection();

            if (null != connection) {

                connection.setRequestProperty("Content-Type",
                        "application/json");

                connection.setConnectTimeout(10000);

                connection.setReadTimeout(10000);

                connection.setRequestMethod("POST");

                connection.setDoInput(true);

                connection.setDoOutput(true);

                connection.setUseCaches(false);

                connection.setDefaultUseCaches(false);

                JSONObject object = new JSONObject();

                object.put("longUrl", contentUrl);
                Log.d("shorten","|"+contentUrl+" | "+object+"|");
                OutputStream oStream = connection.getOutputStream();

                oStream.write(object.toString().getBytes());

                oStream.flush();

                oStream.close();

                // Any other status leaves sb empty, which leads to the empty-string result.
                if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    BufferedReader input = new BufferedReader(
                            new InputStreamReader(connection.getInputStream()));

                    String curLine = null;

                    while ((curLine = input.readLine()) != null) {

                        // The added line breaks are only whitespace to the JSON parser below.
                        sb.append(curLine + "\n");

                    }

                    input.close();
                }

            }

        } catch (Exception e) {

            // Errors from connecting, writing or reading are logged and swallowed; whatever was
            // read so far is still parsed below.
            Log.e("", "Exception in processing response.", e);

            e.printStackTrace();

        } finally {

            if (null != connection) {
                connection.disconnect();
            }

        }

        Log.d("SOME_LOG", "GOOGLE URL RESULT - "+sb.toString());
        
        String result= sb.toString();
        String shortLink="";
        
        // Malformed JSON or a missing "id" throws, is printed, and leaves shortLink empty.
        if(!Utils.isNull(result)){
        	
        	try {
				JSONObject jobj = new JSONObject(result);
				shortLink = jobj.getString("id");
				
			} catch (Exception e) {
				e.printStackTrace();
			} 
        	
        }
        
        

        return shortLink;

    }

}
