/*
 * Flags variable names shorter than a configured length, using a separate limit for loop
 * variables. onElement walks every hid object of the project with a fresh LoopVariablesVisitor and
 * returns the fields it recognised as loop variables. reportVariable sorts each variable it is
 * given into loop or ordinary and compares the name length with the matching limit. initParameters
 * replaces the loop limit's -1 default with the general limit.
 */
package ro.evvono.vlogdt.linter.svtb;

import java.util.HashSet;
import java.util.Set;

import ro.evvono.dvt.model.reflection.semantic.extension.HidQualifierCache;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidHolder;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidVisitor;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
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
import ro.evvono.vlogdt.model.reflection.RfActionBlock;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfGenerateBlock;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidHolder;

@CheckVersion("18.1.32")
@CheckID("SVTB.27.14")
@CheckName("SVTB.27.14")
@CheckLabel(labels = {RuleLabel.NAME, RuleLabel.STYLING})
@CheckTitle("Do not use short variable names")
@CheckDescription("Variables names must have at least <minNofCharacters>.\n" + 
				"\n" + 
				"Examples for minNofCharacters='2':\n" + 
				"\n" + 
				"int x; // not allowed\n" + 
				"int yx; // allowed\n" + 
				"int zyx; // allowed\n" + 
				"\n" + 
				"Check supports pre-waiving.")
public class Check_SVTB_27_14 extends AbstractAllVariablesCheck {

	@CheckParameter(name = "minNofCharacters", //
					required = CheckParameterRequired.OPTIONAL, //
					type = CheckParameterType.INTEGER, //
					defaultValue = "2", //
					description = "The minimum allowed number of characters.")
	int minCharacters;

	// Apart from the -1 sentinel, the value is used as given; 0 or another negative value never
	// produces a loop hit, since no name length is below it.
	@CheckParameter(name = "minNofCharsLoopVariables", //
					required = CheckParameterRequired.OPTIONAL, //
					type = CheckParameterType.INTEGER, //
					defaultValue = "-1", //
					description = "The minimum allowed number of characters for variables declared "
								+ "inside loops. Using -1 will set the value of this parameter equal "
								+ "to the value of <minNofCharacters>.")
	int minLoopCharacters;

	// Collects fields used as loop variables: genvars seen inside a loop generate block, and
	// elsewhere fields whose hid carries the loop-index qualifier. The set drops duplicates when
	// one field is referenced by many hids.
	private class LoopVariablesVisitor implements IHidVisitor {
		private RfNamedElement scope;
		private Set<RfField> loopVariables = new HashSet<>();

		/**
		 * Returns true on every path, including for hids whose element is not a field.
		 */
		public boolean visitHid(RfHid hid) {
			if (!(hid.getElement() instanceof RfField)) {
				return true;
			}
			RfField field = (RfField) hid.getElement();

			// scope comes from the latest setHolder call; if none has been made it is null, and
			// the qualifier branch below decides.
			if (scope instanceof RfGenerateBlock && ((RfGenerateBlock) scope).isLoopGenerate()) {
				if (!field.isGenvar()) {
					return true;
				}
				loopVariables.add(field);
			} else {
				if (!hid.hasOccurrence(HidQualifierCache.LOOP_INDEX_VAR_QUALIFIER)) {
					return true;
				}
				loopVariables.add(field);
			}

			return true;
		}

		/**
		 * Assumes the holder is an RfHidHolder whose scope is an RfNamedElement; either cast
		 * throws ClassCastException otherwise.
		 */
		@Override
		public void setHolder(IHidHolder holder) {
			scope = (RfNamedElement) ((RfHidHolder) holder).getScope();
		}

		@Override
		public Class<RfHid> getType() {
			return RfHid.class;
		}

		public Set<RfField> getLoopVariables() {
			return loopVariables;
		}

		@Override
		public boolean visit(IHidObject object) {
			// Casts to RfHid, the type this visitor reports from getType.
			return visitHid((RfHid) object);
		}
	}

	public Check_SVTB_27_14(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}

	@Override
	public void initParameters() {
		super.initParameters();
		// Runs after super.initParameters() so both parameters hold their configured values; with defaults
		// both limits become 2.
		if (this.minLoopCharacters == -1) {
			minLoopCharacters = minCharacters;
		}
	}

	// Order matters: a variable whose enclosing scope is a loop action block, or one found in the
	// loop set, is held to minLoopCharacters, and only the rest to minCharacters. A length equal
	// to the limit passes: with minCharacters 3 and minLoopCharacters 1, a loop index i passes
	// while a plain variable x is reported.
	@Override
	protected void reportVariable(RfNamedElement var, Set<RfField> loopVariables) {
		String name = var.getName();
		if (name == null) {
			return;
		}
		RfNamedElement scope = var.getEnclosingScope();

		if (scope instanceof RfActionBlock && ((RfActionBlock) scope).isLoop()) {
			if (name.length() < minLoopCharacters) {
				addHit(var, "Loop variable name '" + var.getName() + "' has less than " //
						+ minLoopCharacters + " characters!");
			}
		} else if (loopVariables.contains(var)) {
			if (name.length() < minLoopCharacters) {
				addHit(var, "Loop variable name '" + var.getName() + "' has less than " //
						+ minLoopCharacters + " characters!");
			}
		} else if (name.length() < minCharacters) {
			addHit(var, "Variable name '" + var.getName() + "' has less than " //
					+ minCharacters + " characters!");
		}
	}

	// A new visitor is built on each call, so no field collected by an earlier call carries over
	// into the returned set.
	@Override
	protected Set<RfField> onElement() {
		LoopVariablesVisitor loopVariablesVisitor = new LoopVariablesVisitor();
		project.getRfProject().visitHidObject(project.getRfProject(), loopVariablesVisitor);
		return loopVariablesVisitor.getLoopVariables();
	}
}
