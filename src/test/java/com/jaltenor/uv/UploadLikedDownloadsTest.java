/*
 * Runs three flows through HomeActivity's tabs. The first uploads a video in VideoUploadActivity
 * past its refusals; the second likes videos into the liked tab and unlikes one from
 * OfflineVideoActivity; the third lists a downloaded file in the downloads tab and plays it in
 * DownloadvideoActivity. State crosses screens through the static flags reset in @Before and
 * through what MyPreference stores. Each second screen is built by hand from the intent the hub
 * started, with the hub paused while it is in front and resumed afterwards.
 */
package com.jaltenor.uv;

import static com.jaltenor.uv.HomeFeedTest.feed;
import static com.jaltenor.uv.HomeFeedTest.fragment;
import static com.jaltenor.uv.HomeFeedTest.page;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.recyclerview.widget.RecyclerView;

import com.jaltenor.uv.Activity.DownloadvideoActivity;
import com.jaltenor.uv.Activity.HomeActivity;
import com.jaltenor.uv.Activity.OfflineVideoActivity;
import com.jaltenor.uv.Activity.VideoUploadActivity;
import com.jaltenor.uv.fragment.DownloadFragment;
import com.jaltenor.uv.fragment.DownloadOfflineFragment;
import com.jaltenor.uv.fragment.HomeFragment;
import com.jaltenor.uv.fragment.OfflineFragment;
import com.jaltenor.uv.fragment.StorageDownloadFragement;
import com.jaltenor.uv.utils.MyPreference;
import com.jaltenor.uv.view.VerticalViewPager;
import com.potyvideo.library.AndExoPlayerView;

import java.io.File;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

/** Upload a video, liked videos, downloaded videos. */
public class UploadLikedDownloadsTest extends AppTestBase {

    @Before
    public void resetStatics() {
        // Each test waits on one of these flags turning true or the list emptying, so they start
        // false and empty to keep an earlier test's value from satisfying a wait at once.
        HomeFragment.isUpdateHome = false;
        HomeActivity.onactivity = false;
        DownloadFragment.isUpdateLike = false;
        DownloadFragment.mUnlikedPositions.clear();
    }

    private static void tap(RecyclerView grid, int position) {
        // One 100 ms frame on the main looper gives the grid a layout pass. The wait then covers a
        // position that is not yet laid out, for which findViewHolderForAdapterPosition returns
        // null.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // a frame lays the grid out
        waitFor("grid laid out", () -> grid.findViewHolderForAdapterPosition(position) != null);
        grid.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    @Test
    public void uploadRefusalsThenTheVideoIsInTheFeed() {
        // Signing up before the hub is built means home starts signed in, so upload opens the
        // upload screen instead of a sign-in dialog.
        HomeFeedTest.signUp("Ava");
        ActivityController<HomeActivity> hub = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = hub.get();
        feed(home, 5);
        home.findViewById(R.id.upload).performClick();
        IntentForResult opened = shadowOf(home).getNextStartedActivityForResult();
        // The hub is paused for as long as the upload screen is in front and resumed only after
        // that screen finishes.
        hub.pause();
        VideoUploadActivity upload = Robolectric.buildActivity(VideoUploadActivity.class, opened.intent).setup().get();
        TextView title = upload.findViewById(R.id.video_title);
        // Refusals come in order: with no title, the title field gets an error; with a title but
        // no video, a toast asks for one.
        upload.findViewById(R.id.btn_upload).performClick();
        assertEquals("Enter a title", title.getError().toString());
        title.setText("Beach day");
        upload.findViewById(R.id.btn_upload).performClick();
        assertEquals("Choose a video", ShadowToast.getTextOfLatestToast());

        upload.findViewById(R.id.choose_video).performClick();
        IntentForResult pick = shadowOf(upload).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        Uri picked = Uri.parse("content://media/external/video/media/42");
        // The picked content URI is served the bytes of clip_03.mp4 from the test resources.
        shadowOf(upload.getContentResolver()).registerInputStream(picked, getClass().getResourceAsStream("/stubserver/media/clip_03.mp4"));
        // A frame at time 1 is registered for cacheDir/upload.mp4, the path the thumbnail is
        // expected to be read from.
        ShadowMediaMetadataRetriever.addFrame(new File(upload.getCacheDir(), "upload.mp4").getPath(), 1,
                Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        // Feeds the picker's answer back as RESULT_OK with the picked URI as data, as if a video
        // had been chosen.
        shadowOf(upload).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
        assertNotNull(((ImageView) upload.findViewById(R.id.thumbnail)).getDrawable());

        // The real token is kept so it can be put back. Sign-up data is rewritten with "stale" as
        // the token, so the server answers status 0 and the screen stays open with isUpdateHome
        // still false.
        String token = MyPreference.getUserToken(upload);
        MyPreference.setSignUpData(upload, "Ava", "ava@example.com", "secret123", "", MyPreference.getUserId(upload), "", "stale");
        upload.findViewById(R.id.btn_upload).performClick();
        waitFor("status 0 msg", () -> "Invalid user".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(upload.isFinishing() || HomeFragment.isUpdateHome);
        // With the saved token restored, the same upload succeeds, and the screen finishes with
        // RESULT_OK.
        MyPreference.setSignUpData(upload, "Ava", "ava@example.com", "secret123", "", MyPreference.getUserId(upload), "", token);
        upload.findViewById(R.id.btn_upload).performClick();
        waitFor("upload", upload::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(upload).getResultCode());

        hub.resume();
        VerticalViewPager feed = feed(home, 5); // page 1 again, in place of the pages shown
        assertEquals(0, feed.getCurrentItem());
        assertEquals("@Ava", ((TextView) page(feed, 0).getView().findViewById(R.id.username)).getText().toString());
    }

    @Test
    public void likedVideoListedThenUnlikedInThePlayerAndGone() {
        HomeFeedTest.signUp("Ava");
        ActivityController<HomeActivity> hub = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = hub.get();
        // The liked tab's view is taken before the tab is first shown, so none and grid stay valid
        // across every tab switch below.
        View liked = fragment(home, DownloadFragment.class).getView();
        TextView none = liked.findViewById(R.id.no_video);
        home.findViewById(R.id.nav_liked).performClick();
        waitFor("empty list", () -> none.getVisibility() == View.VISIBLE);
        assertEquals("No Liked Videos", none.getText().toString());
        home.findViewById(R.id.nav_home).performClick();

        VerticalViewPager feed = feed(home, 5);
        page(feed, 0).getView().findViewById(R.id.iv_like).performClick();
        waitFor("liked", () -> DownloadFragment.isUpdateLike);
        // Cleared between the two likes so that the second wait observes the second like, not the
        // first one.
        DownloadFragment.isUpdateLike = false;
        page(feed, 1).getView().findViewById(R.id.iv_like).performClick(); // City lights, listed first
        waitFor("liked", () -> DownloadFragment.isUpdateLike);
        home.findViewById(R.id.nav_liked).performClick(); // the tab shows the likes at once
        RecyclerView grid = liked.findViewById(R.id.album_recyclerview);
        waitFor("two liked videos", () -> grid.getAdapter().getItemCount() == 2);
        assertEquals(View.GONE, none.getVisibility());
        tap(grid, 0);
        Intent opened = shadowOf(home).getNextStartedActivity();
        assertEquals(OfflineVideoActivity.class.getName(), opened.getComponent().getClassName());

        hub.pause();
        OfflineVideoActivity player = Robolectric.buildActivity(OfflineVideoActivity.class, opened).setup().get();
        View playing = fragment(player, OfflineFragment.class).getView();
        AndExoPlayerView video = playing.findViewById(R.id.video_player_1);
        // The first liked entry must play clip_07.mp4, the media of the video liked second.
        assertTrue(video.getPlayer().getCurrentMediaItem().localConfiguration.uri.toString().endsWith("/media/clip_07.mp4"));
        // The like button in the player unlikes the video, and that alone makes the player finish.
        playing.findViewById(R.id.iv_like).performClick();
        waitFor("unliked, the player closes", player::isFinishing);
        hub.resume();
        // After the hub resumes, one entry is left, and mUnlikedPositions has to be empty again.
        waitFor("gone", () -> grid.getAdapter().getItemCount() == 1);
        assertTrue(DownloadFragment.mUnlikedPositions.isEmpty());

        home.findViewById(R.id.nav_home).performClick();
        MyPreference.clear(home); // log out, as Settings does
        home.findViewById(R.id.nav_liked).performClick();
        // After the preferences are cleared, the tab must list nothing from the old account and
        // show the empty text again.
        waitFor("nothing of the old account", () -> grid.getAdapter().getItemCount() == 0 && none.getVisibility() == View.VISIBLE);
    }

    @Test
    public void downloadedFileListedAndPlayed() throws Exception {
        // No sign-up here; the download flow runs signed out.
        ActivityController<HomeActivity> hub = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = hub.get();
        View downloads = fragment(home, StorageDownloadFragement.class).getView();
        TextView none = downloads.findViewById(R.id.no_video);
        home.findViewById(R.id.nav_downloads).performClick();
        waitFor("no downloads", () -> none.getVisibility() == View.VISIBLE);
        assertEquals("No Downloaded Videos", none.getText().toString());
        home.findViewById(R.id.nav_home).performClick();

        page(feed(home, 5), 0).getView().findViewById(R.id.download).performClick();
        // HomeActivity.onactivity turning true is the signal that the download finished.
        waitFor("download", () -> HomeActivity.onactivity);
        // Downloads land in the "UV Video Status" folder on external storage, which is where this
        // test creates and deletes files.
        File folder = new File(Environment.getExternalStorageDirectory(), "UV Video Status");
        assertTrue(new File(folder, "notes.txt").createNewFile()); // not a video: not listed
        home.findViewById(R.id.nav_downloads).performClick(); // listed at once
        RecyclerView grid = downloads.findViewById(R.id.album_recyclerview);
        // Exactly one entry, even though the folder now holds the downloaded video and notes.txt.
        waitFor("one file", () -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == 1);
        assertEquals(View.GONE, none.getVisibility());
        tap(grid, 0);
        Intent opened = shadowOf(home).getNextStartedActivity();
        assertEquals(DownloadvideoActivity.class.getName(), opened.getComponent().getClassName());

        ActivityController<DownloadvideoActivity> player = Robolectric.buildActivity(DownloadvideoActivity.class, opened).setup();
        VideoView video = fragment(player.get(), DownloadOfflineFragment.class).getView().findViewById(R.id.video_player);
        // The downloaded file is named after the video's title, and the player is given its full
        // path and set to START.
        assertEquals(new File(folder, "Sunday pancakes.mp4").getPath(), shadowOf(video).getVideoPath());
        assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());
        player.recreate(); // the phone turned: the page plays the same file
        video = fragment(player.get(), DownloadOfflineFragment.class).getView().findViewById(R.id.video_player);
        assertEquals(new File(folder, "Sunday pancakes.mp4").getPath(), shadowOf(video).getVideoPath());

        // Deleting the file and leaving and re-entering the tab must re-list the folder, leaving
        // zero entries and the empty text.
        assertTrue(new File(folder, "Sunday pancakes.mp4").delete());
        home.findViewById(R.id.nav_home).performClick();
        home.findViewById(R.id.nav_downloads).performClick();
        waitFor("the deleted file gone", () -> grid.getAdapter().getItemCount() == 0 && none.getVisibility() == View.VISIBLE);
    }
}
