/*
 * Adds a per-file hit limit, set by maxHitsPerFile where -1 means no limit, which subclasses test
 * with their running count of hits in the current file.
 */
package ro.evvono.vlogdt.linter.svtb;

import ro.evvono.dvt.startup.core.DVTStartupConstants;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameter;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterRequired;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterType;

public abstract class AbstractMaxHitsPerFileCheck extends AbstractFormattingDisabledCheck {

	@CheckParameter(name = "maxHitsPerFile", type = CheckParameterType.INTEGER, description = "The maximum number of failures to report per file.", required = CheckParameterRequired.OPTIONAL, defaultValue = "-1")
	protected int maxHitsPerFile;

	private boolean unlimitedHits = supportsAutofix();

	protected AbstractMaxHitsPerFileCheck(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}

	protected boolean isHitLimitReached(int currentFileHits) {
		if (project.isInBatchMode() && !DVTStartupConstants.buildRunning.get()) {
			// In batch mode outside a running build the flag is ANDed with isAutoCorrectEnabled on
			// each call, so once it turns false it stays false for this instance.
			unlimitedHits &= isAutoCorrectEnabled();
		}
		// With maxHitsPerFile 3, counts 0 to 2 give false and 3 gives true.
		if (unlimitedHits || maxHitsPerFile == -1 || currentFileHits < maxHitsPerFile) {
			return false;
		}

		return true;
	}

	protected boolean isHitLimitExceeded(int currentFileHits) {
		// Same limit test as isHitLimitReached but without the unlimitedHits override.
		if (maxHitsPerFile == -1 || currentFileHits < maxHitsPerFile) {
			return false;
		}

		return true;
	}

}
