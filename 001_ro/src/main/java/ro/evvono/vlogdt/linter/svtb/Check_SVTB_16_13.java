/*
 * Reports fields whose type, after resolving type aliases, is an array of a covergroup declared
 * inside a class. runCheck passes an anonymous IRfNamedElementVisitor to the whole RfProject.
 * visit ignores every element that is not a field, unwraps the field's type, and reports the field
 * when the element type of the array is such a covergroup.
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
import ro.evvono.vlogdt.linter.utils.LintUtils;
import ro.evvono.vlogdt.model.reflection.IRfNamedElementVisitor;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfCovergroup;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfListType;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfTypeAlias;

@CheckVersion("20.1.27")
@CheckID("SVTB.16.13")
@CheckName("SVTB.16.13")
@CheckLabel(labels = { RuleLabel.FUNCTIONAL_COVERAGE, RuleLabel.COVERGROUP, RuleLabel.ARRAY, RuleLabel.VERIFICATION })
@CheckTitle("Do not declare embedded covergroup arrays")
@CheckDescription("Do not declare embedded covergroup arrays.\n" + 
		"Example:\n" + 
		"class T;\n" + 
		"covergroup covergroup_name @ covergroup_event;\n" + 
		"endgroup\n" + 
		"\n" + 
		"function foo();\n" + 
		"	covergroup_name cg[4]; // not allowed\n" + 
		"endfunction\n" + 
		"endclass")
public class Check_SVTB_16_13 extends OVMComplianceCheck {

	public Check_SVTB_16_13(OVMProject ovmProject, OVMComplianceCategory ovmComplianceCategory) {
		super(ovmProject, ovmComplianceCategory);
	}

	
	@Override
	public void runCheck() {
		IRfNamedElementVisitor visitor = new IRfNamedElementVisitor() {
			@Override
			public boolean visit(RfNamedElement namedElement) {
				if (! (namedElement instanceof RfField))
					return true;
				RfField field = (RfField)namedElement;
				// Type parameters are dropped before any type resolution takes place.
				if (field.isTypeParameter())
					return true; // not indicated
				checkTimeout();
				IRfNamedElement type = field.getAssociatedType();
				// type may be type alias; resolve down the chain to avoid non-resolved type aliases
				while (type instanceof RfTypeAlias)	{
					type = ((RfTypeAlias) type).getAssociatedType();
				}
				if (!(type instanceof RfListType))
					return true;
				// Only one list level is unwrapped, and its element type is tested as it stands,
				// with no alias resolution.
				if (!(((RfListType)type).getAssociatedType() instanceof RfCovergroup))
					return true;
				type = ((RfListType)type).getAssociatedType();
				// A covergroup whose enclosing scope is not a class, such as one declared outside
				// any class, is not reported.
				if (!(((RfCovergroup)type).getEnclosingScope() instanceof RfClass))
					return true;
				// The hit is placed on the field and gives the full name of the covergroup.
				addHit(namedElement, "Array of type " + ((RfNamedElement)type).getFullName() + " declared!");
				return true;
			}
		};
		project.getRfProject().accept(visitor);
	}
	
}
