/*
 * Shows a list of BusReport items, each row carrying the bus image, report date, description, a
 * bold title of problem and bus number, and status labels. Binding sets visibility from the
 * report's known and reply flags and from whether its status is "admin". It then fills text in the
 * font chosen at construction, converting report text to Zawgyi when the mode is not 1. Only the
 * known and finished labels take taps, and each tap passes the report and the tapped view's id to
 * OnReportClickListener so the caller can tell the two apart.
 */
package org.dornelix.yangonbusreport.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ygnbusreport.yangonbusreport.R;

import java.util.ArrayList;
import java.util.List;

import org.dornelix.yangonbusreport.model.BusReport;
import org.dornelix.yangonbusreport.font.FontConverter;
import org.dornelix.yangonbusreport.font.FontProvider;

//Adapter class for the list of reports
public class BusReportAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public List<BusReport> reports = new ArrayList<>();
    public OnReportClickListener listener;
    public Context context;

    public SharedPreferences preferences;
    public FontProvider fontProvider;
    public int fontMode;

    //BusReportAdapter constructor
    public BusReportAdapter(Context _context, List<BusReport> _reports, OnReportClickListener _listener){
        context = _context;
        // The caller's list is held by reference, not copied, so every count and lookup reads that
        // same list.
        reports = _reports;
        listener = _listener;

        //set fonts
        fontProvider = new FontProvider(_context.getAssets());
        preferences = _context.getSharedPreferences("ygnbusreport", Context.MODE_PRIVATE);
        // Font mode is fixed for this adapter's life; 1 means Unicode and every other value,
        // including the default 0, means Zawgyi.
        fontMode = preferences.getInt("userfont", 0);
    }

    @Override
    public int getItemCount() {
        return reports.size();
    }

    public interface OnReportClickListener {
        /**
         * view receives the id of the tapped label, either the known or the finished text view.
         */
        void onReportClick (BusReport _report, int view);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createReportViewHolder(parent, viewType); //set up Report ViewHolder
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindReportItem((ReportViewHolder) holder, position); //link Report Item
    }

    public ReportViewHolder createReportViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.report, parent, false);

        return new ReportViewHolder(view);
    }

    public void bindReportItem(ReportViewHolder holder, int position) {
        Glide.with(context).load(reports.get(position).getBusImage()).override(50, 50).into(holder.busImage); //load bus image
        // The date string is shown as stored, with no formatting or font conversion in either
        // mode.
        holder.dateText.setText(reports.get(position).getReportDate()); //set report date

        //show the report layout when the current report is known or finished
        if(reports.get(position).getIsKnown() == 1 || reports.get(position).getIsReply() == 1) {
            holder.reportLayout.setVisibility(View.VISIBLE);
        } else {
            holder.reportLayout.setVisibility(View.GONE);
        }
        if(reports.get(position).getIsKnown() == 1) { //if current report is known
            holder.problemKnownText.setVisibility(View.VISIBLE); //layout will be over visible
        } else {
            // INVISIBLE rather than GONE keeps the label's space in the layout while hiding it.
            holder.problemKnownText.setVisibility(View.INVISIBLE);
        }

        if(reports.get(position).getIsReply() == 1) { //if current report is finished
            holder.problemFinishedText.setVisibility(View.VISIBLE); //layout will be over visible
        } else {
            holder.problemFinishedText.setVisibility(View.INVISIBLE);
        }

        if(fontMode == 1) {
            //Report desc, title, known, finished
            holder.descText.setText(reports.get(position).getDescription());
            holder.descText.setTypeface(fontProvider.getPyidaungsuTypeface());

            holder.titleText.setText(reports.get(position).getProblem() + " ("+ reports.get(position).getBusNum() + ")");
            holder.titleText.setTypeface(fontProvider.getPyidaungsuTypeface(), Typeface.BOLD);

            holder.problemKnownText.setText(context.getString(R.string.is_problem_known_unicode));
            holder.problemKnownText.setTypeface(fontProvider.getPyidaungsuTypeface());

            holder.problemFinishedText.setText(context.getString(R.string.is_problem_finished_unicode));
            holder.problemFinishedText.setTypeface(fontProvider.getPyidaungsuTypeface());

            //if current report is official report, show call center number
            if(reports.get(position).getStatus().equals("admin")) {
                holder.callCenterText.setVisibility(View.VISIBLE);
                holder.callCenterText.setText(context.getString(R.string.call_center_unicode));
                holder.callCenterText.setTypeface(fontProvider.getPyidaungsuTypeface());
            } else {
                holder.callCenterText.setVisibility(View.GONE);
            }
        } else {
            //Report desc, title, known, finished in Zawgyi format
            holder.descText.setText(FontConverter.unicodeToZawgyi(reports.get(position).getDescription()));
            holder.descText.setTypeface(fontProvider.getZawgyiTypeface());

            // Problem and bus number are converted separately, so the parentheses and spaces are
            // added unconverted around them.
            holder.titleText.setText(FontConverter.unicodeToZawgyi(reports.get(position).getProblem()) + " ("+ FontConverter.unicodeToZawgyi(reports.get(position).getBusNum()) + ")");
            holder.titleText.setTypeface(fontProvider.getZawgyiTypeface(), Typeface.BOLD);

            holder.problemKnownText.setText(context.getString(R.string.is_problem_known_zawgyi));
            holder.problemKnownText.setTypeface(fontProvider.getZawgyiTypeface());

            holder.problemFinishedText.setText(context.getString(R.string.is_problem_finished_zawgyi));
            holder.problemFinishedText.setTypeface(fontProvider.getZawgyiTypeface());

            if(reports.get(position).getStatus().equals("admin")) {
                holder.callCenterText.setVisibility(View.VISIBLE);
                holder.callCenterText.setText(context.getString(R.string.call_center_zawgyi)); //call center number
                holder.callCenterText.setTypeface(fontProvider.getZawgyiTypeface());
            } else {
                holder.callCenterText.setVisibility(View.GONE); //not admin, no need to visible the call center number
            }
        }

    }

    //report view Holder
    public class ReportViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        //set visible views
        TextView dateText;
        TextView descText;
        TextView titleText;
        TextView problemKnownText;
        TextView problemFinishedText;
        TextView callCenterText;
        ImageView busImage;
        LinearLayout reportLayout;

        //assign variables from the view
        public ReportViewHolder(View itemView) {
            super(itemView);
            busImage = (ImageView) itemView.findViewById(R.id.iv_bus_no);
            dateText = (TextView) itemView.findViewById(R.id.tv_date);
            descText = (TextView) itemView.findViewById(R.id.tv_desc);
            titleText = (TextView) itemView.findViewById(R.id.tv_title);
            callCenterText = (TextView) itemView.findViewById(R.id.tv_call_center);

            problemKnownText = (TextView) itemView.findViewById(R.id.tv_problem_known);
            problemFinishedText = (TextView) itemView.findViewById(R.id.tv_problem_finished);
            reportLayout = (LinearLayout) itemView.findViewById(R.id.ll_report);

            // Only these two labels get the click listener, so a tap elsewhere on the row does
            // nothing through this adapter.
            problemKnownText.setOnClickListener(this);
            problemFinishedText.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // v.getId() is the id of whichever label was tapped, letting one listener method serve
            // both labels.
            listener.onReportClick(reports.get(getAdapterPosition()), v.getId());
        }


    }
}
