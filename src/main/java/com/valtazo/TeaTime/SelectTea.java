/*
 * Shows the tea passed in from FindTea, lets the user pick a leaf form (pieces, lines or balls)
 * and opens BrewTea with that choice. onCreate reads the extras, wires the views and sets the
 * spinner position, and the spinner then calls onItemSelected. That handler looks the tea's form
 * up in the raw tea JSON and greys out the forms that don't apply, recording this in the enabled
 * flags. onClick reads those flags to refuse greyed forms, while pieces is never refused; back
 * returns to FindTea.
 */
package com.valtazo.TeaTime;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;

import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONObject;

public class SelectTea extends Activity implements OnClickListener{

	//自訂變數宣告
	Button typePiecesBtn,typeLineBtn,typeBallBtn;
	Spinner selectTeaNameBtn;
	ImageButton brewTeaBtn,backBtn;
	/**
	 * The two enabled flags go back to true on every spinner selection and are cleared only by the
	 * JSON lookup, so they always describe the tea selected last.
	 */
	Boolean isTypeSelected = false,isTypeLineEnabled = true,isTypeBallEnabled = true;
	int teaColor,teaNamePosition;
	String teaColorName,selectedTeaName,selectedTeaType;
	ArrayList<String> teaNames;
	ImageView teaColorImage;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_tea);
		//保持螢幕亮度
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// 接收FindTea約有數據
		Intent intent=getIntent();
		Bundle bundle = intent.getExtras();
		
		// The teaNames extra must be present, since a null list makes toArray on the next line
		// throw and stops onCreate.
		teaNames = (ArrayList<String>) intent.getSerializableExtra("teaNames");
		String[] teaNameArray = teaNames.toArray(new String[teaNames.size()]);
		
		//接收數據
		teaColor = bundle.getInt("teaColor");
		teaColorName = bundle.getString("teaColorName");
		// Index into teaNames for the spinner's first selection, so it must be within 0 and size
		// minus 1.
		teaNamePosition = bundle.getInt("teaNamePosition");
		
		//呼叫findView與setListener方法設定頁面
		this.findView();
		this.setListener();
		//設定頁面數據
		teaColorImage.setBackgroundResource(teaColor);
		selectTeaNameBtn = (Spinner)findViewById(R.id.selectTeaName);
		ArrayAdapter<String> teaNameList = new ArrayAdapter<String>(this,R.layout.select_tea_name_item,teaNameArray);
		teaNameList.setDropDownViewResource(R.layout.select_tea_name_item2);
		selectTeaNameBtn.setAdapter(teaNameList);
		selectTeaNameBtn.setOnItemSelectedListener(new OnItemSelectedListener() {
			
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Both the name and the flags are reset here, so the user's earlier form pick
				// never carries over to a newly chosen tea.
				selectedTeaName = parent.getSelectedItem().toString();
				//恢復預設選項
				setDefaultBtn();
				// The pieces button is never greyed, so its text colours serve to undo the greyed
				// text a previous tea may have left on the other two buttons.
				typeLineBtn.setTextColor(typePiecesBtn.getTextColors());
				typeBallBtn.setTextColor(typePiecesBtn.getTextColors());
				isTypeLineEnabled = true;
				isTypeBallEnabled = true;
				isTypeSelected = false;
				//判斷茶型並變更顏色
				String teaType = "";
				// The whole resource is read and parsed again on each selection, and the form sits
				// under the colour name and then the tea name, for example
				// reader["green"]["X"]["type"].
				InputStream inStream = getResources().openRawResource(R.raw.tea);
		        
				try {
					String data = Util.convertStreamToString(inStream);
					JSONObject reader = new JSONObject(data);			
					teaType = reader.getJSONObject(teaColorName).getJSONObject(selectedTeaName).getString("type");
				} catch (Exception e) {
					e.printStackTrace();
				}
				// "pieces" greys both other forms, "lines" greys only balls and "balls" greys only
				// lines; any other value greys nothing.
				if(teaType.equals("pieces")){
					typeBallBtn.setBackgroundResource(R.drawable.selecttea_type_balls_light);
					typeLineBtn.setBackgroundResource(R.drawable.selecttea_type_lines_light);
					typeBallBtn.setTextColor(Color.parseColor("#A58E7C"));
					typeLineBtn.setTextColor(Color.parseColor("#A58E7C"));
					isTypeLineEnabled = false;
					isTypeBallEnabled = false;
				}else if(teaType.equals("lines")){
					typeBallBtn.setBackgroundResource(R.drawable.selecttea_type_balls_light);
					typeBallBtn.setTextColor(Color.parseColor("#A58E7C"));
					isTypeBallEnabled = false;
				}else if(teaType.equals("balls")){
					typeLineBtn.setBackgroundResource(R.drawable.selecttea_type_lines_light);
					typeLineBtn.setTextColor(Color.parseColor("#A58E7C"));
					isTypeLineEnabled = false;
				}
			}
			
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				Util.showMessage(SelectTea.this, "您沒有選擇任何項目");	
			}
		});
		// The spinner reports this selection to the listener above, which fills selectedTeaName
		// and the flags before the user can tap a form.
		selectTeaNameBtn.setSelection(teaNamePosition);
		
    }
    
	public void findView(){
    	//宣告按鈕
		typePiecesBtn = (Button) findViewById(R.id.selectTeaTypePieces);
		typeLineBtn = (Button) findViewById(R.id.selectTeaTypeLines);
		typeBallBtn = (Button) findViewById(R.id.selectTeaTypeBalls);
		brewTeaBtn = (ImageButton) findViewById(R.id.selectTeaGo);
		backBtn = (ImageButton) findViewById(R.id.selectTeaBack);
		teaColorImage = (ImageView)findViewById(R.id.selectTeaColor);
	}
	
	public void setListener(){
		//設定按鈕監聽
		typePiecesBtn.setOnClickListener(this);
		typeLineBtn.setOnClickListener(this);
		typeBallBtn.setOnClickListener(this);
		brewTeaBtn.setOnClickListener(this);
		backBtn.setOnClickListener(this);

	}
	//恢復預設選項
	private void setDefaultBtn(){
		// Only backgrounds are restored here, and callers set text colours and any greyed state
		// themselves.
		typePiecesBtn.setBackgroundResource(R.drawable.selecttea_type_pieces);
		typeLineBtn.setBackgroundResource(R.drawable.selecttea_type_lines);
		typeBallBtn.setBackgroundResource(R.drawable.selecttea_type_balls);
	}
    @Override
    public void onClick(View v) {
        // The shared extras are filled before the switch, but the back case builds its own intent,
        // so they only reach BrewTea.
        Intent intent = new Intent();
    	//將茶色、名稱、型式 帶入intent
    	intent.putExtra("teaColor", teaColor);
    	intent.putExtra("teaColorName", teaColorName);
    	intent.putExtra("teaName", selectedTeaName);
    	intent.putExtra("teaNames", teaNames);
    	//判段選項並帶入不同數據跳轉頁面
    	switch (v.getId()){
    	// setDefaultBtn clears the light backgrounds as well, so disabled forms get them back
    	// before pieces is marked dark.
    	case R.id.selectTeaTypePieces:
    		setDefaultBtn();
    		if(!isTypeLineEnabled){	
    			typeLineBtn.setBackgroundResource(R.drawable.selecttea_type_lines_light);
    		}
    		if(!isTypeBallEnabled){
    			typeBallBtn.setBackgroundResource(R.drawable.selecttea_type_balls_light);
    		}
    		typePiecesBtn.setBackgroundResource(R.drawable.selecttea_type_pieces_dark);
    		isTypeSelected = true;
    		selectedTeaType = "pieces";
    		intent.putExtra("selectedTeaType", selectedTeaType);
    	    intent.setClass(this, BrewTea.class);
    	    startActivity(intent);
    		break;
    	case R.id.selectTeaTypeLines:
    		// A greyed form only shows a message and opens nothing.
    		if(!isTypeLineEnabled){
    			Util.showMessage(this, getString(R.string.no_twisted));
    		}else{
    			// Only pieces and lines are reset, so balls keeps the background it already had.
    			typePiecesBtn.setBackgroundResource(R.drawable.selecttea_type_pieces);
    			typeLineBtn.setBackgroundResource(R.drawable.selecttea_type_lines);
    			typeLineBtn.setBackgroundResource(R.drawable.selecttea_type_lines_dark);
    			isTypeSelected = true;
    			selectedTeaType = "lines";
    			intent.putExtra("selectedTeaType", selectedTeaType);
        	    intent.setClass(this, BrewTea.class);
        	    startActivity(intent);
    		}
    		break;
    	case R.id.selectTeaTypeBalls:
    		if(!isTypeBallEnabled){
    			Util.showMessage(this, getString(R.string.no_pelleted));
    		}else{
    			// Only pieces and balls are reset, so lines keeps the background it already had.
    			typePiecesBtn.setBackgroundResource(R.drawable.selecttea_type_pieces);
    			typeBallBtn.setBackgroundResource(R.drawable.selecttea_type_balls);
    			typeBallBtn.setBackgroundResource(R.drawable.selecttea_type_balls_dark);
    			isTypeSelected = true;
    			selectedTeaType = "balls";
    			intent.putExtra("selectedTeaType", selectedTeaType);
        	    intent.setClass(this, BrewTea.class);
        	    startActivity(intent);
    		}
    		break;
    	case R.id.selectTeaBack:
    		Intent backIntent = new Intent();
        	// FLAG_ACTIVITY_CLEAR_TOP reuses a FindTea already in the task and removes the
        	// activities above it instead of stacking a new copy.
        	backIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    		backIntent.setClass(SelectTea.this, FindTea.class);
    		startActivity(backIntent);
    		break;
    	}
    }
    
    //設定返回鍵
    @Override
    public void onBackPressed() {
    	// The system back key does the same as the back button rather than just finishing this
    	// screen.
    	Intent intent = new Intent();
    	intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.setClass(SelectTea.this, FindTea.class);
		startActivity(intent);
    }
}
