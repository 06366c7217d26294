/*
 * End-to-end Robolectric tests of the sign-in and account screens against the ApiServer. Each test
 * builds a screen, waits with bound until it has its RestService, and acts through its views and
 * dialogs. It then checks what the screen shows or starts, and what the server now holds, read
 * back through user, exists, attribute and card. setUp resets the shared environment and clears
 * FileProvider's static root cache; tearDown settles request threads so that late replies do not
 * reach the next test. Helpers act out typing, the camera, a gallery pick and a card scan through
 * Robolectric's shadows.
 */
package com.brinevan.ion.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.brinevan.ion.R;
import com.brinevan.ion.TestEnv;
import com.brinevan.ion.activities.CreditCardActivity;
import com.brinevan.ion.activities.FinishSignupActivity;
import com.brinevan.ion.activities.IonBaseActivity;
import com.brinevan.ion.activities.LoginActivity;
import com.brinevan.ion.activities.MainActivity;
import com.brinevan.ion.activities.PasswordResetActivity;
import com.brinevan.ion.activities.ProfileActivity;
import com.brinevan.ion.activities.RegisterActivity;
import com.brinevan.ion.activities.SplashActivity;
import com.brinevan.ion.activities.TrustMeActivity;
import com.brinevan.ion.adapters.CreditCardAdapter;
import com.brinevan.ion.fragments.ExploreFragment;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import apistub.ApiServer;
import io.card.payment.CardIOActivity;
import io.card.payment.CreditCard;

/**
 * Sign-in and account jobs: start screen and auto-login, log in, register, Google
 * sign-in, password reset, finish sign-up, TrustMe, profile and payment
 * cards.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
    /**
     * Replaced in every setUp, and read by the helpers that look up users, attributes and cards.
     */
    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = TestEnv.start();
        // A phone grants the manifest's normal permissions at install.
        shadowOf(TestEnv.app()).grantPermissions(android.Manifest.permission.ACCESS_NETWORK_STATE);
        // FileProvider caches its roots in a static map, which outlives the previous test's files
        // directory in this shared sandbox.
        java.lang.reflect.Field cache = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((java.util.Map<?, ?>) cache.get(null)).clear();
    }

    @After
    public void tearDown() {
        TestEnv.settle();
    }

    // ------------------------------------------------------------------ start screen

    @Test
    public void startScreenWithoutASessionOffersTheSignInChoices() {
        // The launch extras are passed through: the toast shows "message", and the login intent
        // keeps "locationId".
        Intent launch = new Intent(TestEnv.app(), SplashActivity.class)
                .putExtra("locationId", 3).putExtra("message", "Welcome to Oak Street Coffee");
        SplashActivity splash = bound(Robolectric.buildActivity(SplashActivity.class, launch).setup().get());

        assertEquals("Welcome to Oak Street Coffee", ShadowToast.getTextOfLatestToast());
        // With no stored session, nothing is started on its own; only the clicks below start
        // screens.
        assertNull(shadowOf(splash).peekNextStartedActivity());
        assertTrue(splash.findViewById(R.id.google_sign_in_button).isShown());
        splash.findViewById(R.id.ion_login_id).performClick();
        // next removes the intent it returns, so each later next(splash) sees only the screen
        // started by the click before it.
        Intent login = next(splash);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals(3, login.getIntExtra("locationId", 0));
        splash.findViewById(R.id.sign_in_id).performClick();
        assertEquals(RegisterActivity.class.getName(), next(splash).getComponent().getClassName());
        splash.findViewById(R.id.reset_password).performClick();
        assertEquals(PasswordResetActivity.class.getName(), next(splash).getComponent().getClassName());
    }

    @Test
    public void storedSessionOfATrustedUserOpensTheHomeScreen() {
        // A stored, valid session makes the start screen log in on its own, with no clicks.
        TestEnv.signIn(server, "ann@example.com");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

        Intent home = next(splash);
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        // The "from login" flag is looked up through its string resource, the same key the app
        // uses.
        assertTrue(home.getBooleanExtra(splash.getString(R.string.from_login), false));
        assertEquals("Ann Lee", TestEnv.app().getUserInfo().get("name"));
    }

    @Test
    public void storedSessionOfAnUnfinishedSignUpOpensFinishSignUp() {
        TestEnv.signIn(server, "cara@example.com");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

        assertEquals(FinishSignupActivity.class.getName(), next(splash).getComponent().getClassName());
    }

    /** A session the server no longer knows, and a suspended account, leave the user on the start screen. */
    @Test
    public void refusedStoredSessionStaysOnTheStartScreen() {
        TestEnv.signIn(server, "ann@example.com");
        // Resetting the server after the session was stored leaves the app holding a token that
        // the server no longer knows.
        server.reset();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertTrue(TestEnv.waitFor(() -> "Login Failed".equals(ShadowToast.getTextOfLatestToast())));
        assertNull(shadowOf(splash).peekNextStartedActivity());
        assertTrue(splash.findViewById(R.id.ion_login_id).isShown());

        // The refused token is cleared from the app before a second session is stored, so the next
        // start screen uses the new one.
        TestEnv.app().setAccess_token(null);
        TestEnv.signIn(server, "dan@example.com");
        SplashActivity again = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The suspension reply arrives from a request thread, so the test waits for the dialog
        // field to be set and showing.
        assertTrue(TestEnv.waitFor(() -> again.materialDialog != null && again.materialDialog.isShowing()));
        assertEquals("Suspended", again.materialDialog.getTitleView().getText().toString());
        assertNull(shadowOf(again).peekNextStartedActivity());
    }

    /** With GPS off, the prompt opens the location settings; once GPS is on and the user is back, the login goes on. */
    @Test
    public void storedSessionLogsInAfterGpsIsTurnedOnInSettings() {
        TestEnv.signIn(server, "ann@example.com");
        LocationManager manager = (LocationManager) TestEnv.app().getSystemService(Context.LOCATION_SERVICE);
        // GPS is switched off after start had turned it on, which makes the start screen prompt
        // instead of logging in.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        SplashActivity splash = bound(Robolectric.buildActivity(SplashActivity.class).setup().get());

        Dialog prompt = ShadowDialog.getLatestDialog();
        assertEquals("Your GPS seems to be disabled, do you want to enable it?", messageOf(prompt));
        ((android.support.v7.app.AlertDialog) prompt).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work that the button click posted, including the start of the settings screen.
        idle();
        Intent settings = shadowOf(splash).getNextStartedActivity();
        assertEquals(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.getAction());
        // The prompt is closed once the settings screen has been opened.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // The settings screen returns no result, so RESULT_CANCELED is delivered; the test expects
        // the login to continue because GPS is now on.
        shadowOf(splash).receiveResult(settings, Activity.RESULT_CANCELED, null);
        assertEquals(MainActivity.class.getName(), next(splash).getComponent().getClassName());
    }

    /** Location refused for good ("Don't ask again") is explained once and not asked for again. */
    @Test
    public void locationRefusedForGoodIsExplainedOnce() {
        // Refused after start had granted it, so the start screen requests the permission on
        // creation.
        shadowOf(TestEnv.app()).denyPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
        // Robolectric does not answer permission requests, so the test delivers a denial itself,
        // with the same request code.
        splash.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});

        MaterialDialog explanation = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("Location Permission", explanation.getTitleView().getText().toString());
        explanation.getActionButton(DialogAction.POSITIVE).performClick();
        idle();
        assertFalse(explanation.isShowing());
        // assertSame shows that no new request was made after the explanation: the last request is
        // still the original object.
        assertSame(request, shadowOf(splash).getLastRequestedPermission());
    }

    // ------------------------------------------------------------------ log in

    private LoginActivity login(String email, String password) {
        // The screen is bound before typing, so the click has a service to send the login through.
        LoginActivity activity = bound(Robolectric.buildActivity(LoginActivity.class).setup().get());
        ((EditText) activity.findViewById(R.id.email_edit_id)).setText(email);
        ((EditText) activity.findViewById(R.id.password_edit_id)).setText(password);
        activity.findViewById(R.id.btn_login).performClick();
        // Returns right after the click; callers wait for the reply themselves.
        return activity;
    }

    @Test
    public void logInOpensTheHomeScreenAndKeepsTheSession() {
        LoginActivity activity = login("ann@example.com", "Passw0rd");
        assertTrue(TestEnv.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("ann@example.com", TestEnv.app().getUserInfo().get("email"));
        // The token the app holds matches the one written to App_Prefs, so a later start would
        // find the session.
        assertEquals(TestEnv.app().getAccess_token(),
                TestEnv.app().getSharedPreferences("App_Prefs", 0).getString("access-token", null));
    }

    /** Back from the location settings with GPS on, the login is sent once, even when its reply takes over two seconds. */
    @Test
    public void logInAfterGpsIsTurnedOnIsSentOnce() throws InterruptedException {
        LocationManager manager = (LocationManager) TestEnv.app().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        LoginActivity activity = login("ann@example.com", "Passw0rd");
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the dialog click's posted work, which opens the location settings.
        idle();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(activity).receiveResult(settings, Activity.RESULT_CANCELED, null);
        // The login goes out; its reply is handled only after two seconds.
        idle();
        // Moves the looper clock ahead two seconds, so work posted with a delay, such as handling
        // the login reply, now runs.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));

        // After the two seconds there is exactly one start of the home screen.
        assertEquals(MainActivity.class.getName(), next(activity).getComponent().getClassName());
        // A real one-second wait gives any second login request time to reply. The following idle
        // delivers it, and the null peek shows that no second home screen was started.
        Thread.sleep(1000);
        idle();
        assertNull(shadowOf(activity).peekNextStartedActivity());
    }

    @Test
    public void wrongPasswordIsRefused() {
        LoginActivity activity = login("ann@example.com", "wrong");
        // The refusal comes back from a request thread, so the test waits for the toast.
        assertTrue(TestEnv.waitFor(() -> "Invalid Email or Password".equals(ShadowToast.getTextOfLatestToast())));
        assertNull(shadowOf(activity).peekNextStartedActivity());
    }

    // ------------------------------------------------------------------ register

    private RegisterActivity register(String name, String mobile, String email, String password, boolean selfie) {
        RegisterActivity activity = bound(Robolectric.buildActivity(RegisterActivity.class).setup().get());
        if (selfie) {
            // The selfie is taken first, so the camera file exists before the form is sent.
            clickText(activity, "Take Selfie");
            cameraReturnsAPhoto(activity);
        }
        ((EditText) activity.findViewById(R.id.name_id)).setText(name);
        // The mobile number is typed one character at a time, so the screen's formatter reacts to
        // each insertion as it would to a keyboard.
        type((EditText) activity.findViewById(R.id.mobile), mobile);
        ((EditText) activity.findViewById(R.id.email_id)).setText(email);
        ((EditText) activity.findViewById(R.id.password_id)).setText(password);
        activity.findViewById(R.id.next_button).performClick();
        return activity;
    }

    @Test
    public void registerMakesTheAccountAndOpensTheHomeScreen() {
        RegisterActivity activity = register("Gil Park", "5035550123", "gil@example.com", "Secret1", true);
        // The field shows the formatted number, while the server record holds the ten digits
        // alone.
        assertEquals("(503) 555-0123", ((EditText) activity.findViewById(R.id.mobile)).getText().toString());

        Intent home = next(activity);
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        // FLAG_ACTIVITY_CLEAR_TASK removes registration from the task, so Back from home does not
        // return to it.
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        JsonObject user = user("gil@example.com");
        assertEquals("Gil Park", user.get("name").getAsString());
        assertEquals("5035550123", user.get("phone").getAsString());
        // The outbox records what the server sent; the SMS goes to the digits typed.
        assertTrue(TestEnv.waitFor(() -> server.outbox().contains("sms 5035550123 verification")));
        // The selfie upload is confirmed by the server setting this attribute's value to "0".
        assertTrue(TestEnv.waitFor(() -> "0".equals(attribute("gil@example.com", "TRUSTME_SELFIE_VERIFICATION_STATUS"))));
        assertEquals(TestEnv.app().getAccess_token(),
                TestEnv.app().getSharedPreferences("App_Prefs", 0).getString("access-token", null));

        // The new user's home loads the gift card catalogue that registration did not.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, home).setup().get();
        assertTrue(TestEnv.waitFor(() -> TestEnv.app().getGiftCards() != null));

        // Explore's Online tab lists the catalogue that arrived after Explore opened.
        ExploreFragment explore = (ExploreFragment) main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // The Online tab is opened only after the catalogue has loaded, to check the list takes
        // data that arrived after Explore was created.
        explore.getView().findViewById(R.id.online_layout).performClick();
        // The tab shows the four catalogue entries, and the "no locations" text is hidden.
        assertEquals(4, explore.onlineListRecyclerViewAdapter.getItemCount());
        assertEquals(View.GONE, explore.getView().findViewById(R.id.no_locations_text).getVisibility());
    }

    /** A short password is caught on the screen; a taken e-mail is refused by the server. */
    @Test
    public void registerRefusesAShortPasswordAndATakenEmail() {
        RegisterActivity activity = register("Gil Park", "5035550123", "gil@example.com", "abc", false);
        // The dialog is read right after the click, because the length check happens on the screen
        // with no request.
        assertEquals("Password must be at least 6 characters long.", contentOf(activity.materialDialog));
        // Any posted work runs before the check that no account was made.
        idle();
        assertFalse(exists("gil@example.com"));

        // The second attempt passes the screen's checks and is refused only by the server, because
        // the e-mail already belongs to the seeded user.
        RegisterActivity again = register("Ann Other", "5035550124", "ann@example.com", "Secret1", false);
        assertTrue(TestEnv.waitFor(() -> "User with this email already exists.".equals(contentOf(again.materialDialog))));
        assertNull(shadowOf(again).peekNextStartedActivity());
        // The refused registration leaves the existing account's name as it was.
        assertEquals("Ann Lee", user("ann@example.com").get("name").getAsString());
    }

    // ------------------------------------------------------------------ Google sign-in

    private Intent googleSignIn(SplashActivity splash) {
        splash.findViewById(R.id.google_sign_in_button).performClick();
        Intent signIn = shadowOf(splash).getNextStartedActivity();
        // The click starts Google's sign-in screen, recognised by its action.
        assertEquals(GoogleSignIn.ACTION_SIGN_IN, signIn.getAction());
        return signIn;
    }

    @Test
    public void googleSignInOfANewAccountGoesOnToFinishSignUp() {
        SplashActivity splash = bound(Robolectric.buildActivity(SplashActivity.class).setup().get());
        Intent signIn = googleSignIn(splash);
        // The result carries the e-mail and ID token, which the start screen sends to the server;
        // the unknown e-mail creates a new account.
        shadowOf(splash).receiveResult(signIn, Activity.RESULT_OK, new Intent()
                .putExtra(GoogleSignIn.EXTRA_EMAIL, "hana@example.com")
                .putExtra(GoogleSignIn.EXTRA_ID_TOKEN, "google-id-token-hana"));

        assertEquals(FinishSignupActivity.class.getName(), next(splash).getComponent().getClassName());
        assertTrue(exists("hana@example.com"));
        assertEquals("hana@example.com", TestEnv.app().getUserInfo().get("email"));
        // The last analytics event logged is the sign-up.
        assertEquals("sign_up", lastEvent());
    }

    @Test
    public void cancelledGoogleSignInSendsNothing() {
        SplashActivity splash = bound(Robolectric.buildActivity(SplashActivity.class).setup().get());
        Intent signIn = googleSignIn(splash);
        // A cancelled result with no extras must not reach the server.
        shadowOf(splash).receiveResult(signIn, Activity.RESULT_CANCELED, new Intent());
        idle();

        // No progress dialog was ever opened.
        assertNull(splash.progressDialog);
        assertNull(shadowOf(splash).peekNextStartedActivity());
        // No user was stored in the app.
        assertNull(TestEnv.app().getUserInfo());
    }

    // ------------------------------------------------------------------ password reset

    private PasswordResetActivity reset(String email) {
        PasswordResetActivity activity = bound(Robolectric.buildActivity(PasswordResetActivity.class).setup().get());
        ((TextView) activity.findViewById(R.id.email_edit_id)).setText(email);
        // The reset button shares its id with the login screen's button.
        activity.findViewById(R.id.btn_login).performClick();
        return activity;
    }

    @Test
    public void passwordResetMailsTheInstructions() {
        PasswordResetActivity activity = reset("ann@example.com");
        assertTrue(TestEnv.waitFor(() -> activity.materialDialog != null && activity.materialDialog.isShowing()));
        assertEquals("We have sent you an email with instructions on how to reset your password.",
                contentOf(activity.materialDialog));
        // The mail is checked after the dialog appears, by which time the server has handled the
        // request.
        assertTrue(server.outbox().contains("mail ann@example.com password-reset"));

        activity.materialDialog.getActionButton(DialogAction.POSITIVE).performClick();
        idle();
        // OK returns to the start screen and finishes the reset screen.
        assertEquals(SplashActivity.class.getName(), next(activity).getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    /** A malformed e-mail is caught on the screen; an unknown one is refused by the server. */
    @Test
    public void passwordResetRefusesABadOrUnknownEmail() {
        // An e-mail with no domain suffix is refused by the screen with a toast, before any
        // request.
        reset("ann@example");
        // Runs any posted work so the toast, if shown, has been shown.
        idle();
        assertEquals("Invalid Email", ShadowToast.getTextOfLatestToast());

        PasswordResetActivity activity = reset("zoe@example.com");
        assertTrue(TestEnv.waitFor(() -> activity.materialDialog != null && activity.materialDialog.isShowing()));
        assertEquals("No account found for that email.", contentOf(activity.materialDialog));
        // Neither the malformed nor the unknown e-mail caused a mail to be sent.
        assertTrue(server.outbox().isEmpty());
    }

    // ------------------------------------------------------------------ finish sign-up

    private FinishSignupActivity finishSignup(String mobile, boolean selfie) {
        // "locationId" is passed through to the home intent, as the test checks later.
        Intent intent = new Intent(TestEnv.app(), FinishSignupActivity.class).putExtra("locationId", 3);
        FinishSignupActivity activity = bound(Robolectric.buildActivity(FinishSignupActivity.class, intent).setup().get());
        if (selfie) {
            clickText(activity, "Take Selfie");
            cameraReturnsAPhoto(activity);
        }
        // The number is typed key by key so the formatter runs, as at registration.
        type((EditText) activity.findViewById(R.id.mobile), mobile);
        activity.findViewById(R.id.next_button).performClick();
        return activity;
    }

    @Test
    public void finishSignUpSendsThePhoneAndOpensTheHomeScreen() {
        TestEnv.signIn(server, "cara@example.com");
        FinishSignupActivity activity = finishSignup("5035550166", true);
        // The name field is filled in from the stored user's name.
        assertEquals("Cara Diaz", ((EditText) activity.findViewById(R.id.name_id)).getText().toString());

        Intent home = next(activity);
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        // The locationId given to this screen reaches the home screen.
        assertEquals(3, home.getIntExtra("locationId", 0));
        assertTrue(TestEnv.waitFor(() -> server.outbox().contains("sms 5035550166 verification")));
        assertEquals("5035550166", user("cara@example.com").get("phone").getAsString());
        assertTrue(TestEnv.waitFor(() -> "0".equals(attribute("cara@example.com", "TRUSTME_SELFIE_VERIFICATION_STATUS"))));
    }

    /** Opened with no extras after a link that names a new partner, the screen restarts for that partner. */
    @Test
    public void finishSignUpRestartsForANewPartner() {
        // The link data names a partner. With no session and no extras, the screen restarts itself
        // for that partner.
        TestEnv.app().setBranchData("{\"partner\":\"gm\"}");
        FinishSignupActivity activity = Robolectric.buildActivity(FinishSignupActivity.class).setup().get();

        assertTrue(activity.isFinishing());
        Intent restart = shadowOf(activity).getNextStartedActivity();
        assertEquals(FinishSignupActivity.class.getName(), restart.getComponent().getClassName());
        // The restart is marked with the GMRefresh flag, and the partner is stored on the app.
        assertTrue(restart.getBooleanExtra("GMRefresh", false));
        assertEquals("gm", TestEnv.app().getPartner());
    }

    @Test
    public void finishSignUpRefusesAShortNumber() {
        TestEnv.signIn(server, "cara@example.com");
        // Eight digits, two short of the ten the screen needs.
        FinishSignupActivity activity = finishSignup("50355501", false);

        assertEquals("Please enter valid mobile number.", contentOf(activity.materialDialog));
        idle();
        assertNull(shadowOf(activity).peekNextStartedActivity());
        // The server keeps the phone number the account already had.
        assertEquals("5035550188", user("cara@example.com").get("phone").getAsString());
    }

    // ------------------------------------------------------------------ TrustMe

    private TrustMeActivity trustMe(ActivityController<TrustMeActivity> controller) {
        // The pending line appears only once the screen has loaded the status from the server, so
        // later checks see server state.
        TrustMeActivity activity = bound(controller.setup().get());
        assertTrue(TestEnv.waitFor(() -> activity.findViewById(R.id.verify_phone_pending).isShown()));
        return activity;
    }

    /** The status lines follow the server; "Resend" mails the verification again. */
    @Test
    public void trustMeShowsTheStatusAndResendsTheEmail() {
        TestEnv.signIn(server, "cara@example.com");
        ActivityController<TrustMeActivity> controller = Robolectric.buildActivity(TrustMeActivity.class);
        TrustMeActivity activity = trustMe(controller);
        // The unverified phone offers a resend of the text, and the e-mail's verified shield is
        // hidden.
        assertEquals("Send text again", text(activity, R.id.verify_phone_pending));
        assertFalse(activity.findViewById(R.id.email_verifed_shield).isShown());

        activity.findViewById(R.id.verify_email_text).performClick();
        // The negative button of the e-mail dialog is the resend action.
        activity.materialDialog.getActionButton(DialogAction.NEGATIVE).performClick();
        // The reply replaces the dialog's content, so the test waits for text starting with the
        // resend message.
        assertTrue(TestEnv.waitFor(() -> contentOf(activity.materialDialog).startsWith("Verification email resent.")));
        assertTrue(server.outbox().contains("mail cara@example.com verification"));

        server.verifyEmail("cara@example.com");
        server.confirmPhone("cara@example.com");
        // Pausing and resuming makes the screen fetch the status again, so it picks up the changes
        // just made on the server.
        controller.pause().resume();
        assertTrue(TestEnv.waitFor(() -> "Email verified".equals(text(activity, R.id.verify_email_text))));
        assertEquals("Mobile verified", text(activity, R.id.verify_phone_text));
        assertFalse(activity.findViewById(R.id.verify_phone_pending).isShown());
    }

    /** OK needs ten digits; the number then goes to the server, which texts it. */
    @Test
    public void trustMeVerifiesAMobileNumber() {
        TestEnv.signIn(server, "cara@example.com");
        TrustMeActivity activity = trustMe(Robolectric.buildActivity(TrustMeActivity.class));

        activity.findViewById(R.id.verify_phone_text).performClick();
        idle();
        MaterialDialog dialog = activity.materialDialog;
        assertEquals("Enter Mobile", dialog.getTitleView().getText().toString());
        EditText number = (EditText) dialog.findViewById(R.id.number);
        // Eight digits are refused with a toast, and the dialog stays open.
        type(number, "50355501");
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals("Number too short", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        // Two more digits make ten, and the formatter shows them grouped.
        type(number, "66");
        assertEquals("(503) 555-0166", number.getText().toString());
        // With ten digits, OK sends the number and closes the dialog.
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(TestEnv.waitFor(() -> server.outbox().contains("sms 5035550166 verification")));
        assertEquals("5035550166", user("cara@example.com").get("phone").getAsString());
        assertFalse(dialog.isShowing());
    }

    /** A pasted number of more than ten digits as the first input is not taken. */
    @Test
    public void trustMeRefusesAnOverlongPastedNumber() {
        TestEnv.signIn(server, "cara@example.com");
        TrustMeActivity activity = trustMe(Robolectric.buildActivity(TrustMeActivity.class));
        activity.findViewById(R.id.verify_phone_text).performClick();
        idle();
        MaterialDialog dialog = activity.materialDialog;
        ((EditText) dialog.findViewById(R.id.number)).setText("150355501669");
        dialog.getActionButton(DialogAction.POSITIVE).performClick();

        // The overlong pasted number is refused with the same toast as a short one.
        assertEquals("Number too short", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
    }

    @Test
    public void trustMeSendsASelfieForReview() {
        TestEnv.signIn(server, "cara@example.com");
        TrustMeActivity activity = trustMe(Robolectric.buildActivity(TrustMeActivity.class));

        clickText(activity, "Take a selfie");
        // Runs the click's posted work so the confirmation dialog is showing.
        idle();
        activity.materialDialog.getActionButton(DialogAction.POSITIVE).performClick();
        // The confirmation starts the camera, which writes a selfie and returns.
        cameraReturnsAPhoto(activity);

        assertTrue(TestEnv.waitFor(() -> "0".equals(attribute("cara@example.com", "TRUSTME_SELFIE_VERIFICATION_STATUS"))));
        // Once the upload is stored, the screen reports that the selfie is under review.
        assertTrue(TestEnv.waitFor(() -> "Review in progress".equals(contentOf(activity.materialDialog))));
    }

    // ------------------------------------------------------------------ profile

    @Test
    public void profileChangesTheName() {
        TestEnv.signIn(server, "ann@example.com");
        ProfileActivity activity = bound(Robolectric.buildActivity(ProfileActivity.class).setup().get());
        EditText name = (EditText) activity.findViewById(R.id.name);
        assertEquals("Ann Lee", name.getText().toString());

        // The trailing space is trimmed before sending, so both the server and the app hold "Ann
        // Lee-Park".
        name.setText("Ann Lee-Park ");
        activity.findViewById(R.id.change_name).performClick();
        assertTrue(TestEnv.waitFor(() -> "Your name has been changed.".equals(contentOf(activity.materialDialog))));
        assertEquals("Ann Lee-Park", user("ann@example.com").get("name").getAsString());
        // The app's own copy of the user is updated too, not only the server's.
        assertEquals("Ann Lee-Park", TestEnv.app().getUserInfo().get("name"));
    }

    @Test
    public void profileRefusesAnEmptyName() {
        TestEnv.signIn(server, "ann@example.com");
        ProfileActivity activity = bound(Robolectric.buildActivity(ProfileActivity.class).setup().get());
        ((EditText) activity.findViewById(R.id.name)).setText("");
        activity.findViewById(R.id.change_name).performClick();

        // The toast is shown right away. The idle that follows lets any posted work run before the
        // check that the server kept the old name.
        assertEquals("Can not set an empty name!", ShadowToast.getTextOfLatestToast());
        idle();
        assertEquals("Ann Lee", user("ann@example.com").get("name").getAsString());
    }

    @Test
    public void profileUploadsANewPicture() throws IOException {
        TestEnv.signIn(server, "ann@example.com");
        ProfileActivity activity = bound(Robolectric.buildActivity(ProfileActivity.class).setup().get());
        // Before any upload, the placeholder image is showing.
        assertTrue(activity.findViewById(R.id.default_image).isShown());

        clickText(activity, "Change Photo");
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // "Change Photo" opens a chooser, whose result the test delivers below.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // Writes a 1600x1200 JPEG into the newest profile_image file that the screen created for
        // the camera.
        takePhoto(activity, "profile_image", 1600, 1200);
        // No data comes back, so the screen reads the photo from its own camera file.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, null);
        // Decoded at half size (800x600), then cropped square.
        ImageView shown = (ImageView) activity.findViewById(R.id.profile_image);
        assertEquals(600, ((BitmapDrawable) shown.getDrawable()).getBitmap().getWidth());

        assertTrue(TestEnv.waitFor(() -> user("ann@example.com").has("image-profile-url")));
        // Once the server holds the picture URL, the real image replaces the placeholder.
        assertTrue(activity.findViewById(R.id.profile_image).isShown());
        assertFalse(activity.findViewById(R.id.default_image).isShown());
    }

    /** The user picks a photo in a gallery app that gives no file path. */
    private static void pickFromTheGallery(ProfileActivity activity) {
        // The chooser is opened first so there is a started intent to answer.
        clickText(activity, "Change Photo");
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // A content URI with no file behind it; the supplier returns a fresh 60x90 JPEG stream
        // each time it is opened.
        Uri picked = Uri.parse("content://photos.example/picked/42");
        shadowOf(activity.getContentResolver()).registerInputStreamSupplier(picked, () -> new ByteArrayInputStream(jpeg(60, 90)));
        // The picked URI comes back as the result's data.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picked));
    }

    /** A photo picked from a gallery app that gives no file path is still uploaded. */
    @Test
    public void profileUploadsAPictureFromTheGallery() {
        TestEnv.signIn(server, "ann@example.com");
        ProfileActivity activity = bound(Robolectric.buildActivity(ProfileActivity.class).setup().get());
        pickFromTheGallery(activity);

        // The picture is read from the content URI and uploaded, so the server ends up with a
        // picture URL.
        assertTrue(TestEnv.waitFor(() -> user("ann@example.com").has("image-profile-url")));
        assertTrue(activity.findViewById(R.id.profile_image).isShown());
    }

    /** Picked before storage access is granted, such a photo is uploaded once it is. */
    @Test
    public void profileUploadsAPictureFromTheGalleryOnceStorageIsGranted() {
        TestEnv.signIn(server, "ann@example.com");
        // Storage is refused first, so the screen has to ask before reading the picked photo.
        shadowOf(TestEnv.app()).denyPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE);
        ProfileActivity activity = bound(Robolectric.buildActivity(ProfileActivity.class).setup().get());
        pickFromTheGallery(activity);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // The screen's request asks for storage as its first permission.
        assertEquals(android.Manifest.permission.READ_EXTERNAL_STORAGE, request.requestedPermissions[0]);
        // Granted in the shadow too, so a check the screen makes on the callback also sees the
        // permission as granted.
        shadowOf(TestEnv.app()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});

        // The pick made before the grant is uploaded once the grant arrives.
        assertTrue(TestEnv.waitFor(() -> user("ann@example.com").has("image-profile-url")));
    }

    // ------------------------------------------------------------------ payment cards

    private void scan(CreditCardActivity activity, CreditCard card) {
        clickText(activity, "Add Card");
        // "Add Card" starts card.io's scan screen.
        Intent scan = shadowOf(activity).getNextStartedActivity();
        assertEquals(CardIOActivity.class.getName(), scan.getComponent().getClassName());
        // The scanned card comes back under card.io's result code and scan-result extra.
        shadowOf(activity).receiveResult(scan, CardIOActivity.RESULT_CARD_INFO,
                new Intent().putExtra(CardIOActivity.EXTRA_SCAN_RESULT, card));
        // Runs the result handling so the next dialog is showing.
        idle();
    }

    @Test
    public void firstScannedCardIsAddedAsTheDefault() {
        TestEnv.signIn(server, "cara@example.com");
        CreditCardActivity activity = bound(Robolectric.buildActivity(CreditCardActivity.class).setup().get());
        // With no cards, the add-card panel is shown.
        assertTrue(activity.findViewById(R.id.add_card_layout).isShown());

        scan(activity, new CreditCard("4111111111111111", 12, 2030, "123", "97201", null));
        MaterialDialog naming = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("Name This Card", naming.getTitleView().getText().toString());
        ((EditText) naming.findViewById(R.id.nickname)).setText("Travel");
        // Confirming the nickname sends the card to the server.
        naming.getActionButton(DialogAction.POSITIVE).performClick();

        ListView list = (ListView) activity.findViewById(R.id.creditcards);
        assertTrue(TestEnv.waitFor(() -> list.getAdapter().getCount() == 1));
        // The first card is shown as the default, with its nickname.
        assertEquals("Travel (Default)", text(row(list, 0), R.id.name_default_message));
        // Once a card exists, the add-card panel is hidden.
        assertFalse(activity.findViewById(R.id.add_card_layout).isShown());
        JsonObject card = user("cara@example.com").getAsJsonArray("payment-list").get(0).getAsJsonObject();
        assertEquals("Travel", card.get("name").getAsString());
        // The server keeps the default flag as the string "true", not as a boolean.
        assertEquals("true", card.get("default").getAsString());
    }

    /** A scan of no known card type is caught on the screen; an expired card is refused by the server. */
    @Test
    public void unknownOrExpiredCardsAreNotAdded() {
        TestEnv.signIn(server, "cara@example.com");
        CreditCardActivity activity = bound(Robolectric.buildActivity(CreditCardActivity.class).setup().get());

        // A number of no known card type is refused by the screen, with no request.
        scan(activity, new CreditCard("1234567812345678", 12, 2030, "123", "97201", null));
        assertEquals("Invalid card type.", contentOf((MaterialDialog) ShadowDialog.getLatestDialog()));
        // Closing the refusal dialog makes the next getLatestDialog return the dialog raised by
        // the second scan.
        ShadowDialog.getLatestDialog().dismiss();

        scan(activity, new CreditCard("4111111111111111", 1, 2020, "123", "97201", null));
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.NEGATIVE).performClick();
        // The expired card passes the screen and is refused by the server.
        assertTrue(TestEnv.waitFor(() -> "Card expired".equals(contentOf(activity.materialDialog))));
        // Neither card was added to the server's payment list.
        assertEquals(0, user("cara@example.com").getAsJsonArray("payment-list").size());
        assertTrue(activity.findViewById(R.id.add_card_layout).isShown());
    }

    /** A second card, kept as non-default when asked, is made the default from its row; the old one is deleted. */
    @Test
    public void secondCardIsMadeDefaultAndTheOldOneDeleted() {
        TestEnv.signIn(server, "ann@example.com");
        CreditCardActivity activity = bound(Robolectric.buildActivity(CreditCardActivity.class).setup().get());
        ListView list = (ListView) activity.findViewById(R.id.creditcards);
        // The seeded user starts with one card.
        assertEquals(1, list.getAdapter().getCount());

        scan(activity, new CreditCard("5105105105105100", 8, 2031, "321", "97202", null));
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.NEGATIVE).performClick();
        // The second card arrives as a second row before the default question is asked.
        assertTrue(TestEnv.waitFor(() -> list.getAdapter().getCount() == 2));
        MaterialDialog ask = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("Make this card your default payment card?", contentOf(ask));
        // Declining keeps the existing card as the default.
        ask.getActionButton(DialogAction.NEGATIVE).performClick();
        idle();
        // Row 0 still shows the old card as the default.
        assertEquals("Work card (Default)", text(row(list, 0), R.id.name_default_message));

        // Tapping the second row opens the manage dialog, whose positive action makes that card
        // the default.
        row(list, 1).findViewById(R.id.normal_layout).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // The test expects the new default's row at position 0, with a different card name from
        // before.
        assertTrue(TestEnv.waitFor(() -> text(row(list, 0), R.id.name_default_message).endsWith("(Default)")
                && !text(row(list, 0), R.id.name_default_message).startsWith("Work card")));
        // The old card, account id 77, is no longer the default on the server.
        assertEquals("false", card("ann@example.com", "77").get("default").getAsString());

        // Row 1 now holds the old card; the negative action of the manage dialog deletes it.
        row(list, 1).findViewById(R.id.normal_layout).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.NEGATIVE).performClick();
        assertTrue(TestEnv.waitFor(() -> list.getAdapter().getCount() == 1));
        // card returns null once the account id is gone from the payment list.
        assertNull(card("ann@example.com", "77"));
    }

    /** A card the server lists without a brand is named on its row and managed from it. */
    @Test
    public void cardWithoutABrandIsNamedAndManaged() {
        TestEnv.signIn(server, "ann@example.com");
        CreditCardActivity activity = bound(Robolectric.buildActivity(CreditCardActivity.class).setup().get());
        ListView list = (ListView) activity.findViewById(R.id.creditcards);
        // The adapter is built directly around a map with no brand. getView with no row to reuse
        // inflates a fresh one.
        View row = new CreditCardAdapter(activity, cards(cardMap("90", "Travel", "************4242"))).getView(0, null, list);
        assertEquals("Travel", text(row, R.id.name_default_message));
        // Tapping the brandless row still opens the manage dialog.
        row.findViewById(R.id.normal_layout).performClick();
        assertEquals("Manage Credit Card", ((MaterialDialog) ShadowDialog.getLatestDialog()).getTitleView().getText().toString());
    }

    /** A row reused for a card whose number is too short to show no longer manages the card it showed. */
    @Test
    public void reusedRowOfAnUnshownCardManagesNoOtherCard() {
        TestEnv.signIn(server, "ann@example.com");
        CreditCardActivity activity = bound(Robolectric.buildActivity(CreditCardActivity.class).setup().get());
        ListView list = (ListView) activity.findViewById(R.id.creditcards);
        CreditCardAdapter adapter = new CreditCardAdapter(activity,
                cards(cardMap("90", "Travel", "************4242"), cardMap("91", "Spare", "4343")));
        View row = adapter.getView(0, null, list);
        // Dialogs shown earlier in the test are cleared so that only a dialog from the click below
        // would count.
        ShadowDialog.reset();
        // Row 0's view is reused for position 1; clicking it must open no dialog for the card it
        // showed before.
        adapter.getView(1, row, list).findViewById(R.id.normal_layout).performClick();
        assertNull(ShadowDialog.getLatestDialog());
    }

    // ------------------------------------------------------------------ helpers

    /** A payment card as the app keeps it, not the default one, with no brand. */
    private static HashMap<String, String> cardMap(String accountId, String name, String identifier) {
        // Uses the key names the app reads for a stored payment card.
        HashMap<String, String> card = new HashMap<>();
        card.put("account-id", accountId);
        card.put("name", name);
        card.put("identifier", identifier);
        card.put("default", "false");
        return card;
    }

    @SafeVarargs
    private static ArrayList<HashMap<String, String>> cards(HashMap<String, String>... cards) {
        // Arrays.asList has a fixed size; copying it into an ArrayList lets the adapter add and
        // remove cards.
        return new ArrayList<>(Arrays.asList(cards));
    }

    /** Waits until the screen has its RestService. */
    private static <T extends IonBaseActivity> T bound(T activity) {
        // The screen connects to RestService through the looper, so the test waits for the field.
        // The following idle runs work posted on connection.
        assertTrue(TestEnv.waitFor(() -> activity._restService != null));
        idle();
        return activity;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The next screen the activity started, waiting for it. */
    private static Intent next(Activity activity) {
        // Waits, for up to 15 s, for a started intent, then removes it, so the next call sees the
        // following one.
        assertTrue(TestEnv.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null));
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Types the text one character at a time, as a keyboard does. */
    private static void type(EditText field, String text) {
        for (char c : text.toCharArray()) {
            // Each character goes in at the caret, or at the end when there is no selection (-1),
            // so text-change watchers run per key as with a keyboard.
            field.getText().insert(field.getSelectionEnd() < 0 ? field.length() : field.getSelectionEnd(), String.valueOf(c));
        }
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static String contentOf(MaterialDialog dialog) {
        // Returns "" for a missing dialog or content view, so the polling waits keep going instead
        // of throwing.
        return dialog == null || dialog.getContentView() == null ? "" : dialog.getContentView().getText().toString();
    }

    private static String messageOf(Dialog dialog) {
        TextView message = (TextView) dialog.findViewById(android.R.id.message);
        // null when the dialog has no standard message view.
        return message == null ? null : message.getText().toString();
    }

    private static void clickText(Activity activity, String label) {
        // Searches the window's views depth first and clicks the first one whose text equals the
        // label exactly.
        View view = find(activity.getWindow().getDecorView(), label);
        assertNotNull("no view shows " + label, view);
        view.performClick();
    }

    private static View find(View view, String label) {
        // contentEquals compares the TextView's CharSequence, styled text included, without
        // converting it to a String.
        if (view instanceof TextView && label.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), label);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** A row of the list as the list view shows it. */
    private static View row(ListView list, int position) {
        // No row is passed for reuse, so every call builds a new row from the adapter's current
        // data.
        return list.getAdapter().getView(position, null, list);
    }

    /** The camera writes a photo into the newest file the screen made for it. */
    private static void takePhoto(Activity activity, String prefix, int width, int height) throws IOException {
        File newest = null;
        // Looks in the app's external Pictures directory, the one the screens write camera files
        // to. On equal modified times, the file listed later is taken.
        for (File f : activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES).listFiles()) {
            if (f.getName().startsWith(prefix) && (newest == null || f.lastModified() >= newest.lastModified())) {
                newest = f;
            }
        }
        assertNotNull("no camera file " + prefix, newest);
        // The file the screen made is overwritten, so the screen finds the photo at its own path
        // when the result arrives.
        try (FileOutputStream out = new FileOutputStream(newest)) {
            out.write(jpeg(width, height));
        }
    }

    /** The camera that the screen started writes a selfie and returns. */
    private static void cameraReturnsAPhoto(Activity activity) {
        Intent camera = shadowOf(activity).getNextStartedActivity();
        assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        try {
            // A small 48x64 selfie; IOException is rethrown unchecked so this helper can be called
            // from code without a throws clause.
            takePhoto(activity, "trustme_image", 48, 64);
        } catch (IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
        // The camera returns no data; the screen reads the file it passed to the camera.
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
    }

    private static byte[] jpeg(int width, int height) {
        Bitmap photo = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // One flat colour is enough, since only a JPEG that decodes is needed.
        photo.eraseColor(Color.rgb(200, 120, 40));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Compressed to JPEG at quality 90.
        photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    private static String lastEvent() {
        java.util.List<FirebaseAnalytics.LoggedEvent> events = FirebaseAnalytics.getInstance(TestEnv.app()).getLoggedEvents();
        // Throws if no event has been logged, which fails the calling test.
        return events.get(events.size() - 1).getName();
    }

    private JsonObject user(String email) {
        // Reads the server's current record, not the app's copy.
        return JsonParser.parseString(server.userJson(email)).getAsJsonObject();
    }

    private boolean exists(String email) {
        try {
            // userJson throws IllegalArgumentException for an unknown e-mail, and exists relies on
            // that.
            server.userJson(email);
            return true;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    private String attribute(String email, String name) {
        // Each entry holds a named attribute and its value. The first match's value is returned,
        // or null when the attribute is absent.
        for (JsonElement e : user(email).getAsJsonArray("attribute-list")) {
            JsonObject a = e.getAsJsonObject();
            if (name.equals(a.getAsJsonObject("attribute").get("name").getAsString())) {
                return a.get("value").getAsString();
            }
        }
        return null;
    }

    private JsonObject card(String email, String accountId) {
        for (JsonElement e : user(email).getAsJsonArray("payment-list")) {
            // Account ids are compared as strings. null means the card is not in the user's
            // payment list.
            if (accountId.equals(e.getAsJsonObject().get("account-id").getAsString())) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }
}
