/*
 * Static navigation helpers for the tests: each screen is built with Robolectric from the intent
 * the screen before it sent, taken with sent, so tests walk FindTea, SelectTea and BrewTea as a
 * user would. click and pressBack idle the main looper after acting, so posted work has run before
 * the caller asserts.
 */
package com.valtazo.TeaTime;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** Walks the app as a user does: the launcher first, then each screen from the intent the last one sent. */
final class Screens {

	static JSONObject teaJson() throws Exception {
		// Expected values come from the raw tea resource itself, decoded as UTF-8.
		byte[] data = RuntimeEnvironment.getApplication().getResources().openRawResource(R.raw.tea).readAllBytes();
		return new JSONObject(new String(data, StandardCharsets.UTF_8));
	}

	static Activity start(Intent intent) throws Exception {
		// The class named in the intent picks the activity type, and setup takes it through
		// creation until it is resumed and visible.
		Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	static FindTea launch() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		return (FindTea) start(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
	}

	static Intent sent(Activity from) {
		// Takes the oldest started intent not yet taken, or null if there is none, so each call
		// consumes one.
		return shadowOf(from).getNextStartedActivity();
	}

	static void click(Activity screen, int id) {
		screen.findViewById(id).performClick();
		ShadowLooper.idleMainLooper();
	}

	static void pressBack(Activity screen) {
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		ShadowLooper.idleMainLooper();
	}

	static int background(Activity screen, int id) {
		// The drawable resource id the background was inflated from, which the tests compare with
		// R.drawable ids.
		return shadowOf(screen.findViewById(id).getBackground()).getCreatedFromResId();
	}

	// FindTea: the family button, then the tea's row in the list
	static SelectTea selectTea(int family, String tea) throws Exception {
		FindTea findTea = launch();
		click(findTea, family);
		ListView list = (ListView) findTea.findViewById(R.id.findTeaContent);
		ListAdapter items = list.getAdapter();
		for (int i = 0; i < items.getCount(); i++) {
			// If no row matches, nothing is sent and start then fails, so the tea must be in the
			// chosen family's list.
			if (items.getItem(i).equals(tea)) {
				list.performItemClick(null, i, i);
			}
		}
		SelectTea selectTea = (SelectTea) start(sent(findTea));
		ShadowLooper.idleMainLooper();
		return selectTea;
	}

	static BrewTea brewTea(int family, String tea, int shape) throws Exception {
		SelectTea selectTea = selectTea(family, tea);
		click(selectTea, shape);
		return (BrewTea) start(sent(selectTea));
	}
}
