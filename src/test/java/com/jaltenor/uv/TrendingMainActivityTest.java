/*
 * Drives HomeActivity's trending grid and the MainActivity that a grid cell opens. The test covers
 * toggling likes on grid cells, the extras a cell click sends, a pull back to the backend feed,
 * MainActivity's reload and refresh, its search overlay, and its bottom bar both signed out and
 * signed in. Lists and pagers are measured and laid out by hand so that view holders and child
 * pages exist to be found and clicked. The fragment lookup and feed waits come from HomeFeedTest
 * helpers.
 */
package com.jaltenor.uv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.jaltenor.uv.Activity.HomeActivity;
import com.jaltenor.uv.Activity.LoginActivity;
import com.jaltenor.uv.Activity.MainActivity;
import com.jaltenor.uv.Activity.VideoUploadActivity;
import com.jaltenor.uv.fragment.FragmentOne;
import com.jaltenor.uv.fragment.HomeFragment;
import com.jaltenor.uv.fragment.ProfileFragment;
import com.jaltenor.uv.fragment.Searchfragment;
import com.jaltenor.uv.model.Infodata;
import com.jaltenor.uv.utils.Utility;
import com.jaltenor.uv.view.VerticalViewPager;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The trending grid, then MainActivity's full-screen pages and its bottom bar. */
public class TrendingMainActivityTest extends AppTestBase {

    @Before
    public void resetStatics() {
        // These statics outlive any one activity, so they are set back before each test to keep a
        // value left by an earlier test from steering this one.
        MainActivity.homepage = true;
        MainActivity.frag = false;
        FragmentOne.nextfrag = false;
    }

    private static void layout(View v) {
        // An exact 480x800 pass followed by layout is what makes a RecyclerView or pager attach
        // its children. Without it, getChildAt and findViewHolderForAdapterPosition have nothing
        // to return.
        v.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 480, 800);
    }

    private static Dialog signInDialog(MainActivity main, int button) {
        // Signed out, these bottom-bar buttons show a dialog instead of acting. ShadowDialog keeps
        // the most recent dialog shown, and the assert checks that it is still open before callers
        // click inside it.
        main.findViewById(button).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    @Test
    public void trendingGridOpensPagesAndBottomBarWorks() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        HomeFragment feed = HomeFeedTest.fragment(home, HomeFragment.class);
        // own keeps the home pager with its 5 backend pages, so the grid's refresh later in the
        // test can be shown to bring those pages back.
        ViewPager own = HomeFeedTest.feed(home, 5);
        home.findViewById(R.id.nav_home).performClick(); // home again on the home tab: the trending grid
        RecyclerView grid = feed.getView().findViewById(R.id.album_recyclerview);
        // A grid adapter only means the list has arrived; layout follows so that its cells exist.
        waitFor("the trending grid", () -> grid.getAdapter() != null);
        layout(feed.getView()); // the home pager reads the same list
        assertEquals(View.VISIBLE, grid.getVisibility());
        assertEquals("a page of 6 trending videos", 6, grid.getAdapter().getItemCount());
        Runnable oneRow = () -> { // one row on screen: cells are reused for the rows below
            grid.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(240, View.MeasureSpec.EXACTLY));
            grid.layout(0, 0, 480, 240);
        };
        // The one-row measure is run again after every click so the grid rebinds the row whose
        // like state just changed.
        oneRow.run();
        // Traced: the first 0 and then 1 find like_btn visible and tap it, liking both. The second
        // 0 finds like_btn hidden and taps icon_like, unliking it. -1 is not a position but a
        // checkpoint: it asserts that row 0 shows like_btn again and row 1 still shows icon_like,
        // then scrolls to the end so rows 4 and 5 get holders and are liked.
        for (int item : new int[]{0, 1, 0, -1, 4, 5}) { // like two videos, unlike the first by its liked icon, then the last row
            if (item < 0) {
                assertEquals(View.VISIBLE, grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.like_btn).getVisibility());
                assertEquals(View.VISIBLE, grid.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.icon_like).getVisibility());
                grid.scrollToPosition(5);
            } else {
                View row = grid.findViewHolderForAdapterPosition(item).itemView;
                // Whichever of the two buttons is visible is tapped, so the same line likes an
                // unliked row and unlikes a liked one.
                row.findViewById(row.findViewById(R.id.like_btn).getVisibility() == View.VISIBLE ? R.id.like_btn : R.id.icon_like).performClick();
            }
            oneRow.run();
        }
        assertEquals(View.VISIBLE, grid.findViewHolderForAdapterPosition(4).itemView.findViewById(R.id.icon_like).getVisibility());
        assertEquals(View.VISIBLE, grid.findViewHolderForAdapterPosition(5).itemView.findViewById(R.id.icon_like).getVisibility());
        grid.scrollToPosition(3);
        // After the scroll, a full-height layout is needed before row 3 has a holder to click.
        layout(grid);
        grid.findViewHolderForAdapterPosition(3).itemView.performClick();
        Intent open = shadowOf(home).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        // The clicked position travels as "path", and the whole list as the serializable
        // "ARRAYLIST" in the "BUNDLE" extra. Item 3 of that list is the clicked video.
        assertEquals(3, open.getIntExtra("path", -1));
        ArrayList<?> list = (ArrayList<?>) open.getBundleExtra("BUNDLE").getSerializable("ARRAYLIST");
        assertEquals("ada.moves", ((Infodata) list.get(3)).getUniqid());
        assertTrue(((Infodata) list.get(3)).getVidthumb().startsWith(Utility.FEED_HOST + "/media/cover_"));

        feed.onRefresh(); // a pull on the grid: the backend feed again
        // The grid being GONE while the saved pager shows 5 pages again means the refresh replaced
        // the trending list with the backend feed.
        waitFor("the backend feed", () -> grid.getVisibility() == View.GONE && own.getAdapter().getCount() == 5);
        assertEquals("@Maya", ((TextView) HomeFeedTest.page((VerticalViewPager) own, 0).getView().findViewById(R.id.username)).getText().toString());

        // The controller is kept so the same MainActivity can be stopped and restarted after
        // sign-up.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, open).setup();
        MainActivity main = controller.get();
        RecyclerView pages = main.findViewById(R.id.viewpager1);
        assertEquals(6, pages.getAdapter().getItemCount());
        layout(pages);
        // Here viewpager1 is a RecyclerView. Its first visible position must equal the "path"
        // extra of 3, so the screen opens on the clicked video.
        assertEquals(3, ((LinearLayoutManager) pages.getLayoutManager()).findFirstVisibleItemPosition());
        TextView author = pages.getChildAt(0).findViewById(R.id.username);
        assertEquals("@ada.moves", author.getText().toString());

        main.findViewById(R.id.home).performClick();
        pages.scrollBy(0, 10); // the pager may move while the list reloads
        layout(pages);
        waitFor("the trending list again", () -> pages.getAdapter().getItemCount() == 6);
        assertEquals(View.GONE, main.findViewById(R.id.icon_like).getVisibility());
        SwipeRefreshLayout swipe = main.findViewById(R.id.swipe_refresh_layout);
        // The spinner is started by hand so the wait can see onRefresh stop it. before holds the
        // old adapter, so the wait also proves that a new adapter replaced it.
        swipe.setRefreshing(true);
        RecyclerView.Adapter<?> before = pages.getAdapter();
        main.onRefresh();
        waitFor("reloaded, the spinner stops", () -> pages.getAdapter() != before && !swipe.isRefreshing());
        assertEquals(6, pages.getAdapter().getItemCount());

        main.findViewById(R.id.search).performClick();
        // The click only queues the fragment transaction; executing it now lets findFragmentById
        // see the search fragment.
        main.getSupportFragmentManager().executePendingTransactions();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.framlayout) instanceof Searchfragment);
        assertEquals("in the screen's own container, not a page's", main.findViewById(R.id.swipe_refresh_layout).getParent(),
                ((View) main.getSupportFragmentManager().findFragmentById(R.id.framlayout).getView().getParent()).getParent());
        assertEquals(View.VISIBLE, main.findViewById(R.id.framlayout).getVisibility());
        // The fragment container and the swipe layout switch visibility as a pair, and tapping
        // home switches them back.
        assertEquals(View.GONE, main.findViewById(R.id.swipe_refresh_layout).getVisibility());
        main.findViewById(R.id.home).performClick();
        assertEquals(View.GONE, main.findViewById(R.id.framlayout).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.swipe_refresh_layout).getVisibility());

        // Signed out: upload and profile ask to sign in; its "login" link opens the sign-up screen.
        Dialog dialog = signInDialog(main, R.id.upload);
        // Close dismisses the dialog and starts nothing, which is why the profile dialog below is
        // a separate dialog.
        dialog.findViewById(R.id.close).performClick();
        assertFalse(dialog.isShowing());
        signInDialog(main, R.id.profile).findViewById(R.id.login).performClick();
        Intent login = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        LoginActivity signUp = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
        signUp(signUp, "Nia");
        // The activity is paused, stopped, restarted and resumed, as when coming back from the
        // sign-up screen, so the checks below run against a MainActivity that has been through
        // restart and resume after sign-up.
        controller.pause().stop().restart().resume();

        // Signed in: upload opens the upload screen for result 3, profile shows the profile.
        main.findViewById(R.id.upload).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult upload = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(VideoUploadActivity.class.getName(), upload.intent.getComponent().getClassName());
        // Only request code 3 passes; a start for result with any other code fails here.
        assertEquals(3, upload.requestCode);
        main.findViewById(R.id.profile).performClick();
        main.getSupportFragmentManager().executePendingTransactions();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.framlayout) instanceof ProfileFragment);
    }
}
