/*
 * Profile screen for the user described by the Infodata passed under the "list" extra. init binds
 * the views, fills the header from that Infodata, and sets up a one-tab pager holding
 * MyUploadFragment for the uid. loadUser then fetches the profile, and on success setData writes
 * the formatted follower, following and like counts and swaps in MyUploadFragment(uid, true). The
 * follow button only toggles its own look, and "more" offers to share the app's store link.
 * Leaving with back or receiving any activity result resets FragmentOne.nextfrag and sets
 * MainActivity.isfragment.
 */
package com.jaltenor.uv.Activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.google.android.material.tabs.TabLayout;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.jaltenor.uv.R;
import com.jaltenor.uv.fragment.FragmentOne;
import com.jaltenor.uv.fragment.MyUploadFragment;
import com.jaltenor.uv.model.Infodata;
import com.jaltenor.uv.model.UserData;
import com.jaltenor.uv.utils.FontTextView1;
import com.jaltenor.uv.utils.Utility;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class UserProfileActivity extends AppCompatActivity implements View.OnClickListener {
    private ViewPager viewPager;
    private Infodata infodata;
    private TabLayout tabLayout;
    private TextView txt_user, nickname, bio, following, fans, like, song_name, follow_btn_txt;
    private ImageView user_profile;
    private LinearLayout follow_btn;
    private ImageView iv_backpress, more;
    private LinearLayout follow_layout;
    LinearLayout mRequestLayout;
    private FontTextView1 login;
    private String response;
    private static final String MY_COLOR_KEY = "color";
    private static final String MY_NUM_KEY = "num";
    private int mColor;
    private int mNum;
    /**
     * True means the button currently reads "Follow". The value is not sent or saved anywhere.
     */
    private boolean isfollow = true;
    UserData userData;
    /**
     * Assigned a new list in setData.
     */
    ArrayList<UserData> userDataArrayList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.profile_fragment);
        // The "list" extra must be present, because the next line calls getUid on the result, and
        // a missing extra gives null there.
        infodata = (Infodata) getIntent().getSerializableExtra("list");
        Log.d(Utility.TAG, "setDataid: " + infodata.getUid());
        init();
        Log.d(Utility.TAG, "onCreateid: " + infodata.getUid());
    }

    private void init() {
        mRequestLayout = findViewById(R.id.request_layout);
        mRequestLayout.setVisibility(View.GONE);
        follow_btn_txt = findViewById(R.id.follow_btn_txt);
        follow_btn = findViewById(R.id.follow_btn);
        iv_backpress = findViewById(R.id.iv_backpress);
        following = findViewById(R.id.following);
        fans = findViewById(R.id.fans);
        like = findViewById(R.id.like);
        nickname = findViewById(R.id.username);
        bio = findViewById(R.id.bio);
        txt_user = findViewById(R.id.txt_user);
        user_profile = findViewById(R.id.user_profile);
        tabLayout = findViewById(R.id.tabs);
        viewPager = findViewById(R.id.viewpager);
        more = findViewById(R.id.more);
        login = findViewById(R.id.login);
        login.setVisibility(View.GONE);
        more.setOnClickListener(this);
        viewPager.setVisibility(View.VISIBLE);
        follow_layout = findViewById(R.id.follow_layout);
        follow_layout.setVisibility(View.GONE);
        iv_backpress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        // A null image URL falls back to the default drawable. setupdata loads the URL again when
        // it is non-null.
        if (infodata.getUserImage() != null) {
            Glide.with(this).load(infodata.getUserImage()).into(user_profile);
        } else {
            user_profile.setImageResource(R.drawable.ic_default);
        }
        follow_btn.setOnClickListener(this);
        // The layout has exactly one tab, with a menu icon, to match the pager's single page.
        tabLayout.addTab(tabLayout.newTab().setIcon(R.drawable.ic_menu));
        final UserProfileActivity.PagerAdapter adapter = new UserProfileActivity.PagerAdapter(getSupportFragmentManager());
        adapter.addFragment(new MyUploadFragment(infodata.getUid()));
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.setOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager));
        setupdata();
        // loadUser runs after setupdata, so the header shows the intent data while the request is
        // pending.
        loadUser(infodata.getUid());
    }

    private void setupdata() {
        if (infodata.getUserImage() != null) {
            Glide.with(this).load(infodata.getUserImage()).into(user_profile);
        }
        txt_user.setText(infodata.getUniqid());
        if (infodata.getBio() != null) {
            // A null bio and an empty bio both show the "- No bio -" placeholder.
            if (!infodata.getBio().equalsIgnoreCase("")) {
                bio.setText(infodata.getBio());
            } else {
                bio.setText("- No bio -");
            }
        } else {
            bio.setText("- No bio -");
        }
        nickname.setText(infodata.getNickname());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.follow_btn:
                // Each tap flips between two looks: black "Following" text on the white
                // background, and white "Follow" text on the button background.
                if (isfollow) {
                    follow_btn_txt.setTextColor(Color.BLACK);
                    follow_btn_txt.setText("Following");
                    follow_btn.setBackground(getResources().getDrawable(R.drawable.white_drawable));
                    isfollow = false;
                } else {
                    follow_btn_txt.setTextColor(Color.WHITE);
                    follow_btn_txt.setText("Follow");
                    follow_btn.setBackground(getResources().getDrawable(R.drawable.btn_bg));
                    isfollow = true;
                }
                break;
            case R.id.more:
                final AlertDialog.Builder builder = new AlertDialog.Builder(this);
                // With setCancelable(false) the dialog can only be closed with its two buttons.
                // "Yes" closes it and then calls share().
                builder.setMessage("Share profile?")
                        .setCancelable(false)
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog, final int id) {
                                dialog.cancel();
                                share();
                            }
                        })
                        .setNegativeButton("No", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog, final int id) {
                                dialog.cancel();
                            }
                        });
                builder.create().show();
                break;
        }
    }

    /**
     * Builds a plain-text message around a store link made from this app's package name and opens
     * a chooser. Any exception from building or starting it is ignored.
     */
    public void share() {
        String appPackageName = getApplicationContext().getPackageName();
        try {
            Intent sendIntent = new Intent(android.content.Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
            String body = "\nLet me recommend you this application\n\n" + "https://play.google.com/store/apps/details?id=" + appPackageName + "\n\n";
            sendIntent.putExtra(Intent.EXTRA_TEXT, body);
            startActivity(Intent.createChooser(sendIntent, "choose one"));
        } catch (Exception e) {
        }
    }

    /**
     * Shares the given text as-is, under the app name as subject. Unlike share(), this method does
     * not catch exceptions.
     */
    public void Share(String localurl) {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
        share.putExtra(Intent.EXTRA_TEXT, localurl);
        startActivity(Intent.createChooser(share, "Share " + getResources().getString(R.string.app_name)));
    }


    /**
     * The id is appended directly as the user_id query value. The response goes to
     * GenerateResponse, which calls setData on success.
     */
    public void loadUser(String id) {
        String url = Utility.SEARCH_HOST + "/aweme/v1/user/?user_id=" + id + "&retry_type=no_retry&app_language=en&language=en&region=US&sys_region=US&carrier_region=IN&carrier_region_v2=404&build_number=9.9.0&timezone_offset=19800&timezone_name=Asia%2FCalcutta&is_my_cn=0&fp=YOUR_FP&pass-region=1&pass-route=1&device_id=YOUR_DEVICE_ID&ac=wifi&channel=googleplay&aid=1233&app_name=musical_ly&version_code=990&version_name=9.9.0&device_platform=android&ab_version=9.9.0&ssmix=a&device_type=1201&device_brand=OPPO&os_api=22&os_version=5.1&resolution=480*854&dpi=240&update_version_code=2019011531";
        AsyncHttpClient client = new AsyncHttpClient();
        client.addHeader("Accept-Encoding", "gzip");
        client.addHeader("sdk-version", "1");
        client.addHeader("X-SS-TC", "0");
        client.addHeader("User-Agent", "com.zhiliaoapp.musically/2019011531 (Linux; U; Android 5.1; en_US; 1201; Build/LMY47I; Cronet/58.0.2991.0)");
        client.setTimeout(60 * 1000);
        client.get(url, new GenerateResponse());
    }

    public class GenerateResponse extends AsyncHttpResponseHandler {

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            response = new String(responseBody);
            Log.d(Utility.TAG, "onSuccess: " + response);
            setData();
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            // A failure only logs the status. The header keeps the data from the intent, and the
            // pager keeps the fragment set in init.
            Log.e("onFailure: ", statusCode + " <<====");
        }

    }

    private void setData() {
        // An empty body leaves the screen exactly as init set it up.
        if (!response.equalsIgnoreCase("")) {
            try {
                JSONObject jsonObject = new JSONObject(response).getJSONObject("user");
                userDataArrayList = new ArrayList<>();
                // jsonObject.length() counts the user object's keys, so the loop runs once per
                // key. For example, a user with 40 keys makes 40 passes, each writing the same
                // three counts.
                for (int i = 0; i < jsonObject.length(); i++) {
                    userData = new UserData();

                    // Each count is read as a string, parsed to a double, and formatted by
                    // Utility.getViews before display.
                    String total_favorited = Utility.getViews(Double.parseDouble(jsonObject.getString("total_favorited")));
                    String followercount = Utility.getViews(Double.parseDouble(jsonObject.getString("follower_count")));
                    String followcount = Utility.getViews(Double.parseDouble(jsonObject.getString("following_count")));

                    following.setText(followcount);
                    fans.setText(followercount);
                    like.setText(total_favorited);


                    // share_info is optional, but when it is present its share_url is required.
                    if (jsonObject.has("share_info")) {
                        JSONObject share_info = jsonObject.getJSONObject("share_info");
                        userData.setShareurl(share_info.getString("share_url"));
                    }
                }
                // The feed server knows this user, so its posts replace the backend's uploads from
                // init: this pager adapter replaces the one set there. addOnPageChangeListener adds
                // to the listener from init rather than replacing it, while
                // setOnTabSelectedListener replaces its listener.
                final UserProfileActivity.PagerAdapter adapter = new UserProfileActivity.PagerAdapter(getSupportFragmentManager());
                adapter.addFragment(new MyUploadFragment(infodata.getUid(), true));
                viewPager.setAdapter(adapter);
                viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
                tabLayout.setOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager));
            } catch (JSONException e) {
                e.printStackTrace();
                Log.d(Utility.TAG, "setData: " + e.getMessage());
            }
        }

    }

    @Override
    public void onBackPressed() {
        // Both static flags are set before super finishes the activity, so they are already in
        // place when the previous screen returns.
        FragmentOne.nextfrag = false;
        MainActivity.isfragment = true;
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The same flags are reset after any returning activity, whatever its request or result
        // code.
        FragmentOne.nextfrag = false;
        MainActivity.isfragment = true;

    }

    /**
     * Pages appear in the order addFragment was called. getItem expects an index below getCount.
     * Each fragment is its own item id, so a new adapter shows its own fragments rather than the
     * ones the fragment manager kept from the adapter before.
     */
    class PagerAdapter extends FragmentPagerAdapter {

        /**
         * Backing list for the pages. The index order is the page order.
         */
        private final List<Fragment> mFragments = new ArrayList<>();

        public PagerAdapter(FragmentManager fm) {
            super(fm);

        }

        public void addFragment(Fragment fragment) {
            mFragments.add(fragment);
        }

        @Override
        public Fragment getItem(int index) {
            return mFragments.get(index);
        }


        @Override
        public int getCount() {
            return mFragments.size();
        }

        @Override
        public long getItemId(int position) {
            // Uses the fragment's identity hash as its item id, so each fragment instance gets its
            // own id.
            return mFragments.get(position).hashCode();
        }
    }

}
