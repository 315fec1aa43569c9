/*
 * Replaces the tab characters on each flagged line with spaces. applyHits queues one replace edit
 * per hit that covers the line text without its delimiter. getReplacementText then builds the new
 * text, either by expanding to tab stops or by using a fixed tabSize spaces per tab. getExtraError
 * rejects a tabSize that is not positive.
 */
package ro.evvono.vlogdt.linter.autofixes.fixes;

import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.eclipse.core.resources.IFile;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;

import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.vlogdt.linter.OVMComplianceCheck;
import ro.evvono.vlogdt.linter.OVMComplianceCheckHit;
import ro.evvono.vlogdt.linter.autofixes.ReplaceEditParameters;
import ro.evvono.vlogdt.linter.autofixes.UserInputAutofix;
import ro.evvono.vlogdt.linter.autofixes.VerissimoAutofixError;
import ro.evvono.vlogdt.linter.autofixes.VerissimoAutofixErrorType;
import ro.evvono.vlogdt.linter.base.annotations.AutofixParameter;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterType;

public class Autofix_SVTB_1_1_1 extends UserInputAutofix {
	@AutofixParameter(defaultValue = "4", description = "Number of spaces to be used for each tab.", name = "tabSize",
			guiPrompt = "Number of spaces to be used for each tab:", type = CheckParameterType.INTEGER)
	public int tabSize;

	@AutofixParameter(defaultValue = "false",
			description = "When true, tabs will be expanded to the displayed tab width. When false, tabs will be "
					+ "replaced with the fixed <tabSize> number of spaces.",
			name = "expandToDisplayedTabWidth",
			guiPrompt = "When true, tabs will be expanded to the displayed tab width.\nWhen false, tabs will be "
					+ "replaced with the fixed <tabSize> number of spaces.",
			type = CheckParameterType.BOOLEAN)
	public boolean expandToDisplayedTabWidth;

	public Autofix_SVTB_1_1_1(OVMComplianceCheck check, List<OVMComplianceCheckHit> hits) {
		super(check, hits);
	}

	@Override
	protected void applyHits(List<OVMComplianceCheckHit> hits, IFile file, IDocument document) {
		try {
			if (hits == null || hits.isEmpty()) {
				return;
			}
			for (OVMComplianceCheckHit hit : hits) {
				int lineNr = hit.getLine() - 1;
				int beginOffset = document.getLineOffset(lineNr);
				// Subtracting one drops the line delimiter; the last line has no delimiter, so its
				// full length is restored. An empty line leaves a length of zero and is reported
				// unfixable.
				int length = document.getLineLength(lineNr) - 1;
				if (lineNr == document.getNumberOfLines() - 1) {
					length++;
				}
				if (beginOffset < 0 || length <= 0) {
					addError(new VerissimoAutofixError(hit, VerissimoAutofixErrorType.UNFIXABLE));
				} else {
					addEdit(hit, file, new ReplaceEditParameters(this, beginOffset, length, document.get(beginOffset, length), null, null));
				}
			}
		} catch (BadLocationException e) {
			// A bad offset ends the loop, so the remaining hits get neither edits nor errors, and
			// the exception is only logged.
			DVTLogger.INSTANCE.logError(e);
		}
	}

	@Override
	public String getReplacementText(ReplaceEditParameters replaceEdit) {
		String text = replaceEdit.getText();
		if (expandToDisplayedTabWidth) {
			StringBuilder newTxt = new StringBuilder("");
			int crsPos = 0;
			for (int i = 0; i < text.length(); i++) {
				char c = text.charAt(i);
				if (c == '\t') {
					// A tab advances to the next multiple of tabSize. For example, with tabSize 4
					// and "ab\tc", the tab sits at column 2 and becomes 2 spaces, giving "ab  c".
					int tabs = tabSize - (crsPos % tabSize);
					String repStr = StringUtils.repeat(" ", tabs);
					newTxt.append(repStr);
					crsPos += tabs;
				} else {
					newTxt.append(text.charAt(i));
					crsPos += 1;
				}
			}
			return newTxt.toString();
		} else {
			// In fixed mode every tab becomes exactly tabSize spaces, whatever column it sits in.
			String r = StringUtils.repeat(" ", tabSize);
			return DVTStringUtil.replaceAll2(DVTStringUtil.tabPattern, (CharSequence) replaceEdit.getText(), r);
		}
	}

	@Override
	protected String getExtraError() {
		// Rejecting zero also keeps the modulo in expand mode from dividing by zero.
		if (tabSize <= 0) {
			return "Tab size must be greater than 0.";
		}
		return null;
	}
}
