/*
 * Reports an unbounded repetition that sits at the start or end of an implication's antecedent.
 * runCheck passes the five repetition shapes in REPETITION_PATTERNS to checkPatterns, along with
 * the assertion kind filters. matchesExpression collects every |-> and |=> operator in the
 * expression and searches each antecedent twice. findUnboundedAtStart descends through left
 * operands, and findUnboundedAtEnd descends through single right operands. Both unwrap a sequence
 * wrapper first and test each node with matchesStructure against the pattern. Each accepted node
 * adds one hit naming the repetition and the antecedent.
 */
package ro.evvono.vlogdt.linter.svtb;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import ro.evvono.dvt.model.reflection.semantic.extension.HidFlatteningOption;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.optimized.collections.ListContainer;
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

@CheckVersion("18.1.16")
@CheckID("SVTB.14.10.19")
@CheckName("SVTB.14.10.19")
@CheckLabel(labels = {RuleLabel.ASSERTION})
@CheckTitle("Do not use unbounded repetition windows at the start or end of the antecedent of an implication")
@CheckDescription("Do not use unbounded repetition windows at the start or end of the antecedent of an implication.\n" 
		+ "\n" 
		+ "Examples\n" 
		+ "assert_1: assert property(@(posedge clk) (a[*] |-> b)); // not allowed\n" 
		+ "assert_2: assert property(@(posedge clk) (a |=> (a or b)));  // allowed")
public class Check_SVTB_14_10_19 extends AbstractSVAPatternDetector {
	
	public Check_SVTB_14_10_19(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}

	// Comma-separated parameter value, converted in runCheck into the same assert and property
	// kind filters as the sibling checks.
	@CheckParameter(defaultValue = "concurrent_assert, sequence, property", description = "Comma separated list of: concurrent_assert, concurrent_assume, concurrent_cover_sequence, concurrent_cover_property, expect, immediate_assert, immediate_assume, immediate_cover, restrict, sequence, property.", name = "assertionKind", required = CheckParameterRequired.OPTIONAL, type = CheckParameterType.CSL_STRING)
	private HashSet<String> assertionKinds = new HashSet<>();	
	
	// _A_ and _B_ are placeholders in the pattern notation. Each shape is unbounded because it is
	// either a bare [*] or [+], or has $ as its upper bound; a bounded window such as [*1:3] fits
	// none of them.
	private static final List<String> REPETITION_PATTERNS = Arrays.asList(
			"(_A_[* _B_ : $])", 
			"(_A_[*])", 
			"(_A_[+])", 
			"(_A_[-> _B_ : $])",
			"(_A_[= _B_ : $])");
	
	@Override
	public void runCheck() {
		String messageFormat = "";
		Set assertionKindSet = toAssertTypes(assertionKinds);
		Set propertyKindSet = toPropertyTypes(assertionKinds);

		Set<String> patterns = new HashSet<>(REPETITION_PATTERNS);

		checkPatterns(project, patterns, messageFormat, assertionKindSet, propertyKindSet);
	}

	@Override
	protected boolean matchesExpression(final IHidObject pattern, IHidObject expr, final StringBuilder messageKey, final RfNamedElement assertion) {
		// Despite the list's name, only implication operators are collected here; repetitions are
		// looked for later, inside each implication's left value.
		final List<RfHidOperator> repetitions = new ArrayList<>();
		
		HidUtils.flattenToObjects(holder -> {
			if (holder instanceof RfHidOperator) {
				RfHidOperator op = (RfHidOperator) holder;
				if (op.isOverlappingImplication() || op.isNonOverlappingImplication()) {
					repetitions.add(op);
				}
			}
			return true;
		}, expr, HidFlatteningOption.NONE_EXCLUDED);
		
		// Both searches run for every implication, so one antecedent can be reported twice. For
		// example, in a[*] |-> b the antecedent a[*] is itself the whole node, so if
		// matchesStructure accepts it against "(_A_[*])", both the start and end searches return
		// it.
		for (RfHidOperator rep: repetitions) {
			IHidObject antecedent = rep.getLHValue();
			
			IHidObject repStart = findUnboundedAtStart(pattern, antecedent);
			if (repStart!=null) {
				addHit(assertion, "Unbounded repetition '" + HidUtils.toNiceString(repStart) + "' found at the beginning of antecedent ' " + HidUtils.toNiceString(antecedent) + "'.");
			}
			
			IHidObject repEnd = findUnboundedAtEnd(pattern, antecedent);
			if (repEnd!=null) {
				addHit(assertion, "Unbounded repetition '" + HidUtils.toNiceString(repEnd) + "' found at the end of antecedent ' " + HidUtils.toNiceString(antecedent) + "'.");
				
			}
		}
		return false;
	}
	
	//expr should be an antecedent, or a part of an antecedent
	private IHidObject findUnboundedAtStart(IHidObject pattern, IHidObject expr) {
		if (expr instanceof RfHidOperator) {
			RfHidOperator op = (RfHidOperator) expr;

			if (op.isSequenceWrapper()) {
				expr = op.getLHValue();
			}
		}
		if (expr==null) {
			return null;
		}
		// Fresh binding maps are used on every attempt, so placeholder bindings from a failed
		// match on an outer node cannot constrain the match on an inner node.
		if (matchesStructure(pattern, expr, new HashMap<>(), new HashMap<>())) {
			return expr;
		}
		if (expr instanceof RfHidOperator) {
			return findUnboundedAtStart(pattern, ((RfHidOperator) expr).getLHValue());
		}
		return null;
	}
	
	//is similar to findUnboundedAtStart, but with RHS instead
	private IHidObject findUnboundedAtEnd(IHidObject pattern, IHidObject expr) {
		if (expr instanceof RfHidOperator) {
			RfHidOperator op = (RfHidOperator) expr;

			if (op.isSequenceWrapper()) {
				expr = op.getLHValue();
			}
		}
		if (expr==null) {
			return null;
		}
		if (matchesStructure(pattern, expr, new HashMap<>(), new HashMap<>())) {
			return expr;
		}
		if (expr instanceof RfHidOperator) {
			ListContainer<IHidObject> rh = ((RfHidOperator) expr).getRHValues();
			// The descent stops at an operator with no right operands or with more than one, so
			// the end of a multi-operand node is never examined.
			if (rh!=null && rh.size() == 1) {//there must be one right operand
				return findUnboundedAtEnd(pattern, rh.get(0));
			}			
		}
		return null;
	}

}
