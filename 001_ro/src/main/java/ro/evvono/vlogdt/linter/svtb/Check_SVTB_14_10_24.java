/*
 * Reports signals that an assertion or expect statement reads after its asserted expression
 * without wrapping them in $sampled. runCheck limits the scan to concurrent assert, assume, cover
 * property and expect statements, and hands checkAssertions the set of sampling function names.
 * visitElement walks each element's references twice. The first walk covers the element itself and
 * keeps references that lie past the asserted expression but outside every action block. The
 * second walk covers the inside of each action block. recordSignal adds signal references to the
 * shared pendingHits and removes the arguments of a sampling call from it, so whatever is left
 * after both walks is reported and cleared.
 */
package ro.evvono.vlogdt.linter.svtb;

import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.HidAccess;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOccurrence;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidVisitor;
import ro.evvono.dvt.model.reflection.util.MethodCall;
import ro.evvono.dvt.model.reflection.util.MethodCallUtils;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.base.annotations.CheckDescription;
import ro.evvono.vlogdt.linter.base.annotations.CheckID;
import ro.evvono.vlogdt.linter.base.annotations.CheckLabel;
import ro.evvono.vlogdt.linter.base.annotations.CheckName;
import ro.evvono.vlogdt.linter.base.annotations.CheckTitle;
import ro.evvono.vlogdt.linter.base.annotations.CheckVersion;
import ro.evvono.vlogdt.linter.base.annotations.RuleLabel;
import ro.evvono.vlogdt.model.reflection.RfActionBlock;
import ro.evvono.vlogdt.model.reflection.RfAssertExpect;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.predefined.RfPredefinedFunction;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidAccess;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidAccessArgs;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidImplicit;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidOperator;

/**
 * The annotations carry the identifier, labels and user-facing text only; the assertion kinds that
 * are scanned are fixed in runCheck.
 */
@CheckVersion("20.1.25")
@CheckID("SVTB.14.10.24")
@CheckName("SVTB.14.10.24")
@CheckLabel(labels = { RuleLabel.ASSERTION, RuleLabel.PREDEFINED_METHOD })
@CheckTitle("Do not use signals referenced in an assertion action block without $sampled")
@CheckDescription("Do not use signals referenced in an assertion action block without $sampled\n"
		+ "Acording to the LRM standard, the function $sampled is useful to access the value of expressions used in concurrent assertions in their action blocks because such action blocks are evaluated in the Reactive region.\n\n"
		+ "Examples\n"
		+ "assert property (@(posedge clk)  a == b)\n"
		+ "	$display(\"PASS: a = %d, b = %d, c = %d\", a, $sampled(b), $sampled(c)); // not allowed\n"
		+ "else\n"
		+ "	$display(\"FAIL: a = %d, b = %d, c = %d\", $sampled(a), $sampled(b), $sampled(c)); // allowed\n\n"
		+ "Check supports pre-waiving.")
public class Check_SVTB_14_10_24 extends AbstractSVAssertsVisitor {

	public Check_SVTB_14_10_24(final OVMProject project, final OVMComplianceCategory category) {
		super(project, category);
	}

	// Used both as the only entry of sampledFunctions and as the function name shown in
	// describeElement.
	private final String sampledName = "$sampled";

	private final HashSet<String> sampledFunctions = new HashSet<>(Arrays.asList(sampledName));

	// Holds signal references waiting to be reported, grouped by parser path and keyed by
	// occurrence. LinkedHashMap keeps the order in which they were found, so reports follow that
	// order. The map lives across visitElement calls: inner maps are emptied after reporting, but
	// their path keys stay.
	public LinkedHashMap<ParserPath, LinkedHashMap<HidOccurrence, RfHid>> pendingHits = new LinkedHashMap<ParserPath, LinkedHashMap<HidOccurrence, RfHid>>();

	@Override
	public void runCheck() {
		// These four kinds are the only ones scanned; this check exposes no parameter to change
		// them.
		HashSet<String> assertionKinds = new HashSet<>(Arrays.asList("concurrent_assert", "concurrent_assume",
				"concurrent_cover_property", "expect"));

		Set assertTypes = toAssertTypeCodes(assertionKinds);
		// No property kinds are wanted, so the property types are built from an empty set.
		Set propertyTypes = toPropertyTypeCodes(new HashSet<String>());

		// The last argument is the set of sampling function names, here only $sampled.
		checkAssertions(project, assertTypes, propertyTypes, sampledFunctions);
	}

	/**
	 * Records the field references that follow the asserted expression, both
	 * outside and inside the action blocks, and reports the ones that are not
	 * passed to a sampling function.
	 */
	@Override
	public void visitElement(final RfNamedElement element, final ParserPath elementPath,
			final HashSet<String> functionNames) {

		// Collect action blocks
		List<RfActionBlock> actionBlocks = element.getLocalMembers(RfActionBlock.class);

		// Collect signal references in the assertion
		element.visitHidObject(project.getRfProject(), new IHidVisitor() {

			// Set through setParserPath and compared with elementPath, so references from other
			// parser paths are ignored.
			ParserPath path;

			@Override
			public Class<RfHid> getType() {
				return RfHid.class;
			}

			@Override
			public void setParserPath(ParserPath path) {
				this.path = path;
			}

			@Override
			public boolean visit(IHidObject hidObj) {

				return acceptHid((RfHid) hidObj);
			}

			public boolean acceptHid(RfHid hidObj) {
				// A reference from another parser path is skipped; every branch of this visitor
				// returns true.
				if (path.equals(elementPath) == false) {
					return true;
				}

				// Example: with a boundary of 55, a reference at offset 40 belongs to the asserted
				// expression and is ignored, while one at 55 or later goes on. For elements that
				// are not RfAssertExpect the boundary is Integer.MAX_VALUE, so this walk records
				// nothing for them.
				if (hidObj.getOccurrence().getOffset() < getSampleBoundary(element)) {
					// It's inside the asserted expression
					return true;
				}

				// Only references with no access, or with an argument-list access, go further; any
				// other first access ends the check here.
				HidAccess lastHid = hidObj.getFirstAccess();
				if (lastHid != null && !(lastHid instanceof RfHidAccessArgs)) {
					// it's not a plain reference or a call
					return true;
				}

				if (actionBlocks != null) {
					for (RfActionBlock actionBlock : actionBlocks) {
						// Offsets strictly between a block's start and end belong to that block
						// and are left to the second walk. An offset equal to either end counts as
						// outside the block.
						if (hidObj.getOccurrence().getOffset() > actionBlock.getStartOffset()
								&& hidObj.getOccurrence().getOffset() < actionBlock.getEndOffset()) {
							// the hid occurs in the action block
							return true;
						}
					}
				}
				// fields is null because block-local declarations do not apply outside the action
				// blocks.
				recordSignal(hidObj, null, functionNames, elementPath);
				return true;
			}

		});
		// Without action blocks, nothing more is walked or reported in this call.
		if (actionBlocks == null) {
			return;
		}
		// Now collect only the RFField items in the action blocks
		for (RfActionBlock actionBlock : actionBlocks) {
			// These are the fields declared inside this block; recordSignal drops references that
			// resolve to them.
			List<RfField> fields = actionBlock.getLocalMembers(RfField.class);

			// Collect signal references in the action block(s)
			actionBlock.visitHidObject(project.getRfProject(), new IHidVisitor() {
				ParserPath path;

				@Override
				public Class<RfHid> getType() {
					return RfHid.class;
				}

				@Override
				public void setParserPath(ParserPath path) {
					this.path = path;
				}

				@Override
				public boolean visit(IHidObject hidObj) {

					return acceptHid((RfHid) hidObj);
				}

				public boolean acceptHid(RfHid hidObj) {

					// The same parser-path filter as in the first walk.
					if (path.equals(elementPath) == false) {
						return true;
					}

					HidAccess lastHid = hidObj.getFirstAccess();
					// This walk has no offset tests: every plain or call reference inside the
					// block is passed on, together with the block's local fields.
					if (lastHid == null || lastHid instanceof RfHidAccessArgs) {
						recordSignal(hidObj, fields, functionNames, elementPath);
					}
					// other kinds of access are ignored

					return true;

				}
			});

		}

		// These are the hits that no sampling call cancelled. The map for every path is walked,
		// each hit is reported with elementPath, and the map is then cleared so the hit is not
		// reported again.
		for (LinkedHashMap<HidOccurrence, RfHid> leftOverHits : pendingHits.values()) {
			for (Map.Entry<HidOccurrence, RfHid> entry : leftOverHits.entrySet()) {
				HidOccurrence occ = entry.getKey();
				reportHid(entry.getValue(), elementPath, occ);

			}
			leftOverHits.clear();
		}
		actionBlocks.clear();
	}

	// A reference that resolves to a signal field is added to pendingHits. A reference that
	// resolves to a listed sampling function has its HID arguments removed from pendingHits
	// instead. A removal only cancels a hit that is already recorded, so an argument is exempt
	// only if it was visited before the call that wraps it.
	public void recordSignal(final RfHid hidObj, final List<RfField> fields, final HashSet<String> functionNames,
			final ParserPath elementPath) {
		IRfNamedElement actualElement = HidUtils.getResolvedElement(hidObj);
		// Fields declared in the action block, and fields whose isField() is false, are not
		// treated as signals and are dropped.
		if (actualElement instanceof RfField) {
			// Check if it's declared locally in the action block
			if (fields != null && fields.contains(actualElement)) {
				// It's declared in the action block
				return;
			}
			if (((RfField) actualElement).isField() == false) {
				// it's not a signal
				return;
			}
			// The key is the occurrence computed with the reference's own qualifiers. Recording an
			// equal occurrence a second time replaces the stored reference.
			HidOccurrence occ = hidObj.getOccurrence(hidObj.getQualifiers());
			// A path seen for the first time gets a new map; the put below stores it, and putting
			// back an existing map changes nothing.
			LinkedHashMap<HidOccurrence, RfHid> hits = pendingHits.get(elementPath);
			if (hits == null) {
				hits = new LinkedHashMap<HidOccurrence, RfHid>();
			}
			// Now hits exists
			hits.put(occ, hidObj);
			// And goes back into pendingHits
			pendingHits.put(elementPath, hits);

		} else if (actualElement instanceof RfPredefinedFunction) {

			// Is it in the sampling functions list?
			if (functionNames.contains(actualElement.getName()) == false) {
				// Not there
				return;
			}

			// Each call's raw argument values are checked; arguments that are not RfHid are
			// skipped.
			List<MethodCall> methodCalls = MethodCallUtils.getMethodCalls(hidObj);

			// now go though the implied arguments - through each of the method calls
			for (MethodCall mc : methodCalls) {
				// now process each of the arguments
				for (IHidObject argument : mc.argumentValuesMapRaw.values()) {
					if (!(argument instanceof RfHid)) {
						// skip non-HID arguments
						continue;
					}
					RfHid rfHid = (RfHid) argument;
					// The argument's occurrence is computed with the call's qualifiers and is used
					// as the key to remove.
					HidOccurrence pendingOcc = rfHid.getOccurrence(hidObj.getQualifiers());
					// Get the list of hits that are pending for this element
					// remove this particular occurrence, if it exists
					LinkedHashMap<HidOccurrence, RfHid> hits = pendingHits.get(elementPath);
					// With no pending hits for this path there is nothing to cancel, so the whole
					// method returns and any remaining arguments and calls are not checked.
					if (hits == null || hits.isEmpty()) {
						return;
					}
					hits.remove(pendingOcc);
					pendingHits.put(elementPath, hits);
				}
			}
		}
	}

	/**
	 * Returns the offset where the asserted expression ends; references before
	 * it belong to the expression itself.
	 */
	public int getSampleBoundary(RfNamedElement element) {
		// An element that is not RfAssertExpect gets Integer.MAX_VALUE, so every reference offset
		// counts as part of the expression.
		if (!(element instanceof RfAssertExpect)) {
			return Integer.MAX_VALUE;
		}

		IHidObject expres = ((RfAssertExpect) element).getExpression();
		// For an argument-list expression, the boundary is the largest close boundary among the
		// arguments that are operators; for example, operators closing at 40 and 55 give 55. If no
		// argument is an operator the result is Integer.MAX_VALUE. With no arguments at all, it is
		// one past the expression's own offset.
		if (expres instanceof RfHidAccessArgs) {
			List<IHidObject> argValues = ((RfHidAccessArgs) expres).getArgumentValues();
			if (argValues != null && !argValues.isEmpty()) {
				// take the furthest close boundary among the operator arguments
				int lastItem = -1;
				for (IHidObject value : argValues) {
					if (!(value instanceof RfHidOperator)) {
						continue;
					}
					int valueEnd = ((RfHidOperator) value).getCloseBoundary();
					if (valueEnd > lastItem) {
						lastItem = valueEnd;
					}
				}
				return (lastItem == -1) ? Integer.MAX_VALUE : lastItem;
			} else {
				// no arguments, return offset + 1
				return ((RfHidAccessArgs) expres).getOccurrence().getOffset() + 1;
			}
		}
		// An access is replaced by its parent HID, which the operator and plain-reference tests
		// below then classify.
		if (expres instanceof RfHidAccess) {
			expres = ((RfHidAccess) expres).getParentHid();
		}

		if (expres instanceof RfHidOperator) {

			return ((RfHidOperator) expres).getCloseBoundary();
		}

		// A plain reference ends one past its own offset; for example, offset 30 gives 31, so
		// references at 31 or later count as after the expression.
		if (expres instanceof RfHid) {
			int offset = ((RfHid) expres).getOccurrence().getOffset();
			return offset + 1;
		}

		// An implicit expression uses the largest close boundary among the clocking events that
		// are operators, or Integer.MAX_VALUE if none are.
		if (expres instanceof RfHidImplicit) {
			// use the furthest close boundary of the clocking events
			List<IHidOperator> events = ((RfAssertExpect) element).getClockingEvents(false);
			int lastEvent = -1;
			for (IHidOperator clockEvent : events) {
				if (!(clockEvent instanceof RfHidOperator)) {
					continue;
				}
				int offset = ((RfHidOperator) clockEvent).getCloseBoundary();
				if (offset > lastEvent) {
					lastEvent = offset;
				}
			}
			return (lastEvent == -1) ? Integer.MAX_VALUE : lastEvent;
		}
		// Any other expression kind keeps every reference treated as inside the expression.
		return Integer.MAX_VALUE;
	}

	@Override
	public String describeElement(RfNamedElement element) {
		// For an element named top.a this yields: Signal 'top.a'  used without sample value
		// function '$sampled'!
		return new StringBuilder("Signal '").append(element.getFullName())
				.append("'  used without sample value function '" + sampledName + "'!")
				.toString();
	}
}
