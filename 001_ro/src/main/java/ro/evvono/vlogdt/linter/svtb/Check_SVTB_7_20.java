/*
 * Reports simple assignments whose left-hand side resolves to a static-storage class field when
 * the assignment sits inside a non-static function. runCheck hands one visitor to the project's
 * hid traversal. For each operator, the visitor runs a chain of early exits before testing the
 * target field: not a simple assignment, waived path, no scope, no enclosing function, static
 * function, optional constructor exemption, optional access-kind exemption, struct type. Two
 * boolean parameters widen what is allowed.
 */
package ro.evvono.vlogdt.linter.svtb;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.HidAccess;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorVisitor;
import ro.evvono.dvt.model.reflection.semantic.extension.HidQualifierCache;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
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
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfStruct;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidAccess;

@CheckVersion("3.5.36")
@CheckID("SVTB.7.20")
@CheckName("SVTB.7.20")
@CheckLabel(labels = { RuleLabel.CLASS, RuleLabel.METHOD, 
		RuleLabel.VERIFICATION })
@CheckTitle("Do not write to static class variables from non-static methods")
@CheckDescription("This is tricky to get correct if multiple instances are being manipulated, and generally bad practice.\n"
		+ "If necessary, writing to a static class variable is allowed when the static way of access is being used.\n"
		+ "\n"
		+ "Example:\n"
		+ "   class a;\n"
		+ "      static int x;\n"
		+ "\n"
		+ "      function void foo();\n"
		+ "         x = 1; // not allowed\n"
		+ "         a::x = 1; // allowed when 'allowWriteUsingStaticSyntax' is true\n"
		+ "      endfunction\n"
		+ "\n"
		+ "      function new();\n"
		+ "         x = 1; // allowed when 'allowWriteInConstructor' is true\n"
		+ "      endfunction\n"
		+ "   endclass\n"
		+ "\n"
		+ "Check supports pre-waiving.")
public class Check_SVTB_7_20 extends OVMComplianceCheck {

	// Defaults to false, so constructors are checked like any other non-static method unless this
	// is enabled.
	@CheckParameter(
			name = "allowWriteInConstructor",
			description = "When true, writing to static class variables is allowed in constructors.",
			type = CheckParameterType.BOOLEAN,
			required = CheckParameterRequired.OPTIONAL,
			defaultValue = "false")
	private boolean allowWriteInConstructor;

	// Defaults to true; while set, assignments whose parent access has kind 2 are not reported.
	@CheckParameter(
			name = "allowWriteUsingStaticAccess",
			description = "When true, writing to static class variables using the static way of access is allowed.",
			type = CheckParameterType.BOOLEAN,
			required = CheckParameterRequired.OPTIONAL,
			defaultValue = "true")
	private boolean allowWriteUsingStaticAccess;


	public Check_SVTB_7_20(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}

	@Override
	public void runCheck() {
		project.getRfProject().visitHidObject(null, staticWriteVisitor);
	}

	// Built as an instance field, so it exists before runCheck uses it; visit returns true on
	// every path, including after a hit.
	private final HidOperatorVisitor staticWriteVisitor = new HidOperatorVisitor(null, false) {

		@Override
		public boolean visit(HidOperator operator) { // looking for <a-static-variable> = <something>

			// Only operators carrying one of the simple-assign qualifiers go on; all others are
			// passed over.
			if(!operator.hasOccurrence(HidQualifierCache.ALL_SIMPLE_ASSIGN_QUALIFIERS)) {
				return true;
			}
			if(isPathExcluded(parserPath)) {
				return true;
			}
			if(scope == null) {
				return true;
			}

			// inside a function?
			RfFunction enclosingScope = scope.getEnclosingScope(RfFunction.class);

			if(enclosingScope == null) {
				return true;
			}

			checkTimeout();

			// Static functions may write static fields, so they end the check here.
			if(enclosingScope.isObjectStatic()) {
				return true;
			}

			// are writes in constructors allowed?
			if(allowWriteInConstructor && enclosingScope.isConstructor()) {
				return true;
			}

			HidOperator operator2 = operator;
			// When the left-hand value is an RfHidAccess, its parent hid is used instead, and the
			// field and parent access are read from that hid.
			IHidObject hid = operator2.getLHValue();

			if(hid instanceof RfHidAccess) {
				hid = ((RfHidAccess) hid).getParentHid();
			}
			if(!(hid instanceof RfHid)) {
				return true;
			}

			HidAccess access = ((RfHid) hid).getParentAccess();

			// ignore if allowed to use static syntax (::) to access static
			// variables
			if(allowWriteUsingStaticAccess && (access != null) && access.getAccessKind() == 2) {
				return true;
			}

			IRfNamedElement element = ((RfHid) hid).getElement();

			// ignore structures
			if(access != null && access.getAssociatedType() instanceof RfStruct) {
				return true;
			}

			// is field?
			if(element instanceof RfField && ((RfField) element).isStorageStatic() && element.getEnclosingScope() instanceof RfClass) {
				// Hits are placed on the operator's simple-assign qualifiers and name both the
				// field and the enclosing method.
				addHits(parserPath, operator2, HidQualifierCache.ALL_SIMPLE_ASSIGN_QUALIFIERS,
						"Static class variable '" + ((RfNamedElement) element).getName() + "' is assigned in non-static method"
								+ " '" + ((RfNamedElement) enclosingScope).getName() + "()'!");
			}
			return true;
		}
	};

	// Waivers are tested per operator because the visitor walks the whole project rather than one
	// file at a time.
	private boolean isPathExcluded(ParserPath parserPath) {

		return project.getProjectWaivers().isPathWaived(parserPath, this);
	}
}
