/*
 * Splash screen that checks for storage and camera permissions and then routes the user after a
 * two-second delay. onCreate calls isStoragePermissionGranted. If both permissions are held, or
 * the device is below API 23, init runs immediately. Otherwise a request is made, and
 * onRequestPermissionsResult calls init only when every result is granted. init opens HomeActivity
 * when the privacy policy status stored through MyPreference is true, and PrivacyPolicyActivity
 * otherwise.
 */
package com.jaltenor.uv.Activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.jaltenor.uv.R;
import com.jaltenor.uv.ads.LoadAds;
import com.jaltenor.uv.utils.MyPreference;

import java.util.ArrayList;
import java.util.List;

public class SplshScreenActivity extends AppCompatActivity {
    private MyPreference myPreference;
    LoadAds loadAds;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splsh_screen);
        // The LoadAds singleton is obtained at startup. The field is not read anywhere else in
        // this class.
        loadAds = LoadAds.getInstance(this);
        if (isStoragePermissionGranted()) {
            init();
        }

    }

    public void init() {
        myPreference = new MyPreference(this);
        // The 2000 ms delay keeps the splash visible for two seconds before navigating.
        new Handler().postDelayed(() -> {
            Intent intent;
            if (myPreference.getPrivacyPolicyStatus(this)) {
                intent = new Intent(getApplicationContext(), HomeActivity.class);
            } else {
                intent = new Intent(getApplicationContext(), PrivacyPolicyActivity.class);
            }
            // finish() right after startActivity removes the splash, so back from the next screen
            // does not return here.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            finish();
        }, 2000);
    }

    /**
     * Collects whichever of the two permissions are missing and asks for them together with
     * request code 1. needrequiremsg gathers labels, but only its size is checked, and both
     * branches send the same request.
     */
    private void Get_CameraAndStorage_Permission() {
        List<String> neededPermissions = new ArrayList<>();
        List<String> needrequiremsg = new ArrayList<>();
        if (!addPermission(neededPermissions, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            needrequiremsg.add("Read Storage");
        }
        if (!addPermission(neededPermissions, Manifest.permission.CAMERA)) {
            needrequiremsg.add("Camera");
        }
        if (neededPermissions.size() > 0) {
            if (needrequiremsg.size() > 0) {
                requestPermissions(neededPermissions.toArray(new String[neededPermissions.size()]), 1);
                return;
            }
            requestPermissions(neededPermissions.toArray(new String[neededPermissions.size()]), 1);
        }
    }

    // Adds the permission to the list if missing; returns false when no rationale should be shown
    private boolean addPermission(List<String> mListPermission, String permission) {
        if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
            mListPermission.add(permission);
            if (!shouldShowRequestPermissionRationale(permission)) {
                return false;
            }
        }
        return true;
    }

    public boolean isStoragePermissionGranted() {
        // Below Marshmallow, permissions are granted at install time, so the method returns true
        // without asking.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                return true;
            } else {
                // Returns false after starting the request, so onCreate skips init. Navigation
                // then depends on onRequestPermissionsResult.
                Get_CameraAndStorage_Permission();
                return false;
            }
        } else {
            return true;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Every requested permission must be granted. On a denial the screen stays and never
        // navigates.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return;
            }
        }
        // An empty results array, as happens when the request is interrupted, also skips init.
        if (grantResults.length > 0) {
            init();
        }
    }

}
