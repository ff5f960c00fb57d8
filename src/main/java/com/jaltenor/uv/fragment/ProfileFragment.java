/*
 * Shows the user's profile screen, switching between a logged-out layout and a signed-in layout
 * with a single uploads page, based on the sign-in flag kept by MyPreference. setData decides what
 * is visible and runs again on every resume and after each successful sign-in; setupdata then
 * chooses how the stored picture is drawn. Sign-in happens in a full-screen dialog built by
 * showVideoOption, which offers a stored username/password check, a Facebook login button and a
 * Google sign-in whose result comes back through onActivityResult. Each path writes its account
 * data to MyPreference and to the public static personName, personEmail and profilepic fields.
 */
package com.jaltenor.uv.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.facebook.login.widget.ProfilePictureView;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.textfield.TextInputEditText;
import com.jaltenor.uv.Activity.EditProfileActivity;
import com.jaltenor.uv.Activity.LoginActivity;
import com.jaltenor.uv.Activity.SettingActivity;
import com.jaltenor.uv.R;
import com.jaltenor.uv.model.Infodata;
import com.jaltenor.uv.utils.MyPreference;
import com.jaltenor.uv.utils.Utility;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

/**
 * Implements OnClickListener only for the settings icon; every other widget gets its own anonymous
 * listener.
 */
public class ProfileFragment extends Fragment implements View.OnClickListener {

    private ImageView more;
    private RelativeLayout profile_layout;

    private LinearLayout follow_layout;
    private LinearLayout follow_btn;
    PagerAdapter adapter;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private TextView following;
    private TextView fans;
    private TextView like;
    private TextView bio;
    /**
     * Despite its name, this field is not the fragment's root view: init sets it to the child with
     * id view, which setData shows only when signed in.
     */
    View view;
    private TextView nickname,txt_user;
    private CircleImageView user_profile;
    private TextView follow_btn_txt;
     private TextView song_name;
    private MyPreference myPreference;
    private static final String MY_NUM_KEY = "num";
    private static final String MY_COLOR_KEY = "color";
    private int mNum, mColor;
    private ImageView iv_backpress;

   /**
    * These public static fields are written by every sign-in path below and are never cleared in
    * this class.
    */
   public static GoogleSignInAccount alreadyloggedAccount;
   public static String personName;
    public static String profilepic ;
    public static String personEmail;
    /**
     * Request code that sends Google results to handleSignInResult; it must stay distinct from 3
     * (edit profile) and 1 (settings), which onActivityResult also checks.
     */
    private static final int RC_SIGN_IN = 7;
    /**
     * Created in init and bound to the Facebook LoginButton in showVideoOption; it only hears
     * results because onActivityResult forwards every non-Google result to it.
     */
    private CallbackManager callbackManager;

    GoogleSignInClient mGoogleSignInClient;

    TextView  login ;

    /**
     * Kept as a field so the Facebook callback and handleSignInResult can dismiss it;
     * handleSignInResult dismisses it unconditionally, so showVideoOption must have run first.
     */
    Dialog dialog ;
    ProfilePictureView profilePictureView;


    public static boolean isUpdateProfile;
    private Infodata infodata;

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }



    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // This local view shadows the field of the same name; init receives the root, not the
        // field.
        View view = inflater.inflate(R.layout.profile_fragment, container, false);

        // Must be created before init, because init ends in setData, which reads isSignedIn from
        // it.
        myPreference = new MyPreference(getActivity());

        init(view);
        return view;
    }


    private void init(View view) {
        login=view.findViewById(R.id.login);
        profile_layout = view.findViewById(R.id.profile_layout);
         profilePictureView =view. findViewById(R.id.friendProfilePicture);
        callbackManager = CallbackManager.Factory.create();
        // requestEmail makes the account returned to handleSignInResult carry an email address for
        // getEmail.
        mGoogleSignInClient = GoogleSignIn.getClient(getActivity(),
                new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail().build());

        follow_layout = view.findViewById(R.id.follow_layout);
        follow_layout.setVisibility(View.GONE);
        follow_btn_txt = view.findViewById(R.id.follow_btn_txt);

        // The follow button is reused as an edit-profile button; setData attaches its click
        // handler only in the signed-in branch.
        follow_btn_txt.setText("Edit Profile");

        follow_btn = view.findViewById(R.id.follow_btn);

        iv_backpress = view.findViewById(R.id.iv_backpress);
        iv_backpress.setVisibility(View.GONE);
        following = view.findViewById(R.id.following);
        fans = view.findViewById(R.id.fans);
        like = view.findViewById(R.id.like);
        // Assigns the field, not the parameter, so setData can toggle this child view later.
        this.view =view.findViewById(R.id.view);
        nickname = view.findViewById(R.id.username);
        bio = view.findViewById(R.id.bio);
        txt_user = view.findViewById(R.id.txt_user);
        user_profile = view.findViewById(R.id.user_profile);
        tabLayout =view. findViewById(R.id.tabs);
        tabLayout.setVisibility(View.GONE);
        viewPager = view.findViewById(R.id.viewpager);
        more = view.findViewById(R.id.more);
        more.setVisibility(View.VISIBLE);

        more.setOnClickListener(this);
        // Together with onResume, this means setData runs twice on the first display.
        setData();
    }

    private void setData() {
        // Logged-out branch: hides the profile block, pager, divider view and settings icon, and
        // shows the login text instead.
        if (!myPreference.isSignedIn()) {
            profile_layout.setVisibility(View.GONE);
            login.setVisibility(View.VISIBLE);
            tabLayout.setVisibility(View.GONE);
            viewPager.setVisibility(View.GONE);
            view.setVisibility(View.GONE);
            more.setVisibility(View.GONE);
            txt_user.setText("");

        } else {

          profile_layout.setVisibility(View.VISIBLE);
            login.setVisibility(View.GONE);
            tabLayout.setVisibility(View.GONE);
          // The tab strip stays hidden, but a tab is added on each call, so it gains one tab per
          // setData run.
          tabLayout.addTab(tabLayout.newTab().setIcon(R.drawable.ic_menu));


          // Builds a fresh adapter on the child fragment manager each time and replaces the
          // pager's adapter, always with one MyUploadFragment page.
          adapter = new PagerAdapter(getChildFragmentManager());
            adapter.addFragment(new MyUploadFragment());
            viewPager.setVisibility(View.VISIBLE);
            view.setVisibility(View.VISIBLE);
            more.setVisibility(View.VISIBLE);
            viewPager.setAdapter(adapter);
            // These two listeners link the pager and the tabs in both directions: swiping selects
            // the tab, and selecting a tab moves the pager.
            viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
            tabLayout.setOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager));
            SharedPreferences prefShared = PreferenceManager.getDefaultSharedPreferences(getActivity());
            // If the key is missing the fallback text is returned; the value is only logged.
            String Username = prefShared.getString(LoginActivity.USERNAME, "Default Value if not found");

            Log.d(Utility.TAG, "init: "+Username);

            setupdata();

            // An empty stored name keeps whatever text the layout already shows instead of
            // clearing it; the email check below works the same way.
            if(!MyPreference.getname(getActivity()).equals("")) {
                nickname.setText(MyPreference.getname(getActivity()));
            }
            if(!MyPreference.getemail(getActivity()).equals("")) {
                txt_user.setText(MyPreference.getemail(getActivity()));
            }


            // The handler checks isSignedIn again at click time, so if the flag was cleared since
            // setData ran, the sign-in dialog opens instead of the editor.
            follow_btn_txt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (!myPreference.isSignedIn()) {
                        showVideoOption();
                    }
                    else {

                        Intent intent = new Intent(getActivity(), EditProfileActivity.class);
                        // Request code 3 makes onActivityResult reload name, email and picture
                        // from MyPreference after editing.
                        startActivityForResult(intent,3);
                    }
                }

            });

        }


    }

    private void setupdata(){

        Log.d(Utility.TAG, "setupdata123: "+MyPreference.getpic(getActivity()));

        // An empty picture value means no account photo, so the default drawable is shown.
        if(MyPreference.getpic(getActivity()).equalsIgnoreCase("")){

            user_profile.setImageResource(R.drawable.ic_default);

        }else {
            // When getfb is true the stored picture is a Facebook user id, as the Facebook path
            // saves it, and is drawn by ProfilePictureView. Otherwise it is treated as an image
            // address; for example, the Google path stores the photo URI string and Glide loads it
            // into the circle view.
            if (MyPreference.getfb(getActivity())) {

                profilePictureView.setVisibility(View.VISIBLE);
                user_profile.setVisibility(View.GONE);
                profilePictureView.setProfileId(MyPreference.getpic(getActivity()));
            } else {
                profilePictureView.setVisibility(View.GONE);
                user_profile.setVisibility(View.VISIBLE);

                // The default drawable is shown while loading and again if the load fails.
                Glide.with(getActivity()).load(MyPreference.getpic(getActivity())).placeholder(R.drawable.ic_default).error(R.drawable.ic_default).into(user_profile);

            }
        }

        Log.d(Utility.TAG, "setupdata: "+MyPreference.getpic(getActivity())+"//"+MyPreference.getfb(getActivity()));
    }


    @Override
    public void onClick(View view) {
        int id = view.getId();

        // Only the settings icon is registered with this listener, so other ids fall through.
        if (id == R.id.more) {

            Intent intent = new Intent(getActivity(), SettingActivity.class);
            // Started through the host activity, so the result is delivered to the activity rather
            // than to this fragment.
            getActivity().startActivityForResult(intent, 1);

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Google results go to handleSignInResult; every other code, including 1 and 3, is passed
        // to the Facebook callback manager, which picks out its own request code. The second
        // if-chain below runs independently of this one.
        if (requestCode == RC_SIGN_IN) {

            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleSignInResult(task);

        }
        else {
            callbackManager.onActivityResult(requestCode, resultCode, data);
            Log.d(Utility.TAG, "onActivityResult: "+resultCode);
        }


        // After the edit screen returns, reload the fields that changed; empty values leave the
        // current text or image in place, and unlike setupdata no placeholder is set here.
        if (requestCode == 3) {

            if(!MyPreference.getname(getActivity()).equals("")) {
                nickname.setText(MyPreference.getname(getActivity()));
            }
            if(!MyPreference.getemail(getActivity()).equals("")) {
                txt_user.setText(MyPreference.getemail(getActivity()));
            }

            if(!MyPreference.getpic(getActivity()).equals("")) {
                Glide.with(getActivity()).load(MyPreference.getpic(getActivity())).into(user_profile);
            }


            Log.d(Utility.TAG, "onActivityResult: "+MyPreference.getpic(getActivity()));
        }else  if (requestCode == 1) {

            // The returned flag is not used; onResume's setData is what refreshes the screen.
            myPreference.isSignedIn();

        }

    }

    /**
     * Builds a new full-screen dialog on every call. The Facebook and Google paths check the
     * privacy checkbox before anything else, while the username path checks it only after the
     * credentials match.
     */
    public void showVideoOption() {

        View view =  LayoutInflater.from(getActivity()).inflate(R.layout.bottomsheet_video_option, null);

        dialog = new Dialog(getActivity(),android.R.style.Theme_Black_NoTitleBar_Fullscreen);

        dialog.setContentView(view);

        // Views are found through the dialog, which only works after setContentView above.
        CheckBox cbPrivacyPolicy = dialog.findViewById(R.id.cbPrivacyPolicy);
        TextView tvPrivacyPolicy = dialog.findViewById(R.id.tvPrivacyPolicy);

        tvPrivacyPolicy.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showPrivacyPolicy();
            }
        });

        Button signemail= dialog.findViewById(R.id.signemail);
        TextInputEditText    textInputEditTextEmail = dialog.findViewById(R.id.textInputEditTextEmail);
        TextInputEditText  textInputEditTextPassword = dialog.findViewById(R.id.textInputEditTextPassword);

        LoginButton fblogin= dialog.findViewById(R.id.fblogin);
        ImageView gmloginb=  dialog.findViewById(R.id.gmlogin);
        ImageView close=  dialog.findViewById(R.id.close);
        ImageView fblogin1=  dialog.findViewById(R.id.fblogin1);
        TextView  logint=  dialog.findViewById(R.id.login);

        // The whole list is passed as one string element.
        fblogin.setReadPermissions(Arrays.asList("public_profile, email, user_birthday"));
        signemail.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {


                // The single text field supplies both the name and the email; the name is then
                // compared, ignoring case, with the stored name.
                personName  = textInputEditTextEmail.getText().toString();
                personEmail = textInputEditTextEmail.getText().toString();

                // Checks run in order: username, then hashed password against the stored hash,
                // then non-empty input, then the checkbox. For example, with an empty stored name
                // and empty input the name matches, and if the password hash also matches, the
                // empty-name error is shown.
                if(MyPreference.getname(getActivity()).equalsIgnoreCase(personName)) {


                    if (!MyPreference.getpassword(getActivity()).equals(MyPreference.hashPassword(getActivity(), textInputEditTextPassword.getText().toString()))
                     ) {
                        textInputEditTextPassword.setError("Incorrect password");
                    } else if (!personName.equalsIgnoreCase("") && !personEmail.equalsIgnoreCase("")) {

                        if (!cbPrivacyPolicy.isChecked()) {
                            Toast.makeText(getContext(), "By continuing, you must have to agree to the UV Video Status's Privacy Policy", Toast.LENGTH_SHORT).show();
                            return;

                        }

                        // Both flags are set, then setData re-reads isSignedIn to switch to the
                        // profile layout.
                        myPreference.setsign(true);
                        myPreference.setSignedIn(true);

                        dialog.dismiss();
                        setData();
                    } else {
                        textInputEditTextEmail.setError("username can't be null");

                    }


                }else {
                    textInputEditTextEmail.setError("Incorrect username");
                }
            }
        });

        // Starts LoginActivity without asking for a result and leaves the dialog open behind it.
        logint.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), LoginActivity.class);
                startActivity(intent);
            }
        });

        // This callback fires only because onActivityResult forwards results to callbackManager.
        fblogin.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                // Marks the user signed in only if a current, unexpired access token exists; the
                // lines below set the flag anyway.
                fbstatus();
                // executeAsync returns at once, so setData below runs with the values stored
                // before; the name, email and id saved in onCompleted appear on a later setData,
                // such as the next onResume.
                GraphRequest request = GraphRequest.newMeRequest(
                        loginResult.getAccessToken(),
                        new GraphRequest.GraphJSONObjectCallback() {

                            @Override
                            public void onCompleted(JSONObject object, GraphResponse response) {
                                Log.v("LoginActivity Response ", response.toString());

                                personName      = object.optString("name");

                                personEmail = object.optString("email");
                                // The Facebook id, not an image URL, is saved as the picture value
                                // for ProfilePictureView.
                                profilepic = object.optString("id");
                                MyPreference.setAccountData(getActivity(), personName, personEmail, null, profilepic);
                            }

                        });
                Bundle parameters = new Bundle();
                // Several fields are requested, but the callback reads only name, email and id.
                parameters.putString("fields", "id,name,email,gender, birthday");
                request.setParameters(parameters);
                request.executeAsync();
                myPreference.setsign(true);
                myPreference.setSignedIn(true);
                dialog.dismiss();
                setData();

            }

            // Cancelling leaves the dialog open and the sign-in state unchanged.
            @Override
            public void onCancel() {



            }

            @Override
            public void onError(FacebookException error) {

                // An error closes the dialog without touching the sign-in flags.
                dialog.dismiss();


            }
        });

        // The custom Facebook image forwards to the real LoginButton through performClick once the
        // checkbox is ticked.
        fblogin1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!cbPrivacyPolicy.isChecked()) {
                    Toast.makeText(getContext(), "By continuing, you must have to agree to the UV Video Status's Privacy Policy", Toast.LENGTH_SHORT).show();
                    return;
                }

                fblogin.performClick();
            }
        });

        close.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();

            }
        });

        // The Google path is gated by the same checkbox, then launches the sign-in intent.
        gmloginb.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!cbPrivacyPolicy.isChecked()) {
                    Toast.makeText(getContext(), "By continuing, you must have to agree to the UV Video Status's Privacy Policy", Toast.LENGTH_SHORT).show();
                    return;
                }
                signIn();
            }
        });




        dialog.show();
    }

    private void showPrivacyPolicy() {
        // Opens the privacy-policy address from string resources in whatever app handles
        // ACTION_VIEW.
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(getResources().getString(R.string.privacy_policy_link)));
        startActivity(i);
    }

    /**
     * Can only set the signed-in flag to true; an absent or expired token leaves it unchanged.
     */
    public void fbstatus() {

        boolean loggedIn = AccessToken.getCurrentAccessToken() != null && !AccessToken.getCurrentAccessToken().isExpired();
        if (loggedIn) {
            myPreference.setSignedIn(true);
        }

        Log.d(Utility.TAG, "fbstatus: "+loggedIn);
    }

    private void signIn() {
        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        // Started from the fragment, so the result returns to this fragment's onActivityResult
        // with RC_SIGN_IN.
        startActivityForResult(signInIntent, RC_SIGN_IN);


    }
    private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        // Dismissed first so the dialog closes on both success and failure.
        dialog.dismiss();

        try {
            // getResult throws ApiException on failure, jumping to the catch with the stored
            // account data unchanged.
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);

            // Signed in successfully, store the account details.
            if (account != null) {
                personName      = account.getDisplayName();
                personEmail     = account.getEmail();
                Uri personPhoto = account.getPhotoUrl();

                // A missing photo is saved as an empty string, which makes setupdata show the
                // default drawable.
                if (personPhoto != null) {

                    MyPreference.setAccountData(getActivity(), personName, personEmail, null, personPhoto.toString());
                } else {
                    MyPreference.setAccountData(getActivity(), personName, personEmail, null, "");

                }

            }

            // Reached whenever getResult does not throw, so the user is marked signed in even if
            // the account is null.
            myPreference.setsign(true);
            myPreference.setSignedIn(true);
            setData();

        } catch (ApiException e) {
            // The ApiException status code indicates the detailed failure reason.

            myPreference.setSignedIn(false);
            // Only the status code is logged; the dialog is already closed and the screen is not
            // redrawn.
            Log.w(Utility.TAG, "signInResult:failed code=" + e.getStatusCode());
        }
    }


    @Override
    public void onResume() {
        super.onResume();

        // Rerunning setData here makes the screen reflect the current flag after returning from
        // settings, LoginActivity or a sign-in screen.
        setData();



    }
    /**
     * Serves pages from a list in the order they were added; page positions index directly into
     * that list.
     */
    class PagerAdapter extends FragmentStatePagerAdapter {
        private final List<Fragment> mFragments = new ArrayList<>();

        public PagerAdapter(FragmentManager fm) {
            super(fm);
        }

        public void addFragment(Fragment fragment) {
            mFragments.add(fragment);
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            // The position must be between 0 and getCount() - 1; any other value makes List.get
            // throw IndexOutOfBoundsException.
            return mFragments.get(position);
        }

        @Override
        public int getCount() {
            return mFragments.size();
        }
    }
}
