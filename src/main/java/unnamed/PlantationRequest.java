package unnamed;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The JSON keys come from SerializedName, not field names. Renaming fields keeps the JSON the
 * same, but editing those strings changes what is sent.
 */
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
    public String phone;
    @SerializedName("perAddress")
    public String address;
    @SerializedName("perDay")
    public int day;
    @SerializedName("talukaId")
    public int talukaId;
    @SerializedName("districtId")
    public int districtId;
    @SerializedName("perPlants")
    public int plants;
    @SerializedName("perName")
    public String name;
    @SerializedName("image")
    public String image;
    @SerializedName("status")
    public int status;
    @SerializedName("date")
    public String date;
    @SerializedName("perParti")
    public int participation;
    @SerializedName("personIMEINo")
    public String imeiNumber;
}
