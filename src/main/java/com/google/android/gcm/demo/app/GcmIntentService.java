package com.google.android.gcm.demo.app;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.torvenor.lc.LootingCrownNativeLibLoader;
import com.torvenor.lc.R;

import java.util.List;

/**
 * This {@code IntentService} does the actual handling of the GCM message.
 * {@code GcmBroadcastReceiver} (a {@code WakefulBroadcastReceiver}) holds a
 * partial wake lock for this service while the service does its work. When the
 * service is finished, it calls {@code completeWakefulIntent()} to release the
 * wake lock.
 */
public class GcmIntentService extends IntentService {
	public static final int    NOTIFICATION_ID = 1;
	private NotificationManager mNotificationManager;
	NotificationCompat.Builder builder;
	public static final String TAG = "GCM Demo";

	public GcmIntentService() {
		super("GcmIntentService");
	}

	@SuppressLint ( "NewApi" )
	@Override
	protected void onHandleIntent(Intent intent) {
		if ( !isActivityTop() ) {
			//10seconds
			WakeUpScreen.acquire( getApplicationContext() , 10000 );
			Bundle extras = intent.getExtras();
			GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
			// The getMessageType() intent parameter must be the intent you received
			// in your BroadcastReceiver.
			String messageType = gcm.getMessageType(intent);


			Log.d(TAG, "Received: " + extras.toString());
			Log.d( TAG , "Received: " + extras.keySet().toString() );
			
			if ( GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals( messageType ) ) {
				String msg = extras.getString( "msg" , "" );
				if ( !msg.equals( "" ) ) { 
					sendNotification( "" , msg );
				} else {
					sendNotification(extras.getString("msg_title", ""), extras.getString("msg_body", ""));
				}
			}
		} 
		// Release the wake lock provided by the WakefulBroadcastReceiver.
		GcmBroadcastReceiver.completeWakefulIntent(intent);
	}

	// Put the message into a notification and post it.
	// This is just one simple example of what you might choose to do with
	// a GCM message.

	private void sendNotification(String msg_title, String msg_body) {
		mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);

		Intent myIntent = new Intent(this, LootingCrownNativeLibLoader.class);
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, myIntent, 0);

		NotificationCompat.Builder mBuilder =
				new NotificationCompat.Builder(this)
		.setSmallIcon(R.drawable.icon)
		.setContentTitle(  msg_title  )
		.setStyle(new NotificationCompat.BigTextStyle()
		.bigText(  msg_body  ) )
		.setAutoCancel( true )
		.setVibrate(new long[]{ 100 , 100 , 100 , 100 }) 
		.setSound( RingtoneManager.getDefaultUri( RingtoneManager.TYPE_NOTIFICATION ) )
		.setContentText(  msg_body  );

		mBuilder.setContentIntent(contentIntent);
		mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());	     
	}

	//현재 액티비티가 최상위에 존재하는지 판단
	private boolean isActivityTop() {
		ActivityManager activityManager = (ActivityManager)this.getSystemService(ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> info = activityManager.getRunningTasks(1);//가장 최상위 액티비티를 가져옵니다.
		if ( !info.isEmpty() && info.get( 0 ).topActivity.getClassName().equals(  LootingCrownNativeLibLoader.class.getName() ) )
			return true;
		else
			return false;
	}
}
