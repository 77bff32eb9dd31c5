/*
 * Shows one full-screen web popup for a single info index and reports back to the page that
 * launched it. onCreate POSTs the index and KID extras to the popup URL in a WebView. The close
 * button can record today as dismissed for that index in the FullPopUp preferences, then always
 * returns result 778877 so the launcher moves on to the next popup.
 */
package com.torvenor.lc;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;

import java.util.Calendar;
import java.util.GregorianCalendar;

import org.apache.http.util.EncodingUtils;

public class FullPopUp extends Activity implements DialogInterface.OnClickListener{
	
	String m_strInfoIndex	= "0";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND, WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
		setContentView(R.layout.noticepage);
		WebView webView = findViewById(R.id.noticePage); 
		
		
		webView.setWebViewClient( new myWebViewClient() );
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled( true );
		webSettings.setBuiltInZoomControls( true );
		
		webView.getSettings().setCacheMode( WebSettings.LOAD_NO_CACHE );
		
		m_strInfoIndex = intent.getStringExtra( "InfoIndex" );
		String strFullPopUpURL = intent.getStringExtra( "postFullPopUpURL" );
		String strKID = intent.getStringExtra( "KID" );
		
		// Both values are URL-encoded so that characters such as & or = inside them cannot split
		// the form fields.
		webView.postUrl( strFullPopUpURL , EncodingUtils.getBytes("sid=lootingcrown&info_idx=" + Uri.encode( m_strInfoIndex ) + "&kid=" + Uri.encode( strKID ), "UTF-8") );
		
		getWindow().setLayout(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		
		Button closeBtn			= findViewById( R.id.button1 );
		final CheckBox checkBox = findViewById( R.id.checkBox1 ); 
		closeBtn.setOnClickListener( new View.OnClickListener() {

			public void onClick(View v) {
				if( checkBox.isChecked() ){
					GregorianCalendar Cal = new GregorianCalendar();
					SharedPreferences sf   = getSharedPreferences( "FullPopUp" , MODE_PRIVATE );
					SharedPreferences.Editor editor = sf.edit();
					// The key is the info index and the value is year-month-day with the
					// zero-based Calendar month, so January stores 0. FullPopUpPage compares this
					// exact string to skip the popup for the rest of the day.
					editor.putString( m_strInfoIndex , Integer.toString( Cal.get(Calendar.YEAR) ) + "-" + Integer.toString( Cal.get(Calendar.MONTH) ) + "-" + Integer.toString( Cal.get(Calendar.DAY_OF_MONTH) ) );
					editor.commit();
				}
				// Returned on every close, ticked or not. The launching page advances only on this
				// code.
				setResult(778877);
				finish();
			}
		});
	}
	class myWebViewClient extends WebViewClient  
    {  
        /**
         * Loads each clicked link in this same WebView instead of handing it to another app.
         */
        @Override  
        public boolean shouldOverrideUrlLoading(WebView view, String url)  
        {  
            view.loadUrl( url );       
            return true;  
        }  
    }
	@Override
	public void onDestroy(){
		super.onDestroy();		
	}
	public void onClick(DialogInterface dialog, int which) {
		
		
	}

	public void onClick(View arg0) {
		
	}
}
