/*
 * Indents a flagged definition to a target column by inserting spaces at its start. Each hit's
 * autofix info supplies the definition as its element and the wanted column as its parent element.
 * A String element instead carries a reason the hit cannot be fixed, which is copied into the
 * error detail. addIndentEdit measures the current column with getColumn and inserts only the
 * missing spaces, never removing any.
 */
package ro.evvono.vlogdt.linter.autofixes.fixes;

import com.google.common.base.Strings;

import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.text.IDocument;

import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.DVTDocumentUtils;
import ro.evvono.vlogdt.linter.OVMComplianceCheck;
import ro.evvono.vlogdt.linter.OVMComplianceCheckHit;
import ro.evvono.vlogdt.linter.autofixes.InsertEditParameters;
import ro.evvono.vlogdt.linter.autofixes.VerissimoAutofix;
import ro.evvono.vlogdt.linter.autofixes.VerissimoAutofixAdditionalInfo;
import ro.evvono.vlogdt.linter.autofixes.VerissimoAutofixError;
import ro.evvono.vlogdt.linter.autofixes.VerissimoAutofixErrorType;
import ro.evvono.vlogdt.model.reflection.RfDefElement;

public class Autofix_SVTB_1_1_24 extends VerissimoAutofix {

	public Autofix_SVTB_1_1_24(OVMComplianceCheck check, List<OVMComplianceCheckHit> checkHits) {
		super(check, checkHits);
	}

	@Override
	protected void applyHits(List<OVMComplianceCheckHit> checkHits, IFile file, IDocument document) {
		if(checkHits != null && !checkHits.isEmpty()) {
			for(int index = 0; index < checkHits.size(); index++) {
			    OVMComplianceCheckHit checkHit = checkHits.get(index);
				
			    // Reads getAutofixInfo, whose element and parent element slots carry the anchor
			    // definition and the target column.
			    VerissimoAutofixAdditionalInfo additionalInfo = checkHit.getAutofixInfo();
				if(additionalInfo == null) {
					addError(new VerissimoAutofixError(checkHit, VerissimoAutofixErrorType.UNFIXABLE));
					continue;
				}
				Object anchorAdditionalInfo = additionalInfo.getElement();
				// The hit is not fixable, so report it
				if(anchorAdditionalInfo instanceof String) {
					VerissimoAutofixError currentError = new VerissimoAutofixError(checkHit, VerissimoAutofixErrorType.UNFIXABLE);
					currentError.setDetail((String) anchorAdditionalInfo);
					addError(currentError);
					continue;
				}
				// fix it
				if(!(anchorAdditionalInfo instanceof RfDefElement)) {
					addError(new VerissimoAutofixError(checkHit, VerissimoAutofixErrorType.UNFIXABLE));
					continue;
				}
				// The parent element slot holds the target indentation column as an Integer, not a
				// parent object.
				Object indentToApplyObj = additionalInfo.getParentElement();
				if(!(indentToApplyObj instanceof Integer)) {
					addError(new VerissimoAutofixError(checkHit, VerissimoAutofixErrorType.UNFIXABLE));
					continue;
				}
				int indentToApply = (Integer) indentToApplyObj;

				RfDefElement def = (RfDefElement) anchorAdditionalInfo;
				addIndentEdit(checkHit, file, document, def, indentToApply);
			}
		}
	}

	private void addIndentEdit(OVMComplianceCheckHit checkHit, IFile file, IDocument document, RfDefElement def,
			int indentToApply) {
		// Spaces go in at the definition's start offset, pushing the definition to the right.
		int startLine = def.getStartOffset();
		int currentIndent = getColumn(def, document);
		// E.g. a target of 8 and a current column of 5 give three spaces; a current column of 10
		// gives -2, clamped to zero, so an empty insert is queued.
		int difference = indentToApply - currentIndent;
		String spaces = Strings.repeat(" ", Math.max(0, difference));
		addEdit(checkHit, file, new InsertEditParameters(this, startLine, spaces));
	}

	private int getColumn(RfDefElement def, IDocument document) {
		int column = 0;
		try {
			// The column is the distance from the start of the definition's start line to its
			// start offset; if the lookup throws, the error is logged and 0 is returned, so the
			// full target indent is inserted.
			int lineStartOffset = DVTDocumentUtils.getLineOffsetOf(document, def.getStartLine());
			int startOffset = def.getStartOffset();
			column = startOffset - lineStartOffset;
		} catch(Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
		return column;
	}
}
