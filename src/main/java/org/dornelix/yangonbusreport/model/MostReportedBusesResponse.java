/*
 * Gson wrapper that maps the JSON "data" array to the MostReportedBus list returned by getBuses.
 */
package org.dornelix.yangonbusreport.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class MostReportedBusesResponse {
    @SerializedName("data")
    public List<MostReportedBus> buses;

    public List<MostReportedBus> getBuses(){
        return buses;
    }
}
