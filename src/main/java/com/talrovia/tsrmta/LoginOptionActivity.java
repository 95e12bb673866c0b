/*
 * Gives the user a choice between a custom login screen and a Facebook login. On a Facebook login,
 * the SDK callback stores the LoginResult. The ProfileTracker then calls register once a profile
 * appears, sending the token, user id, name and picture path. register calls the server on a
 * worker thread, and a status of "100" passes the returned login_id and password to login. login
 * authorises, saves the user, finishes this screen and opens either the event code screen or the
 * trail list. Both requests post their results back through the shared Handler h, and each one
 * shows and then hides the single progress dialog.
 */
package com.talrovia.tsrmta;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.talrovia.tsrmta.Utlis.IOUtils;
import com.talrovia.tsrmta.net.HttpSend;
import com.talrovia.tsrmta.ui.PopWindow_message;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class LoginOptionActivity extends Activity {
    /**
     * Receives the activity results forwarded by onActivityResult and routes them to the login
     * callback registered in onCreate.
     */
    private CallbackManager callbackManager;
    /**
     * Null until onSuccess stores a result; the profile tracker needs it to be non-null before it
     * will register.
     */
    private LoginResult mLoginResult;
    private Button btnFacebookLogin, btnCustom, btnCancel;
    private ProfileTracker mProfileTracker;
    private PopWindow_message popWindow_message;
    private FrameLayout frameLayoutRoot;
    /**
     * Created during construction on the main thread, so the Runnables that register and login
     * post from their worker threads run on the main thread, where touching views is allowed.
     */
    private Handler h = new Handler();
    /**
     * Static, so it is shared by every instance: showDlg creates it lazily with the current
     * activity as its context, and onDestroy dismisses it and sets it to null so the next instance
     * builds its own.
     */
    private static ProgressDialog progressDialog;

    /**
     * Builds the dialog only when none exists and otherwise reuses the same object, calling show
     * on each request.
     */
    private void showDlg() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);// 设定风格为圆形进度条
            progressDialog.setMessage("Loading...");// 设置提示信息
            progressDialog.setIndeterminate(false);// 设置进度条是否为不明确
        }
        progressDialog.show();
    }

    /**
     * Hides rather than dismisses, so the object stays for the next showDlg; only onDestroy
     * dismisses it.
     */
    private void cancelDlg() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.hide();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The SDK is initialised before the CallbackManager is created and before LoginManager is
        // used below.
        FacebookSdk.sdkInitialize(getApplicationContext());
        callbackManager = CallbackManager.Factory.create();
        setContentView(R.layout.activity_login_option);
        popWindow_message = new PopWindow_message(this);
        frameLayoutRoot = (FrameLayout) findViewById(R.id.root);
        btnCustom = (Button) findViewById(R.id.btn_custom);
        btnCustom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(LoginOptionActivity.this, CustomLoginActivity.class));
            }
        });
        // onSuccess only stores the result; the server call waits for the profile tracker, which
        // supplies the name and picture.
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                Log.i("facebook", "Login attempt success." + loginResult.toString());
                mLoginResult = loginResult;
            }

            @Override
            public void onCancel() {
                Log.i("facebook", "Login attempt canceled.");
            }

            @Override
            public void onError(FacebookException e) {
                Log.i("facebook", "Login attempt failed.");
                // Only the error case tells the user anything; a cancel is just logged.
                Toast.makeText(LoginOptionActivity.this, "Login attempt failed. Please check your network and try later.", Toast.LENGTH_SHORT).show();
            }
        });

        // Created tracking. When the profile becomes non-null, the token and user id saved by
        // onSuccess are sent along with it. A profile that arrives before onSuccess runs is not
        // sent, since there is no token yet.
        mProfileTracker = new ProfileTracker() {
            @Override
            protected void onCurrentProfileChanged(Profile olProfile, Profile currProfile) {
                if (currProfile != null && mLoginResult != null) {
                    // getPath takes only the path part of the 200x200 picture URI, without its
                    // scheme or host.
                    register(mLoginResult.getAccessToken().getToken(), mLoginResult.getAccessToken().getUserId(), currProfile.getName(), currProfile.getProfilePictureUri(200, 200).getPath());
                }

            }
        };

        btnFacebookLogin = (Button) findViewById(R.id.btn_fb);
        btnFacebookLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The login result comes back through onActivityResult and callbackManager to the
                // callback registered above.
                List<String> permission = new ArrayList<>();
                permission.add("public_profile");
                permission.add("email");
                LoginManager.getInstance().logInWithReadPermissions(LoginOptionActivity.this, permission);
            }
        });


        btnCancel = (Button) findViewById(R.id.btn_cancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel only finishes the screen, while the back button also logs out of Facebook
                // and stops the tracker.
                LoginOptionActivity.this.finish();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Without this forwarding, the callbacks registered with LoginManager would never be
        // called.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops profile change notifications once the activity is gone.
        mProfileTracker.stopTracking();
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }


    /**
     * Sends the Facebook token, id, name and picture path with the login type "FACEBOOK" on a new
     * thread. The reply is handled on the main thread: a null means the request failed, and a JSON
     * reply with status "100" must carry login_id and password. Any missing key throws a
     * JSONException that is only printed, which leaves the screen unchanged.
     */
    private void register(final String token, final String id, final String name, final String path) {
        this.showDlg();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String json = HttpSend.register(token, "FACEBOOK", id, name, path);
                h.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            cancelDlg();
                            // Logs out of Facebook whatever the reply is, which clears the SDK's
                            // token and current profile so that a later tap on the button starts a
                            // fresh login.
                            LoginManager.getInstance().logOut();
                            if (json == null) {
                                popWindow_message.show(frameLayoutRoot, "net wrong,try again.");
                            } else {
                                JSONObject jsonmsg = new JSONObject(json);
                                String status = jsonmsg.getString("status");
                                if ("100".equals(status)) {
                                    final String userId = jsonmsg.getString("login_id");
                                    final String pwd = jsonmsg.getString("password");
                                    // Chains into login, whose showDlg shows the dialog again
                                    // right after cancelDlg hid it.
                                    login(userId, pwd);
                                } else {
                                    // Non-success status: the server's message is shown.
                                    Toast.makeText(LoginOptionActivity.this, jsonmsg.getString("message"), Toast.LENGTH_SHORT).show();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

            }
        }).start();

    }


    /**
     * Authorises with the credentials the server issued in register, again on a worker thread with
     * the reply handled on the main thread. On status "100", the reply's user object and the
     * credentials are stored before leaving this screen.
     */
    private void login(final String userId, final String password) {
        showDlg();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String json = HttpSend.userAuthorise(userId, password);
                h.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            cancelDlg();
                            if (json == null) {
                                popWindow_message.show(frameLayoutRoot, "net wrong,try again.");

                            } else {
                                JSONObject jsonmsg = new JSONObject(json);
                                String status = jsonmsg.getString("status");
                                if ("100".equals(status)) {
                                    JSONObject user = jsonmsg.getJSONObject("user");

                                    // TaskArActivity later reads this saved user JSON through
                                    // IOUtils.getCurUser.
                                    IOUtils.saveCurUser(LoginOptionActivity.this, user.toString());
                                    IOUtils.saveCurLoginUser(LoginOptionActivity.this, userId, password);
                                    // finish only schedules the close, so starting the next
                                    // activity below still works from this instance.
                                    LoginOptionActivity.this.finish();
                                    if (mProfileTracker.isTracking()) {
                                        mProfileTracker.stopTracking();
                                    }
                                    // The stored event mode decides whether the user goes to the
                                    // event code screen or straight to the trail list.
                                    if (IOUtils.isEventMode(LoginOptionActivity.this)) {
                                        startActivity(new Intent(LoginOptionActivity.this, EventCodeActivity.class));
                                    } else {
                                        startActivity(new Intent(LoginOptionActivity.this, TrailListActivity.class));
                                    }
                                } else {
                                    Toast.makeText(LoginOptionActivity.this, jsonmsg.getString("message"), Toast.LENGTH_SHORT).show();
                                }
                            }
                        } catch (Exception e) {
                            // Malformed replies end here, where they are only printed and no
                            // message is shown.
                            e.printStackTrace();
                        }

                    }
                });


            }
        }).start();


    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Leaving with back logs out of Facebook, so no token carries over, and stops the tracker
        // if it still runs.
        LoginManager.getInstance().logOut();
        if (mProfileTracker.isTracking()) {
            mProfileTracker.stopTracking();
        }
    }
}
