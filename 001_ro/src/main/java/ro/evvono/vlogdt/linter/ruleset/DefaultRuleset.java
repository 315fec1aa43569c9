/*
 * Loads the built-in ruleset categories for a project from a bundled ruleset resource. Both public
 * methods go through parseRuleset, which picks a resource URL from the ruleset kind and the
 * project's library kind, parses it and returns its categories; one returns them, the other parses
 * into a model the caller passes in.
 */
package ro.evvono.vlogdt.linter.ruleset;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.xml.sax.SAXParseException;

import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.XMLException;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.dvt.utils.Utils;
import ro.evvono.vlogdt.linter.utils.OVMUtils;

public class DefaultRuleset {

	/**
	 * Returns an empty list in headless mode without parsing anything; otherwise returns the
	 * categories of the project's configured ruleset kind.
	 */
	public static List<RulesetCategoryModel> loadDefaultRules(OVMProject project) {
		List<RulesetCategoryModel> default_checks = new ArrayList<RulesetCategoryModel>();
		RulesetKind defaultRuleset = project.getConfiguration().getRulesetKind();

		if (!Utils.isHeadless()) {
			default_checks = parseRuleset(defaultRuleset, project, null);
		}

		return default_checks;
	}

	/**
	 * Ignores the configured kind and fills the given model from the full built-in ruleset for the
	 * project's methodology; the list that parseRuleset returns is dropped.
	 */
	public static void loadDefaultRulesInto(OVMProject project,
			RulesetCategoryModel model) {
		// Methodology 2 is UVM, anything else is OVM
		final RulesetKind rulesets = project.getLibraryKind() == 2 ? RulesetKind.VERISSIMO_ALL_UVM
				: RulesetKind.VERISSIMO_ALL_OVM;

		parseRuleset(rulesets, project, model);
	}

	private static List<RulesetCategoryModel> parseRuleset(RulesetKind format, OVMProject project,
			RulesetCategoryModel model) {
		List<RulesetCategoryModel> default_checks = new ArrayList<>();

		URL fileURL;

		// A custom kind has no bundled file of its own, so it resolves to the full ruleset for the
		// project's language; library kind 2 gives the full "uvm" ruleset.
		if (format == RulesetKind.CUSTOM) {
			final String lang = project.getLibraryKind() == 2 ? "uvm"
					: "ovm";
			fileURL = OVMUtils.getRulesetURL(RulesetKind.getFullRulesetFor(lang));
		} else {
			fileURL = OVMUtils.getRulesetURL(format);
		}

		try {
			RulesetModel ruleset = RulesetXMLParser.createParser(project, fileURL,
					true).createModel(model);
			default_checks = ruleset.getCategories();
		} catch (SAXParseException ex) {
			throw new XMLException(ex, fileURL.getFile());
		} catch (XMLException ex) {
			throw ex;
		} catch (Exception xe) {
			DVTLogger.INSTANCE.logError(xe);
		}

		return default_checks;
	}

}
