// Stand-in for the shop's backend service (which can't be had): a replacement shop server on
// 127.0.0.1 speaking the app's HTTP protocol under /shoe/ (POST JSON {"code","msg","data"},
// uploadImage with raw bytes, GET images/<name>). Written from the app's RepoDataSource callers;
// all data lives in memory (ShopStore), seeded with a catalogue and one ready-made account.
package shopserver;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

public class ShopServer {
    private static final String ROOT = "/shoe/";
    private final ShopStore store = new ShopStore();
    private final HttpServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool();

    private ShopServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.createContext(ROOT, this::handle);
        server.setExecutor(executor);
    }

    /** 启动服务器；port 为 0 时使用空闲端口 */
    public static ShopServer start(int port) {
        try {
            ShopServer s = new ShopServer(port);
            s.store.seed(s.getBaseUrl());
            s.server.start();
            return s;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort() + ROOT;
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) throws InterruptedException {
        ShopServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("shop server: " + s.getBaseUrl());
        System.out.println("account: " + ShopStore.PHONE + " / " + ShopStore.PASSWORD);
        Thread.currentThread().join();
    }

    /** 纯色 PNG 图片 */
    static byte[] png(Color color, int w, int h) {
        System.setProperty("java.awt.headless", "true");
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(color);
        g.fillRect(0, 0, w, h);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().substring(ROOT.length());
            if ("GET".equals(ex.getRequestMethod()) && path.startsWith("images/")) {
                byte[] img = store.image(path.substring("images/".length()));
                if (img == null) {
                    send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                } else {
                    send(ex, 200, contentType(path), img);
                }
                return;
            }
            byte[] body = ex.getRequestBody().readAllBytes();
            JsonNode data;
            try {
                if (!"POST".equals(ex.getRequestMethod())) {
                    throw new ShopStore.ApiError("请求方式错误");
                }
                if ("uploadImage".equals(path)) {
                    String host = ex.getRequestHeaders().getFirst("Host");
                    String url = store.upload(query(ex, "name"), body, host == null ? "127.0.0.1:" + getPort() : host);
                    data = store.mapper.valueToTree(url);
                } else {
                    JsonNode in = body.length == 0 ? store.mapper.createObjectNode() : store.mapper.readTree(body);
                    if (in == null || !in.isObject()) {
                        throw new ShopStore.ApiError("参数错误");
                    }
                    data = store.call(path, in);
                }
            } catch (ShopStore.ApiError e) {
                answer(ex, e.code, e.getMessage(), null);
                return;
            } catch (JsonProcessingException | IllegalArgumentException e) {
                answer(ex, 1, "参数错误", null);
                return;
            }
            answer(ex, 0, "ok", data);
        } catch (RuntimeException e) {
            e.printStackTrace();
            answer(ex, 1, "服务器错误", null);
        } finally {
            ex.close();
        }
    }

    private void answer(HttpExchange ex, int code, String msg, JsonNode data) throws IOException {
        ObjectNode root = store.mapper.createObjectNode();
        root.put("code", code);
        root.put("msg", msg);
        root.set("data", data);
        send(ex, 200, "application/json; charset=utf-8", store.mapper.writeValueAsBytes(root));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        ex.getResponseBody().write(bytes);
    }

    private static String query(HttpExchange ex, String key) {
        String q = ex.getRequestURI().getRawQuery();
        if (q != null) {
            for (String pair : q.split("&")) {
                int i = pair.indexOf('=');
                if (i > 0 && pair.substring(0, i).equals(key)) {
                    return URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8);
                }
            }
        }
        return "";
    }

    private static String contentType(String name) {
        String n = name.toLowerCase();
        return n.endsWith(".png") ? "image/png" : n.endsWith(".jpg") || n.endsWith(".jpeg") ? "image/jpeg"
                : n.endsWith(".webp") ? "image/webp" : n.endsWith(".gif") ? "image/gif" : "application/octet-stream";
    }
}
