/*
 * Adds or corrects `include guards for flagged files. Each hit carries the guard macro name as its
 * element and a keyword as its parent element that selects the repair. `define inserts the define
 * and labels the balancing `endif, and `endif checks and labels the closing `endif. Any other
 * keyword either rewrites an existing `ifndef/`define pair or wraps the code, depending on
 * guardMethod. Offsets are taken from the document as it stands, a bad location or partition makes
 * the hit UNFIXABLE, and every `endif label comes from buildEndifComment.
 */
package ro.evvono.vlogdt.linter.autofixes.fixes;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.BadPartitioningException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentExtension3;

import ro.evvono.vlogdt.linter.OVMComplianceCheck;
import ro.evvono.vlogdt.linter.OVMComplianceCheckHit;
import ro.evvono.vlogdt.linter.autofixes.InsertEditParameters;
import ro.evvono.vlogdt.linter.autofixes.ReplaceEditParameters;
import ro.evvono.vlogdt.linter.autofixes.UserInputAutofixBeforeEdits;
import ro.evvono.vlogdt.linter.autofixes.VerissimoAutofixAdditionalInfo;
import ro.evvono.vlogdt.linter.autofixes.VerissimoAutofixError;
import ro.evvono.vlogdt.linter.autofixes.VerissimoAutofixErrorType;
import ro.evvono.vlogdt.linter.autofixes.utils.VerissimoAutofixEditsUtils;
import ro.evvono.vlogdt.linter.autofixes.utils.VerissimoAutofixUtils;
import ro.evvono.vlogdt.linter.base.annotations.AutofixParameter;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterType;

public class Autofix_SVTB_2_12 extends UserInputAutofixBeforeEdits {
	

	private static final String IFNDEF_KEYWORD = "`ifndef";
	private static final String IFDEF_KEYWORD = "`ifdef";
	private static final String DEFINE_KEYWORD = "`define";
	private static final String ENDIF_KEYWORD = "`endif";

	/**
	 * Group 1 captures the macro name when the text holds only the directive and that name, with
	 * optional whitespace around them, including a trailing newline.
	 */
	private static final Pattern IFNDEF_PATTERN = Pattern.compile("^\\s*`ifndef\\s+([a-zA-Z_{1}][a-zA-Z0-9_]+)\\s*$");
	private static final Pattern DEFINE_PATTERN = Pattern.compile("^\\s*`define\\s+([a-zA-Z_{1}][a-zA-Z0-9_]+)\\s*$");

	/**
	 * Check parameter read in the constructor; only the value '`ifndef define' changes the label
	 * built by buildEndifComment.
	 */
	private String endIfComment;

	protected static final String GUARD_METHOD_REPLACE = "replace";
	protected static final String GUARD_METHOD_WRAP = "wrap";

	@AutofixParameter(name = "guardMethod", allowedValues = { "wrap",
			"replace" }, defaultValue = GUARD_METHOD_WRAP, description = "Replace wrong `include guards where possible or wrap existing code. One of the following: 'wrap' or 'replace'.", type = CheckParameterType.STRING, guiPrompt = "Replace wrong `include guards where possible or wrap existing code:")
	public String guardMethod;

	public Autofix_SVTB_2_12(OVMComplianceCheck check, List<OVMComplianceCheckHit> hits) {
		super(check, hits);
		this.endIfComment = VerissimoAutofixUtils.getInstance().getStringParameter(check, "endIfComment");
	}

	@Override
	protected void applyHits(List<OVMComplianceCheckHit> hits, IFile currentFile, IDocument document) {
		if (hits == null || hits.isEmpty())
			return;
		
		for (OVMComplianceCheckHit hit : hits) {

			try {

				VerissimoAutofixAdditionalInfo additionalInfo = hit.getAutofixInfo();
				if (additionalInfo == null) {
					addError(new VerissimoAutofixError(hit, VerissimoAutofixErrorType.UNFIXABLE));
					continue;
				}

				if (!(additionalInfo.getElement() instanceof String) || !(additionalInfo.getParentElement() instanceof String)) {
					addError(new VerissimoAutofixError(hit, VerissimoAutofixErrorType.UNFIXABLE));
					continue;
				}

				// Hit lines are 1-based while IDocument lines are 0-based.
				int lineOffset = document.getLineOffset(hit.getLine() - 1);
				IDocumentExtension3 iDoc = (IDocumentExtension3) document;
				// Outside the default partition the line start is not used as is; a negative
				// result, or one at the document end, leaves nowhere to place the guard.
				String content = iDoc.getContentType("__vlog_partitioning", lineOffset, false);
				if (!IDocument.DEFAULT_CONTENT_TYPE.equals(content))
					lineOffset = VerissimoAutofixEditsUtils.INSTANCE.getOffsetOfNextNonWhitespaceCharacter(document, lineOffset, true);
				if (lineOffset < 0 || lineOffset == document.getLength()) {
					addError(new VerissimoAutofixError(hit, VerissimoAutofixErrorType.UNFIXABLE));
					continue;
				}

				String macroName = (String) additionalInfo.getElement();
				String keyword = (String) additionalInfo.getParentElement();
				
				// `define case: inserts the define at the hit line, then searches forward from
				// that line for the `endif that balances it.
				if (DEFINE_KEYWORD.equals(keyword)) { 
					// insert define guard
					StringBuilder builder = new StringBuilder().append(DEFINE_KEYWORD).append(" ").append(macroName);
					addEdit(hit, currentFile, new InsertEditParameters(this, lineOffset, builder.toString(), "", "\n"));
					
					// start looking for matching ifdef/endif
					closeGuardAtMatchingEndif(currentFile, document, hit, lineOffset, macroName);
				} else if (ENDIF_KEYWORD.equals(keyword)) {
					// The text from just after the preceding whitespace up to endifStart must read
					// `endif; otherwise a new labelled `endif is appended at the end of the
					// document.
					int endifStart = VerissimoAutofixEditsUtils.INSTANCE.getForwardOffsetFor(document, ENDIF_KEYWORD, lineOffset, document.getLength(), false);
					
					int indexWhitespace = VerissimoAutofixEditsUtils.INSTANCE.getOffsetOfPreviousWhitespace(document, endifStart - 1);
					
					String endifKeyword = document.get(indexWhitespace + 1, endifStart - indexWhitespace - 1);
					if (endifKeyword == null || !endifKeyword.equals(ENDIF_KEYWORD)) { // add endif label
						addEdit(hit, currentFile, new InsertEditParameters(this, document.getLength(), ENDIF_KEYWORD + " " + buildEndifComment(endIfComment, macroName), "\n", ""));
                    }
					
					endifStart = VerissimoAutofixEditsUtils.INSTANCE.getOffsetOfNextNonWhitespaceCharacter(document, endifStart);
					
					// A '//' comment right after `endif is replaced up to the end of its line,
					// which is counted from the line's start plus its length, delimiter excluded.
					// Otherwise a fresh comment is inserted.
					if (endifStart + 1 < document.getLength() && document.getChar(endifStart) == '/' && document.getChar(endifStart + 1) == '/') {
						
						int lineOfOffset = document.getLineOfOffset(endifStart);
                        int lineOffset2 = document.getLineOffset(lineOfOffset);
                        int lineLength = document.getLineInformation(lineOfOffset).getLength();
                        int offset1 = lineOffset2 + lineLength;
                        
                        addEdit(hit, currentFile, new ReplaceEditParameters(this, endifStart, offset1 - endifStart, buildEndifComment(endIfComment, macroName)));
						
					} else {
						
						addEdit(hit, currentFile, new InsertEditParameters(this, endifStart, buildEndifComment(endIfComment, macroName), " ", "\n"));						
					}
					
				} else {
						
					if (guardMethod.equals(GUARD_METHOD_REPLACE)) {
						
						// if the first two lines hold an 'ifndef' and a 'define',
						// replace them with the expected guard, otherwise wrap the code
						
						int lineNumber = hit.getLine();
						int offsetLine = document.getLineOffset(lineNumber);

						int firstLineLength = offsetLine - lineOffset;
						
						String firstLineMacroName = findFirstGroup(document, IFNDEF_PATTERN, lineOffset, firstLineLength);

						int secondLineNumber = lineNumber + 1;
						
						int secondLineOffset = document.getLineOffset(secondLineNumber - 1);
						int nextOffset = document.getLineOffset(secondLineNumber);
						
						int secondLineLength = nextOffset - secondLineOffset;
						String secondLineMacroName = findFirstGroup(document, DEFINE_PATTERN, secondLineOffset, secondLineLength);

						// Both lines must match their patterns; otherwise the code is wrapped
						// instead.
						if (firstLineMacroName == null || secondLineMacroName == null) {									
							wrapInGuard(currentFile, document, hit, lineOffset, macroName);							
						} else {
							// change 'ifndef' to the needed label
							addEdit(hit, currentFile, new ReplaceEditParameters(this, lineOffset, firstLineLength, IFNDEF_KEYWORD + " " + macroName + "\n"));
							
							// change 'define' to the needed label or add one
							if (secondLineMacroName.equals(firstLineMacroName)) {
								// When both lines name the same macro, the old define is
								// rewritten; a define for another macro is kept, and a new define
								// is inserted before it.
								addEdit(hit, currentFile, new ReplaceEditParameters(this, secondLineOffset, secondLineLength, DEFINE_KEYWORD + " " + macroName + "\n"));								
							} else {								
								addEdit(hit, currentFile, new InsertEditParameters(this, secondLineOffset, DEFINE_KEYWORD + " " + macroName, "", "\n"));							
							}
							
							// add endif statement and label
							closeGuardAtMatchingEndif(currentFile, document, hit, secondLineOffset, macroName);
						}
						
					} else {										
						
						wrapInGuard(currentFile, document, hit, lineOffset, macroName);						
					}
				}
				
			} catch (BadPartitioningException | BadLocationException e) {
				addError(new VerissimoAutofixError(hit, VerissimoAutofixErrorType.UNFIXABLE));
			}
		}
	}

	/**
	 * Opens the guard at lineOffset and closes it at the end of the document, without looking for
	 * an existing `endif.
	 */
	private void wrapInGuard(IFile currentFile, IDocument document, OVMComplianceCheckHit hit, int lineOffset, String macroName) {
		// wrap everything inside ifndef/define/endif
		StringBuilder builder = new StringBuilder().append(IFNDEF_KEYWORD).append(" ").append(macroName).append("\n").append(DEFINE_KEYWORD).append(" ").append(macroName);
		addEdit(hit, currentFile, new InsertEditParameters(this, lineOffset, builder.toString(), "", "\n"));					
		addEdit(hit, currentFile, new InsertEditParameters(this, document.getLength(), ENDIF_KEYWORD + " " + buildEndifComment(endIfComment, macroName), "\n", ""));
					
	}

	/**
	 * Finds the `endif that closes the guard by counting conditional directives from defineOffset,
	 * reading tokens as [offset, text] pairs. The depth starts at 1 for the guard itself, each
	 * `ifndef or `ifdef adds one and each `endif removes one. Example: `ifdef X, `endif, `endif
	 * gives depths 2, 1, 0, so the second `endif is chosen.
	 */
	private void closeGuardAtMatchingEndif(IFile currentFile, IDocument document, OVMComplianceCheckHit hit, int defineOffset, String macroName) throws BadLocationException {
		
		int ifndefCount = 1;
		Object[] result = VerissimoAutofixEditsUtils.INSTANCE.getNextTextToken(document, defineOffset, true);
		while (result != null && result[1] != null) {
			if (IFNDEF_KEYWORD.equals(result[1]) || IFDEF_KEYWORD.equals(result[1])) {
				ifndefCount++;
			} else if (ENDIF_KEYWORD.equals(result[1])) {
				ifndefCount--;
			}
			if (ifndefCount == 0)
				break;
			result = VerissimoAutofixEditsUtils.INSTANCE.getNextTextToken(document, (Integer) result[0] + ((String) result[1]).length(), true);

		}

		// Without a balancing `endif, a labelled one is appended at the end of the document.
		if (result == null || result[1] == null) {
			// if not found add at end
			addEdit(hit, currentFile, new InsertEditParameters(this, document.getLength(), ENDIF_KEYWORD + " " + buildEndifComment(endIfComment, macroName), "\n", ""));
		} else {
			// if found check if it has an end label
			int endIfOffset = (Integer) result[0] + ((String) result[1]).length();
			int textAfterEndIf = VerissimoAutofixEditsUtils.INSTANCE.getOffsetOfNextNonWhitespaceCharacter(document, endIfOffset);
			if (textAfterEndIf > -1 && textAfterEndIf + 1 < document.getLength() && document.getChar(textAfterEndIf) == '/' && document.getChar(textAfterEndIf + 1) == '/') {
				int lineOfOffset = document.getLineOfOffset(textAfterEndIf);
                int lineOffset2 = document.getLineOffset(lineOfOffset);
                // getLineLength counts the line delimiter, so one character is subtracted below to
                // keep it.
                int lineLength = document.getLineLength(lineOfOffset);
                int offset1 = lineOffset2 + lineLength;
                
                addEdit(hit, currentFile, new ReplaceEditParameters(this, textAfterEndIf, offset1 - textAfterEndIf - 1, buildEndifComment(endIfComment, macroName)));
            } else if (textAfterEndIf == -1) { // no other tokens after endif
				addEdit(hit, currentFile, new InsertEditParameters(this, endIfOffset, " " + buildEndifComment(endIfComment, macroName), " ", "\n"));
			} else {
				// Other text follows the `endif, and the label is inserted before it.
				addEdit(hit, currentFile, new InsertEditParameters(this, textAfterEndIf, buildEndifComment(endIfComment, macroName), " ", "\n"));
			}
		}
	}

	/**
	 * Returns group 1 of the first match within the given range, or null when nothing matches or
	 * the range is invalid.
	 */
	private String findFirstGroup(IDocument document, Pattern pattern, int offset, int length) {
		try {
			String text = document.get(offset, length);

			Matcher matcher = pattern.matcher(text);

			if (matcher.find()) {
				return matcher.group(1);
			}
			return null;

		} catch (BadLocationException e) {
			return null;
		}
	}

	/**
	 * Example: macro FOO_SV gives '// FOO_SV', or '// `ifndef FOO_SV' when endIfComment is
	 * '`ifndef define'; any other value, null included, gives the first form.
	 */
	private String buildEndifComment(String endIfComment, String macroName) {
		StringBuilder builder = new StringBuilder("// ");
		if ("`ifndef define".equals(endIfComment))
			builder.append("`ifndef").append(" ");
		builder.append(macroName);
		return builder.toString();
	}

}
