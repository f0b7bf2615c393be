/*
 * On creation, decides from the "ygnbusreport" preferences where the user goes: to FontAsk when no
 * font is stored, to Login when a font is stored but no user id, to an expiry dialog that wipes
 * the stored login when the saved expiry date has passed, and otherwise to a two-tab pager of
 * report and category fragments. Alongside that, it sends an asynchronous version check whose
 * reply may show an update dialog. The preference keys read and cleared here ("userfont", "name",
 * "id", "token", "expireDate") are the ones written by FontAsk and Login.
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
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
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

import org.dornelix.yangonbusreport.Api.ApiClient;
import org.dornelix.yangonbusreport.Api.MainService;
import org.dornelix.yangonbusreport.Api.RetrofitClient;
import org.dornelix.yangonbusreport.font.FontProvider;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BusPrice extends AppCompatActivity {

    public ViewPager viewPager;
    public TabLayout tabLayout;
    public FontProvider fontManager;
    public SharedPreferences prefs;
    public ApiClient apiManager;
    /**
     * Stored font choice: 0 means none chosen yet, 1 selects the Pyidaungsu typeface, and any
     * other value (FontAsk writes 2) falls to Zawgyi.
     */
    public int fontMode;
    public String userName;
    public String userId;
    public TextView tabTitle1, tabTitle2, tabTitle3;
    public String expireDateText;
    /**
     * now is taken first; expireDate is compared against it to decide whether the stored session
     * has run out.
     */
    public Date now, expireDate;
    public AlertDialog.Builder alertBuilder;
    public RetrofitClient retrofitClient;

    /**
     * Serves pages from a list in the order they were added, so page count and tab count follow
     * the number of addFragment calls made before the adapter is attached.
     */
    public class TabPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> fragments = new ArrayList<>();

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Position indexes the add order, so 0 is the report page and 1 the category page as
            // set up in setupPager.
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

    public void setupPager(ViewPager viewPager) {
        // Both fragments are added before setAdapter so the pager sees a count of 2 when it first
        // asks.
        TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(new org.dornelix.yangonbusreport.fragment.ReportFragment());
        adapter.addFragment(new org.dornelix.yangonbusreport.fragment.CategoryFragment());
        viewPager.setAdapter(adapter);
    }

    /**
     * Does nothing without a current access token; otherwise asks the Graph API to delete this
     * user's permissions and clears the local session only once that request completes.
     */
    public void logout() {
        if (AccessToken.getCurrentAccessToken() != null) {
            GraphRequest request = new GraphRequest(
                    AccessToken.getCurrentAccessToken(),
                    "/" + userId + "/permissions/",
                    null,
                    HttpMethod.DELETE,
                    new GraphRequest.Callback() {
                        @Override
                        public void onCompleted(GraphResponse response) {
                            // Runs on any completion, error replies included, so the local token
                            // and login state are cleared even if the permission delete fails.
                            AccessToken.setCurrentAccessToken(null);
                            LoginManager.getInstance().logOut();
                        }
                    }
            );
            request.executeAsync();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FacebookSdk.sdkInitialize(getApplicationContext());
        AppEventsLogger.activateApp(getApplicationContext());
        fontManager = new FontProvider(getAssets());
        prefs = getSharedPreferences("ygnbusreport", Context.MODE_PRIVATE);
        // A missing key reads as 0, which sends a first-time user to FontAsk below.
        fontMode = prefs.getInt("userfont", 0);
        userName = prefs.getString("name", null);
        userId = prefs.getString("id", null);
        PackageInfo pInfo = null;
        try {
            pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Turns the integer version code into the string the check sends, e.g. 12 becomes "12".
        final String ver = "" + pInfo.versionCode;
        Log.i("version", ver);
        alertBuilder = new AlertDialog.Builder(BusPrice.this);
        retrofitClient = new RetrofitClient();
        // Version check runs on every start. A failure or an error reply is silently ignored, and
        // the update dialog appears only when the body's "status" equals 0.
        retrofitClient.createService(MainService.class).versionCheck(ver)
                .enqueue(new Callback<HashMap<String, Integer>>() {
                    @Override
                    public void onFailure(Call<HashMap<String, Integer>> call, Throwable t) {
                    }

                    @Override
                    public void onResponse(Call<HashMap<String, Integer>> call, Response<HashMap<String, Integer>> response) {
                        // The shared builder is configured on every reply, but a dialog is only
                        // created when the status test below passes.
                        alertBuilder.setTitle("Update")
                                .setMessage("YgnBusReport new version is available now on play store!")
                                .setCancelable(false)
                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                        // Comparing through Integer.valueOf(0).equals avoids unboxing, so a body
                        // without a "status" key yields false instead of an exception.
                        if (response.body() != null && Integer.valueOf(0).equals(response.body().get("status")))
                            alertBuilder.create().show();
                    }
                });

        now = new Date();
        // The stored expiry text is the Date string Login saved; it is read only when a name is
        // stored. With no name, expireDate is made just after now, so it is never earlier and the
        // session does not count as expired.
        if (userName != null) {
            expireDateText = prefs.getString("expireDate", null);
            expireDate = new Date(expireDateText);
        } else {
            expireDate = new Date();
        }


        // Branch order matters: a chosen font with no id goes to Login; no font goes to FontAsk
        // whatever the id; only with both does expiry get checked. None of the first three
        // branches calls setContentView.
        if (fontMode != 0 && userId == null) {
            Intent intent = new Intent(BusPrice.this, Login.class);
            // NEW_TASK with CLEAR_TASK empties the task, so back cannot return to this activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        } else if (fontMode == 0) {
            Intent intent = new Intent(BusPrice.this, FontAsk.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        } else if (expireDate.compareTo(now) < 0) {
            // Non-cancelable, so the only way out is OK, which nulls every stored login key before
            // revoking and moving to Login.
            alertBuilder.setTitle("Warning")
                    .setMessage("Session expired! Login again")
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
                            // Called after the preferences are cleared; it still has the id
                            // because userId was copied into the field during onCreate.
                            logout();
                            Intent intent = new Intent(BusPrice.this, Login.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                        }
                    });
            alertBuilder.create().show();
        } else {
            // Normal path: font and id are stored and the session is still valid.
            setContentView(R.layout.activity_bus_price);
            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);


            apiManager = new ApiClient(getApplicationContext());
            viewPager = (ViewPager) findViewById(R.id.vp_bus_price);
            tabLayout = (TabLayout) findViewById(R.id.tl_bus_price);
            setupPager(viewPager);
            tabLayout.setupWithViewPager(viewPager);
            tabTitle1 = new TextView(getApplicationContext());
            tabTitle2 = new TextView(getApplicationContext());
            tabTitle3 = new TextView(getApplicationContext());
            // All three titles get white text and the same typeface chosen by fontMode.
            tabTitle1.setTextColor(Color.parseColor("#ffffff"));
            tabTitle2.setTextColor(Color.parseColor("#ffffff"));
            tabTitle3.setTextColor(Color.parseColor("#ffffff"));
            if (fontMode == 1) {
                tabTitle1.setTypeface(fontManager.getPyidaungsuTypeface());
                tabTitle2.setTypeface(fontManager.getPyidaungsuTypeface());
                tabTitle3.setTypeface(fontManager.getPyidaungsuTypeface());
            } else {
                tabTitle1.setTypeface(fontManager.getZawgyiTypeface());
                tabTitle2.setTypeface(fontManager.getZawgyiTypeface());
                tabTitle3.setTypeface(fontManager.getZawgyiTypeface());
            }
            // Tabs 0 and 1 exist because setupWithViewPager created one tab per adapter page, and
            // the adapter holds two.
            tabLayout.getTabAt(0).setCustomView(tabTitle1);
            tabLayout.getTabAt(1).setCustomView(tabTitle2);
        }
    }
}
