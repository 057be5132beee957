/*
 * Lets the user pick one of four tea categories and then a tea from it, or open the plain
 * stopwatch. onCreate loads the four name lists from the raw tea JSON once. Each category button
 * highlights itself, shows its list, and stores the list, its colour drawable and its colour key
 * in fields. Picking a row sends those fields and the row position to SelectTea, so a row can only
 * be picked after a category has filled them. The back key finishes this screen.
 */
package com.valtazo.TeaTime;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONObject;

public class FindTea extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {
	
	ImageButton timeBtn, greenBtn, oolongBtn, redBtn, whiteBtn;
	ImageView fb;
	ListView teaContent;
	LinearLayout teaContentLayout;
	
	ArrayAdapter<String> listAdapter;
	
	/**
	 * The four lists are filled once in onCreate. teaNames points at whichever list is on screen,
	 * so the item click sends the same list the row came from.
	 */
	ArrayList<String> greenTeaNameArray, oolongTeaNameArray, redTeaNameArray, whiteTeaNameArray, teaNames;
	JSONObject reader;
	/**
	 * Drawable id of the chosen category, set together with teaColorName by the category buttons.
	 */
	int teaColor;
	/**
	 * Category key that BrewTea uses to find the tea in the JSON, for example "green".
	 */
	String teaColorName;
	
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.find_tea);
		
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		findView();
		setListener();
		
		InputStream inStream = getResources().openRawResource(R.raw.tea);
		
		try {
			String data = Util.convertStreamToString(inStream);
			reader = new JSONObject(data);
			
			// load tea name from json file
			greenTeaNameArray = Util.convertJsonArrayToArrayList(reader.getJSONArray("greenNames"));
			oolongTeaNameArray = Util.convertJsonArrayToArrayList(reader.getJSONArray("oolongNames"));
			redTeaNameArray = Util.convertJsonArrayToArrayList(reader.getJSONArray("redNames"));
			whiteTeaNameArray = Util.convertJsonArrayToArrayList(reader.getJSONArray("whiteNames"));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void findView(){
		timeBtn = (ImageButton)findViewById(R.id.findTeaTime);
		greenBtn = (ImageButton)findViewById(R.id.findTeaGreen);
		oolongBtn = (ImageButton)findViewById(R.id.findTeaOolong);
		redBtn = (ImageButton)findViewById(R.id.findTeaRed);
		whiteBtn = (ImageButton)findViewById(R.id.findTeaWhite);
		teaContent = (ListView)findViewById(R.id.findTeaContent);
		teaContentLayout = (LinearLayout)findViewById(R.id.findTeaContentLayout);
		fb = (ImageView)findViewById(R.id.findTeaFb);
	}
	
	public void setListener(){
		timeBtn.setOnClickListener(this);
		greenBtn.setOnClickListener(this);
		oolongBtn.setOnClickListener(this);
		redBtn.setOnClickListener(this);
		whiteBtn.setOnClickListener(this);
		teaContent.setOnItemClickListener(this);
		fb.setOnClickListener(this);
	}
	
	// reset tea button background to normal
	private void setDefaultBtn(){
		timeBtn.setBackgroundResource(R.drawable.findtea_time);
    	greenBtn.setBackgroundResource(R.drawable.findtea_green);
    	oolongBtn.setBackgroundResource(R.drawable.findtea_oolong);
    	redBtn.setBackgroundResource(R.drawable.findtea_red);
    	whiteBtn.setBackgroundResource(R.drawable.findtea_white);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// position is the row index in the adapter built from teaNames, so it indexes the same
		// list on the receiving screen.
		Intent intent = new Intent();
		
		intent.putExtra("teaNames", teaNames);
		intent.putExtra("teaColor", teaColor);
		intent.putExtra("teaColorName", teaColorName);
		intent.putExtra("teaNamePosition", position); // position: the position of selected tea
		intent.setClass(FindTea.this, SelectTea.class);
		startActivity(intent);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()){
		case R.id.findTeaTime:
			// Clears every highlight first, so only the pressed button appears dark.
			setDefaultBtn();
			timeBtn.setBackgroundResource(R.drawable.findtea_time_dark);
			
			// go to brew now page
			Intent intent = new Intent();
			intent.setClass(FindTea.this, BrewNow.class);
			startActivity(intent);
			break;
		case R.id.findTeaGreen:
			setDefaultBtn();
			greenBtn.setBackgroundResource(R.drawable.findtea_green_dark);
			
			// Each press builds a new adapter that replaces the list on screen.
			listAdapter = new ArrayAdapter<String>(this, 
					R.layout.find_tea_list_item, Util.convertStringArrayToStringList(greenTeaNameArray));
			teaContent.setAdapter(listAdapter);
			teaNames = greenTeaNameArray;
			// The colour values are set alongside the list, so the item click always sends a
			// matching set.
			teaColor = R.drawable.selecttea_green;
			teaColorName = "green";
			break;
		case R.id.findTeaOolong:
			setDefaultBtn();
			oolongBtn.setBackgroundResource(R.drawable.findtea_oolong_dark);
			
			listAdapter = new ArrayAdapter<String>(this,
					R.layout.find_tea_list_item, Util.convertStringArrayToStringList(oolongTeaNameArray));
			teaContent.setAdapter(listAdapter);
			teaNames = oolongTeaNameArray;
			teaColor = R.drawable.selecttea_oolong;
			teaColorName = "oolong";
			break;
		case R.id.findTeaRed:
			setDefaultBtn();
			redBtn.setBackgroundResource(R.drawable.findtea_red_dark);
			
			listAdapter = new ArrayAdapter<String>(this, 
					R.layout.find_tea_list_item, Util.convertStringArrayToStringList(redTeaNameArray));
			teaContent.setAdapter(listAdapter);
			teaNames = redTeaNameArray;
			teaColor = R.drawable.selecttea_red;
			teaColorName = "red";
			break;
		case R.id.findTeaWhite:
			setDefaultBtn();
			whiteBtn.setBackgroundResource(R.drawable.findtea_white_dark);
			
			listAdapter = new ArrayAdapter<String>(this, 
					R.layout.find_tea_list_item, Util.convertStringArrayToStringList(whiteTeaNameArray));
			teaContent.setAdapter(listAdapter);
			teaNames = whiteTeaNameArray;
			teaColor = R.drawable.selecttea_white;
			teaColorName = "white";
			break;
		case R.id.findTeaFb:
			Util.startFB(this);
			break;
		}		
	}	

	@Override
	public void onBackPressed() {
    	// Closes this screen and returns to whatever activity lies below it in the task.
    	finish();
    }

}
