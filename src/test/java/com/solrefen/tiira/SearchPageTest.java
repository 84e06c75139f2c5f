/*
 * Robolectric tests for the search page. They cover how saved search preferences are restored into
 * the basic and advanced forms, how unknown saved ids fall back, and how the search item builds
 * the query and saves the form. They also cover back navigation across the pager and the session
 * timeout after login. Saved values are stored as ids or keys, while the assertions read the
 * Finnish labels the spinners show.
 */
package com.solrefen.tiira;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.MultiAutoCompleteTextView;
import android.widget.Spinner;

import com.solrefen.tiira.common.SearchPreferences;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SearchPageTest extends ServiceTestBase {

    /**
     * Reads the label of the spinner's selected item through its toString.
     */
    private static String selected(SearchPageActivity page, int spinnerId) {
        return ((Spinner) page.findViewById(spinnerId)).getSelectedItem().toString();
    }

    @Test
    public void formsAreFilledFromSavedSearchAndDateOptionShowsPicker() throws Exception {
        startService(false, null);
        // Values are written in the stored form, such as area "3", sort key "lukum", direction
        // "asc" and date type "3", and the page maps each to its option.
        app.getSharedPreferences(SearchPreferences.PREFS_NAME, 0).edit().putString("bird", "kyhmyjoutsen")
                .putString("area", "3").putString("city", "helsinki").putBoolean("own", true)
                .putString("sort1Type", "lukum").putString("sort1Value", "asc").putString("count", "20")
                .putString("dateType", "3").putString("dateInterval1", "01.12.2026").commit();
        SearchPageActivity page = openSearchPage();
        // The pager holds two pages, the basic and the advanced form.
        assertEquals(2, ((ViewPager) page.findViewById(R.id.pager)).getAdapter().getCount());
        MultiAutoCompleteTextView bird = (MultiAutoCompleteTextView) page.findViewById(R.id.EditTextBird);
        assertEquals("kyhmyjoutsen", bird.getText().toString());
        assertEquals("Helsingin Seudun Lintutieteellinen Yhdistys Tringa ry", selected(page, R.id.area_spinner));
        assertEquals("helsinki", ((EditText) page.findViewById(R.id.city)).getText().toString());
        assertTrue(((CheckBox) page.findViewById(R.id.checkBoxOwn)).isChecked());
        assertFalse(((CheckBox) page.findViewById(R.id.checkBoxInteresting)).isChecked());
        assertEquals("Lukumäärä", selected(page, R.id.advancedSearchSortSpinner1));
        assertEquals("Ylös", selected(page, R.id.advancedSearchSortValueSpinner1));
        assertEquals("20", selected(page, R.id.advancedSearchCountSpinner2));
        // Date type "3" is the date option, which shows the from field filled with dateInterval1.
        assertEquals("Päivämäärä", selected(page, R.id.dateSpinner1));
        EditText from = (EditText) page.findViewById(R.id.editDateText1);
        assertEquals(View.VISIBLE, from.getVisibility());
        assertEquals("01.12.2026", from.getText().toString());

        bird.requestFocus();
        // With the cursor at the end, ", laulu" starts a new token, so completion filters on
        // "laulu" alone.
        bird.setSelection(bird.length());
        bird.append(", laulu");
        ListAdapter completions = bird.getAdapter();
        // Filtering runs off the main thread, so the test waits until the suggestion list has
        // shrunk to at most 4 entries.
        waitFor(() -> completions.getCount() <= 4);
        List<Object> names = new ArrayList<>();
        for (int i = 0; i < completions.getCount(); i++) {
            names.add(completions.getItem(i));
        }
        assertTrue(names.contains("laulujoutsen"));
        // The species already in the first token is not offered again.
        assertFalse(names.contains("kyhmyjoutsen"));

        from.performClick();
        idle();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from 0, so month 2 is March and the field shows day 05 of month
        // 03 in dd.MM.yyyy.
        picker.updateDate(2026, 2, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("05.03.2026", from.getText().toString());

        ((Spinner) page.findViewById(R.id.dateSpinner1)).setSelection(0);
        idle();
        // Choosing option 0 makes the from field invisible, not gone, and clears its text.
        assertEquals(View.INVISIBLE, from.getVisibility());
        assertEquals("", from.getText().toString());
    }

    @Test
    public void unknownSavedIdsFallBackToFirstOptions() throws Exception {
        startService(false, null);
        // Area "99", sort "x", count "7" and date type "9" match no option, so each spinner falls
        // back to its first entry; for count that is 10.
        app.getSharedPreferences(SearchPreferences.PREFS_NAME, 0).edit().putString("area", "99")
                .putString("sort2Type", "x").putString("sort2Value", "x").putString("count", "7")
                .putString("dateType", "9").commit();
        SearchPageActivity page = openSearchPage();
        assertEquals("Koko Suomi", selected(page, R.id.area_spinner));
        assertEquals("Ilmoitusaika", selected(page, R.id.advancedSearchSortSpinner2));
        assertEquals("Alas", selected(page, R.id.advancedSearchSortValueSpinner2));
        assertEquals("10", selected(page, R.id.advancedSearchCountSpinner2));
        assertEquals("Tänään", selected(page, R.id.dateSpinner1));
        assertEquals(View.INVISIBLE, page.findViewById(R.id.editDateText1).getVisibility());
    }

    @Test
    public void searchItemSavesFormAndOpensResultsForItsQuery() throws Exception {
        startService(false, null);
        SearchPageActivity page = openSearchPage();
        ((EditText) page.findViewById(R.id.EditTextBird)).setText(" Lapinpöllö ");
        ((EditText) page.findViewById(R.id.city)).setText("Oulu");
        ((CheckBox) page.findViewById(R.id.checkBoxInteresting)).setChecked(true);
        ((CheckBox) page.findViewById(R.id.checkBoxOwnInfo)).setChecked(true);
        ((Spinner) page.findViewById(R.id.advancedSearchSortSpinner2)).setSelection(5);
        shadowOf(page).clickMenuItem(R.id.ID_ACTION_SEARCH);
        Intent results = nextStarted(page);
        assertEquals(SearchResultsActivity.class.getName(), results.getComponent().getClassName());
        // ö appears as %F6, its single ISO-8859-1 byte, and the comma in the sort key "kk, pv" as
        // %2C with + for the space.
        assertEquals("toiminto=8&laji=lapinp%F6ll%F6&alue=0&kunta=oulu&mielenk=on&omatilm=on&order1=pvm1&suunta1=desc"
                + "&order2=kk%2C+pv&suunta2=asc&limit=50&paivamaara=2&paivamaara_a=&paivamaara_l="
                + "&aikaalue1=&aikaalue2=&haku=Hae", results.getStringExtra("query"));

        // A new page built without an intent restores the form that the search saved.
        SearchPageActivity next = Robolectric.buildActivity(SearchPageActivity.class).setup().get();
        idle();
        assertEquals("lapinpöllö", ((EditText) next.findViewById(R.id.EditTextBird)).getText().toString());
        assertEquals("Kuukausi ja päivä", selected(next, R.id.advancedSearchSortSpinner2));

        ViewPager pager = (ViewPager) page.findViewById(R.id.pager);
        // With the advanced page current, back first returns to the basic page and only a second
        // back finishes the activity.
        pager.setCurrentItem(1);
        page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(0, pager.getCurrentItem());
        assertFalse(page.isFinishing());
        page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(page.isFinishing());
    }

    @Test
    @Config(instrumentedPackages = "com.solrefen.tiira.common")
    public void sessionExpiresTwentyMinutesAfterLogin() throws Exception {
        startService(false, null);
        ActivityController<SearchPageActivity> controller = Robolectric.buildActivity(SearchPageActivity.class);
        openSearchPage();
        // Setup runs after the login in openSearchPage, so the session clock starts at that login.
        controller.setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(20).minusSeconds(1));
        // At 20 minutes less one second, resuming starts nothing.
        controller.pause().resume();
        assertNull(nextStarted(controller.get()));

        // Two more seconds pass the 20 minutes, so the next resume sends the user to Login, and so
        // does a fresh results activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        controller.pause().resume();
        assertEquals(Login.class.getName(), nextStarted(controller.get()).getComponent().getClassName());
        SearchResultsActivity results = Robolectric.buildActivity(SearchResultsActivity.class).setup().get();
        assertEquals(Login.class.getName(), nextStarted(results).getComponent().getClassName());
    }
}
