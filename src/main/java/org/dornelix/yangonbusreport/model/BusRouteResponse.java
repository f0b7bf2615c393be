package org.dornelix.yangonbusreport.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson wrapper for one bus's route: the "route" array of stops, plus the "bus" details, which
 * reuse MostReportedBus.
 */
public class BusRouteResponse {
    @SerializedName("route")
    public List<RouteStop> routes;

    @SerializedName("bus")
    public MostReportedBus bus;

    public MostReportedBus getBus(){
        return bus;
    }
}
