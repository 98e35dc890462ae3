/*
 * Stand-in for the app's server, which can't be had here: a small working replacement on the JDK's
 * HTTP server, with its data in memory. It keeps each user's name, position and time of last report,
 * answers a position report with the users within the reporter's distance (km) and time (minutes)
 * filters, stores messages (to a user, or to "All" for public ones) with text and an optional
 * Base64 photo, lists a user's private messages and the public ones, and deletes a message only for
 * its sender. Requests are forms; answers are rows of tab-separated, URL-encoded fields.
 * Start it with: java -cp target/classes touchserver.TouchServer [port]
 */
package touchserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class TouchServer {
	private static final double EARTH_RADIUS_KM = 6371.0;

	private static final class User {
		double latitude, longitude;
		long seen;
	}

	private static final class Message {
		long id, time;
		String from, to, text, photo;
	}

	private final Map<String, User> users = new LinkedHashMap<>();
	private final List<Message> messages = new ArrayList<>();
	private long nextId = 1;
	private final HttpServer http;

	public TouchServer(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", this::handle);
		http.start();
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8400;
		new TouchServer(port);
		System.out.println("server stand-in listening on http://127.0.0.1:" + port);
	}

	private void handle(HttpExchange exchange) throws IOException {
		Map<String, String> form = form(exchange.getRequestBody());
		String answer;
		synchronized (this) {
			switch (exchange.getRequestURI().getPath()) {
			case "/position": answer = position(form); break;
			case "/send": answer = send(form); break;
			case "/messages": answer = list(form.get("user")); break;
			case "/public": answer = list(null); break;
			case "/delete": answer = delete(form); break;
			default: answer = null;
			}
		}
		byte[] body = answer == null ? new byte[0] : answer.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(answer == null ? 404 : 200, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private static Map<String, String> form(InputStream in) throws IOException {
		Map<String, String> form = new HashMap<>();
		for (String pair : new String(in.readAllBytes(), StandardCharsets.UTF_8).split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				form.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return form;
	}

	private static double number(String text) {
		try {
			return Double.parseDouble(text);
		} catch (RuntimeException e) {
			return 0;
		}
	}

	private static String row(Object... fields) {
		StringBuilder line = new StringBuilder();
		for (Object field : fields) {
			line.append(line.length() == 0 ? "" : "\t").append(URLEncoder.encode(String.valueOf(field), StandardCharsets.UTF_8));
		}
		return line.append('\n').toString();
	}

	private static double kilometres(User a, User b) {
		double dLat = Math.toRadians(b.latitude - a.latitude);
		double dLon = Math.toRadians(b.longitude - a.longitude);
		double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(a.latitude))
				* Math.cos(Math.toRadians(b.latitude)) * Math.pow(Math.sin(dLon / 2), 2);
		return 2 * EARTH_RADIUS_KM * Math.asin(Math.min(1, Math.sqrt(h)));
	}

	/** Stores the reporter's position, then lists the other users in its filters. */
	private String position(Map<String, String> form) {
		long now = System.currentTimeMillis();
		User me = users.computeIfAbsent(form.get("name"), name -> new User());
		me.latitude = number(form.get("lat"));
		me.longitude = number(form.get("lon"));
		me.seen = now;
		double maxKm = number(form.get("distance"));
		double maxAge = number(form.get("time")) * 60000;
		StringBuilder answer = new StringBuilder();
		for (Map.Entry<String, User> entry : users.entrySet()) {
			User other = entry.getValue();
			double km = kilometres(me, other);
			if (other != me && km <= maxKm && now - other.seen <= maxAge) {
				answer.append(row(entry.getKey(), other.latitude, other.longitude, Math.round(km * 10) / 10.0, other.seen));
			}
		}
		return answer.toString();
	}

	private String send(Map<String, String> form) {
		Message message = new Message();
		message.id = nextId++;
		message.time = System.currentTimeMillis();
		message.from = form.getOrDefault("from", "");
		message.to = form.getOrDefault("to", "");
		message.text = form.getOrDefault("text", "");
		message.photo = form.getOrDefault("photo", "");
		messages.add(message);
		return "Message sent.";
	}

	/** A user's private messages (to or from them), or with no user the public ones. */
	private String list(String user) {
		StringBuilder answer = new StringBuilder();
		for (Message m : messages) {
			boolean wanted = user == null ? m.to.equals("All")
					: !m.to.equals("All") && (m.to.equals(user) || m.from.equals(user));
			if (wanted) {
				answer.append(row(m.id, m.from, m.to, m.time, m.text, m.photo));
			}
		}
		return answer.toString();
	}

	private String delete(Map<String, String> form) {
		for (Iterator<Message> it = messages.iterator(); it.hasNext();) {
			Message m = it.next();
			if (String.valueOf(m.id).equals(form.get("id")) && m.from.equals(form.get("user"))) {
				it.remove();
				return "1";
			}
		}
		return "0";
	}
}
