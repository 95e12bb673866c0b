/*
 * Shows the trail list for the stored user, fetched from the server, with searching, drawer
 * categories, per-trail downloads and an exit question. onCreate runs initService, initView, then
 * initData, and each step depends on the one before. initService sets the context, adapters and
 * user that initView attaches. initData then fills the trail and GRC adapters from a background
 * request. allTrailListFromServer keeps the last successful server list, so the search box only
 * filters it in memory, while a drawer category fetches and replaces it.
 */
package com.talrovia.tsrmta;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.talrovia.tsrmta.Utlis.BaseActivity;
import com.talrovia.tsrmta.Utlis.DensityUtils;
import com.talrovia.tsrmta.Utlis.DownloadService;
import com.talrovia.tsrmta.Utlis.FontUtils;
import com.talrovia.tsrmta.Utlis.IOUtils;
import com.talrovia.tsrmta.Utlis.JsonUtils;
import com.talrovia.tsrmta.Utlis.Utils;
import com.talrovia.tsrmta.domain.Grc;
import com.talrovia.tsrmta.domain.Trail;
import com.talrovia.tsrmta.domain.Trail_custom_map;
import com.talrovia.tsrmta.domain.User;
import com.talrovia.tsrmta.net.HttpSend;
import com.talrovia.tsrmta.ui.AdapterGRCList;
import com.talrovia.tsrmta.ui.AdapterTrailList;
import com.talrovia.tsrmta.ui.AdapterTrailTags;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The trail list shows a pull-to-refresh header row, so list positions sit one above adapter
 * positions, and both item handlers subtract 1.
 */
public class TrailListActivity extends BaseActivity {
	private PullToRefreshListView list_trails;
	private EditText et_search;
	private ImageView img_btn_search;
	/**
	 * Holds the unfiltered list from the latest successful load, while the adapter may show only
	 * the filtered subset. Search reads from here, so it must be replaced whenever the server list
	 * changes.
	 */
	private List<Trail> allTrailListFromServer = new ArrayList<Trail>();
	private AdapterTrailList adapterTrailList;
	private AdapterGRCList adapterGRCList;
	private Context context;
	private int screen_width;
	private int screen_height;
	/**
	 * Managed dialog ids passed to showDialog and handled in onCreateDialog, so the two must
	 * differ.
	 */
	private static final int progressDialogId = 2;
	private static final int exitDialog = 3;
	private Button btn_left;
	private DrawerLayout drawer;
	private TextView tv_title;
	/**
	 * Parsed from the stored user JSON in initService; its id goes with the GRC request and with
	 * each download request.
	 */
	private User curUer;
	private LinearLayout viewSignout;
	private ListView list_tags;
	private ImageView img_clean_et;
	private InputMethodManager imm;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_trail_list);
		donotChgBG();
		// Must run before initView, which uses context for the font and attaches the adapters
		// created here; initData also needs curUer.
		initService();
		initView();
		initData();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// The exit question is shown and the key is consumed, so only its Yes closes the screen.
			showDialog(exitDialog);
			return true;
		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}	

	/**
	 * Shows the progress dialog, runs both requests in one background task, then parses them on
	 * the UI thread. The finally block dismisses the dialog whether parsing succeeds or throws.
	 */
	private void initData() {
		showDialog(progressDialogId);
		Utils.executor(new AsyncTask<Void, Void, String[]>() {
			@Override
			protected String[] doInBackground(Void... params) {
				// The two requests run one after the other on the worker thread; index 0 holds the
				// trail reply and index 1 the GRC reply.
				return new String[] {
						HttpSend.getTrailList("ALL", TrailListActivity.this),
						HttpSend.getGRC(curUer.getUser_id()) };
			}

			@Override
			protected void onPostExecute(String[] result) {
				super.onPostExecute(result);
				try {
					JSONObject jsonObject = new JSONObject(result[0]);
					String status = jsonObject.getString("status");
					// Only status "100" replaces the list; any other status leaves the empty list
					// it started with.
					if ("100".equals(status)) {
						JSONArray jsonArr = jsonObject.getJSONArray("trails");
						allTrailListFromServer = createTrailList(jsonArr);

						adapterTrailList.setList(allTrailListFromServer);
					}

					// Shares the try with the trail parsing, so a malformed trail reply also skips
					// the GRC list.
					JSONObject jsonObj_grc = new JSONObject(result[1]);
					if ("100".equals(jsonObj_grc.getString("status"))) {
						JSONArray jsonArr = jsonObj_grc.getJSONArray("grcs");
						adapterGRCList.setList(createGRCList(jsonArr));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}finally{
					dismissDialog(progressDialogId);
				}
				
			}
		});
	}

	private void initService() {
		context = this;
		screen_height = DensityUtils.getScreenHeight(context);
		screen_width = DensityUtils.getScreenWidth(context);
		adapterTrailList = new AdapterTrailList(this);
		adapterGRCList = new AdapterGRCList(context);
		String jsonUser = IOUtils.getCurUser(context);
		curUer = JsonUtils.convertJson2User(jsonUser);
		imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
	}

	/**
	 * Builds one Grc per array entry from grc_id and grc_name. A missing key stops the loop and
	 * returns what was built so far; if entry 2 lacks grc_name, entries 0 and 1 are returned.
	 */
	private List<Grc> createGRCList(JSONArray jsonArr) {
		List<Grc> list = new ArrayList<Grc>();
		try {
			for (int i = 0; i < jsonArr.length(); i++) {
				JSONObject json_grc = jsonArr.getJSONObject(i);
				Grc grc = new Grc();
				grc.setGrc_id(json_grc.getString("grc_id"));
				grc.setGrc_name(json_grc.getString("grc_name"));
				list.add(grc);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case progressDialogId:
			ProgressDialog progressDialog = new ProgressDialog(context);
			dialog = progressDialog;
			progressDialog.setMessage("Loading...");
			break;
		case exitDialog:
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle("คุณต้องการออกจากระบบหรือไม่?");
			builder.setPositiveButton("Yes",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					});
			// A null listener lets No simply dismiss the dialog and stay on the screen.
			builder.setNegativeButton("No", null);
			dialog = builder.create();
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	private void initView() {
		drawer = (DrawerLayout) findViewById(R.id.root);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setTypeface(FontUtils.getTypeface(context));

		list_tags = (ListView) findViewById(R.id.list_tags);
		btn_left = (Button) findViewById(R.id.btn_left);

		et_search = (EditText) findViewById(R.id.et_search);
		et_search.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			// Treats a trailing newline as the Enter key: it strips the newline, hides the
			// keyboard and filters. The setText call fires this watcher again, but the new text no
			// longer ends in a newline, so it does not loop. For example, "abc\n" becomes "abc"
			// with the cursor at 3.
			@Override
			public void afterTextChanged(Editable s) {
				String content = et_search.getText().toString();
				if (content.length() > 0) {
					char enter = content.charAt(content.length() - 1);
					if (enter == '\n' || enter == '\r') {
						String text = content.substring(0,
								content.length() - 1);
						et_search.setText(text);
						et_search.setSelection(text.length());

						// toggleSoftInput flips the keyboard state; it is called only while the
						// input method is active, when the keyboard is expected to be up from
						// typing.
						if (imm.isActive()) {
							imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT,
									InputMethodManager.HIDE_NOT_ALWAYS);
						}
						
						loadingData();
					}
				}
			}
		});
		
		img_btn_search = (ImageView) findViewById(R.id.img_btn_search);

		list_trails = (PullToRefreshListView) findViewById(R.id.list_trails);
		// Pulling is turned off, but the view still counts its header row in item positions.
		list_trails.setMode(PullToRefreshBase.Mode.DISABLED);

		btn_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Utils.hideKeyboard(TrailListActivity.this);
				
				if (drawer.isDrawerOpen(Gravity.START)) {
					drawer.closeDrawer(Gravity.START);
				} else {
					drawer.openDrawer(Gravity.START);
				}
			}
		});

		list_tags.setCacheColorHint(0);
		list_trails.setAdapter(adapterTrailList);
		list_trails.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Adapter index = list position - 1, so a tap on list position 1 opens trail 0.
				int i = position - 1;
				if (i < adapterTrailList.getList().size()) {
					Intent intent = new Intent(context, TrailInfoActivity.class);
					intent.putExtra("info", adapterTrailList.getList().get(i)
							.getTrail_description());
					intent.putExtra("logo", adapterTrailList.getList().get(i)
							.getTrail_logo_file_url());
					intent.putExtra("name", adapterTrailList.getList().get(i)
							.getTrail_long_name());
					String file_url = adapterTrailList.getList().get(i)
							.getTrail_tutorial_file_url();
					// getString gives the text "null" for a JSON null, so it is turned back into a
					// real null before passing it on as "no tutorial file".
					if ("null".equals(file_url))
						file_url = null;

					intent.putExtra("file", file_url);

					intent.putExtra("trailid", adapterTrailList.getList()
							.get(i).getTrail_id());

					String json_trail = JsonUtils
							.convertTrail2Json(adapterTrailList.getList()
									.get(i));
					// The whole selected trail is stored as JSON before the info screen starts,
					// separate from the few fields passed as extras.
					IOUtils.saveCurTrail(context, json_trail);
					startActivity(intent);
				}
			}
		});
		
		img_btn_search.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				loadingData();
			}
		});
		
		img_clean_et = (ImageView) findViewById(R.id.clean_et_seach);
		img_clean_et.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Clearing the box leaves the list as it was filtered, because afterTextChanged
				// does nothing on empty text; the full list returns only after another search.
				et_search.setText("");
				
			}
		});
		
		setUpOffline();
		
		viewSignout = (LinearLayout) findViewById(R.id.view_sign_out);
		viewSignout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showDialog(exitDialog);
			}
		});
		
	}

	/**
	 * Wires the drawer's tag list to category loading and adds a long-press download offer on the
	 * trail list.
	 */
	private void setUpOffline() {
		list_tags.setAdapter(new AdapterTrailTags(context));
		list_tags.setOnItemClickListener(new ListView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				loadTrailsByCategory(position);
			}
		});
		
		list_trails.setOnItemLongClickListener(new ListView.OnItemLongClickListener(){
			// One builder is created on the first long press and kept. Each press sets a new
			// positive listener so it captures that press's position, then builds a fresh dialog.
			AlertDialog.Builder builder = null;
			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1, final int arg2,
					long arg3) {
				if(null == builder){
					builder = new AlertDialog.Builder(TrailListActivity.this);
					builder.setTitle("Download?");
					builder.setNegativeButton("Cancel", null);
				}
				builder.setPositiveButton("Download", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent i = new Intent(TrailListActivity.this, DownloadService.class);
						// Uses the same one-row header offset as the tap handler.
						i.putExtra("trail", adapterTrailList.getList().get(arg2 - 1));
						i.putExtra("userId", curUer.getUser_id());
						startService(i);
					}
				});
				builder.create().show();
				// Consumed, so the finger's release does not also open the trail behind the dialog.
				return true;
			}
		});
	}

	/**
	 * Filters in memory only, with no network request, against the last server list.
	 */
	private void loadingData() {
		String str_search = et_search.getText().toString();
		adapterTrailList.setList(filterTrailListByText(str_search,allTrailListFromServer));
	}

	/**
	 * 用搜索框的文字过滤数据
	 */
	private List<Trail> filterTrailListByText(String str_search,List<Trail> allTrails) {
		// Matches case-insensitively on a substring of the short name or the creator name. Empty
		// or null text returns the same list object, not a copy. "PARK" matches a short name such
		// as "City park walk".
		List<Trail> filteredTrailList;
		if(null == str_search || str_search.length() == 0){
			filteredTrailList = allTrails;
		}else{
			filteredTrailList = new ArrayList<Trail>();
			for (Trail trail : allTrails) {
				if (trail.getTrail_short_name().toLowerCase()
						.contains(str_search.toLowerCase())
						|| trail.getTrail_creator_name().toLowerCase()
								.contains(str_search.toLowerCase())) {
					filteredTrailList.add(trail);
				}
			}
		}
		
		return filteredTrailList;
	}

	/**
	 * Drawer rows 0 to 3 map to TIME, INDOOR, OUTDOOR and ALL, and any other position falls back
	 * to ALL. The title changes to that row's label only when the server answers with status
	 * "100".
	 */
	protected void loadTrailsByCategory(final int menuPosition) {
		String categoryTemp = "ALL"; 
		switch(menuPosition){
			case 0:
				  categoryTemp = "TIME";
				break;
			case 1:
				categoryTemp = "INDOOR";
				break;
			case 2:
				categoryTemp = "OUTDOOR";
				break;
			case 3:
				categoryTemp = "ALL";
				break;
		}
		
		final String category = categoryTemp;
		// The search text is cleared before the new category list, which is shown unfiltered,
		// replaces the old one.
		et_search.setText("");
		drawer.closeDrawer(Gravity.START);
		showDialog(progressDialogId);
		Utils.executor(new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				return HttpSend.getTrailList(category,
						TrailListActivity.this);
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				try {
					JSONObject jsonObj = new JSONObject(result);
					if ("100".equals(jsonObj.getString("status"))) {
						// The master list is replaced too, so later searches filter within this
						// category.
						allTrailListFromServer = createTrailList(jsonObj.getJSONArray("trails"));
						adapterTrailList.setList(allTrailListFromServer);
						tv_title.setText(list_tags.getAdapter().getItem(menuPosition).toString());
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					dismissDialog(progressDialogId);
				}
			}
		});
	}

	/**
	 * Copies the fixed set of string fields into each Trail. Map type "3" also needs a
	 * trail_custom_map object, and every other type gets a null custom map. Any missing key throws
	 * JSONException, which ends the loop and returns the trails parsed before it.
	 */
	private List<Trail> createTrailList(JSONArray jsonArr) {
		List<Trail> list = new ArrayList<Trail>();
		try {
			for (int i = 0; i < jsonArr.length(); i++) {
				JSONObject json_trail = jsonArr.getJSONObject(i);
				Trail trail = new Trail();
				trail.setTrail_area_type(json_trail.getString("trail_area_type"));
				trail.setTrail_creator_name(json_trail.getString("trail_creator_name"));
				trail.setTrail_description(json_trail.getString("trail_description"));
				trail.setTrail_display_map(json_trail.getString("trail_display_map"));
				trail.setTrail_id(json_trail.getString("trail_id"));
				trail.setTrail_logo_file_url(json_trail.getString("trail_logo_file_url"));
				trail.setTrail_logo_file_url_big(json_trail.getString("trail_logo_file_url_big"));
				trail.setTrail_long_name(json_trail.getString("trail_long_name"));
				trail.setTrail_map_type(json_trail.getString("trail_map_type"));
				trail.setTrail_play_mode(json_trail.getString("trail_play_mode"));
				trail.setTrail_short_name(json_trail.getString("trail_short_name"));
				trail.setTrail_tutorial_file_url(json_trail.getString("trail_tutorial_file_url"));
				trail.setTs_user_id(json_trail.getString("ts_user_id"));
				trail.setTs_user_name(json_trail.getString("ts_user_name"));
				
				if("3".equals(trail.getTrail_map_type())){
					Trail_custom_map trail_custom_map = new Trail_custom_map();
					JSONObject cusJsonObj = json_trail.getJSONObject("trail_custom_map");
					trail_custom_map.setTrail_base_map_file_url(cusJsonObj.getString("trail_base_map_file_url"));
					trail_custom_map.setTrail_combined_map_file_url(cusJsonObj.getString("trail_combined_map_file_url"));
					trail_custom_map.setTrail_id(cusJsonObj.getString("trail_id"));
					trail.setTrail_custom_map(trail_custom_map);
				}else{
					trail.setTrail_custom_map(null);
				}

				list.add(trail);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Base for image loads: subclasses provide doInBackground to produce the Bitmap. onPostExecute
	 * sets it on the given ImageView and leaves the current image in place when the result is
	 * null.
	 */
	public static abstract class ImgaDown extends AsyncTask<Void, Void, Bitmap> {
		private ImageView img;

		public ImgaDown(ImageView img) {
			this.img = img;
		}

		@Override
		protected void onPostExecute(Bitmap bmp) {
			super.onPostExecute(bmp);
			if (bmp != null) {
				img.setImageBitmap(bmp);
			}
		}

	}
}
