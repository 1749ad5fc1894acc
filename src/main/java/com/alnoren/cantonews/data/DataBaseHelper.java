package com.alnoren.cantonews.data;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * The dictionary database. On the first start mytable is built from the asset dictionary.txt, one
 * entry a line: chinese, jyutping and english separated by tabs, the English senses by '/'.
 */
public class DataBaseHelper {

	private static final String DB_NAME = "dictionary.db";
	private static final String DICTIONARY_ASSET = "dictionary.txt";

	private Context context;
	private SQLiteDatabase db;

	public DataBaseHelper(Context context) {
		this.context = context;
	}

	/**
	 * Builds the table in one transaction and marks it with version 1, so a build that fails is
	 * rolled back and tried again on the next start.
	 */
	public void createDataBase() throws IOException {
		SQLiteDatabase created = context.openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null);
		try {
			if (created.getVersion() == 0) {
				created.beginTransaction();
				try {
					created.execSQL("CREATE TABLE mytable (chinese TEXT, jyutping TEXT, english TEXT, "
							+ "term_len INTEGER, chinese_first_char TEXT)");
					BufferedReader in = new BufferedReader(new InputStreamReader(
							context.getAssets().open(DICTIONARY_ASSET), "UTF-8"));
					String line;
					while ((line = in.readLine()) != null) {
						String[] entry = line.split("\t");
						created.execSQL("INSERT INTO mytable VALUES (?, ?, ?, ?, ?)", new Object[] {
								entry[0], entry[1], entry[2], entry[0].length(), entry[0].substring(0, 1) });
					}
					in.close();
					created.setVersion(1);
					created.setTransactionSuccessful();
				} finally {
					created.endTransaction();
				}
			}
		} finally {
			created.close();
		}
	}

	public void openDataBase() throws SQLException {
		db = SQLiteDatabase.openDatabase(context.getDatabasePath(DB_NAME).getPath(), null,
				SQLiteDatabase.OPEN_READONLY);
	}

	public SQLiteDatabase getDB() {
		return db;
	}

}
