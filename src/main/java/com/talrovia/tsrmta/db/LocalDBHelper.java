/*
 * Keeps trail JSON text in one Trails table of the LocalDB database, keyed by trail id. Callers
 * get the helper through getInstance, which creates it on first use and keeps it in a static
 * field. insertTrail replaces any row with the same id. Both writes are synchronized and close the
 * database afterwards.
 */
package com.talrovia.tsrmta.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

public class LocalDBHelper extends SQLiteOpenHelper {
	static final int DB_VER = 1;
	static final String DB_NAME = "LocalDB";
	private static LocalDBHelper helper = null;
	
	public static LocalDBHelper getInstance(Context context){
		// Later calls reuse the first helper and ignore the Context they pass.
		if(helper == null){
			helper = new LocalDBHelper(context);
		}
		return helper;
	}
	
	private LocalDBHelper(Context context) {
		// Passing the application context keeps the static helper from holding onto the caller's
		// own context.
		super(context.getApplicationContext(), DB_NAME, null, DB_VER);
	}
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(Trails.createTable());
	}
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVer, int newVer) {
		//Not defined
	}
	
	public synchronized long insertTrail(String trail_id,String trailJson){
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues v = new ContentValues();
		v.put(Trails._ID, trail_id);
		v.put(Trails.DATA, trailJson);
		// CONFLICT_REPLACE overwrites an existing trail with the same id; the result is the row
		// id, or -1 on failure.
		long rslt = db.insertWithOnConflict(Trails.TABLE_NAME, null, v, SQLiteDatabase.CONFLICT_REPLACE);
		db.close();
		return rslt;
	}
	
	public synchronized void clearDb(){
		SQLiteDatabase db = this.getWritableDatabase();
		db.execSQL("delete from "+Trails.TABLE_NAME );
		db.close();
	}

	public static class Trails implements BaseColumns{
		public static final String TABLE_NAME ="Trails";
		public static final String DATA = "Trail_Data";
		
		public static final String createTable(){
			StringBuilder s = new StringBuilder("Create Table ");
			s.append(TABLE_NAME).append(" (");
			// Yields: Create Table Trails (_id TEXT PRIMARY KEY,Trail_Data TEXT).
			s.append(_ID).append(" TEXT PRIMARY KEY,");
			s.append(DATA).append(" TEXT)");
			return s.toString();
		}
	}
}
