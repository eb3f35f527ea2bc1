/*
 * Checks the main screen's navigation drawer: pick opens the drawer without animation, fires a
 * menu item, steps the clock until the drawer has closed, and returns the next started intent
 * without consuming it. Because pick only peeks, a test that picks again consumes the earlier
 * intent first with getNextStartedActivity; otherwise the earlier intent would be returned again.
 * The main field keeps one activity across the picks of a test, and JUnit's new instance per test
 * starts it at null.
 */
package com.braredex.fh;

import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.webkit.WebView;

import org.junit.Test;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The drawer's links to other apps, and its help and privacy policy screens. */
public class DrawerTest extends AppCase {

    MainActivity main;

    /** Opens the drawer, picks the item, and checks that the drawer closed. */
    Intent pick(int item) {
        // Created on first use, so that several picks in one test act on one main screen.
        if (main == null) main = main();
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START, false);
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        // The drawer slides shut over frames: let the clock run and the drawer scroll.
        for (int frame = 0; frame < 50 && drawer.isDrawerOpen(GravityCompat.START); frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            drawer.computeScroll();
        }
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        return shadowOf(main).peekNextStartedActivity();
    }

    @Test
    public void shareMoreAppsAndRateUsSendTheirIntents() {
        Intent chooser = pick(R.id.navigation_share);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Share it with", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("id=com.braredex.fh"));

        // Consumes the share chooser, so that the next pick sees the more-apps intent.
        shadowOf(main).getNextStartedActivity();
        Intent apps = pick(R.id.navigation_moreapps);
        assertEquals(Intent.ACTION_VIEW, apps.getAction());
        assertTrue(apps.getDataString().startsWith("https://play.google.com/store/apps/developer"));
        shadowOf(main).getNextStartedActivity();
        assertEquals("market://details?id=com.braredex.fh", pick(R.id.navigation_rateus).getDataString());

        shadowOf(main).getNextStartedActivity();
        // From here, Robolectric records only intents that some installed activity resolves.
        // Nothing handles the market link, so nothing is recorded and pick returns null.
        shadowOf(app).checkActivities(true);
        assertNull(pick(R.id.navigation_rateus));
    }

    @Test
    public void feedbackMailsSupportPreferringTheMailApp() {
        // With the mail app installed, the feedback intent is aimed at that app's component, which
        // the last assert checks by package.
        installMailApp();
        Intent sent = pick(R.id.navigation_feedback);
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("support@example.com", sent.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("Feedback of File Hider v.1-1.0", sent.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).contains("Model Name : " + Build.MODEL + "\nAndroid Version : " + Build.VERSION.RELEASE));
        assertEquals("com.google.android.gm", sent.getComponent().getPackageName());
    }

    @Test
    public void helpAndPrivacyPolicyShowTheirTextAndCloseWithUp() throws Exception {
        // Pairs each drawer item with the string its screen must show.
        int[][] screens = {{R.id.navigation_help, R.string.about_string}, {R.id.navigation_privacypolicy, R.string.privacy_policy}};
        for (int[] screen : screens) {
            pick(screen[0]);
            // next consumes the intent, so the second round's pick sees only the privacy policy
            // intent.
            AboutActivity shown = next(main);
            WebView webView = shown.findViewById(R.id.webview);
            assertTrue(shadowOf(webView).getLastLoadDataWithBaseURL().data.contains(app.getString(screen[1])));
            shadowOf(shown).clickMenuItem(android.R.id.home);
            assertTrue(shown.isFinishing());
        }
    }
}
