/*
 * Drives the real MainActivity under Robolectric to the login dialog, mostly through the My Images
 * tab, types into its fields and clicks its buttons, then checks inline errors, snackbars, toasts,
 * the current ParseUser and user rows read back over REST. Helpers build each step: startMain
 * marks the app as rated and builds the activity, openLoginFromMyImages reaches the dialog, click
 * flushes the main looper after each tap, and blocksTouches asks the dialog's CustomLinearLayout
 * whether a request is in flight. Each test makes its own unique names, so accounts left by
 * earlier runs do not clash.
 */
package com.talreto.hundred_in_1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import com.facebook.FacebookActivity;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.textfield.TextInputLayout;
import com.parse.ParseAnonymousUtils;
import com.parse.ParseUser;
import com.talreto.hundred_in_1.Activity.MainActivity;
import com.talreto.hundred_in_1.Fragment.AddedImagesFragment;
import com.talreto.hundred_in_1.Fragment.LoginFragmentDialog;
import com.talreto.hundred_in_1.Fragment.WebViewfragment;
import com.talreto.hundred_in_1.Utils.Utility;
import com.talreto.hundred_in_1.customviews.CustomLinearLayout;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.UUID;

/** The login dialog: email login, register, password reset, policy links and Facebook login. */
public class AccountsTest extends BackendTest {

    /**
     * The first twelve hex characters of a random UUID with its dashes stripped, for example
     * a3f09c1b2d4e, which is enough to keep the names of each run apart.
     */
    static String unique() {
        return UUID.randomUUID().toString().replace("-", "").substring(0, 12);
    }

    /** Creates a user over REST; returns the answer (objectId, sessionToken). */
    static JSONObject createUser(String username, String email, String password) {
        // The JSON is built by concatenation, so the values must hold no quotes or backslashes;
        // the generated ones never do. The name column is set to the username.
        return rest("POST", "/users", "{\"username\":\"" + username + "\",\"email\":\"" + email
                + "\",\"password\":\"" + password + "\",\"name\":\"" + username + "\"}");
    }

    static MainActivity startMain() {
        // The preference is set before the activity is built, so that the activity's setup already
        // reads it.
        Utility.setPreference(RuntimeEnvironment.getApplication(), "PREFERENCE_APP_RATED", true);
        // setup() runs create, start, resume and visible, so the home fragment and its views exist
        // when this returns.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Selects the My Images tab and returns its fragment. */
    static AddedImagesFragment openMyImages(MainActivity main) {
        Fragment home = main.getSupportFragmentManager().findFragmentById(R.id.holder);
        TabLayout tabs = home.getView().findViewById(R.id.tab_layout);
        // Tab index 3 selects My Images. Running idle lets the fragment work that the selection
        // posts finish before the child fragments are searched.
        tabs.getTabAt(3).select();
        idle();
        for (Fragment f : home.getChildFragmentManager().getFragments()) {
            if (f instanceof AddedImagesFragment) {
                return (AddedImagesFragment) f;
            }
        }
        // Failing here gives a clear message instead of a null that would break a later step.
        throw new AssertionError("no My Images page");
    }

    static void idle() {
        // Robolectric's paused main looper runs posted work only when told; idle runs everything
        // due now without advancing the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void click(View view) {
        // performClick returns false when the view has no click listener, so each click also
        // asserts that the view is wired.
        assertTrue(view.performClick());
        idle();
    }

    static LoginFragmentDialog loginDialog(MainActivity main) {
        // The dialog is found by its login tag, so it must have been shown under that tag.
        LoginFragmentDialog dialog = (LoginFragmentDialog) main.getSupportFragmentManager().findFragmentByTag("login");
        assertNotNull("login dialog open", dialog);
        assertTrue(dialog.getDialog().isShowing());
        return dialog;
    }

    /** Opens My Images and its login dialog for a signed-out user. */
    static LoginFragmentDialog openLoginFromMyImages(MainActivity main) {
        AddedImagesFragment mine = openMyImages(main);
        // A signed-out user sees the login layout instead of the list.
        assertEquals(View.VISIBLE, mine.getView().findViewById(R.id.loginLayout).getVisibility());
        click(mine.getView().findViewById(R.id.loginbtn));
        return loginDialog(main);
    }

    /**
     * Opens the register form from My Images, fills it for the username (email
     * username@example.com) and ticks the policy box.
     */
    private static LoginFragmentDialog openFilledRegisterForm(MainActivity main, String username, String password) {
        LoginFragmentDialog dialog = openLoginFromMyImages(main);
        // This switches the dialog to its register form before the fields are filled.
        click(dialog.getView().findViewById(R.id.regBtnContainer));
        type(dialog, R.id.txtInptusername, username);
        type(dialog, R.id.emailid, username + "@example.com");
        type(dialog, R.id.passwordP, password);
        click(dialog.getView().findViewById(R.id.policy_acceptance_checkbox));
        return dialog;
    }

    private static void type(LoginFragmentDialog dialog, int layoutId, String text) {
        ((TextInputLayout) dialog.getView().findViewById(layoutId)).getEditText().setText(text);
    }

    private static CharSequence error(LoginFragmentDialog dialog, int layoutId) {
        // The result is null while the field shows no error.
        return ((TextInputLayout) dialog.getView().findViewById(layoutId)).getError();
    }

    private static String str(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    private static boolean blocksTouches(LoginFragmentDialog dialog) {
        // The intercept method is called directly with a made-up down event at (1, 1); true means
        // the in-progress flag is set, so a request is running.
        CustomLinearLayout parent = dialog.getView().findViewById(R.id.parentRL);
        long now = SystemClock.uptimeMillis();
        // The arguments are down time, event time, action, x, y and meta state.
        return parent.onInterceptTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
    }

    private static View dialogRoot(LoginFragmentDialog dialog) {
        // Searching from the dialog window's decor view reaches views shown inside the dialog,
        // which the activity's window does not contain.
        return dialog.getDialog().getWindow().getDecorView();
    }

    private static void assertMyImagesShowsList(MainActivity main) {
        View mine = openMyImages(main).getView();
        // The wait is needed because the switch follows an asynchronous login; it requires both
        // the prompt gone and the list container visible.
        waitFor("My Images leaves the login prompt", () ->
                mine.findViewById(R.id.loginLayout).getVisibility() == View.GONE
                        && mine.findViewById(R.id.dataContainer).getVisibility() == View.VISIBLE);
    }

    private static JSONObject userRow(String username) throws Exception {
        // The where constraint is URL-encoded JSON; result 0 is the only match, since usernames
        // are unique, and an empty result makes getJSONObject throw.
        String where = URLEncoder.encode("{\"username\":\"" + username + "\"}", "UTF-8");
        return rest("GET", "/users?where=" + where, null).getJSONArray("results").getJSONObject(0);
    }

    @Test
    public void emailLoginFromMyImagesSignsInAsTheUserWithThatEmail() {
        String id = unique();
        createUser("user_" + id, "mail_" + id + "@example.com", "pw" + id);
        MainActivity main = startMain();
        LoginFragmentDialog dialog = openLoginFromMyImages(main);

        type(dialog, R.id.emailid, "mail_" + id + "@example.com");
        type(dialog, R.id.passwordP, "pw" + id);
        click(dialog.getView().findViewById(R.id.loginBtnContainer));
        // This polls until the dialog is removed from its fragment manager, which happens only
        // after the backend answers.
        waitFor("login dialog closes", () -> !dialog.isAdded());

        assertEquals("user_" + id, ParseUser.getCurrentUser().getUsername());
        assertEquals("Login successful.", ShadowToast.getTextOfLatestToast());
        // the user posted on the bus turns My Images from its login prompt to the list
        assertMyImagesShowsList(main);
    }

    @Test
    public void aWrongPasswordBlocksTouchesWhileCheckingThenShowsTheInlineError() {
        String id = unique();
        createUser("user_" + id, "mail_" + id + "@example.com", "pw" + id);
        MainActivity main = startMain();
        LoginFragmentDialog dialog = openLoginFromMyImages(main);
        type(dialog, R.id.emailid, "mail_" + id + "@example.com");
        type(dialog, R.id.passwordP, "wrong" + id);
        // Before the click no request is running.
        assertFalse(blocksTouches(dialog));

        // There is no idle after this click, so the next check runs while the login request is
        // still pending.
        assertTrue(dialog.getView().findViewById(R.id.loginBtnContainer).performClick());
        assertTrue("touches blocked while the request runs", blocksTouches(dialog));
        waitFor("inline error", () -> error(dialog, R.id.passwordP) != null);

        assertEquals(str(R.string.email_pass_incorret), error(dialog, R.id.passwordP).toString());
        assertFalse(blocksTouches(dialog));
        assertTrue(dialog.getDialog().isShowing());
        // The failed login leaves the anonymous user signed in.
        assertTrue(ParseAnonymousUtils.isLinked(ParseUser.getCurrentUser()));
    }

    @Test
    public void loginAndPasswordResetRefuseEmptyOrMalformedFieldsInline() {
        MainActivity main = startMain();
        LoginFragmentDialog dialog = openLoginFromMyImages(main);
        View login = dialog.getView().findViewById(R.id.loginBtnContainer);

        // With both fields empty, each gets its error and no request starts.
        click(login);
        assertEquals(str(R.string.invalid_email), error(dialog, R.id.emailid).toString());
        assertEquals(str(R.string.invalid_pass), error(dialog, R.id.passwordP).toString());
        assertFalse("no request started", blocksTouches(dialog));

        type(dialog, R.id.emailid, "not-an-email");
        type(dialog, R.id.passwordP, "secret");
        // A malformed email with a password clears the password error and marks only the email.
        click(login);
        assertEquals(str(R.string.invalid_email), error(dialog, R.id.emailid).toString());
        assertNull(error(dialog, R.id.passwordP));
        assertFalse(blocksTouches(dialog));

        type(dialog, R.id.passwordP, "");
        // Forgot password checks only the email field, which still holds the malformed address.
        click(dialog.getView().findViewById(R.id.forgotPass));
        assertEquals(str(R.string.invalid_email), error(dialog, R.id.emailid).toString());
        assertFalse(blocksTouches(dialog));
        assertTrue(ParseAnonymousUtils.isLinked(ParseUser.getCurrentUser()));
    }

    @Test
    public void registerCreatesTheAccountAndSignsIn() throws Exception {
        String id = unique();
        MainActivity main = startMain();
        LoginFragmentDialog dialog = openFilledRegisterForm(main, "reg_" + id, "pw" + id);
        ParseUser.getCurrentUser().save(); // the anonymous user, as a favourite or report saves it
        String anonymousId = ParseUser.getCurrentUser().getObjectId();
        // Registering upgrades the saved anonymous user in place, which is why its objectId must
        // survive.
        click(dialog.getView().findViewById(R.id.doneBtnContainer));
        waitFor("register dialog closes", () -> !dialog.isAdded());

        assertEquals("Registered.", ShadowToast.getTextOfLatestToast());
        assertEquals("the anonymous user became the account", anonymousId, ParseUser.getCurrentUser().getObjectId());
        assertEquals("reg_" + id, ParseUser.getCurrentUser().getUsername());
        JSONObject row = userRow("reg_" + id);
        // The row carries the email both in email and in email_add, and the username in name.
        assertEquals("reg_" + id + "@example.com", row.getString("email"));
        assertEquals("reg_" + id + "@example.com", row.getString("email_add"));
        assertEquals("reg_" + id, row.getString("name"));
        assertMyImagesShowsList(main);
    }

    @Test
    public void registerStillSignsInWhenTheDialogIsClosedBeforeTheAnswer() throws Exception {
        String id = unique();
        MainActivity main = startMain();
        LoginFragmentDialog dialog = openFilledRegisterForm(main, "late_" + id, "pw" + id);
        click(dialog.getView().findViewById(R.id.doneBtnContainer));
        // The dialog is dismissed right after the click without idling, so the register answer
        // arrives after the dialog is gone.
        dialog.dismiss();
        idle();

        // the user is still posted on the bus
        assertMyImagesShowsList(main);
        assertEquals("late_" + id, ParseUser.getCurrentUser().getUsername());
        // The backend row still got the name although the dialog was gone.
        assertEquals("late_" + id, userRow("late_" + id).getString("name"));
    }

    @Test
    public void registerRefusesEmptyFieldsAndAnUnacceptedPolicy() {
        String id = unique();
        MainActivity main = startMain();
        LoginFragmentDialog dialog = openLoginFromMyImages(main);
        click(dialog.getView().findViewById(R.id.regBtnContainer));
        View done = dialog.getView().findViewById(R.id.doneBtnContainer);

        // With every field empty, all three fields are marked at once.
        click(done);
        assertEquals(str(R.string.empty_username), error(dialog, R.id.txtInptusername).toString());
        assertEquals(str(R.string.invalid_email), error(dialog, R.id.emailid).toString());
        assertEquals(str(R.string.invalid_pass), error(dialog, R.id.passwordP).toString());

        type(dialog, R.id.txtInptusername, "reg_" + id);
        type(dialog, R.id.emailid, "reg_" + id + "@example.com");
        type(dialog, R.id.passwordP, "pw" + id);
        View policy = dialog.getView().findViewById(R.id.policy_acceptance_checkbox);
        click(policy); // ticked, then unticked again
        click(policy);
        click(done);
        // The snackbar text is matched as a literal, not through a string resource.
        waitFor("policy snackbar", () -> findText(dialogRoot(dialog),
                "Your need to accept the \"Privacy Policy\" & \"Terms and Conditions\" to Continue") != null);
        // The second attempt clears the username error left by the first.
        assertNull(error(dialog, R.id.txtInptusername));
        assertFalse("no request started", blocksTouches(dialog));
        assertTrue(ParseAnonymousUtils.isLinked(ParseUser.getCurrentUser()));
    }

    @Test
    public void registerWithATakenUsernameMarksTheUsernameField() {
        String id = unique();
        createUser("taken_" + id, "taken_" + id + "@example.com", "pw" + id);
        MainActivity main = startMain();
        LoginFragmentDialog dialog = openLoginFromMyImages(main);
        click(dialog.getView().findViewById(R.id.regBtnContainer));
        // The policy box is ticked before typing here, which shows that the order does not matter.
        click(dialog.getView().findViewById(R.id.policy_acceptance_checkbox));
        type(dialog, R.id.txtInptusername, "taken_" + id);
        // A fresh email isolates the clash to the username alone.
        type(dialog, R.id.emailid, "other_" + id + "@example.com");
        type(dialog, R.id.passwordP, "pw" + id);
        click(dialog.getView().findViewById(R.id.doneBtnContainer));

        waitFor("snackbar", () -> findText(dialogRoot(dialog), str(R.string.user_Already_Regiter)) != null);
        // The same message is shown in the snackbar and set as the username field's error.
        assertEquals(str(R.string.user_Already_Regiter), error(dialog, R.id.txtInptusername).toString());
        assertTrue(ParseAnonymousUtils.isLinked(ParseUser.getCurrentUser()));
    }

    @Test
    public void forgotPasswordHasTheBackendMailTheResetLink() throws Exception {
        String id = unique();
        String email = "reset_" + id + "@example.com";
        createUser("reset_" + id, email, "pw" + id);
        MainActivity main = startMain();
        LoginFragmentDialog dialog = openLoginFromMyImages(main);
        type(dialog, R.id.emailid, email);
        click(dialog.getView().findViewById(R.id.forgotPass));
        waitFor("reset snackbar", () -> findText(dialogRoot(dialog), str(R.string.pass_reset_success)) != null);
        // The reset request has finished, so touches are free again.
        assertFalse(blocksTouches(dialog));

        // the stand-in mail adapter writes each mail to a file in the backend's run/mail folder
        // (-Dmail.dir=<checkout>/backend/run/mail when the backend runs from another checkout)
        File folder = new File(System.getProperty("mail.dir", "backend/run/mail"));
        waitFor("reset mail to " + email, () -> {
            File[] mails = folder.listFiles();
            if (mails != null) {
                for (File mail : mails) {
                    String text = new String(Files.readAllBytes(mail.toPath()), "UTF-8");
                    // Only the first mail addressed to this email is judged; if it lacks the reset
                    // path the check returns false and keeps polling.
                    if (text.startsWith("To: " + email + "\n")) {
                        return text.contains("request_password_reset");
                    }
                }
            }
            return false;
        });
    }

    @Test
    public void privacyAndTermsLinksOpenTheirPagesInTheWebView() {
        String[] links = {HundredIn1Application.getAdControl().privacyPolicyLink,
                HundredIn1Application.getAdControl().termsAndConditionsLink};
        int[] views = {R.id.privacy_policy, R.id.terms_and_conditions};
        // The two links must differ, or the URL check could not tell which view opened which page.
        assertFalse(links[0].equals(links[1]));
        // Each round starts a fresh activity, because following a link closes the dialog.
        for (int i = 0; i < 2; i++) {
            MainActivity main = startMain();
            LoginFragmentDialog dialog = openLoginFromMyImages(main);
            click(dialog.getView().findViewById(R.id.regBtnContainer));
            click(dialog.getView().findViewById(views[i]));

            // Following a policy link closes the dialog before the web page replaces the holder's
            // fragment.
            assertFalse(dialog.isAdded());
            Fragment page = main.getSupportFragmentManager().findFragmentById(R.id.holder);
            assertTrue(page instanceof WebViewfragment);
            WebView web = page.getView().findViewById(R.id.webView);
            assertEquals(links[i], shadowOf(web).getLastLoadedUrl());

            // Back after following a link goes back in the page's history, then leaves the page.
            shadowOf(web).pushEntryToHistory(links[i]);
            shadowOf(web).pushEntryToHistory(links[1 - i]);
            main.getOnBackPressedDispatcher().onBackPressed();
            idle();
            // The first press is taken by the web view's goBack, and the page fragment stays in
            // place.
            assertEquals(1, shadowOf(web).getGoBackInvocations());
            assertSame(page, main.getSupportFragmentManager().findFragmentById(R.id.holder));
            main.getOnBackPressedDispatcher().onBackPressed();
            idle();
            // The second press leaves the web page fragment.
            assertFalse(main.getSupportFragmentManager().findFragmentById(R.id.holder) instanceof WebViewfragment);
        }
    }

    @Test
    public void aCancelledFacebookLoginFromTheFabShowsLoginFailed() {
        // as on a device without Google Play services: the SDK's advertising-id lookup finds no service
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable(
                "com.google.android.gms.ads.identifier.service.START");
        MainActivity main = startMain();
        Fragment home = main.getSupportFragmentManager().findFragmentById(R.id.holder);
        // Tapped by an anonymous user, the fab shows a login-to-continue prompt instead of
        // starting an activity.
        click(home.getView().findViewById(R.id.fab));
        View root = main.getWindow().getDecorView();
        assertNotNull(findText(root, str(R.string.login_to_continue)));
        assertNull(shadowOf(main).getNextStartedActivity());
        // The prompt's button is found by its literal LOGIN text.
        click(findText(root, "LOGIN"));
        LoginFragmentDialog dialog = loginDialog(main);

        click(dialog.getView().findViewById(R.id.fbBttnContainer));
        // The Facebook button starts FacebookActivity for a result, and the dialog blocks touches
        // until it answers.
        ShadowActivity.IntentForResult facebook = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(FacebookActivity.class.getName(), facebook.intent.getComponent().getClassName());
        assertTrue(blocksTouches(dialog));

        // Feeding RESULT_CANCELED back through the activity reaches the Facebook login callback as
        // a cancelled login.
        shadowOf(main).receiveResult(facebook.intent, Activity.RESULT_CANCELED, new Intent());
        waitFor("login failed snackbar", () -> findText(dialogRoot(dialog), str(R.string.login_fail)) != null);
        assertFalse(blocksTouches(dialog));
        assertTrue(dialog.getDialog().isShowing());
        // The cancelled login leaves the anonymous user signed in and the dialog open.
        assertTrue(ParseAnonymousUtils.isLinked(ParseUser.getCurrentUser()));
    }
}
