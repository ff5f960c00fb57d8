/*
 * Runs the email sign-up screen. init wires the form widgets, and tapping the sign-up image runs
 * check, which validates the entries and only then calls signUp. signUp encrypts a JSON body with
 * CryptLib and posts it through the Retrofit ApiService. The decrypted reply decides the outcome:
 * on status 1 the returned account fields go to MyPreference and default SharedPreferences and the
 * activity finishes, otherwise a Toast shows the message. The CryptLib instance is kept in a field
 * because the asynchronous callbacks, including GenerateResponse, decrypt with that same object.
 */
package com.jaltenor.uv.Activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatCheckBox;

import com.google.android.material.textfield.TextInputEditText;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.jaltenor.uv.R;
import com.jaltenor.uv.retrofit.ApiService;
import com.jaltenor.uv.retrofit.RestApi;
import com.jaltenor.uv.security.CryptLib;
import com.jaltenor.uv.utils.MyPreference;
import com.jaltenor.uv.utils.Utility;

import cz.msebera.android.httpclient.Header;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.NoSuchPaddingException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class LoginActivity extends AppCompatActivity implements View.OnClickListener
{

    private ImageView iv_backpress;
    private TextInputEditText textInputEditTextEmail;
    private TextInputEditText textInputEditTextPassword, retextInputEditTextPassword, textInputEditUserName;
    private TextView set, tvPrivacyPolicy;
    private CheckBox cbPrivacyPolicy;
    private ImageView signemail;
    /**
     * Holds the "Registered" flag read from default preferences just before it is set to true
     * after a successful sign-up.
     */
    private boolean Registered;
    /**
     * Key in default SharedPreferences under which the display name is written after sign-up.
     */
    public static String USERNAME = "Password";
    /**
     * Key in default SharedPreferences under which the hashed password is written after sign-up.
     */
    public static String PASSWORD = "Username";
    private AppCompatCheckBox checkbox, checkbox1;
    ApiService apiService;
    /**
     * Created anew on every signUp call and stays null if construction throws; the response
     * handlers read this field, so it must be set before a reply is decrypted.
     */
    CryptLib cryptLib = null;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because Android rejects window feature requests once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_login);
        init();


    }

    private void init()
    {
        cbPrivacyPolicy = findViewById(R.id.cbPrivacyPolicy);
        tvPrivacyPolicy = findViewById(R.id.tvPrivacyPolicy);
        textInputEditTextEmail = findViewById(R.id.textInputEditTextEmail);
        textInputEditTextPassword = findViewById(R.id.textInputEditTextPassword);
        retextInputEditTextPassword = findViewById(R.id.retextInputEditTextPassword);
        textInputEditUserName = findViewById(R.id.textInputEditUserName);
        signemail = findViewById(R.id.signemail);
        iv_backpress = findViewById(R.id.iv_backpress);
        iv_backpress.setOnClickListener(this);
        signemail.setOnClickListener(this);
        set = findViewById(R.id.set);
        textInputEditTextEmail.setOnClickListener(this);
        textInputEditTextPassword.setOnClickListener(this);
        // Only the first password field gets a masking transformation here; the retype field keeps
        // its layout setting until checkbox1 changes.
        textInputEditTextPassword.setTransformationMethod(new PasswordTransformationMethod());


        checkbox = findViewById(R.id.checkbox);
        checkbox1 = findViewById(R.id.checkbox1);
        tvPrivacyPolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPrivacyPolicy();
            }
        });


        // Built once per screen; signUp reuses it for every request.
        apiService = RestApi.getClient().create(ApiService.class);

        // set check box listener
        checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                // Unchecked reveals the text and checked masks it, so the box works as a "hide"
                // toggle rather than a "show" one.
                if (!isChecked)
                {
                    // show password
                    textInputEditTextPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }
                else
                {
                    // hide password
                    textInputEditTextPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
            }
        });
        // set check box listener
        checkbox1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                if (!isChecked)
                {
                    retextInputEditTextPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }
                else
                {
                    // hide password
                    retextInputEditTextPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
            }
        });

    }

    @Override
    public void onClick(View view)
    {
        // Only the back arrow and the sign-up image are handled; the email and password fields
        // also register this listener but match no case, so their clicks do nothing.
        switch (view.getId())
        {

            case R.id.iv_backpress:
                onBackPressed();
                break;

            case R.id.signemail:
                check();
                break;


        }
    }


    /**
     * Each stage that can fail (CryptLib creation, JSON building, encryption) leaves its value
     * null, and the matching else branch at the end shows a "fail" Toast instead of calling the
     * server.
     */
    public void signUp()
    {
        if (Utility.isNetworkConnected(LoginActivity.this))
        {

            try {
                cryptLib = new CryptLib();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (NoSuchPaddingException e) {
                e.printStackTrace();
            }
            // Password is read here and captured by the callback, so edits made while the request
            // is in flight do not change what gets stored and hashed.
            String Email = textInputEditTextEmail.getText().toString();
            String Password = textInputEditTextPassword.getText().toString();
            String UserName = textInputEditUserName.getText().toString();

            if (cryptLib != null) {
                JSONObject jsBody = new JSONObject();

                String plainText = null;
                try {
                    jsBody.put("email", Email);
                    jsBody.put("password", Password);
                    jsBody.put("display_name", UserName);
                    // If HomeActivity.token is null, JSONObject.put removes the key, so the body
                    // then has no device_token entry.
                    jsBody.put("device_token", HomeActivity.token);
                    // device_type is sent as the string "2", not as a number.
                    jsBody.put("device_type", "2");

                    plainText = jsBody.toString();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (plainText != null) {
                    String enc = null;
                    try {
                        // Any exception from encryption is swallowed and leaves enc null, which
                        // ends in the "fail" Toast.
                        enc = cryptLib.encryptPlainTextWithRandomIV(plainText,
                                "YOUR_ENCRYPTION_KEY");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if (enc != null) {
                        Log.e("login", "enctParam: " + enc);
                        // The ciphertext goes out as a text/plain body, so the server receives
                        // only the encrypted string.
                        RequestBody enctParam = RequestBody.create(MediaType.parse("text/plain"), enc);

                        apiService.getSignUp(enctParam).enqueue(new retrofit2.Callback<ResponseBody>() {
                            @Override
                            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                                // body() is null for non-2xx replies, which then fall to the
                                // "fail" Toast; string() consumes the stream, so the body can be
                                // read only once.
                                String myData = null;
                                try {
                                    if (response.body() != null)
                                        myData = response.body().string();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }

                                Log.e("onResponse", "body string: " + myData);

                                if (myData != null) {
                                    try {
                                        // The reply is decrypted with the same CryptLib instance;
                                        // any exception from here on, including bad JSON or a
                                        // missing key, lands in the catch and shows "fail".
                                        String data = cryptLib.decryptCipherTextWithRandomIV(myData, "YOUR_ENCRYPTION_KEY");
                                        JSONObject jsonObject = new JSONObject(data);
                                        String msg = jsonObject.getString("msg");
                                        int status_code = jsonObject.getInt("status_code");
                                        // Only status_code 1 counts as success; for example,
                                        // status_code 0 with msg "exists" shows "exists" in a
                                        // Toast and leaves the screen open.
                                        if (status_code == 1)
                                        {
                                            jsonObject = jsonObject.getJSONObject("info");
                                            String user_id = jsonObject.getString("user_id");
                                            String user_token = jsonObject.getString("user_token");
                                            // Keys read and discarded here must still exist,
                                            // because getString throws JSONException on a missing
                                            // key, which aborts the success path and shows "fail".
                                            jsonObject.getString("user_role");
                                            String login_through = jsonObject.getString("login_through");
                                            String display_name = jsonObject.getString("display_name");
                                            String email = jsonObject.getString("email");
                                            jsonObject.getString("password");
                                            String thirdparty_id = jsonObject.getString("thirdparty_id");
                                            String profile_pic = jsonObject.getString("profile_pic");
                                            jsonObject.getString("device_type");
                                            jsonObject.getString("device_token");

                                            // The typed password, not any value from the reply, is
                                            // stored alongside the returned ids and token.
                                            MyPreference.setSignUpData(LoginActivity.this, display_name, email,
                                                    Password, profile_pic, user_id, thirdparty_id, user_token);
                                            MyPreference.setLoginType(LoginActivity.this, login_through);

                                            if (msg != null)
                                                Toast.makeText(LoginActivity.this, msg, Toast.LENGTH_SHORT).show();
                                            // apply() commits to memory at once and writes to disk
                                            // asynchronously, so later reads in this process see
                                            // the new values immediately.
                                            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(LoginActivity.this);
                                            Registered = preferences.getBoolean("Registered", false);
                                            SharedPreferences.Editor editor = preferences.edit();

                                            editor.putBoolean("Registered", true);
                                            editor.putString(USERNAME, UserName);
                                            editor.putString(PASSWORD, MyPreference.hashPassword(LoginActivity.this, Password));
                                            editor.apply();

                                            set.setText("You are sign up successfully..");
                                           // Closing the screen returns to the launching activity,
                                           // so the status text set just above is visible only
                                           // briefly.
                                           LoginActivity.this.finish();

                                        }
                                        else {
                                            if (msg != null) {
                                                Toast.makeText(LoginActivity.this, msg, Toast.LENGTH_SHORT).show();
                                            } else
                                                Toast.makeText(LoginActivity.this, "Fail", Toast.LENGTH_SHORT).show();
                                        }

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        Toast.makeText(LoginActivity.this, "fail", Toast.LENGTH_SHORT).show();
                                    }
                                } else
                                    Toast.makeText(LoginActivity.this, "fail", Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onFailure(Call<ResponseBody> call, Throwable t) {
                                // Retrofit calls onFailure for network or conversion errors; HTTP
                                // error codes arrive in onResponse with a null body instead.
                                Log.e("onFailure", t.getMessage());
                                Toast.makeText(LoginActivity.this, "fail", Toast.LENGTH_SHORT).show();
                            }
                        });
                    } else
                        Toast.makeText(this, "fail", Toast.LENGTH_SHORT).show();
                } else
                    Toast.makeText(this, "fail", Toast.LENGTH_SHORT).show();
            } else
                Toast.makeText(this, "fail", Toast.LENGTH_SHORT).show();
        } else
            Toast.makeText(this, "No Internet Connection", Toast.LENGTH_SHORT).show();


    }

    // validates the sign-up form and registers when every field passes
    public void check()
    {
        // The checks form one else-if chain, so only the first failing field is flagged; signUp is
        // reached only when name, email, password and retype all pass.
        boolean error = true;

        // Email and name are trimmed but the passwords are not, so a trailing space stays in the
        // password and fails isValidPassword's no-whitespace rule.
        String email = textInputEditTextEmail.getText().toString().trim();
        String password = textInputEditTextPassword.getText().toString();
        String repassword = retextInputEditTextPassword.getText().toString();
        String name = textInputEditUserName.getText().toString().trim();

        // validate input fields
        if (name.isEmpty())
        {
            textInputEditUserName.setError("user name can't be null");
        }
        else if (!email.matches("[a-zA-Z0-9._-]+@[a-zA-Z0-9-]+(\\.[a-zA-Z0-9-]+)+"))
        {
            textInputEditTextEmail.setError("Enter Valid Email");
            error = false;
            // An empty string also fails the pattern, so this second setError replaces the generic
            // message with a more specific one.
            if (email.isEmpty())
            {
                textInputEditTextEmail.setError("email can't be null");
                error = false;
            }

        }

        else if (textInputEditTextPassword.getText().toString().length() < 8 || !isValidPassword(textInputEditTextPassword.getText().toString()))
        {
            // Length below 8 is tested first, then isValidPassword: "abc12345" passes, "abcdefgh"
            // fails for lack of a digit, and "abc1234" fails on length.
            error = false;
            textInputEditTextPassword.setError("Password should be 8 character long,one digit,one letter compulsory");
        } else if (!password.equals(repassword))
        {

            // The comparison is exact and comes after the other checks, so a mismatch is reported
            // only once the first password is itself valid.
            retextInputEditTextPassword.setError("Password not match");
            error = false;
            set.setText("Password is Invalid.. ");
        }
        else if (error)
        {
            // Consent is checked last, so the consent Toast appears only for otherwise valid
            // input.
            if(cbPrivacyPolicy.isChecked()) {
                signUp();
            }else {
                Toast.makeText(LoginActivity.this,"By continuing, you must have to agree to the UV Video Status's Privacy Policy",Toast.LENGTH_SHORT).show();
            }

        }
    }

    /**
     * Returns true when the string has at least one digit, at least one ASCII letter, no
     * whitespace and at least four characters; the eight-character minimum is enforced by check,
     * not here.
     */
    public static boolean isValidPassword(String password)
    {

        String passwordPattern = "^(?=.*[0-9])(?=.*[a-zA-Z])(?=\\S+$).{4,}$";
        Pattern pattern = Pattern.compile(passwordPattern);
        Matcher matcher = pattern.matcher(password);
        return matcher.matches();
    }
    private void showPrivacyPolicy() {
        // ACTION_VIEW lets the system pick an app for the resource link; startActivity throws
        // ActivityNotFoundException if no installed app can open it.
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.privacy_policy_link)));
        startActivity(browserIntent);
    }
    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }

    /**
     * Handler for the android-async-http client that decrypts and logs a successful reply using
     * the outer cryptLib field; if that field is still null, the resulting exception is caught
     * below and only its stack trace is printed.
     */
    public class GenerateResponse extends AsyncHttpResponseHandler {

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            // new String decodes the bytes with the platform default charset before decryption.
            String myData = new String(responseBody);
            Log.e("", "onSuccess: " + myData);
            try {
                String data = cryptLib.decryptCipherTextWithRandomIV(myData, "YOUR_ENCRYPTION_KEY");
                Log.e("", "data:" + data);


            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            Log.e("onFailure: ", statusCode + " <<====");
            Log.e("", "onFailure: " + new String(responseBody));
            Log.e("", "error: " + error.getMessage());
        }
    }


}
