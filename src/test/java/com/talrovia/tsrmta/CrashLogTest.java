/*
 * Checks the handler that MyApplication.onCreate installs for uncaught exceptions: each one's
 * stack trace is appended to DIR/yyyy-MM-dd.txt and the exception then reaches the default handler
 * that was in place before.
 */
package com.talrovia.tsrmta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The crash log that the application class keeps: every uncaught exception is appended to the day's file. */
@RunWith(RobolectricTestRunner.class)
public class CrashLogTest {

	@Test
	public void uncaughtExceptionsAreAppendedToTheDaysFileAndPassedOn() throws Exception {
		List<String> platform = new ArrayList<String>();
		// Set before onCreate so the application's handler takes it as the previous default; the
		// list records what is passed on.
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> platform.add(e.getMessage()));
		RuntimeEnvironment.getApplication().onCreate();
		for (final String crash : new String[] { "first crash", "second crash" }) {
			Thread t = new Thread(() -> {
				throw new IllegalStateException(crash);
			});
			t.start();
			// Joining makes each crash finish, and so be logged, before the next starts, which
			// fixes the order the log check relies on.
			t.join();
		}
		assertEquals("[first crash, second crash]", platform.toString());
		File log = new File(MyApplication.DIR, new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + ".txt");
		String text = new String(Files.readAllBytes(log.toPath()));
		// The first trace must have its first frame in this test class, and the second crash must
		// appear after it.
		int first = text.indexOf("java.lang.IllegalStateException: first crash\n\tat com.talrovia.tsrmta.CrashLogTest");
		assertTrue(text, first >= 0 && text.indexOf("java.lang.IllegalStateException: second crash", first) > first);
	}
}
