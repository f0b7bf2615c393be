/*
 * Gson wrapper that maps the JSON "data" array to a list of Bus records.
 */
package org.dornelix.yangonbusreport.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class BusListResponse {
    @SerializedName("data")
    public List<Bus> buses;

    public List<Bus> getBuses(){
        return buses;
    }
}
