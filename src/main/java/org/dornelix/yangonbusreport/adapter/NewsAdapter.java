/*
 * Binds a list of news articles to a RecyclerView, one inflated row per article showing title,
 * short description and post date, and forwards row taps to a listener. The font mode is read once
 * from the "userfont" preference in the constructor. It decides for each bound row whether text is
 * shown as stored or converted with FontConverter, and which typeface is applied. The adapter
 * keeps a reference to the caller's list rather than a copy, so changes to that list show once the
 * adapter is notified.
 */
package org.dornelix.yangonbusreport.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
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
import org.dornelix.yangonbusreport.model.NewsArticle;

public class NewsAdapter extends RecyclerView.Adapter<NewsAdapter.NewsViewHolder> {

    public Context context;
    public OnNewsClickListener listener;

    public FontProvider typefaces;
    public SharedPreferences preferences;
    /**
     * Read only in the constructor; changing the preference later does not restyle this adapter's
     * rows.
     */
    public int fontMode;

    public List<NewsArticle> items = new ArrayList<>();

    public NewsAdapter(Context context, List<NewsArticle> items, OnNewsClickListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
        typefaces = new FontProvider(context.getAssets());
        preferences = context.getSharedPreferences("ygnbusreport", Context.MODE_PRIVATE);
        fontMode = preferences.getInt("userfont", 0);

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public NewsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createNewsViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(NewsViewHolder holder, int position) {
        bindNewsItem(holder, position);
    }

    /**
     * Mode 1 shows the stored Unicode text; every other mode, including the default 0, converts it
     * for the Zawgyi typeface.
     */
    public void bindNewsItem(NewsViewHolder vh, int position) {
        if (fontMode == 1) {
            vh.titleView.setText(items.get(position).getTitle());
            vh.descView.setText(items.get(position).getShortDescription());
            // The title is bold in both modes, while the description uses the plain typeface.
            vh.titleView.setTypeface(typefaces.getPyidaungsuTypeface(), Typeface.BOLD);
            vh.descView.setTypeface(typefaces.getPyidaungsuTypeface());
        }
        else {
            vh.titleView.setText(FontConverter.unicodeToZawgyi(items.get(position).getTitle()));
            vh.descView.setText(FontConverter.unicodeToZawgyi(items.get(position).getShortDescription()));
            vh.titleView.setTypeface(typefaces.getZawgyiTypeface(), Typeface.BOLD);
            vh.descView.setTypeface(typefaces.getZawgyiTypeface());
        }


        // The date is set in both modes exactly as the model returns it, without conversion or a
        // typeface change.
        vh.dateView.setText(items.get(position).getPostDate());

    }

    public NewsViewHolder createNewsViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself; passing parent still
        // lets the row's layout parameters from the XML apply.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.news, parent, false);
        return new NewsViewHolder(view);
    }

    public class NewsViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView titleView;
        TextView descView;
        TextView dateView;

        public NewsViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.tv_news_title);
            descView = (TextView) itemView.findViewById(R.id.tv_news_desc);
            dateView = (TextView) itemView.findViewById(R.id.tv_news_date);

            // The whole row is clickable, and the holder itself serves as the listener.
            itemView.setOnClickListener(this);

        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition is read at tap time, so the reported article is the one currently
            // at this row even after items were inserted or removed above it.
            listener.onNewsClick(items.get(getAdapterPosition()));
        }
    }

    /**
     * Callback passed to the constructor; it receives the article of the tapped row.
     */
    public interface OnNewsClickListener{
        void onNewsClick(NewsArticle article);
    }
}
