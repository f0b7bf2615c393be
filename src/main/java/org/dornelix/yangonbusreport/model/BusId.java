/*
 * Gson-mapped holder of a single bus id, read from the JSON "id" field.
 */
package org.dornelix.yangonbusreport.model;

import com.google.gson.annotations.SerializedName;

public class BusId {
    @SerializedName("id")
    public int id;

    public int getId(){
        return id;
    }
}
