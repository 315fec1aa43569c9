/*
 * Read-only record pairing a hit with a reason and extra information text. Values are set once by
 * the constructor with no null checks.
 */
package ro.evvono.vlogdt.linter.report.model;

public class RError {
	
	private RHit rHit;
	private String reason;
	private String additionalInformation;
	
	public RError(RHit rHit, String reason, String additionalInformation) {
		this.rHit = rHit;
		this.reason = reason;
		this.additionalInformation = additionalInformation;
	}

	public RHit getHit() {
		return rHit;
	}

	public String getReason() {
		return reason;
	}

	public String getAdditionalInformation() {
		return additionalInformation;
	}
}
