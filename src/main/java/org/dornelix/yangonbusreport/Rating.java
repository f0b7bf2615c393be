/*
 * The activity sets up a toolbar with an up arrow, then fills its buses list from getBusesRating()
 * and redraws the adapter. The adapter reports a tap through onRatingClick, which shows a dialog
 * holding a RatingBar. Pressing OK passes the bar's value to postRating, and any HTTP reply to
 * that post calls loadRatings again. The buses field is never reassigned: the list given to the
 * adapter is cleared and refilled in place.
 */
package org.dornelix.yangonbusreport;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.Toast;

import com.ygnbusreport.yangonbusreport.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.dornelix.yangonbusreport.Api.ApiClient;
import org.dornelix.yangonbusreport.Api.MainService;
import org.dornelix.yangonbusreport.adapter.BusRatingAdapter;
import org.dornelix.yangonbusreport.model.Bus;
import org.dornelix.yangonbusreport.model.BusListResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Lists the buses with their ratings. Tapping a bus asks for stars, posts them and reloads the
 * list, so the new average and count show.
 */
public class Rating extends BaseActivity implements BusRatingAdapter.OnRatingClickListener {

    public ApiClient apiClient;
    public RecyclerView recyclerView;
    public BusRatingAdapter adapter;
    public List<Bus> buses = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rating);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle("Rating");
        // The arrow's action comes from BaseActivity.onSupportNavigateUp, which goes back.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        apiClient = new ApiClient(getApplicationContext());
        recyclerView = (RecyclerView) findViewById(R.id.rv_rating);
        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        adapter = new BusRatingAdapter(getApplicationContext(), buses, this);
        recyclerView.setAdapter(adapter);
        loadRatings();
    }

    public void loadRatings() {
        apiClient.createService(MainService.class).getBusesRating().enqueue(new Callback<BusListResponse>() {
            @Override
            public void onResponse(Call<BusListResponse> call, Response<BusListResponse> response) {
                // Retrofit also calls onResponse for error statuses, where body() is null, so such
                // a reply leaves the shown list as it was.
                if (response.body() != null) {
                    // Cleared first because this method runs again after every posted rating;
                    // without it each reload would append every bus a second time.
                    buses.clear();
                    buses.addAll(response.body().getBuses());
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(Call<BusListResponse> call, Throwable t) {
                // Reached on transport errors, such as no network or a reply that cannot be read,
                // not on HTTP error statuses.
                Toast.makeText(getApplicationContext(), "No Internet Connection", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onRatingClick(final Bus bus) {
        final RatingBar ratingBar = new RatingBar(this);
        // With 5 stars and a step of 1 only whole values from 0 to 5 can be picked; a bar left
        // untouched posts 0.
        ratingBar.setNumStars(5);
        ratingBar.setStepSize(1);
        // The bar is wrapped in a LinearLayout whose centered gravity places it in the middle of
        // the dialog.
        LinearLayout layout = new LinearLayout(this);
        layout.setGravity(Gravity.CENTER_HORIZONTAL);
        layout.addView(ratingBar);
        new AlertDialog.Builder(this).setTitle("Rate").setView(layout)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The bar is read when OK is pressed, so the stars chosen at that moment
                        // are sent.
                        postRating(bus, ratingBar.getRating());
                    }
                })
                .setNegativeButton("Cancel", null)
                .create().show();
    }

    public void postRating(Bus bus, float rating) {
        apiClient.createService(MainService.class).postRating(bus.getId(), rating, bus.getName())
                .enqueue(new Callback<HashMap<String, String>>() {
                    @Override
                    public void onResponse(Call<HashMap<String, String>> call, Response<HashMap<String, String>> response) {
                        // Runs for success and error statuses alike; neither the status nor the
                        // returned map is checked before reloading.
                        loadRatings();
                    }

                    @Override
                    public void onFailure(Call<HashMap<String, String>> call, Throwable t) {
                        Toast.makeText(getApplicationContext(), "Connection Failure", Toast.LENGTH_SHORT).show();
                    }
                });
    }
}
