package com.talrovia.tsrmta.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrovia.tsrmta.LeaderBoardActivity;
import com.talrovia.tsrmta.R;
import com.talrovia.tsrmta.Utlis.FontUtils;
import com.talrovia.tsrmta.cache.ImageCache;
import com.talrovia.tsrmta.dao.ImgCacheDao;
import com.talrovia.tsrmta.domain.Trail;

import java.util.ArrayList;
import java.util.List;

/**
 * Backs a list of trails. Each row shows the trail's short name, a logo, and a leaderboard button
 * that opens LeaderBoardActivity for that trail. The logo comes from ImgCacheDao's local store
 * when it is there; otherwise an ImgDown worker fetches it on a new thread and posts the bitmap
 * back through the Handler made in the constructor. Each row's ImageView is tagged with its
 * position, so a late download is dropped if the view was reused for another row meanwhile.
 */
public class AdapterTrailList extends BaseAdapter {
	private List<Trail> temp = new ArrayList<>();

	private Context context;
	private LayoutInflater layoutInflater;
	private List<Trail> list;
	private ImgCacheDao imgCacheDao;
	private Handler h;

	public AdapterTrailList(Context context) {
		this.context = context;
		layoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		list = temp;
		// Bound to the looper of the thread that builds the adapter; ImgDown posts through it so
		// the ImageView is only touched on that thread.
		h = new Handler();
		imgCacheDao = new ImgCacheDao(context);
	}

	public List<Trail> getList() {
		return list;
	}

	/**
	 * A null list falls back to the empty temp list so getCount never dereferences null; notifying
	 * makes the list rebind its rows.
	 */
	public void setList(List<Trail> list) {
		if (list == null)
			this.list = temp;
		else
			this.list = list;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// ViewHolder that stores the views the layout contains
		if (convertView == null) {
			convertView = layoutInflater.inflate(
					R.layout.adapter_trails_list, null);
			ViewHolder vh = new ViewHolder();
			vh.img = (ImageView) convertView.findViewById(R.id.img_trail);
			vh.ll_container = (LinearLayout) convertView
					.findViewById(R.id.ll_container);
			vh.tv_trail_name = (TextView) convertView
					.findViewById(R.id.trail_name);
			vh.tv_trail_name.setTypeface(FontUtils
					.getTypeface(context));

			vh.imgLeaderBoard = (ImageView) convertView
					.findViewById(R.id.img_leader);

			// save the views
			convertView.setTag(vh);
		}
		// set values of views

		ViewHolder vh = (ViewHolder) convertView.getTag();
		// The placeholder is set first so a recycled view never keeps showing the previous row's
		// logo while the new one loads.
		vh.img.setImageResource(R.drawable.ic_launcher);
		// The tag records which row now owns this ImageView; ImgDown compares against it before
		// applying its bitmap.
		vh.img.setTag(position);
		vh.tv_trail_name.setText(list.get(position).getTrail_short_name());

		try {
			Bitmap bmp = imgCacheDao.getLocalBitmap(list.get(position)
					.getTrail_logo_file_url());
			if (bmp != null) {
				vh.img.setImageBitmap(bmp);
			} else {
				// One thread is started per cache miss per bind, so scrolling past an uncached row
				// again starts another download.
				Thread t = new Thread(new ImgDown(vh.img, position));
				t.start();
			}
		} catch (Exception e) {
			// Failures in the cache lookup are only printed; the row keeps the placeholder icon.
			e.printStackTrace();
		}
		// The listener is replaced on every bind and captures the final position, so a click reads
		// whatever trail sits at that index when it happens.
		vh.imgLeaderBoard.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, LeaderBoardActivity.class);
				// The trail id goes under "trailId" and false under "specifyUser" as extras for
				// LeaderBoardActivity.
				intent.putExtra("trailId", list.get(position).getTrail_id());
				intent.putExtra("specifyUser", false);
				context.startActivity(intent);
			}
		});

		return convertView;
	}

	class ViewHolder {
		public LinearLayout ll_container;
		public ImageView img;
		public ImageView imgLeaderBoard;
		public TextView tv_trail_name;
	}

	/**
	 * Runs on a worker thread: loads the captured url through ImageCache, then hands the result to
	 * h so it is applied on the adapter's thread.
	 */
	class ImgDown implements Runnable {
		private int position;
		private ImageView img;
		private String url;

		public ImgDown(ImageView img, int position) {
			this.position = position;
			this.img = img;
			// Read when the row is bound, since the list may change before the worker runs.
			this.url = list.get(position).getTrail_logo_file_url();
		}

		@Override
		public void run() {
			ImageCache imgCache = new ImageCache(context, url);
			final Bitmap bmp = imgCache.getBitmap();

			// only apply the bitmap if the view has not been recycled for another row
			h.post(new Runnable() {
				@Override
				public void run() {
					// A null bitmap leaves the placeholder in place.
					if (bmp != null && ((Integer) img.getTag()) == position) {
						img.setImageBitmap(bmp);
					}
				}
			});

		}
	}

}
