/*
 * Shows a vertically paged video feed, a bottom navigation bar, and a sign-in dialog that gates
 * the upload and profile screens. The initial list arrives as a serialized extra, and a paging
 * RecyclerView shows one FragmentOne per Infodata item. loadTrendingFeed fetches JSON with
 * AsyncHttpClient, GenerateResponse hands the body to setData, and setData appends parsed items
 * and either notifies or rebuilds the adapter. The scroll listener requests the next page when the
 * last item shows, using isLastPageSwiped, next and isnextbound as shared guards. The navigation
 * taps, the dialog and the sign-in results all write public static flags and call dataUpdated so
 * that registered listeners can react.
 */
package com.jaltenor.uv.Activity;

import android.app.Activity;
import android.app.ActivityOptions;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.airbnb.lottie.LottieAnimationView;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.github.ybq.android.spinkit.SpinKitView;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.textfield.TextInputEditText;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.lsjwzh.widget.recyclerviewpager.FragmentStatePagerAdapter;
import com.lsjwzh.widget.recyclerviewpager.RecyclerViewPager;
import com.jaltenor.uv.R;
import com.jaltenor.uv.utils.Utility;
import com.jaltenor.uv.fragment.FragmentOne;
import com.jaltenor.uv.fragment.ProfileFragment;
import com.jaltenor.uv.fragment.Searchfragment;
import com.jaltenor.uv.model.Infodata;
import com.jaltenor.uv.utils.MyPreference;
import com.jaltenor.uv.view.VerticalViewPager;
import com.volokh.danylo.video_player_manager.manager.VideoPlayerManager;
import com.volokh.danylo.video_player_manager.meta.MetaData;
import com.volokh.danylo.video_player_manager.ui.VideoPlayerView;
import com.volokh.danylo.visibility_utils.scroll_utils.ItemsPositionGetter;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click and pull-to-refresh listener, so the tab taps go to onClick and the swipe
 * gesture goes to onRefresh.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener ,SwipeRefreshLayout.OnRefreshListener{
    /**
     * These public static flags are process-wide rather than per instance, and any class may read
     * or write them, so their values outlive this activity.
     */
    public static boolean homepage=true;
    public static boolean isWindowFocused = false;
    public static boolean isAppWentToBg = false;
    public static boolean isBackPressed = false;
    public static GoogleSignInAccount alreadyloggedAccount;
    public static boolean isVisible = false;
    /**
     * This request code marks a Google sign-in result in onActivityResult; every other request
     * code, including the 3 used for upload, is forwarded to the Facebook callback manager.
     */
    private static final int RC_SIGN_IN = 7;
    private static  final String TAG="msg";
    GoogleSignInClient mGoogleSignInClient;
    LinearLayout home, search, upload, profile;
    ImageView home1, search1, upload1, profile1, i1;
    ViewPager viewPager;
    public static EditText searchView;
    public ProgressBar progressBar4;
    int pos;
    SpinKitView spinKitView;
    private RecyclerViewPager mRecyclerView;
    private FragmentStatePagerAdapter fragmentStatePagerAdapter;
    private File file;
    private boolean mIsLoading;
    /**
     * Backing list for every adapter here. getItemCount and getItem read this field directly, so
     * assigning a new list only shows up after notifyDataSetChanged or a new adapter.
     */
    private ArrayList<Infodata> infodataArrayList = new ArrayList<>();
    private ItemsPositionGetter mItemsPositionGetter;
    private int position;
    /**
     * next makes setData clear isLastPageSwiped after a page loads. isnextbound makes setData
     * notify the existing adapter instead of building a new one.
     */
    private boolean next=false,isnextbound;
    private int mScrollState = RecyclerView.SCROLL_STATE_IDLE;
    private TextView gether, searchtxt,uploadtxt,home_txt;
    public static boolean isfragment=false;
    private TextView usetxt;
    TextView t1;
    private FrameLayout frameLayout;
    private LinearLayout botttom_layout;
    public static String personName;
    String ts;
    public static boolean userfeed;
    private Infodata infodata;
    private MyPreference myPreference;
    private String url;
    /**
     * Blocks repeat page loads. It is set when the end of the list is reached and cleared in
     * setData once the next page's items are added.
     */
    private boolean isLastPageSwiped;
    TabLayout.Tab tab;
    private String response;
    private Handler handler;
    public static String personEmail;
    private TabLayout tabLayout;
    private TextView check_internet;
    TextView no_internet;
    /**
     * While this stays true, loadTrendingFeed shows the icon_like animation as a loading
     * indicator; onCreate sets it to false when a network is available.
     */
    boolean refresh=true;
    private SwipeRefreshLayout swipe_refresh_layout;
    /**
     * Alternates the home tab between two behaviours: a tap with this false reloads the feed and
     * sets it, and a tap with it true only clears it.
     */
    private boolean oneclick=false;
    private LottieAnimationView icon_like;
    private int pStatus = 0;
    private CallbackManager callbackManager;
    Dialog dialog = null;
    private ImageView back;
    private ImageView more;
    public boolean isback=false;
    OnNewsItemSelectedListener item;
    ArrayList<Infodata> newlist = new ArrayList<>();
    String packageName = null, appname = null, appIcon = null, appBanner = null, description = null;
    public static boolean frag;
    Animation aniRotate ;

    private LinearLayoutManager mlayout;
    public static boolean detach = false;
    /**
     * Listeners notified by dataUpdated. Access goes through synchronized methods on this
     * activity.
     */
    private List<DataUpdateListener> mListeners;
    VerticalViewPager mPager;
    Fragment activeFragment;
    int[] name = {1, 2, 3};
    int[] color = {R.color.colorAccent, R.color.colorPrimary, R.color.colorPrimaryDark};
    final static int NUMBER_OF_PAGES = 3;
    String main_url;
    /**
     * Builds the fullscreen window, reads the launch extras and wires the views. The feed is not
     * fetched here; it shows the list passed in the intent.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window feature must be requested before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().  setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Replaces the thread policy with one that permits everything, so StrictMode does not flag
        // disk or network work done on the main thread.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);

        }
        setContentView(R.layout.activity_main);
        check_internet=findViewById(R.id.check_internet);
        // The launching intent must carry a "BUNDLE" bundle holding an "ARRAYLIST" Infodata list;
        // without it getBundleExtra returns null and this line throws.
        infodataArrayList = (ArrayList<Infodata>) getIntent().getBundleExtra("BUNDLE").getSerializable("ARRAYLIST");
        // Index of the item to open first, defaulting to 0; init scrolls the pager to it.
        position = getIntent().getIntExtra("path", 0);

        Log.d("Constraints", "onClick1: " + infodataArrayList.size() + "///" + position);
       init();
        // Only decides the offline banner and the refresh flag; any network counts as online,
        // whether or not it reaches the feed host.
        if(isNetworkAvailable(MainActivity.this)){
            refresh=false;

        }
        else{
            check_internet.setVisibility(View.VISIBLE);
        }


    }

    private void init() {
        back = findViewById(R.id.back);
        more = findViewById(R.id.more);
        no_internet = findViewById(R.id.no_internet);
        viewPager = findViewById(R.id.viewpager);
        progressBar4 = findViewById(R.id.progressBar);
        handler = new Handler();
        gether = findViewById(R.id.gether);
        mListeners = new ArrayList<DataUpdateListener>();
        myPreference = new MyPreference(this);
        // Refers to the same view id as viewPager, so both fields hold the same view.
        mPager = findViewById(R.id.viewpager);
        icon_like=findViewById(R.id.icon_like);
        // The sign-in client asks for the account's email, which handleSignInResult later copies
        // into personEmail.
        mGoogleSignInClient = GoogleSignIn.getClient(this,
                new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                        .requestEmail()
                        .build());
        botttom_layout = findViewById(R.id.botttom_layout);
        frameLayout = findViewById(R.id.framlayout);
        home = findViewById(R.id.home);
        search = findViewById(R.id.search);
        upload = findViewById(R.id.upload);
        profile = findViewById(R.id.profile);
        home1 = findViewById(R.id.home1);
        search1 = findViewById(R.id.search1);
        upload1 = findViewById(R.id.upload1);
        profile1 = findViewById(R.id.profile1);
        home_txt = findViewById(R.id.home_txt);
        searchtxt = findViewById(R.id.searchtxt);
        uploadtxt = findViewById(R.id.uploadtxt);
        usetxt = findViewById(R.id.usetxt);
        home.setOnClickListener(this);
        search.setOnClickListener(this);
        upload.setOnClickListener(this);
        profile.setOnClickListener(this);
        // This must exist before showVideoOption registers the login callback and before
        // onActivityResult forwards non-Google results to it.
        callbackManager = CallbackManager.Factory.create();
    mRecyclerView =  findViewById(R.id.viewpager1);
        swipe_refresh_layout = findViewById(R.id.swipe_refresh_layout);
        swipe_refresh_layout.setOnRefreshListener(this);
    mlayout=new LinearLayoutManager(this,LinearLayoutManager.VERTICAL, false);
        // Paging parameters passed to the RecyclerViewPager library for snapping and flinging
        // between the vertical pages.
        mRecyclerView.setTriggerOffset(0.15f);
        mRecyclerView.setFlingFactor(0.25f);
        mRecyclerView.setLayoutManager(mlayout);
        Log.d(TAG, "init: "+infodataArrayList.size());
        // Each position gets a fresh FragmentOne built from the list item at that index, and
        // getItemCount reads the live list size. The playback hooks below only log.
        fragmentStatePagerAdapter = new FragmentStatePagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int pos, Fragment.SavedState savedState) {
                FragmentOne frag=new FragmentOne(infodataArrayList.get(pos));
                frag.setActivity(MainActivity.this);
                return frag;
            }

            @Override
            public void onDestroyItem(int pos, Fragment fragment) {
                Log.d(TAG, "setActive:444 ");
            }

            @Override
            public int getItemCount() {
                return infodataArrayList.size();
            }

            @Override
            public void setActive(View rootView, int position) {
                Log.d(TAG, "setActive: "+position);
            }

            @Override
            public void deactivate(View rootView, int position) {
                Log.d(TAG, "setActive1231: "+position);
            }

            @Override
            public void stopPlayback(VideoPlayerManager videoPlayerManager) {
                Log.d(TAG, "setActive888: ");
            }

            @Override
            public void playNewVideo(MetaData currentItemMetaData, VideoPlayerView player, VideoPlayerManager<MetaData> videoPlayerManager) {
                Log.d(TAG, "setActive9999: ");

            }
        };
        mRecyclerView.setAdapter(fragmentStatePagerAdapter);
        // Opens the pager on the index passed as "path", not on item 0.
        mRecyclerView.scrollToPosition(position);
// Pagination trigger. With 6 items, first visible 5 and 1 child, 5+1 >= 6 and the last visible
// index 5 equals size-1, so the next page is requested once.
mRecyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        int lastvisibleitemposition = layoutManager.findLastVisibleItemPosition();
        int visibleItemCount = mlayout.getChildCount();
        int totalItemCount = mlayout.getItemCount();
        int firstVisibleItemPosition = mlayout.findFirstVisibleItemPosition();
        //check whether user scrolled downwards and last of recycleview is reached
        if ((firstVisibleItemPosition + visibleItemCount >= totalItemCount)
                && lastvisibleitemposition==infodataArrayList.size()-1 && !isLastPageSwiped)
        {
            // The flags are set before the request so that further scroll events do nothing until
            // setData clears isLastPageSwiped.
            isLastPageSwiped=true;
            isnextbound=true;
            next=true;
            loadTrendingFeed();

        }}

    @Override
    public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
    }
});


// Registered listener whose callback does nothing.
mRecyclerView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {

                @Override
                public void onLayoutChange(View view, int i, int i1, int i2, int i3, int i4, int i5, int i6, int i7) {
                }
            });
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    /**
     * Register and unregister are synchronized with dataUpdated, so the listener list is not
     * changed while another thread is notifying through these methods.
     */
    public synchronized void registerDataUpdateListener(DataUpdateListener dataUpdateListener) {
        mListeners.add(dataUpdateListener);

    }

    public synchronized void unregisterDataUpdateListener(DataUpdateListener dataUpdateListener) {
         mListeners.remove(dataUpdateListener);

    }

    /**
     * Iterates the list directly, so a listener must not register or unregister from inside
     * onDataUpdate, or the iterator throws ConcurrentModificationException.
     */
    public synchronized void dataUpdated() {
          for (DataUpdateListener listener : mListeners) {
             listener.onDataUpdate();
            }

    }
    @Override
    public void onClick(View v) {
        // Each tab sets homepage, frag and FragmentOne.nextfrag before calling dataUpdated, so
        // listeners see the new state when they are notified.
        switch (v.getId()) {
            case R.id.home:
                homepage=true;
                // Example: after a search tap sets oneclick, a home tap only clears it and shows
                // the feed again; a second home tap then spins the icon and reloads.
                if (oneclick) {
                    oneclick=false;
                } else {
                    home1.setImageResource(R.drawable.ic_reset);
                    home1.setColorFilter(Color.WHITE);
                    aniRotate = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.clockwise);
                    home1.startAnimation(aniRotate);
                    // The list is replaced and the adapter notified first, so the pager empties
                    // before the new page is appended by setData.
                    infodataArrayList=new ArrayList<>();
                    fragmentStatePagerAdapter.notifyDataSetChanged();
                    loadTrendingFeed();
                    oneclick=true;
                }
                swipe_refresh_layout.setVisibility(View.VISIBLE);

                frag=false;
                uodateUifalse();
                dataUpdated();
                break;

            case R.id.search:
                homepage=false;
                oneclick=true;
                profile1.setColorFilter(getResources().getColor(R.color.dark_grey));
                usetxt.setTextColor(getResources().getColor(R.color.dark_grey));
                search1.setColorFilter(Color.BLACK);
                searchtxt.setTextColor(Color.BLACK);
                FragmentOne.nextfrag=false;
                frag=true;
                dataUpdated();
                // The search screen is placed into the frame layout, and replaceFragment hides the
                // swipe-refresh feed.
                replaceFragment(new Searchfragment(),"search");
                uodateUisearch();

                break;
            case R.id.upload:
                oneclick=true;
                // Grey tab colours are applied only when coming from a non-home tab; from the home
                // feed the tab colours are left unchanged.
                if(!homepage){
                profile1.setColorFilter(getResources().getColor(R.color.dark_grey));
                usetxt.setTextColor(getResources().getColor(R.color.dark_grey));
                search1.setColorFilter(getResources().getColor(R.color.dark_grey));
                searchtxt.setTextColor(getResources().getColor(R.color.dark_grey));}
                FragmentOne.nextfrag=false;
                frag=true;
                dataUpdated();
                // Without a signed-in preference the login dialog opens in place of the upload
                // screen.
                if(!myPreference.isSignedIn()) {
                    showVideoOption();

                }

                else{
                    Intent intent=new Intent(this,VideoUploadActivity.class);
                    // Request code 3 has no branch of its own, so its result goes to the Facebook
                    // callback manager in onActivityResult.
                    startActivityForResult(intent,3, ActivityOptions.makeCustomAnimation(this, R.anim.slide_in_top, R.anim.slide_in_bottom).toBundle());


                }
                break;

                // The profile tab colours are updated even when the login dialog is shown instead
                // of the profile fragment.
                case R.id.profile:
                    homepage=false;
                    oneclick=true;
                search1.setColorFilter(getResources().getColor(R.color.dark_grey));
                searchtxt.setTextColor(getResources().getColor(R.color.dark_grey));
                profile1.setColorFilter(Color.BLACK);
                usetxt.setTextColor(Color.BLACK);
                FragmentOne.nextfrag=false;
                frag=true;
                dataUpdated();
                if(!myPreference.isSignedIn()) {
                    showVideoOption();

                }
                else{
                replaceFragment(new ProfileFragment(),"Profile");
               }
                uodateUiprofile();

                break;

        }
    }

    /**
     * Returns true as soon as any reported network is in the CONNECTED state, and false when there
     * is no connectivity service or no connected network.
     */
    public static boolean isNetworkAvailable(Activity act){
        ConnectivityManager conMgr = (ConnectivityManager)act.getApplicationContext().getSystemService(Activity.CONNECTIVITY_SERVICE);
        // ARE WE CONNECTED TO THE NET
        if (conMgr == null) {
            return false;
        }
        else {
            // get all network info
            NetworkInfo[] info = conMgr.getAllNetworkInfo();

            // check for Internet status
            if (info != null) {
                for (int i = 0; i < info.length; i++) {
                    if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
    /**
     * Builds the feed request URL and starts an asynchronous GET. The response arrives later in
     * GenerateResponse, so callers must not expect the list to change before this returns.
     */
    public void loadTrendingFeed()
    {

        // The zone ID has its slashes percent-encoded as %2F for URL use.
        String tz = Calendar.getInstance().getTimeZone().getID();
        String timeconverted=tz.replace("/", "%2F");
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // The SIM country ISO code is empty when there is no SIM; upper-casing turns "us" into
        // "US".
        String iso_country = tm.getSimCountryIso();

        String iso_upper = iso_country.toUpperCase();
        // The timestamp is in whole seconds since the epoch and goes into the ts query parameter.
        Long aLong = System.currentTimeMillis() / 1000;
        ts=aLong.toString();
        Log.d("Timezone", "=" + aLong.toString());
        Log.d(TAG, "onCreate123: "+ts+"////"+iso_upper+"///"+timeconverted);
        // The SIM country code, when present, fills the carrier_region parameter; otherwise a
        // fixed region value is sent. The query asks for six items per page via count=6.
        if(!iso_country.equalsIgnoreCase("")){
            url=Utility.FEED_HOST + "/aweme/v1/feed/?type=0&max_cursor=0&min_cursor=0&count=6&volume=0.0&pull_type=0&req_from=enter_auto&ad_user_agent=Dalvik%2F2.1.0+%28Linux%3B+U%3B+Android+5.1%3B+1201+Build%2FLMY47I%29&filter_warn=0&ad_personality_mode=1&ts="+ts+"&js_sdk_version=&app_type=normal&os_api=22&device_type=1201&ssmix=a&manifest_version_code=2019011531&dpi=240&carrier_region="+iso_upper+"&region=US&carrier_region_v2=404&app_name=musical_ly&version_name=9.9.0&ab_version=9.9.0&pass-route=1&pass-region=1&is_my_cn=0&ac=wifi&channel=googleplay&device_platform=android&build_number=9.9.0&version_code=990&timezone_name=Asia%2FCalcutta&device_id=YOUR_DEVICE_ID&sys_region=US&app_language=en&resolution=854*480&os_version=5.1&device_brand=OPPO&language=en";
            }
        else
        {

            url=Utility.FEED_HOST + "/aweme/v1/feed/?type=0&max_cursor=0&min_cursor=0&count=6&volume=0.0&pull_type=0&req_from=enter_auto&ad_user_agent=Dalvik%2F2.1.0+%28Linux%3B+U%3B+Android+5.1%3B+1201+Build%2FLMY47I%29&filter_warn=0&ad_personality_mode=1&ts="+ts+"&js_sdk_version=&app_type=normal&os_api=22&device_type=1201&ssmix=a&manifest_version_code=2019011531&dpi=240&carrier_region=IN&region=US&carrier_region_v2=404&app_name=musical_ly&version_name=9.9.0&ab_version=9.9.0&pass-route=1&pass-region=1&is_my_cn=0&ac=wifi&channel=googleplay&device_platform=android&build_number=9.9.0&version_code=990&timezone_name=Asia%2FCalcutta&device_id=YOUR_DEVICE_ID&sys_region=US&app_language=en&resolution=854*480&os_version=5.1&device_brand=OPPO&language=en";
            Log.d(TAG, "generateRandom: "+url);
            }

        // A new client is built for every call, with fixed headers including the User-Agent and a
        // 60000 ms (60 s) timeout.
        AsyncHttpClient client = new AsyncHttpClient();
        client.addHeader("Accept-Encoding", "gzip");
        client.addHeader("sdk-version", "1");
        client.addHeader("X-SS-TC","0");
        client.addHeader("User-Agent","com.zhiliaoapp.musically/2019011531 (Linux; U; Android 5.1; en_US; 1201; Build/LMY47I; Cronet/58.0.2991.0)");
        client.setTimeout(60000);
        client.get(url, new GenerateResponse());
        // icon_like stays visible until setData or onFailure hides it.
        if (refresh){
            icon_like.setVisibility(View.VISIBLE);
        }



    }




    /**
     * Pull-to-refresh clears the feed and reloads when online. When offline it shows the banner
     * and stops the spinner itself, since no response will arrive to stop it.
     */
    @Override
    public void onRefresh() {
        if(isNetworkAvailable(this)){
            check_internet.setVisibility(View.GONE);
            infodataArrayList=new ArrayList<>();
            fragmentStatePagerAdapter.notifyDataSetChanged();
            loadTrendingFeed();
        }
        else{
            check_internet.setVisibility(View.VISIBLE);
            swipe_refresh_layout.setRefreshing(false);
        }

    }

    /**
     * Receives the HTTP result. A success passes the body to setData through the response field; a
     * failure hides the loaders and stops the refresh spinner.
     */
    public class GenerateResponse extends AsyncHttpResponseHandler
    {

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            // Decodes the bytes with the platform default charset.
            response = new String(responseBody);
            Log.d(TAG, "onSuccess: " + response);
            setData();
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            Log.e("onFailure: ", statusCode + " <<====");
            icon_like.setVisibility(View.GONE);
            gether.setVisibility(View.GONE);
            swipe_refresh_layout.setRefreshing(false);


        }

    }

    /**
     * Parses "aweme_list" into Infodata items appended to infodataArrayList, then either notifies
     * the current adapter (next-page load) or installs a new adapter over the list.
     */
    private void setData() {
        // The spinner stops first, so it stops even when the body is empty or fails to parse.
        swipe_refresh_layout.setRefreshing(false);
        if (!response.equalsIgnoreCase("")) {
            try {
                JSONObject json = new JSONObject(response);
                // A missing "aweme_list", or a missing video, author or music object in an item,
                // throws JSONException. The catch then ends the loop, but items already appended
                // stay in the list.
                JSONArray array = json.getJSONArray("aweme_list");


                for (int i = 0; i < array.length(); i++) {
                    infodata = new Infodata();
                    JSONObject aweme = array.getJSONObject(i);
                    JSONObject video = aweme.getJSONObject("video");
                    JSONObject author = aweme.getJSONObject("author");
                    JSONObject music = aweme.getJSONObject("music");
                    String music_title = music.getString("title");
                    String bio = author.getString("signature");
                    infodata.setUid(author.getString("uid"));
                    if (aweme.has("desc")) {
                        String desc = aweme.getString("desc");
                        infodata.setHashtag(desc);
                    }

                    if (video.has("cover")) {
                        JSONObject cover = video.getJSONObject("cover");
                        JSONArray vid_thum = cover.getJSONArray("url_list");
                        // Every pass reads index 0, so the stored thumbnail is the first URL; an
                        // empty url_list leaves it unset.
                        for (int k = 0; k < vid_thum.length(); k++) {
                            String covers = vid_thum.getString(0);
                            infodata.setVidthumb(covers);
                        }
                    }
                    if (author.has("avatar_medium")) {
                        JSONObject avatar = author.getJSONObject("avatar_medium");
                        JSONArray avatar_urls = avatar.getJSONArray("url_list");
                        for (int k = 0; k < avatar_urls.length(); k++) {
                            String u_thumb = avatar_urls.getString(0);
                            infodata.setUserImage(u_thumb);
                        }

                    }
                    if (video.has("play_addr")) {
                        JSONObject play_addr = video.getJSONObject("play_addr");
                        JSONArray play_urls = play_addr.getJSONArray("url_list");
                        // As with the cover, the first play URL is stored; the play_addr_264 block
                        // below runs afterwards and overrides it when present.
                        for (int l = 0; l < play_urls.length(); l++) {
                            String path = play_urls.getString(0);
                            infodata.setPath(path);
                            Log.d(TAG, "setData: " + array.getString(0));
                        }

                    }
                    if (video.has("play_addr_264")) {
                        JSONObject play_addr_264 = video.getJSONObject("play_addr_264");
                        JSONArray path264 = play_addr_264.getJSONArray("url_list");
                        // Later URLs overwrite earlier ones, so with two entries the second
                        // becomes the path.
                        for (int j = 0; j < path264.length(); j++) {
                            String paths = path264.getString(j);
                            infodata.setPath(paths);
                            Log.d(TAG, "path: " + infodata.getPath());

                        }
                    }
                    // Takes the first cover URL. An empty url_list throws here and aborts the
                    // remaining items.
                    if (video.has("cover")) {
                        JSONObject thumnail = video.getJSONObject("cover");
                        JSONArray cover_urls = thumnail.getJSONArray("url_list");
                        String thum = cover_urls.getString(0);
                        infodata.setThumnail(thum);
                    }
                    String uniquid = author.getString("unique_id");
                    infodata.setUniqid(uniquid);
                    infodata.setMusictitle(music_title);
                    infodata.setBio(bio);
                    if (music.has("owner_nickname")) {
                        String owner_nickname = music.getString("owner_nickname");
                        infodata.setNickname(owner_nickname);
                    }
                    // On a next-page load, clearing isLastPageSwiped lets the scroll listener
                    // request the following page.
                    if(next){
                        isLastPageSwiped=false;
                        infodataArrayList.add(infodata);
                        }else{
                        infodataArrayList.add(infodata);

                        Log.d(TAG, "msgggdata: "+infodataArrayList.size());

                    }

                }
                // Stops the home icon's reload spin and restores the normal icon. aniRotate is
                // null until the home tab has reloaded once.
                if(aniRotate != null){
                    aniRotate.cancel();
                    home1.setImageResource(R.drawable.ic_home);
                }
                icon_like.setVisibility(View.GONE);
                gether.setVisibility(View.GONE);
                // When isnextbound is set the current adapter is notified; otherwise a new adapter
                // over the same list replaces it.
                if (isnextbound) {
                    fragmentStatePagerAdapter.notifyDataSetChanged();
                }
                else {

                    fragmentStatePagerAdapter = new FragmentStatePagerAdapter(getSupportFragmentManager()) {
                        @Override
                        public Fragment getItem(int pos, Fragment.SavedState savedState) {
                            FragmentOne frag=new FragmentOne(infodataArrayList.get(pos));
                            frag.setActivity(MainActivity.this);

                            return frag;

                        }

                        @Override
                        public void onDestroyItem(int pos, Fragment fragment) {
                            Log.d(TAG, "setActive:444 ");
                        }

                        @Override
                        public int getItemCount() {
                            return infodataArrayList.size();
                        }

                        @Override
                        public void setActive(View rootView, int position) {
                            Log.d(TAG, "setActive: " + position);
                        }

                        @Override
                        public void deactivate(View rootView, int position) {
                            Log.d(TAG, "setActive1231: " + position);
                        }

                        @Override
                        public void stopPlayback(VideoPlayerManager videoPlayerManager) {
                            Log.d(TAG, "setActive888: ");
                        }

                        @Override
                        public void playNewVideo(MetaData currentItemMetaData, VideoPlayerView player, VideoPlayerManager<MetaData> videoPlayerManager) {
                            Log.d(TAG, "setActive9999: ");

                        }

                    };
                    mRecyclerView.setAdapter(fragmentStatePagerAdapter);

                }
                // Replaces the scroll listener set in init with one that also enables
                // pull-to-refresh only at the top.
                mRecyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                        int lastvisibleitemposition = layoutManager.findLastVisibleItemPosition();
                        int visibleItemCount = mlayout.getChildCount();
                        int totalItemCount = mlayout.getItemCount();
                        int firstVisibleItemPosition = mlayout.findFirstVisibleItemPosition();
                        // Example: with the first visible item at index 0 the swipe gesture is
                        // enabled; at index 3 it is disabled, so it does not trigger refresh
                        // mid-feed.
                        swipe_refresh_layout.setEnabled(firstVisibleItemPosition == 0);

                        //check whether user scrolled downwards and last of recycleview is reached
                        if ((firstVisibleItemPosition + visibleItemCount >= totalItemCount)
                                && lastvisibleitemposition==infodataArrayList.size()-1 && !isLastPageSwiped)
                        {
                            isLastPageSwiped=true;
                            isnextbound=true;
                            next=true;
                            loadTrendingFeed();

                         }}

                    @Override
                    public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                    }
                });


                mRecyclerView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {

                    @Override
                    public void onLayoutChange(View view, int i, int i1, int i2, int i3, int i4, int i5, int i6, int i7) {
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
                Log.d(TAG, "setData: " + e.getMessage());
                icon_like.setVisibility(View.GONE);
                gether.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Opens the privacy policy link from resources in whatever app handles ACTION_VIEW.
     */
    private void showPrivacyPolicy() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(getResources().getString(R.string.privacy_policy_link)));
        startActivity(intent);
    }

    /**
     * Builds and shows the fullscreen login dialog. The dialog field is kept so that
     * handleSignInResult can dismiss it after Google sign-in returns.
     */
    public void showVideoOption() {
        View view = LayoutInflater.from(this).inflate(R.layout.bottomsheet_video_option, null);
        dialog = new Dialog(this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setContentView(view);

        CheckBox cbPrivacyPolicy = dialog.findViewById(R.id.cbPrivacyPolicy);
        TextView tvPrivacyPolicy = dialog.findViewById(R.id.tvPrivacyPolicy);

        tvPrivacyPolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPrivacyPolicy();
            }
        });

        Button signemail=dialog.findViewById(R.id.signemail);
        TextInputEditText textInputEditTextEmail = dialog.findViewById(R.id.textInputEditTextEmail);
        TextInputEditText textInputEditTextPassword = dialog.findViewById(R.id.textInputEditTextPassword);
        LoginButton fblogin = dialog.findViewById(R.id.fblogin);
        ImageView gmLoginButton = dialog.findViewById(R.id.gmlogin);
        ImageView closeButton = dialog.findViewById(R.id.close);
        ImageView fbLoginButton = dialog.findViewById(R.id.fblogin1);
        TextView loginText = dialog.findViewById(R.id.login);

        fblogin.setReadPermissions(Arrays.asList(
                "public_profile, email, user_birthday"));
        signemail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both the name and the email come from the same email field.
                personName=textInputEditTextEmail.getText().toString();
                personEmail=textInputEditTextEmail.getText().toString();
                // Checks run in order: the stored name (case-insensitive), then the hash of the
                // typed password against the stored hash, then non-empty input, then the privacy
                // checkbox. Each failure shows its own error or toast.
                if(MyPreference.getname(MainActivity.this).equalsIgnoreCase(personName)){
                    if(MyPreference.getpassword(MainActivity.this).equals(MyPreference.hashPassword(MainActivity.this, textInputEditTextPassword.getText().toString()))){
                if(!personName.equalsIgnoreCase("")&&!personEmail.equalsIgnoreCase("")) {


                    if (cbPrivacyPolicy.isChecked()) {
                        // Both preference flags are set so that later upload and profile taps skip
                        // this dialog.
                        myPreference.setsign(true);
                        myPreference.setSignedIn(true);
                        dialog.dismiss();
                        uploadtxt.setTextColor(getResources().getColor(R.color.white));
                        swipe_refresh_layout.setVisibility(View.VISIBLE);
                    } else {
                        Toast.makeText(MainActivity.this, "By continuing, you must have to agree to the UV Video Status's Privacy Policy", Toast.LENGTH_SHORT).show();

                    }
                }
                else
                    textInputEditTextEmail.setError("username can't be null");}
                else{
                        textInputEditTextPassword.setError("Incorrect password");
                    }
                }
                else{
                    textInputEditTextEmail.setError("Incorrect username");
                }
                 Log.d(TAG, "onClick: "+MyPreference.getname(MainActivity.this));

            }
        });

        loginText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(MainActivity.this,LoginActivity.class);
                startActivity(intent);

            }
        });
        // A successful login marks the user signed in at once. The graph request fills personName
        // and personEmail asynchronously, so they may still be old values right after dismiss.
        fblogin.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                fbstatus();
                GraphRequest request = GraphRequest.newMeRequest(
                        loginResult.getAccessToken(),
                        new GraphRequest.GraphJSONObjectCallback() {
                            @Override
                            public void onCompleted(
                                    JSONObject object,
                                    GraphResponse response) {
                                Log.v("LoginActivity Response ", response.toString());
                                personName=object.optString("name");
                                personEmail=object.optString("email");

                            }
                        });

                Bundle parameters = new Bundle();
                parameters.putString("fields", "id,name,email,gender, birthday");
                request.setParameters(parameters);
                request.executeAsync();
                myPreference.setsign(true);
                myPreference.setSignedIn(true);
                AccessToken.getCurrentAccessToken();
                uodateUifalse();
                dialog.dismiss();
                swipe_refresh_layout.setVisibility(View.VISIBLE);
                uploadtxt.setTextColor(getResources().getColor(R.color.white));
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onError(FacebookException exception) {
                dialog.dismiss();
                swipe_refresh_layout.setVisibility(View.VISIBLE);
            }
        });
        // The visible Facebook image forwards the click to the LoginButton only after the privacy
        // checkbox is ticked.
        fbLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cbPrivacyPolicy.isChecked()) {
                    fblogin.performClick();
                } else {
                    Toast.makeText(MainActivity.this, "By continuing, you must have to agree to the UV Video Status's Privacy Policy", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // close button
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                uodateUifalse();
                FragmentOne.nextfrag=false;
                frag=false;
                dataUpdated();
                dialog.dismiss();
               swipe_refresh_layout.setVisibility(View.VISIBLE);
            }
        });
        // Google sign-in button
        gmLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cbPrivacyPolicy.isChecked()) {
                    signIn();
                } else {
                    Toast.makeText(MainActivity.this, "By continuing, you must have to agree to the UV Video Status's Privacy Policy", Toast.LENGTH_SHORT).show();
                }
            }
        });
        dialog.show();
    }

    // Check for existing Google Sign In account, if the user is already signed in
// the GoogleSignInAccount will be non-null.
    @Override
    public void onStart() {
        // Recomputes the signed-in flag on each start. Example: no Google account and no valid
        // Facebook token, but a stored user name, still counts as signed in; it counts as signed
        // out only when all three are absent.
        super.onStart();
        applicationWillEnterForeground();
        String fetch_username=MyPreference.getname(this);
        Log.d("msg", "onStart: "+fetch_username+"//"+!fetch_username.equalsIgnoreCase(""));
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        boolean accessTokens = accessToken != null && !accessToken.isExpired();
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(this);
         alreadyloggedAccount = account;
        boolean isfirsttimelogin=fetch_username.equalsIgnoreCase("");
        // Not signed in with Google, Facebook or a stored user name
        if (alreadyloggedAccount == null && accessTokens==false&&isfirsttimelogin) {
            myPreference.setSignedIn(false);
            Log.d(TAG, "Not logged in");

        } else {
            myPreference.setSignedIn(true);
        }
    }

    /**
     * Relaunches this activity and finishes the current one; the new instance receives an intent
     * without extras.
     */
    private void onLoggedIn(GoogleSignInAccount alreadyloggedAccount) {
        // Once user is logged in, Go to the MainActivity
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();
    }
/**
 * Can only set the signed-in flag; when no valid token exists the flag is left unchanged.
 */
public void fbstatus(){
    AccessToken accessToken = AccessToken.getCurrentAccessToken();
    boolean isLoggedIn = accessToken != null && !accessToken.isExpired();
    if(isLoggedIn){
        myPreference.setSignedIn(true);

    }
    Log.d("msg", "fbstatus: "+isLoggedIn);
}
    // Function to be called when the user clicks on Google Sign In Button
    private void signIn() {
        // The result is delivered to onActivityResult under RC_SIGN_IN.
        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        startActivityForResult(signInIntent, RC_SIGN_IN);

    }

     /**
      * Google results are resolved here, and everything else, including the upload request, goes
      * to the Facebook callback manager so the LoginButton callback can fire.
      */
     @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


        if (requestCode == RC_SIGN_IN) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleSignInResult(task);
        }   else   {
             callbackManager.onActivityResult(requestCode, resultCode, data);
             Log.d("msg", "onActivityResult: "+resultCode);
         }
    }

    // Stores the result of the Google sign-in
    private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
    // The dialog was shown by showVideoOption, which is the only place sign-in starts, so it is
    // dismissed before the result is checked.
    dialog.dismiss();
        try {
            // getResult throws ApiException when sign-in failed or was cancelled, which sends
            // control to the catch branch.
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);

            if (account != null) {
                personName = account.getDisplayName();

                personEmail = account.getEmail();
                }
            // The sign-in flags are set even when the account is null; only an ApiException clears
            // the signed-in flag.
            myPreference.setsign(true);
            myPreference.setSignedIn(true);
        } catch (ApiException e) {
            // The ApiException status code indicates the detailed failure reason.
            // Please refer to the GoogleSignInStatusCodes class reference for more information.
            // signed out state.
            myPreference.setSignedIn(false);
            Log.w("msg", "signInResult:failed code=" + e.getStatusCode());
        }
    }

    /**
     * Hides the feed, passes the tag as a "name" argument, and swaps the fragment into the frame
     * layout. commit is asynchronous, so the fragment attaches later.
     */
    private void replaceFragment(Fragment fragment, String name) {
        swipe_refresh_layout.setVisibility(View.GONE);
            Bundle args = new Bundle();
            args.putString("name", name);
            fragment.setArguments(args);
        FragmentTransaction transaction=getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.framlayout,fragment);
        transaction.commit();
    }
    /**
     * Shows the frame layout over a white bar and greys out the tabs other than search; search
     * itself is coloured by the caller.
     */
    public void uodateUisearch(){
        frameLayout.setVisibility(View.VISIBLE);
        botttom_layout.setBackgroundColor(Color.WHITE);
        home1.setColorFilter(getResources().getColor(R.color.dark_grey));
        profile1.setColorFilter(getResources().getColor(R.color.dark_grey));
        home_txt.setTextColor(getResources().getColor(R.color.dark_grey));
        usetxt.setTextColor(getResources().getColor(R.color.dark_grey));
        uploadtxt.setTextColor(getResources().getColor(R.color.dark_grey));
    }
    /**
     * Like the search variant but leaves the search and profile tabs to the caller's colouring.
     */
    public void uodateUiprofile(){
        frameLayout.setVisibility(View.VISIBLE);
        botttom_layout.setBackgroundColor(Color.WHITE);
        home1.setColorFilter(getResources().getColor(R.color.dark_grey));
        home_txt.setTextColor(getResources().getColor(R.color.dark_grey));
        uploadtxt.setTextColor(getResources().getColor(R.color.dark_grey));
    }
    /**
     * Restores the feed look: hides the frame layout, makes the bar transparent and turns every
     * tab icon and label white.
     */
    public void uodateUifalse(){
        frameLayout.setVisibility(View.GONE);
        botttom_layout.setBackgroundColor(Color.TRANSPARENT);
        home1.setColorFilter(getResources().getColor(R.color.white));
        search1.setColorFilter(getResources().getColor(R.color.white));
        profile1.setColorFilter(getResources().getColor(R.color.white));
        home_txt.setTextColor(getResources().getColor(R.color.white));
        searchtxt.setTextColor(getResources().getColor(R.color.white));
        usetxt.setTextColor(getResources().getColor(R.color.white));
        uploadtxt.setTextColor(getResources().getColor(R.color.white));
    }
    /**
     * Implemented by views that react to tab changes; dataUpdated calls onDataUpdate on every
     * registered listener.
     */
    public interface DataUpdateListener {

        void onDataUpdate();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * isVisible is only ever set to true here.
     */
    @Override
    protected void onRestart () {
        super.onRestart();
       isVisible = true;
}

    /**
     * Here, it means that application has entered in a background.
     */
    public void applicationdidenterbackground() {

        // The app is marked as backgrounded only if the window had lost focus before onStop.
        if (!isWindowFocused) {
            isAppWentToBg = true;
        }
    }

    /**
     * Runs the background check after the system stop.
     */
    @Override
    protected void onStop() {
        super.onStop();
        Log.d("msg", "onStop ");
        applicationdidenterbackground();

    }

    /**
     * These fields are static, so the writes through this change the values shared by every
     * instance.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        this.isWindowFocused = hasFocus;

        /**
         * Here checking hasFocus is false under the conditions like Back press
         * and Setting isBackPressed=false for next cycle.
         * */
        if(isBackPressed && !hasFocus) {
            this.isBackPressed = false;
            this.isWindowFocused = true;
        }

        super.onWindowFocusChanged(hasFocus);

    }

    /**
     * Clears the background marker on each start; onStart calls this before the sign-in check.
     */
    private void applicationWillEnterForeground() {
        if (isAppWentToBg) {
            isAppWentToBg = false;
        }
    }

    /**
     * The system back handling runs first and may pop a fragment or finish the activity; the feed
     * UI reset and listener notification follow either way.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        uodateUifalse();
        FragmentOne.nextfrag=false;
        frag=false;
        dataUpdated();

    }
    public interface OnNewsItemSelectedListener {

        void onNewsItemPicked();
    }
    /**
     * A FragmentPagerAdapter over the same list, building a new FragmentOne for each index in the
     * same way as the RecyclerViewPager adapter.
     */
    public class MyAdapter extends FragmentPagerAdapter {

        public MyAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {

            return infodataArrayList.size();
         }

        @Override
        public Fragment getItem(int index) {
            FragmentOne frag=new FragmentOne(infodataArrayList.get(index));
            frag.setActivity(MainActivity.this);
            return frag;
        }
    }
}
