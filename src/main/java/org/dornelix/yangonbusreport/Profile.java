/*
 * Shows the signed-in user's profile: the name in a collapsing toolbar and a text view, a profile
 * picture from the Graph API, the number of reports filed and the list of those reports.
 * loadProfile fetches the reports, writes the count as "( n ) " followed by a label, and appends
 * the reports to the list the BusReportAdapter holds. Tapping a report's "known" or "finished"
 * view opens a dialog with a fixed notice or the report's reply. Here fontType 1 means Pyidaungsu
 * with Unicode text and any other value means Zawgyi. onCreate first runs the same session expiry
 * check as the other screens.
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
import android.view.Gravity;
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
import org.dornelix.yangonbusreport.adapter.BusReportAdapter;
import org.dornelix.yangonbusreport.font.FontConverter;
import org.dornelix.yangonbusreport.font.FontProvider;
import org.dornelix.yangonbusreport.model.BusReport;
import org.dornelix.yangonbusreport.model.ReportListResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The activity receives report taps from BusReportAdapter, together with the id of the view that
 * was tapped.
 */
public class Profile extends BaseActivity implements BusReportAdapter.OnReportClickListener {

    public RecyclerView recyclerView;
    public BusReportAdapter adapter;
    /**
     * Shared with BusReportAdapter, which is given this list object, so reports are added to it in
     * place.
     */
    public List<BusReport> problems = new ArrayList<>();
    /**
     * Built again on every report tap, so the view made in onCreate is replaced before any dialog
     * uses it.
     */
    public TextView problemTextView;
    public TextView reportedText;
    public TextView nameText;
    public ImageView profilePic;
    public SharedPreferences prefs;
    public int fontType;
    public String userName;
    public String userId;
    public CollapsingToolbarLayout collapsingToolbar;
    public FontProvider fontProvider;
    public ApiClient apiClient;
    /**
     * One builder serves both the session-expired dialog and every information dialog; the dialog
     * field keeps the most recently created one.
     */
    public AlertDialog.Builder alertBuilder;
    public AlertDialog dialog;
    public String expireDateText;
    public Date now;
    public Date expiryDate;

    @Override
    public void onReportClick(BusReport problem, int layoutId) {
        // Only the "known" and "finished" view ids open a dialog; taps on any other id do nothing.
        switch (layoutId) {
            // The "known" dialog shows a fixed string resource, the same for every report.
            case R.id.tv_problem_known:
                problemTextView = new TextView(getApplicationContext());
                problemTextView.setTextColor(Color.parseColor("#0f0f0f"));
                problemTextView.setGravity(Gravity.CENTER_HORIZONTAL);
                problemTextView.setTextSize(15f);
                problemTextView.setPadding(7, 7, 7, 7);
                // Any fontType other than 1, including the default 0, takes the Zawgyi branch
                // here, unlike the News and PickBusNo screens.
                if (fontType == 1) {
                    problemTextView.setText(R.string.is_known_unicode);
                    problemTextView.setTypeface(fontProvider.getPyidaungsuTypeface());
                } else {
                    problemTextView.setText(R.string.is_known_zawgyi);
                    problemTextView.setTypeface(fontProvider.getZawgyiTypeface());
                }
                // The shared alertBuilder is used again for each tap; the OK listener only cancels
                // the dialog.
                alertBuilder.setTitle("Information").setView(problemTextView).setCancelable(true).setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
                dialog = alertBuilder.create();
                dialog.show();
                break;
            // The "finished" dialog shows this report's reply text instead of a fixed notice.
            case R.id.tv_problem_finished:
                problemTextView = new TextView(getApplicationContext());
                problemTextView.setTextColor(Color.parseColor("#0f0f0f"));
                problemTextView.setGravity(Gravity.CENTER_HORIZONTAL);
                problemTextView.setTextSize(15f);
                problemTextView.setPadding(7, 7, 7, 7);
                if (fontType == 1) {
                    problemTextView.setText(problem.getReportReply());
                    problemTextView.setTypeface(fontProvider.getPyidaungsuTypeface());
                } else {
                    // The reply is passed through unicodeToZawgyi, so it is treated as Unicode and
                    // converted only for the Zawgyi font.
                    problemTextView.setText(FontConverter.unicodeToZawgyi(problem.getReportReply()));
                    problemTextView.setTypeface(fontProvider.getZawgyiTypeface());
                }
                alertBuilder.setTitle("Information").setView(problemTextView).setCancelable(true).setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
                dialog = alertBuilder.create();
                dialog.show();
                break;
        }
    }


    /**
     * A failed request or an error reply is ignored, so the count text and the list stay as the
     * layout left them.
     */
    public void loadProfile() {
        apiClient.createService(MainService.class)
                .getProfile()
                .enqueue(new Callback<ReportListResponse>() {

                    @Override
                    public void onFailure(Call<ReportListResponse> call, Throwable t) {
                        //do nothing

                    }

                    @Override
                    public void onResponse(Call<ReportListResponse> call,
                                           Response<ReportListResponse> response) {
                        if (response.body() == null) return;

                        String reportedString;
                        if (fontType == 1) {
                            // The count is the size of the returned list, so three reports produce
                            // "( 3 ) " followed by the label in the chosen encoding.
                            reportedString =
                                    "( " + response.body().getReports().size() + " ) " +
                                            getResources().getString(R.string.profile_reported_txt_unicode);
                            reportedText.setTypeface(fontProvider.getPyidaungsuTypeface());
                        } else {
                            reportedString =
                                    "( " + response.body().getReports().size() + " ) " +
                                            getResources().getString(R.string.profile_reported_txt_zawgyi);
                            reportedText.setTypeface(fontProvider.getZawgyiTypeface());
                        }
                        reportedText.setText(reportedString);
                        // Appended in place to the adapter's list and then redrawn; the list is
                        // not cleared first.
                        problems.addAll(response.body().getReports());
                        adapter.notifyDataSetChanged();
                    }
                });
    }

    /**
     * Runs only when a current access token exists; it sends a DELETE to "/<userId>/permissions/"
     * and makes its two follow-up calls whatever the response holds.
     */
    public void revokePermissions(){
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
        prefs = this.getSharedPreferences("ygnbusreport", Context.MODE_PRIVATE);
        fontProvider = new FontProvider(getAssets());
        apiClient = new ApiClient(getApplicationContext());
        fontType = prefs.getInt("userfont", 0);
        // The stored name may be in either encoding; the branches below convert it to match the
        // chosen font.
        userName = prefs.getString("name", null);
        userId = prefs.getString("id",null);
        expireDateText = prefs.getString("expireDate",null);
        now = new Date();
        // Parsed with the Date(String) constructor, so the stored text must be in a form that
        // constructor accepts.
        expiryDate = new Date(expireDateText);
        alertBuilder = new AlertDialog.Builder(this);

        // A negative compareTo means the expiry time is already past, so the logout dialog is
        // shown.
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
                    Intent intent = new Intent(Profile.this,Login.class);
                    // Clearing the task keeps Back from returning to the profile after logout.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                            Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);

                }
            });
            //show dialog since the session has expired
            dialog = alertBuilder.create();
            dialog.show();
        }


        //view element binding
        setContentView(R.layout.activity_profile);
        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        //enable back navigation button
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        recyclerView = (RecyclerView) findViewById(R.id.rv_profile);
        reportedText = (TextView) findViewById(R.id.tv_reported_text);
        nameText = (TextView) findViewById(R.id.tv_profile_name);
        profilePic = (ImageView) findViewById(R.id.iv_profile_pic);
        collapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.ctl_profile);

        // A transparent expanded title hides the toolbar title while the header is open, where
        // nameText shows the name instead.
        collapsingToolbar.setExpandedTitleColor(getResources().getColor(android.R.color.transparent));

        // Set up with the same style that onProblemClick uses, but each tap builds a new view
        // before showing a dialog.
        problemTextView = new TextView(getApplicationContext());
        problemTextView.setTextColor(Color.parseColor("#0f0f0f"));
        problemTextView.setGravity(Gravity.CENTER_HORIZONTAL);
        problemTextView.setTextSize(15f);
        problemTextView.setPadding(7, 7, 7, 7);

        if (fontType == 1) { //unicode
            // With the Unicode font, a name detected as Zawgyi is converted to Unicode; a name in
            // Unicode is shown as it is.
            if(FontConverter.isZawgyi(userName)){
                collapsingToolbar.setTitle(FontConverter.zawgyiToUnicode(userName));
                collapsingToolbar.setCollapsedTitleTextColor(Color.parseColor
                        ("#ffffff"));
                collapsingToolbar.setCollapsedTitleTypeface(fontProvider.getPyidaungsuTypeface());
                nameText.setText(FontConverter.zawgyiToUnicode(userName));
                nameText.setTypeface(fontProvider.getPyidaungsuTypeface());
            }else{
                collapsingToolbar.setTitle(userName);
                collapsingToolbar.setCollapsedTitleTextColor(Color.parseColor
                        ("#ffffff"));
                collapsingToolbar.setCollapsedTitleTypeface(fontProvider.getPyidaungsuTypeface());
                nameText.setText(userName);
                nameText.setTypeface(fontProvider.getPyidaungsuTypeface());

            }
        } else { //zawgyi

            // With the Zawgyi font the rule is reversed: a Zawgyi name is shown as it is and any
            // other name is converted from Unicode.
            if(FontConverter.isZawgyi(userName)) {
                collapsingToolbar.setTitle(userName);
                collapsingToolbar.setCollapsedTitleTextColor(Color.parseColor
                        ("#ffffff"));
                collapsingToolbar.setCollapsedTitleTypeface(fontProvider.getZawgyiTypeface());
                nameText.setText(userName);
                nameText.setTypeface(fontProvider.getZawgyiTypeface());
            }else {
                collapsingToolbar.setTitle(FontConverter.unicodeToZawgyi(userName));
                collapsingToolbar.setCollapsedTitleTextColor(Color.parseColor
                        ("#ffffff"));
                collapsingToolbar.setCollapsedTitleTypeface(fontProvider.getZawgyiTypeface());
                nameText.setText(FontConverter.unicodeToZawgyi(userName));
                nameText.setTypeface(fontProvider.getZawgyiTypeface());
            }
        }
        //IMAGE API https://graph.facebook.com/userid/picture?type=large
        Glide.with(getApplicationContext())
                .load("https://graph.facebook.com/" + userId + "/picture?type=large")
                .override(60, 60)
                .into(profilePic);

        // Creating a LayoutManager for the list
        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        // Enqueued before the adapter exists; Retrofit runs its callback on the main thread after
        // onCreate returns, so the adapter is set by the time notifyDataSetChanged is called.
        loadProfile();
        adapter = new BusReportAdapter(getApplicationContext(),problems,this);
        recyclerView.setAdapter(adapter);

    }
}
