package com.jaltenor.uv;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.jaltenor.uv.Activity.LoginActivity;
import com.jaltenor.uv.retrofit.RestApi;
import com.jaltenor.uv.utils.Utility;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.function.BooleanSupplier;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/** Starts the stub server on a free port and points the app's backend and feed hosts at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected StubServer server;

    @Before
    public void startStubs() throws Exception {
        server = StubServer.start(0);
        RestApi.BASE_URL = server.baseUrl();
        Utility.FEED_HOST = Utility.SEARCH_HOST = "http://127.0.0.1:" + server.port();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        // FileProvider keeps its roots in a static cache; each test has its own storage folder.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    @After
    public void stopStubs() {
        server.close();
    }

    /** Fills in LoginActivity's sign-up form, sends it and waits until the screen closes. */
    protected static void signUp(LoginActivity login, String name) {
        ((TextView) login.findViewById(R.id.textInputEditUserName)).setText(name);
        ((TextView) login.findViewById(R.id.textInputEditTextEmail)).setText(name.toLowerCase() + "@example.com");
        ((TextView) login.findViewById(R.id.textInputEditTextPassword)).setText("secret123");
        ((TextView) login.findViewById(R.id.retextInputEditTextPassword)).setText("secret123");
        ((CheckBox) login.findViewById(R.id.cbPrivacyPolicy)).setChecked(true);
        login.findViewById(R.id.signemail).performClick();
        waitFor("the sign-up", login::isFinishing);
    }

    /** A plain-text part of a backend request. */
    protected static RequestBody text(String value) {
        return RequestBody.create(MediaType.parse("text/plain"), value);
    }

    /** A file part of a backend upload, from the stub's media. */
    protected static MultipartBody.Part media(String part, String name) throws Exception {
        try (InputStream in = AppTestBase.class.getResourceAsStream("/stubserver/media/" + name)) {
            return MultipartBody.Part.createFormData(part, name, RequestBody.create(MediaType.parse("application/octet-stream"), in.readAllBytes()));
        }
    }

    /** Runs the main looper until the condition holds, as the app's network answers arrive. */
    protected static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
