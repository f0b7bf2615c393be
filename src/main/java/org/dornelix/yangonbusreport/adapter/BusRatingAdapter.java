/*
 * Shows each Bus as a clickable row with its image, a name line and a rating line, using the same
 * font scheme as the other bus lists. Font mode 1, read from preferences, gives Unicode strings in
 * Pyidaungsu, and any other value gives Zawgyi strings in the Zawgyi typeface. The rating text is
 * built from the Bus's rating string and its user rating count. A tap sends the row's Bus to the
 * OnRatingClickListener.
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

//Adapter class for the list of bus ratings
public class BusRatingAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public List<Bus> buses = new ArrayList<>();
    public OnRatingClickListener listener;
    public Context context;

    public SharedPreferences preferences;
    public FontProvider fontProvider;
    public int fontMode;

    public BusRatingAdapter(Context _context, List<Bus> _buses, OnRatingClickListener _listener){
        context = _context;
        buses = _buses;
        listener = _listener;

        fontProvider = new FontProvider(_context.getAssets());
        preferences = _context.getSharedPreferences("ygnbusreport", Context.MODE_PRIVATE);
        // Saved font mode, read once at construction with 0 when unset; only the value 1 selects
        // Unicode, and later preference changes are not picked up by this adapter.
        fontMode = preferences.getInt("userfont", 0);
    }

    @Override
    public int getItemCount() {
        return buses.size();
    }

    public interface OnRatingClickListener {
        void onRatingClick (Bus _bus);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createRatingViewHolder(parent, viewType); //set RatingViewHolder
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindRatingItem((RatingViewHolder) holder, position); //link RatingItem
    }

    public RatingViewHolder createRatingViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.rating_item, parent, false);

        return new RatingViewHolder(view);
    }

    public void bindRatingItem(RatingViewHolder holder, int position) {
        // Unlike the other bus lists, this load sets no fixed 50 by 50 size for the image.
        Glide.with(context).load(buses.get(position).getBusImage()).into(holder.busImage); //set bus image
        if(fontMode == 1) { //set bus name and rating
            String busName = context.getResources().getString(R.string.bus_no_unicode) + " (" + buses.get(position).getName() + ") " + context.getString(R.string.bus_no1_unicode);
            holder.nameText.setText(busName);
            holder.nameText.setTypeface(fontProvider.getPyidaungsuTypeface());
        } else {
            String busName = context.getResources().getString(R.string.bus_no_zawgyi) + " (" + buses.get(position).getName() + ") " + context.getString(R.string.bus_no1_zawgyi);
            holder.nameText.setText(busName);
            holder.nameText.setTypeface(fontProvider.getZawgyiTypeface());
        }
        // The rating string must parse as a float or parseFloat throws; any value equal to zero,
        // such as "0" or "0.0", shows the fixed text "0.0 star" without the people count.
        if(Float.parseFloat(buses.get(position).getRating()) == 0) {
            holder.ratingText.setText("0.0 star");
        } else {
            // Non-zero ratings print the raw string followed by the count; e.g. rating "4.5" with
            // 2 users gives "4.5 stars/2 people".
            holder.ratingText.setText(buses.get(position).getRating() + " stars/" + buses.get(position).getUserRatingCount() + " people");
        }
    }

    //holds the views of each rating row
    public class RatingViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView nameText;
        ImageView busImage;
        TextView ratingText;

        public RatingViewHolder(View itemView) {
            super(itemView);
            busImage = (ImageView) itemView.findViewById(R.id.iv_rating_bus_img);
            nameText = (TextView) itemView.findViewById(R.id.tv_rating_bus_name);
            ratingText = (TextView) itemView.findViewById(R.id.tv_rating);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Passes the Bus at the row's current adapter position to the listener, so the lookup
            // follows the list as it is when the tap happens.
            listener.onRatingClick(buses.get(getAdapterPosition()));
        }
    }
}
