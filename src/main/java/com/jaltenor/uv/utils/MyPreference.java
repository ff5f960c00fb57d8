/*
 * Stores login state, account details and a few flags in the private "welcome" preferences file,
 * and the video data string in the app's default preferences under a key of the same name. Most
 * access goes through static methods that open the file from a Context on each call, while
 * setSignedIn, isSignedIn and setsign use the file and editor cached by an instance. Passwords
 * pass through hashPassword before storage, which relies on a salt kept in the same file. Getters
 * return an empty string or false when a key was never written.
 */
package com.jaltenor.uv.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Base64;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

public class MyPreference {

    /**
     * The same string names the private file and, in setVideoData and getVideoData, a key in the
     * default file.
     */
    public static final String PREF_NAME = "welcome";
    /**
     * Both setSignedIn and setsign write this key, so the two are interchangeable.
     */
    private static final String ISLOGIN = "IsFirstTimeLaunch";
    Context context;
    SharedPreferences pref;
    SharedPreferences.Editor editor;
    int PRIVATE_MODE = Context.MODE_PRIVATE;

    public MyPreference(Context context) {
        this.context = context;
        pref = context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        // One editor is made per instance and reused, so setSignedIn and setsign share it for
        // every commit.
        editor = pref.edit();
    }

    /**
     * Wipes every key in the private file, including the salt, so later hashes use a fresh salt
     * and no longer match earlier ones; the video data in the default file is untouched.
     */
    public static void clear(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(
                PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.clear();
        editor.apply();
    }

    public void setSignedIn(boolean signedIn) {
        editor.putBoolean(ISLOGIN, signedIn);
        editor.commit();
    }

    public boolean isSignedIn() {
        return pref.getBoolean(ISLOGIN, false);
    }

    public void setsign(boolean signedIn) {
        editor.putBoolean(ISLOGIN, signedIn);
        editor.commit();
    }

    /**
     * Writes to the default preferences file, not the "welcome" file, so clear never removes it;
     * getVideoData returns "" until this runs.
     */
    public static void setVideoData(Context context, String videoData) {
        PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext())
                .edit().putString(PREF_NAME, videoData).commit();
    }

    public static String getVideoData(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext())
                .getString(PREF_NAME, "");
    }

    /**
     * A null password hashes to null, and putString with null removes the key, so getpassword then
     * returns "".
     */
    public static void setAccountData(Context context, String name, String email, String password, String pic ) {
        SharedPreferences preferences = context.getSharedPreferences(PREF_NAME, context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("name", name);
        editor.putString("email", email);
        editor.putString("password", hashPassword(context, password));
        editor.putString("pic", pic);
        editor.apply();
        editor.commit();
    }

    public static void setSignUpData(Context context, String name, String email, String password, String pic,String user_id,String thirdparty_id,String user_token) {
        SharedPreferences preferences = context.getSharedPreferences(PREF_NAME, context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("name", name);
        editor.putString("email", email);
        // Hashing runs before apply, so if it throws, none of the values already put in this
        // editor are written.
        editor.putString("password", hashPassword(context, password));
        editor.putString("pic", pic);
        editor.putString("user_id", user_id);
        editor.putString("thirdparty_id", thirdparty_id);
        editor.putString("user_token", user_token);
        editor.apply();
        editor.commit();
    }

    public static void setLoginType(Context context, String type) {
        SharedPreferences preferences = context.getSharedPreferences(PREF_NAME, context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("login_type", type);
        editor.apply();
        editor.commit();
    }

    public static void setEmail(Context context,String email) {
        SharedPreferences preferences = context.getSharedPreferences(PREF_NAME, context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("email", email);
        editor.apply();
        editor.commit();
    }

    public static void setName(Context context,String name) {
        SharedPreferences preferences = context.getSharedPreferences(PREF_NAME, context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("name", name);
        editor.apply();
        editor.commit();
    }

    public static void setProfilePic(Context context,String picture) {
        SharedPreferences preferences = context.getSharedPreferences(PREF_NAME, context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("pic", picture);
        editor.apply();
        editor.commit();
    }

    public static String getLoginType(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        return preferences.getString("login_type", "");
    }

    public static String getUserId(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        return preferences.getString("user_id", "");
    }

    public static String getUserToken(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        return preferences.getString("user_token", "");
    }

    public static String getThirdPartyId(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        return preferences.getString("thirdparty_id", "");
    }

    public static String getname(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        return preferences.getString("name", "");
    }

    public static String getemail(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        return preferences.getString("email", "");
    }

    // The password is kept only as a salted hash: compare it with hashPassword of the typed one.
    public static String hashPassword(Context context, String password) {
        if (password == null) {
            return null;
        }
        SharedPreferences preferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        // The salt is made once per file and reused for every later hash, so equal passwords give
        // equal hashes until clear removes it.
        String salt = preferences.getString("salt", null);
        if (salt == null) {
            // 16 random bytes encode to a 24-character Base64 string; NO_WRAP keeps it free of
            // line breaks, so the decode below returns the same bytes.
            byte[] bytes = new byte[16];
            new SecureRandom().nextBytes(bytes);
            salt = Base64.encodeToString(bytes, Base64.NO_WRAP);
            // commit writes the salt synchronously, so it is saved before any hash made from it
            // can be stored.
            preferences.edit().putString("salt", salt).commit();
        }
        try {
            // 10000 PBKDF2 rounds producing 256 bits, which is 32 bytes and a 44-character Base64
            // string.
            PBEKeySpec spec = new PBEKeySpec(password.toCharArray(), Base64.decode(salt, Base64.NO_WRAP), 10000, 256);
            return Base64.encodeToString(SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(spec).getEncoded(), Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            // An unavailable algorithm becomes an unchecked exception, so setAccountData and
            // setSignUpData throw instead of storing an unhashed password.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Returns the Base64 hash the setters wrote, or "" when none was stored.
     */
    public static String getpassword(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        return preferences.getString("password", "");
    }

    public static String getpic(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        return preferences.getString("pic", "");
    }

    public static void setfb(Context context, boolean facebookLogin) {
        SharedPreferences preferences = context.getSharedPreferences(PREF_NAME, context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("fb", facebookLogin);
        editor.apply();
        editor.commit();
    }

    /**
     * Reads false until setfb has stored a value.
     */
    public static boolean getfb(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        return preferences.getBoolean("fb", false);
    }
    /**
     * Instance methods, yet they ignore the cached pref and editor and open the file from the
     * context argument.
     */
    public void setPrivacyPolicyStatus(Context context, boolean value){
        SharedPreferences preferences = context.getSharedPreferences(PREF_NAME, context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("PrivacyPolicyStatus", value);
        editor.apply();
        editor.commit();
    }
    public boolean getPrivacyPolicyStatus(Context context){
        SharedPreferences preferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        return preferences.getBoolean("PrivacyPolicyStatus", false);
    }
}
