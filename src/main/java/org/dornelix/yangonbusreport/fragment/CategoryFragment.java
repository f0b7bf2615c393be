/*
 * Builds a five-tile grid of category labels and starts one activity for each tile tapped.
 * onCreateView reads the saved "userfont" preference, fills categories with either the Unicode or
 * the Zawgyi string resources, and hands that list to IconGridAdapter. onItemClick then maps the
 * tapped grid position, 0 to 4, to its activity, with position 0 also passing an int extra.
 */
package org.dornelix.yangonbusreport.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.ygnbusreport.yangonbusreport.R;

import java.util.ArrayList;
import java.util.List;

import org.dornelix.yangonbusreport.ActionTaken;
import org.dornelix.yangonbusreport.MostReportedBuses;
import org.dornelix.yangonbusreport.News;
import org.dornelix.yangonbusreport.PickBusNo;
import org.dornelix.yangonbusreport.Rating;
import org.dornelix.yangonbusreport.adapter.IconGridAdapter;

/**
 * A simple {@link Fragment} subclass.
 */
public class CategoryFragment extends Fragment implements AdapterView.OnItemClickListener{

    /**
     * Grid inflated in onCreateView, with this fragment registered as its item click listener.
     */
    public GridView categoryGrid;

    /**
     * Tile labels in grid order; an entry's index is the position onItemClick dispatches on, so
     * adding or reordering entries must be mirrored there.
     */
    public List<String> categories = new ArrayList<String>();
    public SharedPreferences preferences;
    /**
     * 1 selects the Unicode labels; any other value, including the 0 default when the key is
     * absent, selects Zawgyi.
     */
    public int fontType;
    public CategoryFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_category, container, false);
        // Same preferences file and "userfont" key that ReportFragment reads, so both fragments
        // pick the same script.
        preferences = getActivity().getSharedPreferences(
                "ygnbusreport", Context.MODE_PRIVATE);
        fontType = preferences.getInt("userfont", 0);
        // A view made again for the same fragment starts from an empty list.
        categories.clear();
        // Both branches add five labels in the same resource order (gv_1, gv_2, gv_3, gv_4, gv_6),
        // so a tile position means the same thing in either script.
        if(fontType == 1){
            categories.add(getResources().getString(R.string.gv_1_unicode));
            categories.add(getResources().getString(R.string.gv_2_unicode));
            categories.add(getResources().getString(R.string.gv_3_unicode));
            categories.add(getResources().getString(R.string.gv_4_unicode));
            categories.add(getResources().getString(R.string.gv_6_unicode));
        }else{
            categories.add(getResources().getString(R.string.gv_1_zawgyi));
            categories.add(getResources().getString(R.string.gv_2_zawgyi));
            categories.add(getResources().getString(R.string.gv_3_zawgyi));
            categories.add(getResources().getString(R.string.gv_4_zawgyi));
            categories.add(getResources().getString(R.string.gv_6_zawgyi));
        }
        categoryGrid = (GridView) view.findViewById(R.id.gv_category);
        // The adapter is built from the freshly filled list, so the labels must be added before
        // this line.
        categoryGrid.setAdapter(new IconGridAdapter(getActivity(),categories));
        categoryGrid.setOnItemClickListener(this);
        return view;
    }



    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions follow the order categories were filled: 0 opens PickBusNo with an extra, 1
        // MostReportedBuses, 2 ActionTaken, 3 Rating and 4 News; any other position does nothing.
        if(position == 0){
            Bundle b = new Bundle();
            // PickBusNo reads intentChanger 0 from this tile and opens BusRoute.
            b.putInt("intentChanger",0);
            Intent i = new Intent(getActivity(), PickBusNo.class);
            i.putExtras(b);
            startActivity(i);
        }else if(position == 1){
            startActivity(new Intent(getActivity(), MostReportedBuses.class));

        }else if(position == 2){
            startActivity(new Intent(getActivity(), ActionTaken.class));
        }
        else if(position == 3){
            startActivity(new Intent(getActivity(), Rating.class));
        }

        else if(position == 4){
            startActivity(new Intent(getActivity(), News.class));
        }
    }
}
