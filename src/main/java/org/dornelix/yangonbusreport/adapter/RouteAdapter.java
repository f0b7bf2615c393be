/*
 * Lists the stops of a bus route in a RecyclerView, one row per stop showing the name from
 * getNameMm and a connector view between rows. The saved font mode, read once in the constructor,
 * decides whether the name is shown as stored with Pyidaungsu or converted for Zawgyi. Binding
 * also recolours the connector, so the final stop looks different from the others.
 */
package org.dornelix.yangonbusreport.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ygnbusreport.yangonbusreport.R;

import java.util.ArrayList;
import java.util.List;

import org.dornelix.yangonbusreport.font.FontConverter;
import org.dornelix.yangonbusreport.font.FontProvider;
import org.dornelix.yangonbusreport.model.RouteStop;

public class RouteAdapter extends RecyclerView.Adapter<RouteAdapter.RouteViewHolder> {

    public Context context;
    public List<RouteStop> items = new ArrayList<>();
    public FontProvider typefaces;
    public SharedPreferences preferences;
    public int fontMode;


    public RouteAdapter(Context context, List<RouteStop> items) {
        this.context = context;
        this.items = items;
        typefaces = new FontProvider(context.getAssets());
        preferences = context.getSharedPreferences("ygnbusreport", Context.MODE_PRIVATE);
        // Read only here, so each row of this adapter uses the same mode even if the preference
        // changes later.
        fontMode = preferences.getInt("userfont", 0);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RouteViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createRouteViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RouteViewHolder holder, int position) {
        bindRouteItem(holder, position);
    }

    /**
     * Called for each position as rows come into view; mode 1 uses the name unchanged, and any
     * other mode converts it before setting the Zawgyi typeface.
     */
    public void bindRouteItem(RouteViewHolder vh, int position) {
        if (fontMode == 1) {
            vh.nameView.setText(items.get(position).getNameMm());
            vh.nameView.setTypeface(typefaces.getPyidaungsuTypeface());
        } else {
            vh.nameView.setText(FontConverter.unicodeToZawgyi(items.get(position).getNameMm()));
            vh.nameView.setTypeface(typefaces.getZawgyiTypeface());
        }
        // The last stop hides its connector by painting it white; other rows, recycled ones too,
        // get the layout's colour back.
        if (position == (items.size() - 1)) {
            vh.connectorView.setBackgroundColor(Color.parseColor("#ffffff"));
        } else {
            vh.connectorView.setBackgroundResource(R.color.colorPrimary);
        }
    }

    public RouteViewHolder createRouteViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; the parent is still
        // passed so the XML layout parameters apply.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.bus_route_item, parent, false);
        return new RouteViewHolder(view);
    }

    public class RouteViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        /**
         * A plain View, so only its background is changed during binding.
         */
        View connectorView;

        public RouteViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.tv_br_bus_name);
            connectorView = itemView.findViewById(R.id.v_br_connect);
        }

    }
}
