/*
 * Reports clock signals generated inside always and forever blocks, one block at a time. A single
 * visitor pass over a block records its delay operators and classifies each assignment to a bit,
 * logic or reg field as a literal 0, a literal 1, or a negation of the same field. It also counts
 * assignments per field and rejects any field whose assignments fit none of these. A second pass
 * replays the recorded operators in visit order. A single negation assignment in a block with at
 * least one delay is reported at that assignment, while a 0/1 pair with exactly two matching
 * delays advances a per-field MultiLineClockStatus until it reports completion and is reported at
 * the block.
 */
package ro.evvono.vlogdt.linter.rules;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ro.evvono.dvt.model.reflection.IRfAssociatedTypeElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorVisitor;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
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
import ro.evvono.vlogdt.model.reflection.RfFileDef;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfProject;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidImplicit;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidOperator;

// Rule R.1064 : Do not use locally generated clock signals
//
// A clock signal is flagged if:
// - inside an always/forever block the value of the signal changes between 0 and 1 with the same frequency
// - the variable used for the signal must be of type bit, logic or reg
//
// Example:
//
// bit clk1, clk2;
// `define frequency 10
//
// always begin                             // single line clock
//     #((`frequency)/2) clk1 = !clk1;
// end
//
// always begin                             // multiple line clock
//     clk2 = 0;
//     #((`frequency)/2);
//     clk2 = 1
//     #((`frequency)/2);
// end

@CheckVersion("21.1.40")
@CheckID("R.1064") @CheckName("R.1064")
@CheckLabel(labels = {RuleLabel.MODULE, RuleLabel.CLOCK, RuleLabel.DESIGN})
@CheckTitle("Do not use locally generated clock signals")
@CheckDescription("This rule flags all locally generated clock signals.\n\n"
		+ "A clock signal is flagged if inside an always/forever block the value of the signal changes between 0 and 1 with the same frequency\n"
		+ "The variable used for the signal must be of type bit, logic or reg.\n\n"
		+ "Example:\n"
		+ "bit clk1, clk2;\n"
		+ "`define frequency 10\n\n"
		+ "always begin // single line clock\n"
		+ "\t#((`frequency)/2) clk1 = !clk1;\n" + "end\n\n"
		+ "always begin // multiple line clock\n"
		+ "\tclk2 = 0;\n" + "\t#((`frequency)/2);\n" + "\tclk2 = 1\n"
		+ "\t#((`frequency)/2);\n" + "end\n\n" + "Check supports pre-waiving.")

public class Check_R_1064 extends OVMComplianceCheck {
	// MessageFormat patterns where {0} is the field name and {1} the link built by createLink;
	// assignmentMessage is used for single-line toggles, blockMessage for two-assignment clocks.
	private static String assignmentMessage = "Clock signal {0} found(generated in assignment found at {1})!";
	private static String blockMessage = "Clock signal {0} found(generated in block found at {1})!";

	// Number of counted assignments per field in the current block; a third one rejects the field,
	// and the replay requires exactly 1 for a negation clock and exactly 2 for a 0/1 clock.
	private HashMap<RfField, Integer> assignmentCounts;
	// Progress of each candidate field through the zero, one and delay steps of a multi-line
	// clock; entries are removed once a field is reported or dropped.
	private HashMap<RfField, MultiLineClockStatus> multiLineStatus;
	// A LinkedHashMap so the replay sees operators in the order the visitor met them; the
	// multi-line check depends on that order, e.g. zero, delay, one, delay.
	private LinkedHashMap<RfHidOperator, SignalOperatorType> operatorTypes;
	// Fields ruled out in the current block; once added, every later step skips them.
	private Set<RfField> rejectedFields;

	// Only read when the second delay arrives; delayCount is reset per block, so a value left from
	// an earlier block is overwritten at the first delay before it is used.
	private HidOperator firstDelayOperator;
	private int delayCount;
	// True only when the block holds exactly two delays of the same operator kind with equal
	// left-hand values.
	private boolean sameLhsDelays;

	// Stored in operatorTypes: DELAY for # and ##, ZERO_ASSIGNMENT and ONE_ASSIGNMENT for literal
	// 0 and 1, NON_ASSIGNMENT for assigning a field its own negation.
	public enum SignalOperatorType {
		DELAY, ZERO_ASSIGNMENT, ONE_ASSIGNMENT, NON_ASSIGNMENT
	}

	// The collections are created once and reused; runCheck clears them before each block.
	public Check_R_1064(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
		this.assignmentCounts = new HashMap<RfField, Integer>();
		this.multiLineStatus = new HashMap<RfField, MultiLineClockStatus>();
		this.operatorTypes = new LinkedHashMap<RfHidOperator, SignalOperatorType>();
		this.rejectedFields = new HashSet<RfField>();
	}

	@Override
	public void runCheck() {
		// get the project
		RfProject rfProject = project.getRfProject();
		// Without a project model or a list of action blocks there is nothing to check.
		if (rfProject == null)
			return;

		// get all the action blocks from the project
		List<RfActionBlock> allActionBlocks = rfProject.getAllActionBlocks();

		if (allActionBlocks == null)
			return;
		// foreach action block
		for (RfActionBlock currentActionBlock : allActionBlocks) {
			checkTimeout();

			// select only the blocks under always and forever keywords
			if (!currentActionBlock.isAlways() && !currentActionBlock.isForever())
				continue;

			// check if file is waived
			RfFileDef fileDef = currentActionBlock.getFile();
			// A null file is skipped along with waived paths, since the file's parser path is
			// needed later to build hit links.
			if (fileDef == null || project.getProjectWaivers().isPathWaived(fileDef.getParserPath(), this))
				continue;

			if (currentActionBlock.getHidHolder() == null)
				continue;

			// Reset all per-block state so nothing carries over from the previous block;
			// sameLhsDelays must start false because it is only recomputed when a delay is seen.
			this.assignmentCounts.clear();
			this.multiLineStatus.clear();
			this.operatorTypes.clear();
			this.delayCount = 0;
			this.sameLhsDelays = false;
			this.rejectedFields.clear();

			currentActionBlock.visitHidObject(null, new HidOperatorVisitor(null, false) {
				@Override
				public boolean visit(HidOperator hidObj) {
					// Nodes other than RfHidOperator are passed over; every branch of this visitor
					// returns true.
					if (!(hidObj instanceof RfHidOperator)) {
						return true;
					}
					RfHidOperator operator = (RfHidOperator) hidObj;
					if (isDelayOperator(operator)) {
						operatorTypes.put(operator, SignalOperatorType.DELAY);
						delayCount++;
						// A count of 1 stores the first delay, 2 compares against it, and any
						// further delay clears sameLhsDelays, so a block with three delays never
						// yields a multi-line hit.
						if (delayCount == 1) {
							firstDelayOperator = operator;
							sameLhsDelays = false;
						} else if (delayCount == 2) {
							// Both delays must be the same operator (# with #, ## with ##) and
							// have left-hand values that are equal by equals.
							if (firstDelayOperator.getOperatorType() == operator.getOperatorType()) {
								sameLhsDelays = firstDelayOperator.getLHValue().equals(operator.getLHValue());
							} else {
								sameLhsDelays = false;
							}
						} else {
							sameLhsDelays = false;
						}
					} else if (operator.isAssignment()) {
						// Only assignments whose target resolves through an RfHid to an RfField
						// are considered; others stay untyped and never reach the replay.
						if (!(operator.getLHValue() instanceof RfHid)) {
							return true;
						}
						RfHid tmpHid = (RfHid) operator.getLHValue();
						IRfNamedElement elem = tmpHid.getElement();
						if (!(elem instanceof RfField)) {
							return true;
						}
						RfField field = (RfField) elem;
						// The field's associated type is resolved and only bit, logic and reg go
						// on; a field of another or unresolved type is neither counted nor
						// rejected.
						RfNamedElement assType = LintUtils
								.resolveAssociatedElement((IRfAssociatedTypeElement) field);
						if (assType == null) {
							return true;
						}
						String typeName = assType.getName();
						if (!("bit".equals(typeName) || "logic".equals(typeName) || "reg".equals(typeName))) {
							return true;
						}
						// Rejected fields stop being counted, so their count stays where it was
						// when they were rejected.
						if (rejectedFields.contains(field)) {
							return true;
						}
						int count = 0;
						if (assignmentCounts.containsKey(field)) {
							count = assignmentCounts.get(field);
						}
						// Counting happens before the right-hand side is inspected, so an
						// assignment that is rejected below still raises the count.
						count++;
						assignmentCounts.put(field, count);
						if (count > 2) {
							// more than two assignments in the block, so it is not a clock
							rejectedFields.add(field);
							return true;
						}
						// The status entry is created even if the field is rejected afterwards;
						// the replay drops such entries when it meets them.
						if (!multiLineStatus.containsKey(field)) {
							multiLineStatus.put(field, new MultiLineClockStatus());
						}

						// Only the first right-hand value is examined.
						IHidObject tmp = operator.getRHValues().get(0);
						if (tmp instanceof RfHidImplicit) {
							RfHidImplicit implicitValue = (RfHidImplicit) tmp;
							// A literal that does not parse as a number rejects the field.
							Number value = implicitValue.parseNumberValue();
							if (value == null) {
								rejectedFields.add(field);
								return true;
							}
							int intValue = value.intValue();
							if (intValue == 0) {
								operatorTypes.put(operator, SignalOperatorType.ZERO_ASSIGNMENT);
							} else if (intValue == 1) {
								operatorTypes.put(operator, SignalOperatorType.ONE_ASSIGNMENT);
							} else {
								// this is an implicit value but it is neither 0 nor 1
								rejectedFields.add(field);
							}
						} else if (tmp instanceof RfHidOperator) {
							RfHidOperator expOp = (RfHidOperator) tmp;
							if (!isNegationOperator(expOp)) {
								// expression is not negation
								rejectedFields.add(field);
								return true;
							}
							// The negation's operand is read from its left-hand value and must
							// resolve to the same element as the target, as in clk1 = !clk1 or
							// clk1 = ~clk1.
							IHidObject rh = expOp.getLHValue();
							if (!(rh instanceof RfHid)) {
								// negation does not contain hid
								rejectedFields.add(field);
								return true;
							}
							RfHid rhHid = (RfHid) rh;
							if (!elem.equals(rhHid.getElement())) {
								// the assignment is not a negation of the same field,
								// reject it
								rejectedFields.add(field);
								return true;
							}
							operatorTypes.put(operator, SignalOperatorType.NON_ASSIGNMENT);
						} else {
							// expression is anything else
							rejectedFields.add(field);
						}
					}
					return true;
				}
			});

			// A block with no delay at all cannot hold a clock of either kind.
			if (delayCount < 1)
				continue;

			// Replay in visit order. For clk2 = 0; #d; clk2 = 1; #d; the entries arrive as zero,
			// delay, one, delay, and each step sets one more flag on the field's status until
			// checkStatusComplete reports the clock.
			for (Map.Entry<RfHidOperator, SignalOperatorType> entry : operatorTypes.entrySet()) {
				RfHidOperator operator = entry.getKey();
				SignalOperatorType type = entry.getValue();
				if (type.equals(SignalOperatorType.DELAY)) {
					// When the block does not have exactly two matching delays, delay entries
					// change nothing and the 0/1 branches skip too, leaving only negation clocks
					// reportable.
					if (sameLhsDelays) {
						// both delays are identical, advance the status of every candidate signal
						Iterator<Map.Entry<RfField, MultiLineClockStatus>> iterator = multiLineStatus.entrySet()
								.iterator();
						while (iterator.hasNext()) {
							Map.Entry<RfField, MultiLineClockStatus> entry1 = iterator.next();
							RfField field = entry1.getKey();
							MultiLineClockStatus status = entry1.getValue();
							// Removing through the iterator avoids a
							// ConcurrentModificationException while rejected fields are dropped.
							if (rejectedFields.contains(field)) {
								iterator.remove();
								continue;
							}
							// A delay is accepted only if no delay came directly before it for
							// this field; two delays with no assignment between them drop the
							// field in the else branch.
							if (!status.isPreviouslyDelayed()) {
								// The first accepted delay sets the first-delay flag and the next
								// sets the second-delay flag; both mark prev-delay so the
								// following assignment can be tested against it.
								if (!status.isFirstDelayed()) {
									status.setFirstDelay(true);
									status.setPrevDelay(true);
								} else {
									status.setSecondDelay(true);
									status.setPrevDelay(true);
									if (status.checkStatusComplete()) {
										String startMessage = "line "
												+ Integer.toString(currentActionBlock.getLine());
										String displayLink = createLink(startMessage,
												currentActionBlock.getFile().getParserPath().path,
												currentActionBlock.getLine());
										addHit(field,
												MessageFormat.format(blockMessage, ((RfNamedElement) field).getName(),
														displayLink));
										// Removing the reported field keeps later entries in this
										// block from reporting it again.
										iterator.remove();
										continue;
									}
								}
								multiLineStatus.put(field, status);
							} else {
								iterator.remove();
							}
						}
					}
				} else if (type.equals(SignalOperatorType.ZERO_ASSIGNMENT)) {
					if (sameLhsDelays) {
						// Same target resolution as in the visitor; entries whose target is not a
						// non-rejected RfField are skipped.
						IHidObject lh = operator.getLHValue();
						if (!(lh instanceof RfHid)) {
							continue;
						}
						RfHid lhHid = (RfHid) lh;
						IRfNamedElement namedLh = lhHid.getElement();
						if (namedLh instanceof RfField) {
							RfField field = (RfField) namedLh;
							if (rejectedFields.contains(field)) {
								continue;
							}
						} else {
							continue;
						}
						// it must have 2 assignments to be a clock
						if (assignmentCounts.get(namedLh) != 2) {
							// The count is always present here, since the visitor types an
							// operator only after counting its field.
							rejectedFields.add((RfField) namedLh);
							continue;
						}
						MultiLineClockStatus status = multiLineStatus.get(namedLh);
						if (status == null) {
							continue;
						}
						// While the status reports no progress, the 0 is recorded without needing
						// a preceding delay, so a block may open with its first assignment.
						if (status.checkStatusNoProgress()) {
							status.setZeroAssignment(true);
							continue;
						}
						// Otherwise the 0 must directly follow a delay and must not repeat; a 0
						// reaching this test with the zero flag already set rejects the field.
						if (status.isPreviouslyDelayed() && !status.isZeroAssigned()) {
							status.setZeroAssignment(true);
							status.setPrevDelay(false);
							// Completion can be reached on an assignment as well as on a delay, so
							// the hit test is repeated here.
							if (status.checkStatusComplete()) {
								String startMessage = "line " + Integer.toString(currentActionBlock.getLine());
								String displayLink = createLink(startMessage,
										currentActionBlock.getFile().getParserPath().path,
										currentActionBlock.getLine());
								addHit((RfField) namedLh, MessageFormat.format(blockMessage,
										((RfNamedElement) namedLh).getName(), displayLink));
								multiLineStatus.remove(namedLh);
							}
						} else {
							rejectedFields.add((RfField) namedLh);
							multiLineStatus.remove(namedLh);
						}
					}
				} else if (type.equals(SignalOperatorType.ONE_ASSIGNMENT)) {
					// Mirrors the 0 branch above, with the one flag in place of the zero flag.
					if (sameLhsDelays) {
						IHidObject lh = operator.getLHValue();
						if (!(lh instanceof RfHid)) {
							continue;
						}
						RfHid lhHid = (RfHid) lh;
						IRfNamedElement namedLh = lhHid.getElement();
						if (namedLh instanceof RfField) {
							RfField field = (RfField) namedLh;
							if (rejectedFields.contains(field)) {
								continue;
							}
						} else {
							continue;
						}
						// it must have 2 assignments to be a clock
						if (assignmentCounts.get(namedLh) != 2) {
							rejectedFields.add((RfField) namedLh);
							continue;
						}
						MultiLineClockStatus status = multiLineStatus.get(namedLh);
						if (status == null) {
							continue;
						}
						if (status.checkStatusNoProgress()) {
							status.setOneAssignment(true);
							continue;
						}
						if (status.isPreviouslyDelayed() && !status.isOneAssigned()) {
							status.setOneAssignment(true);
							status.setPrevDelay(false);
							if (status.checkStatusComplete()) {
								String startMessage = "line " + Integer.toString(currentActionBlock.getLine());
								String displayLink = createLink(startMessage,
										currentActionBlock.getFile().getParserPath().path,
										currentActionBlock.getLine());
								addHit((RfField) namedLh, MessageFormat.format(blockMessage,
										((RfNamedElement) namedLh).getName(), displayLink));
								multiLineStatus.remove(namedLh);
							}
						} else {
							rejectedFields.add((RfField) namedLh);
							multiLineStatus.remove(namedLh);
						}
					}
				} else if (type.equals(SignalOperatorType.NON_ASSIGNMENT)) {
					// Negation entries are not gated on sameLhsDelays; the block only needs at
					// least one delay of any kind.
					IHidObject lh = operator.getLHValue();
					if (!(lh instanceof RfHid)) {
						continue;
					}
					RfHid lhHid = (RfHid) lh;
					IRfNamedElement namedLh = lhHid.getElement();
					if (namedLh instanceof RfField) {
						RfField field = (RfField) namedLh;
						if (rejectedFields.contains(field)) {
							continue;
						}
					} else {
						continue;
					}
					// non-multiline assignments should appear once, otherwise they aren't clocks
					if (assignmentCounts.get(namedLh) != 1) {
						// For example #5 clk1 = !clk1; has one delay and one counted assignment
						// and is reported, while toggling the same field twice in the block
						// rejects it.
						rejectedFields.add((RfField) namedLh);
						continue;
					}
					// Unlike the multi-line hits, which point at the block's line, this hit links
					// to the assignment's own line.
					String startMessage = "line " + Integer.toString(operator.getOccurrence().getLine());
					String displayLink = createLink(startMessage,
							currentActionBlock.getFile().getParserPath().path, operator.getOccurrence().getLine());
					addHit((RfField) namedLh,
							MessageFormat.format(assignmentMessage, ((RfNamedElement) namedLh).getName(), displayLink));
				}
			}
		}
	}

	/**
	 * Check if a given operator type is delay operator
	 * 
	 * @param operator
	 *            hid operator
	 * @return true if it is a delay operator
	 */
	private boolean isDelayOperator(RfHidOperator operator) {
		// Both # and ## count as delays, so each adds to delayCount.
		if (operator.isPound() || operator.isPoundPound()) {
			return true;
		}
		return false;
	}

	/**
	 * Check if an operator is one of the negation operators (logical negation or bitwise negation)
	 * 
	 * @param operator
	 *            hid operator
	 * @return true if it is a negation operator
	 */
	private boolean isNegationOperator(RfHidOperator operator) {
		// Both ! and ~ qualify, so clk = !clk and clk = ~clk are treated alike.
		if (operator.isLogicalNot() || operator.isBitwiseNegation()) {
			return true;
		}
		return false;
	}

}
