package com.zalsatra;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

import shopstub.ShopServer;

/**
 * The start (not a test: surefire's default includes don't match it):
 * mvn -q test -Dtest=Start [-Dactivity=GeneralActivity] [-Dextras=type=1,title=十元专区] [-Dguest]
 * starts the stand-in shop server, signs user 1001 in unless -Dguest, launches the activity, prints the
 * screen's visible texts and writes target/<activity>.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		ShopServer shop = AppHarness.server();
		if (System.getProperty("guest") == null) {
			AppHarness.signIn(shop, "1001");
		}
		String name = System.getProperty("activity", "ClassificationActivity");
		String extras = System.getProperty("extras", "");
		Activity activity = AppHarness.start(Class.forName("com.zalsatra.ui.activity." + name).asSubclass(Activity.class),
				extras.isEmpty() ? new String[0] : extras.split("[,=]"));
		long end = System.currentTimeMillis() + 2000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			Thread.sleep(20);
		}
		View root = activity.getWindow().getDecorView();
		System.out.println("== " + name + ": " + String.join(" | ", AppHarness.texts(root)));
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/" + name + ".png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
