/*
 * Checks the stored login session, then shows the about screen. onCreate reads the font mode, user
 * id and expiry date from the "ygnbusreport" preferences. If the expiry has passed, it shows a
 * dialog whose OK button clears the session, revokes permissions through the Graph API and
 * restarts at Login. It then fills two text views with either the Unicode or the Zawgyi about
 * text. Last, it wires two buttons that open a page and this app's store listing; each one tries
 * an app link first and falls back to a web address.
 */
package org.dornelix.yangonbusreport;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.login.LoginManager;
import com.ygnbusreport.yangonbusreport.R;
import org.dornelix.yangonbusreport.font.FontProvider;

import java.util.Date;

public class About extends BaseActivity {

    public SharedPreferences prefs;
    /**
     * 1 selects the Unicode strings with the Pyidaungsu typeface. Any other value, including the
     * default 0, selects the Zawgyi strings and typeface.
     */
    public int fontMode;
    public TextView textView1;
    public TextView textView2;
    public Button likeButton;
    public Button rateButton;
    public FontProvider fontHelper;

    public String userId;
    public String expireDateText;
    public Date now;
    public Date expireDate;
    public AlertDialog.Builder alertBuilder;

    /**
     * Sends an asynchronous DELETE for the user's permissions and, once it completes with any
     * response, clears the current token and logs out. Nothing is sent when no token is current.
     * The path uses the userId field read in onCreate, so it still holds the id even after the OK
     * handler has set it to null in preferences.
     */
    public void revokeFacebookPermissions() {
        if (AccessToken.getCurrentAccessToken() != null) {
            new GraphRequest(AccessToken.getCurrentAccessToken(),"/" + userId + "/permissions/",null, HttpMethod.DELETE,
                    new GraphRequest.Callback() {
                        @Override
                        public void onCompleted(GraphResponse response) {
                            AccessToken.setCurrentAccessToken(null);
                            LoginManager.getInstance().logOut();
                        }
                    }
            ).executeAsync();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fontHelper = new FontProvider(getAssets());
        prefs = getSharedPreferences("ygnbusreport", Context.MODE_PRIVATE);
        fontMode = prefs.getInt("userfont",0);
        userId = prefs.getString("id", null);
        expireDateText = prefs.getString("expireDate", null);

        now = new Date();
        // The expiry is stored as text and parsed here by the Date(String) constructor.
        expireDate = new Date(expireDateText);
        alertBuilder = new AlertDialog.Builder(this);

        // A negative compareTo means the expiry lies before the current time.
        if (expireDate.compareTo(now) < 0 ){
            // The dialog cannot be cancelled, so only OK closes it. The rest of onCreate keeps
            // running, and the layout below is built behind the dialog.
            alertBuilder.setTitle("Warning").setMessage("Session expired! Login again")
                    .setCancelable(false)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putString("name", null);
                            editor.putString("id", null);
                            editor.putString("token", null);
                            editor.putString("expireDate", null);
                            editor.apply();
                            revokeFacebookPermissions();
                            Intent intent = new Intent(About.this, Login.class);
                            // CLEAR_TASK together with NEW_TASK starts Login in a fresh task, so
                            // Back cannot return to this screen.
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);

                        }
                    });
            alertBuilder.create().show();
        }

        setContentView(R.layout.activity_about);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("About");

        textView1 = (TextView)findViewById(R.id.tv_txt1);
        textView2 = (TextView)findViewById(R.id.tv_txt2);
        likeButton = (Button)findViewById(R.id.btn_like_on_fb);
        rateButton = (Button)findViewById(R.id.btn_rate_on_ps);

        // The same fontMode test picks both the strings and the typeface, so text and font always
        // match.
        if (fontMode == 1) {
            textView1.setText(getResources().getString(R.string.about_txt1_unicode));
            textView2.setText(getResources().getString(R.string.about_txt2_unicode));
            textView1.setTypeface(this.fontHelper.getPyidaungsuTypeface());
            textView2.setTypeface(this.fontHelper.getPyidaungsuTypeface());
        } else {
            textView1.setText(getResources().getString(R.string.about_txt1_zawgyi));
            textView2.setText(getResources().getString(R.string.about_txt2_zawgyi));
            textView1.setTypeface(this.fontHelper.getZawgyiTypeface());
            textView2.setTypeface(this.fontHelper.getZawgyiTypeface());
        }

        likeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent;
                // The app link is tried first. If no installed app handles it, startActivity
                // throws ActivityNotFoundException and the web address is opened instead.
                try {
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/1000000000000000"));
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/1000000000000000"));
                    startActivity(intent);
                }

            }
        });
        rateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The store entry is looked up by this app's own package name, in both the app
                // link and the web fallback.
                String appPackageName = getPackageName();
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                }


            }
        });
    }
}
