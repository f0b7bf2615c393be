/*
 * Gson wrapper whose "data" array is the page of BusReport items that ReportFragment appends.
 */
package org.dornelix.yangonbusreport.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ReportListResponse {
    @SerializedName("data")
    public List<BusReport> reports;

    public List<BusReport> getReports(){
        return reports;
    }
}
