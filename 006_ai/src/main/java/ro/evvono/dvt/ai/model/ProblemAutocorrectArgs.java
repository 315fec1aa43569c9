/*
 * Carries a problem description plus the outcome of an earlier autocorrect attempt. Gson writes
 * the inherited problem fields and the attempt under the key previousAttemptInfo.
 */
package ro.evvono.dvt.ai.model;

import com.google.gson.annotations.SerializedName;

public class ProblemAutocorrectArgs extends ProblemInfo {
	@SerializedName("previousAttemptInfo")
	private ProblemAutocorrectPreviousAttemptInfo previousAttemptInfo;
	
	public ProblemAutocorrectArgs(
		ProblemInfo problemInfo,
		ProblemAutocorrectPreviousAttemptInfo previousAttemptInfo
	){
		// Copies each field out of the given problem through its getters, so a null problemInfo
		// throws before the attempt is stored.
		super(
				problemInfo.getMessage(),
				problemInfo.getFilePath(),
				problemInfo.getStartLine(),
				problemInfo.getEndLine(),
				problemInfo.getSurroundingCode(),
				problemInfo.getSeverity()
				);
		this.previousAttemptInfo = previousAttemptInfo; 
	}
	
	/**
	 * Implicitly calls the superclass no-argument constructor, so the problem fields hold whatever
	 * that constructor leaves.
	 */
	public ProblemAutocorrectArgs(
			ProblemAutocorrectPreviousAttemptInfo previousAttemptInfo
	) {
		this.previousAttemptInfo = previousAttemptInfo;
	}


}
