/*
 * Reports randomize calls on sequence variables that are not preceded, within the same function,
 * by a set_item_context call on that variable. runCheck makes two full passes over the project's
 * hids. SetItemContextCallsVisitor first fills setItemContextOccurrences with the earliest visited
 * set_item_context occurrence for each enclosing function and each variable. RandomizeCallsVisitor
 * then checks each randomize call on a sequence-derived object against that map, so the two visits
 * must stay in this order. The shared map is emptied only by unregisterCache, not when runCheck
 * starts.
 */
package ro.evvono.vlogdt.linter.rules;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.HidAccess;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOccurrence;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidHolder;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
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
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidHolder;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidVisitor;

@CheckVersion("22.1.1")
@CheckID("R.1121")
@CheckName("R.1121")
@CheckLabel(labels = {RuleLabel.UVM_SEQUENCE, RuleLabel.METHOD, RuleLabel.RANDOMIZATION, RuleLabel.VERIFICATION})
@CheckTitle("Call set_item_context before randomizing a sequence")
@CheckDescription("In order to ensure the UVM seeding for sequences, always call set_item_context before randomizing a sequence.\n"
		+ "This rule only checks if set_item_context is called before randomize in the same method scope.\n\n"
		+ "Examples:\n"
		+ "task run_phase(uvm_phase phase);\n"
		+ "  uvm_sequence my_seq;\n"
		+ "  my_seq.randomize();  // not allowed\n"
		+ "endtask : run_phase\n\n"
		+ "task run_phase(uvm_phase phase);\n"
		+ "  uvm_sequence my_seq;\n"
		+ "  my_seq.set_item_context(...);\n"
		+ "  my_seq.randomize();  // allowed\n"
		+ "endtask : run_phase\n\n"
		+ "Check supports pre-waiving.")
public class Check_R_1121 extends OVMComplianceCheck {

	// Relies on setHolder having set scope before visit runs, since step 2 reads it. Its filters
	// match those of checkRandomizeCall except for the function name, and it records calls instead
	// of reporting them.
	class SetItemContextCallsVisitor extends RfHidVisitor {

		private RfNamedElement scope;

		public boolean checkSetItemContextCall(RfHid rfHid) {
			// 1. Check if hid is a method call
			if (!rfHid.isMethodCall(false)) return true;

			// 2. Check if hid is in RF scope (not UVM pre-built)
			if (scope.isPredefined()) return true;

			// 3. Check excluded file
			if (project.isOVMFile(LintUtils.normalizePath(parserPath.path))) return true;

			// 4. Waivers
			if (isWaived(parserPath)) return true;

			checkTimeout();

			// 5. Check if the the method call is set_item_context
			Object element = rfHid.getElement();
			if (!(element instanceof RfFunction)) return true;

			RfFunction function = (RfFunction) element;
			if (!function.getName().equals(SET_ITEM_CONTEXT_NAME)) return true;

			// 6. Check if implemented by the sequence class
			HidAccess hidAccess = rfHid.getParentAccess();
			// Only calls made through an access, as in seq.set_item_context(...), are considered;
			// an unqualified call has no parent access and is ignored.
			if (hidAccess == null) return true;

			Object typeElement = hidAccess.getAssociatedType();
			if (!(typeElement instanceof RfClass)) return true;

			RfClass classType = (RfClass) typeElement;
			// The type of the accessed object must have the project's sequence class as an
			// ancestor.
			if (!LintUtils.hasAncestor(classType, project.sequenceClass)) return true;

			// 7. Retrieve the Hid on which is called the function
			Object parentHid = hidAccess.getParentHid();
			if (!(parentHid instanceof RfHid)) return true;
			IRfNamedElement parentElement = ((RfHid) parentHid).getElement();
			if (!(parentElement instanceof RfField)) return true;
			RfField parentField = (RfField) parentElement;

			// 8. Get the scope the call comes from
			RfFunction functionScope = scope.getEnclosingScope(RfFunction.class);
			if (functionScope == null) return true;

			// 9. Register the current occurrence
			Map<RfField, HidOccurrence> classOccurrences = setItemContextOccurrences.get(functionScope);
			// A new inner map is created for a function seen for the first time, and the put below
			// stores it. For a known function that put simply stores the same map again.
			if (classOccurrences == null) {
				classOccurrences = new HashMap<>();
			}

			// Only the first visited call per variable is kept. With calls at offsets 300 and 500,
			// 300 stays, and a randomize at offset 400 is then accepted.
			if (classOccurrences.containsKey(parentField)) return true;
			classOccurrences.put(parentField, rfHid.getOccurrence());

			setItemContextOccurrences.put(functionScope, classOccurrences);
			return true;
		}

		@Override
		public void setHolder(IHidHolder holder) {
			RfHidHolder rfHolder = (RfHidHolder) holder;
			scope = (RfNamedElement) rfHolder.getScope();
		}

		@Override
		public boolean visit(IHidObject ihid) {
			return checkSetItemContextCall((RfHid) ihid);
		}

	}

	class RandomizeCallsVisitor extends RfHidVisitor {

		private RfNamedElement scope;

		public boolean checkRandomizeCall(RfHid rfHid) {
			// 1. Check if hid is a method call
			if (!rfHid.isMethodCall(false)) return true;

			// 2. Check if hid is in RF scope (not UVM pre-built)
			if (scope.isPredefined()) return true;

			// 3. Check excluded file
			if (project.isOVMFile(LintUtils.normalizePath(parserPath.path))) return true;

			// 4. Waivers
			if (isWaived(parserPath)) return true;

			checkTimeout();

			// 5. Check if the the method call is randomize
			Object element = rfHid.getElement();
			if (!(element instanceof RfFunction)) return true;

			RfFunction function = (RfFunction) element;
			if (!function.getName().equals(RANDOMIZE_NAME)) return true;

			// 6. Check if implemented by the sequence class
			HidAccess hidAccess = rfHid.getParentAccess();
			if (hidAccess == null) return true;

			Object typeElement = hidAccess.getAssociatedType();
			if (!(typeElement instanceof RfClass)) return true;

			RfClass classType = (RfClass) typeElement;
			if (!LintUtils.hasAncestor(classType, project.sequenceClass)) return true;

			// 7. Retrieve the Hid on which is called the function
			Object parentHid = hidAccess.getParentHid();
			if (!(parentHid instanceof RfHid)) return true;
			IRfNamedElement parentElement = ((RfHid) parentHid).getElement();

			if (!(parentElement instanceof RfField)) return true;
			RfField parentField = (RfField) parentElement;

			// 8. Get the scope the call comes from
			RfFunction functionScope = scope.getEnclosingScope(RfFunction.class);
			if (functionScope == null) return true;

			// 9. Check if set_item_context precedes the current call
			if (!setItemContextPrecedes(functionScope, parentField, rfHid.getOccurrence())) {
				addHits(parserPath, rfHid, MessageFormat.format(MISSING_CONTEXT_MESSAGE,
						((RfNamedElement) parentField).getName(), ((RfNamedElement) functionScope).getName()));
			}

			return true;
		}

		/**
		 * Compares the stored set_item_context occurrence with the randomize occurrence by offset,
		 * and breaks a tie with the virtual offset. Offsets 120 and 150 give true, and equal
		 * offsets of 200 with virtual offsets 3 and 5 also give true. A stored 180 against 150
		 * gives false, as does a missing entry for the function or the field.
		 */
		private boolean setItemContextPrecedes(RfFunction functionScope, RfField fieldScope, HidOccurrence actionOccurrence) {

			if (!setItemContextOccurrences.containsKey(functionScope)) return false;

			Map<RfField, HidOccurrence> classOccurrences = setItemContextOccurrences.get(functionScope);
			if (!classOccurrences.containsKey(fieldScope)) return false;

			HidOccurrence lineOffset = classOccurrences.get(fieldScope);
			if (lineOffset.getOffset() < actionOccurrence.getOffset()) return true;

			if (lineOffset.getOffset() == actionOccurrence.getOffset() && lineOffset.getVirtualOffset() < actionOccurrence.getVirtualOffset()) {
				return true;
			}

			return false;
		}

		@Override
		public void setHolder(IHidHolder holder) {
			RfHidHolder rfHolder = (RfHidHolder) holder;
			scope = (RfNamedElement) rfHolder.getScope();
		}

		@Override
		public boolean visit(IHidObject ihid) {
			return checkRandomizeCall((RfHid) ihid);
		}

	}

	// Shared by both visitors: it maps each function scope to a map from sequence field to the
	// earliest recorded set_item_context occurrence. Only the first pass writes it and only the
	// second reads it.
	private Map<RfFunction, Map<RfField, HidOccurrence>> setItemContextOccurrences;

	private static final String SET_ITEM_CONTEXT_NAME = "set_item_context";
	private static final String RANDOMIZE_NAME = "randomize";

	// In this MessageFormat pattern, doubled quotes print as single quotes; {0} is the variable
	// name and {1} the function name, giving for example "on sequence 'seq' in 'body'!".
	private static final String MISSING_CONTEXT_MESSAGE = "Missing the set_item_context() call before the randomize() call on sequence ''{0}'' in ''{1}''!";

	public Check_R_1121(OVMProject project, OVMComplianceCategory ruleCategory) {
		super(project, ruleCategory);
		setItemContextOccurrences = new HashMap<>();
	}

	@Override
	public void runCheck() {
		// The check does nothing at all when the project's library kind is 1.
		if (project.getLibraryKind() == 1) return;

		project.getRfProject().visitHidObject(null, new SetItemContextCallsVisitor());
		project.getRfProject().visitHidObject(null, new RandomizeCallsVisitor());
	}

	/**
	 * Checks if a parser path is waived
	 * @param parserPath The parser path of the element
	 * @return True if the parser path is waived
	 */
	private boolean isWaived(ParserPath parserPath) {
		return project.getProjectWaivers().isPathWaived(parserPath, this);
	}

	@Override
	public void unregisterCache() {
		super.unregisterCache();
		setItemContextOccurrences.clear();
	}

}
