/*
 * Opens the bundled SQLite database through DataBaseHandler and answers the app's queries on the
 * post and category tables, whose names come from Variables. Construction creates and opens the
 * database through the handler, but the queries use the database field, which only open() assigns,
 * so open() must be called before any query and closeDatabase() afterwards. Each cursor is
 * returned already moved to its first row, and the caller must close it.
 */
package com.bravoza.chilat_fah_mat.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.io.IOException;

public class DAO {
	// Database fields
	private SQLiteDatabase database;
	private DataBaseHandler dbHandler;

	public DAO(Context context) {
		dbHandler = new DataBaseHandler(context);
		try {
			dbHandler.createDataBase();
		} catch (IOException e) {
			// An IOException during creation is turned into an unchecked Error, so a failed copy
			// stops the app instead of leaving a DAO with no database.
			throw new Error("Unable to create database");
		}
		try {
			dbHandler.openDataBase();
		} catch (SQLException sqle) {
			throw sqle;
		}
	}

	/**
	 * 
	 * @return Cursor Object of Favorite Posts
	 */
	public Cursor getFavoritePosts() {
		Cursor cursor = null;
		// Favorites are the rows whose po_favorite is 1, joined to their category and sorted by
		// po_audio.
		String selectQuery = "SELECT * FROM " + Variables.TABLE_POSTS + " JOIN " + Variables.TABLE_CATEGORIES + " ON "
				+ Variables.POST_CATEGORY + " = " + Variables.CATEGORY_ID
				+ " WHERE po_favorite = 1 ORDER BY po_audio ASC";
		cursor = database.rawQuery(selectQuery, null);
		cursor.moveToFirst();
		return cursor;
	}

	public Cursor getCategoryPosts(String categoryID) {
		Cursor cursor = null;
		String selectQuery = "SELECT * FROM " + Variables.TABLE_POSTS + " JOIN " + Variables.TABLE_CATEGORIES + " ON "
				+ Variables.POST_CATEGORY + " = " + Variables.CATEGORY_ID + " WHERE po_category = ?";
		// The id is bound as a parameter instead of being concatenated into the SQL.
		cursor = database.rawQuery(selectQuery, new String[] { String.valueOf(categoryID) });
		cursor.moveToFirst();
		return cursor;
	}

	/**
	 * 
	 * @return all categories list
	 */
	public Cursor getAllCategories() {
		Cursor cursor = null;
		// The inner join drops categories that have no posts, and grouping by name gives one row
		// per category with its post count under "count"; a category with three posts yields a
		// single row with count 3.
		String selectQuery = "SELECT *, COUNT(" + Variables.POST_CATEGORY + ") AS count FROM " + Variables.TABLE_CATEGORIES + " JOIN " + Variables.TABLE_POSTS + " ON " + Variables.CATEGORY_ID + " = "
				+ Variables.POST_CATEGORY + " GROUP BY  " + Variables.CATEGORY_NAME + " ORDER BY  " + Variables.CATEGORY_ID + " ASC";
		cursor = database.rawQuery(selectQuery, null);
		cursor.moveToFirst();
		return cursor;
	}

	public Integer getPostsCount() {
		Cursor cursor = null;
		// COUNT of a column skips NULLs, so posts whose po_description is NULL are not counted.
		String selectQuery = "SELECT COUNT(" + Variables.POST_DESCRIPTION + ") AS " + Variables.KEY_COUNT + " FROM " + Variables.TABLE_POSTS;
		cursor = database.rawQuery(selectQuery, null);
		cursor.moveToFirst();
		Integer count = cursor.getInt(cursor.getColumnIndex(Variables.KEY_COUNT));
		cursor.close();
		return count;
	}

	/**
	 * Sets po_favorite to the given value for the post with this id and returns how many rows
	 * changed, 0 when no post has that id.
	 */
	public int addOrRemoveFavorites(String id, String value) {
		ContentValues values = new ContentValues();
		values.put(Variables.POST_FAVORITE, value);
		// updating row
		return database.update(Variables.TABLE_POSTS, values, Variables.POST_ID + "=?", new String[] { id });
	}

	public void open() throws SQLException {
		database = dbHandler.getReadableDatabase();
	}

	public void closeDatabase() {
		dbHandler.close();
	}
}
