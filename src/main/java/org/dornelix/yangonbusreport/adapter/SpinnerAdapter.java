/*
 * Renders the strings of a spinner in a near-black text colour with the typeface chosen by the
 * font mode passed in: 1 selects Pyidaungsu and any other value Zawgyi. The closed spinner and its
 * drop-down rows are styled the same way, on the TextView that ArrayAdapter creates or reuses.
 */
package org.dornelix.yangonbusreport.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import org.dornelix.yangonbusreport.font.FontProvider;

public class SpinnerAdapter extends ArrayAdapter<String> {

    private FontProvider typefaces;
    private int fontMode;

    /**
     * Unlike the other adapters, this one takes the font mode from the caller instead of reading
     * the preferences.
     */
    public SpinnerAdapter(Context context, int resource, List<String> objects, int fontMode) {
        super(context, resource, objects);
        this.fontMode = fontMode;
        typefaces  = new FontProvider(context.getAssets());
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // The cast relies on the resource layout's root being a TextView, which ArrayAdapter also
        // requires when no text field id is given.
        TextView view = (TextView) super.getDropDownView(position, convertView, parent);
        view.setTextColor(Color.parseColor("#0f0f0f"));
        if(fontMode == 1){
            view.setTypeface(typefaces.getPyidaungsuTypeface());
        }else{
            view.setTypeface(typefaces.getZawgyiTypeface());
        }
        return view;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) super.getView(position, convertView, parent);
        view.setTextColor(Color.parseColor("#0f0f0f"));
        if(fontMode == 1){
            view.setTypeface(typefaces.getPyidaungsuTypeface());
        }else{
            view.setTypeface(typefaces.getZawgyiTypeface());
        }
        return view;
    }
}
