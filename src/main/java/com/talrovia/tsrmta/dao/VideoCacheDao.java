package com.talrovia.tsrmta.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.talrovia.tsrmta.db.DBHelper;

import java.io.File;
import java.sql.Timestamp;

/**
 * Maps a remote video URL to a local file path in the video_cache table.
 */
public class VideoCacheDao {
	
	private DBHelper dbHelper ;
	
	public VideoCacheDao(Context c){
		dbHelper = new DBHelper(c) ;
	}
	
	/**
	 * add a record to db that used to manage the video cache
	 * @param url
	 * @param path
	 */
	public void insertRecord(String url, String path){
		SQLiteDatabase s = dbHelper.getWritableDatabase();
		
		// Adds a new row on every call; duplicates for one URL are possible.
		s.execSQL("insert into video_cache(video_url,video_local_path,video_create_time) values(?,?,?)"
				, new String[]{url,path,new Timestamp(System.currentTimeMillis()).toString()});
		
		s.close();
	}
	
	/**
	 * delete the record from db that used to manage the video cache
	 * @param url
	 */
	public void deleteRecord(String url){
		SQLiteDatabase s = dbHelper.getWritableDatabase();
		s.execSQL("delete from video_cache where video_url = ?" ,new String[]{url});
		s.close();
	}
	
	/**
	 * get the local video path by video url from local db 
	 * @param url
	 * @return null is not exist ,otherwise will locate the local path
	 */
	public String getVideoPath(String url){
		String path = null ;
		SQLiteDatabase s = dbHelper.getReadableDatabase();
		
		Cursor c = s.rawQuery("select video_local_path from video_cache where video_url = ?", new String[]{url});
		
		if(c.moveToNext()){
			path = c.getString(c.getColumnIndex("video_local_path"));
		}
		
		// Closed before the existence check, because deleteRecord opens and closes its own
		// connection.
		c.close();
		s.close();
		
		// A row whose file is gone is removed and reported as missing, so the cache heals itself
		// on read.
		if( path != null && !(new File(path).exists())){
			this.deleteRecord(url);
			path = null;
		}
		
		return path ;
	}
	
	
}
