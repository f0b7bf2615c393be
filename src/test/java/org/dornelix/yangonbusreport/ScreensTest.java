/*
 * Checks MainActivity's five category tiles, the bus-line picker and the price screen under
 * Robolectric. It relies on AppTest's helpers for signing in, waiting, tapping and following
 * started activities. The tests expect the tile titles to follow the value given to signIn: 2
 * shows the zawgyi strings and 1 the unicode ones. checkTiles and pickBus each build a fresh
 * activity, so any signIn must come before them.
 */
package org.dornelix.yangonbusreport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.malinskiy.superrecyclerview.SuperRecyclerView;
import com.ygnbusreport.yangonbusreport.R;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;


/** Jobs 5, 6 and 7. */
public class ScreensTest extends AppTest {

    @Test
    public void categoryTilesShowIconsAndOpenTheirScreens() {
        signIn(2);
        checkTiles(R.string.gv_1_zawgyi, R.string.gv_2_zawgyi, R.string.gv_3_zawgyi, R.string.gv_4_zawgyi, R.string.gv_6_zawgyi);
        signIn(1);
        MainActivity main = checkTiles(R.string.gv_1_unicode, R.string.gv_2_unicode, R.string.gv_3_unicode, R.string.gv_4_unicode, R.string.gv_6_unicode);
        GridView grid = (GridView) main.findViewById(R.id.gv_category);
        // The list is in tile order, so opens.get(i) names the activity that tile i must start.
        List<Class<?>> opens = Arrays.asList(PickBusNo.class, MostReportedBuses.class, ActionTaken.class, Rating.class, News.class);
        for (int i = 0; i < 5; i++) {
            // performItemClick fires the grid's item listener for position i as a tap would.
            // getNextStartedActivity removes the intent it recorded, so each pass checks only that
            // tile's intent.
            grid.performItemClick(grid.getChildAt(i), i, 0);
            Intent intent = shadowOf(main).getNextStartedActivity();
            assertEquals(opens.get(i).getName(), intent.getComponent().getClassName());
            if (i == 0) {
                // The key PickBusNo reads its mode from.
                assertTrue(intent.getExtras().containsKey("intentChanger"));
                assertEquals(0, intent.getIntExtra("intentChanger", -1));
            }
        }
        // A view made again for the same fragment still shows five tiles.
        FragmentManager fragments = main.getSupportFragmentManager();
        // Index 1 of the manager's fragment list is taken as the grid's fragment. Detach and
        // attach destroy and rebuild its view, and commitNow runs each step at once, so the lookup
        // below finds the new grid.
        Fragment tiles = fragments.getFragments().get(1);
        fragments.beginTransaction().detach(tiles).commitNow();
        fragments.beginTransaction().attach(tiles).commitNow();
        assertEquals(5, ((GridView) main.findViewById(R.id.gv_category)).getAdapter().getCount());
    }

    /**
     * Builds a new MainActivity through create, start and resume, then expects exactly five
     * laid-out tiles, with tile i titled titles[i] and showing an icon. titles needs at least five
     * ids. The activity is returned so the caller can tap its tiles.
     */
    private MainActivity checkTiles(int... titles) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        GridView grid = (GridView) main.findViewById(R.id.gv_category);
        assertEquals(5, grid.getChildCount());
        for (int i = 0; i < 5; i++) {
            View tile = grid.getChildAt(i);
            assertEquals(main.getString(titles[i]), ((TextView) tile.findViewById(R.id.tv_item_title)).getText().toString());
            assertNotNull(((ImageView) tile.findViewById(R.id.iv_item_icon)).getDrawable());
        }
        return main;
    }

    /**
     * Opens PickBusNo in the given intentChanger mode, waits until five rows are laid out and taps
     * the 0-based row. It returns the activity so the caller can follow what it started.
     */
    private PickBusNo pickBus(int mode, int row) throws Exception {
        final PickBusNo pick = Robolectric.buildActivity(PickBusNo.class,
                new Intent().putExtra("intentChanger", mode)).setup().get();
        final RecyclerView list = ((SuperRecyclerView) pick.findViewById(R.id.rv_pick_bus_no)).getRecyclerView();
        waitFor(() -> list.getChildCount() == 5);
        click(list.getChildAt(row));
        return pick;
    }

    @Test
    public void busLinesOpenTheRouteOrThePrice() throws Exception {
        signIn(1);
        final BusRoute route = next(pickBus(0, 1), BusRoute.class);
        // In this data the busno extra is one above the row tapped: row 1 gives 2 here, and row 3
        // gives 4 below.
        assertEquals(2, route.getIntent().getIntExtra("busno", 0));
        final RecyclerView stops = (RecyclerView) route.findViewById(R.id.rv_bus_route);
        waitFor(() -> stops.getChildCount() == 6);
        assertTrue(((TextView) route.findViewById(R.id.tv_bus_name_br)).getText().toString().contains("(43)"));
        assertEquals("မင်္ဂလာဒုံ <-> ဆူးလေ", ((TextView) route.findViewById(R.id.tv_start_end)).getText().toString());
        assertEquals(Arrays.asList("မင်္ဂလာဒုံ", "လေဆိပ်", "၉ မိုင်", "၈ မိုင်", "ကမာရွတ်", "ဆူးလေ"), texts(stops));
        BusPrice price = next(pickBus(1, 3), BusPrice.class);
        assertEquals(4, price.getIntent().getIntExtra("busno", 0));
    }

    @Test
    public void busPriceHasTwoTabsAndPages() {
        signIn(1);
        BusPrice price = Robolectric.buildActivity(BusPrice.class).setup().get();
        assertEquals(2, ((TabLayout) price.findViewById(R.id.tl_bus_price)).getTabCount());
        assertEquals(2, ((ViewPager) price.findViewById(R.id.vp_bus_price)).getAdapter().getCount());
    }
}
