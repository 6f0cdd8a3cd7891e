/*
 * Stand-in for an IPTV provider (the real one can't be had here): a small HTTP server on this machine only.
 * It serves the files of one folder (M3U playlists and media) and, for Xtream Codes accounts,
 * get.php?username=U&password=P&type=m3u_plus, which answers the playlist the accounts file gives that user
 * and refuses wrong credentials with 401.
 *
 * Accounts file: one account a line, "username password playlist-file" (the file is in the served folder).
 * In a served playlist, $BASE stands for this server's own address, so its channels point back here.
 * Run: java stubs/provider/IptvProviderServer.java [port] [folder] [accounts-file]
 */
package provider;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class IptvProviderServer {
    private final HttpServer server;
    private final Path folder;
    private final Path accounts;

    public IptvProviderServer(int port, Path folder, Path accounts) throws IOException {
        this.folder = folder.toAbsolutePath().normalize();
        this.accounts = accounts;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** The address to type into the app, e.g. http://127.0.0.1:8080 */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Path file = null;
        if (path.endsWith("/get.php")) {
            Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
            file = playlistOf(query.get("username"), query.get("password"));
            if (file == null) {
                send(exchange, 401, "text/plain", "Invalid username or password".getBytes(StandardCharsets.UTF_8));
                return;
            }
        } else {
            Path asked = folder.resolve(path.substring(1)).normalize();
            if (asked.startsWith(folder) && Files.isRegularFile(asked)) file = asked;
        }
        if (file == null) {
            send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String name = file.getFileName().toString();
        String type = name.endsWith(".m3u") || name.endsWith(".m3u8") ? "audio/mpegurl"
                : name.endsWith(".ts") ? "video/mp2t" : "application/octet-stream";
        byte[] body = Files.readAllBytes(file);
        if (type.equals("audio/mpegurl")) {
            body = new String(body, StandardCharsets.UTF_8).replace("$BASE", baseUrl()).getBytes(StandardCharsets.UTF_8);
        }
        send(exchange, 200, type, body);
    }

    private Path playlistOf(String username, String password) throws IOException {
        if (username == null || password == null) return null;
        for (String line : Files.readAllLines(accounts, StandardCharsets.UTF_8)) {
            String[] account = line.trim().split("\\s+");
            if (account.length == 3 && account[0].equals(username) && account[1].equals(password)) {
                return folder.resolve(account[2]);
            }
        }
        return null;
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> values = new HashMap<>();
        if (raw == null) return values;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                values.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return values;
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        boolean head = "HEAD".equals(exchange.getRequestMethod());
        exchange.sendResponseHeaders(status, head ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            if (!head) out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        Path folder = Paths.get(args.length > 1 ? args[1] : "stubs/provider/www");
        Path accounts = Paths.get(args.length > 2 ? args[2] : "stubs/provider/accounts.txt");
        IptvProviderServer server = new IptvProviderServer(port, folder, accounts);
        server.start();
        System.out.println("IPTV provider stand-in at " + server.baseUrl() + " serving " + folder);
    }
}
