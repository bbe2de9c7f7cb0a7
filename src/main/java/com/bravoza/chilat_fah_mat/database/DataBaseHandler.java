/*
 * Opens a SQLite database that ships prebuilt in the app's assets instead of being built by schema
 * code. createDataBase copies the asset byte for byte to the app's database path, and openDataBase
 * then opens that copy read-write, so createDataBase must run first. close shuts the handle
 * openDataBase made as well as the helper's own.
 */
package com.bravoza.chilat_fah_mat.database;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DataBaseHandler extends SQLiteOpenHelper {
	// The database bundled in assets, copied to the app's database path on first run
	private static final String DB_NAME = "posts.db";
	private final Context context;
	private SQLiteDatabase dataBase;

	public DataBaseHandler(Context context) {
		super(context, DB_NAME, null, 1);
		this.context = context;
	}

	public void createDataBase() throws IOException {
		File dbFile = context.getDatabasePath(DB_NAME);
		// An existing file is kept as it is, so changes made on the device survive later starts
		// and a newer asset is never copied over it.
		if (dbFile.exists())
			return;
		dbFile.getParentFile().mkdirs();
		InputStream input = context.getAssets().open(DB_NAME);
		OutputStream output = new FileOutputStream(dbFile);
		byte[] buffer = new byte[1024];
		int length;
		while ((length = input.read(buffer)) > 0) {
			output.write(buffer, 0, length);
		}
		output.flush();
		output.close();
		input.close();
	}

	public void openDataBase() throws SQLException {
		dataBase = SQLiteDatabase.openDatabase(context.getDatabasePath(DB_NAME).getPath(), null,
				SQLiteDatabase.OPEN_READWRITE);
	}

	@Override
	public synchronized void close() {
		if (dataBase != null)
			dataBase.close();
		super.close();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
