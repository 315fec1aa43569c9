/*
 * Flags whitespace around the dots of hierarchical identifiers. runCheck first walks every
 * RfHidAccess in the project with an anonymous visitor, grouping the qualifying identifier parts
 * by parser path and occurrence. Only after that walk does it pass the collected map to
 * reportWhitespace. There, occurrences that came through a macro are checked by regular
 * expressions over the macro parameters, and ordinary occurrences are checked by looking at the
 * neighbouring tokens from the whitespace parser. Two boolean parameters relax the checks: one for
 * indentation when an identifier is split across lines, one for a space after an escaped
 * identifier.
 */
package ro.evvono.vlogdt.linter.svtb;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOccurrence;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidHolder;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidVisitor;
import ro.evvono.dvt.optimized.collections.ListContainer;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMComplianceCheck;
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
import ro.evvono.vlogdt.linter.utils.IWhitespaceParserCheck;
import ro.evvono.vlogdt.linter.utils.LiteralToken;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidAccess;
import ro.evvono.vlogdt.parser.ReparseInfo;

/**
 * <p>
 * Title: No whitespace between hierarchical identifiers.
 * </p>
 *
 * <p>
 * Do not use whitespace between the dots of hierarchical identifiers. Example
 * of allowed code: field_a.field_b.field_a.value = 1;
 * </p>
 *
 * This check supports pre-waiving.
 */
@CheckVersion("17.1.44")
@CheckID("SVTB.1.1.9")
@CheckName("SVTB.1.1.9")
@CheckLabel(labels = {RuleLabel.STYLING })
@CheckTitle("No whitespace between hierarchical identifiers")
@CheckDescription("Do not use whitespace between hierarchical identifiers.\n\n" + 
		"Examples:\n\n" + 
		"field_a.field_b.field_a.value = 1; // allowed\n" + 
		"field_a.field_b.field_a. value = 1; // not allowed\n\n" + 
		"Check supports pre-waiving.")
public class Check_SVTB_1_1_9 extends OVMComplianceCheck implements IWhitespaceParserCheck {
	
	// With indentation allowed, a dot token that starts a new line is not flagged, a separate dot
	// is judged with the newlines around it in mind, and the macro regexes count only spaces and
	// tabs as whitespace.
	@CheckParameter(name = "allowIndentationOfMultilineHierarchicalIdentifiers", required = CheckParameterRequired.OPTIONAL, type = CheckParameterType.BOOLEAN, defaultValue ="false", 
			description = "When true, indentation whitespace from start of line to identifier is allowed when hierarchical identifiers are split on multiple lines")
	protected boolean allowIndentation;
	
	// With this set, isSpacedToken(..., true) treats a dot as unspaced when it follows a
	// backslash-led token with at most one space or tab and no newline, so that case is not
	// reported.
	@CheckParameter(name = "allowWhitespaceAfterEscapedIdentifiers", required = CheckParameterRequired.OPTIONAL, type = CheckParameterType.BOOLEAN, defaultValue ="false",
			description = "When true, one whitespace after escaped identifiers will not be flagged for the next hierarchical identifier")
	protected boolean allowWhitespaceAfterEscaped;
	
	private static final char DOT_CHAR = '.';
	private static final String DOT_STRING = ".";
	private static final char BACKSLASH_CHAR = '\\';
	
	// These are passed as aIsDot to isSpacedToken: true judges a dot by the token before it, false
	// judges a token by its own leading whitespace.
	private static final boolean FLAG_TRUE = Boolean.TRUE;
	private static final boolean FLAG_FALSE = Boolean.FALSE;

	// Matches a double-quoted run with no quote inside it; checkReparsedWhitespace deletes such
	// runs so that dots and names inside string literals in macro arguments are not matched.
	public static final Pattern QUOTED_STRING = Pattern.compile("\"([^\"]*)\"");

	public Check_SVTB_1_1_9(OVMProject aProject, OVMComplianceCategory aCategory) {
		super(aProject, aCategory);
	}


	@Override
	public void runCheck() {
		// Filled by the visitor during the walk and read by reportWhitespace only after
		// visitHidObject returns; keyed by file, then by occurrence.
		final Map<ParserPath, Map<HidOccurrence, RfHid>> information = new HashMap<ParserPath, Map<HidOccurrence, RfHid>>();
		
		project.getRfProject().visitHidObject(null, new IHidVisitor() {
			// collectHids reads this, so setParserPath must have run for a file before any object
			// of that file is visited.
			ParserPath currPath;
			
			/* (non-Javadoc)
			 * @see ro.evvono.dvt.model.reflection.semantic.extension.IHidVisitor#setParserPath(ro.evvono.dvt.model.reflection.ParserPath)
			 */
			@Override
			public void setParserPath(ParserPath aPath) {
				currPath = aPath;
			}

			/* (non-Javadoc)
			 * @see ro.evvono.dvt.model.reflection.semantic.extension.IHidVisitor#setHolder(ro.evvono.dvt.model.reflection.semantic.extension.IHidHolder)
			 */
			@SuppressWarnings("unused")
			@Override
			public void setHolder(IHidHolder aHolder) {
				// ignored
			}

			public boolean collectHids(RfHidAccess aHid) {
				// Files waived for this check contribute nothing; the visitor still returns true.
				if (isExcluded(currPath)) {
					return true;
				}
				
				// Only accesses whose kind is 0 are collected.
				if (aHid.getAccessKind() != 0) {
					return true;
				}
				
				ListContainer tails = aHid.getHids();
				if ((tails == null) || tails.isEmpty()) {
					return true;
				}
				
				
				for (Hid hid : (ListContainer<Hid>)tails) {
					// Parts that are not RfHid are skipped, and so is a part named "new" unless
					// its parent part is named "super" or "this", so "super.new" and "this.new"
					// are still checked.
					if ((!(hid instanceof RfHid)) || 
							(hid.getName().equals("new")) && (!(hid.getParentHid().getName().equals("super")) && !(hid.getParentHid().getName().equals("this")))) {
						// ignore this kind of hid
						continue;
					}

					RfHid rfHid = (RfHid) hid;
					// The path's map is fetched or created for every part and stored back; a part
					// without an occurrence is not added, yet its path still gets a map, which may
					// stay empty.
					Map<HidOccurrence, RfHid> mapForPath = information.get(currPath);
					if (mapForPath == null) {
						mapForPath = new HashMap<HidOccurrence, RfHid>();
					}
					
					HidOccurrence occurence = rfHid.getOccurrence();
					if (occurence != null) {
						mapForPath.put(occurence, rfHid);
					}
					information.put(currPath, mapForPath);					
				}
				
				return true;
			}

			/* (non-Javadoc)
			 * @see ro.evvono.dvt.model.reflection.semantic.extension.IHidVisitor#getType()
			 */
			@Override
			public Class<RfHidAccess> getType() {
				return RfHidAccess.class;
			}

			/* (non-Javadoc)
			 * @see ro.evvono.dvt.model.reflection.semantic.extension.IHidVisitor#visit(ro.evvono.dvt.model.reflection.semantic.extension.IHidObject)
			 */
			@Override
			public boolean visit(IHidObject aObject) {
				// The cast relies on getType naming RfHidAccess as the visited type.
				return collectHids((RfHidAccess) aObject);
			}
		});
		
		reportWhitespace(information);
	}


	/**
	 * Report hits for whitespace around the dots of the collected HIDs.
	 * 
	 * @param information - the HIDs information
	 */
	private void reportWhitespace(Map<ParserPath, Map<HidOccurrence, RfHid>> information) {
		for (Map.Entry<ParserPath, Map<HidOccurrence, RfHid>> byPath : information.entrySet()) {
			// The timeout is checked once per file, between files.
			checkTimeout();
						
			ParserPath path = byPath.getKey();
			
			Map<HidOccurrence, RfHid> mapForPath = byPath.getValue();
			for (Map.Entry<HidOccurrence, RfHid> entryMap : mapForPath.entrySet()) {
				HidOccurrence hidOccurrence = entryMap.getKey();
				String hidName = entryMap.getValue().getName();
				
				// Occurrences with reparse info are judged only by the regex pass over macro
				// parameters, never by the token inspection below.
				ReparseInfo reparseInfo = hidOccurrence.getReparseInfo(ReparseInfo.class);
				if (reparseInfo != null) {
					checkReparsedWhitespace(reparseInfo, path, hidName, hidOccurrence);
					continue;
				}
				
				// The token ending before the occurrence must exist and leave a gap of at most one
				// character; otherwise there is nothing adjacent to judge and the occurrence is
				// skipped.
				LiteralToken prevDotToken = getWhitespaceParser().getPreviousToken(hidOccurrence.getOffset(), 
						path);
				
				// the previous token must exist and end right before the identifier
				if (prevDotToken == null || 
						(hidOccurrence.getOffset() - prevDotToken.getEndOffset()) > 1) {
					continue;
				}
				
				// the token before the identifier starts with the dot
				if (prevDotToken.getText().charAt(0) == DOT_CHAR) {
					// This reduces to allowIndentation && hasNewlineBefore(): with indentation
					// allowed, a dot token that begins a new line is accepted.
					if (allowIndentation && (!allowIndentation || prevDotToken.hasNewlineBefore())) {
						continue;
					}
					
					// This reduces to allowWhitespaceAfterEscaped && !isSpacedToken(prevDotToken,
					// path, true): the hit is dropped for a dot one space after an escaped
					// identifier.
					if (allowWhitespaceAfterEscaped && (!allowWhitespaceAfterEscaped || !isSpacedToken(prevDotToken, path, FLAG_TRUE))) {
						continue;
					}
					
					addHit(path, hidOccurrence, "Whitespace used before dot access of '" + hidName + "'!");
				} else {
					// The adjacent token is not a dot, so the token before it is examined as the
					// possible dot.
					LiteralToken dotAutomaticToken = getWhitespaceParser().getPreviousToken(prevDotToken, path);
					if (dotAutomaticToken == null) {
						continue;
					}
					
					// A standalone dot can yield both a before-dot hit, judged on the dot's own
					// whitespace, and an after-dot hit, judged on prevDotToken's leading
					// whitespace.
					if (dotAutomaticToken.getText().equals(DOT_STRING)) {
						
						//if indentation is not allowed or if indentation is allowed and whitespaces don't let us believe that indentation occurs
						if ((!allowIndentation || (allowIndentation && !dotAutomaticToken.hasNewlineBefore())) && 
								(!allowWhitespaceAfterEscaped || (allowWhitespaceAfterEscaped && isSpacedToken(dotAutomaticToken, path, FLAG_TRUE)))) {
							// When prevDotToken starts with a backslash, the reported name is
							// shown with that backslash in front.
							addHit(path, hidOccurrence, "Whitespace used before dot access of '" +
									((prevDotToken.getText().charAt(0) == BACKSLASH_CHAR) ? BACKSLASH_CHAR : "") + hidName + "'!");				
						}
						if ((!allowIndentation || (allowIndentation && !dotAutomaticToken.hasNewlineAfter())) &&
								(isSpacedToken(prevDotToken, path, FLAG_FALSE))) {
							addHit(path, hidOccurrence, "Whitespace used after dot access of '" +
									((prevDotToken.getText().charAt(0) == BACKSLASH_CHAR) ? BACKSLASH_CHAR : "") + hidName + "'!");
						}
					}
					// A token longer than one character that ends in a dot also counts as the dot;
					// with indentation allowed, only when it lies on the same line as
					// prevDotToken.
					if (((dotAutomaticToken.getText().charAt(dotAutomaticToken.getText().length() - 1)) == DOT_CHAR) && (dotAutomaticToken.getLength() > 1) && 
							(!allowIndentation || (allowIndentation && (prevDotToken.getLine() == dotAutomaticToken.getLine()))) && 
							(isSpacedToken(prevDotToken, path, FLAG_FALSE))) {
						addHit(path, hidOccurrence, "Whitespace used after dot access of '" +
								((prevDotToken.getText().charAt(0) == BACKSLASH_CHAR) ? BACKSLASH_CHAR : "") + hidName + "'!");
					}
				}
			}
		}
	}


	/**
	 * Check the reparsed text for spaces before and after the dot.
	 * @param reparseInfo - the reparse information
	 * @param aParserPath - the parser path of the file
	 * @param hidName - the HID name
	 * @param hidOccurrence - the occurrence of the HID
	 */
	private void checkReparsedWhitespace(ReparseInfo reparseInfo,
			ParserPath aParserPath, String hidName, HidOccurrence hidOccurrence) {
		// The do-while(false) body runs exactly once.
		do {
			Pattern pattern1 = null;
			Pattern pattern2 = null;
			if(!allowIndentation){
				// pattern1 finds a dot, whitespace, then the literal name. Example with name b:
				// "a. b" matches, so it is whitespace after the dot. With indentation allowed, a
				// line break after the dot does not match.
				pattern1 = Pattern.compile("\\" + DOT_STRING + "\\s+" + Pattern.quote(hidName));
			}else{
				pattern1 = Pattern.compile("\\" + DOT_STRING +"[\\t\\ ]+" + Pattern.quote(hidName));
			}
			if (!allowIndentation) {
				// pattern2 finds whitespace, the dot, optional whitespace and the name, so "a .b"
				// matches. With indentation allowed, the gap must be spaces or tabs after a word
				// character, so a dot that opens an indented line does not match.
				pattern2 = Pattern.compile("\\s+\\" + DOT_STRING + "\\s*" + Pattern.quote(hidName));
			} else {
				pattern2 = Pattern.compile("\\w+[\\t ]+\\" + DOT_STRING + "\\s*" + Pattern.quote(hidName));
			}
			
			// Every parameter of every reparse stack element is scanned, and each match adds its
			// own line-based hit, so one occurrence can be reported several times.
			for (ReparseInfo.ReparseElement elem : reparseInfo.getReparseStack()) {
				for (String reparse : elem.getReparseMacroParams()) {
					// remove all quoted strings
					Matcher quotedStringMatcher1 = QUOTED_STRING.matcher(reparse);
					reparse = quotedStringMatcher1.replaceAll("");
					Matcher spaceMatcher = pattern1.matcher(reparse);
					if (spaceMatcher.find()) {
						addHit(aParserPath, hidOccurrence.getLine(), "Whitespace used after dot access of '" + hidName + "'!", null);
					}
					spaceMatcher = pattern2.matcher(reparse);
					if (spaceMatcher.find()) {
						addHit(aParserPath, hidOccurrence.getLine(), "Whitespace used before dot acess of '" + hidName + "'!", null);
					}					
				}
			}
			
		} while(false);
	}


	protected boolean isExcluded(ParserPath aPath) {
		// collectHids consults this for each visited access, so a waived file is never collected.
		return (project.getProjectWaivers().isPathWaived(aPath, this));
	}


	// With aIsDot false, a token counts as spaced when it has at least one space or tab, or a
	// newline before it. With aIsDot true, the token before aToken is fetched; when it starts with
	// a backslash and aToken has at most one space or tab and no newline, the result is false, and
	// every other case is true. Example: spaces 1 and tabs 0 give a total of 1, which is at most
	// 1, so false; a total of 2 gives true.
	private boolean isSpacedToken(LiteralToken aToken, ParserPath aPath, boolean aIsDot) {
		int totalSpacing = aToken.getSpaceCount() + aToken.getTabCount();
		if (aIsDot) {
			LiteralToken dotAutomaticToken = getWhitespaceParser().getPreviousToken(aToken, aPath);
			
			if ((dotAutomaticToken.getText().charAt(0) == BACKSLASH_CHAR) && 
					(totalSpacing <= 1) && (!aToken.hasNewlineBefore())) {
				return false;
			}
			
			return true;
		}
		
		if ((totalSpacing <= 0) && (!aToken.hasNewlineBefore())) {
			return false;
		}
		
		return true;
	}
}
