// Stand-in: the file store of the CRM server (uploads of pictures, voice and files, and their
// downloads), which cannot be had here; CrmServer starts it beside itself.
package com.quadalix.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The file store of the server stand-in, plain HTTP on 127.0.0.1:
 * POST /upload?name=N&type=T with the raw bytes stores them and answers
 * {"result":1,"url":"http://server.example:PORT/files/ID/N"}; GET /files/ID/N serves them back.
 */
public class FileServer {

	public static final int PORT = 49851;

	private final HttpServer mServer;
	private final Map<String, byte[]> mFiles = new ConcurrentHashMap<String, byte[]>();
	private final AtomicInteger mNextId = new AtomicInteger(1);
	private final String mHost;

	public FileServer(int port, String host) throws IOException {
		this.mHost = host;
		mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		mServer.createContext("/upload", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				onUpload(exchange);
			}
		});
		mServer.createContext("/files/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				onDownload(exchange);
			}
		});
	}

	/** Starts a store on the port, naming itself server.example in the urls it hands out. */
	public static FileServer start(int port) throws IOException {
		FileServer server = new FileServer(port, "server.example");
		server.mServer.start();
		return server;
	}

	public void stop() {
		mServer.stop(0);
	}

	/** The bytes stored under a url this store handed out, or null. */
	public byte[] getFile(String url) {
		int at = url.indexOf("/files/");
		return at < 0 ? null : mFiles.get(url.substring(at + "/files/".length()));
	}

	private void onUpload(HttpExchange exchange) throws IOException {
		if (!"POST".equals(exchange.getRequestMethod())) {
			send(exchange, 405, new byte[0]);
			return;
		}
		String name = "file";
		String query = exchange.getRequestURI().getRawQuery();
		if (query != null) {
			for (String pair : query.split("&")) {
				if (pair.startsWith("name=")) {
					name = URLDecoder.decode(pair.substring(5), "UTF-8");
				}
			}
		}
		name = name.replace('/', '_');
		byte[] body = readAll(exchange.getRequestBody());
		String key = mNextId.getAndIncrement() + "/" + URLEncoder.encode(name, "UTF-8").replace("+", "%20");
		mFiles.put(key, body);
		String url = "http://" + mHost + ":" + mServer.getAddress().getPort() + "/files/" + key;
		String json = "{\"result\":1,\"url\":\"" + url.replace("\\", "\\\\").replace("\"", "\\\"") + "\"}";
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		send(exchange, 200, json.getBytes("UTF-8"));
	}

	private void onDownload(HttpExchange exchange) throws IOException {
		String key = exchange.getRequestURI().getRawPath().substring("/files/".length());
		byte[] data = mFiles.get(key);
		if (data == null) {
			send(exchange, 404, new byte[0]);
			return;
		}
		exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
		send(exchange, 200, data);
	}

	private static void send(HttpExchange exchange, int code, byte[] body) throws IOException {
		exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
		in.close();
		return out.toByteArray();
	}
}
