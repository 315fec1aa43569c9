/*
 * Holds the failure details for a Verissimo autocorrection request, nested as the args of
 * AutocorrectVerissimoFailureParams next to the blueprint name. Gson writes each field under its
 * @SerializedName key, and with no setters the constructor sets every field without checks, so
 * null values pass through.
 */
package ro.evvono.dvt.ai.model.params;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import ro.evvono.dvt.ai.model.ProblemAutocorrectPreviousAttemptInfo;
import ro.evvono.dvt.ai.model.VerissimoCheckInfo;
import ro.evvono.dvt.ai.model.VerissimoFailureAdditionalInformation;
import ro.evvono.dvt.ai.model.VerissimoFailureInfo;

/**
 * Arguments for requesting autocorrection of a Verissimo failure.
 * Includes failure info, check info, additional information, and previous attempts.
 */
public class VerissimoFailureAutocorrectArgs {

    /**
     * A list, so one request can describe several failures that share the single checkInfo below.
     */
    @SerializedName("failuresInfo")
    private List<VerissimoFailureInfo> failuresInfo;

    @SerializedName("checkInfo")
    private VerissimoCheckInfo checkInfo;

    @SerializedName("additionalInformation")
    private VerissimoFailureAdditionalInformation additionalInformation;

    /**
     * Earlier correction attempts for the same failures; empty or null when there were none.
     */
    @SerializedName("previousAttemptInfos")
    private List<ProblemAutocorrectPreviousAttemptInfo> previousAttemptInfos;

    /**
     * Both lists are kept by reference, so later changes by the caller appear in the serialized
     * output.
     */
    public VerissimoFailureAutocorrectArgs(List<VerissimoFailureInfo> failuresInfo, VerissimoCheckInfo checkInfo,
            VerissimoFailureAdditionalInformation additionalInformation,
            List<ProblemAutocorrectPreviousAttemptInfo> previousAttemptInfos) {
        this.failuresInfo = failuresInfo;
        this.checkInfo = checkInfo;
        this.additionalInformation = additionalInformation;
        this.previousAttemptInfos = previousAttemptInfos;
    }

    /**
     * Returns the stored list itself, not a copy.
     */
    public List<VerissimoFailureInfo> getFailuresInfo() {
        return failuresInfo;
    }

    public VerissimoCheckInfo getCheckInfo() {
        return checkInfo;
    }

    public VerissimoFailureAdditionalInformation getAdditionalInformation() {
        return additionalInformation;
    }

    public List<ProblemAutocorrectPreviousAttemptInfo> getPreviousAttemptInfos() {
        return previousAttemptInfos;
    }

}
