/*
 * Gson-mapped bus record with its id, name, image, rating and user rating count, read from the
 * JSON keys named in each @SerializedName; the rating is kept as a string, while the count is an
 * int.
 */
package org.dornelix.yangonbusreport.model;

import com.google.gson.annotations.SerializedName;

public class Bus {
    @SerializedName("id")
    public int id;

    @SerializedName("name")
    public String name;

    @SerializedName("bus_img")
    public String busImage;

    @SerializedName("rating")
    public String rating;

    @SerializedName("user_rating_count")
    public int userRatingCount;

    public int getId(){
        return id;
    }

    public String getName(){
        return name;
    }

    public String getBusImage(){
        return busImage;
    }

    public String getRating(){return rating;}

    public int getUserRatingCount(){return userRatingCount;}
}
