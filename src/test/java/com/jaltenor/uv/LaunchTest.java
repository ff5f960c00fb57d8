/*
 * Drives the splash screen on Robolectric's paused main looper. With permissions granted, a first
 * launch starts the privacy-consent screen after about two seconds, and once consent is given a
 * later launch starts the home screen. The consent screen moves on only when its checkbox is
 * ticked. A denial of either requested permission keeps the splash screen open and starts nothing.
 */
package com.jaltenor.uv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.CheckBox;

import com.jaltenor.uv.Activity.HomeActivity;
import com.jaltenor.uv.Activity.PrivacyPolicyActivity;
import com.jaltenor.uv.Activity.SplshScreenActivity;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The splash screen's permission gate and the privacy consent. */
public class LaunchTest extends AppTestBase {

    /**
     * Builds a fresh splash and advances the clock 1900 ms, asserting nothing has started yet. It
     * then advances 200 ms more (2100 ms in all) and returns the intent started, which pins the
     * delay between 1.9 s and 2.1 s.
     */
    private Intent launchAndWait() {
        SplshScreenActivity splash = Robolectric.buildActivity(SplshScreenActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertNull("waits 2 s", shadowOf(splash).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void grantedLaunchOpensConsentFirstThenHome() {
        // No consent is stored on a first launch, so the splash routes to the consent screen
        // rather than home.
        assertEquals(PrivacyPolicyActivity.class.getName(), launchAndWait().getComponent().getClassName());

        PrivacyPolicyActivity consent = Robolectric.buildActivity(PrivacyPolicyActivity.class).setup().get();
        consent.findViewById(R.id.tvPrivacyPolicy).performClick();
        assertEquals(consent.getString(R.string.privacy_policy_link), shadowOf(consent).getNextStartedActivity().getDataString());
        // With the box unticked, Next only shows the consent toast and starts nothing.
        consent.findViewById(R.id.btnNext).performClick();
        assertEquals("By continuing, you must have to agree to the UV Video Status's Privacy Policy",
                ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(consent).getNextStartedActivity());

        ((CheckBox) consent.findViewById(R.id.cbPrivacyPolicy)).setChecked(true);
        // Once ticked, Next starts home and finishes the consent screen, so Back cannot return to
        // it.
        consent.findViewById(R.id.btnNext).performClick();
        assertEquals(HomeActivity.class.getName(), shadowOf(consent).getNextStartedActivity().getComponent().getClassName());
        assertTrue(consent.isFinishing());

        // The consent is remembered, so a brand-new splash now skips the consent screen and goes
        // straight to home.
        assertEquals(HomeActivity.class.getName(), launchAndWait().getComponent().getClassName());
    }

    @Test
    public void deniedPermissionsStayOnSplash() {
        // Both permissions start out denied, so the splash asks for them on start. The loop then
        // reports storage as denied and then granted, with camera denied both times.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        for (int storage : new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED}) { // camera denied
            SplshScreenActivity splash = Robolectric.buildActivity(SplshScreenActivity.class).setup().get();
            // Both permissions are asked for in a single request.
            assertEquals(2, shadowOf(splash).getLastRequestedPermission().requestedPermissions.length);
            // Drains the started-activity queue so the null check below sees only what starts
            // after the result.
            shadowOf(splash).getNextStartedActivity(); // the permission dialog
            splash.onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA},
                    new int[]{storage, PackageManager.PERMISSION_DENIED});
            // Three seconds is well past the two-second delay, so any delayed navigation would
            // already have been started.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            assertNull(shadowOf(splash).getNextStartedActivity());
            assertTrue(!splash.isFinishing());
        }
    }
}
