/*
 * Keeps settings, the users in range and the messages in one SQLite database, behind static
 * synchronized methods that the screens, the sync threads and the notification service all share.
 * Every public call reaches openDatabase first, which needs the context set by init and creates
 * any missing table. The sync code feeds server rows into storeUsers and storeMessages. The
 * screens read them back through loadPoints, getUserData and the message loaders, which also put
 * the decoded photos into AppState.
 */
package com.dalvavan.touchuser;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * The app's SQLite store. Every call opens the database when it is closed. "estado", "dog" and
 * "blacklist" hold (key, value) rows; "users" the users in range from the last sync; "messages"
 * the private and public messages (public ones go to "All").
 */
public class DataHelper {
	/**
	 * The first three names are the (key, value) tables: createTables builds those by index, and
	 * upgradeDatabase drops every name listed here.
	 */
	private static final String[] TABLES = { "estado", "dog", "blacklist", "users", "messages" };
	private static Context context;
	private static SQLiteDatabase db;

	/**
	 * Closes any open handle first, so the next call reopens the database through the new context.
	 */
	static synchronized void init(Context appContext) {
		closeDatabase();
		context = appContext;
	}

	public static synchronized void openDatabase() {
		if (db == null || !db.isOpen()) {
			// Runs createTables on every reopen; IF NOT EXISTS only adds tables that are missing
			// and keeps the data.
			db = context.openOrCreateDatabase("touchuser.db", Context.MODE_PRIVATE, null);
			createTables();
		}
	}

	public static synchronized void closeDatabase() {
		if (db != null) {
			db.close();
			db = null;
		}
	}

	private static void createTables() {
		for (int i = 0; i < 3; i++) {
			db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLES[i] + " (key TEXT, value TEXT)");
		}
		db.execSQL("CREATE TABLE IF NOT EXISTS users (_id INTEGER PRIMARY KEY, name TEXT, distance TEXT,"
				+ " seen TEXT, moved TEXT, latitude TEXT, longitude TEXT)");
		db.execSQL("CREATE TABLE IF NOT EXISTS messages (_id INTEGER PRIMARY KEY, sender TEXT, recipient TEXT,"
				+ " time TEXT, text TEXT, photo TEXT, deleted INTEGER DEFAULT 0)");
	}

	/** Lays the schema anew: every table is emptied. */
	public static synchronized void upgradeDatabase() {
		openDatabase();
		for (String table : TABLES) {
			db.execSQL("DROP TABLE IF EXISTS " + table);
		}
		createTables();
	}

	/** The value stored under key, or "0" when none was ever written. */
	public static synchronized String getSetting(String key, String table) {
		openDatabase();
		// The table name goes into the SQL text, so callers pass one of TABLES; the key is bound
		// as an argument. If several rows share a key, moveToFirst takes whichever row the query
		// returns first.
		Cursor cursor = db.rawQuery("SELECT value FROM " + table + " WHERE key = ?", new String[] { key });
		try {
			return cursor.moveToFirst() ? cursor.getString(0) : "0";
		} finally {
			cursor.close();
		}
	}

	/**
	 * Deleting first keeps one row per key, so getSetting sees the latest value; insertEntry alone
	 * would add a second row beside the old one.
	 */
	public static synchronized void putSetting(String key, String value, String table) {
		openDatabase();
		db.delete(table, "key = ?", new String[] { key });
		insertEntry(key, value, table);
	}

	public static synchronized void insertEntry(String key, String value, String table) {
		openDatabase();
		ContentValues row = new ContentValues();
		row.put("key", key);
		row.put("value", value);
		db.insert(table, null, row);
	}

	/**
	 * Removes only the rows that match both key and value, so one blocked sender can leave the
	 * "userblock" list while the others stay.
	 */
	public static synchronized void removeEntry(String key, String value, String table) {
		openDatabase();
		db.delete(table, "key = ? AND value = ?", new String[] { key, value });
	}

	/** The own profile: user name, distance filter (km), time filter (minutes). */
	public static List getUserData() {
		// Each entry is "0" until it is set, so an unset user name reads as the string "0", not
		// null.
		return Arrays.asList(getSetting("usuario", "estado"), getSetting("distancia", "estado"),
				getSetting("tiempo", "estado"));
	}

	/**
	 * Not synchronized itself: it is called only from the synchronized methods below. Each row
	 * holds every column as a string, in table order, sorted by _id.
	 */
	private static List<List<String>> rows(String where, String[] args) {
		openDatabase();
		List<List<String>> rows = new ArrayList<List<String>>();
		Cursor cursor = db.query("users", null, where, args, null, null, "_id");
		try {
			while (cursor.moveToNext()) {
				List<String> row = new ArrayList<String>();
				for (int i = 0; i < cursor.getColumnCount(); i++) {
					row.add(cursor.getString(i));
				}
				rows.add(row);
			}
		} finally {
			cursor.close();
		}
		return rows;
	}

	/** All users in range: rows of _id, name, distance, seen, moved, latitude, longitude. */
	public static synchronized List loadPoints() {
		return rows(null, null);
	}

	/** One user's row as loadPoints gives it, or null when the user is not in range. */
	public static synchronized List getUserData(String name) {
		List<List<String>> rows = rows("name = ?", new String[] { name });
		return rows.isEmpty() ? null : rows.get(0);
	}

	/**
	 * Replaces the users in range with the server's (name, latitude, longitude, km, last report);
	 * true when one of them is new or has moved since the last sync.
	 */
	public static synchronized boolean storeUsers(List<String[]> users) {
		HashMap<String, String> before = new HashMap<String, String>();
		for (List<String> row : rows(null, null)) {
			before.put(row.get(1), row.get(5) + "," + row.get(6));
		}
		boolean news = false;
		db.delete("users", null, null);
		for (String[] user : users) {
			// A name that was missing before gets null from the map, so it counts as moved.
			// Example: before holds "40.1,-3.7" for a name and the server sends 40.1 and -3.7
			// again, so the strings match and moved is "0"; any textual change, even "40.10",
			// marks it "1". Every call empties the table first, so a user the server no longer
			// lists is gone.
			boolean moved = !(user[1] + "," + user[2]).equals(before.get(user[0]));
			news |= moved;
			ContentValues row = new ContentValues();
			row.put("name", user[0]);
			row.put("latitude", user[1]);
			row.put("longitude", user[2]);
			row.put("distance", user[3]);
			row.put("seen", user[4]);
			row.put("moved", moved ? "1" : "0");
			db.insert("users", null, row);
		}
		return news;
	}

	/**
	 * Stores the server's messages (id, sender, recipient, time, text, photo) that are not stored yet;
	 * returns how many of them came from someone else.
	 */
	public static synchronized int storeMessages(List<String[]> messages) {
		openDatabase();
		String me = getSetting("usuario", "estado");
		int news = 0;
		for (String[] message : messages) {
			// Duplicates are detected by server id. A row marked deleted still counts, so a
			// message deleted here is never stored again.
			if (DatabaseUtils.queryNumEntries(db, "messages", "_id = ?", new String[] { message[0] }) == 0) {
				ContentValues row = new ContentValues();
				row.put("_id", message[0]);
				row.put("sender", message[1]);
				row.put("recipient", message[2]);
				row.put("time", message[3]);
				row.put("text", message[4]);
				row.put("photo", message[5]);
				db.insert("messages", null, row);
				// Only messages from others count. Example: three unseen ids, one of them sent
				// under the own user name, give 2.
				news += message[1].equals(me) ? 0 : 1;
			}
		}
		return news;
	}

	/**
	 * The stored messages newest first, without deleted ones and blocked senders, as rows of "line1"
	 * text, "line2" sender, "line4" id; their photos go to photos in the same order.
	 */
	private static ArrayList loadMessages(boolean publicOnes) {
		openDatabase();
		// Public rows are those addressed to "All"; private rows are all the others. Senders
		// stored under "userblock" in blacklist are left out.
		Cursor cursor = db.rawQuery("SELECT _id, sender, text, photo FROM messages WHERE deleted = 0 AND "
				+ (publicOnes ? "recipient = ?" : "recipient <> ?")
				+ " AND sender NOT IN (SELECT value FROM blacklist WHERE key = 'userblock') ORDER BY _id DESC",
				new String[] { "All" });
		ArrayList<HashMap<String, String>> items = new ArrayList<HashMap<String, String>>();
		// The array is sized to the row count and indexed by items.size() before each add, so
		// photos[i] belongs to items.get(i). Rows without a photo leave null.
		Bitmap[] photos = new Bitmap[cursor.getCount()];
		try {
			while (cursor.moveToNext()) {
				HashMap<String, String> item = new HashMap<String, String>();
				item.put("line1", cursor.getString(2));
				item.put("line2", cursor.getString(1));
				item.put("line4", cursor.getString(0));
				String photo = cursor.getString(3);
				if (photo != null && photo.length() > 0) {
					byte[] jpeg = Base64.decode(photo, Base64.DEFAULT);
					photos[items.size()] = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
				}
				items.add(item);
			}
		} finally {
			cursor.close();
		}
		// Each load swaps the matching AppState array, so an adapter must be built after the load
		// to get photos that match its rows.
		if (publicOnes) {
			AppState.publicMessagePhotos = photos;
		} else {
			AppState.messagePhotos = photos;
		}
		return items;
	}

	public static synchronized ArrayList getMessages() {
		return loadMessages(false);
	}

	public static synchronized ArrayList getPublicMessages() {
		return loadMessages(true);
	}

	/** Deleted messages stay marked, so that the next sync does not bring them back. */
	public static synchronized void deleteMessage(String id) {
		openDatabase();
		ContentValues row = new ContentValues();
		row.put("deleted", 1);
		db.update("messages", row, "_id = ?", new String[] { id });
	}

	/**
	 * Public and private messages share one table, so the same marking serves both.
	 */
	public static void deletePublicMessage(String id) {
		deleteMessage(id);
	}
}
