/*
 * Checks the indentation of code between block borders and reports lines whose leading whitespace
 * differs from an expected width. runCheck clears the two per-file maps and, when multiline
 * statements are skipped, fills line ranges through reportTimeouts and DeclarationVisitor. It then
 * turns action blocks, and optionally the bodies of conditional directives, into start/end offset
 * pairs with addOffsetRange. Each file's sorted borders are walked token by token: the expected
 * width rises by indentWidth at each start border or indenting begin and falls at each end.
 * Mismatches go through reportIndent and reportIssue, which filter lines and attach autofix data,
 * while subclasses supply the abstract hooks.
 */
package ro.evvono.vlogdt.linter.rules;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.DVTPair;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.autofixes.VerissimoAutofixAdditionalInfo;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameter;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterRequired;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterType;
import ro.evvono.vlogdt.linter.svtb.AbstractFormattingDisabledCheck;
import ro.evvono.vlogdt.linter.utils.LintUtils;
import ro.evvono.vlogdt.linter.utils.LiteralToken;
import ro.evvono.vlogdt.linter.utils.SVTBWhitespaceParser;
import ro.evvono.vlogdt.model.reflection.IRfDefElementVisitor;
import ro.evvono.vlogdt.model.reflection.RfActionBlock;
import ro.evvono.vlogdt.model.reflection.RfCheckerDef;
import ro.evvono.vlogdt.model.reflection.RfClassDef;
import ro.evvono.vlogdt.model.reflection.RfClockingBlockDef;
import ro.evvono.vlogdt.model.reflection.RfConfigurationDef;
import ro.evvono.vlogdt.model.reflection.RfCovercrossDef;
import ro.evvono.vlogdt.model.reflection.RfCovergroupDef;
import ro.evvono.vlogdt.model.reflection.RfCoverpointDef;
import ro.evvono.vlogdt.model.reflection.RfDefElement;
import ro.evvono.vlogdt.model.reflection.RfFieldDef;
import ro.evvono.vlogdt.model.reflection.RfFunctionDef;
import ro.evvono.vlogdt.model.reflection.RfInterfaceDef;
import ro.evvono.vlogdt.model.reflection.RfModportDef;
import ro.evvono.vlogdt.model.reflection.RfModuleDef;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfPackageDef;
import ro.evvono.vlogdt.model.reflection.RfProgramDef;
import ro.evvono.vlogdt.model.reflection.RfProject;
import ro.evvono.vlogdt.model.reflection.RfStructDef;
import ro.evvono.vlogdt.parser.CodePreprocFileInfo;
import ro.evvono.vlogdt.parser.CodePreprocLineInfo;
import ro.evvono.vlogdt.parser.ReparseInfo;
import ro.evvono.vlogdt.parser.SVTBIssues;

/**
 * Offset implements the raw Comparable type, which is why raw-type warnings are suppressed for the
 * class.
 */
@SuppressWarnings("rawtypes")
public abstract class AbstractIndentationCheck extends AbstractFormattingDisabledCheck {

	/**
	 * Width added per nesting level; with the default 2, a line one level below a reference line
	 * indented 4 is expected at 6.
	 */
	@CheckParameter(name = "numberOfWhitespaces", description = "Number of spaces used for indentation", required = CheckParameterRequired.OPTIONAL, type = CheckParameterType.INTEGER, defaultValue = "2")
	protected int indentWidth;

	@CheckParameter(name = "skipMultilineStatementsAndDeclarations", description = "When true, only the indentation of the first line of a multiline declaration or statement is checked.", required = CheckParameterRequired.OPTIONAL, type = CheckParameterType.BOOLEAN, defaultValue = "false")
	protected boolean skipMultilineStatements;

	/**
	 * When true, reportIssue drops any hit whose line starts with a conditional directive;
	 * validateParameters rejects combining it with indentInsideConditionalDirectives.
	 */
	@CheckParameter(name = "skipConditionalCompilerDirectives", description = "When true, the identation of conditional compiler directives(`ifdef, `ifndef, `elsif, `else, `endif) is not checked.", required = CheckParameterRequired.OPTIONAL, type = CheckParameterType.BOOLEAN, defaultValue = "false")
	private boolean skipConditionalDirectives;

	@CheckParameter(name = "indentInsideConditionalCompilerDirectives", description = "When true, the code inside conditional compiler directives is also indented. This parameter is always false when skipConditionalCompilerDirectives is true.", required = CheckParameterRequired.OPTIONAL, type = CheckParameterType.BOOLEAN, defaultValue = "false")
	protected boolean indentInsideConditionalDirectives;

	@CheckParameter(name = "skipComments", description = "When true, the code inside comments is not checked.", required = CheckParameterRequired.OPTIONAL, type = CheckParameterType.BOOLEAN, defaultValue = "false")
	protected boolean skipComments;

	/**
	 * Used only by reportTimeouts: an issue whose info starts with one of these words, or with an
	 * alwaysKeywords entry, never becomes a multiline range.
	 */
	protected String[] blockKeywords = { "if", "while", "for", "foreach", "begin", "repeat", "fork", "else", "case",
			"casex", "casez", "initial", "final", "assert", "do", "with" };

	protected String[] alwaysKeywords = { "always_comb", "always_ff", "always_latch", "always", "forever" };

	protected Set<String> branchKeywords = new HashSet<>(
			Arrays.asList("if", "while", "for", "foreach", "case", "casex", "casez", "assert"));

	protected Set<String> conditionalDirectives = new HashSet<>(
			Arrays.asList("`ifdef", "`ifndef", "`elsif", "`else"));

	/**
	 * One scope border: a file offset plus whether it opens or closes a range. Ordering uses the
	 * offset alone, so a start and an end at the same offset compare as equal and keep their
	 * insertion order under the stable Collections.sort, while equals also compares isStart.
	 */
	public static class Offset implements Comparable {

		public int offset;
		boolean isStart;

		Offset(int offset, boolean isStart) {
			this.offset = offset;
			this.isStart = isStart;
		}

		@Override
		public boolean equals(Object o) {
			if (!(o instanceof Offset))
				return false;
			Offset other = (Offset) o;
			if (this.offset != other.offset)
				return false;
			if (this.isStart != other.isStart)
				return false;
			return true;
		}

		@Override
		public int hashCode() {
			// Equal Offsets always share an offset, so hashing on it alone stays consistent with
			// equals.
			return this.offset;
		}

		public int distanceFrom(Offset o) {
			// Signed difference, e.g. 40 from 25 gives 15, so it serves directly as the compareTo
			// result.
			return this.offset - o.offset;
		}

		@Override
		public int compareTo(Object o) {
			return distanceFrom((Offset) o);
		}
	}

	/**
	 * Per file, borders appended as start/end pairs by addOffsetRange; runCheck later sorts each
	 * list in place, and isInsideOffsetRange reads the list as consecutive pairs, which holds only
	 * before that sort.
	 */
	Map<ParserPath, List<Offset>> offsetsByPath = new HashMap<>();
	/**
	 * Per file, first and last lines of multiline statements and declarations, filled only when
	 * skipMultilineStatements is set and read by reportIssue.
	 */
	Map<ParserPath, List<DVTPair<Integer, Integer>>> lineRangesByPath = new HashMap<>();

	protected AbstractIndentationCheck(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}

	@Override
	public void onProjectLoaded(RfProject rfProject) {
		// Asks the project to track issue kind 114, the same kind reportTimeouts later reads back
		// with getSVTBIssuesWithKind.
		rfProject.lintTrackP2LInfo(114);
	}

	@Override
	public void validateParameters() {
		super.validateParameters();
		if (skipConditionalDirectives && indentInsideConditionalDirectives)
			addConfigError(
					"Parameter 'indentInsideConditionalCompilerDirectives' must be false when 'skipConditionalCompilerDirectives' is true!",
					true);
	}

	@Override
	public void runCheck() {

		// Both maps are fields kept across runs, so borders or ranges from an earlier run would
		// otherwise mix into this one.
		offsetsByPath.clear();
		lineRangesByPath.clear();

		// The multiline ranges must exist before any hit is reported, because reportIssue consults
		// them for every line.
		if (skipMultilineStatements)
			reportTimeouts();

		List<RfNamedElement> elements = new ArrayList<>();
		collectElements(elements);

		// Elements without a declaration, on an excluded path, or carrying reparse info add no
		// borders.
		for (RfNamedElement element : elements) {
			if (element == null || element.getDeclaration() == null)
				continue;

			ParserPath parserPath = element.getDeclaration().getParserPath();
			if (isPathExcluded(parserPath))
				continue;

			if (element.getDeclaration().getReparseInfo() != null)
				continue;

			int startOffset = element.getStartOffset();
			int endOffset = element.getEndOffset();

			if (element instanceof RfActionBlock) {
				RfActionBlock blockElement = (RfActionBlock) element;

				endOffset = adjustEndOffset(endOffset, blockElement);

				// With-blocks and labelled if or loop blocks add a range only for for/foreach, and
				// the range then starts at the for or foreach keyword found by scanning forward
				// from the element start.
				if (blockElement.isWith() || blockElement.isIfStatementLabel() || blockElement.isLoopStatementLabel()) {
					if (!(blockElement.isForOrForeach()))
						continue;

					LiteralToken tkn = getWhitespaceParser().getTokenAt(startOffset, parserPath);
					while (tkn != null && !isForKeyword(tkn))
						tkn = getWhitespaceParser().getNextToken(tkn, parserPath);

					if (tkn == null)
						continue;

					startOffset = tkn.getOffset();
				}

				// A block with no expression directly inside a for/foreach adds no range of its
				// own.
				if (blockElement.getEnclosingScope() instanceof RfActionBlock) {
					if (blockElement.getExpression() == null
							&& ((RfActionBlock) blockElement.getEnclosingScope()).isForOrForeach())
						continue;
				}

				// For do-while the range ends one character before the first code token containing
				// "while", scanning back from the end; a token at offset 200 reading "while(x);"
				// gives endOffset 199, leaving the closing while line outside the body.
				if (blockElement.isDoWhile()) {
					LiteralToken tkn = getWhitespaceParser().getTokenContaining(endOffset, parserPath);
					while (tkn != null && tkn.getOffset() > startOffset) {
						String token = tkn.getText();
						if (token != null && tkn.getZoneType() == SVTBWhitespaceParser.ZoneType.CODE
								&& (token.indexOf("while") != -1)) {
							endOffset = tkn.getOffset() + token.indexOf("while") - 1;
							break;
						}
						tkn = getWhitespaceParser().getPreviousToken(tkn, parserPath);
					}
				}

				// For an else-if, the scan walks back to the nearest else, keeping the last if
				// seen on the way; when the two sit on different lines, an extra range starting 4
				// characters past the else (its length) makes the if count as nested under the
				// else.
				if (blockElement.isElsIf()) {
					LiteralToken tkn = getWhitespaceParser().getEndOffsetToken(startOffset, parserPath);
					LiteralToken tokenIf = null;
					while (tkn != null && !isElseKeyword(tkn)) {
						if (isIfKeyword(tkn))
							tokenIf = tkn;
						tkn = getWhitespaceParser().getPreviousToken(tkn, parserPath);
					}

					if (tkn != null && tokenIf != null && tkn.getLine() != tokenIf.getLine()) {
						addOffsetRange(parserPath, tkn.getOffset() + 4, endOffset);
					}
				}

				// in cazul in care exista ifuri if-else inlantuite verificarea se va face doar pentru
				// primul if
				LiteralToken tkn = getWhitespaceParser().getTokenAt(startOffset - 4, parserPath);
				if (tkn != null && tkn.toString().equals("else")
						&& tkn.getZoneType() == SVTBWhitespaceParser.ZoneType.CODE) {
					LiteralToken tkn2 = getWhitespaceParser().getNextToken(tkn, parserPath);
					if (tkn2 != null && isIfKeyword(tkn2) && tkn2.getZoneType() == SVTBWhitespaceParser.ZoneType.CODE
							&& tkn.getLine() == tkn2.getLine())
						continue;
				}
			}
			// Each element that reaches here contributes exactly one start and one end border.
			addOffsetRange(parserPath, startOffset, endOffset);
		}

		// Each file's directives are matched with a stack: ifdef/ifndef push; any other directive
		// pops the top, ends it at its own offset, adds its content as a range and, when the
		// directive block sits inside an existing range, the whole block too; else/elsif then push
		// themselves. For `ifdef A … `else … `endif, `else closes the ifdef part and `endif closes
		// the else part.
		if (indentInsideConditionalDirectives) {
			// indentari conditionale
			Map<ParserPath, CodePreprocFileInfo> preprocMap = project.getRfProject().getPreprocessingTable()
					.getCodePreprocFileInfos();

			for (Map.Entry<ParserPath, CodePreprocFileInfo> entry : preprocMap.entrySet()) {

				ParserPath pp = entry.getKey();
				if (pp == null || isPathExcluded(pp))
					continue;

				CodePreprocFileInfo fileInfo = entry.getValue();
				if (fileInfo == null)
					continue;

				TreeSet<Integer> fileLines = fileInfo.getLines();
				if (fileLines == null)
					continue;

				Deque<LintUtils.DirectiveInfo> stack = new ArrayDeque<>();
				for (Integer line : fileLines) {
					CodePreprocLineInfo info = fileInfo.getInfo(line);
					if (info == null)
						continue;
					LintUtils.DirectiveInfo directive = LintUtils.toDirectiveInfo(getWhitespaceParser(), pp, info,
							false);
					if (directive == null)
						continue;
					if (directive.getDirective() != null) {
						if (directive.getDirective().equals("ifdef") || directive.getDirective().equals("ifndef")) {
							stack.push(directive);
							continue;
						}

						// A closing directive with nothing open is ignored.
						if (stack.isEmpty())
							continue;
						LintUtils.DirectiveInfo prev = stack.pop();
						prev.setEndOffset(directive.getToken().getOffset());
						if (prev.hasContent())
							addOffsetRange(pp, prev.getContentStartOffset(), prev.getEndOffset());
						if (isInsideOffsetRange(prev))
							addOffsetRange(prev.getPath(), prev.getToken().getOffset(), prev.getEndOffset());

						if (directive.getDirective().equals("else") || directive.getDirective().equals("elsif"))
							stack.push(directive);
					}
				}
			}

		}

		// For each file, border i is taken as an outer start, a reference line is found before it,
		// and tokens are walked until the scope level returns to zero; i then moves past the
		// closing border and the next outer scope begins.
		nextEntry: for (Map.Entry<ParserPath, List<Offset>> entry : offsetsByPath.entrySet()) {
			ParserPath pp = entry.getKey();
			if (!offsetsByPath.containsKey(pp))
				continue;

			List<Offset> scopeBorders = entry.getValue();
			// Sorting by offset interleaves the stored pairs, so nested ranges become nested start
			// and end borders.
			Collections.sort(scopeBorders);

			// caut delimitatorii de tip begin .... end
			int i = 0;
			// Stops when fewer than two borders remain after i; each pass advances i past the
			// scope it processed.
			while (i < scopeBorders.size() - 1) {

				int scopeLevel = 1;
				int offset = scopeBorders.get(i).offset;

				// Prefers the token ending at the border, falling back to the one containing it;
				// without either the file is abandoned.
				LiteralToken tkn = getWhitespaceParser().getEndOffsetToken(offset, pp);
				if (tkn == null)
					tkn = getWhitespaceParser().getTokenContaining(offset, pp);
				if (tkn == null)
					break;

				int lastProcessedLine = tkn.getLine();
				// caut primul rand valid care se indenteaza
				while (!tkn.isFirstOnLine() && (!isEndKeyword(tkn)) && (!isIndentable(tkn, pp))) {
					tkn = getWhitespaceParser().getPreviousToken(tkn, pp);
					if (tkn == null)
						continue nextEntry;
				}

				// Landing on an end keyword means the previous scope just closed there, so the
				// walk starts on the token after it.
				if (isEndKeyword(tkn))
					tkn = getWhitespaceParser().getNextToken(tkn, pp);

				if (tkn == null)
					break;

				// the reference indentation is taken from the first token on the line of the
				// closest preceding indentable token
				LiteralToken fix = tkn;
				while (fix != null && !isIndentable(fix, pp))
					fix = getWhitespaceParser().getPreviousToken(fix, pp);
				while (fix != null && !fix.isFirstOnLine())
					fix = getWhitespaceParser().getPreviousToken(fix, pp);
				if (fix == null)
					break;

				// parcurg liniile din scope-ul gasit, si verific indentarea
				int alreadyIndentedPixels = fix.getIndentation() + indentWidth;
				boolean reportIndent = true;

				// For subclasses that check whole elements, a top-level element must start at
				// column 0: its first line is reported with expected width 0 and its contents are
				// measured from indentWidth.
				if (onElement() && scopeLevel == 1 && fix.getIndentation() != 0) {
					alreadyIndentedPixels = indentWidth;
					reportIndent(pp, lastProcessedLine, false, null, 0);
				}

				// A tab-indented reference line is reported once, and reportIndent=false then
				// silences every other report in this scope.
				if (fix.getTabCount() != 0) {
					reportIndent(pp, lastProcessedLine, true, null, 0);
					reportIndent = false;
				}

				// The stack holds, for each begin met in this scope, the extra width it added (0
				// or indentWidth), undone at its matching end; openingToken and scopeCounter track
				// an open parenthesised group whose continuation lines are not checked.
				Deque<Integer> stack = new ArrayDeque<>();
				LiteralToken openingToken = null;
				int scopeCounter = 0;
				while (scopeLevel != 0) {
					checkTimeout();
					boolean skipBlock = false;
					// Running out of tokens abandons this scope and moves to the next border.
					if (tkn == null) {
						i++;
						break;
					}

					String s = tkn.toString();

					// A group opens only when none is open, with the counter starting from the
					// opening token's net parentheses.
					if (isOpeningToken(tkn, pp) && (scopeCounter == 0)) {
						openingToken = tkn;
						scopeCounter = parenDepth(openingToken);
					}

					// The subclass decides when the walk has passed the next border; each start
					// crossed adds a level and indentWidth (expected 6 becomes 8 with width 2),
					// each end removes them.
					while (isInsideBlock(i, scopeBorders, tkn)) {

						i++;
						if (scopeBorders.get(i).isStart) {
							scopeLevel++;
							alreadyIndentedPixels += indentWidth;
						} else {
							alreadyIndentedPixels -= indentWidth;
							scopeLevel--;
							// Closing a top-level element whose end sits on its own line with
							// nonzero indentation reports that line as expecting 0, and skipBlock
							// silences the other checks for this token.
							if (onElement() && scopeLevel == 0 && tkn.getIndentation() != 0) {
								LiteralToken temp = getWhitespaceParser().getPreviousToken(tkn, pp);
								if (tkn.getLine() > temp.getLine()) {
									reportIndent(pp, tkn.getLine(), false, null, 0);
								}
								skipBlock = true;
							}
						}
					}

					// Level zero means the outer scope closed; i is moved past its closing border.
					if (scopeLevel == 0) {
						i++;
						break;
					}

					// asta inseamna ca token-ul prezent se afla pe o linie diferita de cea anterioara
					if (tkn.getLine() != lastProcessedLine) {

						// tab-indented lines never match the expected indentation
						short indentation = tkn.getTabCount() == 0 ? tkn.getIndentation() : (short) -1;
						lastProcessedLine = tkn.getLine();

						// A begin whose body starts exactly at the next border belongs to a
						// counted block and is expected at the current width. Any other begin
						// either opens its own level when placed at the current width (pushing
						// indentWidth), or is accepted one level shallower, aligned with its
						// parent (pushing 0). With expected 6 and width 2, a begin at 6 makes its
						// contents 8, while one at 4 keeps them at 6.
						if (isBeginKeyword(tkn)) {

							if (findBodyStart(tkn, pp) == scopeBorders.get(i + 1).offset) {
								stack.push(0);
								if (indentation != alreadyIndentedPixels && !skipBlock && reportIndent)
									reportIndent(pp, lastProcessedLine, tkn.getTabCount() != 0, null,
											alreadyIndentedPixels);
							} else {
								if (indentation == alreadyIndentedPixels) {
									alreadyIndentedPixels += indentWidth;
									stack.push(indentWidth);
								} else {
									stack.push(0);
									if (indentation != alreadyIndentedPixels - indentWidth && !skipBlock
											&& reportIndent)
										reportIndent(pp, lastProcessedLine, tkn.getTabCount() != 0, null,
												alreadyIndentedPixels - indentWidth);
								}
							}
						} else if (isEndKeyword(tkn)) {

							// An end with no matching begin abandons the rest of this file.
							if (stack.isEmpty())
								continue nextEntry;

							// The end is expected where its begin was: after a begin at 6 pushed
							// 2, expected drops from 8 to 6 and the end is checked against 6 - 2 +
							// 2 = 6.
							int top = stack.pop();
							alreadyIndentedPixels -= top;
							if (indentation != alreadyIndentedPixels - indentWidth + top && !skipBlock
									&& reportIndent)
								reportIndent(pp, lastProcessedLine, tkn.getTabCount() != 0, null,
										alreadyIndentedPixels - indentWidth + top);
						} else if (indentation != alreadyIndentedPixels
								&& !isOnDifferentLine(lastProcessedLine, openingToken) && !skipBlock
								&& reportIndent) {

							String directive = tkn.toString();

							// Joining with the next token lets a directive split into a backtick
							// and a name still be recognised.
							if (indentInsideConditionalDirectives) {
								LiteralToken aux = getWhitespaceParser().getNextToken(tkn, pp);
								if (aux != null) {
									directive += aux.toString();
								}
							}

							// Ordinary lines are reported at the expected width, except comments
							// when skipComments is set. Skipped directives, and closing directives
							// when directive bodies are indented, are accepted one level
							// shallower; otherwise the subclass's alignIndent picks the width
							// reported.
							if (!isSkippedDirective(s, tkn)
									&& (!indentInsideConditionalDirectives
											|| (!directive.startsWith("`else")
													&& !directive.startsWith("`elsif")
													&& !directive.startsWith("`endif")))) {
								if (!skipComments || !tkn.isComment())
									reportIndent(pp, lastProcessedLine, tkn.getTabCount() != 0, null,
											alreadyIndentedPixels);
							} else {
								if (indentation != alreadyIndentedPixels - indentWidth) {
									int aligned = alignIndent(alreadyIndentedPixels);
									reportIndent(pp, lastProcessedLine, tkn.getTabCount() != 0, null, aligned);
								}
							}
						}
					} else {
						// Tokens that are not first on their line still push and pop the stack, so
						// begin/end pairs stay balanced; a trailing begin adds no width.
						if (isBeginKeyword(tkn)) {
							stack.push(0);
						}
						if (isEndKeyword(tkn)) {
							if (stack.isEmpty())
								continue nextEntry;
							int top = stack.pop();
							alreadyIndentedPixels -= top;
						}
					}

					// Once the subclass reports the group closed, later lines are checked again;
					// until then each token's parentheses are added to the counter.
					if (isEndOfGroup(tkn, openingToken, scopeCounter)) {
						openingToken = null;
						scopeCounter = 0;
					} else {
						if (openingToken != null && tkn != openingToken)
							scopeCounter += parenDepth(tkn);
					}

					tkn = getWhitespaceParser().getNextToken(tkn, pp);
				}
			}
		}
	}

	/**
	 * True only while a group is open and the line differs from the line the group opened on.
	 */
	private boolean isOnDifferentLine(int lastProcessedLine, LiteralToken openingToken) {
		if (openingToken == null)
			return false;
		if (lastProcessedLine == openingToken.getLine())
			return false;
		return true;
	}

	protected abstract int adjustEndOffset(int endOffset, RfActionBlock blockElement);

	protected abstract boolean isSkippedDirective(String s, LiteralToken tkn);

	protected abstract int alignIndent(int alreadyIndentedPixels);

	protected abstract boolean isInsideBlock(int i, List<Offset> scopeBorders, LiteralToken tkn);

	protected abstract boolean isIndentable(LiteralToken tkn, ParserPath pp);

	protected abstract boolean isOpeningToken(LiteralToken tkn, ParserPath pp);

	protected abstract boolean isEndOfGroup(LiteralToken tkn, LiteralToken openingToken, int scopeCounter);

	protected abstract boolean onElement();

	/**
	 * By default only action blocks supply ranges; subclasses can add other elements here.
	 */
	protected void collectElements(List<RfNamedElement> elements) {

		elements.addAll(project.getRfProject().getAllActionBlocks());

	}

	/**
	 * Start is always added before end, so each list holds pairs until runCheck sorts it.
	 */
	private void addOffsetRange(ParserPath pp, int startOffset, int endOffset) {
		List<Offset> offsetsForPath = offsetsByPath.get(pp);
		if (offsetsForPath == null) {
			List<Offset> offsetList = new ArrayList<>();
			offsetList.add(new Offset(startOffset, true));
			offsetList.add(new Offset(endOffset, false));
			offsetsByPath.put(pp, offsetList);
		} else {
			offsetsForPath.add(new Offset(startOffset, true));
			offsetsForPath.add(new Offset(endOffset, false));
		}
	}

	public boolean isPathExcluded(ParserPath pp) {
		// A null path counts as excluded; otherwise the project's waivers decide.
		if (pp == null)
			return true;
		return project.getProjectWaivers().isPathWaived(pp, this);
	}

	private boolean isBeginKeyword(LiteralToken t) {

		if (t.getZoneType() != SVTBWhitespaceParser.ZoneType.CODE)
			return false;

		String tk = t.toString();

		// Only code tokens count; begin glued to a label, a colon, a closing parenthesis or a
		// semicolon is still recognised, e.g. "lbl:begin", ")begin", "begin:lbl".
		if (tk.equals("begin") || tk.endsWith(":begin") || tk.endsWith(")begin") || tk.contains("begin:")
				|| tk.contains("begin;"))
			return true;

		return false;
	}

	private boolean isEndKeyword(LiteralToken t) {

		if (t.getZoneType() != SVTBWhitespaceParser.ZoneType.CODE)
			return false;

		String tk = t.toString();

		// A plain end or ")end" matches; an end glued to a label does not.
		if (tk.equals("end") || tk.endsWith(")end"))
			return true;

		return false;
	}

	private boolean isIfKeyword(LiteralToken t) {

		if (t.getZoneType() != SVTBWhitespaceParser.ZoneType.CODE)
			return false;

		String tk = t.toString();

		if (tk.equals("if") || tk.startsWith("if("))
			return true;

		return false;
	}

	private boolean isForKeyword(LiteralToken t) {

		if (t.getZoneType() != SVTBWhitespaceParser.ZoneType.CODE)
			return false;

		String tk = t.toString();

		if (tk.equals("for") || tk.startsWith("for(") || tk.equals("foreach") || tk.startsWith("foreach("))
			return true;

		return false;
	}

	private boolean isElseKeyword(LiteralToken t) {

		if (t.getZoneType() != SVTBWhitespaceParser.ZoneType.CODE)
			return false;

		String tk = t.toString();

		if (tk.equals("else"))
			return true;

		return false;
	}

	/**
	 * Returns the offset where a begin's body starts. For a bare begin it is the token after a
	 * separate ":" token, one past a ":lbl" token (the label), or begin's offset plus 5 (its
	 * length); for "begin:lbl" it is the offset of the second token after it. Returns -1 when
	 * there is no next token or the token is not one of these forms.
	 */
	private int findBodyStart(LiteralToken t, ParserPath pp) {

		LiteralToken nextToken = getWhitespaceParser().getNextToken(t, pp);
		if (nextToken == null)
			return -1;

		if (t.toString().equals("begin")) {
			if (nextToken.toString().equals(":"))
				nextToken = getWhitespaceParser().getNextToken(nextToken, pp);
			else if (nextToken.toString().startsWith(":"))
				return nextToken.getOffset() + 1;
			else
				return t.getOffset() + 5;
			return nextToken.getOffset();

		}

		if (t.toString().startsWith("begin:"))
			return getWhitespaceParser().getNextToken(nextToken, pp).getOffset();

		return -1;
	}

	/**
	 * Records multiline statement ranges from stored issues of kind 114, then adds multiline
	 * declarations through DeclarationVisitor. Issues for block or always keywords, join, event
	 * controls ("@") and delays ("#") are skipped.
	 */
	protected void reportTimeouts() {
		Map<ParserPath, List<SVTBIssues>> issuesByPath = project.getSVTBIssuesWithKind(114);
		for (Map.Entry<ParserPath, List<SVTBIssues>> entry : issuesByPath.entrySet()) {
			ParserPath key = entry.getKey();
			if (project.getProjectWaivers().isPathWaived(key, this))
				continue;

			checkTimeout();
			timeoutLoop: for (SVTBIssues issue : entry.getValue()) {
				for (String kw : blockKeywords) {
					if (issue.getInfo().equals(kw) || issue.getInfo().startsWith(kw))
						continue timeoutLoop;
				}

				for (String kw : alwaysKeywords) {
					if (issue.getInfo().equals(kw) || issue.getInfo().startsWith(kw))
						continue timeoutLoop;
				}

				if (issue.getInfo().equals("join") || issue.getInfo().startsWith("join")
						|| issue.getInfo().contains("@") || issue.getInfo().contains("#")) {
					continue;
				}

				boolean multiStatement = false;

				// With reparse info, only macro uses with parameters are kept, and their end is
				// found by parenthesis balance instead of a semicolon.
				if (issue.getReparseInfo() != null) {

					ReparseInfo.ReparseElement rp = issue.getReparseInfo().getLastReparseElement();
					if (rp == null || rp.getReparseMacroParams().length == 0)
						continue;
					multiStatement = true;
				}

				LiteralToken tkn = getWhitespaceParser().getTokenContaining(issue.getOffset(), key);
				if (tkn == null)
					continue;

				int startLine = tkn.getLine();

				int scope = 0;
				if (!multiStatement) {
					while (isNonStatementEnd(tkn)) {
						tkn = getWhitespaceParser().getNextToken(tkn, key);
						if (tkn == null)
							continue timeoutLoop;
					}
				} else {

					// Depth starts from the issue token; if that is 0 and it has no "(", the next
					// token is taken, then tokens are walked until a code token leaves the depth
					// at 0. For "`m(a," (depth 1) followed by "b);", depth returns to 0 on the
					// second token.
					scope = parenDepth(tkn);

					if ((scope == 0) && !(tkn.getText().contains("("))) {
						tkn = getWhitespaceParser().getNextToken(tkn, key);
						if (tkn == null)
							continue timeoutLoop;
						scope += parenDepth(tkn);
					}
					while (isNotCodeAtDepth(tkn, scope)) {
						tkn = getWhitespaceParser().getNextToken(tkn, key);
						if (tkn == null)
							continue timeoutLoop;
						scope += parenDepth(tkn);
					}
				}

				int endLine = tkn.getLine();

				// Single-line statements need no range.
				if (startLine == endLine)
					continue;

				List<DVTPair<Integer, Integer>> lineRanges = lineRangesByPath.get(key);
				if (lineRanges == null) {
					lineRanges = new ArrayList<>();
					lineRanges.add(new DVTPair<Integer, Integer>(startLine, endLine));
					lineRangesByPath.put(key, lineRanges);
				} else {
					lineRanges.add(new DVTPair<Integer, Integer>(startLine, endLine));
				}
			}
		}

		// Failures while visiting are handed to the project and logged, so the rest of the check
		// still runs.
		try {
			project.getRfProject().accept(new DeclarationVisitor());
		} catch (Exception e) {
			project.notifyCheckException(this, e);
			DVTLogger.INSTANCE.logError(e);
		}
	}

	/**
	 * Adds line ranges for multiline fields, except coverpoints and covercrosses, spanning their
	 * start to end lines. For classes, modules, functions and the other container kinds listed,
	 * the range runs only from the start line to the line of the first code token containing ";".
	 */
	private final class DeclarationVisitor implements IRfDefElementVisitor {

		@Override
		public boolean preVisit(final RfDefElement rfDefElement) throws Exception {
			return false;
		}

		@Override
		public void visit(final RfDefElement rfDefElement) throws Exception {

			ParserPath pp = rfDefElement.getParserPath();

			if (rfDefElement instanceof RfFieldDef) {

				// excluding coverpoints and covercrosses
				if (rfDefElement instanceof RfCoverpointDef || rfDefElement instanceof RfCovercrossDef)
					return;

				int startLine = rfDefElement.getStartLine();
				int endLine = rfDefElement.getEndLine();

				if (startLine == endLine)
					return;

				List<DVTPair<Integer, Integer>> lineRanges = lineRangesByPath.get(pp);
				if (lineRanges == null) {
					lineRanges = new ArrayList<>();
					lineRanges.add(new DVTPair<Integer, Integer>(startLine, endLine));
					lineRangesByPath.put(pp, lineRanges);
				} else {
					lineRanges.add(new DVTPair<Integer, Integer>(startLine, endLine));
				}

			} else if (rfDefElement instanceof RfClassDef || rfDefElement instanceof RfClockingBlockDef
					|| rfDefElement instanceof RfFunctionDef || rfDefElement instanceof RfInterfaceDef
					|| rfDefElement instanceof RfModuleDef || rfDefElement instanceof RfProgramDef
					|| rfDefElement instanceof RfCheckerDef || rfDefElement instanceof RfConfigurationDef
					|| rfDefElement instanceof RfCovergroupDef || rfDefElement instanceof RfModportDef
					|| rfDefElement instanceof RfPackageDef || rfDefElement instanceof RfStructDef) {

				LiteralToken tkn = getWhitespaceParser().getTokenContaining(rfDefElement.getStartOffset(), pp);
				if (tkn == null)
					return;
				while (isNonStatementEnd(tkn)) {
					tkn = getWhitespaceParser().getNextToken(tkn, pp);
					if (tkn == null)
						return;
				}

				int startLine = rfDefElement.getStartLine();
				int endLine = tkn.getLine();

				if (startLine == endLine)
					return;

				List<DVTPair<Integer, Integer>> lineRanges = lineRangesByPath.get(pp);
				if (lineRanges == null) {
					lineRanges = new ArrayList<>();
					lineRanges.add(new DVTPair<Integer, Integer>(startLine, endLine));
					lineRangesByPath.put(pp, lineRanges);
				} else {
					lineRanges.add(new DVTPair<Integer, Integer>(startLine, endLine));
				}
			}
		}

		@Override
		public void postVisit(RfDefElement rfDefElement) throws Exception {
		}
	}

	/**
	 * True until a code token containing ";" is reached; tokens in other zones never end a
	 * statement.
	 */
	private boolean isNonStatementEnd(LiteralToken token) {
		return (!token.getZoneType().equals(SVTBWhitespaceParser.ZoneType.CODE))
				|| (!token.getText().contains(";"));
	}

	/**
	 * Net count of "(" minus ")" in a code token, e.g. "f(a,(b)" gives 2 - 1 = 1; tokens outside
	 * code count 0.
	 */
	protected int parenDepth(LiteralToken token) {

		if (!(token.getZoneType().equals(SVTBWhitespaceParser.ZoneType.CODE)))
			return 0;

		String s = token.getText();

		return (int) s.chars()
				.filter(ch -> ch == '(')
				.count() -
				(int) s.chars()
						.filter(ch -> ch == ')')
						.count();
	}

	private boolean isNotCodeAtDepth(LiteralToken tkn, int scope) {
		return !(tkn.getZoneType().equals(SVTBWhitespaceParser.ZoneType.CODE)) || scope != 0;
	}

	/**
	 * The expected width always goes into the autofix data, even for the tab message.
	 */
	private void reportIndent(ParserPath pp, int line, boolean useTabs, ReparseInfo info,
			int numberOfPixel) {

		String message = "";
		if (useTabs)
			message = "Tabs were used for indentation!";
		else {
			message = "Wrong indentation! You should use " + String.valueOf(numberOfPixel) + " whitespaces!";
		}

		reportIssue(pp, line, message, info, new VerissimoAutofixAdditionalInfo(Integer.valueOf(numberOfPixel)));
	}

	private void reportIssue(ParserPath pp, int line, String msg, ReparseInfo info,
			VerissimoAutofixAdditionalInfo additionalInfo) {
		boolean isInsideMultiline = false;

		if (skipMultilineStatements) {
			List<DVTPair<Integer, Integer>> lineRanges = lineRangesByPath.get(pp);

			if (lineRanges != null && !lineRanges.isEmpty()) {
				for (DVTPair<Integer, Integer> entry : lineRanges) {
					if (line == entry.getKey()) {
						if (!(additionalInfo.getElement() instanceof Integer))
							continue;

						LiteralToken tkn = getWhitespaceParser().getFirstTokenOnLine(pp, line);
						if (tkn == null)
							continue;

						short indOffset = tkn.getIndentation();
						Integer num = (Integer) additionalInfo.getElement();
						List<Integer> autoFixIndentInfo = new ArrayList<>();
						autoFixIndentInfo.add(entry.getKey());
						autoFixIndentInfo.add(entry.getValue());
						autoFixIndentInfo.add(num);
						for (int i = line + 1; i <= entry.getValue(); i++) {
							tkn = getWhitespaceParser().getFirstTokenOnLine(pp, i);
							if (tkn == null)
								continue;
							int diff = tkn.getIndentation() - indOffset;
							autoFixIndentInfo.add(num + diff);
						}
						additionalInfo = new VerissimoAutofixAdditionalInfo(autoFixIndentInfo);
					}
					if (line > entry.getKey() && line <= entry.getValue()) {
						isInsideMultiline = true;
						break;
					}
				}
			}

			if (isInsideMultiline)
				return;
		}

		// The first two tokens are joined so a directive split after its backtick still matches;
		// lines starting with any conditional directive produce no hit, and a line with no token
		// produces none either.
		if (skipConditionalDirectives) {
			LiteralToken tkn = getWhitespaceParser().getFirstTokenOnLine(pp, line);
			if (tkn == null)
				return;
			String directive = tkn.getText();
			LiteralToken tkn2 = getWhitespaceParser().getNextToken(tkn, pp);
			if (tkn2 == null)
				directive = directive.concat("");
			else
				directive = directive.concat(tkn2.getText());

			boolean reportIssue = ((!directive.startsWith("`ifdef"))
					&& (!directive.startsWith("`ifndef"))
					&& (!directive.startsWith("`else"))
					&& (!directive.startsWith("`elsif"))
					&& (!directive.startsWith("`endif")));

			if (!reportIssue)
				return;
		}

		addHit(pp, line, msg, info, false, additionalInfo);
	}

	/**
	 * Every check step reads tokens from the whitespace parser, so it is always enabled.
	 */
	@Override
	public boolean isWhitespaceParserEnabled() {
		return true;
	}

	/**
	 * Scans tokens after tkn and before offset off for conditional directives, matching them with
	 * a stack as in runCheck, and adds a range for each directive block lying inside an existing
	 * range. The scan stops once a token has no successor, so that last token is never examined.
	 */
	public void processDirectives(ParserPath pp, LiteralToken tkn, int off) {
		LiteralToken tkn2 = getWhitespaceParser().getNextToken(tkn, pp);
		Deque<LintUtils.DirectiveInfo> stack = new ArrayDeque<>();
		while (tkn2 != null && tkn2.getOffset() < off) {
			LiteralToken tkn3 = getWhitespaceParser().getNextToken(tkn2, pp);
			if (tkn3 == null)
				break;
			String s = tkn2.getText();
			if (!s.contains("`")) {
				tkn2 = tkn3;
				continue;
			}

			if (s.equals("`") || s.endsWith("`"))
				s = s.concat(tkn3.toString());

			// When several names are substrings of s, the one listed last in
			// LintUtils.CONDITIONAL_DIRECTIVES wins.
			String best = "";
			for (String d : LintUtils.CONDITIONAL_DIRECTIVES) {
				if (s.contains(d))
					best = d;
			}
			if ("".equals(best)) {
				tkn2 = tkn3;
				continue;
			}
			if (best.equals("ifdef") || best.equals("ifndef")) {
				stack.push(new LintUtils.DirectiveInfo(pp, best, null, tkn2, false, false));
				tkn2 = tkn3;
				continue;
			}

			if (stack.isEmpty()) {
				tkn2 = tkn3;
				continue;
			}
			LintUtils.DirectiveInfo final_info = stack.pop();
			final_info.setEndOffset(tkn2.getOffset());
			if (isInsideOffsetRange(final_info))
				addOffsetRange(final_info.getPath(), final_info.getToken().getOffset(), final_info.getEndOffset());
			if (best.equals("else") || best.equals("elsif")) {
				stack.push(new LintUtils.DirectiveInfo(pp, best, null, tkn2, false, false));
			}
			tkn2 = tkn3;
		}
	}

	/**
	 * True when both the directive's token and its end lie strictly inside one stored pair: with
	 * range 100–300, a directive at 150 ending at 250 matches, one ending at 300 does not.
	 */
	private boolean isInsideOffsetRange(LintUtils.DirectiveInfo d) {
		List<Offset> rangeList = offsetsByPath.get(d.getPath());
		if (rangeList == null) {
			return false;
		}
		for (int i = 0; i < rangeList.size(); i = i + 2) {
			Offset start = rangeList.get(i);
			Offset end = rangeList.get(i + 1);
			if (start.offset < d.getToken().getOffset() && d.getToken().getOffset() < end.offset
					&& start.offset < d.getEndOffset() && d.getEndOffset() < end.offset)
				return true;
		}

		return false;
	}

	@Override
	public void unregisterCache() {
		super.unregisterCache();
		// Dropping the per-file maps with the cache releases borders and ranges between runs.
		offsetsByPath.clear();
		lineRangesByPath.clear();
	}
}
