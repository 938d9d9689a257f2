/*
 * Keeps one SQLite database: createDataBase builds it once from a bundled SQL script, and
 * openDataBase then opens it read-write for the other methods. Those methods read single rows
 * through cursors left on their first row, and write columns of rows that already exist. The order
 * create, then open, is required: db stays null until openDataBase runs, and that open does not
 * create a missing file. Rows are only updated, never inserted, so a level must already be in the
 * script's levels table before its progress can be saved.
 */
package com.telleria.ballsrider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Scanner;

/**
 * The player's settings and the progress of packages 0 to 5, kept in one SQLite database whose
 * schema and first rows ship as assets/db/ballsrider.sql.
 */
public class DBAdapter {
	private static final String DB_NAME = "ballsrider.db";
	private static final String DB_SCRIPT = "db/ballsrider.sql";

	private Context context;
	private SQLiteDatabase db;

	public DBAdapter(Context _context) {
		context = _context;
	}

	// Creates the database from the script when it does not exist yet.
	public void createDataBase() throws IOException {
		File file = context.getDatabasePath(DB_NAME);
		if (file.exists())
			return;
		file.getParentFile().mkdirs();
		InputStream inputStream = context.getAssets().open(DB_SCRIPT);
		// The \A delimiter matches only at the start of input, so next() returns the whole script
		// as one token.
		String script = new Scanner(inputStream, "UTF-8").useDelimiter("\\A").next();
		inputStream.close();
		SQLiteDatabase newDb = SQLiteDatabase.openOrCreateDatabase(file, null);
		boolean created = false;
		try {
			newDb.beginTransaction();
			// All statements run in one transaction. An exception leaves it unmarked, so
			// endTransaction rolls everything back before the file is deleted below.
			for (String statement : script.split(";")) {
				if (statement.trim().length() > 0)
					newDb.execSQL(statement);
			}
			newDb.setTransactionSuccessful();
			created = true;
		} finally {
			newDb.endTransaction();
			newDb.close();
			// a database left without its rows would be taken as made at the next start
			if (!created)
				context.deleteDatabase(DB_NAME);
		}
	}

	public void openDataBase() {
		db = SQLiteDatabase.openDatabase(context.getDatabasePath(DB_NAME).getPath(), null, SQLiteDatabase.OPEN_READWRITE);
	}

	// The row with that _id, the cursor already on it.
	public Cursor getRecord(String _table, long _id, String[] _columns) {
		Cursor c = db.query(_table, _columns, "_id = ?", new String[] { Long.toString(_id) }, null, null, null);
		// With no matching row, moveToFirst returns false and the cursor has no current row. The
		// caller owns the returned cursor and must close it.
		c.moveToFirst();
		return c;
	}

	// The progress row of one level, the cursor already on it.
	public Cursor getLevel(int _package, int _level, String[] _columns) {
		Cursor c = db.query("levels", _columns, "package = ? AND level = ?",
				new String[] { Integer.toString(_package), Integer.toString(_level) }, null, null, null);
		c.moveToFirst();
		return c;
	}

	public void updateRecord(String _table, long _id, String _column, int _value) {
		ContentValues values = new ContentValues();
		values.put(_column, _value);
		db.update(_table, values, "_id = ?", new String[] { Long.toString(_id) });
	}

	// _stats holds {wood, paper, steel, active}.
	public void updateLevel(int _package, int _level, int[] _stats) {
		ContentValues values = new ContentValues();
		values.put("check_wood", _stats[0]);
		values.put("check_paper", _stats[1]);
		values.put("check_steel", _stats[2]);
		values.put("active", _stats[3]);
		db.update("levels", values, "package = ? AND level = ?",
				new String[] { Integer.toString(_package), Integer.toString(_level) });
	}
}
