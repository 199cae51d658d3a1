/*
 * Gson-mapped result body holding an error flag and a message text, read from the JSON keys
 * "error" and "message".
 */
package unnamed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public final class ApiMessage implements Serializable {

    @Expose @SerializedName("error")
    public boolean error;
    @Expose @SerializedName("message")
    public String message;
}
