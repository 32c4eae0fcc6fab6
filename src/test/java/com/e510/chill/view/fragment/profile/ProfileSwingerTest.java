/*
 * Robolectric UI test that a subscribed user who opens their own profile sees the affiliate code
 * row, and that the stored profile's code is among the texts on screen. It then checks that
 * tapping the affiliate button opens a web view whose last loaded address ends in "open/micodigo".
 * It drives the app through the ProfileJobsTest helpers in a fixed order: create the profile,
 * subscribe it, open the main activity, and tap the header's edit profile button.
 */
package com.e510.chill.view.fragment.profile;

import static com.e510.chill.AppTestSupport.waitFor;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.webkit.WebView;

import com.e510.chill.AppTestSupport;
import com.e510.chill.R;
import com.e510.chill.manager.storage.CAStorage;
import com.e510.chill.view.activity.MainActivity;
import com.e510.chill.view.fragment.chillers.ChillerDetailFragment;
import com.e510.chill.view.fragment.webview.WebViewFragment;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class ProfileSwingerTest {

    /**
     * Runs once before any test in the class, so every test here shares the one server started by
     * AppTestSupport.
     */
    @BeforeClass
    public static void startServer() {
        AppTestSupport.startServer();
    }

    @Test
    public void premiumUserOpensAffiliateBalanceFromOwnProfile() throws Exception {
        ProfileJobsTest.profile("affiliate@example.com", "affiliate");
        AppTestSupport.subscribe("affiliate@example.com", 31);
        MainActivity main = ProfileJobsTest.openMain();
        ProfileJobsTest.header(main, R.id.edit_profile_button);
        ChillerDetailFragment page = ProfileJobsTest.shown(main, ChillerDetailFragment.class);
        View affiliate = page.getView().findViewById(R.id.affiliateCodeRelativeView);
        waitFor("affiliate code", () -> affiliate.getVisibility() == View.VISIBLE);
        // Compares against the code read back from CAStorage rather than a fixed string, so the
        // check follows whatever code the stored profile holds.
        assertTrue(AppTestSupport.texts(main).contains(CAStorage.getProfile().codigoEmbajadorSubscripcion));
        ProfileJobsTest.pause();
        page.getView().findViewById(R.id.affiliateButton).performClick();
        WebViewFragment balance = ProfileJobsTest.shown(main, WebViewFragment.class);
        // The web view may not have loaded anything when the fragment appears, so this waits for a
        // non-null address; otherwise the suffix check below would call endsWith on null.
        waitFor("balance page", () -> Shadows.shadowOf((WebView) balance.getView().findViewById(R.id.webview)).getLastLoadedUrl() != null);
        assertTrue(Shadows.shadowOf((WebView) balance.getView().findViewById(R.id.webview)).getLastLoadedUrl().endsWith("open/micodigo"));
    }
}
