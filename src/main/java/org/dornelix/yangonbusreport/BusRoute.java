/*
 * Shows one bus's route: it reads the bus number from the "busno" extra, fetches the route from
 * the API, and fills the collapsing header (icon, title, start and end gates) and the stop list in
 * the stored font. It also reads the stored expiry date and, if it has passed, shows a dialog that
 * clears the login keys, revokes Graph permissions through logout and opens Login. The screen is
 * still built and the route still loaded in that case. Stops are kept in a list handed to
 * RouteAdapter, and the network callback appends to that list.
 */
package org.dornelix.yangonbusreport;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.login.LoginManager;
import com.ygnbusreport.yangonbusreport.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.dornelix.yangonbusreport.Api.ApiClient;
import org.dornelix.yangonbusreport.Api.MainService;
import org.dornelix.yangonbusreport.adapter.RouteAdapter;
import org.dornelix.yangonbusreport.font.FontConverter;
import org.dornelix.yangonbusreport.font.FontProvider;
import org.dornelix.yangonbusreport.model.BusRouteResponse;
import org.dornelix.yangonbusreport.model.RouteStop;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BusRoute extends BaseActivity {

    public ImageView busIcon;
    public TextView busNameText, startEndText;
    public RecyclerView routeList;
    public CollapsingToolbarLayout collapsingToolbar;
    public RouteAdapter stopAdapter;
    /**
     * Starts empty, is handed to RouteAdapter, and is filled only by loadRoute's response.
     */
    public List<RouteStop> stops = new ArrayList<>();
    public Bundle extras;
    public int busNumber, fontMode;
    public ApiClient apiManager;
    public FontProvider fontManager;
    public AlertDialog.Builder alertBuilder;
    public String userId, expireDateText;
    public SharedPreferences prefs;
    public Date expireDate, now;

    /**
     * Fetches the route for busNumber asynchronously; a failure leaves the header and list
     * untouched.
     */
    public void loadRoute() {
        Call<BusRouteResponse> responseCall = apiManager
                .createService(MainService.class)
                .getRoute(busNumber);
        responseCall.enqueue(new Callback<BusRouteResponse>() {
            @Override
            public void onFailure(Call<BusRouteResponse> call, Throwable t) {
            }

            @Override
            public void onResponse(Call<BusRouteResponse> call, Response<BusRouteResponse> response) {
                BusRouteResponse data = response.body();
                // An error reply has no body and, like a failure, leaves the screen as it is.
                if (data == null) return;
                // Loads the bus image resized to 50 by 50 pixels into the header icon.
                Glide.with(getApplicationContext())
                        .load(data.getBus().getBusImage())
                        .override(50, 50)
                        .into(busIcon);
                // fontMode 1 uses the Unicode title strings and Pyidaungsu; any other value uses
                // the Zawgyi strings and typeface. The title is built as prefix, name in brackets,
                // then suffix.
                if (fontMode == 1) {
                    collapsingToolbar.setTitle(getResources().getString(R.string.bus_no_unicode) + " (" + data.getBus().getName() + ") " + getResources().getString(R.string.bus_no1_unicode));
                    collapsingToolbar.setCollapsedTitleTextColor(Color.parseColor("#ffffff"));
                    collapsingToolbar.setCollapsedTitleTypeface(fontManager.getPyidaungsuTypeface());
                    busNameText.setText(getResources().getString(R.string.bus_no_unicode) + " (" + data.getBus().getName() + ") " + getResources().getString(R.string.bus_no1_unicode));
                    busNameText.setTypeface(fontManager.getPyidaungsuTypeface());
                    startEndText.setText(data.getBus().getStartGate() + " <-> " + data.getBus().getEndGate());
                    startEndText.setTypeface(fontManager.getPyidaungsuTypeface());
                } else {
                    collapsingToolbar.setTitle(getResources().getString(R.string.bus_no_zawgyi) + " (" + data.getBus().getName() + ") " + getResources().getString(R.string.bus_no1_zawgyi));
                    collapsingToolbar.setCollapsedTitleTextColor(Color.parseColor("#ffffff"));
                    collapsingToolbar.setCollapsedTitleTypeface(fontManager.getZawgyiTypeface());
                    busNameText.setText(getResources().getString(R.string.bus_no_zawgyi) + " (" + data.getBus().getName() + ") " + getResources().getString(R.string.bus_no1_zawgyi));
                    busNameText.setTypeface(fontManager.getZawgyiTypeface());
                    // Only in Zawgyi mode are the gate names passed through unicodeToZawgyi; the
                    // bus name inside the title is used as received in both modes.
                    startEndText.setText(FontConverter.unicodeToZawgyi(data.getBus().getStartGate() + " <-> " + data.getBus().getEndGate()));
                    startEndText.setTypeface(fontManager.getZawgyiTypeface());
                }
                // Appends rather than replaces, then asks the adapter to redraw with the new rows.
                stops.addAll(response.body().routes);
                stopAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Same revoke-then-clear sequence as in BusPrice: without a current access token nothing is
     * sent, and the local token is cleared once the DELETE completes, whatever its result.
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
        apiManager = new ApiClient(getApplicationContext());
        fontManager = new FontProvider(getAssets());
        prefs = getSharedPreferences("ygnbusreport", Context.MODE_PRIVATE);
        fontMode = prefs.getInt("userfont", 0);
        userId = prefs.getString("id", null);
        expireDateText = prefs.getString("expireDate", null);
        now = new Date();
        // Parses the Date text Login stored under "expireDate".
        expireDate = new Date(expireDateText);
        // getInt returns 0 when the extra lacks "busno".
        busNumber = getIntent().getExtras().getInt("busno");
        alertBuilder = new AlertDialog.Builder(BusRoute.this);
        // Shows the expiry dialog but does not return, so the layout below is still set and the
        // route still requested behind it.
        if (expireDate.compareTo(now) < 0) {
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
                            logout();
                            Intent intent = new Intent(BusRoute.this, Login.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                        }
                    });
            alertBuilder.create().show();
        }
        setContentView(R.layout.activity_bus_route);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        extras = getIntent().getExtras();
        busIcon = (ImageView) findViewById(R.id.iv_bus_no_br);
        busNameText = (TextView) findViewById(R.id.tv_bus_name_br);
        startEndText = (TextView) findViewById(R.id.tv_start_end);
        routeList = (RecyclerView) findViewById(R.id.rv_bus_route);
        collapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.ctl_bus_route);
        // A transparent expanded title hides the toolbar title while the header is open, leaving
        // busNameText to show the name; the collapsed title is set white in loadRoute.
        collapsingToolbar.setExpandedTitleColor(getResources().getColor(android.R.color.transparent));
        routeList.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        // The request starts before stopAdapter exists; this works because the enqueued callback
        // is delivered later on the main thread, after onCreate has assigned the adapter below.
        loadRoute();
        stopAdapter = new RouteAdapter(getApplicationContext(), stops);
        routeList.setAdapter(stopAdapter);
    }
}
