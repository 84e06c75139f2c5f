/*
 * Checks whether the service is available by fetching a JSON document from /mobile/mainos.php
 * under TiiraHttpClient.getBaseUri() in the background, then reports to the Login activity on the
 * UI thread. doInBackground returns the raw body, or null on any failure. onPostExecute turns the
 * body into an open flag plus the url and icon strings, and reports a null response as open with
 * no url or image.
 */
package com.solrefen.tiira.http;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.solrefen.tiira.Login;

import java.io.IOException;
import java.net.UnknownHostException;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.BasicResponseHandler;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Tries to test connection status
 *  
 */
public class ConnectionTestTask extends AsyncTask<String, Integer, String>{

	final String tag = ConnectionTestTask.class.getName();
	/**
	 * Must be a Login activity, because onPostExecute casts it without checking.
	 */
	private Context mContext = null;
	
	public ConnectionTestTask(Context context) {
		this.mContext = context;			
	}
	
	@Override
    protected void onPostExecute(String result){
		
		if (result != null) {
			
			try {
				
				JSONTokener jsonParser = new JSONTokener(result);
				// If the top-level value is not an object this throws ClassCastException, and a
				// missing url or icon key throws JSONException; both go to the catch below, so
				// connectionStatusAction is not called.
				JSONObject mainObject = (JSONObject) jsonParser.nextValue();
				
				String url = mainObject.getString("url");
				String imageUrl = mainObject.getString("icon");
				
				String status = "0";
				try {
					status = mainObject.getString("suljettu").trim();
				} catch (JSONException e) {
					// Field is optional, service is considered open
				}
				
				((Login) mContext).connectionStatusAction( status.equals("1")? false : true, url, imageUrl);

			} catch (Exception ex) {
				Log.e(tag, "Invalid json content " + result, ex);				
			}
			
		} else {			
			((Login) mContext).connectionStatusAction(true, null, null);			
		}
		
	}
	
	
	private String tryConnection(String url) throws IOException {
		
		HttpClient client = TiiraHttpClient.getInstance();
				
		HttpGet request = new HttpGet(url);			
		
		// BasicResponseHandler throws for a status of 300 or above, so only successful bodies are
		// returned as strings.
		return client.execute(request, new BasicResponseHandler());
		
	}
	
	
	@Override
	protected String doInBackground(String... com) {

		String response = null;
						
		StringBuilder sb = new StringBuilder();
		sb.append(TiiraHttpClient.getBaseUri());
		sb.append("/mobile/mainos.php");
		String url = sb.toString();				
		
		// Try connection
		try {
			response = tryConnection(url);
			
		} catch (ConnectTimeoutException e) {
			
			Log.v(tag,"Connection attempt failed");					
			
		} catch (UnknownHostException e) {
			
			Log.e(tag, "Failed to resolve host " + TiiraHttpClient.getBaseUri(), e);					
			
		} catch (Throwable th) {
			
			Log.e(tag, "Connection test fatal", th);					
		} 

		
		return response;
	}
	
	

}
