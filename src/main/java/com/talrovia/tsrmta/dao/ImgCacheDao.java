/*
 * Maps remote image URLs to local file paths in the image_cache table through DBHelper. Each
 * method opens its own database handle and closes it before returning. Lookups match img_url
 * exactly. insertRecord adds a row without checking for an existing one, and the table has no
 * unique constraint on img_url. getLocalBitmap also decodes the stored file and deletes the record
 * when decoding yields nothing.
 */
package com.talrovia.tsrmta.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.talrovia.tsrmta.db.DBHelper;

import java.io.File;
import java.sql.Timestamp;

public class ImgCacheDao {
	private DBHelper dbHelper ;
	
	public ImgCacheDao(Context c){
		dbHelper = new DBHelper(c);
	}
	
	/**
	 * get the local path by img url
	 * @param url
	 * @return null if not found
	 */
	public String getLocalPath(String url){
		String path = null;
		SQLiteDatabase s = dbHelper.getReadableDatabase() ;
		// When a URL has several rows only the first is read; with no row, path stays null.
		Cursor c  = s.rawQuery("select img_local_path from image_cache where img_url =?  ", new String[]{url});
		if(c.moveToNext()){
			 path  = c.getString(c.getColumnIndex("img_local_path"));
		}
		c.close();
		s.close();
		return path ;
	}
	
	/**
	 * check is img exist in cache by url
	 * @param url
	 * @return
	 */
	public boolean isImgExist(String url){
		SQLiteDatabase s = dbHelper.getReadableDatabase();
		
		
		// Runs the same query as getLocalPath, so true only means a row exists, not that the file
		// is still on disk.
		Cursor cursor = s.rawQuery("select img_local_path from image_cache where img_url =?  ", new String[]{url});
		
		if(cursor.moveToNext()){
			cursor.close();
			s.close();
			return true ;
		}else{
			cursor.close();
			s.close();
			return false ;
		}
	}
	
	
	/**
	 * delete the record from db by url
	 * @param url
	 */
	public void deleteRecord(String url){
		SQLiteDatabase s = dbHelper.getWritableDatabase();
		s.execSQL("delete from image_cache where img_url = ?", new String[]{url});
		s.close();
	}
	
	public void insertRecord(String url,String fileName){
		
		SQLiteDatabase s = dbHelper.getWritableDatabase();
		
		// Timestamp.toString writes the current local time as yyyy-mm-dd hh:mm:ss.fffffffff text
		// into img_create_time.
		s.execSQL("insert into image_cache(img_url,img_local_path,img_create_time) values(?,?,?)", 
				new String[]{url,fileName,new Timestamp(System.currentTimeMillis()).toString()});
		
		s.close();
		
	}
	
	/**
	 * get the bitmap from local  by url 
	 * 
	 */
	public Bitmap getLocalBitmap(String url){
		Bitmap bitmap = null  ;		
		
		SQLiteDatabase s = dbHelper.getReadableDatabase();
		
		Cursor c  = s.rawQuery("select img_local_path from image_cache where img_url =? ",new String[]{url});
		
		if(c.moveToNext()){
			String local_path = c.getString(c.getColumnIndex("img_local_path"));
			File f = new File(local_path);
			// A missing file has length 0 and takes the else branch. Only files above 204,800
			// bytes (200 × 1024) get a fresh Options object with default settings.
			if(f.length() > 200*1024){
				BitmapFactory.Options op = new BitmapFactory.Options();
				bitmap	= BitmapFactory.decodeFile(local_path,op);				
			}else{
				bitmap = BitmapFactory.decodeFile(local_path);
			}
			
			// A missing or undecodable file removes every row for this URL, so later lookups for
			// it return null.
			if(bitmap ==null){
				this.deleteRecord(url);
			}
		}
		c.close();
		s.close();		
		return bitmap ;
	}
	
}
