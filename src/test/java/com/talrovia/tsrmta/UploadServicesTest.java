/*
 * Drives the photo and video upload services through the binder each returns from onBind, cast to
 * UploadBean, and polls the bean's upload state string until it reports completion or failure.
 * Each file is written into the app cache with a fixed byte pattern. The server's copy is named
 * from the two ids and the file name joined by underscores, and it must match the local file byte
 * for byte. A task id the server refuses ends in the failure state instead.
 */
package com.talrovia.tsrmta;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Service;
import android.content.Intent;

import com.talrovia.tsrmta.domain.UploadBean;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;

/** J19: photos and videos sent through the bound upload services. */
public class UploadServicesTest extends ServerTest {

	@Test
	public void boundServicesUploadAPhotoAndAVideo() throws Exception {
		File photo = file("shot.jpg", 3000);
		final UploadBean photos = bind(UploadPhotoService.class);
		photos.uploadPhoto("11", "8111", photo.getPath());
		// The state is polled rather than read once, so the check does not depend on when the
		// upload finishes.
		waitFor(() -> "uploading complete!".equals(photos.getUploadState()));
		assertArrayEquals(Files.readAllBytes(photo.toPath()), uploaded("11_8111_shot.jpg"));

		File clip = file("clip.mp4", 9000);
		final UploadBean videos = bind(UploadVideoService.class);
		videos.uploadVideo("11", "8112", clip.getPath());
		waitFor(() -> "uploading complete!".equals(videos.getUploadState()));
		assertArrayEquals(Files.readAllBytes(clip.toPath()), uploaded("11_8112_clip.mp4"));

		// a task the server does not know: refused
		photos.uploadPhoto("11", "9999", photo.getPath());
		waitFor(() -> "uploading failure!".equals(photos.getUploadState()));
		assertEquals("uploading failure!", photos.getUploadState());
	}

	/** The binder the system hands a client that binds the service. */
	private UploadBean bind(Class<? extends Service> service) {
		Intent intent = new Intent(app, service);
		// Only create() is run on the service controller before onBind is called directly with the
		// same intent, so the bean is whatever that service's onBind returns.
		return (UploadBean) Robolectric.buildService(service, intent).create().get().onBind(intent);
	}

	private File file(String name, int size) throws Exception {
		byte[] data = new byte[size];
		// Every byte is set to the size cast to byte, so 3000 gives 184 (read as -72) and 9000
		// gives 40, and the photo and the clip hold different content.
		Arrays.fill(data, (byte) size);
		File f = new File(app.getCacheDir(), name);
		Files.write(f.toPath(), data);
		return f;
	}
}
