/*
 * Opens the FinalDb database com.juyue at version 2 with debug on; the empty upgrade callback
 * means a version change runs no migration here.
 */
package com.talrovia.tsrmta.Utlis;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import net.tsz.afinal.FinalDb;

public class DBUtils {
    public static FinalDb getDB(Context context){
        FinalDb db = FinalDb.create(context, "com.juyue", true,2,new FinalDb.DbUpdateListener() {
			
			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		});
        return db;
    }

}
