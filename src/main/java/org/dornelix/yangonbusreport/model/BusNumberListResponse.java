/*
 * Gson wrapper that maps the JSON "data" array to the BusNumber list returned by getBusNumbers.
 */
package org.dornelix.yangonbusreport.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class BusNumberListResponse {
    @SerializedName("data")
    public List<BusNumber> busNumbers;

    public List<BusNumber> getBusNumbers(){
        return busNumbers;
    }
}
