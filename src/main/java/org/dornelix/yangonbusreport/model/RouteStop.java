/*
 * Gson-mapped route stop holding only the stop name, read from the JSON key "name_mm".
 */
package org.dornelix.yangonbusreport.model;

import com.google.gson.annotations.SerializedName;

public class RouteStop {
    @SerializedName("name_mm")
    public String nameMm;

    public String getNameMm(){
        return nameMm;
    }
}
