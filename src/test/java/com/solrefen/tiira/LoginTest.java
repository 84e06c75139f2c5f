package com.solrefen.tiira;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginTest extends ServiceTestBase {

    @Test
    public void startShowsVersionAndPartnerLogo() throws Exception {
        startService(false, null);
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        idle();
        assertEquals("1.0", ((TextView) login.findViewById(R.id.versionTextViewId)).getText().toString());
        ImageView partner = (ImageView) login.findViewById(R.id.partnerImageView1);
        assertEquals(View.VISIBLE, partner.getVisibility());
    }
}
