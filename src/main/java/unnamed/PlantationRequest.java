/*
 * Gson payload for one plantation submission: site location with accuracy, village, district and
 * taluka ids, contact name and phone, address, plant and participant counts, a photo string,
 * status, date and device id. The JSON keys differ from the Java field names and are set by
 * SerializedName, mostly with a "per" prefix.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public final class PlantationRequest implements Serializable {

    @SerializedName("perLongitude")
    public double longitude;
    @SerializedName("perVillage")
    public String village;
    @SerializedName("perLatitude")
    public double latitude;
    @SerializedName("perAccuracy")
    public double accuracy;
    @SerializedName("perPhone")
    public String mobile;
    @SerializedName("perAddress")
    public String siteAddress;
    @SerializedName("perDay")
    public int dayOfMonth;
    @SerializedName("talukaId")
    public int talukaId;
    @SerializedName("districtId")
    public int districtId;
    @SerializedName("perPlants")
    public int plantCount;
    @SerializedName("perName")
    public String name;
    @SerializedName("image")
    public String photo;
    @SerializedName("status")
    public int status;
    @SerializedName("date")
    public String date;
    @SerializedName("perParti")
    public int participantCount;
    @SerializedName("personIMEINo")
    public String deviceId;
}
