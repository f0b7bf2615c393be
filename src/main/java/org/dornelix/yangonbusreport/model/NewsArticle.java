/*
 * Gson-mapped news item with its title, short description, long description and post date, all
 * kept as strings; the date is the raw JSON text and is not parsed.
 */
package org.dornelix.yangonbusreport.model;

import com.google.gson.annotations.SerializedName;

public class NewsArticle {
    @SerializedName("title")
    public String title;

    @SerializedName("short_description")
    public String shortDescription;

    @SerializedName("long_description")
    public String longDescription;

    @SerializedName("post_date")
    public String postDate;

    public String getTitle(){
        return title;
    }

    public String getShortDescription(){
        return shortDescription;
    }

    public String getLongDescription(){
        return longDescription;
    }

    public String getPostDate(){
        return postDate;
    }
}
