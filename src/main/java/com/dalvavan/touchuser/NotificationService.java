/*
 * Posts the new-message notification. onCreate posts checkRunnable, which holds this service, to a
 * handler created on the main thread. showNotification reads the alarmaestado setting to pick the
 * title, the text and the screen a tap opens. pendingItems and statusText are public instance
 * state reachable through the reference the runnable holds.
 */
package com.dalvavan.touchuser;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.List;

public class NotificationService extends Service {
	public static Intent notificationIntent;
	final Handler handler = new Handler();
    public List pendingItems = new ArrayList();
    public String statusText = null;
    private Runnable checkRunnable = new NotificationCheckRunnable(this);

	@Override
	public void onCreate() {
		super.onCreate();
		
		handler.post(checkRunnable);
		
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means the service can be started but not bound.
		return null;
	}

	final void showNotification() {
		 android.support.v4.app.NotificationCompat.Builder builder = new android.support.v4.app.NotificationCompat.Builder(this)
		    .setSmallIcon(R.drawable.icon)
		    .setWhen(System.currentTimeMillis())
		    .setAutoCancel(true);
		   // Setting values: "1" and "3" open Messages and "2" opens the map, each with its own
		   // title and text; any other value sets no title or text and opens the map.
		   if(DataHelper.getSetting("alarmaestado", "estado").equals("1")){
			   builder.setContentTitle(getString(R.string.nuevomensajetext));
			   builder.setContentText(getString(R.string.nuevomensajetext1));
			   notificationIntent = new Intent(this, Messages.class);
		   }else if(DataHelper.getSetting("alarmaestado", "estado").equals("2")){
			   builder.setContentTitle(getString(R.string.nuevomensajetext2));
			   builder.setContentText(getString(R.string.nuevomensajetext3));
			   notificationIntent = new Intent(this, Mapdogger.class);
		   }else if(DataHelper.getSetting("alarmaestado", "estado").equals("3")){
			   builder.setContentTitle(getString(R.string.nuevomensajetext4));
			   builder.setContentText(getString(R.string.nuevomensajetext5));
			   notificationIntent = new Intent(this, Messages.class);
		   }
		   else{
			   notificationIntent = new Intent(this, Mapdogger.class);
		   }
		   
		  // setAutoCancel above removes the notification once it is tapped and this intent fires.
		  PendingIntent intent = PendingIntent.getActivity(this, 0, notificationIntent, 0);
		  Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		  builder.setContentIntent(intent);
		  builder.setSound(alarmSound);
		   
		  // The fixed id 1 makes each new notification replace the one still shown instead of
		  // adding another.
		  final NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		  // show the notification
		  manager.notify(1, builder.build());
	}
}
