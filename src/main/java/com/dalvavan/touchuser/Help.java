/*
 * Shows the help layout in portrait with an options menu that opens Touchuser or Rules by class
 * name or closes the screen. onPause finishes the activity, so any screen it opens, or leaving the
 * app, closes it, and onPause and onResume set the tiemposincro flag like the other screens do.
 */
package com.dalvavan.touchuser;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

public class Help extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
    	
        super.onCreate(savedInstanceState);
        
        this.setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        
        setContentView(R.layout.helpx);
       
    } 
    
    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.polidmenu, menu);
		return super.onCreateOptionsMenu(menu);	
	
 	}
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
		Intent intent;
		
		// Item ids come from R.menu.polidmenu inflated above; ids outside the three cases do
		// nothing.
		switch (item.getItemId()) {			
			
			case R.id.setting:
				intent = new Intent();
		          // No CLEAR_TOP here, so a new Touchuser is stacked on top.
		          intent.setClassName(this, "com.dalvavan.touchuser.Touchuser");             
		          startActivity(intent);
				   break;
			case R.id.ruled:
				intent = new Intent();
		          intent.setClassName(this, "com.dalvavan.touchuser.Rules"); 
		          startActivity(intent);
				   
				break;
			case R.id.cancel:				
				finish();				
				break;			
			
		}

		// Returns true for every id, so each item counts as handled.
		return true;
	}
    
	@Override
    protected void onPause() {
        
        DataHelper.putSetting("tiemposincro","0","estado");
       
        super.onPause();
        // Finishing when paused means Help is gone once another screen covers it; back from
        // Touchuser or Rules doesn't come here.
        finish(); 
    }
	
	@Override
    public void onResume() { 
		  
        DataHelper.putSetting("tiemposincro","1","estado");
        super.onResume();
        
   }
}
