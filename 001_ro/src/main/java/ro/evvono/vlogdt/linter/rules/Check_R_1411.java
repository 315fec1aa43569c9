package ro.evvono.vlogdt.linter.rules;

import java.text.MessageFormat;

import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorQualifier;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorVisitor;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;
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
import ro.evvono.vlogdt.model.reflection.RfConstraint;
import ro.evvono.vlogdt.model.reflection.RfProject;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidOperator;

/**
 * <h1>R.1411 - Do not use concatenations of multiple elements where constraint sets are expected</h1>
 * <h2>Description</h2>
 * <p>
 * This rule flags usages of multiple element concatenations where constraint sets are expected inside constraints.<br>
 * Concatenations of multiple elements can easily be confused for constraint sets.<br>
 * Using such concatenations where constraint sets are expected will only use one of the elements of the concatenation as a constraint, not all of them.<br>
 * This will ensure the constraint behaves as intended.<br>
 * <br>
 * Examples:<br>
 * <br>
 * constraint concatenation_constraint {<br>
 * 	if (a == 0) {b == 1, c == 2};	// not allowed<br>
 * }<br>
 * <br>
 * constraint set_constraint {<br>
 * 	if (a == 0) {b == 1; c == 2;}	// allowed<br>
 * }<br>
 * <br>
 * Check supports pre-waiving.
 * </p>
 * <h2>Waiving</h2>
 * <p>
 * Check supports pre-waiving.
 * </p>
 */
@CheckVersion("25.3.22")
@CheckID("R.1411")
@CheckName("R.1411")
@CheckLabel(labels = { RuleLabel.CONCATENATION, RuleLabel.CONSTRAINT, RuleLabel.FUNCTIONAL })
@CheckTitle("Do not use concatenations of multiple elements where constraint sets are expected")
@CheckDescription("This rule flags usages of multiple element concatenations where constraint sets are expected inside constraints.\n" +
		"Concatenations of multiple elements can easily be confused for constraint sets.\n" +
		"Using such concatenations where constraint sets are expected will only use one of the elements of the concatenation as a constraint, not all of them.\n" +
		"This will ensure the constraint behaves as intended.\n" +
		"\n" +
		"Examples:\n" +
		"\n" +
		"constraint concatenation_constraint {\n" +
		"\tif (a == 0) {b == 1, c == 2};\t\t// not allowed\n" +
		"}\n" +
		"\n" +
		"constraint set_constraint {\n" +
		"\tif (a == 0) {b == 1; c == 2;}\t\t// allowed\n" +
		"}\n" +
		"\n" +
		"Check supports pre-waiving." +
		"")
public class Check_R_1411 extends OVMComplianceCheck {

	// {0} receives the concatenation text and {1} either "constraint NAME" or "inline constraint".
	private final static String concatenationMessage = "Concatenation of multiple elements: {0} found where a constraint set is expected in {1}!";
	
	/**
	 * Constructor.
	 * 
	 * @param project - the OVM project
	 * @param category - the compliance category
	 */
	public Check_R_1411(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}

	@Override
	public void runCheck() {
		RfProject rfProject = project.getRfProject();
		if (rfProject == null) {
			return;
		}
		RfConstraint[] constraints = rfProject.getAllConstraints();
		if (constraints != null && constraints.length > 0) {
			// Checking all existing constraints
			for (RfConstraint constraint : constraints) {
				// A non-null constraint marks the named constraint case; its path comes from the
				// visitor during the walk.
				constraint.visitHidObject(rfProject, (new ConstraintVisitor(null, constraint, null)));
			}
		}
		
		// Checking for inline constraints
		project.getRfProject().visitHidObject(project.getRfProject(), new HidOperatorVisitor(null, false) {
			
			@Override
			public boolean visit(HidOperator operator) {
				// Only operators carrying a with clause, as in randomize() with {...}, hold inline
				// constraints.
				if (!operator.isWithClauseConstraint()) {
					return true;
				}
				// The current parserPath is handed over because the inline visitor reports with it
				// and treats a null path as waived.
				operator.getLHValue().visitHidObject(project.getRfProject(), (new ConstraintVisitor(null, null, parserPath)));
				return true;
			}
		});
	}
	
	private class ConstraintVisitor extends HidOperatorVisitor {

		private RfConstraint constraint;
		
		/**
		 * @param qualifiers - the operator qualifiers
		 * @param constraint - inline constraint if null
		 * @param parserPath - only used for inline case
		 */
		public ConstraintVisitor(HidOperatorQualifier[] qualifiers, RfConstraint constraint, ParserPath parserPath) {
			// The false flag is passed through unchanged, as in the inline walk above.
			super(qualifiers, false);
			this.constraint = constraint;
			this.parserPath = parserPath;
		}

		@Override
		public boolean visit(HidOperator operator) {
			// A null path counts as waived, so nothing is reported until a path is known.
			if (isWaived(parserPath)) {
				return true;
			}
			if (constraint == null) {
				// Checking inline constraint
				for (IHidOperator innerOperator : HidUtils.flattenToOperators(operator)) {
					HidOperator hidOperator;
					// The assignment compared with itself is always true; the clause only binds
					// hidOperator for the call below.
					if ((innerOperator instanceof HidOperator && (hidOperator = (HidOperator) innerOperator) == hidOperator)) {
						reportConcatenations(hidOperator);
					}
				}
				return true;
			}
			
			reportConcatenations(operator);
			return true;
		}
		
		private void reportConcatenations(HidOperator operator) {
			// Only if/else and foreach bodies are places where a constraint set is expected.
			if (!(operator.isIfElseStatement() || operator.isForeachStatement())) {
				return;
			}
			checkTimeout();
			for (IHidObject stmtValue : operator.getRHValues()) {
				RfHidOperator concatenation;
				if (!(stmtValue instanceof RfHidOperator && (concatenation = (RfHidOperator) stmtValue).isVLOGConcatenation(false))) {
					continue;
				}
				ListContainer<IHidObject> operands = concatenation.getRHValues();
				// A single element concatenation is equivalent to a one constraint set and is
				// allowed; for {b == 1, c == 2} there are 2 operands, so it is reported.
				if (operands == null || operands.size() < 2) {
					continue;
				}
				addHit(parserPath, concatenation.getOccurrence(), MessageFormat.format(concatenationMessage, 
						HidUtils.toNiceString(concatenation),
						constraint != null ? ("constraint " + constraint.getName()) : "inline constraint"), true);
			}
		}
		
	}
	
    /**
     * A function for checking if a given path is waived.
     * 
     * @param parserPath - the current path
     * @return <code>true</code> if the given path is waived, <code>false</code> otherwise
     */
    public boolean isWaived(ParserPath parserPath) {
    	// Returning true on null suppresses hits when no source location is available.
    	if (parserPath == null) {
    		return true;
    	}
        return project.getProjectWaivers().isPathWaived(parserPath, this);
    }
	
}
