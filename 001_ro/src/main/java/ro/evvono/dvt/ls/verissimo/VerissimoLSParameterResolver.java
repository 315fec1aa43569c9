package ro.evvono.dvt.ls.verissimo;

import java.io.File;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.eclipse.lsp4j.MessageType;

import ro.evvono.dvt.ls.LClient;
import ro.evvono.dvt.ls.LSManager;
import ro.evvono.dvt.ls.extendedDataTypes.VerissimoSessionParams;
import ro.evvono.dvt.utils.DVTUtilsCommon;
import ro.evvono.vlogdt.linter.utils.LintUtils;

/**
 * Utility class used to verify if a linting params have correct data and to resolve relative paths (e.g. waivers, baseline).
 */
public enum VerissimoLSParameterResolver {
	INSTANCE;
	
	/**
	 * Verify if a linting params have correct data and resolve relative paths for any linting file.
	 * 
	 * @param params the parameters that should be resolved.
	 * @return the resolved parameters or null if any error occurs.
	 */
	public VerissimoSessionParams resolve(VerissimoSessionParams params) {
		// Defaults must come first: the waivers default is resolved next, and the HTML report flag
		// must be non-null before it is read later.
		applyDefaults(params);
		// Steps run in order and stop at the first failure, so later paths stay unresolved when an
		// earlier one fails.
		if (!resolveWaivers(params)) {
			return null;
		}
		if (!resolveRuleset(params)) {
			return null;
		}
		if (!resolveBaselineReport(params)) {
			return null;
		}
		if (!resolveHtmlReportLocation(params)) {
			return null;
		}
		return params;
	}

	/**
	 * Apply defaults for optional parameters (e.g. waivers).
	 * 
	 * @param params the params for which defaults will be applied.
	 */
	private void applyDefaults(VerissimoSessionParams params) {
		if (params.getWaivers() == null) {
			// if waivers are not specified, use default waivers
			params.setWaivers(VerissimoLSUtils.INSTANCE.getDefaultVerissimoWaiversPath());
		}
		if (params.getDvtSessionEnabled() == null) {
			// if dvtSessionEnabled is not specified, enable it by default
			params.setDvtSessionEnabled(true);
		}
		if (params.getAutoExportHTMLReport() == null) {
			// if htmlReportEnabled is not specified, disable it by default
			params.setAutoExportHTMLReport(Boolean.valueOf(false));
		}
		if (params.getDisplayDefaultWaivers() == null) {
			// if displayDefaultWaivers is not specified, disable it by default
			params.setDisplayDefaultWaivers(Boolean.valueOf(false));
		}
	}

	/**
	 * Resolve the HTML report location from the resolved parameters.
	 * 
	 * @param params the params from where to get the HTML report location
	 * @return true if the HTML report location is resolved, false otherwise.
	 */
	private boolean resolveHtmlReportLocation(VerissimoSessionParams params) {
		// A missing location is left for the checker to report rather than failing here.
		if (params.getAutoExportHTMLReport() && params.getHtmlReportLocation() != null) {
			String htmlReportLocation = resolve(params.getHtmlReportLocation(), "htmlReportLocation");
			if (htmlReportLocation == null) {
				return false;
			}
			params.setHtmlReportLocation(htmlReportLocation);
			return true;
		}
		return true;
	}

	/**
	 * Resolve the baseline report from the resolved parameters.
	 * 
	 * @param params the params from where to get the baseline report
	 * @return true if the baseline report is resolved, false otherwise.
	 */
	private boolean resolveBaselineReport(VerissimoSessionParams params) {
		if (params.getBaselineHTMLReport() == null) {
			return true;
		}
		String baseline = resolve(params.getBaselineHTMLReport(), "baselineHTMLReport");
		if (baseline == null) {
			return false;
		}
		params.setBaselineHTMLReport(baseline);
		return true;
	}

	/**
	 * Resolve the waivers from the resolved parameters.
	 * 
	 * @param params the params from where to get the waivers
	 * @return true if waivers are resolved, false otherwise.
	 */
	private boolean resolveWaivers(VerissimoSessionParams params) {
		// Waivers are never null here, because applyDefaults fills them in beforehand.
		String waivers = resolve(params.getWaivers(), "waivers");
		if (waivers == null) {
			return false;
		}
		params.setWaivers(waivers);
		return true;
	}

	/**
	 * Resolve the ruleset from the resolved parameters.
	 * 
	 * @param params the params from where to get the ruleset
	 * @return true if ruleset is resolved, false otherwise.
	 */
	private boolean resolveRuleset(VerissimoSessionParams params) {
		// Predefined ruleset names are kept as they are, since resolving them as paths would turn
		// them into file paths.
		if (VerissimoLSUtils.INSTANCE.isRulesetPredefined(params.getRuleset())) {
			return true;
		}
		String ruleset = resolve(params.getRuleset(), "ruleset");
		if (ruleset == null) {
			return false;
		}
		params.setRuleset(ruleset);
		return true;
	}

	/**
	 * Resolve path(replace environment variable and resolve relative paths).
	 * 
	 * @param path the path to resolve.
	 * @param propertyName the name of the property for which the path is resolved (used for error messages).
	 * @return the resolved path or null if any error occurs.
	 */
	public String resolve(String path, String propertyName) {
		// Environment variables are expanded before relative-path handling, so a variable may
		// expand to either an absolute or a relative path.
		return resolvePath(resolveEnv(path, propertyName));
	}

	/**
	 * Resolve environment variable in a path.
	 * 
	 * @param path the path to resolve.
	 * @param propertyName the name of the property for which the path is resolved (used for error messages).
	 * @return the resolved path or null if any error occurs.
	 */
	public String resolveEnv(String path, String propertyName) {
		if (path == null) {
			return null;
		}
		
		// With RETURN_NULL an unknown variable makes the whole path null instead of being left in
		// place, which the caller treats as failure.
		String replaced = LintUtils.replaceSystemVariables(LSManager.INSTANCE.getIProject(), path,
				DVTUtilsCommon.ReplaceSysvarsPolicy.RETURN_NULL);
		if (replaced == null) {
			LClient.INSTANCE.showPopupMessage(MessageType.Error,
					"Lint Configuration Error: environment varible not found for property '" + propertyName + "'!");
		}
		return replaced;
	}

	/**
	 * Resolve a relative (or absolute) path using the root of session folder (.dvt) as reference.
	 * Path is not modified if is absolute
	 * 
	 * @param path the path that should be resolve.
	 * @return the resolve path.
	 */
	public String resolvePath(String path) {
		if (path == null) {
			return null;
		}
		File file = new File(path);
		if (file.isAbsolute()) {
			return file.toString();
		} else {
			Path p = file.toPath();
			// Relative paths are anchored at the .dvt folder under the workspace root and
			// normalized; for example "../w.xml" with root /proj becomes /proj/w.xml.
			return Paths.get(LSManager.INSTANCE.getRootPath(), ".dvt").resolve(p).normalize().toFile().toString();
		}
	}

}
