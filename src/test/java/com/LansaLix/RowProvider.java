/*
 * Content provider for tests: subclasses supply row(selectionArgs), and query returns it as the
 * one row of a MatrixCursor whose columns are the projection. Inserts, updates and deletes change
 * nothing.
 */
package com.LansaLix;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

/**
 * Another app's content provider whose every query answers one row of the asked columns.
 */
public abstract class RowProvider extends ContentProvider {

	protected abstract Object[] row(String[] selectionArgs);

	public boolean onCreate() {
		return true;
	}

	public Cursor query(Uri u, String[] projection, String s, String[] selectionArgs, String o) {
		// The row must hold one value per projected column, or addRow throws.
		MatrixCursor c = new MatrixCursor(projection);
		c.addRow(row(selectionArgs));
		return c;
	}

	public String getType(Uri u) {
		return null;
	}

	public Uri insert(Uri u, ContentValues v) {
		return null;
	}

	public int delete(Uri u, String s, String[] a) {
		return 0;
	}

	public int update(Uri u, ContentValues v, String s, String[] a) {
		return 0;
	}
}
