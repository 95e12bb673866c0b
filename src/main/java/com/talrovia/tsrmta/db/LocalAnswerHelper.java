/*
 * Stores task results as text in one Tasks table of the LocalAnsDB database, keyed by task id.
 * insertTask writes with CONFLICT_REPLACE, so saving the same task id again replaces the earlier
 * row instead of failing. Both write methods are synchronized on the helper and close the database
 * after each call.
 */
package com.talrovia.tsrmta.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

/**
 * This is Data Base to save Taks data.
 */
public class LocalAnswerHelper extends SQLiteOpenHelper{
	static final int DB_VER = 1;
	static final String DB_NAME = "LocalAnsDB";
	
	public LocalAnswerHelper(Context context) {
		super(context, DB_NAME, null, DB_VER);
	}
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(Task.createTable());
	}
	/**
	 * With DB_VER still 1 this is not called; raising the version without code here leaves the
	 * schema as it was.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVer, int newVer) {
		//Not defined
	}
	
	public synchronized long insertTask(String task_id,String taskResult){
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues v = new ContentValues();
		v.put(Task._ID, task_id);
		v.put(Task.DATA, taskResult);
		// Returns the new row id, or -1 if the insert fails.
		long rslt = db.insertWithOnConflict(Task.TABLE_NAME, null, v, SQLiteDatabase.CONFLICT_REPLACE);
		db.close();
		return rslt;
	}
	
	public synchronized void clearDb(){
		SQLiteDatabase db = this.getWritableDatabase();
		db.execSQL("delete from "+Task.TABLE_NAME );
		db.close();
	}

	public static class Task implements BaseColumns{
		public static final String TABLE_NAME ="Tasks";
		public static final String DATA = "task_Data";
		
		public static final String createTable(){
			StringBuilder s = new StringBuilder("Create Table ");
			s.append(TABLE_NAME).append(" (");
			// BaseColumns._ID is "_id", declared TEXT so task ids stay strings. The built SQL is:
			// Create Table Tasks (_id TEXT PRIMARY KEY,task_Data TEXT).
			s.append(_ID).append(" TEXT PRIMARY KEY,");
			s.append(DATA).append(" TEXT)");
			return s.toString();
		}
	}
}
