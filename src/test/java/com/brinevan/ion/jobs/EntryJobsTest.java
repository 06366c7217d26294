package com.brinevan.ion.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.brinevan.ion.R;
import com.brinevan.ion.TestEnv;
import com.brinevan.ion.activities.LoginActivity;
import com.brinevan.ion.activities.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import apistub.ApiServer;

/** Entry jobs: log in with e-mail and password (J2). */
@RunWith(RobolectricTestRunner.class)
public class EntryJobsTest {
    private ApiServer server;

    @Before
    public void setUp() {
        server = TestEnv.start();
    }

    private LoginActivity login(String email, String password) {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        TestEnv.waitFor(() -> activity._restService != null);
        ((EditText) activity.findViewById(R.id.email_edit_id)).setText(email);
        ((EditText) activity.findViewById(R.id.password_edit_id)).setText(password);
        activity.findViewById(R.id.btn_login).performClick();
        return activity;
    }

    @Test
    public void logInOpensTheHomeScreenAndKeepsTheSession() {
        LoginActivity activity = login("ann@example.com", "Passw0rd");
        assertTrue(TestEnv.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("ann@example.com", TestEnv.app().getUser_2().get("email"));
        assertEquals(TestEnv.app().getAccess_token(),
                TestEnv.app().getSharedPreferences("App_Prefs", 0).getString("access-token", null));
    }

    @Test
    public void wrongPasswordIsRefused() {
        LoginActivity activity = login("ann@example.com", "wrong");
        assertTrue(TestEnv.waitFor(() -> "Invalid Email or Password".equals(ShadowToast.getTextOfLatestToast())));
        assertNull(shadowOf(activity).peekNextStartedActivity());
    }
}
