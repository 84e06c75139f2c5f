/*
 * Robolectric tests that drive the Login activity against the observation service that
 * ServiceTestBase runs on localhost. Each test starts the service as open or closed, optionally
 * requiring basic credentials, then builds Login, types a pair and taps the login button. It
 * checks the alerts, toasts and next started intent, and the "Login" preferences that hold a
 * remembered user. The service state at start decides what Login shows, so startService comes
 * before startLogin whenever a test needs an answer.
 */
package com.solrefen.tiira;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest extends ServiceTestBase {

    @Test
    public void startShowsVersionAndPartnerLogo() throws Exception {
        // An open service with no credentials required: the default case that every later test
        // builds on.
        startService(false, null);
        Login login = startLogin();
        assertEquals("1.0", ((TextView) login.findViewById(R.id.versionTextViewId)).getText().toString());
        assertEquals(View.VISIBLE, login.findViewById(R.id.partnerImageView1).getVisibility());
        assertTrue(login.findViewById(R.id.loginButton1).isEnabled());
    }

    @Test
    public void startAlertsForClosedServiceFailedAnswerNoNetworkAndNoPlayServices() throws Exception {
        // With closed set, the service reports itself closed, so Login alerts with system_closed
        // and disables the login button.
        startService(true, null);
        Login login = startLogin();
        assertEquals(text(R.string.system_closed), latestAlertMessage());
        assertFalse(login.findViewById(R.id.loginButton1).isEnabled());
        // Nulling the field keeps the @After method from stopping the service a second time, and
        // the next start finds nothing answering.
        service.stop();
        service = null;

        login = startLogin();
        assertEquals(text(R.string.connection_toast_failed), latestAlertMessage());
        // The partner logo stays hidden when the service gave no answer.
        assertEquals(View.GONE, login.findViewById(R.id.partnerImageView1).getVisibility());

        // With no active network, the no-network alert appears and no progress dialog is shown, so
        // the network check comes before any request.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        login = startLogin();
        assertEquals(text(R.string.no_network_error), latestAlertMessage());
        assertFalse(login.findViewById(R.id.loginButton1).isEnabled());
        assertFalse(progressShown());

        // The network is still absent here, yet the latest alert is the Play services one after
        // the package installed in @Before is removed.
        shadowOf(app.getPackageManager()).removePackage("com.google.android.gms");
        startLogin();
        assertEquals(text(R.string.no_play_services), latestAlertMessage());
        assertFalse(progressShown());
    }

    /**
     * True when any dialog Robolectric saw shown is a ProgressDialog that is still showing.
     */
    static boolean progressShown() {
        return ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof ProgressDialog && d.isShowing());
    }

    @Test
    public void loginOpensSearchPageOnlyForTheRightPair() throws Exception {
        startService(false, null);
        Login login = startLogin();
        // A wrong password gives the login_toast_failed toast and starts no activity.
        logIn(login, "mmeikala", "wrong");
        assertEquals(text(R.string.login_toast_failed), latestToast());
        assertNull(nextStarted(login));

        logIn(login, "mmeikala", "");
        // The count stays at 1 from the wrong-password attempt, so an empty password raises no
        // toast of its own.
        assertEquals(1, ShadowToast.shownToastCount());

        // Only the right pair starts SearchPageActivity, and Login finishes itself.
        logIn(login, "mmeikala", "sala1");
        assertEquals(SearchPageActivity.class.getName(), nextStarted(login).getComponent().getClassName());
        assertTrue(login.isFinishing());
    }

    @Test
    public void loginShowsFailedConnectionAndUnrecognisedAnswer() throws Exception {
        startService(false, null);
        Login login = startLogin();
        // Stopping the service after Login has started shows that a failed request at login time
        // is reported as a toast, not an alert.
        service.stop();
        service = null;
        logIn(login, "mmeikala", "sala1");
        assertEquals(text(R.string.connection_toast_failed), latestToast());

        // A different server on the same host and port 80 answers every path with 200 and an HTML
        // page that is not a service answer; Login reports it with login_toast_error. Binding port
        // 80 can fail on systems where low ports need privileges.
        HttpServer other = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        other.createContext("/", exchange -> {
            byte[] page = "<html>Huoltokatko</html>".getBytes();
            exchange.sendResponseHeaders(200, page.length);
            exchange.getResponseBody().write(page);
            exchange.close();
        });
        other.start();
        // The finally block frees the port even when logIn throws, so later tests can bind it
        // again.
        try {
            logIn(login, "mmeikala", "sala1");
        } finally {
            other.stop(0);
        }
        assertEquals(text(R.string.login_toast_error), latestToast());
        assertNull(nextStarted(login));
    }

    @Test
    public void rememberMeStoresEncryptedPasswordAndFillsTheNextStart() throws Exception {
        startService(false, null);
        Login login = startLogin();
        ((CheckBox) login.findViewById(R.id.rememberMeCheckBox1)).setChecked(true);
        logIn(login, "mmeikala", "sala1");
        SharedPreferences prefs = app.getSharedPreferences("Login", Context.MODE_PRIVATE);
        assertEquals("mmeikala", prefs.getString("user", null));
        // The default "sala1" makes this check fail when the key is missing, so it proves both
        // that the key exists and that it holds no clear text.
        assertFalse(prefs.getString("password_safe", "sala1").contains("sala1"));

        // A second start decrypts the stored value back into the field and checks remember me
        // again.
        login = startLogin();
        assertEquals("mmeikala", ((EditText) login.findViewById(R.id.loginName)).getText().toString());
        assertEquals("sala1", ((EditText) login.findViewById(R.id.passwordEditText1)).getText().toString());
        CheckBox rememberMe = (CheckBox) login.findViewById(R.id.rememberMeCheckBox1);
        assertTrue(rememberMe.isChecked());

        // Logging in with remember me cleared removes both stored keys, not just the password.
        rememberMe.setChecked(false);
        logIn(login, "mmeikala", "sala1");
        assertFalse(prefs.contains("user"));
        assertFalse(prefs.contains("password_safe"));
    }

    @Test
    public void startMovesPlainPasswordToEncryptedFormAndDropsUndecryptable() throws Exception {
        SharedPreferences prefs = app.getSharedPreferences("Login", Context.MODE_PRIVATE);
        // The plain "password" key is the older form; starting Login moves it to "password_safe",
        // deletes it and still fills the field.
        prefs.edit().putString("user", "tteikala").putString("password", "sala2").commit();
        Login login = startLogin();
        assertFalse(prefs.contains("password"));
        assertTrue(prefs.contains("password_safe"));
        assertEquals("sala2", ((EditText) login.findViewById(R.id.passwordEditText1)).getText().toString());

        // A stored value that cannot be decrypted leaves the password field empty and remember me
        // unchecked instead of failing the start.
        prefs.edit().putString("password_safe", "0123abcd").commit();
        login = startLogin();
        assertEquals("", ((EditText) login.findViewById(R.id.passwordEditText1)).getText().toString());
        assertFalse(((CheckBox) login.findViewById(R.id.rememberMeCheckBox1)).isChecked());
    }

    @Test
    public void registerOpensRegistrationPage() throws Exception {
        startService(false, null);
        Login login = startLogin();
        // The register button starts a VIEW intent for the registration page in a browser.
        login.findViewById(R.id.registerButton1).performClick();
        Intent browser = nextStarted(login);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://www.tiira.fi/index.php?toiminto=2", browser.getDataString());
    }

    @Test
    public void partnerLogoOpensPartnerPageAndSendsEvent() throws Exception {
        startService(false, null);
        Login login = startLogin();
        // Besides opening the partner page, the tap writes a log line under the EasyTracker tag
        // naming the advertisement and the page.
        login.findViewById(R.id.partnerImageView1).performClick();
        Intent browser = nextStarted(login);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://www.tiira.fi/kumppani.html", browser.getDataString());
        assertTrue(ShadowLog.getLogsForTag("EasyTracker").stream()
                .anyMatch(log -> log.msg.contains("advertisement") && log.msg.contains("kumppani.html")));
    }

    @Test
    public void configPicksTestServerWithBasicCredentials() throws Exception {
        // urlPos 1 in the "config" preferences selects the test server, and user1 and password1
        // supply its basic credentials; the service is started to accept exactly that pair.
        app.getSharedPreferences("config", Context.MODE_PRIVATE).edit().putInt("urlPos", 1)
                .putString("user1", "user1").putString("password1", "salasana?").commit();
        startService(false, "user1:salasana?");
        Login login = startLogin();
        // A custom config is announced with a toast, and the partner link then points at the test
        // host.
        assertEquals(text(R.string.custom_config), latestToast());
        login.findViewById(R.id.partnerImageView1).performClick();
        assertEquals("http://testi.tiira.fi/kumppani.html", nextStarted(login).getDataString());
        logIn(login, "tteikala", "sala2");
        assertEquals(SearchPageActivity.class.getName(), nextStarted(login).getComponent().getClassName());

        // Restarted to require other credentials, the service refuses the stored pair, and Login
        // reports this as a failed connection both at start and at login.
        service.stop();
        startService(false, "user2:password2");
        login = startLogin();
        assertEquals(text(R.string.connection_toast_failed), latestAlertMessage());
        logIn(login, "tteikala", "sala2");
        assertEquals(text(R.string.connection_toast_failed), latestToast());
    }
}
