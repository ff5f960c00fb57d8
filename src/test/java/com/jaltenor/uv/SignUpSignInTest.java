/*
 * Checks sign-up validation and what a sign-up stores, the sign-in dialog's checks against the
 * locally stored account, and the consent checkbox that gates both. It also checks how social
 * sign-in ends and CryptLib, plus a token refusal from the backend. Dialogs are fetched with
 * ShadowDialog.getLatestDialog. Fields are filled through type, which clears any old error so each
 * assertion reads only the error from the latest click.
 */
package com.jaltenor.uv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.jaltenor.uv.Activity.HomeActivity;
import com.jaltenor.uv.Activity.LoginActivity;
import com.jaltenor.uv.Activity.MainActivity;
import com.jaltenor.uv.fragment.ProfileFragment;
import com.jaltenor.uv.model.Infodata;
import com.jaltenor.uv.retrofit.ApiService;
import com.jaltenor.uv.retrofit.RestApi;
import com.jaltenor.uv.security.CryptLib;
import com.jaltenor.uv.utils.MyPreference;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.RequestBody;

import org.json.JSONObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Sign up, sign in, CryptLib and the backend's refusals as the app shows them. */
public class SignUpSignInTest extends AppTestBase {
    /**
     * The same toast the consent screen shows in LaunchTest.
     */
    private static final String CONSENT = "By continuing, you must have to agree to the UV Video Status's Privacy Policy";
    private final Context ctx = RuntimeEnvironment.getApplication();

    private static void type(Object root, int id, String text) {
        // The root must be an Activity or a Dialog, and anything else fails the cast.
        EditText field = root instanceof Activity ? ((Activity) root).findViewById(id) : ((Dialog) root).findViewById(id);
        // Clears the error from an earlier click so it cannot be mistaken for a new one.
        field.setError(null);
        field.setText(text);
    }

    private static CharSequence error(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getError();
    }

    /** Opens the profile tab signed out: the sign-in dialog. */
    private Dialog openSignInDialog(HomeActivity home) {
        home.findViewById(R.id.nav_profile).performClick();
        // Assumes the click opened a dialog and returns whichever dialog is latest.
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void signUpChecksFieldsStoresAccountAndShowsTakenEmail() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The dialog's login button leads to the sign-up screen, LoginActivity.
        openSignInDialog(home).findViewById(R.id.login).performClick();
        Intent open = shadowOf(home).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), open.getComponent().getClassName());
        LoginActivity signUp = Robolectric.buildActivity(LoginActivity.class, open).setup().get();

        // Each click stops at the first failing check, in this order: name, email, password,
        // repeat password, consent.
        signUp.findViewById(R.id.signemail).performClick();
        assertEquals("user name can't be null", String.valueOf(error(signUp, R.id.textInputEditUserName)));
        type(signUp, R.id.textInputEditUserName, "Ann");
        // "ann@example" has no dot after the @, so it is refused.
        type(signUp, R.id.textInputEditTextEmail, "ann@example");
        signUp.findViewById(R.id.signemail).performClick();
        assertEquals("Enter Valid Email", String.valueOf(error(signUp, R.id.textInputEditTextEmail)));
        type(signUp, R.id.textInputEditTextEmail, "Ann@mail.example2.com");
        // "ann12" is too short and "abcdefgh" has no digit, and both get the same password
        // message.
        for (String weak : new String[]{"ann12", "abcdefgh"}) {
            type(signUp, R.id.textInputEditTextPassword, weak);
            signUp.findViewById(R.id.signemail).performClick();
            assertTrue(weak, String.valueOf(error(signUp, R.id.textInputEditTextPassword)).startsWith("Password should be 8 character"));
        }
        type(signUp, R.id.textInputEditTextPassword, "ann12345");
        type(signUp, R.id.retextInputEditTextPassword, "ann12346");
        signUp.findViewById(R.id.signemail).performClick();
        assertEquals("Password not match", String.valueOf(error(signUp, R.id.retextInputEditTextPassword)));
        type(signUp, R.id.retextInputEditTextPassword, "ann12345");
        signUp.findViewById(R.id.signemail).performClick();
        assertEquals(CONSENT, ShadowToast.getTextOfLatestToast());

        ((CheckBox) signUp.findViewById(R.id.cbPrivacyPolicy)).setChecked(true);
        signUp.findViewById(R.id.signemail).performClick();
        // Sign-up calls the server asynchronously, so the test waits for the screen to finish.
        waitFor("sign up", signUp::isFinishing);
        assertEquals("Sign up successful", ShadowToast.getTextOfLatestToast());
        assertEquals("Ann", MyPreference.getname(ctx));
        assertEquals("Ann@mail.example2.com", MyPreference.getemail(ctx));
        // Both the app's own preferences file and the default preferences are scanned for the
        // plain password.
        for (SharedPreferences prefs : new SharedPreferences[]{ctx.getSharedPreferences(MyPreference.PREF_NAME, 0),
                PreferenceManager.getDefaultSharedPreferences(ctx)}) {
            assertFalse("no plain password kept", prefs.getAll().toString().contains("ann12345"));
        }
        assertEquals("3", MyPreference.getUserId(ctx));
        // The id and the 32-character token are the ones the server returned.
        assertEquals(32, MyPreference.getUserToken(ctx).length());
        assertEquals("normal", MyPreference.getLoginType(ctx));
        assertFalse("signing up does not sign in", new MyPreference(ctx).isSignedIn());

        // The first email is taken and the server's message is toasted. For the second, the base
        // URL is moved so the server answers 404, and the app toasts "fail". Either way the screen
        // stays open and the stored account keeps its name.
        for (String[] refused : new String[][]{{"maya@example.com", "Email already registered"}, {"lost@example.com", "fail"}}) {
            if (refused[1].equals("fail")) {
                // The field is static, so every client built after this line uses the new base
                // URL.
                RestApi.BASE_URL = server.baseUrl() + "v1/"; // the server answers 404
            }
            LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
            type(again, R.id.textInputEditUserName, "Other");
            type(again, R.id.textInputEditTextEmail, refused[0]);
            type(again, R.id.textInputEditTextPassword, "other123");
            type(again, R.id.retextInputEditTextPassword, "other123");
            ((CheckBox) again.findViewById(R.id.cbPrivacyPolicy)).setChecked(true);
            again.findViewById(R.id.signemail).performClick();
            waitFor("refusal", () -> refused[1].equals(ShadowToast.getTextOfLatestToast()));
            assertFalse(again.isFinishing());
            assertEquals("Ann", MyPreference.getname(ctx));
        }
    }

    @Test
    public void signInDialogChecksStoredAccountAndSocialButtonsFail() {
        // Stores an account locally, and the dialog checks sign-in against it.
        MyPreference.setSignUpData(ctx, "Ann", "ann@example.com", "ann12345", "", "3", "", "token");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Dialog dialog = openSignInDialog(home);
        CheckBox consent = dialog.findViewById(R.id.cbPrivacyPolicy);
        EditText name = dialog.findViewById(R.id.textInputEditTextEmail);
        EditText password = dialog.findViewById(R.id.textInputEditTextPassword);

        // "Bob" fails as an unknown name. "ann" then passes the name check against "Ann", so names
        // compare without case, and only the password is refused.
        type(dialog, R.id.textInputEditTextEmail, "Bob");
        type(dialog, R.id.textInputEditTextPassword, "ann12345");
        dialog.findViewById(R.id.signemail).performClick();
        assertEquals("Incorrect username", String.valueOf(name.getError()));
        type(dialog, R.id.textInputEditTextEmail, "ann");
        type(dialog, R.id.textInputEditTextPassword, "ann99999");
        dialog.findViewById(R.id.signemail).performClick();
        assertEquals("Incorrect password", String.valueOf(password.getError()));
        type(dialog, R.id.textInputEditTextPassword, "ann12345");
        dialog.findViewById(R.id.signemail).performClick();
        assertEquals(CONSENT, ShadowToast.getTextOfLatestToast());
        // Without consent the dialog stays open and no sign-in happens.
        assertTrue(dialog.isShowing());
        consent.setChecked(true);
        dialog.findViewById(R.id.signemail).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(new MyPreference(ctx).isSignedIn());
        // The open tab shows the account straight away, without rebuilding home.
        View tab = HomeFeedTest.fragment(home, ProfileFragment.class).getView(); // the account at once
        assertEquals(View.VISIBLE, tab.findViewById(R.id.profile_layout).getVisibility());
        assertEquals("ann@example.com", ((TextView) tab.findViewById(R.id.txt_user)).getText().toString());

        new MyPreference(ctx).setSignedIn(false);
        dialog = openSignInDialog(home);
        ((CheckBox) dialog.findViewById(R.id.cbPrivacyPolicy)).setChecked(true);
        // This button closes the dialog and leaves the user signed out.
        dialog.findViewById(R.id.fblogin1).performClick();
        assertFalse("Facebook ends in onError", dialog.isShowing());
        assertFalse(new MyPreference(ctx).isSignedIn());

        dialog = openSignInDialog(home);
        // This button is gated by consent too, and once ticked it starts the sign-in activity for
        // a result.
        dialog.findViewById(R.id.gmlogin).performClick();
        assertEquals(CONSENT, ShadowToast.getTextOfLatestToast());
        ((CheckBox) dialog.findViewById(R.id.cbPrivacyPolicy)).setChecked(true);
        dialog.findViewById(R.id.gmlogin).performClick();
        Intent google = shadowOf(home).getNextStartedActivityForResult().intent;
        assertTrue(google.getComponent().getClassName().endsWith("SignInHubActivity"));
        // Signed in on purpose before the cancelled result, so the check after it proves that
        // cancelling signs out.
        new MyPreference(ctx).setSignedIn(true);
        shadowOf(home).receiveResult(google, Activity.RESULT_CANCELED, null);
        assertFalse(dialog.isShowing());
        assertFalse("cancelled Google sign-in signs out", new MyPreference(ctx).isSignedIn());

        Bundle list = new Bundle();
        // MainActivity reads a bundle under "BUNDLE" holding a serializable list under
        // "ARRAYLIST", here empty.
        list.putSerializable("ARRAYLIST", new ArrayList<Infodata>());
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(ctx, MainActivity.class).putExtra("BUNDLE", list)).setup().get();
        // showVideoOption opens the same sign-in dialog, which checks against the same stored
        // account.
        main.showVideoOption();
        dialog = ShadowDialog.getLatestDialog();
        ((CheckBox) dialog.findViewById(R.id.cbPrivacyPolicy)).setChecked(true);
        type(dialog, R.id.textInputEditTextEmail, "Ann");
        type(dialog, R.id.textInputEditTextPassword, "wrong");
        dialog.findViewById(R.id.signemail).performClick();
        assertEquals("Incorrect password", String.valueOf(((EditText) dialog.findViewById(R.id.textInputEditTextPassword)).getError()));
        type(dialog, R.id.textInputEditTextPassword, "ann12345");
        // Signed out first, so the true that follows comes from this dialog.
        new MyPreference(ctx).setSignedIn(false);
        dialog.findViewById(R.id.signemail).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(new MyPreference(ctx).isSignedIn());
    }

    @Test
    public void cryptLibRoundTripAndWrongKeyAndWrongTokenRefusal() throws Exception {
        CryptLib crypt = new CryptLib();
        // The non-ASCII character checks that text survives the round trip intact.
        String plain = "{\"name\":\"Zoë\"}";
        String first = crypt.encryptPlainTextWithRandomIV(plain, "YOUR_ENCRYPTION_KEY");
        // The IV is random, so encrypting the same text twice gives different ciphertexts.
        assertNotEquals("a fresh IV each time", first, crypt.encryptPlainTextWithRandomIV(plain, "YOUR_ENCRYPTION_KEY"));
        assertEquals(plain, crypt.decryptCipherTextWithRandomIV(first, "YOUR_ENCRYPTION_KEY"));
        // fail throws an AssertionError, which is not an Exception and escapes the catch. The test
        // passes only if decrypting with the wrong key throws.
        try {
            fail("wrong key read: " + crypt.decryptCipherTextWithRandomIV(first, "ANOTHER_KEY"));
        } catch (Exception expected) {
        }

        // The stored token does not match the server's token for user 1.
        MyPreference.setSignUpData(ctx, "Maya", "maya@example.com", "maya12345", "", "1", "", "not-her-token");
        HashMap<String, RequestBody> fields = new HashMap<>();
        fields.put("user_id", text("1"));
        fields.put("user_token", text("not-her-token"));
        // Calling the API directly shows the server refuses the token with an encrypted "Invalid
        // user" message.
        String refusal = RestApi.getClient().create(ApiService.class).updateProfilePic(fields, media("file", "avatar_leo.png")).execute().body().string();
        assertEquals("Invalid user", new JSONObject(crypt.decryptCipherTextWithRandomIV(refusal, "YOUR_ENCRYPTION_KEY")).getString("msg"));
        Robolectric.buildActivity(HomeActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // the feed loads 100 ms after start
        // The home feed sends the same stored id and token, and the app toasts the server's
        // refusal.
        waitFor("the feed's refusal", () -> "Invalid user".equals(ShadowToast.getTextOfLatestToast()));
    }
}
