package com.galmetra.bus.consumer.enterprise;

import com.galmetra.bus.consumer.StubBackend;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/** A direct call to the stand-in server, as the app would post it, for the rules a screen can't reach. */
final class Post {
    private Post() {
    }

    /** POST /api/name with token and the given name/value pairs; the reply envelope. */
    static JSONObject call(String name, String token, String... kv) throws Exception {
        StringBuilder form = new StringBuilder("token=").append(URLEncoder.encode(token, "UTF-8"));
        for (int i = 0; i + 1 < kv.length; i += 2) {
            form.append('&').append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL(StubBackend.start().baseUrl() + "/api/" + name).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        OutputStream out = c.getOutputStream();
        out.write(form.toString().getBytes("UTF-8"));
        out.close();
        InputStream in = c.getInputStream();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            body.write(buf, 0, n);
        }
        in.close();
        return new JSONObject(body.toString("UTF-8"));
    }
}
