/*
 * Reports fields of objection type that never have hierarchical propagation turned off. runCheck
 * resolves uvm_pkg::uvm_objection, then makes two walks over the project's expression trees.
 * CallVisitor records the receiver field of each set_propagate_mode(0) call, and
 * AssignmentOperatorVisitor records the owner field of each m_hier_mode = 0 assignment, both into
 * modeSetFields. A final walk over named elements flags each non-predefined field whose class is
 * uvm_objection or a descendant and which is absent from that set. unregisterCache empties the
 * set.
 */
package ro.evvono.vlogdt.linter.rules;

import java.util.HashSet;
import java.util.List;

import ro.evvono.dvt.model.reflection.semantic.extension.IHidAccessArgs;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidVisitor;
import ro.evvono.dvt.optimized.collections.ListContainer;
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
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidImplicit;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidOperator;

/**
 * Set propagate mode of every objection to 0 R.1055
 *
 */
@CheckVersion("21.1.38")
@CheckID("R.1055")
@CheckName("R.1055")
@CheckLabel(labels = { RuleLabel.OBJECTION, RuleLabel.PERFORMANCE, RuleLabel.VERIFICATION })
@CheckTitle("Set propagate mode of every objection to 0")
@CheckDescription("Every objection should have hierarchical propagation disabled in order to avoid the speed penalty and "
		+ "the functionally redundancy." + "\nThis can be done by calling the set_propagate_mode(0) method (UVM 1.2 onward) "
		+ "or by setting the m_hier_mode field of every objection to 0." + "\nExamples:\n" + "class my_class_uvm_1_2;\n"
		+ "  function foo();\n" + "    uvm_objection bad_obj;  // not allowed\n" + "    uvm_objection good_obj; // allowed\n"
		+ "    good_obj.set_propagate_mode(0);\n" + "  endfunction : foo\n" + "endclass : my_class_uvm_1_2\n" + "\n"
		+ "class my_class_uvm_1_1;\n" + "  function foo();\n" + "    uvm_objection bad_obj;  // not allowed\n"
		+ "    uvm_objection good_obj; // allowed\n" + "    good_obj.m_hier_mode = 0;\n" + "  endfunction : foo\n"
		+ "endclass : my_class_uvm_1_1")
public class Check_R_1055 extends OVMComplianceCheck {

	// Resolved at the start of runCheck; compared by identity in the assignment visitor and by
	// ancestry in the reporting visitor.
	RfClass objectionClass;

	private class CallVisitor implements IHidVisitor {

		@Override
		public Class<RfHid> getType() {

			return RfHid.class;
		}

		@Override
		public boolean visit(IHidObject object) {
			return checkCall((RfHid) object);
		}

		public boolean checkCall(RfHid object) {
			// Only method calls whose target is an RfFunction named set_propagate_mode pass; the
			// function's declaring class is not checked.
			if (!object.isMethodCall(false)) {
				return true;
			}
			if (!(object.getElement() instanceof RfFunction)) {
				return true;
			}
			checkTimeout();

			if (!((RfFunction) object.getElement()).getName().equals("set_propagate_mode")) {
				return true;
			}
			// Exactly one argument is required, and that argument, cast to an operator, must hold
			// a single right-hand value.
			List argumentValues = ((IHidAccessArgs) object.getFirstAccess()).getArgumentValues();
			if (argumentValues == null || argumentValues.size() != 1) {
				return true;
			}
			ListContainer rhValues = ((RfHidOperator) argumentValues.get(0)).getRHValues();
			if (rhValues == null || rhValues.size() != 1) {
				return true;
			}
			if (!(rhValues.get(0) instanceof RfHidImplicit)) {
				return true;
			}
			// Only an implicit value named exactly "0" counts; the receiver, e.g. good_obj in
			// good_obj.set_propagate_mode(0), is recorded only when it resolves to a field.
			if (((RfHidImplicit) rhValues.get(0)).getName().equals("0")) {
				if (object.getParentHid() != null && object.getParentHid().getElement() instanceof RfField) {
					modeSetFields.add((RfField) object.getParentHid().getElement());
				}
			}
			return true;
		}

	}

	private class AssignmentOperatorVisitor implements IHidVisitor {

		@Override
		public Class<RfHidOperator> getType() {

			return RfHidOperator.class;
		}

		@Override
		public boolean visit(IHidObject object) {
			return checkAssignment((RfHidOperator) object);
		}

		public boolean checkAssignment(RfHidOperator object) {
			if (!object.isAssignment()) {
				return true;
			}
			checkTimeout();

			if (!(object.getLHValue() instanceof RfHid)) {
				return true;
			}
			RfHid lhValue = (RfHid) object.getLHValue();
			if (!(lhValue.getElement() instanceof RfField)) {
				return true;
			}
			RfField field = (RfField) lhValue.getElement();
			if (field.isPredefined()) {
				// predefined field
				return true;
			}
			// The field must be declared directly in uvm_objection, compared by identity, so an
			// m_hier_mode declared elsewhere is ignored.
			if (field.getEnclosingScope(RfClass.class) != objectionClass) {
				return true;
			}
			if (!field.getName().equals("m_hier_mode")) {
				// not m_hier_mode
				return true;
			}

			ListContainer rhValues = object.getRHValues();
			if (rhValues == null || rhValues.size() != 1) {
				return true;
			}
			if (!(rhValues.get(0) instanceof RfHidImplicit)) {
				return true;
			}

			// For good_obj.m_hier_mode = 0 the left side resolves to m_hier_mode and its parent
			// hid to good_obj, which is the field recorded.
			if (((RfHidImplicit) rhValues.get(0)).getName().equals("0")) {
				if (lhValue.getParentHid() != null && lhValue.getParentHid().getElement() instanceof RfField) {
					modeSetFields.add((RfField) lhValue.getParentHid().getElement());
				}
			}
			return true;
		}
	}

	public Check_R_1055(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}

	// Filled by both collecting visitors and read only by LocalNamedElementVisitor; a field is
	// held once however often it is set.
	HashSet<RfField> modeSetFields = new HashSet<>();

	@Override
	public void runCheck() {
		// objectionClass must be resolved before the visitors run, and both collecting walks must
		// finish before the accept pass reads modeSetFields.
		objectionClass = project.getRfProject().getClass("uvm_pkg::uvm_objection", true);
		project.getRfProject().visitHidObject(project.getRfProject(), new CallVisitor());
		project.getRfProject().visitHidObject(project.getRfProject(), new AssignmentOperatorVisitor());
		project.getRfProject().accept(project.getRfProject(), new LocalNamedElementVisitor());
	}

	@Override
	public void unregisterCache() {
		super.unregisterCache();
		// Drops collected fields so they do not carry into a later run.
		modeSetFields.clear();
	}

	private class LocalNamedElementVisitor implements IRfNamedElementVisitor {

		@Override
		public boolean visit(RfNamedElement element) {
			if (!(element instanceof RfField)) {
				return true;
			}
			if (element.isPredefined()) {
				return true;
			}

			RfField field = (RfField) element;
			checkTimeout();

			RfClass c = LintUtils.getClassOfField(field);
			if (c == null) {
				return true;
			}

			// only objection fields (uvm_objection or a subclass of it)
			if (!LintUtils.hasAncestor(c, objectionClass) && c != objectionClass) {
				return true;
			}
			// In the description's example bad_obj is never recorded and is flagged, while
			// good_obj is not.
			if (!modeSetFields.contains(field)) {
				addHit(field, "Objection '" + field.getName() + "' should set propagate mode to 0!");
			}
			return true;
		}
	}
}
