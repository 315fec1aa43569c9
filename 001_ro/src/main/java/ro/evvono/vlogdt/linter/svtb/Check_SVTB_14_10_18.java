/*
 * For an assertion that sits inside a for or foreach block, reports each loop index identifier
 * that the assertion's expression never references. matchesExpression first climbs the enclosing
 * scopes to the nearest for/foreach block, strips a property-spec operator down to its operand,
 * and flattens the result into a set of identifiers, ignoring constants. For an RfAssertExpect it
 * adds the identifiers of that statement's own expression to the set. It then visits the block's
 * operators with an anonymous IHidVisitor. setHolder records each holder's scope, and only
 * operators whose holder scope is the for block itself are inspected. Identifiers taken from the
 * step expression and from loop expressions are compared against the set, and each missing one
 * adds a separate hit.
 */
package ro.evvono.vlogdt.linter.svtb;

import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.Set;

import ro.evvono.dvt.model.reflection.IRfActionBlockElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.semantic.extension.HidFlatteningOption;
import ro.evvono.dvt.model.reflection.semantic.extension.HidQualifierCache;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.IHid;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidHolder;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperatorConstants;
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
import ro.evvono.vlogdt.linter.utils.LintUtils;
import ro.evvono.vlogdt.model.reflection.RfAbstractBlock;
import ro.evvono.vlogdt.model.reflection.RfAssertExpect;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidAccess;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidHolder;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidOperator;

@CheckVersion("18.1.15")
@CheckID("SVTB.14.10.18")
@CheckName("SVTB.14.10.18")
@CheckLabel(labels = {RuleLabel.ASSERTION, RuleLabel.LOOP})
@CheckTitle("Assertions in loops must use loop index")
@CheckDescription("Assertions in loops must use loop index.\n" + 
		"\n" + 
		"Examples\n" + 
		"for (int j=0; j<10; j++) begin\n" + 
		"	assert1: assert property ( a |-> b |=> c ); // not allowed\n" + 
		"	assert2: assert property ( (j%2) |-> b |=> c );  // allowed\n" + 
		"end")
public class Check_SVTB_14_10_18 extends AbstractSVAPatternDetector {
	
	public Check_SVTB_14_10_18(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}

	// Comma-separated parameter value; it is converted by toAssertTypes and toPropertyTypes in
	// runCheck exactly as in the sibling checks.
	@CheckParameter(defaultValue = "concurrent_assert, sequence, property", description = "Comma separated list of: concurrent_assert, concurrent_assume, concurrent_cover_sequence, concurrent_cover_property, expect, immediate_assert, immediate_assume, immediate_cover, restrict, sequence, property.", name = "assertionKind", required = CheckParameterRequired.OPTIONAL, type = CheckParameterType.CSL_STRING)
	private HashSet<String> assertionKinds = new HashSet<>();	
	
	// Every flattening in this check uses these options, so the assertion's identifier set and the
	// loop identifiers are built the same way, with constants left out of both. Shared, static and
	// unmodifiable.
	public static final Set<HidFlatteningOption> loopFlatteningOptions = Collections.unmodifiableSet(EnumSet.of(HidFlatteningOption.IGNORE_CONSTANTS));
	
	@Override
	public void runCheck() {
		String messageFormat = "";
		Set assertionKindSet = toAssertTypes(assertionKinds);
		Set propertyKindSet = toPropertyTypes(assertionKinds);

		Set<String> patterns = new HashSet<>(Arrays.asList("(_ANY_)"));

		checkPatterns(project, patterns, messageFormat, assertionKindSet, propertyKindSet);
	}


	@Override
	protected boolean matchesExpression(final IHidObject pattern, IHidObject expression, final StringBuilder messageKey, final RfNamedElement enclosingStatement) {
		// The search starts at the statement's enclosing scope. If no for or foreach block is
		// found anywhere up the chain, the statement is not checked.
		final RfAbstractBlock forBlock = findEnclosingForBlock(enclosingStatement.getEnclosingScope());
		if (forBlock==null) {
			return false;
		}
		
		//unwrap the operator and keep only its operand
		if (expression instanceof RfHidOperator) {
			RfHidOperator op = (RfHidOperator) expression;
			if (op.isPropertySpec()) {
				// Only the operand of a property spec is flattened. A unary spec keeps its operand
				// on the left; any other spec contributes only its first right operand.
				if (op.getOperatorKind() == IHidOperatorConstants.OperatorKind.UNARY_OPERATOR) {
					expression = op.getLHValue();
				} else {
					expression = op.getFirstRHValue();
				}
			}
		}

		// flattenToHids can yield null, which the next test treats the same as an empty set.
		final Set<IHid> indexHids = HidUtils.flattenToHids(expression, loopFlatteningOptions);

		// An expression made only of constants returns here before the loop is looked at. For
		// example, assert property (1) inside a for loop produces no hit.
		if (indexHids == null || indexHids.isEmpty()) {//the expression must reference at least one identifier
			return false;
		}

		// The identifiers are merged so that an index used either in the unwrapped expression or
		// in the assert statement's own expression counts as used.
		if (enclosingStatement instanceof RfAssertExpect) {//we also visit the expression from the assert expr
			Set<IHid> propertyIds = HidUtils.flattenToHids(((RfAssertExpect) enclosingStatement).getExpression(), loopFlatteningOptions);

			if (propertyIds != null && !propertyIds.isEmpty()) {
				indexHids.addAll(propertyIds);
			}
		}
		
		// The visitor only receives RfHidOperator objects, as declared by getType. All findings
		// are reported from inside the visitor through addHit.
		forBlock.visitHidObject(null, new IHidVisitor<RfHidOperator>() {
			
			// Holds the scope most recently recorded by setHolder. While it is still null,
			// forBlock.equals(scope) is false and operators are skipped.
			private IRfNamedElement scope;
			
			@Override
			public Class<RfHidOperator> getType() {
				return RfHidOperator.class;
			}

			@Override
			public boolean visit(RfHidOperator hid) {
				return visitOperator(hid);
			}
			
			public boolean visitOperator(final RfHidOperator holder) {
				
				// Operators whose holder belongs to any other scope, such as a nested block or the
				// loop body's statements, are ignored, so only the loop header's own step and loop
				// expressions are examined.
				if (!forBlock.equals(scope)) { //only for the for block itself
					return true;
				}
				
				// Worked example: for the step j++, the identifier j is flattened from the left
				// value; if the assertion's set lacks j, the hit reads "does not use loop index
				// 'j'".
				if (holder.isForStep()) {
					reportMissingIndex(indexHids, holder.getLHValue(), enclosingStatement);
					return true;
				}
				
				// The for condition is skipped, so j<10 never adds hits on its own; the step
				// already covers the loop variable.
				if (holder.hasOccurrence(HidQualifierCache.IS_LOOP_EXPRESSION_QUALIFIER)) {
					if (holder.isForCondition()) {
						return true;
					}
					IHidObject loopExpr = holder.getLHValue();
					if (loopExpr==null) {
						return true;
					}
					
					// For an array access, only the selects are checked and the array name is not.
					// In foreach (arr[i]), i must appear in the assertion, but arr need not.
					if (loopExpr instanceof RfHidAccess) {//check each select of the array access
						RfHidAccess arrayAccess = (RfHidAccess) loopExpr;					
						for (IHidObject sel: arrayAccess.getSelects()) {
							reportMissingIndex(indexHids, sel, enclosingStatement);
						}
					} else {
						reportMissingIndex(indexHids, loopExpr, enclosingStatement);
					}
				}
				return true;
			}
			
			// A null operand is ignored. Each identifier absent from assertIndexes adds its own
			// hit, so a step using two identifiers can produce two hits for one assertion.
			private void reportMissingIndex(Set<IHid> assertIndexes, IHidObject hid, RfNamedElement assertion) {
				if (hid==null) {
					return;
				}
				for (IHid id: HidUtils.flattenToHids(hid, loopFlatteningOptions)) {
					if (!assertIndexes.contains(id)) {
						addHit(assertion, "Assertion '" + assertion.getName() + "' does not use loop index '" + id.getName() + "'!");
					}
				}
			}
			
			// Precondition: the holder must be an RfHidHolder, otherwise the cast throws
			// ClassCastException.
			@Override
			public void setHolder(IHidHolder holder) {
				scope = ((RfHidHolder)holder).getScope();
			}
		});
		
		return false;
	}
	
	// Returns the nearest enclosing block whose qualifier bits overlap the sum of the FOR and
	// FOREACH values. The recursion climbs through getEnclosingScope until it finds one or reaches
	// null.
	private RfAbstractBlock findEnclosingForBlock(RfNamedElement enclosing) {
		if (enclosing==null) {
			return null;
		}
		if ((enclosing instanceof RfAbstractBlock)){
			RfAbstractBlock block = (RfAbstractBlock) enclosing;
			if ((block.getBlockQualifiers() & (IRfActionBlockElement.BlockQualifier.FOR.value() + IRfActionBlockElement.BlockQualifier.FOREACH.value())) != 0) {
				return block;
			}
		}
		return findEnclosingForBlock(enclosing.getEnclosingScope());
	}

}
