/*
 * Flags assignments used inside conditional expressions. One operator visitor walks the project
 * and picks out ternary operators and action-block conditions. It takes the condition from the
 * left value, or from the first right value for case-item conditions. If that condition is an
 * operator, it flattens it and reports a hit for each assignment operator found.
 */
package ro.evvono.vlogdt.linter.rules;

import java.util.Set;

import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;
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
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidOperator;

@CheckVersion("24.1.1") 
@CheckID("R.1307")
@CheckName("R.1307")
@CheckLabel(labels = { RuleLabel.OPERATOR, RuleLabel.ASSIGNMENT, RuleLabel.CONDITIONAL})
@CheckTitle("Do not use assignments in conditional expressions")
@CheckDescription("Do not use assignments in conditional expressions because some simulators may not support them.\n\n" +
			"Example:\n" +
			"if ((var = 1))    // not allowed\n\n" +
			"Check supports pre-waiving.")
public class Check_R_1307 extends OVMComplianceCheck {

	public Check_R_1307(OVMProject _project, OVMComplianceCategory _category) {
		super(_project, _category);
	}

	@Override
	public void runCheck() {
		project.getRfProject().visitHidObject(null, new OperatorVisitor());
	}
	
	// path comes from setParserPath and is used for the waiver lookup and the reported location.
	class OperatorVisitor implements IHidVisitor {
		
		private ParserPath path;
		
		/**
		 * Always returns true so traversal continues; hits are reported as a side effect.
		 */
		public boolean checkAssignmentInCondition(RfHidOperator operator) {
			// Any operator that is neither a ternary nor an action-block condition is skipped at
			// once.
			if ( !operator.isConditionalTernary() && !operator.isActionBlockCondition() ) {
				return true;
			}
			
			IHidObject condition = operator.getLHValue();
			// A case-item condition keeps its tested expression in the first right value, so that
			// replaces the left value here; this branch is reached only if one of the two tests
			// above also held.
			if( operator.isCaseItemCondition() ) {
				condition = operator.getFirstRHValue();
			}
			
			// we care only about operators
			if( !( condition instanceof RfHidOperator) ) {
				return true;
			}
			
			// A plain identifier or literal condition never gets here, so only conditions that are
			// operator expressions are flattened.
			RfHidOperator condOperator = (RfHidOperator) condition;
			
			// early termination
			if (isWaived(path)) {
				return true;
			}
			checkTimeout();
			
			// Each flattened operator that is an assignment gets its own hit, so a condition with
			// two assignments in it, such as (a = 1) && (b = 2), gives two hits.
			Set<IHidOperator> flattened = HidUtils.flattenToOperators( condOperator );
			for( IHidOperator op : flattened ) {
				// The first flattened entry that is not an RfHidOperator ends the whole scan, so
				// entries after it in the set are not examined.
				if( !( op instanceof RfHidOperator) ) {
					return true;
				}
				RfHidOperator hidOp = (RfHidOperator) op;
				if( hidOp.isAssignment() ) {
					String message = "Assignment '" + HidUtils.toNiceString(hidOp) + "' used inside conditional expression!";
					addHit(path, hidOp.getOccurrence(), message );
				}
			}
			
			return true;
		}

		@Override
		public void setParserPath(ParserPath path) {
			this.path = path;
		}

		@Override
		public Class<RfHidOperator> getType() {
			return RfHidOperator.class;
		}

		@Override
		public boolean visit(IHidObject item) {
			return checkAssignmentInCondition((RfHidOperator) item);
		}
		
	}
	
	// Waivers are looked up for this check on the current parser path.
	public boolean isWaived(ParserPath path) {
		return project.getProjectWaivers().isPathWaived(path, this);
	}

}
