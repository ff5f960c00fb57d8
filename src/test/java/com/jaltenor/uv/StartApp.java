/*
 * Walks the app from its launcher activity, one screen at a time, and prints the visible text of
 * each screen. It starts a StubServer, points RestApi.BASE_URL and both Utility hosts at it, and
 * grants the storage and camera permissions before any activity is built. The loop in start builds
 * each activity from the intent the previous one started. print and collect then flatten each
 * screen's view tree into one line of text.
 */
package com.jaltenor.uv;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.jaltenor.uv.Activity.HomeActivity;
import com.jaltenor.uv.Activity.SplshScreenActivity;
import com.jaltenor.uv.retrofit.RestApi;
import com.jaltenor.uv.utils.Utility;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/**
 * The README's start command: runs the app from its launcher under Robolectric against the stub
 * server and prints what each screen shows. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        // The port the server actually listens on is read back through server.port() rather than
        // assumed from the argument, and try-with-resources closes the server however the walk
        // ends.
        try (StubServer server = StubServer.start(0)) {
            RestApi.BASE_URL = server.baseUrl();
            Utility.FEED_HOST = Utility.SEARCH_HOST = "http://127.0.0.1:" + server.port();
            System.out.println("Stub server: " + server.baseUrl());
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                    Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);

            Activity screen = Robolectric.buildActivity(SplshScreenActivity.class).setup().get();
            print(screen);
            while (screen != null) {
                // Two simulated seconds on the main looper let work posted or delayed by the
                // current screen run before its started activity is checked.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
                Intent next = shadowOf(screen).getNextStartedActivity();
                // When the current screen has started nothing, the walk stops there, and that
                // screen is the one checked for HomeActivity below.
                if (next == null) {
                    break;
                }
                // The class is loaded from the started intent's component name, and the intent
                // itself is passed in so the new screen gets its extras. asSubclass throws
                // ClassCastException for a class that is not an Activity.
                screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
                print(screen);
                // findViewById gives null on screens without this checkbox, so only the consent
                // screen is ticked. Clicking Next there starts the activity that the next pass
                // picks up.
                CheckBox consent = screen.findViewById(R.id.cbPrivacyPolicy);
                if (consent != null) {
                    System.out.println("  (ticks the privacy box and presses Next)");
                    consent.setChecked(true);
                    screen.findViewById(R.id.btnNext).performClick();
                }
            }
            if (screen instanceof HomeActivity) {
                ViewPager feed = screen.findViewById(R.id.viewpager1);
                // Polls at most 100 times, 50 ms apart (about 5 s in all), until the pager has an
                // adapter with at least one page. The loop also ends at the limit, so the count
                // printed below may be 0.
                for (int i = 0; i < 100 && (feed.getAdapter() == null || feed.getAdapter().getCount() == 0); i++) {
                    Thread.sleep(50);
                    shadowOf(Looper.getMainLooper()).idle();
                }
                int count = feed.getAdapter() == null ? 0 : feed.getAdapter().getCount();
                System.out.println("Home feed: " + count + " videos in the first page");
                print(screen);
            }
        }
    }

    /**
     * Prints the activity's simple class name as a header, then every non-empty visible text, in
     * depth-first order from the decor view, joined with " | ".
     */
    private static void print(Activity screen) {
        List<String> texts = new ArrayList<>();
        collect(screen.getWindow().getDecorView(), texts);
        System.out.println("== " + screen.getClass().getSimpleName() + " ==");
        System.out.println("  " + String.join(" | ", texts));
    }

    private static void collect(View view, List<String> texts) {
        // isShown is false if this view or any ancestor is not visible, so a hidden branch is
        // skipped whole.
        if (!view.isShown()) {
            return;
        }
        // Buttons and other TextView subclasses are collected too; empty texts are dropped so no
        // blank entries appear between separators.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
