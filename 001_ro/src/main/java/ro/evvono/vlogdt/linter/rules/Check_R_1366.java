/*
 * Reports register and register-field set() calls inside functions and tasks that have no later
 * uvm_reg.update() on the same register. A FunctionVisitor walks each callable's HID tree once and
 * files every set and update call into one of two pairs of maps. One pair is keyed by the register
 * access expression, for calls that go through a named register. The other is keyed by an
 * enclosing class, for calls where the register is the current object or is reached through this.
 * runCheck then compares offsets within each key: a set is satisfied only by an update with a
 * greater offset in the same function and under the same key.
 */
package ro.evvono.vlogdt.linter.rules;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.HidAccess;
import ro.evvono.dvt.model.reflection.semantic.extension.IHid;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidHolder;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidVisitor;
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
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidAccess;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidHolder;
import ro.evvono.vlogdt.model.reflection.util.NullProtectedList;

@CheckVersion("25.1.2")
@CheckID("R.1366")
@CheckName("R.1366")
@CheckLabel(labels = {RuleLabel.VERIFICATION, RuleLabel.METHOD, RuleLabel.REGISTER})
@CheckTitle("uvm_reg.update() must be called after uvm_reg_field.set()")
@CheckDescription("This rule prevents the usage of uvm_reg_field.set() or uvm_reg.set() without an immediate uvm_reg.update() call in the same function.\n\n" +
        "Examples:\n\n" +
        "task foo();\n" +
        "  my_reg_obj.my_reg_field.set(reg_data);  // allowed\n" +
        "  my_reg_obj.update();\n" +
        "endtask\n\n" +
        "task foo();\n" +
        "  my_reg_obj.my_reg_field.set(reg_data);  // not allowed\n" +
        "endtask\n\n" +
        "Check supports pre-waiving.")
public class Check_R_1366 extends OVMComplianceCheck{

	public Check_R_1366(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}
	
	// Both are resolved at the start of runCheck and read by the visitor's ancestor tests;
	// runCheck returns before visiting anything if either lookup yields null.
	RfClass uvmRegClass;
	RfClass uvmRegFieldClass;
	
	@Override
	public void runCheck() {
		uvmRegClass = project.getRfProject().getClass("uvm_pkg::uvm_reg", true);
		uvmRegFieldClass = project.getRfProject().getClass("uvm_pkg::uvm_reg_field", true);
		if (uvmRegClass == null || uvmRegFieldClass == null) {
			return;
		}
		// Functions and tasks are merged into one list so that both kinds of callable are checked
		// the same way; waived paths are skipped before any visiting.
		NullProtectedList<RfNamedElement> allFunctions = new NullProtectedList<>();
		allFunctions.addAll(project.getAllFunctions());
		allFunctions.addAll(project.getAllTasks());
		for (RfNamedElement namedFunction : allFunctions) {			
			// check for waive
			if (project.getProjectWaivers().isPathWaived(namedFunction.getDeclaration().getParserPath(), this)) {
				continue;
			}

			// A fresh visitor for each callable keeps the four maps scoped to one function, so an
			// update in another function never satisfies a set here.
			FunctionVisitor fVisitor = new FunctionVisitor();
			namedFunction.visitHidObject(null, fVisitor);
			// verify the sequence of reg/update calls
			// set calls on register instances
			for (var e : fVisitor.getRegSetHids().entrySet()) {
				// uvm_reg update
				List<RfHid> regUpdatesList = fVisitor.getRegUpdateHids().get(e.getKey());
				// A set passes only if at least one update under the same key has a strictly
				// larger offset. Example: a set at offset 120 with updates at 80 and 200 passes
				// because of 200; with only the update at 80 it is reported.
				for (RfHid setHid : e.getValue()) {
					// Every entry in this map was recorded with a non-null parent HID, which is
					// the register or field the call goes through. Its resolved element supplies
					// the name in the message, and sets whose receiver does not resolve to a named
					// element are not reported.
					IRfNamedElement holderElement = setHid.getParentHid().getElement();
					if (holderElement != null && holderElement instanceof RfNamedElement) {
						if (regUpdatesList == null || regUpdatesList.isEmpty() ||
								!regUpdatesList.stream().filter(x -> x.getOffset() > setHid.getOffset()).findAny().isPresent()) {
							addHits(namedFunction.getDeclaration().getParserPath(), setHid, 
								"'" + LintUtils.getElementName((IHid) setHid) + " call on '" + ((RfNamedElement) holderElement).getFullName() +
									"' in function '" + namedFunction.getFullName() + "' must precede an 'uvm_reg.update()' call!"
								);
						}
					}
				}
			}
			// set calls resolved to an enclosing class
			for (var e : fVisitor.getScopeSetHids().entrySet()) {
				// uvm_reg update
				List<RfHid> regUpdatesList = fVisitor.getScopeUpdateHids().get(e.getKey());
				// Same offset rule, but sets and updates are matched by class rather than by
				// access expression, so an unqualified update() or this.update() later in the
				// function covers them.
				for (RfHid setHid : e.getValue()) {
					if (regUpdatesList == null || regUpdatesList.isEmpty() ||
							!regUpdatesList.stream().filter(x -> x.getOffset() > setHid.getOffset()).findAny().isPresent()) {
						addHits(namedFunction.getDeclaration().getParserPath(), setHid,
							"'" + LintUtils.getElementName((IHid) setHid) + " call on '" + ((RfNamedElement) e.getKey()).getFullName() +
								"' in function '" + namedFunction.getFullName() + "' must precede an 'uvm_reg.update()' call!"
							);
					}
				}
			}
		}
	}

	// Collects set and update calls from one callable's HID tree; every path through visit returns
	// true, so traversal continues into all children.
	private final class FunctionVisitor implements IHidVisitor<IHidObject> {
		// store as Map<RfHidAccess, List<RfHid>>
		// as Map most accurate set of uvm_reg/field instances
		// as List the ArrayList to have access to all observed calls
		Map<RfHidAccess, List<RfHid>> regSetHids = new HashMap<>();
		/**
		 * Set calls whose register is the current object, the target of an unqualified call, or
		 * the holder of a field reached without a typed register expression, keyed by the relevant
		 * class. Set calls through a register expression go to regSetHids, keyed by the register's
		 * access even when the call is on one of its fields.
		 */
		Map<RfClass, List<RfHid>> scopeSetHids = new HashMap<>();
		/**
		 * Update calls through a named register, keyed the same way as regSetHids so that runCheck
		 * can look them up by the set's key.
		 */
		Map<RfHidAccess, List<RfHid>> regUpdateHids = new HashMap<>();
		/**
		 * Update calls without a typed named receiver, keyed by the class enclosing the visited
		 * callable.
		 */
		Map<RfClass, List<RfHid>> scopeUpdateHids = new HashMap<>();

		/**
		 * Assigned by setHolder; the scope branches of visit call getEnclosingScope on it, so it
		 * must be set before those branches run.
		 */
		private RfNamedElement currentElement;

		@Override
		public void setHolder(IHidHolder holder) {
			// The holder's scope becomes the current element; its enclosing class is the key for
			// scope entries.
			this.currentElement = (RfNamedElement) ((RfHidHolder) holder).getScope();
		}
		
		/**
		 * Calls are recognised by exact comparison of the resolved declaration's full name with
		 * these strings.
		 */
		private static final String UPDATE_METHOD = "uvm_pkg::uvm_reg.update";
		private static final String FIELD_SET_METHOD = "uvm_pkg::uvm_reg_field.set";
		private static final String REG_SET_METHOD = "uvm_pkg::uvm_reg.set";

		@Override
		public boolean visit(IHidObject obj) {
			if (!(obj instanceof RfHid)) {
				return true;
			}
			// allow only methods
			RfHid hid = (RfHid)obj;
			// Only method calls are examined; other identifiers are passed over.
			if (!hid.isMethodCall(false)) {
				return true;
			}
			// The timeout is polled once for each method call found.
			Check_R_1366.this.checkTimeout();
			IRfNamedElement elementDeclaration = hid.getElement();
			// allow only resolved elements
			if (elementDeclaration == null || !(elementDeclaration instanceof RfFunction)) {
				return true;
			}
			RfFunction rfFunction = (RfFunction) elementDeclaration;
			String declarationName = ((RfNamedElement) rfFunction).getFullName();
			if (FIELD_SET_METHOD.equals(declarationName) || REG_SET_METHOD.equals(declarationName)) {
				HidAccess hidAccess = hid.getParentAccess();
				Hid parentHid = hid.getParentHid();
				// Qualified call such as a.b.set(): the typed access on the receiver decides
				// whether the receiver is a register or a field.
				if (parentHid != null && (hidAccess instanceof RfHidAccess) && hidAccess.getAssociatedType() != null) {
					RfClass associatedType;
					if (!(hidAccess.getAssociatedType() instanceof RfClass)) {
						return true;
					} else {
						associatedType = (RfClass) hidAccess.getAssociatedType();
					}
					// Field set: the register sits one level further out, so the receiver's own
					// parent is inspected.
					if (LintUtils.hasAncestor(associatedType, uvmRegFieldClass)) {
						HidAccess parentHidAccess = parentHid.getParentAccess();
						Hid parentOfParentHid = parentHid.getParentHid();
						// When there is no register expression above the field (a bare field,
						// this.field, or an untyped receiver), the field belongs to the class that
						// declares it, and the set is filed under that class.
						if (parentOfParentHid == null || "this".equals(parentOfParentHid.getName()) || 
								!(parentHidAccess instanceof RfHidAccess) || parentHidAccess.getAssociatedType() == null)
						{
							IRfNamedElement holderDeclaration = parentHid.getElement();
							// add to scope
							if (holderDeclaration != null && holderDeclaration instanceof RfField) {
								RfClass rfScopeClass = holderDeclaration.getEnclosingScope(RfClass.class);
								if (rfScopeClass == null) {
									return true;
								}
								if (!scopeSetHids.containsKey(rfScopeClass)) {
									scopeSetHids.put(rfScopeClass, new ArrayList<>());
								}
								scopeSetHids.get(rfScopeClass).add(hid);
								return true;
							} else {
								return true;
							}
						} else {
							// update associated type;
							IRfNamedElement newAssociatedType = parentHidAccess.getAssociatedType();
							if (!(newAssociatedType instanceof RfClass)) {
								return true;
							} else {
								associatedType = (RfClass) newAssociatedType;
								hidAccess = parentHidAccess;
							}
						}
					}
					// Reached for a register set or for a field set rewritten above; types that do
					// not derive from uvm_reg fall through and are not recorded.
					if (parentHid != null && LintUtils.hasAncestor(associatedType, uvmRegClass)) {
						// this.set() targets the current object, so it is filed by class.
						if ("this".equals(parentHid.getName())) {
							RfClass rfScopeClass = currentElement.getEnclosingScope(RfClass.class);
							if (rfScopeClass == null) {
								return true;
							}
							if (!scopeSetHids.containsKey(rfScopeClass)) {
								scopeSetHids.put(rfScopeClass, new ArrayList<>());
							}
							scopeSetHids.get(rfScopeClass).add(hid);
						} else {
							// add reg in hid map
							if (!regSetHids.containsKey(hidAccess)) {
								regSetHids.put((RfHidAccess) hidAccess, new ArrayList<>());
							}
							regSetHids.get(hidAccess).add(hid);
						}
					} 
				} else {
					// A set() with no receiver, or with an untyped receiver, is filed under the
					// class enclosing the current callable.
					RfClass rfScopeClass = currentElement.getEnclosingScope(RfClass.class);
					if (rfScopeClass == null) {
						return true;
					}
					if (!scopeSetHids.containsKey(rfScopeClass)) {
						scopeSetHids.put(rfScopeClass, new ArrayList<>());
					}
					scopeSetHids.get(rfScopeClass).add(hid);
				}
			} else if (UPDATE_METHOD.equals(declarationName)) {
				HidAccess hidAccess = hid.getParentAccess();
				Hid parentHid = hid.getParentHid();
				// Only an update through a named, typed register is keyed by access; this.update()
				// and unqualified update() go to the scope map.
				if (parentHid != null && !"this".equals(parentHid.getName())
					&& (hidAccess instanceof RfHidAccess) && hidAccess.getAssociatedType() != null) {
					if (!(hidAccess.getAssociatedType() instanceof RfClass associatedType)) {
						return true;
					}
					if (LintUtils.hasAncestor(associatedType, uvmRegClass)) {
						// add reg in hid map
						if (!regUpdateHids.containsKey(hidAccess)) {
							regUpdateHids.put((RfHidAccess) hidAccess, new ArrayList<>());
						}
						regUpdateHids.get(hidAccess).add(hid);
					} 
				} else {
					// Every other update, including this.update(), unqualified calls and receivers
					// without a typed access, counts for the enclosing class.
					RfClass rfScopeClass = currentElement.getEnclosingScope(RfClass.class);
					if (rfScopeClass == null) {
						return true;
					}
					if (!scopeUpdateHids.containsKey(rfScopeClass)) {
						scopeUpdateHids.put(rfScopeClass, new ArrayList<>());
					}
					scopeUpdateHids.get(rfScopeClass).add(hid);
				}
			}

			return true;
		}

		@Override
		public Class<IHidObject> getType() {
			// The visitor accepts all HID objects; visit itself narrows them to RfHid.
			return IHidObject.class;
		}

		public Map<RfHidAccess, List<RfHid>> getRegSetHids() {
			return regSetHids;
		}

		public Map<RfClass, List<RfHid>> getScopeSetHids() {
			return scopeSetHids;
		}

		public Map<RfHidAccess, List<RfHid>> getRegUpdateHids() {
			return regUpdateHids;
		}

		public Map<RfClass, List<RfHid>> getScopeUpdateHids() {
			return scopeUpdateHids;
		}

	}

}
