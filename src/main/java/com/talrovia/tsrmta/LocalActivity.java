/*
 * Lists the trails saved in the local database and lets the user open, upload, delete or reset
 * them. The list is a CursorAdapter over the Trails table, and each row's Trail_Data JSON supplies
 * the title, description and cached logo. While started, the activity binds to DownloadService
 * through the application context and swaps in a fresh cursor whenever a download finishes.
 * Long-pressing a row offers two actions. Upload goes through UploadActivity and, on success,
 * starts UploadService. Delete removes the trail's answers and pending messages on a background
 * task. The clear button wipes saved answers and resets every trail's hotspot statuses.
 */
package com.talrovia.tsrmta;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.widget.CursorAdapter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.talrovia.tsrmta.Utlis.BaseActivity;
import com.talrovia.tsrmta.Utlis.DownloadService;
import com.talrovia.tsrmta.Utlis.IOUtils;
import com.talrovia.tsrmta.Utlis.JsonUtils;
import com.talrovia.tsrmta.Utlis.UploadService;
import com.talrovia.tsrmta.Utlis.Utils;
import com.talrovia.tsrmta.dao.ImgCacheDao;
import com.talrovia.tsrmta.dao.TempUploadMsgDao;
import com.talrovia.tsrmta.db.LocalAnswerHelper;
import com.talrovia.tsrmta.db.LocalDBHelper;
import com.talrovia.tsrmta.domain.Trail;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocalActivity extends BaseActivity {
	
	//bool value so we don't inflate view when it doesn't exist
	private boolean isVisible = false;
	//check if activity is bound to download service
	private boolean isBound = false;
	//static integer to return results of upload activity with
	final static int request_id = 999;
	
	
	//setup adapter
	private CursorAdapter adapter = null;
	
	//refresh the list whenever the download service finishes a download
	private ServiceConnection serviceConn = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// Android calls this only when the service connection is lost unexpectedly, not on
			// unbindService, so onStop resets the flag itself as well.
			isBound = false;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// onStop reads this flag to decide whether to unbind.
			isBound = true;
			DownloadService.DownloadBinder bind = (DownloadService.DownloadBinder)service;
			DownloadService dlService = bind.getService();
			// The cursor swap is posted through runOnUiThread so the adapter is only touched on
			// the UI thread, whichever thread invokes the listener.
			dlService.setOnDownloadFinishedListener(new DownloadService.DownloadFinishedListener() {
				@Override
				public void onDownloadFinished() {
					final SQLiteDatabase db = LocalDBHelper.getInstance(LocalActivity.this).getReadableDatabase();
					final Cursor c = db.query("Trails", null, null, null, null, null, null);
					// The rows are read now, while the database is open: it is closed before the
					// UI thread swaps in the cursor.
					c.getCount();
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							if(adapter != null)
								adapter.changeCursor(c);
						}
					});
					db.close();
				}
			});
		}
		
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.offline);
		
		//setup button to clear local data
		ImageButton btnClear = (ImageButton) findViewById(R.id.clear);
		btnClear.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AlertDialog.Builder b = new AlertDialog.Builder(LocalActivity.this);
				b.setPositiveButton("Clear", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Stored answers are cleared first. resetTrails then rewrites each trail's
						// hotspot statuses and drops its pending upload messages.
						new LocalAnswerHelper(LocalActivity.this).clearDb();
						resetTrails();
						Toast.makeText(LocalActivity.this, "Removal Complete", Toast.LENGTH_LONG).show();
					}
					
				});
				b.setNegativeButton("Cancel",null);
				
				b.setTitle("Clear User Data?");
				
				b.show();
			}
		});

		
		
		ListView list = (ListView)findViewById(R.id.local);
		LocalDBHelper helper = LocalDBHelper.getInstance(LocalActivity.this);
		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor c = db.query("Trails", null, null, null, null, null, null);
		Log.wtf("trail count", "this is is "+ c.getCount());
		//setup cursor adapter that grabs cursor list of ids found in local db
		adapter = new CursorAdapter(LocalActivity.this,c,0) {
			
			@Override
			public View newView(Context context, Cursor cursor, ViewGroup parent) {
				LayoutInflater inflater = LayoutInflater.from(context);
				if(!cursor.getString(cursor.getColumnIndex("_id")).equals(""))
					return inflater.inflate(R.layout.localitem, null);
				return inflater.inflate(R.layout.localitem, null);
			}
			
			@Override
			public void bindView(View view, Context context, Cursor cursor) {
				
				// A row whose Trail_Data does not parse returns early without setting any of the
				// view's fields.
				JSONObject obj = null;
				try {
					obj = new JSONObject(cursor.getString(cursor.getColumnIndex("Trail_Data")));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if(obj == null) return;
				
				TextView tv = (TextView)Utils.getChildView(view, R.id.title);
			
				// A missing key only logs a stack trace, so the title and the description are
				// filled independently of each other.
				try {
					tv.setText(obj.getString("trail_long_name"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				TextView tvDesc = (TextView)Utils.getChildView(view, R.id.desc);
				try {
					tvDesc.setText(obj.getString("trail_description"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				
				ImageView imgV = (ImageView) Utils.getChildView(view, R.id.trail_icon);
				// Only the local image cache is consulted. A logo that is not cached falls back to
				// the launcher icon as the background, and no download is started here.
				ImgCacheDao imgCacheDao = new ImgCacheDao(LocalActivity.this);
				try {
					String imgUrl = obj.getString("trail_logo_file_url");
					Bitmap bmp = imgCacheDao.getLocalBitmap(imgUrl);
					// A recycled row may still hold another trail's logo.
					imgV.setImageBitmap(bmp);
					if(bmp == null)
						imgV.setBackgroundResource(R.drawable.ic_launcher);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
		};
		list.setAdapter(adapter);
		/*setup click listener on views in listview
		 * set onclick to transfer to trail info page
		 */
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The list position is used directly as the cursor row index, since the adapter
				// maps one row to one item.
				if(adapter.getCursor().moveToPosition(position)) {
					
					Trail trail = JsonUtils.convertJson2Trail(adapter.getCursor().getString(adapter.getCursor().getColumnIndex("Trail_Data")));
					
					Intent intent = new Intent(LocalActivity.this,TrailInfoActivity.class);
					intent.putExtra("info",trail.getTrail_description());
					intent.putExtra("logo",trail.getTrail_logo_file_url());
					intent.putExtra("name", trail.getTrail_long_name());
					String file_url = trail.getTrail_tutorial_file_url();
					// The literal string "null" from the JSON is turned into a real null, so the
					// extra carries no tutorial file.
					if("null".equals(file_url)){
						file_url = null;
					}
					intent.putExtra("file",file_url);
					intent.putExtra("trailid", trail.getTrail_id());
					
					// save cur trail
					String json_trail = JsonUtils.convertTrail2Json(trail);
					// Stored as the current trail before the info screen starts, so later screens
					// can read it from storage.
					IOUtils.saveCurTrail(LocalActivity.this, json_trail);
					
					// The raw Trail_Data JSON is also passed along under BaseActivity's
					// FLAG_AS_OFFINE key.
					intent.putExtra(FLAG_AS_OFFINE, adapter.getCursor().getString(adapter.getCursor().getColumnIndex("Trail_Data")));
					
					startActivity(intent);
					
				}
			}
		});
		/* setup long click listener
		 * get AlertDiag and set up click handling for upload and delete
		 */
		list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, final int position,
					long id) {
				
				AlertDialog.Builder selection = new AlertDialog.Builder(LocalActivity.this);
				// which is 0 for Upload and 1 for Delete, matching the order of this array and the
				// cases of the switch below.
				selection.setItems(new String[]{"Upload","Delete"}, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						AlertDialog.Builder builder = new AlertDialog.Builder(LocalActivity.this);
						builder.setNegativeButton("Cancel",null);
						switch(which) {
						
						//if upload, start upload activity
						case 0: {
							builder.setTitle("Upload Trail");
							builder.setPositiveButton("Upload", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									Intent i = new Intent(LocalActivity.this,UploadActivity.class);
									// position was captured at the long press. The shared cursor
									// is moved again at confirm time because other clicks may have
									// moved it since.
									if(adapter.getCursor().moveToPosition(position)) {
										i.putExtra("trail_id", adapter.getCursor().getString(adapter.getCursor().getColumnIndex("_id")));
									}
									// The result comes back to onActivityResult under request_id.
									startActivityForResult(i, request_id);
								}
							});
							builder.setMessage("A valid Login is required to submit your trail. Continue?");
							break;
						}
						// if delete, need to delete all answers from tasks in trail
						case 1: {
							builder.setTitle("Delete Trail");
							builder.setPositiveButton("Delete", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									if(adapter.getCursor().moveToPosition(position)) {
										final String trail_id = adapter.getCursor().getString(adapter.getCursor().getColumnIndex("_id"));
										// Deletion runs as a background task, with the trail id
										// passed as its single parameter.
										Utils.executor(new AsyncTask<String, Void, Void>() {
											@Override
											protected Void doInBackground(String... params) {
												SQLiteDatabase lHelper = LocalDBHelper.getInstance(LocalActivity.this).getWritableDatabase();
												SQLiteDatabase ansHelper = new LocalAnswerHelper(getApplicationContext()).getWritableDatabase();
												
												Cursor c = lHelper.query("Trails", new String[] {"Trail_Data"}, "_id = "+params[0], null, null, null, null);
												
												// For each matching trail, the hotspots and their
												// tasks are walked. Each task's saved answer row and
												// its pending upload message for the current user
												// are removed before the trail row itself.
												while(c.moveToNext()) {
													try {
														JSONArray arr = new JSONObject(c.getString(0)).getJSONObject("hotspots").getJSONArray("hotspots");
														
														int arrCount = arr.length();
														
														for(int i = 0; i < arrCount; i++) {
															JSONArray tasks = arr.getJSONObject(i).getJSONObject("tasks").getJSONArray("tasks");
															
															int taskCount = tasks.length();
															
															for(int j = 0; j < taskCount; j++) {
																String taskid = tasks.getJSONObject(j).getString("task_id");
																ansHelper.execSQL("delete from Tasks where _id = ?", new Object[] {taskid});
																TempUploadMsgDao msg = new TempUploadMsgDao(getApplicationContext());
																msg.delete(JsonUtils.convertJson2User(IOUtils.getCurUser(getApplicationContext())).getUser_id(), taskid);
															}
														}
														
													} catch (JSONException e) {
														e.printStackTrace();
													}
												}
												
												// The trail row is deleted even if its JSON failed
												// to parse, because a parse error only ends the walk
												// for that row.
												lHelper.execSQL("delete from Trails where _id = "+params[0]);
												c.close();
												lHelper.close();
												ansHelper.close();
												return null;
											}
											
											@Override
											protected void onPostExecute(Void result) {
												// Refreshes only while the activity is between
												// onResume and onPause. Otherwise the list keeps its
												// old cursor.
												if(isVisible) {
													SQLiteDatabase lHelper = LocalDBHelper.getInstance(LocalActivity.this).getWritableDatabase();
													adapter.changeCursor(
														lHelper.query("Trails", null, null, null, null, null, null));
													lHelper.close();
												}
											}
										}, new String[] {trail_id});
									}
								}
							});
							builder.setMessage("All local data will be lost!");
							break;
						}
						}
						builder.create().show();
					}
				});
				selection.create().show();
				return true;
			}
		});
		
		db.close();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Acts only on RESULT_OK, so a cancelled upload starts nothing. The trail id and user id
		// come back from UploadActivity, and UploadService is started once per matching row,
		// carrying that row's Trail_Data.
		if(requestCode == request_id && resultCode == RESULT_OK) {
			String trail_id = data.getStringExtra("trail_id");
			String userid = data.getStringExtra("userid");
			
			LocalDBHelper helper = LocalDBHelper.getInstance(this);
			SQLiteDatabase db = helper.getReadableDatabase();
			Cursor c = db.query("Trails",new String[] {"Trail_Data"}, "_id = "+trail_id, null, null, null, null);
			while(c.moveToNext()) {
				Intent i = new Intent(this, UploadService.class);
				i.putExtra("userId", userid);
				i.putExtra("trail", c.getString(c.getColumnIndex("Trail_Data")));
				startService(i);
			}
			c.close();
			db.close();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The delete task's onPostExecute reads this to decide whether to touch the adapter.
		isVisible = true;
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		isVisible = false;
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Bound through the application context, so onStop must unbind through that same context,
		// as it does.
		getApplicationContext().bindService(new Intent(LocalActivity.this, DownloadService.class),
				serviceConn, BIND_AUTO_CREATE);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		if(isBound) {
			getApplicationContext().unbindService(serviceConn);
			isBound = false;
		}
	}
	
	// reset the hotspot status of every local trail and drop its pending upload messages
	private void resetTrails() {
		LocalDBHelper helper = LocalDBHelper.getInstance(this);
		SQLiteDatabase db = helper.getReadableDatabase();
		
		Cursor data = db.rawQuery("select * from Trails", null);

		TempUploadMsgDao tempUploadMsgDao = new TempUploadMsgDao(this);
		
		while(data.moveToNext()) {
			try {
				JSONObject original = new JSONObject(data.getString(data.getColumnIndex("Trail_Data")));
				
				tempUploadMsgDao.deleteByTrailId(original.getString("trail_id"));
				
				JSONArray hotspots = original.getJSONObject("hotspots").getJSONArray("hotspots");
				
				for(int i = 0, size = hotspots.length(); i < size; i++) {
					
					// The first hotspot always gets 301. Later hotspots get 300 when
					// trail_play_mode is 1 or 2, and 301 when it is 3; any other mode leaves them
					// unchanged. For three hotspots in mode 2 this gives 301, 300, 300, and in
					// mode 3 it gives 301, 301, 301.
					if(i == 0) {
						original.getJSONObject("hotspots").getJSONArray("hotspots").getJSONObject(i).put("hotspot_status", 301);
					} else {
						switch (original.getInt("trail_play_mode")) {
							case 1:
							case 2:{
								original.getJSONObject("hotspots").getJSONArray("hotspots").getJSONObject(i).put("hotspot_status", 300);
							}
							break;
							case 3:{
								original.getJSONObject("hotspots").getJSONArray("hotspots").getJSONObject(i).put("hotspot_status", 301);
							}
							break;
						}
					}
				}
				// The rewritten JSON is handed to insertTrail under the same trail id.
				helper.insertTrail(original.getString("trail_id"), original.toString());
			} catch (JSONException e) {
				// A trail whose JSON fails to parse keeps its Trails row unchanged, though its
				// upload messages may already have been deleted if the failure came after
				// deleteByTrailId.
				e.printStackTrace();
			}
		}
		data.close();
	}
}
