/*
 * Supplies the cells of a grid menu, each showing one title string from the list with an icon
 * picked by that exact title. The font mode saved under "userfont" is read once in the
 * constructor. Mode 1 applies the Pyidaungsu typeface and matches titles against one set of
 * literals, and any other mode applies Zawgyi and matches a second set. A title gets an icon only
 * when it equals one of the literals for the current mode.
 */
package org.dornelix.yangonbusreport.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ygnbusreport.yangonbusreport.R;

import java.util.ArrayList;
import java.util.List;

import org.dornelix.yangonbusreport.font.FontProvider;

public class IconGridAdapter extends BaseAdapter {

    public Context context;
    public List<String> items = new ArrayList<>();
    public FontProvider typefaces;
    public SharedPreferences preferences;
    /**
     * Read only in the constructor, so a later change to the preference affects only adapters
     * created afterwards.
     */
    public int fontMode;

    public IconGridAdapter(Context context, List<String> items) {
        this.context = context;
        this.items = items;
        typefaces = new FontProvider(context.getAssets());
        preferences = context.getSharedPreferences("ygnbusreport", Context.MODE_PRIVATE);
        fontMode = preferences.getInt("userfont", 0);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.grid_view_item, null);

        TextView titleView = (TextView) view.findViewById(R.id.tv_item_title);
        ImageView iconView = (ImageView) view.findViewById(R.id.iv_item_icon);

        titleView.setText(items.get(position));
        // Only the value 1 selects Pyidaungsu; 0, the default when the preference is missing, and
        // any other value fall through to Zawgyi.
        if (fontMode == 1) {
            titleView.setTypeface(typefaces.getPyidaungsuTypeface());

            // Map the menu title to its icon; unknown titles keep no icon
            int key = -1;
            // The string switch compares with equals, so a title must match a literal character by
            // character to get an index from 0 to 4.
            switch (items.get(position)) {
                case "\u101a\u102c\u1009\u103a\u101c\u102d\u102f\u1004\u103a\u1038\u1019\u103b\u102c\u1038":
                    key = 0;
                    break;
                case "\u1010\u102d\u102f\u1004\u103a\u1000\u103c\u102c\u1038\u1019\u103e\u102f\u1019\u103b\u102c\u1038":
                    key = 1;
                    break;
                case "\u1021\u200b\u101b\u1031\u1038\u101a\u1030\u1015\u103c\u102e\u1038":
                    key = 2;
                    break;
                case "\u1021\u1019\u103e\u1010\u103a\u200b\u1015\u1031\u1038":
                    key = 3;
                    break;
                case "\u1011\u102f\u1010\u103a\u1015\u103c\u1014\u103a\u1001\u103b\u1000\u103a":
                    key = 4;
                    break;
            }

            // Index to drawable: 0 bus, 1 report, 2 checked, 3 star, 4 news; key stays -1 for an
            // unmatched title, and no case handles -1.
            switch (key) {
                case 0:
                    iconView.setImageResource(R.drawable.bus);
                    break;
                case 1:
                    iconView.setImageResource(R.drawable.report);
                    break;
                case 2:
                    iconView.setImageResource(R.drawable.checked);
                    break;
                case 3:
                    iconView.setImageResource(R.drawable.star);
                    break;
                case 4:
                    iconView.setImageResource(R.drawable.news);
                    break;
            }

        } else {
            titleView.setTypeface(typefaces.getZawgyiTypeface());

            // Here titles map straight to drawables without the intermediate index, keeping the
            // same order of icons as the mode 1 branch. Because each cell is freshly inflated, an
            // unmatched title shows the layout's default image rather than one left over from
            // another item.
            switch (items.get(position)) {
                case "\u101a\u102c\u1025\u1039\u101c\u102d\u102f\u1004\u1039\u1038\u1019\u103a\u102c\u1038":
                    iconView.setImageResource(R.drawable.bus);
                    break;
                case "\u1010\u102d\u102f\u1004\u1039\u103b\u1000\u102c\u1038\u1019\u103d\u102f\u1019\u103a\u102c\u1038":
                    iconView.setImageResource(R.drawable.report);
                    break;
                case "\u1021\u200b\u1031\u101b\u1038\u101a\u1030\u103b\u1015\u102e\u1038":
                    iconView.setImageResource(R.drawable.checked);
                    break;
                case "\u1021\u1019\u103d\u1010\u1039\u200b\u1031\u1015\u1038":
                    iconView.setImageResource(R.drawable.star);
                    break;
                case "\u1011\u102f\u1010\u1039\u103b\u1015\u1014\u1039\u1001\u103a\u1000\u1039":
                    iconView.setImageResource(R.drawable.news);
                    break;
            }
        }

        return view;
    }
}
