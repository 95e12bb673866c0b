/*
 * Holds no state; the constructor ignores the passed Context.
 */
package com.talrovia.tsrmta.dao;

import android.content.Context;

public class TaskDao {
	public TaskDao(Context c){
	}	
}
