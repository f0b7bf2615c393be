/*
 * Shows bus reports fetched page by page with getAllReportsReply through the Retrofit MainService.
 * onCreate checks the stored session the same way About does, builds the list and requests the
 * first page. Later pages are requested when SuperRecyclerView asks for more, and pull-to-refresh
 * starts again from page 1. PagingState holds the next page number and the list the adapter draws
 * from, so the callbacks in loadReports append through onReportsLoaded and then notify the
 * adapter. When nothing can be shown, a ViewFlipper switches to a message page with a retry
 * button.
 */
package org.dornelix.yangonbusreport;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.login.LoginManager;
import com.malinskiy.superrecyclerview.OnMoreListener;
import com.malinskiy.superrecyclerview.SuperRecyclerView;
import com.ygnbusreport.yangonbusreport.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.dornelix.yangonbusreport.Api.ApiClient;
import org.dornelix.yangonbusreport.Api.MainService;
import org.dornelix.yangonbusreport.adapter.BusReportAdapter;
import org.dornelix.yangonbusreport.font.FontConverter;
import org.dornelix.yangonbusreport.font.FontProvider;
import org.dornelix.yangonbusreport.model.BusReport;
import org.dornelix.yangonbusreport.model.ReportListResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ActionTaken extends BaseActivity
        implements SwipeRefreshLayout.OnRefreshListener,
        OnMoreListener, BusReportAdapter.OnReportClickListener {

    public SuperRecyclerView recyclerView;
    public ViewFlipper viewFlipper;
    public TextView messageView;
    public TextView problemView;
    public Button retryButton;
    public AlertDialog alertDialog;
    public AlertDialog.Builder alertBuilder;
    public FontProvider fontHelper;

    public BusReportAdapter adapter;
    /**
     * Shared by loading, refreshing and retrying. Its items list is the same list the adapter
     * displays.
     */
    public PagingState pagingState = new PagingState();

    public SharedPreferences prefs;

    public ApiClient apiClient;

    /**
     * 1 selects Unicode text with Pyidaungsu. In onReportClick any other value selects Zawgyi,
     * while showEmptyState sets a message only for 1 and 2.
     */
    public int fontMode;

    public String userName;
    public String userId;
    public String expireDateText;
    public Date expireDate;
    public Date now;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fontHelper = new FontProvider(getAssets());
        prefs = getSharedPreferences("ygnbusreport", Context.MODE_PRIVATE);
        apiClient = new ApiClient(getApplicationContext());

        fontMode = prefs.getInt("userfont", 0);
        userName = prefs.getString("name", null);
        userId = prefs.getString("id", null);
        expireDateText = prefs.getString("expireDate", null);

        now = new Date();
        expireDate = new Date(expireDateText);
        alertBuilder = new AlertDialog.Builder(this);

        now = new Date();
        // Session check matching About: a past expiry shows a dialog that cannot be cancelled, and
        // its OK button clears the stored session and restarts at Login.
        if (expireDate.compareTo(now) < 0 ){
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
                            Intent intent = new Intent(ActionTaken.this, Login.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);

                        }
                    });
            // The shown dialog is kept in alertDialog. onReportClick later replaces it and reuses
            // the same alertBuilder.
            alertDialog = alertBuilder.create();
            alertDialog.show();
        }

        setContentView(R.layout.activity_action_taken);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        retryButton = (Button) findViewById(R.id.btn_reload_action_taken);
        messageView = (TextView) findViewById(R.id.tv_action_taken);
        viewFlipper = (ViewFlipper) findViewById(R.id.vf_action_taken);
        recyclerView = (SuperRecyclerView) findViewById(R.id.rv_action_taken);
        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        recyclerView.getRecyclerView().setHasFixedSize(true);
        recyclerView.setRefreshingColorResources(android.R.color.holo_orange_light, android.R.color.holo_blue_light, android.R.color.holo_green_light, android.R.color.holo_red_light);

        // loadReports only enqueues the call. The reply is handled later by its callback, which
        // uses the adapter created just below.
        loadReports(pagingState.page);

        // The adapter is handed pagingState.items itself rather than a copy. Items added in
        // onReportsLoaded appear after notifyDataSetChanged, and onRefresh clears this same list
        // instead of replacing it.
        adapter = new BusReportAdapter(getApplicationContext(), pagingState.items, this);
        recyclerView.setAdapter(adapter);

        recyclerView.setRefreshListener(this);
        // Registers this activity so SuperRecyclerView calls onMoreAsked to load further pages.
        recyclerView.setupMoreListener(this, 1);
    }


    @Override
    public void onMoreAsked(int itemsBeforeMore, int maxLastVisiblePosition, int lastVisible) {
        // The arguments are ignored; pagingState.page already names the next page. For example,
        // after page 1 loads, onReportsLoaded has raised page to 2, so page 2 is requested.
        loadReports(pagingState.page);
    }

    // Next page to load and the reports loaded so far
    private class PagingState {

        /**
         * Pages start at 1; onRefresh() sets it back to 1 on refresh.
         */
        private int page = 1;

        private List<BusReport> items = new ArrayList<>();
    }

    @Override
    public void onReportClick(BusReport report, int viewId) {
        // viewId is the id of the view that was tapped in a report row. Only these two ids open a
        // dialog; any other id does nothing.
        switch (viewId) {

            case R.id.tv_problem_known:
                // A fresh TextView is built on every tap. The shared alertBuilder then gets its
                // title, view and button set again before a new dialog is created.
                problemView = new TextView(getApplicationContext());
                problemView.setTextColor(Color.parseColor("#0f0f0f"));
                problemView.setGravity(Gravity.CENTER_HORIZONTAL);
                problemView.setTextSize(15.0F);
                problemView.setPadding(7, 7, 7, 7);

                if (fontMode == 1) {
                    problemView.setText(R.string.is_known_unicode);

                    problemView.setTypeface(this.fontHelper.getPyidaungsuTypeface());
                }else {
                    problemView.setText(R.string.is_known_zawgyi);

                    problemView.setTypeface(this.fontHelper.getZawgyiTypeface());
                }
                alertBuilder.setTitle("Information")
                        .setView(problemView)
                        .setCancelable(true)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                alertDialog = alertBuilder.create();
                alertDialog.show();
                break;

            case R.id.tv_problem_finished:
                problemView = new TextView(getApplicationContext());
                problemView.setTextColor(Color.parseColor("#0f0f0f"));
                problemView.setGravity(Gravity.CENTER_HORIZONTAL);
                problemView.setTextSize(15.0F);
                problemView.setPadding(7, 7, 7, 7);

                if (fontMode == 1) {
                    // Unicode mode shows the reply unchanged, and the other mode passes it through
                    // unicodeToZawgyi, so the reply text is treated as Unicode.
                    problemView.setText(report.getReportReply());

                    problemView.setTypeface(this.fontHelper.getPyidaungsuTypeface());
                }else {
                    problemView.setText(FontConverter.unicodeToZawgyi(report.getReportReply()));

                    problemView.setTypeface(this.fontHelper.getZawgyiTypeface());
                }
                alertBuilder.setTitle("Information")
                        .setView(problemView)
                        .setCancelable(true)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                alertDialog = alertBuilder.create();
                alertDialog.show();
                break;

        }
    }


    /**
     * Requests one page of reports asynchronously. Success and failure both report through
     * onReportsLoaded, which decides whether to append the results, show the empty state or do
     * nothing.
     */
    public void loadReports(int page) {
        apiClient.createService(MainService.class).getAllReportsReply(page)
                .enqueue(
                        new Callback<ReportListResponse>() {
                            @Override
                            public void onResponse(Call<ReportListResponse> call, Response<ReportListResponse> response) {
                                // An error reply (no body) or an empty list is handled like a
                                // failure: on page 1 it shows the empty state, and on later pages
                                // nothing is appended and the page stays the same.
                                if (response.body() == null || response.body().getReports().isEmpty()) {
                                    onReportsLoaded(null);
                                } else {
                                    onReportsLoaded(response.body().getReports());
                                    recyclerView.hideMoreProgress();
                                }
                                adapter.notifyDataSetChanged();
                            }

                            @Override
                            public void onFailure(Call<ReportListResponse> call, Throwable t) {
                                // A failed call adds nothing, so, unlike onResponse, it skips
                                // notifying the adapter and only hides the load-more progress.
                                onReportsLoaded(null);
                                recyclerView.hideMoreProgress();
                            }
                        }
                );
    }

    /**
     * Flips to the message page. When the list holds no items, it chooses the no-internet or the
     * no-reports message depending on whether a network is active.
     */
    private void showEmptyState() {
        viewFlipper.showNext();
        try {
            if (pagingState.items.isEmpty()) {
                if (!isNetworkAvailable()) {
                    if (fontMode == 1) {
                        messageView.setText(R.string.no_internet_unicode);
                        messageView.setTypeface(this.fontHelper.getPyidaungsuTypeface());
                    } else if (fontMode == 2){
                        messageView.setText(R.string.no_internet_zawgyi);
                        messageView.setTypeface(this.fontHelper.getZawgyiTypeface());
                    }
                } else {
                    if (fontMode == 1) {
                        messageView.setText(R.string.no_action_taken_unicode);
                        messageView.setTypeface(this.fontHelper.getPyidaungsuTypeface());
                    } else if (fontMode == 2){
                        messageView.setText(R.string.no_tine_kyr_zawgyi);
                        messageView.setTypeface(this.fontHelper.getZawgyiTypeface());
                    }
                }
            }
            // The retry listener is set again on each call. showPrevious undoes the showNext
            // above, then the same page is requested again, which is still page 1 when the first
            // load came back empty.
            retryButton.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            viewFlipper.showPrevious();
                            loadReports(pagingState.page);
                        }
                    }
            );
        } catch (Exception e) {
            // Any exception while setting the message or the listener is logged and does not reach
            // the caller.
            Log.i("here is real", "lel");
        }
    }

    /**
     * Only checks that some network is active; it does not test whether that network reaches the
     * server.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager cm =
                (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();

        return activeNetwork != null;
    }

    /**
     * A non-empty list is appended and moves page on by one, so 10 reports on page 1 leave 10
     * items and page 2. A null list on page 1, meaning nothing has loaded since start or refresh,
     * shows the empty state. On later pages, loaded items stay in place and page stays the same,
     * so the next onMoreAsked asks for that page again.
     */
    private void onReportsLoaded(List<BusReport> items) {
        if (items != null) {
            pagingState.items.addAll(items);
            pagingState.page++;
        } else if (pagingState.page == 1) {
            showEmptyState();
        } else if (pagingState.items.isEmpty()) {
            Toast.makeText(getApplicationContext(), "No Internet Connection", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onRefresh() {
        // The list is disabled while paging state is reset. Because loadReports only enqueues, it
        // is enabled again before the reply arrives.
        recyclerView.setEnabled(false);

        pagingState.items.clear();
        // Page goes back to 1 together with the cleared items, so onReportsLoaded treats an empty
        // reply as the first page and shows the empty state.
        pagingState.page = 1;

        loadReports(pagingState.page);

        recyclerView.setEnabled(true);
    }

    /**
     * Same as in About: an asynchronous DELETE of the user's permissions, after which the current
     * token is cleared and the user is logged out, whatever the response.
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
}
