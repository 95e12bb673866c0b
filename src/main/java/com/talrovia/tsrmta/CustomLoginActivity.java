/*
 * Collects an email and a name, registers an account with the server, then logs in with the
 * credentials the server sends back. Each network call runs on a new thread and posts its result
 * through h to the main thread. There the shared progress dialog is dismissed and the JSON reply
 * is checked for status "100". A successful login saves the user record and credentials, closes
 * this screen and opens a screen chosen by event mode. A layout listener scrolls the root view so
 * the button row stays above the soft keyboard.
 */
package com.talrovia.tsrmta;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.talrovia.tsrmta.Utlis.IOUtils;
import com.talrovia.tsrmta.Utlis.NetUtils;
import com.talrovia.tsrmta.net.HttpSend;
import com.talrovia.tsrmta.ui.PopWindow_message;

import org.json.JSONObject;

public class CustomLoginActivity extends Activity {

	private LinearLayout linearLayoutButtons;
	/**
	 * The id of the progress dialog that onCreateDialog builds for both register and login.
	 */
	private static final int loginDialogId = 2;
	private Handler h = new Handler();
	private Button btnCancel, btnSignIn;
	private EditText editTextEmail, editTextFirstName, editTextLastName;
	private PopWindow_message popWindow_message;
	private FrameLayout frameLayoutRoot;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_custom_login);

		popWindow_message = new PopWindow_message(this);
		frameLayoutRoot = (FrameLayout) findViewById(R.id.root);
		linearLayoutButtons = (LinearLayout) findViewById(R.id.btns);
		controlKeyboardLayout(frameLayoutRoot, linearLayoutButtons);

		btnCancel = (Button) findViewById(R.id.btn_cancel);
		btnCancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		editTextEmail = (EditText) findViewById(R.id.et_email);
		editTextFirstName = (EditText) findViewById(R.id.et_first_name);
		editTextLastName = (EditText) findViewById(R.id.et_last_name);
		btnSignIn = (Button) findViewById(R.id.btn_sign_in);
		btnSignIn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Without a connection, NetUtils.setNetworkMethod is called and nothing is sent.
				if (!NetUtils.isConn(getApplicationContext())) {
					NetUtils.setNetworkMethod(CustomLoginActivity.this);
				} else {
					register();
				}

			}
		});

	}

	private void register() {
		final String email = editTextEmail.getText().toString();
		final String firstName = editTextFirstName.getText().toString();
		final String lastName = editTextLastName.getText().toString();
		// Only the email is trimmed before its empty check, so a name made only of spaces passes.
		if (email == null || "".equals(email.trim())) {
			Toast.makeText(this, "please input your email", Toast.LENGTH_SHORT).show();
			return;
		}
		if (firstName == null || "".equals(firstName)) {
			Toast.makeText(this, "please input your first name", Toast.LENGTH_SHORT).show();
			return;
		}

		if (lastName == null || "".equals(lastName)) {
			Toast.makeText(this, "please input your last name", Toast.LENGTH_SHORT).show();
			return;
		}
		showDialog(loginDialogId);
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The email is sent both as the account identifier and as a separate argument with
				// type "EMAIL", and the two names are joined with one space.
				final String json = HttpSend.register(email, "EMAIL", email, firstName + " " + lastName, null);
				h.post(new Runnable() {
					@Override
					public void run() {
						try {
							// The dialog is dismissed before parsing, so it closes on every path,
							// including a JSON exception.
							dismissDialog(loginDialogId);
							if (json == null) {
								popWindow_message.show(frameLayoutRoot, "net wrong,try again.");
							} else {
								JSONObject jsonmsg = new JSONObject(json);
								String status = jsonmsg.getString("status");
								// On "100" the reply supplies login_id and password, which go
								// straight into login; any other status shows the server's
								// message.
								if ("100".equals(status)) {
									String userId = jsonmsg.getString("login_id");
									String pwd = jsonmsg.getString("password");
									login(userId, pwd);
								} else {
									Toast.makeText(CustomLoginActivity.this, jsonmsg.getString("message"), Toast.LENGTH_SHORT).show();
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});

			}
		}).start();
	}

	private void login(final String userId, final String password) {
		// Reuses the same dialog id as register, so onCreateDialog builds the dialog once and
		// later calls reshow it.
		showDialog(loginDialogId);
		new Thread(new Runnable() {
			@Override
			public void run() {
				final String json = HttpSend.userAuthorise(userId, password);
				h.post(new Runnable() {
					@Override
					public void run() {
						try {
							dismissDialog(loginDialogId);
							if (json == null) {
								popWindow_message.show(frameLayoutRoot, "net wrong,try again.");
							} else {
								JSONObject jsonmsg = new JSONObject(json);
								String status = jsonmsg.getString("status");
								if ("100".equals(status)) {
									JSONObject user = jsonmsg.getJSONObject("user");
									IOUtils.saveCurUser(CustomLoginActivity.this, user.toString());
									IOUtils.saveCurLoginUser(CustomLoginActivity.this, userId, password);
									finish();
									// The event-mode flag stored by IOUtils decides between
									// EventCodeActivity and TrailListActivity.
									if (IOUtils.isEventMode(CustomLoginActivity.this)) {
										startActivity(new Intent(CustomLoginActivity.this, EventCodeActivity.class));
									} else {
										startActivity(new Intent(CustomLoginActivity.this, TrailListActivity.class));
									}
								} else {
									Toast.makeText(CustomLoginActivity.this, jsonmsg.getString("message"), Toast.LENGTH_SHORT).show();
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});

			}
		}).start();
	}

	private void controlKeyboardLayout(final View root, final View scrollToView) {
		root.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				Rect rect = new Rect();
				root.getWindowVisibleDisplayFrame(rect);
				// The height of the root view hidden below the visible frame; more than 100 px is
				// treated as the keyboard being open.
				int rootInvisibleHeight = root.getRootView().getHeight() - rect.bottom;
				Log.i("tag", "最外层的高度" + root.getRootView().getHeight());

				if (rootInvisibleHeight > 100) {
					int[] location = new int[2];
					scrollToView.getLocationInWindow(location);
					// Scrolls by how far the button row's bottom lies below the visible bottom;
					// for example, a bottom at 1800 with a visible bottom of 1100 scrolls 700 px.
					int srollHeight = (location[1] + scrollToView.getHeight()) - rect.bottom;
					root.scrollTo(0, srollHeight);
				} else {
					root.scrollTo(0, 0);
				}
			}
		});
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case loginDialogId:
			ProgressDialog progressDialog = new ProgressDialog(this);
			dialog = progressDialog;
			progressDialog.setMessage("Loading...");
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

}
