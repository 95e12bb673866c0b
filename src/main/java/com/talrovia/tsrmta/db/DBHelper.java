/*
 * Opens the database named by DB_Name at schema version 2 and declares three tables. image_cache
 * and video_cache map a URL to a local path with a creation time. tb_task holds task fields.
 * onCreate builds all three. onUpgrade reruns create-if-not-exists statements, so it neither
 * alters nor drops an existing table. A fresh install through onCreate gets a tb_task without the
 * status column; onUpgrade creates tb_task with status only when no tb_task exists yet.
 */
package com.talrovia.tsrmta.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {
	private static String DB_Name="com.juyue";
	/**
	 * SQLiteOpenHelper compares this number with the version stored on the device and calls
	 * onUpgrade when the stored one is lower.
	 */
	private static int version = 2;
	
	public DBHelper(Context context) {
		super(context, DB_Name, null, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
				
		// The if-not-exists clause lets the statement run against a database that already has the
		// table without raising an error.
		String table_image_cache = "create table if not exists image_cache(" +
					"_id integer primary key autoincrement," +
					"img_url varchar(40)," +
					"img_local_path varchar(40)," +
					"img_create_time timestamp)" ;
		String table_video_cache = "create table if not exists video_cache(" +
				"_id integer primary key autoincrement," +
				"video_url varchar(40)," +
				"video_local_path varchar(40)," +
				"video_create_time timestamp)" ;
		
		// This tb_task definition has no status column, unlike the one in onUpgrade.
		String table_task = "create table if not exists tb_task(" +
				"_id integer primary key autoincrement," +
				"user_id varchar(20)," +
				"hotspot_id varchar(20)," +
				"task_id varchar(20)," +
				"task_name varchar(20)," +
				"task_type varchar(10)," +
				"task_sub_type varchar(10)," +
				"task_sequence varchar(2)," +
				"article_description varchar(100)," +
				"article_image_file_url varchar(40)," +
				"video_description varchar(40)," +
				"video_file_url varchar(40)," +
				"ar_description varchar(40)," +
				"ar_marker_file_name varchar(40)," +
				"webpage_description varchar(40)," +
				"webpage_url varchar(40))" ;
		
		db.execSQL(table_image_cache);
		db.execSQL(table_video_cache) ;
		db.execSQL(table_task) ;
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
		String table_image_cache = "create table if not exists image_cache(" +
				"_id integer primary key autoincrement," +
				"img_url varchar(40)," +
				"img_local_path varchar(40)," +
				"img_create_time timestamp)" ;
	String table_video_cache = "create table if not exists video_cache(" +
			"_id integer primary key autoincrement," +
			"video_url varchar(40)," +
			"video_local_path varchar(40)," +
			"video_create_time timestamp)" ;
	
	// Ends with a status column; it takes effect only if tb_task is absent, since if-not-exists
	// leaves an existing table untouched.
	String table_task = "create table if not exists tb_task(" +
			"_id integer primary key autoincrement," +
			"user_id varchar(20)," +
			"hotspot_id varchar(20)," +
			"task_id varchar(20)," +
			"task_name varchar(20)," +
			"task_type varchar(10)," +
			"task_sub_type varchar(10)," +
			"task_sequence varchar(2)," +
			"article_description varchar(100)," +
			"article_image_file_url varchar(40)," +
			"video_description varchar(40)," +
			"video_file_url varchar(40)," +
			"ar_description varchar(40)," +
			"ar_marker_file_name varchar(40)," +
			"webpage_description varchar(40)," +
			"webpage_url varchar(40)," +
			"status varchar(3))" ;
	
	db.execSQL(table_image_cache);
	db.execSQL(table_video_cache) ;
	db.execSQL(table_task) ;
	

	}

}
