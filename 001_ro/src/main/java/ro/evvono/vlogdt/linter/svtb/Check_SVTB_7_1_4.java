/*
 * Configures the shared member-implementation check for constraints and functions, leaving the
 * traversal and reporting to AbstractMemberExternImplementationCheck. onElement names the element
 * kinds it applies to. getMaxImplementationLines gives the line limit for a definition, taken from
 * the inherited methodMaxNofLines and constraintMaxNofLines fields. The check's autofix is named
 * in the CheckAutofix annotation.
 */
package ro.evvono.vlogdt.linter.svtb;

import java.util.HashSet;
import java.util.Set;

import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.autofixes.fixes.Autofix_SVTB_7_1_4;
import ro.evvono.vlogdt.linter.base.annotations.CheckAutofix;
import ro.evvono.vlogdt.linter.base.annotations.CheckDescription;
import ro.evvono.vlogdt.linter.base.annotations.CheckID;
import ro.evvono.vlogdt.linter.base.annotations.CheckLabel;
import ro.evvono.vlogdt.linter.base.annotations.CheckName;
import ro.evvono.vlogdt.linter.base.annotations.CheckTitle;
import ro.evvono.vlogdt.linter.base.annotations.CheckVersion;
import ro.evvono.vlogdt.linter.base.annotations.RuleLabel;
import ro.evvono.vlogdt.model.reflection.RfConstraint;
import ro.evvono.vlogdt.model.reflection.RfConstraintDef;
import ro.evvono.vlogdt.model.reflection.RfDefElement;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfFunctionDef;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;

/**
 * See check documentation at {@link CheckDescription} Check supports
 * auto-correction
 */
@CheckVersion(value = "3.1")
@CheckID(value = "SVTB.7.1.4")
@CheckName(value = "SVTB.7.1.4")
@CheckLabel(labels = {RuleLabel.CLASS, RuleLabel.METHOD, RuleLabel.CONSTRAINT, RuleLabel.EXTERN, RuleLabel.VERIFICATION })
@CheckTitle(value = "Define method and constraint implementation external to the class")
@CheckDescription(value = "Defining the method and constraint implementation outside the body of the class "
		+ "declaration allows a user of said class to quickly view the class "
		+ "interface (the class API).\n"
		+ "Exception: methods implemented in a single line can be implemented in the class body.\n" +
		"\n" +
		"Check supports auto-correcting.")
@CheckAutofix(value = Autofix_SVTB_7_1_4.class)
public class Check_SVTB_7_1_4 extends AbstractMemberExternImplementationCheck {


	/**
	 * Constructor
	 *
	 * @param project
	 * @param category
	 */
	public Check_SVTB_7_1_4(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}

	@Override
	protected Set<Class<? extends RfNamedElement>> onElement() {
		// A new set is built on each call, and only constraints and functions are listed.
		Set<Class<? extends RfNamedElement>> set = new HashSet<>();
		set.add(RfConstraint.class);
		set.add(RfFunction.class);
		return set;
	}

	@Override
	protected int getMaxImplementationLines(RfDefElement element) {
		// Any definition that is neither a function nor a constraint definition gets
		// Integer.MAX_VALUE, which no line count exceeds.
		int maxNrOfLines = Integer.MAX_VALUE;

		// Function definitions use the inherited method limit, and constraint definitions use the
		// constraint limit.
		if (element instanceof RfFunctionDef) {
			maxNrOfLines = methodMaxNofLines;
		} else if (element instanceof RfConstraintDef) {
			maxNrOfLines = constraintMaxNofLines;
		}

		return maxNrOfLines;
	}
}
