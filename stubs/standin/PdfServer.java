package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;

/**
 * STAND-IN for the remote file server that holds the annals' PDFs. It runs on this machine (JDK
 * HTTP server) at the app's setting pdf_base_url (http://localhost:8642) and serves the files of
 * one folder, by default stubs/annales (small PDFs named as the last segment of the sample
 * annals' media_url): GET and HEAD of /&lt;name&gt; answer 200 with the file, any other name 404.
 * Start it with PdfServer.start(8642, folder) (or java standin.PdfServer [port [folder]]); stop it
 * with stop().
 */
public class PdfServer {

    public static final int DEFAULT_PORT = 8642;

    private final HttpServer mServer;

    private PdfServer(int port, final File folder) throws IOException {
        mServer = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        mServer.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    File file = new File(folder, new File(exchange.getRequestURI().getPath()).getName());
                    boolean head = "HEAD".equals(exchange.getRequestMethod());
                    if (!file.isFile()) {
                        exchange.sendResponseHeaders(404, -1);
                    } else {
                        exchange.getResponseHeaders().set("Content-Type", "application/pdf");
                        exchange.sendResponseHeaders(200, head ? -1 : file.length());
                        if (!head) {
                            Files.copy(file.toPath(), exchange.getResponseBody());
                        }
                    }
                } finally {
                    exchange.close();
                }
            }
        });
    }

    public static PdfServer start(int port, File folder) throws IOException {
        PdfServer server = new PdfServer(port, folder);
        server.mServer.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT,
                new File(args.length > 1 ? args[1] : "stubs/annales"));
    }

    public void stop() {
        mServer.stop(0);
    }
}
