/*
 * Shows the sign-in screen, fills in saved credentials and passes a successful login on to the
 * search screen. onCreate applies an optional configuration, moves any plain-text password to an
 * encrypted entry, and restores the user name and decrypted password. onStart checks Play Services
 * and the network, then starts a connection test whose result comes back through
 * connectionStatusAction. That callback may start the partner logo fetch, which ends in
 * showPartnerImage. loginAction starts a LoginRequestTask, and
 * persistEnteredDataAndGoToSearchActivity stores or clears the credentials, updates the session
 * and opens SearchPageActivity, with one progress dialog shared by all these steps.
 */
package com.solrefen.tiira;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.solrefen.tiira.common.SimpleCrypto;
import com.solrefen.tiira.common.TiiraSession;
import com.solrefen.tiira.http.ConnectionTestTask;
import com.solrefen.tiira.http.LoginRequestTask;
import com.solrefen.tiira.http.PartnerImageGetTask;
import com.solrefen.tiira.http.TiiraHttpClient;

import java.util.UUID;

/**
 * Initial activity for the application. Responsible for user authentication.
 * 
 */
public class Login extends SherlockActivity {

	final String tag = Login.class.getName();
	/**
	 * Key for encrypting the stored password. nameUUIDFromBytes is deterministic, so the same key
	 * string comes out on every run, which lets a password saved earlier be decrypted later.
	 */
	final String key = UUID.nameUUIDFromBytes("tiira".getBytes()).toString();

	/**
	 * Link opened by partnerAction; it stays empty until connectionStatusAction receives a
	 * non-null target and logo while the system is open.
	 */
	private String partnerTarget = "";

	/**
	 * The task references are kept so that a Back press can cancel them and loginAction can tell
	 * whether a login is still pending or running.
	 */
	private LoginRequestTask loginRequestTask;
	private ProgressDialog progressDialog;
	private ConnectionTestTask connectionTest;
	private PartnerImageGetTask logoTask;

	/**
	 * With true, the dialog is created on first use and its message is replaced by the given
	 * string resource. With false, it is dismissed and the reference dropped, so the next show
	 * builds a new one. When no dialog exists, false does nothing and resourceId is unused, which
	 * is why callers pass 0.
	 */
	public void showProgressDialog(final boolean status, final int resourceId) {
		if (status) {
			if (progressDialog == null) {
				progressDialog = new ProgressDialog(this);
			}
			progressDialog.setMessage(getResources().getText(resourceId));
			progressDialog.show();
		} else {
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
		}
	}

	@SuppressLint("WorldReadableFiles")
	private void doConfiguration() {

		// The custom_config toast appears only when initConfig returns true for the world-readable
		// "config" preferences.
		if (TiiraHttpClient.initConfig(getSharedPreferences("config", Context.MODE_WORLD_READABLE))) {
			Toast.makeText(getApplicationContext(), R.string.custom_config, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Moves a plain text password stored in shared preferences to its encrypted form.
	 */
	private void upgradeSecurity() {
		// This is the activity's own preferences file, the same one onCreate and
		// persistEnteredDataAndGoToSearchActivity read and write.
		SharedPreferences prefs = this.getPreferences(Context.MODE_PRIVATE);
		if (prefs.contains("password")) {
			String password = prefs.getString("password", "");
			SharedPreferences.Editor editor = getPreferences(MODE_PRIVATE).edit();
			// The plain entry is removed even if encryption then fails. In that case the commit
			// stores neither key and the user has to type the password again.
			editor.remove("password");
			// Encryption
			try {
				password = SimpleCrypto.encrypt(key, password);
				editor.putString("password_safe", password);
			} catch (Exception e) {
				Log.e(tag, "Failed to encrypt password");
			}
			// commit writes synchronously, so the prefill in onCreate, which runs after this
			// method, already sees password_safe.
			editor.commit();
		}
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_screen);

		// configuration can override system behavior and change basic system settings
		doConfiguration();

		// Must run before the prefill below, which reads only password_safe and never the old
		// plain entry.
		upgradeSecurity();

		ImageView partnerImage = (ImageView) findViewById(R.id.partnerImageView1);
		// The image stays hidden until showPartnerImage receives a logo.
		partnerImage.setVisibility(View.GONE);

		// Show version string to user
		try {
			PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);

			TextView versionString = (TextView) findViewById(R.id.versionTextViewId);
			versionString.setText(packageInfo.versionName);

		} catch (PackageManager.NameNotFoundException e) {
			Log.e(tag, "Cannot set version string", e);
		}

		SharedPreferences screenPrefs = this.getPreferences(Context.MODE_PRIVATE);

		EditText userEdit = (EditText) findViewById(R.id.loginName);
		EditText passwordEdit = (EditText) findViewById(R.id.passwordEditText1);
		CheckBox rememberMe = (CheckBox) findViewById(R.id.rememberMeCheckBox1);

		// Empty defaults mean nothing was remembered.
		String defaultUser = screenPrefs.getString("user", "");
		String defaultPassword = screenPrefs.getString("password_safe", "");

		userEdit.setText(defaultUser);
		// Only a non-empty value is decrypted. If decryption fails, the password falls back to
		// empty so the field stays blank instead of showing the stored text.
		if (defaultPassword.length() > 0) {
			try {
				defaultPassword = SimpleCrypto.decrypt(key, defaultPassword);
			} catch (Exception e) {
				Log.e(tag, "Failed to decrypt password", e);
				defaultPassword = "";
			}
		}
		passwordEdit.setText(defaultPassword);

		// Remember me is ticked only when both values were restored. For example, a saved user
		// whose password failed to decrypt leaves the box unticked.
		if (defaultUser.length() > 0 && defaultPassword.length() > 0) {
			rememberMe.setChecked(true);
		}
	}

	public String getPartnerTarget() {
		return partnerTarget;
	}

	@Override
	public void onStart() {
		super.onStart();
		EasyTracker.getInstance(this).activityStart(this);
		// connectionStatusAction dismisses this dialog after the connection test reports back. When
		// no test runs, it is dismissed here.
		showProgressDialog(true, R.string.login_connection_test);
		int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getApplicationContext());
		// Without Play Services the dialog closes at once and an info alert appears. No connection
		// test runs, and the login button stays enabled.
		if (status != ConnectionResult.SUCCESS) {
		    // Google Play Services are not available
			showProgressDialog(false, 0);
			new AlertDialog.Builder(this).setTitle(R.string.system_general_info)
					.setMessage(R.string.no_play_services)
					.setPositiveButton(R.string.system_general_ok, new DialogInterface.OnClickListener() {
                        
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    }).show();			
		} else if (isOnline()) {
			// This is the only branch that leaves the progress dialog open. The task receives this
			// activity and an empty string argument.
			connectionTest = new ConnectionTestTask(this);
			connectionTest.execute("");
		} else {
			// With no network, the login button is disabled for this activity instance along with
			// the alert.
			showProgressDialog(false, 0);
			((Button) findViewById(R.id.loginButton1)).setEnabled(false);

			AlertDialog.Builder alert = new AlertDialog.Builder(this).setTitle(R.string.system_general_info)
					.setMessage(R.string.no_network_error)
					.setPositiveButton(R.string.system_general_ok, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
					});

			alert.show(); // Show the dialog
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back cancels each task that was started, closes any progress dialog and finishes. It
		// returns false instead of passing the key on; tasks that were never created are skipped.
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			Log.v(tag, "Close app");

			if (connectionTest != null) {
				connectionTest.cancel(true);
			}

			if (loginRequestTask != null) {
				loginRequestTask.cancel(true);
			}
			if (logoTask != null) {
				logoTask.cancel(true);
			}

			showProgressDialog(false, 0);
			super.finish();
			return false;
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Button action for login button
	 * 
	 * @param v
	 *            button
	 */
	public void loginAction(View v) {
		// A new login starts only when none exists or the previous one has finished. A tap while
		// one is pending or running only logs.
		if ((loginRequestTask == null) || (loginRequestTask.getStatus() == AsyncTask.Status.FINISHED)) {

			EditText userEdit = (EditText) findViewById(R.id.loginName);
			EditText passwordEdit = (EditText) findViewById(R.id.passwordEditText1);

			String userName = userEdit.getText().toString().trim();
			// Both fields are trimmed, so input made only of whitespace counts as empty. In that
			// case the check below starts nothing and shows no message.
			String password = passwordEdit.getText().toString().trim();

			// Hide soft keyboard if it is there
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

			// Fire up login request
			if ((userName.length() > 0 && password.length() > 0)) {
				// The logo fetch is cancelled before login starts, so only the login task is
				// running once it begins.
				showProgressDialog(true, R.string.login_action);
				if (logoTask != null) {
					logoTask.cancel(true);
				}
				loginRequestTask = new LoginRequestTask(this);
				loginRequestTask.execute(userName, password);
			}

		} else {
			Log.v(tag, "... no need to start a new task");
		}
	}

	/**
	 * Advertisement is pressed, handle intent
	 * 
	 * @param v view that is pressed
	 */
	public void partnerAction(View v) {
		// Retrieve current partner target
		String partnerTarget = this.getPartnerTarget();

		// Analytics
		EasyTracker easyTracker = EasyTracker.getInstance(this);
		// Analytics is sent only when a tracker instance is returned; the browser intent below is
		// started either way.
		if (easyTracker != null) {
			easyTracker.send(MapBuilder.createEvent("ui_action", // Event category (required)
					"advertisement", // Event action (required)
					partnerTarget, // Event label
					null) // Event value
					.build());
		}

		// Fire up Intent action
		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(partnerTarget));
		// The link is whatever connectionStatusAction last stored in partnerTarget.
		startActivity(browserIntent);
	}

	/**
	 * Button action: new user registration
	 * 
	 * @param v button
	 */
	public void registerAction(View v) {

		// String.valueOf turns a null base URI into the text "null" instead of throwing.
		StringBuilder page = new StringBuilder(String.valueOf(TiiraHttpClient.getBaseUri()));
		page.append("/index.php?toiminto=2");

		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(page.toString()));
		startActivity(browserIntent);
	}

	/**
	 * Handles the connection test result, always closing the progress dialog first. If open is
	 * false, login is disabled and a closed-system alert shows. If open is true and both target
	 * and logo are non-null, the target is stored and the logo is fetched. Any other case shows
	 * the failure alert.
	 */
	public void connectionStatusAction(final boolean open, final String target, final String logo) {

		// Simple check is everything ok
		boolean isOk = (target != null) && (logo != null);

		showProgressDialog(false, 0);
		if (!open) {
			((Button) findViewById(R.id.loginButton1)).setEnabled(false);

			AlertDialog.Builder alert = new AlertDialog.Builder(this).setTitle(R.string.system_general_info)
					.setMessage(R.string.system_closed)
					.setPositiveButton(R.string.system_general_ok, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
					});

			alert.show(); // Show the dialog
		} else if (isOk) {

			this.partnerTarget = target;

			// Go get logo
			if (logoTask == null) {
				// The fetch starts at most once per activity instance. A logoTask that was
				// cancelled in loginAction still blocks a later fetch, because the reference is
				// never cleared.
				logoTask = new PartnerImageGetTask(this, logo);
				logoTask.execute("");
			}

		} else {

			AlertDialog.Builder alert = new AlertDialog.Builder(this).setTitle(R.string.system_general_info)
					.setMessage(R.string.connection_toast_failed)
					.setPositiveButton(R.string.system_general_ok, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
					});

			alert.show(); // Show the dialog
		}

	}

	/**
	 * This is the only place that makes the partner image visible.
	 */
	public void showPartnerImage(Bitmap bitmap) {
		ImageView partnerImage = (ImageView) findViewById(R.id.partnerImageView1);
		partnerImage.setImageBitmap(bitmap);
		partnerImage.setVisibility(View.VISIBLE);
	}

	public void persistEnteredDataAndGoToSearchActivity() {

		EditText userEdit = (EditText) findViewById(R.id.loginName);
		EditText passwordEdit = (EditText) findViewById(R.id.passwordEditText1);
		CheckBox rememberMe = (CheckBox) findViewById(R.id.rememberMeCheckBox1);

		// The fields are trimmed the same way as in loginAction, so the stored values match what
		// was sent unless the fields were edited in between.
		String userName = userEdit.getText().toString().trim();
		String password = passwordEdit.getText().toString().trim();

		// Store data in preferences
		SharedPreferences.Editor editor = this.getPreferences(Context.MODE_PRIVATE).edit();
		// If encryption fails, the user name is still saved but password_safe keeps its previous
		// value. Unchecking the box removes both keys, so the next onCreate shows empty fields and
		// an unticked box.
		if (rememberMe.isChecked()) {
			editor.putString("user", userName);
			// Encrypt password and store
			try {
				password = SimpleCrypto.encrypt(key, password);
				editor.putString("password_safe", password);
			} catch (Exception e) {
				Log.e(tag, "Failed to encrypt password", e);
			}
		} else {
			editor.remove("user");
			editor.remove("password_safe");
		}
		editor.commit();

		// SearchPageActivity.onResume checks TiiraSession.hasExpired and returns to Login when it
		// is true, so the session is updated before that screen starts.
		TiiraSession.update();

		Intent intent = new Intent(this, SearchPageActivity.class);
		// REORDER_TO_FRONT brings an existing SearchPageActivity forward instead of stacking a
		// second copy.
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		startActivity(intent);
		showProgressDialog(false, 0);
		finish(); // we do not wan to return to this activity
	}
	
    /**
     * Returns true when the active network is connected or connecting. A null active network
     * counts as offline.
     */
    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnectedOrConnecting()) {
            return true;
        }
        return false;
    }
}
