/*
 * Robolectric tests for BrewTea, each reached through FindTea and SelectTea by Screens.brewTea.
 * Alarms are read and fired through the shadow AlarmManager, the ringer mode is set on the real
 * AudioManager, and results are read from view text, drawable ids, toasts, the player and the
 * vibrator. setUp must run before any screen is built so media sources have a length.
 */
package com.valtazo.TeaTime;

import static com.valtazo.TeaTime.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.os.Vibrator;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BrewTeaTest {

	/**
	 * Index i in these three arrays is one infusion: its time view and its ticked and unticked
	 * drawables.
	 */
	static final int[] TIMES = {R.id.brewtea_1, R.id.brewtea_2, R.id.brewtea_3, R.id.brewtea_4};
	static final int[] CHECKED = {R.drawable.brewtea_1_check, R.drawable.brewtea_2_check, R.drawable.brewtea_3_check, R.drawable.brewtea_4_check};
	static final int[] UNCHECKED = {R.drawable.brewtea_1, R.drawable.brewtea_2, R.drawable.brewtea_3, R.drawable.brewtea_4};

	ShadowAlarmManager alarms;
	AudioManager audio;

	@Before
	public void setUp() {
		// Every media source reports a 1000 ms length and no preparation delay, so the player can
		// play as soon as it is asked to.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		Context context = RuntimeEnvironment.getApplication();
		alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
		audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
	}

	private static String text(BrewTea brewTea, int id) {
		return ((TextView) brewTea.findViewById(id)).getText().toString();
	}

	private long armedSeconds() {
		// Seconds from now to the next alarm; the Robolectric clock does not move on a plain idle,
		// so right after a click this is the armed infusion time, rounded down.
		return (alarms.peekNextScheduledAlarm().getTriggerAtMs() - SystemClock.elapsedRealtime()) / 1000;
	}

	// the activities that the application is told are destroyed
	private static List<Activity> reportedDestroyed() {
		List<Activity> destroyed = new ArrayList<>();
		// The list fills as callbacks arrive, so it has to be made before the screens it should
		// watch.
		RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
			public void onActivityCreated(Activity a, Bundle b) {}
			public void onActivityStarted(Activity a) {}
			public void onActivityResumed(Activity a) {}
			public void onActivityPaused(Activity a) {}
			public void onActivityStopped(Activity a) {}
			public void onActivitySaveInstanceState(Activity a, Bundle b) {}
			public void onActivityDestroyed(Activity a) { destroyed.add(a); }
		});
		return destroyed;
	}

	@Test
	public void showsTheTeaAndItsTimesOrTheFixedPiecesTimes() throws Exception {
		BrewTea own = brewTea(R.id.findTeaOolong, "東方美人", R.id.selectTeaTypeLines);
		JSONObject tea = teaJson().getJSONObject("oolong").getJSONObject("東方美人");
		// Expected texts come from tea.json, each label starting with a newline.
		assertEquals("\n東方美人", text(own, R.id.teaName));
		assertEquals("\n" + tea.getString("size"), text(own, R.id.teaSize));
		assertEquals("\n" + tea.getInt("temp"), text(own, R.id.teaTemp));
		String min = own.getString(R.string.minute), sec = own.getString(R.string.second);
		for (int i = 0; i < 4; i++) {
			assertEquals(Util.teaTime(tea.getJSONArray("time").getInt(i), min, sec), text(own, TIMES[i]));
		}

		BrewTea pieces = brewTea(R.id.findTeaOolong, "東方美人", R.id.selectTeaTypePieces);
		assertEquals("\n1/4", text(pieces, R.id.teaSize));
		// Pieces ignore tea.json: the size is 1/4 and the times are fixed at 30 s, 20 s, 50 s and
		// 1 min 30 s.
		String[] fixed = {"30" + sec, "20" + sec, "50" + sec, "1" + min + "30" + sec};
		for (int i = 0; i < 4; i++) {
			assertEquals(fixed[i], text(pieces, TIMES[i]));
		}
	}

	@Test
	public void alarmShowsReadyAndSignalsByRingerMode() throws Exception {
		BrewTea brewTea = brewTea(R.id.findTeaGreen, "碧螺春", R.id.selectTeaTypeLines);
		Vibrator vibrator = (Vibrator) brewTea.getSystemService(Context.VIBRATOR_SERVICE);
		// Vibrate comes last, so the vibrator is unused in the earlier rounds and 800 ms can only
		// come from that round; the reset after each round leaves no alarm pending.
		int[] modes = {AudioManager.RINGER_MODE_NORMAL, AudioManager.RINGER_MODE_SILENT, AudioManager.RINGER_MODE_VIBRATE};
		for (int mode : modes) {
			audio.setRingerMode(mode);
			click(brewTea, R.id.start);
			alarms.fireAlarm(alarms.peekNextScheduledAlarm());
			ShadowLooper.idleMainLooper();
			assertEquals(brewTea.getString(R.string.tea_ready), ShadowToast.getTextOfLatestToast());
			assertEquals(mode == AudioManager.RINGER_MODE_NORMAL, brewTea.player.isPlaying());
			assertEquals(mode == AudioManager.RINGER_MODE_VIBRATE ? 800 : 0, shadowOf(vibrator).getMilliseconds());
			click(brewTea, R.id.reset);
		}
	}

	@Test
	public void resetTicksInfusionsInOrderAndRecoverStartsOver() throws Exception {
		BrewTea brewTea = brewTea(R.id.findTeaRed, "日月潭紅茶", R.id.selectTeaTypeLines);
		// brewTime4 appears twice: a fifth start, with all four ticked, still times the last
		// infusion.
		int[] seconds = {brewTea.brewTime1, brewTea.brewTime2, brewTea.brewTime3, brewTea.brewTime4, brewTea.brewTime4};
		for (int round = 0; round < 5; round++) {
			click(brewTea, R.id.start);
			assertEquals(seconds[round], armedSeconds());
			click(brewTea, R.id.reset);
			assertTrue(alarms.getScheduledAlarms().isEmpty());
			for (int i = 0; i < 4; i++) {
				// After round r the first r+1 infusions are ticked; after round 1, infusions 1 and
				// 2 are checked and 3 and 4 are not.
				assertEquals(i <= round ? CHECKED[i] : UNCHECKED[i], background(brewTea, TIMES[i]));
			}
		}
		click(brewTea, R.id.start);
		// recover with an alarm armed cancels it and unticks all four, so the next start times
		// brewTime1 again.
		click(brewTea, R.id.recover);
		assertTrue(alarms.getScheduledAlarms().isEmpty());
		for (int i = 0; i < 4; i++) {
			assertEquals(UNCHECKED[i], background(brewTea, TIMES[i]));
		}
		click(brewTea, R.id.start);
		assertEquals(seconds[0], armedSeconds());
	}

	@Test
	public void volumeButtonCyclesRingerModeAndItsIcon() throws Exception {
		BrewTea brewTea = brewTea(R.id.findTeaWhite, "白牡丹", R.id.selectTeaTypePieces);
		// The starting mode is normal; each click moves normal to silent to vibrate and back, and
		// the icon follows.
		assertEquals(R.drawable.brewtea_normal, background(brewTea, R.id.volume));
		int[] modes = {AudioManager.RINGER_MODE_SILENT, AudioManager.RINGER_MODE_VIBRATE, AudioManager.RINGER_MODE_NORMAL};
		int[] icons = {R.drawable.brewtea_silent, R.drawable.brewtea_vibrate, R.drawable.brewtea_normal};
		for (int i = 0; i < 3; i++) {
			click(brewTea, R.id.volume);
			assertEquals(modes[i], audio.getRingerMode());
			assertEquals(icons[i], background(brewTea, R.id.volume));
		}
	}

	@Test
	public void infoButtonsExplainThemselves() throws Exception {
		// The name, size and temperature views act as info buttons that toast an explanation
		// instead of opening anything.
		BrewTea brewTea = brewTea(R.id.findTeaGreen, "珠茶", R.id.selectTeaTypeBalls);
		int[] buttons = {R.id.teaName, R.id.teaSize, R.id.teaTemp};
		int[] messages = {R.string.tea_name, R.string.tea_volume, R.string.tea_temp};
		for (int i = 0; i < 3; i++) {
			click(brewTea, buttons[i]);
			assertEquals(brewTea.getString(messages[i]), ShadowToast.getTextOfLatestToast());
		}
	}

	@Test
	public void backButtonAndBackKeyClearTheAlarmAndReopenTheSameTea() throws Exception {
		// Registered before either BrewTea exists; the last check says neither is reported
		// destroyed after leaving.
		List<Activity> destroyed = reportedDestroyed();
		BrewTea button = brewTea(R.id.findTeaOolong, "高山烏龍", R.id.selectTeaTypeBalls);
		// Starting arms an alarm, so the empty alarm list checked later shows that leaving cleared
		// it.
		click(button, R.id.start);
		click(button, R.id.brewTeaBack);
		assertReopensSameTea(sent(button), "高山烏龍");

		BrewTea key = brewTea(R.id.findTeaOolong, "文山包種", R.id.selectTeaTypeLines);
		click(key, R.id.start);
		pressBack(key);
		assertReopensSameTea(sent(key), "文山包種");
		assertFalse(destroyed.contains(button) || destroyed.contains(key));
	}

	private void assertReopensSameTea(Intent intent, String tea) throws Exception {
		assertTrue(alarms.getScheduledAlarms().isEmpty());
		SelectTea selectTea = (SelectTea) start(intent);
		// Both callers pick oolong teas, so the family colour expected here is fixed.
		assertEquals(R.drawable.selecttea_oolong, background(selectTea, R.id.selectTeaColor));
		assertEquals(tea, ((Spinner) selectTea.findViewById(R.id.selectTeaName)).getSelectedItem());
	}
}
