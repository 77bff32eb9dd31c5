/*
 * Hosts the game and opens its extra screens. On creation it stores itself in a static field and
 * starts the intro activity. Its show methods each start one activity and pass their arguments as
 * intent extras. The web popup is skipped when today's date is already stored for it. Activity
 * results are forwarded to the Facebook helper when one exists. Push registration runs on a worker
 * thread and reports the id through a native entry point.
 */
package com.torvenor.lc;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.torvenor.lc.facebook.FacebookHelper;

import java.io.IOException;
import java.util.Calendar;
import java.util.GregorianCalendar;

/** The game's start: the activity that the C++ engine runs in and calls back into. */
public class LootingCrownNativeLibLoader extends Activity {
	/**
	 * Set in every onCreate, so it holds the most recently created instance.
	 */
	public static LootingCrownNativeLibLoader myActivity;

	/**
	 * Native entry points implemented outside Java. Each takes a message type and two string
	 * arguments, and callers pass "" for unused ones.
	 */
	public static native void BarunsonJavaToCpp(String type, String arg1, String arg2);

	public static native void InAppJavaToCpp(String type, String arg1, String arg2);

	public static native void KakaoJavaToCpp_nativeHelper(String type, String arg1, String arg2);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Assigned before the intro starts, so code reached from the intro already finds this
		// instance.
		myActivity = this;
		startActivity(new Intent(this, logo.class));
	}

	public void showNoticePage(String postURL, String postData) {
		Intent intent = new Intent(this, NoticePage.class);
		intent.putExtra("postURL", postURL);
		intent.putExtra("postData", postData);
		startActivity(intent);
	}

	public void showWebView(String site) {
		GregorianCalendar Cal = new GregorianCalendar();
		// Calendar.MONTH counts from 0 and no part is zero-padded, so the key is one less than the
		// calendar month in its middle field. It must match the string the web popup saves under
		// "today" in the "webView" preferences.
		String strCompareData = Integer.toString(Cal.get(Calendar.YEAR)) + "-" + Integer.toString(Cal.get(Calendar.MONTH)) + "-" + Integer.toString(Cal.get(Calendar.DAY_OF_MONTH));
		// The default "0" never equals a date key. On a match the popup is not opened, but the
		// engine still gets the same webViewClose event a closed popup would send.
		if (getSharedPreferences("webView", MODE_PRIVATE).getString("today", "0").equals(strCompareData)) {
			BarunsonJavaToCpp("webViewClose", "", "");
			return;
		}
		startActivity(new Intent(this, WebDialog.class).putExtra("site", site));
	}

	public void showFullPopUpPage(String postFullPopUpPageURL, String postFullPopUpURL, String KID) {
		Intent intent = new Intent(this, FullPopUpPage.class);
		intent.putExtra("postFullPopUpPageURL", postFullPopUpPageURL);
		intent.putExtra("postFullPopUpURL", postFullPopUpURL);
		intent.putExtra("KID", KID);
		startActivity(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The helper exists only after initialization, so results arriving before then are dropped
		// here.
		if (FacebookHelper.getInstance() != null) {
			FacebookHelper.getInstance().onActivityResult(requestCode, resultCode, data);
		}
	}

	/** Registers with the push service in the background and hands the registration id to the engine. */
	public void gcmInit() {
		final GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
		final String senderId = getString(R.string.gcm_sender_id);
		// register() does blocking network work, so it runs off the main thread. On IOException
		// the failure is only logged and the engine gets no gcm_regid call.
		new Thread(new Runnable() {
			public void run() {
				try {
					KakaoJavaToCpp_nativeHelper("gcm_regid", gcm.register(senderId), "");
				} catch (IOException e) {
					Log.e("GCM", "register failed: " + e.getMessage());
				}
			}
		}).start();
	}
}
