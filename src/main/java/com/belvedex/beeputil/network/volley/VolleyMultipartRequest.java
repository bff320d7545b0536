/*
 * Builds a multipart/form-data request in memory. addParam and addFile each append one part to a
 * byte buffer, in the order they are called, and getBody returns that buffer followed by the
 * closing delimiter. getBodyContentType announces the same boundary that each part line uses, so
 * both take it from one field. The response is not parsed: parseNetworkResponse passes the
 * NetworkResponse through with its cache headers, and deliverResponse hands it to the listener.
 */
package com.belvedex.beeputil.network.volley;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Sends its form fields and file parts as one multipart/form-data body and hands back the raw
 * NetworkResponse.
 */
public class VolleyMultipartRequest extends Request<NetworkResponse> {
    /**
     * Read by both addPart and getBodyContentType, so it stays fixed for the life of the request
     * once parts are written.
     */
    private final String boundary = "beep-" + System.nanoTime();
    private final Response.Listener<NetworkResponse> listener;
    private final ByteArrayOutputStream body = new ByteArrayOutputStream();

    public VolleyMultipartRequest(int method, String url, Response.Listener<NetworkResponse> listener,
                                  Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.listener = listener;
    }

    public void addParam(String name, String value) {
        addPart("name=\"" + name + "\"", "text/plain; charset=UTF-8", value.getBytes(StandardCharsets.UTF_8));
    }

    public void addFile(String name, String fileName, String type, byte[] content) {
        addPart("name=\"" + name + "\"; filename=\"" + fileName + "\"", type, content);
    }

    private void addPart(String disposition, String type, byte[] content) {
        byte[] head = ("--" + boundary + "\r\nContent-Disposition: form-data; " + disposition
                + "\r\nContent-Type: " + type + "\r\n\r\n").getBytes(StandardCharsets.UTF_8);
        body.write(head, 0, head.length);
        body.write(content, 0, content.length);
        // The CRLF ends the part's content, so the next delimiter, or the closing one that getBody
        // adds, starts on its own line.
        body.write('\r');
        body.write('\n');
    }

    @Override
    public String getBodyContentType() {
        return "multipart/form-data; boundary=" + boundary;
    }

    @Override
    public byte[] getBody() {
        // The buffer is copied and not changed, so each call yields the same body, and parts added
        // later still land before the closing delimiter.
        byte[] parts = body.toByteArray();
        byte[] end = ("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8);
        byte[] all = Arrays.copyOf(parts, parts.length + end.length);
        System.arraycopy(end, 0, all, parts.length, end.length);
        return all;
    }

    @Override
    protected Response<NetworkResponse> parseNetworkResponse(NetworkResponse response) {
        return Response.success(response, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(NetworkResponse response) {
        listener.onResponse(response);
    }
}
