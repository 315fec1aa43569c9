package ro.evvono.vlogdt.linter.svtb;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorVisitor;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.optimized.collections.ListContainer;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMComplianceCheck;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.utils.IWhitespaceParserCheck;
import ro.evvono.vlogdt.linter.utils.LintUtils;
import ro.evvono.vlogdt.linter.utils.LiteralToken;
import ro.evvono.vlogdt.linter.utils.SVTBCharParser;
import ro.evvono.vlogdt.linter.utils.SVTBWhitespaceParser;
import ro.evvono.vlogdt.model.reflection.IRfNamedElementVisitor;
import ro.evvono.vlogdt.model.reflection.RfFileDef;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfProject;
import ro.evvono.vlogdt.model.reflection.RfStruct;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidImplicit;
import ro.evvono.vlogdt.parser.CodePreprocFileInfo;
import ro.evvono.vlogdt.parser.SVTBIssues;
import ro.evvono.vlogdt.parser.VlogMacroInfo;

/**
 * Base for checks that report names, inactive code, comments, file names and string literals
 * matching banned regular expressions. Every pattern loop skips a pattern whose source is empty,
 * because an empty pattern would find a match in any text.
 */
public abstract class AbstractBannedIdentifierCheck extends OVMComplianceCheck implements IWhitespaceParserCheck {
	/**
	 * Runs of two or more whitespace characters; a comment hit message collapses each run to one
	 * space so multi-line matches stay readable.
	 */
	private static final Pattern whitespacePattern = Pattern.compile("\\s\\s+");
	private static final String lineBreakRegex = "\\R";
	/**
	 * Directives whose following token is a macro name, not inactive content; checkLiterals skips
	 * that token on the first line of a zone.
	 */
	private static final Set<String> macroDirectives = new HashSet<>(Arrays.asList(
			new String[] { "`ifdef", "`ifndef", "`define" }));

	/**
	 * Creates the check for the given project and category.
	 * 
	 * @param project  the linted project
	 * @param category the category of the check
	 */
	protected AbstractBannedIdentifierCheck(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}
	
	/**
	 * Searches for matches of the regular expressions found in patterns in macro names.
	 * 
	 * @param patterns A set of regular expression patterns to search for
	 * @param doFullMatch <code>true</code> if the full macro name should match a pattern
	 */
	protected void checkMacros(HashSet<Pattern> patterns, boolean doFullMatch) {
		for (VlogMacroInfo macroInfo : project.getAllMacros()) {
			// Macros without zone layers are skipped, and each layer is checked on its own, so one
			// macro name can be reported once per layer.
			List<VlogMacroInfo> macroLayers = macroInfo.getMacroZoneLayers();
			if (macroLayers == null)
				continue;
			for (VlogMacroInfo macro : macroLayers) {
				if (isPathExcluded(macro.getMacroParserPath()))
					continue;
				checkMacro(macro, patterns, doFullMatch);
			}
		}
	}

	/**
	 * Searches for matches of the regular expressions found in patterns in the
	 * macro name.
	 * 
	 * @param macroInfo  macro data to check
	 * @param patterns   A set of regular expression patterns to search for
	 * @param doFullMatch <code>true</code> if the full macro name should match a pattern
	 */
	protected void checkMacro(VlogMacroInfo macroInfo, HashSet<Pattern> patterns, boolean doFullMatch) {
		String macroName = macroInfo.getName();
		for (Pattern pattern : patterns) {
			// An empty pattern would match every macro name with find(), so it is ignored.
			if (pattern.pattern().isEmpty())
				continue;
			Matcher matcher = pattern.matcher(macroName);
			// A full match needs the whole name to fit the pattern, while find() accepts any
			// substring, e.g. "tmp" finds in "my_tmp_var" but does not match it.
			if (doFullMatch) {
				if (matcher.matches()) {
					addHit(macroInfo.getMacroParserPath(), macroInfo.getLine(),
							"The macro name '" + macroName + "' matches the banned pattern '" + pattern.pattern()
							+ "'!", null);
				}
			} else {
				if (matcher.find()) {
					addHit(macroInfo.getMacroParserPath(), macroInfo.getLine(),
							"The macro name '" + macroName + "' contains the banned pattern '" + pattern.pattern()
							+ "'!", null);
				}
			}
		}
	}

	/**
	 * Searches for matches of the regular expressions found in patterns in the
	 * inactive code blocks.
	 * 
	 * @param patterns    A set of regular expressions pattern to search for
	 * @param doFullMatch <code>true</code> if the full occurrence should match a pattern
	 * @param type        The zone type of the tokens to check, or <code>null</code> for all non-comment tokens
	 */
	protected void checkLiterals(HashSet<Pattern> patterns, boolean doFullMatch, SVTBWhitespaceParser.ZoneType type) {
		for (ParserPath path : project.getAllFilesInOrder()) {
			if (isPathExcluded(path))
				continue;
			CodePreprocFileInfo fileInfo = project.getRfProject().getPreprocessingTable()
					.getCodePreprocFileInfos().get(path);
			if (fileInfo == null)
				continue;
			// The sorted line numbers mark preprocessing zone boundaries; consecutive pairs give
			// the start and end of each zone.
			TreeSet<Integer> lines = fileInfo.getLines();
			if (lines == null)
				continue;
			Iterator<Integer> it = lines.iterator();
			int endLine = 0;
			int startLine = 0;
			if (it.hasNext()) {
				startLine = it.next();
			}
			
			// Each step moves the window forward: endLine takes the previous boundary and
			// startLine the next, so the zone checked spans [endLine, startLine] inclusive. Shared
			// boundary lines are scanned twice.
			while (it.hasNext()) {
				endLine = startLine;
				startLine = it.next();
				// Zones whose info type is 0 are skipped; only the others are scanned for banned
				// content.
				if (fileInfo.getInfo(endLine).getType() == 0)
					continue;
				for (int line = endLine; line <= startLine; line++) {
					// Reset per line, so the directive rule only looks at tokens on the same line.
					String lastIdentifier = "";
					List<LiteralToken> occurrences = getWhitespaceParser().getTokensOnLine(path, line);
					for (LiteralToken occurrence : occurrences) {
						// getTokensOnLine may return tokens that started on another line; only
						// tokens starting on this line are checked, so each is reported once.
						if (occurrence.getLine() == line) {
							String s = occurrence.getText();
							// On the zone's first line, the identifier after `ifdef, `ifndef or
							// `define is the guarded macro name and is not reported.
							if (macroDirectives.contains(lastIdentifier) && line == endLine) {
								lastIdentifier = s;
								continue;
							}
							// Comment tokens are never checked here; comments have their own pass
							// in checkComments.
							if ((occurrence.getZoneType() == SVTBWhitespaceParser.ZoneType.SINGLE_COMMENT) ||
					            (occurrence.getZoneType() == SVTBWhitespaceParser.ZoneType.MULTILINE_COMMENT)) {
								continue;
							}
							// A null type checks every non-comment token; otherwise only tokens of
							// that zone type are checked. lastIdentifier is updated only for
							// tokens that were checked.
							if ((type == null) || (occurrence.getZoneType() == type)) {
								checkLiteral(s, path, line, patterns, doFullMatch);
								lastIdentifier = s;
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Searches for matches of the regular expressions found in patterns in a
	 * given literal.
	 * 
	 * @param literal  literal data to check
	 * @param patterns   A set of regular expressions pattern to search for
	 * @param doFullMatch <code>true</code> if the full occurrence should match a pattern
	 */
	protected void checkLiteral(String literal, ParserPath path, int line, HashSet<Pattern> patterns, boolean doFullMatch) {
		for (Pattern pattern : patterns) {
			if (pattern.pattern().isEmpty())
				continue;
			Matcher matcher = pattern.matcher(literal);
			if (doFullMatch) {
				if (matcher.matches()) {
					addHit(path, line,
							"Inactive code content '" + literal + "' matches the banned pattern '" + pattern.pattern()
							+ "'!", null);
				}
			} else {
				if (matcher.find()) {
					// Substring matches go through an overridable hook so subclasses can change
					// how they are reported; full matches always use the fixed message.
					reportInactiveMatch(path, line, literal, pattern);
				}
			}
		}
	}

	/**
	 * Virtual method to report match data structure
	 * 
	 * @param path    Parser path information
	 * @param line    Token start line
	 * @param literal The inactive block's literal
	 * @param pattern The matching pattern
	 */
	protected void reportInactiveMatch(ParserPath path, int line, String literal, Pattern pattern) {
		addHit(path, line,
				"Inactive code content '" + literal + "' contains the banned pattern '" + pattern.pattern()
				+ "'!", null);
	}
	
	/**
	 * Finds named elements whose names match one or more patterns from the 
	 * input "patterns".
	 * 
	 * @param patterns    A set of regular expressions pattern to search for
	 * @param doFullMatch <code>true</code> if the full element name should match a pattern
	 */
	protected void checkNamedElements(HashSet<Pattern> patterns, boolean doFullMatch) {
		IRfNamedElementVisitor stageVisitor = element -> {
			if (isFileExcluded(element)) {
				return true;
			}
			// Every branch returns true so the visitor keeps walking; a skipped element does not
			// stop traversal of the rest of the project.
			if (isElementExempt(element))
				return true;
			if (element instanceof RfStruct) {
				return true;
			}
			if (element.isPredefined())
				return true;
			if (element.isAnonymous()) {
				return true;
			}
			checkTimeout();
			// Elements without a name cannot be matched and are skipped after the progress call.
			if (element.getName() == null)
				return true;
			checkElementName(element, patterns, doFullMatch);
			return true;
		};
		project.getRfProject().accept(stageVisitor);
	}
	
	/**
	 * Checks the name of a named element against all patterns supplied.
	 * 
	 * @param element     The element whose name is checked
	 * @param patterns    A set of regular expressions pattern to search for
	 * @param doFullMatch <code>true</code> if the full element name should match a pattern
	 */
	protected void checkElementName(RfNamedElement element, HashSet<Pattern> patterns, boolean doFullMatch) {
		String elementName = element.getName();
		for (Pattern pattern : patterns) {
			if (pattern.pattern().isEmpty())
				continue;
			Matcher matcher = pattern.matcher(elementName);
			if (doFullMatch) {
				if (matcher.matches()) {
					addHit(element, "The name of " + LintUtils.describeElementKind(element) + " '" 
							+ element.getName() + "' matches the banned pattern '"
							+ pattern.pattern() + "'!");
				}
			} else {
				if (matcher.find()) {
					addHit(element, "The name of " + LintUtils.describeElementKind(element) + " '" 
							+ element.getName() + "' contains the banned pattern '"
							+ pattern.pattern() + "'!");
				}
			}
		}
	}

	/**
	 * Returns <code>true</code> if the parent file of the provided
	 * element was excluded.
	 * 
	 * @param element element to check
	 * @return <code>true</code> if the input element's file was excluded
	 */
	private boolean isFileExcluded(RfNamedElement element) {
		// An element with no file or no parser path is treated as excluded, so it is never
		// reported.
		RfFileDef file = element.getFile();
		if (file == null)
			return true;
		ParserPath path = file.getParserPath();
		if (path == null)
			return true;
		return project.getProjectWaivers().isPathWaived(path, this);
	}
	
	/**
	 * Callback for classes that need to skip certain elements from 
	 * {@link #checkNamedElements}
	 * 
	 * @param element Element under scrutiny
	 * @return <code>true</code> if the element should be skipped
	 */
	protected boolean isElementExempt(RfNamedElement element) {
		return false;
	}

	/**
	 * Searches for matches of the regular expressions found in patterns in
	 * comments.
	 * 
	 * @param patterns A set of regular expressions pattern to search for
	 */
	protected void checkComments(HashSet<Pattern> patterns) {
		// Comments are collected as issues of kind 136 for this check; a null or empty result
		// means there is nothing to scan.
		Map<ParserPath, List<SVTBIssues>> commentIssues = project.getSVTBCharIssuesWithKind(SVTBCharParser.Config.DEFAULT, 
				136, this);
		if (commentIssues == null || commentIssues.isEmpty()) {
			return;
		}
		for (Map.Entry<ParserPath, List<SVTBIssues>> fileIssues : commentIssues.entrySet()) {
			if (isPathExcluded(fileIssues.getKey())) {
				continue;
			}
			List<SVTBIssues> issues = fileIssues.getValue();
			if (issues == null || issues.isEmpty()) {
				continue;
			}
			checkTimeout();
			int mergedCount = 0;
			// skip the comments already merged into the previous buffer
			for (int i = 0; i < issues.size(); i += 1 + mergedCount){
				SVTBIssues issue = issues.get(i);
				
				String comment = issue.getInfo();
				
				int startLine = issue.getLine();
				// finalLine tracks the last line joined into the buffer so far; the next comment
				// joins only if it is on that line or the one after.
				int finalLine = startLine;
				// A null text skips this issue; the loop then steps over it by the mergedCount
				// left from the previous buffer.
				if (comment == null) {
					continue;
				}
				comment = stripCommentMarkers(comment);
				// since singleline comments may be merged, buffer them
				StringBuilder commentBuffer = new StringBuilder();
				commentBuffer.append(comment);
				mergedCount = 0;
				// Comments are joined while they are on the same or the next line, e.g. comments
				// on lines 5, 6 and 6 form one buffer; a comment on line 8 ends the run. Null-text
				// issues are passed over but still count in the index step only when merged.
				for (int j = i + 1; j < issues.size(); j++) {
					SVTBIssues mergedIssue = issues.get(j);
					String mergedComment = mergedIssue.getInfo();
					if (mergedComment == null) {
						continue;
					}
					
					int mergedLine = mergedIssue.getLine();
					// A gap of more than one line ends this buffer; the issue list is expected in
					// line order.
					if (finalLine + 1 < mergedLine) {
						break;
					}
					mergedComment = stripCommentMarkers(mergedComment);
					if (finalLine == mergedLine) {
						mergedCount++;
						commentBuffer.append(mergedComment);
					}
					if (finalLine + 1 == mergedLine) {
						mergedCount++;
						finalLine++;
						commentBuffer.append(mergedComment);
					}
				}
				comment = commentBuffer.toString();
				// Hits are reported from startLine; checkCommentText adds the line breaks before
				// each match.
				checkCommentText(fileIssues.getKey(), comment, startLine, patterns);
			}
		}
	}
	
	/**
	 * Checks a comment against all given patterns.
	 * 
	 * @param path   The comment's parser path
	 * @param text   The comment text
	 * @param line   The comment's first line
	 * @param patterns A set of regular expressions pattern to search for
	 */
	protected void checkCommentText(ParserPath path, String text, int line, HashSet<Pattern> patterns) {
		for (Pattern pattern : patterns) {
			// Null patterns and empty patterns are skipped.
			if (pattern == null || pattern.pattern().isEmpty()) {
				continue;
			}
			int currentLinesProcessed = 0;
			Matcher matcher = pattern.matcher(text);
			while (matcher.find()) {
				// The appended space keeps split() from dropping trailing empty pieces, so every
				// line break before the match is counted, e.g. "a\nb\n" + " " gives 3 pieces and
				// an offset of 2 lines.
				String fragment = text.substring(0, matcher.start()) + " ";
				int processedLines = fragment.split(lineBreakRegex).length - 1;
				addHit(path, line + processedLines,
						"Comment content '" + whitespacePattern.matcher(matcher.group()).replaceAll(" ").trim()
								+ "' matches the banned pattern '" + pattern.pattern() + "'!",
						null);
			}
		}
	}
	
	/**
	 * Strips all comment markers from a comment's text.
	 * 
	 * @param text The comment text
	 * @return     The comment text with removed markers
	 */
	private String stripCommentMarkers(String text) {
		if (text.startsWith("//")) {
			text = text.substring(2);
		} else if (text.startsWith("/*")) {
			text = text.substring(2, text.length() - 2);
		} else if (text.startsWith("/**")) {
			text = text.substring(3, text.length() - 2);
		}
		return text;
	}

	/**
	 * Searches for matches of the regular expressions found in patterns in file
	 * names.
	 * 
	 * @param patterns    A set of regular expressions pattern to search for
	 * @param doFullMatch <code>true</code> if the full occurrence should match a pattern
	 */
	protected void checkFileNames(HashSet<Pattern> patterns, boolean doFullMatch) {
		for (ParserPath path : project.getAllFilesInOrder()) {
			// Paths containing "__vlog__" are skipped before the exclusion check.
			if (path.path.indexOf("__vlog__") != -1) {
				continue;
			}
			checkTimeout();
			if (isPathExcluded(path)) {
				continue;
			}
			String stringPath = path.path;
			// Only the last path element is matched, so directory names never cause a hit.
			checkFileName(path, new File(stringPath).getName(), patterns, doFullMatch);
		}
	}

	/**
	 * Checks a file name against all given patterns.
	 * 
	 * @param path        The file's parser path
	 * @param name        The file name
	 * @param patterns    A set of regular expressions pattern to search for
	 * @param doFullMatch <code>true</code> if the full occurrence should match a pattern
	 */
	protected void checkFileName(ParserPath path, String name, HashSet<Pattern> patterns, boolean doFullMatch) {
		for (Pattern pattern : patterns) {
			if (pattern.pattern().isEmpty())
				continue;
			Matcher matcher = pattern.matcher(name);
			if (doFullMatch) {
				if (matcher.matches()) {
					// File-level hits have no source position and are reported at line 0.
					addHit(path, 0, "File " + name + " matches the banned pattern '" 
							+ pattern.pattern() + "'!", null);
				}
			} else {
				if (matcher.find()) {
					addHit(path, 0, "File " + name + " contains the banned pattern '" 
							+ pattern.pattern() + "'!", null);
				}
			}
		}
	}
	
	/**
	 * Searches for string literals in the design and checks them against patterns.
	 * 
	 * @param patterns    A set of regular expressions pattern to search for
	 * @param doFullMatch <code>true</code> if the full occurrence should match a pattern
	 */
	protected void checkStringLiterals(HashSet<Pattern> patterns, boolean doFullMatch) {
		RfProject rfProject = project.getRfProject();
		HidOperatorVisitor visitor = new HidOperatorVisitor(null, false) {
			@Override
			public boolean visit(HidOperator o) {
				checkTimeout();
				// parserPath is the visitor's current file; operators in excluded files are
				// skipped but traversal continues.
				if (isPathExcluded(parserPath)) {
					return true;
				}
				checkOperands(o);
				return true;
			}
			
			private void checkOperands(HidOperator o) {
				IHidObject lhValue = o.getLHValue();
				if (lhValue instanceof RfHidImplicit) {
					checkImplicitOperand(patterns, (RfHidImplicit)lhValue, o);
				}
				ListContainer<IHidObject> rhValues = o.getRHValues();
				if (rhValues == null) {
					return;
				}
				for (IHidObject rhValue: rhValues) {
					if (rhValue instanceof RfHidImplicit) {
						checkImplicitOperand(patterns, (RfHidImplicit)rhValue, o);
					}
				}
			}
			
			private void checkImplicitOperand(HashSet<Pattern> patterns, RfHidImplicit rhValue, HidOperator o) {
				String name = rhValue.getName();
				if (!LintUtils.isBlankOrString(name)) {
					return;
				}
				// The name must hold at least both quotes; after they are removed, an empty
				// literal "" is not checked.
				if (name.length() < 2) {
					return;
				}
				// get the contents between the quotes 
				String stringLiteral = name.substring(1, name.length() - 1);
				if (stringLiteral.isEmpty()) {
					return;
				}
				checkStringLiteral(parserPath, stringLiteral, o, patterns, doFullMatch);
			}
		};
		rfProject.visitHidObject(rfProject, visitor);
	}
	
	/**
	 * Collects data for a string literal and calls a check against all patterns supplied.
	 * 
	 * @param path        The literal's parser path
	 * @param stringLiteral A string literal that appears inside the design
	 * @param o           An operator containing info about the literal
	 * @param patterns    A set of regular expressions pattern to search for
	 * @param doFullMatch <code>true</code> if the full occurrence should match a pattern
	 */
	protected void checkStringLiteral(ParserPath path, String stringLiteral, HidOperator o, HashSet<Pattern> patterns, boolean doFullMatch) {
		for (Pattern pattern : patterns) {
			if (pattern.pattern().isEmpty())
				continue;
			Matcher matcher = pattern.matcher(stringLiteral);
			if (doFullMatch) {
				if (matcher.matches()) {
					addHit(path, o.getOccurrence(), 
							"String literal \"" + stringLiteral + "\" matches the banned pattern '" 
					+ pattern.pattern() + "'!", true);
				}
			} else {
				if (matcher.find()) {
					reportStringMatch(path, o, "\"" + stringLiteral + "\"", pattern);
				}
			}
		}
	}

	/**
	 * Virtual method used by {@link #checkStringLiterals(HashSet, boolean)} 
	 * to report a string match.
	 * 
	 * @param path   The literal's parser path
	 * @param o      The operator which contains the literal
	 * @param literal  The string to which the matching pattern applies
	 * @param pattern The pattern which matched the literal
	 */
	protected void reportStringMatch(ParserPath path, HidOperator o, String literal, Pattern pattern) {
		addHit(path, o.getOccurrence(), "String literal " + literal + " contains the banned pattern '" 
				+ pattern.pattern() + "'!", true);
	}
	
	/**
	 * This method should be called whenever file matching is involved.
	 * 
	 * @param path The file path to check
	 * @return  <code>true</code> if the specified path is missing or was excluded.
	 */
	public boolean isPathExcluded(ParserPath path) {
		// A null path counts as excluded, so callers need no null check of their own.
		if (path == null)
			return true;
		return project.getProjectWaivers().isPathWaived(path, this);
	}
}
