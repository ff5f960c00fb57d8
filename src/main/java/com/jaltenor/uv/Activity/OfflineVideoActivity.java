/*
 * Shows a vertical pager of OfflineFragment pages, one per item in a static list. Callers fill
 * that list through setdata or setdownloadData before starting the activity. The static upload
 * flag picks which list MyAdapter reads, and the "path" intent extra picks the page shown first.
 * The static focus and background flags are updated from onStart, onStop and onWindowFocusChanged,
 * and every instance shares them.
 */
package com.jaltenor.uv.Activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.viewpager.widget.ViewPager;

import com.jaltenor.uv.R;
import com.jaltenor.uv.fragment.OfflineFragment;
import com.jaltenor.uv.model.DownloadData;
import com.jaltenor.uv.model.UploaData;
import com.jaltenor.uv.view.VerticalViewPager;

import java.util.ArrayList;

public class OfflineVideoActivity extends AppCompatActivity {
    private static final String TAG = "";
    private VerticalViewPager viewPager;
    /**
     * Static so callers can hand data over before the activity exists; every instance shares these
     * lists, and they stay set after the activity closes.
     */
    private static ArrayList<UploaData> uploaDataArrayList = new ArrayList<>();
    private static ArrayList<DownloadData> downloadDataArrayList = new ArrayList<>();
    public static boolean upload = true;
    private LinearLayout botttom_layout;
    private LinearLayoutManager mlayout;
    private MyAdapter fragmentStatePagerAdapter;
    private UploaData userData;
    private ImageView back;
    int position;
    public static boolean isAppWentToBg = false;
    public static boolean isWindowFocused = false;
    public static boolean isBackPressed = false;

    /**
     * Assigns the caller's list reference and sets upload; this must happen before the activity is
     * created, since MyAdapter reads the lists when the pager asks for its count.
     */
    public static void setdata(ArrayList<UploaData> data, boolean up) {
        uploaDataArrayList = data;
        upload = up;
        Log.d(TAG, "getdata: "+uploaDataArrayList.size());
    }
    /**
     * Always switches to download mode, so getCount and getItem read downloadDataArrayList until
     * setdata is called again with true.
     */
    public static void setdownloadData(ArrayList<DownloadData> data) {
        downloadDataArrayList = data;
        upload = false;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_user_video);
        // The "path" extra holds the starting page index and defaults to 0; for example, 3 opens
        // the fourth item.
        position = getIntent().getIntExtra("path",0);
        Log.d(TAG, "position: "+position);
        init();


    }

    private void init() {

        back = findViewById(R.id.back);
        viewPager = findViewById(R.id.viewpager1);
        mlayout = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        fragmentStatePagerAdapter = new MyAdapter(getSupportFragmentManager());
        viewPager.setAdapter(fragmentStatePagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        viewPager.setCurrentItem(position);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    public class MyAdapter extends FragmentStatePagerAdapter {
        public MyAdapter(@NonNull FragmentManager fm) {
            // BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT keeps only the visible page's fragment
            // resumed; neighbouring pages the pager has created stay only started.
            super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        @Override
        public int getCount() {
            // getItem tests the same flag, so the count and the pages come from one list as long
            // as upload does not change while the pager is showing.
            if (upload){
                return uploaDataArrayList.size();
            }else {
                return downloadDataArrayList.size();
            }

        }

        @Override
        public Fragment getItem(int position) {
            if (upload){
                return new OfflineFragment(uploaDataArrayList.get(position),position);
            }else {
                Log.d(TAG, "getItem: "+downloadDataArrayList.get(position));
                // The download variant passes an extra true argument to OfflineFragment; the
                // upload variant does not.
                return new OfflineFragment(downloadDataArrayList.get(position),true,position);
            }


        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStart() {
        super.onStart();
        applicationWillEnterForeground();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    public void applicationdidenterbackground() {
        // A stop is recorded as going to the background only when the window has no focus at that
        // moment.
        if (!isWindowFocused) {
            isAppWentToBg = true;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        applicationdidenterbackground();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // When isBackPressed is set and focus is lost, both flags are reset and focus is treated
        // as held, so the following onStop does not mark the app as backgrounded.
        isWindowFocused = hasFocus;

        if (isBackPressed && !hasFocus) {
            isBackPressed = false;
            isWindowFocused = true;
        }

        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * Runs on every onStart and clears any background mark left by the previous onStop.
     */
    private void applicationWillEnterForeground() {
        if (isAppWentToBg) {
            isAppWentToBg = false;
        }
    }
}
