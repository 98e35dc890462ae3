/*
 * Shows the signed-in user's private message list from the local database and handles actions on
 * its rows. onCreate spins until DataHelper returns user data. If AppState.syncMessagesPending is
 * set, it starts a background sync behind a blocking progress dialog; otherwise it loads
 * DataHelper.getMessages() into messageItems and binds a MessagesAdapter. Views, lists and user
 * data sit in public static fields, so the listener and runnable classes built with this activity,
 * and any later instance, see the newest values. The context menu, the options menu and the
 * lifecycle callbacks drive deletes, blocking, sharing, navigation and the tiemposincro setting,
 * which is "1" while the screen is active and "0" once it pauses.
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

public class Messages extends Activity {
	/**
	 * Static, so these fields are shared by every instance; each onCreate overwrites the views and
	 * lists with those of the newest screen.
	 */
	public static MessagesAdapter messagesAdapter;
	public static Bundle savedState;
	public static String urecivemensageg;
	public static ImageView imgview;
	public static ProgressDialog progressDialog;
	public static List userData = new ArrayList<>();
	public static ArrayList messageItems = null;
	public static ListView messageListView = null;
	public static Integer pendingCount = 0;
	public static Integer lastCount = 0;
	public static String userName = null;
	public Object lock = null;
	/**
	 * Created during construction on the main thread, so work posted to it runs on the UI thread.
	 */
	final Handler handler = new Handler();
	/**
	 * Each runnable holds a reference to this activity and is built once per instance.
	 */
	final Runnable uiRunnable = new MessagesUiRunnable(this);
	final Runnable retryRunnable = new MessagesRetryRunnable(this);
	final Runnable pollRunnable = new MessagesPollRunnable(this);

	/**
	 * Offers the text to any app that accepts plain text through an ACTION_SEND chooser.
	 */
	public void shareText( String text) {
		Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
						shareIntent.setType("text/plain");
						if(shareIntent != null) {
							shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, text);
							
							startActivity(Intent.createChooser(shareIntent, "Share with"));
						}
	}

   private void showProgressDialog() {
	   // The last two arguments make the dialog indeterminate and not cancelable, so it stays up
	   // until code dismisses it; the static reference lets onDestroy dismiss it.
	   progressDialog = ProgressDialog.show(Messages.this, "", getString(R.string.espere), true, false);
 }
	
	/**
	 * Any argument may be null; a null one is simply left out of the intent.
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

		      // If no activity can handle the chooser, the ActivityNotFoundException is caught and
		      // nothing is shown.
		      startActivity(Intent.createChooser(emailIntent, "Send mail..."));
		   } catch (android.content.ActivityNotFoundException ex) {
		   }
	}
   /**
    * Every call starts a new thread, so repeated calls can run syncs side by side.
    */
   final void startSync() {
		new MessagesSyncThread(this).start();
	}

		@Override
		public void onCreate( Bundle savedInstanceState) {
			
			super.onCreate(savedInstanceState);
			// Marks the screen as active; onPause writes "0" and onResume writes "1" again.
			DataHelper.putSetting("tiemposincro", "1", "estado");
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			setContentView(R.layout.messagesrow);
			 this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			// Waits until the user data is available
			userData = DataHelper.getUserData();
			// The loop has no delay, so onCreate does not return until getUserData gives a
			// non-null list.
			while (userData == null) {
				userData = DataHelper.getUserData();
			}
			// Element 0 is taken as the user name; the context menu compares it with a row's line2
			// value.
			userName = (String) userData.get(0);
			 messageListView = (ListView) findViewById(R.id.ListView01);
			   // A long press on a row opens the menu built in onCreateContextMenu, and the row's
			   // position reaches onContextItemSelected.
			   registerForContextMenu(messageListView);
			 imgview = (ImageView) findViewById(R.id.imageView300);
		        if(AppState.userPhoto !=null){ imgview.setImageBitmap(AppState.userPhoto);  }

			 if (userData != null) {
				 // When a sync is pending, no list is bound here; the dialog blocks input while
				 // the sync thread runs.
				 if(AppState.syncMessagesPending){
	        		 showProgressDialog();
	        		 startSync();
	        	 }else{
	        		 
	        		 messageItems = DataHelper.getMessages(); // Obtenemos los mensajes de la DB
						// A null result removes the adapter, so the list shows no rows.
						if (messageItems != null) {
							messagesAdapter = new MessagesAdapter(Messages.this);
							messageListView.setAdapter(messagesAdapter);
							messagesAdapter.notifyDataSetChanged();
						}else{
							 messageListView.setAdapter(null);
						}
	        	 }
	        	 
			 // User data is read again with the same wait loop, and userName is refreshed.
			 userData = DataHelper.getUserData();
				while (userData == null) {
					userData = DataHelper.getUserData();
				}
				userName = (String) userData.get(0);

				EditText mensaje = (EditText) findViewById(R.id.mensaje00);

				ImageView buttonmensage = (ImageView) findViewById(R.id.buttonmensage00);

				TextView usuarioenvio = (TextView) this.findViewById(R.id.usuarioenvio);
			
				// Row taps, the send button and the photo each get their own listener holding this
				// activity; the send listener also receives the recipient label and the text box.
				messageListView.setOnItemClickListener(new MessagesItemClickListener(this));
				
				buttonmensage.setOnClickListener(
						new MessageSendListener(this, usuarioenvio, mensaje));
					
	    		 imgview.setOnClickListener(new MessagesImageClickListener(this));
	}}

	@Override
	  public boolean onCreateOptionsMenu(Menu menu) {
		// Ids 0, 1 and 2 are handled directly in onMenuItemSelected; the inflated menu resource
		// then adds its own items.
		MenuItem helpItem = menu.add(0, 0, 0, R.string.help);
		MenuItem exitItem = menu.add(0, 1, 0, R.string.volver);
		MenuItem mymessagesp = menu.add(0, 2, 0, R.string.mensajespublicos);
		  helpItem.setIcon(android.R.drawable.ic_menu_help);
			exitItem.setIcon(android.R.drawable.ic_menu_revert);
			mymessagesp.setIcon(android.R.drawable.ic_menu_recent_history);
		
		MenuInflater inflater = getMenuInflater();
	    inflater.inflate(R.menu.messagesmenu, menu);
	    return true;
	  }

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		MenuInflater inflater = getMenuInflater();
		// The same context menu layout is used by Messagespublicos, so both screens offer the same
		// CtxLblOpc items.
		inflater.inflate(R.layout.menucontex, menu);
		menu.setHeaderTitle(R.string.opciones);
		
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// info.position is the long-pressed row and indexes a message list whose rows are HashMaps
		// read through the keys line1, line2 and line4.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
	
		switch (item.getItemId()) {
			case R.id.CtxLblOpc1:
				// line4 identifies the message. For example, if the row's line2 equals
				// userData.get(0), the current user's name, the message is also deleted remotely;
				// otherwise only the local copy is removed.
				DataHelper.deleteMessage(	((HashMap) messageItems.get(info.position)).get("line4").toString());
				if (((HashMap) messageItems.get(info.position)).get("line2").toString()
						.equals(userData.get(0))) {
					MessageHelper.deleteRemoteMessage(	((HashMap) messageItems.get(info.position)).get("line4").toString());
				}
				Toast.makeText(this, R.string.borrado, Toast.LENGTH_LONG).show();
				// Running onCreate again reloads the list from the database, so the deleted row
				// disappears.
				onCreate(savedState);
				return true;
			case R.id.CtxLblOpc2:
				MessageHelper.reset();
				// When centerOnUser returns false for the row's line2 value, the map is not opened
				// and a toast is shown instead.
				if (Mapdogger.centerOnUser(((HashMap) messageItems.get(info.position)).get("line2").toString())) {
					Intent intent = new Intent();
					intent.setClassName(Messages.this, "com.dalvavan.touchuser.Mapdogger");
					startActivity(intent);
				} else {
					Toast.makeText(this, "Out of Range, Try a larger distance filter or more Time.", Toast.LENGTH_SHORT).show();
				}
				return true;
			case R.id.CtxLblOpc3:
				Bundle extras = new Bundle();
				Intent intent3 = new Intent(Messages.this, Photo.class);
				// Photo uses this position directly as the index into AppState.messagePhotos.
				extras.putInt("position", info.position);
				intent3.putExtras(extras);
				
				startActivity(intent3);
				return true;
			case R.id.CtxLblOpc4:
				{
					// Cases 4, 5 and 8 read a fresh list from DataHelper instead of using
					// messageItems, then index it with the same position.
					ArrayList data = DataHelper.getMessages();
					// The reported message is first deleted locally, and its line4 value is then
					// placed in the report mail body.
					DataHelper.deleteMessage(((HashMap) data.get(info.position)).get("line4").toString());
					
					 
					sendEmail("report@contact.example", getString(R.string.denunciar), getString(R.string.qdenunciar)+" "+ ((HashMap) data.get(info.position)).get("line4").toString()+".");
				}
				return true;
			case R.id.CtxLblOpc5:
				{
					ArrayList datas = DataHelper.getMessages();
					 TextView usuarioenviocom = (TextView) this.findViewById(R.id.usuarioenvio);
					  EditText mensajecom = (EditText) findViewById(R.id.mensaje00);
					  // To reply, the row's line2 value is put into the recipient label and the
					  // hint on the message box is cleared.
					  usuarioenviocom.setText(((HashMap) datas.get(info.position)).get("line2").toString());
					  mensajecom.setHint("");
					
				}
				return true;
			case R.id.CtxLblOpc6:
				{
					String blockedUser = ((HashMap) messageItems.get(info.position)).get("line2").toString();
					// Blocking and unblocking add or remove the row's line2 value with the keys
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
					ArrayList datas = DataHelper.getMessages();
					
					// The shared text is built from the usuarion string, line2, ", ", line1, ". "
					// and the web string. Example: line2 "u1" and line1 "hi" give usuarion + "u1,
					// hi. " + web.
					shareText(getString(R.string.usuarion)+((HashMap) datas.get(info.position)).get("line2").toString()+", "+((HashMap) datas.get(info.position)).get("line1").toString()+". "+ 
				getString(R.string.web)); 
					
				}
				return true;

		}
		// Any id not handled above goes to the default handling.
		return super.onContextItemSelected(item);
	}

  	@Override
  	public boolean onMenuItemSelected(int featureId, MenuItem item) {
  	    // Overriding this method handles ids 0, 1, 2 and 4 directly; any other id reaches super,
  	    // which for the options panel calls onOptionsItemSelected.
  	    switch (item.getItemId()) {
  	    case 0:   Intent intent = new Intent();
      intent.setClassName(Messages.this, "com.dalvavan.touchuser.Help");
      startActivity(intent);
      break;
  	    case 1:
  	       // Menu id 1 (back) closes this screen.
  	       this.finish();
  	       break;
  	    case 2:   Intent intent2 = new Intent();
         intent2.setClassName(Messages.this, "com.dalvavan.touchuser.Messagespublicos");
         startActivity(intent2);
  	    break;	
  	    case 4:   Intent intent3 = new Intent();
         intent3.setClassName(Messages.this, "com.dalvavan.touchuser.Mapdogger");
         startActivity(intent3);
  	    break;
  	    default:
  	        return super.onMenuItemSelected(featureId, item);
  	    }
  	    return true;
  	}

	@Override
	  public boolean onOptionsItemSelected(MenuItem item) {
		// One intent is built up front and used by whichever case launches an activity.
		Intent intent = new Intent();
	    switch (item.getItemId()) {
	    case R.id.mapa:
	    	intent.setClassName(Messages.this, "com.dalvavan.touchuser.Mapdogger");
    		// CLEAR_TOP brings an existing instance of the target forward and finishes the
    		// activities above it in the task.
    		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
    		startActivity(intent);
	      return true;
	    case R.id.chatp:
	    	intent.setClassName(Messages.this, "com.dalvavan.touchuser.Messagespublicos");
	    	intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    	startActivity(intent);
	    	 return true;
	   
	    case R.id.sinc:
	     
	    	showProgressDialog();
	    	startSync();

	      return true;
	    default:
	      // Unknown ids are still reported as handled.
	      return true;
	    }
	   
	  }
	
	@Override
	 protected void onDestroy() {
		// Dismisses a dialog left open by a sync so it does not outlive the activity window.
		if(progressDialog != null) {
		progressDialog.dismiss();
		}
	  super.onDestroy();
	 }
	@Override
	protected void onPause() {
		DataHelper.putSetting("tiemposincro", "0", "estado");
		// The cached user photo is released on every pause; onResume redraws it only if something
		// sets it again before then.
		if(AppState.userPhoto !=null){ AppState.userPhoto =null; }
		// The flag is true only between onResume and onPause.
		AppState.messagesOpen=false;
		super.onPause();
	}
	@Override
	protected void onRestart() {
		
		// Returning from the stopped state always starts a new sync thread, before super.onRestart
		// runs.
		startSync();
		super.onRestart();
	}
	@Override
	protected void onResume() {
		DataHelper.putSetting("tiemposincro", "1", "estado");
		AppState.messagesOpen=true;
		// imgview is assigned in onCreate, which runs before the first onResume, so it is set by
		// the time this runs.
		if(AppState.userPhoto !=null){   imgview.setImageBitmap(AppState.userPhoto);  }
		
		super.onResume();
	}
}
