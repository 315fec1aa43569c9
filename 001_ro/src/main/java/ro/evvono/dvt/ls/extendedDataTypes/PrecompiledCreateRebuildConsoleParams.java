package ro.evvono.dvt.ls.extendedDataTypes;

import com.google.gson.annotations.SerializedName;

/**
 * Custom class that will be used to print messages in the UI about the precompiled libraries creation. 
 *
 */
public class PrecompiledCreateRebuildConsoleParams {

    /**
     * Package-private and mutable through the setter. The value is serialized as
     * "invocationNumber".
     */
    @SerializedName("invocationNumber")
    int invocationNumber;

    public PrecompiledCreateRebuildConsoleParams(int invocationNumber) {
        super();
        this.invocationNumber = invocationNumber;
    }

    public int getInvocationNumber() {
        return invocationNumber;
    }

    public void setInvocationNumber(int invocationNumber) {
        this.invocationNumber = invocationNumber;
    }
}
