/*
 * Stands in for the app's backend server (not to be had): a small HTTP server on 127.0.0.1 that
 * answers the HostService calls of ../shared/server-contract.md from the in-memory Store.
 *
 * Protocol:
 * - POST /NAME, form body (application/x-www-form-urlencoded, UTF-8): calls the handler method
 *   NAME, a `public static Object NAME(Form f)` of one of the HANDLERS classes. The answer is JSON
 *   (HTTP 200, application/json; charset=UTF-8): a returned String is written verbatim (JSON text
 *   made by the handler, such as the array text of a CommonMethodResult answer); anything else
 *   (Map, List, object, null) goes through Gson (null is written as `null`).
 *   An unknown NAME answers {"success":false,"error":"未知方法"}. Handler calls run one at a time,
 *   holding the Store's lock.
 * - GET /upload/FILE: an uploaded picture (see saveUpload). GET /DIR/FILE otherwise: the class
 *   path resource /backend/DIR/FILE, e.g. the seed pictures under pics/.
 * - picBase() is "http://127.0.0.1:PORT/", the prefix of every picture address (pic(path)).
 */
package com.garvaza.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public class Backend {

	/** The classes whose `public static Object NAME(Form)` methods answer POST /NAME. */
	static final Class<?>[] HANDLERS = {RegionMethods.class, CatalogueMethods.class, AgentMethods.class, UserMethods.class
			/* backend-2: */ , AddressMethods.class, OrderMethods.class, LogisticsMethods.class, BookingMethods.class, MiscMethods.class, HelpdeskMethods.class};

	private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
	private static volatile int port = 8001;
	private static File uploadDir;
	private static final AtomicInteger UPLOADS = new AtomicInteger();

	private final HttpServer server;
	private final Map<String, Method> methods = new HashMap<>();

	private Backend(HttpServer server) {
		this.server = server;
		for (Class<?> c : HANDLERS) {
			for (Method m : c.getMethods()) {
				if (Modifier.isStatic(m.getModifiers()) && m.getParameterCount() == 1
						&& m.getParameterTypes()[0] == Form.class) {
					methods.put(m.getName(), m);
				}
			}
		}
	}

	/** Starts the server on 127.0.0.1:port (the store is seeded on first use). */
	public static Backend start(int port) throws IOException {
		HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		Backend.port = port;
		Backend b = new Backend(s);
		s.createContext("/", b::handle);
		s.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "backend");
			t.setDaemon(true);
			return t;
		}));
		Store.get();
		s.start();
		return b;
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws IOException {
		int p = args.length > 0 ? Integer.parseInt(args[0]) : 8001;
		start(p);
		System.out.println("backend on " + picBase());
	}

	/** "http://127.0.0.1:PORT/": the base of every picture address. */
	public static String picBase() {
		return "http://127.0.0.1:" + port + "/";
	}

	/** The absolute address of a stored relative picture path; "" stays "". */
	public static String pic(String path) {
		return path == null || path.isEmpty() ? "" : picBase() + path;
	}

	/** Stores an uploaded picture and gives its relative path, "upload/N.jpg". */
	public static synchronized String saveUpload(byte[] data) throws IOException {
		if (uploadDir == null) {
			uploadDir = Files.createTempDirectory("backend-upload").toFile();
			uploadDir.deleteOnExit();
		}
		String name = System.currentTimeMillis() + "_" + UPLOADS.incrementAndGet() + ".jpg";
		File f = new File(uploadDir, name);
		f.deleteOnExit();
		try (OutputStream o = new FileOutputStream(f)) {
			o.write(data);
		}
		return "upload/" + name;
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath().substring(1);
			if ("POST".equals(ex.getRequestMethod())) {
				Method m = methods.get(path);
				Object answer;
				if (m == null) {
					answer = Store.fail("未知方法");
				} else {
					Form f = Form.parse(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8));
					try {
						synchronized (Store.get()) {
							answer = m.invoke(null, f);
						}
					} catch (InvocationTargetException e) {
						e.getCause().printStackTrace();
						answer = Store.fail("服务器错误");
					}
				}
				String json = answer instanceof String ? (String) answer : GSON.toJson(answer);
				send(ex, 200, "application/json; charset=UTF-8", json.getBytes(StandardCharsets.UTF_8));
			} else {
				byte[] data = null;
				String p = URLDecoder.decode(path, "UTF-8");
				if (!p.contains("..")) {
					if (p.startsWith("upload/")) {
						File f = uploadDir == null ? null : new File(uploadDir, p.substring(7));
						if (f != null && f.isFile()) {
							data = Files.readAllBytes(f.toPath());
						}
					} else {
						InputStream in = Backend.class.getResourceAsStream("/backend/" + p);
						if (in != null) {
							try (InputStream i = in) {
								data = readAll(i);
							}
						}
					}
				}
				if (data == null) {
					send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
				} else {
					String type = p.endsWith(".png") ? "image/png" : p.endsWith(".apk")
							? "application/vnd.android.package-archive" : "image/jpeg";
					send(ex, 200, type, data);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", new byte[0]);
		} finally {
			ex.close();
		}
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		if (body.length > 0) {
			ex.getResponseBody().write(body);
		}
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0; ) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}
}
