/*
 * Sends JSON POST requests on a cached thread pool and hands each outcome back on the main looper.
 * Each request opens its own HttpURLConnection, writes the body, reads either the normal or the
 * error stream, and passes (code, text) to deliver, which posts the callback to the main-thread
 * handler. The callback therefore always runs on the main thread and never before post returns. An
 * IOException becomes code 600, and a null callback turns a request into fire-and-forget.
 */
package com.nortafen.core.http;

import android.os.Handler;
import android.os.Looper;

import com.nortafen.core.utils.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * POST 请求：在后台线程发送，回调在主线程执行。HTTP 200 回调 onComplete(响应体)，
 * 其他状态码回调 onError(状态码, 信息)，连接失败或中断回调 onError(600, 信息)。
 */
public class HttpCallbacks {
    private static final String TAG = "HttpCallbacks";
    /**
     * volatile for the same double-checked locking as the getInstance below.
     */
    private static volatile HttpCallbacks instance;
    /**
     * Cached pool: each concurrent post gets a thread and idle threads are reused, so requests
     * have no limit and no order among themselves.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool();
    /**
     * Bound to the main looper when the singleton is built, so delivery does not depend on the
     * thread that called post.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public interface HttpCallback {
        void onComplete(String data);

        void onError(int code, String msg);
    }

    public static HttpCallbacks getInstance() {
        if (instance == null) {
            synchronized (HttpCallbacks.class) {
                if (instance == null) {
                    instance = new HttpCallbacks();
                }
            }
        }
        return instance;
    }

    public void post(final String url, final String body, final HttpCallback callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                int code;
                String text;
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setRequestMethod("POST");
                    // A server that never answers surfaces as code 600 once the 10 s connect or 15
                    // s read timeout expires.
                    connection.setConnectTimeout(10000);
                    connection.setReadTimeout(15000);
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                    try (OutputStream out = connection.getOutputStream()) {
                        // A null body sends an empty request body.
                        out.write(body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8));
                    }
                    code = connection.getResponseCode();
                    // Non-200 bodies come from the error stream, so a 404 with a body calls
                    // onError(404, body); when that stream is null the status message is used.
                    InputStream in = code == HttpURLConnection.HTTP_OK ? connection.getInputStream() : connection.getErrorStream();
                    text = in == null ? connection.getResponseMessage() : readAll(in);
                    connection.disconnect();
                } catch (IOException e) {
                    Logger.error(TAG, "post failed. url=" + url + ", msg=" + e.getMessage());
                    // 600 is outside the HTTP status range, which lets callers tell a failed
                    // connection from a server reply.
                    code = 600;
                    // String.valueOf turns a null exception message into "null".
                    text = String.valueOf(e.getMessage());
                }
                deliver(code, text, callback);
            }
        });
    }

    private void deliver(final int code, final String text, final HttpCallback callback) {
        if (callback == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Only exactly 200 is success; 201 or 204 still go to onError.
                if (code == HttpURLConnection.HTTP_OK) {
                    callback.onComplete(text);
                } else {
                    callback.onError(code, text);
                }
            }
        });
    }

    private static String readAll(InputStream in) throws IOException {
        // The stream is closed even if reading fails, and the bytes are always decoded as UTF-8,
        // whatever charset the server declared.
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = input.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        }
    }
}
