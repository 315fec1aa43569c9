/*
 * Flags calls to raise_objection or drop_objection whose description argument is missing, an empty
 * string literal, null, or a value not recognised as a string. The calls checked are methods
 * declared on the objection class or a subclass, and in UVM projects also on the phase class or a
 * subclass. runCheck resolves these library classes once, then hands an anonymous visitor to the
 * project-wide HID walk. The visitor narrows each object down to such calls and inspects the
 * argument map of every MethodCall found for it. It uses the path field, updated by the walk
 * through setParserPath, both for the waiver lookup and as the location of each hit.
 */
package ro.evvono.vlogdt.linter.standard.checks;

import java.util.List;
import java.util.Map;

import ro.evvono.dvt.model.reflection.IRfFieldElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidVisitor;
import ro.evvono.dvt.model.reflection.util.MethodCall;
import ro.evvono.dvt.model.reflection.util.MethodCallUtils;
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
import ro.evvono.vlogdt.model.reflection.DataType;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfDefElement;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidAccessArgs;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidImplicit;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidOperator;

@CheckVersion("18.1.39")
@CheckID("XVM70")
@CheckName("XVM70")
@CheckLabel(labels = {RuleLabel.OBJECTION, RuleLabel.VERIFICATION})
@CheckTitle("Always pass a string as a description argument when calling raise_objection() or drop_objection()")
@CheckDescription("Always pass a string as a description argument when calling raise_objection() or drop_objection(), this will help when debugging objections.\n"
		+ "Check all raise_objection() and drop_objection() calls on xvm_objection and xvm_phase based classes.\n\n" + "Check supports pre-waiving.")
public class CheckOVM70 extends OVMComplianceCheck {

	public CheckOVM70(OVMProject project, OVMComplianceCategory complianceCategory) {
		super(project, complianceCategory);
	}

	@Override
	public void runCheck() {
		RfClass uvmPhase = null;
		RfClass objection;
		// Library kind 2 selects the UVM names and also looks up uvm_phase; any other value looks
		// up only ovm_objection and leaves uvmPhase null, so the scope test below accepts
		// objection classes alone.
		if (project.getLibraryKind() == 2) { // UVM project
			uvmPhase = project.getRfProject().getClass("uvm_pkg::uvm_phase", true);
			objection = project.getRfProject().getClass("uvm_pkg::uvm_objection", true);
		} else {// assume OVMproject
			objection = project.getRfProject().getClass("ovm_pkg::ovm_objection", true);
		}
		// Returns before walking when the objection class cannot be resolved, even if uvm_phase
		// was found.
		if (objection == null) {
			return;
		}
		// Final copies so the anonymous visitor can capture both classes.
		final RfClass finalUVMPhase = uvmPhase;
		final RfClass finalObjection = objection;
		project.getRfProject().visitHidObject(null, new IHidVisitor<IHidObject>() {
			ParserPath path;

			@Override
			public boolean visit(IHidObject object) {
				// Every early exit returns true so the walk continues; only objects that pass all
				// filters are inspected.
				if (!(object instanceof RfHid)) {
					return true;
				}
				IRfNamedElement element = ((RfHid) object).getElement();
				if (!(element instanceof RfFunction)) {
					return true;
				}
				RfFunction function = (RfFunction) element;
				if (!function.isFunction()) {
					return true;
				}
				if (isExcluded(path)) {
					return true;
				}
				// The scope tested below is taken from the declared function, so it is the class
				// that declares the called method rather than the class of the caller.
				RfDefElement declaration = function.getDeclaration();
				if (declaration == null) {
					return true;
				}
				RfNamedElement resolved = declaration.getNamedElement();
				if (!(resolved instanceof RfFunction)) {
					return true;
				}
				RfNamedElement scope = resolved.getEnclosingScope();
				if (!(scope instanceof RfClass)) {
					return true;
				}
				// Polled only after the cheap type filters, so the timeout check runs just for
				// resolved class-member function references.
				checkTimeout();
				// Example: in a UVM project a method declared in a class derived from uvm_phase
				// passes, while a method declared in an unrelated class returns here.
				if (finalUVMPhase != null) {
					if (!scope.equals(finalUVMPhase) && !((RfClass) scope).isSubClass(finalUVMPhase) && !scope.equals(finalObjection) && !((RfClass) scope).isSubClass(finalObjection))
						return true;
				} else {
					if (!scope.equals(finalObjection) && !((RfClass) scope).isSubClass(finalObjection))
						return true;
				}

				if (!function.getName().equals("raise_objection") && !function.getName().equals("drop_objection"))
					return true;

				// is a call to raise_objection or drop_objection
				List<MethodCall> methodCalls = MethodCallUtils.getMethodCalls((RfHid) object);
				if (methodCalls == null || methodCalls.isEmpty())
					return true;
				for (MethodCall methodCall : methodCalls) {
					if (methodCall.argumentValuesMapRaw == null)
						continue;

					boolean found = false;
					// found turns true when any entry keyed by a field named description holds an
					// accepted value; entries for other parameters are ignored, so a call whose
					// map has no description entry is reported.
					for (Map.Entry entry : methodCall.argumentValuesMapRaw.entrySet()) {
						if (!(entry.getKey() instanceof RfField)) {
							continue;
						}
						if (((IRfFieldElement) entry.getKey()).getName().equals("description")) {
							IHidObject hidObject = (IHidObject) entry.getValue();

							// Example: a variable or another call expression arrives as RfHid and
							// is accepted; a literal arrives as RfHidImplicit, where an empty
							// string literal "" or null is rejected and any other literal
							// accepted.
							if (hidObject instanceof RfHid ||
									(hidObject instanceof RfHidImplicit && !((RfHidImplicit) hidObject).getName().equals("\"\"") && !((RfHidImplicit) hidObject).getName().equals("null"))) {
								found = true;
								continue;
							}

							else if (hidObject instanceof RfHidOperator && ((RfHidOperator) hidObject).isVLOGConcatenation(true)) {
								// A concatenation such as {"phase ", name} is accepted without
								// checking what its operands are.
								found = true;
								continue;
							}

							else if (hidObject instanceof RfHidAccessArgs) {
								// An access with arguments is replaced by its parent HID so that
								// the function it names can be resolved below.
								hidObject = ((RfHidAccessArgs) hidObject).getParentHid();
							}
							if (!(hidObject instanceof RfHid)) {
								continue;
							}
							IRfNamedElement rfElement = ((RfHid) hidObject).getElement();
							if (!(rfElement instanceof RfFunction)) {
								continue;
							}
							RfFunction rfFunction = (RfFunction) rfElement;
							DataType returnType = rfFunction.getDataType();
							if (returnType == null) {
								continue;
							}

							// Only a function whose declared return type is string counts; any
							// other return type leaves found unchanged.
							if ("string".equals(returnType.getType())) {
								found = true;
								continue;
							}
						}
					}
					// At most one hit per MethodCall, placed at that call's occurrence in the
					// current path.
					if (!found) {
						addHit(path, methodCall.occurrence,
								"'" + ((RfNamedElement) methodCall.method).getName() + "()' is called without passing the description argument!");
					}

				}
				return true;
			}

			@Override
			public Class<IHidObject> getType() {
				return IHidObject.class;
			}

			@Override
			public void setParserPath(ParserPath parserPath) {
				this.path = parserPath;
			}
		});

	}

	private boolean isExcluded(ParserPath path) {
		return project.getProjectWaivers().isPathWaived(path, this);
	}

}
