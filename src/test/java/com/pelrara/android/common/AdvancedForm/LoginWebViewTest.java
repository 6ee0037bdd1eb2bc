/*
 * Drives the two login web view activities under Robolectric. AdvancedFormActivity is started with
 * a target URL, the required cookie names and a passthrough bundle; the tests put cookies in the
 * shared CookieManager, call the web view client's onPageFinished directly, and read the result
 * code and extras the activity finishes with. OAuthActivity is started with the authorization URL
 * as intent data, and its client is asked to handle a mailto link. Both activities are looked up
 * through the same web view id.
 */
package com.pelrara.android.common.AdvancedForm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.pelrara.android.common.OAuth.OAuthActivity;
import com.pelrara.android.common.resources.ResourceIds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The login web views as the app's subclasses start them: the advanced form login returns the
 * cookies the server set once all required ones are there, and the OAuth login loads the
 * authorization page and hands other links to the system.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginWebViewTest {

    static {
        // MDM loads the MaaS360 provider, whose SDK would load its native helper library; there is
        // none on the JVM.
        System.setProperty("skipLoadingUtilsHelper", "true");
    }

    /**
     * The page the form activity loads first; cookies are set and page-finished calls are made
     * against this URL.
     */
    private static final String FORM_URL = "https://login.example.com/pkmslogin.form";

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Returns the activity after setup has taken it through create, start and resume.
     */
    private AdvancedFormActivity startForm(String... requiredCookies) {
        return formController(requiredCookies).get();
    }

    /**
     * Builds the launching intent with the target URL, required cookie names and a passthrough
     * bundle whose account value is checked later in the result. The controller is returned so a
     * test can drive further lifecycle steps.
     */
    private ActivityController<AdvancedFormActivity> formController(String... requiredCookies) {
        Bundle passthrough = new Bundle();
        passthrough.putString("account", "alice");
        Intent intent = new Intent(context, AdvancedFormActivity.class)
                .putExtra(AdvancedFormActivity.TARGET_URL, FORM_URL)
                .putExtra(AdvancedFormActivity.REQUIRED_COOKIES, requiredCookies)
                .putExtra(AdvancedFormActivity.PASSTHROUGH_VALUES, passthrough);
        return Robolectric.buildActivity(AdvancedFormActivity.class, intent).setup();
    }

    private static WebView webViewOf(Activity activity) {
        // Both the form and the OAuth activity use the AdvancedFormWebView id, so the OAuth test
        // reuses this helper.
        return (WebView) activity.findViewById(ResourceIds.ViewIds.AdvancedFormWebView);
    }

    private static void pageFinished(Activity activity, String url) {
        WebView webView = webViewOf(activity);
        // Robolectric loads no real page, so onPageFinished is called by hand; the form tests show
        // this is the call after which the activity finishes once every required cookie is
        // present.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, url);
    }

    @Test
    public void formLoginReturnsTheCookiesOnceAllRequiredOnesAreSet() {
        AdvancedFormActivity activity = startForm("LtpaToken2");
        assertEquals(FORM_URL, shadowOf(webViewOf(activity)).getLastLoadedUrl());

        // The cookie is set before the page-finished call so that call can find it.
        CookieManager.getInstance().setCookie(FORM_URL, "LtpaToken2=abc123");
        pageFinished(activity, FORM_URL);

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        // Cookie names and values come back as two parallel arrays, matched index for index.
        assertArrayEquals(new String[] {"LtpaToken2"}, result.getStringArrayExtra(AdvancedFormActivity.COOKIE_NAMES));
        assertArrayEquals(new String[] {"abc123"}, result.getStringArrayExtra(AdvancedFormActivity.COOKIES_VALUES));
        assertEquals("alice", result.getBundleExtra(AdvancedFormActivity.PASSTHROUGH_VALUES).getString("account"));
    }

    @Test
    public void formLoginWaitsWhileARequiredCookieIsMissing() {
        // Two cookies are required but only JSESSIONID is set, so the page-finished call must
        // leave the activity running.
        AdvancedFormActivity activity = startForm("LtpaToken2", "JSESSIONID");

        CookieManager.getInstance().setCookie(FORM_URL, "JSESSIONID=s1");
        pageFinished(activity, FORM_URL);

        assertFalse(activity.isFinishing());
    }

    @Test
    public void formLoginStaysOnItsPageWhenTheScreenResumes() {
        ActivityController<AdvancedFormActivity> form = formController("LtpaToken2");
        WebView webView = webViewOf(form.get());
        String nextStep = "https://login.example.com/pkmslogin.form?step=otp";
        // A later step of the form is loaded; after the screen resumes, this must still be the
        // last loaded URL rather than FORM_URL.
        webView.loadUrl(nextStep);

        // The full pause, stop, restart, start, resume cycle is what leaving and returning to the
        // screen looks like to the activity.
        form.pause().stop().restart().start().resume();

        assertEquals(nextStep, shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void cancelButtonCancelsTheFormLogin() {
        AdvancedFormActivity activity = startForm("LtpaToken2");

        activity.findViewById(ResourceIds.ViewIds.cancelButton).performClick();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }

    @Test
    public void formLoginWithoutATargetIsCancelled() {
        Intent intent = new Intent(context, AdvancedFormActivity.class)
                .putExtra(AdvancedFormActivity.REQUIRED_COOKIES, new String[] {"LtpaToken2"});
        // Only create runs: with no TARGET_URL the activity is already finishing, with
        // RESULT_CANCELED, after onCreate.
        AdvancedFormActivity activity = Robolectric.buildActivity(AdvancedFormActivity.class, intent).create().get();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }

    @Test
    public void oauthLoginLoadsTheAuthorizationPageAndHandsOtherSchemesToTheSystem() {
        String authorize = "https://connections.example.com/oauth2/endpoint/connectionsProvider/authorize?client_id=app";
        // The authorization URL is passed as the intent's data, not as an extra.
        Intent intent = new Intent(context, OAuthActivity.class).setData(Uri.parse(authorize));
        OAuthActivity activity = Robolectric.buildActivity(OAuthActivity.class, intent).setup().get();
        WebView webView = webViewOf(activity);

        assertEquals(authorize, shadowOf(webView).getLastLoadedUrl());

        // The mailto link is not loaded in the web view: shouldOverrideUrlLoading returns true and
        // an ACTION_VIEW intent with the same URI is started instead.
        boolean handled = shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "mailto:help@example.com");

        assertTrue(handled);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("mailto:help@example.com", started.getDataString());
    }
}
