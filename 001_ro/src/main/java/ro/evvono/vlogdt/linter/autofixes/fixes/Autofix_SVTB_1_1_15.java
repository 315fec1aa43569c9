/*
 * Each reported hit becomes a deletion of the whole line it points at, including that line's
 * delimiter, because getLineLength counts the delimiter. Edits are only queued through addEdit.
 * The try block wraps the whole loop, so a bad line number is logged and the hits after it produce
 * no edits.
 */
package ro.evvono.vlogdt.linter.autofixes.fixes;

import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;

import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.vlogdt.linter.OVMComplianceCheck;
import ro.evvono.vlogdt.linter.OVMComplianceCheckHit;
import ro.evvono.vlogdt.linter.autofixes.DeleteEditParameters;
import ro.evvono.vlogdt.linter.autofixes.VerissimoAutofix;

/**
 * Deletes the empty lines
 */
public class Autofix_SVTB_1_1_15 extends VerissimoAutofix {

	public Autofix_SVTB_1_1_15(OVMComplianceCheck check, List<OVMComplianceCheckHit> hits) {
		super(check, hits);
	}

	@Override
	protected void applyHits(List<OVMComplianceCheckHit> hits, IFile file, IDocument doc) {
		
		try {
			if(hits != null && !hits.isEmpty()) {
				for (OVMComplianceCheckHit hit : hits) {					
					int line = hit.getLine() - 1;
					int emptyLineOffset = doc.getLineOffset(line);
					int len = doc.getLineLength(line);
					
					addEdit(hit, file, new DeleteEditParameters(this, emptyLineOffset, len));
				}
			}
		} catch(BadLocationException ex) {
			DVTLogger.INSTANCE.logError(ex);
		}
	}
}
