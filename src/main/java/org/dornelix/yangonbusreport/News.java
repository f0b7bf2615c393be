/*
 * Shows a paged news list that loads further pages as the user scrolls, starts again from page one
 * on pull-to-refresh, and opens an article's long description in a dialog when it is tapped.
 * loadNews requests one page asynchronously from MainService, and its callback passes the articles
 * to appendNews. appendNews adds them to the shared PagingState list and advances the page
 * counter, then the adapter, which holds that same list, is told to redraw. When the first page
 * yields nothing, the ViewFlipper switches to a message with a reload button. onCreate first
 * checks the stored session expiry and can send the user back to Login.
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
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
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
import org.dornelix.yangonbusreport.adapter.NewsAdapter;
import org.dornelix.yangonbusreport.font.FontConverter;
import org.dornelix.yangonbusreport.font.FontProvider;
import org.dornelix.yangonbusreport.model.NewsArticle;
import org.dornelix.yangonbusreport.model.NewsListResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The activity is its own refresh, load-more and item-click listener, so SuperRecyclerView calls
 * back into loadNews through onRefresh and onMoreAsked.
 */
public class News extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener,
        OnMoreListener,
        NewsAdapter.OnNewsClickListener {

    public NewsAdapter adapter;
    /**
     * Holds the next page to request and the shown articles; the adapter is built over this same
     * list object, so it must be changed in place (addAll, clear) and never replaced.
     */
    public PagingState pagingState = new PagingState();
    public FontProvider fontProvider;
    public ApiClient apiClient;
    public SharedPreferences prefs;
    /**
     * Read from "userfont" with default 0: 1 selects the Pyidaungsu typeface with Unicode text, 2
     * selects Zawgyi, and any other value makes the font branches here set neither text nor
     * typeface.
     */
    public int fontType;
    public ViewFlipper viewFlipper;
    public TextView messageView;
    public Button reloadButton;
    public SuperRecyclerView recyclerView;
    public AlertDialog.Builder alertBuilder;
    public String userId;
    public String expireDateText;
    public Date now;
    public Date expiryDate;


    private void showEmptyState() {

        // Reached only from appendNews while page is still 1, that is, when the first page failed
        // or came back empty; the message is chosen only if no items are shown.
        viewFlipper.showNext();
        try {

            if (pagingState.items.isEmpty()) {
                if(!isNetworkAvailable()){

                    if(fontType == 1){
                        messageView.setText(R.string.no_internet_unicode);
                        messageView.setTypeface(fontProvider.getPyidaungsuTypeface());
                    }else if(fontType == 2){
                        messageView.setText(R.string.no_internet_zawgyi);
                        messageView.setTypeface(fontProvider.getZawgyiTypeface());
                    }

                }else{
                    if (fontType == 1) {
                        messageView.setText(R.string.no_accouncement_unicode);
                        messageView.setTypeface(fontProvider.getPyidaungsuTypeface());
                    } else if (fontType == 2) {
                        messageView.setText(R.string.no_accouncement_zawgyi);
                        messageView.setTypeface(fontProvider.getZawgyiTypeface());
                    }
                }


            }
            // The listener is set again on each call; it flips back to the list before asking for
            // the same page, which the failed load did not advance.
            reloadButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    viewFlipper.showPrevious();
                    loadNews(pagingState.page);
                }

            });
        }catch (Exception e){
            Log.i("here is real","lel");
        }
    }

    /**
     * Checks whether there is an active network connection.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // Any network the system reports as active counts as available; a null result is the only
        // case treated as offline.
        return activeNetworkInfo != null;
    }
    @Override
    public void onMoreAsked(final int overallItemsCount, int itemsBeforeMore,
                           final int maxLastVisiblePosition) {
        // The scroll-position arguments are ignored; the page number kept in pagingState alone
        // decides what is requested.
        loadNews(pagingState.page);
    }


    /**
     * A non-null list is appended and the page advanced, so after page 1 arrives page becomes 2
     * and the next load-more asks for page 2. Null means failure or an empty page: on page 1 it
     * shows the empty state, and on a later page it toasts only if the list is empty.
     */
    public void appendNews(List<NewsArticle> newsArticles) {
        if (newsArticles != null) {
            pagingState.items.addAll(newsArticles);
            pagingState.page++;
        } else {
            if (pagingState.page == 1){
                showEmptyState();
            } else {
                if(pagingState.items.isEmpty()){
                    Toast.makeText(getApplicationContext(),"No Internet Connection",Toast.LENGTH_SHORT).show();

                }
            }

        }

    }


    @Override
    public void onNewsClick(NewsArticle model) {
        // The dialog body is built in code because its text and typeface depend on fontType.
        TextView contentTextView = new TextView(getApplicationContext());
        contentTextView.setTextColor(Color.parseColor("#0f0f0f"));
        contentTextView.setPadding(10, 20, 10, 10);
        contentTextView.setTextSize(15f);

        if (fontType == 1) {
            contentTextView.setText(model.getLongDescription());
            contentTextView.setTypeface(fontProvider.getPyidaungsuTypeface());
        } else if (fontType == 2) {
            // The long description is passed through unicodeToZawgyi, so the code treats the
            // stored text as Unicode and converts it only for the Zawgyi font.
            contentTextView.setText(FontConverter.unicodeToZawgyi(model.getLongDescription()));
            contentTextView.setTypeface(fontProvider.getZawgyiTypeface());
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Detail").setView(contentTextView).setCancelable(true).setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * The call is enqueued and returns at once; all list changes and redraws happen later in the
     * callbacks below.
     */
    public void loadNews(final int page) {
        apiClient.createService(MainService.class)
                .getNews(page)
                .enqueue(new Callback<NewsListResponse>() {
                    @Override
                    public void onFailure(Call<NewsListResponse> call, Throwable t) {

                        // A failed request is handled like an empty page, leaving appendNews to
                        // choose between the empty state and the toast.
                        appendNews(null);
                        recyclerView.hideMoreProgress();

                    }

                    @Override
                    public void onResponse(Call<NewsListResponse> call,
                                           Response<NewsListResponse> response) {
                        // An error reply (no body) or an empty news list leaves the page number
                        // unchanged, so a later load-more requests the same page again.
                        if(response.body() == null || response.body().getNews().isEmpty()){
                            appendNews(null);
                            recyclerView.hideMoreProgress();

                        }else{
                            appendNews(response.body().getNews());
                        }

                        // Runs after either branch, because the adapter reads the same list that
                        // appendNews changes.
                        adapter.notifyDataSetChanged();
                    }
                });
    }


    /**
     * Clearing the items and resetting page to 1 before reloading makes the first page replace the
     * list instead of adding to it. Because loadNews returns before the network answers, the
     * disable and enable pair only brackets the enqueue.
     */
    @Override
    public void onRefresh() {

        recyclerView.setEnabled(false);
        pagingState.items.clear();
        pagingState.page = 1;
        loadNews(pagingState.page);
        recyclerView.setEnabled(true);

    }

    /**
     * Runs only when a current access token exists; it sends a DELETE to the Graph API path
     * "/<userId>/permissions/", and the completion callback makes its two follow-up calls whatever
     * the response holds.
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
        apiClient = new ApiClient(getApplicationContext());
        fontProvider = new FontProvider(getAssets());
        fontType = prefs.getInt("userfont", 0);
        userId = prefs.getString("id",null);
        expireDateText = prefs.getString("expireDate",null);
        now = new Date();
        // The stored text is parsed with the Date(String) constructor, so it must be written in a
        // form that constructor accepts.
        expiryDate = new Date(expireDateText);
        alertBuilder = new AlertDialog.Builder(this);

        // A negative compareTo means the expiry time is earlier than now, so the session has run
        // out.
        if(expiryDate.compareTo(now) < 0){
            alertBuilder.setTitle("Warning").setMessage("Session expired! Login again").setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    //clear the prefs
                    SharedPreferences.Editor editor = prefs.edit();
                    // Only the four session keys are cleared; "userfont" is kept, so the chosen
                    // font survives a new login.
                    editor.putString("name",null);
                    editor.putString("id",null);
                    editor.putString("token",null);
                    editor.putString("expireDate",null);
                    editor.apply();

                    //revoke the permissions
                    revokePermissions();

                    //return to Login
                    Intent intent = new Intent(News.this,Login.class);
                    // NEW_TASK together with CLEAR_TASK empties the back stack, so Back cannot
                    // return to this screen after logout.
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
        setContentView(R.layout.activity_news);
        setTitle("News");

        //navigation back button
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        recyclerView = (SuperRecyclerView) findViewById(R.id.rv_news);
        messageView = (TextView) findViewById(R.id.tv_news);
        viewFlipper = (ViewFlipper) findViewById(R.id.vf_news);
        reloadButton = (Button) findViewById(R.id.btn_reload_news);

        /*Creating a LayoutManager for the list*/
        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        /*Customizing the color scheme of the SwipeRefreshLayout*/
        recyclerView.setRefreshingColorResources(android.R.color.holo_orange_light,android.R.color.holo_blue_light,
                android.R.color.holo_green_light,android.R.color.holo_red_light);
        /*Registering listeners*/
        recyclerView.setRefreshListener(this);
        recyclerView.setOnMoreListener(this);
        /*Load initial set of news*/
        loadNews(pagingState.page);
        /*Setting the adapter*/
        adapter = new NewsAdapter(getApplicationContext(), pagingState.items, this);
        // The adapter is set after loadNews was enqueued; Retrofit on Android runs callbacks on
        // the main thread, which is still busy in onCreate, so the adapter exists before the
        // callback calls notifyDataSetChanged.
        recyclerView.setAdapter(adapter);


    }
    /**
     * page starts at 1, the first page requested; the outer class reads and writes these private
     * fields directly.
     */
    private class PagingState {
        private int page = 1;
        private List<NewsArticle> items = new ArrayList<>();
    }
}
