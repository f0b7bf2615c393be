/*
 * Gson-mapped bus report, as listed by ReportFragment: bus image, number, problem, description,
 * date, status and the reply. The known and replied flags arrive as ints rather than booleans, so
 * callers compare numbers. The date is kept as raw JSON text.
 */
package org.dornelix.yangonbusreport.model;

import com.google.gson.annotations.SerializedName;

public class BusReport {
    @SerializedName("bus_img")
    public String busImage;

    @SerializedName("description")
    public String description;

    @SerializedName("bus_num")
    public String busNum;

    @SerializedName("problem")
    public String problem;

    @SerializedName("report_date")
    public String reportDate;

    /**
     * The JSON key is "is_know", which differs from the field name; the annotation value has to
     * match the server's key for this field to fill.
     */
    @SerializedName("is_know")
    public int isKnown;

    @SerializedName("is_reply")
    public int isReply;

    /**
     * Shown in the dialog as given when the font type is 1, and converted with
     * FontConverter.unicodeToZawgyi otherwise.
     */
    @SerializedName("report_reply")
    public String reportReply;

    @SerializedName("status")
    public String status;

    public String getBusImage(){
        return busImage;
    }

    public String getDescription(){
        return description;
    }

    public String getBusNum(){
        return busNum;
    }

    public String getProblem(){return problem;}

    public String getReportDate(){return reportDate;}

    public int getIsKnown(){return isKnown;}

    public int getIsReply(){return isReply;}

    public String getReportReply(){return reportReply;}

    public String getStatus(){return status;}
}
