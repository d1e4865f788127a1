package adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Stand-in for the SDK's ad server (an ad service is not rebuilt here): a small HTTP server on
 * 127.0.0.1 that answers /mobile/getSDKImageLink.do with a pushed ad whose picture and link it
 * serves itself. A run reaches it by pointing http.proxyHost/http.proxyPort at it.
 */
public class AdServer {
	private final HttpServer server;

	public AdServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		final byte[] picture = Files.readAllBytes(Paths.get("stubs/adserver/ad.png"));
		server.createContext("/mobile/getSDKImageLink.do", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				String json = "{\"rtn\":0,\"data\":{\"pushAdLinkUrl\":\"" + getBaseUrl() + "/ad.html\","
						+ "\"pushAdImgUrl\":\"" + getBaseUrl() + "/ad.png\"}}";
				send(exchange, "application/json", json.getBytes(StandardCharsets.UTF_8));
			}
		});
		server.createContext("/ad.png", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				send(exchange, "image/png", picture);
			}
		});
		server.createContext("/ad.html", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				String page = "<html><body><img src=\"/ad.png\"></body></html>";
				send(exchange, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
			}
		});
		server.start();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public String getBaseUrl() {
		return "http://127.0.0.1:" + getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private static void send(HttpExchange exchange, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(200, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}
}
