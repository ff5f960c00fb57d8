package com.jaltenor.uv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.firebase.messaging.RemoteMessage;
import com.jaltenor.uv.Activity.HomeActivity;
import com.jaltenor.uv.Activity.LoginActivity;
import com.jaltenor.uv.Activity.UserProfileActivity;
import com.jaltenor.uv.Activity.VideoUploadActivity;
import com.jaltenor.uv.fragment.DownloadFragment;
import com.jaltenor.uv.fragment.FragmentOne;
import com.jaltenor.uv.fragment.HomeFragment;
import com.jaltenor.uv.fragment.ProfileFragment;
import com.jaltenor.uv.fragment.Searchfragment;
import com.jaltenor.uv.fragment.StorageDownloadFragement;
import com.jaltenor.uv.model.Infodata;
import com.jaltenor.uv.retrofit.ApiService;
import com.jaltenor.uv.retrofit.RestApi;
import com.jaltenor.uv.utils.MyFirebaseMessagingService;
import com.jaltenor.uv.utils.MyPreference;
import com.jaltenor.uv.view.VerticalViewPager;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** The home hub, the home feed, the video page and push notifications. */
public class HomeFeedTest extends AppTestBase {

    @Before
    public void resetStatics() {
        HomeFragment.isUpdateHome = false;
        HomeActivity.onactivity = false;
        HomeActivity.token = null;
        DownloadFragment.isUpdateLike = false;
        DownloadFragment.mUnlikedPositions.clear();
    }

    private static ProxySelector proxies;

    /** Android refuses network work on the main thread: the media URLs the app opens there. */
    static List<String> watchMainThread() {
        List<String> opened = new CopyOnWriteArrayList<>();
        proxies = ProxySelector.getDefault();
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                if (Looper.getMainLooper().isCurrentThread() && uri.getPath().startsWith("/media/")) opened.add(uri.toString());
                return proxies.select(uri);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
                proxies.connectFailed(uri, address, e);
            }
        });
        return opened;
    }

    static void unwatchMainThread() {
        if (proxies != null) ProxySelector.setDefault(proxies);
        proxies = null;
    }

    @After
    public void unwatch() {
        unwatchMainThread();
    }

    /** Signs up through LoginActivity, then marks the account signed in as the sign-in dialog does. */
    static void signUp(String name) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        signUp(login, name);
        new MyPreference(login).setSignedIn(true);
    }

    static <T extends Fragment> T fragment(FragmentActivity a, Class<T> type) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
        }
        return null;
    }

    /** The home feed's pager once its first page of videos is in. */
    static VerticalViewPager feed(HomeActivity home, int count) {
        VerticalViewPager feed = fragment(home, HomeFragment.class).getView().findViewById(R.id.viewpager1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // the feed's first load waits 100 ms
        waitFor(count + " feed pages", () -> feed.getAdapter() != null && feed.getAdapter().getCount() == count);
        return feed;
    }

    static FragmentOne page(VerticalViewPager feed, int position) {
        return (FragmentOne) feed.getAdapter().instantiateItem(feed, position);
    }

    private static int drawable(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void hubSwitchesTabsAndUploadNeedsSignIn() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ViewPager pager = home.findViewById(R.id.viewpager);
        FragmentPagerAdapter adapter = (FragmentPagerAdapter) pager.getAdapter();
        int[] tabs = {R.id.nav_search, R.id.nav_liked, R.id.nav_downloads, R.id.nav_home};
        Class<?>[] shown = {Searchfragment.class, DownloadFragment.class, StorageDownloadFragement.class, HomeFragment.class};
        for (int i = 0; i < tabs.length; i++) {
            home.findViewById(tabs[i]).performClick();
            assertSame(shown[i], adapter.getItem(pager.getCurrentItem()).getClass());
        }

        home.findViewById(R.id.upload).performClick();
        Dialog signIn = ShadowDialog.getLatestDialog();
        assertTrue(signIn.isShowing());
        assertNotNull(signIn.findViewById(R.id.cbPrivacyPolicy));
        assertNull(shadowOf(home).getNextStartedActivity());
        signIn.dismiss();
        home.findViewById(R.id.nav_profile).performClick();
        assertSame(ProfileFragment.class, adapter.getItem(pager.getCurrentItem()).getClass());
        assertTrue(ShadowDialog.getLatestDialog() != signIn && ShadowDialog.getLatestDialog().isShowing());

        signUp("Ava");
        home.findViewById(R.id.upload).performClick();
        IntentForResult upload = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(3, upload.requestCode);
        assertEquals(VideoUploadActivity.class.getName(), upload.intent.getComponent().getClassName());
    }

    @Test
    public void feedPagesRefreshAndErrors() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        VerticalViewPager feed = feed(home, 5);
        int port = server.port();
        server.close(); // the network drops as the next page is asked for
        feed.setCurrentItem(2); // 3 left: the next page
        waitFor("the failed page", () -> "fail".equals(ShadowToast.getTextOfLatestToast()));
        server = StubServer.start(port);
        feed.setCurrentItem(3); // asked for again
        feed(home, 7);

        HomeFragment homeFragment = fragment(home, HomeFragment.class);
        SwipeRefreshLayout swipe = homeFragment.getView().findViewById(R.id.swipe_refresh_layout);
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        assertSame(homeFragment, listener.get(swipe));
        signUp(Robolectric.buildActivity(LoginActivity.class).setup().get(), "Zed"); // another user posts
        RestApi.getClient().create(ApiService.class).uploadVideo(text(MyPreference.getUserId(home)), text(MyPreference.getUserToken(home)),
                text("Zed's clip"), media("file_video", "clip_02.mp4"), media("file_thumbnail", "thumb_02.png")).execute();
        swipe.setRefreshing(true);
        homeFragment.onRefresh();
        feed(home, 5);
        waitFor("spinner stops", () -> !swipe.isRefreshing());
        assertEquals(0, feed.getCurrentItem());
        assertEquals("@Zed", ((TextView) page(feed, 0).getView().findViewById(R.id.username)).getText().toString());

        // A stale token: status 0 and its msg.
        MyPreference.setSignUpData(home, "Ava", "ava@example.com", "secret123", "", "1", "", "stale");
        Robolectric.buildActivity(HomeActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        waitFor("status 0 toast", () -> "Invalid user".equals(ShadowToast.getTextOfLatestToast()));

        // No network when the feed opens: nothing is asked for.
        shadowOf((ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE)).clearAllNetworks();
        HomeActivity offline = Robolectric.buildActivity(HomeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertNull(((ViewPager) fragment(offline, HomeFragment.class).getView().findViewById(R.id.viewpager1)).getAdapter());
    }

    @Test
    public void videoPageLikeDownloadShareAndAvatar() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        VerticalViewPager feed = feed(home, 5);
        FragmentOne first = page(feed, 0);
        ImageView like = first.getView().findViewById(R.id.iv_like);
        like.performClick();
        assertEquals("Please login", ShadowToast.getTextOfLatestToast());

        signUp("Ava");
        ConnectivityManager cm = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        like.performClick();
        assertEquals("No Internet Connection", ShadowToast.getTextOfLatestToast());
        shadowOf(cm).setActiveNetworkInfo(network);

        like.performClick();
        waitFor("liked", () -> DownloadFragment.isUpdateLike);
        assertEquals(R.drawable.ic_like_fill, drawable(like));
        DownloadFragment.isUpdateLike = false;
        like.performClick();
        waitFor("unliked", () -> DownloadFragment.isUpdateLike);
        assertEquals(R.drawable.ic_like, drawable(like));
        MyPreference.setSignUpData(home, "Ava", "ava@example.com", "secret123", "", MyPreference.getUserId(home), "", "stale");
        DownloadFragment.isUpdateLike = false;
        like.performClick();
        assertEquals(R.drawable.ic_like_fill, drawable(like));
        waitFor("status 0 puts the icon back", () -> drawable(like) == R.drawable.ic_like);
        assertFalse(DownloadFragment.isUpdateLike);

        File saved = new File(Environment.getExternalStorageDirectory(), "UV Video Status/Sunday pancakes.mp4");
        first.getView().findViewById(R.id.download).performClick();
        waitFor("download", () -> HomeActivity.onactivity);
        assertTrue(saved.length() > 0);
        first.getView().findViewById(R.id.download).performClick();
        assertEquals("File already download", ShadowToast.getTextOfLatestToast());
        first.getView().findViewById(R.id.share).performClick();
        assertShared(shadowOf(home).getNextStartedActivity(), "Sunday%20pancakes.mp4");

        HomeActivity.onactivity = false;
        page(feed, 1).getView().findViewById(R.id.share).performClick();
        waitFor("download before share", () -> HomeActivity.onactivity);
        assertShared(shadowOf(home).getNextStartedActivity(), "City%20lights.mp4");

        first.getView().findViewById(R.id.user_profile).performClick();
        Intent profile = shadowOf(home).getNextStartedActivity();
        assertEquals(UserProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals("Sunday pancakes", ((Infodata) profile.getSerializableExtra("list")).getMusictitle());
        assertEquals(server.baseUrl() + "media/avatar_maya.png", ((Infodata) profile.getSerializableExtra("list")).getUserImage());
    }

    private static void assertShared(Intent chooser, String fileName) {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("video/*", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
        Uri stream = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.jaltenor.uv.provider", stream.getAuthority());
        assertTrue(stream.toString(), stream.toString().endsWith("/UV%20Video%20Status/" + fileName));
    }

    @Test
    public void videoNamedAfterItsFileDownloadsOnceOffTheMainThreadThenRotates() throws Exception {
        signUp(Robolectric.buildActivity(LoginActivity.class).setup().get(), "Zed");
        Context app = RuntimeEnvironment.getApplication();
        RestApi.getClient().create(ApiService.class).uploadVideo(text(MyPreference.getUserId(app)), text(MyPreference.getUserToken(app)),
                text("Beach day.mp4"), media("file_video", "clip_02.mp4"), media("file_thumbnail", "thumb_02.png")).execute();
        ActivityController<HomeActivity> hub = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = hub.get();
        FragmentOne first = page(feed(home, 5), 0);
        List<String> onMainThread = watchMainThread();
        first.getView().findViewById(R.id.share).performClick();
        waitFor("download before share", () -> HomeActivity.onactivity);
        assertShared(shadowOf(home).getNextStartedActivity(), "Beach%20day.mp4");
        first.getView().findViewById(R.id.download).performClick();
        assertEquals("File already download", ShadowToast.getTextOfLatestToast());
        assertEquals(List.of(), onMainThread);

        hub.recreate(); // the screen turns
        home = hub.get();
        VerticalViewPager feed = feed(home, 5);
        assertEquals("@Zed", ((TextView) page(feed, 0).getView().findViewById(R.id.username)).getText().toString());
        feed.setCurrentItem(1);
        assertEquals("@Maya", ((TextView) page(feed, 1).getView().findViewById(R.id.username)).getText().toString());
        home.findViewById(R.id.nav_search).performClick();
        home.findViewById(R.id.nav_home).performClick();
    }

    @Test
    public void pushMessageShowsNotificationOpeningHome() {
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        service.onNewToken("device-token-1");
        assertEquals("device-token-1", HomeActivity.token);

        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        service.onMessageReceived(new RemoteMessage.Builder("app@fcm.googleapis.com")
                .addData("title", "Bad").addData("body", "x").addData("noti_type", "1").addData("data", "not json").build());
        service.onMessageReceived(new RemoteMessage.Builder("app@fcm.googleapis.com").addData("noti_type", "1").addData("data", "{}").build());
        service.onMessageReceived(new RemoteMessage.Builder("app@fcm.googleapis.com").addData("title", "No type").addData("data", "{}").build());
        assertEquals(0, shadowOf(manager).size());
        service.onMessageReceived(new RemoteMessage.Builder("app@fcm.googleapis.com")
                .addData("title", "New video").addData("body", "Maya posted Cat nap")
                .addData("noti_type", "1").addData("data", "{\"video_auto_id\":\"6\"}").build());
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("New video", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Maya posted Cat nap", notification.extras.getString(Notification.EXTRA_TEXT));
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(HomeActivity.class.getName(), open.getComponent().getClassName());
    }
}
