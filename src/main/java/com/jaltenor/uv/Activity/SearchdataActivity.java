/*
 * Shows a three-column grid of videos for one hashtag challenge and lets the user open them.
 * onCreate reads the "id" and "hashtag" extras, then init binds the views and labels the header.
 * loadHashtagVideos then sends an async GET, and its GenerateResponse handler stores the body in
 * the response field and calls setData. setData parses the aweme_list array into UserData items,
 * installs a UserAdapter, and switches the loading animation and empty message. nextuseractivity
 * opens UserVideoActivity at a given position, and going back sets MainActivity.userfeed.
 */
package com.jaltenor.uv.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.jaltenor.uv.Adapter.UserAdapter;
import com.jaltenor.uv.R;
import com.jaltenor.uv.utils.Utility;
import com.jaltenor.uv.model.UserData;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchdataActivity extends AppCompatActivity {
    /**
     * Both values come from intent extras. id goes into the request's ch_id parameter, while
     * hashtag is only displayed, with a leading "#". A missing extra is null, so the header reads
     * "#null".
     */
    String id,hashtag;
    private GridLayoutManager mLayoutManager;
    private LottieAnimationView icon_like;
    private RecyclerView recyclerView;
    private UserAdapter mAdapter;
    /**
     * Raw body of the last successful request. GenerateResponse.onSuccess writes it before calling
     * setData, which reads it.
     */
    private String response;
    private ArrayList<UserData> userDataArrayList;
    /**
     * Holds the item being built in setData's loop. Each pass assigns a new instance, so the list
     * never holds the same object twice.
     */
    private UserData userData;
    private AdView bannerAdView;
    private ImageView iv_backpress, save;
    private TextView nodata, tag, fav;
    private LinearLayout fav_layout;
    /**
     * True means the screen shows the not-yet-favorited state. It is only flipped by the
     * fav_layout click listener and is not stored anywhere in this class.
     */
    boolean isfav = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_searchdata);
        id = getIntent().getStringExtra("id");
        hashtag = getIntent().getStringExtra("hashtag");
        // init must run before loadHashtagVideos, because the load makes icon_like visible and the
        // response handler writes to the views that init binds.
        init();
        // Passes the challenge id, not the hashtag text: it becomes the ch_id query value.
        loadHashtagVideos(id);
        showBannerAd();
    }

    private void showBannerAd() {
        bannerAdView = findViewById(R.id.adView);
        // The banner stays hidden until onAdLoaded makes it visible, so a failed ad load leaves no
        // empty space.
        bannerAdView.setVisibility(View.GONE);
        AdRequest adRequest = new AdRequest.Builder().build();
        bannerAdView.loadAd(adRequest);
        bannerAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                bannerAdView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }
        });
    }

    private void init() {
        nodata = findViewById(R.id.nodata);
        icon_like = findViewById(R.id.icon_like);
        fav = findViewById(R.id.fav);
        save = findViewById(R.id.save);
        fav_layout = findViewById(R.id.fav_layout);
        iv_backpress = findViewById(R.id.iv_backpress);
        tag = findViewById(R.id.tag);
        tag.setText("#" + hashtag);
        recyclerView = findViewById(R.id.album_recyclerview);
        // Three equal columns per row.
        mLayoutManager = new GridLayoutManager(this, 3);
        recyclerView.setLayoutManager(mLayoutManager);

        iv_backpress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        fav_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap alternates between two states. The first tap shows the saved icon and
                // "Favorite". The next tap restores the original icon and text and clears any
                // colour filter.
                if(isfav){
                    fav.setText("Favorite");
                    save.setImageResource(R.drawable.ic_saved);
                    isfav = false;
                }else{
                    save.setImageResource(R.drawable.save);
                    fav.setText("Add to Favorites");
                    save.setColorFilter(null);
                    isfav = true;
                }
            }
        });

    }

    // Requests the video feed of the given challenge id
    public void loadHashtagVideos(String challengeId) {
        // Only the first page is ever fetched: cursor is fixed at 0 and count at 20. No later
        // cursor is requested from this screen.
        String url = Utility.SEARCH_HOST + "/aweme/v1/challenge/aweme/?cursor=0&count=20&type=5&ts=1552384841&os_api=22&device_type=1201&ssmix=a&manifest_version_code=2019011531&dpi=240&carrier_region=IN&region=US&carrier_region_v2=404&app_name=musical_ly&version_name=9.9.0&ab_version=9.9.0&timezone_offset=19800&pass-route=1&pass-region=1&is_my_cn=0&ac=wifi&update_version_code=2019011531&channel=googleplay&device_platform=android&build_number=9.9.0&version_code=990&timezone_name=Asia%2FCalcutta&account_region=IN&device_id=YOUR_DEVICE_ID&sys_region=US&app_language=en&resolution=480*854&os_version=5.1&device_brand=OPPO&language=en&aid=1233&ch_id="+challengeId+"&query_type=0&retry_type=no_retry";
        AsyncHttpClient client = new AsyncHttpClient();
        // These headers are sent with every request made by this client instance.
        client.addHeader("Accept-Encoding", "gzip");
        client.addHeader("sdk-version", "1");
        client.addHeader("X-SS-TC", "0");
        client.addHeader("User-Agent", "com.zhiliaoapp.musically/2019011531 (Linux; U; Android 5.1; en_US; 1201; Build/LMY47I; Cronet/58.0.2991.0)");
        // The timeout is given in milliseconds, so 60 * 1000 = 60000 ms, which is one minute.
        client.setTimeout(60 * 1000);
        client.get(url, new GenerateResponse());
        // The animation is shown once the request is queued. Only onFailure or setData hides it
        // again.
        icon_like.setVisibility(View.VISIBLE);
    }

    public class GenerateResponse extends AsyncHttpResponseHandler {

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            // new String(byte[]) decodes the body with the platform default charset.
            response = new String(responseBody);
            Log.d("Constraints", "onSuccess: " + response);
            setData();
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            // A failure only logs and hides the animation. The nodata label is not shown, so the
            // grid simply stays empty.
            Log.e("onFailure: ", statusCode + " <<====");
            icon_like.setVisibility(View.GONE);
        }

    }

    private void setData() {
        // An empty body skips all parsing, so the loading animation stays visible and no adapter
        // is installed.
        if (!response.equalsIgnoreCase("")) {
            try {
                // A missing required key anywhere throws JSONException and drops the whole list:
                // the animation is then hidden and nodata shown.
                JSONArray jsonArray = new JSONObject(response).getJSONArray("aweme_list");
                // Each parse starts a fresh list, so a repeated response replaces the items
                // instead of appending to them.
                userDataArrayList = new ArrayList<>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    userData = new UserData();
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    JSONObject video = jsonObject.getJSONObject("video");
                    JSONObject playAddr = video.getJSONObject("play_addr");
                    JSONArray playUrls = playAddr.getJSONArray("url_list");
                    Log.d("Constraints", "setData: " + playUrls);
                    // share_url, desc and the music's owner_nickname are optional. The other keys
                    // below are read with getX and must be present in every item.
                    if (jsonObject.has("share_url")) {
                        userData.setShareurl(jsonObject.getString("share_url"));
                    }
                    // Every pass reads index 0, so the item always ends up with the first play
                    // URL. An empty url_list leaves the video unset.
                    if (video.has("play_addr") && playAddr.has("url_list")) {
                        for (int j = 0; j < playUrls.length(); j++) {
                            userData.setUservideo(playUrls.getString(0));
                        }
                    }
                    JSONObject cover = video.getJSONObject("origin_cover");
                    JSONArray images = cover.getJSONArray("url_list");
                    // setThumnail is called once per cover URL, in list order.
                    for (int k = 0; k < images.length(); k++) {
                        userData.setThumnail(images.getString(k));
                    }

                    if (jsonObject.has("desc")) {
                        userData.setCaption(jsonObject.getString("desc"));
                    }
                    // music and its title are required. Their absence throws JSONException for the
                    // whole response.
                    JSONObject music = jsonObject.getJSONObject("music");
                    userData.setMusictitlte(music.getString("title"));

                    JSONObject author = jsonObject.getJSONObject("author");
                    userData.setUid(author.getString("uid"));
                    userData.setUniqid(author.getString("unique_id"));
                    userData.setBio(author.getString("signature"));
                    // The nickname is taken from the music's owner, not from the author object.
                    if (music.has("owner_nickname")) {
                        userData.setNickname(music.getString("owner_nickname"));
                    }
                    JSONObject avatar_medium = author.getJSONObject("avatar_medium");
                    JSONArray user_image = avatar_medium.getJSONArray("url_list");
                    for (int p = 0; p < user_image.length(); p++) {
                        userData.setUserimage(user_image.getString(p));
                    }
                    userDataArrayList.add(userData);
                }
                // An aweme_list of length 0 produces an empty grid with the nodata label visible.
                if (userDataArrayList.size() == 0) {
                    nodata.setVisibility(View.VISIBLE);
                } else {
                    nodata.setVisibility(View.GONE);
                }
                icon_like.setVisibility(View.GONE);
                mAdapter = new UserAdapter(SearchdataActivity.this, userDataArrayList, SearchdataActivity.this, true);
                recyclerView.setAdapter(mAdapter);
            } catch (JSONException e) {
                e.printStackTrace();
                icon_like.setVisibility(View.GONE);
                nodata.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * Hands the current list to UserVideoActivity in two ways: through the static setdata call
     * with the adapter's list, and serialized in a Bundle under "ARRAYLIST". The tapped index
     * travels as "path".
     */
    public void nextuseractivity(int position) {
        Intent s = new Intent(this, UserVideoActivity.class);
        Bundle args = new Bundle();
        UserVideoActivity.setdata(mAdapter.getArrylist());
        args.putSerializable("ARRAYLIST", userDataArrayList);
        s.putExtra("BUNDLE", args);
        s.putExtra("path", position);
        startActivity(s);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Sets the static MainActivity.userfeed flag to true every time this screen is left with
        // back.
        MainActivity.userfeed=true;
    }

}
