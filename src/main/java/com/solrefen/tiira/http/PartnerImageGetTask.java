/*
 * Downloads an image from the URL given at construction and hands the decoded Bitmap to the Login
 * activity. doInBackground runs getImage, which stores the bitmap in a field and returns false for
 * a non-200 status or an undecodable body; any exception also gives false. onPostExecute reads the
 * field on the UI thread and only does so when the result is true.
 */
package com.solrefen.tiira.http;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;

import com.solrefen.tiira.Login;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;

/**
 * Downloads partner's image for authentication.
 */
public class PartnerImageGetTask extends
		AsyncTask<String, Integer, Boolean> {

	private String imageUrl = "";
	/**
	 * Written in the background by getImage and read in onPostExecute; AsyncTask makes the write
	 * visible to that later step.
	 */
	private Bitmap bitmap;
	final String tag = PartnerImageGetTask.class.getName();
	private Context mContext = null;

	public PartnerImageGetTask(Context context, String imageUrl) {
		super();
		this.mContext = context;
		this.imageUrl = imageUrl;
	}

	@Override
	protected void onPostExecute(Boolean responseStatus) {

		if (responseStatus) {
			((Login) mContext).showPartnerImage(this.bitmap);
		}
	}

	private Boolean getImage() throws IOException {

		boolean result = true;

		HttpClient client = TiiraHttpClient.getInstance();

		HttpGet request = new HttpGet(imageUrl);

		// Handle authorization
		String auth = TiiraHttpClient.getAuthorization();
		if (auth != null) {
			request.setHeader("Authorization", auth);
		}

		HttpResponse response = client.execute(request);

		if (response.getStatusLine().getStatusCode() == 200) {

			Log.v(tag, "Partner image get success");

			InputStream is = response.getEntity().getContent();
			this.bitmap = BitmapFactory.decodeStream(is);

			// decodeStream returns null when the bytes are not an image, so a 200 response that is
			// not an image still counts as a failure.
			if (this.bitmap == null) {
				result = false;
				Log.v(tag, "Wasn't able to decode partner image");
			}
		} else {
			result = false;
			Log.v(tag, "Partner image get failed");
		}

		return result;

	}

	@Override
	protected Boolean doInBackground(String... com) {

		Boolean responseStatus = true;

		try {
			responseStatus = getImage();
		} catch (Exception e) {
			responseStatus = false;
		}

		return responseStatus;
	}
}
