package reportendpoint;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Stand-in for the bug-report endpoint that {@code ProfetSettings.reportEndpoint} names: an HTTP
 * server on 127.0.0.1 that takes each report POSTed to {@code /v1/report}, stores it as a numbered
 * file ({@code report-1.json}, ...) in a folder, and answers {@code {"number": N}}.
 */
public final class ReportEndpoint {
    private final HttpServer server;

    /** Starts serving on {@code port} (0: any free port), storing reports in {@code folder}. */
    public ReportEndpoint(int port, Path folder) throws IOException {
        Files.createDirectories(folder);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/v1/report", ex -> {
            int status = 405;
            String answer = "{\"error\": \"POST a report\"}";
            if (ex.getRequestMethod().equals("POST")) {
                byte[] body = ex.getRequestBody().readAllBytes();
                synchronized (this) {
                    int n = 1;
                    while (Files.exists(folder.resolve("report-" + n + ".json"))) n++;
                    Files.write(folder.resolve("report-" + n + ".json"), body);
                    status = 200;
                    answer = "{\"number\": " + n + "}";
                }
            }
            byte[] out = answer.getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json");
            ex.sendResponseHeaders(status, out.length);
            ex.getResponseBody().write(out);
            ex.close();
        });
        server.start();
    }

    /** The URL to point {@code -Dprofet_settings.reportUrl} at. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/v1/report";
    }

    public void stop() {
        server.stop(0);
    }

    /** {@code ReportEndpoint [port] [folder]}: serves until the process ends (defaults 8765 and {@code reports/}). */
    public static void main(String[] args) throws IOException {
        ReportEndpoint e = new ReportEndpoint(args.length > 0 ? Integer.parseInt(args[0]) : 8765,
                Path.of(args.length > 1 ? args[1] : "reports"));
        System.out.println("Report endpoint at " + e.url());
    }
}
