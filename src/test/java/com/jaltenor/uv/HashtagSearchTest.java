package com.jaltenor.uv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.jaltenor.uv.Activity.HomeActivity;
import com.jaltenor.uv.Activity.SearchdataActivity;
import com.jaltenor.uv.Activity.UserVideoActivity;
import com.jaltenor.uv.fragment.FragmentOne;
import com.jaltenor.uv.fragment.Searchfragment;
import com.jaltenor.uv.utils.Utility;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Hashtag search in the search tab, then a hashtag's videos and their player. */
public class HashtagSearchTest extends AppTestBase {

    static RecyclerView search(View tab, String keyword) {
        RecyclerView list = tab.findViewById(R.id.listview);
        RecyclerView.Adapter<?> before = list.getAdapter();
        EditText box = tab.findViewById(R.id.editTextSearch);
        box.setText(keyword);
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor("hashtags for " + keyword, () -> list.getAdapter() != before);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list;
    }

    private static SearchdataActivity hashtag(String id) {
        return Robolectric.buildActivity(SearchdataActivity.class,
                new Intent().putExtra("id", id).putExtra("hashtag", "dance")).setup().get();
    }

    @Test
    public void searchListsHashtagsAndOpensTheirVideos() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.nav_search).performClick();
        assertEquals(1, ((ViewPager) home.findViewById(R.id.viewpager)).getCurrentItem());
        View tab = null;
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof Searchfragment) tab = f.getView();
        }

        assertEquals("no match, empty list", 0, search(tab, "zzz").getAdapter().getItemCount());
        RecyclerView list = search(tab, "dan");
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(View.GONE, tab.findViewById(R.id.icon_like).getVisibility());
        assertEquals("#dance", ((TextView) list.getChildAt(0).findViewById(R.id.hashtag_name)).getText().toString());
        list = search(tab, "dance");
        list.getChildAt(0).performClick();
        Intent open = shadowOf(home).getNextStartedActivity();
        assertEquals(SearchdataActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("dance", open.getStringExtra("hashtag"));

        SearchdataActivity grid = Robolectric.buildActivity(SearchdataActivity.class, open).setup().get();
        RecyclerView videos = grid.findViewById(R.id.album_recyclerview);
        waitFor("the hashtag's videos", () -> videos.getAdapter() != null);
        assertEquals(3, videos.getAdapter().getItemCount());
        assertEquals("#dance", ((TextView) grid.findViewById(R.id.tag)).getText().toString());
        assertEquals(View.GONE, grid.findViewById(R.id.nodata).getVisibility());
        assertEquals(View.GONE, grid.findViewById(R.id.icon_like).getVisibility());
        assertEquals("no ad loads", View.GONE, grid.findViewById(R.id.adView).getVisibility());
        TextView fav = grid.findViewById(R.id.fav);
        grid.findViewById(R.id.fav_layout).performClick();
        assertEquals("Favorite", fav.getText().toString());
        grid.findViewById(R.id.fav_layout).performClick();
        assertEquals("Add to Favorites", fav.getText().toString());

        videos.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        videos.layout(0, 0, 480, 800);
        videos.getChildAt(2).performClick();
        Intent play = shadowOf(grid).getNextStartedActivity();
        assertEquals(UserVideoActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(2, play.getIntExtra("path", -1));
        UserVideoActivity player = Robolectric.buildActivity(UserVideoActivity.class, play).setup().get();
        ViewPager pages = player.findViewById(R.id.viewpager1);
        assertEquals(3, pages.getAdapter().getCount());
        assertEquals(2, pages.getCurrentItem());
        boolean playing = false;
        for (Fragment f : player.getSupportFragmentManager().getFragments()) {
            playing |= f instanceof FragmentOne && f.isResumed();
        }
        assertTrue("a FragmentOne plays the page", playing);
        player.findViewById(R.id.back).performClick();
        assertTrue(UserVideoActivity.isback && player.isFinishing());
    }

    @Test
    public void leavingTheAppBeforeTheAnswer() {
        ActivityController<HomeActivity> hub = Robolectric.buildActivity(HomeActivity.class).setup();
        hub.get().findViewById(R.id.nav_search).performClick();
        View tab = HomeFeedTest.fragment(hub.get(), Searchfragment.class).getView();
        EditText box = tab.findViewById(R.id.editTextSearch);
        box.setText("dance");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        hub.pause().stop().destroy();
        waitFor("the answer, after the screen is gone", () -> tab.findViewById(R.id.icon_like).getVisibility() == View.GONE);
    }

    @Test
    public void unknownHashtagAndNoServer() throws Exception {
        SearchdataActivity empty = hashtag("1");
        waitFor("an empty answer", () -> empty.findViewById(R.id.nodata).getVisibility() == View.VISIBLE);
        assertEquals(0, ((RecyclerView) empty.findViewById(R.id.album_recyclerview)).getAdapter().getItemCount());

        HttpServer odd = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0); // a video without its keys
        odd.createContext("/", ex -> {
            byte[] body = "{\"aweme_list\":[{\"video\":{}}]}".getBytes();
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        odd.start();
        Utility.SEARCH_HOST = "http://127.0.0.1:" + odd.getAddress().getPort();
        SearchdataActivity unreadable = hashtag("10001");
        waitFor("the unreadable list", () -> unreadable.findViewById(R.id.icon_like).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, unreadable.findViewById(R.id.nodata).getVisibility());
        odd.stop(0);

        server.close();
        SearchdataActivity failed = hashtag("10001");
        waitFor("the failure", () -> failed.findViewById(R.id.icon_like).getVisibility() == View.GONE);
        assertEquals(null, ((RecyclerView) failed.findViewById(R.id.album_recyclerview)).getAdapter());
    }
}
