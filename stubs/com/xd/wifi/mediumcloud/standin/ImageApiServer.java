/*
 * Stand-in for the image API (https://visual.volcengineapi.com/) that ui/huoshan/QstqHSUtils calls,
 * for runs and tests on 127.0.0.1 (point the app at it with -Dksd.hs.url=<base URL>).
 * It checks each request's HMAC-SHA256 signature by recomputing it from the request it receives
 * and the secret key it was started with (canonical request, string to sign, signing key derived
 * from date, region and service), and checks the body against X-Content-Sha256. A request that
 * fails a check gets {"code":"50400",...}. Otherwise it decodes the form field image_base64 and
 * answers {"code":"10000","data":{"image":"<Base64 JPEG>"}} with a copy of that image whose
 * colours are inverted: the real effect (e.g. a new hair style) is not rebuilt.
 * Manual run: java ... com.xd.wifi.mediumcloud.standin.ImageApiServer <port> <accessKey> <secretKey>
 */
package com.xd.wifi.mediumcloud.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

/**
 * Unlike the public service, it answers every path and every Action and Version query value in the
 * same way, so a request meant for another action still gets the inverted image. It also derives
 * the signing key from whatever region and service the caller's credential scope names, checking
 * only that the scope has four parts, ends in "request" and starts with the X-Date date.
 */
public final class ImageApiServer {

    private static final Pattern AUTHORIZATION = Pattern.compile(
            "HMAC-SHA256 Credential=([^/]+)/([^,]+), SignedHeaders=([^,]+), Signature=([0-9a-f]+)");

    private static HttpServer server;
    private static String accessKey;
    private static String secretKey;

    private ImageApiServer() {
    }

    /**
     * Starts the server on 127.0.0.1 (port 0 picks a free one) and returns its base URL, e.g.
     * "http://127.0.0.1:40123/". A server started before is stopped first.
     */
    public static synchronized String start(int port, String accessKey, String secretKey) throws IOException {
        stop();
        ImageApiServer.accessKey = accessKey;
        ImageApiServer.secretKey = secretKey;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", ImageApiServer::handle);
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    public static void main(String[] args) throws IOException {
        if (args.length != 3) {
            System.err.println("usage: ImageApiServer <port, 0 = any> <accessKey> <secretKey>");
            System.exit(2);
        }
        System.out.println(start(Integer.parseInt(args[0]), args[1], args[2]));
    }

    private static void handle(HttpExchange exchange) throws IOException {
        try {
            byte[] body = readAll(exchange.getRequestBody());
            String refusal = checkSignature(exchange, body);
            if (refusal != null) {
                answer(exchange, "{\"code\":\"50400\",\"message\":\"" + refusal + "\"}");
                return;
            }
            String imageBase64 = formFields(new String(body, StandardCharsets.UTF_8)).get("image_base64");
            BufferedImage image = imageBase64 == null ? null
                    : ImageIO.read(new ByteArrayInputStream(Base64.getDecoder().decode(imageBase64)));
            if (image == null) {
                answer(exchange, "{\"code\":\"50207\",\"message\":\"image_base64 is not an image\"}");
                return;
            }
            answer(exchange, "{\"code\":\"10000\",\"data\":{\"image\":\""
                    + Base64.getEncoder().encodeToString(invertedJpeg(image)) + "\"}}");
        } catch (Exception e) {
            answer(exchange, "{\"code\":\"50500\",\"message\":\"" + e.getClass().getSimpleName() + "\"}");
        }
    }

    /**
     * Returns null when the request is signed with this server's key pair, else the reason.
     */
    private static String checkSignature(HttpExchange exchange, byte[] body) throws Exception {
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        Matcher m = authorization == null ? null : AUTHORIZATION.matcher(authorization);
        if (m == null || !m.matches()) {
            return "missing or malformed Authorization";
        }
        if (!m.group(1).equals(accessKey)) {
            return "unknown access key";
        }
        String xDate = header(exchange, "x-date");
        String bodyHash = header(exchange, "x-content-sha256");
        if (!hex(MessageDigest.getInstance("SHA-256").digest(body)).equals(bodyHash)) {
            return "X-Content-Sha256 does not match the body";
        }
        String scope = m.group(2);
        String[] scopeParts = scope.split("/");
        if (scopeParts.length != 4 || !"request".equals(scopeParts[3]) || !xDate.startsWith(scopeParts[0])) {
            return "bad credential scope";
        }
        String signedHeaders = m.group(3);
        StringBuilder canonicalHeaders = new StringBuilder();
        for (String name : signedHeaders.split(";")) {
            canonicalHeaders.append(name).append(':').append(header(exchange, name)).append('\n');
        }
        String[] query = exchange.getRequestURI().getRawQuery() == null ? new String[0]
                : exchange.getRequestURI().getRawQuery().split("&");
        Arrays.sort(query);
        String canonicalRequest = String.join("\n",
                exchange.getRequestMethod(),
                exchange.getRequestURI().getRawPath(),
                String.join("&", query),
                canonicalHeaders.toString(),
                signedHeaders,
                bodyHash);
        String stringToSign = String.join("\n",
                "HMAC-SHA256",
                xDate,
                scope,
                hex(MessageDigest.getInstance("SHA-256").digest(canonicalRequest.getBytes(StandardCharsets.UTF_8))));
        byte[] key = secretKey.getBytes(StandardCharsets.UTF_8);
        for (int i = 0; i < 4; i++) {
            key = hmac(key, scopeParts[i]);
        }
        String expected = hex(hmac(key, stringToSign));
        if (!MessageDigest.isEqual(expected.getBytes(StandardCharsets.US_ASCII),
                m.group(4).getBytes(StandardCharsets.US_ASCII))) {
            return "signature does not match";
        }
        return null;
    }

    private static String header(HttpExchange exchange, String name) {
        String value = exchange.getRequestHeaders().getFirst(name);
        return value == null ? "" : value.trim();
    }

    private static Map<String, String> formFields(String body) throws IOException {
        Map<String, String> fields = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                fields.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                        URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return fields;
    }

    private static byte[] invertedJpeg(BufferedImage image) throws IOException {
        BufferedImage out = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                out.setRGB(x, y, ~image.getRGB(x, y) & 0xFFFFFF);
            }
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(out, "jpg", bytes);
        return bytes.toByteArray();
    }

    private static byte[] hmac(byte[] key, String content) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(key, "HmacSHA256"));
        return mac.doFinal(content.getBytes(StandardCharsets.UTF_8));
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
        }
        return sb.toString();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void answer(HttpExchange exchange, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
