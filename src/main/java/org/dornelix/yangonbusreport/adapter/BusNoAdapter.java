/*
 * Shows a list of Bus items as clickable rows, each with a 50 by 50 image and a name line built
 * from two string resources around the bus name. The constructor reads the saved font mode once.
 * Binding then picks Unicode strings with the Pyidaungsu typeface for mode 1, and Zawgyi strings
 * with the Zawgyi typeface otherwise. A tap on a row hands the Bus at that adapter position to the
 * BusNoClickListener.
 */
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

import org.dornelix.yangonbusreport.model.Bus;
import org.dornelix.yangonbusreport.font.FontProvider;

//Adapter class for the list of buses
public class BusNoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public List<Bus> buses = new ArrayList<>(); //list of buses
    public BusNoClickListener listener; //listener
    public Context context;

    public SharedPreferences preferences; //for fonts
    public FontProvider fontProvider;
    public int fontMode;

    //initializing variables
    public BusNoAdapter(Context _context, List<Bus> _buses, BusNoClickListener _listener){
        context = _context;
        // Keeps the caller's list itself, not a copy, so getItemCount and the click handler read
        // whatever that list holds at the time.
        buses = _buses;
        listener = _listener;

        fontProvider = new FontProvider(_context.getAssets());
        preferences = _context.getSharedPreferences("ygnbusreport", Context.MODE_PRIVATE);
        // Read once here, with 0 as the default when the key is missing, so a font change saved
        // later does not reach this adapter until a new one is built.
        fontMode = preferences.getInt("userfont", 0);
    }

    @Override
    public int getItemCount() {
        return buses.size();
    }

    public interface BusNoClickListener {
        void onBusNoClick (Bus _bus);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createBusViewHolder(parent, viewType); //set BusViewHolder class
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindBusItem((BusViewHolder) holder, position); //link bus row
    }

    //inflate the bus row
    public BusViewHolder createBusViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.bus_item, parent, false);

        return new BusViewHolder(view);
    }

    public void bindBusItem(BusViewHolder holder, int position) {
        Glide.with(context).load(buses.get(position).getBusImage()).override(50, 50).into(holder.busImage); //set bus image
        if(fontMode == 1) { //set bus name
            String busName = context.getResources().getString(R.string.bus_no_unicode) + " (" + buses.get(position).getName() + ") " + context.getString(R.string.bus_no1_unicode);
            holder.nameText.setText(busName);
            holder.nameText.setTypeface(fontProvider.getPyidaungsuTypeface());
        } else {
            // Unlike the mode 1 branch, this uses separate Zawgyi string resources and inserts the
            // bus name unchanged; e.g. name 36 gives the prefix, then " (36) ", then the suffix.
            String busName = context.getResources().getString(R.string.bus_no_zawgyi) + " (" + buses.get(position).getName() + ") " + context.getString(R.string.bus_no1_zawgyi);
            holder.nameText.setText(busName);
            holder.nameText.setTypeface(fontProvider.getZawgyiTypeface());
        }
    }

    //View Holder class for bus image
    public class BusViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView nameText; //text view for bus name
        ImageView busImage; //image view for bus image

        public BusViewHolder(View itemView) {
            super(itemView);
            busImage = (ImageView) itemView.findViewById(R.id.iv_bus_no_up1);
            nameText = (TextView) itemView.findViewById(R.id.tv_bus_name_up1);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition gives the row's current place in the list, which is used to look
            // up the Bus passed to the listener.
            listener.onBusNoClick(buses.get(getAdapterPosition()));
        }
    }
}
