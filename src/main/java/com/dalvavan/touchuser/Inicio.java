/*
 * Startup screen that checks the stored database version, resets a few settings, then routes to
 * Touchuser and raises up to four non-cancelable dialogs: age, GPS, rating and terms. Each dialog
 * appears when its "estado" setting is "0" (terms also at "2"), and its buttons write the setting
 * that decides whether it shows again. Age "no" finishes without storing; GPS and rating store "1"
 * for either answer; terms accept stores "1" and reject stores "2", which makes onResume and the
 * next start show it again. The dialogs are kept in fields so onDestroy can cancel the ones still
 * pending.
 */
package com.dalvavan.touchuser;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

public class Inicio extends Activity {
	/**
	 * Compared with the stored "vdb" setting; a mismatch, say "7", triggers upgradeDatabase, and
	 * "8" is written back right after so later starts skip the upgrade.
	 */
	public String dbVersion = "8";	
	/**
	 * Held as fields because onDestroy cancels and onResume re-shows them after onCreate built
	 * them.
	 */
	public AlertDialog yearsDialog;
	public AlertDialog gpsDialog;
	public AlertDialog starsDialog;
	public AlertDialog termsDialog;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
    	
        super.onCreate(savedInstanceState); 
        this.setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.inicio);
        
        DataHelper.openDatabase();		
	    	DataHelper.closeDatabase(); 		    	
		
		    	// Reads vdb once and upgrades only on a mismatch; closeDatabase follows either
		    	// way.
		    	if (!DataHelper.getSetting("vdb","estado").equals(dbVersion)){
		    		DataHelper.upgradeDatabase();		    		
		    	}
		    	DataHelper.closeDatabase();
       
        // v is reset to "0" and tiemposincro to "0" on every start.
        DataHelper.putSetting("v","0","estado");
        DataHelper.putSetting("vdb",dbVersion,"estado");    
       
        DataHelper.putSetting("tiemposincro","0","estado");        
       
         // Age not yet confirmed: Touchuser opens only from the "yes" button; otherwise it opens
         // at once in the else branch.
         if (DataHelper.getSetting("years","estado").equals("0")){
	       final AlertDialog.Builder yearswarning = new AlertDialog.Builder(this);
	       yearswarning.setMessage(R.string.edad)
	    	   .setTitle("+16.")
	              .setCancelable(false)
	              .setPositiveButton(R.string.si, new DialogInterface.OnClickListener() {
	                  public void onClick(final DialogInterface dialog, final int id) {
	                	  
	                	  // Stored before Touchuser opens, so later starts go straight through the
	                	  // else branch.
	                	  DataHelper.putSetting("years","1","estado");   
	                	  
		              	  DataHelper.closeDatabase();
		              	  
		             		Intent g = new Intent(Inicio.this, Touchuser.class);
				            g.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			              	startActivity(g);
			              	
	                      }
	                    
			            })
			            .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
	                  public void onClick(final DialogInterface dialog, final int id) {
	                       	                    		                    	
	                    // "No" stores nothing, so the age question returns on the next start.
	                    finish();
	                   }
	                   });
	       
	       yearsDialog = yearswarning.create();
	       yearsDialog.show();
         } else {
       	  
       	  Intent intent = new Intent(this, Touchuser.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);  
       		 
         }
         
         // Both buttons store "1", so the GPS prompt is shown at most once whatever the answer.
         if (DataHelper.getSetting("ongps","estado").equals("0")){
 			final AlertDialog.Builder gpswarning = new AlertDialog.Builder(this);
 			gpswarning.setMessage(R.string.activar).setTitle("GPS")
 			       .setCancelable(false)
 			       .setPositiveButton(R.string.si, new DialogInterface.OnClickListener() {
 			           public void onClick(final DialogInterface dialog, final int id) {
 			     	      DataHelper.putSetting("ongps","1","estado"); 				     	      
 			        	
 			   			// Devices from KitKat on get the location settings screen; older ones get
 			   			// security settings.
 			   			if ( android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT ){					
 			   				startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
 			   			}else{
 			   				startActivity(new Intent(Settings.ACTION_SECURITY_SETTINGS));
 			   			}					
 			        
 			           }
 			         })
 			       .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
 			           public void onClick(final DialogInterface dialog, final int id) {
 			     	      DataHelper.putSetting("ongps","1","estado");                    	
 			    
 					   }
 					});
 			gpsDialog = gpswarning.create();
 			gpsDialog.show();
 		}
             
         
         // Rating prompt; like GPS, both answers store "1" and "yes" opens the store page through
         // a market: URI.
         if (DataHelper.getSetting("stars","estado").equals("0")){
   		  	final AlertDialog.Builder starswarning = new AlertDialog.Builder(this);
   		  	starswarning.setMessage(R.string.recomendar).setTitle(R.string.fivestar)
 	        .setCancelable(false)
 	        .setPositiveButton(R.string.si, new DialogInterface.OnClickListener() {
 	            public void onClick(final DialogInterface dialog, final int id) {	         	      
 	            	DataHelper.putSetting("stars","1","estado");   
 	         	    Intent ratereview = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.dalvavan.touchuser"));
 	         		startActivity(ratereview);
 		            
 	            }
 	          })
 	        .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
 	            public void onClick(final DialogInterface dialog, final int id) {	         	                	    
 	         	     DataHelper.putSetting("stars","1","estado");                 	
 	         	   
 				}
 			});
   		  	starsDialog = starswarning.create();
   		  	starsDialog.show();
         }
         
         
       // "0" means never answered and "2" means rejected; both show the terms dialog.
       if (DataHelper.getSetting("terminos","estado").equals("0") || DataHelper.getSetting("terminos","estado").equals("2")){
		  	 final AlertDialog.Builder readreglas= new AlertDialog.Builder(this);
		  	 readreglas.setMessage(R.string.politic).setTitle(R.string.polid)
 	       .setCancelable(false)
 	       .setPositiveButton(R.string.aceptar, new DialogInterface.OnClickListener() {
 	           public void onClick(final DialogInterface dialog, final int id) {
 	        	   DataHelper.putSetting("terminos","1","estado");	        	  
 	        	  
 	           }
 	         })
 	         		         
 	       .setNeutralButton(R.string.readme,new DialogInterface.OnClickListener() {

       // Opens TermsActivity without storing any answer; the button also closes the dialog, and it
       // returns on resume only if the value is "2".
       public void onClick(final DialogInterface arg0, final int arg1) {      	   
           Intent intent = new Intent();
           intent.setClassName(Inicio.this, "com.dalvavan.touchuser.TermsActivity"); 
           intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
           startActivity(intent);	        	
           }      
         
       })
 	          
 	       .setNegativeButton(R.string.rechazar, new DialogInterface.OnClickListener() {
 	           public void onClick(final DialogInterface dialog, final int id) {
 	        	  // "2" keeps the terms dialog coming back on resume and at the next start.
 	        	  DataHelper.putSetting("terminos","2","estado");                 		        	  
 				}
 			});  	    	 
     
		  	termsDialog = readreglas.create();
		  	termsDialog.show();
		  	
       }
         
    }
    
    @Override
    protected void onDestroy() {        
          
     // actualizado in "dog" is set to "0" here; Mapdogger sets it to "1" on create and resume.
     DataHelper.putSetting("actualizado","0","dog");
      
    // Each cancel runs only when its value is still "0", the case where onCreate built that dialog
    // and no answer replaced the value.
    if (DataHelper.getSetting("years","estado").equals("0")){
    	yearsDialog.cancel();
   }
   
   if (DataHelper.getSetting("ongps","estado").equals("0")){
    	gpsDialog.cancel();
  }
      
   if (DataHelper.getSetting("stars","estado").equals("0")){
  	 starsDialog.cancel();
   }
   
   // A rejected ("2") terms dialog is left alone; only the "0" case cancels it.
   if (!DataHelper.getSetting("terminos","estado").equals("2") && DataHelper.getSetting("terminos","estado").equals("0")){
   	 termsDialog.cancel();
   }
	           
    super.onDestroy();	      
    finish(); 
     
}

   @Override
   protected void onPause() {
       
       super.onPause();
       
   }
    
  
   @Override
   public void onResume() {	  
       super.onResume();
       
       // After a rejection the terms dialog is shown again every time this screen returns to the
       // front.
       if (DataHelper.getSetting("terminos","estado").equals("2")){
    	   termsDialog.show();
       }
       
   }
    
    
}
