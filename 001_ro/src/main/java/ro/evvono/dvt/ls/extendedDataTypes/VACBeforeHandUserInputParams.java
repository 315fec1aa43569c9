package ro.evvono.dvt.ls.extendedDataTypes;

import com.google.gson.annotations.SerializedName;
import java.util.List;

public class VACBeforeHandUserInputParams {

    /**
     * Shares its element type and JSON key with VACUserInputParams.
     */
    @SerializedName("userInput")
    private List<VACInputParams> userInput;

    public VACBeforeHandUserInputParams(List<VACInputParams> userInput) {
        this.userInput = userInput;
    }

    public List<VACInputParams> getUserInput() {
        return userInput;
    }
}
