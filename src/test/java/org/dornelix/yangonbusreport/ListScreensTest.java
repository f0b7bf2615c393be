/*
 * Exercises the paged and refreshable lists against the local backend: the reports tab, the most
 * reported buses and one bus, action taken and news, plus how failed or empty pages are handled.
 * Static helpers read a RecyclerView the way its screen binds it, turn report rows into
 * day-and-bus keys matched against REPORT, tap labels that open dialogs, and reach into the
 * SwipeRefreshLayout and the more-progress view to drive refresh and paging. FIRST_PAGE,
 * firstPageScreens and waitForMessages share one index order, so row i of the table describes
 * screen i. Tests that stop the server start it again on the same port, so the app's base URL
 * keeps working.
 */
package org.dornelix.yangonbusreport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ViewFlipper;

import com.malinskiy.superrecyclerview.SuperRecyclerView;
import com.ygnbusreport.yangonbusreport.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.dornelix.yangonbusreport.font.FontConverter;
import org.dornelix.yangonbusreport.fragment.ReportFragment;
import org.junit.Test;
import org.robolectric.Robolectric;

import backend.BackendServer;

/** Jobs 4, 8, 9 and 11 (reports tab, most reported, action taken, news) and the paging rules. */
public class ListScreensTest extends AppTest {
    /** Day and bus number of seed reports 1..8 as their rows show them. */
    static final String[] REPORT = {null, "04-02(5J-1234)", "04-03(All)", "04-05(6K-3310)", "04-06(8D-1907)",
            "04-08(5J-5678)", "04-09(6K-3310)", "04-10(All)", "04-10(7H-2451)"};
    /**
     * The reply on seed report 6, which is the first laid-out report with a finished label in both
     * the reports tab and action taken.
     */
    static final String REPLY_6 = "စပယ်ယာအား ဆုံးမပြီး ယာဉ်လိုင်းမှ တာဝန်ယူ ဖြေရှင်းပေးပါမည်။";

    /**
     * Builds and fully starts MainActivity; the sign-in state set before the call decides what it
     * shows.
     */
    static MainActivity main() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    static RecyclerView list(Activity screen, int id) {
        View v = screen.findViewById(id);
        // Some screens wrap their list in a SuperRecyclerView, whose inner RecyclerView holds the
        // adapter; others put a plain RecyclerView under the id.
        return v instanceof SuperRecyclerView ? ((SuperRecyclerView) v).getRecyclerView() : (RecyclerView) v;
    }

    static int count(RecyclerView rv) {
        // A list with no adapter yet counts as empty, so waitFor conditions can poll before the
        // first page arrives.
        return rv.getAdapter() == null ? 0 : rv.getAdapter().getItemCount();
    }

    /** The texts of every row of the list, each bound as the list binds it. */
    @SuppressWarnings("unchecked")
    static List<List<String>> rows(RecyclerView rv) {
        RecyclerView.Adapter a = rv.getAdapter();
        List<List<String>> rows = new ArrayList<>();
        for (int i = 0; i < a.getItemCount(); i++) {
            // Each position gets a fresh holder of its own view type and is bound off-screen, so
            // rows beyond the laid-out children are read too, headers and items alike.
            RecyclerView.ViewHolder h = a.createViewHolder(rv, a.getItemViewType(i));
            a.bindViewHolder(h, i);
            rows.add(texts(h.itemView));
        }
        return rows;
    }

    /** The report rows (title, date, ...) as REPORT keys: day and the title's bus number if it has one. */
    static List<String> reports(RecyclerView rv) {
        List<String> keys = new ArrayList<>();
        for (List<String> row : rows(rv)) {
            // Rows with two texts or fewer, such as the problem headers on one bus's list, are not
            // reports and are skipped.
            if (row.size() > 2) {
                // The date text gives characters 5 to 9, so 2019-04-02 becomes 04-02; the regex
                // drops everything before the title's first '(', so a title ending in (5J-1234)
                // adds (5J-1234) and a title with no '(' adds nothing.
                keys.add(row.get(1).substring(5, 10) + row.get(0).replaceAll("^[^(]*", ""));
            }
        }
        return keys;
    }

    /**
     * Maps seed report numbers to their keys in the order given, so ids(8, 7) gives 04-10(7H-2451)
     * then 04-10(All).
     */
    static List<String> ids(int... ids) {
        List<String> keys = new ArrayList<>();
        for (int id : ids) {
            keys.add(REPORT[id]);
        }
        return keys;
    }

    /** Taps the first shown label with this id in the laid-out rows; the texts of the dialog it opens. */
    static List<String> tap(RecyclerView rv, int id) {
        // Only laid-out children are searched, so the label must be on screen; hidden labels are
        // passed over to reach a row whose report is in that state.
        for (int i = 0; i < rv.getChildCount(); i++) {
            View label = rv.getChildAt(i).findViewById(id);
            if (label != null && label.getVisibility() == View.VISIBLE) {
                label.performClick();
                // The dialog's decor view yields its title, message and button text in that order.
                return texts(latestDialog().getWindow().getDecorView());
            }
        }
        throw new AssertionError("no label shown");
    }

    /** Pulls to refresh: calls the refresh listener that the list's SwipeRefreshLayout holds. */
    static void pull(RecyclerView rv) throws Exception {
        // mListener is a private field of SwipeRefreshLayout, read by reflection so the refresh
        // runs without simulating a drag gesture.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(rv.getParent())).onRefresh();
    }

    /** The list's more-progress, shown while a further page loads. */
    static View more(RecyclerView rv) {
        // Relies on the layout: the list's parent is the refresh layout, whose own parent holds
        // the more-progress as its second child.
        return ((ViewGroup) rv.getParent().getParent()).getChildAt(1);
    }

    /** Scrolls to the end of the list, as a user flinging down, which asks for the next page. */
    static void toEnd(RecyclerView rv) {
        rv.scrollBy(0, -1);
        rv.scrollBy(0, 100000);
        // The more-progress being shown straight after the scroll proves that the next page was
        // asked for.
        assertEquals(View.VISIBLE, more(rv).getVisibility());
    }

    @Test
    public void reportsTabPagesLoadsMoreRefreshesAndShowsTheReply() throws Exception {
        signIn(1);
        MainActivity main = main();
        RecyclerView rv = list(main, R.id.rv_report_fragment);
        waitFor(() -> rv.getChildCount() > 0);
        // The first page holds five reports, newest first; scrolling to the end loads the other
        // three, eight in all.
        assertEquals(ids(8, 7, 6, 5, 4), reports(rv));
        assertEquals(Arrays.asList("Information", REPLY_6, "OK"), tap(rv, R.id.tv_problem_finished));
        toEnd(rv);
        waitFor(() -> count(rv) == 8);
        assertEquals(ids(8, 7, 6, 5, 4, 3, 2, 1), reports(rv));
        // A refresh drops the loaded pages and reloads only page one, so the list goes back to
        // five rows.
        pull(rv);
        waitFor(() -> count(rv) > 0);
        assertEquals(ids(8, 7, 6, 5, 4), reports(rv));
        // Zawgyi users get the reply converted.
        prefs.edit().putInt("userfont", 2).apply();
        // A new MainActivity is built so that the font just saved is the one read when its list
        // binds.
        RecyclerView zawgyi = list(main(), R.id.rv_report_fragment);
        waitFor(() -> zawgyi.getChildCount() > 0);
        assertEquals(Arrays.asList("Information", FontConverter.unicodeToZawgyi(REPLY_6), "OK"),
                tap(zawgyi, R.id.tv_problem_finished));
    }

    @Test
    public void mostReportedBusesOpenOneBusGroupedByProblem() throws Exception {
        signIn(1);
        MostReportedBuses buses = open(main(), 1, MostReportedBuses.class);
        RecyclerView rv = list(buses, R.id.rv_most_reported_buses);
        waitFor(() -> rv.getChildCount() > 0);
        List<String> lines = new ArrayList<>();
        for (List<String> row : rows(rv)) {
            // Keeps the text inside the first field's parentheses and joins it to the second, so a
            // title containing (36) with count 4 gives 36:4.
            lines.add(row.get(0).replaceAll(".*\\((.*)\\).*", "$1") + ":" + row.get(1));
        }
        // Lines come ordered by report count, highest first.
        assertEquals(Arrays.asList("36:4", "43:2", "21:1", "57:1"), lines);
        click(rv.getChildAt(0));
        MostReportedBus bus = next(buses, MostReportedBus.class);
        assertEquals(1, bus.getIntent().getIntExtra("busno", 0));
        RecyclerView reports = list(bus, R.id.rv_most_reported_bus);
        waitFor(() -> reports.getChildCount() > 0);
        List<List<String>> rows = rows(reports);
        // Row 0 is a problem header with its report count; row 3 is the next header, so the first
        // problem's two reports sit in rows 1 and 2.
        assertEquals(Arrays.asList("ကားခ ပိုတောင်းခြင်း", "2"), rows.get(0));
        assertEquals(Arrays.asList("မောင်းနှင်မှု ကြမ်းတမ်းခြင်း", "2"), rows.get(3));
        // These titles carry no parenthesised bus number, so each key is the day alone.
        assertEquals(Arrays.asList("04-10", "04-03", "04-08", "04-02"), reports(reports));
        // The known label shows the fixed is_known text rather than a reply from the server.
        assertEquals(Arrays.asList("Information", bus.getString(R.string.is_known_unicode), "OK"),
                tap(reports, R.id.tv_problem_known));
    }

    @Test
    public void actionTakenListsAnsweredReportsAndRefreshes() throws Exception {
        signIn(1);
        ActionTaken screen = open(main(), 2, ActionTaken.class);
        RecyclerView rv = list(screen, R.id.rv_action_taken);
        waitFor(() -> rv.getChildCount() > 0);
        // Only seed reports 6, 4 and 1 appear, newest first.
        assertEquals(ids(6, 4, 1), reports(rv));
        pull(rv);
        // The refresh empties the list at once, before the new first page arrives.
        assertEquals(0, count(rv));
        waitFor(() -> count(rv) > 0);
        assertEquals(ids(6, 4, 1), reports(rv));
        assertEquals(Arrays.asList("Information", REPLY_6, "OK"), tap(rv, R.id.tv_problem_finished));
    }

    @Test
    public void newsPagesOnAndShowsTheDetail() throws Exception {
        signIn(1);
        News news = open(main(), 4, News.class);
        RecyclerView rv = list(news, R.id.rv_news);
        // Seven news items load, listed with the newest date first; the date is the third text of
        // a row.
        waitFor(() -> count(rv) == 7);
        List<String> dates = new ArrayList<>();
        for (List<String> row : rows(rv)) {
            dates.add(row.get(2));
        }
        assertEquals(Arrays.asList("2019-04-12", "2019-04-06", "2019-04-01", "2019-03-23", "2019-03-16",
                "2019-03-09", "2019-03-02"), dates);
        click(rv.getChildAt(0));
        // Tapping a row shows its full text in a Detail dialog.
        assertEquals(Arrays.asList("Detail", "ညဘက် အလုပ်ဆင်းသူများ အဆင်ပြေစေရန် လိုင်းအမှတ် ၃၆၊ ၄၃ နှင့် ၆၁ "
                + "တို့ကို ည ၁၁ နာရီအထိ ပြေးဆွဲစေမည် ဖြစ်ပါသည်။", "OK"), texts(latestDialog().getWindow().getDecorView()));
    }

    /** A failed or an empty page leaves the list and the page to ask for as they were. */
    @Test
    public void failedOrEmptyPageDoesNotAdvancePaging() throws Exception {
        signIn(1);
        MainActivity main = main();
        RecyclerView rv = list(main, R.id.rv_report_fragment);
        waitFor(() -> rv.getChildCount() > 0);
        int port = server.port();
        // Stopping the server makes the next-page request fail.
        server.stop();
        toEnd(rv);
        // After the failure the progress is hidden and the five rows loaded before are kept.
        waitFor(() -> more(rv).getVisibility() == View.GONE);
        assertEquals(5, count(rv));
        // Starting again on the same port lets the app reach the server without a new base URL.
        server = BackendServer.start(port);
        toEnd(rv);
        // The retry asks for the same second page and gets the last three reports, so the failure
        // skipped nothing.
        waitFor(() -> count(rv) == 8);
        toEnd(rv);
        // A third end scroll gets an empty page; the progress hides and no rows are added.
        waitFor(() -> more(rv).getVisibility() == View.GONE);
        assertEquals(ids(8, 7, 6, 5, 4, 3, 2, 1), reports(rv));
        Object state = ((ReportFragment) main.getSupportFragmentManager().getFragments().get(0)).pageState;
        Field page = state.getClass().getDeclaredField("page");
        page.setAccessible(true);
        // page is private, so it is read by reflection: pages 1 and 2 loaded, so the next page to
        // ask is 3, and neither the failed nor the empty request moved it.
        assertEquals(3, page.getInt(state));
    }

    /** Per screen of firstPageScreens: flipper, list, message, reload button, rows after reload. */
    static final int[][] FIRST_PAGE = {
            {R.id.vf_fragment_report, R.id.rv_report_fragment, R.string.no_tine_kyr_unicode, R.id.btn_reload_report_fragment, 5},
            {R.id.vf_pick_bus_no, R.id.rv_pick_bus_no, R.string.no_internet_unicode, R.id.btn_reload_pbn, 5},
            {R.id.vf_most_reported_buses, R.id.rv_most_reported_buses, R.string.no_tine_kyr_unicode, R.id.btn_most_reported_buses, 4},
            {R.id.vf_most_reported_bus, R.id.rv_most_reported_bus, R.string.no_internet_unicode, R.id.btn_most_reported_bus, 6},
            {R.id.vf_action_taken, R.id.rv_action_taken, R.string.no_action_taken_unicode, R.id.btn_reload_action_taken, 3},
            {R.id.vf_news, R.id.rv_news, R.string.no_accouncement_unicode, R.id.btn_reload_news, 7}};

    /** The screens that show a message and Reload when their first page fails. */
    static Activity[] firstPageScreens(MainActivity main) {
        // The order must match the rows of FIRST_PAGE; MostReportedBus is built directly with
        // busno 1 rather than reached through a row tap.
        return new Activity[] {main, open(main, 0, PickBusNo.class), open(main, 1, MostReportedBuses.class),
                Robolectric.buildActivity(MostReportedBus.class, new Intent().putExtra("busno", 1)).setup().get(),
                open(main, 2, ActionTaken.class), open(main, 4, News.class)};
    }

    /** Waits until each screen shows its message and Reload. */
    static void waitForMessages(Activity[] screens) throws Exception {
        waitFor(() -> {
            for (int i = 0; i < screens.length; i++) {
                // Child 1 of each flipper is the message page; every screen must reach it before
                // any texts are checked.
                if (((ViewFlipper) screens[i].findViewById(FIRST_PAGE[i][0])).getDisplayedChild() != 1) {
                    return false;
                }
            }
            return true;
        });
        for (int i = 0; i < screens.length; i++) {
            // The message must be the screen's own string followed by the Reload button, in that
            // order.
            assertEquals(Arrays.asList(screens[0].getString(FIRST_PAGE[i][2]), "Reload"), texts(screens[i].findViewById(FIRST_PAGE[i][0])));
        }
    }

    /** With no server the first page shows the message and Reload, which loads it once the server is back. */
    @Test
    public void failedFirstPageShowsMessageAndReloads() throws Exception {
        signIn(1);
        int port = server.port();
        // The server is stopped before any screen is built, so every screen's first request fails.
        server.stop();
        Activity[] screens = firstPageScreens(main());
        waitForMessages(screens);
        server = BackendServer.start(port);
        for (int i = 0; i < screens.length; i++) {
            // Reload is pressed only after the server is back, so each reload can load its first
            // page.
            click(screens[i].findViewById(FIRST_PAGE[i][3]));
        }
        waitFor(() -> {
            for (int i = 0; i < screens.length; i++) {
                // The expected row count of each screen is the last column of FIRST_PAGE.
                if (count(list(screens[i], FIRST_PAGE[i][1])) != FIRST_PAGE[i][4]) {
                    return false;
                }
            }
            return true;
        });
        for (int i = 0; i < screens.length; i++) {
            // Child 0 of each flipper is the list, shown again after a good reload.
            assertEquals(0, ((ViewFlipper) screens[i].findViewById(FIRST_PAGE[i][0])).getDisplayedChild());
        }
    }

    /** An error reply from the server shows the same message; screens with no message stay as they are. */
    @Test
    public void errorRepliesShowTheMessage() throws Exception {
        signIn(1);
        // The app is pointed at a path the backend doesn't serve, so requests get error replies
        // instead of failed connections.
        pointAppAt("/missing/");
        for (Class<? extends Activity> quiet : Arrays.asList(BusRoute.class, Profile.class, BusPrice.class, UploadPhase1.class, Rating.class)) {
            // These screens are only started, with busno 1 for those that read it, so any dialog
            // they raised would be seen by the check below.
            Robolectric.buildActivity(quiet, new Intent().putExtra("busno", 1)).setup();
        }
        waitForMessages(firstPageScreens(main()));
        // No update dialog either.
        assertNull(latestDialog());
    }
}
