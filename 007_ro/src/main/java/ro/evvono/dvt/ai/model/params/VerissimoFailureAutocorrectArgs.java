/*
 * Gathers a list of failures, the check they belong to, additional information and a list of
 * earlier attempt records. All four fields are private, set once by the constructor and read
 * through getters whose names differ from the JSON keys. For example, getVerissimoFailures returns
 * the list that is serialized as failuresInfo.
 */
package ro.evvono.dvt.ai.model.params;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import ro.evvono.dvt.ai.model.ProblemAutocorrectPreviousAttemptInfo;
import ro.evvono.dvt.ai.model.VerissimoCheckInfo;
import ro.evvono.dvt.ai.model.VerissimoFailureAdditionalInformation;
import ro.evvono.dvt.ai.model.VerissimoFailureInfo;

public class VerissimoFailureAutocorrectArgs {
	
	@SerializedName("failuresInfo")
	private List<VerissimoFailureInfo> failuresInfo;
	
	@SerializedName("checkInfo")
	private VerissimoCheckInfo checkInfo;
	
	@SerializedName("additionalInformation")
	private VerissimoFailureAdditionalInformation additionalInformation;
	
	@SerializedName("previousAttemptInfos")
	private List<ProblemAutocorrectPreviousAttemptInfo> previousAttemptInfos;
	
	/**
	 * Stores both lists by reference, so changes the caller makes to them after construction are
	 * visible through the getters.
	 */
	public VerissimoFailureAutocorrectArgs(List<VerissimoFailureInfo> verissimoFailures, VerissimoCheckInfo verissimoCheck, VerissimoFailureAdditionalInformation additionalInformation, List<ProblemAutocorrectPreviousAttemptInfo> previousAttemptInfos) {
		this.failuresInfo = verissimoFailures;
		this.checkInfo = verissimoCheck;		
		this.additionalInformation = additionalInformation;
		this.previousAttemptInfos = previousAttemptInfos;
	}	
	
	public List<VerissimoFailureInfo> getVerissimoFailures() {
		return failuresInfo;
	}

	public VerissimoCheckInfo getVerissimoCheck() {
		return checkInfo;
	}
	
	public VerissimoFailureAdditionalInformation getAdditionalInformation() {
		return additionalInformation;
	}	
	
	public List<ProblemAutocorrectPreviousAttemptInfo> getPreviousAttemptInfos(){
		return previousAttemptInfos;
	}
}
