/*
 * Covers rating a bus, the profile screen and how ReportAdapter groups reports into sections. The
 * rating and profile tests drive real screens against the local backend and check what their lists
 * and dialogs show. The section test builds a ReportAdapter directly from BusReport objects held
 * in memory, with no server involved.
 */
package org.dornelix.yangonbusreport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.ygnbusreport.yangonbusreport.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.dornelix.yangonbusreport.adapter.ReportAdapter;
import org.dornelix.yangonbusreport.font.FontConverter;
import org.dornelix.yangonbusreport.model.BusReport;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

/** Job 10, rating a bus; job 13, the profile; and the grouping of reports by problem. */
public class ProfileRatingTest extends AppTest {

    @Test
    public void ratingABusShowsTheNewAverage() throws Exception {
        signIn(1);
        Rating rating = open(Robolectric.buildActivity(MainActivity.class).setup().get(), 3, Rating.class);
        // Five bus lines are listed; the first two already hold ratings and the rest show 0.0.
        waitFor(() -> rating.recyclerView.getChildCount() == 5);
        assertEquals(Arrays.asList("3.5 stars/2 people", "5.0 stars/1 people", "0.0 star", "0.0 star", "0.0 star"),
                ratings(rating.recyclerView));

        click(rating.recyclerView.getChildAt(0));
        AlertDialog dialog = (AlertDialog) latestDialog();
        // The dialog's custom area holds a layout whose first child is the RatingBar.
        ViewGroup custom = (ViewGroup) dialog.findViewById(android.support.v7.appcompat.R.id.custom);
        ((RatingBar) ((ViewGroup) custom.getChildAt(0)).getChildAt(0)).setRating(5);
        click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        // Worked average: 3.5 stars from 2 people sums to 7, plus the new 5 gives 12 over 3
        // people, which is 4.0.
        waitFor(() -> ratings(rating.recyclerView).get(0).equals("4.0 stars/3 people"));
    }

    @Test
    public void profileShowsTheNameInZawgyiAndTheUsersReports() throws Exception {
        signIn(2);
        String name = "အောင်အောင်";
        // The name is stored in Unicode, and the profile must show it converted because signIn(2)
        // chose Zawgyi.
        prefs.edit().putString("name", name).apply();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.onOptionsItemSelected(new RoboMenuItem(R.id.profile));
        Profile profile = next(main, Profile.class);
        assertEquals(FontConverter.unicodeToZawgyi(name), profile.nameText.getText().toString());
        waitFor(() -> profile.recyclerView.getChildCount() == 3);
        // The count prefix must match the three reports the list shows, and the label uses the
        // _zawgyi string.
        assertEquals("( 3 ) " + profile.getString(R.string.profile_reported_txt_zawgyi), profile.reportedText.getText().toString());
        // Report texts are converted to Zawgyi as well, not only the name.
        assertTrue(texts(profile.recyclerView.getChildAt(0)).contains(FontConverter.unicodeToZawgyi("ပိုက်ဆံအကြွေ ပြန်မအမ်းပေးပါ။")));

        // Report 6, the second, has an answer; its "finished" label shows it.
        click(profile.recyclerView.getChildAt(1).findViewById(R.id.tv_problem_finished));
        assertTrue(texts(latestDialog().getWindow().getDecorView()).contains(FontConverter.unicodeToZawgyi(
                "စပယ်ယာအား ဆုံးမပြီး ယာဉ်လိုင်းမှ တာဝန်ယူ ဖြေရှင်းပေးပါမည်။")));
    }

    @Test
    public void onlyAdjacentReportsOfOneProblemShareASection() {
        List<BusReport> reports = new ArrayList<>();
        for (String problem : new String[] {"A", "A", "B", "A"}) {
            BusReport report = new BusReport();
            report.problem = problem;
            reports.add(report);
        }
        ReportAdapter adapter = new ReportAdapter(RuntimeEnvironment.getApplication(), reports, null);
        // Sections break only where the problem changes between neighbours, so A, A, B, A gives
        // three sections, not two.
        assertEquals(3, adapter.getNumberOfSections());
        List<String> sections = new ArrayList<>();
        for (int i = 0; i < adapter.getNumberOfSections(); i++) {
            // Each section's title is joined to its item count, so a first section titled A with
            // two items gives A2.
            sections.add(adapter.sections.get(i).getTitle() + adapter.getNumberOfItemsInSection(i));
        }
        assertEquals(Arrays.asList("A2", "B1", "A1"), sections);
    }

    /**
     * Reads only laid-out children, so it sees only the rows already on screen.
     */
    private static List<String> ratings(RecyclerView list) {
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            shown.add(((TextView) list.getChildAt(i).findViewById(R.id.tv_rating)).getText().toString());
        }
        return shown;
    }
}
