/*
 * Shows one private message photo, opened from the Messages context menu with the row position in
 * the "position" extra. The value is turned into text and parsed back: putInt 3 gives "3", then 3,
 * which selects AppState.messagePhotos[3].
 */
package com.dalvavan.touchuser;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.widget.ImageView;

public class Photo extends Activity {

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.photo);
        
        Bundle extras = getIntent().getExtras(); 
		String positionText = String.valueOf(extras.get("position"));
        ImageView photoView = (ImageView) findViewById(R.id.imageView6);
        int position=Integer.parseInt(positionText);
        photoView.setImageBitmap(AppState.messagePhotos[position]);

	}
	 @Override
		 protected void onPause() {
			// Pausing writes "0" to tiemposincro and finishes the activity, so the photo screen
			// never stays in the back stack.
			DataHelper.putSetting("tiemposincro", "0", "estado");
			 super.onPause();
			 finish();
	}
	 @Override
	 public void onResume() {
	 DataHelper.putSetting("tiemposincro", "1", "estado");
	  super.onResume();
	 }
 }
