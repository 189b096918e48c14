/*
 * Stub servers for the tests and the start, standing in for servers that can't be had here:
 * - the blog, http://www.blog-site.example/ (port 80): RSS 2.0 feeds of all posts and of each
 *   category, search results, the comment API and the posts' images, built from posts.tsv;
 * - the backend, https://www.backend.example/gcm/ (port 443): appping and readmessagejson take form
 *   posts, answer 200 and keep what they received.
 * The host names reach 127.0.0.1 through the JVM's hosts file (pom.xml's argLine).
 */
package com.valbetia.vibrantwriter.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StubServers {
    public static final String BLOG = "http://www.blog-site.example/";
    private static final String UPLOADS = "wp-content/uploads/";
    private static HttpServer blog;
    private static HttpsServer backend;
    private static final List<Post> posts = new ArrayList<>();
    /** Comments the blog accepted, each with post_id, name, email and content. */
    public static final List<Map<String, String>> comments = Collections.synchronizedList(new ArrayList<>());
    /** Form posts the backend received, each with its "path" beside the form fields. */
    public static final List<Map<String, String>> backendPosts = Collections.synchronizedList(new ArrayList<>());

    static final class Post {
        int id;
        String slug, posted, author, title, text;
        boolean pictured;

        String category() {
            StringBuilder name = new StringBuilder();
            for (String word : slug.split("-")) {
                name.append(name.length() > 0 ? " " : "").append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
            }
            return name.toString();
        }

        String image() {
            return BLOG + UPLOADS + "post-" + id + ".png";
        }
    }

    public static synchronized void start() throws Exception {
        if (blog != null) {
            return;
        }
        for (String line : Files.readAllLines(Paths.get("stubs/servers/posts.tsv"), StandardCharsets.UTF_8)) {
            if (line.startsWith("#") || line.trim().isEmpty()) {
                continue;
            }
            String[] f = line.split("\t");
            Post p = new Post();
            p.id = Integer.parseInt(f[0]);
            p.slug = f[1];
            p.posted = f[2];
            p.author = f[3];
            p.title = f[4];
            p.text = f[5];
            p.pictured = f.length < 7;
            posts.add(p);
        }
        posts.sort((a, b) -> b.posted.compareTo(a.posted));

        blog = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        blog.createContext("/", StubServers::blog);
        blog.start();

        KeyStore keys = KeyStore.getInstance("JKS");
        try (FileInputStream in = new FileInputStream("target/backend-key.jks")) {
            keys.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, "changeit".toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), null, null);
        backend = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        backend.setHttpsConfigurator(new HttpsConfigurator(tls));
        backend.createContext("/gcm/", StubServers::backend);
        backend.start();
    }

    private static Map<String, String> form(String encoded) {
        Map<String, String> fields = new LinkedHashMap<>();
        if (encoded != null && !encoded.isEmpty()) {
            for (String pair : encoded.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                fields.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
        return fields;
    }

    private static void answer(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /**
     * Any path under the uploads folder gets a freshly drawn 64×48 PNG in one colour, even for a
     * post id that does not exist. A real WordPress site serves the stored file or answers 404.
     */
    private static void blog(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = form(exchange.getRequestURI().getRawQuery());
        if (path.startsWith("/" + UPLOADS)) {
            BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
            Color color = new Color(Color.HSBtoRGB((path.hashCode() % 360) / 360f, 0.5f, 0.8f));
            for (int y = 0; y < image.getHeight(); y++) {
                for (int x = 0; x < image.getWidth(); x++) {
                    image.setRGB(x, y, color.getRGB());
                }
            }
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(image, "png", png);
            answer(exchange, 200, "image/png", png.toByteArray());
        } else if (path.equals("/api/submit_comment/")) {
            submitComment(exchange, query);
        } else if (path.equals("/feed") || path.equals("/feed/")) {
            feed(exchange, null, null);
        } else if (path.matches("/category/[^/]+/feed/?")) {
            feed(exchange, path.split("/")[2], null);
        } else if (path.equals("/") && query.containsKey("s") && "rss2".equals(query.get("feed"))) {
            feed(exchange, null, query.get("s").toLowerCase(Locale.ROOT));
        } else {
            answer(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    /**
     * Every matching post goes into one feed with no paging, whereas WordPress by default puts
     * only the newest 10 posts in a feed, a number set in the site's reading settings.
     */
    private static void feed(HttpExchange exchange, String slug, String search) throws IOException {
        SimpleDateFormat stored = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
        stored.setTimeZone(TimeZone.getTimeZone("UTC"));
        SimpleDateFormat rss = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US);
        rss.setTimeZone(TimeZone.getTimeZone("UTC"));
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<rss version=\"2.0\" xmlns:content=\"http://purl.org/rss/1.0/modules/content/\""
                + " xmlns:dc=\"http://purl.org/dc/elements/1.1/\" xmlns:media=\"http://search.yahoo.com/mrss/\">\n"
                + "<channel>\n<title>Blog</title>\n<link>" + BLOG + "</link>\n");
        for (Post p : posts) {
            if (slug != null && !slug.equals(p.slug)) {
                continue;
            }
            if (search != null && !(p.title + " " + p.text).toLowerCase(Locale.ROOT).contains(search)) {
                continue;
            }
            String posted;
            try {
                posted = rss.format(stored.parse(p.posted));
            } catch (java.text.ParseException e) {
                throw new IOException(e);
            }
            String picture = p.pictured ? "<p><img src=\"" + p.image() + "\" /></p>" : "";
            xml.append("<item>\n<title>").append(p.title).append("</title>\n")
                    .append("<link>").append(BLOG).append("?p=").append(p.id).append("</link>\n")
                    .append("<pubDate>").append(posted).append("</pubDate>\n")
                    .append("<dc:creator><![CDATA[").append(p.author).append("]]></dc:creator>\n")
                    .append("<category><![CDATA[").append(p.category()).append("]]></category>\n")
                    .append("<content:encoded><![CDATA[").append(picture).append("<p>")
                    .append(p.text).append("</p>]]></content:encoded>\n")
                    .append("<post-id>").append(p.id).append("</post-id>\n");
            if (p.pictured) {
                xml.append("<media:thumbnail url=\"").append(p.image()).append("\" />\n")
                        .append("<media:content url=\"").append(p.image()).append("\" medium=\"image\" />\n");
            }
            xml.append("</item>\n");
        }
        xml.append("</channel>\n</rss>\n");
        answer(exchange, 200, "application/rss+xml; charset=UTF-8", xml.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void submitComment(HttpExchange exchange, Map<String, String> query) throws IOException {
        String error = null;
        int status = 200;
        for (String field : new String[]{"post_id", "name", "email", "content"}) {
            if (query.getOrDefault(field, "").trim().isEmpty()) {
                error = "Include '" + field + "' var in your request.";
                status = 400;
            }
        }
        if (error == null && posts.stream().noneMatch(p -> String.valueOf(p.id).equals(query.get("post_id")))) {
            error = "Post not found.";
            status = 404;
        }
        String json;
        if (error == null) {
            comments.add(query);
            json = "{\"status\":\"ok\"}";
        } else {
            json = "{\"status\":\"error\",\"error\":\"" + error.replace("\"", "\\\"") + "\"}";
        }
        answer(exchange, status, "application/json", json.getBytes(StandardCharsets.UTF_8));
    }

    private static void backend(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (!"POST".equals(exchange.getRequestMethod()) || !(path.equals("/gcm/appping") || path.equals("/gcm/readmessagejson"))) {
            answer(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        Map<String, String> fields = new LinkedHashMap<>();
        fields.put("path", path);
        fields.putAll(form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
        backendPosts.add(fields);
        answer(exchange, 200, "text/plain", "OK".getBytes(StandardCharsets.UTF_8));
    }
}
