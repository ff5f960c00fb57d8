/*
 * Exercises the signed-in profile flows against the test server. Helpers sign a user up through
 * the API, with bodies encrypted by CryptLib, store the account in MyPreference as the app does,
 * and upload clips. Each test then builds a new HomeActivity so the profile tab reads that state.
 * The first test pages through the uploads grid and opens the offline player to check download,
 * share and like. The second checks a title that already ends in .mp4 and rotation. The third
 * walks edit profile, picture pick and log out from Settings.
 */
package com.jaltenor.uv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.jaltenor.uv.Activity.EditProfileActivity;
import com.jaltenor.uv.Activity.HomeActivity;
import com.jaltenor.uv.Activity.OfflineVideoActivity;
import com.jaltenor.uv.Activity.SettingActivity;
import com.jaltenor.uv.fragment.DownloadFragment;
import com.jaltenor.uv.fragment.MyUploadFragment;
import com.jaltenor.uv.fragment.OfflineFragment;
import com.jaltenor.uv.fragment.ProfileFragment;
import com.jaltenor.uv.retrofit.ApiService;
import com.jaltenor.uv.retrofit.RestApi;
import com.jaltenor.uv.security.CryptLib;
import com.jaltenor.uv.utils.MyPreference;
import com.potyvideo.library.AndExoPlayerView;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import retrofit2.Call;

/** Own profile, My uploads, the uploaded-video player, Edit profile and Settings. */
public class ProfileTest extends AppTestBase {
    /**
     * Used both to encrypt request bodies and to decrypt every reply, so it must match the key the
     * server uses.
     */
    private static final String KEY = "YOUR_ENCRYPTION_KEY";
    private final Context ctx = RuntimeEnvironment.getApplication();
    private CryptLib crypt;
    private ApiService api;

    @Before
    public void reset() throws Exception {
        crypt = new CryptLib();
        api = RestApi.getClient().create(ApiService.class);
        // The list is static and outlives each test instance. The like check asserts its exact
        // contents, so it is emptied first.
        DownloadFragment.mUnlikedPositions.clear();
    }

    @After
    public void unwatch() {
        // Stops any main-thread watch a test started, even when that test failed, so the next test
        // starts unwatched.
        HomeFeedTest.unwatchMainThread();
    }

    private JSONObject call(Call<ResponseBody> call) throws Exception {
        // Runs the request synchronously on the test thread, then decrypts the ciphertext reply
        // body and parses it as JSON.
        return new JSONObject(crypt.decryptCipherTextWithRandomIV(call.execute().body().string(), KEY));
    }

    /** A user created on the stub, stored and signed in as the app does. */
    private JSONObject signedInUser() throws Exception {
        String body = new JSONObject().put("email", "ann@example.com").put("password", "ann12345").put("display_name", "Ann").toString();
        JSONObject info = call(api.getSignUp(text(crypt.encryptPlainTextWithRandomIV(body, KEY)))).getJSONObject("info");
        // Stores the picture, id and token the server returned. Signing in is a separate step
        // because storing sign-up data alone leaves the user signed out, as SignUpSignInTest
        // checks.
        MyPreference.setSignUpData(ctx, "Ann", "ann@example.com", "ann12345", info.getString("profile_pic"),
                info.getString("user_id"), "", info.getString("user_token"));
        new MyPreference(ctx).setSignedIn(true);
        return info;
    }

    private void upload(JSONObject user, int videos) throws Exception {
        // Titles run from "Clip 1" to "Clip n", all with the same video and thumbnail, so videos =
        // 11 gives Clip 1 through Clip 11.
        for (int i = 1; i <= videos; i++) {
            call(api.uploadVideo(text(user.getString("user_id")), text(user.getString("user_token")), text("Clip " + i),
                    media("file_video", "clip_01.mp4"), media("file_thumbnail", "thumb_01.png")));
        }
    }

    private static ProfileFragment profile(HomeActivity home) {
        // Returns the first ProfileFragment among the activity's top-level fragments, or fails the
        // test.
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof ProfileFragment) return (ProfileFragment) f;
        }
        throw new AssertionError("no profile tab");
    }

    /** The My uploads page the profile shows now. */
    private static View uploads(HomeActivity home) {
        List<Fragment> pages = profile(home).getChildFragmentManager().getFragments();
        // The last child fragment is taken as the page now shown, and it must be the uploads page.
        Fragment page = pages.get(pages.size() - 1);
        assertTrue(page instanceof MyUploadFragment);
        return page.getView();
    }

    private static int gridCount(View page) {
        RecyclerView grid = page.findViewById(R.id.album_recyclerview);
        // The adapter stays null until the first reply arrives, so it counts as 0 and lets waitFor
        // keep polling.
        return grid.getAdapter() == null ? 0 : grid.getAdapter().getItemCount();
    }

    @Test
    public void profileShowsAccountAndUploadsGridThatOpensThePlayer() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        View tab = profile(home).getView();
        // Signed out, the tab shows the login prompt and hides the account.
        assertEquals(View.VISIBLE, tab.findViewById(R.id.login).getVisibility());
        assertEquals(View.GONE, tab.findViewById(R.id.profile_layout).getVisibility());
        home.findViewById(R.id.nav_profile).performClick();
        assertTrue("signed out: the sign-in dialog", ShadowDialog.getLatestDialog().isShowing());

        JSONObject me = signedInUser();
        // Rebuilt because the signed-in state is read when the activity is built.
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        View empty = uploads(home);
        // The uploads load asynchronously, so the empty state is awaited rather than asserted at
        // once.
        waitFor("no video views", () -> empty.findViewById(R.id.no_video).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, empty.findViewById(R.id.iv_no_data).getVisibility());

        upload(me, 11);
        // Rebuilt again so the tab loads the eleven new uploads.
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        tab = profile(home).getView();
        assertEquals(View.VISIBLE, tab.findViewById(R.id.profile_layout).getVisibility());
        assertEquals(View.GONE, tab.findViewById(R.id.login).getVisibility());
        assertEquals("Ann", ((TextView) tab.findViewById(R.id.username)).getText().toString());
        assertEquals("ann@example.com", ((TextView) tab.findViewById(R.id.txt_user)).getText().toString());
        View page = uploads(home);
        // Pages hold five items, so the eleven uploads arrive as 5, then 10, then 11, each new
        // page loaded by scrolling to the bottom.
        waitFor("first page", () -> gridCount(page) == 5);
        assertEquals(View.GONE, page.findViewById(R.id.no_video).getVisibility());
        NestedScrollView scroll = page.findViewById(R.id.nestedScrollView);
        // 100000 px is past any content, so the scroll clamps at the bottom and triggers the next
        // page.
        scroll.scrollTo(0, 100000);
        waitFor("next page", () -> gridCount(page) == 10);
        scroll.scrollTo(0, 100000);
        waitFor("last page", () -> gridCount(page) == 11);

        RecyclerView grid = page.findViewById(R.id.album_recyclerview);
        // The grid lists newest first: position 0 is Clip 11 and position 1 is Clip 10. The intent
        // carries the position 1 as "path", and the saved file below is Clip 10.
        grid.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent open = shadowOf(home).getNextStartedActivity();
        assertEquals(OfflineVideoActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(1, open.getIntExtra("path", -1));

        OfflineVideoActivity player = Robolectric.buildActivity(OfflineVideoActivity.class, open).setup().get();
        View shown = null;
        // The player holds several fragments, and the resumed one is the page on screen.
        for (Fragment f : player.getSupportFragmentManager().getFragments()) {
            if (f.isResumed()) shown = f.getView();
        }
        // The download is saved in the app's folder as the title plus ".mp4".
        File saved = new File(Environment.getExternalStorageDirectory(), "UV Video Status/Clip 10.mp4");
        shown.findViewById(R.id.download).performClick();
        waitFor("download", () -> saved.length() > 0);
        shown.findViewById(R.id.share).performClick();
        // Share starts a chooser, and the ACTION_SEND intent sits inside it as EXTRA_INTENT. Its
        // stream URI encodes the space as %20.
        waitFor("share", () -> shadowOf(player).peekNextStartedActivity() != null);
        Intent share = shadowOf(player).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith("Clip%2010.mp4"));

        // A like records position 1 in the static list and finishes the player once the server
        // answers. The server's liked list then starts with Clip 10.
        shown.findViewById(R.id.iv_like).performClick();
        waitFor("like answered", player::isFinishing);
        assertEquals(List.of(1), DownloadFragment.mUnlikedPositions);
        String body = new JSONObject().put("user_id", me.getString("user_id")).put("user_token", me.getString("user_token")).toString();
        JSONArray liked = call(api.getLikeVideo(text(crypt.encryptPlainTextWithRandomIV(body, KEY)))).getJSONArray("info");
        assertEquals("Clip 10", liked.getJSONObject(0).getString("video_title"));
    }

    @Test
    public void videoNamedAfterItsFileDownloadsOnceOffTheMainThreadThenRotates() throws Exception {
        JSONObject me = signedInUser();
        // The title already ends in ".mp4", so the file must be named "Beach day.mp4" and not get
        // a second extension.
        call(api.uploadVideo(text(me.getString("user_id")), text(me.getString("user_token")), text("Beach day.mp4"),
                media("file_video", "clip_01.mp4"), media("file_thumbnail", "thumb_01.png")));
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        View page = uploads(home);
        waitFor("the upload", () -> gridCount(page) == 1);
        ((RecyclerView) page.findViewById(R.id.album_recyclerview)).findViewHolderForAdapterPosition(0).itemView.performClick();
        ActivityController<OfflineVideoActivity> player = Robolectric.buildActivity(OfflineVideoActivity.class, shadowOf(home).getNextStartedActivity()).setup();
        View shown = HomeFeedTest.fragment(player.get(), OfflineFragment.class).getView();
        // From here on nothing may be reported by HomeFeedTest.watchMainThread. The check below
        // expects an empty list, matching the test's claim that the download runs off the main
        // thread.
        List<String> onMainThread = HomeFeedTest.watchMainThread();
        // Share is tapped before any download, so it must fetch the file first and only then start
        // the chooser.
        shown.findViewById(R.id.share).performClick();
        waitFor("download before share", () -> shadowOf(player.get()).peekNextStartedActivity() != null);
        Intent share = shadowOf(player.get()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("video/*", share.getType());
        assertTrue(share.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith("/Beach%20day.mp4"));
        shown.findViewById(R.id.download).performClick();
        // The file exists after the share, so a second download only toasts.
        assertEquals("File already download", ShadowToast.getTextOfLatestToast());
        assertEquals(List.of(), onMainThread);

        // Rebuilt as on rotation. The new fragment must point its player at the server's media URL
        // for the first upload and keep Share visible.
        player.recreate(); // the screen turns
        View again = HomeFeedTest.fragment(player.get(), OfflineFragment.class).getView();
        AndExoPlayerView video = again.findViewById(R.id.video_player_1);
        assertTrue(video.getPlayer().getCurrentMediaItem().localConfiguration.uri.toString().endsWith("/media/upload_1.mp4"));
        assertEquals(View.VISIBLE, again.findViewById(R.id.share).getVisibility());
    }

    @Test
    public void editProfileThenLogOut() throws Exception {
        signedInUser();
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = controller.get();
        // Signed in, the profile button switches to the tab instead of opening the sign-in dialog.
        home.findViewById(R.id.nav_profile).performClick();
        View tab = profile(home).getView();
        // Edit profile is started for a result, and that result is what refreshes the tab later.
        tab.findViewById(R.id.follow_btn_txt).performClick();
        Intent open = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(EditProfileActivity.class.getName(), open.getComponent().getClassName());
        EditProfileActivity edit = Robolectric.buildActivity(EditProfileActivity.class, open).setup().get();
        EditText name = edit.findViewById(R.id.edit_name), email = edit.findViewById(R.id.edit_email);
        assertEquals("Ann", name.getText().toString());

        // A single space counts as empty, so the name is checked after trimming.
        name.setText(" ");
        edit.findViewById(R.id.btn_save).performClick();
        assertEquals("Name can't be empty", String.valueOf(name.getError()));
        name.setText("Ann B");
        // This email belongs to another account on the server. The refusal toasts, keeps the
        // screen open and leaves the stored email as it was.
        email.setText("maya@example.com");
        edit.findViewById(R.id.btn_save).performClick();
        waitFor("status 0", () -> "Email already registered".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(edit.isFinishing());
        assertEquals("ann@example.com", MyPreference.getemail(ctx));

        // Tapping the picture asks for content. The test answers with a file URI to a temporary
        // copy of a bundled image, and the stored picture becomes the server's path for the
        // upload.
        edit.findViewById(R.id.user_profile).performClick();
        Intent pick = shadowOf(edit).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        File picture = File.createTempFile("pic", ".png");
        try (InputStream in = getClass().getResourceAsStream("/stubserver/media/avatar_ada.png")) {
            Files.write(picture.toPath(), in.readAllBytes());
        }
        shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        waitFor("picture stored", () -> MyPreference.getpic(ctx).endsWith("/media/upload_1.jpg"));

        // With a free email the save succeeds, stores both new values and finishes the screen.
        email.setText("annb@example.com");
        edit.findViewById(R.id.btn_save).performClick();
        waitFor("saved", edit::isFinishing);
        assertEquals("Ann B", MyPreference.getname(ctx));
        assertEquals("annb@example.com", MyPreference.getemail(ctx));
        // Delivering the result to home is what refreshes the tab's labels from the stored values.
        shadowOf(home).receiveResult(open, Activity.RESULT_OK, null);
        assertEquals("Ann B", ((TextView) tab.findViewById(R.id.username)).getText().toString());
        assertEquals("annb@example.com", ((TextView) tab.findViewById(R.id.txt_user)).getText().toString());

        tab.findViewById(R.id.more).performClick();
        Intent settings = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(SettingActivity.class.getName(), settings.getComponent().getClassName());
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class, settings).setup().get();
        // Log out clears the stored token and finishes Settings.
        setting.findViewById(R.id.logout).performClick();
        assertTrue(setting.isFinishing());
        assertEquals("", MyPreference.getUserToken(ctx));
        // The result is delivered while paused and the tab is read after resume, the same order a
        // real return from Settings takes.
        controller.pause();
        shadowOf(home).receiveResult(settings, Activity.RESULT_OK, null);
        controller.resume();
        assertEquals(View.VISIBLE, tab.findViewById(R.id.login).getVisibility());
        assertEquals(View.GONE, tab.findViewById(R.id.profile_layout).getVisibility());
        assertEquals("", ((TextView) tab.findViewById(R.id.txt_user)).getText().toString());
    }
}
