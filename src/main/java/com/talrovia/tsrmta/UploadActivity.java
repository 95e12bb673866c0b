/*
 * Collects a login id and password, authorises them through HttpSend.userAuthorise on a worker
 * thread, and returns the outcome to the activity that started it. On status "100" it sets
 * RESULT_OK with the trail_id from its own starting intent and the user_id from the response, then
 * finishes. Cancel finishes without setting a result, so the caller receives RESULT_CANCELED.
 */
package com.talrovia.tsrmta;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.talrovia.tsrmta.Utlis.BaseActivity;
import com.talrovia.tsrmta.Utlis.NetUtils;
import com.talrovia.tsrmta.net.HttpSend;

import org.json.JSONObject;

public class UploadActivity extends BaseActivity {

	/**
	 * Bound to the main thread, because it is created when the activity is constructed; the worker
	 * thread posts the response through it.
	 */
	Handler h = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.upload_activity);
		final EditText loginEdt = (EditText) findViewById(R.id.edt_login);
		final EditText passEdt = (EditText) findViewById(R.id.edt_pass);
		Button cancel = (Button) findViewById(R.id.btn_cancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UploadActivity.this.finish();
			}
		});

		Button upload = (Button) findViewById(R.id.btn_upload);
		upload.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// When there is no connection, only setNetworkMethod is called and the upload
				// attempt continues.
				if (!NetUtils.isConn(UploadActivity.this)) {
					NetUtils.setNetworkMethod(UploadActivity.this);
				}
				final String userId = loginEdt.getText().toString();
				final String pwd = passEdt.getText().toString();

				if (userId == null || "".equals(userId.trim())) {
					Toast.makeText(UploadActivity.this, "Enter Login ID", Toast.LENGTH_SHORT).show();
				} else if (pwd ==null || "".equals(pwd)) {
					Toast.makeText(UploadActivity.this, "Enter Password", Toast.LENGTH_SHORT).show();
				} else {
					// No progress dialog is shown here, so the button stays usable while a request
					// is running.
					new Thread(new Runnable() {
						@Override
						public void run() {
							final String json = HttpSend.userAuthorise(userId, pwd);
							h.post(new Runnable() {
								@Override
								public void run() {
									try {
										// A null response leaves the screen unchanged, with no
										// message shown.
										if (null != json) {
											Log.wtf("login", "result: "+json);
											JSONObject jsonmsg = new JSONObject(json);
											String status = jsonmsg.getString("status");
											if ("100".equals(status)) {
												JSONObject user = jsonmsg.getJSONObject("user");
												Intent data = new Intent();
												// Passes through the trail_id the caller supplied,
												// so the caller can tell which trail the login was
												// for; it is null when none was supplied.
												data.putExtra("trail_id", UploadActivity.this.getIntent().getStringExtra("trail_id"));
												data.putExtra("userid", user.getString("user_id"));
												UploadActivity.this.setResult(RESULT_OK, data);
												UploadActivity.this.finish();
											}else{
												Toast.makeText(UploadActivity.this, jsonmsg.getString("message"), Toast.LENGTH_SHORT).show();
											}
										}
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							});
						}
					}
					).start();
				}
			}
		});
	}
}
