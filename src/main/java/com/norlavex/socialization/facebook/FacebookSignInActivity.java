/*
 * Runs Facebook login through the SDK's LoginManager and reports the outcome through
 * FacebookHelper.facebookSignInCallback. onCreate reads the mode and logout flag from the Intent,
 * registers callbacks and, in immediate mode, starts login at once. Results come back through
 * onActivityResult into the CallbackManager, which calls onSuccess, onCancel or onError. When a
 * session already exists, updateUI shows the user's picture and greeting and starts a countdown
 * thread that reports success and finishes the screen. The views and mode live in static fields so
 * the static handler can update them from messages sent by that thread.
 */
package com.norlavex.socialization.facebook;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.Profile;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.facebook.login.widget.ProfilePictureView;
import com.facebook.util.FacebookResourceUtil;

public class FacebookSignInActivity extends Activity {

    /**
     * Read from the "loginMode" Intent extra; the default when the extra is missing is
     * LOGIN_MODE_IMMEDIATENESS, not NORMAL.
     */
    public static final int LOGIN_MODE_NORMAL = 0;
    public static final int LOGIN_MODE_IMMEDIATENESS = 1;
    /**
     * Static, so a mode other than the two known ones keeps whatever value the previous screen
     * left here.
     */
    private static int operatingTime = 3;        // 倒计时秒数
    private CallbackManager loginCallbackManager;
    /**
     * True only when a current access token exists; updateUI recomputes it on every call.
     */
    private boolean enableButtons = false;

    /**
     * Static views are set by initViews and read by the static handler, so they point at the
     * latest created screen.
     */
    private static RelativeLayout rlBackground;
    private static LinearLayout llForeground;
    private static ProfilePictureView profilePictureView;
    private static TextView greeting;
    private static TextView timer;
    private static int loginMode = LOGIN_MODE_NORMAL;
    private static LoginButton fbLoginButton;
    /** True while this screen's countdown runs; back, a login success and destroy stop it. */
    private volatile boolean isRunning = false;
    /**
     * Static: a logout request is used once by onCreate and then cleared.
     */
    private static boolean isNeedLogout = false;
    private SharedPreferences sharedPreferences = null;

    private Profile profile = null;

    /**
     * @Description:handler消息传递实现UI线程和工作者线程之间的相互通信，将线程的消息在两者之间相互转发
     */
    private static Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // msg.what is either a countdown digit or 4; with operatingTime at most 3 the digits
            // are 3, 2, 1 and 0, so 4 cannot collide with them. Digit 0 only recolors the timer
            // and writes no text, while 4 means the token is gone and blanks the timer, picture
            // and greeting.
            switch (msg.what) {
                case 0:
                    if (timer != null) {
                        timer.setTextColor(Color.WHITE);
                    }
                    break;

                case 4:
                    timer.setVisibility(View.INVISIBLE);
                    profilePictureView.setProfileId(null);
                    greeting.setText(null);
                    break;

                default:
                    if (timer != null) {
                        timer.setText(msg.what + "");
                    }
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A missing extra gives immediate mode, which starts login without showing the screen's
        // content.
        loginMode = getIntent().getIntExtra("loginMode", LOGIN_MODE_IMMEDIATENESS);
        isNeedLogout = getIntent().getBooleanExtra("isNeedLogout", false);

        switch (loginMode) {
            case LOGIN_MODE_NORMAL:
                operatingTime = 3;
                break;

            case LOGIN_MODE_IMMEDIATENESS:
                operatingTime = 0;
                break;

            default:
                break;
        }

        // The SDK is initialized before the CallbackManager and LoginManager are used.
        FacebookSdk.sdkInitialize(getApplicationContext());
        loginCallbackManager = CallbackManager.Factory.create();

        LoginManager loginManager = LoginManager.getInstance();
        // These callbacks fire only when onActivityResult forwards the login result to
        // loginCallbackManager.
        loginManager.registerCallback(loginCallbackManager, new FacebookCallback<LoginResult>() {

            @Override
            public void onSuccess(LoginResult loginResult) {
                // Refreshes the views from the new token and profile; with a token present this
                // can start the countdown thread.
                updateUI();
                // The success is reported here, so the countdown does not report it again.
                isRunning = false;
                // A null result or null token leaves the screen open without reporting anything.
                if (loginResult != null) {
                    AccessToken token = loginResult.getAccessToken();
                    if (token != null) {
                        String strUserID = token.getUserId();
                        String strToken = token.getToken();
                        if (FacebookHelper.facebookSignInCallback != null) {
                            FacebookHelper.facebookSignInCallback.onSuccess(strToken, strUserID);
                        }
                        finish();
                    }
                }
            }

            @Override
            public void onCancel() {
                updateUI();
                // In normal mode a cancel keeps the screen open for another try. In immediate mode
                // it reports and finishes, but only when a callback is registered.
                switch (loginMode) {
                    case LOGIN_MODE_NORMAL:
                        break;

                    case LOGIN_MODE_IMMEDIATENESS:
                        if (FacebookHelper.facebookSignInCallback != null) {
                            FacebookHelper.facebookSignInCallback.onCancel();
                            finish();
                        }
                        break;

                    default:
                        break;
                }
            }

            @Override
            public void onError(FacebookException exception) {
                updateUI();
                switch (loginMode) {
                    case LOGIN_MODE_NORMAL:
                        break;

                    case LOGIN_MODE_IMMEDIATENESS:
                        if (FacebookHelper.facebookSignInCallback != null) {
                            FacebookHelper.facebookSignInCallback.onError(exception);
                            finish();
                        }
                        break;

                    default:
                        break;
                }
            }

        });

        // The layout is looked up by name and must be set before initViews calls findViewById.
        setContentView(FacebookResourceUtil.getLayoutId(this, "com_facebook_login_layout"));

        initViews();

        // Normal mode never starts login here. It only logs out when asked and a session with a
        // profile exists.
        switch (loginMode) {
            case LOGIN_MODE_NORMAL:
                enableButtons = AccessToken.getCurrentAccessToken() == null ? false : true;
                profile = Profile.getCurrentProfile();
                if (enableButtons && profile != null && isNeedLogout) {
                    isNeedLogout = false;
                    fbLoginButton.facebookLogout();
                }
                break;

            case LOGIN_MODE_IMMEDIATENESS:
                enableButtons = AccessToken.getCurrentAccessToken() == null ? false : true;
                profile = Profile.getCurrentProfile();
                // If a session exists and logout was requested, the code logs out, waits 500 ms on
                // the UI thread, then logs in again. If a session exists without that request,
                // nothing starts here, and onResume's updateUI runs the countdown with
                // operatingTime 0.
                if (enableButtons && profile != null) {
                    if (isNeedLogout) {
                        isNeedLogout = false;
                        fbLoginButton.facebookLogout();

                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                        fbLoginButton.facebookLogin();
                    }
                } else {
                    if (isNeedLogout) {
                        isNeedLogout = false;
                    }
                    fbLoginButton.facebookLogin();
                }
                break;

            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Logs 'install' and 'app activate' App Events.
        AppEventsLogger.activateApp(this);
        // Runs on every resume; the isRunning guard inside stops a second countdown thread from
        // starting.
        updateUI();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Without this forwarding, the registered FacebookCallback would never be called.
        loginCallbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Logs 'app deactivate' App Event.
        AppEventsLogger.deactivateApp(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The countdown loop checks isRunning at its top, so it stops on its next pass.
        isRunning = false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed in every case, other keys go on as usual; in immediate mode back stops
        // the countdown but leaves the screen open.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            isRunning = false;
            // Back in normal mode reports a cancel, if a callback exists, and closes the screen.
            switch (loginMode) {
                case LOGIN_MODE_NORMAL:
                    if (FacebookHelper.facebookSignInCallback != null) {
                        FacebookHelper.facebookSignInCallback.onCancel();
                    }
                    finish();
                    break;

                case LOGIN_MODE_IMMEDIATENESS:
                    break;

                default:
                    break;
            }
        }

        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }

    private void updateUI() {
        enableButtons = AccessToken.getCurrentAccessToken() != null;
        profile = Profile.getCurrentProfile();
        // localVersion is 0 when nothing is stored yet, so the first run after install takes the
        // reset branch below.
        sharedPreferences = getSharedPreferences("version", MODE_PRIVATE);
        int localVersion = sharedPreferences.getInt("versionCode", 0);
        int onlineVersion = 0;

        // If the package lookup fails, onlineVersion stays 0; with localVersion 0 the reset branch
        // then runs on every call.
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            onlineVersion = packageInfo.versionCode;
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }

        // Example: stored 5 and package 6 gives 5 < 6, so the greeting is hidden, enableButtons
        // becomes false and 6 is stored. The countdown then waits for a later call.
        if (localVersion == 0 || localVersion < onlineVersion) {
            timer.setVisibility(View.INVISIBLE);
            profilePictureView.setProfileId(null);
            greeting.setText(null);
            enableButtons = false;

            try {
                sharedPreferences = getSharedPreferences("version", MODE_PRIVATE);
                Editor editor = sharedPreferences.edit();
                // clear() removes every key in the "version" file before the new versionCode is
                // written.
                editor.clear();
                editor.putInt("versionCode", onlineVersion);
                editor.commit();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (enableButtons && profile != null) {
            timer.setVisibility(View.VISIBLE);
            // The text starts at "3" whatever operatingTime is; in immediate mode the thread sends
            // 0 at once.
            timer.setText("3");
            profilePictureView.setProfileId(profile.getId());
            // Greet the user by first name.
            greeting.setText(getString(FacebookResourceUtil.getStringId(this, "com_facebook_hello_user")) + profile.getFirstName());

            // One countdown at a time: a call while it runs, such as another onResume, starts
            // no second one.
            if (isRunning) {
                return;
            }
            isRunning = true;
            new Thread() {

                @Override
                public void run() {
                    int seconds = operatingTime;
                    int mils = 0;

                    // Each pass re-checks the token, so logging out mid-countdown sends message 4
                    // and ends the loop.
                    while (isRunning && seconds >= 0) {
                        try {
                            if (AccessToken.getCurrentAccessToken() == null) {
                                //结束login operating
                                handler.sendEmptyMessage(4);
                                break;

                            } else {
                                // The sleeps grow 100, 200, 300, 400 and 500 ms before one
                                // decrement, so each tick takes 1500 ms. From 3 the thread sends
                                // 3, 3, 3, 3, 2 and so on, reaching 0 after 4500 ms.
                                if (seconds > 0) {
                                    mils += 100;
                                    sleep(mils);
                                    if (mils == 500) {
                                        mils = 0;
                                        seconds--;
                                    }
                                    handler.sendEmptyMessage(seconds);

                                } else if (seconds == 0) {
                                    handler.sendEmptyMessage(seconds);

                                    // A missing token here loops back to the top check, which
                                    // sends message 4 and breaks.
                                    if (AccessToken.getCurrentAccessToken() == null) {
                                        //继续login operating
                                        continue;
                                    }

                                    // onSuccess may already have cleared isRunning after
                                    // reporting, and this check prevents a second report.
                                    if (isRunning) {
                                        String strToken = AccessToken.getCurrentAccessToken().getToken();
                                        // The user id comes from the profile captured when
                                        // updateUI ran, not from the token.
                                        String strUserID = profile.getId();
                                        if (FacebookHelper.facebookSignInCallback != null) {
                                            FacebookHelper.facebookSignInCallback.onSuccess(strToken, strUserID);
                                        }
                                    }

                                    // The screen finishes from this background thread whether or
                                    // not a report was made above.
                                    finish();
                                    break;
                                }
                            }

                        } catch (InterruptedException e) {
                            // An interrupt skips that sleep; mils has already advanced, so the
                            // tick still progresses.
                            e.printStackTrace();
                        }
                    }
                }
            }.start();
        } else {
            // With no session or no profile, the picture, greeting and timer are cleared.
            timer.setVisibility(View.INVISIBLE);
            profilePictureView.setProfileId(null);
            greeting.setText(null);
        }
    }

    private void initViews() {
        // View ids are resolved by name through FacebookResourceUtil, not from a generated R
        // class.
        profilePictureView = (ProfilePictureView) findViewById(FacebookResourceUtil.getId(this, "profilePicture"));
        greeting = (TextView) findViewById(FacebookResourceUtil.getId(this, "greeting"));
        timer = (TextView) findViewById(FacebookResourceUtil.getId(this, "timer"));
        fbLoginButton = (LoginButton) findViewById(FacebookResourceUtil.getId(this, "login_button"));
        rlBackground = (RelativeLayout) findViewById(FacebookResourceUtil.getId(this, "background"));
        llForeground = (LinearLayout) findViewById(FacebookResourceUtil.getId(this, "foreground"));

        // Normal mode shows a white screen with its content. Immediate mode uses a color with zero
        // alpha and hides the foreground, so only the SDK's login UI is seen.
        switch (loginMode) {
            case LOGIN_MODE_NORMAL:
                rlBackground.setBackgroundColor(Color.WHITE);
                llForeground.setVisibility(View.VISIBLE);
                break;

            case LOGIN_MODE_IMMEDIATENESS:
                rlBackground.setBackgroundColor(Color.parseColor("#00FFFFFF"));
                llForeground.setVisibility(View.INVISIBLE);
                break;

            default:
                break;
        }
    }

}
