/*
 * Checks the spacing around binary operators in every parser path of the project and records each
 * badly spaced one so it can be reported with autofix data. runCheck makes two passes over the
 * project's operator objects. The first pass adds a qualifier to the operators inside range or
 * part selects and keeps those operators in qualifiedOperators. The second pass groups the checked
 * binary operators by parser path. Each operator that comes from a macro expansion has the text of
 * its macro arguments scanned; any other operator is checked through the token at its offset.
 * reportOperator fills wrongOperators, the finally block clears any qualifiers left over, and each
 * recorded entry then becomes a hit.
 */
package ro.evvono.vlogdt.linter.svtb;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorOccurrence;
import ro.evvono.dvt.model.reflection.semantic.extension.HidQualifierCache;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperatorConstants;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidVisitor;
import ro.evvono.dvt.optimized.collections.Stack;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMComplianceCheckHit;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.autofixes.VerissimoAutofixAdditionalInfo;
import ro.evvono.vlogdt.linter.autofixes.fixes.Autofix_SVTB_1_1_10;
import ro.evvono.vlogdt.linter.base.annotations.CheckAutofix;
import ro.evvono.vlogdt.linter.base.annotations.CheckDescription;
import ro.evvono.vlogdt.linter.base.annotations.CheckID;
import ro.evvono.vlogdt.linter.base.annotations.CheckLabel;
import ro.evvono.vlogdt.linter.base.annotations.CheckName;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameter;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterOverride;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterRequired;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterType;
import ro.evvono.vlogdt.linter.base.annotations.CheckTitle;
import ro.evvono.vlogdt.linter.base.annotations.CheckVersion;
import ro.evvono.vlogdt.linter.base.annotations.RuleLabel;
import ro.evvono.vlogdt.linter.utils.LiteralToken;
import ro.evvono.vlogdt.linter.utils.SVTBWhitespaceParser;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidOperator;
import ro.evvono.vlogdt.parser.ReparseInfo;

@CheckVersion("18.1.21")
@CheckID("SVTB.1.1.10")
@CheckName("SVTB.1.1.10")
@CheckLabel(labels = { RuleLabel.STYLING, RuleLabel.OPERATOR })
@CheckTitle("Binary operators spacing")
@CheckDescription("Use space around binary operators.\n\n" +
		"Examples:\n" +
		"int a=b+c; // not allowed\n" +
		"int a = b + c; // allowed\n" +
		"int a   = b  +   c; // allowed iff allowMultipleSpaces is true\n" +
		"int a = b\n      + c; // allowed iff allowIndentationOfMultilineOperators is true\n\n" +
		"Check supports pre-waiving.\n" +
		"Check supports auto-correcting.")
@CheckParameterOverride(name="skipSectionsWithFormatterDisabled", isVisible=true)
@CheckAutofix(Autofix_SVTB_1_1_10.class)
public class Check_SVTB_1_1_10 extends AbstractFormattingDisabledCheck {

	// When false, a line break before or after the operator token is a violation by itself. When
	// true, reportOperator re-tests the failing sides with isSpacingAllowedBefore and
	// isSpacingAllowedAfter.
	@CheckParameter(
			name = "allowIndentationOfMultilineOperators", defaultValue = "false", type = CheckParameterType.BOOLEAN,
			description = "When true, indentation whitespace from start of line to operator is allowed when operators are split on multiple lines.", 
			required = CheckParameterRequired.OPTIONAL)
	protected boolean allowIndentationOfMultilineOperators;

	// Matched against the exact operator text, both for collected operator objects and for
	// operator runs found in macro argument tokens.
	@CheckParameter(
			name = "checkedOperators", defaultValue = "+,-,*,/,%,==,!=,===,!==,==?,!=?,&&,||,**,<,<=,>,>=,&,|,^,^~,~^,>>,<<,>>>,<<<,->,<->", 
			type = CheckParameterType.CSL_STRING, description = "Comma separated list of binary operators which are checked.", 
			required = CheckParameterRequired.OPTIONAL)
	private Set<String> checkedOperators;
	
	// When false, each side needs exactly one space and no tab. When true, a side is wrong only
	// when it has neither spaces nor tabs.
	@CheckParameter(
			name = "allowMultipleSpaces", defaultValue = "false", type = CheckParameterType.BOOLEAN,
			description = "When true, allow multiple whitespaces around binary operators and report only when whitespace is missing.", 
			required = CheckParameterRequired.OPTIONAL)
	private boolean allowMultipleSpaces;

	// First pass. It qualifies every operator nested in a range or part select on a path that is
	// not waived, and registers each one in qualifiedOperators so that it can be unqualified
	// later.
	public class SetIsWithinRangeOrSelectQualifierOperatorVisitor implements IHidVisitor {

		private ParserPath parserPath;

		@SuppressWarnings("unchecked")
		public boolean markWithinRangeOperator(RfHidOperator operator) {
			if (isPathSkipped(parserPath)) {
				return true;
			}
			if (!operator.isRangeOrPartSelect()) {
				return true;
			}
			// The set is cast through Object to a set of IHidOperator. Entries that are not
			// HidOperator instances are skipped below, because only those can carry the qualifier.
			Set<IHidOperator> flattenedOperators = (Set<IHidOperator>)(Object)HidUtils.flattenToOperators(operator);
			if (flattenedOperators == null) {
				return true;
			}
			for (IHidOperator op : flattenedOperators) {
				if (!(op instanceof HidOperator)) {
					continue;
				}
				HidOperator hidOperator = (HidOperator)op;
				//operators inside a range / part select are marked so that only extra spacing is reported for them
				hidOperator.addQualifier(HidQualifierCache.IS_WITHIN_RANGE_OR_SELECT_QUALIFIER);
				// The identity-based set matches the later removals by reference.
				qualifiedOperators.add(hidOperator);
			}
			return true;
		}

		@Override
		public void setParserPath(ParserPath currentParserPath) {
			// This stored path is the one that markWithinRangeOperator tests against the waivers.
			parserPath = currentParserPath;			
		}

		@Override
		public Class<RfHidOperator> getType() {
			return RfHidOperator.class;
		}

		@Override
		public boolean visit(IHidObject object) {
			return markWithinRangeOperator((RfHidOperator)object);
		}
	}
	
	// Second pass. It groups the operators that qualify for the check by the parser path that is
	// current when each is visited.
	public class LocalHidOperatorVisitor implements IHidVisitor {
	
		ParserPath parserPath;
		private Map<ParserPath, List<RfHidOperator>> operatorsByPath = new HashMap<ParserPath, List<RfHidOperator>>();

		@Override
		public void setParserPath(ParserPath currentParserPath) {
			parserPath = currentParserPath;
		}
		
		public Map<ParserPath, List<RfHidOperator>> getOperatorsByPath() {
			return operatorsByPath;
		}
		
		/**
		 * An operator is kept only if its path is not waived, it has text, it is not hidden, its
		 * text is in checkedOperators, it is binary, and it is not a case item condition. Every
		 * branch returns true.
		 */
		public boolean collectOperator(RfHidOperator curOperator) {

			if (isPathSkipped(parserPath)) {
				return true;
			}
			if (curOperator.getOperatorText() == null) {
				return true;
			}
			if (curOperator.isHidden()) {
				return true;
			}
			if (!checkedOperators.contains(curOperator.getOperatorText())) {
				return true;
			}
			if (curOperator.getOperatorKind() != IHidOperatorConstants.OperatorKind.BINARY_OPERATOR) {
				return true;
			}
			//skip case item conditions
			if (curOperator.getOperatorType() == IHidOperatorConstants.OperatorType.CASE_ITEM_CONDITION.id) {
				return true;
			}
			// A path's list is created lazily on the first operator kept for it, so a path with no
			// kept operators never appears in the map.
			List<RfHidOperator> pathOperators = operatorsByPath.get(parserPath);
			if (pathOperators == null) {
				pathOperators = new ArrayList<RfHidOperator>();
				operatorsByPath.put(parserPath, pathOperators);
			}
			pathOperators.add(curOperator);
			return true;
		}

		@Override
		public Class<RfHidOperator> getType() {
			return RfHidOperator.class;
		}

		@Override
		public boolean visit(IHidObject object) {
			return collectOperator((RfHidOperator)object);
		}
	}
	
	// Orders operators by file offset and falls back to virtual offset on a tie. For example, two
	// operators at offset 40 with virtual offsets 5 and 2 are ordered with the virtual offset 2
	// first.
	private final static class HidOperatorOccurrenceComparator implements Comparator<RfHidOperator> {

		public int compare(RfHidOperator currentOperator, RfHidOperator nextOperator) {
			HidOperatorOccurrence occ1 = currentOperator.getOccurrence();
			HidOperatorOccurrence occ2 = nextOperator.getOccurrence();
			if (Integer.compare(occ1.getOffset(), occ2.getOffset()) == 0) {
				return Integer.compare(occ1.getVirtualOffset(), occ2.getVirtualOffset());
			}
			return Integer.compare(occ1.getOffset(), occ2.getOffset());
		}
	}
	
	
	// Violations gathered by reportOperator. It is not emptied by runCheck, only by
	// unregisterCache.
	private Set<WrongOperatorInfo> wrongOperators = new HashSet<WrongOperatorInfo>();
	// The characters that may form an operator. Macro argument text is split into operator runs
	// made of consecutive characters from this set.
	private Set<Character> operatorChars =  new HashSet<Character>(Arrays.asList(
			new Character[] { '+', '-', '*', '/', '%', '=', '!', '?', '&', '|', '^', '~', '<', '>' }));
	
	// Holds the operators that still carry the range/select qualifier, so the finally block in
	// runCheck can remove it even after an exception.
	private Set<HidOperator> qualifiedOperators = Collections.newSetFromMap(new IdentityHashMap<HidOperator,Boolean>());

	// Caps an operator run at three characters, the length of the longest operators such as "<<<"
	// or "===".
	private final static int MAX_OPERATOR_LENGTH = 3;

	public Check_SVTB_1_1_10(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}

	@Override
	public void runCheck() {

		//1. set first qualifier on operators (keep only HidOperators in qualifiedOperators set)
		SetIsWithinRangeOrSelectQualifierOperatorVisitor setQualifiersVisitor = new SetIsWithinRangeOrSelectQualifierOperatorVisitor();
		// This pass must finish before the collection pass, because reportOperator tests the
		// qualifier it sets.
		project.getRfProject().visitHidObject(null, setQualifiersVisitor);

		//2. collect operators
		LocalHidOperatorVisitor localVisitor = new LocalHidOperatorVisitor();
		project.getRfProject().visitHidObject(null, localVisitor);
		Map<ParserPath, List<RfHidOperator>> operatorsByPath = localVisitor.getOperatorsByPath();

		try {
			for (Map.Entry<ParserPath, List<RfHidOperator>> pathEntryOperators : operatorsByPath.entrySet()) {
				// The timeout is checked once per parser path.
				checkTimeout();
				final ParserPath parserPath = pathEntryOperators.getKey();
				final List<RfHidOperator> operators = pathEntryOperators.getValue();
				if (operators == null || operators.isEmpty()) {
					continue;
				}
				//sort operators by offset
			    Collections.sort(operators, new HidOperatorOccurrenceComparator());
			    // Call sites already seen are tracked per path, because the set is recreated for
			    // each path.
			    Set<MacroCall> seenMacroCallSite = new HashSet<MacroCall>();
			    for (RfHidOperator curOperator : operators) {
					final HidOperatorOccurrence occ = curOperator.getOccurrence();
					ReparseInfo reparseInfo = occ.getReparseInfo(ReparseInfo.class);
					// Reparse info is present for operators produced by a macro expansion. Their
					// spacing is judged from the tokens of the macro call's arguments, not from
					// the operator itself.
					if (reparseInfo != null) {
						// Macro operators lose the select qualifier here. Brackets in the argument
						// text are instead detected by the scan below.
						if (curOperator.hasQualifier(HidQualifierCache.IS_WITHIN_RANGE_OR_SELECT_QUALIFIER)) {
							curOperator.removeQualifier(HidQualifierCache.IS_WITHIN_RANGE_OR_SELECT_QUALIFIER);
							qualifiedOperators.remove(curOperator);
						}
						// Operators with the same macro name, line and offset count as one call
						// site, so its argument tokens are scanned only once.
						MacroCall macroCall = new MacroCall(reparseInfo.getLastReparseMacroName(), occ.getLine(), occ.getOffset());
						if (seenMacroCallSite.contains(macroCall)) {
							continue; //we already evaluated this macro call so no use to report operators from it
						}
						seenMacroCallSite.add(macroCall);
						
						ReparseInfo.ReparseElement[] reparseStack = reparseInfo.getReparseStack();
						if (reparseStack == null || reparseStack.length == 0) {
							continue;
						}
						// Only the first reparse stack element is consulted. A macro call with no
						// parameters has no argument text to scan.
						String[] macroParams = reparseStack[0].getReparseMacroParams();
						boolean hasMacroParams = (macroParams != null && macroParams.length > 0);
						if (!hasMacroParams) {
							continue;
						}
						
						//check the operators found in the tokens of the macro arguments
						int offset = occ.getOffset();
						LiteralToken leftToken = getWhitespaceParser().getTokenAt(offset, parserPath);
						if (leftToken == null) {
							continue;
						}
						// Advances to the first token that contains "(" or that leaves the code
						// zone. The scan of the arguments starts from there.
						while (leftToken != null && !leftToken.getText().contains("(") && leftToken.getZoneType() == SVTBWhitespaceParser.ZoneType.CODE) {
							leftToken = getWhitespaceParser().getNextCodeToken(leftToken, parserPath);
						}
						if (leftToken == null) {
							continue;
						}
						
						// openObject and closeObject are parallel lists of bracket index pairs,
						// where -1 marks a side that lies outside the token.
						// pendingOpenBracketCount is the net count of brackets left unmatched. All
						// three persist across the tokens of one call.
						int pendingOpenBracketCount = 0;
						List<Integer> openObject = new ArrayList<Integer>();
						List<Integer> closeObject = new ArrayList<Integer>();
						int pendingOpenParanthesisCount = 0;
						
						do {
							
							String tokenText = leftToken.getText();
							
							//match the square brackets of this token
							Stack <Integer> openingBracketIdxList = new Stack<Integer>();
							// Example: in token "a[i+1]" the '[' at index 1 is pushed, and the ']'
							// at index 5 pops it, giving the pair (1,5). The "+" at index 3 falls
							// inside that pair and is not reported.
							for (int idx = 0; idx < tokenText.length(); idx++) {
								if (tokenText.charAt(idx) == '[') {
									openingBracketIdxList.add(idx);
								}
								if (tokenText.charAt(idx) == ']') {
									// A ']' with no '[' in this token closes a bracket opened
									// earlier, so it is recorded as the pair (-1, idx).
									if (openingBracketIdxList.isEmpty()) {
										--pendingOpenBracketCount;
										openObject.add(-1);
									} else {
										openObject.add(openingBracketIdxList.pop());
									}
									closeObject.add(idx);
								}
							}
							//brackets still open at the end of this token
							while (!openingBracketIdxList.isEmpty()) {
								++pendingOpenBracketCount;
								openObject.add(openingBracketIdxList.pop());
								closeObject.add(-1);
							}

							int idx = 0;
							// codePos is always idx + 1, so the longest-run search starts at the
							// character after the operator character.
							int codePos = 1;
							while (idx < tokenText.length()) {
								
								if (!operatorChars.contains(tokenText.charAt(idx))) {
									++idx;
									codePos = idx + 1;
									continue;
								}
								
								//We are on an operator char
								
								//Find longest possible operator
								int maxOperatorOffset = codePos;
								// Example: for "a<<<b" with idx 1, maxOperatorOffset grows from 2
								// to 4, and the cap stops it there. The result is "<<<".
								while ((maxOperatorOffset < tokenText.length()) && (maxOperatorOffset - idx < MAX_OPERATOR_LENGTH) && operatorChars.contains(tokenText.charAt(maxOperatorOffset))) {
									++maxOperatorOffset;
								}
								// A run whose full text is not a checked operator is ignored as a
								// whole. For example, "+-" in "a+-b" is ignored, even though "+"
								// alone is a checked operator.
								String operatorText = tokenText.substring(idx, maxOperatorOffset);
								
								if (checkedOperators.contains(operatorText)) {
									//check if this operators is incomplete because of current token is an argument value
									final boolean isIncompleteOperator = !tokenText.equals(operatorText);
									boolean operatorInBracket = false;
									if (pendingOpenBracketCount > 0) {
										operatorInBracket = true;
									}
									
									// The operator is inside a bracket if it lies after an
									// open-ended '[', before an open-ended ']', or strictly
									// between a matched pair.
									for(int i=0; i < openObject.size()  && !operatorInBracket; i++) {
										int leftBracket = openObject.get(i);
										int rightBracket = closeObject.get(i);
										if ((leftBracket == -1 && idx < rightBracket)
												|| (rightBracket == -1 && idx > leftBracket)
												|| (leftBracket != -1 && rightBracket != -1 && idx > leftBracket && idx < rightBracket)
												) {
											operatorInBracket = true;
										}
									}
								
									// Check that operator is not in the interior of a select/range expression.
									if (!operatorInBracket) {
										// The absolute offset and the line offset are both shifted
										// by the operator's index in the token. The hit itself is
										// still placed at the macro operator's occurrence.
										reportOperator(leftToken, curOperator, isIncompleteOperator, leftToken.getOffset() + idx,
												leftToken.getLineOffset() + idx, operatorText, parserPath);
									}
								}
								
								idx = maxOperatorOffset + 1;
								codePos = idx + 1;
							}
							
							//count parantheses for detecting when to stop
							if (tokenText.contains("(")) {
								// The count rises with '(' and falls with ')'. For example, tokens
								// "(a" and "b)" bring it from 1 back to 0, which ends the loop
								// after the closing parenthesis of the call.
								pendingOpenParanthesisCount = pendingOpenParanthesisCount + (int)tokenText.chars().filter(ch -> ch == '(').count();
							}
							if (tokenText.contains(")")) {
								pendingOpenParanthesisCount = pendingOpenParanthesisCount - (int)tokenText.chars().filter(ch -> ch == ')').count();
							}
							
							leftToken = getWhitespaceParser().getNextCodeToken(leftToken, parserPath);

							//stop when we close parantheses or no more tokens
						} while (pendingOpenParanthesisCount != 0 && leftToken != null);

					} else {
						//general path => check operators from normal code
						int offset = occ.getOffset();
						String operatorText = curOperator.getOperatorText();
						// When no token starts at the operator's offset, the operator is glued
						// inside a larger token. It is then marked incomplete and looked up
						// through the token containing the offset.
						LiteralToken leftToken = getWhitespaceParser().getTokenAt(offset, parserPath);
						boolean isIncompleteOperator = (leftToken == null);
						if (leftToken == null) {
							leftToken = getWhitespaceParser().getTokenContaining(offset, parserPath);
						}
						if (leftToken == null) {
							continue;
						}
						// The offset reported is the operator's own offset. computeOffset turns it
						// into a line offset.
						reportOperator(leftToken, curOperator, isIncompleteOperator, offset, computeOffset(leftToken, isIncompleteOperator, offset), operatorText, parserPath);
					}
			    }
			}
		} catch (Exception e) {
			// The failure is passed to the project and logged. The violations collected before the
			// exception are still turned into hits below.
			project.notifyCheckException(this, e);
			DVTLogger.INSTANCE.logError(e);
		} finally {
			//clear the qualifiers still set on operators
			for (HidOperator hidOp : qualifiedOperators) {
				// Removes the qualifier from every operator that reportOperator or the macro
				// branch did not already unqualify, so none stays marked after the run.
				hidOp.removeQualifier(HidQualifierCache.IS_WITHIN_RANGE_OR_SELECT_QUALIFIER);
			}
			qualifiedOperators.clear();
		}

		//3. finally report them on unique offsets
		for (WrongOperatorInfo operatorInfo : wrongOperators) {
			int offset = operatorInfo.lineOffset;
			StringBuilder errorMessage = new StringBuilder();
			errorMessage.append("Wrong spacing around operator '");
			errorMessage.append(operatorInfo.operatorText);
			errorMessage.append("' at line offset " + Integer.toString(offset) + "!");
			// The WrongOperatorInfo is attached to the hit so that the autofix and
			// getFixFailureDetail can read it back.
			addHit(operatorInfo.path, operatorInfo.operator.getOccurrence(),
					errorMessage.toString(), new VerissimoAutofixAdditionalInfo(operatorInfo));
		}
	}
	
	//operators within a range or part select are only reported for extra spacing
	void reportOperator(LiteralToken leftToken, RfHidOperator operator, boolean leftIsIncompleteOperator, int offset, int lineOffset, String operatorText, ParserPath parserPath) {

		// The qualifier is consumed on the first report. After that, a second report for the same
		// operator follows the normal spacing rules.
		if (operator.hasQualifier(HidQualifierCache.IS_WITHIN_RANGE_OR_SELECT_QUALIFIER)) {
			operator.removeQualifier(HidQualifierCache.IS_WITHIN_RANGE_OR_SELECT_QUALIFIER);
			qualifiedOperators.remove(operator);
			
			// Operators inside a select are flagged only when a side has more than one space. A
			// missing space is accepted there.
			boolean extra_space_before = hasExtraSpaceBefore(leftToken, leftIsIncompleteOperator);
			boolean extra_space_after = hasExtraSpaceAfter(leftToken, operatorText);
			
			if(extra_space_before || extra_space_after){
				wrongOperators.add(new WrongOperatorInfo(operator, parserPath, offset, lineOffset, operatorText));
			}

			return;
			
		} else {
			
			boolean spacingWrongBefore = isSpacingWrongBefore(leftToken, leftIsIncompleteOperator);
			boolean spacingWrongAfter = isSpacingWrongAfter(leftToken, operatorText);

			boolean hasViolation = spacingWrongBefore || spacingWrongAfter;
			
			if (!hasViolation) {
				return;
			}

			// Without indentation allowance, any failing side is a violation. For example, "b+c"
			// with no spaces fails on both sides.
			if (!allowIndentationOfMultilineOperators) {
				wrongOperators.add(new WrongOperatorInfo(operator, parserPath, offset, lineOffset, operatorText));
				return;
			}

			// ASSERT: allowIndentationOfMultilineOperators
			
			if (spacingWrongBefore) {
				// With indentation allowed, a failing left side is forgiven only when the token
				// follows a line break. For example, "b\n      + c" has its indentation accepted.
				spacingWrongBefore = isSpacingAllowedBefore(leftToken, leftIsIncompleteOperator);
			}

			if (!spacingWrongAfter && !spacingWrongBefore) {
				return;
			}

			if (spacingWrongAfter) {
				// A failing right side is re-tested in the same way, against a line break after
				// the token.
				spacingWrongAfter = isSpacingAllowedAfter(leftToken, operatorText);
			}

			if (!spacingWrongBefore && !spacingWrongAfter) {
				return;
			}

			wrongOperators.add(new WrongOperatorInfo(operator, parserPath, offset, lineOffset, operatorText));
		}
	}

	// A complete token's own line offset is used. For an incomplete token the gap is added: a
	// token at offset 100 with line offset 8 and an operator at 101 gives 9.
	private int computeOffset(LiteralToken leftToken, boolean leftIsIncompleteOperator, int offset) {
		if (!leftIsIncompleteOperator) {
			return leftToken.getLineOffset();
		}
		if (leftToken == null) {
			return -1;
		}
		return leftToken.getLineOffset() + offset - leftToken.getOffset();
	}

	// Only spaces are counted, not tabs. An incomplete operator never counts as having extra space
	// before it.
	private boolean hasExtraSpaceBefore(LiteralToken leftToken, boolean leftIsIncompleteOperator) {
		if (leftIsIncompleteOperator) {
			return false;
		}
		short spacesBefore = leftToken.getSpacesBefore();
		if (allowMultipleSpaces || spacesBefore <= 1) {
			return false;
		}
		return true;
	}
	
	// Only applies when the token ends with the operator. Otherwise the space counted after the
	// token does not follow the operator.
	private boolean hasExtraSpaceAfter(LiteralToken leftToken, String operatorText) {
		if (leftToken == null) {
			return false;
		}
		if (!leftToken.getText().endsWith(operatorText)) {
			return false;
		}
		short spacesAfter = leftToken.getSpacesAfter();
		if (allowMultipleSpaces || spacesAfter <= 1) {
			return false;
		}
		return true;
	}

	// An incomplete operator is always wrong here. For example, "a  + b" with allowMultipleSpaces
	// false has two spaces before, so it is wrong.
	private boolean isSpacingWrongBefore(LiteralToken leftToken, boolean leftIsIncompleteOperator) {
		if (leftIsIncompleteOperator) {
			return true;
		}
		short spacesBefore = leftToken.getSpacesBefore();
		if (allowMultipleSpaces && spacesBefore == 0 && leftToken.getTabsBefore() == 0) {
			return true;
		}
		if (!allowMultipleSpaces && (spacesBefore != 1 || leftToken.getTabsBefore() > 0)) {
			return true;
		}
		if (!allowIndentationOfMultilineOperators && (leftToken.hasLineBreakBefore() || leftToken.hasLineBreakAfter())) {
			return true;
		}
		return false;
	}
	
	// A token that does not end with the operator text, such as "+c", means the operand is
	// attached, so the right side is wrong.
	private boolean isSpacingWrongAfter(LiteralToken leftToken, String operatorText) {
		if (leftToken == null) {
			return true;
		}
		if (!leftToken.getText().endsWith(operatorText)) {
			return true;
		}
		short spacesAfter = leftToken.getSpacesAfter();
		if (allowMultipleSpaces && spacesAfter == 0 && leftToken.getTabsAfter() == 0) {
			return true;
		}
		if (!allowMultipleSpaces && (spacesAfter != 1 || leftToken.getTabsAfter() > 0)) {
			return true;
		}
		if (!allowIndentationOfMultilineOperators && (leftToken.hasLineBreakBefore() || leftToken.hasLineBreakAfter())) {
			return true;
		}
		return false;
	}

	// Returns true when the right side is still wrong. It is accepted only after a line break, and
	// then only if multiple spaces are allowed or at most one space follows.
	private boolean isSpacingAllowedAfter(LiteralToken leftToken, String operatorText) {
		if (leftToken == null) {
			return true;
		}
		if (!leftToken.getText().endsWith(operatorText)) {
			return true;
		}
		short spacesAfter = leftToken.getSpacesAfter();
		if (!leftToken.hasLineBreakAfter()) {
			return true;
		}
		// ASSERT: allowIndentationOfMultilineOperators && hasLineBreakAfter
		if (allowMultipleSpaces) {
			return false;
		}
		if (spacesAfter > 1) {
			return true;
		}
		return false;
	}
	
	// Returns true when the left side is still wrong, meaning the token is incomplete or does not
	// start after a line break.
	private boolean isSpacingAllowedBefore(LiteralToken leftToken, boolean leftIsIncompleteOperator) {
		if (leftIsIncompleteOperator) {
			return true;
		}
		// ASSERT: allowIndentationOfMultilineOperators
		if (!leftToken.hasLineBreakBefore()) {
			return true;
		}
		return false;
	}

	@Override
	public String getFixFailureDetail(OVMComplianceCheckHit hit) {
		
		VerissimoAutofixAdditionalInfo autofixInfo = hit.getAutofixInfo();
		if (autofixInfo == null) {
			return null;
		}
		Object additionalAutofixInfo = autofixInfo.getElement();
		if (!(additionalAutofixInfo instanceof WrongOperatorInfo)) {
			return null;
		}
		return ((WrongOperatorInfo)additionalAutofixInfo).suffix;
	}

	@Override
	public void unregisterCache() {
		// Discards the violations, which otherwise stay collected from runCheck.
		super.unregisterCache();
		wrongOperators.clear();
	}

	// Carries one violation from the check to its hit and autofix. The prefix and suffix stay null
	// unless they are passed to a constructor or set afterwards.
	public static class WrongOperatorInfo {
		private RfHidOperator operator;
		private ParserPath path;
		private String prefix;
		private String suffix;
		private int offset;
		private int lineOffset;
		private String operatorText;

		public WrongOperatorInfo(RfHidOperator operator, ParserPath path,
				int offset, int lineOffset, String operatorText) {
			this.operator = operator;
			this.path = path;
			this.offset = offset;
			this.lineOffset = lineOffset;
			this.operatorText = operatorText;
		}
		
		public WrongOperatorInfo(RfHidOperator operator, ParserPath path, String prefix,
				int offset, int lineOffset, String operatorText) {
			this.operator = operator;
			this.path = path;
			this.prefix = prefix;
			this.offset = offset;
			this.lineOffset = lineOffset;
			this.operatorText = operatorText;
		}
		
		public WrongOperatorInfo(RfHidOperator operator, ParserPath path, String prefix, String suffix,
				int offset, int lineOffset, String operatorText) {
			this.operator = operator;
			this.path = path;
			this.prefix = prefix;
			this.suffix = suffix;
			this.offset = offset;
			this.lineOffset = lineOffset;
			this.operatorText = operatorText;
		}

		public RfHidOperator getOperator() {
			return operator;
		}

		public String getOperatorText() {
			return operatorText;
		}

		public ParserPath getPath() {
			return path;
		}

		public String getPrefix() {
			return prefix;
		}
		
		public String getSuffix() {
			return suffix;
		}

		public int getLineOffset() {
			return lineOffset;
		}

		public void setPrefix(String prefix) {
			this.prefix = prefix;
		}

		public void setSuffix(String suffix) {
			this.suffix = suffix;
		}

		public int getOffset() {
			return offset;
		}
	}

	// Waived paths are skipped by both visitors.
	private boolean isPathSkipped(ParserPath parserPath) {
		return project.getProjectWaivers().isPathWaived(parserPath, this);
	}

	// One macro call site: the macro's name with the line and offset of its expansion.
	private static class MacroCall {
		private final String name;
		private final int line;
		private final int offset;

		MacroCall(String name, int line, int offset) {
			this.name = name;
			this.line = line;
			this.offset = offset;
		}

		@Override
		public boolean equals(Object obj) {
			// All three fields must match. The name is compared with a null-safe test, and
			// hashCode uses the same three fields.
			if (!(obj instanceof MacroCall)) {
				return false;
			}
			MacroCall other = (MacroCall) obj;
			return java.util.Objects.equals(name, other.name) && line == other.line && offset == other.offset;
		}

		@Override
		public int hashCode() {
			return java.util.Objects.hash(name, line, offset);
		}
	}

}
