/*
 * Presents a trail's name, description, logo and optional tutorial video, and starts the trail.
 * Details come from the launching intent's extras. initService has to run first, because initView
 * and initData read the context, the logo URL and the texts it fills in. If the tutorial video is
 * not cached yet, it is downloaded to a local cache in the background, and the watch button is
 * enabled once a local path exists. Starting the trail chains two background requests: a range
 * check whose value is saved locally, then a trail structure fetch, after which the hotspot list
 * opens and this screen finishes.
 */
package com.talrovia.tsrmta;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrovia.tsrmta.Utlis.BaseActivity;
import com.talrovia.tsrmta.Utlis.FontUtils;
import com.talrovia.tsrmta.Utlis.IOUtils;
import com.talrovia.tsrmta.Utlis.Utils;
import com.talrovia.tsrmta.cache.ImageCache;
import com.talrovia.tsrmta.cache.VideoCache;
import com.talrovia.tsrmta.dao.ImgCacheDao;
import com.talrovia.tsrmta.dao.VideoCacheDao;
import com.talrovia.tsrmta.net.HttpSend;

import org.json.JSONException;
import org.json.JSONObject;

public class TrailInfoActivity extends BaseActivity {
	private Context context;
	/**
	 * A compile-time constant, which is what lets onCreateDialog use it as a switch case label.
	 */
	private final int progressDialogId = 2;
	private TextView tv_trail_name;
	private TextView tv_trail_info;
	private Button btn_trail_start;
	private Button btn_watch_video;
	private ImageView img_trail;
	private ImageView img_back;
	private String trail_description;
	private String trail_logo_url;
	private String trail_long_name;
	private String trail_tutorial_file_url;
	private Intent intent;
	/**
	 * Maps a tutorial URL to the local path of its cached video, returning null when the video is
	 * not cached.
	 */
	private VideoCacheDao videoCacheDao;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_trail_info);
		initService();
		initView();
		initData();

	}

	private void initService() {
		context = this;
		videoCacheDao = new VideoCacheDao(context);
		intent = getIntent();
		trail_description = intent.getStringExtra("info");
		trail_logo_url = intent.getStringExtra("logo");
		trail_long_name = intent.getStringExtra("name").toUpperCase();
		trail_tutorial_file_url = intent.getStringExtra("file");
	}

	private void initData() {
		tv_trail_name.setText(trail_long_name);
		tv_trail_info.setText(trail_description);
		// With no file extra the trail has no tutorial, so the watch button is hidden.
		if (trail_tutorial_file_url != null) {
			if (videoCacheDao.getVideoPath(trail_tutorial_file_url) != null) {
				btn_watch_video.setVisibility(View.VISIBLE);
				btn_watch_video.setEnabled(true);
			} else {
				// video isn't downloaded yet
				btn_watch_video.setVisibility(View.VISIBLE);
				btn_watch_video
						.setBackgroundResource(R.drawable.watchvideo_mouseover);
				btn_watch_video.setEnabled(false);

				// saveVideo runs off the main thread. A non-null result counts as success and
				// re-enables the button with its normal background. On a null result the button
				// stays disabled while this screen is shown.
				Utils.executor(new AsyncTask<Void, Void, String>() {
					@Override
					protected String doInBackground(Void... arg0) {
						VideoCache videoCache = new VideoCache(context);
						return videoCache.saveVideo(trail_tutorial_file_url);
					}

					@Override
					protected void onPostExecute(String result) {
						super.onPostExecute(result);
						if (result != null) {
							btn_watch_video.setEnabled(true);
							btn_watch_video
									.setBackgroundResource(R.drawable.state_button_watch_video);
						}
					}
				}, new Void[0]);
			}
		} else {
			btn_watch_video.setVisibility(View.GONE);
		}

	}

	private void initView() {
		img_back = (ImageView) findViewById(R.id.img_back);
		img_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}

		});
		img_trail = (ImageView) findViewById(R.id.trail_img);
		btn_trail_start = (Button) findViewById(R.id.trail_start);
		btn_watch_video = (Button) findViewById(R.id.watch_video);

		tv_trail_name = (TextView) findViewById(R.id.trail_name);
		tv_trail_info = (TextView) findViewById(R.id.trail_introduction);
		tv_trail_name.setTypeface(FontUtils.getTypeface(context));
		tv_trail_info.setTypeface(FontUtils.getTypeface(context));
		// setImage reads trail_logo_url, so it depends on initService having run first.
		setImage(img_trail);
		tv_trail_name.setText(trail_long_name);
		tv_trail_info.setText(trail_description);
		btn_watch_video.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				String type = "video/*";
				// The path is looked up from the cache at click time. The button is only enabled
				// once a cached path was found or a download returned a result.
				Uri uri = Uri.parse("file:///"
						+ videoCacheDao.getVideoPath(trail_tutorial_file_url));
				intent.setDataAndType(uri, type);
				startActivity(intent);
			}

		});
		btn_trail_start.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The dialog stays up during the range request. onPostExecute dismisses it, and
				// then the structure request shows it again.
				showDialog(progressDialogId);
				Utils.executor(new AsyncTask<Void, Void, String>() {

					@Override
					protected String doInBackground(Void... arg0) {
						String trailid = intent.getStringExtra("trailid");
						String rangeCheckResult = HttpSend
								.getRangeCheck(trailid);
						return rangeCheckResult;
					}

					@Override
					protected void onPostExecute(String result) {
						super.onPostExecute(result);
						final String rangeCheckResult = result;
						try {
							dismissDialog(progressDialogId);
							if (rangeCheckResult != null) {
								// The distanceCheck value is saved as the range, so a reply of
								// {"distanceCheck":50} stores 50. A null reply stores 0 and the
								// trail still starts. A reply without the field throws
								// JSONException, which closes the dialog without starting the
								// trail.
								int range = new JSONObject(rangeCheckResult)
										.getInt("distanceCheck");
								Log.wtf("trail start onclick", "this is the range: " + range);
								IOUtils.saveRange(context, range);
								getStructThenStartTrail();
							} else {
								Log.wtf("trail start onclick", "this is the range: 0");
								IOUtils.saveRange(context, 0);
								getStructThenStartTrail();
							}

						} catch (JSONException e) {
							Log.wtf("trail start onclick ERROR", e.toString());
							e.printStackTrace();
							dismissDialog(progressDialogId);
						}
					}
				}, new Void[0]);
			}
		});
	}

	private void getStructThenStartTrail() {
		showDialog(progressDialogId);
		Utils.executor(new AsyncTask<Void, Void, String>() {

			@Override
			protected String doInBackground(Void... arg0) {
				String trailid = intent.getStringExtra("trailid");
				// HttpSend is given the activity along with the id. The returned text is only
				// checked for null, and either way the hotspot list opens next.
				String trailstruct = HttpSend.getTrailStructure(trailid,
						TrailInfoActivity.this);
				return trailstruct;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				final String trailstruct = result;
				try {
					if(trailstruct != null){
					startActivity(new Intent(context,
							HotspotListActivity.class));}
					else {
						startActivity(new Intent(context,
								HotspotListActivity.class));
					}
					dismissDialog(progressDialogId);
					// Finishing here removes this screen, so back from the hotspot list skips it.
					finish();

				} catch (Exception e) {
					Log.wtf("getStructThenStartTrail ERROR", e.toString());
					e.printStackTrace();
					dismissDialog(progressDialogId);
				}
			}

		}, new Void[0]);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case progressDialogId:
			dialog = new ProgressDialog(context);
			((ProgressDialog) dialog).setMessage("Loading...");
			break;
		default:
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}

	private void setImage(ImageView img) {
		// The launcher icon is a placeholder shown until a cached or downloaded logo replaces it.
		img.setImageResource(R.drawable.ic_launcher);
		ImgCacheDao icd = new ImgCacheDao(context);
		Bitmap bmp = icd.getLocalBitmap(trail_logo_url);
		if (bmp != null) {
			img.setImageBitmap(bmp);
		} else {
			// On a cache miss the logo is fetched in the background through ImageCache, and the
			// ImgaDown base class is given img_trail as its view.
			Utils.executor(new TrailListActivity.ImgaDown(img_trail) {

				@Override
				protected Bitmap doInBackground(Void... params) {
					ImageCache ic = new ImageCache(context, trail_logo_url);
					Bitmap bmp = ic.getBitmap();
					return bmp;
				}

			}, new Void[0]);
		}
	}

}
