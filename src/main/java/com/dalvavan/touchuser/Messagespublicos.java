/*
 * Lists the public messages from DataHelper.getPublicMessages() and offers the same row actions as
 * Messages, applied to the public store. onCreate spins until user data exists. If
 * AppState.syncPublicMessagesPending is set, it shows a non-cancelable progress dialog and starts
 * a PublicMessagesSyncThread; otherwise it binds a PublicMessagesAdapter over messageItems. The
 * views and lists live in public static fields, shared with the listener and runnable classes that
 * receive this activity. Every onResume starts another sync and resets the recipient label to
 * "All", and onPause writes "0" to tiemposincro and clears publicMessagesOpen.
 */
package com.dalvavan.touchuser;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Messagespublicos extends Activity {
	/**
	 * Static, so each new instance replaces the adapter, views and lists seen by every other
	 * holder of these fields.
	 */
	public static PublicMessagesAdapter publicAdapter;
	public static Bundle savedState;
	public static String urecivemensageg;
	public static ImageView imgview;
	public static ProgressDialog progressDialog;
	public static List userData = new ArrayList<>();
	public static ArrayList messageItems = null;
	public static ListView messageListView = null;
	public static Integer pendingCount = 0;
	public static String userName = null;
	public static Integer lastCount = 0;
	public Object lock = null;
	/**
	 * Created on the main thread during construction, so runnables posted to it run on the UI
	 * thread.
	 */
	final Handler handler = new Handler();
	/**
	 * The three runnables each hold this activity and are built once per instance.
	 */
	final Runnable uiRunnable = new PublicMessagesUiRunnable(this);
	final Runnable retryRunnable = new PublicMessagesRetryRunnable(this);
	final Runnable pollRunnable = new PublicMessagesPollRunnable(this);
    
   private void showProgressDialog() {
	   // Indeterminate and not cancelable, so the dialog stays until code dismisses it; onDestroy
	   // dismisses it if it is still referenced.
	   progressDialog = ProgressDialog.show(Messagespublicos.this, "", getString(R.string.espere), true, false);
 }
	
	/**
	 * Null arguments are left out of the intent, so any of them may be omitted.
	 */
	private void sendEmail(String to, String subject, String message) {
		 try {
		      final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		      emailIntent.setType("plain/text");
		      if (to != null)
		         emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { to });
		      if (subject != null)
		         emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
		      if (message != null)
		         emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, message);

		      // A missing handler raises ActivityNotFoundException, which is caught so nothing
		      // happens.
		      startActivity(Intent.createChooser(emailIntent, "Send mail..."));
		   } catch (android.content.ActivityNotFoundException ex) {
		   }
	}
   final void startSync() {
		// Each call starts a separate thread; calls made close together can overlap.
		new PublicMessagesSyncThread(this).start();
	}
	
	public void shareText( String text) {
		Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
						shareIntent.setType("text/plain");
						// The intent is limited to one fixed package, so the chooser offers only
						// that app.
						shareIntent.setPackage("com.whatsapp");
						if(shareIntent != null) {
							shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, text);
							
							startActivity(Intent.createChooser(shareIntent, "Share with"));
						}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Marks the screen as active; onPause sets the same setting back to "0".
		DataHelper.putSetting("tiemposincro", "1", "estado");
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.messagesprow);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
		 userData = DataHelper.getUserData();
		
		// Waits until the user data is available
		while (userData == null) {
			userData = DataHelper.getUserData();
		}
		
		// Element 0 is the user name; deletes compare it with a row's line2 value to decide on a
		// remote delete.
		userName = (String) userData.get(0);
	
		
		messageListView = (ListView) Messagespublicos.this.findViewById(R.id.ListView01p);
		imgview = (ImageView) findViewById(R.id.imageView3000);
	        if(AppState.userPhoto !=null){   imgview.setImageBitmap(AppState.userPhoto);  }
		registerForContextMenu(messageListView);
		if (userData != null) {
			 
			// With a sync pending, the list is left unbound and the dialog covers the screen while
			// the thread runs.
			if (AppState.syncPublicMessagesPending) {
        		 showProgressDialog();
        		 startSync();
        	 }else{
        		 messageItems = DataHelper.getPublicMessages();

					// A null list clears the adapter, so no rows are shown.
					if (messageItems != null) {
						publicAdapter = new PublicMessagesAdapter(this);
						messageListView.setAdapter(publicAdapter);
						publicAdapter.notifyDataSetChanged();
					}else{
						 messageListView.setAdapter(null);
					}
        	 }
			EditText mensaje = (EditText) findViewById(R.id.mensaje00p);
			ImageView buttonmensage = (ImageView) findViewById(R.id.buttonmensage00p);
			TextView usuarioenvio = (TextView) Messagespublicos.this.findViewById(R.id.usuarioenviop);
			
			messageListView.setOnItemClickListener(new PublicMessagesItemClickListener(this));
			
			// The send listener gets the recipient label and the text box so it can read both when
			// the button is pressed.
			PublicMessageSendListener sendListener = new PublicMessageSendListener(this, usuarioenvio, mensaje);
			buttonmensage.setOnClickListener(sendListener);
			
			imgview.setOnClickListener(new PublicMessagesImageClickListener(this));
		}

	}
	
	@Override
	  public boolean onCreateOptionsMenu(Menu menu) {
		// Ids 0 to 2 match the cases handled directly in onMenuItemSelected.
		MenuItem exitItem = menu.add(0, 0, 0, R.string.volver);
		MenuItem syncItem = menu.add(0, 1, 0, R.string.actual);
		MenuItem mymessages = menu.add(0, 2, 0, R.string.mensajes);
		exitItem.setIcon(android.R.drawable.ic_menu_revert);
		syncItem.setIcon(android.R.drawable.ic_menu_recent_history);
		mymessages.setIcon(android.R.drawable.ic_menu_recent_history);
		
		MenuInflater inflater = getMenuInflater();
	    inflater.inflate(R.menu.messagespublicosmenu, menu);
	    return true;
	  }
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		MenuInflater inflater = getMenuInflater();
		// The context menu reuses the layout shared with Messages, giving the same CtxLblOpc
		// choices.
		inflater.inflate(R.layout.menucontex, menu);
		menu.setHeaderTitle(R.string.opciones);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// info.position is the row that was long-pressed, used as an index into a list of HashMaps
		// keyed line1, line2 and line4.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		
		switch (item.getItemId()) {
			case R.id.CtxLblOpc1:
				// The line4 value identifies the message. Example: a row whose line2 equals
				// userData.get(0), the current user's name, is also deleted remotely; any other
				// row is removed only locally.
				DataHelper.deletePublicMessage(	((HashMap) messageItems.get(info.position)).get("line4").toString());
				if (((HashMap) messageItems.get(info.position)).get("line2").toString()
						.equals(userData.get(0))) {
					MessageHelper.deleteRemoteMessage(	((HashMap) messageItems.get(info.position)).get("line4").toString());
				}
				Toast.makeText(this, R.string.borrado, Toast.LENGTH_LONG).show();
				// Running onCreate again reloads the public list so the deleted row disappears.
				onCreate(savedState);
				return true;
			case R.id.CtxLblOpc2:
				// Unlike the private screen, MessageHelper.reset() is not called before centering
				// the map on the row's line2 value.
				if (Mapdogger.centerOnUser(((HashMap) messageItems.get(info.position)).get("line2").toString())) {
					Intent intent = new Intent();
					intent.setClassName(Messagespublicos.this, "com.dalvavan.touchuser.Mapdogger");
					startActivity(intent);
				} else {
					Toast.makeText(this, "Out of Range, Try a larger distance filter or more Time.", Toast.LENGTH_SHORT).show();
				}
				return true;
			case R.id.CtxLblOpc3:
				Bundle extras = new Bundle();
				Intent intent3 = new Intent(Messagespublicos.this, Photop.class);
				// Photop reads this position as the index into AppState.publicMessagePhotos.
				extras.putInt("position", info.position);
				intent3.putExtras(extras);
				startActivity(intent3);
				return true;
			case R.id.CtxLblOpc4:
				{
					// Cases 4, 5 and 8 reread the public list from DataHelper and apply the same
					// position to it.
					ArrayList data = DataHelper.getPublicMessages();
					// The message is deleted locally before its line4 value goes into the report
					// mail body.
					DataHelper.deletePublicMessage(((HashMap) data.get(info.position)).get("line4").toString());
					
					
					sendEmail("report@contact.example", getString(R.string.denunciar), getString(R.string.qdenunciar)+" "+ ((HashMap) data.get(info.position)).get("line4").toString()+".");
				}
				return true;
			case R.id.CtxLblOpc5:
				{
					ArrayList datas = DataHelper.getPublicMessages();
					 TextView usuarioenviop = (TextView) this.findViewById(R.id.usuarioenviop);
					  EditText mensajep = (EditText) findViewById(R.id.mensaje00p);
					  // To reply, the row's line2 value is put into the recipient label and the
					  // message box hint is cleared.
					  usuarioenviop.setText(((HashMap) datas.get(info.position)).get("line2").toString());
					  mensajep.setHint("");
					
				}
				return true;
			case R.id.CtxLblOpc6:
				{
					String blockedUser = ((HashMap) messageItems.get(info.position)).get("line2").toString();
					// Blocking and unblocking add or remove the row's line2 value under the keys
					// "userblock" and "blacklist".
					DataHelper.insertEntry("userblock",blockedUser,"blacklist");
					Toast.makeText(getApplicationContext(), "User Blocked.",
		            		Toast.LENGTH_SHORT).show();
				}
				return true;
			case R.id.CtxLblOpc7:
				{
					String blockedUser = ((HashMap) messageItems.get(info.position)).get("line2").toString();
					DataHelper.removeEntry("userblock",blockedUser,"blacklist");
					Toast.makeText(getApplicationContext(),"User Unblocked.",
		            		Toast.LENGTH_SHORT).show();
				}
				return true;
			case R.id.CtxLblOpc8:
				{
					ArrayList datas = DataHelper.getPublicMessages();
					
					// The text is usuarion, then line2, ", ", line1, ". " and the web string.
					// Example: line2 "u1" and line1 "hi" give usuarion + "u1, hi. " + web.
					shareText(getString(R.string.usuarion)+((HashMap) datas.get(info.position)).get("line2").toString()+", "+((HashMap) datas.get(info.position)).get("line1").toString()+". "+
				getString(R.string.web));
					
				}
				return true;

		}
		return super.onContextItemSelected(item);
	}
	@Override
	  public boolean onMenuItemSelected(int featureId, MenuItem item) {
	    // Id 1 reloads the screen by running onCreate again, and id 3 opens the map; any id not
	    // listed falls to super, which for the options panel calls onOptionsItemSelected.
	    switch (item.getItemId()) {
	    case 0:
	       finish();
	       break;
	    case 1:
	       onCreate(savedState);
	       break;
	    case 2:   Intent intent = new Intent();
	         intent.setClassName(Messagespublicos.this, "com.dalvavan.touchuser.Messages");
	         startActivity(intent);
	         break;
	    case 3:   Intent intent2 = new Intent();
        intent2.setClassName(Messagespublicos.this, "com.dalvavan.touchuser.Mapdogger");
        startActivity(intent2);
        break;
        default:
	        return super.onMenuItemSelected(featureId, item);
	    }
	    return true;
	  }
	@Override
	  public boolean onOptionsItemSelected(MenuItem item) {
		// A single intent serves whichever case opens another screen.
		Intent intent = new Intent();
	    switch (item.getItemId()) {
	    case R.id.mapa:
	    	intent.setClassName(Messagespublicos.this, "com.dalvavan.touchuser.Mapdogger");
    		// CLEAR_TOP reuses an existing instance of the target in the task and finishes the
    		// activities above it.
    		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
    		 startActivity(intent);
	      return true;
	    case R.id.chat:
	    	intent.setClassName(Messagespublicos.this, "com.dalvavan.touchuser.Messages");
    		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
    		 startActivity(intent);
	      return true;
	    case R.id.sinc:
	     
	    	showProgressDialog();
	    	startSync();
	    	
	    	((TextView) findViewById(R.id.usuarioenviop)).setText("All");
	      return true;
	    default:
	      // Unknown ids are still reported as handled.
	      return true;
	    }
	   
	  }
	
	@Override
	 protected void onDestroy() {
		// Dismisses a dialog left open by a sync before the window goes away.
		if(progressDialog != null) {
		progressDialog.dismiss();
		}
	  super.onDestroy();
	 }

	@Override
	protected void onPause() {
		DataHelper.putSetting("tiemposincro", "0", "estado");
		// The user photo is released on every pause, so onResume redraws it only if it was set
		// again.
		if(AppState.userPhoto !=null){ AppState.userPhoto =null; }
		// The flag is true only between onResume and onPause.
		AppState.publicMessagesOpen=false;
		super.onPause();
	}
	@Override
	protected void onRestart() {
		
		// Coming back from the stopped state starts a sync before super.onRestart.
		startSync();
		super.onRestart();
	}
	@Override
	protected void onResume() {
		
		DataHelper.putSetting("tiemposincro", "1", "estado");
		AppState.publicMessagesOpen=true;
		// Sets "actualizado" to "1" in the "dog" group, then starts a sync on every resume; after
		// a restart this follows the sync already started in onRestart.
		DataHelper.putSetting("actualizado","1","dog");
		startSync();
		((TextView) findViewById(R.id.usuarioenviop)).setText("All");
		
        // imgview was assigned in onCreate, which always precedes the first onResume.
        if(AppState.userPhoto !=null){   imgview.setImageBitmap(AppState.userPhoto);  }
		super.onResume();
	}

}
