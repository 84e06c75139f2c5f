/*
 * Hosts a pager of search pages and runs a search from the action bar. Each resume checks the
 * session: an expired one opens Login, otherwise a new SearchFragmentAdapter is installed and the
 * pager is reset to its first page. The search menu item has SearchPreferences collect, persist
 * and validate the input. It then either shows the error as a toast or logs an analytics event and
 * opens SearchResultsActivity with the query string. Date views call openDateFragment to open a
 * picker that receives the pressed view's id.
 */
package com.solrefen.tiira;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.actionbarsherlock.ActionBarSherlock;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.solrefen.tiira.adapters.SearchFragmentAdapter;
import com.solrefen.tiira.common.SearchPreferences;
import com.solrefen.tiira.common.TiiraSession;
import com.solrefen.tiira.fragments.DatePickerDialogFragment;

/**
 * Page for doing the search. It's actually a pager view for different search types (time, location, address).
 * 
 */
public class SearchPageActivity extends SherlockFragmentActivity implements ActionBarSherlock.OnCreateOptionsMenuListener {

	static final String tag = SearchPageActivity.class.getName();

	/**
	 * Assigned only in onResume when the session is still valid; onKeyDown reads it.
	 */
	ViewPager mViewPager;

	@SuppressLint("InlinedApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Split the action bar when the screen is narrow
		this.getSherlock().setUiOptions(ActivityInfo.UIOPTION_SPLIT_ACTION_BAR_WHEN_NARROW);
		
		setContentView(R.layout.search_pager);
	}

	@Override
	public void onStart() {
		super.onStart();
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}

	@Override
	public void onResume() {
		super.onResume();

		// On expiry Login is started while this activity stays in the stack. After a successful
		// login, Login starts this class with REORDER_TO_FRONT, so this same instance resumes and
		// then builds the pager.
		if (TiiraSession.hasExpired()) {
			Intent intent = new Intent(this, Login.class);
			startActivity(intent);
		} else {
			mViewPager = (ViewPager) findViewById(R.id.pager);
			FragmentPagerAdapter adapter =

					new SearchFragmentAdapter(getSupportFragmentManager());
			mViewPager.setAdapter(adapter);
			// Every resume installs a new adapter and goes back to page 0, so the page the user
			// was on is not kept.
			mViewPager.setCurrentItem(0); // Start from first page of the pager
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			// Back from any later page first returns to page 0, and only Back on page 0 finishes.
			// Both paths return false so the key is not passed on.
			if (mViewPager.getCurrentItem() != 0) {
				mViewPager.setCurrentItem(0);
			} else {
				super.finish();
			}
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void searchAction() {

		// Build valid map of search parameters
		SearchPreferences prefs = SearchPreferences.newInstance(this);

		// Save search parameters to session
		prefs.persist();

		// The parameters are persisted before validation, so input that fails validation is saved
		// as well. A result of 0 means valid; any other value is a string resource id shown as a
		// toast.
		int errorText = prefs.validate();

		// If errors, do not start search
		if (errorText == 0) {

			String baseQuery = prefs.getSearchParameters();

			// Analytics
			EasyTracker easyTracker = EasyTracker.getInstance(this);
			if (easyTracker != null) {
				easyTracker.send(MapBuilder.createEvent("ui_action", // Event category (required)
						"search", // Event action (required)
						baseQuery, // Event label
						null) // Event value
						.build());
			}

			jumpToSearchResult(baseQuery);

		} else {
			Toast.makeText(getApplicationContext(), errorText, Toast.LENGTH_SHORT).show();
		}
	}

	public void openDateFragment(View v) {
		DialogFragment newFragment = new DatePickerDialogFragment();
        Bundle bundle = new Bundle();
        // The pressed view's id goes to the picker under "field", so the dialog can tell which
        // view opened it.
        bundle.putInt("field", v.getId());
        newFragment.setArguments(bundle);
		newFragment.show(getSupportFragmentManager(), "datePicker");
	}

	/**
	 * Takes a string resource id, not text.
	 */
	public void showErrorToast(int errorId) {
		Toast.makeText(getApplicationContext(), errorId, Toast.LENGTH_SHORT).show();
	}

	private void jumpToSearchResult(String baseQuery) {
		Intent intent = new Intent(this, SearchResultsActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// The parameter string built by SearchPreferences is passed under the key "query".
		intent.putExtra("query", baseQuery);
		startActivity(intent);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// Create the search action
		menu.add(0, R.id.ID_ACTION_SEARCH, 0, R.string.searchLabel).setShowAsAction(
				MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Returns true only for the search item, and false for any other item so it is not
		// reported as handled.
		boolean retVal = true;
		switch (item.getItemId()) {
		case R.id.ID_ACTION_SEARCH:
			searchAction();
			break;

		default:
			retVal = false;
			break;
		}
		return retVal;
	}

}
