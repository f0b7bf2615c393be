/*
 * Decides at launch where the user goes and, when they may stay, builds the two-tab main screen.
 * onCreate reads the font choice, user id and stored expiry from the "ygnbusreport" preferences.
 * It then sends the user to font selection, to login or to a session-expired dialog, or else lays
 * out the tabs, checks the app version with the server and wires the upload button.
 * TabPagerAdapter serves the report and category fragments in the order setupViewPager adds them,
 * and the tab titles are attached by that same index. Logging out, from the menu or from the
 * expired dialog, clears the stored session keys, revokes Facebook permissions and restarts at
 * Login.
 */
package org.dornelix.yangonbusreport;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.ygnbusreport.yangonbusreport.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.dornelix.yangonbusreport.Api.MainService;
import org.dornelix.yangonbusreport.Api.RetrofitClient;
import org.dornelix.yangonbusreport.fragment.CategoryFragment;
import org.dornelix.yangonbusreport.fragment.ReportFragment;
import org.dornelix.yangonbusreport.font.FontProvider;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MainActivity extends AppCompatActivity {
    public TabLayout tabLayout;
    public ViewPager viewPager;
    public FloatingActionButton fab;
    public FontProvider fontHelper;
    /**
     * Read from "userfont": 0 means no font has been chosen yet and sends the user to FontAsk. 1
     * selects the Unicode strings with the Pyidaungsu typeface, and any other value selects the
     * Zawgyi strings and typeface.
     */
    public int fontSetting;
    public SharedPreferences prefs;
    public String userName;
    public String expireDate;
    public Date currentTime;
    public Date sessionExpiry;
    public TextView tabTitle1;
    public TextView tabTitle2;
    public RetrofitClient apiClient;
    /**
     * Read once in onCreate, so revokeFacebookPermissions still has the id after the logout paths
     * have written null to "id" in preferences.
     */
    public String userId;
    public AlertDialog.Builder dialogBuilder;

    /**
     * ReportFragment is added first and CategoryFragment second, so they become tabs 0 and 1.
     * onCreate later calls getTabAt(0) and getTabAt(1), which depend on this count and order.
     */
    public void setupViewPager(ViewPager viewPager) {
        TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(new ReportFragment());
        adapter.addFragment(new CategoryFragment());
        viewPager.setAdapter(adapter);
    }


    /**
     * The fragment list's index is the page position, and getCount reports its size, so fragments
     * must be added before the adapter is set on the pager.
     */
    public class TabPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> fragments = new ArrayList<>();

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        public void addFragment(Fragment fragment) {
            fragments.add(fragment);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }

    // Removes the app's Facebook permissions for the user and logs out of Facebook.
    public void revokeFacebookPermissions() {
        // Without a current Facebook token nothing is sent. Otherwise an asynchronous DELETE goes
        // to /{userId}/permissions/, and the token is cleared and the login manager logged out
        // only when that request completes, after this method has returned.
        if (AccessToken.getCurrentAccessToken() != null) {
            new GraphRequest(
                    AccessToken.getCurrentAccessToken(), "/" + userId + "/permissions/",
                    null, HttpMethod.DELETE, new GraphRequest.Callback() {
                @Override
                public void onCompleted(GraphResponse graphResponse) {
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
        FacebookSdk.sdkInitialize(getApplicationContext());
        AppEventsLogger.activateApp(getApplicationContext());
        fontHelper = new FontProvider(getAssets());
        prefs = getSharedPreferences("ygnbusreport", Context.MODE_PRIVATE);
        fontSetting = prefs.getInt("userfont", 0);
        userName = prefs.getString("name", null);
        userId = prefs.getString("id",null);
        PackageInfo pInfo = null;
        try {
            pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // The installed versionCode as text, e.g. 12 becomes "12", is what versionCheck sends to
        // the server.
        String version = pInfo.versionCode+"";
        Log.i("version",version);
        currentTime = new Date();
        // Only a stored name leads to parsing "expireDate". Without a name, sessionExpiry is
        // created after currentTime, so the expiry test below never fires for that user.
        if(userName != null){
            expireDate = prefs.getString("expireDate",null);
            sessionExpiry = new Date(expireDate);
        }else {
            sessionExpiry = new Date();
        }
        // The branches are tried in order. A chosen font with no stored id goes to Login, and font
        // 0 goes to FontAsk whatever the id. A past expiry shows the blocking dialog, and only
        // otherwise is the main layout built: for example, font 2 with an id and a future expiry.
        // NEW_TASK with CLEAR_TASK starts the target in a fresh task, so Back cannot return here.
        if (fontSetting != 0 && userId == null) {
            Intent intent = new Intent(this, Login.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        } else if (fontSetting == 0) {
            Intent intent = new Intent(this, FontAsk.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        } else if (sessionExpiry.compareTo(currentTime) < 0) {
            dialogBuilder = new AlertDialog.Builder(this);
            dialogBuilder.setTitle("Warning").setMessage("Session expired! Login again")
                    .setCancelable(false)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putString("name",null);
                            editor.putString("id",null);
                            editor.putString("token",null);
                            editor.putString("expireDate",null);
                            editor.apply();
                            revokeFacebookPermissions();
                            Intent intent = new Intent(MainActivity.this, Login.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            MainActivity.this.startActivity(intent);
                        }
                    });
            dialogBuilder.create().show();
        } else {
            setContentView(R.layout.activity_main);
            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            setTitle("Yangon Bus Report");
            dialogBuilder = new AlertDialog.Builder(this);
            apiClient = new RetrofitClient();
            Call<HashMap<String, Integer>> call = apiClient.createService(MainService.class).versionCheck(version);
            // Every reply sets the builder's title, message and button, but the update dialog
            // appears only when the body maps "status" to 0. A network failure shows nothing.
            call.enqueue(new Callback<HashMap<String, Integer>>() {
                @Override
                public void onResponse(Call<HashMap<String, Integer>> call, Response<HashMap<String, Integer>> response) {
                    dialogBuilder.setTitle("Update").setMessage("YgnBusReport new version is available now on play store!")
                            .setCancelable(false)
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                    // An error reply has no body, and a body may lack "status"; neither shows it.
                    if(response.body() != null && Integer.valueOf(0).equals(response.body().get("status"))){
                        dialogBuilder.create().show();
                    }
                }

                @Override
                public void onFailure(Call<HashMap<String, Integer>> call, Throwable t) {

                }
            });

            fab = (FloatingActionButton) findViewById(R.id.fab);
            viewPager = (ViewPager) findViewById(R.id.vp_main_activity);
            tabLayout = (TabLayout) findViewById(R.id.tl_main_activity);
            setupViewPager(viewPager);
            // TabLayout creates its tabs from the adapter's two pages, which the getTabAt calls
            // below rely on.
            tabLayout.setupWithViewPager(viewPager);
            // Custom TextViews replace the default tab labels so the Myanmar titles can carry the
            // chosen typeface. fontSetting is non-zero in this branch, so 1 picks Unicode and
            // anything else picks Zawgyi.
            tabTitle1 = new TextView(getApplicationContext());
            tabTitle2 = new TextView(getApplicationContext());
            tabTitle1.setTextColor(Color.parseColor("#ffffff"));
            tabTitle2.setTextColor(Color.parseColor("#ffffff"));
            if (fontSetting == 1) {
                tabTitle1.setText(this.getResources().getString(R.string.tab_1_unicode));
                tabTitle2.setText(this.getResources().getString(R.string.tab_2_unicode));
                tabTitle1.setTypeface(fontHelper.getPyidaungsuTypeface());
                tabTitle2.setTypeface(fontHelper.getPyidaungsuTypeface());
            } else {
                tabTitle1.setText(this.getResources().getString(R.string.tab_1_zawgyi));
                tabTitle2.setText(this.getResources().getString(R.string.tab_2_zawgyi));
                tabTitle1.setTypeface(fontHelper.getZawgyiTypeface());
                tabTitle2.setTypeface(fontHelper.getZawgyiTypeface());
            }
            tabLayout.getTabAt(0).setCustomView(tabTitle1);
            tabLayout.getTabAt(1).setCustomView(tabTitle2);

            fab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(MainActivity.this, UploadPhase1.class);
                    // Started without flags, so Back from the upload screen returns here.
                    startActivity(intent);
                }
            });
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Logout writes null to name, id, token and expireDate, so the next onCreate finds no id
        // and goes to Login. The userId field keeps its old value, so the revoke still addresses
        // the same user.
        if (id == R.id.logout) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("name",null);
            editor.putString("id",null);
            editor.putString("token",null);
            editor.putString("expireDate",null);
            editor.apply();
            revokeFacebookPermissions();
            Intent intent = new Intent(MainActivity.this, Login.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }else if(id == R.id.about){
            Intent intent = new Intent(MainActivity.this, About.class);
            startActivity(intent);
        }else if(id == R.id.profile){
            Intent intent = new Intent(MainActivity.this, Profile.class);
            startActivity(intent);
        }
        // Every item, handled or not, is also passed to the superclass, and its result is
        // returned.
        return super.onOptionsItemSelected(item);
    }
}
