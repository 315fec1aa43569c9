/*
 * Reports every function whose return type is an array, since such a value is returned by copy.
 * `runCheck` visits each element of the project and always returns true so the visit continues. It
 * ignores non-functions, functions in pre-waived files, DPI functions and `let` declarations. It
 * then unwraps an alias and adds a hit when the type is a list type with a non-empty unpacked
 * dimension.
 */
package ro.evvono.vlogdt.linter.svtb;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMComplianceCheck;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.base.annotations.CheckDescription;
import ro.evvono.vlogdt.linter.base.annotations.CheckID;
import ro.evvono.vlogdt.linter.base.annotations.CheckLabel;
import ro.evvono.vlogdt.linter.base.annotations.CheckName;
import ro.evvono.vlogdt.linter.base.annotations.CheckTitle;
import ro.evvono.vlogdt.linter.base.annotations.CheckVersion;
import ro.evvono.vlogdt.linter.base.annotations.RuleLabel;
import ro.evvono.vlogdt.model.reflection.RfFileDef;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfListType;
import ro.evvono.vlogdt.model.reflection.RfTypeAlias;

@CheckVersion("20.1.4")
@CheckID("SVTB.32.1.1")
@CheckName("SVTB.32.1.1")
@CheckLabel(labels = {
		RuleLabel.PERFORMANCE,
		RuleLabel.ARRAY,
		RuleLabel.ARGUMENT,
		RuleLabel.METHOD
})
@CheckTitle("Pass arrays by reference instead of having arrays as method return type")
@CheckDescription("This rule flags arrays which are method return types, because those arrays would be returned by value.\n" +
		"Returning by value creates a copy of the array.\n" +
		"Pass arrays by reference to avoid useless copies.\n" +
		"\n" +
		"Check supports pre-waiving.")
public class Check_SVTB_32_1_1 extends OVMComplianceCheck {
	public Check_SVTB_32_1_1(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}

	@Override
	public void runCheck() {
		project.getRfProject().accept(rfElement -> {

			if (!(rfElement instanceof RfFunction))
				return true;
			RfFunction function = (RfFunction) rfElement;
			if (isPreWaived(function.getFile()))
				return true;
			if (function.isDPI() || function.isLet())
				return true;
			// The timeout is checked only for functions that passed the cheap filters above.
			checkTimeout();

			IRfNamedElement type = function.getAssociatedType();
			if (type instanceof RfTypeAlias)
				type = ((RfTypeAlias) type).getTranslatedType();

			if (!(type instanceof RfListType))
				return true;

			// A list type without unpacked dimensions, such as a packed vector, is not reported.
			String unpackedDims = ((RfListType) type).getUnpackedDimension();

			if (unpackedDims == null || unpackedDims.isEmpty())
				return true;

			addHit(function, "Function '" + function.getFullName() + "() has array as return type!");
			return true;
		});
	}

	// A file is pre-waived when the project waivers match its parser path for this check; a
	// function with no file is never pre-waived.
	private boolean isPreWaived(RfFileDef file) {
		if (file == null)
			return false;

		return project.getProjectWaivers().isPathWaived(file.getParserPath(), this);
	}
}
