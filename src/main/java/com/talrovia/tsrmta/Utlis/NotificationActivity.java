/*
 * Acts on launch by checking the running app processes. If this app's package is the first entry,
 * it opens TrailShuttleActivity in a new task. If the package appears anywhere in the list, this
 * activity finishes; otherwise it stays open.
 */
package com.talrovia.tsrmta.Utlis;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.talrovia.tsrmta.TrailShuttleActivity;

import java.util.List;

public class NotificationActivity extends Activity{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityManager activityManager = (ActivityManager)this.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> procInfos = activityManager.getRunningAppProcesses();
		// Only the first entry of the process list is checked here.
		if(procInfos.get(0).processName.equals(getApplicationContext().getPackageName())) {
			Intent i = new  Intent(NotificationActivity.this, TrailShuttleActivity.class);
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(i);
		}
		
		for(int i = 0;i<procInfos.size();i++){
			 if(procInfos.get(i).processName.equals(getApplicationContext().getPackageName())){
				 Log.wtf("Notification Activity", "process is on");
				 // finish is called at most once, at the first matching process.
				 finish();
				 break;
			 }
		}
	}

}
