/*
 * Drives the AR task screen of hotspot 5103 through its scan button, where each scan is a
 * simulated round trip to ScanQRCodeActivity whose returned text is compared with the task's
 * marker. The first test covers the AR card at position 0: a wrong scan, a right scan, then Next
 * leading to the following task. The second covers the 3D AR at position 1, whose model and
 * texture must be downloaded before scanning is enabled. Both use the inherited openTask, waitFor,
 * reads and next.
 */
package com.talrovia.tsrmta;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.google.zxing.integration.android.IntentIntegrator;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The AR tasks of hotspot 5103: an AR card (marker 3.png) and a 3D AR (marker 4.png, object and texture files). */
public class ArTaskTest extends TaskScreenTest {

	/** Scan starts the capture screen; the scanner hands back this text. */
	private static void scan(Activity a, String text) {
		// The started intent is taken off the shadow's queue, so each call consumes exactly one
		// started activity, and the result below is delivered against that same intent.
		a.findViewById(R.id.scan_ar_card).performClick();
		ShadowActivity.IntentForResult capture = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(ScanQRCodeActivity.class.getName(), capture.intent.getComponent().getClassName());
		assertEquals(IntentIntegrator.REQUEST_CODE, capture.requestCode);
		// The text travels back under IntentIntegrator.RESULT with RESULT_OK, the shape the
		// scanner library gives a finished scan.
		shadowOf(a).receiveResult(capture.intent, Activity.RESULT_OK, new Intent().putExtra(IntentIntegrator.RESULT, text));
	}

	@Test
	public void arCardScanMatchingTheMarkerShowsNext() throws Exception {
		Activity a = openTask("5103", 0);
		View next = a.findViewById(R.id.btn_next);
		assertEquals(View.GONE, next.getVisibility());
		// "5" is not the card's marker, so the mismatch toast shows and Next stays GONE.
		scan(a, "5");
		assertEquals("Scan result not match,please try again.", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, next.getVisibility());
		scan(a, "3");
		assertEquals("Scan successfully,you can go proceed to next task now.", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, next.getVisibility());
		next.performClick();
		// Next issues a request whose recorded path contains "11/8109"; the wait polls for it
		// before the following screen, another TaskArActivity, is checked.
		waitFor(() -> reads().contains("11/8109"));
		assertTrue(reads().contains("11/8109"));
		assertEquals(TaskArActivity.class, next(a).getClass());
	}

	@Test
	public void threeDArFetchesItsFilesAndComparesWithItsOwnMarker() throws Exception {
		Activity a = openTask("5103", 1);
		View scan = a.findViewById(R.id.scan_ar_card);
		// Scan stays disabled until the model and texture are on disk, so the paths may only be
		// read after this wait.
		waitFor(() -> scan.isEnabled());
		// Each entry is a field name and a media file joined by a slash: the part before the slash
		// is read from the activity by reflection, the part after names the served file, and the
		// downloaded copy must match it byte for byte.
		for (String f : new String[] { "obj_path/model.obj", "pic_path/texture.png" }) {
			String path = ReflectionHelpers.getField(a, f.substring(0, f.indexOf('/')));
			assertArrayEquals(Files.readAllBytes(new File("stubs/server/data/media/" + f.substring(f.indexOf('/') + 1)).toPath()),
					Files.readAllBytes(new File(path).toPath()));
		}
		// This task's marker is 4, so the AR card's 3 is rejected here.
		scan(a, "3");
		assertEquals("Scan result not match,please try again.", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, a.findViewById(R.id.btn_next).getVisibility());
		scan(a, "4");
		assertEquals("Scan successfully,you can go proceed to next task now.", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, a.findViewById(R.id.btn_next).getVisibility());
	}
}
