// Stand-in for the 360 servers (notice, pay orders, red packets, WuKong config, images, statistics, update query);
// its pay orders answer unpaid unless a test calls payForTest.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.LockSupport;
import java.util.stream.Collectors;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * Answers on 127.0.0.1:80 and :443 for the hosts of stubs/hosts. Its state is kept as JDK types in the system
 * properties, so every Robolectric sandbox class loader sees the one running server.
 */
public final class StandInServer {
    private static final String ANSWERS = "standin.answers";
    private static final String REQUESTS = "standin.requests";
    private static final String PAID = "standin.paid";
    private static final String PASSWORD = "standin";
    private static final String QCOIN_ORDER = "/recharge/create_order.json";

    private StandInServer() {
    }

    /** Starts the server once per JVM, on daemon threads. */
    public static void start() {
        synchronized (System.getProperties()) {
            if (System.getProperties().get(ANSWERS) != null) {
                return;
            }
            try {
                SSLContext tls = createTls();
                HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
                HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
                https.setHttpsConfigurator(new HttpsConfigurator(tls));
                http.createContext("/", StandInServer::handle);
                https.createContext("/", StandInServer::handle);
                // the dispatcher threads take the daemon flag of the thread that starts them
                Thread starter = new Thread(() -> {
                    http.start();
                    https.start();
                });
                starter.setDaemon(true);
                starter.start();
                starter.join();
            } catch (Exception e) {
                throw new IllegalStateException("stand-in server did not start", e);
            }
            System.getProperties().put(REQUESTS, new CopyOnWriteArrayList<Map<String, String>>());
            System.getProperties().put(ANSWERS, new ConcurrentHashMap<String, byte[]>());
        }
    }

    public static void reset() {
        answers().clear();
        requests().clear();
    }

    /** Set by a test: the pay orders answer paid (true) or unpaid (false, the default). */
    public static void payForTest(boolean paid) {
        System.getProperties().put(PAID, paid);
    }

    public static void answer(String path, String body) {
        answer(path, body.getBytes(StandardCharsets.UTF_8));
    }

    /** What any request to that path (without query) answers, with status 200. */
    public static void answer(String path, byte[] body) {
        answers().put(path, body);
    }

    /** The requests seen for that path, oldest first. */
    public static List<Request> requests(String path) {
        return requests().stream().filter(fields -> path.equals(fields.get("path"))).map(Request::new)
                .collect(Collectors.toList());
    }

    /** Waits up to 10 s for a request to that path and returns the first one. */
    public static Request awaitRequest(String path) {
        for (int i = 0; i < 100; i++) {
            List<Request> seen = requests(path);
            if (!seen.isEmpty()) {
                return seen.get(0);
            }
            LockSupport.parkNanos(100_000_000L);
        }
        throw new AssertionError("no request to " + path + " in 10 s");
    }

    /** One request the server saw; body as UTF-8 text, query without '?'. */
    public static final class Request {
        public final String method, host, path, query, body;
        private final Map<String, String> fields;

        Request(Map<String, String> fields) {
            this.fields = fields;
            method = fields.get("method");
            host = fields.get("header:host");
            path = fields.get("path");
            query = fields.get("query");
            body = fields.get("body");
        }

        public String header(String name) {
            return fields.get("header:" + name.toLowerCase(Locale.ROOT));
        }

        /** URL-decoded value from the query or a form body, null when absent. */
        public String param(String name) {
            String type = header("Content-Type");
            boolean form = type != null && type.startsWith("application/x-www-form-urlencoded");
            for (String pair : (form ? query + "&" + body : query).split("&")) {
                if (pair.startsWith(name + "=")) {
                    return URLDecoder.decode(pair.substring(name.length() + 1), StandardCharsets.UTF_8);
                }
            }
            return null;
        }
    }

    @SuppressWarnings("unchecked")
    private static Map<String, byte[]> answers() {
        return (Map<String, byte[]>) System.getProperties().get(ANSWERS);
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, String>> requests() {
        return (List<Map<String, String>>) System.getProperties().get(REQUESTS);
    }

    private static void handle(HttpExchange exchange) throws IOException {
        Map<String, String> fields = new HashMap<>();
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        fields.put("method", exchange.getRequestMethod());
        fields.put("path", path);
        fields.put("query", query == null ? "" : query);
        fields.put("body", new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        exchange.getRequestHeaders().forEach((name, values) ->
                fields.put("header:" + name.toLowerCase(Locale.ROOT), values.get(0)));
        requests().add(fields);

        byte[] answer = answers().get(path);
        if (answer != null && path.equals("/10/popup/fetchhongbao")) {
            // the keyed answer: Base64 of AES/ECB/PKCS5Padding with the request's key
            try {
                Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
                byte[] key = fields.get("header:x-plugin-key").getBytes(StandardCharsets.UTF_8);
                cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
                answer = Base64.getEncoder().encode(cipher.doFinal(answer));
            } catch (GeneralSecurityException e) {
                throw new IOException(e);
            }
        } else if (answer == null && (path.equals(QCOIN_ORDER) || path.equals("/internal/mobile_pay.json"))) {
            answer = order(new Request(fields)).getBytes(StandardCharsets.UTF_8);
        }
        exchange.sendResponseHeaders(answer == null ? 404 : 200, answer == null ? -1 : answer.length);
        if (answer != null) {
            exchange.getResponseBody().write(answer);
        }
        exchange.close();
    }

    /** A pay order made from the request, unpaid by default; the 360-coin order carries record.token and record.seckey. */
    private static String order(Request request) {
        if (request.param("access_token") == null) {
            return "{\"error_code\":4010201,\"error\":\"token已失效\"}";
        }
        if (!String.valueOf(request.param("amount")).matches("[1-9][0-9]*")) {
            return "{\"error_code\":400,\"error\":\"支付金额错误\"}";
        }
        if (!Boolean.TRUE.equals(System.getProperties().get(PAID))) {
            return "{\"error_code\":4009909,\"error\":\"订单未支付\"}";
        }
        String orderId = "360-" + request.param("app_order_id");
        String record = request.path.equals(QCOIN_ORDER)
                ? ",\"record\":{\"token\":\"token-" + orderId + "\",\"seckey\":\"seckey-" + orderId + "\"}" : "";
        return "{\"error_code\":0,\"error\":\"\",\"code\":\"success\",\"order_id\":\"" + orderId
                + "\",\"paydata\":\"{\\\"order_id\\\":\\\"" + orderId + "\\\"}\"" + record + "}";
    }

    /** Makes a fresh key for the hosts of the hosts file with keytool, and makes the JVM (SunJSSE) trust it. */
    private static SSLContext createTls() throws Exception {
        List<String> names = new ArrayList<>();
        for (String line : Files.readAllLines(Paths.get(System.getProperty("jdk.net.hosts.file", "stubs/hosts")))) {
            String[] words = line.trim().split("\\s+");
            for (int i = 1; i < words.length && !words[0].startsWith("#"); i++) {
                names.add("dns:" + words[i]);
            }
        }
        File store = File.createTempFile("standin", ".p12");
        store.delete();
        store.deleteOnExit();
        new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-keyalg", "RSA",
                "-keysize", "2048", "-validity", "2", "-dname", "CN=standin", "-ext", "SAN=" + String.join(",", names),
                "-keystore", store.getPath(), "-storepass", PASSWORD).inheritIO().start().waitFor();
        KeyStore keys = KeyStore.getInstance(store, PASSWORD.toCharArray());
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        keyManagers.init(keys, PASSWORD.toCharArray());
        TrustManagerFactory trustManagers = TrustManagerFactory.getInstance("PKIX", "SunJSSE");
        trustManagers.init(keys);
        SSLContext tls = SSLContext.getInstance("TLS", "SunJSSE");
        tls.init(keyManagers.getKeyManagers(), trustManagers.getTrustManagers(), null);
        SSLContext.setDefault(tls);
        HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
        return tls;
    }
}
