/*
 * Runs the Facebook login and, on success, asks the Graph API for the user's profile, stores id,
 * name, token and expiry in the shared preferences, and registers the user with the app's backend.
 * Any HTTP reply from registration opens MainActivity in a fresh task. The login button's callback
 * fires only because onActivityResult forwards results to the CallbackManager created in onCreate.
 * The greeting text is shown in the font chosen in FontAsk.
 */
package org.dornelix.yangonbusreport;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.ygnbusreport.yangonbusreport.R;

import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.dornelix.yangonbusreport.Api.MainService;
import org.dornelix.yangonbusreport.Api.RetrofitClient;
import org.dornelix.yangonbusreport.font.FontProvider;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class Login extends AppCompatActivity {

    public CallbackManager callbackManager;
    public LoginButton loginButton;
    public TextView greetingText;
    public SharedPreferences prefs;
    public int fontMode;
    public FontProvider fontManager;
    public String email, userName, userId;
    public RetrofitClient apiClient;

    /**
     * True when any active network is reported, without checking whether it is actually connected.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null;
    }

    /**
     * Sends the id, the userName and email fields, a Graph picture URL built from the id, and the
     * token; the fields must already be set, which onCompleted does before calling this.
     */
    public void registerUser(String userId, String token) {
        String profilePic = "https://graph.facebook.com/" + userId + "/picture?type=large";
        Log.i("hello", userId);
        apiClient.createService(MainService.class).register(userId, userName, profilePic, email, token)
                .enqueue(new Callback<HashMap<String, String>>() {
                    @Override
                    public void onFailure(Call<HashMap<String, String>> call, Throwable t) {
                        Log.i("fail", t.toString());
                    }

                    @Override
                    public void onResponse(Call<HashMap<String, String>> call, Response<HashMap<String, String>> response) {
                        // Any HTTP reply, error codes included, moves on; CLEAR_TASK removes Login
                        // and FontAsk from the back stack.
                        Intent intent = new Intent(Login.this, MainActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Hands the login activity's result to the SDK so the registered FacebookCallback receives
        // it.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FacebookSdk.sdkInitialize(getApplicationContext());
        AppEventsLogger.activateApp(getApplicationContext());
        callbackManager = CallbackManager.Factory.create();
        setContentView(R.layout.activity_login);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle("Yangon Bus Report");
        prefs = getSharedPreferences("ygnbusreport", Context.MODE_PRIVATE);
        // Read once here; 1 picks the Unicode greeting and Pyidaungsu, anything else Zawgyi.
        fontMode = prefs.getInt("userfont", 0);
        fontManager = new FontProvider(getAssets());
        apiClient = new RetrofitClient();
        greetingText = (TextView) findViewById(R.id.tv_greeting);
        loginButton = (LoginButton) findViewById(R.id.login_button);
        // Asks for profile and email read permissions, which the profile fields requested below
        // depend on.
        loginButton.setReadPermissions(Arrays.asList("public_profile", "email"));
        if (fontMode == 1) {
            greetingText.setText(getResources().getString(R.string.greeting_unicode));
            greetingText.setTypeface(fontManager.getPyidaungsuTypeface());
        } else {
            greetingText.setText(getResources().getString(R.string.greeting_zawgyi));
            greetingText.setTypeface(fontManager.getZawgyiTypeface());
        }
        loginButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onCancel() {
                Log.i("On Cancel", "On Cancel");
            }

            @Override
            public void onError(FacebookException error) {
                Log.i("ggwp", error.getMessage());
                // When offline, both toasts are queued: the connection message first, then the
                // generic login error.
                if (!isNetworkAvailable())
                    Toast.makeText(Login.this, "No Internet Connection", Toast.LENGTH_SHORT).show();
                Toast.makeText(Login.this, "Error in facebook login", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(final LoginResult loginResult) {
                GraphRequest request = GraphRequest.newMeRequest(
                        loginResult.getAccessToken(),
                        new GraphRequest.GraphJSONObjectCallback() {
                            @Override
                            public void onCompleted(JSONObject object, GraphResponse response) {
                                // A failed request carries no JSON object, so nothing is stored.
                                if (response.getJSONObject() == null) {
                                    Toast.makeText(Login.this, "Error in facebook login", Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                // Without a token nothing is stored or registered.
                                if (loginResult.getAccessToken() != null) {
                                    Log.i("fuck", "" + loginResult.getAccessToken());
                                    loginResult.getRecentlyDeniedPermissions();
                                    try {
                                        // get throws JSONException for a missing key, so fields
                                        // are read in order name, id, email and the first missing
                                        // one aborts the rest.
                                        userName = "" + response.getJSONObject().get("name");
                                        userId = "" + response.getJSONObject().get("id");
                                        email = "" + response.getJSONObject().get("email");
                                        Toast.makeText(Login.this, "Logging in.Please wait!", Toast.LENGTH_SHORT).show();
                                        SharedPreferences.Editor editor = prefs.edit();
                                        editor.putString("id", userId);
                                        editor.putString("name", userName);
                                        editor.putString("token", "" + loginResult.getAccessToken().getToken());
                                        // The expiry is stored as Date's string form, which
                                        // BusPrice and BusRoute parse back with new Date(String).
                                        editor.putString("expireDate", "" + loginResult.getAccessToken().getExpires());
                                        editor.apply();
                                        // Preferences are written before registration, so a stored
                                        // id exists even if registration then fails.
                                        registerUser(userId, "" + loginResult.getAccessToken().getToken());
                                    } catch (JSONException ex) {
                                        // Fields read before the failure keep their new values and
                                        // later ones keep earlier values, e.g. with no email
                                        // granted, name and id are fresh while email stays null on
                                        // a first attempt; the same keys are stored and
                                        // registration still runs.
                                        SharedPreferences.Editor editor = prefs.edit();
                                        editor.putString("id", userId);
                                        editor.putString("name", userName);
                                        editor.putString("token", "" + loginResult.getAccessToken().getToken());
                                        editor.putString("expireDate", "" + loginResult.getAccessToken().getExpires());
                                        editor.apply();
                                        registerUser(userId, "" + loginResult.getAccessToken().getToken());
                                        return;
                                    }
                                    try {
                                        response.getJSONObject().get("id");
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }

                        }
                );
                Bundle parameters = new Bundle();
                // These are the profile fields asked of the Graph "me" request; onCompleted reads
                // name, id and email from them.
                parameters.putString("fields", "id,name,email,gender, birthday");
                request.setParameters(parameters);
                request.executeAsync();
            }
        });
    }
}
