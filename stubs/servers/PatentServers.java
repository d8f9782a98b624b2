/*
 * Stand-in servers for the outside services that ChemCurator's patent and web page projects use,
 * which cannot be had: the Google Patents service, the IFI CLAIMS service, and a web site with one
 * page. Made-up data only, read from files under <dataDir> (stubs/servers/data).
 *
 * Start (from the project root; JDK 17, no other dependencies):
 *   java stubs/servers/PatentServers.java 8765 stubs/servers/data --ifi-user demo --ifi-password secret
 * Port 0 picks a free port. The server binds to 127.0.0.1 only and prints its base URLs:
 *   Google Patents: http://127.0.0.1:<port>/google  (client: -J-Dgooglepatents.url=<that URL>)
 *     HEAD/GET /google/                           answers when up
 *     HEAD/GET /google/patent/<number>[?original=true]   data/google/<number>[.original].html
 *   IFI CLAIMS:     http://127.0.0.1:<port>/ifi     (preference ificlaims.server.url)
 *     HEAD/GET /ifi/ping                          answers when up, no credentials needed
 *     HEAD/GET /ifi/auth                          200 for the right HTTP Basic credentials, else 401
 *     HEAD/GET /ifi/patents/<number>              data/ifi/<number>.xml (credentials needed)
 *     GET /ifi/search?prefix=<p>&rows=<n>         numbers in data/ifi starting with p, one a line
 *   Web page:       http://127.0.0.1:<port>/web/page.html   files in data/web
 * Patent numbers are matched ignoring case, dashes and spaces (US-0000101-A1 = US0000101A1).
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class PatentServers {

    private static Path dataDir;
    private static String ifiAuthorization;

    public static void main(String[] args) throws IOException {
        if (args.length != 6 || !"--ifi-user".equals(args[2]) || !"--ifi-password".equals(args[4])) {
            System.err.println("Usage: java PatentServers.java <port> <dataDir> --ifi-user <user> --ifi-password <password>");
            System.exit(2);
        }
        dataDir = Path.of(args[1]);
        ifiAuthorization = "Basic " + Base64.getEncoder().encodeToString(
                (args[3] + ":" + args[5]).getBytes(StandardCharsets.UTF_8));

        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/google", handler(PatentServers::google));
        server.createContext("/ifi", handler(PatentServers::ifi));
        server.createContext("/web", handler(PatentServers::web));
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        System.out.println("Google Patents: " + base + "/google");
        System.out.println("IFI CLAIMS:     " + base + "/ifi");
        System.out.println("Web page:       " + base + "/web/page.html");
    }

    private static void google(HttpExchange ex, String path) throws IOException {
        if (path.isEmpty() || path.equals("/")) {
            send(ex, 200, "text/plain", "Google Patents stand-in\n".getBytes(StandardCharsets.UTF_8));
        } else if (path.startsWith("/patent/")) {
            String number = normalize(path.substring("/patent/".length()));
            Path original = dataDir.resolve("google").resolve(number + ".original.html");
            boolean wantOriginal = "true".equals(query(ex).get("original"));
            sendFile(ex, wantOriginal && Files.isRegularFile(original)
                    ? original : dataDir.resolve("google").resolve(number + ".html"));
        } else {
            send(ex, 404, "text/plain", "Not found\n".getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void ifi(HttpExchange ex, String path) throws IOException {
        if (path.equals("/ping")) {
            send(ex, 200, "text/plain", "IFI CLAIMS stand-in\n".getBytes(StandardCharsets.UTF_8));
        } else if (!ifiAuthorization.equals(ex.getRequestHeaders().getFirst("Authorization"))) {
            ex.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"IFI CLAIMS stand-in\"");
            send(ex, 401, "text/plain", "Unauthorized\n".getBytes(StandardCharsets.UTF_8));
        } else if (path.equals("/auth")) {
            send(ex, 200, "text/plain", "OK\n".getBytes(StandardCharsets.UTF_8));
        } else if (path.startsWith("/patents/")) {
            sendFile(ex, dataDir.resolve("ifi").resolve(normalize(path.substring("/patents/".length())) + ".xml"));
        } else if (path.equals("/search")) {
            Map<String, String> query = query(ex);
            String prefix = normalize(query.getOrDefault("prefix", ""));
            int rows = Integer.parseInt(query.getOrDefault("rows", "20"));
            try (Stream<Path> files = Files.list(dataDir.resolve("ifi"))) {
                String numbers = files.map(file -> file.getFileName().toString())
                        .filter(name -> name.endsWith(".xml"))
                        .map(name -> name.substring(0, name.length() - ".xml".length()))
                        .filter(number -> normalize(number).startsWith(prefix))
                        .sorted().limit(rows)
                        .collect(Collectors.joining("\n", "", "\n"));
                send(ex, 200, "text/plain", numbers.getBytes(StandardCharsets.UTF_8));
            }
        } else {
            send(ex, 404, "text/plain", "Not found\n".getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void web(HttpExchange ex, String path) throws IOException {
        String name = path.startsWith("/") ? path.substring(1) : path;
        // Plain file names only, so nothing outside data/web can be asked for.
        sendFile(ex, name.matches("[A-Za-z0-9_-][A-Za-z0-9._-]*") ? dataDir.resolve("web").resolve(name) : dataDir.resolve("web"));
    }

    /**
     * Upper case, letters and digits only: also keeps the number from naming a path.
     */
    private static String normalize(String number) {
        return number.toUpperCase(Locale.ROOT).replaceAll("[^A-Z0-9]", "");
    }

    private static Map<String, String> query(HttpExchange ex) {
        Map<String, String> params = new HashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                String[] kv = pair.split("=", 2);
                params.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                        kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        return params;
    }

    private static void sendFile(HttpExchange ex, Path file) throws IOException {
        if (!Files.isRegularFile(file)) {
            send(ex, 404, "text/plain", "Not found\n".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String name = file.getFileName().toString();
        String type = name.endsWith(".html") ? "text/html; charset=UTF-8"
                : name.endsWith(".xml") ? "application/xml; charset=UTF-8"
                : name.endsWith(".css") ? "text/css; charset=UTF-8"
                : name.endsWith(".png") ? "image/png" : "application/octet-stream";
        send(ex, 200, type, Files.readAllBytes(file));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        if ("HEAD".equals(ex.getRequestMethod())) {
            ex.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
            ex.sendResponseHeaders(code, -1);
        } else {
            ex.sendResponseHeaders(code, body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
        ex.close();
    }

    private interface Route {
        void handle(HttpExchange ex, String path) throws IOException;
    }

    /**
     * Passes the path below the context to the route; other methods than GET and HEAD get 405.
     */
    private static HttpHandler handler(Route route) {
        return ex -> {
            String method = ex.getRequestMethod();
            if (!"GET".equals(method) && !"HEAD".equals(method)) {
                send(ex, 405, "text/plain", "Method not allowed\n".getBytes(StandardCharsets.UTF_8));
                return;
            }
            String path = ex.getRequestURI().getPath().substring(ex.getHttpContext().getPath().length());
            route.handle(ex, path);
        };
    }
}
