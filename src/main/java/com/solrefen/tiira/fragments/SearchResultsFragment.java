/*
 * Shows bird search results as a paged list. The query string from the activity intent goes to a
 * loader, and each later page is fetched by restarting the same loader id 0 with "&sivu=" and the
 * page number appended. onLoadFinished hands each page to the adapter, appends it to birds and
 * records whether more pages exist. The scroll listener checks that flag when scrolling stops near
 * the end. Clicking a row starts a coordinates task for the id of the bird at that position in
 * birds.
 */
package com.solrefen.tiira.fragments;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.Toast;

import com.solrefen.tiira.R;
import com.solrefen.tiira.common.SearchResultAdapter;
import com.solrefen.tiira.http.BirdInfo;
import com.solrefen.tiira.http.BirdResults;
import com.solrefen.tiira.http.SearchResultsLoader;
import com.solrefen.tiira.http.TiiraBirdCoordinatesTask;

import java.util.ArrayList;
import java.util.List;

public class SearchResultsFragment extends ListFragment implements LoaderManager.LoaderCallbacks<BirdResults> {
	static final String tag = SearchResultsFragment.class.getName();
    
    // List adapter for the search results
    private SearchResultAdapter mAdapter;
    /**
     * Every loaded page is appended here, and list clicks index into it by position.
     */
    private List<BirdInfo> birds;
    private int currentPage;
    /**
     * Set from each result. While it is false, reaching the end of the list requests nothing more.
     */
    private boolean morePagesAvailable = false;

    public static SearchResultsFragment getInstance() {
    	return new SearchResultsFragment();
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        
        final String baseQuery = getActivity().getIntent().getExtras().getString("query");
        
        setRetainInstance(false);
        mAdapter = new SearchResultAdapter(getActivity(), R.layout.result_item_header);
        setListAdapter(mAdapter);
        
        currentPage = 0;
        mAdapter.setData(null);
        birds = new ArrayList<BirdInfo>();
        
        getListView().setOnScrollListener(new AbsListView.OnScrollListener() {
			boolean lastItem;

			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// The end counts as reached when the visible range touches the second to last
				// item. With 20 items, firstVisibleItem 12 and 7 visible, 19 >= 19, so lastItem
				// becomes true.
				if (firstVisibleItem + visibleItemCount >= totalItemCount - 1) {
					// now we know that last item is visible
					lastItem = true;
				} else {
					lastItem = false;
				}
			}

			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// load the next page once scrolling stops at the end of the list
				if (scrollState == SCROLL_STATE_IDLE && lastItem) {
					if(morePagesAvailable) {
						Bundle dataBundle = new Bundle();
						// The counter is raised before the query is built, so the first extra
						// request asks for page 1 after the initial query, which has no page
						// parameter.
						currentPage++;
						dataBundle.putString("query", baseQuery + "&sivu=" + currentPage);
						// The progress indicator covers the list until onLoadFinished shows it
						// again.
						setListShown(false);
						// Restarting id 0 replaces the previous loader and calls onCreateLoader
						// with this page's bundle.
						getLoaderManager().restartLoader(0, dataBundle, SearchResultsFragment.this);
					}
				}
			}
		});
        
        // Start out with a progress indicator.
        setListShown(false);
        
        // Prepare the loader.  Either start a new one,
        // or restart the existing one.
        Bundle dataBundle = new Bundle();
        dataBundle.putString("query", baseQuery);
        
        if(getLoaderManager().getLoader(0) == null) {
        	getLoaderManager().initLoader(0, dataBundle, this);
        }else{
        	getLoaderManager().restartLoader(0, dataBundle, this);
        }
    }
    
    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
    	if(birds != null) {
    		TiiraBirdCoordinatesTask task = new TiiraBirdCoordinatesTask(getActivity());
    		task.execute(birds.get(position).getId());
    	}
    }

	@Override
	public Loader<BirdResults> onCreateLoader(int id, Bundle args) {
		// Both the first query and page queries arrive under the "query" key of the bundle.
		String baseQuery = args.getString("query");
		return new SearchResultsLoader(getActivity(), baseQuery);
	}

	@Override
	public void onLoadFinished(Loader<BirdResults> loader, BirdResults data) {
		if(mAdapter != null) {
			mAdapter.setData(data.birds);
			// birds accumulates every page loaded so far, which keeps click positions resolvable.
			birds.addAll(data.birds);
			morePagesAvailable = data.hasMorePages;
			
			// The toast appears only when no page so far has produced any bird.
			if(birds.size() == 0) {
				Toast.makeText(getActivity().getApplicationContext(), R.string.search_no_birds, Toast.LENGTH_SHORT).show();
			}
			
			// The list animates in only while the fragment is resumed, and otherwise appears
			// without animation.
			if (isResumed()) {
	            setListShown(true);
	        } else {
	            setListShownNoAnimation(true);
	        }
		} else {
			setListShownNoAnimation(true);
		}
		
	}

	@Override
	public void onLoaderReset(Loader<BirdResults> loader) {
		mAdapter.setData(null);
	}
}
