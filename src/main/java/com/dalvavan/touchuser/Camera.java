/*
 * Takes a photo with the system camera app, then shrinks, rotates and encodes it for the rest of
 * the app before returning to the screen that opened it. onCreate keeps the launching intent's
 * extras in the static extras field and starts the capture into AppState.photoPath.
 * onActivityResult decodes that file at reduced size, scales it to 400 px wide, turns it by its
 * EXIF orientation, and stores the bitmap and a Base64 JPEG string in AppState. The extras'
 * "actividad" value then picks Messages, Messagespublicos or Mapdogger to restart, and this
 * activity finishes.
 */
package com.dalvavan.touchuser;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.Window;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

public class Camera extends Activity  {
 /**
  * Request code passed to startActivityForResult in onCreate and matched in onActivityResult, so
  * only the camera's result is processed.
  */
 final int defaultCode = 0;
 /**
  * Static so onActivityResult can read the "actividad" value saved before the camera app took
  * over.
  */
 public static Bundle extras;  

 @Override
 protected void onActivityResult(int requestCode, int resultCode, Intent data) {
  super.onActivityResult(requestCode, resultCode, data); 
  if (requestCode == defaultCode){
	  if (resultCode == RESULT_OK) {
		  		  
		   BitmapFactory.Options options = new BitmapFactory.Options();
		   
		    // Decodes at a quarter of the width and height, a sixteenth of the pixels; a 3264x2448
		    // file becomes 816x612.
		    options.inSampleSize = 4;
		    options.inPurgeable = true;
		    
		    // decodeFile returns null when the file is missing or unreadable, so nothing below
		    // runs and AppState keeps no new photo.
		    AppState.photoBitmap = BitmapFactory.decodeFile(AppState.photoPath, options);
		    
		    if (AppState.photoBitmap != null) { 
		   
			    // Stays null when the EXIF data can't be read, which falls through to the
			    // zero-degree rotation below.
			    String orientationString = null;
			    ExifInterface exif = null;
			    try {
			        exif = new ExifInterface(AppState.photoPath);
			    } catch (IOException e) {
			      
			        e.printStackTrace();
			    }
			    if (exif != null) {
			        orientationString = exif.getAttribute(ExifInterface.TAG_ORIENTATION);
			    }
			   	 int width = AppState.photoBitmap .getWidth();
			   	 int height = AppState.photoBitmap .getHeight();
			   	 int newWidth = 400;
			   	 
			   	 // Scale to 400 px wide, keeping the aspect ratio
			   	 float scaleWidth = ((float) newWidth) / width;
			   	 
			   	 // Using one factor for both axes keeps the aspect ratio: 816x612 gives 400/816 ≈
			   	 // 0.49 and a 400x300 result.
			   	 float scaleHeight = scaleWidth;			   	 
			   	 
			   	 Matrix matrixs = new Matrix();
			   	 
			   	 matrixs.postScale(scaleWidth, scaleHeight);			   	 		   	
			   	 
			   	 // Scaling is done before rotating, so width is always set to 400 before any turn.
			   	 AppState.photoBitmap = Bitmap.createBitmap(AppState.photoBitmap, 0, 0, width, height, matrixs, false);
			   	 
			   	 Matrix matrix = new Matrix();
			     
			     // Rotate according to the EXIF orientation
			     if ("6".equals(orientationString)) { matrix.postRotate(90); }
			     else if ("3".equals(orientationString)) { matrix.postRotate(180); }
			     else if ("8".equals(orientationString)) { matrix.postRotate(270); }
			     else { matrix.postRotate(0); } 
			     
			     // createBitmap shifts the rotated image back into view, so a 400x300 bitmap
			     // tagged "6" comes out 300x400.
			     AppState.photoBitmap = Bitmap.createBitmap(AppState.photoBitmap, 0, 0, AppState.photoBitmap.getWidth(), AppState.photoBitmap.getHeight(),matrix, true);
			   	 		    
			    ByteArrayOutputStream baos = new ByteArrayOutputStream();
			    
			    // JPEG at quality 70; the same bytes feed the Base64 string.
			    AppState.photoBitmap.compress(Bitmap.CompressFormat.JPEG, 70, baos);
			    
			    byte[] byteArray = baos.toByteArray();
			    try {
					baos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			     
			    // Base64.DEFAULT wraps the encoded text into lines.
			    AppState.photoBase64 = Base64.encodeToString(byteArray, Base64.DEFAULT);
			    // The message screens show the same photo under this name.
			    AppState.userPhoto = AppState.photoBitmap;
		 
		    } 		    
	  
	  } else if (resultCode == RESULT_CANCELED) {
	    
		  Toast.makeText(this, getResources().getString(R.string.cancelacion_captura_txt), Toast.LENGTH_LONG).show();
	
	  }
 }   
  
  
  // Reached for every result, including a cancel or a failed decode, so the caller is always
  // restarted; a name outside these three starts nothing and the activity only finishes.
  if (extras.get("actividad").equals("Messages")){
	  Intent intent = new Intent(this, Messages.class);
	  // CLEAR_TOP brings back an existing instance of the target and closes the activities above
	  // it.
	  intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	  startActivity(intent);
  } else if (extras.get("actividad").equals("Messagespublicos")){
	  Intent intent = new Intent(this, Messagespublicos.class);
	  intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	  startActivity(intent);
  } else if (extras.get("actividad").equals("Mapdogger")){
	  Intent intent = new Intent(this, Mapdogger.class);
	  intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	  startActivity(intent);
  }
  finish();
  
 }

 /** Called when activity is created. */
 @Override
 public void onCreate(Bundle savedInstanceState) {
  super.onCreate(savedInstanceState);  
  
  this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); 
  this.requestWindowFeature(Window.FEATURE_NO_TITLE); 
   
    // The directory must exist before the camera app is asked to write into it.
    if (!AppState.photoDir.exists()) {
    	AppState.photoDir.mkdirs();
    }
  
  // Saved before the camera starts because onActivityResult needs it to choose the return screen.
  extras = getIntent().getExtras();
  
    AppState.photoFile = new File(AppState.photoPath);  
    Uri fileUri = Uri.fromFile(AppState.photoFile);
    Intent intent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
    // With EXTRA_OUTPUT the camera writes the full image to the file, which is why
    // onActivityResult reads the file and not the returned intent.
    intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
    startActivityForResult(intent, defaultCode);
 
 }
 
 @Override
  protected void onPause() {
      
      // Writes tiemposincro as "0" while this screen is hidden and "1" again on resume, the same
      // pair each screen here writes.
      DataHelper.putSetting("tiemposincro","0","estado");
     
      super.onPause();
      
  }
 
 @Override
 public void onResume() { 
	  
      DataHelper.putSetting("tiemposincro","1","estado");
      
      super.onResume();          
      
 }
 
 
}
