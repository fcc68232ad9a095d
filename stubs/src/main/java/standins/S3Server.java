// Stand-in for an S3 object store: path-style buckets and objects in memory, on 127.0.0.1.
package standins;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Knows HEAD/PUT of a bucket, PUT/GET (with a byte range)/HEAD/DELETE of an object and the bulk
 * delete, which is what the S3 client of the Iceberg files sends. Signatures are not checked;
 * "aws-chunked" bodies are decoded. Start it with
 * {@code java -cp <stubs classes> standins.S3Server [port] [bucket...]} (default 9952).
 */
public class S3Server implements AutoCloseable {
    private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-(\\d*)");
    private static final Pattern DELETE_KEY = Pattern.compile("<Key>(.*?)</Key>");

    private final HttpServer server;
    private final Map<String, Map<String, byte[]>> buckets = new ConcurrentHashMap<>();

    public S3Server(int port, String... bucketNames) throws IOException {
        for (String bucket : bucketNames) {
            buckets.put(bucket, new ConcurrentHashMap<>());
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            try {
                handle(exchange);
            } catch (RuntimeException | IOException e) {
                e.printStackTrace();
                throw e;
            }
        });
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The objects of a bucket by key (null for an unknown bucket). */
    public Map<String, byte[]> objects(String bucket) {
        return buckets.get(bucket);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try (exchange) {
            final String path = URLDecoder.decode(exchange.getRequestURI().getRawPath(), StandardCharsets.UTF_8).substring(1);
            final int slash = path.indexOf('/');
            final String bucketName = slash < 0 ? path : path.substring(0, slash);
            final String key = slash < 0 ? "" : path.substring(slash + 1);
            final String method = exchange.getRequestMethod();
            final byte[] body = readBody(exchange);
            if (key.isEmpty() && method.equals("PUT")) {
                buckets.putIfAbsent(bucketName, new ConcurrentHashMap<>());
                send(exchange, 200, new byte[0]);
                return;
            }
            final Map<String, byte[]> bucket = buckets.get(bucketName);
            if (bucket == null) {
                error(exchange, 404, "NoSuchBucket");
                return;
            }
            if (key.isEmpty()) {
                if (method.equals("POST") && exchange.getRequestURI().getRawQuery() != null && exchange.getRequestURI().getRawQuery().startsWith("delete")) {
                    final StringBuilder deleted = new StringBuilder("<DeleteResult>");
                    final Matcher keys = DELETE_KEY.matcher(new String(body, StandardCharsets.UTF_8));
                    while (keys.find()) {
                        bucket.remove(keys.group(1));
                        deleted.append("<Deleted><Key>").append(keys.group(1)).append("</Key></Deleted>");
                    }
                    send(exchange, 200, deleted.append("</DeleteResult>").toString().getBytes(StandardCharsets.UTF_8));
                } else {
                    send(exchange, 200, new byte[0]);
                }
                return;
            }
            switch (method) {
                case "PUT" -> {
                    bucket.put(key, body);
                    exchange.getResponseHeaders().add("ETag", etag(body));
                    send(exchange, 200, new byte[0]);
                }
                case "DELETE" -> {
                    bucket.remove(key);
                    exchange.sendResponseHeaders(204, -1);
                }
                case "HEAD", "GET" -> {
                    final byte[] object = bucket.get(key);
                    if (object == null) {
                        error(exchange, 404, "NoSuchKey");
                        return;
                    }
                    exchange.getResponseHeaders().add("ETag", etag(object));
                    exchange.getResponseHeaders().add("Last-Modified", "Thu, 01 Jan 2026 00:00:00 GMT");
                    final String range = exchange.getRequestHeaders().getFirst("Range");
                    final Matcher matcher = range == null ? null : RANGE.matcher(range);
                    if (method.equals("HEAD")) {
                        exchange.getResponseHeaders().add("Content-Length", String.valueOf(object.length));
                        exchange.sendResponseHeaders(200, -1);
                    } else if (matcher != null && matcher.matches()) {
                        final int from = Integer.parseInt(matcher.group(1));
                        final int to = matcher.group(2).isEmpty() ? object.length - 1 : Math.min(Integer.parseInt(matcher.group(2)), object.length - 1);
                        exchange.getResponseHeaders().add("Content-Range", "bytes " + from + "-" + to + "/" + object.length);
                        send(exchange, 206, java.util.Arrays.copyOfRange(object, from, to + 1));
                    } else {
                        send(exchange, 200, object);
                    }
                }
                default -> error(exchange, 405, "MethodNotAllowed");
            }
        }
    }

    /** The request body; an "aws-chunked" one ("<hex size>;chunk-signature=…\r\n<data>\r\n", last size 0) is decoded. */
    private static byte[] readBody(HttpExchange exchange) throws IOException {
        final byte[] raw;
        try (InputStream in = exchange.getRequestBody()) {
            raw = in.readAllBytes();
        }
        final String sha = exchange.getRequestHeaders().getFirst("x-amz-content-sha256");
        if (sha == null || !sha.startsWith("STREAMING-")) {
            return raw;
        }
        final ByteArrayOutputStream decoded = new ByteArrayOutputStream();
        int position = 0;
        while (position < raw.length) {
            int lineEnd = position;
            while (raw[lineEnd] != '\r') {
                lineEnd++;
            }
            final String header = new String(raw, position, lineEnd - position, StandardCharsets.US_ASCII);
            final int size = Integer.parseInt(header.split(";")[0].trim(), 16);
            if (size == 0) {
                break;
            }
            decoded.write(raw, lineEnd + 2, size);
            position = lineEnd + 2 + size + 2;
        }
        return decoded.toByteArray();
    }

    /** The MD5 of the content, as S3 reports it for a single-part upload (the client checks it). */
    private static String etag(byte[] content) {
        try {
            return "\"" + java.util.HexFormat.of().formatHex(java.security.MessageDigest.getInstance("MD5").digest(content)) + "\"";
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void error(HttpExchange exchange, int status, String code) throws IOException {
        if (exchange.getRequestMethod().equals("HEAD")) {
            exchange.sendResponseHeaders(status, -1);
            return;
        }
        exchange.getResponseHeaders().add("Content-Type", "application/xml");
        send(exchange, status, ("<Error><Code>" + code + "</Code><Message>" + code + "</Message></Error>").getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            exchange.getResponseBody().write(body);
        }
    }

    @Override
    public void close() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        final int port = args.length > 0 ? Integer.parseInt(args[0]) : 9952;
        final String[] bucketNames = args.length > 1 ? java.util.Arrays.copyOfRange(args, 1, args.length) : new String[0];
        new S3Server(port, bucketNames);
        System.out.println("S3 stand-in listening on 127.0.0.1:" + port);
    }
}
