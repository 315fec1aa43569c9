/*
 * Reports fields that a combinational always block reads before it first writes them. runCheck
 * keeps always blocks that are not always_ff and that are always_comb, lack the plain ALWAYS
 * qualifier, or have a full sensitivity list. For each kept block it runs a fresh
 * LocalHidOperatorVisitor over the block's hids. The visitor fills two maps that record, per
 * field, the first read occurrence and the first write occurrence. runCheck then compares the two
 * occurrences of each read field by offset and adds a hit at the read when it comes earlier.
 */
package ro.evvono.vlogdt.linter.rules;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import ro.evvono.dvt.model.reflection.IRfActionBlockElement;
import ro.evvono.dvt.model.reflection.IRfFieldElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.HidFlatteningOption;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOccurrence;
import ro.evvono.dvt.model.reflection.semantic.extension.HidQualifierCache;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.IHid;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidVisitor;
import ro.evvono.dvt.model.reflection.util.MethodCall;
import ro.evvono.dvt.model.reflection.util.MethodCallUtils;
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
import ro.evvono.vlogdt.linter.utils.LintUtils;
import ro.evvono.vlogdt.model.reflection.RfActionBlock;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfInstanceHolder;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidOperator;

@CheckVersion("24.2.25")
@CheckID("R.1358")
@CheckName("R.1358")
@CheckLabel(labels = {RuleLabel.PROCESS, RuleLabel.SIGNAL, RuleLabel.ALWAYS})
@CheckTitle("Do not read signals before writing inside always_comb/always @(*)")
@CheckDescription("In always blocks, reading the value of the signal before writing to it could result in problems if the value of the signal is undefined.\n\n"
		+ "Example:\nalways_comb  begin\n"
		+ "  a = b;\n"
		+ "  b = 0;   // not allowed\n"
		+ "end\n\n"
		+ "Check supports pre-waiving.")
/**
 * 
R.1358 - Do not read signals before writing inside always_comb/always @(*)
 */
public class Check_R_1358 extends OVMComplianceCheck {

	/**
	 * Creates the check.
	 * 
	 * @param project The project in which the rule is validated.
	 * @param category The category in which to add the results of the rule.
	 */
	public Check_R_1358(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}

	/**
	 * Visitor used for populating the reads/writes map.
	 *
	 */
	public class LocalHidOperatorVisitor implements IHidVisitor<IHidObject> {

		/**
		 * Per field, the first read occurrence met in visit order; later reads never replace it
		 * because every put is guarded by containsKey.
		 */
		private Map<RfField, HidOccurrence> reads = new HashMap<>();
		/**
		 * Per field, the first write occurrence met in visit order, filled the same way as reads.
		 */
		private Map<RfField, HidOccurrence> writes = new HashMap<>();

		/**
		 * Fills reads and writes from two sources: arguments of method calls (RfHid branch) and
		 * assignment or operator expressions (RfHidOperator branch); every path returns true.
		 */
		@Override
		public boolean visit(IHidObject typedObject) {

			if (typedObject instanceof RfHid) {
				RfHid rfHid = (RfHid) typedObject;

				// Plain references that are not method calls add nothing here; they are picked up
				// when they appear inside an operator's left or right side.
				if (!rfHid.isMethodCall(false)) {
					return true;
				}

				List<MethodCall> methodCalls = MethodCallUtils.getMethodCalls(rfHid);
				if (methodCalls.isEmpty()) {
					return true;
				}

				for (MethodCall methodCall : methodCalls) {

					if (methodCall.argumentValuesMapRaw == null) {
						// A null argument map ends processing of this hid, so any later MethodCall
						// entries in methodCalls are not examined.
						return true;
					}
					Set<Entry<IRfFieldElement, IHidObject>> argumentValuesMapRawSet = methodCall.argumentValuesMapRaw.entrySet();
					for (Entry<IRfFieldElement, IHidObject> argumentValueEntry : argumentValuesMapRawSet) {

						IRfFieldElement formal = argumentValueEntry.getKey();
						IHidObject argumentValue = argumentValueEntry.getValue();

						// Only formals that are RfField and have a bound actual value are
						// classified; unbound or non-field formals are skipped.
						if (!(formal instanceof RfField) || argumentValue == null) {
							continue;
						}

						// Every hid inside the actual expression is examined, so passing a + b
						// marks both a and b with the same direction.
						Set<IHid> flattenedHids = HidUtils.flattenToHids(argumentValue, HidFlatteningOption.IMPLICITS_EXCLUDED);
						if (flattenedHids == null || flattenedHids.isEmpty()) {
							continue;
						}

						for (IHid flattenedHid : flattenedHids) {
							if (!(flattenedHid instanceof RfHid)) {
								continue;
							}

							RfHid currentRfHid = (RfHid) flattenedHid;
							if (!(currentRfHid.getElement() instanceof RfField)) {
								continue;
							}
							RfField currentRfField = (RfField) currentRfHid.getElement();

							// Only fields whose enclosing scope is an RfInstanceHolder are
							// tracked; fields from any other scope never enter either map.
							if (!(currentRfField.getEnclosingScope() instanceof RfInstanceHolder)) {
								continue;
							}

							boolean needsRead = false;
							boolean needsWrite = false;

							RfField rfField = (RfField) formal;
							// Direction comes from the formal: input, const ref, ref or parameter
							// counts as a read; otherwise output counts as a write; otherwise
							// inout counts as both. A ref formal is taken by the first branch and
							// counted as a read. Example: passing x to an output formal records a
							// write of x.
							if (rfField.isInput() || rfField.isConstRef() || rfField.isRef() || rfField.isParameter()) {
								needsRead = true;
							} else if (rfField.isOutput() || (rfField.isRef() && !rfField.isConstRef())) {
								needsWrite = true;
							} else if (rfField.isInout()) {
								needsRead = true;
								needsWrite = true;
							}

							if (needsRead) {
								if (!reads.containsKey(currentRfField)) {
									reads.put(currentRfField, currentRfHid.getOccurrence());
								}
							}

							if (needsWrite) {
								if (!writes.containsKey(currentRfField)) {
									writes.put(currentRfField, currentRfHid.getOccurrence());
								}
							}
						}
					}
				}
			} else if (typedObject instanceof RfHidOperator) {

				RfHidOperator rfHidOperator = (RfHidOperator) typedObject;

				// Operators that are themselves argument values are skipped here; their hids are
				// collected when the call's argument is flattened in the RfHid branch.
				if (rfHidOperator.hasOccurrence(HidQualifierCache.IS_ARGUMENT_VALUE_QUALIFIER)) {
					return true;
				}

				// If the left side is not a single RfHid, the right side is not scanned either,
				// because the method returns before reaching it.
				if (!(rfHidOperator.getLHValue() instanceof RfHid)) {
					return true;
				}

				RfHid rfHidInAssignment = (RfHid) rfHidOperator.getLHValue();

				if (!(rfHidInAssignment.getElement() instanceof RfField)) {
					return true;
				}

				RfField rfField = (RfField) rfHidInAssignment.getElement();
				if (rfField.getEnclosingScope() instanceof RfInstanceHolder) {

					// An assignment records its left operand as a write; any other operator kind
					// records its left operand as a read.
					if (rfHidOperator.isAssignment()) {
						if (!writes.containsKey(rfField)) {
							writes.put(rfField, rfHidInAssignment.getOccurrence());
						}
					} else {
						if (!reads.containsKey(rfField)) {
							reads.put(rfField, rfHidInAssignment.getOccurrence());
						}
					}
				}

				// The left side is recorded before the right side, so in b = b + 1 both a write
				// and a read of b are stored, and the offset comparison in runCheck decides
				// between them.
				ListContainer<IHidObject> rhHidsList = rfHidOperator.getRHValues();
				if (rhHidsList == null) {
					return true;
				}

				// Every instance-holder field referenced anywhere in a right-hand operand is
				// recorded as a read. Example: in a = b, b enters reads.
				for (IHidObject rhHid : rhHidsList) {
					Set<IHid> flattenedHids = HidUtils.flattenToHids(rhHid, HidFlatteningOption.IMPLICITS_EXCLUDED);
					for (IHid flattenedHid : flattenedHids) {

						if (!(flattenedHid instanceof RfHid)) {
							continue;
						}

						RfHid currentRfHid = (RfHid) flattenedHid;
						if (!(currentRfHid.getElement() instanceof RfField)) {
							continue;
						}

						RfField currentField = (RfField) currentRfHid.getElement();
						if (!(currentField.getEnclosingScope() instanceof RfInstanceHolder)) {
							continue;
						}

						if (!reads.containsKey(currentField)) {
							reads.put(currentField, currentRfHid.getOccurrence());
						}
					}
				}
			}
			return true;
		}

		/**
		 * Returns the live map, not a copy; runCheck reads it after the visit is complete.
		 */
		public Map<RfField, HidOccurrence> getReads() {
			return reads;
		}

		public Map<RfField, HidOccurrence> getWrites() {
			return writes;
		}

		@Override
		public Class<IHidObject> getType() {
			return IHidObject.class;
		}
	}

	@Override
	public void runCheck() {
		// Each action block is handled on its own, so a read in one block is never paired with a
		// write in another.
		for (RfActionBlock ab : project.getRfProject().getAllActionBlocks()) {

			// def must exist
			if (ab == null) {
				continue;
			}

			// always_ff blocks are not checked
			if (!ab.isAlways() || ab.isAlwaysFf()) {
				continue;
			}
			// plain always blocks are checked only with a full sensitivity list
			if (ab.isAlwaysComb() || !ab.hasBlockQualifier(IRfActionBlockElement.BlockQualifier.ALWAYS) || ab.isAllSensitivityList()) {
				// Blocks whose declaration path is waived are skipped; a null path also counts as
				// waived (see isWaived).
				if (isWaived(ab.getDeclaration().getParserPath())) {
					continue;
				}
			} else {
				continue;
			}

			// The timeout is checked once per block that passed the filters, before its hids are
			// visited.
			checkTimeout();

			// A new visitor per block keeps the read and write maps from carrying over between
			// blocks.
			LocalHidOperatorVisitor localHidOperatorVisitor = new LocalHidOperatorVisitor();
			ab.visitHidObject(null, localHidOperatorVisitor);

			Map<RfField, HidOccurrence> reads = localHidOperatorVisitor.getReads();
			Map<RfField, HidOccurrence> writes = localHidOperatorVisitor.getWrites();

			Set<Entry<RfField, HidOccurrence>> readEntrySet = reads.entrySet();

			// Only fields present in both maps can produce a hit; fields that are only read or
			// only written are never reported.
			for (Entry<RfField, HidOccurrence> readEntry : readEntrySet) {
				RfField readRfField = readEntry.getKey();
				HidOccurrence readOccurrence = readEntry.getValue();
				HidOccurrence writeOccurrence = writes.get(readRfField);

				if (readOccurrence != null && writeOccurrence != null) {
					boolean reported = false;
					// Offsets decide first, and virtual offsets break a tie. Example: read at
					// offset 10 and write at offset 25 is reported; read at 30 and write at 25 is
					// not. If both offsets and virtual offsets are equal, reported stays false and
					// nothing is added.
					if (readOccurrence.getOffset() > writeOccurrence.getOffset()) {
						// read, after write
						continue;
					} else if (readOccurrence.getOffset() < writeOccurrence.getOffset()) {
						// read, before write
						reported = true;
					} else {
						// same offset
						if (readOccurrence.getVirtualOffset() > writeOccurrence.getVirtualOffset()) {
							// read, after write
							continue;
						} else if (readOccurrence.getVirtualOffset() < writeOccurrence.getVirtualOffset()) {
							// read, before write
							reported = true;
						}
					}

					if (!reported) {
						continue;
					}

					// The hit is placed at the read occurrence, and the message cites the line of
					// the first recorded write.
					addHit(ab.getDeclaration().getParserPath(), readOccurrence, "The field '"
							+ readRfField.getName() + "' is read before being written at line "
							+ writeOccurrence.getLine() + "!");
				}
			}
		}
	}

	/**
	 * Returns true if the file path is waived for this rule.
	 *
	 * @param parserPath The file parser path to inspect against.
	 * @return True if the file path is waived for this rule.
	 */
	private boolean isWaived(ParserPath parserPath) {
		// A null path is treated as waived, so a block without a parser path is skipped instead of
		// reaching the waiver lookup.
		if (parserPath == null) {
			return true;
		}
		return project.getProjectWaivers().isPathWaived(parserPath, this);
	}
}
