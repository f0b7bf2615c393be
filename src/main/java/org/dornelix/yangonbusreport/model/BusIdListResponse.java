/*
 * Gson wrapper whose "data" array becomes the BusId list; that list stays null if the key is
 * absent.
 */
package org.dornelix.yangonbusreport.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class BusIdListResponse {
    @SerializedName("data")
    public List<BusId> busIds;

    public List<BusId> getBusIds(){
        return busIds;
    }
}
