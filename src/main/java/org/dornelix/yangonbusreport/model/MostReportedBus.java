/*
 * Gson-mapped bus summary with id, name, report count, image and start and end gates.
 * BusRouteResponse reuses it for its "bus" object; any field missing from that JSON stays null, or
 * 0 for the ints.
 */
package org.dornelix.yangonbusreport.model;

import com.google.gson.annotations.SerializedName;

public class MostReportedBus {
    @SerializedName("id")
    public int id;

    @SerializedName("name")
    public String name;

    @SerializedName("count_report")
    public int countReport;

    @SerializedName("bus_img")
    public String busImage;

    @SerializedName("start_gate")
    public String startGate;

    @SerializedName("end_gate")
    public String endGate;

    public int getId(){
        return id;
    }

    public String getName(){
        return name;
    }

    public int getCountReport(){return countReport;}

    public String getBusImage(){
        return busImage;
    }

    public String getStartGate(){return startGate;}

    public String getEndGate(){return endGate;}
}
