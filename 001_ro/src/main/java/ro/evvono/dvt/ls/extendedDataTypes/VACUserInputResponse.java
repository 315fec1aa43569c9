package ro.evvono.dvt.ls.extendedDataTypes;

import com.google.gson.annotations.SerializedName;
import java.util.List;

public class VACUserInputResponse {

    /**
     * Reads false when the key is absent.
     */
    @SerializedName("annotationOk")
    private boolean annotationOk;

    @SerializedName("userInput")
    private List<VACInputParams> userInput;

    /**
     * The key is errorsInput here but errors in VACUserInputParams; the two names are not
     * interchangeable.
     */
    @SerializedName("errorsInput")
    private List<VACErrorParams> errorsInput;

    public boolean isAnnotationOk() {
        return annotationOk;
    }

    public List<VACInputParams> getUserInput() {
        return userInput;
    }

    public List<VACErrorParams> getErrorsInput() {
        return errorsInput;
    }
}
