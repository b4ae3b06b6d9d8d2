/*
 * Sends requests to the shop server over HttpURLConnection and unwraps the replies. webPost and
 * webPostList serialise an HttpInput to UTF-8 JSON, POST it, read the whole body and parse it into
 * an HttpOutput or HttpOutputList envelope. check then turns a non-zero code into a RepoException
 * and otherwise returns the data. upload posts a file's raw bytes with its name in the query
 * string.
 */
package com.cydelio.shoe.data;

import com.cydelio.shoe.utils.AppUtils;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

/**
 * 访问商城服务器：POST JSON，应答为 HttpOutput。
 * 系统属性 shoe.server（如 http://127.0.0.1:8080/shoe/）设置时代替构造时给出的地址。
 */
public class WebApi {

    public static final String SERVER_PROPERTY = "shoe.server";
    /**
     * Used for both the connect and the read timeout, in milliseconds (15 s each); the read
     * timeout applies to each read, not to the whole response.
     */
    private static final int TIMEOUT = 15000;

    private final String baseUrl;
    /**
     * One mapper serves every call; unknown properties in replies are skipped instead of failing
     * the parse.
     */
    private final ObjectMapper mapper = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    public WebApi(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    private String getBaseUrl() {
        // Read on every request rather than cached, so setting the property later takes effect on
        // the next call; an empty value falls back to baseUrl.
        String server = System.getProperty(SERVER_PROPERTY);
        return AppUtils.isEmpty(server) ? baseUrl : server;
    }

    public <T> T webPost(String path, HttpInput input, TypeReference<HttpOutput<T>> typeRef) throws Exception {
        // The TypeReference keeps the generic data type past erasure so Jackson can build
        // HttpOutput<T>; a transport error, parse failure or non-zero code propagates as an
        // exception.
        return check(mapper.readValue(post(path, mapper.writeValueAsBytes(input), "application/json; charset=utf-8"), typeRef));
    }

    public <T> List<T> webPostList(String path, HttpInput input, TypeReference<HttpOutputList<T>> typeRef) throws Exception {
        // Same flow as webPost; check accepts the HttpOutputList and returns List<T>, so its data
        // is the list.
        return check(mapper.readValue(post(path, mapper.writeValueAsBytes(input), "application/json; charset=utf-8"), typeRef));
    }

    /**
     * 上传一个文件，返回其地址；失败时返回 null
     */
    public String upload(String filePath, String path) {
        try {
            File file = new File(filePath);
            // The whole file is read into memory before sending; readAll closes the stream.
            byte[] body = readAll(new FileInputStream(file));
            // The name is URL-encoded, so "a b.jpg" becomes name=a+b.jpg; "?name=" is appended
            // directly, so path must not already carry a query string.
            String url = path + "?name=" + URLEncoder.encode(file.getName(), "UTF-8");
            return check(mapper.readValue(post(url, body, "application/octet-stream"),
                    new TypeReference<HttpOutput<String>>() {
                    }));
        } catch (Exception e) {
            // Any failure (missing file, I/O, HTTP status, server code) is printed and reported as
            // null, never thrown.
            e.printStackTrace();
            return null;
        }
    }

    private <T> T check(HttpOutput<T> output) throws RepoException {
        // Zero means success; any other code becomes a RepoException carrying the server msg, or a
        // generic failure text when msg is empty.
        if (output.getCode() != 0) {
            throw new RepoException(AppUtils.isEmpty(output.getMsg()) ? "请求失败" : output.getMsg());
        }
        return output.getData();
    }

    private byte[] post(String path, byte[] body, String contentType) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(getBaseUrl() + path).openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", contentType);
            // Closing the output stream finishes the request body before the status is read.
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body);
            }
            // Only 200 counts; any other status, even another 2xx, throws before the body is read.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new RepoException("服务器错误：" + connection.getResponseCode());
            }
            return readAll(connection.getInputStream());
        } finally {
            // disconnect runs on failure too; on success readAll has already consumed the whole
            // body, so the returned bytes are complete.
            connection.disconnect();
        }
    }

    private static byte[] readAll(InputStream in) throws Exception {
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            // Stops when read returns -1 at end of stream; a 0 can only come from an empty buffer,
            // which this 8192-byte one never is.
            while ((n = input.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }
}
