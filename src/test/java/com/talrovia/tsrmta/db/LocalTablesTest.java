/*
 * Checks that the two local SQLite helpers keep one row per id, with a second insert under the
 * same id replacing the first, and that clearDb removes the queried rows. read() runs a
 * one-parameter query and returns the first column of the first row, or null when nothing matches.
 */
package com.talrovia.tsrmta.db;

import static org.junit.Assert.*;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LocalTablesTest {

	private static String read(SQLiteDatabase db, String sql, String id) {
		Cursor c = db.rawQuery(sql, new String[] { id });
		// The cursor is closed in finally, so it is released even when getString throws.
		try {
			return c.moveToFirst() ? c.getString(0) : null;
		} finally {
			c.close();
		}
	}

	@Test
	public void aTrailIsReplacedByIdAndClearEmptiesTheTable() {
		Context context = RuntimeEnvironment.getApplication();
		LocalDBHelper helper = LocalDBHelper.getInstance(context);
		helper.insertTrail("5", "{\"v\":1}");
		helper.insertTrail("5", "{\"v\":2}");
		helper.insertTrail("6", "{}");
		SQLiteDatabase db = helper.getReadableDatabase();
		// Id 5 was inserted twice, and only the second JSON is read back.
		assertEquals("{\"v\":2}", read(db, "select Trail_Data from Trails where _id=?", "5"));
		helper.clearDb();
		db = helper.getReadableDatabase();
		assertNull(read(db, "select Trail_Data from Trails where _id=?", "6"));
	}

	@Test
	public void anAnswerIsReplacedByTaskIdAndClearEmptiesTheTable() {
		LocalAnswerHelper helper = new LocalAnswerHelper(RuntimeEnvironment.getApplication());
		helper.insertTask("7", "[\"a\"]");
		helper.insertTask("7", "[\"b\"]");
		assertEquals("[\"b\"]", read(helper.getReadableDatabase(), "select task_Data from Tasks where _id=?", "7"));
		helper.clearDb();
		assertNull(read(helper.getReadableDatabase(), "select task_Data from Tasks where _id=?", "7"));
	}
}
