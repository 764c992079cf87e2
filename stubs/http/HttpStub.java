import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Stand-in for the publisher's two web servers (the rules host and the new-version catalogue).
 * It listens on loopback and the game reaches it as its HTTP proxy (http.proxyHost and
 * http.proxyPort), so the URLs in the game stay as they are. Each request is answered with the
 * file in the served folder named like the last part of the URL's path (regulamin.txt,
 * IsUpdate.aspx); a missing file answers 404.
 *
 * Usage: java stubs/http/HttpStub.java PORT [FOLDER]   (FOLDER defaults to stubs/http)
 */
public class HttpStub {
    public static void main(String[] args) throws Exception {
        int port = Integer.parseInt(args[0]);
        Path folder = Path.of(args.length > 1 ? args[1] : "stubs/http");
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", (HttpExchange ex) -> {
            String path = ex.getRequestURI().getPath();
            Path file = folder.resolve(path.substring(path.lastIndexOf('/') + 1));
            byte[] body = Files.isRegularFile(file) ? Files.readAllBytes(file) : null;
            ex.sendResponseHeaders(body == null ? 404 : 200, body == null || body.length == 0 ? -1 : body.length);
            try (OutputStream out = ex.getResponseBody()) {
                if (body != null) out.write(body);
            }
        });
        server.start();
        System.out.println("HttpStub serving " + folder + " on 127.0.0.1:" + port);
    }
}
