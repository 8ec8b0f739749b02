/*
 * Stand-in for the rewards server, which these machines cannot reach: a plain HTTP server on
 * 127.0.0.1 that answers the SDK's referrer request. It is not the real server.
 */
package stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class RewardsServer {

    /** Starts the server on 127.0.0.1 at the given port (0: any free one). */
    public static HttpServer start(int port) throws IOException {
        // tokens that have already sent a referrer code
        final Set<String> referred = new HashSet<>();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/api2/ext/viral/tracking", exchange -> {
            String body = read(exchange.getRequestBody());
            System.out.println("RewardsServer got: " + body);
            int code = 200;
            String answer;
            try {
                JSONObject request = new JSONObject(body);
                String token = request.getString("t");
                request.getString("ref");
                synchronized (referred) {
                    answer = referred.add(token) ? "ok" : "fail";
                }
                answer = new JSONObject().put("status", answer).toString();
            } catch (JSONException e) {
                code = 400;
                answer = "{}";
            }
            byte[] out = answer.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(code, out.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(out);
            }
        });
        server.start();
        return server;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        for (int n; (n = in.read(chunk)) != -1; )
            buffer.write(chunk, 0, n);
        return new String(buffer.toByteArray(), StandardCharsets.UTF_8);
    }
}
