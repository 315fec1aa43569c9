/*
 * Filters the project's issues of kind 38 down to those where the single statement of a braceless
 * 'if' or 'else if' sits on the wrong line or is not indented deeper than the if. onElement groups
 * the qualifying action blocks by file and pairs each issue, in offset order, with the block whose
 * range contains it. It records a LinePair for each issue that is not on its condition's line.
 * findMisindentedLines then applies the line-distance and comment rules, and isMoreIndented
 * compares indentation using whitespace-parser tokens. issueOwners maps each paired issue to its
 * block, so messageFor and createAutofixInfo depend on onElement having run first.
 */
package ro.evvono.vlogdt.linter.svtb;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorOccurrence;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidVisitor;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.autofixes.VerissimoAutofixAdditionalInfo;
import ro.evvono.vlogdt.linter.autofixes.fixes.Autofix_SVTB_1_5_2;
import ro.evvono.vlogdt.linter.base.annotations.CheckAutofix;
import ro.evvono.vlogdt.linter.base.annotations.CheckDescription;
import ro.evvono.vlogdt.linter.base.annotations.CheckID;
import ro.evvono.vlogdt.linter.base.annotations.CheckLabel;
import ro.evvono.vlogdt.linter.base.annotations.CheckName;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameter;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterOverride;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterRequired;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterType;
import ro.evvono.vlogdt.linter.base.annotations.CheckParametersOverrides;
import ro.evvono.vlogdt.linter.base.annotations.CheckTitle;
import ro.evvono.vlogdt.linter.base.annotations.CheckVersion;
import ro.evvono.vlogdt.linter.base.annotations.RuleLabel;
import ro.evvono.vlogdt.linter.utils.LiteralToken;
import ro.evvono.vlogdt.linter.utils.SVTBWhitespaceParser.ZoneType;
import ro.evvono.vlogdt.model.reflection.RfActionBlock;
import ro.evvono.vlogdt.model.reflection.RfDefElement;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfProject;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidOperator;
import ro.evvono.vlogdt.parser.SVTBIssues;

@CheckVersion("19.1.44")
@CheckID("SVTB.1.5.2")
@CheckName("SVTB.1.5.2")
@CheckLabel(labels = {RuleLabel.STYLING, RuleLabel.CONDITIONAL})
@CheckTitle("Single statement following an 'if' should be on the same line or immediately on the next line with increased indentation")
@CheckDescription("This rule checks that single statements are on the same line or immediately on the next line of the enclosing 'if' statement."
		+ "\nWhen the single statement is on the next line, then it should have increased indentation relative to the indentation of the 'if' statement."
		+ "\n"
		+ "\nExamples:"
		+ "\n   if (a == b)"
		+ "\nreturn 1; // not allowed"
		+ "\n"
		+ "\nif (a == b + 1)"
		+ "\n   return 2; // allowed"
		+ "\n"
		+ "\nif (a == b + 2)"
		+ "\n"
		+ "\n   return 3; // not allowed"
		+ "\n"
		+ "\nif (a == b + 3) begin"
		+ "\n"
		+ "\n   return 4; // allowed"
		+ "\nend"
		+ "\n\n"
		+ "Check supports auto-correcting.")
@CheckParametersOverrides({
		@CheckParameterOverride(name = "maxHitsPerFile", isVisible = false),
		@CheckParameterOverride(name = "skipSectionsWithFormatterDisabled", isVisible = true) })
@CheckAutofix(Autofix_SVTB_1_5_2.class)
public class Check_SVTB_1_5_2 extends AbstractSVTBSimpleIssues {

	// {0} receives either an empty string or a "should be on line N and " phrase, and {1} receives
	// the quoted if expression or a generic phrase; see messageFor.
	private static final String MESSAGE_FORMAT = "Single statement {0}should have an increased indentation relative to the indentation of the {1} statement!";

	// Lazy per-file line cache, emptied by unregisterCache.
	private ContentReader contentReader = new ContentReader();
	// Filled in onElement for every issue paired with a block whose condition is on a different
	// line. It is read by messageFor and createAutofixInfo, so it is cleared only in
	// unregisterCache.
	private Map<SVTBIssues, RfNamedElement> issueOwners = new HashMap<>();

	// When false, any statement further than the line right after the if is flagged outright. When
	// true, findMisindentedLines lets comment tokens sit in between under the rules there.
	@CheckParameter(description = "When true, allows lines with comments between 'if' and the following single statement.", name = "allowLinesWithComments", required = CheckParameterRequired.OPTIONAL, type = CheckParameterType.BOOLEAN, defaultValue = "false")
	boolean allowLinesWithComments;

	public Check_SVTB_1_5_2(OVMProject ovmProject, OVMComplianceCategory ruleCategory) {
		super(ovmProject, ruleCategory);
	}

	@Override
	public void onProjectLoaded(final RfProject rfProject) {
		// Uses the same kind number that onElement later queries with getSVTBIssuesWithKind.
		rfProject.lintTrackP2LInfo(38);
	}

	// Reads a whole file on its first request and keeps its lines keyed by path until clear is
	// called.
	class ContentReader {
		private Map<ParserPath, List<String>> fileLines = new HashMap<>();

		public ContentReader() {
		}

		String getLine(ParserPath parserPath, Integer lineNumber) {
			if (!fileLines.containsKey(parserPath)) {
				loadFile(parserPath);
			}
			List<String> lines = fileLines.get(parserPath);
			if (lines.size() <= lineNumber - 1) {
				return null;
			}
			return lines.get(lineNumber - 1);
		}

		private void loadFile(ParserPath parserPath) {
			BufferedReader reader = null;
			try {
				reader = new BufferedReader(new FileReader(parserPath.path));
				// Lines are appended to any existing list, so the containsKey test in getLine is
				// what keeps a file from being read twice into the same list.
				if (!fileLines.containsKey(parserPath)) {
					fileLines.put(parserPath, new ArrayList<>());
				}
				String line = null;
				while ((line = reader.readLine()) != null) {
					fileLines.get(parserPath).add(line);
				}
			} catch (IOException e) {
				// Read failures are reported to the project and logged rather than thrown; lines
				// read before the failure stay cached.
				project.notifyCheckException(Check_SVTB_1_5_2.this, e);
				DVTLogger.INSTANCE.logError(e);
			} finally {
				if (reader != null) {
					try {
						reader.close();
					} catch (IOException e) {
						project.notifyCheckException(Check_SVTB_1_5_2.this, e);
						DVTLogger.INSTANCE.logError(e);
					}
				}
			}
		}

		private void clear() {
			fileLines.clear();
		}
	}

	// Returns, per file, the subset of that file's issues that findMisindentedLines confirms. A
	// file skipped below gets no entry, and a processed file with nothing confirmed gets an empty
	// list.
	@Override
	protected Map<ParserPath, List<SVTBIssues>> onElement() {
		Map<ParserPath, List<SVTBIssues>> p2i = project.getSVTBIssuesWithKind(38);
		Map<ParserPath, List<SVTBIssues>> hits = new HashMap<>();
		// Without issues of this kind there is nothing to filter, so an empty map is returned.
		if (p2i == null) {
			return hits;
		}

		final List<RfActionBlock> allActionBlocks = project.getRfProject().getAllActionBlocks();
		final Map<ParserPath, List<RfNamedElement>> p2a = new HashMap<>();
		for (RfActionBlock m : allActionBlocks) {
			// Only braceless if/else-if blocks are candidates. Blocks that hold a braceless nested
			// if are left out, as are blocks without a declaration or in waived files.
			if ((m.isIf() || m.isElsIf()) && !m.hasBeginEnd() && !hasNestedUnbracedIf(m)) {
				RfDefElement declaration = m.getDeclaration();
				if (declaration == null) {
					continue;
				}
				ParserPath parserPath = declaration.getParserPath();
				if (project.getProjectWaivers().isPathWaived(parserPath, this)) {
					continue;
				}
				List<RfNamedElement> list = p2a.get(parserPath);
				if (list == null) {
					list = new ArrayList<>();
					list.add(m);
					p2a.put(parserPath, list);
				} else {
					list.add(m);
				}
			}
		}

		for (Entry<ParserPath, List<SVTBIssues>> entry : p2i.entrySet()) {
			final ParserPath parserPath = entry.getKey();
			if (parserPath == null) {
				continue;
			}

			// Files the reflection model has no file definition for are skipped.
			if (project.getRfProject().getFileDefUsingParserPath(parserPath) == null) {
				continue;
			}

			final List<SVTBIssues> fileKindIssues = entry.getValue();
			if (fileKindIssues == null) {
				continue;
			}

			final List<RfNamedElement> list = p2a.get(parserPath);
			if (list == null || list.isEmpty()) {
				continue;
			}

			checkTimeout();

			// Keyed by the line of the if condition, so a later issue on the same condition line
			// replaces the earlier pair.
			final Map<Integer, LinePair> linePairsMap = new HashMap<>();
			int i = 0;
			final int listSize = list.size();
			// Both lists are sorted by offset so the walk below can pair them with one
			// forward-moving index i.
			Collections.sort(list, (m1, m2) -> m1.getOffset() < m2.getOffset() ? -1 : m1.getOffset() == m2.getOffset() ? 0 : 1);
			Collections.sort(fileKindIssues, (foker1, foker2) -> foker1.getOffset() < foker2.getOffset() ? -1 : foker1.getOffset() == foker2.getOffset() ? 0 : 1);
			// Example: with blocks starting at 10 and 50 and an issue at offset 60, i advances to
			// 1 because 50 < 60, and the issue is paired if that block ends at or after 60. An
			// issue at offset 5 finds block 0 starting later and stays unpaired.
			NEXT_ISSUE: for (SVTBIssues issue : fileKindIssues) {

				// Once every block has been claimed, the remaining issues cannot match anything.
				if (i == listSize) {
					break NEXT_ISSUE;
				}

				int offset = issue.getOffset();
				NEXT_ACTION_BLOCK: while (true) {
					if (i + 1 < listSize) {
						final RfNamedElement nextBlock = list.get(i + 1);
						int startOffset = nextBlock.getStartOffset();
						if (startOffset < offset) {
							i++;
							continue NEXT_ACTION_BLOCK;
						}
					}
					break NEXT_ACTION_BLOCK;
				}
				// The nearest preceding block ends before the issue, so the issue lies outside all
				// candidates; i stays put for the next issue.
				if (list.get(i).getEndOffset() < offset) {
					continue NEXT_ISSUE;
				}
				if (list.get(i).getStartOffset() <= offset) {
					final RfNamedElement m =list.get(i);
					// Advancing i here lets each block claim at most one issue.
					i++;

					final boolean hit[] = new boolean[1];

					// Searches the block's operators for its if condition to learn the line the
					// condition is on.
					m.visitHidObject(null, new IHidVisitor() {
						public boolean visitOperator(RfHidOperator rfHidOperator) {
							if (rfHidOperator.isIfCondition()) {
								HidOperatorOccurrence occurrence = rfHidOperator.getOccurrence();
								if (occurrence == null) {
									return true;
								}
								hit[0] = true;
								// An issue on the condition's own line is a same-line statement
								// and is not recorded.
								if (issue.getLine() != occurrence.getLine()) {
									final int ifLine = m.getDeclaration().getStartLine();
									final LinePair linePair = new LinePair(issue.getLine(), ifLine, issue.getOffset());
									linePairsMap.put(occurrence.getLine(), linePair);
									issueOwners.put(issue, m);
								}
								return false;
							}
							return true;
						}

						@Override
						public Class<RfHidOperator> getType() {
							return RfHidOperator.class;
						}

						@Override
						public boolean visit(IHidObject element) {
							return visitOperator((RfHidOperator) element);
						}
					});
				}
			}

			final List<SVTBIssues> newIssues = new ArrayList<>();

			// Only issues whose line appears in this list survive for this file.
			final List<Integer> linesWithIssues = findMisindentedLines(parserPath, linePairsMap);

			for (SVTBIssues issue : fileKindIssues) {
				if (linesWithIssues.contains(issue.getLine())) {
					newIssues.add(issue);
				}
			}

			hits.put(parserPath, newIssues);
		}
		return hits;
	}

	// True when any direct member is itself an if or else-if block without begin/end, e.g. 'if (a)
	// if (b) x = 1;'.
	private boolean hasNestedUnbracedIf(final RfActionBlock m) {
		Collection<?> members = m.getMembers();
		if (members == null || members.isEmpty()) {
			return false;
		}
		boolean hasNestedUnbracedIf = members.stream()
				.filter(element -> {
					if (!(element instanceof RfActionBlock)) {
						return false;
					}
					RfActionBlock nestedIf = (RfActionBlock) element;
					if (!nestedIf.isIf() && !nestedIf.isElsIf()) {
						return false;
					}
					if (nestedIf.hasBeginEnd()) {
						return false;
					}
					return true;
				})
				.findAny()
				.isPresent();
		return hasNestedUnbracedIf;
	}

	// Returns the statement lines to report; the same line may appear more than once, so callers
	// only test membership. A statement on the if's start line passes, and one on the next line is
	// judged by indentation alone.
	private List<Integer> findMisindentedLines(final ParserPath parserPath, Map<Integer, LinePair> linePairs) {
		List<Integer> result = new ArrayList<>();

		for (Entry<Integer, LinePair> entry : linePairs.entrySet()) {
			// The key is the condition's line, while ifLine is the declaration's start line;
			// indentation is compared against the condition's line.
			Integer ifLineNumber = entry.getKey();
			final LinePair linePair = entry.getValue();
			final Integer issueLine = linePair.getIssueLine();
			final Integer ifLine = linePair.getIfLine();
			if (issueLine.equals(ifLine)) {
				continue;
			}
			if (issueLine != ifLine.intValue() + 1) {
				if (!allowLinesWithComments) {
					result.add(issueLine);
					continue;
				}
				// allowLinesWithComments is true
				final LiteralToken prevToken1 = getWhitespaceParser().getPreviousToken(linePair.getOffset(), parserPath);
				final LiteralToken prevToken2 = getWhitespaceParser().getPreviousToken(prevToken1, parserPath);
				// Without two preceding tokens the pair is dropped, so it is neither flagged nor
				// indentation-checked.
				if (prevToken1 == null || prevToken2 == null) {
					continue;
				}
				// The second token back already lies on the if line, so the statement is flagged
				// without scanning for comments.
				if (prevToken2.getLine() == ifLine) {
					result.add(issueLine);
					continue;
				}
				LiteralToken prevToken = prevToken2;
				LiteralToken currentToken;
				while (prevToken != null
						&& (prevToken.getZone() == ZoneType.SINGLE_COMMENT || prevToken.getZone() == ZoneType.MULTILINE_COMMENT)) {
					currentToken = prevToken;
					prevToken = getWhitespaceParser().getPreviousToken(currentToken, parserPath);
					if (prevToken == null || prevToken.getLine() == ifLine) {
						continue;
					}
					final boolean singleLineGap = currentToken.getLine() <= prevToken.getLine() + 1;
					if (singleLineGap) {
						continue;
					}
					final boolean singleLineComment = currentToken.getText().startsWith("//");
					if (singleLineComment) {
						result.add(issueLine);
						continue;
					}
					final boolean lastLineOfMultiLineComment = prevToken.getText().endsWith("*/")
							&& currentToken.getText().startsWith("/*");
					if (lastLineOfMultiLineComment) {
						result.add(issueLine);
						continue;
					}
				}
				// The first non-comment token before the comments must be on the if line,
				// otherwise the statement is flagged. A null token ends the scan and falls through
				// to the indentation test.
				if (prevToken != null && prevToken.getLine() != ifLine) {
					result.add(issueLine);
					continue;
				}
			}

			// Reached for next-line statements and for statements allowed past comments, where
			// indentation alone decides.
			final boolean isMoreIndented = isMoreIndented(parserPath, ifLineNumber, issueLine);
			if (isMoreIndented) {
				result.add(issueLine);
			}
		}

		return result;
	}

	// Returns true, meaning report, when the statement line is not indented deeper than the if
	// line, and false when either line has no tokens. Each line's level is the column of its first
	// token that is not a multiline comment, minus the line spans summed up to and including that
	// token.
	private boolean isMoreIndented(final ParserPath parserPath, int ifLineNumber, final int nextLineNumber) {
		int ifIndentationLevel = 0;
		int ifCumulatedLines = 0;
		int netxLineIndentationLevel = 0;
		int nextLineCumulatedLines = 0;
		final List<LiteralToken> tokensOnLine1 = getWhitespaceParser().getTokensOnLine(parserPath, ifLineNumber);
		final List<LiteralToken> tokensOnLine2 = getWhitespaceParser().getTokensOnLine(parserPath, nextLineNumber);
		if (tokensOnLine1.isEmpty() || tokensOnLine2.isEmpty()) {
			return false;
		}
		for (LiteralToken literalToken : tokensOnLine1) {
			if (literalToken.getZone() != ZoneType.MULTILINE_COMMENT) {
				ifCumulatedLines += literalToken.getLineSpan();
				ifIndentationLevel = literalToken.getColumn() - ifCumulatedLines;
				break;
			} else {
				ifCumulatedLines += literalToken.getLineSpan();
			}
		}
		for (LiteralToken literalToken : tokensOnLine2) {
			if (literalToken.getZone() != ZoneType.MULTILINE_COMMENT) {
				nextLineCumulatedLines += literalToken.getLineSpan();
				netxLineIndentationLevel = literalToken.getColumn() - nextLineCumulatedLines;
				break;
			} else {
				nextLineCumulatedLines += literalToken.getLineSpan();
			}
		}
		// More accumulated comment span on the if line is reported without comparing levels.
		if (ifCumulatedLines > nextLineCumulatedLines) {
			return true;
		}
		// With equal spans, columns 4 and 4 give equal levels and are reported, while columns 4
		// and 7 are not.
		if (ifCumulatedLines == nextLineCumulatedLines) {
			return ifIndentationLevel >= netxLineIndentationLevel;
		}
		// ifLine.cumulatedLine < nextLine.cumulatedLine
		if (ifIndentationLevel > netxLineIndentationLevel) {
			return true;
		}
		return false;
	}

	@Override
	protected String messageFor(SVTBIssues rfIssue) {

		String message;
		RfNamedElement element = issueOwners.get(rfIssue);
		if (!(element instanceof RfActionBlock)) {
			message = MessageFormat.format(MESSAGE_FORMAT, "", "enclosing if statement");
			return message;
		}
		RfActionBlock actionBlock = (RfActionBlock) element;
		if (rfIssue.getLine() != actionBlock.getDeclaration().getStartLine() + 1) {
			message = MessageFormat.format(MESSAGE_FORMAT,
					"should be on line " + (actionBlock.getDeclaration().getStartLine() + 1) + " and ",
					"'if(" + actionBlock.getExpression() + ")'");
		} else {
			message = MessageFormat.format(MESSAGE_FORMAT,
					"",
					"'if(" + actionBlock.getExpression() + ")'");
		}
		return message;
	}

	// Pairs a statement line with its if's declaration line; offset is the issue offset used to
	// find the tokens before the statement.
	static class LinePair {
		private int issueLine;
		private int ifLine;
		private int offset;

		public LinePair(int issueLine, int ifLine, int offset) {
			this.issueLine = issueLine;
			this.ifLine = ifLine;
			this.offset = offset;
		}

		public int getIssueLine() {
			return issueLine;
		}

		public int getIfLine() {
			return ifLine;
		}

		public int getOffset() {
			return offset;
		}
	}

	@Override
	protected VerissimoAutofixAdditionalInfo createAutofixInfo(SVTBIssues rfIssue) {
		// The owner is null for an issue that onElement never paired with a block.
		return new VerissimoAutofixAdditionalInfo(rfIssue, issueOwners.get(rfIssue));
	}

	@Override
	public void unregisterCache() {
		super.unregisterCache();
		contentReader.clear();
		issueOwners.clear();
	}
}
