/*
 * Records an autocorrect failure for a hit with its reason and extra text; a null for either text
 * becomes an empty string, so both getters return non-null values.
 */
package ro.evvono.vlogdt.linter;

public class ErrorInfo {

	private HitInfo hit;
	private String reason;
	private String additionalInformation;

	public ErrorInfo(HitInfo hit, String reason, String additionalInformation) {
		this.hit = hit;
		this.reason = reason != null ? reason : "";
		this.additionalInformation = additionalInformation != null ? additionalInformation : "";
	}

	public HitInfo getHit() {
		return hit;
	}

	public String getReason() {
		return reason;
	}

	public String getAdditionalInformation() {
		return additionalInformation;
	}
}
