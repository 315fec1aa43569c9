/*
 * Reports modules, programs, interfaces, checkers, packages, primitives and configurations whose
 * default net type is not none, stopping after maxNofHits hits. runCheck resets hitCount and walks
 * the whole reflection model with one visitor that skips waived files. Each remaining element can
 * log its default net type when the VERISSIMO_DEBUG_SVTB_5_1_2 environment variable is true.
 * hitCount is the only state kept between visits.
 */
package ro.evvono.vlogdt.linter.svtb;

import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMComplianceCheck;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.base.annotations.CheckDescription;
import ro.evvono.vlogdt.linter.base.annotations.CheckID;
import ro.evvono.vlogdt.linter.base.annotations.CheckLabel;
import ro.evvono.vlogdt.linter.base.annotations.CheckName;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameter;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterRequired;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterType;
import ro.evvono.vlogdt.linter.base.annotations.CheckTitle;
import ro.evvono.vlogdt.linter.base.annotations.CheckVersion;
import ro.evvono.vlogdt.linter.base.annotations.RuleLabel;
import ro.evvono.vlogdt.linter.utils.LintUtils;
import ro.evvono.vlogdt.model.reflection.IRfNamedElementVisitor;
import ro.evvono.vlogdt.model.reflection.RfChecker;
import ro.evvono.vlogdt.model.reflection.RfConfiguration;
import ro.evvono.vlogdt.model.reflection.RfFileDef;
import ro.evvono.vlogdt.model.reflection.RfInterface;
import ro.evvono.vlogdt.model.reflection.RfModule;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfPackage;
import ro.evvono.vlogdt.model.reflection.RfPrimitive;
import ro.evvono.vlogdt.model.reflection.RfProgram;

/**
 * This check is checking that all design elements (Module/Program/Interface/Checker/Package/Primitive/Config)
 * use the default net type <i>none</i>.<br />
 * 
 * To deal with big legacy TBs that do not have the <i>`<b>default_nettype</b></i> directive declared yet, there is a
 * limit to number of hits.<br />
 */

@CheckVersion("16.1.30")
@CheckID("SVTB.5.1.2")
@CheckName("SVTB.5.1.2")
@CheckLabel(labels = { RuleLabel.SINGULAR_DATA_TYPE, RuleLabel.DIRECTIVE, RuleLabel.DESIGN })
@CheckTitle("Use `default_nettype none to force explicitly declared nets")
@CheckDescription("It check that `default_nettype none is applied to all design elements (module , program , interface, checker, package, primitive, config).\n" +
		"\n" +
		"Check supports pre-waiving.")
public class Check_SVTB_5_1_2 extends OVMComplianceCheck {
	
	/**
	 * The maximum number of hits that will be raised for this check.
	 */
	@CheckParameter(name = "maxNofHits", type = CheckParameterType.INTEGER, required = CheckParameterRequired.OPTIONAL,
			defaultValue = "10", description = "Maximum number of hits to be reported. This is used to limit the number of hits " +
					"when no `default_nettype none is specified."
	)
	private int maxNofHits;
	/**
	 * The current number of hits for this check. Always initialize to 0 at the beginning of the check.
	 */
	private int hitCount;

	public Check_SVTB_5_1_2(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}

	@Override
	public void runCheck() {
		// Without this reset a second run would start from the previous count and could report
		// nothing.
		hitCount = 0;
		IRfNamedElementVisitor visitor = element -> {
			checkTimeout();
			// An element whose file is null is not excluded; see isExcludedFile.
			if (isExcludedFile(element.getFile())) {
				return true;
			}
			// The variable is read on every visited element, and logging covers all non-waived
			// elements, not only those that get hits.
			String debug = System.getenv("VERISSIMO_DEBUG_SVTB_5_1_2");
			if (debug != null && debug.equalsIgnoreCase("true")) {
				DVTLogger.INSTANCE.logDebug(LintUtils.describeElementKind(element) + ": '" +
						element.getName() +
						"' has default nettype: " + element.getDefaultNetType(element));
			}
			// The limit is tested first: with maxNofHits 10, hits are raised while hitCount is 0
			// through 9, and the eleventh qualifying element fails 10 > 10. A limit of 0 or below
			// gives no hits. Predefined and OVM elements are never flagged, and the walk goes on
			// after the limit with only reporting stopped.
			if (maxNofHits > hitCount && (
					element instanceof RfModule || element instanceof RfProgram ||
							element instanceof RfInterface || element instanceof RfChecker ||
							element instanceof RfPackage || element instanceof RfPrimitive ||
							element instanceof RfConfiguration) &&
					!element.isPredefined() &&
					!project.isOVMElement(element) &&
					!element.getDefaultNetType(element).equals("none")) {

				addHit(element, "Default nettype for "
						+ LintUtils.describeElementKind(element) + " '" + element.getName()
						+ "' must be none!");

				// The logged number is zero-based because the count is raised only after this
				// line.
				if (debug != null && debug.equalsIgnoreCase("true")) {
					DVTLogger.INSTANCE.logDebug("Hit no: " + hitCount +
							" on " + LintUtils.describeElementKind(element) +
							": '" + element.getName() + "'");
				}
				++hitCount;
			}
			return true;
		};

		project.getRfProject().accept(visitor);
	}

	// A null file returns false, so the element is still checked rather than skipped.
	private boolean isExcludedFile(RfFileDef rfFile) {
		if (rfFile == null) {
			return false;
		}
		return project.getProjectWaivers().isPathWaived(rfFile.getParserPath(), this);
	}
}
