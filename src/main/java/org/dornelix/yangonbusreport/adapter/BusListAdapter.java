package org.dornelix.yangonbusreport.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ygnbusreport.yangonbusreport.R;

import java.util.ArrayList;
import java.util.List;

import org.dornelix.yangonbusreport.model.MostReportedBus;
import org.dornelix.yangonbusreport.font.FontConverter;
import org.dornelix.yangonbusreport.font.FontProvider;

//adapter class for the list of buses with their problem counts
public class BusListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    //initializing variables
    private List<MostReportedBus> buses = new ArrayList<>();
    private OnBusClickListener listener;
    public Context context;
    private FontProvider fontProvider;
    private int fontMode;

    public SharedPreferences preferences;

    //constructor
    public BusListAdapter(Context _context, List<MostReportedBus> _buses, OnBusClickListener _listener){
        context = _context;
        // The list is kept as passed in, not copied. Changes made to it by the caller need a
        // notify call before the rows update.
        buses = _buses;
        listener = _listener;

        fontProvider = new FontProvider(_context.getAssets());
        preferences = _context.getSharedPreferences("ygnbusreport", Context.MODE_PRIVATE);
        // Any stored value other than 1, including the default 0 when nothing is saved, selects
        // the Zawgyi branch.
        fontMode = preferences.getInt("userfont", 0); //1 is unicode, anything else is zawgyi
    }

    @Override
    public int getItemCount() {
        // An empty list gives zero rows, so no bind or click can happen.
        return buses.size(); //return the size of the list of buses
    }

    //callback for clicks on a bus row
    public interface OnBusClickListener {
        void onBusClick (MostReportedBus _bus); //return the bus user clicks
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createRouteViewHolder(parent, viewType); //create ViewHolder
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createRouteViewHolder always returns a BusViewHolder, whatever
        // the viewType.
        bindRouteItem((BusViewHolder) holder, position); //bind view in item level
    }

    public BusViewHolder createRouteViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.problem_report_item, parent, false);
        return new BusViewHolder(view);
    }

    //this function binds the row data from the list of buses
    public void bindRouteItem(BusViewHolder holder, int position) {
        Glide.with(context).load(buses.get(position).getBusImage()).override(50, 50).into(holder.busImage); //use Glide to fit the image
        if(fontMode == 1) { //if the font is unicode
            holder.nameText.setText(context.getResources().getString(R.string.bus_no_unicode) + " (" + buses.get(position).getName() +
                    ") " + context.getString(R.string.bus_no1_unicode));
            holder.countText.setText(""+buses.get(position).getCountReport());
            holder.nameText.setTypeface(fontProvider.getPyidaungsuTypeface()); //change the typeface to Pyidaungsu
            holder.countText.setTypeface(fontProvider.getPyidaungsuTypeface());
        } else { //if the font mode is zawgyi
            // The Zawgyi text is built from the Unicode resources and converted as a whole, so one
            // set of strings serves both modes.
            holder.nameText.setText(FontConverter.unicodeToZawgyi(context.getResources().getString(R.string.bus_no_unicode) + " (" + buses.get(position).getName() +
                    ") " + context.getString(R.string.bus_no1_unicode))); //convert unicode to zawgyi
            // The count is turned into a string before conversion, so any digits are converted the
            // same way as the name.
            holder.countText.setText(FontConverter.unicodeToZawgyi(""+buses.get(position).getCountReport())); //convert unicode to zawgyi
            holder.nameText.setTypeface(fontProvider.getZawgyiTypeface()); //change typeface to Zawgyi font
            holder.countText.setTypeface(fontProvider.getZawgyiTypeface());
        }
    }

    //this class holds the view of each row item
    public class BusViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView nameText;
        TextView countText;
        ImageView busImage;

        public BusViewHolder(View itemView) {
            super(itemView);
            busImage = (ImageView) itemView.findViewById(R.id.iv_bus_no_pri);
            nameText = (TextView) itemView.findViewById(R.id.tv_bus_name_pri);
            countText = (TextView) itemView.findViewById(R.id.tv_problem_count);
            // The whole row is clickable. Each holder registers itself once and reads its position
            // only at click time.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            listener.onBusClick(buses.get(getAdapterPosition()));
        }
    }
}
