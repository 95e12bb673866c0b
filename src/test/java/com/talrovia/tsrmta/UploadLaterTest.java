/*
 * Tests uploading a trail's answers from offline play. LocalActivity's long-press menu opens
 * UploadActivity for credentials, and its result starts UploadService, which sends reads, quiz
 * answers and media to the server and ends the trail. Answers are put into LocalAnswerHelper
 * before the run, and afterwards the reads, answers and uploaded files the server recorded are
 * compared with them. Further cases cover wrong credentials, a photo task with no answer and a
 * server that cannot be reached.
 */
package com.talrovia.tsrmta;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.talrovia.tsrmta.Utlis.UploadService;
import com.talrovia.tsrmta.Utlis.Utils;
import com.talrovia.tsrmta.db.LocalAnswerHelper;
import com.talrovia.tsrmta.net.HttpSend;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** J15: the answers of a trail played offline, uploaded later from LocalActivity. */
public class UploadLaterTest extends ServerTest {

	@Test
	public void uploadSendsTheStoredAnswersAndEndsTheTrail() throws Exception {
		signIn("alice", "alice123");
		DownloadTest.download("21");
		// answers kept by offline play: a quiz answer and a photo copied to the answers folder
		LocalAnswerHelper answers = new LocalAnswerHelper(app);
		// A quiz answer is stored as JSON array text under its task id; the photo answer is the
		// path of a file of 5000 bytes of 7, so that its upload can be compared byte for byte.
		answers.insertTask("8104", "[\"Iron\",\"1890\"]");
		File photo = new File(Utils.extDir, "8111.jpg");
		byte[] shot = new byte[5000];
		Arrays.fill(shot, (byte) 7);
		photo.getParentFile().mkdirs();
		Files.write(photo.toPath(), shot);
		answers.insertTask("8111", photo.getAbsolutePath());

		// With the download service bound, item 0 is long-pressed and the first menu item is
		// chosen and confirmed, which starts UploadActivity for a result.
		DownloadTest.bindDownloadService(app);
		LocalActivity local = Robolectric.buildActivity(LocalActivity.class).setup().get();
		DownloadTest.longPress((ListView) local.findViewById(R.id.local), 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		ShadowActivity.IntentForResult login = shadowOf(local).getNextStartedActivityForResult();
		UploadActivity upload = Robolectric.buildActivity(UploadActivity.class, login.intent).setup().get();
		((EditText) upload.findViewById(R.id.edt_login)).setText("alice");
		((EditText) upload.findViewById(R.id.edt_pass)).setText("alice123");
		upload.findViewById(R.id.btn_upload).performClick();
		waitFor(() -> upload.isFinishing());
		shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices(); // LocalActivity's bindService
		// The upload screen's result is handed back to LocalActivity by hand, and LocalActivity
		// then starts UploadService; the clearing above makes that start the next one seen.
		shadowOf(local).receiveResult(login.intent, shadowOf(upload).getResultCode(), shadowOf(upload).getResultIntent());
		Intent start = shadowOf(local).getNextStartedService();
		UploadService service = Robolectric.buildService(UploadService.class, start).create().get();
		// The service is built and its onStartCommand is called directly; the test goes on once
		// the service stops itself.
		service.onStartCommand(start, 0, 1);
		waitFor(() -> shadowOf(service).isStoppedBySelf());

		// Six reads are recorded, and the TreeSet sorts them so that the order is fixed.
		assertEquals("[11/8101, 11/8102, 11/8103, 11/8109, 11/8110, 11/8113]", new TreeSet<String>(reads()).toString());
		assertEquals("[\"Iron\",\"1890\"]", answers().get("11/8104"));
		assertArrayEquals(shot, uploaded("11_8111_8111.jpg"));
		// Task 8112 has no stored answer, yet vidupload.mp4 from the app's assets is uploaded for
		// it; uploaded files are named user_task_file.
		assertArrayEquals(Files.readAllBytes(new File("src/main/assets/vidupload.mp4").toPath()), uploaded("11_8112_vidupload.mp4"));
		// Status 100 from a new startTrail is the check that the upload ended the trail.
		assertEquals("100", new JSONObject(HttpSend.startTrail("11", "21", null, app)).getString("status"));
	}

	@Test
	public void wrongCredentialsUploadNothing() throws Exception {
		UploadActivity upload = Robolectric.buildActivity(UploadActivity.class, new Intent().putExtra("trail_id", "21"))
				.setup().get();
		// With both fields empty, the login check toasts at once; a wrong password gets the
		// server's toast later, and the screen stays open.
		upload.findViewById(R.id.btn_upload).performClick();
		assertEquals("Enter Login ID", ShadowToast.getTextOfLatestToast());
		((EditText) upload.findViewById(R.id.edt_login)).setText("alice");
		((EditText) upload.findViewById(R.id.edt_pass)).setText("nope");
		upload.findViewById(R.id.btn_upload).performClick();
		waitFor(() -> "Wrong password.".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("Wrong password.", ShadowToast.getTextOfLatestToast());
		assertFalse(upload.isFinishing());
	}

	@Test
	public void aPhotoTaskWithoutAnswerSendsThePlaceholderImage() throws Exception {
		signIn("alice", "alice123");
		DownloadTest.download("24");
		// The service is started directly with the user id and the downloaded trail data, without
		// the upload screen.
		Intent start = new Intent().putExtra("userId", "11").putExtra("trail", DownloadTest.trailData("24"));
		UploadService service = Robolectric.buildService(UploadService.class, start).create().get();
		service.onStartCommand(start, 0, 1);
		waitFor(() -> shadowOf(service).isStoppedBySelf());
		// Photo task 8402 has no answer, so the asset skipupload.png is sent in its place.
		assertArrayEquals(Files.readAllBytes(new File("src/main/assets/skipupload.png").toPath()), uploaded("11_8402_skipupload.png"));
	}

	@Test
	public void anUploadThatDoesNotReachTheServerIsReportedAsFailed() throws Exception {
		signIn("alice", "alice123");
		DownloadTest.download("24");
		// With the server stopped, the uploads cannot reach it.
		server.stop();
		Intent start = new Intent().putExtra("userId", "11").putExtra("trail", DownloadTest.trailData("24"));
		UploadService service = Robolectric.buildService(UploadService.class, start).create().get();
		service.onStartCommand(start, 0, 1);
		waitFor(() -> shadowOf(service).isStoppedBySelf());
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		List<String> notices = new ArrayList<String>();
		for (Notification n : shadowOf(manager).getAllNotifications()) {
			notices.add(n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		}
		// The notices are sorted: one reports that downloads completed and the other that the
		// upload failed.
		assertEquals("[Downloads are completed., Upload Failed. Try to upload trail again.]", new TreeSet<String>(notices).toString());
	}

}
