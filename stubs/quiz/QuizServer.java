// Stand-in for the quiz server (http://quiz-server.example/), which can't be had here. It serves the files beside it
// (data.json, the quiz that ServerApi.loadData() asks for, and its pictures under pics/) and takes the feedback mail
// of sendgridmail.php, keeping each query it got in messages instead of mailing it. The app reaches it through the
// JVM's http.proxyHost / http.proxyPort set to 127.0.0.1 and port().
package quiz;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class QuizServer {
    public final List<String> messages = new CopyOnWriteArrayList<>();
    private final HttpServer server;

    public QuizServer(File dir) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/sendgridmail.php", exchange -> {
            messages.add(exchange.getRequestURI().getRawQuery());
            reply(exchange, 200, "{}".getBytes());
        });
        server.createContext("/", exchange -> {
            File file = new File(dir, exchange.getRequestURI().getPath());
            if (file.isFile()) {
                reply(exchange, 200, Files.readAllBytes(file.toPath()));
            } else {
                reply(exchange, 404, new byte[0]);
            }
        });
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private static void reply(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
