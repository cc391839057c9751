/*
 * Builds a multipart/form-data POST body in memory for Volley and hands the response text to a
 * listener. Volley asks getBodyContentType and getBody for the header and the bytes, and both use
 * the same per-request boundary. The text parts are written first, in the params map's iteration
 * order, then the file parts, then the closing boundary. parseNetworkResponse decodes the reply
 * with its declared charset, and deliverResponse passes the string on.
 */
package com.ralbetor.rdchat.util;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * A multipart/form-data POST: one text part per entry of params, one file part per entry of
 * files (part name = key, filename = the file's name). The response body is delivered as text.
 */
public class MultipartRequest extends Request<String> {

    /** Uploads may be slow: 30 s, no retry, so a file is never sent twice. */
    private static final int UPLOAD_TIMEOUT_MS = 30000;

    /**
     * Multipart headers and boundaries are separated by CRLF line ends.
     */
    private static final String LINE_END = "\r\n";

    private final Response.Listener<String> mListener;
    private final Map<String, String> mParams;
    private final Map<String, File> mFiles;
    /**
     * The boundary is fixed when the request is built, so the header and the body name the same
     * one. It must not occur inside any part's content, or the server would split the body there.
     */
    private final String mBoundary = "----RdchatBoundary" + System.currentTimeMillis();

    public MultipartRequest(String url, Response.Listener<String> listener, Response.ErrorListener errorListener,
                            Map<String, String> params, Map<String, File> files) {
        super(Method.POST, url, errorListener);
        mListener = listener;
        mParams = params;
        mFiles = files;
        // The arguments are the timeout, zero retries (so exactly one attempt is made) and a
        // backoff multiplier of 1.
        setRetryPolicy(new DefaultRetryPolicy(UPLOAD_TIMEOUT_MS, 0, 1f));
        // The response is not cached, so every upload goes to the network.
        setShouldCache(false);
    }

    @Override
    public String getBodyContentType() {
        return "multipart/form-data; boundary=" + mBoundary;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            if (mParams != null) {
                for (Map.Entry<String, String> entry : mParams.entrySet()) {
                    write(bos, "--" + mBoundary + LINE_END);
                    write(bos, "Content-Disposition: form-data; name=\"" + entry.getKey() + "\"" + LINE_END);
                    write(bos, "Content-Type: text/plain; charset=UTF-8" + LINE_END + LINE_END);
                    // A null value becomes an empty part instead of the text "null".
                    write(bos, (entry.getValue() == null ? "" : entry.getValue()) + LINE_END);
                }
            }
            if (mFiles != null) {
                for (Map.Entry<String, File> entry : mFiles.entrySet()) {
                    File file = entry.getValue();
                    // The content type is guessed from the extension; for example, photo.png gives
                    // image/png. An unknown extension gives null, which falls back to
                    // application/octet-stream.
                    String type = URLConnection.guessContentTypeFromName(file.getName());
                    write(bos, "--" + mBoundary + LINE_END);
                    write(bos, "Content-Disposition: form-data; name=\"" + entry.getKey()
                            + "\"; filename=\"" + file.getName() + "\"" + LINE_END);
                    write(bos, "Content-Type: " + (type != null ? type : "application/octet-stream") + LINE_END + LINE_END);
                    // The whole file is copied into the in-memory body, so the request holds every
                    // file's bytes at once. A missing or unreadable file ends up in the
                    // IOException branch.
                    InputStream in = new FileInputStream(file);
                    try {
                        byte[] buffer = new byte[8192];
                        int read;
                        while ((read = in.read(buffer)) != -1) {
                            bos.write(buffer, 0, read);
                        }
                    } finally {
                        // The stream is closed in finally, even when a read fails partway through.
                        in.close();
                    }
                    // This CRLF ends the file data before the next boundary line.
                    write(bos, LINE_END);
                }
            }
            // The closing boundary carries the trailing "--" and is written even when there are no
            // parts at all.
            write(bos, "--" + mBoundary + "--" + LINE_END);
        } catch (IOException e) {
            // The one error getBody may throw; Volley hands it to the error listener.
            throw new AuthFailureError("Multipart body could not be built: " + e.getMessage());
        }
        return bos.toByteArray();
    }

    private static void write(ByteArrayOutputStream bos, String text) {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        bos.write(bytes, 0, bytes.length);
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        try {
            // The charset comes from the Content-Type header, with UTF-8 used when none is given.
            String body = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
            return Response.success(body, HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(String response) {
        // With no listener, the successful response is dropped.
        if (mListener != null) {
            mListener.onResponse(response);
        }
    }
}
