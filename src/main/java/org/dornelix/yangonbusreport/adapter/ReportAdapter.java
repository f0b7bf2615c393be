/*
 * Shows bus reports in a sticky-header list built on the stickyheaders SectioningAdapter, with one
 * section per run of reports that share the same problem text. The constructor reads the font
 * mode, then walks the report list once to split it into Section objects. The header and item
 * binders afterwards read only those sections, and each header shows its problem title and report
 * count. Rows show the bus image loaded with Glide, the date, the description and status labels.
 * Taps on the two status labels go to a listener together with the id of the tapped view.
 */
package org.dornelix.yangonbusreport.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.util.Log;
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

import org.dornelix.yangonbusreport.font.FontConverter;
import org.dornelix.yangonbusreport.font.FontProvider;
import org.dornelix.yangonbusreport.model.BusReport;
import org.zakariya.stickyheaders.SectioningAdapter;

public class ReportAdapter extends SectioningAdapter {

    public Context context;
    public OnReportClickListener listener;
    public FontProvider typefaces;
    public SharedPreferences preferences;
    /**
     * Read only in the constructor; it selects the typeface and whether text is converted for both
     * headers and rows.
     */
    public int fontMode;
    public List<BusReport> reports = new ArrayList<>();
    /**
     * Holds the same report objects as reports, regrouped. Every count and binding reads from
     * here, so changes to reports after construction are not reflected.
     */
    public List<Section> sections = new ArrayList<>();

    public ReportAdapter(Context context, List<BusReport> reports, OnReportClickListener listener) {
        this.context = context;
        this.reports = reports;
        this.listener = listener;
        typefaces = new FontProvider(context.getAssets());
        preferences = context.getSharedPreferences("ygnbusreport", Context.MODE_PRIVATE);
        fontMode = preferences.getInt("userfont", 0);

        Log.i("fuck", this.reports.get(0).getProblem());

        // Group consecutive reports with the same problem into one section
        Section section = new Section();
        // Requires a non-empty list, because the first report seeds the first section and the last
        // report's problem later titles the final one.
        String s_name = reports.get(0).getProblem();
        section.reports.add(reports.get(0));
        // Grouping is by adjacency, not by value: problems A, A, B, A give three sections, A (2),
        // B (1) and A (1), so a problem gets a single section only when all its reports are
        // adjacent.
        for (int i = 1; i < reports.size(); i++) {
            // When the problem text changes, the open section is titled with the previous name and
            // stored, and a fresh section starts under the new name.
            if (!s_name.equals(reports.get(i).getProblem())) {
                section.setTitle(s_name);
                sections.add(section);
                section = new Section();
                s_name = reports.get(i).getProblem();
            }

            section.reports.add(reports.get(i));
        }
        // The last open section is never closed inside the loop, so it is titled and added here.
        // Its reports all share the last report's problem. With a one-element list the loop does
        // not run, and the result is one section holding one report.
        section.setTitle(reports.get(reports.size() - 1).getProblem());
        sections.add(section);
    }

    @Override
    public int getNumberOfSections() {
        return sections.size();
    }

    @Override
    public int getNumberOfItemsInSection(int section) {
        return sections.get(section).getReports().size();
    }

    @Override
    public boolean doesSectionHaveHeader(int section) {
        // Each section shows a header and no footer.
        return true;
    }

    @Override
    public boolean doesSectionHaveFooter(int section) {
        return false;
    }

    @Override
    public SectioningAdapter.HeaderViewHolder onCreateHeaderViewHolder(ViewGroup parent, int headerType) {
        return createHeaderViewHolder(parent, headerType);
    }

    @Override
    public SectioningAdapter.ItemViewHolder onCreateItemViewHolder(ViewGroup parent, int itemType) {
        return createItemViewHolder(parent, itemType);
    }

    @Override
    public void onBindHeaderViewHolder(SectioningAdapter.HeaderViewHolder viewHolder, int section, int headerType) {
        SectionHeaderViewHolder holder = (SectionHeaderViewHolder) viewHolder;
        // The count is the size of the section, for example "3" for three adjacent reports with
        // the same problem; concatenating with the empty string turns the int into text.
        holder.countView.setText("" + sections.get(section).getReports().size());
        if (fontMode == 1) {
            holder.titleView.setText(sections.get(section).getTitle());
            holder.titleView.setTypeface(typefaces.getPyidaungsuTypeface());
        } else {
            holder.titleView.setText(FontConverter.unicodeToZawgyi(sections.get(section).getTitle()));
            holder.titleView.setTypeface(typefaces.getZawgyiTypeface());
        }
    }

    @Override
    public void onBindItemViewHolder(SectioningAdapter.ItemViewHolder viewHolder, int section, int position, int itemType) {
        ReportViewHolder holder = (ReportViewHolder) viewHolder;
        // Glide loads the image asynchronously into the reused ImageView, and override(50, 50)
        // requests it at 50 by 50 pixels.
        Glide.with(context)
                .load(sections.get(section).getReports().get(position).getBusImage())
                .override(50, 50)
                .into(holder.busImage);
        holder.dateView.setText(sections.get(section).getReports().get(position).getReportDate());

        // The status row is shown when either flag is 1 and removed from the layout otherwise.
        // Inside it, each label uses INVISIBLE rather than GONE, so a hidden label keeps its space
        // while the other one is shown.
        if (sections.get(section).getReports().get(position).getIsKnown() == 1 || sections.get(section).getReports().get(position).getIsReply() == 1) {
            holder.reportLayout.setVisibility(View.VISIBLE);
        } else {
            holder.reportLayout.setVisibility(View.GONE);
        }

        // Both states are set explicitly on each bind because holders are reused for other reports
        // and would otherwise keep an earlier report's visibility.
        if (sections.get(section).getReports().get(position).getIsKnown() == 1) {
            holder.knownView.setVisibility(View.VISIBLE);
        } else {
            holder.knownView.setVisibility(View.INVISIBLE);
        }

        if (sections.get(section).getReports().get(position).getIsReply() == 1) {
            holder.finishedView.setVisibility(View.VISIBLE);
        } else {
            holder.finishedView.setVisibility(View.INVISIBLE);
        }


        if (fontMode == 1) {
            holder.descView.setText(sections.get(section).getReports().get(position).getDescription());
            holder.descView.setTypeface(typefaces.getPyidaungsuTypeface());
            holder.titleView.setText(sections.get(section).getReports().get(position).getProblem());
            holder.titleView.setTypeface(typefaces.getPyidaungsuTypeface(), Typeface.BOLD);
            holder.knownView.setText(context.getString(R.string.is_problem_known_unicode));
            holder.knownView.setTypeface(typefaces.getPyidaungsuTypeface());
            holder.finishedView.setText(context.getString(R.string.is_problem_finished_unicode));
            holder.finishedView.setTypeface(typefaces.getPyidaungsuTypeface());
            // Only a status of exactly "admin" shows the call-center label; any other status hides
            // it with GONE, so a reused row does not keep the label.
            if(sections.get(section).getReports().get(position).getStatus().equals("admin")){
                holder.callCenterView.setVisibility(View.VISIBLE);
                holder.callCenterView.setText(context.getString(R.string.call_center_unicode));
                holder.callCenterView.setTypeface(typefaces.getPyidaungsuTypeface());
            }else{
                holder.callCenterView.setVisibility(View.GONE);
            }
        } else {
            // Zawgyi mode converts the stored description and problem text, while the fixed labels
            // come from separate _zawgyi string resources instead of being converted.
            holder.descView.setText(FontConverter.unicodeToZawgyi(sections.get(section).getReports().get(position).getDescription()));
            holder.descView.setTypeface(typefaces.getZawgyiTypeface());
            holder.titleView.setText(FontConverter.unicodeToZawgyi(sections.get(section).getReports().get(position).getProblem()));
            holder.titleView.setTypeface(typefaces.getZawgyiTypeface(), Typeface.BOLD);
            holder.knownView.setText(context.getString(R.string.is_problem_known_zawgyi));
            holder.knownView.setTypeface(typefaces.getZawgyiTypeface());
            holder.finishedView.setText(context.getString(R.string.is_problem_finished_zawgyi));
            holder.finishedView.setTypeface(typefaces.getZawgyiTypeface());
            if(sections.get(section).getReports().get(position).getStatus().equals("admin")){
                holder.callCenterView.setVisibility(View.VISIBLE);
                holder.callCenterView.setText(context.getString(R.string.call_center_zawgyi));
                holder.callCenterView.setTypeface(typefaces.getZawgyiTypeface());
            }else{
                holder.callCenterView.setVisibility(View.GONE);
            }

        }

    }

    public ReportViewHolder createItemViewHolder(ViewGroup parent, int itemType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.report, parent, false);
        return new ReportViewHolder(view);
    }

    /**
     * Headers use the most_reported_header layout, which provides the section title and the count
     * views.
     */
    public SectionHeaderViewHolder createHeaderViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.most_reported_header, parent, false);
        return new SectionHeaderViewHolder(view);
    }

    public class ReportViewHolder extends SectioningAdapter.ItemViewHolder implements View.OnClickListener {
        ImageView busImage;
        TextView dateView;
        TextView descView;
        TextView titleView;
        TextView callCenterView;
        TextView knownView;
        TextView finishedView;
        LinearLayout reportLayout;

        public ReportViewHolder(View itemView) {
            super(itemView);
            busImage = (ImageView) itemView.findViewById(R.id.iv_bus_no);
            dateView = (TextView) itemView.findViewById(R.id.tv_date);
            descView = (TextView) itemView.findViewById(R.id.tv_desc);
            titleView = (TextView) itemView.findViewById(R.id.tv_title);
            callCenterView = (TextView) itemView.findViewById(R.id.tv_call_center);
            knownView = (TextView) itemView.findViewById(R.id.tv_problem_known);
            finishedView = (TextView) itemView.findViewById(R.id.tv_problem_finished);
            reportLayout = (LinearLayout) itemView.findViewById(R.id.ll_report);
            // Only the two status labels are clickable, not the whole row, and the listener tells
            // them apart by the view id passed along.
            knownView.setOnClickListener(this);
            finishedView.setOnClickListener(this);

        }

        @Override
        public void onClick(View view) {
            // getSection and getPositionInSection give the holder's current place, which indexes
            // sections to find the tapped report.
            listener.onReportClick(sections.get(getSection()).getReports().get(getPositionInSection()), view.getId());
        }
    }

    public class SectionHeaderViewHolder extends SectioningAdapter.HeaderViewHolder {
        TextView titleView;
        TextView countView;

        public SectionHeaderViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.tv_section_header);
            countView = (TextView) itemView.findViewById(R.id.tv_title_problem_count);

        }
    }

    /**
     * Holder for one run of reports; its title stays null until the constructor closes the
     * section.
     */
    public class Section {

        public String title;
        public List<BusReport> reports = new ArrayList<>();

        public List<BusReport> getReports() {
            return reports;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getTitle() {
            return title;
        }
    }

    /**
     * id is the id of the clicked label, either R.id.tv_problem_known or R.id.tv_problem_finished.
     */
    public interface OnReportClickListener {
        void onReportClick(BusReport report, int id);
    }
}
