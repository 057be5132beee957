/*
 * Robolectric tests for the launcher screen FindTea: its four family buttons, the list they fill,
 * the intent a picked row sends, the time button, the back key, and the page the fb image opens on
 * FindTea, BrewNow and BrewTea. The four family arrays are parallel, index i being one family's
 * button, its two drawables and its name list in tea.json.
 */
package com.valtazo.TeaTime;

import static com.valtazo.TeaTime.Screens.*;
import static org.junit.Assert.*;

import android.content.Intent;
import android.net.Uri;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FindTeaTest {

	static final int[] FAMILIES = {R.id.findTeaGreen, R.id.findTeaOolong, R.id.findTeaRed, R.id.findTeaWhite};
	static final int[] NORMAL = {R.drawable.findtea_green, R.drawable.findtea_oolong, R.drawable.findtea_red, R.drawable.findtea_white};
	static final int[] DARK = {R.drawable.findtea_green_dark, R.drawable.findtea_oolong_dark, R.drawable.findtea_red_dark, R.drawable.findtea_white_dark};
	static final String[] LISTS = {"greenNames", "oolongNames", "redNames", "whiteNames"};

	@Test
	public void familyButtonFillsItsTeasAndDarkensOnlyItself() throws Exception {
		FindTea findTea = launch();
		ListView list = (ListView) findTea.findViewById(R.id.findTeaContent);
		JSONObject teas = teaJson();
		for (int pressed = 0; pressed < 4; pressed++) {
			click(findTea, FAMILIES[pressed]);
			JSONArray names = teas.getJSONArray(LISTS[pressed]);
			List<Object> shown = new ArrayList<Object>();
			for (int i = 0; i < list.getAdapter().getCount(); i++) {
				shown.add(list.getAdapter().getItem(i));
			}
			// Comparing JSON text checks both the names and their order in one assertion.
			assertEquals(names.toString(), new JSONArray(shown).toString());
			for (int family = 0; family < 4; family++) {
				// Only the pressed family is dark, so each press also restores the family pressed
				// before it.
				assertEquals(family == pressed ? DARK[family] : NORMAL[family], background(findTea, FAMILIES[family]));
			}
		}
	}

	@Test
	public void pickedTeaOpensSelectTeaWithItsFamily() throws Exception {
		FindTea findTea = launch();
		click(findTea, R.id.findTeaOolong);
		((ListView) findTea.findViewById(R.id.findTeaContent)).performItemClick(null, 2, 2);
		Intent intent = sent(findTea);
		assertEquals(SelectTea.class.getName(), intent.getComponent().getClassName());
		assertEquals(teaJson().getJSONArray("oolongNames").get(0), ((List<?>) intent.getSerializableExtra("teaNames")).get(0));
		assertEquals(R.drawable.selecttea_oolong, intent.getIntExtra("teaColor", 0));
		assertEquals("oolong", intent.getStringExtra("teaColorName"));
		assertEquals(2, intent.getIntExtra("teaNamePosition", -1));
	}

	@Test
	public void timeButtonOpensBrewNow() throws Exception {
		FindTea findTea = launch();
		click(findTea, R.id.findTeaTime);
		assertEquals(BrewNow.class.getName(), sent(findTea).getComponent().getClassName());
	}

	@Test
	public void fbImageOpensTheFacebookPageOnEveryScreen() throws Exception {
		FindTea findTea = launch();
		click(findTea, R.id.findTeaFb);
		assertFacebook(sent(findTea));
		click(findTea, R.id.findTeaTime);
		BrewNow brewNow = (BrewNow) start(sent(findTea));
		click(brewNow, R.id.brewNowFb);
		assertFacebook(sent(brewNow));
		// brewTea launches its own FindTea and walks to BrewTea, so this check does not depend on
		// the screens opened above.
		BrewTea brewTea = brewTea(R.id.findTeaGreen, "煎茶", R.id.selectTeaTypePieces);
		click(brewTea, R.id.brewTeaFb);
		assertFacebook(sent(brewTea));
	}

	private static void assertFacebook(Intent intent) {
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(Uri.parse("https://www.facebook.com/"), intent.getData());
	}

	@Test
	public void backKeyClosesTheApp() throws Exception {
		FindTea findTea = launch();
		pressBack(findTea);
		// Back on the first screen finishes it rather than opening another screen.
		assertTrue(findTea.isFinishing());
	}
}
