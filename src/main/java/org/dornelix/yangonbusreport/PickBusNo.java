/*
 * Lists all buses, fetched in one request, and opens either the route screen or the price screen
 * for the tapped bus, passing its id under "busno". The "intentChanger" extra chooses which screen
 * opens. loadBuses adds the result to busNumbers, the list the adapter holds, and updateBuses then
 * either redraws or flips the ViewFlipper to a no-internet message with a reload button. Like the
 * other screens, onCreate checks the stored session expiry before building the layout.
 */
package org.dornelix.yangonbusreport;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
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
import org.dornelix.yangonbusreport.adapter.BusNoAdapter;
import org.dornelix.yangonbusreport.font.FontProvider;
import org.dornelix.yangonbusreport.model.Bus;
import org.dornelix.yangonbusreport.model.BusListResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The activity receives row taps from BusNoAdapter and turns them into navigation.
 */
public class PickBusNo extends BaseActivity implements BusNoAdapter.BusNoClickListener {

    public ApiClient apiClient;
    public SuperRecyclerView recyclerView;
    public BusNoAdapter adapter;
    /**
     * Shared with BusNoAdapter, which is given this list object, so results are added to it in
     * place.
     */
    public List<Bus> busNumbers = new ArrayList<>();
    public FontProvider fontProvider;
    public SharedPreferences prefs;
    public int fontType;
    public ViewFlipper viewFlipper;
    public TextView messageView;
    public Button reloadButton;
    public Bundle extras;
    /**
     * Holds the "intentChanger" extra: 0 leads to BusRoute and any other value leads to BusPrice.
     */
    public int screenMode;
    public String userId;
    public String expireDateText;
    public Date now;
    public Date expiryDate;
    public AlertDialog.Builder alertBuilder;

    /**
     * data is null only after a failed request. An empty but successful list still takes the
     * redraw branch, showing an empty list instead of the message.
     */
    private void updateBuses(List<Bus> data) {
        if (data != null) {
            adapter.notifyDataSetChanged();
        } else {
            showEmptyState();
        }
    }

    private void showEmptyState() {
        // Only reached after a failure, so the message always says there is no internet; it is set
        // only for fontType 1 or 2.
        viewFlipper.showNext();
        if (fontType == 1) {
            messageView.setText(getResources().getString(R.string.no_internet_unicode));
            messageView.setTypeface(fontProvider.getPyidaungsuTypeface());
        } else if (fontType == 2) {
            messageView.setText(getResources().getString(R.string.no_internet_zawgyi));
            messageView.setTypeface(fontProvider.getZawgyiTypeface());
        }

        reloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Flips back to the list before loading again; the failed call added nothing, so
                // the list is still empty.
                viewFlipper.showPrevious();
                loadBuses();
            }
        });
    }

    @Override
    public void onBusNoClick(Bus bn) {
        //get the bus no so we can use it in BusRoute or BusPrice as EXTRA
        Bundle bundle = new Bundle();
        // The receiving screens read the bus id from the "busno" key.
        bundle.putInt("busno", bn.getId());

        if (screenMode == 0) {
            Intent intent = new Intent(this, BusRoute.class);
            intent.putExtras(bundle);
            startActivity(intent);
        } else {
            Intent intent = new Intent(this, BusPrice.class);
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }

    public void loadBuses() {
        apiClient.createService(MainService.class)
                .getAllBuses()
                .enqueue(new Callback<BusListResponse>() {
                    @Override
                    public void onFailure(Call<BusListResponse> call, Throwable t) {
                        updateBuses(null);
                    }

                    @Override
                    public void onResponse(Call<BusListResponse> call,
                                           Response<BusListResponse> response) {
                        // The buses are appended in place to the adapter's list, and that list is
                        // passed on as the non-null success signal; an error reply has no body.
                        if (response.body() == null) {
                            updateBuses(null);
                            return;
                        }
                        busNumbers.addAll(response.body().getBuses());
                        updateBuses(busNumbers);
                    }
                });
    }

    public void revokePermissions() {
        if (AccessToken.getCurrentAccessToken() != null) {
            //revoke this app's permissions
            new GraphRequest(
                    AccessToken.getCurrentAccessToken(),
                    "/" + userId + "/permissions/",
                    null,
                    HttpMethod.DELETE,
                    new GraphRequest.Callback() {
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

        /*Initialize all objects*/
        fontProvider = new FontProvider(getAssets());
        prefs = this.getSharedPreferences("ygnbusreport", Context.MODE_PRIVATE);
        // getExtras returns null when the intent carries no extras, so this screen expects to be
        // started with an "intentChanger" extra.
        extras = getIntent().getExtras();
        fontType = prefs.getInt("userfont", 0);
        userId = prefs.getString("id",null);
        expireDateText = prefs.getString("expireDate",null);
        now = new Date();
        // Parsed with the Date(String) constructor, so the stored text must be in a form that
        // constructor accepts.
        expiryDate = new Date(expireDateText);

        //0 (the default) opens BusRoute, any other value opens BusPrice
        screenMode = extras.getInt("intentChanger", 0);

        alertBuilder = new AlertDialog.Builder(this);

        // A negative compareTo means the stored expiry is already past.
        if(expiryDate.compareTo(now) < 0){
            alertBuilder.setTitle("Warning").setMessage("Session expired! Login again").setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    //clear the prefs
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("name",null);
                    editor.putString("id",null);
                    editor.putString("token",null);
                    editor.putString("expireDate",null);
                    editor.apply();

                    //revoke the permissions
                    revokePermissions();

                    //return to Login
                    Intent intent = new Intent(PickBusNo.this,Login.class);
                    // Clearing the task removes this screen and earlier ones from the back stack,
                    // so Back cannot reach them after logout.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                            Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);

                }
            });
            //show dialog since the session has expired
            AlertDialog dialog = alertBuilder.create();
            dialog.show();
        }
        // View element binding
        setContentView(R.layout.activity_pick_bus_no);
        // The layout's toolbar becomes the action bar first, because setTitle and
        // getSupportActionBar act on it.
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle("Bus No");

        //enable back navigation button
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        /*Initialize ApiClient*/
        apiClient = new ApiClient(getApplicationContext());

        /*View element binding*/
        viewFlipper = (ViewFlipper) findViewById(R.id.vf_pick_bus_no);
        messageView = (TextView) findViewById(R.id.tv_pick_bus_no);
        reloadButton = (Button) findViewById(R.id.btn_reload_pbn);
        recyclerView = (SuperRecyclerView) findViewById(R.id.rv_pick_bus_no);

        /*Setting the layout to LayoutManager*/
        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        /*Setting the recyclerView to adapter*/
        loadBuses();
        // The adapter is created after loadBuses was enqueued; Retrofit callbacks run on the main
        // thread only after onCreate returns, so the adapter is in place when updateBuses runs.
        adapter = new BusNoAdapter(getApplicationContext(), busNumbers, this);
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();

    }
}
