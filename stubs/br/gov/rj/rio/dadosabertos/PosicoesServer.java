package br.gov.rj.rio.dadosabertos;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

/**
 * Stand-in for the city's bus-positions server: an HTTP server on a loopback port that answers the
 * path the app asks for with the buses of a JSON file (a list in the fields of Onibus), read anew
 * at each request. A file that can't be read answers 500. useAsProxy points the JVM's HTTP proxy
 * at it, so the app's own base URL reaches it.
 */
public class PosicoesServer {

    public static final String PATH = "/apiTransporte/apresentacao/rest/index.cfm/obterTodasPosicoes";

    private final HttpServer server;

    public PosicoesServer(final File positions) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext(PATH, exchange -> {
            byte[] body;
            int status = 200;
            try {
                body = Files.readAllBytes(positions.toPath());
            } catch (IOException e) {
                body = e.toString().getBytes();
                status = 500;
            }
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(status, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    public void useAsProxy() {
        System.setProperty("http.proxyHost", server.getAddress().getHostString());
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
    }

    public void stop() {
        server.stop(0);
    }
}
