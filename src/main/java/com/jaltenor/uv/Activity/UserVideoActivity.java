/*
 * Full-screen vertical pager of feed videos, with one FragmentOne per UserData entry, starting at
 * the index passed in the "path" extra. The list arrives through the static setdata before launch.
 * Leaving through back, either the system key or the on-screen back button, sets the static isback
 * flag so other classes can read it after this screen closes.
 */
package com.jaltenor.uv.Activity;

import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.jaltenor.uv.R;
import com.jaltenor.uv.fragment.FragmentOne;
import com.jaltenor.uv.model.UserData;
import com.jaltenor.uv.view.VerticalViewPager;

import java.util.ArrayList;

/** Pages through a list of feed-server videos from the tapped one, a FragmentOne per video. */
public class UserVideoActivity extends AppCompatActivity {
    /**
     * Starts empty, so the pager has no pages until setdata is called.
     */
    private static ArrayList<UserData> userDataArrayList = new ArrayList<>();
    /**
     * Becomes true on back, and nothing in this class resets it.
     */
    public static boolean isback = false;

    public static void setdata(ArrayList<UserData> data) {
        userDataArrayList = data;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_user_video);
        VerticalViewPager pager = findViewById(R.id.viewpager1);
        // Only the visible page is resumed; neighbouring pages are built but stay paused.
        pager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager(), FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override
            public int getCount() {
                return userDataArrayList.size();
            }

            @NonNull
            @Override
            public Fragment getItem(int position) {
                return new FragmentOne(userDataArrayList.get(position));
            }
        });
        pager.setCurrentItem(getIntent().getIntExtra("path", 0));
        findViewById(R.id.back).setOnClickListener(view -> onBackPressed());
    }

    @Override
    public void onBackPressed() {
        // Set before super, which finishes the activity, so the flag is already true when the
        // previous screen resumes.
        isback = true;
        super.onBackPressed();
    }
}
