/*
 * Turns an address, method, params and optional upload path into a Callable whose call performs
 * one blocking HttpURLConnection exchange and returns the body as a string. Checks that need no
 * network run in build, so a bad address or a missing file surfaces as ApiException before any
 * connection is opened; call then reports only I/O and HTTP failures. The fields are final, and
 * call opens a new connection and rebuilds the body each time it runs.
 */
package com.galmetra.bus.consumer.api;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.UUID;
import java.util.concurrent.Callable;

/**
 * 构建网络请求
 * <p>
 * build() checks the address and the upload file at once; call() sends the request and returns the
 * response body. GET puts the params into the query string; any other method posts them as a form.
 * With a head (avatar) file the post is multipart/form-data: the file goes as part "headFile" and the
 * other params as text parts.
 */
public class RequestBuilder implements Callable<String> {

    /** params 中上传文件（头像）的键 */
    static final String FILE_KEY = "headFile";

    /**
     * Milliseconds: up to 15 s to connect, then up to 30 s of waiting on each read.
     */
    private static final int CONNECT_TIMEOUT = 15000;
    private static final int READ_TIMEOUT = 30000;

    /**
     * For GET this already includes the encoded query string.
     */
    private final URL url;
    private final String method;
    private final RequestParams params;
    /**
     * Null for a plain request; when set, a request other than GET goes as multipart.
     */
    private final File file;

    private RequestBuilder(URL url, String method, RequestParams params, File file) {
        this.url = url;
        this.method = method;
        this.params = params;
        this.file = file;
    }

    /**
     * @param header the path of the file to upload, or null/empty for a plain request
     * @throws ApiException for a malformed address or a missing upload file
     */
    public static RequestBuilder build(String url, String method, RequestParams params, String header) throws ApiException {
        // A null or empty method means POST; any other method is upper-cased, so "get" matches the
        // "GET" checks in build and call.
        String m = method == null || method.isEmpty() ? "POST" : method.toUpperCase();
        // A null params becomes an empty one, so size and encode need no null checks later.
        RequestParams p = params == null ? new RequestParams() : params;
        File file = null;
        if (header != null && !header.isEmpty()) {
            file = new File(header);
            // isFile is false both for a missing path and for a directory, so either one is
            // rejected.
            if (!file.isFile()) {
                throw new ApiException("文件不存在：" + header);
            }
        }
        try {
            String full = url;
            if ("GET".equals(m) && p.size() > 0) {
                full = url + (url.contains("?") ? "&" : "?") + encode(p);
            }
            URL u = new URL(full);
            // Rejects schemes that URL accepts, such as file or ftp. This ApiException is not a
            // MalformedURLException, so it passes the catch below unchanged.
            if (!"http".equals(u.getProtocol()) && !"https".equals(u.getProtocol())) {
                throw new ApiException("不支持的地址：" + url);
            }
            return new RequestBuilder(u, m, p, file);
        } catch (MalformedURLException e) {
            throw new ApiException("地址错误：" + url, e);
        }
    }

    /**
     * Sends the request. A connection failure or an HTTP status of 400 or more is an IOException.
     */
    @Override
    public String call() throws IOException {
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        try {
            conn.setConnectTimeout(CONNECT_TIMEOUT);
            conn.setReadTimeout(READ_TIMEOUT);
            conn.setRequestMethod(method);
            conn.setRequestProperty("Accept-Charset", "UTF-8");
            if (!"GET".equals(method)) {
                byte[] body;
                if (file != null) {
                    // A fresh random boundary for each request, with the UUID's dashes removed, so
                    // it is unlikely to occur inside the file's bytes.
                    String boundary = "----bus" + UUID.randomUUID().toString().replace("-", "");
                    conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
                    body = multipart(boundary);
                } else {
                    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                    body = encode(params).getBytes("UTF-8");
                }
                conn.setDoOutput(true);
                // The whole body is built in memory first so its exact length can be declared;
                // this must be set before getOutputStream.
                conn.setFixedLengthStreamingMode(body.length);
                OutputStream out = conn.getOutputStream();
                try {
                    out.write(body);
                } finally {
                    out.close();
                }
            }
            // getResponseCode completes the exchange. Codes of 400 or more are turned into an
            // IOException naming the code and the address, and no body is read for them.
            int code = conn.getResponseCode();
            if (code >= 400) {
                throw new IOException("HTTP " + code + " " + url);
            }
            // The body is decoded as UTF-8, whatever charset the server declares.
            return new String(readAll(conn.getInputStream()), "UTF-8");
        } finally {
            // Runs on success and on every exception, so the connection is released either way.
            conn.disconnect();
        }
    }

    private byte[] multipart(String boundary) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Text parts follow the params' order; the FILE_KEY entry is skipped because the file
        // itself is written as its own part below.
        for (int i = 0; i < params.size(); i++) {
            String key = params.getKey(i);
            if (FILE_KEY.equals(key)) {
                continue;
            }
            out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + key + "\"\r\n\r\n"
                    + params.getValue(i) + "\r\n").getBytes("UTF-8"));
        }
        out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + FILE_KEY + "\"; filename=\""
                + file.getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
        // The whole file is read into memory; readAll closes the file stream even if reading
        // fails.
        out.write(readAll(new FileInputStream(file)));
        // The closing delimiter ends in "--", which marks the last part.
        out.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
        return out.toByteArray();
    }

    private static String encode(RequestParams params) {
        StringBuilder sb = new StringBuilder();
        try {
            for (int i = 0; i < params.size(); i++) {
                // "&" is put only between pairs, never before the first.
                if (sb.length() > 0) {
                    sb.append('&');
                }
                String key = params.getKey(i);
                // URLEncoder applies form encoding, so key "a b" with value "x&y" becomes
                // "a+b=x%26y".
                sb.append(URLEncoder.encode(key == null ? "" : key, "UTF-8")).append('=')
                        .append(URLEncoder.encode(params.getValue(i), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            // Every Java platform supports UTF-8, so this branch only satisfies the checked
            // exception.
            throw new IllegalStateException(e);
        }
        return sb.toString();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            // Copies in 8 KB chunks until read returns -1 at the end of the stream.
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        } finally {
            // The stream is closed whether reading succeeds or throws.
            in.close();
        }
    }
}
