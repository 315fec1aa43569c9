package ro.evvono.dvt.ls.extendedDataTypes;

import com.google.gson.annotations.SerializedName;


/**
 * Wraps the session parameters under the key sessionParams.
 */
public class VerissimoSessionParamsWr {

    @SerializedName("sessionParams")
    private VerissimoSessionParams sessionParams;

    public VerissimoSessionParamsWr(VerissimoSessionParams sessionParams) {
        this.sessionParams = sessionParams;
    }
}
