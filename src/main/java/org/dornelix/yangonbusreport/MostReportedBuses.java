/*
 * Lists the buses with the most reports and opens MostReportedBus for a tapped one. onCreate
 * checks the stored session expiry, builds the views, starts loadProblemReports and then attaches
 * a BusListAdapter over the shared buses list. A reply with buses appends them and refreshes the
 * adapter. An error, an empty list or a failure flips the ViewFlipper to a message page that tells
 * no connection apart from no data, with a retry button that flips back and loads again.
 */
package org.dornelix.yangonbusreport;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.login.LoginManager;
import com.malinskiy.superrecyclerview.SuperRecyclerView;
import com.ygnbusreport.yangonbusreport.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.dornelix.yangonbusreport.Api.ApiClient;
import org.dornelix.yangonbusreport.Api.MainService;
import org.dornelix.yangonbusreport.adapter.BusListAdapter;
import org.dornelix.yangonbusreport.model.MostReportedBusesResponse;
import org.dornelix.yangonbusreport.font.FontProvider;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MostReportedBuses extends BaseActivity implements BusListAdapter.OnBusClickListener {
    public SuperRecyclerView recyclerView;
    public ApiClient apiClient;
    public BusListAdapter adapter;
    /**
     * Handed to BusListAdapter in onCreate; loadProblemReports appends to this same list, so the
     * adapter sees new rows once notified.
     */
    public List<org.dornelix.yangonbusreport.model.MostReportedBus> buses = new ArrayList<>();
    public ViewFlipper viewFlipper;
    public TextView messageView;
    public Button retryButton;
    public SharedPreferences prefs;
    public int userFont;
    public FontProvider fontHelper;
    public String userId;
    public String expireDate;
    public Date currentTime;
    public Date expiryDate;
    public AlertDialog.Builder dialogBuilder;

    /**
     * A non-null list only refreshes the adapter, which already holds buses; null shows the
     * message page.
     */
    private void updateList(List<org.dornelix.yangonbusreport.model.MostReportedBus> busesList) {
        if (busesList != null) {
            adapter.notifyDataSetChanged();
        } else {
            showEmptyState();
        }
    }

    /**
     * The message is chosen only while buses is empty: the no-internet text when no network is
     * active, otherwise the no-data text. Each uses userFont (1 Unicode, 2 Zawgyi), and other
     * values leave the text unset. If buses already holds rows, the page flips with its earlier
     * text.
     */
    private void showEmptyState() {
        viewFlipper.showNext();
        if (buses.isEmpty()) {
            if (!isNetworkAvailable()) {
                if (userFont == 1) {
                    messageView.setText(this.getResources().getString(R.string.no_internet_unicode));
                    messageView.setTypeface(fontHelper.getPyidaungsuTypeface());
                } else if (userFont == 2) {
                    messageView.setText(this.getResources().getString(R.string.no_internet_zawgyi));
                    messageView.setTypeface(fontHelper.getZawgyiTypeface());
                }
            } else {
                if (userFont == 1) {
                    messageView.setText(this.getResources().getString(R.string.no_tine_kyr_unicode));
                    messageView.setTypeface(fontHelper.getPyidaungsuTypeface());
                } else if (userFont == 2) {
                    messageView.setText(this.getResources().getString(R.string.no_tine_kyr_zawgyi));
                    messageView.setTypeface(fontHelper.getZawgyiTypeface());
                }
            }
        }
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewFlipper.showPrevious();
                loadProblemReports();
            }
        });
    }

    /**
     * This only checks that some network is active, not that the server can be reached.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null;
    }

    @Override
    public void onBusClick(org.dornelix.yangonbusreport.model.MostReportedBus bus) {
        Bundle bundle = new Bundle();
        // The bus id goes in as the "busno" int extra, which MostReportedBus reads to choose which
        // bus to fetch.
        bundle.putInt("busno",bus.getId());
        Intent intent = new Intent(this,MostReportedBus.class);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    public void loadProblemReports() {
        Call<MostReportedBusesResponse> call = apiClient.createService(MainService.class).getProblemReport();
        call.enqueue(new Callback<MostReportedBusesResponse>() {
            @Override
            public void onResponse(Call<MostReportedBusesResponse> call, Response<MostReportedBusesResponse> response) {
                // An error reply (no body) or an empty list goes to the empty state without touching
                // buses.
                if (response.body() == null || response.body().getBuses().isEmpty()) {
                    updateList(null);
                } else {
                    // Rows are appended: 3 buses already held plus 5 returned gives 8.
                    buses.addAll(response.body().getBuses());
                    updateList(buses);
                }
            }

            @Override
            public void onFailure(Call<MostReportedBusesResponse> call, Throwable t) {
                updateList(null);
            }


        });
    }

    // Removes the app's Facebook permissions for the user and logs out of Facebook.
    public void revokeFacebookPermissions() {
        // Without a current Facebook token nothing is sent. Otherwise the permissions DELETE runs
        // asynchronously, and the token is cleared and Facebook logged out only when it completes.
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
        fontHelper = new FontProvider(getAssets());
        prefs = getSharedPreferences("ygnbusreport", Context.MODE_PRIVATE);
        userFont = prefs.getInt("userfont", 0);
        userId = prefs.getString("id", null);
        expireDate = prefs.getString("expireDate", null);
        currentTime = new Date();
        expiryDate = new Date(expireDate);
        dialogBuilder = new AlertDialog.Builder(MostReportedBuses.this);
        // An expiry earlier than now shows a non-cancelable dialog. Its OK clears the four session
        // keys, revokes Facebook permissions and restarts at Login in a cleared task. The layout
        // setup below still runs.
        if (expiryDate.compareTo(currentTime) < 0) {
            dialogBuilder.setTitle("Warning").setMessage("Session expired! Login again")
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
                            Intent intent = new Intent(MostReportedBuses.this, Login.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            MostReportedBuses.this.startActivity(intent);
                        }
                    });
            dialogBuilder.create().show();
        }
        setContentView(R.layout.activity_most_reported_buses);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle("Most Reported Buses");
        ActionBar actionbar = getSupportActionBar();
        actionbar.setDisplayHomeAsUpEnabled(true);
        apiClient = new ApiClient(getApplicationContext());
        viewFlipper = (ViewFlipper) findViewById(R.id.vf_most_reported_buses);
        messageView = (TextView) findViewById(R.id.tv_most_reported_buses);
        retryButton = (Button) findViewById(R.id.btn_most_reported_buses);
        recyclerView = (SuperRecyclerView) findViewById(R.id.rv_most_reported_buses);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The request starts before the adapter exists. This works because Retrofit on Android
        // delivers the callback on the main thread after onCreate returns, and by then the adapter
        // below has been set.
        loadProblemReports();
        adapter = new BusListAdapter(getApplicationContext(), buses, this);
        recyclerView.setAdapter(adapter);
    }
}
