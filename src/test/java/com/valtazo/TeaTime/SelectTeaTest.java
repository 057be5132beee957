/*
 * Robolectric tests for SelectTea, reached through FindTea by Screens.selectTea: the family
 * colour, the spinner of names, which shape buttons are greyed for the selected tea, what a shape
 * click sends or toasts, and the two ways back. assertReturnsToFindTea is shared with the other
 * screens' tests.
 */
package com.valtazo.TeaTime;

import static com.valtazo.TeaTime.Screens.*;
import static org.junit.Assert.*;

import android.content.Intent;
import android.widget.Spinner;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SelectTeaTest {

	@Test
	public void showsFamilyAndChosenTeaAndGreysTheShapesItLacks() throws Exception {
		SelectTea selectTea = selectTea(R.id.findTeaGreen, "珠茶");
		assertEquals(R.drawable.selecttea_green, background(selectTea, R.id.selectTeaColor));
		Spinner spinner = (Spinner) selectTea.findViewById(R.id.selectTeaName);
		JSONArray names = teaJson().getJSONArray("greenNames");
		assertEquals(names.length(), spinner.getCount());
		assertEquals("珠茶", spinner.getSelectedItem());
		assertGreyed(selectTea, true, false);

		spinner.setSelection(indexOf(names, "煎茶"));
		// The selection listener runs on the looper, so it has to idle before the shapes are
		// checked.
		ShadowLooper.idleMainLooper();
		assertGreyed(selectTea, true, true);

		spinner.setSelection(indexOf(names, "西湖龍井"));
		ShadowLooper.idleMainLooper();
		assertGreyed(selectTea, false, true);
	}

	/**
	 * Pieces is always expected in its normal drawable; lines and balls are true when greyed,
	 * which means their light drawable.
	 */
	private static void assertGreyed(SelectTea selectTea, boolean lines, boolean balls) {
		assertEquals(R.drawable.selecttea_type_pieces, background(selectTea, R.id.selectTeaTypePieces));
		assertEquals(lines ? R.drawable.selecttea_type_lines_light : R.drawable.selecttea_type_lines, background(selectTea, R.id.selectTeaTypeLines));
		assertEquals(balls ? R.drawable.selecttea_type_balls_light : R.drawable.selecttea_type_balls, background(selectTea, R.id.selectTeaTypeBalls));
	}

	private static int indexOf(JSONArray names, String name) throws Exception {
		for (int i = 0; i < names.length(); i++) {
			if (names.getString(i).equals(name)) {
				return i;
			}
		}
		// A name missing from tea.json fails the test with that name instead of selecting position
		// -1.
		throw new AssertionError(name);
	}

	@Test
	public void shapeOpensBrewTeaAndGreyedShapeOnlyTells() throws Exception {
		SelectTea lines = selectTea(R.id.findTeaGreen, "西湖龍井");
		click(lines, R.id.selectTeaTypeBalls);
		assertEquals(lines.getString(R.string.no_pelleted), ShadowToast.getTextOfLatestToast());
		// A greyed shape toasts why and starts nothing, so sent returns null.
		assertNull(sent(lines));
		click(lines, R.id.selectTeaTypeLines);
		Intent intent = sent(lines);
		assertEquals(BrewTea.class.getName(), intent.getComponent().getClassName());
		assertEquals("西湖龍井", intent.getStringExtra("teaName"));
		// The intent carries the tea by name and the shape and family as lower-case words, not as
		// positions.
		assertEquals("lines", intent.getStringExtra("selectedTeaType"));
		assertEquals("green", intent.getStringExtra("teaColorName"));

		SelectTea balls = selectTea(R.id.findTeaGreen, "珠茶");
		click(balls, R.id.selectTeaTypeLines);
		assertEquals(balls.getString(R.string.no_twisted), ShadowToast.getTextOfLatestToast());
		assertNull(sent(balls));
		click(balls, R.id.selectTeaTypePieces);
		assertEquals("pieces", sent(balls).getStringExtra("selectedTeaType"));
	}

	@Test
	public void backButtonAndBackKeyReturnToFindTea() throws Exception {
		SelectTea selectTea = selectTea(R.id.findTeaRed, "祁門紅茶");
		click(selectTea, R.id.selectTeaBack);
		assertReturnsToFindTea(sent(selectTea));
		pressBack(selectTea);
		assertReturnsToFindTea(sent(selectTea));
	}

	static void assertReturnsToFindTea(Intent intent) {
		assertEquals(FindTea.class.getName(), intent.getComponent().getClassName());
		// Only the CLEAR_TOP bit is checked, so other flags on the intent do not matter.
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
	}
}
