/*
 * Robolectric tests for the search results list and its map, driving the whole path from login
 * through the search page to SearchResultsActivity. Robolectric only records started intents, so
 * each step builds the next activity from the intent the previous one asked for. Helpers read rows
 * through the list adapter's getView, open the map by clicking a row, and reach into the map
 * fragment's views. The expected rows, headers and page sizes come from the service's data, laid
 * out relative to today's date.
 */
package com.solrefen.tiira;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.solrefen.tiira.fragments.SearchResultsMapFragment;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ResultsTest extends ServiceTestBase {

    /** Logs in as the given user, searches the last 30 days, 10 a page, and waits for the list. */
    SearchResultsActivity search(String user, String password, String species) throws Exception {
        // The member or non-member pair passed in decides the map settings checked later.
        Login login = startLogin();
        logIn(login, user, password);
        // Building from the recorded intent passes on whatever extras Login put in it.
        SearchPageActivity page = Robolectric.buildActivity(SearchPageActivity.class, nextStarted(login)).setup().get();
        idle();
        ((EditText) page.findViewById(R.id.EditTextBird)).setText(species);
        ((Spinner) page.findViewById(R.id.dateSpinner1)).setSelection(3);
        ((Spinner) page.findViewById(R.id.advancedSearchCountSpinner2)).setSelection(0);
        // The menu click makes the page record the intent for the results activity instead of
        // launching it.
        shadowOf(page).clickMenuItem(R.id.ID_ACTION_SEARCH);
        SearchResultsActivity results = Robolectric.buildActivity(SearchResultsActivity.class, nextStarted(page)).setup().get();
        // The results arrive on a thread that the AsyncTask override does not reach, so the test
        // polls until the list is shown.
        waitFor(() -> list(results).isShown());
        return results;
    }

    static ListView list(SearchResultsActivity results) {
        return (ListView) results.findViewById(android.R.id.list);
    }

    static View row(SearchResultsActivity results, int position) {
        ListView list = list(results);
        // Passing null as the convert view makes the adapter build a fresh row, independent of
        // what the list has laid out.
        return list.getAdapter().getView(position, null, list);
    }

    static String rowText(View row, int id) {
        TextView view = (TextView) row.findViewById(id);
        // A hidden text view reads as null, so a null date means the row starts no new date group.
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : null;
    }

    static SearchResultsMapFragment openMap(SearchResultsActivity results, int position) {
        ListView list = list(results);
        // The position also serves as the row id for the click.
        list.performItemClick(row(results, position), position, position);
        idle();
        // The map is looked up by its fragment tag; null means no map is open.
        return (SearchResultsMapFragment) results.getSupportFragmentManager().findFragmentByTag("ResultMapFragment");
    }

    /** The map stand-in's own view, inside the frame that the support library wraps it in. */
    static ViewGroup mapView(SearchResultsMapFragment map) {
        return (ViewGroup) ((ViewGroup) map.getView()).getChildAt(0);
    }

    @Test
    public void resultsAreListedUnderDateHeadersAndPagedWhileMoreFollow() throws Exception {
        startService(false, null);
        SearchResultsActivity results = search("mmeikala", "sala1", "");
        ListView list = list(results);
        // The first request fills exactly one page of 10 rows.
        assertEquals(10, list.getAdapter().getCount());
        View first = row(results, 0);
        // Today's date is formatted at run time because the service's data is relative to the
        // current day.
        String today = LocalDate.now().format(DateTimeFormatter.ofPattern("dd.MM.yyyy"));
        assertEquals(today, rowText(first, R.id.datetext));
        assertEquals("kyhmyjoutsen 2", rowText(first, R.id.toptext));
        assertEquals("Helsinki,Vanhankaupunginlahti pari & poikaset", rowText(first, R.id.infotext));
        assertEquals("Matti Meikäläinen", rowText(first, R.id.observertext));
        // The first nine characters of row 1's info are skipped and only the rest is compared.
        assertEquals("Lauttasaari ad. <kaakkoon>", rowText(row(results, 1), R.id.infotext).substring(9));
        // Row 1 shares row 0's day and shows no header, while row 3 is the first row of the
        // previous day.
        assertNull(rowText(row(results, 1), R.id.datetext));
        assertEquals(LocalDate.now().minusDays(1).format(DateTimeFormatter.ofPattern("dd.MM.yyyy")),
                rowText(row(results, 3), R.id.datetext));

        // Each scroll to the end loads one more page: 10 becomes 20, then 26, since the last page
        // holds only 6 rows.
        for (int expected : new int[] {20, 26}) {
            scrollToEnd(list);
            waitFor(() -> list.getAdapter().getCount() == expected && list.isShown());
            assertEquals(expected, list.getAdapter().getCount());
        }
        assertEquals("laulujoutsen 18", rowText(row(results, 25), R.id.toptext));
        // A scroll after the short last page adds nothing, so paging stops once fewer than a
        // page's rows came back.
        scrollToEnd(list);
        assertTrue(list.isShown());
        assertEquals(26, list.getAdapter().getCount());
    }

    /** What the list reports when the user has scrolled to its end and let go. */
    static void scrollToEnd(ListView list) {
        AbsListView.OnScrollListener scroll = shadowOf(list).getOnScrollListener();
        int count = list.getAdapter().getCount();
        // Reports rows count-5 to count-1 as visible out of count, for example rows 5 to 9 of 10,
        // then the idle state that ends a fling; the page load follows from this pair of calls.
        scroll.onScroll(list, count - 5, 5, count);
        scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        idle();
    }

    @Test
    public void emptyAnswerShowsNoObservations() throws Exception {
        startService(false, null);
        // A species with no observations gives an empty list and the search_no_birds toast.
        SearchResultsActivity results = search("mmeikala", "sala1", "kiljuhanhi");
        assertEquals(0, list(results).getAdapter().getCount());
        assertEquals(text(R.string.search_no_birds), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tappedResultOpensMapWithDetailsAndBackReturnsToList() throws Exception {
        startService(false, null);
        SearchResultsActivity results = search("mmeikala", "sala1", "merikotka");
        SearchResultsMapFragment map = openMap(results, 0);
        assertTrue(map.isVisible());
        // For the member, zoom controls and the my-location layer are on, and the info view in the
        // map's second child starts with the observation details.
        assertTrue(map.getMap().getUiSettings().isZoomControlsEnabled());
        assertTrue(map.getMap().isMyLocationEnabled());
        ViewGroup mapView = mapView(map);
        TextView info = (TextView) mapView.getChildAt(1);
        assertTrue(info.getText().toString().startsWith("merikotka (HALALB), 1 yks."));

        // The first back press only closes the map and keeps the activity; the second starts the
        // search page and finishes the results.
        results.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle();
        assertNull(results.getSupportFragmentManager().findFragmentByTag("ResultMapFragment"));
        assertFalse(results.isFinishing());
        results.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(SearchPageActivity.class.getName(), nextStarted(results).getComponent().getClassName());
        assertTrue(results.isFinishing());
    }

    @Test
    public void nonMemberGetsMarkerIconAndInfoWindowOpensDirections() throws Exception {
        startService(false, null);
        // The non-member's map has no zoom controls or location layer, and the marker uses the
        // R.drawable.marker icon.
        SearchResultsActivity results = search("tteikala", "sala2", "kyhmyjoutsen");
        SearchResultsMapFragment map = openMap(results, 0);
        assertFalse(map.getMap().getUiSettings().isZoomControlsEnabled());
        assertFalse(map.getMap().isMyLocationEnabled());
        ViewGroup mapView = mapView(map);
        ImageView marker = (ImageView) mapView.getChildAt(0);
        assertEquals(R.drawable.marker, shadowOf(marker.getDrawable()).getCreatedFromResId());
        View infoWindow = mapView.getChildAt(1);

        // With no location permission or fix, a tap on the info window shows navigation_error and
        // starts nothing.
        infoWindow.performClick();
        assertEquals(text(R.string.navigation_error), ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted(results));

        // Once fine location is granted and a GPS fix at 60.17, 24.94 is simulated, the tap starts
        // a VIEW intent for directions from that fix to the observation's coordinates and shows
        // the navigation toast.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(60.17);
        here.setLongitude(24.94);
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        infoWindow.performClick();
        Intent directions = nextStarted(results);
        assertEquals(Intent.ACTION_VIEW, directions.getAction());
        assertEquals("http://maps.google.com/maps?saddr=60.17,24.94&daddr=60.2135,24.9857", directions.getDataString());
        assertEquals(text(R.string.navigation), ShadowToast.getTextOfLatestToast());
    }
}
