package com.talrovia.tsrmta;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.TextView;

import com.talrovia.tsrmta.dao.TempUploadMsgDao;
import com.talrovia.tsrmta.domain.TempUploadMsg;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowStatFs;

/** The upload tasks of hotspot 5103: a photo taken with the camera, a video picked from the gallery. */
public class UploadTaskTest extends TaskScreenTest {

	/**
	 * The device's media store: a file is scanned to content://media/&lt;its path&gt;, and the _data column
	 * of such a URI is that path.
	 */
	public static class MediaStandIn extends ContentProvider {
		public boolean onCreate() {
			return true;
		}

		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media" + arg));
			return out;
		}

		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor c = new MatrixCursor(new String[] { MediaStore.Video.Media.DATA });
			c.addRow(new Object[] { uri.getPath() });
			return c;
		}

		/**
		 * Every URI reports video/mp4, including the URI of a picked photo.
		 */
		public String getType(Uri uri) {
			return "video/mp4";
		}

		/**
		 * Writes change nothing: insert yields null, and delete and update report zero rows.
		 */
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/**
	 * Reads the status line of the upload_state view; the tests compare it with exact strings.
	 */
	private String state(Activity a) {
		return ((TextView) a.findViewById(R.id.upload_state)).getText().toString();
	}

	@Before
	public void mediaStore() {
		// Registering the provider under MediaStore.AUTHORITY before each test makes media lookups
		// from the activity reach MediaStandIn.
		Robolectric.buildContentProvider(MediaStandIn.class).create(MediaStore.AUTHORITY);
	}

	@Test
	public void takenPhotoIsCompressedAndUploaded() throws Exception {
		// Gives external storage 100000 total, free and available blocks before the camera is
		// used.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
		Activity a = openTask("5103", 2);
		a.findViewById(R.id.btn_camera).performClick();
		ShadowActivity.IntentForResult camera = shadowOf(a).getNextStartedActivityForResult();
		assertEquals("android.media.action.IMAGE_CAPTURE", camera.intent.getAction());
		// The camera is expected to write to the file URI the activity put in EXTRA_OUTPUT, so the
		// test writes a 1050x1400 JPEG there itself, then returns RESULT_OK with no data intent.
		Uri out = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		ImageIO.write(new BufferedImage(1050, 1400, BufferedImage.TYPE_INT_RGB), "jpg", new File(out.getPath()));
		shadowOf(a).receiveResult(camera.intent, Activity.RESULT_OK, null);
		// Right after the result, the state reads uploading photo, and the TempUploadMsg for 11
		// and 8111 already exists, since isSuccess is called on it, but it is not yet successful.
		assertEquals("uploading photo...", state(a));
		assertFalse(new TempUploadMsgDao(app).getTempUploadMsg("11", "8111").isSuccess());
		waitFor(() -> state(a).equals("Upload completed."));
		assertTrue(new TempUploadMsgDao(app).getTempUploadMsg("11", "8111").isSuccess());
		assertTrue(achieved("8111"));
		// The server keeps the compressed copy, and each side is halved: 1050x1400 becomes
		// 525x700.
		BufferedImage sent = ImageIO.read(new ByteArrayInputStream(uploaded("11_8111_compressed_image.jpg")));
		assertEquals("525x700", sent.getWidth() + "x" + sent.getHeight());
	}

	@Test
	public void photoPickedFromTheMediaStoreIsUploaded() throws Exception {
		Activity a = openTask("5103", 2);
		File photo = new File(app.getCacheDir(), "picked.jpg");
		ImageIO.write(new BufferedImage(300, 400, BufferedImage.TYPE_INT_RGB), "jpg", photo);
		a.findViewById(R.id.btn_album).performClick();
		ShadowActivity.IntentForResult album = shadowOf(a).getNextStartedActivityForResult();
		shadowOf(a).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media" + photo.getPath())));
		// the connection drops while the photo is on its way, and the server still takes it
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		// The receiver is read from the activity's connectionChangeReceiver field and called
		// directly after the active network is cleared, so the state drops to Uploading failed.
		// before the upload still completes.
		ReflectionHelpers.<BroadcastReceiver>getField(a, "connectionChangeReceiver").onReceive(a, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		assertEquals("Uploading failed.", state(a));
		waitFor(() -> state(a).equals("Upload completed."));
		assertTrue(achieved("8111"));
	}

	@Test
	public void pickedVideoIsCheckedAgainstTheLimitAndUploaded() throws Exception {
		Activity a = openTask("5103", 3);
		File big = new File(app.getCacheDir(), "big.mp4");
		try (RandomAccessFile f = new RandomAccessFile(big, "rw")) {
			// setLength makes a 24616961-byte file without writing data; that is well above 6MB
			// (6291456 bytes), so the pick is refused with the limit message and no TempUploadMsg
			// is stored for 8112.
			f.setLength(24616961);
		}
		pick(a, big);
		assertEquals("Video must not exceed 6MB and only .mp4 format is supported", state(a));
		assertNull(new TempUploadMsgDao(app).getTempUploadMsg("11", "8112"));

		File clip = new File(app.getCacheDir(), "clip.mp4");
		// The accepted clip is a real mp4 copied from stubs/server/data/media, and it passes the
		// size and format check.
		Files.copy(new File("stubs/server/data/media/video.mp4").toPath(), clip.toPath());
		pick(a, clip);
		assertEquals("uploading video...", state(a));
		waitFor(() -> state(a).equals("Upload completed."));
		TempUploadMsg msg = new TempUploadMsgDao(app).getTempUploadMsg("11", "8112");
		// Trail id and success flag are compared as one string, so a failure shows both: the
		// record must carry trail 21 and be successful.
		assertEquals("21 true", msg.getTrailId() + " " + msg.isSuccess());
		assertTrue(achieved("8112"));
		// Unlike the photo, the video reaches the server unchanged, stored as 11_8112_clip.mp4.
		assertArrayEquals(Files.readAllBytes(clip.toPath()), uploaded("11_8112_clip.mp4"));
	}

	private static void pick(Activity a, File file) {
		a.findViewById(R.id.btn_album).performClick();
		ShadowActivity.IntentForResult album = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT + " video/*", album.intent.getAction() + " " + album.intent.getType());
		shadowOf(a).receiveResult(album.intent, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media" + file.getPath())));
	}
}
