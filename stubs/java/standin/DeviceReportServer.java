// Stand-in for the device report gate's server (an access check): an HTTPS server on this machine at
// report.example:10090 (the JVM's hosts file, stubs/hosts, maps that name to 127.0.0.1). It refuses every device:
// ret 1 with an errmsg. Each report's JSON is kept for a run to read.
package standin;

import com.sun.net.httpserver.HttpsServer;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class DeviceReportServer implements AutoCloseable {
    public final List<String> reports = new CopyOnWriteArrayList<>();
    private final HttpsServer server;

    public DeviceReportServer() throws Exception {
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 10090), 0);
        server.setHttpsConfigurator(AndroidOpenSSL.serverTls());
        server.createContext("/report.php", exchange -> {
            reports.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            byte[] answer = "{\"ret\":1,\"errmsg\":\"device not registered\"}".getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        server.start();
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
