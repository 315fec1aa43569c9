/*
 * Bundles one failure, the check it came from and additional information into a single object that
 * Gson writes under the keys given in the @SerializedName annotations.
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
	
	
	/**
	 * Stores the three references exactly as given, with no null checks and no copies.
	 */
	public VerissimoFailureExplainArgs(VerissimoFailureInfo verissimoFailure, VerissimoCheckInfo verissimoCheck, VerissimoFailureAdditionalInformation additionalInformation) {
		this.failureInfo = verissimoFailure;
		this.checkInfo = verissimoCheck;
		this.additionalInformation = additionalInformation;
	}
}
