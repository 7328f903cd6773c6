/*
 * Shows a dialog that lets a user sign in with email and password, register a new account, request
 * a password reset, or sign in through Facebook, all backed by ParseUser. One layout serves both
 * modes: the login flag picks which fields and buttons toggleView shows, and onClick dispatches
 * each button by view id to a Parse call that runs in the background. The callbacks hide the
 * progress overlay, report failures through Snackbars and handleError, and on success post the
 * signed-in user to the application bus and dismiss the dialog. The static sIsLoginDialogOpen flag
 * is set while the fragment is attached, and several callbacks check it to stop early once the
 * dialog is gone. New Facebook users get their profile copied from the Graph API and are then
 * asked for a username.
 */
package com.talreto.hundred_in_1.Fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.talreto.hundred_in_1.HundredIn1Application;
import com.talreto.hundred_in_1.R;
import com.talreto.hundred_in_1.Utils.Utility;
import com.talreto.hundred_in_1.customviews.CustomLinearLayout;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputLayout;
import com.parse.GetCallback;
import com.parse.LogInCallback;
import com.parse.ParseAnonymousUtils;
import com.parse.ParseException;
import com.parse.ParseFacebookUtils;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.RequestPasswordResetCallback;
import com.parse.SaveCallback;
import com.parse.SignUpCallback;

import java.util.Arrays;
import java.util.List;
import java.util.Random;

import org.json.JSONObject;

/**
 * Implements View.OnClickListener itself so the login, register, done, back and forgot-password
 * views all share the single onClick dispatcher below.
 */
public class LoginFragmentDialog extends DialogFragment implements View.OnClickListener {

    /**
     * Material input wrappers: errors are set on the wrapper and cleared at the start of every
     * onClick, while the typed text is read through getEditText().
     */
    TextInputLayout mEmailInput = null, mPasswordInput = null, mUserNameInput = null;
    LinearLayout loginContainer, fbContainer, regContainer, doneContainer, parentLayout, policyLayout;
    TextView forgotText, usernameText, loginText, registerText, backLoginText;
    /**
     * True in login mode and false in register mode. onCreateView starts in login mode, the
     * register and back buttons flip it, and validationHandling demands a username only when it is
     * false.
     */
    boolean login;
    private View progrss;
    /**
     * Same view as parentLayout, since both are looked up by R.id.parentRL, held as the custom
     * type so showProgress and hideProgress can toggle its in-progress state.
     */
    private CustomLinearLayout parent;
    CheckBox checkbox;
    View privacyPolicy;
    View termsAndConditions;

    /**
     * Mirrors the policy checkbox and starts false, so registration is refused until the user
     * ticks the box.
     */
    private boolean policyAccepted = false;

    /**
     * Static, so it is shared by every instance; it is true between onAttach and onDetach.
     * Background callbacks check it before touching this fragment's views or dismissing it.
     */
    public static boolean sIsLoginDialogOpen = false;

    public LoginFragmentDialog() {
        // Required empty public constructor
    }

    public static LoginFragmentDialog newInstance() {
        return new LoginFragmentDialog();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        View rootView = inflater.inflate(R.layout.fragment_login, container, false);

        // Login mode must be set before toggleView, which reads it to hide the username field and
        // the register-only controls.
        login = true;
        initView(rootView);
        toggleView();


        // A login id stored under the systemLoginID key prefills the email field; the "undefined"
        // default marks that nothing was stored.
        SharedPreferences prefs = Utility.getPreference(getActivity());
        String sysLoginId = prefs.getString(getString(R.string.systemLoginID), "undefined");

        if (!sysLoginId.equalsIgnoreCase("undefined")) {
            mEmailInput.getEditText().setText(sysLoginId);
        }

        return rootView;

    }

    /**
     * Looks up every view and wires the listeners. It must run before toggleView and before any
     * progress call, since those use the fields it assigns. The Facebook button, the checkbox and
     * the two policy links get their own listeners instead of the shared onClick.
     */
    private void initView(View v) {

        loginContainer = (LinearLayout) v.findViewById(R.id.loginBtnContainer);
        fbContainer = (LinearLayout) v.findViewById(R.id.fbBttnContainer);
        regContainer = (LinearLayout) v.findViewById(R.id.regBtnContainer);
        doneContainer = (LinearLayout) v.findViewById(R.id.doneBtnContainer);
        checkbox = (CheckBox) v.findViewById(R.id.policy_acceptance_checkbox);
        privacyPolicy = v.findViewById(R.id.privacy_policy);
        termsAndConditions = v.findViewById(R.id.terms_and_conditions);


        loginContainer.setOnClickListener(this);
        regContainer.setOnClickListener(this);
        fbContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onFBLoginButtonClicked(view);
            }
        });
        doneContainer.setOnClickListener(this);
        checkbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flag follows the box. validationHandling checks it only when the register
                // (done) button is pressed.
                policyAccepted = checkbox.isChecked();
            }
        });
        privacyPolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The link comes from the application's ad control object; the dialog is dismissed
                // once the web view fragment is opened.
                Utility.openWebViewFragment((AppCompatActivity) getActivity(), HundredIn1Application.getAdControl().privacyPolicyLink);
                dismiss();
            }
        });
        termsAndConditions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utility.openWebViewFragment((AppCompatActivity) getActivity(), HundredIn1Application.getAdControl().termsAndConditionsLink);
                dismiss();
            }
        });
        parent = (CustomLinearLayout) v.findViewById(R.id.parentRL);
        progrss = v.findViewById(R.id.progrss);
        mEmailInput = (TextInputLayout) v.findViewById(R.id.emailid);
        mPasswordInput = (TextInputLayout) v.findViewById(R.id.passwordP);
        mUserNameInput = (TextInputLayout) v.findViewById(R.id.txtInptusername);

        registerText = (TextView) v.findViewById(R.id.registertext);
        loginText = (TextView) v.findViewById(R.id.loginText);
        usernameText = (TextView) v.findViewById(R.id.txtUserName);


        forgotText = (TextView) v.findViewById(R.id.forgotPass);
        forgotText.setOnClickListener(this);
        backLoginText = (TextView) v.findViewById(R.id.backLoginTxt);
        backLoginText.setOnClickListener(this);

        // The same view as parent; it anchors every Snackbar this class shows in the main dialog.
        parentLayout = (LinearLayout) v.findViewById(R.id.parentRL);
        policyLayout = (LinearLayout) v.findViewById(R.id.policy_layout);
    }


    /**
     * onAttach and onDetach bracket the open flag, so a callback that arrives after the fragment
     * is detached sees false.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        sIsLoginDialogOpen = true;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        sIsLoginDialogOpen = false;
    }

    /**
     * Starts a Facebook login through Parse with public profile and email read permissions. The
     * progress overlay stays up until the callback ends the flow, and for a new user it stays up
     * through saveUserFbInfo, which hides it later. The view v is kept only so Retry can call this
     * method again.
     */
    public void onFBLoginButtonClicked(View v) {
        showProgress();
        List<String> permissions = Arrays.asList("public_profile", "email");

        ParseFacebookUtils.logInWithReadPermissionsInBackground(getActivity(), permissions,
                new LogInCallback() {
                    @Override
                    public void done(ParseUser user, ParseException err) {
                        if (err != null) {
                            int errCode = err.getCode();
                            // For these three codes the current Parse user is logged out before
                            // the Retry Snackbar is shown, so the next attempt starts without it;
                            // other errors keep the current user.
                            if (errCode == 104 || errCode == 209 ||
                                    errCode == 251) {
                                logout();
                            }
                            Snackbar.make(parentLayout, R.string.login_fail, Snackbar.LENGTH_LONG)
                                    .setAction("Retry", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            onFBLoginButtonClicked(v);
                                        }
                                    }).show();
                            hideProgress();
                        } else if (user == null) {
                            Snackbar.make(parentLayout, R.string.login_fail, Snackbar.LENGTH_LONG)
                                    .setAction("Retry", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            onFBLoginButtonClicked(v);
                                        }
                                    }).show();
                            hideProgress();
                        } else if (user.isNew()) {
                            saveUserFbInfo();
                            Log.e("MyApp", "User signed up and logged in through Facebook!");
                        } else {
                            // A returning user is posted to the bus straight away, with no Graph
                            // request.
                            HundredIn1Application.getBus().post(ParseUser.getCurrentUser());
                            hideProgress();
                            dismiss();
                            Log.e("MyApp", "User logged in through Facebook!");
                        }
                    }
                });

    }

    /**
     * Does nothing when no user is signed in, so it can be called after any failed attempt.
     */
    public void logout() {
        if (ParseUser.getCurrentUser() != null) {
            ParseUser.logOut();
        }
    }

    /**
     * Fetches the signed-in Facebook profile, copies its name, id, email and picture URL onto the
     * current ParseUser and saves it. The user is posted to the bus only after the save succeeds,
     * and for a newly created user the username dialog is then opened. The request parameters are
     * set after the callback is built but before executeAsync sends the request.
     */
    private void saveUserFbInfo() {

        // Save the current user's information.

        GraphRequest request = GraphRequest.newMeRequest(AccessToken.getCurrentAccessToken(),
                new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject response, GraphResponse graphResponse) {
                        if (graphResponse.getError() == null) {
                            ParseUser currentUser = ParseUser.getCurrentUser();
                            String userName = response.optString("name");
                            String userEmail = response.optString("email");
                            String userId = response.optString("id");
                            // This chain relies on the response holding picture.data, which the
                            // fields parameter below requests.
                            String picUrl = response.optJSONObject("picture").optJSONObject("data").optString("url");
                            Random rand = new Random();

                            // nextInt(100000) yields 0 to 99999, so num falls in 1000000 to
                            // 1099999. A name "Ann" with a draw of 42317 gives the username
                            // "Ann1042317".
                            int num = rand.nextInt(100000) + 1000000;

                            currentUser.put("name", userName);
                            currentUser.setUsername(userName + Integer.toString(num));
                            currentUser.put("id", userId);

                            // A non-empty email replaces the generated username, so the
                            // name-plus-digits form is kept only when Facebook returns no email.
                            if (!TextUtils.isEmpty(userEmail)) {
                                currentUser.setUsername(userEmail);
                                currentUser.put("email_add", userEmail);   //set fb email id to parse email_add.
                            }
                            currentUser.put("ProfilePicURL", picUrl);
                            currentUser.saveInBackground(new SaveCallback() {
                                @Override
                                public void done(ParseException err) {
                                    if (err != null) {
                                        // Indefinite, so the failure stays on screen until acted
                                        // on. Retry restarts the whole Facebook login, not just
                                        // this save.
                                        Snackbar.make(parentLayout, err.getMessage(), Snackbar.LENGTH_INDEFINITE)
                                                .setAction("Retry", new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View view) {
                                                        onFBLoginButtonClicked(null);
                                                    }
                                                }).show();
                                        hideProgress();
                                        return;
                                    }
                                    // optString gives an empty string when Facebook sends no name.
                                    // The object id is then used as the name, and a second save
                                    // must succeed before the user is posted.
                                    if (currentUser.getString("name").equals("")) {
                                        currentUser.put("name", currentUser.getObjectId());
                                        currentUser.saveInBackground(new SaveCallback() {
                                            @Override
                                            public void done(ParseException err) {
                                                // Progress is hidden whether or not the second save
                                                // works, but nothing is posted or dismissed on
                                                // failure.
                                                hideProgress();
                                                if (err == null) {
                                                    HundredIn1Application.getBus().post(currentUser);
                                                    // The username dialog is built on the activity, not
                                                    // on this fragment, so it stays on screen after the
                                                    // dismiss that follows.
                                                    if (getActivity() != null && currentUser.isNew())
                                                        openUserNameDialog(getActivity());
                                                    dismiss();
                                                }
                                            }
                                        });
                                    } else {
                                        HundredIn1Application.getBus().post(currentUser);
                                        if (getActivity() != null && currentUser.isNew())
                                            openUserNameDialog(getActivity());
                                        hideProgress();
                                        dismiss();
                                    }
                                }


                            });
                        } else {
                            // A failed Graph request undoes the Parse login, so the user is not
                            // left signed in without profile data. Retry starts over from the
                            // Facebook login.
                            logout();
                            hideProgress();
                            Snackbar.make(parentLayout, R.string.login_fail, Snackbar.LENGTH_LONG)
                                    .setAction("Retry", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            onFBLoginButtonClicked(null);
                                        }
                                    }).show();
                        }
                    }
                });
        Bundle parameters = new Bundle();
        // picture.type(large){url} asks for the large picture with only its url, which is the
        // picture.data.url path read in the callback.
        parameters.putString("fields", "id,name,email,cover,picture.type(large){url}");
        request.setParameters(parameters);
        request.executeAsync();
    }


    /**
     * Checks every rule without stopping at the first failure, so each bad field gets its own
     * inline error in one pass. Snackbars and the policy check apply only to the register (done)
     * button, while login relies on inline errors alone. For example, a login with a bad email and
     * an invalid password marks both fields and returns false.
     */
    private boolean validationHandling(String email, String password, String userName, int viewId) {
        boolean valid = true;

        if (!login && (userName == null || userName.isEmpty())) {
            mUserNameInput.setError(getString(R.string.empty_username));
            if (viewId == R.id.doneBtnContainer) {
                Snackbar.make(parentLayout, R.string.empty_username_for_register, Snackbar.LENGTH_LONG).show();
            }
            valid = false;
        }
        if (!Utility.isValidEmail(email)) {
            mEmailInput.setError(getString(R.string.invalid_email));
            if (viewId == R.id.doneBtnContainer) {
                Snackbar.make(parentLayout, R.string.invalid_email_for_register, Snackbar.LENGTH_LONG).show();
            }
            valid = false;
        }
        if (!policyAccepted && viewId == R.id.doneBtnContainer) {
            Snackbar.make(parentLayout, "Your need to accept the \"Privacy Policy\" & \"Terms and Conditions\" to Continue", Snackbar.LENGTH_LONG).show();
            valid = false;
        }
        if (!Utility.isValidPassword(password)) {
            mPasswordInput.setError(getString(R.string.invalid_pass));
            if (viewId == R.id.doneBtnContainer) {
                Snackbar.make(parentLayout, R.string.enter_pass_for_register, Snackbar.LENGTH_LONG).show();
            }
            valid = false;
        }

        return valid;
    }

    /**
     * Maps a Parse error code to inline field errors and Snackbars. Retry actions call onClick
     * with the original button view, so the same action runs again with whatever the fields hold
     * at that moment. Returns false only for codes that reach the default branch. isSingUp picks
     * the register or login failure text.
     */
    private boolean handleError(ParseException err, final View view, boolean isSingUp) {
        int errCode = err.getCode();
        boolean handled = true;

        switch (errCode) {
            // 101 puts the incorrect email or password message on the password field only, with no
            // Snackbar.
            case 101:
                mPasswordInput.setError(getString(R.string.email_pass_incorret));
                break;
            case 202:
                mUserNameInput.setError(getString(R.string.user_Already_Regiter));
                Snackbar.make(parentLayout, R.string.user_Already_Regiter, Snackbar.LENGTH_LONG).show();
                break;
            case 203:
                mEmailInput.setError(err.getMessage());
                Snackbar.make(parentLayout, R.string.email_Already_Regiter, Snackbar.LENGTH_LONG).show();
                break;
            // 209 and 251 share a branch: the current user is logged out before the failure
            // Snackbar, which the default branch does not do.
            case 209:
            case 251:
                logout();
                Snackbar.make(parentLayout, isSingUp ? R.string.register_fail : R.string.login_fail, Snackbar.LENGTH_LONG)
                        .setAction("Retry", new View.OnClickListener() {
                            @Override
                            public void onClick(View actionView) {
                                LoginFragmentDialog.this.onClick(view);
                            }
                        }).show();
                break;
            default:
                Snackbar.make(parentLayout, isSingUp ? R.string.register_fail : R.string.login_fail, Snackbar.LENGTH_LONG)
                        .setAction("Retry", new View.OnClickListener() {
                            @Override
                            public void onClick(View actionView) {
                                LoginFragmentDialog.this.onClick(view);
                            }
                        }).show();
                handled = false;
        }

        return handled;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes every activity result on to ParseFacebookUtils, which needs it to complete the
        // Facebook login started in onFBLoginButtonClicked.
        ParseFacebookUtils.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(final View view) {
        // The keyboard is hidden on every click, including the mode toggles.
        InputMethodManager inputManager = (InputMethodManager)
                getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);

        // All three fields are read on every click, even in login mode where the username field is
        // hidden.
        final String email = mEmailInput.getEditText().getText().toString();
        final String password = mPasswordInput.getEditText().getText().toString();
        final String userName = mUserNameInput.getEditText().getText().toString();

        // Old errors are cleared so only problems from this click remain; validation and
        // handleError set new ones.
        mEmailInput.setError(null);
        mPasswordInput.setError(null);
        mUserNameInput.setError(null);

        switch (view.getId()) {
            case R.id.forgotPass:
                if (!Utility.isValidEmail(email)) {
                    mEmailInput.setError(getString(R.string.invalid_email));
                } else {
                    showProgress();
                    ParseUser.requestPasswordResetInBackground(mEmailInput.getEditText().getText().toString(),
                            new RequestPasswordResetCallback() {
                                public void done(ParseException e) {

                                    // A result that arrives after onDetach is dropped without
                                    // touching the views.
                                    if (!sIsLoginDialogOpen) return;

                                    hideProgress();
                                    if (e == null)  //success
                                        Snackbar.make(parentLayout, R.string.pass_reset_success, Snackbar.LENGTH_LONG)
                                                .show();
                                    else {
                                        // Code 205 is shown inline on the email field with the
                                        // server's message and no Retry; any other error gets the
                                        // Retry Snackbar.
                                        if (e.getCode() != 205)
                                            Snackbar.make(parentLayout, R.string.pass_reset_fail, Snackbar.LENGTH_LONG)
                                                    .setAction("Retry", new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View actionView) {
                                                            LoginFragmentDialog.this.onClick(view);
                                                        }
                                                    }).show();
                                        else
                                            mEmailInput.setError(e.getMessage());
                                    }
                                }
                            });
                }
                break;
            case R.id.loginBtnContainer:

                if (!validationHandling(email, password, userName, view.getId())) return;
                showProgress();

                // Looks up the account by its email field first, because Parse logs in by
                // username. Accounts made here can have a username that differs from the email,
                // such as the Facebook name-plus-digits form.
                ParseQuery<ParseUser> query = ParseQuery.getQuery(ParseUser.class);
                query.whereEqualTo("email", email);
                query.getFirstInBackground(new GetCallback<ParseUser>() {
                    @Override
                    public void done(ParseUser user, ParseException e) {

                        if (!sIsLoginDialogOpen) return;

                        // A failed or empty query ends the attempt here, and the query error goes
                        // to handleError.
                        if (e != null || user == null) {
                            hideProgress();
                            handleError(e, view, false);
                            return;
                        }

                        ParseUser.logInInBackground(user.getUsername(), password, new LogInCallback() {
                            @Override
                            public void done(ParseUser user, final ParseException err) {
                                // If the dialog closed in the meantime, a successful login is
                                // still posted to the bus, but no view is touched.
                                if (!sIsLoginDialogOpen) {
                                    if (user != null)
                                        HundredIn1Application.getBus().post(user);
                                    return;
                                }

                                hideProgress();
                                if (user != null) {

                                    HundredIn1Application.getBus().post(user);
                                    Toast.makeText(getActivity(), "Login successful.", Toast.LENGTH_SHORT).show();
                                    dismiss();
                                } else {
                                    handleError(err, view, false);
                                }
                            }
                        });
                    }
                });

                break;
            case R.id.regBtnContainer:
                // Only switches the layout to register mode; nothing is sent to Parse until the
                // done button is pressed.
                login = false;
                toggleView();
                break;
            case R.id.backLoginTxt:
                login = true;
                toggleView();
                break;
            case R.id.doneBtnContainer:

                // Validation with the done button id adds the policy check and the register
                // Snackbars.
                if (!validationHandling(email, password, userName, view.getId())) return;

                // An anonymous current user is kept: signUpInBackground of the new ParseUser turns
                // it into a regular account, and leaves it anonymous when the sign-up fails. Any
                // other signed-in user is logged out.
                ParseUser currentUser = ParseUser.getCurrentUser();
                if (currentUser != null) {
                    // Convert currentUser into regular User
                    if (!ParseAnonymousUtils.isLinked(currentUser)) {
                        ParseUser.logOut();
                    }
                }
                // A fresh ParseUser receives the form values, and its name starts as the typed
                // username.
                currentUser = new ParseUser();

                currentUser.setUsername(userName);
                currentUser.setPassword(password);
                currentUser.setEmail(email);
                currentUser.put("email_add", email);
                currentUser.put("name", userName);
                showProgress();

                // The callback needs a final reference to the user being signed up.
                final ParseUser finalCurrentUser = currentUser;
                currentUser.signUpInBackground(new SignUpCallback() {
                    @Override
                    public void done(ParseException e) {
                        // Progress is hidden before any check, so this happens even if the dialog
                        // closed in the meantime.
                        hideProgress();
                        if (e == null) {
                            final ParseUser user = ParseUser.getCurrentUser();
                            // Same empty-name handling as the Facebook path: the object id becomes
                            // the name, and a second save must succeed before the user is posted.
                            if (user.getString("name").equals("")) {
                                user.put("name", user.getObjectId());
                                user.saveInBackground(new SaveCallback() {
                                    @Override
                                    public void done(ParseException e) {
                                        if (!sIsLoginDialogOpen) return;

                                        if (e == null) {
                                            HundredIn1Application.getBus().post(finalCurrentUser);
                                            Toast.makeText(getActivity(), "Registered.", Toast.LENGTH_SHORT).show();
                                            dismiss();
                                        }
                                    }
                                });
                            } else {
                                // The user is posted before the open check, so bus listeners learn
                                // of the new account even if the dialog was closed.
                                HundredIn1Application.getBus().post(user);
                                if (!sIsLoginDialogOpen) return;
                                dismiss();
                                Toast.makeText(getActivity(), "Registered.", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            if (!sIsLoginDialogOpen) return;

                            // true selects the register failure text in the Snackbar.
                            handleError(e, view, true);
                        }
                    }
                });

                break;
            default:
        }
    }

    /**
     * Switches the shared layout between login mode (forgot link, login, Facebook and register
     * buttons) and register mode (username field, policy row, done button and back link). The back
     * link in login mode and the forgot link in register mode use INVISIBLE rather than GONE,
     * which keeps their space in the layout.
     */
    private void toggleView() {
        if (login) {
            loginText.setVisibility(View.VISIBLE);
            registerText.setVisibility(View.GONE);
            mUserNameInput.setVisibility(View.GONE);
            forgotText.setVisibility(View.VISIBLE);
            loginContainer.setVisibility(View.VISIBLE);
            fbContainer.setVisibility(View.VISIBLE);
            doneContainer.setVisibility(View.GONE);
            regContainer.setVisibility(View.VISIBLE);
            backLoginText.setVisibility(View.INVISIBLE);
            policyLayout.setVisibility(View.GONE);
        } else {

            backLoginText.setVisibility(View.VISIBLE);
            loginText.setVisibility(View.GONE);
            registerText.setVisibility(View.VISIBLE);
            mUserNameInput.setVisibility(View.VISIBLE);
            forgotText.setVisibility(View.INVISIBLE);
            loginContainer.setVisibility(View.GONE);
            fbContainer.setVisibility(View.GONE);
            doneContainer.setVisibility(View.VISIBLE);
            regContainer.setVisibility(View.GONE);
            policyLayout.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Puts the custom parent layout into its in-progress state and shows the spinner. Each flow
     * that calls it ends with hideProgress in its callbacks.
     */
    private void showProgress() {
        parent.setInPorgress(true);
        progrss.setVisibility(View.VISIBLE);
    }

    private void hideProgress() {
        parent.setInPorgress(false);
        progrss.setVisibility(View.INVISIBLE);
    }


    /**
     * Shows a non-cancelable dialog on the given activity that asks the current user for a
     * username and for policy acceptance, then saves the name. It works on
     * ParseUser.getCurrentUser(), so it must run after a user is signed in, and the dialog closes
     * only after a successful save.
     */
    public void openUserNameDialog(final Activity activity) {

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setCancelable(false);
        final View view = activity.getLayoutInflater().inflate(R.layout.dialog_enter_username, null);
        final EditText userNameText = view.findViewById(R.id.enter_username);
        final View okButton = view.findViewById(R.id.ok);
        final View progressBar = view.findViewById(R.id.progressbar);
        final CheckBox checkbox = view.findViewById(R.id.policy_acceptance_checkbox);
        final View warningText = view.findViewById(R.id.checkbox_text_below);
        // The warning below the box shows whenever the box is unchecked and hides once it is
        // ticked.
        checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked)
                    warningText.setVisibility(View.GONE);
                else
                    warningText.setVisibility(View.VISIBLE);
            }
        });
        final ParseUser currentUser = ParseUser.getCurrentUser();

        // Prefills the current username, such as the email or the generated name from
        // saveUserFbInfo, so the user can keep it.
        if (!TextUtils.isEmpty(currentUser.getUsername())) {
            userNameText.setText(currentUser.getUsername());
        }
        builder.setView(view);
        final AlertDialog customDialog = builder.create();
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final String userNameString = userNameText.getText().toString();
                // Checks run in order, empty name first and then the policy box; nothing is saved
                // until both pass.
                if (TextUtils.isEmpty(userNameString))
                    userNameText.setError("please enter username");
                else if (!checkbox.isChecked()) {
                    Snackbar.make(view, "Your need to accept the \"Privacy Policy\" & \"Terms and Conditions\" to Continue", Snackbar.LENGTH_LONG).show();
                } else {
                    currentUser.setUsername(userNameString);
                    progressBar.setVisibility(View.VISIBLE);
                    // The OK button stays disabled while the save runs, so it cannot be sent
                    // twice, and it is enabled again whatever the outcome.
                    okButton.setEnabled(false);
                    currentUser.saveInBackground(new SaveCallback() {
                        @Override
                        public void done(ParseException e) {
                            progressBar.setVisibility(View.GONE);
                            okButton.setEnabled(true);
                            if (e == null) {
                                customDialog.dismiss();
                                HundredIn1Application.getBus().post(currentUser);
                            } else if (e.getCode() == 202) {
                                userNameText.setError("username already exist try different");
                            } else {
                                userNameText.setError(e.getMessage());
                            }
                        }
                    });
                }

            }
        });
        customDialog.show();
    }

}
