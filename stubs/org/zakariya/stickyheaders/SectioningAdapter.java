// Stand-in for StickyHeaders: a RecyclerView adapter made of sections (optional header + items),
// flattened into adapter positions that are worked out afresh from getNumberOfSections(),
// getNumberOfItemsInSection(i) and doesSectionHaveHeader(i) on every call.
package org.zakariya.stickyheaders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

/** Footers (doesSectionHaveFooter(section)) are not shown by this stand-in. Header and item user types are always 0. */
public class SectioningAdapter extends RecyclerView.Adapter<SectioningAdapter.ViewHolder> {
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private int section;
        private int numberInSection;

        public ViewHolder(View itemView) {
            super(itemView);
        }

        /** The position of this item within its section (0 for a header). */
        public int getPositionInSection() {
            return numberInSection;
        }

        /** The section this view belongs to. */
        public int getSection() {
            return section;
        }
    }

    public static class HeaderViewHolder extends ViewHolder {
        public HeaderViewHolder(View itemView) {
            super(itemView);
        }
    }

    public static class ItemViewHolder extends ViewHolder {
        public ItemViewHolder(View itemView) {
            super(itemView);
        }
    }

    /** Number of sections. */
    public int getNumberOfSections() {
        return 0;
    }

    /** Number of items in the section. */
    public int getNumberOfItemsInSection(int section) {
        return 0;
    }

    /** Whether the section has a header. */
    public boolean doesSectionHaveHeader(int section) {
        return false;
    }

    /** Whether the section has a footer (footers are not shown by this stand-in). */
    public boolean doesSectionHaveFooter(int section) {
        return false;
    }

    public HeaderViewHolder onCreateHeaderViewHolder(ViewGroup parent, int headerType) {
        return null;
    }

    public ItemViewHolder onCreateItemViewHolder(ViewGroup parent, int itemType) {
        return null;
    }

    public void onBindHeaderViewHolder(HeaderViewHolder viewHolder, int section, int headerType) {
    }

    public void onBindItemViewHolder(ItemViewHolder viewHolder, int section, int itemIndex, int itemType) {
    }

    /** {section, index in section (-1 for the header)} of an adapter position. */
    private int[] locate(int position) {
        int sections = getNumberOfSections();
        int p = position;
        for (int s = 0; s < sections; s++) {
            if (doesSectionHaveHeader(s)) {
                if (p == 0) {
                    return new int[]{s, -1};
                }
                p--;
            }
            int count = getNumberOfItemsInSection(s);
            if (p < count) {
                return new int[]{s, p};
            }
            p -= count;
        }
        throw new IndexOutOfBoundsException("No item at adapter position " + position);
    }

    @Override
    public int getItemCount() {
        int total = 0;
        int sections = getNumberOfSections();
        for (int s = 0; s < sections; s++) {
            total += (doesSectionHaveHeader(s) ? 1 : 0) + getNumberOfItemsInSection(s);
        }
        return total;
    }

    @Override
    public int getItemViewType(int position) {
        return locate(position)[1] < 0 ? TYPE_HEADER : TYPE_ITEM;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return viewType == TYPE_HEADER ? onCreateHeaderViewHolder(parent, 0) : onCreateItemViewHolder(parent, 0);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        int[] where = locate(position);
        holder.section = where[0];
        holder.numberInSection = Math.max(where[1], 0);
        if (where[1] < 0) {
            onBindHeaderViewHolder((HeaderViewHolder) holder, where[0], 0);
        } else {
            onBindItemViewHolder((ItemViewHolder) holder, where[0], where[1], 0);
        }
    }
}
