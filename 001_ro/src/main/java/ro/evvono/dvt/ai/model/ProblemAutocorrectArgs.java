/*
 * Problem data plus the outcome of an earlier fix attempt. It is serialized as the inherited
 * ProblemInfo fields together with a previousAttemptInfo object.
 */
package ro.evvono.dvt.ai.model;

import com.google.gson.annotations.SerializedName;

public class ProblemAutocorrectArgs extends ProblemInfo {

    @SerializedName("previousAttemptInfo")
    private ProblemAutocorrectPreviousAttemptInfo previousAttemptInfo;

    public ProblemAutocorrectArgs(ProblemInfo problemInfo,
            ProblemAutocorrectPreviousAttemptInfo previousAttemptInfo) {

        // Copies the six values out of problemInfo rather than keeping a reference to it. Later
        // setter calls on problemInfo therefore don't reach this object.
        super(problemInfo.getMessage(),
                problemInfo.getFilePath(),
                problemInfo.getStartLine(),
                problemInfo.getEndLine(),
                problemInfo.getSurroundingCode(),
                problemInfo.getSeverity());

        this.previousAttemptInfo = previousAttemptInfo;
    }

    /**
     * Leaves every inherited field at its default, null or 0.
     */
    public ProblemAutocorrectArgs(ProblemAutocorrectPreviousAttemptInfo previousAttemptInfo) {
        this.previousAttemptInfo = previousAttemptInfo;
    }

}
