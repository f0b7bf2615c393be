/*
 * Shows a paged, pull-to-refresh list of bus reports from the server, and explains a report's
 * reply or known-issue status in a dialog. loadReports queues a Retrofit request for one page
 * number; its callback passes the reports, or null on a failure, a missing body or an empty list,
 * to appendReports, which either appends them and advances pageState.page or switches to the error
 * page. Scrolling near the end calls onMoreAsked for the next page, while onRefresh clears the
 * items and starts again at page 1. The adapter is built from pageState.items, and the response
 * callback calls notifyDataSetChanged after each change. The font preference picks Unicode text
 * with the Pyidaungsu typeface, or Zawgyi text with the Zawgyi typeface.
 */
package org.dornelix.yangonbusreport.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.malinskiy.superrecyclerview.OnMoreListener;
import com.malinskiy.superrecyclerview.SuperRecyclerView;
import com.ygnbusreport.yangonbusreport.R;

import java.util.ArrayList;
import java.util.List;

import org.dornelix.yangonbusreport.Api.ApiClient;
import org.dornelix.yangonbusreport.Api.MainService;
import org.dornelix.yangonbusreport.adapter.BusReportAdapter;
import org.dornelix.yangonbusreport.model.BusReport;
import org.dornelix.yangonbusreport.model.ReportListResponse;
import org.dornelix.yangonbusreport.font.FontConverter;
import org.dornelix.yangonbusreport.font.FontProvider;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * A simple {@link Fragment} subclass.
 */
public class ReportFragment extends Fragment
        implements
        SwipeRefreshLayout.OnRefreshListener,
        OnMoreListener,
        BusReportAdapter.OnReportClickListener{


    /**
     * Text on the flipper's error page; showErrorState sets it only while no reports are loaded.
     */
    public TextView messageView;
    /**
     * Switches between the list page and the error page: showErrorState moves forward, and the
     * reload button moves back.
     */
    public ViewFlipper flipper;
    public Button reloadButton;
    public SuperRecyclerView reportList;
    public BusReportAdapter reportAdapter;
    /**
     * A new TextView is made for each dialog because a view can have only one parent, so the
     * previous dialog's view cannot be reused.
     */
    public TextView problemView;
    public SharedPreferences preferences;
    public int fontType;
    public ApiClient apiClient;
    /**
     * Paging cursor together with every report loaded so far; page is always the next page number
     * to request, not the last one received.
     */
    public PageState pageState = new PageState();
    public FontProvider fontManager;
    /**
     * One builder serves both dialogs; each click sets the title, view and button again before
     * create, so no content carries over from the previous dialog.
     */
    public AlertDialog.Builder dialogBuilder;
    public AlertDialog dialog;
    public ReportFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_report, container, false);
        // Created before the first request is queued, because both the dialogs and the error page
        // need its typefaces.
        fontManager = new FontProvider(getActivity().getAssets());
        preferences = getActivity().getSharedPreferences(
                "ygnbusreport", Context.MODE_PRIVATE);
        // Missing key reads as 0. Here 1 means Unicode, and every other value, 0 too, Zawgyi.
        fontType = preferences.getInt("userfont", 0);
        // Kept for the fragment's life; loadReports builds a MainService from it for each request.
        apiClient = new ApiClient(getActivity());
        reloadButton = (Button) view.findViewById(R.id.btn_reload_report_fragment);
        messageView = (TextView) view.findViewById(R.id.tv_fragment_report);
        flipper = (ViewFlipper)view.findViewById(R.id.vf_fragment_report);
        reportList = (SuperRecyclerView) view.findViewById(R.id.rv_report_fragment);
        reportList.setLayoutManager(new LinearLayoutManager(getActivity()));
        reportList.getRecyclerView().setHasFixedSize(true);
        reportList.setRefreshingColorResources(
                android.R.color.holo_orange_light,
                android.R.color.holo_blue_light,
                android.R.color.holo_green_light,
                android.R.color.holo_red_light
        );
        dialogBuilder = new AlertDialog.Builder(getActivity());
        // The request is only queued here, and its callback fires later. The adapter below is
        // created before any callback runs, so callbacks can call reportAdapter.notifyDataSetChanged() without it
        // being null.
        loadReports(pageState.page);
        reportAdapter = new BusReportAdapter(getActivity(),pageState.items,ReportFragment.this);
        reportList.setAdapter(reportAdapter);
        reportList.setRefreshListener(this);
        // Registers this fragment for load-more callbacks, which arrive in onMoreAsked.
        reportList.setupMoreListener(this,1);
        return view;
    }


    /**
     * Asks for pageState.page, which appendReports has already advanced past the last page
     * received. For example, after pages 1 and 2 have loaded, page is 3.
     */
    @Override
    public void onMoreAsked(int i, int i1, int i2) {
        loadReports(pageState.page);
    }

    /**
     * id is the id of the view tapped in a row: tv_problem_finished shows the report's reply text,
     * tv_problem_known shows a fixed known-issue string, and any other id does nothing.
     */
    @Override
    public void onReportClick(BusReport busReport, int id) {
        switch (id){
            case R.id.tv_problem_finished:
                problemView = new TextView(getActivity());
                problemView.setTextColor(Color.parseColor("#0f0f0f"));
                problemView.setGravity(Gravity.CENTER_HORIZONTAL);
                problemView.setTextSize(15);
                problemView.setPadding(7, 7, 7, 7);
                if(fontType == 1){
                    problemView.setText(busReport.getReportReply());
                    problemView.setTypeface(fontManager.getPyidaungsuTypeface());
                }else{
                    problemView.setText(FontConverter.unicodeToZawgyi(busReport.getReportReply()));
                    problemView.setTypeface(fontManager.getZawgyiTypeface());
                }
                dialogBuilder.setTitle("Information")
                        .setView(problemView)
                        .setCancelable(true)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                // The dialog field is replaced on every click and holds only the most recent
                // dialog.
                dialog = dialogBuilder.create();
                dialog.show();
                break;
            case R.id.tv_problem_known:
                problemView = new TextView(getActivity());
                problemView.setTextColor(Color.parseColor("#0f0f0f"));
                problemView.setGravity(Gravity.CENTER_HORIZONTAL);
                problemView.setTextSize(15);
                problemView.setPadding(7, 7, 7, 7);
                if(fontType == 1){
                    problemView.setText(R.string.is_known_unicode);
                    problemView.setTypeface(fontManager.getPyidaungsuTypeface());
                }else{
                    problemView.setText(R.string.is_known_zawgyi);
                    problemView.setTypeface(fontManager.getZawgyiTypeface());
                }
                dialogBuilder.setTitle("Information")
                        .setView(problemView)
                        .setCancelable(true)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                dialog = dialogBuilder.create();
                dialog.show();
                break;
        }
    }

    /**
     * A non-null list is appended to the displayed items. Null means the load failed or returned
     * nothing, and only a first-page failure changes the screen.
     */
    private void appendReports(List<BusReport> reports){
        if (reports != null) {
            pageState.items.addAll(reports);
            // The page advances only on success, so a failed page keeps its number and is asked
            // for again by the next load-more or reload.
            pageState.page++;
        } else {
            // Page 1 here means the very first page failed, so the whole list area is replaced by
            // the error page.
            if (pageState.page == 1) {
                showErrorState();
            } else if (pageState.items.isEmpty()) {
                // Nothing loaded yet on a later page: tell the user there is no connection.
                Toast.makeText(getActivity(), "No Internet Connection", Toast.LENGTH_SHORT).show();
            }
        }
    }

    public void loadReports(int page){
        // Each call builds a fresh MainService; the callback runs later, after onCreateView has
        // returned.
        apiClient.createService(MainService.class).getAllReports(page).enqueue(new Callback<ReportListResponse>() {
            @Override
            public void onFailure(Call<ReportListResponse> call, Throwable t) {
                // A network failure is handled like an empty result, but the adapter is not
                // notified because nothing was added.
                appendReports(null);
                reportList.hideMoreProgress();
            }

            @Override
            public void onResponse(Call<ReportListResponse> call, Response<ReportListResponse> response) {
                // A missing body and an empty report list both count as "no data". For example, an
                // empty first page with a network present shows the no_tine_kyr message on the
                // error page.
                if(response.body() == null || response.body().getReports().isEmpty()){
                    appendReports(null);
                }else {
                    appendReports(response.body().getReports());
                    reportList.hideMoreProgress();
                }

                // Runs for both branches, so the list redraws after every response, successful or
                // not.
                reportAdapter.notifyDataSetChanged();
            }
        });
    }


    /**
     * Clearing the items and resetting page to 1 before loading makes the first page replace the
     * old list instead of being appended to it.
     */
    @Override
    public void onRefresh() {
        reportList.setEnabled(false);
        pageState.items.clear();
        pageState.page = 1;
        loadReports(pageState.page);
        reportList.setEnabled(true);
    }

    /**
     * Mutable paging state shared by loadReports, appendReports, onRefresh and the reload button.
     */
    private class PageState{
        private int page = 1;
        private List<BusReport> items = new ArrayList<>();
    }

    /**
     * Assumes the list page is currently showing; showNext flips to the error page.
     */
    private void showErrorState() {
        flipper.showNext();
        try {
            if(pageState.items.isEmpty()){
                // With no active network the message reports no connection; otherwise the request
                // reached nothing, and the no_tine_kyr text is shown instead.
                if(!isNetworkAvailable()){
                    if(fontType == 1){
                        messageView.setText(R.string.no_internet_unicode);
                        messageView.setTypeface(fontManager.getPyidaungsuTypeface());
                    }else{
                        messageView.setText(R.string.no_internet_zawgyi);
                        messageView.setTypeface(fontManager.getZawgyiTypeface());
                    }
                }else{
                    if(fontType == 1){
                        messageView.setText(R.string.no_tine_kyr_unicode);
                        messageView.setTypeface(fontManager.getPyidaungsuTypeface());
                    }else{
                        messageView.setText(R.string.no_tine_kyr_zawgyi);
                        messageView.setTypeface(fontManager.getZawgyiTypeface());
                    }
                }
            }
            // The listener is replaced on each call. It flips back to the list page and retries
            // the same page number, which appendReports left unchanged.
            reloadButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    flipper.showPrevious();
                    loadReports(pageState.page);
                }
            });

        } catch (Exception e) {
            // Any exception raised while filling the error page is logged at info level and
            // dropped, and the error page stays visible.
            Log.i("here is real","lel");
        }
    }

    /**
     * Returns true whenever the system reports an active network, without checking whether that
     * network is actually connected.
     */
    private boolean isNetworkAvailable(){
        ConnectivityManager connectivityManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivityManager.getActiveNetworkInfo();
        return network != null ? true : false;
    }
}
