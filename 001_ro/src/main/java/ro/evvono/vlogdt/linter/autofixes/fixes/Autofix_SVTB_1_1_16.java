/*
 * Re-indents the port connections of an instance, using indentation settings that the constructor
 * reads from the check. For each hit, applyHits unpacks the NamedPortConnectionIndentationInfo
 * attached by the check. It can insert a space before the opening parenthesis, then asks
 * computeIndentEdit for one edit per port connection and, when configured, one more for the
 * closing parenthesis. computeIndentEdit chooses between inserting a line break plus indentation
 * and replacing the leading whitespace of the hit's line. Hits without usable info, and edits that
 * cannot be computed, are recorded as UNFIXABLE errors.
 */
package ro.evvono.vlogdt.linter.autofixes.fixes;

import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.eclipse.core.resources.IFile;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;

import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.vlogdt.linter.OVMComplianceCheck;
import ro.evvono.vlogdt.linter.OVMComplianceCheckHit;
import ro.evvono.vlogdt.linter.autofixes.EditParameters;
import ro.evvono.vlogdt.linter.autofixes.InsertEditParameters;
import ro.evvono.vlogdt.linter.autofixes.ReplaceEditParameters;
import ro.evvono.vlogdt.linter.autofixes.VerissimoAutofix;
import ro.evvono.vlogdt.linter.autofixes.VerissimoAutofixAdditionalInfo;
import ro.evvono.vlogdt.linter.autofixes.VerissimoAutofixError;
import ro.evvono.vlogdt.linter.autofixes.VerissimoAutofixErrorType;
import ro.evvono.vlogdt.linter.autofixes.utils.VerissimoAutofixEditsUtils;
import ro.evvono.vlogdt.linter.autofixes.utils.VerissimoAutofixUtils;
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_1_1_16;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidOperator;

/**
 * Does the indentation.
 */
public class Autofix_SVTB_1_1_16 extends VerissimoAutofix {
	
	// indentation parameters
	private int indentWidth;
	/**
	 * indentWidth spaces, appended to the instance line's indent for each port line; a width of 0
	 * gives an empty string.
	 */
	private String indentString;
	private boolean endingParenOnNewLine;
	private boolean spaceAfterInstanceName;
	
	public Autofix_SVTB_1_1_16(OVMComplianceCheck check, List<OVMComplianceCheckHit> hits) {
		super(check, hits);
		
		// Parameters are read once per autofix instance, so every hit in applyHits shares the same
		// settings.
		indentWidth = VerissimoAutofixUtils.getInstance().getIntParameter(check, "nofSpaces");
		indentString = StringUtils.repeat(" ", indentWidth);
		endingParenOnNewLine = VerissimoAutofixUtils.getInstance().getBooleanParameter(check, "endingParanthesisOnDifferentLine");
		spaceAfterInstanceName = VerissimoAutofixUtils.getInstance().getBooleanParameter(check, "checkSpaceAfterInstanceName");
	}

	@Override
	protected void applyHits(List<OVMComplianceCheckHit> hits, IFile file, IDocument doc) {
		if(hits != null && !hits.isEmpty()) {
			for (int i = 0; i < hits.size(); i++) {				
				OVMComplianceCheckHit hit = hits.get(i);
				VerissimoAutofixAdditionalInfo info = hit.getAutofixInfo();	
				
				if(info == null) {
					addError(new VerissimoAutofixError(hit, VerissimoAutofixErrorType.UNFIXABLE));
				} else {			
					Object additionalInfo = info.getElement();
				
					if(!(additionalInfo instanceof Check_SVTB_1_1_16.NamedPortConnectionIndentationInfo)) {
						addError(new VerissimoAutofixError(hit, VerissimoAutofixErrorType.UNFIXABLE));
					} else {					
						Check_SVTB_1_1_16.NamedPortConnectionIndentationInfo indentInfo = ((Check_SVTB_1_1_16.NamedPortConnectionIndentationInfo) additionalInfo);
						
						Integer instanceNameLine = indentInfo.getLine();							
						Integer start = indentInfo.getStartOffset();
						
						if(spaceAfterInstanceName && start != null) {
							// The forward search starts at the instance name and runs to the
							// document end; the space is inserted one position before the offset
							// it reports for '('.
							int paren = VerissimoAutofixEditsUtils.INSTANCE.getForwardOffsetFor(doc, "(", start, doc.getLength(), false);
							paren = paren - 1;
							addEdit(hit, file, new InsertEditParameters(this, paren, " "));
						}
						
						List<RfHidOperator> operators = indentInfo.getOperators();						
						if(operators != null && !operators.isEmpty()) {
							
							// i2 counts only ports that produced an edit, and computeIndentEdit
							// forces a line break for every port after the first successful one.
							int i2 = 0;	
							for (RfHidOperator operator : operators) {
								// A port without an occurrence has no offset to anchor an edit, so
								// it is skipped without recording an error.
								if(operator.getOccurrence() == null) {
									continue;
								}

								int portNameStart = operator.getOccurrence().getOffset();
								
								EditParameters p = computeIndentEdit(hit, portNameStart, instanceNameLine.intValue(), i2, false, indentString, doc);
								if (p == null) {
									addError(new VerissimoAutofixError(hit, VerissimoAutofixErrorType.UNFIXABLE));
								} else {
									addEdit(hit, file, p);
									i2++;
								}
							}
						}
						
						Integer end = indentInfo.getEndOffset();
						if(endingParenOnNewLine && end != null) {
							Boolean endingOnNewLine = indentInfo.isEndingOnNewLine();
							// The closing parenthesis gets no extra indent and an i2 of -1, so its
							// line break depends on endingOnNewLine or on the line checks in
							// computeIndentEdit.
							EditParameters p = computeIndentEdit(hit, end.intValue(), instanceNameLine.intValue(), -1, endingOnNewLine.booleanValue(), "", doc);
							if (p == null) {
								addError(new VerissimoAutofixError(hit, VerissimoAutofixErrorType.UNFIXABLE));
							} else {
								addEdit(hit, file, p);
							}
						}
					}	
				}
			}
		}
	}

	/**
	 * Builds one edit for the element at portNameStart, indented like the instance-name line plus
	 * indentationAdd. It inserts a newline and that indent before the element when any of these
	 * holds: the hit is on the instance line, a block comment ends between the line start and the
	 * element, endingOnNewLine is set, or i2 > 0. Otherwise it replaces the hit line's leading
	 * whitespace with that indent. It returns null only after logging a BadLocationException.
	 */
	private EditParameters computeIndentEdit(OVMComplianceCheckHit hit, int portNameStart, int instanceNameLine,
			int i2, boolean endingOnNewLine, String indentationAdd, IDocument doc) {
		
		try {
			int lineStartOffset = doc.getLineOffset(hit.getLine() - 1);
			
			String lineIndent = VerissimoAutofixEditsUtils.INSTANCE.getIndentOfLine(hit.getLine() - 1, doc);
			String instanceNameLineIndent = VerissimoAutofixEditsUtils.INSTANCE.getIndentOfLine(instanceNameLine - 1, doc);
			String replacement = instanceNameLineIndent + indentationAdd;
			
			int adjustedPortNameStart = portNameStart;
			if(!endingOnNewLine) {
				// When endingOnNewLine is false, the anchor moves back to the nearest '.' before
				// the offset, so for a port the break lands before '.name' and not inside it.
				adjustedPortNameStart = VerissimoAutofixEditsUtils.INSTANCE.getBackwardOffsetFor(doc, ".", 0, portNameStart, false);
			}
		
			int commentEnd = VerissimoAutofixEditsUtils.INSTANCE.getBackwardOffsetFor(doc, "*/", lineStartOffset, adjustedPortNameStart, false, false, false);
			if(hit.getLine() == instanceNameLine || commentEnd > lineStartOffset || endingOnNewLine || i2 > 0) {
				return new InsertEditParameters(this, adjustedPortNameStart, "\n" + replacement);
			}
			
			// Example: an instance line indented 4 spaces with nofSpaces 2 gives a 6-space
			// replacement for the hit line's existing leading whitespace.
			return new ReplaceEditParameters(this, lineStartOffset, lineIndent.length(), replacement);
		} catch (BadLocationException e) {
			DVTLogger.INSTANCE.logError(e);
		}
		
		return null;
	}
}
