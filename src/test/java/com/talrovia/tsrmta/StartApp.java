/*
 * Runs the app once so a person can see it. It starts a StandInServer on a free port, points the
 * tsrmta.server system property at it and launches the activity that the manifest marks as
 * launcher. It then prints every visible non-empty text in the window's view tree and writes a PNG
 * of the window to target/start.png. The server is stopped once the screenshot is written.
 */
package com.talrovia.tsrmta;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import server.StandInServer;

/**
 * The README's start command (mvn test -Dtest=StartApp): the stand-in server on 127.0.0.1, the server setting pointed
 * at it, the manifest's launcher activity started in Robolectric, its texts printed and a screenshot in target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		SystemClock.setCurrentTimeMillis(System.currentTimeMillis()); // the host's clock starts in 1970: today
		StandInServer server = new StandInServer();
		// start(0) lets the system choose the port, and its result becomes part of the URL; the
		// property is set before any activity is built.
		System.setProperty("tsrmta.server", "http://127.0.0.1:" + server.start(0));
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		// The launcher class is loaded by name from the launch intent, so this test does not
		// depend on which activity the manifest names.
		Activity a = Robolectric.buildActivity(Activity.class.getClassLoader()
				.loadClass(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
		View v = a.getWindow().getDecorView();
		System.out.println("Started " + a.getClass().getSimpleName() + " against " + System.getProperty("tsrmta.server"));
		print(v);
		// Under NATIVE graphics mode, draw renders real pixels into a bitmap sized to the laid-out
		// decor view.
		Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		new File("target").mkdirs();
		try (FileOutputStream o = new FileOutputStream("target/start.png")) {
			b.compress(Bitmap.CompressFormat.PNG, 100, o);
		}
		System.out.println("Screenshot: target/start.png");
		server.stop();
	}

	/**
	 * Walks the tree depth first: a TextView's text is printed only when the view is shown and the
	 * text is non-empty, and every ViewGroup's children are visited in order.
	 */
	private static void print(View v) {
		if (v instanceof TextView && v.isShown() && ((TextView) v).getText().length() > 0) {
			System.out.println("  " + ((TextView) v).getText());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				print(((ViewGroup) v).getChildAt(i));
			}
		}
	}
}
