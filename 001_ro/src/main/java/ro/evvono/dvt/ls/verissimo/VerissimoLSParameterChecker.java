package ro.evvono.dvt.ls.verissimo;

import java.io.File;

import org.eclipse.lsp4j.MessageType;

import ro.evvono.dvt.ls.LClient;
import ro.evvono.dvt.ls.extendedDataTypes.VerissimoSessionParams;

/**
 * Class used to check if all linting parameters are valid files (exists and are not null) 
 */
public enum VerissimoLSParameterChecker {
	INSTANCE;
	
	/**
	 * Check if linting parameters are valid files (exists and are not null).
	 * Stops at the first invalid parameter.
	 * 
	 * @param params the parameters that should be checked
	 * @param reportErrors true if the check should display message in IDE, false otherwise.
	 * @return true if all parameters are ok, false otherwise.
	 */
	public boolean check(VerissimoSessionParams params, boolean reportErrors) {
		// Short-circuit evaluation stops at the first failing check, so at most one error popup is
		// shown per call.
		if (checkRuleset(params, reportErrors) && checkWaivers(params, reportErrors)
				&& checkBaselineReport(params, reportErrors) && checkHtmlReportLocation(params, reportErrors)) {
			return true;
		}
		return false;
	}

	/**
	 * Check ruleset.
	 * 
	 * @param params the params from which to get the ruleset.
	 * @param reportErrors true if the check should display message in IDE, false otherwise.
	 * @return true if the ruleset is ok, false otherwise.
	 */
	private boolean checkRuleset(VerissimoSessionParams params, boolean reportErrors) {
		// Predefined rulesets are names rather than files, so they skip the existence check.
		if (VerissimoLSUtils.INSTANCE.isRulesetPredefined(params.getRuleset())) {
			return true;
		}
		// This expects a path already resolved to absolute form; a relative path would be checked
		// against the process working directory.
		boolean result = new File(params.getRuleset()).exists();
		if (result == false && reportErrors) {
			LClient.INSTANCE.showPopupMessage(MessageType.Error, "Lint Configuration Error: Ruleset " + params.getRuleset() + " does not exist!");
		}
		return result;
	}

	/**
	 * Check waivers.
	 * 
	 * @param params the params from which to get waivers.
	 * @param reportErrors true if the check should display message in IDE, false otherwise.
	 * @return true if waivers are ok, false otherwise.
	 */
	private boolean checkWaivers(VerissimoSessionParams params, boolean reportErrors) {
		String waiverPath = params.getWaivers();
		// Default waivers are accepted without checking that the file exists.
		if (VerissimoLSUtils.INSTANCE.isDefaultWaivers(waiverPath)) {
			return true;
		}
		boolean result = new File(waiverPath).exists();
		if (result == false && reportErrors) {
			LClient.INSTANCE.showPopupMessage(MessageType.Error, "Lint Configuration Error: Waivers file " + waiverPath + " does not exist!");
		}
		return result;
	}

	/**
	 * Check baseline report.
	 * 
	 * @param params the params from which to get baseline report.
	 * @param reportErrors true if the check should display message in IDE, false otherwise.
	 * @return true if baseline report is ok, false otherwise.
	 */
	private boolean checkBaselineReport(VerissimoSessionParams params, boolean reportErrors) {
		String baseline = params.getBaselineHTMLReport();
		// The baseline report is optional, so its absence is valid.
		if (baseline == null) {
			return true;
		}
		boolean result = new File(baseline).exists();
		if (result == false && reportErrors) {
			LClient.INSTANCE.showPopupMessage(MessageType.Error,
					"Lint Configuration Error: Baseline report " + baseline + " does not exist!");
		}
		return result;
	}

	/**
	 * Check HTML report location.
	 * 
	 * @param params the params from which to get the location
	 * @param reportErrors true if the check should display message in IDE, false otherwise.
	 * @return true if the location is ok, false otherwise.
	 */
	private boolean checkHtmlReportLocation(VerissimoSessionParams params, boolean reportErrors) {
		// The location only matters when HTML reporting is on; a null flag would fail here, so
		// defaults must be applied first.
		if (!params.getAutoExportHTMLReport()) {
			return true;
		}
		String htmlReportLocation = params.getHtmlReportLocation();
		// Unlike the baseline, an enabled HTML report requires a location.
		if (htmlReportLocation == null) {
			if (reportErrors) {
				LClient.INSTANCE.showPopupMessage(MessageType.Error, "Lint Configuration Error: htmlReportLocation is not specified!");
			}
			return false;
		}
		boolean result = new File(htmlReportLocation).exists();
		if (!result && reportErrors) {
			LClient.INSTANCE.showPopupMessage(MessageType.Error,
					"Lint Configuration Error: HTML report location " + htmlReportLocation + " does not exist!");
		}
		return result;
	}

}
