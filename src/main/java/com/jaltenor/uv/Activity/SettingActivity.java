/*
 * Settings screen with a back arrow that closes it and a logout button that wipes the stored
 * account with MyPreference.clear, then finishes with RESULT_OK.
 */
package com.jaltenor.uv.Activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.jaltenor.uv.R;
import com.jaltenor.uv.utils.MyPreference;

/** Settings: log out clears the stored account and returns to the profile. */
public class SettingActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        findViewById(R.id.iv_backpress).setOnClickListener(view -> onBackPressed());
        findViewById(R.id.logout).setOnClickListener(view -> {
            // Cleared before finishing, so the screen the user returns to already reads the
            // signed-out state.
            MyPreference.clear(this);
            setResult(RESULT_OK);
            finish();
        });
    }
}
