package ro.evvono.dvt.ls.extendedDataTypes;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Custom class used to report a license checkout error to the client.
 *
 */
public final class LicenseCheckoutErrorParams {

    @SerializedName("message")
    private String message;

    @SerializedName("buttons")
    private List<String> buttons;

    /**
     * No getters: this type is only serialized and sent to the client, and the button labels are
     * sent in the order given.
     */
    public LicenseCheckoutErrorParams(String message, List<String> buttons) {
        this.message = message;
        this.buttons = buttons;
    }

}
