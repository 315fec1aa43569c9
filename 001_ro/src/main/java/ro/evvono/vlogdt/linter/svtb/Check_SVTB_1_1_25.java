/*
 * Reports places where a procedural keyword (if, case, casez, casex, while, repeat, foreach or
 * for) is written directly against its open parenthesis. runCheck makes up to three passes: a
 * visitor over hidden operators for if/case/while/repeat/foreach conditions, then a walk over
 * reflection blocks that finds for loops through the whitespace parser's token stream, and
 * finally, when checkInactiveCode is set, a plain text scan of preprocessor line ranges. The first
 * two passes share documentManager, which is created at the start of runCheck and deactivated once
 * they finish. Every hit goes through addHit with an autofix offset, and waived paths are skipped
 * in all passes.
 */
package ro.evvono.vlogdt.linter.svtb;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.eclipse.jface.text.IDocument;

import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidVisitor;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.search.DocumentManager;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.autofixes.VerissimoAutofixAdditionalInfo;
import ro.evvono.vlogdt.linter.autofixes.fixes.Autofix_SVTB_1_1_25;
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
import ro.evvono.vlogdt.linter.utils.LintUtils;
import ro.evvono.vlogdt.linter.utils.LiteralToken;
import ro.evvono.vlogdt.linter.utils.SVTBWhitespaceParser.ZoneType;
import ro.evvono.vlogdt.model.reflection.RfAbstractBlock;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidOperator;
import ro.evvono.vlogdt.parser.CodePreprocFileInfo;

@CheckVersion("20.1.31")
@CheckID("SVTB.1.1.25")
@CheckName("SVTB.1.1.25")
@CheckLabel(labels = { RuleLabel.STYLING, RuleLabel.CONDITIONAL, RuleLabel.LOOP, RuleLabel.PARENTHESIS })
@CheckTitle("Space between procedural statements and open parenthesis")
@CheckDescription("This rule checks there is at least one space character between if, for, while, case, repeat, foreach and open parenthesis.\n" + 
		"Procedural statements inside macro definitions are not checked.\n\n" +
        "Examples:\n" + 
		"while (x == 0) // allowed\n" + 
		"while(x == 0) // not allowed\n\n" + 
		"Check supports pre-waiving.\n"
		+ "Check supports auto-correcting.")
@CheckParameterOverride(name = "skipSectionsWithFormatterDisabled", isVisible = true)
@CheckAutofix(Autofix_SVTB_1_1_25.class)
public class Check_SVTB_1_1_25 extends AbstractFormattingDisabledCheck {

	/*
	 * Check's parameters
	 */
	@CheckParameter(name = "checkInactiveCode", defaultValue = "false", required = CheckParameterRequired.OPTIONAL, type = CheckParameterType.BOOLEAN, description = "When true, inactive code regions are also checked.")
	private boolean checkInactiveCode;
	
	/*
	 * Constants
	 */
	public static final String ifKeyword = "if";
	public static final String forKeyword = "for";
	public static final String whileKeyword = "while";
	public static final String caseKeyword = "case";
	public static final String repeatKeyword = "repeat";
	public static final String foreachKeyword = "foreach";
	// casez and casex need their own entries because the inactive-code scan matches raw token
	// text: "casez(" neither contains "case(" nor ends with "case".
	public static final String casezKeyword = "casez";
	public static final String casexKeyword = "casex";
	
	/*
	 * Visitor for the conditions of procedural statements
	 */
    public class LocalHidOperatorVisitor implements IHidVisitor {
        /**
         * Set by the visitor framework before visit is called; checkOperator reads it without a
         * null check, so setParserPath must come first.
         */
        ParserPath parserPath;

        @Override
        public void setParserPath(ParserPath parserPath) {
            this.parserPath = parserPath;
        }

        /**
         * Always returns true, so the visit carries on whatever is found. Operators are filtered
         * out in turn when they have no text, are hidden, are not a procedural condition, carry
         * reparse info, or sit in an OVM file or a waived path.
         */
        public boolean checkOperator(RfHidOperator hidOperator) {
            if (hidOperator.getOperatorText() == null) return true;

			checkTimeout();

			if (hidOperator.isHidden())		return true;

			if (!isProceduralCondition(hidOperator)) return true;
			if (hidOperator.getReparseInfo() != null) return true;

			String filePath = LintUtils.normalizePath(parserPath.path);
			if (project.isOVMFile(filePath)) return true;
			if (isExcluded(parserPath)) return true;

			String operatorText = hidOperator.getOperatorText();
			if (operatorText == null) return true;
			
			// startToken is the token at the condition's offset, and prev is the token before it,
			// normally the keyword.
			LiteralToken startToken = getWhitespaceParser().getTokenAt(hidOperator.getOccurrence().getOffset(), parserPath);
			LiteralToken prev = getWhitespaceParser().getPreviousToken(startToken, parserPath);
			int offset = hidOperator.getOccurrence().getOffset();
			int line = hidOperator.getOccurrence().getLine();
			// The reported offset is moved one character back (10 becomes 9), which is the
			// position handed to the autofix; 0 stays 0 so it never goes negative.
			if (offset > 0) {
				offset--;
			}

			// When both tokens exist, only a condition whose token begins with '(' is examined
			// further; any other token shape produces no hit.
			if ((startToken != null) && (prev != null))	if (startToken.getText().charAt(0) != '(') return true;
			
			IDocument doc = documentManager.getDocument(parserPath, getEclipseProject());
			int lineOffset = computeLineOffset(doc, offset, line);
			if ((startToken != null) && (prev != null)) {
				// A hit needs no whitespace before the '('. Comments and other non-code tokens are
				// then skipped backwards, and the hit is reported unless the code token reached is
				// exactly the operator text and has whitespace after it.
				if (startToken.getWhitespaceBefore() == 0) {
					LiteralToken lt = prev;
		   			while ((lt != null) && (lt.getZoneType() != ZoneType.CODE)) {
		   				lt = getWhitespaceParser().getPreviousToken(lt, parserPath);
		   			}
					if ((lt == null) || (!operatorText.equals(lt.getText())) || (lt.getWhitespaceAfter() == 0)) 
						addHit(parserPath, hidOperator.getOccurrence().getLine(), "No space between '" + hidOperator.getOperatorText() + "' and open parenthesis at line offset " + lineOffset + "!",
							null, new VerissimoAutofixAdditionalInfo(offset));					
				}
			} else {
                // If either token lookup failed, the hit is reported without checking any
                // whitespace.
                addHit(parserPath, hidOperator.getOccurrence().getLine(), "No space between '" + hidOperator.getOperatorText() + "' and open parenthesis at line offset " + lineOffset + "!",
                        null, new VerissimoAutofixAdditionalInfo(offset));
			}
			
            return true;
        }

        @Override
        public Class<RfHidOperator> getType() {
            return RfHidOperator.class;
        }

        @Override
        public boolean visit(IHidObject object) {
            return checkOperator((RfHidOperator) object);
        }
    }

    // Only the inactive-code scan reads this set; the other two passes rely on the model's
    // condition flags and on isFor.
    private  Set<String> keywords = new HashSet<String>(Arrays.asList(ifKeyword, forKeyword, whileKeyword, caseKeyword, foreachKeyword, repeatKeyword, casezKeyword, casexKeyword));
    // Gives the passes an IDocument so that computeLineOffset can turn a file offset into a column
    // for the message.
    private DocumentManager documentManager;

    /*
     * Public methods
     */
	public Check_SVTB_1_1_25(OVMProject project, OVMComplianceCategory category) {
        super(project, category);
	}

    // for is not among these conditions; for loops are handled by the block walk in runCheck.
    public boolean isProceduralCondition(RfHidOperator hidOperator) {

        if (hidOperator.isCaseCondition() || hidOperator.isIfCondition() ||
            hidOperator.isWhileCondition() || hidOperator.isRepeatCondition() ||
            hidOperator.isForeachCondition()){
            return true;
        }
        return false;
    }

	@Override
	public void runCheck() {
		// Must be created before the visitor runs, because checkOperator fetches documents through
		// it.
		documentManager = new DocumentManager(true);
		
        LocalHidOperatorVisitor visitor = new LocalHidOperatorVisitor();
		project.getRfProject().visitHidObject(null, visitor);		

        try {
            // Second pass. The lambda returns true for every object, including skipped ones, so
            // the whole model is traversed.
            project.getRfProject().accept(object -> {
                if (!(object instanceof RfAbstractBlock)) return true;

            	checkTimeout();
            	
    			RfAbstractBlock rfAbstractBlock = (RfAbstractBlock) object;
    			if (rfAbstractBlock.getFile() == null) return true;

            	if (rfAbstractBlock.getDeclaration() == null) return true;
            	// Blocks whose declaration carries reparse info are skipped, in the same way as
            	// operators with reparse info.
            	if (rfAbstractBlock.getDeclaration().getReparseInfo() != null) return true;

    			ParserPath parserPath = rfAbstractBlock.getFile().getParserPath();
                String filePath = LintUtils.normalizePath(parserPath.path);
                if (project.isOVMFile(filePath)) return true;
                if (isExcluded(parserPath)) return true;

    			if (rfAbstractBlock.isFor()) {
    				LiteralToken startToken = getWhitespaceParser().getTokenAt(rfAbstractBlock.getOffset(), parserPath);
    				LiteralToken next = getWhitespaceParser().getNextToken(startToken, parserPath);
    				int offset = rfAbstractBlock.getOffset();
    				int line = rfAbstractBlock.getLine();
    				if (offset > 0) {
    					offset--;
    				}
    				IDocument doc = documentManager.getDocument(parserPath, getEclipseProject());
    				int lineOffset = computeLineOffset(doc, offset, line);
    				if ((startToken != null) && (next != null)) {
    					String kwName = startToken.getText();
    					int startLineNumber = startToken.getLine();
    					LiteralToken lt = startToken;
    					// When the token at the block offset does not start with "for", the walk
    					// goes back along the same line. next is moved back in step so that it
    					// stays the token right after lt.
    					if (!kwName.startsWith("for")) {
	    		   			// walk back on the same line to the 'for' keyword
	    		   			while ((lt != null) && (!lt.getText().startsWith("for") || (lt.getZoneType() != ZoneType.CODE))) {
	    		   				if (lt.getLine() != startLineNumber) break;
	    		   				lt = getWhitespaceParser().getPreviousToken(lt, parserPath);
	    		   				next = getWhitespaceParser().getPreviousToken(next, parserPath);
	    		   			}
    					}
    					// The walk ends with nothing reported if it reaches the start of the
    					// stream or another line without finding a code token that starts with
    					// "for".
    					if (lt == null) return true;
    					String name = lt.getText();
    					if (!name.startsWith("for")) return true;
    					// A separate "for" token is reported only if it has no whitespace after it
    					// and the next code token, after skipping comments, is missing or has no
    					// whitespace before it.
    					if ((name != null) && (name.equals("for"))) {
        					if (lt.getWhitespaceAfter() == 0) {
				   				while ((next != null) && (next.getZoneType() != ZoneType.CODE)) {
				   					next = getWhitespaceParser().getNextToken(next, parserPath);
				   				}
        						if ((next == null) || (next.getWhitespaceBefore() == 0)) 
        							addHit(parserPath, lt.getLine(), "No space between 'for' and open parenthesis at line offset " + lineOffset + "!",
        									null, new VerissimoAutofixAdditionalInfo(offset));	        							
        					}
    					} else {
                            // Any other token that starts with "for", such as one with the
                            // parenthesis glued on, is reported directly.
                            addHit(parserPath, lt.getLine(), "No space between 'for' and open parenthesis at line offset " + lineOffset + "!",
                                    null, new VerissimoAutofixAdditionalInfo(offset));
    					}
    				} else {
    					// Used when the token lookup at the offset fails. It reports if the
    					// containing token includes "for(", or ends in "for" and is followed with
    					// no whitespace by a token that starts with "(".
    					LiteralToken iter = getWhitespaceParser().getTokenContaining(rfAbstractBlock.getOffset(), parserPath);
    					next = getWhitespaceParser().getNextCodeToken(iter, parserPath);
    					if ((iter == null) || (next == null)) return true;
    					if ((iter.getText().contains("for(")) || ((iter.getText().endsWith("for")) && (iter.getWhitespaceAfter() == 0) && (next.getWhitespaceBefore() == 0) && (next.getText().startsWith("(")))) {
                            addHit(parserPath, line, "No space between 'for' and open parenthesis at line offset " + lineOffset + "!",
                                    null, new VerissimoAutofixAdditionalInfo(offset));
    					}
    				}
    			} else {
    				return true;
    			}
            	return true;
            });
		} catch (Exception e) {
			// An exception stops the block walk but not the whole check: it is reported to the
			// project and logged, and the inactive-code pass still runs.
			project.notifyCheckException(this, e);
			DVTLogger.INSTANCE.logError(e);
		}

		// Deactivated here because the inactive-code pass takes its line offsets from tokens and
		// does not need documents.
		documentManager.deactivate();

		/*
		 * Inactive code regions
		 */
		if (checkInactiveCode) {
			// Third pass, one entry per file. Only waived paths are skipped here; OVM files are
			// not filtered out in this pass.
			for (Map.Entry<ParserPath, CodePreprocFileInfo> entry : project.getRfProject().getPreprocessingTable().getCodePreprocFileInfos().entrySet()) {

				ParserPath parserPath = entry.getKey();
				if (parserPath == null) continue;
				if (isExcluded(parserPath)) continue;

				CodePreprocFileInfo cpfi = entry.getValue();
				if (cpfi == null) continue;

				TreeSet<Integer> lines = cpfi.getLines();
				if ((lines == null) || (lines.isEmpty())) continue;

				Iterator<Integer> iter = lines.iterator();
				int currentLine = 0;
				int startLine = 0;
				if (iter.hasNext())	{
					currentLine = iter.next();
				}
				while (iter.hasNext()) {
					startLine = currentLine;
					currentLine = iter.next();
					if (cpfi.getInfo(startLine).getType() == 0) continue;
					int lm = startLine;
					// true while inside a macro definition
					boolean inCoverage = false;
		    		while (lm <= currentLine) {
		    			for (LiteralToken lt : getWhitespaceParser().getTokensOnLine(parserPath, lm)) {
		    				for (String keyword : keywords) {
		    					// This test is repeated for each keyword, so a non-code token, or
		    					// any token inside a macro definition, never matches.
		    					if ((lt.getZoneType() != ZoneType.CODE) || (inCoverage)) continue;
								if (lt.getText().endsWith("`define")) {
									inCoverage = true;
								}
								// First case: the keyword is glued to "(" inside one token. There
								// is a hit at the start of the token, or after a character that is
								// neither an identifier part nor a backtick. So ";for(" is
								// reported, while "myfor(" and a backtick-prefixed name are not.
								if (lt.getText().contains(keyword + "(")) {
									int offset = lt.getText().indexOf(keyword + "(");
									if (offset == 0) {
		                                addHit(parserPath, lt.getLine(), "No space between '" + keyword + "' and open parenthesis at line offset " + lt.getLineOffset() + "!",
		                                        null, new VerissimoAutofixAdditionalInfo(lt.getOffset()));
									} else {
										char prev = lt.getText().charAt(offset - 1);
										if ((!Character.isJavaIdentifierPart(prev))	&& (prev != '`')) {
				                            addHit(parserPath, lt.getLine(), "No space between '" + keyword + "' and open parenthesis at line offset " + lt.getLineOffset() + "!",
				                                    null, new VerissimoAutofixAdditionalInfo(lt.getOffset()));											
										}
									}
									// This break, together with the later breaks, means each token
									// gives at most one hit, for the first keyword that matches.
									break;
								}
								// Second case: the token ends with the keyword and has no
								// whitespace after it. A hit follows when the next code token is
								// missing, or starts with "(" and has nothing before it.
								if (!lt.getText().endsWith(keyword) || (lt.getWhitespaceAfter() != 0)) continue;
								int offset = lt.getText().lastIndexOf(keyword);
								if (offset != 0) {
									char prev = lt.getText().charAt(offset - 1);
									// Stops on names that merely end with a keyword, such as
									// "counter_if", or on macro uses.
									if ((Character.isJavaIdentifierPart(prev)) || (prev == '`')) break;
								}
								LiteralToken next = getWhitespaceParser().getNextToken(lt, parserPath);
								while ((next != null) && (next.getZoneType() != ZoneType.CODE)) {
									next = getWhitespaceParser().getNextToken(next, parserPath);
								}
								if ((next == null) || ((next.getText().startsWith("(") && (next.getWhitespaceBefore() == 0)))) {
		                            addHit(parserPath, lt.getLine(), "No space between '" + keyword + "' and open parenthesis at line offset " + lt.getLineOffset() + "!",
		                                    null, new VerissimoAutofixAdditionalInfo(lt.getOffset()));
								}
								break;
		    				}
		    				// A macro definition ends at the last token of a line that does not
		    				// end with a backslash continuation.
		    				if ((inCoverage == true) && (lt.isLastOnLine()) && (!lt.getText().endsWith("\\"))) {
		    					inCoverage = false;
		    				}
		    			}
		    			lm++;
		    		}
				}
			}
		}
	}

	private int computeLineOffset(IDocument doc, int offset, int start) {
		int lineOffset = 0;
		try {
			lineOffset = offset - doc.getLineOffset(start - 1);
			lineOffset = lineOffset + 2;
		} catch (Exception e) {
		    DVTLogger.INSTANCE.logError(e);
		}
		return lineOffset;
	}

	public boolean isExcluded(ParserPath parserPath) {
		// A null path counts as excluded; any other path is checked against the project's waivers
		// for this check.
		if (parserPath == null) return true;
		return project.getProjectWaivers().isPathWaived(parserPath, this);
	}
}
