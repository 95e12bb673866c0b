/*
 * Shows a start screen with two buttons, a login popup that authorises credentials over the
 * network, and a trial-period gate for the offline build. The login button opens DialogLogin, a
 * PopupWindow that hides the button row while it is visible. Its login button calls
 * HttpSend.userAuthorise on a new worker thread and hands the result back through Handler h, so
 * the progress dialog, toasts and activity switches all run on the main thread. A response with
 * status "100" saves the user through IOUtils, finishes this screen and starts TrailListActivity.
 * When Global.IS_OFFLINE_VERSION is set, setUpOffline rebinds both buttons so each click first
 * runs checkEnd, and the second button then opens LocalActivity instead of LoginOptionActivity.
 */
package com.talrovia.tsrmta;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.Time;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.Toast;

import com.talrovia.tsrmta.Utlis.BaseActivity;
import com.talrovia.tsrmta.Utlis.DensityUtils;
import com.talrovia.tsrmta.Utlis.IOUtils;
import com.talrovia.tsrmta.Utlis.NetUtils;
import com.talrovia.tsrmta.global.Global;
import com.talrovia.tsrmta.net.HttpSend;
import com.talrovia.tsrmta.ui.PopWindow_message;

import org.json.JSONObject;

public class TrailShuttleActivity extends BaseActivity {

	private Button btn_login;
	private Button btn_offline;
	private DialogLogin dialogLogin;
	private LinearLayout ll_btns;


	private PopWindow_message popWindow_message;

	/**
	 * Created while the activity is being built, so it is bound to the main thread; worker threads
	 * post their results through it before touching views or dialogs.
	 */
	private Handler h = new Handler();

	/**
	 * Passed to showDialog and dismissDialog, and mapped to a progress dialog in onCreateDialog.
	 */
	private static final int loginDialogId = 2;

	private View root;

	/**
	 * Set in initService and read by DialogLogin: the height sets the popup's vertical offset and
	 * the width sets the popup's width.
	 */
	private int screen_height;

	private int screen_width;

	// end of the trial period
	private static final Time today = new Time();
	/**
	 * Static, so every instance shares it; Time.set takes second, minute, hour, day of month,
	 * month and year, in that order.
	 */
	private static Time endDate = new Time();
	static {
		// month is 0-based, year is the full value
		endDate.set(59,59,23,3,0,2018);
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		// Must run before initView, because the DialogLogin constructor reads screen_width; with
		// the order swapped the popup would be built 0 pixels wide.
		initService();

		initView();

	}

	private void initService() {
		screen_height = DensityUtils.getScreenHeight(this);
		screen_width = DensityUtils.getScreenWidth(this);

		popWindow_message = new PopWindow_message(this);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// The framework calls this on the first showDialog for an id, then keeps and reuses the
		// dialog it returns.
		Dialog dialog;
		switch (id) {
		case loginDialogId:
		dialog = new ProgressDialog(this);
		((ProgressDialog)dialog).setMessage("Loading...");
		break;
		default:
		dialog = super.onCreateDialog(id);
		break;
		}
		return dialog;
	}

	private void initView() {

		// Anchor view for both popups.
		root = findViewById(R.id.root);

		dialogLogin = new DialogLogin(this);

		ll_btns = (LinearLayout) findViewById(R.id.btns);
		btn_login = (Button) findViewById(R.id.btn_show_login);
		btn_offline = (Button) findViewById(R.id.btn_go_offline);

		btn_login.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialogLogin.show(root);

			}
		});

		btn_offline.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent= new Intent(TrailShuttleActivity.this, LoginOptionActivity.class);
				startActivity(intent);

			}
		});

		// A view keeps only one click listener, so setUpOffline replaces the listeners set above.
		if(Global.IS_OFFLINE_VERSION)
		{
			setUpOffline();
		}
	}

	private void setUpOffline(){

		btn_login.setText(getResources().getString(R.string.btn_login));
		btn_login.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// checkEnd shows its own alert when the trial is over, so the click has no other
				// effect in that case.
				if (!checkEnd(TrailShuttleActivity.this)) {
					dialogLogin.show(root);
				}
			}
		});

		btn_offline.setText(getResources().getString(R.string.btn_offline));
		btn_offline.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				if (!checkEnd(TrailShuttleActivity.this)) {
					Intent intent= new Intent(TrailShuttleActivity.this, LocalActivity.class);
					startActivity(intent);
				}
			}
		});
	}

	/**
	 * Built lazily on the first expired check and then reused; each expired check still creates
	 * and shows a new dialog from it.
	 */
	private AlertDialog.Builder builder = null;

	/**
	 * Returns true only when the current time is strictly after endDate. The shared static today
	 * is refreshed by setToNow on every call. When the trial is over, an alert with a single OK
	 * button is shown before returning.
	 */
	final boolean checkEnd(Context context) {
		today.setToNow();
		boolean over = today.after(endDate);
		if (over) {
			if (builder == null) {
				builder = new AlertDialog.Builder(context);
				builder.setMessage("The trial period for this BETA version is over.")
				.setTitle(R.string.app_name);

				builder.setPositiveButton(android.R.string.ok, null);
			}
			builder.create().show();
		}
		return over;
	}

	/**
	 * Inflates dialog_login once and wraps it in a focusable PopupWindow. The instance is created
	 * in initView and reused for every show and dismissal.
	 */
	protected class DialogLogin {

		private Context context;

		private PopupWindow popupWindow;

		private View pop_view;

		private Button btn_login;

		private EditText et_userId;

		private EditText et_pwd;

		private ImageView img_clean_pwd;

		private ImageView img_clean_uid;

		private FrameLayout frl_dialog_login_uid;

		private FrameLayout frl_dialog_login_pwd;

		private LayoutInflater layoutInflater;

		public DialogLogin(Context context) {
			super();
			this.context = context;
			layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			pop_view = layoutInflater.inflate(R.layout.dialog_login, null);

			btn_login = (Button) pop_view.findViewById(R.id.btn_login);
			et_userId = (EditText) pop_view.findViewById(R.id.et_userId);
			et_pwd = (EditText) pop_view.findViewById(R.id.et_pwd);
			img_clean_pwd = (ImageView) pop_view.findViewById(R.id.img_clean_pwd);
			img_clean_uid = (ImageView) pop_view.findViewById(R.id.img_clean_uid);
			frl_dialog_login_uid = (FrameLayout) pop_view.findViewById(R.id.dialog_login_fly_uid);
			frl_dialog_login_pwd = (FrameLayout) pop_view.findViewById(R.id.dialog_login_fly_pwd);

			btn_login.setOnClickListener(new BtnLoginOnClickListener());

			img_clean_pwd.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					et_pwd.setText("");
				}
			});

			img_clean_uid.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					et_userId.setText("");
				}
			});
			// Focusable, so the edit fields can take the keyboard. The width is 75% of the screen,
			// for example 1080 pixels wide gives 810.
			popupWindow = new PopupWindow(pop_view, (int) (screen_width *0.75), LayoutParams.WRAP_CONTENT, true);

			popupWindow.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.shape_bg_login));
			popupWindow.setAnimationStyle(R.style.popupwindow_setting_config);
			popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
			popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
			// Restores the button row on any dismissal, including those that do not go through
			// dimiss.
			popupWindow.setOnDismissListener(new OnDismissListener() {

				@Override
				public void onDismiss() {
					ll_btns.setVisibility(View.VISIBLE);
				}
			});
		}

		public void show(View parent) {
			// The guard stops a second showAtLocation while the popup is already open. The y
			// offset from center is 17.1875% of the screen height, for example 1280 gives 220
			// pixels.
			if(!popupWindow.isShowing()){
				popupWindow.showAtLocation(parent, Gravity.CENTER, 0, (int)(screen_height *0.171875));
				ll_btns.setVisibility(View.INVISIBLE);
			}
		}

		public void dimiss() {
			// The dismiss listener also makes ll_btns visible, so either path leaves the row
			// shown.
			if (popupWindow.isShowing()) {
				popupWindow.dismiss();
				ll_btns.setVisibility(View.VISIBLE);
			}
		}

		/**
		 * Checks the fields, then runs authorisation off the main thread and posts the outcome
		 * back through h.
		 */
		private class BtnLoginOnClickListener implements OnClickListener {
			@Override
			public void onClick(View v) {
				// setNetworkMethod is called when there is no connection, but the method does not
				// return, so the login attempt still goes ahead.
				if (!NetUtils.isConn(getApplicationContext())) {
					NetUtils.setNetworkMethod(context);
				}
				final String userId = et_userId.getText().toString();
				final String pwd = et_pwd.getText().toString();

				// The user id is rejected when blank after trimming; the password is rejected only
				// when empty, so one made of spaces passes.
				if (userId == null || "".equals(userId.trim())) {
					Toast.makeText(context, "please input Orion ID", Toast.LENGTH_SHORT).show();
				} else if (pwd ==null || "".equals(pwd)) {
					Toast.makeText(context, "please input Password", Toast.LENGTH_SHORT).show();
				} else {
					// Shown before the thread starts and dismissed first in the posted runnable,
					// whatever the outcome.
					showDialog(loginDialogId);
					new Thread(new Runnable() {
						@Override
						public void run() {
							// Runs on the worker thread; a null result is treated as a network
							// failure.
							final String json = HttpSend.userAuthorise(userId, pwd);
							h.post(new Runnable() {
								@Override
								public void run() {
									try {
										// Dismissed before any parsing, so the progress dialog is
										// closed even when parsing throws into the catch below.
										TrailShuttleActivity.this.dismissDialog(loginDialogId);
										if (null == json) {
											popWindow_message.show(root, "net wrong,try again.");
										}else {
											JSONObject jsonmsg = new JSONObject(json);
											String status = jsonmsg.getString("status");
											// On success, the stored user JSON and credentials are
											// written before this activity finishes and
											// TrailListActivity starts. Any other status shows the
											// server's message, and a missing key or bad JSON is
											// only printed.
											if ("100".equals(status)) {
												JSONObject user = jsonmsg.getJSONObject("user");
												IOUtils.saveCurUser(context, user.toString());
												IOUtils.saveCurLoginUser(context, userId, pwd);
												dialogLogin.dimiss();
												finish();
												startActivity(new Intent(context, TrailListActivity.class));
											}else{
												Toast.makeText(context, jsonmsg.getString("message"), Toast.LENGTH_SHORT).show();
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
		}
	}
}
