package com.talrovia.tsrmta;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.talrovia.tsrmta.Utlis.BaseActivity;
import com.talrovia.tsrmta.Utlis.IOUtils;
import com.talrovia.tsrmta.Utlis.JsonUtils;
import com.talrovia.tsrmta.domain.User;
import com.talrovia.tsrmta.global.Global;

/**
 * Event mode: after a hotspot is finished, shows that hotspot's leaderboard page in a WebView;
 * Done and Back go on to the hotspot list.
 */
public class HotspotLeaderBoardActivity extends BaseActivity {
	private Button btn_done;
	private WebView webview;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hotspot_leader_board);
		String hotspotId = getIntent().getStringExtra("hotspotId");
		btn_done = (Button) findViewById(R.id.btn_done);
		btn_done.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Done takes the same route as Back.
				onBackPressed();
			}
		});
		webview = (WebView) findViewById(R.id.webview);
		webview.getSettings().setJavaScriptEnabled(true);
		// Event leader boards carry the user id, as LeaderBoardActivity does for an event trail.
		User curUser = JsonUtils.convertJson2User(IOUtils.getCurUser(this));
		// For example, hotspot 7 and user 42 give server + /Leaderboard/Hotspot/7?user=42. Both
		// ids are appended as given.
		StringBuffer url = new StringBuffer(Global.getServer())
				.append("/Leaderboard/Hotspot/").append(hotspotId)
				.append("?user=").append(curUser.getUser_id());
		webview.loadUrl(url.toString());
		// Links followed after the first load go through this client, so they stay inside the
		// WebView.
		webview.setWebViewClient(new HelloWebViewClient());
	}

	/**
	 * Back and Done both open a new hotspot list and close this screen, rather than returning to
	 * the screen below.
	 */
	@Override
	public void onBackPressed() {
		// Goes where a finished hotspot goes outside event mode: a new hotspot list.
		Intent intent = new Intent(this, HotspotListActivity.class);
		startActivity(intent);
		finish();
	}

	/**
	 * Loads every link inside this WebView rather than handing it to an outside browser.
	 */
	private class HelloWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(final WebView view, String url) {
			view.loadUrl(url);
			// true tells the WebView the app has handled the link, so it does not load it a second
			// time.
			return true;
		}
	}

}
