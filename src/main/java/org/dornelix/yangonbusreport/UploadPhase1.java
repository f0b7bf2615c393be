/*
 * The screen sets up a toolbar with an up arrow, attaches a BusNoAdapter over the activity's buses
 * list and fetches getAllBuses() once, in onCreate. A reply with a body is appended to that list
 * and the adapter redrawn, while a transport failure only shows a toast. The adapter reports a tap
 * through onBusNoClick, which starts the next step with the tapped bus's id.
 */
package org.dornelix.yangonbusreport;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.widget.Toast;

import com.ygnbusreport.yangonbusreport.R;

import java.util.ArrayList;
import java.util.List;

import org.dornelix.yangonbusreport.Api.ApiClient;
import org.dornelix.yangonbusreport.Api.MainService;
import org.dornelix.yangonbusreport.adapter.BusNoAdapter;
import org.dornelix.yangonbusreport.model.Bus;
import org.dornelix.yangonbusreport.model.BusListResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * First step of filing a report: lists the buses and opens UploadPhase2 with the tapped bus's id
 * under "busno".
 */
public class UploadPhase1 extends BaseActivity implements BusNoAdapter.BusNoClickListener {

    public ApiClient apiClient;
    public RecyclerView recyclerView;
    public BusNoAdapter adapter;
    public List<Bus> buses = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_phase1);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle("Bus No");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        apiClient = new ApiClient(getApplicationContext());
        recyclerView = (RecyclerView) findViewById(R.id.rv_upload_phase1);
        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        adapter = new BusNoAdapter(getApplicationContext(), buses, this);
        recyclerView.setAdapter(adapter);

        apiClient.createService(MainService.class).getAllBuses().enqueue(new Callback<BusListResponse>() {
            @Override
            public void onResponse(Call<BusListResponse> call, Response<BusListResponse> response) {
                // Retrofit calls onResponse for error statuses too, where body() is null, so the
                // list then stays empty.
                if (response.body() != null) {
                    // Appended without clearing, since this fetch runs once per onCreate and each
                    // new activity instance starts with a new empty list.
                    buses.addAll(response.body().getBuses());
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(Call<BusListResponse> call, Throwable t) {
                Toast.makeText(getApplicationContext(), "No Internet Connection", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onBusNoClick(Bus bus) {
        Bundle bundle = new Bundle();
        // Passed as an int under "busno"; the key and type must match what UploadPhase2 reads from
        // its extras.
        bundle.putInt("busno", bus.getId());
        Intent intent = new Intent(this, UploadPhase2.class);
        intent.putExtras(bundle);
        startActivity(intent);
    }
}
