/*
 * Shared test setup. It starts a shop server seeded from a JSON file, signs a seeded user in by
 * writing preferences, starts activities under Robolectric, and pumps the main looper until
 * asynchronous replies land. server() runs in each test's setUp, so every test begins from the
 * seed.
 */
package com.zalsatra;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalsatra.util.UserPrefs;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import shopstub.ShopServer;

/** Shared set-up: a fresh stand-in shop server per test, sign-in, and main-looper idling. */
public final class AppHarness {
	private static ShopServer server;

	public static synchronized ShopServer server() {
		try {
			// The previous server is stopped first, before the next test's server starts.
			if (server != null) {
				server.stop();
			}
			server = new ShopServer("stubs/shop-seed.json");
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		// The new server's URL is published through the shop.server system property.
		System.setProperty("shop.server", server.url());
		return server;
	}

	/** Sign-in stand-in: writes one stub user's session into UserPrefs' preferences. */
	public static void signIn(ShopServer shop, String uid) throws Exception {
		// Only the user whose uid matches is written; an unknown uid writes nothing and leaves any
		// earlier session in place.
		for (int i = 0; i < shop.table("users").length(); i++) {
			JSONObject user = shop.table("users").getJSONObject(i);
			if (user.getString("uid").equals(uid)) {
				// Writes the same keys UserPrefs reads, with both payment flags set to 1, and
				// commits before returning so the next activity sees them.
				RuntimeEnvironment.getApplication().getSharedPreferences(UserPrefs.NAME, Context.MODE_PRIVATE).edit()
						.putString("session_id", user.getString("session_id")).putString("uid", uid)
						.putString("user_name", user.getString("name")).putString("phone", user.getString("phone"))
						.putString("head_pic_url", user.getString("user_face")).putString("wechat_pay_enabled", "1")
						.putString("alipay_enabled", "1").commit();
			}
		}
	}

	public static void installApp(String packageName) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		// Registers the package with the shadow PackageManager so installed-package lookups find
		// it.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
	}

	public static <T extends Activity> T start(Class<T> type, String... extras) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
		Bundle bundle = new Bundle();
		// Extras are key/value pairs; a trailing unpaired key is ignored, e.g. ("type","1","x")
		// puts only type.
		for (int i = 0; i + 1 < extras.length; i += 2) {
			bundle.putString(extras[i], extras[i + 1]);
		}
		intent.putExtras(bundle);
		return start(type, intent);
	}

	public static <T extends Activity> T start(Class<T> type, Intent intent) {
		// setup drives the activity through create, start, resume and becoming visible; idle then
		// runs work it posted.
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		idle();
		return activity;
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds (replies come from Volley's threads). */
	public static void await(BooleanSupplier condition) {
		// Gives up after ten seconds of wall-clock time.
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));//Volley's ImageLoader delivers after a delay
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				// A real sleep lets Volley's worker threads post their replies between idle
				// passes.
				Thread.sleep(10);
			} catch (InterruptedException e) {
				// Restores the interrupt flag and keeps polling until the deadline.
				Thread.currentThread().interrupt();
			}
		}
		fail("timed out waiting for the app");
	}

	public static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** Visible texts of a view tree, in order. */
	public static List<String> texts(View view) {
		List<String> out = new ArrayList<String>();
		// Walks children depth-first, skipping invisible or gone subtrees and TextViews with empty
		// text.
		if (view.getVisibility() != View.VISIBLE) {
			return out;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				out.addAll(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return out;
	}
}
