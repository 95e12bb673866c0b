/*
 * Drives the sign-in screens under Robolectric against the server that ServerTest provides. It
 * covers the start screen's two buttons, the login popup's field checks and its wrong-password,
 * network-failure and success paths, and the Facebook option with no account, a refused account
 * and an accepted one. It also covers email sign-up leading to the event code screen, and entry of
 * a four-character event code. Each sign-in test ends by reading back what the app stored: the
 * current user JSON from IOUtils and keys of the temp_msg preferences. Results that arrive
 * asynchronously are awaited with waitFor before asserting.
 */
package com.talrovia.tsrmta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.facebook.Profile;
import com.facebook.login.LoginManager;
import com.talrovia.tsrmta.Utlis.IOUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The start screen and the sign-in jobs behind its trial check: login dialog, Facebook, email, event code. */
public class SignInTest extends ServerTest {

	@Test
	public void startButtonsShowOnlyTheTrialOverDialog() {
		TrailShuttleActivity a = Robolectric.buildActivity(TrailShuttleActivity.class).setup().get();
		// Both buttons are expected to hit the same trial check; each dialog is dismissed so that
		// the next click's dialog becomes the latest one.
		for (int button : new int[] { R.id.btn_show_login, R.id.btn_go_offline }) {
			a.findViewById(button).performClick();
			assertEquals("The trial period for this BETA version is over.",
					shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
			ShadowAlertDialog.getLatestAlertDialog().dismiss();
		}
		// Nothing was started and the button bar is still visible, so the trial dialog blocks both
		// paths without hiding the buttons.
		assertNull(shadowOf(a).getNextStartedActivity());
		assertEquals(View.VISIBLE, a.findViewById(R.id.btns).getVisibility());
	}

	@Test
	public void loginDialogSignsInOrSaysWhy() throws Exception {
		TrailShuttleActivity a = Robolectric.buildActivity(TrailShuttleActivity.class).setup().get();
		// DialogLogin is an inner class, so it is built on the activity instance and shown at the
		// root view; its content view is then taken from the application's latest popup so the
		// fields can be filled.
		a.new DialogLogin(a).show(a.findViewById(R.id.root));
		View dialog = shadowOf(a.getApplication()).getLatestPopupWindow().getContentView();
		// An empty ID and an empty password are rejected with a toast during the click itself, so
		// no wait is needed; the wrong password needs the server's reply, hence the waitFor.
		login(dialog, "", "alice123");
		assertEquals("please input Orion ID", ShadowToast.getTextOfLatestToast());
		login(dialog, "alice", "");
		assertEquals("please input Password", ShadowToast.getTextOfLatestToast());
		login(dialog, "alice", "nope");
		waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals("Wrong password.", ShadowToast.getTextOfLatestToast());
		// With the server stopped the login request fails, and a new popup replaces the dialog as
		// the latest one, carrying the network error text in tv_msg.
		server.stop();
		login(dialog, "alice", "alice123");
		waitFor(() -> shadowOf(a.getApplication()).getLatestPopupWindow().getContentView() != dialog);
		PopupWindow message = shadowOf(a.getApplication()).getLatestPopupWindow();
		assertTrue(message.isShowing());
		assertEquals("net wrong,try again.", ((TextView) message.getContentView().findViewById(R.id.tv_msg)).getText());
		startServer();
		login(dialog, "alice", "alice123");
		// A successful login finishes the activity and opens TrailListActivity; the stored user
		// has user_id 11, the ID is kept under uid and nothing is kept under upwd.
		waitFor(() -> a.isFinishing());
		assertEquals(TrailListActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertEquals("11", new JSONObject(IOUtils.getCurUser(app)).getString("user_id"));
		assertEquals("alice", app.getSharedPreferences("temp_msg", 0).getString("uid", null));
		assertNull(app.getSharedPreferences("temp_msg", 0).getString("upwd", null));
	}

	/** Types into the login dialog and taps Login. */
	private static void login(View dialog, String id, String pwd) {
		// Resetting first means any toast read afterwards comes from this attempt and not from the
		// previous one.
		ShadowToast.reset();
		((EditText) dialog.findViewById(R.id.et_userId)).setText(id);
		((EditText) dialog.findViewById(R.id.et_pwd)).setText(pwd);
		dialog.findViewById(R.id.btn_login).performClick();
	}

	@Test
	public void facebookRegistersAndSignsIn() throws Exception {
		// With no Facebook test account set, the tap leaves the screen open and starts nothing;
		// cancel and a full destroy end this activity before the next ones are built.
		ActivityController<LoginOptionActivity> none = Robolectric.buildActivity(LoginOptionActivity.class).setup();
		none.get().findViewById(R.id.btn_fb).performClick();
		ShadowLooper.idleMainLooper();
		assertFalse(none.get().isFinishing());
		assertNull(shadowOf(none.get()).getNextStartedActivity());
		none.get().findViewById(R.id.btn_cancel).performClick();
		none.pause().stop().destroy();
		// an account the server refuses: its message, and the loading dialog goes
		LoginManager.setTestAccount("fb-token", "", "No Id");
		// The test account is static state, so the finally block clears it even when an assertion
		// fails.
		try {
			LoginOptionActivity refused = Robolectric.buildActivity(LoginOptionActivity.class).setup().get();
			refused.findViewById(R.id.btn_fb).performClick();
			// The refusal arrives asynchronously: the server's message shows as a toast and the
			// loading dialog is no longer showing.
			waitFor(() -> ShadowToast.getLatestToast() != null);
			assertEquals("An id is needed.", ShadowToast.getTextOfLatestToast());
			assertFalse(ShadowDialog.getLatestDialog().isShowing());

			// The account with id fb-501 is accepted: the screen finishes and TrailListActivity
			// starts.
			LoginManager.setTestAccount("fb-token", "fb-501", "Dana Reyes");
			LoginOptionActivity a = Robolectric.buildActivity(LoginOptionActivity.class).setup().get();
			// a profile known before the login result waits for it
			Profile.setCurrentProfile(new Profile("fb-501", "Dana Reyes"));
			a.findViewById(R.id.btn_fb).performClick();
			waitFor(() -> a.isFinishing());
			assertEquals(TrailListActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		} finally {
			LoginManager.setTestAccount(null, null, null);
		}
		// The stored user's name is the Facebook profile's name, and, as with the password login,
		// nothing is kept under upwd.
		assertEquals("Dana Reyes", new JSONObject(IOUtils.getCurUser(app)).getString("user_name"));
		assertNull(app.getSharedPreferences("temp_msg", 0).getString("upwd", null));
	}

	@Test
	public void emailRegistersSignsInAndOpensEventCode() throws Exception {
		// With event mode saved, a successful sign-up is expected to open EventCodeActivity.
		IOUtils.saveEventMode(app, true);
		CustomLoginActivity a = Robolectric.buildActivity(CustomLoginActivity.class).setup().get();
		// Each case leaves exactly one field empty and gets that field's toast; a null result
		// means the click showed no toast, so the request went out.
		assertEquals("please input your email", signUp(a, "", "Dana", "Reyes"));
		assertEquals("please input your first name", signUp(a, "dana@example.com", "", "Reyes"));
		assertEquals("please input your last name", signUp(a, "dana@example.com", "Dana", ""));
		assertNull(signUp(a, "dana@example.com", "Dana", "Reyes"));
		waitFor(() -> a.isFinishing());
		assertEquals(EventCodeActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertEquals("Dana Reyes", new JSONObject(IOUtils.getCurUser(app)).getString("user_name"));
		// The email is what is remembered under uid.
		assertEquals("dana@example.com", app.getSharedPreferences("temp_msg", 0).getString("uid", null));
	}

	/** Fills the email sign-up form, taps Sign in and returns the toast it shows at once (null if none). */
	private static String signUp(Activity a, String email, String first, String last) {
		// Because of the reset, a null return means that this click showed no toast.
		ShadowToast.reset();
		((EditText) a.findViewById(R.id.et_email)).setText(email);
		((EditText) a.findViewById(R.id.et_first_name)).setText(first);
		((EditText) a.findViewById(R.id.et_last_name)).setText(last);
		a.findViewById(R.id.btn_sign_in).performClick();
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void eventCodeFillsTheSlotsAndGoes() throws Exception {
		// EventCodeActivity shows the signed-in user's name, so the sign-in comes first.
		JSONObject user = signIn("alice", "alice123");
		EventCodeActivity a = Robolectric.buildActivity(EventCodeActivity.class).setup().get();
		assertEquals(user.getString("user_name"), ((TextView) a.findViewById(R.id.tv_user_name)).getText().toString());
		EditText input = a.findViewById(R.id.et_real_input);
		// Characters are appended one at a time, as when typing, and each one is expected to
		// appear in the next of the four visible slots.
		for (char c : "K7Q2".toCharArray()) {
			input.append(String.valueOf(c));
		}
		int[] slots = { R.id.btn_code_1, R.id.btn_code_2, R.id.btn_code_3, R.id.btn_code_4 };
		for (int i = 0; i < 4; i++) {
			assertEquals("K7Q2".substring(i, i + 1), ((TextView) a.findViewById(slots[i])).getText().toString());
		}
		// Go saves the code through IOUtils, starts TrailListActivity and finishes the screen.
		a.findViewById(R.id.btn_go).performClick();
		assertEquals("K7Q2", IOUtils.getEventCode(app));
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(TrailListActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(a.isFinishing());
	}
}
