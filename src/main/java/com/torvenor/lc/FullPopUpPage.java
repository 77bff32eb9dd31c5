/*
 * Fetches a list of full-screen popups from a server and shows them one after another through
 * FullPopUp, skipping any dismissed today. onCreate copies the URLs and KID from its intent, then
 * a background thread POSTs to the list URL, checks the JSON reply and fills m_indexList with each
 * entry's info_idx. The first entry is launched with request code 77889, and each return with
 * result 778877 calls ShowNextFullPopUp to walk forward. When the list cannot be loaded or runs
 * out, native code gets fullPopUpClose and the activity finishes.
 */
package com.torvenor.lc;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class FullPopUpPage extends Activity {

    private HttpPost httppost;
    private String data;
    private boolean m_bDataInit = false;
    private JSONArray m_jsonArray = null;
    /**
     * Holds the info_idx of each popup in server order. It stays null when the reply has no usable
     * contents, which closes the page.
     */
    private String[] m_indexList = null;
    /**
     * Position of the popup last shown. ShowNextFullPopUp increments it before checking it.
     */
    private int      m_nCurIndex = 0;
    private int      m_nTotalCount = 0;
    
    public String m_strPostFullPopUpPageURL = null;
    public String m_strPostFullPopUpURL     = null;
    public String m_strKID                  = null;
    
    /**
     * Publishes the newest instance in a static field. The worker thread reads URLs and KID from
     * it and starts popups on it.
     */
    public FullPopUpPage() {
        myFullPopUp = this;
    }
    
    public static FullPopUpPage myFullPopUp = null;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        Log.d("M2Proj", "FullPopUpPage : onCreate");
       
        Intent intent = getIntent();
        m_strPostFullPopUpPageURL = intent.getStringExtra( "postFullPopUpPageURL" );
        m_strPostFullPopUpURL = intent.getStringExtra( "postFullPopUpURL" );
        m_strKID              = intent.getStringExtra( "KID" );
        
        // Network work runs off the UI thread, and each early return goes through
        // SetFinishFullPopUpPage.
        new Thread(new Runnable() {
            
            public void run() {
                try {
                    List<NameValuePair> postDatas = new ArrayList<NameValuePair>();
                    postDatas.add(new BasicNameValuePair("sid", "lootingcrown"));
                    postDatas.add(new BasicNameValuePair("kcheck", "1"));
                    postDatas.add(new BasicNameValuePair("mcheck", "1"));
                    
                    HttpClient httpclient = new DefaultHttpClient();
                    HttpPost request = new HttpPost( myFullPopUp.m_strPostFullPopUpPageURL );
                    UrlEncodedFormEntity ent = new UrlEncodedFormEntity(postDatas, "UTF-8");
                    request.setEntity(ent);
                    HttpResponse response = httpclient.execute(request);
                    // BasicResponseHandler returns the body as a string and throws for a status of
                    // 300 or above, which lands in the catch with m_indexList still null.
                    data = new BasicResponseHandler().handleResponse(response);
                    
                    JSONObject json = new JSONObject(data);
                    
                    // Any code other than ok, or no code at all, closes the page.
                    if ( json.has( "code" )   ) {
	                    String strCode = json.getString(  "code" );
	                    if ( !strCode.equals( "ok" ) ) {
	                    	SetFinishFullPopUpPage();
	                    	return;
	                    }
                    } else {
                    	Log.d("M2Proj", "NO Response Code Error");
                    	SetFinishFullPopUpPage();
                    	return;
                    }
                    
                    if (  json.has( "msg" ) ) {
                        json.getString(  "msg" );
                    }
                    
                    // totalcnt arrives as a string, and zero or missing means there is nothing to
                    // show. A non-numeric value makes parseInt throw and ends in the catch.
                    if ( json.has(  "totalcnt" ) ) {
                        String strTotalCount = json.getString(  "totalcnt" );
                        m_nTotalCount = Integer.parseInt( strTotalCount );
                        if ( m_nTotalCount == 0 ) {
                        	SetFinishFullPopUpPage();
	                    	return;
                        }
                    } else {
                    	SetFinishFullPopUpPage();
                    	return;
                    }

                    if ( json.has( "contents" ) ) {
                        m_jsonArray = new JSONArray( json.getString( "contents" ) );
                        
                        m_bDataInit = true;
                        
                        m_indexList = new String[ m_nTotalCount ];
                        // A totalcnt that differs from the contents length closes the page. Past
                        // this check, every index below m_nTotalCount lies inside m_indexList.
                        if ( m_nTotalCount != m_jsonArray.length() ) {
                        	SetFinishFullPopUpPage();
	                    	return;
                        }
                        
                        for ( int i = 0 ; i < m_jsonArray.length() ; i++ ) {
                            JSONObject jsonData = m_jsonArray.getJSONObject(i);
                            // Only info_idx is kept, because FullPopUp gets the same popup URL for
                            // every entry and picks its content by this index.
                            m_indexList[i] = jsonData.getString( "info_idx" );
                        }
                        m_nCurIndex = 0;
                    }
                } catch ( Exception ex ) {
                    ex.printStackTrace();
                }
                
                // No popup list could be loaded
                if ( m_indexList == null ) {
                	SetFinishFullPopUpPage();
                	return;
                }
                
                String strIndex   = m_indexList[ m_nCurIndex ];
                
                SharedPreferences sf = getSharedPreferences( "FullPopUp" , MODE_PRIVATE );
    	        String   strValue = sf.getString( strIndex , "0" );
    	        
    			// Today is built exactly as FullPopUp stores a dismissal, so an equal string means
    			// the box was ticked earlier today. A missing key reads as 0 and never matches.
    			GregorianCalendar Cal = new GregorianCalendar();
    			String strCompareData = Integer.toString( Cal.get(Calendar.YEAR) ) + "-" + Integer.toString( Cal.get(Calendar.MONTH) ) + "-" + Integer.toString( Cal.get(Calendar.DAY_OF_MONTH) );

    			if( !strValue.equals( strCompareData ) ){
	                Intent intent = new Intent(FullPopUpPage.this, FullPopUp.class);
	                intent.putExtra( "InfoIndex" , m_indexList[ m_nCurIndex ] );
                    intent.putExtra( "postFullPopUpURL" , myFullPopUp.m_strPostFullPopUpURL );
                    intent.putExtra( "KID" , myFullPopUp.m_strKID );
	                
	                // Launched on the stored instance so the result returns to its
	                // onActivityResult.
	                myFullPopUp.startActivityForResult(intent, 77889);
    			}else {
    			
    				// If the first entry was dismissed, this looks for a later one and closes when
    				// none is left.
    				if ( !ShowNextFullPopUp() ) {
    					SetFinishFullPopUpPage();
    				}
    			}
    			
            }
        }).start();
        
        
        Log.d( "M2Proj" , "FullPopUpPage onCreate End" );
    }
    
    @Override
    public void onDestroy(){
        super.onDestroy();
    }
    
    /**
     * Can be called from the worker thread: the native close message and finish are posted to the
     * UI thread, and finish is also requested directly.
     */
    public void SetFinishFullPopUpPage() {
    	runOnUiThread(new Runnable() {
            
            public void run() {
            	LootingCrownNativeLibLoader.BarunsonJavaToCpp("fullPopUpClose", "", "");
            	finish();
            }
            });
    	
    	finish();
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a popup closed by its button, with result 778877, advances. Any other result, such
        // as the back key's, leaves this page open and shows nothing more.
        if ( requestCode == 77889 ) {
            if ( resultCode == 778877 ) {
                if ( !ShowNextFullPopUp() ) { 
                	runOnUiThread(new Runnable() {
                		            
                		public void run() {
                			LootingCrownNativeLibLoader.BarunsonJavaToCpp("fullPopUpClose", "", "");
                			FullPopUpPage.this.finish();
                		}
                	});
                }
            }
        }
    }
    
    /**
     * Advances to the next index and shows it unless its stored date equals today, recursing past
     * dismissed entries. With totalcnt 3, index 0 shown and index 1 dismissed today, a call skips
     * 1, launches 2 and returns true. The next call reaches 3 and returns false, so the caller
     * closes.
     */
    protected boolean ShowNextFullPopUp() {
        ++m_nCurIndex;

        if ( m_nCurIndex < m_nTotalCount ) {
            
            boolean bShow = false;
            String strIndex   = m_indexList[ m_nCurIndex ];
            SharedPreferences sf = getSharedPreferences( "FullPopUp" , MODE_PRIVATE );
            String   strValue = sf.getString( strIndex , "0" );
            // A missing key returns the literal default 0, meaning the popup was never dismissed.
            if ( strValue == "0" ) {
                bShow = true;
            } else {
                GregorianCalendar Cal = new GregorianCalendar();
                String strCompareData = Integer.toString( Cal.get(Calendar.YEAR) ) + "-" + Integer.toString( Cal.get(Calendar.MONTH) ) + "-" + Integer.toString( Cal.get(Calendar.DAY_OF_MONTH) );
                
                if ( !strValue.equals( strCompareData ) ){
                    bShow = true;
                }
            }
            
            if ( bShow ) {
                Intent intent = new Intent(FullPopUpPage.this, FullPopUp.class);
                intent.putExtra( "InfoIndex" , strIndex );
                intent.putExtra( "postFullPopUpURL" , myFullPopUp.m_strPostFullPopUpURL );
                intent.putExtra( "KID" , myFullPopUp.m_strKID );
		        
		        myFullPopUp.startActivityForResult(intent, 77889);
		        return true;
            } else {
                return ShowNextFullPopUp();
            }
        }
        
        return false;
    }
}
