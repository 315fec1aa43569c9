package ro.evvono.dvt.ls.extendedDataTypes;

import com.google.gson.annotations.SerializedName;
import java.util.List;

public class VACUserInputParams {

    @SerializedName("userInput")
    private List<VACInputParams> userInput;

    @SerializedName("errors")
    private List<VACErrorParams> errors;

    /**
     * Both lists are kept, not copied, so later changes show in what is sent.
     */
    public VACUserInputParams(List<VACInputParams> userInput, List<VACErrorParams> errors) {
        this.userInput = userInput;
        this.errors = errors;
    }
}
