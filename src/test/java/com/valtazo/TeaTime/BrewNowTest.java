/*
 * Robolectric test that reaches BrewNow through FindTea's time button, then drives its Chronometer
 * through start, reset and both ways back. Time moves only when the main looper is idled, so every
 * check follows a click or an idle.
 */
package com.valtazo.TeaTime;

import static com.valtazo.TeaTime.Screens.*;
import static org.junit.Assert.*;

import android.view.View;
import android.widget.Chronometer;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
public class BrewNowTest {

	@Test
	public void startCountsUpResetZeroesAndBackReturns() throws Exception {
		FindTea findTea = launch();
		click(findTea, R.id.findTeaTime);
		BrewNow brewNow = (BrewNow) start(sent(findTea));
		Chronometer timer = (Chronometer) brewNow.findViewById(R.id.brewNowTimer);
		View start = brewNow.findViewById(R.id.brewNowStart), reset = brewNow.findViewById(R.id.brewNowReset);
		// Before any start only the start button shows; start and reset swap visibility on start
		// and swap back on reset.
		assertEquals(View.GONE, reset.getVisibility());
		// Robolectric leaves the window hidden, and a hidden Chronometer does not tick
		ReflectionHelpers.callInstanceMethod(timer.getViewRootImpl(), "dispatchAppVisibility", ClassParameter.from(boolean.class, true));

		click(brewNow, R.id.brewNowStart);
		// 5.5 s rather than 5 so the display is past its fifth tick and reads 00:05 whatever the
		// tick timing.
		ShadowLooper.idleMainLooper(5500, TimeUnit.MILLISECONDS);
		assertEquals("00:05", timer.getText().toString());
		assertEquals(View.GONE, start.getVisibility());
		assertEquals(View.VISIBLE, reset.getVisibility());

		click(brewNow, R.id.brewNowReset);
		// Idling three more seconds after reset shows the display stays at 00:00 and is not
		// counting on.
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		assertEquals("00:00", timer.getText().toString());
		assertEquals(View.VISIBLE, start.getVisibility());
		assertEquals(View.GONE, reset.getVisibility());

		click(brewNow, R.id.brewNowBack);
		SelectTeaTest.assertReturnsToFindTea(sent(brewNow));
		pressBack(brewNow);
		SelectTeaTest.assertReturnsToFindTea(sent(brewNow));
	}
}
