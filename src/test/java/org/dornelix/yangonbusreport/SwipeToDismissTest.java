/*
 * Puts a RecyclerView of four 60 px rows into a bare Activity, with a
 * SwipeDismissRecyclerViewTouchListener whose callbacks allow any row and log each dismissal in
 * dismissed. Each test feeds one synthetic gesture through drag and advances the main looper a
 * second so the listener's animation and callbacks finish. It then checks the log and the row. The
 * width check in showRows fixes the 320 px row that the x offsets are chosen against.
 */
package org.dornelix.yangonbusreport;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.TextView;

import com.malinskiy.superrecyclerview.swipe.SwipeDismissRecyclerViewTouchListener;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

/** Job 18: a row swiped away is reported to the callbacks; a short slow drag puts it back. */
public class SwipeToDismissTest extends AppTest {
    /**
     * Holds one positions array per onDismiss call, in order. JUnit makes a new test instance per
     * test, so it starts empty each time.
     */
    private final List<int[]> dismissed = new ArrayList<>();
    private RecyclerView list;

    @Before
    public void showRows() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
                TextView row = new TextView(parent.getContext());
                row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 60));
                return new RecyclerView.ViewHolder(row) {};
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                ((TextView) holder.itemView).setText("Row " + position);
            }

            @Override
            public int getItemCount() {
                return 4;
            }
        });
        list.setOnTouchListener(new SwipeDismissRecyclerViewTouchListener(list, new SwipeDismissRecyclerViewTouchListener.DismissCallbacks() {
            @Override
            public boolean canDismiss(int position) {
                return true;
            }

            @Override
            public void onDismiss(RecyclerView view, int[] positions) {
                dismissed.add(positions);
            }
        }));
        activity.setContentView(list);
        // Running the looper lays out the list, so rows 0 to 3 exist as children before the tests
        // reach for them.
        shadowOf(getMainLooper()).idle();
        assertEquals(320, list.getWidth());
    }

    @Test
    public void aFastSwipeDismissesTheRow() {
        // Moving from 20 to 140 in 30 ms is 120 px at 4 px per ms. Index 3 is the translation
        // right after the up event, which is still positive.
        assertTrue(drag(list.getChildAt(1), 10, 20, 60, 100, 140)[3] > 0);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, dismissed.size());
        assertArrayEquals(new int[] {1}, dismissed.get(0));
    }

    @Test
    public void aShortSlowDragPutsTheRowBack() {
        View row = list.getChildAt(1);
        // Moving from 20 to 60 over 600 ms is 40 px at under 0.07 px per ms. Index 1, after the
        // move to 45, shows the row did follow the finger before it was put back.
        assertTrue(drag(row, 300, 20, 45, 60)[1] > 0);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(dismissed.isEmpty());
        assertEquals(0f, row.getTranslationX(), 0);
        assertEquals(1f, row.getAlpha(), 0);
    }

    @Test
    public void aSwipedRowFollowsTheFingerBackWithinTheSlop() {
        View row = list.getChildAt(1);
        int slop = ViewConfiguration.get(list.getContext()).getScaledTouchSlop();
        // The gesture goes down at 20, moves to 80, then back to 22. After the third event the row
        // sits at the finger's 2 px offset less the slop, so with a slop of 8 it would read -6.
        assertEquals(2 - slop, drag(row, 300, 20, 80, 22, 22)[2], 0);
    }

    /** Touches the row at the given x offsets, one event every stepMs: down, moves, up; the row's translation after each. */
    private float[] drag(View row, long stepMs, int... xs) {
        float[] moved = new float[xs.length];
        int[] at = new int[2];
        list.getLocationOnScreen(at);
        // Adding the list's screen position and half the 60 px row height aims every event at the
        // row's middle in screen coordinates.
        float y = at[1] + row.getTop() + 30;
        for (int i = 0; i < xs.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xs.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // Event times of i times stepMs set the speed the listener sees. With only two xs
            // there is just a down and an up.
            MotionEvent event = MotionEvent.obtain(0, i * stepMs, action, at[0] + xs[i], y, 0);
            list.dispatchTouchEvent(event);
            event.recycle();
            moved[i] = row.getTranslationX();
        }
        return moved;
    }
}
