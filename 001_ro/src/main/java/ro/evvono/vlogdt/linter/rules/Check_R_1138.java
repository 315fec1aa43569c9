/*
 * Reports every place in user classes where the default_sequence field declared in
 * uvm_pkg::uvm_sequencer_base is written. runCheck first resolves that base class into
 * sequencerBase, which isDefaultSequenceField compares against, so the visitors only give results
 * after that lookup succeeds. Subclasses of the sequencer base are scanned both for direct
 * assignments (LocalAssignmentVisitor) and for method calls (LocalMethodCallVisitor), while all
 * other classes are scanned only for method calls. A method call is a hit either when it is
 * uvm_config_db.set with a field_name argument of "default_sequence", or when the field is passed
 * to an output, inout or non-const ref argument.
 */
package ro.evvono.vlogdt.linter.rules;

import ro.evvono.dvt.model.reflection.IRfFieldElement;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.IHid;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidHolder;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidVisitor;
import ro.evvono.dvt.model.reflection.util.MethodCall;
import ro.evvono.dvt.model.reflection.util.MethodCallUtils;
import ro.evvono.dvt.utils.DVTStringUtil;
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
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidHolder;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidImplicit;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidOperator;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidVisitor;

@CheckVersion("22.1.7")
@CheckID("R.1138")
@CheckName("R.1138")
@CheckLabel(labels = {RuleLabel.UVM_SEQUENCE, RuleLabel.METHOD, RuleLabel.VERIFICATION, RuleLabel.SEQUENCER})
@CheckTitle("Do not use uvm_sequencer_base.default_sequence configuration parameter to start sequences")
@CheckDescription(
				"This check flags assignments and method calls of the uvm_sequencer_base.default_sequence field.\n" +
						"uvm-1.2 recommends using the class uvm_sequence_library if you want to start sequences at the beginning of a phase.\n" +
						"This can be a useful technique for starting background traffic on a sequencer, but calling the start method should be used as the primary way of starting sequences.\n" +
						"\n" +
						"Examples:\n" +
						"class my_sequencer extends uvm_sequencer;\n" +
						"  function foo();\n" +
						"    default_sequence = \"my_sequence\";     // not allowed\n" +
						"    my_sequence.start(m_sequencer, this); // allowed\n" +
						"  endfunction\n" +
						"endclass\n" +
						"\n" +
						"Check supports pre-waiving."
)
public class Check_R_1138 extends OVMComplianceCheck {
	// Compared against the bare field name only; the owning class is checked separately against
	// sequencerBase.
	private static final String defaultSequenceParam = "default_sequence";
	// Fully qualified name looked up in runCheck; if the project has no such class, the whole
	// check returns without hits.
	private static final String sequencerBaseName = "uvm_pkg::uvm_sequencer_base";
	// Null until runCheck resolves it; isDefaultSequenceField calls equals on it, so it must be
	// set before any visitor runs.
	private RfClass sequencerBase;


	// simple assignment visitor
	class LocalAssignmentVisitor implements IHidVisitor {
		/**
		 * Filled in by setParserPath and setHolder; checkOperator dereferences scope, so setHolder
		 * has to be called before visit.
		 */
		private ParserPath path;
		private RfNamedElement scope;

		/**
		 * Adds a hit for an assignment whose left-hand side resolves to sequencerBase's
		 * default_sequence field, e.g. default_sequence = "my_sequence" inside a sequencer
		 * subclass. Every path returns true, whether or not a hit was added.
		 */
		public boolean checkOperator(RfHidOperator operator) {
			if (operator == null) {
				return true;
			}

			// ignore predefined scopes
			if (scope.isPredefined()) {
				return true;
			}

			// only interested in assignments
			if (!operator.isAssignment()) {
				return true;
			}

			// only interested in class fields
			IHidObject obj = operator.getLHValue();
			// Only an RfHid that resolves to an RfField can name the field; any other left-hand
			// side is skipped.
			if (!(obj instanceof RfHid)) {
				return true;
			}

			if (!(((RfHid) obj).getElement() instanceof RfField)) {
				return true;
			}

			RfField field = (RfField) ((RfHid) obj).getElement();
			if (!isDefaultSequenceField(field)) {
				return true;
			}

			addHit(path, operator.getOccurrence(), "The 'default_sequence' configuration parameter is written!");
			return true;
		}

		@Override
		public Class<RfHidOperator> getType() {
			return RfHidOperator.class;
		}

		@Override
		public void setParserPath(ParserPath path) {
			this.path = path;
		}

		@Override
		public void setHolder(IHidHolder holder) {
			// The holder is cast to RfHidHolder and its scope to RfNamedElement without a check,
			// so another holder type would throw ClassCastException.
			scope = (RfNamedElement) ((RfHidHolder) holder).getScope();
		}

		@Override
		public boolean visit(IHidObject object) {
			return checkOperator((RfHidOperator) object);
		}
	}

	// visitor for method calls that may write the default_sequence field
	class LocalMethodCallVisitor extends RfHidVisitor {
		RfNamedElement scope;

		@Override
		public void setHolder(IHidHolder holder) {
			scope = (RfNamedElement) ((RfHidHolder) holder).getScope();
		}

		/**
		 * Sends each resolved call of a method-call hid either to checkConfigSet, for
		 * uvm_config_db.set, or to checkOtherCall for everything else. Calls inside predefined
		 * scopes or OVM library elements are not examined.
		 */
		public boolean checkHid(RfHid hid) {
			if (hid == null) {
				return true;
			}

			// ignore predefined scopes
			if (scope.isPredefined()) {
				return true;
			}

			if (project.isOVMElement(scope)) {
				return true;
			}
			// only interested in function calls
			if (!hid.isMethodCall(false)) {
				return true;
			}

			List<MethodCall> calls = MethodCallUtils.getMethodCalls(hid);
			if (calls == null || calls.isEmpty()) {
				return true;
			}

			boolean configSet = false;
			// these apply only for config set
			if ("set".equals(hid.getName()) &&
					hid.getElement() instanceof RfFunction) {
				// Matched on the full name as well as the short name, so a user method that is
				// also called set takes the checkOtherCall path.
				configSet = "uvm_pkg::uvm_config_db.set".equals(((RfFunction) hid.getElement()).getFullName());
			}

			// getMethodCalls can return several calls for one hid; each one is checked and may add
			// its own hit.
			for (MethodCall mc : calls) {
				if (configSet) {
					checkConfigSet(mc, parserPath);
				} else {
					checkOtherCall(mc, parserPath);
				}
			}

			return true;
		}

		@Override
		public boolean visit(IHidObject object) {
			return checkHid((RfHid) object);
		}
	}

	public Check_R_1138(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}

	@Override
	public void runCheck() {
		if (project.getLibraryKind() == 2) {
			return;
		}
		// first get the class uvm_pkg::uvm_sequencer_base
		sequencerBase = project.getRfProject().getClass(sequencerBaseName, true);
		if (sequencerBase == null) {
			return;
		}

		// split the classes into sequencer classes and all other classes
		Set<RfClass> children = project.getAllXVMSubClasses(sequencerBase);
		// All classes minus the sequencer subclasses, so no class is visited by both loops below.
		Set<RfClass> others = new HashSet<>(Arrays.asList(project.getRfProject().getAllClasses()));
		others.removeAll(children);

		// check forbidden operations in specializations of sequencerBase
		for (RfClass c : children) {
			checkTimeout();

			// A waived class is skipped entirely, for both visitors.
			if (isWaived(c.getDeclaration().getParserPath())) {
				continue;
			}

			// Direct assignments are searched only in sequencer subclasses. A fresh visitor per
			// class keeps the stored path and scope from carrying over from the previous class.
			c.visitHidObject(project.getRfProject(), new LocalAssignmentVisitor());

			c.visitHidObject(project.getRfProject(), new LocalMethodCallVisitor());
		}

		// check forbidden method calls in other classes
		for (RfClass c : others) {
			checkTimeout();

			if (isWaived(c.getDeclaration().getParserPath())) {
				continue;
			}

			c.visitHidObject(project.getRfProject(), new LocalMethodCallVisitor());
		}
	}

	// flags method calls that pass the default_sequence field to an output, inout or non-const ref argument
	private void checkOtherCall(MethodCall mc, ParserPath path) {
		// Walks formal-to-actual argument pairs. The formal must be an output, inout or non-const
		// ref RfField, and one of its actuals must resolve to sequencerBase's default_sequence.
		// The method returns after the first hit, so a call gives at most one report even if the
		// field is passed to several writable arguments.
		if (mc.argumentValuesMap == null || mc.argumentValuesMap.isEmpty()) {
			return;
		}

		// check if we are writing into default_sequence field
		for (Map.Entry<IRfFieldElement, Set<IHid>> argument : mc.argumentValuesMap.entrySet()) {
			if (!(argument.getKey() instanceof RfField)) {
				continue;
			}

			RfField param = (RfField) argument.getKey();
			// check if arguments are out
			if (!isWritableField(param)) {
				continue;
			}

			for (IHid value : argument.getValue()) {
				if (!(value instanceof RfHid)) {
					continue;
				}

				if (!(((RfHid) value).getElement() instanceof RfField)) {
					continue;
				}

				RfField field = (RfField) ((RfHid) value).getElement();
				if (isDefaultSequenceField(field)) {
					addHit(path, mc.getOccurrence(),
							"The 'default_sequence' configuration parameter is written in the '" + mc.getMethodName() + "' method call!");
					return;
				}
			}
		}
	}

	// visit things like <uvm_config_db>#(...)::set(...)
	// only applies if the value of the field_name parameter is == "default_sequence"
	public void checkConfigSet(MethodCall mc, ParserPath path) {
		if (mc.argumentValuesMap == null || mc.argumentValuesMap.isEmpty()) {
			return;
		}

		// Applies to calls such as uvm_config_db#(uvm_object_wrapper)::set(this,
		// "seqr.main_phase", "default_sequence", s::get_type()). The arguments must map to exactly
		// four formals, and the formal named field_name must carry an implicit value whose text,
		// once its double quotes are removed, is default_sequence.
		if (mc.argumentValuesMap.size() != 4) {
			return; // wrong method parameter count, ignore it
		}

		// search for field_name
		for (Map.Entry<IRfFieldElement, Set<IHid>> argument : mc.argumentValuesMap.entrySet()) {
			if (!(argument.getKey() instanceof RfField)) {
				continue;
			}

			if (!"field_name".equals(((RfField) argument.getKey()).getName())) {
				continue;
			}

			for (IHid value : argument.getValue()) {
				if (!(value instanceof RfHidImplicit)) {
					continue;
				}

				// Only implicit values are compared, and the surrounding double quotes are
				// stripped before the comparison.
				if (!"default_sequence".equals(DVTStringUtil.unquoteDouble(((RfHidImplicit) value).getName()))) {
					continue;
				}

				addHit(path, mc.getOccurrence(),
						"The 'default_sequence' configuration parameter is written in the '" + mc.getMethodName() + "' method call!");
				return;
			}
		}
	}

	// Output, inout and ref arguments let the callee write back into the caller's variable; a
	// const ref cannot, so it is excluded.
	private boolean isWritableField(RfField field) {
		if (field.isOutput()) {
			return true;
		}
		if ((field.isRef() &&
				!field.isConstRef())) {
			return true;
		}
		if (field.isInout()) {
			return true;
		}
		return false;
	}

	// returns true if the field is "default_sequence" declared in the class uvm_sequencer_base
	private boolean isDefaultSequenceField(RfField field) {
		// check name
		if (!defaultSequenceParam.equals(field.getName())) {
			return false;
		}

		// check owner class
		RfClass owner = field.getEnclosingScope(RfClass.class);
		if (owner == null) {
			return false;
		}

		// A field with the same name declared in a subclass has a different owner and does not
		// match.
		if (!sequencerBase.equals(owner)) {
			return false;
		}

		return true;
	}

	// Asks the project waivers with this check as the rule; runCheck calls it per class
	// declaration path.
	public boolean isWaived(ParserPath parserPath) {
		return this.project.getProjectWaivers().isPathWaived(parserPath, this);
	}
}
