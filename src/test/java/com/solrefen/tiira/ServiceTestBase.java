package com.solrefen.tiira;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import org.junit.After;
import org.junit.Before;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import service.ObservationService;

/** Runs each test against a fresh observation service stand-in, with Play services installed. */
public abstract class ServiceTestBase {
    ObservationService service;

    @Before
    public void installPlayServicesAndRunTasksInline() {
        PackageInfo gms = new PackageInfo();
        gms.packageName = "com.google.android.gms";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(gms);
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void stopService() {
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
}
