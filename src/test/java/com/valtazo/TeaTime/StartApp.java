/*
 * Launches the app's start screen, prints its title, then walks the visible view tree depth-first,
 * printing each named clickable view with its text and each list with its items. It only prints
 * and asserts nothing.
 */
package com.valtazo.TeaTime;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start under Robolectric, its host here: launches the manifest's launcher activity as
 * Android would and prints what its screen offers. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		Activity activity = Screens.launch();
		System.out.println("Started " + activity.getComponentName().getShortClassName() + ": " + activity.getTitle());
		print(activity.getWindow().getDecorView());
	}

	private void print(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Only ids whose top byte is 0x7f, the package Android gives the app's own resources, get
		// an entry name; others stay null and are never printed as buttons.
		String name = view.getId() > 0 && (view.getId() >>> 24) == 0x7f ? view.getResources().getResourceEntryName(view.getId()) : null;
		if (view instanceof ListView) {
			ListView list = (ListView) view;
			System.out.println("list " + name + ": " + list.getCount() + " items");
			for (int i = 0; i < list.getCount(); i++) {
				System.out.println("  - " + list.getItemAtPosition(i));
			}
			// A list's rows are printed from its adapter, so its child views are not walked.
			return;
		}
		if (view.isClickable() && name != null) {
			String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
			System.out.println("button " + name + text);
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				print(group.getChildAt(i));
			}
		}
	}
}
