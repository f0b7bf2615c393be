/*
 * Gson wrapper for the "data" news array. The list starts empty, so it stays an empty list rather
 * than null when the key is absent.
 */
package org.dornelix.yangonbusreport.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class NewsListResponse {
    @SerializedName("data")
    public List<NewsArticle> news = new ArrayList<>();

    public List<NewsArticle> getNews(){
        return news;
    }
}
