/*
 * Manages one shared SQLite database that ships prebuilt in the app assets and is copied into the
 * app's databases directory the first time the helper is built. Callers get the instance through
 * getOrCreate. They then insert chat messages, group names and users, and read them back as lists,
 * counts or open cursors. Chat history reads cover only the last seven days, measured against the
 * time_milisecond value that each message insert stamps from the system clock. All work runs on
 * the caller's thread.
 */
package com.pelreria.core4voip.activity;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public final class ChatDatabase extends SQLiteOpenHelper {

	private SQLiteDatabase database;
	/**
	 * Directory path ending in a slash. The constructor sets it before databaseExists and
	 * copyDatabaseFromAssets read it.
	 */
	private static String filePath = "";
	private static ChatDatabase instance = null;

	/**
	 * Returns null until getOrCreate has run, and again after closeInstance.
	 */
	public static ChatDatabase getInstance() {
		return instance;
	}

	/**
	 * Builds the helper on the first call only. Later calls return the same instance and ignore
	 * their context.
	 */
	public static ChatDatabase getOrCreate(Context context) {
		if (instance == null) {
			instance = new ChatDatabase(context);
		}
		return instance;
	}

	/**
	 * Clears the reference after closing, so the next getOrCreate builds a fresh helper and
	 * repeats the existence check and copy.
	 */
	public static void closeInstance() {
		if (instance != null) {
			instance.close();
			instance = null;
		}
	}

	private ChatDatabase(Context context) {
		super(context, "c4v_xtreme_lifen", null, 1);
		// SDK_INT is an int widened to double for this test. API level 5 and above take the
		// dataDir branch, and levels 1 to 4 use the fixed /data/data path.
		if (Build.VERSION.SDK_INT >= 4.2) {
			ChatDatabase.filePath = String.valueOf(context.getApplicationInfo().dataDir)
					+ "/databases/";
		} else {
			ChatDatabase.filePath = "/data/data/" + context.getPackageName() + "/databases/";
		}

		// the prebuilt database ships in the assets and is copied on first use
		if (!ChatDatabase.databaseExists()) {
			// Makes the helper create the database file, and with it the databases directory, so
			// the FileOutputStream in the copy has somewhere to write. The copy then overwrites
			// that file with the asset.
			getReadableDatabase();
			ChatDatabase.copyDatabaseFromAssets(context);
		}

	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Creates no tables; every table the queries use comes from the copied asset file.
		System.out.println("Database created.");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Runs only when the constructor's version rises above the stored one. It drops the table
		// named like the database, then calls onCreate, which recreates nothing.
		db.execSQL("DROP TABLE IF EXISTS c4v_xtreme_lifen");
		onCreate(db);
	}

	/**
	 * Counts the file as present only if it opens read-only. Any SQLiteException, such as a
	 * missing file, gives false, and the handle is closed in finally either way.
	 */
	private static boolean databaseExists() {
		SQLiteDatabase checkDB = null;

		try {
			checkDB = SQLiteDatabase
					.openDatabase(ChatDatabase.filePath + "c4v_xtreme_lifen", null, SQLiteDatabase.OPEN_READONLY);
		} catch (SQLiteException e) {
			e.printStackTrace();
			return false;
		} finally {
			if (checkDB != null) {
				checkDB.close();
			}
		}
		return true;
	}

	/**
	 * Streams the asset in 1024-byte chunks until read returns -1. Any failure is printed and
	 * swallowed, so the constructor completes even after a failed copy. The finally block closes
	 * both streams again and ignores errors from those closes.
	 */
	private static void copyDatabaseFromAssets(Context context) {
		InputStream dataInputStream = null;
		OutputStream dataOutputStream = null;
		String filepath = ChatDatabase.filePath + "c4v_xtreme_lifen";

		try {
			dataInputStream = context.getAssets().open("c4v_xtreme_lifen");
			dataOutputStream = new FileOutputStream(filepath);

			byte[] buffer = new byte[1024];
			int length;
			while (true) {
				length = dataInputStream.read(buffer, 0, buffer.length);
				if (length == -1) {
					break;
				}
				dataOutputStream.write(buffer, 0, length);
			}
			dataOutputStream.flush();
			dataOutputStream.close();
			dataInputStream.close();
		} catch (Throwable e) {
			e.printStackTrace();
		} finally {
			try {
				if (dataOutputStream != null)
					dataOutputStream.close();
			} catch (Throwable e) {
			}

			try {
				if (dataInputStream != null)
					dataInputStream.close();
			} catch (Throwable e) {
			}
		}
	}

	@Override
	public synchronized void close() {
		if (database != null)
			database.close();
		super.close();
	}

	/**
	 * Stamps the current time in milliseconds into time_milisecond, which the history queries
	 * filter on; the time argument is stored as given. String.valueOf turns a null argument into
	 * the text "null", not SQL NULL. Parameter order differs from column order: group_jid is bound
	 * before group_name.
	 */
	public void insertChatMessage(String gName, String gJid, String senderName, String senderJid,
			String receiverName, String receiverJid, CharSequence message, String time,
			String message_type) {
		long t1 = System.currentTimeMillis();
		String sql = "INSERT INTO chat_history" + " (group_jid,group_name,sender_jid,"
				+ "sender_name,receiver_jid,receiver_name,message, time,time_milisecond,"
				+ "message_type) values" + " (?,?,?,?,?,?,?,?,?,?)";

		System.out.println("------------InsertQuery----------" + sql);

		SQLiteDatabase db = getReadableDatabase();
		db.execSQL(sql, new Object[] { String.valueOf(gJid), String.valueOf(gName),
				String.valueOf(senderJid), String.valueOf(senderName), String.valueOf(receiverJid),
				String.valueOf(receiverName), String.valueOf(message), String.valueOf(time),
				String.valueOf(t1), String.valueOf(message_type) });

	}

	/**
	 * Plain INSERT with the current milliseconds, so repeated calls add rows unless a constraint
	 * on group_name_list makes execSQL throw.
	 */
	public void insertGroupName(String gJid, String gName, String uName) {
		long t1 = System.currentTimeMillis();
		String sql = "INSERT INTO group_name_list (group_jid,group_name,user_name,time) values"
				+ " (?,?,?,?)";

		SQLiteDatabase db = getReadableDatabase();
		db.execSQL(sql, new Object[] { String.valueOf(gJid), String.valueOf(gName),
				String.valueOf(uName), String.valueOf(t1) });

	}

	public void insertUser(String user, String name) {
		// OR IGNORE skips, without throwing, a row that would break a constraint on
		// xtreme_userlist.
		String sql = "INSERT OR IGNORE INTO xtreme_userlist (user,name) VALUES " + " (?,?)";
		SQLiteDatabase db = getReadableDatabase();
		db.execSQL(sql, new Object[] { String.valueOf(user), String.valueOf(name) });
	}

	/**
	 * Returns 0 when the result has no row or no column; otherwise it returns the single COUNT(*)
	 * value.
	 */
	public int countUsers() {
		String sql = "SELECT COUNT(*) FROM xtreme_userlist";
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.rawQuery(sql, null);
		int count = 0;
		cursor.moveToFirst();
		if (cursor.getCount() > 0) {
			if (cursor.getColumnCount() > 0)
				count = cursor.getInt(0);
		}
		cursor.close();
		return count;
	}

	/**
	 * Returns the user column of each row in cursor order, or an empty list for an empty table.
	 */
	public List<String> getUsers() {
		List<String> users = new ArrayList<String>();

		String selectQuery = "SELECT user FROM xtreme_userlist";
		System.out.println("-------------selectQuery---------------" + selectQuery);

		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, null);
		if (cursor != null && cursor.getCount() > 0) {
			System.out.println("-------------selectQuery-result--------------");
			if (cursor.moveToFirst()) {
				do {
					System.out.println("-------------result--------------" + cursor.getString(0));
					users.add(cursor.getString(0));
				} while (cursor.moveToNext());
			}
		}
		cursor.deactivate();
		cursor.close();
		return users;
	}

	/**
	 * count(*) yields one row, so the loop reads a single value, which is boxed on return.
	 */
	public Integer countChatHistory() {
		String selectQuery = "SELECT count(*) FROM chat_history";
		System.out.println("=======count row======" + selectQuery);

		int count = 0;
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, null);
		if (cursor != null && cursor.getCount() > 0) {
			System.out.println("-------------selectQuery-result--------------");
			if (cursor.moveToFirst()) {
				do {
					System.out.println("-------------result--------------" + cursor.getString(0));
					count = cursor.getInt(0);
				} while (cursor.moveToNext());
			}
		}
		cursor.deactivate();
		cursor.close();
		return count;
	}

	/**
	 * Returns up to 20 of the sender's messages from the last seven days, newest first, after
	 * skipping counter rows. Counter 0 gives the newest 20, and counter 20 gives the next 20. The
	 * caller must close the cursor.
	 */
	public Cursor getChatHistoryBySender(String senderJid, int counter) {
		// 7 * 24 * 60 * 60 * 1000 = 604,800,000 ms. It is computed in int arithmetic, stays below
		// Integer.MAX_VALUE, and is then widened to long.
		long weekInMillis = (7 * 24 * 60 * 60 * 1000);
		long currentMillis = System.currentTimeMillis();
		long timePeriod = currentMillis - weekInMillis;

		// counter is joined into the SQL text as the LIMIT offset, while the sender and cutoff are
		// bound parameters.
		String selectQuery = "SELECT * FROM chat_history WHERE sender_jid = ?"
				+ " AND time_milisecond > ? ORDER BY time_milisecond DESC LIMIT "
				+ counter + ",20";

		System.out.println("====selectQuery====" + selectQuery);
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.rawQuery(selectQuery,
				new String[] { String.valueOf(senderJid), String.valueOf(timePeriod) });
		System.out.println("====result===" + cursor.getCount());
		return cursor;
	}

	/**
	 * Returns all of the group's messages from the last seven days, in no stated order, as a
	 * cursor the caller must close.
	 */
	public Cursor getChatHistoryByGroup(String groupJid) {

		long weekInMillis = (7 * 24 * 60 * 60 * 1000);
		long currentMillis = System.currentTimeMillis();
		long timePeriod = currentMillis - weekInMillis;

		String selectQuery = "SELECT * FROM chat_history WHERE group_jid = ?"
				+ " AND time_milisecond > ?";

		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.rawQuery(selectQuery,
				new String[] { String.valueOf(groupJid), String.valueOf(timePeriod) });
		System.out.println("-------------selectQuery---------------" + selectQuery);

		return cursor;
	}

	/**
	 * Returns one row per non-empty group_jid plus one per sender_jid among rows with an empty
	 * group_jid. UNION also drops rows that are identical in both halves. The caller must close
	 * the cursor.
	 */
	public Cursor getGroupConversations() {
		String selectQuery = "SELECT * FROM chat_history WHERE group_jid <> ''"
				+ " GROUP BY group_jid UNION\tSELECT * FROM chat_history"
				+ " WHERE group_jid = '' GROUP BY sender_jid";

		SQLiteDatabase db = getReadableDatabase();
		return db.rawQuery(selectQuery, null);
	}

	/**
	 * Columns are read by position from SELECT *, so id and name depend on the column order of
	 * group_name_list in the shipped schema. Returns an empty list when nothing matches.
	 */
	public ArrayList<GroupItem> getGroupNamesForUser(String uName) {
		String selectQuery = "SELECT * FROM group_name_list WHERE user_name = ?";
		SQLiteDatabase db = getReadableDatabase();
		ArrayList<GroupItem> groupNames = new ArrayList<GroupItem>();
		Cursor cursor = db.rawQuery(selectQuery, new String[] { String.valueOf(uName) });
		if (cursor != null && cursor.getCount() > 0) {
			if (cursor.moveToFirst()) {
				do {
					GroupItem item = new GroupItem();
					item.id = cursor.getString(1);
					item.name = cursor.getString(2);
					groupNames.add(item);
				} while (cursor.moveToNext());
			}
		}
		cursor.close();
		return groupNames;
	}

}
