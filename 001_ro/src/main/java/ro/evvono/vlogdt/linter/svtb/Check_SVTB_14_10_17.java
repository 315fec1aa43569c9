/*
 * Reports an assertion whose expression contains both an overlapping implication (|->) and a
 * non-overlapping implication (|=>). runCheck turns the assertionKind parameter into assert and
 * property kind filters and passes them, with the single pattern string "(_ANY_)", to
 * checkPatterns. The rule itself is decided in matchesExpression. It walks every sub-object of the
 * expression, sorts the implication operators it meets into two lists, and adds at most one hit
 * per call, when both lists are non-empty.
 */
package ro.evvono.vlogdt.linter.svtb;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import ro.evvono.dvt.model.reflection.semantic.extension.HidFlatteningOption;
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
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidOperator;

@CheckVersion("18.1.11")
@CheckID("SVTB.14.10.17")
@CheckName("SVTB.14.10.17")
@CheckLabel(labels = {RuleLabel.ASSERTION, RuleLabel.OPERATOR})
@CheckTitle("Do not mix |-> and |=> in the same assertion")
@CheckDescription("Do not mix overlapping |-> and nonoverlapping |=> implications in the same assertion.\n"
		+ "\n"
		+ "Examples\n"
		+ "assert1: assert property ((A |-> (B |=> $past(C)))); // not allowed\n"
		+ "assert2: assert property ((A |=> (B |=> $past(C))));  // allowed")
public class Check_SVTB_14_10_17 extends AbstractSVAPatternDetector {
	
	public Check_SVTB_14_10_17(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}

	// Comma-separated parameter value; the same set feeds both toAssertTypes and toPropertyTypes
	// in runCheck, so one setting filters assertion kinds and property kinds together.
	@CheckParameter(defaultValue = "concurrent_assert, sequence, property", description = "Comma separated list of: concurrent_assert, concurrent_assume, concurrent_cover_sequence, concurrent_cover_property, expect, immediate_assert, immediate_assume, immediate_cover, restrict, sequence, property.", name = "assertionKind", required = CheckParameterRequired.OPTIONAL, type = CheckParameterType.CSL_STRING)
	private HashSet<String> assertionKinds = new HashSet<>();

	@Override
	public void runCheck() {
		// The format is left empty because the hit text is built in matchesExpression and passed
		// directly to addHit.
		String messageFormat = "";
		Set assertionKindSet = toAssertTypes(assertionKinds);
		Set propertyKindSet = toPropertyTypes(assertionKinds);

		// The pattern does not encode the rule; whether an expression is reported depends only on
		// the operator scan in matchesExpression.
		Set<String> patterns = new HashSet<>(Arrays.asList("(_ANY_)"));

		checkPatterns(project, patterns, messageFormat, assertionKindSet, propertyKindSet);
	}

	@Override
	protected boolean matchesExpression(final IHidObject pattern, final IHidObject expression, StringBuilder messageKey, RfNamedElement assertion) {
		final List<RfHidOperator> overlapping = new ArrayList<>();
		final List<RfHidOperator> nonOverlapping = new ArrayList<>();

		// The callback returns true for every holder, so operators of other kinds are simply not
		// recorded and no holder is handled differently by the walk.
		HidUtils.flattenToObjects(holder -> {
			if (holder instanceof RfHidOperator) {
				//implication
				RfHidOperator op = (RfHidOperator) holder;
				// The two tests are independent ifs, so an operator for which both predicates held
				// would be added to both lists.
				if (op.isOverlappingImplication()) {//just |->
					overlapping.add(op);
				}
				if (op.isNonOverlappingImplication()) { //just |=>
					nonOverlapping.add(op);
				}
			}
			return true;
		}, expression, HidFlatteningOption.NONE_EXCLUDED);

		// Worked example: A |-> (B |=> $past(C)) yields one overlapping and one non-overlapping
		// entry, giving one hit; A |=> (B |=> $past(C)) yields two non-overlapping and no
		// overlapping entries, giving none. The number of operators found does not change the
		// count of one hit.
		if (!overlapping.isEmpty() && !nonOverlapping.isEmpty()) {
			addHit(assertion, "'|->' and '|=>' used in the same assertion: '"+ HidUtils.toNiceString(expression) + " '!");
		}
		// Always false; this check reports only through addHit.
		return false;
	}


}
