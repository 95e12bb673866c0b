/*
 * Shows a server-hosted leaderboard for one trail inside a WebView with JavaScript enabled. The
 * page path depends on whether IOUtils reports event mode. The current user's id is appended when
 * the caller asked for a user-specific board or when event mode is on. Leaving with specifyUser
 * set sends the user to the trail list and clears the current trail before finishing.
 */
package com.talrovia.tsrmta;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.talrovia.tsrmta.Utlis.IOUtils;
import com.talrovia.tsrmta.Utlis.JsonUtils;
import com.talrovia.tsrmta.domain.User;
import com.talrovia.tsrmta.global.Global;

import org.json.JSONException;

public class LeaderBoardActivity extends Activity {
    private boolean specifyUser;
    private ImageView btn_back;
    private WebView webview;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_leader_board);
        specifyUser = getIntent().getBooleanExtra("specifyUser",false);
        String trailId = getIntent().getStringExtra("trailId");
        btn_back = (ImageView)findViewById(R.id.btn_back);
        btn_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        webview = (WebView) findViewById(R.id.webview);
        webview.getSettings().setJavaScriptEnabled(true);
		// Falls back to the normal board if the saved event flag cannot be parsed.
		Boolean isEventMode = false;
		try {
			isEventMode = IOUtils.isEventMode(this);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// For trailId 12 in event mode this yields the server plus
		// /Leaderboard/EventTrail/12?user= and the user id. In normal mode without specifyUser it
		// is the server plus /Leaderboard/Normal/12 with no query.
		final StringBuffer url;
		if(isEventMode) {
			url = new StringBuffer(Global.getServer() + "/Leaderboard/EventTrail/")
					.append(trailId);
		} else {
			url = new StringBuffer(Global.getServer() + "/Leaderboard/Normal/")
					.append(trailId);
		}
		//user-specific and event leader boards must add userid as parameter
		if(specifyUser || isEventMode) {
			String jsonUser = IOUtils.getCurUser(this);
			User curUer = JsonUtils.convertJson2User(jsonUser);
			url.append("?user=").append(curUer.getUser_id());
		}
		webview.loadUrl(url.toString());
		webview.setWebViewClient(new HelloWebViewClient());

	}

    @Override
    public void onBackPressed() {
        if(specifyUser){
            Intent intent = new Intent(this,TrailListActivity.class);
            startActivity(intent);
            IOUtils.clearCurTrailStruct(this);
        }
        finish();
    }

    private class HelloWebViewClient extends WebViewClient {
        @Override
		public boolean shouldOverrideUrlLoading(final WebView view, String url) {
			view.loadUrl(url);
			return true;
		}
	}

}
