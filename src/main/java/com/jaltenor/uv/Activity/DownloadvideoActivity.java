/*
 * Shows downloaded videos full screen in a vertical pager, with one DownloadOfflineFragment per
 * entry, starting at the tapped index. The list is not carried in the Intent: the caller hands it
 * over through the static setdownloadData before starting this activity, and the adapter then
 * reads it for both the page count and each page.
 */
package com.jaltenor.uv.Activity;

import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.jaltenor.uv.R;
import com.jaltenor.uv.fragment.DownloadOfflineFragment;
import com.jaltenor.uv.model.DownloadData;
import com.jaltenor.uv.view.VerticalViewPager;

import java.util.ArrayList;

/** Pages through the downloaded files from the tapped one, playing each local file. */
public class DownloadvideoActivity extends AppCompatActivity {
    /**
     * Shared static list that starts empty, so the pager has no pages until setdownloadData has
     * been called.
     */
    private static ArrayList<DownloadData> downloadDataArrayList = new ArrayList<>();

    /**
     * Keeps the caller's list object itself rather than a copy.
     */
    public static void setdownloadData(ArrayList<DownloadData> data) {
        downloadDataArrayList = data;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_user_video);
        VerticalViewPager pager = findViewById(R.id.viewpager1);
        pager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager(), FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override
            public int getCount() {
                return downloadDataArrayList.size();
            }

            @NonNull
            @Override
            public Fragment getItem(int position) {
                // A new fragment is built for each page the adapter asks for, with the entry at
                // that index.
                return new DownloadOfflineFragment(downloadDataArrayList.get(position), true);
            }
        });
        // The "path" extra holds the start index, not a file path, and defaults to 0, the first
        // page.
        pager.setCurrentItem(getIntent().getIntExtra("path", 0));
        findViewById(R.id.back).setOnClickListener(view -> onBackPressed());
    }
}
