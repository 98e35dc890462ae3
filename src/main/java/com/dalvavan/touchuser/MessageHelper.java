/*
 * Talks to the app's HTTP server for every sync and every send. Each request goes through call,
 * which posts a UTF-8 form to the configured address and parses the answer into rows. The public
 * methods turn an IOException into null or -1, and callers on the sync threads branch on that.
 * reportPosition also records when it last reached the server, which reportDue checks.
 */
package com.dalvavan.touchuser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's client of its server. Requests are forms; answers are rows of tab-separated,
 * URL-encoded fields. The server's address is the "servidor" setting, by default this machine.
 */
public class MessageHelper {
	public static final String DEFAULT_SERVER = "http://127.0.0.1:8400";
	/** Unless forced (AppState.forceSync), the map reports its position at most this often. */
	static final long REPORT_INTERVAL = 60000;
	/**
	 * Time in milliseconds of the last successful report; 0 makes reportDue true.
	 */
	static long lastReport = 0;

	/** Forgets the last position report, so that the next map sync reports again. */
	public static void reset() {
		lastReport = 0;
	}

	/**
	 * Example: after a report at 10000 ms, the next one is due from 70000 ms on.
	 */
	static boolean reportDue() {
		return System.currentTimeMillis() - lastReport >= REPORT_INTERVAL;
	}

	private static String ownName() {
		return (String) DataHelper.getUserData().get(0);
	}

	static List<String[]> call(String path, String... params) throws IOException {
		String server = DataHelper.getSetting("servidor", "estado");
		StringBuilder form = new StringBuilder();
		// params alternate name and value, and a null value is sent empty. Example: ("user", "a
		// b") gives user=a+b.
		for (int i = 0; i < params.length; i += 2) {
			form.append(i == 0 ? "" : "&").append(params[i]).append('=')
					.append(URLEncoder.encode(params[i + 1] == null ? "" : params[i + 1], "UTF-8"));
		}
		HttpURLConnection connection = (HttpURLConnection) new URL(
				("0".equals(server) ? DEFAULT_SERVER : server) + path).openConnection();
		try {
			connection.setConnectTimeout(5000);
			connection.setReadTimeout(10000);
			connection.setDoOutput(true);
			OutputStream out = connection.getOutputStream();
			out.write(form.toString().getBytes("UTF-8"));
			out.close();
			// Any other status becomes an IOException, so callers treat it as unreachable.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + connection.getResponseCode());
			}
			List<String[]> rows = new ArrayList<String[]>();
			BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
			for (String line = in.readLine(); line != null; line = in.readLine()) {
				// Limit -1 keeps empty trailing fields, so the row length stays the field count:
				// "a", tab, tab gives three fields.
				String[] row = line.split("\t", -1);
				for (int i = 0; i < row.length; i++) {
					row[i] = URLDecoder.decode(row[i], "UTF-8");
				}
				rows.add(row);
			}
			in.close();
			return rows;
		} finally {
			connection.disconnect();
		}
	}

	/**
	 * Reports the own name, position and filters; gives the users in range (name, latitude,
	 * longitude, km, last report), or null when the server can't be reached.
	 */
	public static List<String[]> reportPosition(String latitude, String longitude) {
		List profile = DataHelper.getUserData();
		try {
			List<String[]> users = call("/position", "name", (String) profile.get(0), "lat", latitude,
					"lon", longitude, "distance", (String) profile.get(1), "time", (String) profile.get(2));
			// Set only after a successful call, so a failed report stays due.
			lastReport = System.currentTimeMillis();
			return users;
		} catch (IOException e) {
			return null;
		}
	}

	/** Sends a message ("All" for a public one), with the photo if any; the server's reply, or null. */
	public static String sendMessage(String recipient, String text, String photoBase64) {
		try {
			List<String[]> reply = call("/send", "from", ownName(), "to", recipient, "text", text, "photo", photoBase64);
			// The first field of the first row is the reply shown to the user. An empty answer
			// gives "", which still counts as sent.
			return reply.isEmpty() ? "" : reply.get(0)[0];
		} catch (IOException e) {
			return null;
		}
	}

	/** Fetches the private or public messages into the store; how many are new, or -1 when unreachable. */
	public static int fetchMessages(boolean publicOnes) {
		try {
			// The count comes from storeMessages: ids not stored before that came from other
			// senders.
			return DataHelper.storeMessages(call(publicOnes ? "/public" : "/messages", "user", ownName()));
		} catch (IOException e) {
			return -1;
		}
	}

	/** Deletes the message on the server, off the main thread; the server deletes only the sender's own. */
	public static void deleteRemoteMessage(final String id) {
		new Thread() {
			public void run() {
				try {
					call("/delete", "id", id, "user", ownName());
				} catch (IOException e) {
					// Unreachable: the message stays on the server; the local copy is deleted already.
				}
			}
		}.start();
	}
}
