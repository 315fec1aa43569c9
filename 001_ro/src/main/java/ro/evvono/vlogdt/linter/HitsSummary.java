/*
 * Counts lint hits per status, split into shown counts and hidden counts. The array constructor
 * reads both arrays at the CheckStatus ordinals of ERROR, WARNING, INFO and DISABLED. The
 * four-number constructor leaves every hidden count at zero.
 */
package ro.evvono.vlogdt.linter;

public class HitsSummary {

	private int nofErrors;
	private int nofWarnings;
	private int nofInfos;
	private int nofDisabled;

	private int hiddenErrors;
	private int hiddenWarnings;
	private int hiddenInfos;
	private int hiddenDisabled;


	public HitsSummary(int nofErrors, int nofWarnings, int nofInfos, int nofDisabled) {
		this.nofErrors = nofErrors;
		this.nofWarnings = nofWarnings;
		this.nofInfos = nofInfos;
		this.nofDisabled = nofDisabled;
	}

	/**
	 * Both arrays must reach the largest of those ordinals; LinterSummary passes arrays of length
	 * 5, with suppressed hits counted in hiddenHits.
	 */
	public HitsSummary(int[] nofHits, int[] hiddenHits) {
		this(nofHits[CheckStatus.ERROR.ordinal()], nofHits[CheckStatus.WARNING.ordinal()], nofHits[CheckStatus.INFO.ordinal()], nofHits[CheckStatus.DISABLED.ordinal()]);
		this.hiddenErrors = hiddenHits[CheckStatus.ERROR.ordinal()];
		this.hiddenWarnings = hiddenHits[CheckStatus.WARNING.ordinal()];
		this.hiddenInfos = hiddenHits[CheckStatus.INFO.ordinal()];
		this.hiddenDisabled = hiddenHits[CheckStatus.DISABLED.ordinal()];
	}

	public int getNofErrors() {
		return nofErrors;
	}

	public int getNofWarnings() {
		return nofWarnings;
	}

	public int getNofInfos() {
		return nofInfos;
	}

	public int getNofDisabled() {
		return nofDisabled;
	}


	public int getHiddenErrors() {
		return hiddenErrors;
	}

	public int getHiddenWarnings() {
		return hiddenWarnings;
	}

	public int getHiddenInfos() {
		return hiddenInfos;
	}

	public int getHiddenDisabled() {
		return hiddenDisabled;
	}

}
