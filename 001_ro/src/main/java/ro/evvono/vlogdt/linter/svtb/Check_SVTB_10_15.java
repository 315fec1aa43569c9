/*
 * Flags a relational operation nested under another relational operation inside a constraint
 * expression. The caller passes in the operator's parent chain and a shared hits map.
 * recordOperatorUse searches the chain for a relational ancestor and, on finding one, records the
 * operator with its message. The allowOperatorsInParentheses parameter lets an ancestor pass when
 * the base's hasUnbalancedParentheses test holds for the pair.
 */
package ro.evvono.vlogdt.linter.svtb;

import java.util.HashMap;
import java.util.List;

import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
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
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidOperator;

@CheckVersion("16.1.30")
@CheckID("SVTB.10.15")
@CheckName("SVTB.10.15")
@CheckLabel(labels = { RuleLabel.OPERATOR, RuleLabel.CONSTRAINT, RuleLabel.FUNCTIONAL })
@CheckTitle("Use maximum one relational operation in a constraint expression")
@CheckDescription("Use maximum one relational operation in a constraint expression.\n"
		+ "\n"
		+ "For example, to make the whole expression a==b==c true, c will have to be equal to the result of "
		+ "a==b, and not to be equal to a and equal to b. This means that c will always be either "
		+ "0 or 1, as the result of a==b is either 0 or 1.\n"
		+ "\n"
		+ "Not Allowed:\n"
		+ "    constraint level_c { a==b==c; }\n"
		+ "\nAllowed:\n"
		+ "    constraint level_c { a==b; b==c; }\n"
		+ "\n"
		+ "Check supports pre-waiving.")
public class Check_SVTB_10_15 extends AbstractOperatorInConstraint {

	// With the default false, any relational ancestor of a relational operator produces a hit.
	@CheckParameter(name = "allowOperatorsInParentheses", required = CheckParameterRequired.OPTIONAL,
			type = CheckParameterType.BOOLEAN, defaultValue = "false", description = "When this is set to true, "
					+ "the rule will allow multiple relational operations if they are separated by parentheses.")
	private boolean allowOperatorsInParentheses;

	public Check_SVTB_10_15(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}

	@Override
	protected void recordOperatorUse(final RfHidOperator operator,
			final List<IHidObject> parentChain,
			final HashMap<RfHidOperator, String> hits, final ParserPath parserPath) {
		if (isRelationalOperator(operator)) {
			// Ancestors are tried in chain order. For a==b==c the inner a==b has the outer == as
			// an ancestor, so it is recorded, keyed by the inner operator.
			for (IHidObject currentParent : parentChain) {
				if (currentParent instanceof RfHidOperator && isRelationalOperator((RfHidOperator) currentParent)) {
					// When parentheses are allowed and the pair passes the base test, only this
					// ancestor is excused and the search goes on, so a higher relational ancestor
					// can still cause a hit.
					if (allowOperatorsInParentheses &&
							hasUnbalancedParentheses(operator, (RfHidOperator) currentParent, parserPath)) {
						continue;
					}
					hits.put(operator, "Constraint expression '"
							+ HidUtils.toString(operator, true, true)
							+ "' has more than one relational operation!");
					// Returning after the first hit means each call adds at most one entry; a
					// later put for the same operator would replace its message.
					return;
				}
			}
		}
	}

	/**
	 * Check if the operator can be relational.
	 *
	 * @param operator
	 *            the operator to check
	 * @return
	 *         {@code true} if the operator is relational, <br>
	 *         {@code false otherwise}
	 */
	private boolean isRelationalOperator(RfHidOperator operator){
		// Any one of the three tests qualifies, so equality and inequality operators such as ==
		// and != count toward the limit along with relational and constraint operators.
		return operator.isRelational() || operator.isEqualityOrInequality() || operator.isConstraintOperator();
	}

}
