/*
 * Gson wrapper whose JSON key "data" holds the ApiMessage with the error flag and message.
 */
package unnamed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public final class SubmitResponse implements Serializable {

    @Expose @SerializedName("data")
    public ApiMessage result;
}
