/*
 * Flags constraint expressions that mix a relational operator with a bitwise one without
 * parentheses. recordOperatorUse receives an operator, its operand objects and a hit map. It
 * classes the parent and each nested operator by type code, using two fixed sets. Operator texts
 * given in the skipOperators parameter exempt relational operators on either side. initParameters
 * checks each skipOperators entry against the list of low precedence operator texts.
 */
package ro.evvono.vlogdt.linter.rules;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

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
import ro.evvono.vlogdt.linter.svtb.AbstractOperatorInConstraint;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidOperator;

@CheckVersion("24.2.23")
@CheckID("R.1340")
@CheckName("R.1340")
@CheckLabel(labels = {RuleLabel.OPERATOR, RuleLabel.CONSTRAINT, RuleLabel.COMPARISON })
@CheckTitle("Do not use operators with lower precedence as comparison operands in constraints")
@CheckDescription("This check flags relational operators used with other operators of lower precedence without the use of parenthesis because doing so can lead to unexpected behavior.\n" +
		"Relational operators are considered the following: '==', '!=', '>', '<', '>=', '<='\n" + "\n" +
		"Examples:\n" + "\n" + 
		"constraint level_c { a & b == c; }   // not allowed\n" +
		"constraint level_c { (a & b) == c; } // allowed\n" + "\n" + 
		"\n" +
		"Check supports pre-waiving."
		)
public class Check_R_1340 extends AbstractOperatorInConstraint{

	// Filled from the comma separated skipOperators parameter with operator texts. Only relational
	// operators are looked up in it, by getOperatorText, on both the parent and the operand side.
	@CheckParameter(
			name = "skipOperators", description = "Comma separated list of low precedence operators to be skipped.",
			defaultValue = "", required = CheckParameterRequired.OPTIONAL, type = CheckParameterType.CSL_STRING)
	private Set<String> skippedOperators;		

	// Used only by initParameters to validate skipOperators entries. Classifying operators goes by
	// type code, not by these texts.
	private static final List<String> lowPrecedenceOperators = Arrays.asList(new String[]{
			"&", "^", "~^",  "^~", "|", "&&", "||", "->", "<->", "=" , 
			"+=", "-=", "*=", "/=", "%=", "&=", "^=", "|=", "<<=", ">>=", "<<<=", ">>>=", ":=", ":/", "<=" 

	});


	@Override
	public void initParameters() {
		super.initParameters();
		
		// Each configured text that is not in lowPrecedenceOperators raises a config error, and
		// the loop goes on, so every bad entry is reported. For example, skipOperators '&&,=='
		// accepts '&&' and reports '=='.
		for (String operator : skippedOperators) {		
			if (!lowPrecedenceOperators.contains(operator))
				addConfigError("Operator '" + operator + "' is not a low priority operator!", true);			
		}
		
	}

	// Type codes treated as the bitwise group; an operator belongs to it when getOperatorType is
	// in this set.
	private static final Set<Integer> bitwiseOperatorTypes = new HashSet<>(Arrays.asList(
			482, 483, 486,
			487, 488, 489
			));

	// Type codes treated as the relational group; only membership in the HashSet is tested.
	private static final Set<Integer> relationalOperatorTypes = new HashSet<>(Arrays.asList(
			471,
			473,
			475,
			476,
			498,
			480,
			481,
			535,
			534,
			499,
			509,
			510,
			511,
			512,
			513,
			514,
			515,
			516,
			517,
			518,
			519,
			520,
			513,
			514

	));




	public Check_R_1340(OVMProject project, OVMComplianceCategory category) {
		super(project, category);	

	}

	@Override
	protected void recordOperatorUse(RfHidOperator operator, List<IHidObject> parameters, HashMap<RfHidOperator, String> mapHits, ParserPath path) {		
		
		
		// nothing to check without operands
		if (parameters.isEmpty())			
			return;
		
		
		// A relational parent whose text is in skippedOperators gets false here, so none of its
		// operands can produce a hit through it.
		boolean checkOnBitwiseLowPriority = bitwiseOperatorTypes.contains(operator.getOperatorType()) ? true : false;

		boolean checkOnRelationalLowPriority = relationalOperatorTypes.contains(operator.getOperatorType()) &&
				!skippedOperators.contains(operator.getOperatorText()) ? true : false;


		// Only operands that are operators themselves can form a mix; identifiers and other plain
		// operands are passed over.
		for (IHidObject object : parameters) {

			// the current object in the paramenters has to be operator type 
			if (!(object instanceof RfHidOperator))       
				continue;

			// With the flags passed in this order, a bitwise parent matches a relational,
			// non-skipped operand, and a relational, non-skipped parent matches a bitwise operand.
			// For a & b == c, one side is '&' and the other '==', so either nesting matches.
			RfHidOperator subOperator = (RfHidOperator) object;

			// the sub operator has to be of the other precedence group than the main operator
			if (!isLowPrecedenceViolation(subOperator, checkOnBitwiseLowPriority, checkOnRelationalLowPriority))
				continue;

			// check on a possible workaround condition avoid FP
			if (hasUnbalancedParentheses(operator, subOperator, path))
				continue;

			// Only the first offending operand is reported. The message is stored under the parent
			// operator and the method returns, so one expression gives one entry in mapHits.
			mapHits.put(operator, "Constraint expression '" + HidUtils.toString(operator, true, true) + "' contains a relational operator with lower precedence operator!");				
			return;
		}		

	}



	// Tests the operand against the group selected by each flag. The skip list is applied again
	// here, so a skipped relational operand never counts.
	private boolean isLowPrecedenceViolation(RfHidOperator operator, boolean checkOnRelationalLowPriority, boolean checkOnBitwiseLowPriority) {

		if (
				(checkOnRelationalLowPriority && relationalOperatorTypes.contains(operator.getOperatorType()) && !skippedOperators.contains(operator.getOperatorText())) 
				||
				(checkOnBitwiseLowPriority && bitwiseOperatorTypes.contains(operator.getOperatorType()))
				) 
			return true;

		return false;
	}

}
