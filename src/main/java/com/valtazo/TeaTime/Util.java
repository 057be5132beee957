/*
 * Static helpers the screens call; the stream reader and the two list converters are used in turn
 * to read the raw JSON and give adapters plain string lists, while teaTime, showMessage and
 * startFB each stand alone and take the Context or Activity they act on from the caller.
 */
package com.valtazo.TeaTime;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Helpers shared by the screens: reading tea.json, turning its lists into adapters' lists, the
 * text of an infusion time, short messages and the app's Facebook page.
 */
public class Util {
	
	// the app's Facebook page, opened by the fb image on every screen
	static final String FB_URL = "https://www.facebook.com/";
	
	// the whole stream as text, read as UTF-8 since tea.json holds Chinese names
	public static String convertStreamToString(InputStream inStream) throws IOException {
		// Chunks of up to 4096 bytes are collected until read returns -1; decoding only once at
		// the end keeps a multi-byte character that is split across two chunks whole.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int length;
		while ((length = inStream.read(buffer)) != -1) {
			out.write(buffer, 0, length);
		}
		// The helper closes the stream it was handed, so a caller must not read from it again
		// afterwards.
		inStream.close();
		return out.toString("UTF-8");
	}
	
	public static ArrayList<String> convertJsonArrayToArrayList(JSONArray array) throws JSONException {
		ArrayList<String> list = new ArrayList<String>();
		// Order is kept, so index i of the list is index i of the JSON array, and an empty array
		// gives an empty list.
		for (int i = 0; i < array.length(); i++) {
			list.add(array.getString(i));
		}
		return list;
	}
	
	// a copy for the list adapter, so the adapter never changes the tea names it was built from
	public static List<String> convertStringArrayToStringList(ArrayList<String> array) {
		return new ArrayList<String>(array);
	}
	
	/**
	 * Minutes and seconds with the given unit words; a part that is zero is left out, so 90 gives
	 * "1" minName "30" secName and 120 gives "2" minName.
	 */
	public static String teaTime(int seconds, String minName, String secName) {
		String text = "";
		// Integer division and remainder split the total, so 0 seconds fails both tests and gives
		// empty text; a negative total fails them too.
		if (seconds / 60 > 0) {
			text += seconds / 60 + minName;
		}
		if (seconds % 60 > 0) {
			text += seconds % 60 + secName;
		}
		return text;
	}
	
	public static void showMessage(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}
	
	public static void startFB(Activity activity) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(FB_URL));
		activity.startActivity(intent);
	}
}
