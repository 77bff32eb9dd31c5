/*
 * Wakes the screen through one static wake lock, and each acquire replaces the lock that release
 * later acts on.
 */
package com.google.android.gcm.demo.app;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.PowerManager;

class WakeUpScreen {
	private static PowerManager.WakeLock wakeLock;

	@SuppressWarnings ( "deprecation" )
	@SuppressLint ( "InvalidWakeLockTag" )
	public static void acquire( Context context , long milliseconds ) {
		PowerManager pm = (PowerManager) context.getSystemService( Context.POWER_SERVICE );
		//각각의 설정값은 데이터 시트를 참조하면 됩니다.
		wakeLock = pm.newWakeLock( (PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE ), context.getClass().getName());
		// A positive timeout, such as the 10000 ms used for incoming messages, lets the lock
		// expire on its own. Zero or less holds it until release.
		if(milliseconds > 0) {
			wakeLock.acquire( milliseconds );
		} else {
			wakeLock.acquire();
		}
	}

	public static void acquire( Context context ) {
		acquire( context , 0 );
	}

	/** PowerManager wakeup에 대한 락을 해제*/
	public static void release() {
		// acquire must have run first, since wakeLock starts null. isHeld skips a lock whose
		// timeout already expired.
		if ( wakeLock.isHeld() ) {
			wakeLock.release();
		}
	}
}
