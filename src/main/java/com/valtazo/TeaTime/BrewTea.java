/*
 * Guides up to four timed steeps of one selected tea. onCreate reads the tea from the launching
 * extras and looks up its temperature, leaf amount and steep times in the raw tea JSON. It then
 * fills the labels and registers a broadcast receiver that an AlarmManager alarm triggers when a
 * steep ends. Start arms the alarm for the current steep, Reset marks that steep done and moves
 * alarmTime to the next one, and Recover returns to the first. The ringer mode decides whether
 * time-up loops a sound, vibrates or stays quiet. clearAlarm runs on every exit so the alarm and
 * receiver are dropped.
 */
package com.valtazo.TeaTime;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONObject;

public class BrewTea extends Activity implements View.OnClickListener {

	Chronometer timer;
	ImageButton Start, Reset, Back, Volume, Recover;
	Button teaNameBtn, teaSizeBtn, teaTempBtn;
	ImageView fb;
	TextView brewteaTime1, brewteaTime2, brewteaTime3, brewteaTime4;
	String teaSize, teaType, teaColorName, teaName, selectedTeaType;
	int teaTemp, teaColor, teaNamePosition, brewTime1, brewTime2, brewTime3, brewTime4;
	ArrayList<String> teaTimes, teaNames;
	String[] brewTimes;
	MediaPlayer player;
	Vibrator vibrate;
	AudioManager audioManager;
	
	long escapeTime = 0;
	/**
	 * Number of steeps finished with Reset; it picks which label to mark and which time to arm
	 * next.
	 */
	int count = 0;
	
	// alarm
	PendingIntent alarmIntent;
	AlarmManager alarmManager;
	BroadcastReceiver alarmReceiver;
	/**
	 * Length of the next steep in seconds, converted to milliseconds when the alarm is set.
	 */
	long alarmTime;
	
	JSONObject teaNameData = new JSONObject();
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.brew_tea);
		
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		findView();
		setListener();	
		
		// get info from previous page
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// The launching intent must carry these extras; with no bundle, getExtras returns null and
		// this line throws before any text is set.
		teaColor = bundle.getInt("teaColor");
		teaColorName = bundle.getString("teaColorName");
		teaName = bundle.getString("teaName");
		// Kept only so it can be sent back to SelectTea on exit.
		teaNames = (ArrayList<String>)intent.getSerializableExtra("teaNames");
		selectedTeaType = bundle.getString("selectedTeaType");
		brewTimes = bundle.getStringArray("teaTime");
		
		InputStream inStream = getResources().openRawResource(R.raw.tea);
		try {
			String data = Util.convertStreamToString(inStream);
			JSONObject reader = new JSONObject(data);
			
			// The JSON is nested by colour key, then tea name (for example
			// reader["green"][teaName]), and holds temp, type, size and a time array.
			teaNameData = reader.getJSONObject(teaColorName).getJSONObject(teaName);
			teaTemp = teaNameData.getInt("temp");
			teaType = teaNameData.getString("type");
			
			// The JSON size and times are used unless the user chose "pieces" and this tea's type
			// differs. For example, "pieces" chosen for a tea of another type falls through to the
			// fixed values below.
			if (selectedTeaType.equals(teaType) || !selectedTeaType.equals("pieces")) {
				teaSize = teaNameData.getString("size");
				teaTimes = Util.convertJsonArrayToArrayList(teaNameData.getJSONArray("time"));
				// Times are strings parsed as whole seconds. Fewer than four entries throws, the
				// catch below takes over, and any time not yet read stays 0.
				brewTime1 = Integer.valueOf(teaTimes.get(0));
				brewTime2 = Integer.valueOf(teaTimes.get(1));
				brewTime3 = Integer.valueOf(teaTimes.get(2));
				brewTime4 = Integer.valueOf(teaTimes.get(3));
			}
			else {
				// Fixed fallback: a quarter measure and steeps of 30, 20, 50 and 90 seconds.
				teaSize = "1/4";
				brewTime1 = 30;
				brewTime2 = 20;
				brewTime3 = 50;
				brewTime4 = 90;
			}
			
		} catch (Exception e) {
			// Failures are only printed; fields not yet assigned keep their defaults and the
			// screen still loads.
			e.printStackTrace();
		}
		
		// set info to button & textview
		teaNameBtn.setText("\n"+teaName);
		teaSizeBtn.setText("\n"+teaSize);
		teaTempBtn.setText("\n" + Integer.toString(teaTemp));
		
		String minName = getString(R.string.minute);
		String secName = getString(R.string.second);
		
		brewteaTime1.setText(Util.teaTime(brewTime1, minName, secName));
		brewteaTime2.setText(Util.teaTime(brewTime2, minName, secName));
		brewteaTime3.setText(Util.teaTime(brewTime3, minName, secName));
		brewteaTime4.setText(Util.teaTime(brewTime4, minName, secName));
		
		Reset.setVisibility(View.GONE);
		Start.setVisibility(View.VISIBLE);
		
		// set alarm
		alarmTime = brewTime1;
		// Must run before any click can arrive, because Start, Reset, Recover and both exits use
		// alarmManager and alarmIntent.
		setAlarm();
		
		// media player
		player = new MediaPlayer();
		
		// audio manager: check the phone ringing mode
		audioManager = (AudioManager) this.getSystemService(AUDIO_SERVICE);
		// Sets the icon and, in normal mode, loads the sound so it is ready when the alarm fires.
		updateRingModeButton(audioManager);
		
		// vibrator
		vibrate = (Vibrator) getSystemService(VIBRATOR_SERVICE);
	}
	
	/**
	 * Loads the bundled time-up sound and loops it until the player is reset. MediaPlayer accepts
	 * a data source only in its idle state, which reset restores; any failure here is printed and
	 * swallowed.
	 */
	private void preparePlayer() {
		try (AssetFileDescriptor afd = getAssets().openFd("timeup.mp3")) {
			player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
			player.setLooping(true);
			player.prepare();
			} catch (Exception e){
			e.printStackTrace();
			}
	}
	
	/**
	 * Shows the icon for the current ringer mode and keeps the player in step: prepared in normal
	 * mode, reset to idle in silent and vibrate modes.
	 */
	private void updateRingModeButton(AudioManager audioManager) {
		switch(audioManager.getRingerMode()) {
		case AudioManager.RINGER_MODE_NORMAL:
			Volume.setBackgroundResource(R.drawable.brewtea_normal);
			preparePlayer();
			break;
		case AudioManager.RINGER_MODE_SILENT:
			Volume.setBackgroundResource(R.drawable.brewtea_silent);
			player.reset();
			break;
		case AudioManager.RINGER_MODE_VIBRATE:
			Volume.setBackgroundResource(R.drawable.brewtea_vibrate);
			player.reset();
			break;
		}
	}
	
	/**
	 * Normal mode starts the looping sound, and vibrate mode buzzes once for 800 ms. Silent mode
	 * matches no case, so nothing happens.
	 */
	private void playTimeup(AudioManager audioManager) {
		switch(audioManager.getRingerMode()) {
		case AudioManager.RINGER_MODE_NORMAL:
			player.start();
			break;
		case AudioManager.RINGER_MODE_VIBRATE:
			vibrate.vibrate(800);
			break;
		}
	}
	
	// set alarm through broadcast receiver and pending intent
	private void setAlarm() {	
		// An inner class, so it can reach this activity's message helper and player; it is
		// registered at runtime and tied to this screen.
		alarmReceiver = new BroadcastReceiver(){
			
			public void onReceive(Context c, Intent i) {
	            Util.showMessage(BrewTea.this, getString(R.string.tea_ready));
	            playTimeup(audioManager);
	        }
	    };
	    
	    // The action string links this receiver to the PendingIntent below; both must use the same
	    // value.
	    registerReceiver(alarmReceiver, new IntentFilter("com.valtazo.TeaTime"));
	    
	    // Request code 0 and flags 0 give one PendingIntent for this action, so cancelling it
	    // drops whichever alarm is pending.
	    alarmIntent = PendingIntent.getBroadcast(this, 0, new Intent("com.valtazo.TeaTime"), 0);
	    
	    alarmManager = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
	}
	
	public void findView(){
		// findView
		timer = (Chronometer)findViewById(R.id.timer);
		Start = (ImageButton)findViewById(R.id.start);
		Reset = (ImageButton)findViewById(R.id.reset);
		Back = (ImageButton)findViewById(R.id.brewTeaBack);
		Volume = (ImageButton)findViewById(R.id.volume);
		Recover = (ImageButton)findViewById(R.id.recover);
		fb = (ImageView)findViewById(R.id.brewTeaFb);
		teaNameBtn = (Button)findViewById(R.id.teaName);
		teaSizeBtn = (Button)findViewById(R.id.teaSize);
		teaTempBtn = (Button)findViewById(R.id.teaTemp);
		brewteaTime1 = (TextView)findViewById(R.id.brewtea_1);
		brewteaTime2 = (TextView)findViewById(R.id.brewtea_2);
		brewteaTime3 = (TextView)findViewById(R.id.brewtea_3);
		brewteaTime4 = (TextView)findViewById(R.id.brewtea_4);
	}
	
	public void setListener(){
		Start.setOnClickListener(this);
		Reset.setOnClickListener(this);
		Back.setOnClickListener(this);
		Volume.setOnClickListener(this);
		Recover.setOnClickListener(this);
		fb.setOnClickListener(this);
		teaNameBtn.setOnClickListener(this);
		teaSizeBtn.setOnClickListener(this);
		teaTempBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
		case R.id.start:
			timer.setBase(SystemClock.elapsedRealtime() + escapeTime);
        	timer.start();
        	preparePlayer();
	    	Start.setVisibility(View.GONE);
	    	Reset.setVisibility(View.VISIBLE);
	    	
	    	// ELAPSED_REALTIME_WAKEUP counts from boot, including sleep, and wakes the device. For
	    	// example, alarmTime 30 fires 30 000 ms after Start. Setting again with the same
	    	// PendingIntent replaces the earlier alarm.
	    	alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP,
	    		SystemClock.elapsedRealtime() + alarmTime*1000,
	    		alarmIntent);
			break;
		// Recover abandons the session: it stops the timer and sound, cancels the alarm, and
		// returns to the first steep with all four labels unmarked.
		case R.id.recover:
			timer.setBase(SystemClock.elapsedRealtime());
	    	timer.stop();
	    	player.reset();
	    	alarmManager.cancel(alarmIntent);
			escapeTime = 0;
			Reset.setVisibility(View.GONE);
	    	Start.setVisibility(View.VISIBLE);
	    	alarmTime = brewTime1;
	    	count = 0;
	    	
	    	brewteaTime1.setBackgroundResource(R.drawable.brewtea_1);
	    	brewteaTime2.setBackgroundResource(R.drawable.brewtea_2);
	    	brewteaTime3.setBackgroundResource(R.drawable.brewtea_3);
	    	brewteaTime4.setBackgroundResource(R.drawable.brewtea_4);
			break;
		// Reset stops everything the way Recover does, but keeps progress and advances to the next
		// steep.
		case R.id.reset:
			timer.setBase(SystemClock.elapsedRealtime());
	    	timer.stop();
	    	player.reset();
	    	alarmManager.cancel(alarmIntent);
			escapeTime = 0;
			Reset.setVisibility(View.GONE);
	    	Start.setVisibility(View.VISIBLE);
	    	
	    	// count 0 marks the first label and arms the second time, 1 arms the third, and 2 arms
	    	// the fourth. At 3 the last label is marked and alarmTime keeps the fourth time. From
	    	// 4 on no case matches, so alarmTime stays at the fourth steep.
	    	switch(count) {
	    	case 0: 
	    		brewteaTime1.setBackgroundResource(R.drawable.brewtea_1_check);
	    		alarmTime = brewTime2;
	    		break;
	    	case 1: 
	    		brewteaTime2.setBackgroundResource(R.drawable.brewtea_2_check);
	    		alarmTime = brewTime3;
	    		break;
	    	case 2: 
	    		brewteaTime3.setBackgroundResource(R.drawable.brewtea_3_check);
	    		alarmTime = brewTime4;
	    		break;
	    	case 3:
	    		brewteaTime4.setBackgroundResource(R.drawable.brewtea_4_check);
	    		break;
	    	}
	    	
	    	count++;
			break;
		case R.id.volume:
			// Cycles the device ringer itself, which affects the whole phone: normal, silent,
			// vibrate, then normal again. The icon and player are refreshed afterwards.
			switch(audioManager.getRingerMode()) {
			case AudioManager.RINGER_MODE_NORMAL:
				audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
				break;
			case AudioManager.RINGER_MODE_SILENT:
				audioManager.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
				break;
			case AudioManager.RINGER_MODE_VIBRATE:
				audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
				break;
			}
			updateRingModeButton(audioManager);
        	break;
		case R.id.teaName:
			Util.showMessage(BrewTea.this, getString(R.string.tea_name));
			break;
		case R.id.teaSize:
			Util.showMessage(BrewTea.this, getString(R.string.tea_volume));
			break;
		case R.id.teaTemp:
			Util.showMessage(BrewTea.this, getString(R.string.tea_temp));
			break;
		case R.id.brewTeaBack:
			// Cancels the alarm and unregisters the receiver before leaving, so no time-up message
			// arrives after navigation.
			clearAlarm();
			
	    	Intent intent = new Intent();
	    	intent.putExtra("teaColor", teaColor);
	    	intent.putExtra("teaColorName", teaColorName);
	    	intent.putExtra("teaNames", teaNames);
	    	// indexOf gives -1 when the name is not in the list.
	    	teaNamePosition = teaNames.indexOf(teaName);
	    	intent.putExtra("teaNamePosition", teaNamePosition);
			intent.setClass(BrewTea.this, SelectTea.class);
			startActivity(intent);
			break;
		case R.id.brewTeaFb:
			Util.startFB(this);
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// Same exit as the Back button.
		clearAlarm();
		
		Intent intent = new Intent();
    	intent.putExtra("teaColor", teaColor);
    	intent.putExtra("teaColorName", teaColorName);
    	intent.putExtra("teaNames", teaNames);
    	teaNamePosition = teaNames.indexOf(teaName);
    	intent.putExtra("teaNamePosition", teaNamePosition);
		intent.setClass(BrewTea.this, SelectTea.class);
		startActivity(intent);
	}

	@Override
	protected void onDestroy() {
		// A back action may already have unregistered the receiver; clearAlarm catches the
		// resulting exception, so this second call does not stop the teardown.
		clearAlarm();
		// Frees the player after clearAlarm's reset; no player call is valid after this.
		player.release();
		
		super.onDestroy();
	}
	
	/**
	 * Resets the player to idle, cancels the pending alarm and unregisters the receiver.
	 * Unregistering twice throws IllegalArgumentException, which is printed and ignored.
	 */
	private void clearAlarm() {
		player.reset();
		
    	alarmManager.cancel(alarmIntent);
    	
    	try{
    		unregisterReceiver(alarmReceiver);
    	}catch(Exception e) {
    		e.printStackTrace();
    	}
	}

}
