/*
 * Logs a user in by posting the name and password as a form to /index.php?toiminto under the base
 * URI, then classifies the page that comes back. doInBackground checks that exactly two non-empty
 * arguments were given, and doRequest posts them and returns the body only for status 200, with
 * null for every failure. onPostExecute runs on the UI thread: it reports null as a connection
 * failure, uses isLoggedIn to decide success, and otherwise tells a rejected login apart from a
 * page it cannot recognize. The context must be a Login activity.
 */
package com.solrefen.tiira.http;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.solrefen.tiira.Login;
import com.solrefen.tiira.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class LoginRequestTask extends AsyncTask<String, Integer, String> {
	
	final String tag = LoginRequestTask.class.getName();
	private Context mContext = null;
	
	public LoginRequestTask(Context context) {		
		super();
		this.mContext = context;
	}
	
	/**
	 * A page counts as logged in only if it lacks the rejection text and contains "birdlife"; a
	 * null response never counts.
	 */
	public static boolean isLoggedIn(String response) {				
		return response != null 
			&& response.indexOf("Tarkista tunnus ja salasana") == -1 
			&& response.indexOf("birdlife") != -1;
	}

	@Override
    protected void onPostExecute(String result){
		
		if (result==null) {
			((Login) mContext).showProgressDialog(false, 0);
			Toast.makeText(mContext.getApplicationContext(), R.string.connection_toast_failed, Toast.LENGTH_SHORT).show();
		} else {
			
			if (isLoggedIn(result)) {
				((Login) mContext).persistEnteredDataAndGoToSearchActivity();
			} else {
				
				((Login) mContext).showProgressDialog(false, 0);
				
				// The page has neither the rejection text nor the success marker, so a generic
				// error toast is shown instead of the wrong-credentials one.
				if (result.indexOf("Tarkista tunnus ja salasana") == -1) {				
					Log.w(tag,"Cannot recognize answer");
					Toast.makeText(mContext.getApplicationContext(), R.string.login_toast_error, Toast.LENGTH_SHORT).show();
				} else {					
					Log.v(tag,"Invalid user name or password");
					Toast.makeText(mContext.getApplicationContext(), R.string.login_toast_failed, Toast.LENGTH_SHORT).show();
				}					
			}
		}
	}
	
	private String doRequest(String targetURL, String user, String pass) {
		
		HttpClient client =  TiiraHttpClient.getInstance();
		HttpPost request = new HttpPost(targetURL);
		
		String result = null;
		
        try {

            // Add your data
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(4);
            
            nameValuePairs.add(new BasicNameValuePair("kirjaudutaan", "2"));
            nameValuePairs.add(new BasicNameValuePair("tunnus", user));
            nameValuePairs.add(new BasicNameValuePair("salasana", pass));
            nameValuePairs.add(new BasicNameValuePair("login", "KIRJAUDU"));

            // Handle authorization
            String auth = TiiraHttpClient.getAuthorization();
            // The header is set only when an authorization value exists; when it is null the form
            // is posted without it.
            if (auth != null) {
            	request.setHeader("Authorization", auth);            
            }
            
            // Form values are encoded as ISO-8859-1, and the entity declares that charset in its
            // Content-Type.
            UrlEncodedFormEntity entities = new UrlEncodedFormEntity(nameValuePairs, "ISO-8859-1");             
            request.setEntity(entities);
            
			// Runs with the context from TiiraHttpClient.getContext(), the same object that the
			// search, coordinate and details requests pass to execute.
			HttpResponse response = client.execute(request, TiiraHttpClient.getContext());
			
			if (response.getStatusLine().getStatusCode() == 200) {
			
				HttpEntity loginResponseEntity = response.getEntity(); 
								
				if (loginResponseEntity != null) { 					
					// EntityUtils decodes the body with the charset from the response Content-Type
					// and falls back to ISO-8859-1 when none is declared.
					result = EntityUtils.toString(loginResponseEntity); 
				}
				
			} else {
				Log.w(tag, "Bad response code: " + response.getStatusLine().getStatusCode());
			}
			
			
		} catch (Throwable th) {
			Log.e(tag, "Login failed", th);
		} 
        
        return result;
	}
	
	@Override
	protected String doInBackground(String... com) {
		
		String result = null;
		
		StringBuilder sb = new StringBuilder();
		sb.append(TiiraHttpClient.getBaseUri());		
		sb.append("/index.php?toiminto");
		String targetURL = sb.toString();
		
		String user;	
		String pass;
		
		// Any argument count other than two, including none, leaves result null, which
		// onPostExecute reports as a connection failure.
		if (com.length != 2) {
			
			Log.v(tag,"No user name or password");
			
		} else {
			
			user = com[0];
			pass = com[1];		
			
			if (user.length() == 0 || pass.length() == 0) {
				Log.v(tag,"Empty user name or password");
			} else {
			
				try {				
					result = doRequest(targetURL, user, pass);
				} catch (Exception th) {
					Log.e(tag, "Login failed", th);
				}
			}			
		}

		return result;
	}
}
