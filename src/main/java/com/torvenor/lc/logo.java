/*
 * Plays the bundled logo video full screen and tells native code BarunsonLogoAniEnd once when it
 * ends. The completion listener and onDestroy share the m_bAniEndMessageSent flag, so whichever
 * runs first sends the message and the other skips it.
 */
package com.torvenor.lc;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.VideoView;

public class logo extends Activity {
	VideoView videoView;
	boolean m_bAniEndMessageSent = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.logo);
		videoView = findViewById(R.id.videoView1);
		videoView.requestFocus();
		
		// Builds an android.resource URI from the package name and the raw resource id so
		// VideoView reads the packaged video.
		Uri path = Uri.parse("android.resource://"+getPackageName()+"/"+R.raw.logo);
		Log.e("path",""+path);
		videoView.setVideoURI(path);
		videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

			public void onPrepared(MediaPlayer mp) {

				mp.setOnVideoSizeChangedListener(onVideoSizeChangedListener);
				LinearLayout.LayoutParams lp= new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
				videoView.setLayoutParams(lp);
				// Playback starts only once the player is prepared, and always from the beginning.
				videoView.seekTo(0);
				videoView.start();

			}

		});
		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener(){

			public void onCompletion(MediaPlayer player) {

				if ( !m_bAniEndMessageSent ) {
					LootingCrownNativeLibLoader.InAppJavaToCpp("BarunsonLogoAniEnd", "", "");
					m_bAniEndMessageSent = true;
				}
				// finish leads to onDestroy, where the flag stops a second message.
				finish();
			}
			
		});
	}
	private MediaPlayer.OnVideoSizeChangedListener onVideoSizeChangedListener= new MediaPlayer.OnVideoSizeChangedListener(){

		public void onVideoSizeChanged(MediaPlayer mp, int width, int height){

			// Reapplies the fill-parent layout when the video size becomes known or changes.
			LinearLayout.LayoutParams lp= new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
			videoView.setLayoutParams(lp);
		}
	};
	
	@Override
	public void onDestroy() {
		if ( !m_bAniEndMessageSent ) {
			LootingCrownNativeLibLoader.InAppJavaToCpp("BarunsonLogoAniEnd", "", "");
			m_bAniEndMessageSent = true;
		}
		super.onDestroy();
	}

	// 동영상이 강제 종료되지 않도록 백키 무효화
	@Override  
    public void onBackPressed() {     
        return; 
    } 

}
