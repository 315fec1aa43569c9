/*
 * Bundles a failure, the check it belongs to, and extra file content into one object for Gson,
 * under failureInfo, checkInfo and additionalInformation. It has no getters.
 */
package ro.evvono.dvt.ai.model;

import com.google.gson.annotations.SerializedName;

public class VerissimoFailureExplainArgs {

    @SerializedName("failureInfo")
    private VerissimoFailureInfo failureInfo;

    @SerializedName("checkInfo")
    private VerissimoCheckInfo checkInfo;

    @SerializedName("additionalInformation")
    private VerissimoFailureAdditionalInformation additionalInformation;

    public VerissimoFailureExplainArgs(VerissimoFailureInfo failureInfo, VerissimoCheckInfo checkInfo,
            VerissimoFailureAdditionalInformation additionalInformation) {

        this.failureInfo = failureInfo;
        this.checkInfo = checkInfo;
        this.additionalInformation = additionalInformation;
    }

}
