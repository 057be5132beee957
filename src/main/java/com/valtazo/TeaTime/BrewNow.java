/*
 * Runs a plain stopwatch with no tea data. Start begins counting, and Reset stops it and zeroes
 * it. The Back button and the system back key both return to FindTea. The Start and Reset buttons
 * swap visibility, so only one of them is shown at a time.
 */
package com.valtazo.TeaTime;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.view.WindowManager;
import android.widget.Chronometer;
import android.widget.ImageButton;
import android.widget.ImageView;

public class BrewNow extends Activity implements View.OnClickListener {

	Chronometer timer;
	ImageButton Start, Reset, Back;
	ImageView fb;
	/**
	 * Offset in milliseconds added to the start base. A Chronometer shows the time since its base,
	 * so with this value at 0 the display starts at 00:00; Reset puts it back to 0.
	 */
	long escapeTime = 0;
	
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.brew_now);
		
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		findView();
		setListener();	
		
		// The screen opens idle, so only Start is offered.
		Reset.setVisibility(View.GONE);
		Start.setVisibility(View.VISIBLE);
	}
	
	public void findView(){
		timer = (Chronometer)findViewById(R.id.brewNowTimer);
		Start = (ImageButton)findViewById(R.id.brewNowStart);
		Reset = (ImageButton)findViewById(R.id.brewNowReset);
		Back = (ImageButton)findViewById(R.id.brewNowBack);
		fb = (ImageView)findViewById(R.id.brewNowFb);
	}
	
	public void setListener(){
		Start.setOnClickListener(this);
		Reset.setOnClickListener(this);
		Back.setOnClickListener(this);
		fb.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
		case R.id.brewNowStart:
			timer.setBase(SystemClock.elapsedRealtime() + escapeTime);
        	timer.start();
        	Start.setVisibility(View.GONE);
	    	Reset.setVisibility(View.VISIBLE);
			break;
		case R.id.brewNowReset:
			// Setting the base to now before stopping leaves the display at zero rather than at
			// the last count.
			timer.setBase(SystemClock.elapsedRealtime());
	    	timer.stop();
			escapeTime = 0;
			Reset.setVisibility(View.GONE);
	    	Start.setVisibility(View.VISIBLE);
        	break;
		case R.id.brewNowBack:
	    	Intent intent = new Intent();
			// With CLEAR_TOP, a FindTea already in the task is brought forward and the activities
			// above it, this one included, are finished.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.setClass(BrewNow.this, FindTea.class);
			startActivity(intent);
			break;
		case R.id.brewNowFb:
			Util.startFB(this);
			break;
		}
	}

	@Override
	public void onBackPressed() {
		Intent intent = new Intent();
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.setClass(BrewNow.this, FindTea.class);
		startActivity(intent);
	}

}
