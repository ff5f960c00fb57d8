/*
 * Opens UserProfileActivity from a video page's avatar and checks the name, handle, bio, counts,
 * uploads grid, follow toggle and share dialog it shows. Pages are reached three ways: from the
 * home feed, from the trending grid through MainActivity, and from a hashtag search through
 * SearchdataActivity and UserVideoActivity. avatar finds the page on show, taps its avatar and
 * builds the profile activity from the intent that starts. uploads then finds the profile's
 * uploads tab, and a tap there reopens a video in UserVideoActivity.
 */
package com.jaltenor.uv;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.jaltenor.uv.Activity.HomeActivity;
import com.jaltenor.uv.Activity.MainActivity;
import com.jaltenor.uv.Activity.SearchdataActivity;
import com.jaltenor.uv.Activity.UserProfileActivity;
import com.jaltenor.uv.Activity.UserVideoActivity;
import com.jaltenor.uv.fragment.FragmentOne;
import com.jaltenor.uv.fragment.HomeFragment;
import com.jaltenor.uv.fragment.MyUploadFragment;
import com.jaltenor.uv.fragment.Searchfragment;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** Another user's profile, opened from a video page's avatar. */
public class UserProfileTest extends AppTestBase {

    private static String text(android.app.Activity a, int id) {
        // Fails with ClassCastException if the id is not a TextView, and with NullPointerException
        // if the view is not on the screen.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Taps the avatar of the page on show (the home feed's pages are its own) and opens the profile it asks for. */
    private static UserProfileActivity avatar(android.app.Activity host) {
        // A HomeFragment is replaced by its child fragments, since the feed pages live there; any
        // other top-level fragment is checked itself. Only a resumed FragmentOne counts as the
        // page on show, and if none matches, nothing is clicked and no intent is found.
        for (Fragment f : ((androidx.fragment.app.FragmentActivity) host).getSupportFragmentManager().getFragments()) {
            for (Fragment page : f instanceof HomeFragment ? f.getChildFragmentManager().getFragments() : List.of(f)) {
                if (page instanceof FragmentOne && page.isResumed()) page.getView().findViewById(R.id.user_profile).performClick();
            }
        }
        Intent open = shadowOf(host).getNextStartedActivity();
        assertEquals(UserProfileActivity.class.getName(), open.getComponent().getClassName());
        return Robolectric.buildActivity(UserProfileActivity.class, open).setup().get();
    }

    /** The profile's uploads tab (MyUploadFragment). */
    private static View uploads(UserProfileActivity profile) {
        // Gives null when the profile holds no MyUploadFragment; if there were several, the last
        // one listed wins.
        View tab = null;
        for (Fragment f : profile.getSupportFragmentManager().getFragments()) {
            if (f instanceof MyUploadFragment) tab = f.getView();
        }
        return tab;
    }

    @Test
    public void profilesOfHomeAndTrendingAuthors() {
        // Signed out, a home-feed video by Maya: the feed server doesn't know her (404), so the counts stay 0.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Idles 100 ms so the fragments added during setup are present before they are searched.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // The last HomeFragment among the activity's fragments is kept; its view holds both the
        // home pager and the trending grid.
        HomeFragment feed = null;
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof HomeFragment) feed = (HomeFragment) f;
        }
        View feedView = feed.getView();
        waitFor("the home feed", () -> ((androidx.viewpager.widget.ViewPager) feedView.findViewById(R.id.viewpager1)).getAdapter() != null);
        UserProfileActivity maya = avatar(home);
        assertEquals("Maya", text(maya, R.id.username));
        assertEquals("- No bio -", text(maya, R.id.bio));
        View uploads = uploads(maya);
        RecyclerView grid = uploads.findViewById(R.id.album_recyclerview);
        waitFor("her uploads", () -> grid.getAdapter() != null);
        // Her 4 uploads come back even though her counts do not, and the empty-list text stays
        // hidden.
        assertEquals(4, grid.getAdapter().getItemCount());
        assertEquals(View.GONE, uploads.findViewById(R.id.no_video).getVisibility());
        assertEquals("0", text(maya, R.id.fans));

        // A trending video by Tomo (grid, then its full-screen page): his counts come from the feed server.
        feed.loadTrendingFeed();
        RecyclerView trending = feedView.findViewById(R.id.album_recyclerview);
        waitFor("the trending grid", () -> trending.getAdapter() != null && trending.getChildCount() > 0);
        // Tomo's video is 5 places from the end of the list; for example, a list of 6 gives
        // position 1.
        int tomo = trending.getAdapter().getItemCount() - 5;
        trending.scrollToPosition(tomo);
        trending.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        // Scrolling only asks for the position; the layout pass that follows is what binds a
        // holder for it.
        trending.layout(0, 0, 480, 800);
        trending.findViewHolderForAdapterPosition(tomo).itemView.performClick();
        MainActivity page = Robolectric.buildActivity(MainActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        UserProfileActivity profile = avatar(page);
        assertEquals("Tomo", text(profile, R.id.username));
        assertEquals("tomo.cooks", text(profile, R.id.txt_user));
        assertEquals("Quick recipes, slow music", text(profile, R.id.bio));
        // Name, handle and bio are there at once, but the counts arrive later, so the wait runs
        // until fans is no longer "0". Counts of a thousand or more are shown with one decimal and
        // a K.
        waitFor("his counts", () -> !text(profile, R.id.fans).equals("0"));
        assertEquals("95", text(profile, R.id.following));
        assertEquals("8.4K", text(profile, R.id.fans));
        assertEquals("5.8K", text(profile, R.id.like));

        profile.findViewById(R.id.follow_btn).performClick();
        // The label changes at the click itself with no wait, and a second click sets it back.
        assertEquals("Following", text(profile, R.id.follow_btn_txt));
        profile.findViewById(R.id.follow_btn).performClick();
        assertEquals("Follow", text(profile, R.id.follow_btn_txt));

        profile.findViewById(R.id.more).performClick();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Share profile?", ((TextView) ask.findViewById(android.R.id.message)).getText().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the dialog's click handler start the chooser before the started intent is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent chooser = shadowOf(profile).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps an ACTION_SEND intent in EXTRA_INTENT, the profile being shared.
        assertEquals(Intent.ACTION_SEND, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
    }

    @Test
    public void feedServerAuthorFromAHashtagListsTheirPosts() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.nav_search).performClick();
        View tab = null;
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof Searchfragment) tab = f.getView();
        }
        // HashtagSearchTest.search types "art" in the search tab; the first result is tapped,
        // which opens SearchdataActivity.
        HashtagSearchTest.search(tab, "art").getChildAt(0).performClick();
        SearchdataActivity art = Robolectric.buildActivity(SearchdataActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        RecyclerView videos = art.findViewById(R.id.album_recyclerview);
        waitFor("the hashtag's videos", () -> videos.getAdapter() != null);
        videos.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        // Laid out so that getChildAt(0) has a first video to click.
        videos.layout(0, 0, 480, 800);
        videos.getChildAt(0).performClick();
        UserVideoActivity page = Robolectric.buildActivity(UserVideoActivity.class, shadowOf(art).getNextStartedActivity()).setup().get();
        assertEquals("@river.sketches", text(page, R.id.username));

        UserProfileActivity river = avatar(page);
        assertEquals("River", text(river, R.id.username));
        assertEquals("river.sketches", text(river, R.id.txt_user));
        assertEquals("Drawing something every day", text(river, R.id.bio));
        waitFor("her counts", () -> !text(river, R.id.fans).equals("0"));
        assertEquals("15.2K", text(river, R.id.fans));
        assertEquals("6.3K", text(river, R.id.like));
        View posts = uploads(river);
        RecyclerView grid = posts.findViewById(R.id.album_recyclerview);
        // Her posts list has 3 entries, and the empty-list text stays hidden.
        waitFor("her posts", () -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == 3);
        assertEquals(View.GONE, posts.findViewById(R.id.no_video).getVisibility());
        grid.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 480, 800);
        // Tapping the second post opens the player on page 1 of all 3 posts rather than on a
        // single video.
        grid.getChildAt(1).performClick();
        Intent play = shadowOf(river).getNextStartedActivity();
        assertEquals(UserVideoActivity.class.getName(), play.getComponent().getClassName());
        UserVideoActivity player = Robolectric.buildActivity(UserVideoActivity.class, play).setup().get();
        androidx.viewpager.widget.ViewPager pages = player.findViewById(R.id.viewpager1);
        assertEquals(3, pages.getAdapter().getCount());
        assertEquals(1, pages.getCurrentItem());
        assertEquals("@river.sketches", text(player, R.id.username));
    }
}
