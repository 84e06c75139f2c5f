/*
 * Base for the activity tests: it runs the observation service on localhost and sets up the
 * Robolectric environment each test expects. Before each test, a package for Play services is
 * installed and AsyncTask work is run inline; afterwards the executor is reset and any running
 * service is stopped. The helpers start Login, type a pair, step the main looper and read back
 * toasts, alerts and started intents.
 */
package com.solrefen.tiira;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.widget.EditText;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import service.ObservationService;

/** Runs each test against a fresh observation service stand-in, with Play services installed. */
public abstract class ServiceTestBase {
    ObservationService service;
    final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void installPlayServicesAndRunTasksInline() {
        PackageInfo gms = new PackageInfo();
        gms.packageName = "com.google.android.gms";
        shadowOf(app.getPackageManager()).installPackage(gms);
        // Running AsyncTask work on the calling thread lets idle() finish it; work on other
        // threads needs waitFor.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void stopService() {
        // Resetting to null restores the default executor for later tests.
        ShadowPausedAsyncTask.overrideExecutor(null);
        if (service != null) {
            service.stop();
        }
    }

    void startService(boolean closed, String credentials) throws Exception {
        service = new ObservationService(closed, credentials);
        service.start();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until done holds, for work on threads that no override reaches (5 s at most). */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // 500 rounds of a 10 ms sleep allow about 5 s; when time runs out it returns silently, and
        // the caller's next assertion reports the failure.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            idle();
            Thread.sleep(10);
        }
    }

    static Login startLogin() {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        // Idling runs the work Login posted during setup, such as its start-up request.
        idle();
        return login;
    }

    /** Types the pair into Login's fields and taps its login button. */
    static void logIn(Login login, String user, String password) {
        EditText userEdit = (EditText) login.findViewById(R.id.loginName);
        shadowOf(login).setCurrentFocus(userEdit);
        userEdit.setText(user);
        ((EditText) login.findViewById(R.id.passwordEditText1)).setText(password);
        login.findViewById(R.id.loginButton1).performClick();
        // Idling lets the login answer arrive before the caller checks toasts or intents.
        idle();
    }

    /** Logs in as the member and opens the search page that Login starts. */
    SearchPageActivity openSearchPage() throws Exception {
        Login login = startLogin();
        logIn(login, "mmeikala", "sala1");
        Intent next = shadowOf(login).getNextStartedActivity();
        // Fails at once if the member login did not lead to the search page.
        assertEquals(SearchPageActivity.class.getName(), next.getComponent().getClassName());
        SearchPageActivity page = Robolectric.buildActivity(SearchPageActivity.class, next).setup().get();
        idle();
        return page;
    }

    String text(int resourceId) {
        return app.getString(resourceId);
    }

    String latestAlertMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    static String latestToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    static Intent nextStarted(Activity activity) {
        // Robolectric removes the intent it returns, so each call yields the next started intent,
        // or null when none is left.
        return shadowOf(activity).getNextStartedActivity();
    }
}
