/*
 * Gson-mapped bus entry carrying only its numeric id and its display name, from the JSON keys "id"
 * and "name".
 */
package org.dornelix.yangonbusreport.model;

import com.google.gson.annotations.SerializedName;

public class BusNumber {
    @SerializedName("id")
    public int id;

    @SerializedName("name")
    public String name;

    public int getId(){
        return id;
    }

    public String getName(){
        return name;
    }
}
