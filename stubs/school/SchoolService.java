/*
 * Stand-in for the school's web service (https://api.school-service.example/api/values/...), which
 * can't be had here. A small HTTP and HTTPS server on 127.0.0.1: the JVM reaches it through the
 * standard proxy settings (-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=<port>, and for HTTPS
 * -Dhttps.proxyHost=127.0.0.1 -Dhttps.proxyPort=<tunnel port>, whose CONNECT it joins to its HTTPS
 * server), so no URL in the app changes. Its certificate for api.school-service.example is made
 * once with the JDK's keytool in target/school-service.p12; a JVM trusts it with
 * -Djavax.net.ssl.trustStore=target/school-service.p12 -Djavax.net.ssl.trustStorePassword=stand-in.
 * Every answer is computed from the data files in stubs/data/<License>/<Endpoint>.tsv for the
 * License and Customer_Id asked for, over HTTPS only; /files/<name> serves stubs/files/<name>.
 *
 * Alone: java stubs/school/SchoolService.java [port]
 */
package school;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public class SchoolService {
    private static final Path HOME = Paths.get("stubs");
    private static final Path KEYSTORE = Paths.get("target", "school-service.p12");
    private static final String HOST = "api.school-service.example", PASSWORD = "stand-in";
    /** License -> endpoint -> rows, each row its columns by name. */
    private final Map<String, Map<String, List<Map<String, String>>>> schools = new HashMap<>();
    private final List<String> feedback = new ArrayList<>();
    private final HttpServer server;
    private final HttpsServer secure;
    private final ServerSocket tunnel;
    private final SSLContext tls;

    private SchoolService(int port) throws IOException, GeneralSecurityException, InterruptedException {
        try (DirectoryStream<Path> licenses = Files.newDirectoryStream(HOME.resolve("data"))) {
            for (Path school : licenses) {
                Map<String, List<Map<String, String>>> tables = new HashMap<>();
                try (DirectoryStream<Path> files = Files.newDirectoryStream(school, "*.tsv")) {
                    for (Path file : files) {
                        tables.put(file.getFileName().toString().replace(".tsv", ""), read(file));
                    }
                }
                schools.put(school.getFileName().toString(), tables);
            }
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
        tls = loadTls();
        secure = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        secure.setHttpsConfigurator(new HttpsConfigurator(tls));
        secure.createContext("/", this::handle);
        secure.start();
        tunnel = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread accept = new Thread(this::tunnel);
        accept.setDaemon(true);
        accept.start();
    }

    /** Starts the service on the port (0: any free one), with the data files under stubs/. */
    public static SchoolService start(int port) throws IOException, GeneralSecurityException, InterruptedException {
        return new SchoolService(port);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The port that takes the CONNECT of an HTTPS proxy. */
    public int tunnelPort() {
        return tunnel.getLocalPort();
    }

    /** The TLS of the HTTPS server: its key, and trust in its certificate alone, for a client too. */
    public SSLContext tls() {
        return tls;
    }

    public static void main(String[] args) throws Exception {
        SchoolService service = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("School service stand-in on 127.0.0.1:" + service.port()
                + " (-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=" + service.port()
                + " -Dhttps.proxyHost=127.0.0.1 -Dhttps.proxyPort=" + service.tunnelPort()
                + " -Djavax.net.ssl.trustStore=" + KEYSTORE + " -Djavax.net.ssl.trustStorePassword=" + PASSWORD + ")");
    }

    private static SSLContext loadTls() throws IOException, GeneralSecurityException, InterruptedException {
        if (!Files.exists(KEYSTORE)) {
            Files.createDirectories(KEYSTORE.getParent());
            Process keytool = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(),
                    "-genkeypair", "-keystore", KEYSTORE.toString(), "-storetype", "PKCS12", "-storepass", PASSWORD,
                    "-alias", "school", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                    "-dname", "CN=" + HOST, "-ext", "SAN=dns:" + HOST).inheritIO().start();
            if (keytool.waitFor() != 0) throw new IOException("keytool could not make " + KEYSTORE);
        }
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(KEYSTORE)) {
            store.load(in, PASSWORD.toCharArray());
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        keys.init(store, PASSWORD.toCharArray());
        TrustManagerFactory trust = TrustManagerFactory.getInstance("PKIX", "SunJSSE");
        trust.init(store);
        SSLContext context = SSLContext.getInstance("TLS", "SunJSSE");
        context.init(keys.getKeyManagers(), trust.getTrustManagers(), null);
        return context;
    }

    /** Answers each CONNECT (to api.school-service.example:443) and joins it to the HTTPS server. */
    private void tunnel() {
        while (true) {
            try {
                Socket client = tunnel.accept();
                InputStream in = client.getInputStream();
                // the proxy request ends at an empty line; the client's TLS follows it
                for (int last = 0, c; (c = in.read()) != -1 && !(c == '\n' && last == '\n'); ) {
                    if (c != '\r') last = c;
                }
                client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                Socket server = new Socket(InetAddress.getLoopbackAddress(), secure.getAddress().getPort());
                pipe(in, server.getOutputStream());
                pipe(server.getInputStream(), client.getOutputStream());
            } catch (IOException e) {
                if (tunnel.isClosed()) return;
            }
        }
    }

    private static void pipe(InputStream from, OutputStream to) {
        Thread copy = new Thread(() -> {
            byte[] buffer = new byte[8192];
            try {
                for (int read; (read = from.read(buffer)) > 0; ) {
                    to.write(buffer, 0, read);
                    to.flush();
                }
            } catch (IOException ignored) {
                // the other side closed
            } finally {
                try {
                    to.close();
                } catch (IOException ignored) {
                    // already closed
                }
            }
        });
        copy.setDaemon(true);
        copy.start();
    }

    private static List<Map<String, String>> read(Path file) throws IOException {
        List<String> lines = Files.readAllLines(file, StandardCharsets.UTF_8);
        String[] names = lines.get(0).split("\t");
        List<Map<String, String>> rows = new ArrayList<>();
        for (String line : lines.subList(1, lines.size())) {
            if (line.isEmpty()) continue;
            String[] values = line.split("\t", -1);
            Map<String, String> row = new LinkedHashMap<>();
            for (int i = 0; i < names.length; i++) row.put(names[i], values[i]);
            rows.add(row);
        }
        return rows;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body = null;
        String type = "application/json; charset=utf-8";
        if (path.startsWith("/files/")) {
            Path file = HOME.resolve("files").resolve(Paths.get(path.substring(7)).getFileName().toString());
            if (Files.isRegularFile(file)) {
                body = Files.readAllBytes(file);
                type = URLConnection.guessContentTypeFromName(file.toString());
            }
        } else if (path.startsWith("/api/values/") && exchange instanceof HttpsExchange) {
            String answer = answer(path.substring(12).replace("/", ""), query(exchange.getRequestURI().getRawQuery()));
            if (answer != null) body = answer.getBytes(StandardCharsets.UTF_8);
        }
        if (body == null) {
            exchange.sendResponseHeaders(404, -1);
        } else {
            exchange.getResponseHeaders().set("Content-Type", type == null ? "application/octet-stream" : type);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> params = new HashMap<>();
        if (raw == null) return params;
        for (String pair : raw.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                params.put(pair.substring(0, equals), URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
            }
        }
        return params;
    }

    /** The JSON answer of an endpoint, or null for one the service doesn't have. */
    synchronized String answer(String endpoint, Map<String, String> params) {
        Map<String, List<Map<String, String>>> school = schools.getOrDefault(params.get("License"), new HashMap<>());
        String customer = params.get("Customer_Id");
        List<Map<String, String>> students = rows(school, "students", customer);
        switch (endpoint) {
            case "": // login
                List<Map<String, String>> match = new ArrayList<>();
                for (Map<String, String> student : students) {
                    if (student.get("password").equals(params.get("password"))) {
                        Map<String, String> answer = new LinkedHashMap<>();
                        answer.put("Customer_Id", student.get("Customer_Id"));
                        answer.put("classname", student.get("classname"));
                        match.add(answer);
                    }
                }
                return json(match);
            case "ChangePassword":
                boolean changed = false;
                for (Map<String, String> student : students) {
                    if (student.get("password").equals(params.get("oldpassword"))) {
                        student.put("password", params.get("newpassword"));
                        changed = true;
                    }
                }
                return "[{\"Status\":\"" + changed + "\"}]";
            case "InsertFeedBack":
                String text = params.get("License") + "/" + customer + ": " + params.get("feedback");
                feedback.add(text);
                System.out.println("feedback " + text);
                return "[{\"Status\":\"true\"}]";
            case "GetActivityCount":
                int unread = 0;
                for (Map<String, String> row : rows(school, "GetActivity", customer)) {
                    if (!row.get("Status").equals("true")) unread++;
                }
                return "[{\"Total\":" + unread + "}]";
            default:
                // the passwords stay inside; a known school has no endpoint beyond its tables
                if (endpoint.equals("students") || !school.isEmpty() && !school.containsKey(endpoint)) return null;
                return json(rows(school, endpoint, customer));
        }
    }

    /** The feedback texts received so far, each as "License/Customer_Id: text". */
    public synchronized List<String> feedback() {
        return new ArrayList<>(feedback);
    }

    /** The rows of a table for the customer; a table without a Customer_Id column is the school's. */
    private static List<Map<String, String>> rows(Map<String, List<Map<String, String>>> school, String table, String customer) {
        List<Map<String, String>> rows = new ArrayList<>();
        for (Map<String, String> row : school.getOrDefault(table, new ArrayList<>())) {
            if (!row.containsKey("Customer_Id") || row.get("Customer_Id").equals(customer)) rows.add(row);
        }
        return rows;
    }

    private static String json(List<Map<String, String>> rows) {
        StringBuilder out = new StringBuilder("[");
        for (Map<String, String> row : rows) {
            out.append(out.length() > 1 ? ",{" : "{");
            String separator = "";
            for (Map.Entry<String, String> field : row.entrySet()) {
                out.append(separator).append(quote(field.getKey())).append(':').append(quote(field.getValue()));
                separator = ",";
            }
            out.append('}');
        }
        return out.append(']').toString();
    }

    private static String quote(String text) {
        StringBuilder out = new StringBuilder("\"");
        for (char c : text.toCharArray()) {
            if (c == '"' || c == '\\') out.append('\\').append(c);
            else if (c < 0x20) out.append(String.format("\\u%04x", (int) c));
            else out.append(c);
        }
        return out.append('"').toString();
    }
}
