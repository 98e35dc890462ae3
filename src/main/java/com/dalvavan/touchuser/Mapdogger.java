/*
 * Map screen that shows a satellite map with the user's position and stored points, keeps the
 * position current from the location providers and starts syncs on demand. onCreate marks the
 * screen active in settings, takes the last GPS fix (network as fallback), asks for updates,
 * prompts for location settings when neither gives one, loads points until they arrive, and wires
 * the send and photo buttons. Each location update recenters the map and stores latitude and
 * longitude under "dog" through the static centerMap. Views, the point list, the progress dialog
 * and focusPoint live in static fields so code outside the instance can reach them. onPause stops
 * updates, starts NotificationService when points exist and finishes, so every return rebuilds the
 * screen.
 */
package com.dalvavan.touchuser;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.provider.Settings;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class Mapdogger extends MapActivity implements LocationListener {

	/**
	 * Set in onCreate; updates are removed in onPause and by the exit menu item.
	 */
	public LocationManager locationManager = null;
	public Random random = new Random();

	public static String statusText;

	/**
	 * Raw list from DataHelper.loadPoints; onCreate loops until it is non-null, and onPause starts
	 * the service only when it is.
	 */
	public static List userList = new ArrayList();

	public static MapView mapView = null;
	
	/**
	 * The last known fix from onCreate, replaced by every onLocationChanged; may stay null when no
	 * provider had a fix.
	 */
	public static Location lastLocation;
	

	public Intent serviceIntent;
	

	public static TextView senderView;
	 
	public static EditText messageInput;

	

	public static ImageView photoView;

	public int selectedIndex;

	public static ProgressDialog progressDialog;

	/**
	 * Created while the activity is constructed on the main thread, so it posts to the main
	 * looper.
	 */
	final Handler handler = new Handler();
	
	
	final Runnable locationTask = new LocationTask(this);
	
	final Runnable messagesTask = new MessagesTask(this);

	final Runnable refreshTask = new RefreshTask(this);

	/** The wait dialog while a sync runs; RefreshTask takes it away. */
	private void showProgressDialog() {
		// Indeterminate and not cancelable, so only a dismiss call, here or in onDestroy, removes
		// it.
		progressDialog = ProgressDialog.show(this, "", getString(R.string.espere), true, false);
	}

	protected void startSync() {
		// Each call starts its own thread; two quick calls run two syncs at once.
		new SyncThread(this).start();
	}

	

	/**
	 * Required by MapActivity; answers true.
	 */
	protected boolean isRouteDisplayed() {
		return true;
	}
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Marks the map as active: tiemposincro "1" and actualizado "1", both written again in
		// onResume.
		DataHelper.putSetting("tiemposincro","1","estado");
		
		DataHelper.putSetting("actualizado","1","dog");	
		
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.mapdogger);	
		senderView = (TextView) this.findViewById(R.id.usuarioenvio);	
		
		// permitAll stops StrictMode from flagging disk or network work done on the main thread,
		// such as the loadPoints loop below.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);
		
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);		
		
		
		lastLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		
		// Updates come at most every 660000 ms (11 minutes) and only after 500 m of movement.
		locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 660000, 500, this);
				
		    // Network is tried, and also subscribed, only when GPS had no last fix; then both
		    // providers can call onLocationChanged.
		    if(lastLocation == null) {
		    	lastLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		    	locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 660000, 500, this);
		       
		    } 
		    
		    // Neither provider had a fix: "yes" opens the location settings screen and finishes
		    // this activity, "no" keeps the map with a null location.
		    if (lastLocation == null){		    	
		    	final AlertDialog.Builder activargps = new AlertDialog.Builder(this);
		    	activargps.setMessage(R.string.activarisla).setTitle("GPS")
			       .setCancelable(false)
			       .setPositiveButton(R.string.si, new DialogInterface.OnClickListener() {
			           public void onClick(final DialogInterface dialog, final int id) {
			     	        	     	  
			     	      		if ( android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT ){
			     	    			startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS),5);
			     	    			finish();
			     	    		}else{
			     	    			startActivityForResult(new Intent(Settings.ACTION_SECURITY_SETTINGS),5);
			     	    			finish();
			     	    		}					
			        
			           }
			         })
			       .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
			           public void onClick(final DialogInterface dialog, final int id) {               
					   }
					});				
			final AlertDialog alert = activargps.create();
			alert.show();
		    }

		mapView = (MapView) findViewById(R.id.mapa);
		
		
		MapController mapController = mapView.getController();
		
		mapView.setBuiltInZoomControls(false);
		mapView.setSatellite(true);
		
		 // Zoom 7 is the opening overview; a user picked by centerOnUser is shown at 13.
		 mapController.setZoom(7);
       
		 // Calls loadPoints again with no pause or limit until it returns a list, holding onCreate
		 // meanwhile.
		 userList = DataHelper.loadPoints();
		 
		 // Retry until the points are available
		 while (userList == null){
			 userList = DataHelper.loadPoints();			 
		 }
		 
		 // The dialog is shown before the thread starts so it is up while the sync runs.
		 if (AppState.autoSync) {
			    showProgressDialog();		    
			    startSync();
		  }
		
		 // The overlay gets lastLocation as found above, which can be null.
		 mapView.getOverlays().add(new PositionOverlay(lastLocation));
		 
		 mapView.postInvalidate();
		
		messageInput = (EditText) findViewById(R.id.mensaje);
		ImageView sendButtonView = (ImageView)findViewById(R.id.buttonmensage);
		photoView = (ImageView) findViewById(R.id.imageView3);
		
		
		// onPause nulls AppState.photoBitmap, so a photo from Camera shows only in the first map
		// built after the capture.
		if (AppState.photoBitmap != null){
			photoView.setImageBitmap(AppState.photoBitmap);
		}
		
		
		senderView = (TextView) findViewById(R.id.usuarioenvio);
		
		
		sendButtonView
				.setOnClickListener(new SendButtonListener(this));

		photoView
		.setOnClickListener(new PhotoClickListener(this));
		
	}
	public static String cachedText = null;

	/** Set by centerOnUser for the map that opens next; LocationTask centres there. */
	public static GeoPoint focusPoint = null;

	

	/**
	 * Picks the named user's stored position for the map that opens next, which LocationTask
	 * centres there at zoom 13. Returns false when getUserData yields null. Entries 5 and 6 are
	 * latitude and longitude as decimal strings.
	 */
	public static boolean centerOnUser(String userName) {
		boolean userFound = false;

		List userVals = DataHelper
				.getUserData(userName);

		if (userVals != null) {
			userFound = true;

			// Scales degrees to the microdegree integers GeoPoint takes: "40.4168" becomes
			// 40416800.0, and intValue drops any fraction.
			Double latitudeE6 = (Double.valueOf((String) userVals.get(5)) * 1E6);
			Double longitudeE6 = (Double.valueOf((String) userVals.get(6)) * 1E6);
			
	
			focusPoint = new GeoPoint(latitudeE6.intValue(),
					longitudeE6.intValue());
		}

		return userFound;
	}

	/**
	 * Static and reads the static mapView, so it works only after onCreate has set the map; the
	 * stored coordinates are the plain degree values.
	 */
	public static void centerMap(Location lastLocation) {
		MapController mapController = mapView.getController();

		if (lastLocation != null) {
			// Same microdegree scaling as centerOnUser: latitude 40.4168 gives 40416800.
			Double latitudeE6 = lastLocation.getLatitude() * 1E6;
			Double longitudeE6 = lastLocation.getLongitude() * 1E6;
			

			DataHelper.putSetting("latitud",
					String.valueOf(lastLocation.getLatitude()),"dog");
			DataHelper.putSetting("longitud",
					String.valueOf(lastLocation.getLongitude()),"dog");

			GeoPoint g = new GeoPoint(latitudeE6.intValue(),
					longitudeE6.intValue());

			mapController.animateTo(g);
		} else {
			// No known location: use a random point near the south pole
			Random random = new Random();
			// nextInt(4) gives 0–3, so latitude is -85 to -88; nextInt(360) gives longitude 0–359.
			// With 2 and 17 the stored strings are "-87.0" and "17.0" and the point is (-87000000,
			// 17000000).
			int iRandLat = random.nextInt(4);
			Double randLat = -85.0 - iRandLat;
			int iRandLon = random.nextInt(360);			
			Double randLon = 1.0 * iRandLon;
			

			DataHelper.putSetting("latitud",
					String.valueOf(randLat),"dog");
			DataHelper.putSetting("longitud",
					String.valueOf(randLon),"dog");

			Double latitudeE6 = ((-85.0 - iRandLat) * 1E6);
			Double longitudeE6 = ((1.0 * iRandLon) * 1E6);

			GeoPoint g = new GeoPoint(latitudeE6.intValue(),
					longitudeE6.intValue());

			mapController.animateTo(g);
		}
	}
	
	public boolean onCreateOptionsMenu(Menu menu) {

		// Items 0–4 are added in code and handled in onMenuItemSelected; the items inflated from
		// mapdoggermenu join the same menu and reach onOptionsItemSelected through the default
		// branch there.
		MenuItem mylocation = menu.add(0, 0, 0, R.string.mypos);
		MenuItem helpItem = menu.add(0, 1, 0, R.string.help);
		MenuItem exitItem = menu.add(0, 2, 0, R.string.volver);
		MenuItem mymessages = menu.add(0, 3, 0, R.string.mensajes);
		MenuItem mymessagesp = menu.add(0, 4, 0, R.string.mensajespublicos);

		mylocation.setIcon(android.R.drawable.ic_menu_mylocation);
		helpItem.setIcon(android.R.drawable.ic_menu_help);
		exitItem.setIcon(android.R.drawable.ic_menu_revert);
		mymessages.setIcon(android.R.drawable.ic_menu_recent_history);
		mymessagesp.setIcon(android.R.drawable.ic_menu_recent_history);
		
		
		MenuInflater inflater = getMenuInflater();
	   		inflater.inflate(R.menu.mapdoggermenu, menu);

		return true;
	}

	
	

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent intent;
		
		switch (item.getItemId()) {			
			
			case R.id.chat:
				intent = new Intent();
			          intent.setClassName(this, "com.dalvavan.touchuser.Messages");  
			          intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			          startActivity(intent);
				   
				break;
			case R.id.chatp:
				intent = new Intent();
			          intent.setClassName(this, "com.dalvavan.touchuser.Messagespublicos"); 
			          intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			          startActivity(intent);
				   
				break;	
			
	        case R.id.share:
				
				Intent bajar = new Intent(Intent.ACTION_SEND);
		        bajar.setType("text/plain");
		        
		        String shareBody = getString(R.string.bajar)+". "+getString(R.string.web);

		        if (bajar != null) {
		            bajar.putExtra(Intent.EXTRA_TEXT, shareBody);		            
		            startActivity(Intent.createChooser(bajar, "Share with"));
		        }
				
				break;	
	        case R.id.sinc:		        					     
					// Set before the thread starts so the sync sees the forced flag; the "mypos"
					// item syncs without it.
					AppState.forceSync = true;
					showProgressDialog();		    
				    startSync();
				break;
			
		}

		return true;
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		switch (item.getItemId()) {
		
		// Item 0 (mypos) syncs without setting forceSync.
		case 0:
			showProgressDialog();
			startSync();
			break;
		
		case 1: {
			Intent intent = new Intent();
            intent.setClassName(this, "com.dalvavan.touchuser.Help"); 
            startActivity(intent);
            break;
		}
		
		case 2:
			// Stops location updates before finishing, so no callbacks arrive for a closed screen.
			locationManager.removeUpdates(this);
			finish();
			break;
		
		case 3: {
			Intent intent = new Intent();
            intent.setClassName(this, "com.dalvavan.touchuser.Messages"); 
            startActivity(intent);
            break;
		}
		
		case 4: {
			Intent intent = new Intent();
            intent.setClassName(this, "com.dalvavan.touchuser.Messagespublicos"); 
            startActivity(intent);
            break;
		}
		default:
			// Ids not added in code, the inflated ones, go to super, which passes them on to
			// onOptionsItemSelected.
			return super.onMenuItemSelected(featureId, item);
		}

		return true;
	}

	@Override
	protected void onDestroy() {
		// The static dialog may still be showing when the screen goes away, so it is dismissed
		// here.
		if (progressDialog != null) {
			progressDialog.dismiss();
		}

		super.onDestroy();
	}
	
	       
	@Override
    protected void onPause() {        
        
        DataHelper.putSetting("tiemposincro","0","estado");
        
        // Drops the captured photo so it isn't shown again the next time the map opens.
        if (AppState.photoBitmap != null){
			AppState.photoBitmap = null;
		}
       
        super.onPause();        
       
        locationManager.removeUpdates(this);
		AppState.mapVisible = false;

		// Starts NotificationService on leaving only when points were loaded.
		if (userList != null) {
			serviceIntent = new Intent(this, NotificationService.class);
			startService(serviceIntent);			
		}
        // Finishing on pause means any return to the map runs onCreate again, with a new location
        // request and point load.
        finish();
        
    }
	
	@Override
    public void onResume() { 
		  
        DataHelper.putSetting("tiemposincro","1","estado");        
 	
       DataHelper.putSetting("actualizado","1","dog");		
        
        super.onResume();
        
   }	
	
	@Override
	public void onLocationChanged(Location location) {		
		// Stores the new fix and recenters, which also writes it to the "dog" settings.
		lastLocation = location;
		centerMap(location);
			
	}
	
	/**
	 * The remaining LocationListener callbacks are required by the interface and do nothing.
	 */
	@Override
	public void onProviderDisabled(String provider) {
		
	}

	@Override
	public void onProviderEnabled( String provider ) {
		
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		
	}

}
