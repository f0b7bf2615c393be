/*
 * Shows the reports for one bus, whose number arrives in the "busno" extra, and explains a
 * report's status when a status label is tapped. onCreate checks the stored session expiry first,
 * then builds the list and calls fetchMostReported. A successful reply is appended to reports and
 * a new ReportAdapter is installed over that list. A failed or empty-bodied reply flips the
 * ViewFlipper to a message page whose button flips back and fetches again. ReportAdapter calls
 * onReportClick with the tapped view's id, which picks the text for a shared dialog builder.
 */
package org.dornelix.yangonbusreport;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.ViewFlipper;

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
import org.dornelix.yangonbusreport.adapter.ReportAdapter;
import org.dornelix.yangonbusreport.model.BusReport;
import org.dornelix.yangonbusreport.model.ReportListResponse;
import org.dornelix.yangonbusreport.font.FontConverter;
import org.dornelix.yangonbusreport.font.FontProvider;
import org.zakariya.stickyheaders.StickyHeaderLayoutManager;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MostReportedBus extends BaseActivity implements ReportAdapter.OnReportClickListener {

    public RecyclerView recyclerView;
    public ViewFlipper viewFlipper;
    public Button backButton;
    public TextView messageView;
    /**
     * Shared with every adapter created in fetchMostReported; replies add to it rather than
     * replace it.
     */
    public List<BusReport> reports = new ArrayList<>();
    public int busNo;
    public ApiClient apiClient;
    public Bundle extras;
    public TextView infoView;
    public SharedPreferences prefs;
    /**
     * 1 means Unicode text in the Pyidaungsu typeface and 2 means Zawgyi. showNoInternet sets no
     * text for other values, while the report dialogs treat anything but 1 as Zawgyi.
     */
    public int userFont;
    public FontProvider fontHelper;
    public AlertDialog.Builder dialogBuilder;
    public AlertDialog dialog;
    public ReportAdapter adapter;
    public String userId;
    public String expireDate;
    public Date currentTime;
    public Date expiryDate;

    private void updateList(List<BusReport> reportList) {
        if (reportList != null) {
            adapter.notifyDataSetChanged();
        } else {
            showNoInternet();
        }
    }

    /**
     * showNext moves from the list page to the message page. The retry button's showPrevious
     * undoes that before fetching again, so each failure and its retry stay one page apart.
     */
    private void showNoInternet() {
        viewFlipper.showNext();
        if (userFont == 1) {
            String noInternetString = this.getResources().getString(R.string.no_internet_unicode);
            messageView.setText(noInternetString);
            messageView.setTypeface(fontHelper.getPyidaungsuTypeface());
        } else if (userFont == 2) {
            String noInternetString = this.getResources().getString(R.string.no_internet_zawgyi);
            messageView.setText(noInternetString);
            messageView.setTypeface(fontHelper.getZawgyiTypeface());
        }
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewFlipper.showPrevious();
                fetchMostReported(busNo);
            }
        });
    }

    @Override
    public void onReportClick(BusReport report, int id) {
        // id is the id of the view tapped in the row, as passed by ReportAdapter; ids other than
        // the two labels fall through and do nothing.
        switch (id) {
            case R.id.tv_problem_finished: {
                // A new TextView is made for each dialog because a view already attached to an
                // earlier dialog cannot be added to another. The builder is reused, and each click
                // overwrites its title, view and button.
                infoView = new TextView(getApplicationContext());
                infoView.setTextColor(Color.parseColor("#0f0f0f"));
                infoView.setGravity(Gravity.CENTER_HORIZONTAL);
                infoView.setTextSize(15.0f);
                infoView.setPadding(7, 7, 7, 7);
                if (userFont == 1) {
                    infoView.setText(report.getReportReply());
                    infoView.setTypeface(fontHelper.getPyidaungsuTypeface());
                } else {
                    // Report replies are converted with FontConverter.unicodeToZawgyi for any
                    // setting other than 1, so they render correctly in the Zawgyi typeface.
                    infoView.setText(FontConverter.unicodeToZawgyi(report.getReportReply()));
                    infoView.setTypeface(fontHelper.getZawgyiTypeface());
                }
                dialogBuilder.setTitle("Information").setView(infoView)
                        .setCancelable(true).setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                dialog = dialogBuilder.create();
                dialog.show();
                break;
            }
            case R.id.tv_problem_known: {
                infoView = new TextView(getApplicationContext());
                infoView.setTextColor(Color.parseColor("#0f0f0f"));
                infoView.setGravity(Gravity.CENTER_HORIZONTAL);
                infoView.setTextSize(15.0f);
                infoView.setPadding(7, 7, 7, 7);
                if (userFont == 1) {
                    // The known-problem label shows a fixed string resource instead of report
                    // data.
                    infoView.setText(R.string.is_known_unicode);
                    infoView.setTypeface(fontHelper.getPyidaungsuTypeface());
                } else {
                    infoView.setText(R.string.is_known_zawgyi);
                    infoView.setTypeface(fontHelper.getZawgyiTypeface());
                }
                dialogBuilder.setTitle("Information").setView(infoView)
                        .setCancelable(true).setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                dialog = dialogBuilder.create();
                dialog.show();
                break;
            }
        }
    }

    public void fetchMostReported(int bus_no){
        // The bus number is sent as a decimal string; for example, 36 becomes "36".
        Call<ReportListResponse> call = apiClient.createService(MainService.class).getBusMostReported(bus_no+"");
        call.enqueue(new Callback<ReportListResponse>() {
            @Override
            public void onResponse(Call<ReportListResponse> call, Response<ReportListResponse> response) {
                // This appends to the existing list. An error response has no body and is shown
                // like a failure.
                if (response.body() == null) {
                    updateList(null);
                    return;
                }
                // Rows are added to whatever the list already holds. The adapter is created here,
                // not in onCreate, so it exists only after a first successful reply.
                reports.addAll(response.body().getReports());
                adapter = new ReportAdapter(getApplicationContext(), reports, MostReportedBus.this);
                recyclerView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(Call<ReportListResponse> call, Throwable t) {
                updateList(null);
            }
        });
    }

    // Removes the app's Facebook permissions for the user and logs out of Facebook.
    public void revokeFacebookPermissions() {
        // Without a current Facebook token nothing is sent. Otherwise the DELETE on the user's
        // permissions runs asynchronously, and the token is cleared and Facebook logged out only
        // when it completes.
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
        dialogBuilder = new AlertDialog.Builder(MostReportedBus.this);
        // An expiry earlier than now shows a non-cancelable dialog. Its OK clears name, id, token
        // and expireDate, revokes Facebook permissions and restarts at Login in a cleared task.
        // The layout below is still set up while the dialog is showing.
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
                            Intent intent = new Intent(MostReportedBus.this, Login.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            MostReportedBus.this.startActivity(intent);
                        }
                    });
            dialogBuilder.create().show();
        }
        setContentView(R.layout.activity_most_reported_bus);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle("Most Reported Bus");
        ActionBar actionbar = getSupportActionBar();
        actionbar.setDisplayHomeAsUpEnabled(true);
        extras = getIntent().getExtras();
        // Put there by MostReportedBuses.onBusClick from the tapped bus's id.
        busNo = extras.getInt("busno");
        apiClient = new ApiClient(getApplicationContext());
        recyclerView = (RecyclerView) findViewById(R.id.rv_most_reported_bus);
        viewFlipper = (ViewFlipper) findViewById(R.id.vf_most_reported_bus);
        messageView = (TextView) findViewById(R.id.tv_most_reported_bus);
        backButton = (Button) findViewById(R.id.btn_most_reported_bus);
        // The layout manager is set before the first fetch; ReportAdapter is attached later, in
        // the reply callback.
        recyclerView.setLayoutManager(new StickyHeaderLayoutManager());
        fetchMostReported(busNo);
    }
}
