/*
 * Runs HTTP requests off the main thread. send copies the shared headers under the instance lock
 * and starts a new thread that calls execute. execute opens the connection through open, reads the
 * body as UTF-8 JSON and posts onSuccess, onCancel or onFailure to the main looper. open builds
 * either a GET with the params URL-encoded into the query or, for request type 2, a
 * multipart/form-data body that writePart fills from the params, the file paths and the raw byte
 * entries, in that order. The header map is the one piece of state shared across threads, and each
 * request works on its own copy of it.
 */
package cn.caltelio.sdk.wallet.common.net;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import cn.caltelio.sdk.wallet.common.log.Logger;
import cn.caltelio.sdk.wallet.common.util.FileBytesUtil;

/**
 * Sends each request on its own thread with the shared headers and answers its callback on the
 * main thread with the JSON body.
 */
public class RequestManager {
    private static final RequestManager INSTANCE = new RequestManager();
    /**
     * Headers are applied to the connection in the order they were first added; a repeated name
     * replaces the value but keeps its place.
     */
    private final Map<String, String> headers = new LinkedHashMap<>();

    public static RequestManager getInstance() {
        return INSTANCE;
    }

    /**
     * Shares its lock with the copy in send, so a header added while a request is starting is
     * either wholly in that request's copy or not in it.
     */
    public synchronized void addHeader(String name, String value) {
        headers.put(name, value);
    }

    public void send(final RequestParams params) {
        final Map<String, String> sentHeaders;
        synchronized (this) {
            // Copied under the lock so the worker thread reads a private map, and later addHeader
            // calls only affect later requests.
            sentHeaders = new LinkedHashMap<>(headers);
        }
        // Made here so every callback comes back on the UI thread, whatever thread called send.
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                execute(params, sentHeaders, main);
            }
        }).start();
    }

    private void execute(RequestParams params, Map<String, String> headers, Handler main) {
        final ResponseCallback<JSONObject> callback = params.callback;
        // Stays -1 until a response code is read, so a connect failure or an early timeout reports
        // -1.
        int status = -1;
        try {
            HttpURLConnection conn = open(params, headers);
            status = conn.getResponseCode();
            // Any status but 200, such as 201 or 404, becomes an IOException and reaches onFailure
            // with that status in its ResponseError.
            if (status != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + status);
            }
            InputStream in = conn.getInputStream();
            // The whole body is read into memory and must be one JSON object; an array or plain
            // text throws JSONException, which is reported as a failure.
            final JSONObject result = new JSONObject(new String(FileBytesUtil.readBytes(in), StandardCharsets.UTF_8));
            in.close();
            main.post(new Runnable() {
                @Override
                public void run() {
                    callback.onSuccess(result, null);
                }
            });
        } catch (SocketTimeoutException e) {
            // SocketTimeoutException is a subclass of IOException, so this catch must come before
            // the general one. It covers both connect and read timeouts and reports them as
            // onCancel.
            final ResponseError error = new ResponseError(status, "no answer in " + params.timeout + " ms");
            Logger.warn("RequestManager, " + params.url + " timed out.");
            main.post(new Runnable() {
                @Override
                public void run() {
                    callback.onCancel(error);
                }
            });
        } catch (final IOException | JSONException e) {
            // status holds whatever was last read: -1 if no answer came, or the HTTP code when the
            // answer was not 200 or its body was not JSON.
            final ResponseError error = new ResponseError(status, e.getMessage());
            Logger.warn("RequestManager, " + params.url + " failed: " + e);
            main.post(new Runnable() {
                @Override
                public void run() {
                    callback.onFailure(e, error);
                }
            });
        }
    }

    private HttpURLConnection open(RequestParams params, Map<String, String> headers) throws IOException {
        // Only type 2 is multipart; every other value, including the default 0, puts the params in
        // the URL.
        boolean multipart = params.requestType == 2;
        String url = params.url;
        if (!multipart && !params.params.isEmpty()) {
            StringBuilder query = new StringBuilder();
            for (Map.Entry<String, String> p : params.params.entrySet()) {
                // The first pair gets '?' and the rest get '&'. For example, a=1 and b="x y" give
                // ?a=1&b=x+y, so the url is taken to carry no query of its own.
                query.append(query.length() == 0 ? '?' : '&').append(URLEncoder.encode(p.getKey(), "UTF-8"))
                        .append('=').append(URLEncoder.encode(p.getValue(), "UTF-8"));
            }
            url += query;
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        // One timeout bounds both connecting and each read; under HttpURLConnection rules, 0 means
        // no limit.
        conn.setConnectTimeout(params.timeout);
        conn.setReadTimeout(params.timeout);
        for (Map.Entry<String, String> h : headers.entrySet()) {
            // Null header values are skipped, not sent.
            if (h.getValue() != null) {
                conn.setRequestProperty(h.getKey(), h.getValue());
            }
        }
        if (multipart) {
            // Made fresh for each request from the nanosecond clock.
            String boundary = "wallet" + System.nanoTime();
            // With output enabled, HttpURLConnection sends a POST. The body must be complete
            // before execute asks for the response code.
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            OutputStream out = conn.getOutputStream();
            for (Map.Entry<String, String> p : params.params.entrySet()) {
                writePart(out, boundary, p.getKey(), null, p.getValue().getBytes(StandardCharsets.UTF_8));
            }
            for (Map.Entry<String, String> f : params.filePaths.entrySet()) {
                // File parts take the file's base name as filename, and each file is read wholly
                // into memory first. A missing file throws IOException, which is reported as
                // onFailure.
                writePart(out, boundary, f.getKey(), new File(f.getValue()).getName(), FileBytesUtil.readBytes(f.getValue()));
            }
            for (Map.Entry<String, byte[]> f : params.fileBytes.entrySet()) {
                // Raw byte parts use their field name as the filename as well.
                writePart(out, boundary, f.getKey(), f.getKey(), f.getValue());
            }
            out.write(("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
            out.close();
        }
        return conn;
    }

    private static void writePart(OutputStream out, String boundary, String name, String fileName, byte[] data) throws IOException {
        // A plain field named a with value v is written as --boundary, CRLF, Content-Disposition:
        // form-data; name="a", a blank line, v and CRLF. File parts add a filename and an
        // octet-stream Content-Type.
        String head = "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + name + "\""
                + (fileName != null ? "; filename=\"" + fileName + "\"\r\nContent-Type: application/octet-stream" : "") + "\r\n\r\n";
        out.write(head.getBytes(StandardCharsets.UTF_8));
        out.write(data);
        out.write("\r\n".getBytes(StandardCharsets.UTF_8));
    }
}
