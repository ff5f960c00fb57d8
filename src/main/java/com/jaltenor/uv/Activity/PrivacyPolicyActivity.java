/*
 * Asks the user to accept the privacy policy before continuing. Tapping the text opens the policy
 * link in an external app. The next button records consent through MyPreference and opens
 * HomeActivity only when the checkbox is ticked. initializeWidget must run before
 * setWidgetOperations, because the listeners use the fields it assigns.
 */
package com.jaltenor.uv.Activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.jaltenor.uv.R;
import com.jaltenor.uv.utils.MyPreference;

public class PrivacyPolicyActivity extends AppCompatActivity
{
    private MyPreference myPreference;
    private Button btnNext;
    private CheckBox cbPrivacyPolicy;
    private TextView tvPrivacyPolicy;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_policy);
        initializeWidget();
        setWidgetOperations();
    }

    private void initializeWidget()
    {
        myPreference = new MyPreference(this);
        btnNext = findViewById(R.id.btnNext);
        cbPrivacyPolicy = findViewById(R.id.cbPrivacyPolicy);
        tvPrivacyPolicy = findViewById(R.id.tvPrivacyPolicy);
    }

    private void setWidgetOperations()
    {
        tvPrivacyPolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPrivacyPolicy();
            }
        });
        btnNext.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if(cbPrivacyPolicy.isChecked()) {
                    // Consent is stored as true only on this path; an unticked box stores nothing
                    // and shows a Toast instead.
                    myPreference.setPrivacyPolicyStatus(PrivacyPolicyActivity.this,true);
                    redirectToHome();
                }else{
                    Toast.makeText(PrivacyPolicyActivity.this,"By continuing, you must have to agree to the UV Video Status's Privacy Policy",Toast.LENGTH_SHORT).show();
                }
            }
        });

    }
    private void redirectToHome()
    {
        Intent intent=new Intent(getApplicationContext(),HomeActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        // finish() removes this screen, so pressing back from HomeActivity does not return to the
        // consent form.
        finish();
    }
    private void showPrivacyPolicy() {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.privacy_policy_link)));
        startActivity(browserIntent);
    }
}
