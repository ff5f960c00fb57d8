/*
 * Hosts the five main tabs in a ViewPager, switched by bottom-bar buttons that share one click
 * handler with the upload button. The fragments are created once with the activity and kept in an
 * array. The button id array, the fragment array and the pager index must therefore stay in the
 * same order. Upload and the profile tab both check the sign-in state and ask ProfileFragment to
 * showVideoOption when the user is signed out.
 */
package com.jaltenor.uv.Activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.jaltenor.uv.R;
import com.jaltenor.uv.fragment.DownloadFragment;
import com.jaltenor.uv.fragment.HomeFragment;
import com.jaltenor.uv.fragment.ProfileFragment;
import com.jaltenor.uv.fragment.Searchfragment;
import com.jaltenor.uv.fragment.StorageDownloadFragement;
import com.jaltenor.uv.utils.MyPreference;

/**
 * The app's main screen: the home feed, search, liked videos, downloaded videos and the profile
 * in a pager switched by the bottom bar, and the upload button. Home pressed again on the home
 * tab opens the trending grid.
 */
public class HomeActivity extends AppCompatActivity implements View.OnClickListener {
    /** The device token for push messages, sent with a sign-up. */
    public static String token;
    public static boolean onactivity;
    /**
     * Order matters: tabs[i] selects pager page i, which is fragments[i].
     */
    private final int[] tabs = {R.id.nav_home, R.id.nav_search, R.id.nav_liked, R.id.nav_downloads, R.id.nav_profile};
    /**
     * These exact instances are returned by getItem, and onClick casts them by fixed index: 0 is
     * home and 4 is profile.
     */
    private final Fragment[] fragments = {new HomeFragment(), new Searchfragment(), new DownloadFragment(),
            new StorageDownloadFragement(), new ProfileFragment()};
    private ViewPager viewPager;
    private MyPreference myPreference;

    /**
     * Only delegates to MainActivity's check.
     */
    public static boolean isNetworkAvailable(Activity act) {
        return MainActivity.isNetworkAvailable(act);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_home);
        myPreference = new MyPreference(this);
        viewPager = findViewById(R.id.viewpager);
        // A limit of length − 1, which is 4, keeps all five pages attached, so switching tabs
        // never destroys a tab's view.
        viewPager.setOffscreenPageLimit(fragments.length - 1);
        // Only the shown tab is resumed, so each tab's onResume runs when it is switched to.
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(),
                FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override
            public int getCount() {
                return fragments.length;
            }

            @NonNull
            @Override
            public Fragment getItem(int position) {
                return fragments[position];
            }
        });
        for (int tab : tabs) {
            findViewById(tab).setOnClickListener(this);
        }
        findViewById(R.id.upload).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Index 4 must stay the ProfileFragment or this cast throws.
        ProfileFragment profileFragment = (ProfileFragment) fragments[4];
        if (v.getId() == R.id.upload) {
            if (!myPreference.isSignedIn()) {
                profileFragment.showVideoOption();
            } else {
                // The upload screen is opened with request code 3 only when signed in.
                startActivityForResult(new Intent(this, VideoUploadActivity.class), 3);
            }
            return;
        }
        // Checked before the page switch below, so it fires only when the home tab was already
        // showing.
        if (v.getId() == R.id.nav_home && viewPager.getCurrentItem() == 0) {
            ((HomeFragment) fragments[0]).loadTrendingFeed();
        }
        for (int i = 0; i < tabs.length; i++) {
            if (tabs[i] == v.getId()) {
                // false switches the page without the slide animation.
                viewPager.setCurrentItem(i, false);
            }
        }
        if (v.getId() == R.id.nav_profile && !myPreference.isSignedIn()) {
            // The profile page is still switched to first, and the signed-out options are then
            // asked for on top of it.
            profileFragment.showVideoOption();
        }
    }
}
